/*
 * Shows one row per serial port known to the Onset system, with a status for each, then searches
 * for devices on a background thread while the dialog is visible. initComponents must run first:
 * it reads the comm_port and devicetype_sel preferences, builds the portRows grid in
 * getAllCommPorts order, and lays out the notes and buttons. showWindow starts listDevices, whose
 * thread waits until the dialog is visible, runs listAllDevices, and then hides the dialog.
 * listAllDevices gathers USB and serial devices according to devicetype_sel, updates each port row
 * as it goes, and stores the result in devices and in the system's m_objDevices. Cancel, window
 * closing and the preferences action all stop the search by setting the shared OMessenger's quit
 * flag, which listAllDevices checks after each port.
 */
package Milebex;

import RalreVan.ODevice;
import RalreVan.OException;
import RalreVan.OMessenger;
import RalreVan.OnsetSystem;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;


/**
 * Whether the dialog is modal comes from the constructor flag; the outcome of a search is read
 * through getDevices.
 */
public class SerialPortScanDialog  extends ODialog
{

    
    // visual components
    JLabel statusLabel = new JLabel("");
    JLabel deviceTypeLabel = new JLabel("");
    JPanel portPanel = new JPanel();
    JScrollPane portScrollPane = new JScrollPane( portPanel );
    JLabel serialNoteLabel = new JLabel("");
    JLabel usbNoteLabel = new JLabel();
    JButton helpButton = new JButton( "Help" );
    JButton cancelButton = new JButton( "Cancel" );
    /**
     * Built on statusLabel in the constructor and passed to addSerialDeviceToCollection; its quit
     * flag is the only channel the shown code uses to stop a running search.
     */
    OMessenger messenger;
    OnsetSystem onsetSystem;
    MilebexFrame frame;
    /**
     * Devices found by the last search that ran to its end, or null when it found none; the same
     * array is handed to onsetSystem.m_objDevices.
     */
    ODevice[] devices;
    /**
     * One row per comm port, in getAllCommPorts order: [0] port name label, [1] status label, [2]
     * progress bar, [3] panel holding [1] and [2]. listAllDevices indexes this with its own port
     * loop counter, so both port lists must have the same order and length.
     */
    JComponent[][] portRows;
    /**
     * Port names parsed from the semicolon-separated comm_port preference; rows whose port is not
     * in this list are shown greyed out.
     */
    ArrayList selectedPorts;
    
   
    
    /**
     * Static, so it is shared by every dialog instance: while one listing thread runs, a thread
     * started by another listDevices call skips the search.
     */
    public static boolean bAlreadyListing = false;
    
    
    /**
     * Creates the serial port scan dialog
     */
    public SerialPortScanDialog(MilebexFrame oFrame, String strTitle, boolean bIsModal) 
    {
        super(oFrame,strTitle, bIsModal);         
        frame = oFrame;
        onsetSystem = frame.getOnsetSystem();
        // Progress text the messenger reports lands on statusLabel, the label it wraps.
        messenger = new OMessenger(statusLabel);
    }


    /**
     * Builds the whole dialog and must be called before showWindow, because listAllDevices writes
     * into portRows, which only this method creates.
     */
    public void initComponents() 
    {
        
    
        System.out.println("SerialPortScanDialog: start initComponents");
        
        this.statusLabel.setVisible( true );
        statusLabel.setText(" --- ");
        statusLabel.setFont(statusLabel.getFont().deriveFont(Font.BOLD));
        statusLabel.setHorizontalAlignment( SwingConstants.CENTER);
        
        // build listeners
        cancelButton.addActionListener( new ActionListener()
        { public void actionPerformed( ActionEvent evt ) {messenger.setWorkerQuit();} });
        
        helpButton.addActionListener( new ActionListener()
        { public void actionPerformed( ActionEvent evt ) {frame.showWebHelp( getHelpWebPage() );} });
        
        // Enter triggers Cancel, which only asks the running search to stop; the dialog is hidden
        // by the listing thread afterwards.
        this.getRootPane().setDefaultButton( cancelButton );
        cancelButton.requestFocus();
        
        
        // tool tips
        cancelButton.setToolTipText("Cancel the device search");
        helpButton.setToolTipText(UIMessageLibrary.getMessage(829));
        
    // build the port list
        portPanel.setLayout( new GridBagLayout() );
        portPanel.setBackground(Color.white);
        
        // build internal set of selected ports
        ArrayList<String> allCommPorts = onsetSystem.getAllCommPorts();
         
         // The preference holds port names joined by semicolons, for example "COM1;COM3"; an empty
         // value means nothing was saved.
         String precomports = frame.getPreferences().get( "comm_port", "" );
       
         // if there is no preference - use the first port
         if ( precomports.equals("") && allCommPorts.size() > 0 ) 
         {
             // With no saved value and at least one port, only the first port is selected; with no
             // ports at all the selection stays empty.
             precomports = allCommPorts.get( 0 );
         }
         
        this.selectedPorts = new ArrayList();
        // Splitting "COM1;COM3" gives COM1 and COM3; StringTokenizer skips the empty token between
        // doubled semicolons.
        StringTokenizer tokens = new StringTokenizer( precomports, ";" );
        while ( tokens.hasMoreTokens())this.selectedPorts.add( tokens.nextToken() );

          // add port header labels
        JLabel portLabel = new JLabel("  Serial Port");
        portLabel.setFont(portLabel.getFont().deriveFont(Font.BOLD));
        portLabel.setPreferredSize( new Dimension( portLabel.getPreferredSize().width + 20, portLabel.getPreferredSize().height ) );  // widen the header a little
        portPanel.add( portLabel, 
                                 makeGridBagConstraints( 0, 0, 1, 1, 0, 0, 
                                       GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0,0,0,0 ), 0, 0 ));
        // This local header label shadows the statusLabel field; the field is still the one bound
        // to the messenger.
        JLabel statusLabel = new JLabel( "<HTML><B>Status" );
        portPanel.add( statusLabel, 
                               makeGridBagConstraints( 1, 0, GridBagConstraints.REMAINDER, 1, 1, 0, 
                                       GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0,0,0,0 ), 0, 0 ));

        this.portRows = new JComponent[allCommPorts.size()][4];
            
           // for each known port ...
            for ( int t= 0; t< allCommPorts.size(); t++ )
            {
                // A row starts enabled and is greyed out below when its port is not in
                // selectedPorts.
                boolean b_selected = true;
                
                // only ports selected in the preferences are enabled
                if ( !this.selectedPorts.contains( allCommPorts.get( t ) ) ) b_selected = false; 

                   
                // build row name
                portRows[t][0] = new JLabel( "  " + allCommPorts.get( t ) + "  " );
                ((JLabel) portRows[t][0]).setOpaque( true);
               
                // status text
                portRows[t][1] = new JLabel( "" );
                ((JLabel) portRows[t][1]).setOpaque( true);
               
                // progress bar - overlaid on status
                portRows[t][2] = new JProgressBar(JProgressBar.HORIZONTAL);        
                ((JProgressBar)portRows[t][2]).setForeground( MilebexFrame.PROGRESS_COLOR );
                ((JProgressBar)portRows[t][2]).setIndeterminate( true ); 
                ((JProgressBar)portRows[t][2]).setPreferredSize( new Dimension( ((JProgressBar)portRows[t][2]).getPreferredSize().width, 7 ) );
               // The bar stays hidden until listAllDevices reaches this port and swaps it in for
               // the status label.
               portRows[t][2].setVisible(false);
            
                // ... build status panel with overlapping stats and progress bar
                JPanel tempstatuspanel = new JPanel();
                tempstatuspanel.setLayout( new GridBagLayout() );
                // The status label and the bar share this panel's single row, so toggling their
                // visibility swaps one for the other in place.
                tempstatuspanel.add( portRows[t][1], makeGridBagConstraints( 0, 0, GridBagConstraints.REMAINDER, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets( 0,0,0,0 ), 0, 0 ) );
                tempstatuspanel.add( portRows[t][2], makeGridBagConstraints( 1, 0, GridBagConstraints.REMAINDER, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0,0,0,0 ), 0, 0 ) );
                portRows[t][3] = tempstatuspanel;
                    
                // set color of disabled ports
                if ( !b_selected )
                {
                    ((JLabel) portRows[t][1]).setText( "Disabled in Preferences" );
                    ((JLabel) portRows[t][0]).setForeground(Color.gray);
                    ((JLabel) portRows[t][1]).setForeground(Color.gray);
                }

                // alternating background colors
                if ( t % 2 == 0)
                {
                    ((JLabel) portRows[t][0]).setBackground( MilebexFrame.EVEN_COLOR );
                    ((JLabel) portRows[t][1]).setBackground( MilebexFrame.EVEN_COLOR );                    
                    // Colors alternate by index, row 0 EVEN_COLOR, row 1 ODD_COLOR and so on; the
                    // container panel is colored as well as its labels.
                    portRows[t][3].setBackground( MilebexFrame.EVEN_COLOR );
                }
                else
                {
                    ((JLabel) portRows[t][0]).setBackground( MilebexFrame.ODD_COLOR );
                    ((JLabel) portRows[t][1]).setBackground( MilebexFrame.ODD_COLOR );
                    portRows[t][3].setBackground( MilebexFrame.ODD_COLOR );
                    
                }
                
                // add row to panel
                portPanel.add( portRows[t][0], 
                            makeGridBagConstraints( 0, t+1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets( 0,0,0,0 ), 0, 0 ));
                
                // Grid row t+1 is used because row 0 holds the column headers.
                portPanel.add( portRows[t][3], 
                            makeGridBagConstraints( 1, t+1, GridBagConstraints.REMAINDER, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets( 0,0,0,0 ), 0, 0 ));
                
            }
             System.out.println("SerialPortScanDialog: serial port panels done");
            
            // set scroll windows size
            Dimension portScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
            
            // Caps the scroll pane height at 70 percent of the screen, 756 pixels on a 1080 pixel
            // screen; the cap is set again below before pack.
            this.portScrollPane.setMaximumSize( new Dimension( portScrollPane.getPreferredSize().width, (int) ( (double) portScreenSize.height * 0.7) ) );
           
        // enable correct fields (1 = USB only, 2 = serial only, 3 = both)
        System.out.println("SerialPortScanDialog: device type");
        // Defaults to 3, both USB and serial, when nothing is saved; a value outside 1 to 3
        // matches no case and leaves the note labels with their empty initial text.
        int t_devicetype = frame.getPreferences().getInt( "devicetype_sel", 3);
        switch ( t_devicetype)
        {
        case 1:
            deviceTypeLabel.setText( "The preference is currently set to only look for USB devices." );
            this.serialNoteLabel.setText("<HTML>Note: You must turn on serial communications in preferences <BR>if you want to find a serial device." );
            this.usbNoteLabel.setText( "" );
            serialNoteLabel.setVisible(true);
            usbNoteLabel.setVisible(false);
            break;
            
        case 2:
            deviceTypeLabel.setText( "The preference is currently set to only look for Serial devices." );
            this.serialNoteLabel.setText("<HTML>You must turn on USB communications in preferences <BR>if you want to find a USB device.<BR>");
            this.usbNoteLabel.setText("Note: Deselecting unused serial ports in preferences can speed up this process.");
            serialNoteLabel.setVisible(true);
            usbNoteLabel.setVisible(true);
            break;
            
        case 3:
            deviceTypeLabel.setText( "The preference is currently set to look for both USB and Serial devices." );
            this.serialNoteLabel.setText("");
            this.usbNoteLabel.setText("Deselecting unused serial ports in preferences can speed up this process.");
            serialNoteLabel.setVisible(false);
            usbNoteLabel.setVisible(true);
            break; } 
        
        // build main dialog
        getContentPane().setLayout( new GridBagLayout() );
        // Each added line takes the next grid row, and the Help and Cancel buttons share the last
        // one.
        int row = 0;
        
        // add device type label and note
        getContentPane().add(this.deviceTypeLabel, makeGridBagConstraints( 0, row++, GridBagConstraints.REMAINDER, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( paddingC,paddingA,margin,paddingB ), 0, 0 ));
        getContentPane().add(this.serialNoteLabel, makeGridBagConstraints( 0, row++, GridBagConstraints.REMAINDER, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( paddingC,paddingA,margin,paddingB ), 0, 0 ));
        
        // add port list
        getContentPane().add(portScrollPane, makeGridBagConstraints( 0, row++, GridBagConstraints.REMAINDER, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( margin,paddingA,margin,paddingB ), 0, 0 ));
        
        // add note about selecting serial ports
        getContentPane().add(this.usbNoteLabel, makeGridBagConstraints( 0, row++, GridBagConstraints.REMAINDER, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( margin,paddingA,margin,paddingB ), 0, 0 ));

        // layout button panel        
        getContentPane().add( helpButton,       makeGridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,  new Insets( margin,paddingA,paddingD,margin ), 0, 0 ));
        // Cancel takes the remaining width with weight 1 and anchors northeast, placing it at the
        // right edge opposite Help.
        getContentPane().add( cancelButton,     makeGridBagConstraints( 1, row++, GridBagConstraints.REMAINDER, 1, 1, 0, GridBagConstraints.NORTHEAST,   GridBagConstraints.NONE,  new Insets( margin,margin,paddingD,paddingB ), 0, 0 ));


        // set close window action
        addWindowListener( new WindowAdapter()
        { public void windowClosing( WindowEvent e ) { thisWindowClosing(e);} } );
     
        
    
        
        
        // run autosize - but first ensure that it will not be too large
        Dimension buildScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Recomputes the cap at 80 percent of the current screen height, 864 pixels on a 1080
        // pixel screen, replacing the 70 percent value set earlier.
        portScrollPane.setMaximumSize( new Dimension( portScrollPane.getPreferredSize().width, (int) ( (double) buildScreenSize.height * 0.8) ) );
        pack();
        
        
    }                       
    
    /**
     * Sets the quit flag so a running search ends after its current port, then opens the
     * preferences on the serial-ports page of the communications pane.
     */
    public void jButtonEditPrefsActionPerformed()
    {
        // stop the scan if it is active
        messenger.setWorkerQuit();
        
        // show a wait cursor while the preferences dialog is built
        setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
        // The wait cursor covers only building and initializing the preferences dialog; it is
        // reset before that dialog is shown.
        PreferencesDialog prefDialog = new PreferencesDialog( parentFrame );
        prefDialog.initComponents( PreferencesDialog.COMMUNICATIONS_PANE_INDEX, PreferencesDialog.COMMUNICATIONS_PANE_SERIAL_PORTS );
        setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
        
        prefDialog.showWindow(false);        
       
    }
    
    
    /**
     * Runs the search off the calling thread so showWindow can go on to display the dialog.
     */
    public void listDevices() {
        Thread thread = new Thread( new Runnable() {
            public void run() {
                if ( !bAlreadyListing ) {
                    // wait until the dialog is shown
                    while ( ! SerialPortScanDialog.this.isVisible() ) {
                        try { Thread.sleep( 250 ); } catch(Exception e) {}
                    }
                    bAlreadyListing = true;
                    listAllDevices();
                    // Hides the dialog when listAllDevices returns, whether the search completed
                    // or stopped on a quit request.
                    SerialPortScanDialog.this.setVisible(false);
                    // Cleared after hiding so a later listDevices call can search again.
                    bAlreadyListing = false;
                }
            }
        } );
        thread.start();
        System.out.println("SerialPortScanDialog: thread started");
    }
    
    public void showWindow(boolean transiently) 
    {
        System.out.println("SerialPortScanDialog: showWindow");
        // The worker started here waits for the visibility that the following super.showWindow
        // call brings.
        listDevices();
        super.showWindow(false);
    }

    /**
     * Null until a search assigns it, and after a search that found nothing.
     */
    public ODevice[] getDevices() { 
        return devices; 
    }
    
    /** listeners **/
   
    /** Stops the device search when the window is closed.
     */
    public void thisWindowClosing( WindowEvent evt )
    { messenger.setWorkerQuit(); }
      
    /**
     * Synchronized on the dialog, so overlapping calls run one after the other. USB devices are
     * listed first when devicetype_sel is 1 or 3, then each selected serial port is probed in turn
     * when it is 2 or 3.
     */
    public synchronized void listAllDevices() {
        ArrayList result = new ArrayList();
        System.out.println("SerialPortScanDialog: listAllDevices");
        int type = frame.getPreferences().getInt( "devicetype_sel", 3 );

        // first look for all USB devices if preferred
        if ( type == 1 || type == 3) {
                   
            // A null return adds nothing to the result.
            ODevice[] USBDevices = onsetSystem.listDevices( 1 );
            if ( USBDevices != null) for (int t= 0; t< USBDevices.length; t++) result.add( USBDevices[t]);
        }
       
        // look for selected serial ports if serial devices are selected
        if ( type == 2 || type == 3) {
           
            // Re-reads the ports and the comm_port preference the same way initComponents does, so
            // loop index t lines up with portRows[t].
            ArrayList comports = onsetSystem.getAllCommPorts();
            
            // Load up selected comport settings from preferences
            String precomports = frame.getPreferences().get( "comm_port", "" );
            // if there is no preference - use the first port
            if ( precomports.equals("") && comports.size() > 0 ) precomports = (String)comports.get( 0 );
        
            // split the preference string into a list of ports
            ArrayList selcomports = new ArrayList();
            StringTokenizer tokens = new StringTokenizer( precomports, ";" );
            while ( tokens.hasMoreTokens())selcomports.add( tokens.nextToken() );
        
            ODevice ODeviceTemp = null;
            
            // check each available port that is selected
            for ( int t= 0; t< comports.size(); t++ ) 
            {
                String commreal = (String)comports.get( t );
                // Only check if the port is selected
                if ( selcomports.contains( commreal ) ) 
                {   
                    // Hides the status text and shows the indeterminate bar for the port being
                    // probed; pack resizes the dialog for the changed row.
                    portRows[t][1].setVisible(false);
                    portRows[t][2].setVisible( true );  
                    pack();
                    repaint();
                    
                    ODeviceTemp = null;
                    // An OException from the probe is swallowed, so the port is reported as having
                    // no device and the scan moves on.
                    try
                   {
                    // Look for a device on this comport
                    ODeviceTemp = onsetSystem.addSerialDeviceToCollection(commreal, messenger );
                   }
                   catch ( OException e ) {}                        
                    // Add device to accumulator
                    if ( ODeviceTemp != null )   
                    { 
                       
                        // The status then reads like "Found: <description> , S/N: <serial number>"
                        // and the bar is hidden again.
                        result.add( ODeviceTemp );
                        ((JLabel)portRows[t][1]).setText( "Found: " + ODeviceTemp.getDescription() + " , S/N: " + ODeviceTemp.getSerialNumber() );  
                        portRows[t][1].setVisible(true);
                        portRows[t][2].setVisible(false);
                        repaint();
                         
                    }
                    
                    else
                    {
                        ((JLabel)portRows[t][1]).setText(  "Found: No Device" );
                        portRows[t][1].setVisible(true);
                        portRows[t][2].setVisible(false);
                        repaint();
                    }
                }
                   
                repaint();
                // Checked after every port, selected or not; on a quit request the method returns
                // at once, before devices and m_objDevices are assigned.
                if ( messenger.getWorkerQuit() ) return;
            }
           

            // fill in devices - for access from caller; null when no devices were found
            if ( result.size() > 0 ) 
            {
                // Copies the accumulated devices in discovery order, USB devices first.
                devices = new ODevice[result.size()];
                for ( int i=0; i<result.size(); i++ )  devices[i] = (ODevice)result.get( i );
            }
            else
            {
                devices = null;
            }
           // The Onset system receives the same array, or null.
           onsetSystem.m_objDevices=devices;
           // Keeps the final row statuses on screen for half a second before the listing thread
           // hides the dialog.
           try {Thread.sleep( 500 );}  catch ( Exception e ){}
        }
        
    }
    
  public String getHelpWebPage()
    {
        // Page the Help button opens through frame.showWebHelp.
        return( "prefs_comm.htm" );
    }
    
}
