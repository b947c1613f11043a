/*
 * Lets the user view and edit the high and low alarm settings (threshold, sample count and mode)
 * of one or more channels, shown in the user's preferred unit system. The constructor only stores
 * the frame, the launching dialog and the channel list, and initComponents must then run to build
 * the widgets and load the channel at selectedIndex. Switching channels in the list writes the
 * current controls back into that channel object and reloads the controls from the new one. The
 * threshold fields and the two-thumb slider keep each other in step through propertyChange and
 * stateChanged, which convert between display values and raw slider counts. OK saves the current
 * channel and closes, Cancel only closes, and channel objects already written during a switch keep
 * those values.
 */
package Milebex;

import Graphing.ULGHelp;

import RalreVan.OChannel;
import RalreVan.OException;
import RalreVan.OMeasurement;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.NumberFormatter;

public class AlarmsDialog extends ODialog implements  PropertyChangeListener, ChangeListener
{
    
    /**
     * Shows the channel text and its alarm icon when exactly one channel was passed in; it takes
     * the place of the list.
     */
    JLabel channelIconLabel = new JLabel();
    
    /**
     * Used when several channels were passed in; its rows come from getChanText and are drawn by
     * _AlarmsListCellRenderer.
     */
    JList channelList = new javax.swing.JList();
    JScrollPane channelScrollPane = new JScrollPane(channelList);
    JLabel channelCaptionLabel = new JLabel();
    
    JLabel alarmHeaderLabel = new JLabel();
    JCheckBox highAlarmCheckBox = new JCheckBox();
    JCheckBox lowAlarmCheckBox = new JCheckBox();
    /**
     * The NumberFormatter here gets a new format and new bounds from initChannelComponents for
     * each channel, so edits outside the channel's displayed range are rejected.
     */
    JFormattedTextField highAlarmField = new JFormattedTextField(new NumberFormatter());
    JFormattedTextField lowAlarmField = new JFormattedTextField(new NumberFormatter());
    
    JPanel notePanel = new JPanel();
    JLabel noteMarkLabel = new JLabel();
    JLabel noteLabel = new JLabel();
    
    /**
     * Two thumbs are used: index 0 holds the high alarm and index 1 the low alarm, both in raw
     * counts of the selected channel.
     */
    OSlider alarmSlider = new OSlider(javax.swing.JSlider.VERTICAL);
    JLabel highRangeLabel = new JLabel();
    JLabel lowRangeLabel = new JLabel();
    
    JLabel samplesHeaderLabel = new JLabel();
    OSpinner highSamplesSpinner = new OSpinner();
    OSpinner lowSamplesSpinner = new OSpinner();
    JLabel highDurationLabel = new JLabel();
    JLabel lowDurationLabel = new JLabel();
    JLabel sampleNoteLabel = new JLabel();
    
    JLabel modeLabel;
    JRadioButton firstModeRadio;
    JRadioButton secondModeRadio;
    ButtonGroup modeGroup;
    
    JButton helpButton;
    JButton okButton;
    JButton cancelButton;
    
    MilebexFrame appFrame;
    LaunchDialog launchDialog;
    
    /**
     * Set to true only by OK and to false by Cancel; closing the window leaves its current value.
     */
    boolean confirmed = false;
    /**
     * Held by reference, so saveChannelComponents changes the caller's channel objects directly.
     */
    ArrayList channels;
    /**
     * Built by initChannelComponents for the selected channel, and used by every convertTo and
     * convertFrom call until the next channel switch.
     */
    OMeasurement measurement;
    /**
     * Treated as seconds by getDuration; taken from the first entry of the launching dialog's
     * intervals, so every channel uses the same value.
     */
    double sampleInterval = 0.0;
    /**
     * Index into channels of the channel the controls currently show; realToRaw, rawToReal and
     * saveChannelComponents all read it.
     */
    int selectedIndex = 0;
    /**
     * True means values are shown in each measurement's preferred US unit; false means they are
     * shown as stored, and getChanText shows the preferred SI unit.
     */
    boolean usUnits = true;
    
    /**
     * Replaced per channel with the channel's value pattern; every format-then-parse round trip
     * below uses it to round numbers to what the fields can display.
     */
    DecimalFormat valueFormat = new DecimalFormat();
    
    /**
     * Both icons are loaded once through the system class loader and shared by the single-channel
     * label and the list renderer.
     */
    static final ImageIcon alarmEnabledIcon  = new ImageIcon (Toolkit.getDefaultToolkit().getImage(
            ClassLoader.getSystemResource("Milebex/Images/Schenkons/Alarms-Enabled.png")));
    static final ImageIcon alarmDisabledIcon  = new ImageIcon (Toolkit.getDefaultToolkit().getImage(
            ClassLoader.getSystemResource("Milebex/Images/Schenkons/Alarms-Disabled.png")));
    
    
    
    /**
     * Builds only the mode and button widgets; all setup and layout waits for initComponents.
     */
    public AlarmsDialog(MilebexFrame appFrameParm, JDialog injectingDialogParm, boolean modal, ArrayList channelsParm)
    {
        // Passes the frame, the launching dialog, the title and modality on to ODialog.
        super(appFrameParm, injectingDialogParm, "Alarms...", modal);
        
        JPanel footerPanel = new JPanel();
        modeLabel = new javax.swing.JLabel();
        firstModeRadio = new javax.swing.JRadioButton();
        secondModeRadio = new javax.swing.JRadioButton() ;
        modeGroup = new javax.swing.ButtonGroup();
        helpButton = new javax.swing.JButton();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        
        
        // appFrame is assigned before the cast, so it is set even when the cast fails. If the
        // launching dialog is not a LaunchDialog, the failure is only logged and launchDialog
        // stays null; every registry lookup in this class goes through launchDialog, so callers
        // need to pass a LaunchDialog.
        try
        {
            appFrame = appFrameParm;
            launchDialog = (LaunchDialog) injectingDialogParm;
        }
        catch (ClassCastException cce)
        {
            appFrameParm.getOnsetSystem().writeLoggingMessage("Exception in AlarmsDialog constructor - " +
                    "unexpected parent");
        }
        
        channels = channelsParm;
        
    }
    
    /**
     * Must run once before the dialog is shown. It styles the widgets, loads the first channel,
     * adds the field and slider listeners, lays out the grid, and then adds the remaining
     * listeners.
     */
    public void initComponents()
    {
        // Read first because getChanText, called just below, picks the US or SI unit from it.
        usUnits = appFrame.getUnitsPreference();
        
        //******************************************************* Channel Data *****************************************************
        channelCaptionLabel.setVisible(true);
        channelCaptionLabel.setFont(channelCaptionLabel.getFont().deriveFont(Font.BOLD));
        channelCaptionLabel.setText("Channel:");
        
        // With one channel the list is hidden and the icon label shows whether either of its
        // alarms is on.
        if (channels.size() == 1)
        {
            OChannel c = (OChannel) channels.get(0);
            channelIconLabel.setVisible(true);
            channelIconLabel.setHorizontalTextPosition(SwingConstants.LEADING);
            channelIconLabel.setVerticalTextPosition(SwingConstants.CENTER);
            channelIconLabel.setVerticalAlignment(SwingConstants.CENTER);
            channelIconLabel.setText(getChanText(c.getChannelNumber()));
            if (c.isHighAlarmEnabled() || c.isLowAlarmEnabled())
                channelIconLabel.setIcon(alarmEnabledIcon);
            else
                channelIconLabel.setIcon(alarmDisabledIcon);
            channelScrollPane.setVisible(false);
            selectedIndex = 0;
        }
        else
        {
            channelIconLabel.setVisible(false);
            channelScrollPane.setVisible(true);
            // With several channels each row holds that channel's description text; the renderer
            // adds the alarm icon.
            String channelTexts[] = new String[channels.size()];
            int i = 0;
            
            ListIterator li = channels.listIterator();
            while (li.hasNext())
            {
                OChannel oc = (OChannel) li.next();
                channelTexts[i++] = getChanText(oc.getChannelNumber());
            }

            
            channelList.setListData(channelTexts);
            channelList.setCellRenderer(new _AlarmsListCellRenderer());
     
            int width = 0;
            int height = 0;
            
            // Shows between 3 and 8 rows: 2 channels show 3 rows, 5 show 5, and 12 show 8 with
            // scrolling.
            if (channels.size() < 8)
            {
                if (channels.size() > 3)
                    channelList.setVisibleRowCount(channels.size());
                else
                    channelList.setVisibleRowCount(3);
            }
            else
                channelList.setVisibleRowCount(8);
            
            channelList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            // selectedIndex is still 0 here, so the first channel starts out selected, matching
            // what initChannelComponents loads.
            channelList.setSelectedIndex(selectedIndex);
            
            Dimension pref = channelList.getPreferredSize();
            
            // Adds one icon width to the measured width. Because the preferred size is now fixed,
            // the list no longer recomputes its size from its data.
            channelList.setPreferredSize(new Dimension(pref.width + alarmEnabledIcon.getIconWidth(), pref.height));
            
        }
        // Read only after the channel part is set up; the launching dialog must already have
        // filled its sample intervals.
        sampleInterval = launchDialog.sampleIntervals[0];
        
        //******************************************************* Alarms **********************************************************
        alarmHeaderLabel.setVisible(true);
        alarmHeaderLabel.setFont(alarmHeaderLabel.getFont().deriveFont(Font.BOLD));
        alarmHeaderLabel.setText(UIMessageLibrary.getMessage(1100));
        
        highAlarmCheckBox.setVisible(true);
        highAlarmCheckBox.setText(UIMessageLibrary.getMessage(1101));
        
        lowAlarmCheckBox.setVisible(true);
        lowAlarmCheckBox.setText(UIMessageLibrary.getMessage(1102));
        
        noteMarkLabel.setVisible(true);
        // This asterisk matches the one propertyChange adds to a field whose entered value had to
        // be moved to the nearest representable one.
        noteMarkLabel.setFont(noteMarkLabel.getFont().deriveFont(Font.BOLD, 14.0f));
        noteMarkLabel.setText("*");
        
        noteLabel.setVisible(true);
        noteLabel.setFont(noteLabel.getFont().deriveFont(10.0f));
        String noteString = UIMessageLibrary.getMessage(1103);
        
        noteLabel.setText(noteString);
        
        notePanel.setVisible(true);
        notePanel.setLayout(new java.awt.GridBagLayout());
        
        notePanel.add(noteMarkLabel,  makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.NORTHEAST, java.awt.GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        notePanel.add(noteLabel,  makeGridBagConstraints(1, 0, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.NORTHEAST, java.awt.GridBagConstraints.NONE, new Insets(0, margin, 0, 0), 0, 0));
        
        highAlarmField.setColumns(5);
        lowAlarmField.setColumns(5);
        
        // Enter runs the "check" action. Invalid text (unparseable or outside the formatter
        // bounds) beeps and selects all; valid text is committed, which fires a "value" event into
        // propertyChange. The ParseException cannot occur after isEditValid succeeds, so it is
        // ignored.
        highAlarmField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
        highAlarmField.getActionMap().put("check", new AbstractAction()
        {
          public void actionPerformed(ActionEvent e) {
              if (!highAlarmField.isEditValid()) { //The text is invalid.
                  Toolkit.getDefaultToolkit().beep();
                  highAlarmField.selectAll();
              } else try {                         //The text is valid,
                  highAlarmField.commitEdit();     //so use it.
              } catch (ParseException exc) { }
          }
        });
        
        // Same Enter handling as the high field.
        lowAlarmField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
        lowAlarmField.getActionMap().put("check", new AbstractAction()
        {
          public void actionPerformed(ActionEvent e) {
              if (!lowAlarmField.isEditValid()) { //The text is invalid.
                  Toolkit.getDefaultToolkit().beep();
                  lowAlarmField.selectAll();
              } else try {                         //The text is valid,
                  lowAlarmField.commitEdit();     //so use it.
              } catch (ParseException exc) { }
          }
        });
        
        // Both check boxes take the wider of the two widths and the field's height so the two
        // alarm rows line up. For example, widths of 90 and 110 both become 110.
        int height = highAlarmField.getPreferredSize().height;
        int width1 = highAlarmCheckBox.getPreferredSize().width;
        int width2 = lowAlarmCheckBox.getPreferredSize().width;
        int width = width1;
        
        if (width2 > width1)
            width = width2;
        highAlarmCheckBox.setPreferredSize(new Dimension(width, height));
        lowAlarmCheckBox.setPreferredSize(new Dimension(width, height));
        

        alarmSlider.setVisible(true);
        alarmSlider.setPaintTicks(true);
        alarmSlider.setPaintTrack(true);
        // Swing's Metal look and feel reads this client property to fill the slider track.
        alarmSlider.putClientProperty("JSlider.isFilled", Boolean.TRUE);
        
        highRangeLabel.setVisible(true);
        highRangeLabel.setForeground(Color.RED);
        
        lowRangeLabel.setVisible(true);
        lowRangeLabel.setForeground(Color.BLUE);
        
        
        //********************************************************** Samples **************************************************
        samplesHeaderLabel.setVisible(true);
        samplesHeaderLabel.setFont(samplesHeaderLabel.getFont().deriveFont(Font.BOLD));
        samplesHeaderLabel.setText(UIMessageLibrary.getMessage(1104));
        
        highSamplesSpinner.setVisible(true);
        lowSamplesSpinner.setVisible(true);
        // Spinners are sized like the alarm field so all three columns of a row have the same
        // height.
        highSamplesSpinner.setPreferredSize(highAlarmField.getPreferredSize());
        lowSamplesSpinner.setPreferredSize(highAlarmField.getPreferredSize());
        
        highDurationLabel.setVisible(true);
        lowDurationLabel.setVisible(true);

        sampleNoteLabel.setVisible(true);
        sampleNoteLabel.setFont(sampleNoteLabel.getFont().deriveFont(10.0f));
        sampleNoteLabel.setText(UIMessageLibrary.getMessage(1105));
        
        // Duration labels keep their own width but take the field height so their text centres on
        // the row.
        highDurationLabel.setPreferredSize(new Dimension(highDurationLabel.getPreferredSize().width, height));
        lowDurationLabel.setPreferredSize(new Dimension(lowDurationLabel.getPreferredSize().width, height));
        
        //******************************************************* Mode **************************************************
        modeLabel.setFont(modeLabel.getFont().deriveFont(Font.BOLD));
        modeLabel.setText(UIMessageLibrary.getMessage(1106));
        
        modeLabel.setVisible(true);
        
        firstModeRadio.setVisible(true);
        firstModeRadio.setVerticalTextPosition(SwingConstants.TOP);
        String firstModeMessage = UIMessageLibrary.getMessage(1107);
        firstModeRadio.setText(firstModeMessage);
        
        secondModeRadio.setVisible(true);
        secondModeRadio.setVerticalTextPosition(SwingConstants.TOP);
        String secondModeMessage = UIMessageLibrary.getMessage(1108);
        secondModeRadio.setText(secondModeMessage);
        
        // The group makes the two mode choices mutually exclusive; initChannelComponents picks one
        // of them.
        modeGroup.add(firstModeRadio);
        modeGroup.add(secondModeRadio);
        
        
        // Runs before the field and slider listeners are added below, so loading values here does
        // not trigger propertyChange or stateChanged.
        initChannelComponents();
       
        
        
        
        highAlarmField.addPropertyChangeListener(this);
        lowAlarmField.addPropertyChangeListener(this);
        alarmSlider.addChangeListener(this);
        
        helpButton.setVisible(true);
        helpButton.setText(UIMessageLibrary.getMessage(828));
        
        cancelButton.setVisible(true);
        cancelButton.setText(UIMessageLibrary.getMessage(827));
        
        okButton.setVisible(true);
        okButton.setText(UIMessageLibrary.getMessage(850));
        
        // Makes OK the same size as Cancel.
        okButton.setPreferredSize(cancelButton.getPreferredSize());
        
        // Grid columns: 0–1 hold captions and check boxes, 2 the fields and range labels, 3 the
        // slider, 4 the spinners, 5 the durations, and 6 OK. A gridwidth of 0 equals
        // GridBagConstraints.REMAINDER and fills the rest of the row.
        getContentPane().setLayout(new java.awt.GridBagLayout());
        
        getContentPane().add(channelCaptionLabel, makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.NONE, new Insets(paddingC, paddingA, margin + 2, margin), 0, 0));
 
        //Channel Panel
        getContentPane().add(channelIconLabel, makeGridBagConstraints(1, 0, 0, 1, 0.0, 0.0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.NONE, new Insets(paddingC, 0, margin + 2, margin), 0, 0));
        // Shares cell (1,0) with the icon label. Only one of the two is visible, depending on the
        // channel count.
        getContentPane().add(channelScrollPane, makeGridBagConstraints(1, 0, 0, 1, 0.0, 0.0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.NONE, new Insets(paddingC, 0, margin + 2, margin), 0, 0));
        
       
        //Alarm Panel
        getContentPane().add(highRangeLabel, makeGridBagConstraints(2, 1, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.NONE, new Insets(margin, 0, margin, margin), 0, 0));
        // Spans rows 1 to 5 so the slider runs beside the high row (3) and the low row (4), with
        // the Max label at its top and the Min label at its bottom.
        getContentPane().add(alarmSlider, makeGridBagConstraints(3, 1, 1, 5, 0.0, 0.0, java.awt.GridBagConstraints.NORTHEAST, java.awt.GridBagConstraints.NONE, new Insets(margin, margin, margin, margin), 0, 0));

        
        getContentPane().add(alarmHeaderLabel, makeGridBagConstraints(0, 2, 2, 1, 0.0, 0.0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.NONE, new Insets(margin, paddingA, margin, margin), 0, 0));
        getContentPane().add(samplesHeaderLabel, makeGridBagConstraints(4, 2, 0, 1, 0.0, 0.0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.NONE, new Insets(margin, margin, margin, margin), 0, 0));

        getContentPane().add(highAlarmCheckBox, makeGridBagConstraints(0, 3, 2, 1, 0.0, 0.0, java.awt.GridBagConstraints.NORTHEAST, java.awt.GridBagConstraints.NONE, new Insets(margin, paddingA, margin, 0), 0, 0));
        getContentPane().add(highAlarmField, makeGridBagConstraints(2, 3, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.NONE, new Insets(margin, 0, margin, margin), 0, 0));
        getContentPane().add(highSamplesSpinner, makeGridBagConstraints(4, 3, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.NONE, new Insets(margin, margin, margin, 0), 0, 0));
        getContentPane().add(highDurationLabel, makeGridBagConstraints(5, 3, 0, 1, 0.0, 0.0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.HORIZONTAL, new Insets(margin, margin, margin, paddingB), 0, 0));
        
        getContentPane().add(lowAlarmCheckBox, makeGridBagConstraints(0, 4, 2, 1, 0.0, 0.0, java.awt.GridBagConstraints.NORTHEAST, java.awt.GridBagConstraints.NONE, new Insets(margin, paddingA, margin, 0), 0, 0));
        getContentPane().add(lowAlarmField, makeGridBagConstraints(2, 4, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.NONE, new Insets(margin, 0, margin, margin), 0, 0));
        getContentPane().add(lowSamplesSpinner, makeGridBagConstraints(4, 4, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.NONE, new Insets(margin, margin, margin, 0), 0, 0));
        getContentPane().add(lowDurationLabel, makeGridBagConstraints(5, 4, 0, 1, 0.0, 0.0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.HORIZONTAL, new Insets(margin, margin, margin, margin), 0, 0));
        
        getContentPane().add(notePanel, makeGridBagConstraints(0, 5, 3, 1, 0.0, 0.0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.NONE, new Insets(0, paddingA, margin, margin), 0, 0));
        getContentPane().add(sampleNoteLabel, makeGridBagConstraints(5, 5, 0, 1, 0.0, 0.0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.NONE, new Insets(0, margin, margin, paddingB), 0, 0));
        getContentPane().add(lowRangeLabel, makeGridBagConstraints(2, 5, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.SOUTHWEST, java.awt.GridBagConstraints.NONE, new Insets(margin, 0, margin, margin), 0, 0));
        
        
        // Spans the full width to separate the alarm settings from the mode choice.
        getContentPane().add(new JSeparator(JSeparator.HORIZONTAL), makeGridBagConstraints(0, 6, 0, 1, 0.0, 0.0, java.awt.GridBagConstraints.CENTER, java.awt.GridBagConstraints.HORIZONTAL, new Insets(margin + 2, paddingA, margin, paddingB), 0, 0));
        
        getContentPane().add(modeLabel, makeGridBagConstraints(0, 7, 2, 1, 0.0, 0.0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.NONE, new Insets(0, paddingA, 0, margin), 0, 0));
        
        getContentPane().add(firstModeRadio, makeGridBagConstraints(0, 8, 0, 1, 0.0, 0.0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.NONE, new Insets(0, paddingA, 0, paddingB), 0, 0));
        getContentPane().add(secondModeRadio, makeGridBagConstraints(0, 9, 0, 1, 0.0, 0.0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.NONE, new Insets(0, paddingA, 0, paddingB), 0, 0));

        getContentPane().add(helpButton, makeGridBagConstraints(0, 10, 2, 1, 0.0, 0.0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.NONE, new Insets(margin, paddingA, paddingD, margin), 0, 0));
        getContentPane().add(cancelButton, makeGridBagConstraints(5, 10, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.NORTHEAST, java.awt.GridBagConstraints.NONE, new Insets(margin, margin, paddingD, margin), 0, 0));
        getContentPane().add(okButton, makeGridBagConstraints(6, 10, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.NONE, new Insets(margin, 0, paddingD, paddingB), 0, 0));
        
        
        // Check-box clicks turn each alarm's field, spinner, duration and slider thumb on or off.
        highAlarmCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                jCheckBoxHighActionPerformed(evt);
            }
        });

        lowAlarmCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                jCheckBoxLowActionPerformed(evt);
            }
        });
    
        // Spinner changes only refresh the matching duration text.
        highSamplesSpinner.addChangeListener(new ChangeListener() {
          public final void stateChanged(ChangeEvent evt) {
              jSpinnerSampleHighStateChanged(evt);
          }  
        } );

        lowSamplesSpinner.addChangeListener(new ChangeListener() {
          public final void stateChanged(ChangeEvent evt) {
              jSpinnerSampleLowStateChanged(evt);
          }  
        } );
        
         // Added even when the list is hidden; with a single channel no selection events occur.
         channelList.addListSelectionListener(new ListSelectionListener()
         {
             public final void valueChanged(ListSelectionEvent evt)
            {
                jListChannelsValueChanged(evt);
            }
         } );

         helpButton.addActionListener(new java.awt.event.ActionListener() {
             public final void actionPerformed(ActionEvent evt) {
                 jButtonHelpActionPerformed(evt);
             }
         });
         okButton.addActionListener(new java.awt.event.ActionListener() {
             public final void actionPerformed(ActionEvent evt) {
                 jButtonOKActionPerformed(evt);
             }
         });
         cancelButton.addActionListener(new java.awt.event.ActionListener() {
             public final void actionPerformed(ActionEvent evt) {
                 jButtonCancelActionPerformed(evt);
             }
         });
         
         // The close box takes the same path as Cancel, except that confirmed is left as it is.
         addWindowListener(new java.awt.event.WindowAdapter()
         {
            public final void windowClosing(java.awt.event.WindowEvent evt)
            {
               thisWindowClosing(evt);
            }
         });
         
    }
    
    /**
     * Page name handed to appFrame.showWebHelp by the Help button.
     */
    public String getHelpWebPage()
    {
      return("alarms.htm");      
    }

    /**
     * Divides the real range by 5 for about five major ticks, rounds the result with
     * ULGHelp.roundTo, and converts it with the selected channel's raw conversion.
     */
    public int calculateMajorTickSpacing(double rangeIn)
    {
        // make spacing roughly 20 percent of range in raw units
        
        
        return realToRaw(ULGHelp.roundTo((rangeIn/5), 100.0));
    }

    
    
    
    
    
    
    /**
     * Searches the launching dialog's registry for the channel number and builds a measurement
     * from that channel's classname, descriptions, current unit and value pattern, with the given
     * unit index. A creation failure is printed and the search continues, so null comes back when
     * no entry matches or every matching entry fails.
     */
    protected OMeasurement getChanMeasurement(int num, int unit)
    {
      ArrayList gotChannels = launchDialog.channelRegistry.getChannels();
      ListIterator channelState = gotChannels.listIterator();
      
      while (channelState.hasNext())
      {
          OChannel lchannel = (OChannel) channelState.next();
          if (lchannel.getChannelNumber() == num)
          {
              try
              {
                  return appFrame.m_OSystem.createMeasurementInstance(lchannel.getMeasurementClassname(), lchannel.getLongDescription(), lchannel.getShortDescription(),
                  lchannel.getCurrentUnit(), lchannel.getValuePattern(), unit);
                  
              }
              catch (OException ex)
              {
                  OSwingUtilities.printStackTrace(ex, appFrame.m_OSystem);
              }
          }
      }
      return null;
    }
    
    /**
     * Builds "long description (unit)" for a channel number, for example "Temp (F)". The unit is
     * taken from the unit options at the preferred US or SI index, according to usUnits. Returns
     * null when no registered channel has that number.
     */
    protected String getChanText(int num)
    {
      ArrayList gotChannels = launchDialog.channelRegistry.getChannels();
      ListIterator channelState = gotChannels.listIterator();
      
      while (channelState.hasNext())
      {
          OChannel lchannel = (OChannel) channelState.next();
          if (lchannel.getChannelNumber() == num)
          {
              String fulldesc = lchannel.getLongDescription() + " (";
              if (usUnits)
                fulldesc += lchannel.getUnitOptions()[lchannel.getPrefUSUnitIndex()];
              else
                fulldesc += lchannel.getUnitOptions()[lchannel.getPrefSIUnitIndex()];
              fulldesc += ")";
              return new String(fulldesc);
          }
      }
      return null;
    }
    /**
     * Uses the same unit choice as getChanText, without the description; used for the Max and Min
     * labels.
     */
    protected String getChanUnits(int num)
    {
      ArrayList gotChannels = launchDialog.channelRegistry.getChannels();
      ListIterator channelState = gotChannels.listIterator();
      
      while (channelState.hasNext())
      {
          OChannel lchannel = (OChannel) channelState.next();
          if (lchannel.getChannelNumber() == num)
          {
              if (usUnits)
                return lchannel.getUnitOptions()[lchannel.getPrefUSUnitIndex()];
              else
                return lchannel.getUnitOptions()[lchannel.getPrefSIUnitIndex()];
          }
      }
      return null;
    }
    
    /**
     * Returns the registered channel's DecimalFormat pattern, or null when the number is not
     * registered.
     */
    protected String getChanValuePattern(int num)
    {
      ArrayList gotChannels = launchDialog.channelRegistry.getChannels();
      ListIterator channelState = gotChannels.listIterator();
      
      while (channelState.hasNext())
      {
          OChannel lchannel = (OChannel) channelState.next();
          if (lchannel.getChannelNumber() == num)
          {
              return lchannel.getValuePattern();
          }
      }
      return null;
    }
    
    /**
     * Returns the registered channel's working range; the callers read index 0 as the minimum and
     * index 1 as the maximum.
     */
    protected double[] getChanWorkingRange(int num)
    {
      ArrayList gotChannels = launchDialog.channelRegistry.getChannels();
      ListIterator channelState = gotChannels.listIterator();
      
      while (channelState.hasNext())
      {
          OChannel lchannel = (OChannel) channelState.next();
          if (lchannel.getChannelNumber() == num)
          {
              return lchannel.getChannelWorkingRange();
          }
      }
      return null;
    }
    
    /**
     * Loads every per-channel control from the channel at selectedIndex. The range, pattern and
     * conversions come from the registry entry with the same channel number, while the alarm
     * settings come from the list entry itself. Within this class it is called by initComponents
     * and after a list selection change, each time before the values are shown.
     */
    protected void initChannelComponents()
    {
        OChannel channel = (OChannel) channels.get(selectedIndex);
        
        // The working range is in the channel's stored units, before any conversion to US units.
        double workingRange[] = getChanWorkingRange(channel.getChannelNumber());
        double rawdMin = workingRange[0];
        double rawdMax = workingRange[1];
        double rMax;
        double rMin;
        
        rMin = rawdMin;
        rMax = rawdMax;

        double alarmLow = channel.getAlarmLow();
        double alarmHigh = channel.getAlarmHigh();
        
        boolean highAlarmEnabled = channel.isHighAlarmEnabled();
        boolean lowAlarmEnabled = channel.isLowAlarmEnabled();
        
        // Stored in the field because the listeners and saveChannelComponents convert with it
        // later.
        measurement = getChanMeasurement(channel.getChannelNumber(), channel.getUnitIndex());
         
        // The slider bounds are in raw counts from the channel's alarm conversion.
        int maxRawSlider = realToRaw(rMax);
        int minRawSlider = realToRaw(rMin);

        alarmSlider.setMaximum(maxRawSlider);
        alarmSlider.setMinimum(minRawSlider);
        
        // Converting the raw ends back to real values gives the values the slider ends actually
        // stand for. These become the displayed Max and Min and the defaults for unset alarms.
        double rtr1 = rawToReal(maxRawSlider);
        double rtr2 = rawToReal(minRawSlider);
        
        int maxraw = realToRaw(rtr1);
        int minraw = realToRaw(rtr2);
        
        double maxMinusMin = maxraw - minraw;

        // The integer casts truncate: a span of 1000 raw counts gives ticks every 200 and 100,
        // while a span of 7 gives 1 and 0.
        alarmSlider.setMajorTickSpacing((int) (maxMinusMin / 5.0)); // five divisions
        alarmSlider.setMinorTickSpacing((int) (maxMinusMin / 10.0)); // ten divisions
        
        // NaN is what saveChannelComponents stores for a disabled alarm; such an alarm starts at
        // the slider end on its side.
        if (Double.isNaN(alarmLow))
            alarmLow = rtr2;
        if (Double.isNaN(alarmHigh))
            alarmHigh = rtr1;
        
        // Thumb 0 is the high alarm and thumb 1 the low alarm, in the same order the listeners
        // read them.
        alarmSlider.setValue(0, realToRaw(alarmHigh));
        alarmSlider.setValue(1, realToRaw(alarmLow));
        
        // Set up the value fields...
        
        double localMax = rMax, localMin = rMin, localAlarmHigh = alarmHigh, localAlarmLow = alarmLow;
        // Stored values are converted to the preferred US unit for display; in SI mode they are
        // shown as stored.
        if (usUnits)
        {
            localAlarmHigh = measurement.convertTo(alarmHigh, measurement.getPrefUSUnitIndex());
            localAlarmLow = measurement.convertTo(alarmLow, measurement.getPrefUSUnitIndex());
            localMax = measurement.convertTo(rtr1, measurement.getPrefUSUnitIndex());
            localMin = measurement.convertTo(rtr2, measurement.getPrefUSUnitIndex());
        }
        
        String pattern = getChanValuePattern(channel.getChannelNumber());
        valueFormat = new DecimalFormat(pattern);
        
        // Formatting and parsing again rounds each number to the pattern's precision, so the
        // bounds and values match the displayed text; for example, pattern "0.0" turns 21.347 into
        // 21.3. If parsing fails, the unrounded values remain.
        try
        {
            localMax = valueFormat.parse(valueFormat.format(localMax)).doubleValue();
            localMin = valueFormat.parse(valueFormat.format(localMin)).doubleValue();
            localAlarmHigh = valueFormat.parse(valueFormat.format(localAlarmHigh)).doubleValue();
            localAlarmLow = valueFormat.parse(valueFormat.format(localAlarmLow)).doubleValue();
        }catch (ParseException pe) {}
        
        // Bounds set as Doubles make edits outside the displayed Min..Max invalid, so Enter beeps
        // on them.
        NumberFormatter formatter = (NumberFormatter) highAlarmField.getFormatter();
        formatter.setFormat(valueFormat);
        formatter.setMinimum(new Double(localMin));
        formatter.setMaximum(new Double(localMax));
        highAlarmField.setValue(new Double(localAlarmHigh));
        
        NumberFormatter formatter2 = (NumberFormatter) lowAlarmField.getFormatter();
        formatter2.setFormat(valueFormat);
        formatter2.setMinimum(new Double(localMin));
        formatter2.setMaximum(new Double(localMax));
        lowAlarmField.setValue(new Double(localAlarmLow));
        
        
        highRangeLabel.setText("Max: " + valueFormat.format(localMax) + " " + getChanUnits(channel.getChannelNumber()));
        lowRangeLabel.setText("Min: " + valueFormat.format(localMin) + " " + getChanUnits(channel.getChannelNumber()));
        // Set samples spinner to current SI, show duration
        
        int maxCount = launchDialog.getMaxSamples() - 1;
        
        // Counts of 0 or less (saveChannelComponents stores -1 for a disabled alarm) start at 1.
        short highSamples = channel.getNumSamplesHighAlarm();
        short lowSamples = channel.getNumSamplesLowAlarm();
        
        if (highSamples <= 0)
            highSamples = 1;
        if (lowSamples <= 0)
            lowSamples = 1;

        if (maxCount <= 1)
            maxCount = 2;
        
        SpinnerNumberModel highModel = null;
        // SpinnerNumberModel throws IllegalArgumentException when the value lies outside min..max,
        // for example a stored 500 with a limit of 100. The spinner then falls back to 1 with no
        // upper limit, and the stored count is dropped.
        try
        {
            highModel = new SpinnerNumberModel(highSamples, 1, maxCount, 1);
        } catch (IllegalArgumentException iae) 
        { 
            launchDialog.onsetLog.writeLoggingMessage("High samples spinner reverting to defaults."); 
            highModel = new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1);
        }
        highSamplesSpinner.setModel(highModel);
        
        SpinnerNumberModel lowModel = null;
        try
        {
            lowModel = new SpinnerNumberModel(lowSamples, 1, maxCount, 1);
        } catch (IllegalArgumentException iae) 
        { 
            launchDialog.onsetLog.writeLoggingMessage("Low samples spinner reverting to defaults."); 
            lowModel = new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1);
        }
        lowSamplesSpinner.setModel(lowModel);
        
        // The durations start in step with the new spinner values; later changes arrive through
        // the spinner listeners.
        highDurationLabel.setText(getDuration(sampleInterval, ((Integer) highSamplesSpinner.getValue()).intValue()));
        lowDurationLabel.setText(getDuration(sampleInterval, ((Integer) lowSamplesSpinner.getValue()).intValue()));
        
        highSamplesSpinner.addVerifier();
        lowSamplesSpinner.addVerifier();
        
        
        
        // The whole slider is on when either alarm is on; each thumb is then enabled on its own
        // below.
        if (highAlarmEnabled || lowAlarmEnabled)
            alarmSlider.setEnabled(true);
        else
            alarmSlider.setEnabled(false);
        
        highAlarmCheckBox.setSelected(highAlarmEnabled);
        highAlarmField.setEnabled(highAlarmEnabled);
        alarmSlider.setEnabled(0, highAlarmEnabled);
        highSamplesSpinner.setEnabled(highAlarmEnabled);
        if (!highAlarmEnabled)
        {
            // A disabled alarm shows an empty field, while its thumb keeps the position set above.
            highAlarmField.setText("");
        }
        highDurationLabel.setEnabled(highAlarmEnabled);
        
        lowAlarmCheckBox.setSelected(lowAlarmEnabled);
        lowAlarmField.setEnabled(lowAlarmEnabled);
        alarmSlider.setEnabled(1, lowAlarmEnabled);
        lowSamplesSpinner.setEnabled(lowAlarmEnabled);
        if (!lowAlarmEnabled)
        {
            lowAlarmField.setText("");
        }
        lowDurationLabel.setEnabled(lowAlarmEnabled);

        // Mode 1 selects the second choice; any other stored value selects the first.
        if (channel.getAlarmMode() == 1)
            secondModeRadio.setSelected(true);
        else
            firstModeRadio.setSelected(true);
    }
    
    /**
     * Writes the controls back into the channel at selectedIndex, so it must run before
     * selectedIndex changes. Disabled alarms are stored as NaN with a count of -1, which
     * initChannelComponents turns back into slider-end defaults and a count of 1.
     */
    protected void saveChannelComponents()
    {
        OChannel channel = (OChannel) channels.get(selectedIndex);

        boolean highAlarmEnabled = highAlarmCheckBox.isSelected();
        channel.setHighAlarmEnabled(highAlarmEnabled);
        if (highAlarmEnabled)
        {
            // The field value was set as a Double by this class. It is converted from the
            // preferred US unit back to stored units so that initChannelComponents can reverse the
            // step.
            double highAlarmValue = ((Double) highAlarmField.getValue()).doubleValue();
            
            if (usUnits)
                highAlarmValue = measurement.convertFrom(highAlarmValue, measurement.getPrefUSUnitIndex());
            
            channel.setAlarmHigh(highAlarmValue);
            // The spinner's Integer is narrowed to short for the channel's sample count.
            channel.setNumSamplesHighAlarm(((Integer) highSamplesSpinner.getValue()).shortValue());
        }
        else
        {
            channel.setAlarmHigh(Double.NaN);
            channel.setNumSamplesHighAlarm((short) -1);
        }
        
        boolean lowAlarmEnabled = lowAlarmCheckBox.isSelected();
        channel.setLowAlarmEnabled(lowAlarmEnabled);
        if (lowAlarmEnabled)
        {
            double lowAlarmValue = ((Double) lowAlarmField.getValue()).doubleValue();
            
            if (usUnits)
                lowAlarmValue = measurement.convertFrom(lowAlarmValue, measurement.getPrefUSUnitIndex());
            
            channel.setAlarmLow(lowAlarmValue);
            channel.setNumSamplesLowAlarm(((Integer) lowSamplesSpinner.getValue()).shortValue());
        }
        else
        {
            channel.setAlarmLow(Double.NaN);
            channel.setNumSamplesLowAlarm((short) -1);
        }
        
        // Stores 0 for the first mode choice and 1 for the second, the same mapping
        // initChannelComponents reads.
        if (firstModeRadio.isSelected())
            channel.setAlarmMode((byte) 0);
        else // second mode
            channel.setAlarmMode((byte) 1);
        
    }

    /**
     * Finds the registry entry with the selected channel's number and converts a real value to raw
     * counts through its alarm values. Returns 0 when no entry matches.
     */
    protected int realToRaw(double real)
    {
        OChannel activeChannel = (OChannel) channels.get(selectedIndex);
        int channelNumber = activeChannel.getChannelNumber();
        
        ArrayList registeredChannels = launchDialog.channelRegistry.getChannels();
        ListIterator channelIterator = registeredChannels.listIterator();
        
        while (channelIterator.hasNext())
        {
            OChannel channel = (OChannel) channelIterator.next();
            if (channel.getChannelNumber() == channelNumber)
                return OChannel.convertTempToRaw(channel.getAlarmValues(), real);
        }
        
        return 0;
    }
    
    /**
     * Same lookup, but passes the high/low flag on to the directional conversion; propertyChange
     * uses it to find the nearest representable value on the side of the alarm being edited.
     */
    protected int realToRaw(double real, boolean valueIsHigh)
    {
        OChannel activeChannel = (OChannel) channels.get(selectedIndex);
        int channelNumber = activeChannel.getChannelNumber();
        
        ArrayList registeredChannels = launchDialog.channelRegistry.getChannels();
        ListIterator channelIterator = registeredChannels.listIterator();
        
        while (channelIterator.hasNext())
        {
            OChannel channel = (OChannel) channelIterator.next();
            if (channel.getChannelNumber() == channelNumber)
                return OChannel.convertTempToRaw(channel.getAlarmValues(), real, valueIsHigh);
        }
        
        return 0;
    }
    
    /**
     * Inverse of realToRaw for the selected channel; returns 0.0 when no registry entry matches.
     */
    protected double rawToReal(int raw)
    {
        OChannel activeChannel = (OChannel) channels.get(selectedIndex);
        int channelNumber = activeChannel.getChannelNumber();
        
        ArrayList registeredChannels = launchDialog.channelRegistry.getChannels();
        ListIterator channelIterator = registeredChannels.listIterator();
        
        while (channelIterator.hasNext())
        {
            OChannel channel = (OChannel) channelIterator.next();
            if (channel.getChannelNumber() == channelNumber)
                return OChannel.convertRawToTemp(channel.getAlarmValues(), raw);
        }
        
        return 0.0;
    }
    
    /**
     * n samples cover n−1 intervals, so the span is (samples−1) × interval seconds, split into
     * days, hours, minutes and floored seconds. For example, 60 s and 3 samples give 120 s, shown
     * as "00 <hour> 02 <minute> 00 <second>". 90000 s gives d=1 with 3600 s left over, shown as "1
     * Day, 01 <hour> 00 <minute> 00 <second>".
     */
    protected String getDuration(double siIn, int samplesIn)
    {
        DecimalFormat twoDigitFormat   = new DecimalFormat("00");
        
        double nominal = 0, hours = 0, days = 0, seconds = 0;
        long h = 0, m = 0, d = 0, s = 0;
        
        // A single sample gives 0 seconds, and the two-digit fields then show 00 for everything.
        nominal = ((samplesIn - 1) * siIn);
        seconds = nominal;
        
        days = nominal;
        d = (long) (days/(double) (60 * 60 * 24));
        
        hours = days - (d * 60 * 60 * 24);
        
        h = (long) (hours / (double) 3600);
        
        seconds = hours - (h * 3600);
        
        m = (long) (seconds / (double) 60);
        seconds = seconds - (m * 60);
        String javaIs = "FUBAR!", hour = "FUBAR!", minute = "FUBAR!", second = "FUBAR!";
        // Only the day word is fixed English; the hour, minute and second words come from the
        // message library in every branch.
        if (d == 1)
        {
            javaIs = "Day, ";
            hour = UIMessageLibrary.getMessage(845);
            minute = UIMessageLibrary.getMessage(847);
            second = UIMessageLibrary.getMessage(849);
        }
        else if (d > 1)
        {
            javaIs = "Days, ";
            hour = UIMessageLibrary.getMessage(845);
            minute = UIMessageLibrary.getMessage(847);
            second = UIMessageLibrary.getMessage(849);
        }
        else // 0
        {
            hour = UIMessageLibrary.getMessage(845);
            minute = UIMessageLibrary.getMessage(847);
            second = UIMessageLibrary.getMessage(849);
            return new StringBuffer().append(twoDigitFormat.format(h)).append(" ").append(hour).append(" ")
                           .append(twoDigitFormat.format(m)).append(" ").append(minute).append(" ")
                           .append(twoDigitFormat.format((int) Math.floor(seconds))).append(" ").append(second).toString();
        }
        return new StringBuffer().append(d).append(" ").append(javaIs).append(twoDigitFormat.format(h))
                       .append(" ").append(hour).append(" ").append(twoDigitFormat.format(m)).append(" ")
                       .append(minute).append(" ").append(twoDigitFormat.format((int) Math.floor(seconds))).append(" ").append(second).toString();
    }
 
  
    /**
     * Turns a number formatted with valueFormat's symbols into plain US form. For example, with
     * '.' grouping and ',' decimal, "1.234,5" becomes "1234,5" and then "1234.5". Grouping is
     * removed first; if the decimal were replaced first, the new '.' could not be told apart from
     * a grouping '.'.
     */
    protected String formatSeparators (String input)
    {
        DecimalFormatSymbols symbols = valueFormat.getDecimalFormatSymbols();
        
        char buzzSep = symbols.getDecimalSeparator(); // buzzSep is separator of interest
        
        String result =  input.replace(String.valueOf(symbols.getGroupingSeparator()), "");
        
        symbols = new DecimalFormatSymbols(Locale.US);
        
        char newProf = symbols.getDecimalSeparator();
        
        if (buzzSep != newProf)
          result = result.replace(buzzSep, newProf);
        
        return result;
    }
       
    
    
    /**
     * Runs when an alarm field's value changes, whether the user commits an edit or this class
     * calls setValue. It checks whether the entered number survives a real→raw→real round trip at
     * display precision. If it does, the matching thumb moves there; if not, the field is set to
     * the nearest value on the alarm's side and marked with an asterisk.
     */
    public void propertyChange(java.beans.PropertyChangeEvent evt)
    {
        
        
        if ("value".equals(evt.getPropertyName()))
        {
            boolean high = false;
            try
            {
                JFormattedTextField textField = (JFormattedTextField) evt.getSource();
                if (textField.equals(highAlarmField))
                    high = true;
                Number n = (Number) evt.getNewValue();
                // A null value (no number committed) leaves the slider unchanged.
                if (n == null)
                    return;
                double originalReal, displayedRealVal, displayedOpposite;
                originalReal = displayedRealVal = n.doubleValue();
                double raw, rawOpposite;
                if (alarmSlider == null)
                    return; 
                
                // Works in stored units from here, because the raw conversion expects them.
                if (usUnits)
                    displayedRealVal = measurement.convertFrom(displayedRealVal, measurement.getPrefUSUnitIndex());
                
                double enteredReal = displayedRealVal;
                
                // raw is the plain round trip; rawOpposite uses the directional conversion for the
                // alarm being edited.
                raw = rawToReal(realToRaw(displayedRealVal));
                rawOpposite = rawToReal(realToRaw(displayedRealVal, high));
                
                displayedRealVal = raw;
                displayedOpposite = rawOpposite;
                
                if (usUnits)
                {
                    displayedRealVal = measurement.convertTo(raw, measurement.getPrefUSUnitIndex());
                    displayedOpposite = measurement.convertTo(rawOpposite, measurement.getPrefUSUnitIndex());
                }
                // Rounds to the field's precision so the comparison below matches what the field
                // would display.
                try
                {
                    displayedRealVal = valueFormat.parse(valueFormat.format(displayedRealVal)).doubleValue();
                    displayedOpposite = valueFormat.parse(valueFormat.format(displayedOpposite)).doubleValue();
                }catch (ParseException pe) {}
                
                // An exact match means the user's number is representable, so the thumb moves to
                // the raw value of the entered number.
                if (displayedRealVal == originalReal)
                {
                    if (textField == highAlarmField)
                        alarmSlider.setValue(0, realToRaw(enteredReal));
                    else if (textField == lowAlarmField)
                        alarmSlider.setValue(1, realToRaw(enteredReal));
                    else
                        return;
                }
                else // entered value cannot be represented exactly; show the nearest one, marked with an asterisk
                {
                    // setValue fires another "value" event, so this method runs again with the
                    // adjusted number. setText afterwards changes only the shown text, adding the
                    // asterisk.
                    textField.setValue(new Double(displayedOpposite));
                    textField.setText(valueFormat.format(displayedOpposite) + "*");
                }
            }
            catch (ClassCastException cce)
            {
                //NOP
            }
        }
        
        
    }
    
    
    /**
     * Registered only on alarmSlider. It converts both thumbs to display values rounded like the
     * fields and pushes each value into its field only while that field is enabled, so a disabled
     * alarm's field stays blank.
     */
    public void stateChanged(ChangeEvent evt)
    {
        OSlider slider = (OSlider) evt.getSource();
        double lowValue = rawToReal(slider.getValue(1));
        double highValue = rawToReal(slider.getValue(0));
        if (usUnits)
        {
            lowValue = measurement.convertTo(lowValue, measurement.getPrefUSUnitIndex());
            highValue = measurement.convertTo(highValue, measurement.getPrefUSUnitIndex());
        }
        
        try
        {
            lowValue = valueFormat.parse(valueFormat.format(lowValue)).doubleValue();
            highValue = valueFormat.parse(valueFormat.format(highValue)).doubleValue();
        }catch (ParseException pe) {}
        
        if (lowAlarmField.isEnabled())
        {
            // Setting a field value fires propertyChange, which moves that thumb to the raw value
            // of this same reading.
            lowAlarmField.setValue(new Double(lowValue));
        }
        if (highAlarmField.isEnabled())
        {
            highAlarmField.setValue(new Double(highValue));
        }
    }

 /**
  * Turning the high alarm on fills its field from thumb 0's current position and enables the row;
  * the whole slider is switched on if the low thumb was off. Turning it off disables the row and
  * switches the whole slider off when the low thumb is also off. The channel's alarm icon is then
  * refreshed.
  */
 public void jCheckBoxHighActionPerformed(ActionEvent event)
 {
     if (highAlarmCheckBox.isSelected())
     {
         highAlarmField.setEnabled(true);
         double highValue = rawToReal(alarmSlider.getValue(0));
         if (usUnits)
            highValue = measurement.convertTo(highValue, measurement.getPrefUSUnitIndex());
         
         try
        {
            highValue = valueFormat.parse(valueFormat.format(highValue)).doubleValue();
        }catch (ParseException pe) {}
         
         highAlarmField.setValue(new Double(highValue));
         highSamplesSpinner.setEnabled(true);
         highDurationLabel.setEnabled(true);
        alarmSlider.setEnabled(0, true);
            if (!alarmSlider.isEnabled(1))
                alarmSlider.setEnabled(true);
     }
     else
     {
         highAlarmField.setEnabled(false);
         highSamplesSpinner.setEnabled(false);
         highDurationLabel.setEnabled(false);
                    alarmSlider.setEnabled(0, false);
                    if (!alarmSlider.isEnabled(1))
                        alarmSlider.setEnabled(false);
     }
     alarmSlider.repaint();
     // With one channel the label icon is set here; with several, repainting the list lets the
     // renderer read the live check boxes for the selected row.
     if (channelIconLabel.isVisible())
     {
         if ( highAlarmCheckBox.isSelected() || lowAlarmCheckBox.isSelected() )
            channelIconLabel.setIcon(alarmEnabledIcon);
         else
            channelIconLabel.setIcon(alarmDisabledIcon);
     }
     else
        channelList.repaint();
 }    
    
    /**
     * Mirrors the high check-box handler for the low alarm, using thumb 1 and checking thumb 0
     * before switching the whole slider.
     */
    public void jCheckBoxLowActionPerformed(ActionEvent event)
    {
         if (lowAlarmCheckBox.isSelected())
         {
            lowAlarmField.setEnabled(true);
            double lowValue = rawToReal(alarmSlider.getValue(1));
            if (usUnits)
               lowValue = measurement.convertTo(lowValue, measurement.getPrefUSUnitIndex());
            
            try
            {
                lowValue = valueFormat.parse(valueFormat.format(lowValue)).doubleValue();
            }catch (ParseException pe) {}
         
            lowAlarmField.setValue(new Double(lowValue));
            
            lowSamplesSpinner.setEnabled(true);
            lowDurationLabel.setEnabled(true);
            alarmSlider.setEnabled(1, true);
            if (!alarmSlider.isEnabled(0))
                    alarmSlider.setEnabled(true);
         }
         else
         {
            lowAlarmField.setEnabled(false);
            lowSamplesSpinner.setEnabled(false);
            lowDurationLabel.setEnabled(false);
            alarmSlider.setEnabled(1, false);
                    if (!alarmSlider.isEnabled(0))
                        alarmSlider.setEnabled(false);
                        
         }
         alarmSlider.repaint();
        if (channelIconLabel.isVisible())
        {
            if ( highAlarmCheckBox.isSelected() || lowAlarmCheckBox.isSelected() )
                channelIconLabel.setIcon(alarmEnabledIcon);
            else
                channelIconLabel.setIcon(alarmDisabledIcon);
        }
        else
            channelList.repaint();
    }

    
    
    /**
     * Refreshes the high duration text from the shared sample interval and the new count.
     */
    public void jSpinnerSampleHighStateChanged(ChangeEvent event)
    {
        highDurationLabel.setText(getDuration(sampleInterval, ((Integer) highSamplesSpinner.getValue()).intValue()));
    }
    
    /**
     * Refreshes the low duration text in the same way.
     */
    public void jSpinnerSampleLowStateChanged(ChangeEvent event)
    {
        lowDurationLabel.setText(getDuration(sampleInterval, ((Integer) lowSamplesSpinner.getValue()).intValue()));
    }
    
    
    
    public void jListChannelsValueChanged(ListSelectionEvent event)
    {

        // Selection events repeat while the index stays the same. Acting only on a real change
        // keeps the controls from being saved and reloaded with no reason.
        // A cleared selection is put back on the current channel.
        if (channelList.getSelectedIndex() == -1)
        {
            channelList.setSelectedIndex(selectedIndex);
            return;
        }
        // The save comes before selectedIndex changes because it writes to
        // channels.get(selectedIndex); the load comes after so it reads the newly chosen channel.
        if (channelList.getSelectedIndex() != selectedIndex)
        {
            saveChannelComponents();
            selectedIndex = channelList.getSelectedIndex();
            initChannelComponents();
            
            
        }
    }
    
    /**
     * Opens the page named by getHelpWebPage.
     */
    public void jButtonHelpActionPerformed(ActionEvent event)
    {
        appFrame.showWebHelp(getHelpWebPage());
    }
    
    /**
     * Closes only when neither spinner reports a bad value. Only the current channel is saved
     * here, because other channels were saved when the user switched away from them.
     */
    public void jButtonOKActionPerformed(ActionEvent event)
    {
        // Check for valid content here
        if (!lowSamplesSpinner.getBadSpinnerValue() && !highSamplesSpinner.getBadSpinnerValue())
        {
            confirmed = true;
            saveChannelComponents();
            thisWindowClosing();
        }
        else
        {
            appFrame.getOnsetSystem().writeLoggingMessage("Bad Spinner value, not closing");
        }
    }
    
    /**
     * Closes without saving the current channel; channels saved during earlier list switches keep
     * those changes in their objects.
     */
    public void jButtonCancelActionPerformed(ActionEvent event)
    {
        confirmed = false;
        thisWindowClosing();
    }
    
    /** Closes the dialog */
    public void thisWindowClosing(java.awt.event.WindowEvent evt)
    {
        // Window events come here from the listener added in initComponents.
        thisWindowClosing();
    }
    
    /** Closes the dialog */
    public void thisWindowClosing()
    {
        // Logs through the launching dialog's log before disposing the window.
        launchDialog.onsetLog.writeLoggingMessage("Alarms Dialog closing");
        
        dispose();
    }
    
    
        
        
    /**
     * Draws each channel row with its alarm icon. The selected channel's row reflects the live
     * check boxes, which may not have been saved yet; other rows read the flags stored in their
     * channel objects.
     */
    class _AlarmsListCellRenderer extends JLabel implements ListCellRenderer
    {
        /**
         * Returns this same label for every row, reset on each call.
         */
        public final Component getListCellRendererComponent (JList list, Object value, int index, 
                                                        boolean isSelected, boolean cellHasFocus) 
        {
            String newValue = value.toString();
            boolean highExists = false, lowExists = false;
            
            setHorizontalTextPosition(LEADING);
            setText(newValue);
            
            // Compares with the dialog's selectedIndex, not the list's isSelected flag, so the
            // icon follows the channel the controls show.
            if (index == selectedIndex)
            {
                highExists =  highAlarmCheckBox.isSelected();
                lowExists = lowAlarmCheckBox.isSelected();
            }
            else
            {
                OChannel channel = (OChannel) channels.get(index);
                highExists = channel.isHighAlarmEnabled();
                lowExists = channel.isLowAlarmEnabled();
            }
            
            if (highExists || lowExists)        
                setIcon(alarmEnabledIcon);
            else
                setIcon(alarmDisabledIcon);
            
            if (isSelected) 
            {
                    setBackground(list.getSelectionBackground());
                    setForeground(list.getSelectionForeground());
            }
            else 
            {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            
            setEnabled(list.isEnabled());
            setFont(list.getFont());
            // Opaque so the selection and list background colours set above are painted.
            setOpaque(true);
            return this;
        }
    }
    
    
    
}
