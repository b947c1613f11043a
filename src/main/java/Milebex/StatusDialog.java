/*
 * Shows a logger's status in a dialog and refreshes it on a background thread. initComponents must
 * run before startStatusLoop, because it sets refreshInterval and the two beat images the loop
 * uses. Each pass of the loop calls CurrentStatus.reload to read the logger, sets the battery and
 * memory LEDs through setLEDLevel and the state text through updateStateFields, then rebuilds or
 * updates the readings table on the event dispatch thread. The loop and the window share
 * stopRequested and refreshInterval: closing sets the first, the spinner changes the second, and
 * the loop checks both while it waits between passes.
 */
package Milebex;

import RalreVan.OChannel;
import RalreVan.OException;
import RalreVan.OLogger;
import RalreVan.OLoggerOSER;
import RalreVan.OLoggerUSB;
import RalreVan.OMeasurement;
import RalreVan.OMessageLibrary;
import RalreVan.OParameters;
import RalreVan.OnsetSystem;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The status of the selected logger: what it is doing, when it was launched, its battery and the
 * memory used, and a table of current readings where the model can take them. A status loop
 * refreshes it every refreshInterval seconds (the "status_interval" preference) until the window
 * closes.
 * <P>
 * DialogFactory loads this class, or StatusDialogEvtState, StatusDialogAccel or StatusDialogHWS,
 * by name; the caller then runs initComponents, startStatusLoop and showWindow. The variants
 * replace the hooks initRefreshIntvl, initRefreshPanel, initChannelValue, updateChannelValue,
 * addMeasurement, deviceSpecificUpdate and startStatusLoop.
 */
public class StatusDialog extends ODialog
{
    /** Labels per row of the readings table: number, measurement, value, units */
    static final int    NUM_LABELS_PER_CHANNEL = 4;
    /**
     * Each LED row has five lights; setLEDLevel lights Math.round(fraction * 5) of them, so a
     * fraction of 0.5 gives round(2.5) = 3 lit.
     */
    static final int    NUM_LEDS = 5;
    /**
     * Colour of a lit LED; setLEDLevel turns a battery row red with LED_LOW_COLOR once one light
     * or none is left, and LedIcon paints unlit lights in LED_OFF_COLOR.
     */
    static final Color  LED_ON_COLOR = new Color(51, 204, 51);
    static final Color  LED_LOW_COLOR = new Color(230, 60, 40);
    static final Color  LED_OFF_COLOR = new Color(210, 210, 210);

    /**
     * The frame, its logger and its system object are all taken from the frame in
     * initStatusDialog, so every constructor path fills them before initComponents.
     */
    MilebexFrame        frame;
    OLogger             logger;
    OnsetSystem         onsetSystem;
    /** The readings of the last refresh */
    OParameters         parameters = new OParameters();
    /**
     * Reloaded by the status thread on each pass; updateStateFields reads its full flag to choose
     * "Logger is Full".
     */
    StatusDialog.CurrentStatus currentStatus = new StatusDialog.CurrentStatus();
    /** Seconds between refreshes */
    double              refreshInterval;
    /** Set when the window closes; the status loop ends on it */
    volatile boolean    stopRequested = false;
    /** What ended the status loop, if it failed */
    Exception           lastException = null;
    /**
     * The readings scroll pane's bottom inset is this gap less 2 pixels.
     */
    int                 bottomGap = paddingSouth;

    // identification
    JPanel              identificationPanel = new JPanel();
    JLabel              nameLabel = new JLabel("Logger:");
    JLabel              nameValue = new JLabel();
    JLabel              serialLabel = new JLabel("Serial Number:");
    JLabel              serialValue = new JLabel();
    JLabel              descriptionLabel = new JLabel("Description:");
    JLabel              descriptionValue = new JLabel();
    JLabel              deploymentLabel = new JLabel("Deployment Number:");
    JLabel              deploymentValue = new JLabel();

    // state
    JPanel              detailsPanel = new JPanel();
    JLabel              currentStatusLabel = new JLabel("Current Status:");
    JLabel              currentStatusValue = new JLabel();
    JLabel              currentStatesLabel = new JLabel("Current States:");
    JLabel              currentStatesValue = new JLabel();
    JLabel              alarmsLabel = new JLabel("Alarms:");
    JLabel              alarmsValue = new JLabel();
    JLabel              lastLaunchedLabel = new JLabel("Last Launched:");
    JLabel              lastLaunchedValue = new JLabel();
    JLabel              delayedStartLabel = new JLabel("Delayed Start:");
    JLabel              delayedStartValue = new JLabel();
    JLabel              intervalLabel = new JLabel("Logging Interval:");
    JLabel              intervalValue = new JLabel();
    JLabel              subIntervalLabel = new JLabel("Sampling Interval:");
    JLabel              subIntervalValue = new JLabel();
    JLabel              wrapAroundLabel = new JLabel("Wrap Around:");
    JLabel              wrapAroundValue = new JLabel("Disabled");
    JLabel              wrapCountLabel = new JLabel("Wrap Count:");
    JLabel              wrapCountValue = new JLabel("0");
    JLabel              batteryLabel = new JLabel("Battery:");
    /**
     * Filled with unlit icons in initComponents; setLEDLevel replaces every icon on each refresh.
     */
    JLabel[]            batteryLeds = new JLabel[NUM_LEDS];
    JLabel              batteryValue = new JLabel();
    JLabel              levelLabel = new JLabel("Memory Used:");
    JLabel[]            levelLeds = new JLabel[NUM_LEDS];
    JLabel              levelValue = new JLabel();

    // current readings
    JPanel              readingsPanel = new JPanel();
    /** Beats with each refresh: statusImage while reading, flatlineImage between */
    JLabel              statusIcon = new JLabel();
    /**
     * Both images are built once in initComponents, and the status loop swaps between them on the
     * icon.
     */
    Image               statusImage;
    Image               flatlineImage;
    JPanel              refreshPanel = new JPanel();
    JSpinner            refreshSpinner = new JSpinner();
    JPanel              measurementsPanel = new JPanel();
    JScrollPane         measurementsScroll = new JScrollPane();
    JLabel              numberHeader = new JLabel("#");
    JLabel              measurementHeader = new JLabel("Measurement");
    JLabel              valueHeader = new JLabel("Value");
    JLabel              unitsHeader = new JLabel("Units");
    JLabel              descriptionHeader = new JLabel("Location");
    JLabel              eventNoteLabel = new JLabel();

    /**
     * Made the root pane's default button, so Enter closes the dialog the same way as the button.
     */
    JButton             closeButton = new JButton("Close");

    /**
     * Groups thousands and keeps at most three decimals, so 1234.5678 shows as "1,234.568" and 2.5
     * as "2.5".
     */
    DecimalFormat       readingFormat = new DecimalFormat("#,##0.###");

    /**
     * modal is unboxed at once, so it must not be null.
     */
    public StatusDialog(MilebexFrame frame, Boolean modal)
    {
        super(frame, "Status", modal.booleanValue());
        initStatusDialog(frame);
    }

    /**
     * Same setup as the other constructor, with dialog passed to ODialog along with the frame.
     */
    public StatusDialog(MilebexFrame frame, JDialog dialog, Boolean modal)
    {
        super(frame, dialog, "Status", modal.booleanValue());
        initStatusDialog(frame);
    }

    /**
     * Hands the frame's units preference to the logger before the dialog reads any value.
     */
    private void initStatusDialog(MilebexFrame frame)
    {
        this.frame = frame;
        this.logger = frame.getOLogger();
        this.onsetSystem = frame.getOnsetSystem();
        logger.setUnits(frame.getUnitsPreference());
    }

    /**
     * Builds every panel and fills the fixed fields; the live fields wait for startStatusLoop,
     * which must come after this because it uses refreshInterval, statusImage and flatlineImage.
     */
    public void initComponents() throws Exception
    {
        Insets      labelInsets = new Insets(smallGap, 0, smallGap, spacing);
        Insets      valueInsets = new Insets(smallGap, 0, smallGap, 0);
        int         row;

        // With the default close disabled, a click on the window's close box reaches windowClosing
        // and so thisWindowClosing, which stops the loop and saves the interval.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // Set before initRefreshPanel, whose spinner model takes it as its starting value.
        refreshInterval = initRefreshIntvl();
        statusImage = createStatusImage(true);
        flatlineImage = createStatusImage(false);

        // identification
        nameValue.setText(logger.getProductName());
        serialValue.setText(logger.getSerialNumber());
        descriptionValue.setText(logger.getLaunchParameters().getLaunchDescription());
        deploymentValue.setText(Integer.toString(logger.getDeploymentCount()));
        identificationPanel.setLayout(new GridBagLayout());
        // Each label goes in column 0 and its value in column 1; row++ on the value moves the next
        // pair down one row.
        row = 0;
        identificationPanel.add(nameLabel, makeGridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, labelInsets, 0, 0));
        identificationPanel.add(nameValue, makeGridBagConstraints(1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, valueInsets, 0, 0));
        identificationPanel.add(serialLabel, makeGridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, labelInsets, 0, 0));
        identificationPanel.add(serialValue, makeGridBagConstraints(1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, valueInsets, 0, 0));
        identificationPanel.add(descriptionLabel, makeGridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, labelInsets, 0, 0));
        identificationPanel.add(descriptionValue, makeGridBagConstraints(1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, valueInsets, 0, 0));
        identificationPanel.add(deploymentLabel, makeGridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, labelInsets, 0, 0));
        // Only the last row gets a vertical weight of 1.0, so the spare height falls below it and
        // the rows stay at the top.
        identificationPanel.add(deploymentValue, makeGridBagConstraints(1, row++, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, valueInsets, 0, 0));

        // state, launch, battery and memory
        for(int i = 0; i < NUM_LEDS; i++)
        {
            // The rows start unlit in the normal colour until the first refresh sets them.
            batteryLeds[i] = new JLabel(new StatusDialog.LedIcon(false, LED_ON_COLOR));
            levelLeds[i] = new JLabel(new StatusDialog.LedIcon(false, LED_ON_COLOR));
        }
        JPanel batteryPanel = createLedPanel(batteryLeds, batteryValue);
        JPanel levelPanel = createLedPanel(levelLeds, levelValue);
        // The logging interval is set once here; the status loop never changes it.
        intervalValue.setText(LaunchDialog.formatDuration(logger.getLaunchParameters().getLoggingInterval()));
        // the station loggers' fields, which their dialog shows
        subIntervalLabel.setVisible(false);
        subIntervalValue.setVisible(false);
        wrapAroundLabel.setVisible(false);
        wrapAroundValue.setVisible(false);
        wrapCountLabel.setVisible(false);
        wrapCountValue.setVisible(false);
        // Shown only for loggers with event or state channels; updateMeasurements fills this value
        // only while it is visible.
        currentStatesLabel.setVisible(logger.hasEventOrStateChannels());
        currentStatesValue.setVisible(logger.hasEventOrStateChannels());
        alarmsLabel.setVisible(logger.hasAlarmChannels());
        alarmsValue.setVisible(logger.hasAlarmChannels());
        // The alarm text comes from the launch parameters once and is not refreshed.
        alarmsValue.setText(getAlarmText());
        // Hidden until updateStateFields finds a delayed start.
        delayedStartLabel.setVisible(false);
        delayedStartValue.setVisible(false);

        detailsPanel.setLayout(new GridBagLayout());
        row = 0;
        // Label and value pairs in display order; hidden pairs keep their grid rows but take no
        // space, as GridBagLayout leaves out invisible components.
        JLabel[][] rows = { { currentStatusLabel, currentStatusValue }, { currentStatesLabel, currentStatesValue }, { alarmsLabel, alarmsValue },
                            { lastLaunchedLabel, lastLaunchedValue }, { delayedStartLabel, delayedStartValue },
                            { intervalLabel, intervalValue }, { subIntervalLabel, subIntervalValue },
                            { wrapAroundLabel, wrapAroundValue }, { wrapCountLabel, wrapCountValue } };
        for(int i = 0; i < rows.length; i++)
        {
            detailsPanel.add(rows[i][0], makeGridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, labelInsets, 0, 0));
            detailsPanel.add(rows[i][1], makeGridBagConstraints(1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, valueInsets, 0, 0));
        }
        detailsPanel.add(batteryLabel, makeGridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, labelInsets, 0, 0));
        detailsPanel.add(batteryPanel, makeGridBagConstraints(1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, valueInsets, 0, 0));
        detailsPanel.add(levelLabel, makeGridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, labelInsets, 0, 0));
        // The memory row is the last one and takes the spare height of the details panel.
        detailsPanel.add(levelPanel, makeGridBagConstraints(1, row++, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, valueInsets, 0, 0));

        // current readings
        statusIcon.setIcon(new ImageIcon(flatlineImage));
        initRefreshPanel();
        measurementsPanel.setLayout(new GridBagLayout());
        measurementsPanel.setBackground(Color.white);
        // Headers sit in grid row 0, which is why addMeasurement puts channel index i in row i +
        // 1; only the units column has a horizontal weight, so it takes the spare width.
        measurementsPanel.add(numberHeader, makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(smallGap, smallGap, smallGap, 10), 0, 0));
        measurementsPanel.add(measurementHeader, makeGridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(smallGap, smallGap, smallGap, 10), 0, 0));
        measurementsPanel.add(valueHeader, makeGridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(smallGap, smallGap, smallGap, 10), 0, 0));
        measurementsPanel.add(unitsHeader, makeGridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(smallGap, smallGap, smallGap, smallGap), 0, 0));
        measurementsScroll.setViewportView(measurementsPanel);
        measurementsScroll.getViewport().setBackground(Color.white);
        // No horizontal scrolling: the table is squeezed to the viewport width, and only vertical
        // scrolling appears when rows overflow 140 pixels.
        measurementsScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        measurementsScroll.setPreferredSize(new java.awt.Dimension(360, 140));
        eventNoteLabel.setVisible(false);

        readingsPanel.setLayout(new GridBagLayout());
        // A gridwidth of 0 below is GridBagConstraints.REMAINDER, so the scroll pane and the note
        // span the whole row under the icon and the spinner.
        readingsPanel.add(statusIcon, makeGridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, smallGap, 0, smallGap), 0, 0));
        readingsPanel.add(refreshPanel, makeGridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, smallGap, 0, 0), 0, 0));
        readingsPanel.add(measurementsScroll, makeGridBagConstraints(0, 1, 0, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(smallGap, smallGap, bottomGap - 2, smallGap), 0, 0));
        readingsPanel.add(eventNoteLabel, makeGridBagConstraints(0, 2, 0, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, smallGap, smallGap, smallGap), 0, 0));

        // The identification panel sits left of the details panel; the readings and the Close
        // button span the full width below them.
        this.getContentPane().add(identificationPanel, makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(paddingNorth, paddingWest, spacing, 4 * spacing), 0, 0));
        this.getContentPane().add(detailsPanel, makeGridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(paddingNorth, 0, spacing, paddingEast), 0, 0));
        this.getContentPane().add(readingsPanel, makeGridBagConstraints(0, 1, 0, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(spacing, paddingWest, spacing, paddingEast), 0, 0));
        this.getContentPane().add(closeButton, makeGridBagConstraints(0, 2, 0, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, paddingWest, paddingSouth, paddingEast), 0, 0));
        // The Close button is the default button so Enter in the dialog closes it.
        this.getRootPane().setDefaultButton(closeButton);
        this.setResizable(true);

        closeButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent event)
            {
                // Passes no event; thisWindowClosing does not use it.
                thisWindowClosing(null);
            }
        });
        this.addWindowListener(new WindowAdapter()
        {
            public final void windowClosing(WindowEvent event)
            {
                thisWindowClosing(event);
            }
        });

        // Runs last, once every label it sets has been created.
        initializeStatusValues();
    }

    /**
     * Fills the state fields from what the logger object holds: the launch time and the delayed
     * start. The status loop keeps them up to date.
     */
    public void initializeStatusValues()
    {
        updateStateFields();
    }

    /**
     * The state text, launch time and delayed start from the logger's last status.
     */
    void updateStateFields()
    {
        // Builds the state text from the flags: launched and running gives "Launched, Logging";
        // launched with none of the later cases gives "Launched"; not launched and none of them
        // gives "Logger is stopped".
        String status = null;
        if(logger.isLaunched())
            status = augmentStatus(status, "Launched");
        if(logger.isRunning())
            status = augmentStatus(status, "Logging");
        else if(currentStatus.isFull())
            status = augmentStatus(status, "Logger is Full");
        else if(logger.isOnTrigger())
            status = augmentStatus(status, logger.hasButton() ? "Awaiting Button Start"
                                           : logger.hasCoupler() ? "Awaiting Coupler Start" : "Awaiting Triggered Start");
        else if(logger.isOnDelay())
            status = augmentStatus(status, "Awaiting Delayed Start");
        else if(!logger.isLaunched())
            status = "Logger is stopped";
        currentStatusValue.setText(status);

        // A clone is changed so the frame's shared format keeps its own time zone.
        SimpleDateFormat fmt = (SimpleDateFormat)frame.getDateFormat(2).clone();
        Calendar lastLaunch = logger.getLastLaunchTime();
        // The time is shown in the time zone the launch calendar carries rather than in the
        // format's own.
        fmt.setTimeZone(lastLaunch.getTimeZone());
        lastLaunchedValue.setText(fmt.format(lastLaunch.getTime()));
        // The delayed start is the launch time plus the delay in seconds: a launch at 10:00:00
        // with a delay of 3600 shows 11:00:00; the launch text was formatted before this add.
        lastLaunch.add(Calendar.SECOND, logger.getDelay());
        // Shown while the logger still waits for its delay, or while it runs after a delay of more
        // than one second.
        boolean delayed = logger.isOnDelay() || (logger.isRunning() && logger.getDelay() > 1);
        delayedStartLabel.setVisible(delayed);
        delayedStartValue.setVisible(delayed);
        delayedStartValue.setText(fmt.format(lastLaunch.getTime()));
    }

    /**
     * The alarm limits the logger was launched with, in the unit of the readings: "High 26.7 °C,
     * Low 4.4 °C" (with the channel's name when more than one has alarms); "Disabled" for none.
     */
    String getAlarmText()
    {
        // Stays null until a channel with an enabled alarm is found, so a logger with none returns
        // "Disabled".
        String text = null;
        java.util.ArrayList<OChannel> chans = logger.getLaunchParameters().getChannels();
        for(int i = 0; i < chans.size(); i++)
        {
            OChannel chan = chans.get(i);
            // Channels that cannot alarm, or have both limits off, add nothing.
            if(!chan.isAlarmSupported() || !(chan.isHighAlarmEnabled() || chan.isLowAlarmEnabled()))
                continue;
            OMeasurement measurement = chan.getMeasurementObj();
            // The unit follows the US or SI preference, the same choice the readings use.
            int unitIndex = frame.getUnitsPreference() ? measurement.getPrefUSUnitIndex() : measurement.getPrefSIUnitIndex();
            // The channel's own pattern is used only when the preferred unit is the channel's
            // native one; after a conversion "#,##0.0##" gives 26.66666 as "26.667" and 26 as
            // "26.0".
            DecimalFormat fmt = new DecimalFormat(unitIndex == measurement.getUnitIndex() ? chan.getValuePattern() : "#,##0.0##");
            String unit = " " + chan.getUnitOptions()[unitIndex];
            String limits = null;
            if(chan.isHighAlarmEnabled())
                limits = augmentStatus(limits, "High " + fmt.format(measurement.convertTo(chan.getAlarmHigh(), unitIndex)) + unit);
            if(chan.isLowAlarmEnabled())
                limits = augmentStatus(limits, "Low " + fmt.format(measurement.convertTo(chan.getAlarmLow(), unitIndex)) + unit);
            // The channel's short name leads its limits only when more than one channel is in the
            // alarm list.
            text = augmentStatus(text, (logger.getLaunchParameters().getAlarmChannelList().size() > 1 ? chan.getShortDescription() + " " : "") + limits);
        }
        return text == null ? "Disabled" : text;
    }

    /**
     * Adds a part to a status text: augmentStatus(null, "Launched") gives "Launched", and
     * augmentStatus("Launched", "Logging") "Launched, Logging"; a blank part adds nothing.
     */
    public String augmentStatus(String status, String part)
    {
        // A null status takes the part as it is, even a blank part.
        if(status == null)
            return part;
        if(part.trim().length() == 0)
            return status;
        return status + ", " + part;
    }

    /**
     * @return the refresh interval to start with: the "status_interval" preference, at least the
     * logger's shortest
     */
    public double initRefreshIntvl()
    {
        // A stored preference below the logger's minimum is raised: a preference of 1 with a
        // minimum of 5 gives 5 seconds.
        Preferences prefs = frame.getPreferences();
        double refresh = prefs.getDouble("status_interval", PreferencesDialog.dSTATUS_INTERVAL);
        return Math.max(refresh, logger.getMinimumStatusInterval());
    }

    /**
     * @return the refresh interval to keep as the preference when the window closes
     */
    public double getRefreshIntvlPref()
    {
        // refreshInterval follows the spinner, so the value saved at close is the last one the
        // user chose.
        return refreshInterval;
    }

    /**
     * The refresh interval spinner, in seconds.
     */
    protected void initRefreshPanel()
    {
        // The spinner sets refreshInterval on each change; the status loop reads it while waiting,
        // so a new interval takes effect without a restart.
        refreshPanel.setVisible(true);
        refreshPanel.setLayout(new GridBagLayout());
        // The model takes refreshInterval as its value between the logger's minimum and 3600
        // seconds, in one-second steps; SpinnerNumberModel's constructor needs the value inside
        // that range.
        refreshSpinner.setModel(new SpinnerNumberModel(refreshInterval, logger.getMinimumStatusInterval(), 3600.0, 1.0));
        ((JSpinner.DefaultEditor)refreshSpinner.getEditor()).getTextField().setColumns(4);
        refreshSpinner.addChangeListener(new ChangeListener()
        {
            public final void stateChanged(ChangeEvent event)
            {
                // Written on the event dispatch thread and read by the status thread at its next
                // half-second check.
                refreshInterval = ((Number)refreshSpinner.getValue()).doubleValue();
            }
        });
        refreshPanel.add(new JLabel("Screen Refresh Interval:"),
            makeGridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        refreshPanel.add(refreshSpinner,
            makeGridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, smallGap, 0, 0), 0, 0));
        refreshPanel.add(new JLabel(" sec"),
            makeGridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Sets up the value label of a new row of the readings table; nothing here.
     */
    protected void initChannelValue(JLabel valueLabel, String type, String value)
    {
    }

    /**
     * @return the text a value label shows for a new reading: the value itself here
     */
    protected String updateChannelValue(JLabel valueLabel, String type, String value)
    {
        // Variants return other text, and may restyle the label they are given.
        return value;
    }

    /**
     * Called after each refresh with the readings; for models that show more than the table.
     */
    public void deviceSpecificUpdate(OParameters parametersObj)
    {
    }

    /**
     * Adds one row of the readings table, below the header row.
     * @param last the last row, which takes the spare height
     */
    protected void addMeasurement(JPanel panel, int index, String name, String value, String units,
                                  String enabled, String tag, String type, boolean last)
    {
        // The last row alone takes the spare height, so the rows stay together at the top.
        double weightY = last ? 1.0 : 0.0;
        // Numbers count from 1: index 0 shows "1" and sits in grid row 1, below the headers.
        JLabel countLabel = new JLabel(Integer.toString(index + 1));
        JLabel nameLabel = new JLabel(name);
        JLabel valueLabel = new JLabel(value);
        // Rows of type "10", the type updateMeasurements gathers into Current States, show "N/A"
        // as units.
        JLabel unitsLabel = new JLabel(type.equals(String.valueOf(10)) ? "N/A" : units);
        // Boolean.valueOf is true only for "true" in any letter case; any other text, or null,
        // greys the row.
        if(!Boolean.valueOf(enabled).booleanValue())
        {
            nameLabel.setForeground(Color.gray);
            valueLabel.setForeground(Color.gray);
            unitsLabel.setForeground(Color.gray);
        }
        // The hook runs after the grey colouring, so a variant can change it.
        initChannelValue(valueLabel, type, value);
        panel.add(countLabel, makeGridBagConstraints(0, index + 1, 1, 1, 0.0, weightY, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(smallGap, smallGap, smallGap, 10), 0, 0));
        panel.add(nameLabel, makeGridBagConstraints(1, index + 1, 1, 1, 0.0, weightY, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(smallGap, smallGap, smallGap, 10), 0, 0));
        panel.add(valueLabel, makeGridBagConstraints(2, index + 1, 1, 1, 0.0, weightY, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(smallGap, smallGap, smallGap, 10), 0, 0));
        panel.add(unitsLabel, makeGridBagConstraints(3, index + 1, 1, 1, 1.0, weightY, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(smallGap, smallGap, smallGap, smallGap), 0, 0));
    }

    /**
     * A reading as the table shows it: numbers to three decimals, other text as it is.
     */
    String formatReading(String value)
    {
        // "12.34567" shows as "12.346"; text that is not a number, such as "Open", comes back as
        // it is.
        try
        {
            return readingFormat.format(Double.parseDouble(value));
        }
        catch(NumberFormatException e)
        {
            return value;
        }
    }

    /**
     * Brings the readings table up to date: rebuilt when the number of channels changed, else
     * only the values are set.
     */
    void updateMeasurements()
    {
        // The table has four labels per row with one header row, so 12 components mean 2 channels
        // and the headers alone mean 0.
        int numChansNew = parameters.m_vValueCollection.size();
        int numChansOld = (measurementsPanel.getComponentCount() / NUM_LABELS_PER_CHANNEL) - 1;
        if(numChansNew != numChansOld)
        {
            // Hidden while it is emptied and refilled, so a half-built table is not painted.
            measurementsPanel.setVisible(false);
            // Removing index 4 until four components remain keeps only the header labels.
            while(measurementsPanel.getComponentCount() > NUM_LABELS_PER_CHANNEL)
                measurementsPanel.remove(NUM_LABELS_PER_CHANNEL);
            for(int i = 0; i < numChansNew; i++)
            {
                // Members 3, 2, 4, 6, 1 and 7 of each channel feed the name, value, units, enabled
                // flag, tag and type arguments.
                addMeasurement(measurementsPanel, i, parameters.getParamMember(i, 3), formatReading(parameters.getParamMember(i, 2)),
                               parameters.getParamMember(i, 4), parameters.getParamMember(i, 6), parameters.getParamMember(i, 1),
                               parameters.getParamMember(i, 7), i == numChansNew - 1);
            }
            measurementsPanel.setVisible(true);
            measurementsPanel.revalidate();
            // Repaints the dialog so its size follows the new table.
            repaint();
        }
        else
        {
            // Labels run number, name, value, units in each row, so index % 4 == 2 picks each
            // value label: component 6 for the first channel, 10 for the second.
            int chanIndex = -1;
            for(int i = NUM_LABELS_PER_CHANNEL; i < measurementsPanel.getComponentCount(); i++)
            {
                if((i % NUM_LABELS_PER_CHANNEL) == 2)
                {
                    JLabel workingLabel = (JLabel)measurementsPanel.getComponent(i);
                    chanIndex++;
                    workingLabel.setText(updateChannelValue(workingLabel, parameters.getParamMember(chanIndex, 7),
                                                            formatReading(parameters.getParamMember(chanIndex, 2))));
                }
            }
        }

        // the state channels' readings as one line
        if(currentStatesValue.isVisible())
        {
            String states = null;
            for(int i = 0; i < numChansNew; i++)
            {
                // Gathers every type "10" channel as "name value", joined by augmentStatus.
                if(parameters.getParamMember(i, 7).equals(String.valueOf(10)))
                    states = augmentStatus(states, parameters.getParamMember(i, 3) + " " + parameters.getParamMember(i, 2));
            }
            // A single space rather than empty text keeps the label's line height when there are
            // no states.
            currentStatesValue.setText(states == null ? " " : states);
        }
    }

    /**
     * Lights the first LEDs of a row in proportion to a level.
     * @param leds  the row
     * @param level the memory used as a fraction (type 1), or the battery voltage (type 0), which
     *              is taken against the voltage of a new battery
     * @param type  0 battery, 1 memory
     */
    public void setLEDLevel(JLabel[] leds, double level, int type, Toolkit toolkit)
    {
        // Memory arrives as a fraction already; battery volts are turned into one below.
        double fraction = level;
        Color color = LED_ON_COLOR;
        if(type == 0)
        {
            // The voltage is taken against the voltage at start: 3.3 V of 3.6 V gives 0.9167,
            // round(4.58) = 5 lit; a start voltage of 0 gives no lit LEDs.
            fraction = (logger.getStartBattery() > 0) ? level / logger.getStartBattery() : 0.0;
            // Zero or negative volts show "Unknown" rather than a number.
            batteryValue.setText(level > 0 ? new DecimalFormat("0.00").format(level) + " V" : "Unknown");
        }
        else
        {
            // The text is clamped to 0 to 100%: 0.4567 shows as "45.67%".
            levelValue.setText(new DecimalFormat("0.##%").format(Math.min(1.0, Math.max(0.0, level))));
        }
        fraction = Math.min(1.0, Math.max(0.0, fraction));
        // A small non-zero level still lights one: 0.05 gives round(0.25) = 0, raised to 1.
        int lit = (int)Math.round(fraction * leds.length);
        if(lit == 0 && fraction > 0)
            lit = 1;
        // a battery down to one LED shows red
        if(type == 0 && lit <= 1)
            color = LED_LOW_COLOR;
        for(int i = 0; i < leds.length; i++)
            leds[i].setIcon(new StatusDialog.LedIcon(i < lit, color));
    }

    /**
     * LEDs go in columns 0 to n-1 and the value label in column n, spaced from the last LED.
     */
    private JPanel createLedPanel(JLabel[] leds, JLabel valueLabel)
    {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        for(int i = 0; i < leds.length; i++)
            panel.add(leds[i], makeGridBagConstraints(i, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, smallGap), 0, 0));
        panel.add(valueLabel, makeGridBagConstraints(leds.length, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, spacing, 0, 0), 0, 0));
        return panel;
    }

    /**
     * The beat of the status icon: a pulse while reading, else a flat line.
     */
    static Image createStatusImage(boolean bPulse)
    {
        // A transparent 40 by 20 image; both beats share the baseline at y = 10.
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(MilebexFrame.PROGRESS_COLOR);
        g2d.setStroke(new BasicStroke(2f));
        if(bPulse)
            g2d.drawPolyline(new int[] { 0, 12, 16, 20, 24, 28, 40 }, new int[] { 10, 10, 2, 18, 6, 10, 10 }, 7);
        else
            g2d.drawLine(0, 10, 40, 10);
        g2d.dispose();
        return image;
    }

    /**
     * Starts the thread that refreshes the dialog until it closes.
     */
    public void startStatusLoop()
    {
        // The thread joins the frame's thread group; run in StatusLoop calls the pass below until
        // stopRequested is set.
        Thread t = new Thread(frame.getThreadGroup(), new StatusLoop()
        {
            public void updateStatusDialog() throws Exception
            {
                // The interval counts from the start of the pass: a read taking 2 s with a 5 s
                // interval leaves 3 s of waiting.
                long startTime = Calendar.getInstance().getTimeInMillis();
                statusIcon.setIcon(new ImageIcon(statusImage));
                statusIcon.repaint();
                // Throws OException when the logger does not answer; StatusLoop.run catches it and
                // ends the loop.
                currentStatus.reload();
                parameters = currentStatus.getParameters();

                setLEDLevel(batteryLeds, currentStatus.getBatteryVoltage(), 0, getToolkit());
                setLEDLevel(levelLeds, currentStatus.getPercentFull(), 1, getToolkit());
                updateStateFields();
                // A non-zero code, such as the 3002 reload sets when the model gives no reading,
                // shows the note and leaves the table as it is.
                if(parameters.m_iReturnStatusCode != 0)
                {
                    eventNoteLabel.setText("Current readings are not available for this logger.");
                    eventNoteLabel.setVisible(true);
                }
                else
                {
                    // The table is changed on the event dispatch thread, and this thread waits for
                    // it before deviceSpecificUpdate sees the same parameters.
                    SwingUtilities.invokeAndWait(new Runnable()
                    {
                        public void run()
                        {
                            updateMeasurements();
                        }
                    });
                    deviceSpecificUpdate(parameters);
                }

                try
                {
                    // Holds the pulse on screen for 400 ms before the flat line returns.
                    Thread.sleep(400);
                }
                catch(InterruptedException ie) {}
                statusIcon.setIcon(new ImageIcon(flatlineImage));
                statusIcon.repaint();

                // wait out the interval in half-second steps, so a close or a new interval is seen
                while(!stopRequested)
                {
                    // Recomputed each step from the current refreshInterval: a start at 0 ms and a
                    // 5 s interval end the wait at 5000 ms.
                    long remaining = (long)(startTime + refreshInterval * 1000) - Calendar.getInstance().getTimeInMillis();
                    if(remaining <= 0)
                        break;
                    try
                    {
                        // Sleeps at most 500 ms, so a close or a shorter interval is seen within
                        // half a second.
                        Thread.sleep(Math.min(remaining, 500));
                    }
                    catch(InterruptedException ie) {}
                }
            }
        });
        // The name marks the thread in stack traces and thread lists.
        t.setName("Status Dialog Thread");
        t.start();
    }

    /**
     * After the status loop failed: closes the logger connection, frees the frame, then closes the
     * window or shows the error, as the "close_status" preference says.
     */
    public void checkExceptionAndClose()
    {
        // The connection is closed and the frame freed before any message, so the main window
        // works again even while the error box is up.
        logger.closeLoggerConnection();
        frame.setAllBlocked(false);
        frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // A window already closed shows nothing more.
        if(!isVisible())
            return;
        // "close_status" defaults to true, closing the window without a message.
        if(frame.getPreferences().getBoolean("close_status", true))
            thisWindowClosing(null);
        else if(lastException != null)
            JOptionPane.showMessageDialog(this, lastException.getMessage(), "Error Checking Status", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Tells the user that a sensor's excitation power could not be confirmed off.
     */
    public void showExcitationOnWarning()
    {
        JOptionPane.showMessageDialog(this,
                                      "The sensor excitation power may still be on.  Reconnect the logger and open Status again to turn it off.",
                                      "Excitation Power", JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Ends the dialog: stopRequested goes first, so the loop ends within one half-second wait and
     * a failure raised after it is ignored by StatusLoop.
     */
    void thisWindowClosing(WindowEvent e)
    {
        onsetSystem.writeLoggingMessage("StatusDialog closing");
        stopRequested = true;
        // The interval in effect is saved for the next Status window.
        frame.getPreferences().putDouble("status_interval", getRefreshIntvlPref());
        frame.setAllBlocked(false);
        dispose();
        finalizeMe();
    }

    //*****************************************************************************
    // Status loop
    //*****************************************************************************
    /**
     * Runs updateStatusDialog until the window closes; a failure ends it through
     * checkExceptionAndClose.
     */
    abstract class StatusLoop implements Runnable
    {
        /**
         * One pass: read, show, then wait out the interval.
         */
        public abstract void updateStatusDialog() throws Exception;

        public void run()
        {
            // Checked before each pass, so a close during the wait ends the thread without another
            // read.
            while(!stopRequested)
            {
                try
                {
                    updateStatusDialog();
                }
                catch(Exception e)
                {
                    // An exception after a close, such as a read broken by the closed connection,
                    // ends the loop without an error message.
                    if(stopRequested)
                        break;
                    // Kept for checkExceptionAndClose, which shows its message when the window is
                    // to stay open.
                    lastException = e;
                    OSwingUtilities.printStackTrace(e, onsetSystem);
                    checkExceptionAndClose();
                    break;
                }
            }
        }
    }

    //*****************************************************************************
    // What one status read found
    //*****************************************************************************
    class CurrentStatus
    {
        /**
         * Starts empty and zero until the first reload; reload replaces every field of a USB or
         * serial logger on each call.
         */
        OParameters     m_objParameters = new OParameters();
        double          m_dblBatteryVoltage = 0.0;
        double          m_dblPercentFull = 0.0;
        boolean         m_bFull = false;

        /**
         * Reads the logger's state, memory and battery, and a new reading of its channels.
         * @throws OException if the logger does not answer
         */
        public void reload() throws OException
        {
            // Status is read first; a logger that does not answer raises message 2082 and the
            // other fields keep their last values.
            if(!logger.readLoggerStatus())
                throw new OException(2, 2082, OMessageLibrary.getMessage(2082));
            OParameters reading = null;
            if(logger instanceof OLoggerUSB)
            {
                OLoggerUSB usbLogger = (OLoggerUSB)logger;
                // Memory for data starts at getStartOfData: memory 65536, start 1024 and data
                // pointer 33280 give room 64512 and used 32256, so 0.5 full.
                int room = usbLogger.getMemorySize() - usbLogger.getStartOfData();
                int used = usbLogger.getDatafilePtr() - usbLogger.getStartOfData();
                // A room of zero or less gives 0 and never counts as full; otherwise the fraction
                // is clamped to 0 to 1.
                m_dblPercentFull = (room > 0) ? Math.min(1.0, Math.max(0.0, (double)used / room)) : 0.0;
                m_bFull = room > 0 && used >= room;
                m_dblBatteryVoltage = usbLogger.getBatteryVoltageLevel();
                reading = usbLogger.getCurrentReading(-1, true);
            }
            else if(logger instanceof OLoggerOSER)
            {
                OLoggerOSER serialLogger = (OLoggerOSER)logger;
                m_dblPercentFull = serialLogger.getPercentFull();
                m_bFull = serialLogger.isFull();
                m_dblBatteryVoltage = serialLogger.getBatteryVoltageLevel();
                reading = serialLogger.getCurrentReading(-1, true);
            }
            // Loggers of neither class, or a null reading, get an empty parameter set instead.
            if(reading == null)
            {
                // no readings from this model: the table stays as it was
                reading = new OParameters();
                // The code 3002 makes the status loop show the note instead of touching the table.
                reading.m_iReturnStatusCode = 3002;
                reading.m_strReturnMessage = OMessageLibrary.getMessage(3002);
            }
            m_objParameters = reading;
        }

        public OParameters getParameters()
        {
            return m_objParameters;
        }

        /** @return volts, 0 if unknown */
        public double getBatteryVoltage()
        {
            return m_dblBatteryVoltage;
        }

        /** @return the memory used as a fraction of the memory for data */
        public double getPercentFull()
        {
            return m_dblPercentFull;
        }

        public boolean isFull()
        {
            return m_bFull;
        }
    }

    /**
     * One round LED, lit in the given colour or grey.
     */
    static class LedIcon implements Icon
    {
        boolean     m_bOn;
        Color       m_color;

        LedIcon(boolean bOn, Color color)
        {
            m_bOn = bOn;
            m_color = color;
        }

        public int getIconWidth()
        {
            // A 12 by 12 pixel icon with a 10 pixel LED inset one pixel, so its grey outline fits
            // inside the icon.
            return 12;
        }

        public int getIconHeight()
        {
            return 12;
        }

        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            Graphics2D g2d = (Graphics2D)g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // An unlit LED is always drawn in LED_OFF_COLOR, whatever colour it was given.
            g2d.setColor(m_bOn ? m_color : LED_OFF_COLOR);
            g2d.fillOval(x + 1, y + 1, 10, 10);
            g2d.setColor(Color.gray);
            g2d.drawOval(x + 1, y + 1, 10, 10);
        }
    }
}
