/*
 * Edits the configuration of one sensor channel and sends it to the logger. The constructor runs
 * setUpComponents, which builds the combo boxes, fills every control from the channel through
 * initializeFields and attaches the listeners; it then lays the controls out and shows the dialog.
 * Part-number choices push fixed values into the controls through updateFieldsWithPart, the
 * excitation button edits the channel through ExcitationPowerDialog, and Save and Load move the
 * channel to and from an XML file. OK runs configureSensor, which copies the controls into the
 * channel with getUserSelections, writes it through the logger, and may open a new dialog for the
 * next entry of the shared pendingChannels list. Custom property and unit names are kept in
 * Preferences as pipe-delimited lists per module type.
 */
package Milebex;

import Graphing.ULGHelp;

import RalreVan.OLogger;
import RalreVan.OLoggerSF22;
import RalreVan.OSensorChannel;
import RalreVan.PartNumberValue;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.text.NumberFormatter;

/**
 * UI for HWS configuration.
 */
public class HWSConfiguratorDialog extends ODialog
{
    /**
     * Equals this; anonymous listeners pass it as the parent of child dialogs because inside them
     * this refers to the listener.
     */
    HWSConfiguratorDialog selfDialog = this;
    
    // Local copies
    MilebexFrame frame;
    /**
     * Cast to OLoggerSF22 in configureSensor, so the frame's logger must be of that type for a
     * configuration to be written.
     */
    OLogger logger;
    JDialog parentDialog;
    /**
     * Replaced by the loaded channel in jButtonLoadActionPerformed; every listener reads this
     * field, so they all follow the replacement.
     */
    OSensorChannel channel;
    
    /**
     * Set to true only when Cancel or the window close box ends the dialog; the OK paths leave it
     * false.
     */
    boolean closed = false;
    /**
     * Indexes to return to when the user picks "Custom..." and then enters nothing.
     */
    int lastPropertyIndex = 0, lastUnitIndex = 0;
    
    // GUI components
    JLabel descriptionLabel        = new JLabel(UIMessageLibrary.getMessage (1002)),
    descriptionValue       = new JLabel(),
    firmwareLabel          = new JLabel(UIMessageLibrary.getMessage (1039)),
    firmwareValue          = new JLabel(),
    serialNumberLabel      = new JLabel(UIMessageLibrary.getMessage (1003)),
    serialNumberValue      = new JLabel(),
    subsensorLabel         = new JLabel(UIMessageLibrary.getMessage (1038)),
    subsensorValue         = new JLabel(),
    propertyLabel          = new JLabel(UIMessageLibrary.getMessage (1004));
    /**
     * Both this combo and unitsCombo are replaced in setUpComponents before any listener is
     * attached or any layout is done, so these initial instances are never shown.
     */
    JComboBox propertyCombo = new JComboBox(); 
    JComboBox unitsCombo = new JComboBox();//Choosable units    
    JLabel unitsLabel = new JLabel(UIMessageLibrary.getMessage (1005)),
    partNumberLabel          = new JLabel(UIMessageLibrary.getMessage (1006));
    /**
     * Replaced by a combo of PartNumberValue items when the channel has parts; otherwise this
     * empty one is hidden, and its visibility then serves throughout as the test for whether the
     * channel has parts.
     */
    JComboBox partNumberCombo = new JComboBox();
    JButton excitationButton = new JButton(UIMessageLibrary.getMessage(1007));
    JLabel excitationLabel = new JLabel(UIMessageLibrary.getMessage (1008)),
    excitationPowerLabel = new JLabel();
    JLabel measurementTypeLabel = new JLabel();     
    JComboBox measurementTypeCombo = new JComboBox();
    /**
     * "Custom..." must stay the last item: findAndSelectInComboBox inserts new entries just before
     * the last position, and the listeners compare the selected text with this exact string.
     */
    String [] propertyOptions = new String[] {
            "Voltage",
            "Current",
            "Custom..."};
    String [] unitOptions = new String[] {
            "V","mV","A","mA", "Custom..."};
    /**
     * Hidden in setUpComponents and not shown again anywhere in this class.
     */
    JLabel userUnitLabel = new JLabel(UIMessageLibrary.getMessage(1009));
    JComboBox userUnitCombo = new JComboBox();
    JLabel nativeHeaderLabel = new JLabel(UIMessageLibrary.getMessage (1010)),
    unitsHeaderLabel = new JLabel(UIMessageLibrary.getMessage (1011)),
    nativeUnitLabel = new JLabel(UIMessageLibrary.getMessage (1012)),
    nativeUnitValue = new JLabel(),
    measurementUnitsLabel = new JLabel();                  
    JLabel nativeLowLabel = new JLabel(UIMessageLibrary.getMessage (1013));
    OSpinner nativeLowSpinner = new OSpinner();
    JLabel nativeLowUnitLabel = new JLabel(UIMessageLibrary.getMessage (1015));
    JLabel nativeHighLabel = new JLabel(UIMessageLibrary.getMessage (1014));
    OSpinner nativeHighSpinner = new OSpinner();
    JLabel nativeHighUnitLabel = new JLabel(UIMessageLibrary.getMessage (1015));
    /**
     * Formats and limits are set in initializeFields; getUserSelections casts their values to
     * Double.
     */
    JFormattedTextField measurementLowField = new JFormattedTextField(new NumberFormatter());
    JFormattedTextField measurementHighField = new JFormattedTextField(new NumberFormatter());    
    JButton    
    helpButton   = new JButton(UIMessageLibrary.getMessage(828)),
    cancelButton = new JButton(UIMessageLibrary.getMessage(827)),
    saveButton = new JButton(UIMessageLibrary.getMessage (1016)),
    loadButton = new JButton(UIMessageLibrary.getMessage (1017)),
    okButton     = new JButton(UIMessageLibrary.getMessage(1018));
    JPanel sensorPanel = new JPanel(),
    	   channelPanel = new JPanel(),
    userUnitPanel = new JPanel();
    
    /**
     * Shared by the chain of dialogs: configureSensor removes the first entry and passes the same
     * list to the next dialog.
     */
    ArrayList pendingChannels = new ArrayList();
    
    /**
     * setUpComponents has to run before the layout code below because it replaces several combo
     * boxes and one label that the layout then adds; an exception in it is only logged, and the
     * layout and display go ahead.
     */
    public HWSConfiguratorDialog(MilebexFrame parentFrame, JDialog myParent, boolean modal, OSensorChannel configureThis, ArrayList pendingChannels)
        throws HeadlessException
    {
        super(parentFrame,myParent,UIMessageLibrary.getMessage(1030),modal);//Title of Dynamic Module Dialog
        channel = configureThis;
        frame = parentFrame;
        parentDialog = myParent;
        Preferences prefs = frame.getPreferences();
        logger = frame.getOLogger();
        this.pendingChannels = pendingChannels;
        
        try
        {
            setUpComponents();
        }
        catch (Exception e)
        {
            OSwingUtilities.printStackTrace(e,frame.m_OSystem);
        }
        
        // Sensor panel: labels in column 0 aligned right, values starting at column 1 and spanning
        // two columns, one row each for description, firmware, serial number, subsensor, part
        // number and property, then the excitation label, its button and the measurement type.
        int yIndex = 0;
        // Setup sensor Panel
        
        sensorPanel.add(descriptionLabel,
                makeGridBagConstraints (0, yIndex, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));
        sensorPanel.add(descriptionValue,
                makeGridBagConstraints (1, yIndex, 2, 1, 0.0, 0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));
        sensorPanel.add(firmwareLabel,
                makeGridBagConstraints (0, yIndex+1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));
        sensorPanel.add(firmwareValue,
                makeGridBagConstraints (1, yIndex+1, 2, 1, 0.0, 0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));
        sensorPanel.add(serialNumberLabel,
                makeGridBagConstraints (0, yIndex+2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));
        sensorPanel.add(serialNumberValue,
                makeGridBagConstraints (1, yIndex+2, 2, 1, 0.0, 0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));
        sensorPanel.add(subsensorLabel,
                makeGridBagConstraints (0, yIndex+3, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));
        sensorPanel.add(subsensorValue,
                makeGridBagConstraints (1, yIndex+3, 2, 1, 0.0, 0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));
        sensorPanel.add(partNumberLabel,
                makeGridBagConstraints (0, yIndex+4, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));
        sensorPanel.add(partNumberCombo,
                makeGridBagConstraints (1, yIndex+4, 2, 1, 0.0, 0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));
        sensorPanel.add(propertyLabel,
                makeGridBagConstraints (0, yIndex+5, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));
        sensorPanel.add(propertyCombo,
                makeGridBagConstraints (1, yIndex+5, 2, 1, 0.0, 0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));
        sensorPanel.add(excitationLabel,
                makeGridBagConstraints (0, yIndex+6, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));
        sensorPanel.add(excitationPowerLabel,
                makeGridBagConstraints (1, yIndex+6, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));
        sensorPanel.add(excitationButton,
                makeGridBagConstraints (1, yIndex+7, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));
        
        sensorPanel.add(measurementTypeLabel,
                makeGridBagConstraints (0, yIndex+8, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));
        sensorPanel.add(measurementTypeCombo,
                makeGridBagConstraints (1, yIndex+8, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));
        // Channel panel columns: 0 row labels, 1 native values, 2 native unit labels, 3
        // measurement values; row 0 holds the hidden user-unit controls, row 1 the headers, then
        // the unit row and the low and high rows.
        yIndex = 0;
        
        //Setup channel panel        
        channelPanel.add(userUnitLabel,
                makeGridBagConstraints (0, yIndex, 2, 1, 0.0, 0.0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, spacing, spacing), 
                        0, 0));
        channelPanel.add(userUnitCombo,
                makeGridBagConstraints (2, yIndex, 2, 1, 0.0, 0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, spacing, spacing), 
                        0, 0));
        
        yIndex++;
        
        channelPanel.add(nativeHeaderLabel,
                makeGridBagConstraints (1, yIndex, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));
        channelPanel.add(unitsHeaderLabel,
                makeGridBagConstraints (3, yIndex, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));		  
        
        yIndex++;
        channelPanel.add(nativeUnitLabel,
                makeGridBagConstraints (0, yIndex, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));
        channelPanel.add(nativeUnitValue,
                makeGridBagConstraints (1, yIndex, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));
        channelPanel.add(unitsCombo,
                makeGridBagConstraints (3, yIndex, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));
        yIndex++;
        
        channelPanel.add(nativeLowLabel,
                makeGridBagConstraints (0, yIndex, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));
        channelPanel.add(nativeLowSpinner,
                makeGridBagConstraints (1, yIndex, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));
        channelPanel.add(nativeLowUnitLabel,
                makeGridBagConstraints (2, yIndex, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));
        channelPanel.add(measurementLowField,
                makeGridBagConstraints (3, yIndex, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));
        yIndex++;
        channelPanel.add(nativeHighLabel,
                makeGridBagConstraints (0, yIndex, 1, 1, 0.0, 0.0,
                		GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));
        channelPanel.add(nativeHighSpinner,
                makeGridBagConstraints (1, yIndex, 1, 1, 0.0, 0.0,
                		GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));		  	
        channelPanel.add(nativeHighUnitLabel,
                makeGridBagConstraints (2, yIndex, 1, 1, 0.0, 0.0,
                		GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));
        channelPanel.add(measurementHighField,
                makeGridBagConstraints (3, yIndex, 1, 1, 0.0, 0.0,
                		GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));
        
        // Both panels span all five columns so the five buttons below can each take one column.
        yIndex = 0;
        
        getContentPane().add(sensorPanel,
                makeGridBagConstraints (0, yIndex, 5, 1, 0.0, 0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(0, spacing, spacing, spacing),
                        0, 0));
        yIndex++;
        getContentPane().add(channelPanel,
                makeGridBagConstraints (0, yIndex, 5, 1, 0.0, 0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));
        yIndex++;//Buttons
        getContentPane().add(helpButton,
                makeGridBagConstraints (0, yIndex, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, 0, 0, spacing),
                        0, 0));
        getContentPane().add(cancelButton,
                makeGridBagConstraints (1, yIndex, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, 0, spacing),
                        0, 0));
        getContentPane().add(loadButton,
                makeGridBagConstraints (2, yIndex, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, 0, spacing),
                        0, 0));
        getContentPane().add(saveButton,
                makeGridBagConstraints (3, yIndex, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, 0, spacing),
                        0, 0));
        getContentPane().add(okButton,
                makeGridBagConstraints (4, yIndex, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, 0, 0),
                        0, 0));
        // The dialog shows itself at the end of construction, so creating an instance is enough to
        // open it, as configureSensor does for the next pending channel.
        showWindow(true);
        
    }
    
    /**
     * The order matters: the combos are rebuilt, filled and given their initial selection by
     * initializeFields before the property, unit and part-number listeners are attached, so that
     * set-up neither opens custom-entry dialogs nor reruns part handling.
     */
    private void setUpComponents() throws Exception
    {
        getContentPane().setLayout(new GridBagLayout());
        sensorPanel.setLayout(new GridBagLayout());        
        channelPanel.setLayout(new GridBagLayout());
        sensorPanel.setBorder(OSwingUtilities.createTitledBorder(UIMessageLibrary.getMessage (1019)));
        channelPanel.setBorder(OSwingUtilities.createTitledBorder(UIMessageLibrary.getMessage (1020)));
        nativeHeaderLabel.setFont((nativeHeaderLabel.getFont()).deriveFont(Font.BOLD));
        unitsHeaderLabel.setFont((unitsHeaderLabel.getFont()).deriveFont(Font.BOLD));	
        nativeLowUnitLabel.setFont((nativeLowUnitLabel.getFont()).deriveFont(Font.BOLD));
        nativeHighUnitLabel.setFont((nativeHighUnitLabel.getFont()).deriveFont(Font.BOLD));		  
        measurementLowField.setColumns(10);
        measurementHighField.setColumns(10);
        //Hide user defined units throughout
        userUnitLabel.setVisible(false);
        userUnitCombo.setVisible(false);
        java.util.ArrayList alPartNum = this.channel.getPartNumberValues();
        // An empty or null list hides the part controls; otherwise the combo is rebuilt from the
        // list, so its items are PartNumberValue objects as later casts expect.
        if (alPartNum == null || alPartNum.size() == 0)
        {
            partNumberCombo.setVisible(false);
            partNumberLabel.setVisible(false);
        }
        else
            partNumberCombo = new JComboBox(alPartNum.toArray());
        
        //Sensor values (not changeable)
        descriptionValue.setText(channel.getParentSensor().getDescription());
        
        // The firmware number is shown as Float.toString prints it, e.g. 1.5f as "1.5".
        firmwareValue.setText(Float.toString(this.channel.getFirmware()));
        serialNumberValue.setText(channel.getSerialNumber());
        subsensorValue.setText(Integer.toString(channel.getSubsensorNumber()));				
        propertyCombo = new JComboBox(propertyOptions);
        //See if the user has any of their own properties
        String [] userProps = getUserDefinedProperties();	
        //Add the user defined properties to the combo
        
        for (int i=0; i<userProps.length; i++)
        {
            // Each stored custom name is added just before "Custom..." and selected; e.g. options
            // Voltage, Current, Custom... with a stored "|Pressure|" become Voltage, Current,
            // Pressure, Custom... with index 2 selected. initializeFields later selects the
            // channel's own property, so this selection is temporary.
            if (!(userProps[i] == null) && !(userProps.equals("")))
                findAndSelectInComboBox(propertyCombo,userProps[i]);			
            // With no stored names the loop body never runs and the index stays 0.
            lastPropertyIndex = propertyCombo.getSelectedIndex();
        }//end of going through the String[]            
        unitsCombo = new JComboBox(unitOptions);
        //See if the user has any of their own unit types
        String [] userUnits = getUserDefinedUnits();
        //Add the user defined units to the combo
        
        for (int i=0; i<userUnits.length; i++)
        {
            // Custom unit names get the same treatment as the properties above.
            if (!(userUnits[i] == null) && !(userUnits.equals("")))
                findAndSelectInComboBox(unitsCombo,userUnits[i]);
            lastUnitIndex = unitsCombo.getSelectedIndex();
        }//end of going through the String[]                 			
        int width;
        // Fixes the combo's width at twelve W characters of its font so longer custom units do not
        // change the layout width.
        FontMetrics fm = unitsCombo.getFontMetrics(unitsCombo.getFont());
        width = fm.stringWidth("WWWWWWWWWWWW");
        Dimension preferredSize = unitsCombo.getPreferredSize();
        preferredSize.width = width;
        unitsCombo.setPreferredSize(preferredSize);                       
        // Its indexes line up with getNativeUnitOptions, which the listener below and
        // initializeFields use to pick the native unit text.
        measurementTypeCombo = new JComboBox(channel.getNativeModeOptions());
        nativeUnitValue.setHorizontalAlignment(SwingConstants.CENTER);
        if (channel.getNativeUnitOptions().length > 1) //More than one native unit to choose from
        {
            // A new label is created here rather than setting text on the existing one; the
            // constructor's layout runs later, so this new instance is the one added.
            measurementTypeLabel = new JLabel("Measurement Type:");
            nativeUnitValue.setText(channel.getNativeUnitOptions()[0]);
            measurementTypeCombo.addActionListener(new java.awt.event.ActionListener() {
                public final void actionPerformed(ActionEvent e)
                {
                    // Keeps the native unit text in step with the chosen measurement type by using
                    // the same index into the native unit options.
                    nativeUnitValue.setText(channel.getNativeUnitOptions()[measurementTypeCombo.getSelectedIndex()]);
                    //user has chosen a measurement type
                }
            });
        }//
        
        else
        //Only one native unit: hide the measurement type selector
        {
            // With a single native unit the chooser is hidden and the one unit is shown as plain
            // text.
            measurementTypeLabel.setVisible(false);
            measurementTypeCombo.setVisible(false);
            nativeUnitValue.setText(channel.getNativeUnitOptions()[0]);
        }//set one
        // Must come after the combos above exist because it selects entries in them.
        initializeFields(this.channel);
        helpButton.setToolTipText(UIMessageLibrary.getMessage(829));
        // On the Mac the help button shows only icons loaded from class-path images.
        if (frame.m_bOnMac) 
        {
            //Set icon
            helpButton.setText("");
            helpButton.setIcon(
                    new ImageIcon( getToolkit().getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_PNG))));
            helpButton.setRolloverIcon(
                    new ImageIcon(  getToolkit().getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_HOVER_PNG))) );	
            helpButton.setPressedIcon(
                    new ImageIcon(  getToolkit().getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_PRESSED_PNG))) );
            helpButton.setBorderPainted(false);
        }//Use icons for help button
        
        cancelButton.setToolTipText(UIMessageLibrary.getMessage(1021));
        saveButton.setToolTipText(UIMessageLibrary.getMessage(1022));
        loadButton.setToolTipText(UIMessageLibrary.getMessage(1023));
        okButton.setToolTipText(UIMessageLibrary.getMessage(1024));		
        excitationButton.setToolTipText(UIMessageLibrary.getMessage(1025));
        
        //Event listeners		   
        nativeLowSpinner.addChangeListener(
                new javax.swing.event.ChangeListener()
                {
                    // Any change to either spinner clears the red background that configureSensor
                    // sets for an inverted range.
                    public final void stateChanged(javax.swing.event.ChangeEvent e) 
                    {
                        setColorOfRawSpinners(Color.white);
                    }
                }
        );
        nativeHighSpinner.addChangeListener(
                new javax.swing.event.ChangeListener() 
                {
                    public final void stateChanged(javax.swing.event.ChangeEvent e)
                    {											
                        setColorOfRawSpinners(Color.white);
                    }
                }
        );//If any spinner changes, make the color white				   
        propertyCombo.addActionListener(
                new java.awt.event.ActionListener()
                {
                    public final void actionPerformed(ActionEvent e)
                    {	
                        // Every item here is a String, as the cast assumes; an ordinary choice is
                        // remembered for undoing a cancelled custom entry.
                        if (!((String)propertyCombo.getSelectedItem()).equals("Custom..."))
                        {
                            lastPropertyIndex = propertyCombo.getSelectedIndex();
                        }
                        else
                        {
                            //user has chosen other
                            StringInputDialog dialog = new StringInputDialog(HWSConfiguratorDialog.this,frame,selfDialog,UIMessageLibrary.getMessage(1060),UIMessageLibrary.getMessage(1059),16,true);
                            // The input dialog is modal, so result2 is read only after the user
                            // closes it; the name is limited to 16 characters.
                            dialog.initComponents();
                            dialog.showWindow();
                            // An empty result covers both Cancel and OK with no text; restoring
                            // the previous index fires this listener again, which then takes the
                            // ordinary branch.
                            if (dialog.result2.equals(""))
                                propertyCombo.setSelectedIndex(lastPropertyIndex);
                            else
                            {
                                // Selects the entry, adding it before "Custom..." when it is new;
                                // the check box also stores it in Preferences for the channel's
                                // module type.
                                findAndSelectInComboBox(propertyCombo,dialog.result2);
                                if (dialog.addToModuleCheckBox.isSelected())
                                    addPropertyToModuleDef(dialog.result2);	
                            }
                            
                        }//else (custom)
                    }//actionPerformed
                }//ActionLister;                
        );//propertyCombo addActionListener
        
        
        unitsCombo.addActionListener(//Add the next unit to the combobox			
                new java.awt.event.ActionListener()
                {
                    public final void actionPerformed(ActionEvent e)
                    {	
                        // Same flow as the property combo with an 8-character limit, plus keeping
                        // measurementUnitsLabel in step with the chosen unit.
                        if (!((String)unitsCombo.getSelectedItem()).equals("Custom..."))
                        {
                            lastUnitIndex = unitsCombo.getSelectedIndex();
                            measurementUnitsLabel.setText((String)unitsCombo.getSelectedItem());
                        }//
                        else//Custom option is selected
                        {
                            StringInputDialog dialog = new StringInputDialog(HWSConfiguratorDialog.this,frame,selfDialog,UIMessageLibrary.getMessage(1062),UIMessageLibrary.getMessage(1061),8,true);
                            dialog.initComponents();
                            dialog.showWindow();
                            if (dialog.result2.equals(""))
                            {
                                unitsCombo.setSelectedIndex(lastUnitIndex);
                                measurementUnitsLabel.setText((String)unitsCombo.getSelectedItem());
                            }
                            else
                            {
                                findAndSelectInComboBox(unitsCombo,dialog.result2);
                                if (dialog.addToModuleCheckBox.isSelected())
                                    addUnitToModuleDef(dialog.result2);	
                                measurementUnitsLabel.setText(dialog.result2);
                            }
                        }
                    }//actionPerformed
                }//ActionLister;                
        );//unitsCombo listener
        
        // isVisible reflects only the component's own visibility flag, which stays true unless
        // setVisible(false) was called, so the listener is added exactly when the channel has
        // parts.
        if (partNumberCombo.isVisible())
            partNumberCombo.addActionListener(
                    new java.awt.event.ActionListener()
                    {
                        public final void actionPerformed(ActionEvent e)
                        {	
                            // Reacts only when the combo index differs from the channel's stored
                            // selection, so reselecting the current part does not reapply its
                            // values; the combo index is stored before updateFieldsWithPart runs.
                            if (channel.getPartNumberSelected() != partNumberCombo.getSelectedIndex())
                            //The part number has really changed
                            {
                                channel.setPartNumberSelected(partNumberCombo.getSelectedIndex());
                                //Get the selected part
                                PartNumberValue selectedPart =
                                        (PartNumberValue)partNumberCombo.getSelectedItem();
                                //Deal with the part
                                updateFieldsWithPart(selectedPart);
                            }//part number really changed				
                        }//actionPerformed					      
                    }//ActionLister;                
            );
        
        //okButton and cancelButton listeners
        okButton.addActionListener(//
                new java.awt.event.ActionListener()
                {
                    public final void actionPerformed(ActionEvent e)
                    {	
                        // A bad entry in either native spinner keeps the dialog open and only
                        // logs.
                        if (!nativeLowSpinner.getBadSpinnerValue()
                                && !nativeHighSpinner.getBadSpinnerValue())
                            configureSensor();
                        else
                            parentFrame.getOnsetSystem().writeLoggingMessage("Bad spinner value, not closing");
                    }
                }//anonymous ActionLister extension class
        );	
        cancelButton.addActionListener(
                new java.awt.event.ActionListener()
                {
                    // Closes without reverting anything, so changes already written into the
                    // channel by the excitation dialog or by a part selection remain on the
                    // channel object.
                    public final void actionPerformed(ActionEvent e)
                    {
                        setVisible(false);
                        dispose();		
                        closed = true;
                    }//actionPerformed;				  
                }//ActionLister
        );//cancelButton.addActionLister
        
        saveButton.addActionListener( 
                new java.awt.event.ActionListener()
                {
                    public final void actionPerformed(ActionEvent e)
                    {	
                        jButtonSaveActionPerformed(e);
                    }
                }
        );
        loadButton.addActionListener( 
                new java.awt.event.ActionListener()
                {
                    public final void actionPerformed(ActionEvent e)
                    {	
                        jButtonLoadActionPerformed(e);
                    }
                }
        );
        
        excitationButton.addActionListener(
                new java.awt.event.ActionListener()
                {
                    public final void actionPerformed(ActionEvent e)
                    {
                        // Opened modally on this dialog, so showWindow returns only after OK or
                        // Cancel, and the label is then refreshed from whatever that dialog wrote
                        // into the channel.
                        ExcitationPowerDialog excitationDialog =
                                new ExcitationPowerDialog(HWSConfiguratorDialog.this,frame,selfDialog,true,
                                channel);
                        excitationDialog.initComponents();
                        excitationDialog.showWindow();	
                        setCurrentExcitationPowerLabel(channel.getWarmUp(),channel.getSubWarmUp());	
                    }//actionPerformed;				  
                }//ActionLister
        );
        helpButton.addActionListener(
                new java.awt.event.ActionListener()
                {
                    public final void actionPerformed(ActionEvent e)
                    {	
                        jButtonHelpActionPerformed(e);
                    }
                }
        );	
        addWindowListener(
                new java.awt.event.WindowAdapter()
                {
                    // The close box behaves like Cancel.
                    public final void windowClosing(java.awt.event.WindowEvent e)
                    {
                        setVisible(false);
                        dispose();		
                        closed = true;
                    }//windowClosing					  
                }//WindowAdapter
        );//addWindowListener      
        this.getRootPane().setDefaultButton(this.okButton);	
    }//setUpComponents			
    
    /**
     * For each value the part either supplies it, in which case it is applied and its control is
     * disabled, or leaves it to the user, marked by an empty string, -1 or
     * Float.NEGATIVE_INFINITY, in which case the control is enabled. The property and unit combos
     * are only ever enabled here, not disabled.
     */
    public void updateFieldsWithPart(PartNumberValue selectedPart)
    {
        // Clears any red marking from an earlier failed range check.
        setColorOfRawSpinners(Color.white);
        
        //Use the part's property if it has one
        if (!selectedPart.getProperty().equals(""))
        //Part does handle it
        {
            findAndSelectInComboBox(propertyCombo,selectedPart.getProperty());
        }
        else
            propertyCombo.setEnabled(true);
        
        if (!selectedPart.getMeasurementUnits().equals(""))
        //Part does handle it
        {
            findAndSelectInComboBox(unitsCombo,selectedPart.getMeasurementUnits());
        }
        else
        //User must handle it, enable the combo
            unitsCombo.setEnabled(true);
        if (selectedPart.getNativeUnits() != -1)//Part does handle it
        {
            // Selecting by index fires the measurement-type listener when one is attached, which
            // updates the native unit text.
            measurementTypeCombo.setSelectedIndex(selectedPart.getNativeUnits());
            measurementTypeCombo.setEnabled(false);
        }
        else//User must handle it
            measurementTypeCombo.setEnabled(true);		
        if (selectedPart.getNativeLow() != Float.NEGATIVE_INFINITY)//Part does give it
            //to us
        {//Round to nearest tenth		 
            // Setting the spinner value fires its change listener, which resets the spinner
            // backgrounds to white.
            double roundedValue =
                    ULGHelp.roundTo(selectedPart.getNativeLow(),0.1);
            nativeLowSpinner.setValue(new Double(roundedValue));
            nativeLowSpinner.setEnabled(false);
        }
        else//User must handle it
            nativeLowSpinner.setEnabled(true);
        if (selectedPart.getNativeHigh() != Float.NEGATIVE_INFINITY)//Part does give it
            //to us
        {
            double roundedValue =
                    ULGHelp.roundTo(selectedPart.getNativeHigh(),0.1);
            nativeHighSpinner.setValue(new Double(roundedValue));
            nativeHighSpinner.setEnabled(false);
        }
        else//User must handle it
            nativeHighSpinner.setEnabled(true);				

        if (selectedPart.getMeasurementLow() != Float.NEGATIVE_INFINITY)//Part does give it
            //to us
        {
            // Going through Float.toString keeps the decimal the float prints as, e.g. 0.1f
            // becomes 0.1 rather than the 0.10000000149011612 that widening the float directly
            // would give.
            measurementLowField.setValue(new Double(Double.parseDouble( Float.toString(selectedPart.getMeasurementLow()))));
            measurementLowField.setEnabled(false);
        }
        else
        //User must handle it
            measurementLowField.setEnabled(true);				
        if (selectedPart.getMeasurementHigh() != Float.NEGATIVE_INFINITY)//Part does give it
            //to us
        {				
            measurementHighField.setValue(new Double(Double.parseDouble( Float.toString(selectedPart.getMeasurementHigh()))));
            measurementHighField.setEnabled(false);
        }
        else//User must handle it
            measurementHighField.setEnabled(true);
        if (selectedPart.getWarmUp() != -1)//Part gives it to us (warm up)
        {				
            // Only the whole seconds come from the part; the channel's millisecond part stays as
            // it was and is included in the label.
            channel.setWarmUp(selectedPart.getWarmUp());
            setCurrentExcitationPowerLabel(channel.getWarmUp(),channel.getSubWarmUp());
            excitationButton.setEnabled(false);
        }
        else//User must handle it
            excitationButton.setEnabled(true);								
    }//updateFieldsWithPart					
    
    /**
     * Validates the spinners, copies the controls into the channel and serialises the channel as
     * XML into a file the user picks.
     */
    public void jButtonSaveActionPerformed(ActionEvent evt)
    {
        if (!nativeLowSpinner.getBadSpinnerValue()
                && !nativeHighSpinner.getBadSpinnerValue())
            getUserSelections();
        else
        {
            this.parentFrame.getOnsetSystem().writeLoggingMessage
                    ("Bad spinner value, not closing");
            return;
        }
        //The XMLEncoder to write to
        java.beans.XMLEncoder onsetEncoder = null;
        String outDir;
        Preferences prefs =  frame.getPreferences();
        // Falls back to the default directory from PreferencesDialog when no "hcfg_directory"
        // preference is stored.
        outDir = prefs.get("hcfg_directory",PreferencesDialog.strHCFG_DIRECTORY);
        File fOutDir = new File(outDir);
        // mkdir creates only the last directory level, so a missing parent leaves the directory
        // absent.
        if (!fOutDir.exists())
            fOutDir.mkdir();
        // Returns null when the user cancels the file dialog or declines replacing an existing
        // file.
        File outFile = saveFile(this, "Save Configuration", "Configuration", new StringBuffer(outDir), "hcfg");
        if (outFile == null)//Save was cancelled
            return;
        try
        {//Get the file
            FileOutputStream fos = new FileOutputStream(outFile);
            this.frame.getOnsetSystem()
                    .writeLoggingMessage("Saved configuration to: "+outFile.toString());
            // XMLEncoder writes the channel through its bean properties; closing the encoder also
            // closes the file stream.
            onsetEncoder  = new XMLEncoder(fos);
            onsetEncoder.writeObject(channel);
            //Serialize
            onsetEncoder.close();
        }
        catch (FileNotFoundException e)
        {
            // Only a file that cannot be opened for writing is reported to the user.
            JOptionPane.showMessageDialog(this, e.getMessage(),
                    "Save Configuration", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Loads a channel from a file through a modal LoadConfigurationDialog and replaces the current
     * channel with it, while keeping the values tied to the present hardware.
     */
    public void jButtonLoadActionPerformed(ActionEvent  evt)
    {
        LoadConfigurationDialog lcd = new LoadConfigurationDialog(frame,this,  
                UIMessageLibrary.getMessage(1065),true,channel);
        try
        {
            lcd.initComponents();
            lcd.showWindow(true);
            if (lcd.okPressed)//The ok button was pressed			
            {
                OSensorChannel loaded = lcd.loadedChannel;
                if (!(loaded == null))//good serialized file chosen
                {
                    // Copies the native units, gains, part list and slot and channel numbers from
                    // the current channel onto the loaded one, so only the user's settings come
                    // from the file.
                    loaded.setNativeCurrentUnit(channel.getNativeCurrentUnit());
                    loaded.setNativeVoltageUnit(channel.getNativeVoltageUnit());
                    // The gain fields are assigned directly rather than through setters.
                    loaded.m_GainCurLow = channel.m_GainCurLow;
                    loaded.m_GainCurHigh = channel.m_GainCurHigh;	
                    loaded.m_GainVolLow = channel.m_GainVolLow;
                    loaded.m_GainVolHigh = channel.m_GainVolHigh;					
                    loaded.m_OnsetPartValues = channel.m_OnsetPartValues;
                    // The loaded channel is set to the last entry of the part list, e.g. index 3
                    // for four parts.
                    loaded.setPartNumberSelected(loaded.m_OnsetPartValues.size()-1);
                    loaded.setSlotNum(channel.getSlotNum());
                    loaded.setChannelNum(channel.getChannelNum());				
                    channel = loaded;//Set this
                    // Rebuilds the spinner models and refills every control; the bad-value flags
                    // are then cleared because the old text no longer applies.
                    initializeFields(loaded);
                    nativeLowSpinner.setBadSpinnerValue(false);
                    nativeHighSpinner.setBadSpinnerValue(false);
                }
                else
                {
                    JOptionPane.showMessageDialog(null,UIMessageLibrary
                            .getMessage(1066),
                            UIMessageLibrary
                            .getMessage(1067),JOptionPane.ERROR_MESSAGE);		   	
                }
            }//dialog finished good
        }//
        catch (Exception e)
        {
            //Loading failures are logged and reported
            OSwingUtilities.printStackTrace(e,frame.m_OSystem);
            // Any exception during loading ends with the same message as an unreadable file, after
            // the stack trace is logged.
            JOptionPane.showMessageDialog(null,UIMessageLibrary
                    .getMessage(1066),
                    UIMessageLibrary
                    .getMessage(1067),JOptionPane.ERROR_MESSAGE);
        }      
    }//loadButton event         
    
    /**
     * Colours the text fields inside both spinner editors, which is where the typed value is
     * drawn.
     */
    public void setColorOfRawSpinners(Color backgroundColor)
    {
        JSpinner.DefaultEditor editorLow = (JSpinner.DefaultEditor) nativeLowSpinner.getEditor();
        JFormattedTextField tfLow = editorLow.getTextField();		
        tfLow.setBackground(backgroundColor);			   	

        JSpinner.DefaultEditor editorHigh = (JSpinner.DefaultEditor) nativeHighSpinner.getEditor();
        JFormattedTextField tfHigh = editorHigh.getTextField();
        tfHigh.setBackground(backgroundColor);                         			  	
    }//setColorOfRawSpinners
    
    /**
     * Copies the controls into the channel, rejects an inverted native range and, for a
     * configurable channel, writes it through the logger. After a successful write it either
     * offers the next pending channel or reports that none remain, and then closes.
     */
    public void configureSensor()
    {
        getUserSelections();
        // Equal low and high pass; e.g. low 5 and high 2 turn both spinners red, show an error and
        // keep the dialog open.
        if (channel.getNativeLow() > channel.getNativeHigh())
        {
            this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));					
            setColorOfRawSpinners(Color.red);
            JOptionPane.showMessageDialog(frame,UIMessageLibrary.getMessage(1068),UIMessageLibrary.getMessage(1069),JOptionPane.ERROR_MESSAGE);
            return;
        }	
        nativeLowSpinner.setBackground(Color.white);	
        nativeHighSpinner.setBackground(Color.white);	
        // For a channel that is not configurable getUserSelections changes nothing, so the check
        // above compares the channel's existing values and the dialog just closes below.
        if (channel.isConfigurable())
        {
            //See if there is a big problem that makes us stop anyway
            this.setCursor(new Cursor(Cursor.WAIT_CURSOR));	
            // A return of -1 counts as failure: the error is shown and the dialog stays open for
            // another try.
            if ((((OLoggerSF22)logger).configureChannel(channel)) == -1)
            {
                this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));					
                JOptionPane.showMessageDialog(frame,UIMessageLibrary.getMessage
                        (1070),UIMessageLibrary.getMessage(1071),JOptionPane.ERROR_MESSAGE);
                return;	
            }
            else//No show-stopping error
            {//See if there are any sensors who haven't been auto-configured
                this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));	
                if (this.pendingChannels.size() > 0)
                {
                    //ask if they want to configure the next one
                    int response = 
                            JOptionPane.showConfirmDialog(frame,UIMessageLibrary.getMessage
                            (1072),UIMessageLibrary.getMessage(1073),JOptionPane.YES_NO_OPTION,JOptionPane.INFORMATION_MESSAGE);
                    // Yes closes this dialog, removes the first pending channel from the shared
                    // list and opens a new dialog for it with the same list, so each dialog in the
                    // chain sees one entry fewer; No leaves the remaining entries in the list.
                    if (response == JOptionPane.YES_OPTION)//Selected yes
                    {
                        this.setVisible(false);
                        this.dispose();
                        OSensorChannel nextSensor;
                        nextSensor = (OSensorChannel)this.pendingChannels.get(0);
                        this.pendingChannels.remove(0);
                        //continue configuring
                        HWSConfiguratorDialog configure = new HWSConfiguratorDialog(frame,
                                parentDialog,true,nextSensor,this.pendingChannels);				
                    }//OK pressed
                    else//Cancel pressed
                    {//Don't configure the next sensor
                        this.setVisible(false);
                        this.dispose();	
                    }
                }//sensors have been found and pending configuration
                else//No sensors pending
                {
                    // With no channels left the user is told so before the dialog closes.
                    JOptionPane.showMessageDialog(frame,UIMessageLibrary.getMessage
                            (1074),
                            UIMessageLibrary.getMessage
                            (1073),JOptionPane.INFORMATION_MESSAGE);	
                    //stop now - there are no pending Sensors.
                    this.setVisible(false);
                    this.dispose();	
                }
            }//configuration write was successful
        }
        else 
        {
            // Closes without writing anything to the logger.
            setVisible(false);
            dispose();
            //The channel isn't configurable, close now
        }//isn't configurable					
    }

/**
 * Copies the controls into the channel only when it is configurable. The low and high measurement
 * fields each set three pairs of channel values, measurement, user and display, to the same
 * numbers.
 */
public void getUserSelections()
{
    
    if (channel.isConfigurable())
    {
        channel.setMeasurementLow(((Double)measurementLowField.getValue()).doubleValue());
        channel.setMeasurementHigh(((Double)measurementHighField.getValue()).doubleValue());
        channel.setUserLow(((Double)measurementLowField.getValue()).doubleValue());
        channel.setUserHigh(((Double)measurementHighField.getValue()).doubleValue());
        channel.setDisplayLow(((Double)measurementLowField.getValue()).doubleValue());
        channel.setDisplayHigh(((Double)measurementHighField.getValue()).doubleValue());
        channel.setNativeLow(((Double)nativeLowSpinner.getValue()).doubleValue());
        channel.setNativeHigh(((Double)nativeHighSpinner.getValue()).doubleValue());			
        channel.setProperty(propertyCombo.getSelectedItem().toString());			
        channel.setMeasurementUnits(unitsCombo.getSelectedItem().toString());		
        // Part lists are present exactly when the part combo is visible; without them 255 is
        // stored as the part selection. Here the part's own index is stored, not its combo
        // position.
        if (partNumberCombo.isVisible())
        {
            PartNumberValue selectedPart 
                    = (PartNumberValue)partNumberCombo.getSelectedItem();
            channel.setPartNumberSelected(selectedPart.getPartIndex());
        }
        else
            channel.setPartNumberSelected(255);
        //The first measurement type selects the native units
        if (measurementTypeCombo.getSelectedIndex() == 0)
            channel.setNativeUnits(true);
        else
            channel.setNativeUnits(false);
        // The measurement type was stored above as true for index 0 and false for any other index,
        // which initializeFields reloads as the last item; this call runs after every setter, so
        // it sees the new values.
        channel.calculateAdjustedMeasuredValues();
    }
}//getUserSelections

/**
 * Proposes a file name, lets the user pick a location with the platform's dialog, confirms
 * replacing an existing file through OSwingUtilities.replaceExistingFile, and returns the chosen
 * file or null. On success the chosen directory, ending in a separator, is written back into
 * saveDir for the caller.
 */
public File saveFile(JDialog 		parentDialog,
        String 		title, String defaultName, StringBuffer saveDir, String extension)
{
	File saveFile;
	String dirName;
	String fileName;
	boolean bAskPromise;
        
	
	// A null or blank default becomes "Config", and the extension is added when missing, e.g.
	// "Configuration" becomes "Configuration.hcfg".
	if (defaultName == null)
		defaultName = "Config";
	defaultName = defaultName.trim();
	if (defaultName.length() == 0)
		defaultName = "Config";
	if (defaultName.indexOf("."+extension) == -1)
		defaultName += "."+extension;
	fileName = defaultName;
	fileName = fileName.trim();
        
	saveFile = null;
	dirName = null;
	bAskPromise = false;
        
	// Spaces become underscores, e.g. "My Config.hcfg" becomes "My_Config.hcfg".
	fileName = fileName.replaceAll(" ", "_");
	saveFile = new File(saveDir+fileName);
	// The path here is saveDir's text followed directly by the name. When it exists, a counter
	// suffix is tried from 0 upward until a free name appears, e.g. Config.hcfg, then
	// Config_0.hcfg, then Config_1.hcfg.
	if (saveFile.exists())
	{
		String oldFileName;
		int i;
                
		oldFileName = fileName;
		oldFileName = oldFileName.replaceAll("."+extension,"");
                
		i = 0;
		while (true)
		{
			fileName = oldFileName + "_" + Integer.toString(i);
			fileName += "."+extension;
			i++;
			saveFile = new File(saveDir+fileName);
			if (!saveFile.exists())
				break;
		}
	}
	
	// The mrj.version system property is set by the Mac OS Java runtime; there the native AWT
	// FileDialog is used, elsewhere a JFileChooser.
	if (System.getProperty("mrj.version") != null)
	{
		FileDialog fileDialog;
                
		fileDialog = new FileDialog(frame,
				title,
				FileDialog.SAVE);
		fileDialog.setFilenameFilter(new HoboFilenameFilter(null));
		fileDialog.setDirectory(saveDir.toString());
		fileDialog.setFile(fileName);
		fileDialog.setVisible(true);
                
		fileName = null;
		try
		{
			fileName = fileDialog.getFile();
			// A null file name means the user cancelled.
			if (fileName == null)
				return null;
		}
		catch (NullPointerException e)
		{
		}
		dirName = fileDialog.getDirectory();
	}
	else
	{
		final String[] extArray = { extension };
		final String desc = '.' + extension + " Files";
		JFileChooser fileChooser;
		
		fileChooser = new JFileChooser(saveDir.toString());
		fileChooser.setFileFilter(new HoboFileFilter(extArray, desc));
		fileChooser.setSelectedFile(new File(fileName));
		if (fileChooser.showSaveDialog(parentDialog) !=
				JFileChooser.APPROVE_OPTION)
		{
			return null;
		}
		
		dirName = fileChooser.getCurrentDirectory().toString();
		// Passed as the second argument of replaceExistingFile below; the AWT path leaves it false
		// unless the extension has to be added.
		bAskPromise = true;
		dirName +=  System.getProperty("file.separator");
		fileName = fileChooser.getName(fileChooser.getSelectedFile());
	}
        
	// Tests whether the extension text occurs anywhere in the name; e.g. "setup" becomes
	// "setup.hcfg".
	if (fileName.indexOf(extension) == -1)
	{
		bAskPromise = true;
		fileName += "."+extension;
	}
	// A false answer from replaceExistingFile aborts the save with null.
	if (OSwingUtilities.replaceExistingFile(new File(dirName+fileName), bAskPromise))
	{
		saveFile = new File(dirName+fileName);
	}
	else
	{
		return null;
	}
        
	String trueDirName;
	trueDirName = dirName;
	String fileSeparator;
	fileSeparator = System.getProperty("file.separator");
	// Ensures a trailing separator so a caller can append a file name straight to the returned
	// directory.
	if (!trueDirName.substring(trueDirName.length()-1,
			trueDirName.length()).equals(fileSeparator))
	{
	    trueDirName += fileSeparator;
	}
	// Replaces the buffer's contents, which is how the method hands back the chosen directory as a
	// second result.
	saveDir.delete(0, saveDir.length());
	saveDir.append(trueDirName);
	return saveFile;
}//saveFile

/**
 * Rebuilds both native spinners and refills every control from the given channel; used at set-up
 * and after loading. It ends by applying the selected part's fixed values, which therefore
 * override the channel's own values for those fields.
 */
public void initializeFields(OSensorChannel channel)//Sort of a reset
{
    NumberFormatter fmt;
    SpinnerNumberModel lowMod, highMod;
    // The upper bound of both spinners is the gain maximum for the channel's current native units;
    // the lower bound is 0.
    double max = channel.getGainMax(channel.getNativeUnits());
    //These models represent the new maxValues and minimums for the spinner
    //The step size is set at 1E-1 (all values are multiples of this number)
    try
    {
        // SpinnerNumberModel throws IllegalArgumentException when the value lies outside its
        // bounds, e.g. a native low of 12 with a maximum of 10.
        lowMod = new SpinnerNumberModel(channel.getNativeLow(), 0, max, 1E-1);
    }
    catch (IllegalArgumentException e)
    {
        // The fallback starts at 0 with the channel's native high as the maximum. The double step
        // argument selects the double constructor, so the model holds Double values, as the Double
        // casts elsewhere expect.
        lowMod = new SpinnerNumberModel(0, 0, channel.getNativeHigh(), 1E-1);
    }
    try
    {
        highMod = new SpinnerNumberModel(channel.getNativeHigh(), 0, max, 1E-1);
    }
    catch (IllegalArgumentException e)
    {
        highMod = new SpinnerNumberModel(0, 0, channel.getNativeHigh(), 1E-1);	
        /* Here, the value inputted is 0 instead of the catalog value so that
        it does not cause an exception.
        */			 	
        
    }
    // setModel gives a JSpinner a new default editor, so the formatter set-up below has to follow
    // each model change.
    nativeLowSpinner.setModel(lowMod);
    nativeHighSpinner.setModel(highMod);			
    nativeLowSpinner.addVerifier();
    nativeHighSpinner.addVerifier();
   
    JSpinner.DefaultEditor editorLow = (JSpinner.DefaultEditor) nativeLowSpinner.getEditor();
    JFormattedTextField tfLow = editorLow.getTextField();
    fmt = (NumberFormatter)tfLow.getFormatter();
    // Shows up to five decimals without trailing zeros, e.g. 2.5 as "2.5" and 0.123456 as
    // "0.12346".
    fmt.setFormat(new DecimalFormat("0.#####"));
    tfLow.setColumns(8);
    String maxString = fmt.getFormat().format(nativeLowSpinner.getValue());
    tfLow.setText(maxString);		   
            
    JSpinner.DefaultEditor editorHigh = (JSpinner.DefaultEditor) nativeHighSpinner.getEditor();
    JFormattedTextField tfHigh = editorHigh.getTextField();
    NumberFormatter fmtHigh = (NumberFormatter)tfHigh.getFormatter();
    fmtHigh.setFormat(new DecimalFormat("0.#####"));       
    tfHigh.setColumns(8);	     	      
    tfHigh.setText(fmtHigh.getFormat().format(nativeHighSpinner.getValue()));                     
        
    // Each value is selected or, when absent, inserted before "Custom...".
    findAndSelectInComboBox(propertyCombo,channel.getProperty());
    findAndSelectInComboBox(unitsCombo,channel.getMeasurementUnits());
    setCurrentExcitationPowerLabel(channel.getWarmUp(),channel.getSubWarmUp());
    // Module type 2 hides the excitation controls.
    if (channel.getModuleType() == 2)
    {
        excitationButton.setVisible(false);
        excitationPowerLabel.setVisible(false);
        excitationLabel.setVisible(false);
    //Hide them
    }
    // The HTML prefix makes the label render its text centred.
    this.measurementUnitsLabel.setText("<HTML><P ALIGN=\"CENTER\">" +
            channel.getMeasurementUnits());
    
    // Up to ten decimals with grouping, e.g. 1234567.5 shows as "1,234,567.5"; the formatter
    // bounds of plus and minus 999,999,999 reject edits outside that range.
    final DecimalFormat NUMERIC_BOX_FORMAT = new DecimalFormat("#,###,##0.##########");
    ((NumberFormatter)measurementLowField.getFormatter()).setFormat(NUMERIC_BOX_FORMAT);
    ((NumberFormatter)measurementLowField.getFormatter()).setMinimum(
            new Double(-999999999));
    ((NumberFormatter)measurementLowField.getFormatter()).setMaximum(
            new Double(999999999));
    measurementLowField.setValue(new Double(channel.getUserLow()));	
    
    ((NumberFormatter)measurementHighField.getFormatter()).setFormat(NUMERIC_BOX_FORMAT);
    ((NumberFormatter)measurementHighField.getFormatter()).setMinimum(
            new Double(-999999999));
    ((NumberFormatter)measurementHighField.getFormatter()).setMaximum(
            new Double(999999999));								
    measurementHighField.setValue(new Double(channel.getUserHigh()));	  					
    // Native units map to the first measurement type and otherwise to the last one.
    if (channel.getNativeUnits())
        measurementTypeCombo.setSelectedIndex(0);
    else
        measurementTypeCombo.setSelectedIndex
                (measurementTypeCombo.getItemCount()-1);
    // Uses the same index as the measurement-type listener so the text matches the selection just
    // made.
    nativeUnitValue.setText(
            channel.getNativeUnitOptions()[measurementTypeCombo.getSelectedIndex()]);
    // Picks the part whose index matches the channel's stored selection. When this runs after a
    // load the part listener is already attached, so a changed selection can run
    // updateFieldsWithPart through it before the explicit call below.
    if (partNumberCombo.isVisible())
        //See if the part can be found in the current list;
    {
        boolean foundPart = false;
        for (int i=0; i<partNumberCombo.getItemCount(); i++)
        {
            PartNumberValue comboItem;
            comboItem = (PartNumberValue)partNumberCombo.getItemAt(i);
            if (comboItem.getPartIndex() == channel.getPartNumberSelected())
            {
                partNumberCombo.setSelectedItem(comboItem);
                foundPart = true;
                break;
            }
        }//Go through the items of partNumberCombo                
        // Falls back to the last entry when no part carries the stored index.
        if (!foundPart)//The part number was not contained in the combo
        {
        //list, select the last entry
            partNumberCombo.setSelectedIndex(partNumberCombo.getItemCount() - 1);
        }

    //This gets the values in the fields and enables/disables the appropriate
    //boxes
        updateFieldsWithPart((PartNumberValue)partNumberCombo.getSelectedItem());
    }//combo box is visible		
}//initializeFields	method

/**
 * Scans the items as Strings and selects a match; with duplicates the last match stays selected
 * because the scan does not stop. A string that is not found is inserted before the last item and
 * selected, e.g. "Pressure" into Voltage, Current, Custom... gives Voltage, Current, Pressure,
 * Custom.... Each selection change fires the combo's action listeners.
 */
public void findAndSelectInComboBox(JComboBox comboToSearch, String theString)
{
    boolean found = false;
    for (int i=0; i<comboToSearch.getItemCount(); ++i)
        if (((String)comboToSearch.getItemAt(i)).equals(theString))
        {
            found = true;
            comboToSearch.setSelectedIndex(i);
        }//found match
    if (!found)//This property was not found in the list
    {
    //Add the property to the combo
        comboToSearch.insertItemAt(theString,comboToSearch.getItemCount() - 1);
        comboToSearch.setSelectedItem(theString);
    }//No match
}//findAndSelect in combo

/**
 * Chooses the label text: 0 s with 0 ms gives the message for no excitation, -1 the continuous
 * message, 121 to 254 the illegal message, and anything else the seconds with up to three
 * decimals, e.g. 5 and 250 give "5.25".
 */
public void setCurrentExcitationPowerLabel(int warmUp, int subWarmUp)
{
    if (warmUp == 0 && subWarmUp == 0)//No excitation power
        {
        excitationPowerLabel.setText(UIMessageLibrary.getMessage(1026));//None
        return;        
        }    
            if (warmUp == -1)
        //Continuous operation
                {
            excitationPowerLabel.setText(UIMessageLibrary.getMessage(1028));//Continuous
            return;
                }
            if (warmUp > 120 && warmUp < 255)
            {
                excitationPowerLabel.setText(UIMessageLibrary.getMessage(1029));//Illegal
                return;
            }    
            else    
            {
                DecimalFormat excitationFormat = new DecimalFormat("##0.###");
                String power = excitationFormat.format(warmUp + ((double)subWarmUp/1000));
                excitationPowerLabel.setText(UIMessageLibrary.getMessage(1027,power));
            }     				
}//setCurrentExcitationPowerLabel
    
/**
 * This method writes the property to the properties list
 */		
    public void addPropertyToModuleDef(String selectedProperty)
    {
        // Appends the name to the pipe-delimited list for module type 2 or 1 unless "|name|"
        // already occurs in it; an empty list starts as "|name|", and e.g. "|Voltage|" plus
        // "Pressure" gives "|Voltage|Pressure|". Other module types only log.
        Preferences prefs =  frame.getPreferences();
        if (channel.getModuleType() == 2)
        {
            logger.getOnsetSystem().writeLoggingMessage
                    ("Adding property: " + selectedProperty + " to TRMS list");
            String existingProps = prefs.get("user_def_trms_props",
                    PreferencesDialog.strUSER_DEF_TRMS_PROPS);
            //Start a new delimited list if there is none
            if (existingProps.length() == 0)
                existingProps += "|" + selectedProperty + "|";
            if (!(existingProps.indexOf("|" + selectedProperty + "|") >= 0))    		
                //means that is was not found
                existingProps += selectedProperty + "|";//Delimit the text element inputted
            prefs.put("user_def_trms_props",existingProps);
        }
        else if (channel.getModuleType() == 1)
        {
            logger.getOnsetSystem().writeLoggingMessage
                    ("Adding property: " + selectedProperty + " to FSA list");
            String existingProps = prefs.get("user_def_fsa_props",
                    PreferencesDialog.strUSER_DEF_FSA_PROPS);
            //Start a new delimited list if there is none
            if (existingProps.length() == 0)
                existingProps += "|" + selectedProperty + "|";
            if (!(existingProps.indexOf("|" + selectedProperty + "|") >= 0))    		
                //means that is was not found
                existingProps += selectedProperty + "|";//Delimit the text element inputted
            prefs.put("user_def_fsa_props",existingProps);    		
        }
        else
        {
            logger.getOnsetSystem().writeLoggingMessage
           		("Cannot add property, unknown module");
        }
    }//addPropertyToModuleDef
    
    public String[] getUserDefinedProperties()
    {
        // Splits the stored list for module type 2 or 1 on "|"; StringTokenizer skips empty
        // tokens, so "|A|B|" yields A and B. Other module types get an empty array, which leaves
        // the combo with only its built-in options.
        Preferences prefs = frame.getPreferences();        		
        String listOfProps = null, delims = "|";
        if (channel.getModuleType() == 2)
        {
            logger.getOnsetSystem().writeLoggingMessage
                    ("Find user def properties for TRMS");
            listOfProps = prefs.get("user_def_trms_props",
                    PreferencesDialog.strUSER_DEF_TRMS_PROPS);
        }
        else if (channel.getModuleType() == 1)
        {
            logger.getOnsetSystem().writeLoggingMessage
                    ("Find user def properties for FSA");
            listOfProps = prefs.get("user_def_fsa_props",
                    PreferencesDialog.strUSER_DEF_FSA_PROPS);
        }
        else
        {
            logger.getOnsetSystem().writeLoggingMessage
                    ("Cannot find properties, unknown module");
            return new String[0];
        }
        
        StringTokenizer tokenizer = new StringTokenizer(listOfProps,delims);
        String [] moreOptions = new String[tokenizer.countTokens()];
        int i = 0;
        while (tokenizer.hasMoreTokens())
        {
            moreOptions[i] = tokenizer.nextToken();
            ++i;
        }//while through the string and get all the user entries
        return moreOptions;
    }//getUserDefinedProperties
    
    /**
         * This method writes the unit to the units list
         */		
        public void addUnitToModuleDef(String selectedUnit)
        {
            // Same list handling as addPropertyToModuleDef, kept under separate unit keys.
            Preferences prefs =  frame.getPreferences();
            if (channel.getModuleType() == 2)
            {
                logger.getOnsetSystem().writeLoggingMessage
                        ("Adding units: " + selectedUnit + " to TRMS list");
                String existingUnits = prefs.get("user_def_trms_units",
                        PreferencesDialog.strUSER_DEF_TRMS_UNITS);
                //Start a new delimited list if there is none
                if (existingUnits.length() == 0)
                    existingUnits += "|" + selectedUnit + "|";
                if (!(existingUnits.indexOf("|" + selectedUnit + "|") >= 0))    		
                    //means that is was not found
                    existingUnits += selectedUnit + "|";//Delimit the text element inputted
                prefs.put("user_def_trms_units",existingUnits);
            }
            else if (channel.getModuleType() == 1)
            {
                logger.getOnsetSystem().writeLoggingMessage
                        ("Adding units: " + selectedUnit + " to FSA list");
                String existingUnits = prefs.get("user_def_fsa_units",
                        PreferencesDialog.strUSER_DEF_FSA_UNITS);
                //Start a new delimited list if there is none
                if (existingUnits.length() == 0)
                    existingUnits += "|" + selectedUnit + "|";
                if (!(existingUnits.indexOf("|" + selectedUnit + "|") >= 0))    		
                    //means that is was not found
                    existingUnits += selectedUnit + "|";//Delimit the text element inputted
                prefs.put("user_def_fsa_units",existingUnits);    		
            }
            else
            {
                logger.getOnsetSystem().writeLoggingMessage
               		("Cannot add units, unknown module");
            }
        }//addUnitToModuleDef
        
        public String[] getUserDefinedUnits()
        {
            // Same parsing as getUserDefinedProperties, reading the unit keys.
            Preferences prefs = frame.getPreferences();        		
            String listOfUnits = null, delims = "|";
            if (channel.getModuleType() == 2)
            {
                logger.getOnsetSystem().writeLoggingMessage
                        ("Find user def properties for TRMS");
                listOfUnits = prefs.get("user_def_trms_units",
                        PreferencesDialog.strUSER_DEF_TRMS_UNITS);
            }
            else if (channel.getModuleType() == 1)
            {
                logger.getOnsetSystem().writeLoggingMessage
                        ("Find user def properties for FSA");
                listOfUnits = prefs.get("user_def_fsa_units",
                        PreferencesDialog.strUSER_DEF_FSA_UNITS);
            }
            else
            {
                logger.getOnsetSystem().writeLoggingMessage
                        ("Cannot find properties, unknown module");
                return new String[0];
            }
            
            StringTokenizer tokenizer = new StringTokenizer(listOfUnits,delims);
            String [] moreOptions = new String[tokenizer.countTokens()];
            int i = 0;
            while (tokenizer.hasMoreTokens())
            {
                moreOptions[i] = tokenizer.nextToken();
                ++i;
            }//while through the string and get all the user entries
            return moreOptions;
        }//getUserDefinedUnits


    /**
     * Page name that jButtonHelpActionPerformed passes to the frame's web help.
     */
    public String getHelpWebPage()
    {
        return "configure_module.htm";
    }


    public void jButtonHelpActionPerformed(ActionEvent evt)
    {
        
        frame.showWebHelp(getHelpWebPage());
    }
}//HWSConfiguratorDialog
