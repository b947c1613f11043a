package Milebex;

import RalreVan.OException;
import RalreVan.OLoggerOSER;
import RalreVan.OLoggerSF22;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

public class StatusDialogHWS extends StatusDialog {
    
    /**
     * Set only by checkExceptionAndClose. It decides whether closing the window clears or sets the
     * blocked state.
     */
    boolean loggerConnectionClosed = false;
    
    public StatusDialogHWS(MilebexFrame milebexFrame, JDialog owner, Boolean statusEn) {
        
        super(milebexFrame, owner, statusEn);
        milebexFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }
    
    public StatusDialogHWS(MilebexFrame milebexFrame, Boolean statusEn){
        
        super(milebexFrame, statusEn);
        milebexFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }
    
    public void initComponents() throws Exception{            
        super.initComponents();
        
        // Show the wrap-around and subinterval fields
        wrapAroundLabel.setVisible(true);
        wrapAroundValue.setVisible(true);
        subIntervalLabel.setVisible(true);
        subIntervalValue.setVisible(true);
        
        // Show the wrap count fields
        wrapCountLabel.setVisible(true);
        wrapCountValue.setVisible(true);
        
        // Hide the current state fields
        currentStatesLabel.setVisible(false);
        currentStatesValue.setVisible(false);
        
        // Let's get the maximum space we might need for the current reading values -- the value rows
        valueHeader.setPreferredSize(new Dimension(valueHeader.getPreferredSize().width * 2,valueHeader.getPreferredSize().height));
        
        // Let the user know that the current readings might not be current
        eventNoteLabel.setText("Warning: Current Readings are the last logged value.");
        
        eventNoteLabel.setVisible(logger.isRunning());
        
        // Now the pieces are in place, let's populate the proper values
        // 1.) Enable displaying of wrap-around
        if(logger.getLaunchParameters().getWrapEnabled())
            wrapAroundValue.setText("<HTML><B>Enabled</B></HTML>");

        // 2.) Same for wrap count
        if(logger.getLaunchParameters().getWrapCount() > 0) {
            wrapCountValue.setText("" + logger.getLaunchParameters().getWrapCount());
            // A wrap count above zero means the memory has wrapped, so the level LEDs start out
            // full.
            setLEDLevel(levelLeds,(double)1,1,getToolkit());
        }
        
        // 2.5) Get the formatted last launch time
        SimpleDateFormat fmt = (SimpleDateFormat)frame.getDateFormat(2).clone();

        Calendar lastLaunch = logger.getLastLaunchTime();
        
        // Set the time zone
        fmt.setTimeZone(lastLaunch.getTimeZone());
        
        String lastLaunchTime = fmt.format(lastLaunch.getTime());

        // add() changes this Calendar in place, so lastLaunchTime has to be formatted before this
        // line. The delay is in seconds: a launch at 10:00:00 with a 90 s delay shows 10:01:30.
        lastLaunch.add(Calendar.SECOND,logger.getLaunchParameters().getDelay());

        String delayedLaunchTime = fmt.format(lastLaunch.getTime());
        
        // 3.) Set delay field.
        if((!logger.isOnDelay()) && ((!logger.isRunning()) || (logger.getDelay() <= 3 /* sec */))) {
            // Lop off the delayed time field as it is now not appropriate (we've launched or it has expired)
            if(logger.isOnHold()) {
                // Size the wrap-around value to the width of the time string
                wrapAroundValue.setPreferredSize(
                    new Dimension(this.getFontMetrics(wrapAroundValue.getFont()).stringWidth(lastLaunchTime),
                    wrapAroundValue.getPreferredSize().height));
                lastLaunchedLabel.setVisible(false);
                lastLaunchedValue.setVisible(false);
            }
            else {
                delayedStartLabel.setVisible(false);
                delayedStartValue.setVisible(false);
            }
        }
        else {
            // Set the start time and leave the field in place
            delayedStartLabel.setVisible(true);
            delayedStartValue.setVisible(true);
            delayedStartValue.setText(delayedLaunchTime);
        }
        
        // 3.5) Set rolling-average field
        String roll_average = null;
        int streams = 0;
        int interval;
        if ((interval = logger.getLaunchParameters().getSubInterval()) == 0 )
            subIntervalValue.setText("Off");
        else {
            // Splits whole seconds into minutes and seconds: 150 s gives "2m 30s".
            int mins = (int)((double)interval / 60.0);
            int secs = interval - 60 * mins;
            roll_average = mins + "m " + secs + "s";
            subIntervalValue.setText(roll_average);
        }
        
        // 4.) Finally adjust the label column sizes so we can keep the numbers and values nice and tight...
        // Expand the description header for more room...
        descriptionHeader.setVisible(true);
        
        // Optimum Channel Describer width (bit of a hack)
        int newWidth = descriptionHeader.getFontMetrics(descriptionHeader.getFont()).stringWidth("wwwwwwwwwwwwwwwwwwww");
        Dimension oldSize = descriptionHeader.getPreferredSize();
        descriptionHeader.setPreferredSize(new Dimension(newWidth,(int)oldSize.getHeight()));
        
        // Set our GBC's for the rest of the Grid
        measurementsPanel.removeAll();
        measurementsPanel.add(numberHeader,makeGridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(smallGap,smallGap,smallGap,10),0,0));
        measurementsPanel.add(measurementHeader,makeGridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(smallGap,smallGap,smallGap,10),0,0));
        measurementsPanel.add(valueHeader,makeGridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(smallGap,smallGap,smallGap,10),0,0));
        measurementsPanel.add(unitsHeader,makeGridBagConstraints(3,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(smallGap,smallGap,smallGap,10),0,0));
        measurementsPanel.add(descriptionHeader,makeGridBagConstraints(4,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(smallGap,smallGap,smallGap,smallGap),0,0));
        // The table stays hidden until the status loop fills it. Until then, the viewport shows
        // the progress indicator.
        measurementsPanel.setVisible(false);
        ((OLoggerOSER)logger).prepareLoggerForStatus();
        // Restores the cursor set to wait in the constructors.
        frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
    
    
    /*
     * Initializes the values in the Current Status frame.
     */
    public void initializeStatusValues(){
        // Display the logger information values
        
        boolean launched = logger.isLaunched();
        boolean running = logger.isRunning();
        boolean on_coupler = false;
        boolean on_button = false;
        if(logger.isOnTrigger()){
            if(logger.hasCoupler()){
                on_coupler = true;
            }
            else if(logger.hasButton()){
                on_button = true;
            }
        }
        boolean on_delay = logger.isOnDelay();
        boolean on_hold = logger.isOnHold();
            
        String status = null;
        if(launched){
            status = augmentStatus(null, "Launched");
        }
        if(running){
            status = augmentStatus(status, "Logging");
        }else{
            status = augmentStatus(status, " ");
        }
        
        // Get the formatted last launch time
        SimpleDateFormat fmt = (SimpleDateFormat)frame.getDateFormat(2).clone();

        Calendar lastLaunch = logger.getLastLaunchTime();
        
        // Set the time zone
        fmt.setTimeZone(lastLaunch.getTimeZone());
        
        onsetSystem.writeLoggingMessage("StatusDialog lastLaunchTime: " + fmt.format(lastLaunch.getTime()));
        
        String lastLaunchTime = fmt.format(lastLaunch.getTime());

        // As in initComponents, this shifts lastLaunch itself, so the plain launch time must
        // already be formatted.
        lastLaunch.add(Calendar.SECOND,logger.getLaunchParameters().getDelay());

        String delayedLaunchTime = fmt.format(lastLaunch.getTime());
        
        currentStatusValue.setText(status);
        
        // Here the row is shown for running loggers with a delay over 1 s, a lower threshold than
        // the 3 s used in initComponents.
        if ((on_delay) || (running && (logger.getDelay() > 1/* sec */))) {
            delayedStartLabel.setVisible(true);
            delayedStartValue.setVisible(true);
            delayedStartValue.setText(delayedLaunchTime);
        }
        // Display the date and time when the logger was last launched
        lastLaunchedValue.setText(lastLaunchTime);
        
        // Now we can setup the display area for the current readings table...
        JProgressBar pBar = new JProgressBar();
        pBar.setOrientation(JProgressBar.HORIZONTAL);
        pBar.setIndeterminate(true);
        pBar.setVisible(true);
        pBar.setForeground(MilebexFrame.PROGRESS_COLOR);
        pBar.setBackground(Color.gray);
        // Get the required width for all the status fields
        int requiredWidth = detailsPanel.getPreferredSize().width + identificationPanel.getPreferredSize().width;
        // Put a 50 pixel reduction requirement on the length
        pBar.setPreferredSize(new Dimension(requiredWidth-50, 7));
        JPanel progInd = new JPanel();
        progInd.setBackground(Color.white);
        progInd.setLayout(new GridBagLayout());
        progInd.add(new JLabel("<HTML><B>Getting Current Readings"),
                makeGridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(smallGap,smallGap,0,smallGap),0,0));
        progInd.add(pBar,makeGridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(smallGap,smallGap,0,smallGap),0,0));
        measurementsScroll.setViewportView(progInd);
        measurementsScroll.setBackground(Color.white);
        JViewport view = measurementsScroll.getViewport();
        // Get the usable screen size
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Use 25% of the screenHeight
        double proportionHeight = 0.25;
        // The readings area is a quarter of the screen height, so 270 px on a 1080 px screen.
        view.setPreferredSize(new Dimension(requiredWidth, (int)(screenSize.getHeight() * proportionHeight)));
        view.setMaximumSize(new Dimension(requiredWidth, (int)(screenSize.getHeight() * proportionHeight)));
    }
    
    /** 
     * Called when the frame is closing.
     *  Flags the status loop to stop and saves the refresh interval.
     */
    
    void thisWindowClosing(WindowEvent e) {
          onsetSystem.writeLoggingMessage("StatusDialogHWS closing");    
          // Makes the half-second sleep loop in updateStatusDialog break out and skip its
          // remainder wait.
          stopRequested = true;
          double interval = 0;
          interval = getRefreshIntvlPref();
          frame.getPreferences().putDouble("status_interval",interval);
          
          // If the connection was not closed through checkExceptionAndClose, the frame is left
          // blocked. Otherwise the block is cleared.
          if(!loggerConnectionClosed) {
              System.out.println("Setting blocked on StatusHWS.thisWindowClosing");
              frame.setAllBlocked(true);
          }
          else {
              System.out.println("Clearing blocked on StatusHWS.thisWindowClosing");
              frame.setAllBlocked(false);
          }
          System.out.println("----------------------------------------------------------------------------------");
          dispose();
          finalizeMe();
    }

    /**
     * The loop thread runs in the frame's thread group.
     */
    public void startStatusLoop() {
        Thread t = new Thread(frame.getThreadGroup(),new StatusLoop(){
            
            // This must equal the number of header labels and the number of labels addMeasurement
            // adds per row, or the channel count and value indexing below go wrong.
            public final int NUM_LABELS_PER_CHANNEL = 5; // Number of Labels added to the measurementsPanel in addMeasurements method
            
            public void updateStatusDialog() throws Exception {
                // Get the current milliseconds at the start of the loop
                long startTime = Calendar.getInstance().getTimeInMillis();
                statusIcon.setIcon(new ImageIcon(statusImage));
                statusIcon.repaint();
                try {
                    currentStatus.reload();
                }
                catch(OException reloadException) {
                    onsetSystem.writeLoggingMessage("Reload threw exception:"+reloadException.toString());
                    throw reloadException;
                }
                parameters = currentStatus.getParameters();
                try { onsetSystem.writeLoggingMessage("Status Code from getCurrentReading: " + parameters.m_iReturnStatusCode); }
                catch(NullPointerException e) { throw e; }
                // A non-zero status code ends this pass after a 500 ms pause and leaves the LEDs,
                // status text and table as they were.
                if(parameters.m_iReturnStatusCode != 0){
                    // The reading failed, simply skip this update
                    try{
                        // Just simple logging so we know what happened
                        onsetSystem.writeLoggingMessage("Get Current Reading issue: " + parameters.m_iReturnStatusCode);
                        // Skip this update, sleep for a short time so we don't cause a tight loop
                        Thread.sleep(500);
                        return;
                    }
                    catch(InterruptedException ie){
                        return;
                    }
                }
                else{
                    // Turn on all the level LEDs when wrapped, otherwise show the percent full
                    if(logger.getLaunchParameters().getWrapCount() > 0 ) {
                        setLEDLevel(levelLeds,(double)1,1,getToolkit());
                    }
                    else {
                        setLEDLevel(levelLeds,currentStatus.getPercentFull(),1,getToolkit());
                    }
                }
                // Now set the Battery Voltage
                float voltage = (float)currentStatus.getBatteryVoltage();
                setLEDLevel(batteryLeds,voltage,0,getToolkit());
                // Update launched and running status
                boolean launched = logger.isLaunched();
                boolean running = logger.isRunning();
                boolean full  = currentStatus.isFull();
                boolean on_coupler = false;
                boolean on_button = false;
                if(logger.isOnTrigger()){
                    if(logger.hasCoupler()){
                        on_coupler = true;
                    }
                    else if(logger.hasButton()){
                        on_button = true;
                    }
                }
                boolean on_delay = logger.isOnDelay();
                boolean on_hold = logger.isOnHold();
                int wrapCount = logger.getLaunchParameters().getWrapCount();
                wrapCountValue.setText("" + wrapCount);
                String status = null;
                if(launched){
                    status = augmentStatus(null, "Launched");
                }
                if(running){
                    status = augmentStatus(status, "Logging");
                }else if(full){
                    status = "Logger is Full";
                }
                else if(on_button){
                    status = "Awaiting Button Start";
                }
                else if(on_coupler){
                    status = "Awaiting Coupler Start";
                }
                else if(on_delay){
                    status = "Awaiting Delayed Start";
                }
                else if(on_hold){
                    status = "On Hold for Later Launch";
                }
                else
                    status = "Logger is stopped";
                currentStatusValue.setText(status);
                // The note about last-logged readings appears once logging is seen, and pack()
                // resizes the dialog to fit it.
                if(running && (!eventNoteLabel.isVisible())) {
                    eventNoteLabel.setVisible(true);
                    // Repack
                    pack();
                }
                // Optimization if the same number of channels at the same positions are enabled...
                
                // Add each measurement from the parameters, only add if this is a new instantiation
                SwingUtilities.invokeAndWait(new Runnable() { public void run() {
                int numChansNew = parameters.m_vValueCollection.size();
                // Each table row holds NUM_LABELS_PER_CHANNEL components, and the header row is
                // counted as one row, so 20 components mean 3 channels. The single "No Channels
                // Attached" label gives 1/5 - 1 = -1, and the bare header row from initComponents
                // gives 0, so the first non-empty reading after either one always rebuilds the
                // table.
                int numChansOld = (measurementsPanel.getComponentCount() / (NUM_LABELS_PER_CHANNEL)) - 1;   // there's a header row...
                // With no channels, the table is replaced by a single message. The next non-empty
                // reading then counts as a change and rebuilds the table.
                if (numChansNew == 0) {
                    // Indicate that there's no channels attached
                    if (!measurementsPanel.isVisible())
                        measurementsScroll.setViewportView(measurementsPanel);
                    measurementsPanel.setVisible(false);
                    // Clear it out first
                    measurementsPanel.removeAll();
                    measurementsPanel.add(new JLabel("<HTML><B>No Channels Attached"),
                        ODialog.makeGridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(smallGap,smallGap,smallGap,smallGap),0,0));
                    measurementsPanel.setVisible(true);
                    repaint();
                }
                else if ( (numChansOld - numChansNew) != 0 ) {
                    // Then something changed, set up from clean...
                    if (!measurementsPanel.isVisible())
                        measurementsScroll.setViewportView(measurementsPanel);
                    onsetSystem.writeLoggingMessage("Channels added or removed...");
                    onsetSystem.writeLoggingMessage("numChansOld = " + numChansOld);
                    onsetSystem.writeLoggingMessage("numChansNew = " + numChansNew);
                    // The panel is hidden while it is emptied and refilled, and shown again after
                    // the rows are added.
                    measurementsPanel.setVisible(false);
                    // Clear it out first
                    measurementsPanel.removeAll();
                    measurementsPanel.add(numberHeader,makeGridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(smallGap,smallGap,smallGap,10),0,0));
                    measurementsPanel.add(measurementHeader,makeGridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(smallGap,smallGap,smallGap,10),0,0));
                    measurementsPanel.add(valueHeader,makeGridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(smallGap,smallGap,smallGap,10),0,0));
                    measurementsPanel.add(unitsHeader,makeGridBagConstraints(3,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(smallGap,smallGap,smallGap,10),0,0));
                    measurementsPanel.add(descriptionHeader,makeGridBagConstraints(4,0,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(smallGap,smallGap,smallGap,smallGap),0,0));
                    for(int i=0; i<numChansNew; i++) {
                            String chanNum = parameters.getParamMember(i, 2);
                            String chanID = parameters.getParamMember(i, 3);
                            String chanUnits = parameters.getParamMember(i, 4);
                            parameters.getParamMember(i, 5);
                            String chanEnabled = parameters.getParamMember(i, 6);
                            String chanReading = parameters.getParamMember(i, 1);
                            String chanType = parameters.getParamMember(i, 7);
                            String chanRegMember = parameters.getParamMember(i, 8);
                            // Add each channel but take the last one and set its weight to 1.0.
                            addMeasurement(measurementsPanel,i,chanID,chanRegMember,chanNum,chanUnits,chanEnabled,chanReading,chanType,(i==(numChansNew-1)));
                    }
                    measurementsPanel.setVisible(true);
                    repaint();
                }
                else {
                    // Same channels, just go in and update the raw values...
                    int chanIndex = -1;
                    // This fast path assumes every row after the 5 headers was added by
                    // addMeasurement in its fixed order (count, name, value, units, address).
                    // Position 2 of each row is therefore the value label, and chanIndex counts
                    // rows from 0.
                    for (int i=NUM_LABELS_PER_CHANNEL; i<measurementsPanel.getComponentCount(); i++) {
                        if ((i % NUM_LABELS_PER_CHANNEL) == 2) {
                            JLabel workingLabel = (JLabel)measurementsPanel.getComponent(i);
                            chanIndex++;
                            String chanNum = parameters.getParamMember(chanIndex, 2);
                            String chanType = parameters.getParamMember(chanIndex, 7);
                            workingLabel.setText(updateChannelValue(workingLabel,chanType,chanNum));
                        }
                    }
                }
                }});
                // Delay a short time
                try{
                    Thread.sleep(400);
                }
                catch(java.lang.InterruptedException ie){}
                statusIcon.setIcon(new ImageIcon(flatlineImage));
                statusIcon.repaint();
                // For refresh intervals up to 1 s, one sleep covers the rest of the interval.
                // startTime was taken before the reload and the fixed 400 ms pause, so with 1.0 s
                // and 700 ms used, it sleeps 300 ms.
                if (refreshInterval <= 1.0) {
                    long endTime = Calendar.getInstance().getTimeInMillis();
                    long eleTime = 0;
                    if((eleTime = (long)(startTime + (refreshInterval *1000) - endTime)) > 0)
                        try {
                            Thread.sleep((int)eleTime);
                        }
                        catch(InterruptedException ie){}
                }
                else {
                    // Break the sleep loop up into half-second steps
                    long endTime = Calendar.getInstance().getTimeInMillis();
                    long eleTime = 0;
                    // Longer intervals are waited out in 500 ms steps so that a close request, an
                    // interval change or an unplugged device is noticed within about half a
                    // second. With 5 s and 1200 ms used, that is 7 steps followed by a remainder
                    // wait of about 300 ms.
                    int iterations = (int)((eleTime = (long)(startTime + (refreshInterval * 1000) - endTime)) / 500);
                    double oldRefreshInterval = refreshInterval;
                    for(int i=0; i<iterations; i++){
                        try {
                            Thread.sleep(500);
                        }
                        catch(InterruptedException ie){}
                        System.out.println("Slept 500 ms");
                        if(stopRequested) {
                            System.out.println("The window is closing!");
                            break;
                        }
                        // Did the refresh rate change?
                        if(refreshInterval != oldRefreshInterval) {
                           // Did enough time pass yet?
                           if(startTime + (refreshInterval * 1000) < Calendar.getInstance().getTimeInMillis()){
                               System.out.println("Enough time has elapsed");
                               break;
                           }
                        }
                        // Check our communication even though we want to be done
                        if(!logger.isODeviceCurrent()){
                            onsetSystem.writeLoggingMessage("Logger is no longer there, throwing exception from StatusDialog.updateStatusDialog.");
                            throw new Exception("Logger has been unplugged");
                        }
                    }
                    // If the window is closing, the remainder wait is skipped so the pass ends at
                    // once.
                    if(!stopRequested) {
                        // Wait the remainder of the loop time
                        endTime = Calendar.getInstance().getTimeInMillis();
                        if((eleTime = (long)(startTime + (refreshInterval *1000) - endTime)) > 0) {
                            System.out.println("Waiting an extra " + eleTime + " ms");
                            try {
                                Thread.sleep((int)eleTime);
                            }
                            catch(InterruptedException ie){}
                        }
                    }
                    // Otherwise window is being killed and we need to finish up...
                }
            }
        });
        t.setName("Status Dialog Thread");
        t.start();
    }
    
    protected void addMeasurement(JPanel targetPanel, int count, String name, String address, String probe, String units, String enabled, String readingValue, String type, boolean last){
        // Called once per channel in order. Row count+1 sits below the header row, and the five
        // labels added here must stay in this order for the update loop's indexing.
        double weightY = 0.0;
        if(last)
            weightY = 1.0;
        JLabel countLabel = new JLabel(Integer.toString(count+1));
        JLabel nameLabel = new JLabel(name);
        JLabel addrLabel = new JLabel(address);
        JLabel probeLabel = new JLabel(probe);
        JLabel unitsLabel = new JLabel();
        // Channel type "10" shows "N/A" for units instead of the units string.
        if(type.equals(String.valueOf(10))) {
            unitsLabel.setText("N/A");
        } else {
            unitsLabel.setText(units);
        }
        // Boolean(String) is true only for "true" in any letter case. Null or any other text grays
        // the row out as disabled.
        Boolean en = new Boolean(enabled);
        if(!en.booleanValue()) {
            // Color the text of disabled channels gray
            nameLabel.setForeground(Color.gray);
            probeLabel.setForeground(Color.gray);
            unitsLabel.setForeground(Color.gray);
        }
        // Set the value field last
        initChannelValue(probeLabel,type,units);
        targetPanel.add(countLabel,
                makeGridBagConstraints(0,count+1,1,1,0.0,weightY,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(smallGap,smallGap,smallGap,10),0,0));
        targetPanel.add(nameLabel,
                makeGridBagConstraints(1,count+1,1,1,0.0,weightY,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(smallGap,smallGap,smallGap,10),0,0));
        targetPanel.add(probeLabel,
                makeGridBagConstraints(2,count+1,1,1,0.0,weightY,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(smallGap,smallGap,smallGap,10),0,0));
        targetPanel.add(unitsLabel,
                makeGridBagConstraints(3,count+1,1,1,0.0,weightY,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(smallGap,smallGap,smallGap,10),0,0));
        // The last column takes all extra width, and its vertical weight is 1.0 only on the last
        // row.
        targetPanel.add(addrLabel,
                makeGridBagConstraints(4,count+1,1,1,1.0,weightY,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(smallGap,smallGap,smallGap,smallGap),0,0));
     }
    
    /**
     * Call this on exception to close the logger connection and clean up,
     * then either close the window or show the last error.
     */
    public void checkExceptionAndClose() {
        // For an SF22 logger that is not launched, turn off the excitation voltage
        if((logger instanceof OLoggerSF22) && (!logger.isLaunched())) {
            // Excitation off command
            if(((OLoggerOSER)logger).write_Command((byte)0) != 0) {
                logger.getOnsetSystem().writeLoggingMessage("Failed to turn off excitation voltage");
            }
            else {
                logger.getOnsetSystem().writeLoggingMessage("Excitation voltage off");
                ((OLoggerSF22)(OLoggerOSER)logger).setExcitationState(false);
            }
            // Either way, show the note about the excitation voltage
            showExcitationOnWarning();
        }
        logger.closeLoggerConnection();
        // Recorded so that thisWindowClosing clears the blocked state instead of setting it.
        loggerConnectionClosed = true;
        SystemServices.setAllBlocked(false);
        frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // Nothing more to do if the window is not visible
        if (!isVisible())
          return;
        // See if the user wants the window to close...
        Preferences prefs = frame.getPreferences();
        // When "close_status" is unset it defaults to true and the window closes. Otherwise the
        // window stays open and shows the last error, if there is one.
        if (prefs.getBoolean("close_status",true))
          thisWindowClosing(null);
        else
        {
          if (lastException != null)
          {
            JOptionPane.showMessageDialog(this,
                    lastException.getMessage(),
                    "Error Checking Status", JOptionPane.ERROR_MESSAGE);
          }
        }
    }
}
