/*
 * Sets up a logger before launch: a description, which channels are recorded, the interval between
 * samples and how logging starts. initComponents must run after the constructor; it builds the
 * form from the logger's launch parameters and wires the listeners. Ticking a channel recomputes
 * the derived channels, the memory capacity in samples and the logging duration, and editing the
 * interval recomputes the duration. Start runs verifyUserSelections, then the logger's prelaunch
 * warnings, then getUserSelections, which writes into the same OLaunchParameters object the logger
 * returned, and launchLogger passes that object to LaunchProgressDialog. The nested OIntervalPanel
 * and OStartTimePanel turn spinners and a date picker into whole seconds and a start Calendar, and
 * relay their verify events.
 */
package Milebex;

import RalreVan.OChannel;
import RalreVan.OEventAndState;
import RalreVan.OLaunchParameters;
import RalreVan.OLogger;
import RalreVan.OLoggerUSB;
import RalreVan.OnsetSystem;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AbstractDocument;

/**
 * The launch dialog: description, the channels to log, the logging interval and how logging
 * starts (now, at the next interval, on a trigger or at a date and time). Start checks the
 * entries, shows the model's prelaunch warnings, writes the choices into the logger's launch
 * parameters and hands them to the LaunchProgressDialog.
 * <P>
 * DialogFactory loads this class, or LaunchDialogAlarms, LaunchDialogEvtState or LaunchDialogHWS,
 * by name; the caller then runs initComponents and showWindow. The panels the variants fill
 * (getCustomPanel, buttonPanel, toolsPanel, batteryOptionsPanel, extraStartPanel) stay hidden here.
 */
public class LaunchDialog extends ODialog
{
    /** Launch type of the station loggers' extra start button: held until launched later. */
    static final int LAUNCH_ON_HOLD = 4;

    // The frame, the logger and its launch parameters, under the names the variants and the
    // child dialogs use
    MilebexFrame                ownerFrame;
    /**
     * The logger the frame had selected when the dialog was built; oLogger refers to the same
     * object under a second name.
     */
    OLogger                     logger;
    OLogger                     oLogger;
    /**
     * The frame's OnsetSystem, where cancels and launch errors are written; onsetLog and systemLog
     * are set to the same object.
     */
    OnsetSystem                 messageLogger;
    OnsetSystem                 onsetLog;
    OnsetSystem                 systemLog;
    /** The logger's own launch parameters: the channels listed here are the logger's. */
    OLaunchParameters           launchParameters;
    /**
     * Set in the constructor to the same object as launchParameters, so a change through either
     * name reaches the one parameter set.
     */
    OLaunchParameters           appFrame;
    OLaunchParameters           channelRegistry;
    /**
     * The event channels of the launch parameters, read once at construction.
     */
    OEventAndState              eventInfo;

    /** [0] the logging interval in seconds */
    double[]                    sampleIntervals = new double[1];
    /** [0] how many samples fit in the logger's memory with the selected channels */
    long[]                      sampleCapacity = new long[1];
    /** Index of the logger's external sensor for each channel number (linear scaling) */
    int[]                       externalSensorIndices;

    // one check box and one tool panel per channel, in channel order
    ArrayList<JCheckBox>        channelCheckBoxes = new ArrayList<JCheckBox>();
    /**
     * Kept at the same index as channelCheckBoxes. Component 0 of each panel is the units label
     * that updateChannelAttrs rewrites, and component 1 is a hidden alarm label.
     */
    ArrayList<JPanel>           toolPanels = new ArrayList<JPanel>();
    /** Tool slots used in each channel's tool panel */
    int[]                       toolCounts;
    /**
     * Width in pixels of one tool slot; a tool panel's preferred width is this times its
     * toolCounts entry, so 40 pixels for the single slot set here.
     */
    int                         toolWidth = 40;
    /**
     * Height of one channel row, taken from the last check box built; it sizes the tool panels and
     * the six-row scroll limit.
     */
    int                         toolHeight;
    /**
     * Four times the inherited spacing.
     */
    int                         wideSpacing = 4 * spacing;

    /**
     * The form's grid: labels in column 0 and entries from column 1, with buttonPanel and
     * toolsPanel beside the channel list in columns 2 and 3.
     */
    JPanel                      mainPanel = new JPanel();
    JPanel                      standardChannelPanel = new JPanel();
    JScrollPane                 channelScrollPane = new JScrollPane();
    /** Buttons beside the channel list (alarms); hidden until a variant adds one */
    JPanel                      buttonPanel = new JPanel();
    /** Tools beside the channel list of the station loggers */
    JPanel                      toolsPanel = new JPanel();
    /**
     * Left empty here and placed in its own row below the custom rows.
     */
    JPanel                      batteryOptionsPanel = new JPanel();
    /**
     * Holds extraStartButton below the standard start modes; hidden here.
     */
    JPanel                      extraStartPanel = new JPanel();
    /**
     * Two custom rows with their labels, index 0 placed above index 1; getCustomPanel and
     * getCustomLabel hand them out.
     */
    JPanel[]                    customPanels = { new JPanel(), new JPanel() };
    JLabel[]                    customLabels = { new JLabel(), new JLabel() };
    /** The deployment number row, which the station loggers have not */
    JComponent                  optionalComponent = new JPanel();

    /**
     * Identification and form labels; nameValue, serialValue and deploymentValue are filled from
     * the logger in initComponents.
     */
    JLabel                      nameLabel = new JLabel("Logger:");
    JLabel                      nameValue = new JLabel();
    JLabel                      serialLabel = new JLabel("Serial Number:");
    JLabel                      serialValue = new JLabel();
    JLabel                      deploymentLabel = new JLabel("Deployment Number:");
    JLabel                      deploymentValue = new JLabel();
    JLabel                      descriptionLabel = new JLabel("Description:");
    JTextField                  descriptionField = new JTextField();
    JLabel                      channelsLabel = new JLabel("Channels to Log:");
    JLabel                      intervalLabel = new JLabel("Logging Interval:");
    /**
     * The logging interval entry; its value in seconds is copied into sampleIntervals and written
     * to the launch parameters.
     */
    LaunchDialog.OIntervalPanel intervalSelector;
    /**
     * Shows the reason passed to enableLoggingInterval, next to the interval entry.
     */
    JLabel                      intervalNoteLabel = new JLabel();
    JLabel                      subIntervalLabel = new JLabel("Sampling Interval:");
    /**
     * Second interval entry, with its own enable check box; built and kept hidden here.
     */
    LaunchDialog.OIntervalPanel subIntervalSelector;
    /**
     * Shows the estimated logging time, set by updateDuration.
     */
    JLabel                      durationLabel = new JLabel();
    JLabel                      startLabel = new JLabel("Start Logging:");

    ButtonGroup                 startButtonGroup = new ButtonGroup();
    /**
     * The start modes; getSelectedLaunchType maps whichever one is selected to a launch type.
     */
    JRadioButton                immediateStartButton = new JRadioButton("Now");
    JRadioButton                customStartButton = new JRadioButton("At Next Interval");
    /**
     * Its text is set in initComponents from the logger's start hardware.
     */
    JRadioButton                triggeredStartButton = new JRadioButton();
    JRadioButton                delayedStartButton = new JRadioButton("At Date/Time:");
    JRadioButton                extraStartButton = new JRadioButton("Hold for Later Launch");
    /**
     * Date and time entry for a delayed start, enabled only while delayedStartButton is selected.
     */
    LaunchDialog.OStartTimePanel delayedStartPanel;

    JButton                     launchButton = new JButton("Start");
    /** The same button as launchButton; the variants copy their entries when it is pressed */
    JButton                     okButton = launchButton;
    /**
     * The Cancel and Help texts come from UIMessageLibrary.
     */
    JButton                     cancelButton = new JButton(UIMessageLibrary.getMessage(827));
    JButton                     helpButton = new JButton(UIMessageLibrary.getMessage(828));
    /**
     * Hidden in this dialog and not placed in any of its panels here.
     */
    JButton                     deployNotesButton = new JButton("Deploy Notes...");

    /**
     * @param frame the main window; its selected logger is the one launched
     * @param modal whether the dialog blocks the frame
     */
    public LaunchDialog(MilebexFrame frame, Boolean modal)
    {
        // modal is unboxed here, so a null Boolean throws a NullPointerException; the title is
        // fixed.
        super(frame, "Launch Logger", modal.booleanValue());
        ownerFrame = frame;
        // The logger and the system are read from the frame once; the dialog keeps working on
        // these objects afterwards.
        logger = frame.getOLogger();
        oLogger = logger;
        messageLogger = frame.getOnsetSystem();
        onsetLog = messageLogger;
        systemLog = messageLogger;
        // Whatever getLaunchParameters returns is edited in place: getUserSelections writes into
        // it and launchLogger passes it on.
        launchParameters = logger.getLaunchParameters();
        appFrame = launchParameters;
        channelRegistry = launchParameters;
        eventInfo = launchParameters.getEventChannels();
    }

    /**
     * Builds the whole form from the launch parameters and wires every listener. It must run once,
     * after the constructor and before the window is shown.
     */
    public void initComponents() throws Exception
    {
        // N is the channel count; the check boxes, tool panels, toolCounts and
        // externalSensorIndices are all sized or filled for it.
        int             N = launchParameters.getNumberOfChannels();
        int             row;
        Insets          labelInsets = new Insets(spacing, 0, spacing, spacing);
        Insets          fieldInsets = new Insets(spacing, 0, spacing, 0);

        // Closing is routed through the window listener below to thisWindowClosing, so the close
        // box and Cancel both dispose the dialog and call finalizeMe.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        // identification
        nameValue.setText(logger.getProductName());
        serialValue.setText(logger.getSerialNumber());
        deploymentValue.setText(Integer.toString(logger.getDeploymentCount()));
        // The deployment label and number get their own grid inside optionalComponent, which the
        // form adds as a single row.
        optionalComponent.setLayout(new GridBagLayout());
        optionalComponent.add(deploymentLabel, makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, spacing), 0, 0));
        optionalComponent.add(deploymentValue, makeGridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        AbstractDocument descriptionDoc = (AbstractDocument)descriptionField.getDocument();
        // The filter is installed before setText, so the stored description goes through it just
        // as typed text does.
        descriptionDoc.setDocumentFilter(new DocumentSizeFilter(40));
        descriptionField.setText(launchParameters.getLaunchDescription());
        // 25 columns sets the field's preferred width; the form also stretches it horizontally.
        descriptionField.setColumns(25);

        // one row per channel: check box, then the tool panel (units, alarm)
        standardChannelPanel.setLayout(new GridBagLayout());
        standardChannelPanel.setBackground(Color.white);
        toolCounts = new int[N];
        for(int i = 0; i < N; i++)
        {
            OChannel chan = launchParameters.getChannel(i);
            // The label text falls back from the long description to the short one, then to the
            // measurement's long property, and is prefixed by the channel's number counted from 1,
            // so the third channel reads "3) " plus its name.
            String name = (chan.getLongDescription() != null) ? chan.getLongDescription()
                          : (chan.getShortDescription() != null) ? chan.getShortDescription() : chan.getMeasurementObj().getLongProp();
            JCheckBox cb = new JCheckBox((i + 1) + ") " + name);
            cb.setBackground(Color.white);
            // The tick starts from the channel's stored enabled state.
            cb.setSelected(chan.isEnabled());
            // a channel worked out from others follows them and cannot be chosen itself
            cb.setEnabled(chan.isReal());
            // Every tick goes to jChannelCheckBoxActionPerformed, which reruns the derived
            // channels, the capacity and the duration.
            cb.addActionListener(new ActionListener()
            {
                public final void actionPerformed(ActionEvent event)
                {
                    jChannelCheckBoxActionPerformed();
                }
            });
            channelCheckBoxes.add(cb);
            toolHeight = cb.getPreferredSize().height;

            JPanel tools = new JPanel();
            tools.setBackground(Color.white);
            tools.setLayout(new GridBagLayout());
            JLabel unitsLabel = new JLabel();
            JLabel alarmLabel = new JLabel();
            alarmLabel.setVisible(false);
            tools.add(unitsLabel, makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            tools.add(alarmLabel, makeGridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            // One slot, the units label, so each tool panel is 40 pixels wide and one row high.
            toolCounts[i] = 1;
            tools.setPreferredSize(new java.awt.Dimension(toolWidth * toolCounts[i], toolHeight));
            toolPanels.add(tools);

            // The check box and its tool panel share grid row i, and only the check box column
            // takes extra width.
            standardChannelPanel.add(cb, makeGridBagConstraints(0, i, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, spacing, 0, spacing), 0, 0));
            standardChannelPanel.add(tools, makeGridBagConstraints(1, i, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, spacing), 0, 0));
        }
        channelScrollPane.setViewportView(standardChannelPanel);
        channelScrollPane.getViewport().setBackground(Color.white);
        // With more than six channels, the scroll pane's preferred height is six row heights and
        // its width the rows' width plus 20 pixels, so rows 23 pixels tall give 138 pixels. With
        // six or fewer, it takes the panel's own size.
        channelScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // show at most six channels before the list scrolls
        if(N > 6)
            channelScrollPane.setPreferredSize(new java.awt.Dimension(standardChannelPanel.getPreferredSize().width + 20, toolHeight * 6));

        // buttonPanel and toolsPanel stay hidden unless something is added to them; the Scale
        // button below is one such case.
        buttonPanel.setLayout(new GridBagLayout());
        buttonPanel.setVisible(false);
        toolsPanel.setLayout(new GridBagLayout());
        toolsPanel.setVisible(false);
        for(int i = 0; i < customPanels.length; i++)
        {
            customPanels[i].setVisible(false);
            customLabels[i].setVisible(false);
        }

        // channels of a sensor on an external input can be scaled linearly: the k-th scalable
        // channel has the logger's external sensor k
        externalSensorIndices = new int[N];
        // Declared final so the Scale button's listener can hand this same list to ScaleRawDialog.
        final ArrayList<OChannel> scalableChannels = new ArrayList<OChannel>();
        for(int i = 0; i < N; i++)
        {
            OChannel chan = launchParameters.getChannel(i);
            // Indexed by the channel's own number, not by i; every channel starts at -1, which
            // means no external sensor.
            externalSensorIndices[chan.getChannelNumber()] = -1;
            // The k-th scalable channel is matched only while the logger has an external sensor k.
            // Once getExternalSensor returns null the list stops growing, so every later channel
            // is tested against the same index and stays at -1. With two sensors and channels 1, 2
            // and 3 scalable, they get 0, 1 and -1. Loggers that are not OLoggerUSB leave every
            // entry at -1.
            if(logger instanceof OLoggerUSB && ((OLoggerUSB)logger).getExternalSensor(scalableChannels.size()) != null
               && chan.getMeasurementObj() != null && chan.getMeasurementObj().isScalable())
            {
                externalSensorIndices[chan.getChannelNumber()] = scalableChannels.size();
                scalableChannels.add(chan);
            }
        }
        // The Scale button appears only when at least one channel matched; it takes the next free
        // row of buttonPanel and makes the panel visible.
        if(!scalableChannels.isEmpty())
        {
            JButton scaleButton = new JButton("Scale...", ScaleRawDialog.enabledIcon);
            scaleButton.addActionListener(new ActionListener()
            {
                public final void actionPerformed(ActionEvent event)
                {
                    // ScaleRawDialog gets this dialog and the matched channels, and is built with
                    // initComponents before showWindow, in the same order used for this dialog.
                    ScaleRawDialog dialog = new ScaleRawDialog(ownerFrame, LaunchDialog.this, true, scalableChannels);
                    dialog.initComponents();
                    dialog.showWindow(false);
                }
            });
            buttonPanel.add(scaleButton, makeGridBagConstraints(0, buttonPanel.getComponentCount(), 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, spacing, spacing, spacing), 0, 0));
            buttonPanel.setVisible(true);
        }

        // logging interval
        intervalSelector = new LaunchDialog.OIntervalPanel(this, false);
        // The stored interval is rounded to whole seconds and split into hours, minutes and
        // seconds, so 3725 s gives 1 hour, 2 minutes and 5 seconds.
        int seconds = (int)Math.round(launchParameters.getLoggingInterval());
        intervalSelector.setAllValues(seconds / 3600, (seconds % 3600) / 60, seconds % 60);
        // The change listener is added after setAllValues, so filling the spinners does not call
        // jIntervalChanged; sampleIntervals is set once at the end of initComponents instead.
        intervalSelector.addChangeListener(new ChangeListener()
        {
            public final void stateChanged(ChangeEvent event)
            {
                jIntervalChanged();
            }
        });
        subIntervalSelector = new LaunchDialog.OIntervalPanel(this, true);
        subIntervalLabel.setVisible(false);
        subIntervalSelector.setVisible(false);

        // start modes
        startButtonGroup.add(immediateStartButton);
        startButtonGroup.add(customStartButton);
        startButtonGroup.add(triggeredStartButton);
        startButtonGroup.add(delayedStartButton);
        // The triggered button's text follows the logger's start hardware: push button first, then
        // coupler, then a plain trigger. The button is enabled only if the logger supports a
        // triggered start.
        if(logger.hasButton())
            triggeredStartButton.setText("Using Push Button");
        else if(logger.hasCoupler())
            triggeredStartButton.setText("Using Coupler");
        else
            triggeredStartButton.setText("On Trigger");
        triggeredStartButton.setEnabled(logger.supportsTriggeredStart());
        extraStartPanel.setLayout(new GridBagLayout());
        extraStartPanel.add(extraStartButton, makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        extraStartButton.setVisible(false);
        extraStartPanel.setVisible(false);
        delayedStartPanel = new LaunchDialog.OStartTimePanel(this);
        // Preselects the stored launch type. Now is selected for a stored triggered start on a
        // logger without that support, and for any type other than the three cases listed.
        switch(launchParameters.getLaunchType())
        {
            case OLaunchParameters.LAUNCH_NEXT_INTERVAL:
                customStartButton.setSelected(true);
                break;
            case OLaunchParameters.LAUNCH_TRIGGERED:
                if(triggeredStartButton.isEnabled())
                    triggeredStartButton.setSelected(true);
                else
                    immediateStartButton.setSelected(true);
                break;
            case OLaunchParameters.LAUNCH_DELAYED:
                delayedStartButton.setSelected(true);
                break;
            default:
                immediateStartButton.setSelected(true);
                break;
        }
        // One listener for all five start buttons keeps the date panel's enabled state in step
        // with the selection.
        ActionListener startListener = new ActionListener()
        {
            public final void actionPerformed(ActionEvent event)
            {
                jLaunchRadioButtonChangeActionPerformed();
            }
        };
        immediateStartButton.addActionListener(startListener);
        customStartButton.addActionListener(startListener);
        triggeredStartButton.addActionListener(startListener);
        delayedStartButton.addActionListener(startListener);
        extraStartButton.addActionListener(startListener);

        // The start modes stack in rows 0 to 4, and the delayed-start button shares row 3 with its
        // date and time panel.
        JPanel startPanel = new JPanel();
        startPanel.setLayout(new GridBagLayout());
        startPanel.add(immediateStartButton, makeGridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        startPanel.add(customStartButton, makeGridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        startPanel.add(triggeredStartButton, makeGridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        startPanel.add(delayedStartButton, makeGridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        startPanel.add(delayedStartPanel, makeGridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, spacing, 0, 0), 0, 0));
        startPanel.add(extraStartPanel, makeGridBagConstraints(0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        // the form
        mainPanel.setLayout(new GridBagLayout());
        // row advances after each full line. The channel list, buttonPanel and toolsPanel share
        // one row, in columns 1 to 3.
        row = 0;
        mainPanel.add(nameLabel, makeGridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, labelInsets, 0, 0));
        // A grid width of 0 is GridBagConstraints.REMAINDER, which makes each value the last cell
        // of its row.
        mainPanel.add(nameValue, makeGridBagConstraints(1, row++, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, fieldInsets, 0, 0));
        mainPanel.add(serialLabel, makeGridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, labelInsets, 0, 0));
        mainPanel.add(serialValue, makeGridBagConstraints(1, row++, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, fieldInsets, 0, 0));
        mainPanel.add(optionalComponent, makeGridBagConstraints(0, row++, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, fieldInsets, 0, 0));
        mainPanel.add(descriptionLabel, makeGridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, labelInsets, 0, 0));
        mainPanel.add(descriptionField, makeGridBagConstraints(1, row++, 0, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, fieldInsets, 0, 0));
        mainPanel.add(channelsLabel, makeGridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, labelInsets, 0, 0));
        mainPanel.add(channelScrollPane, makeGridBagConstraints(1, row, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, fieldInsets, 0, 0));
        mainPanel.add(buttonPanel, makeGridBagConstraints(2, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(spacing, spacing, spacing, 0), 0, 0));
        mainPanel.add(toolsPanel, makeGridBagConstraints(3, row++, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(spacing, 0, spacing, 0), 0, 0));
        for(int i = 0; i < customPanels.length; i++)
        {
            mainPanel.add(customLabels[i], makeGridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, labelInsets, 0, 0));
            mainPanel.add(customPanels[i], makeGridBagConstraints(1, row++, 0, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, fieldInsets, 0, 0));
        }
        mainPanel.add(batteryOptionsPanel, makeGridBagConstraints(1, row++, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        mainPanel.add(intervalLabel, makeGridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, labelInsets, 0, 0));
        mainPanel.add(intervalSelector, makeGridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, fieldInsets, 0, 0));
        mainPanel.add(intervalNoteLabel, makeGridBagConstraints(2, row++, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(spacing, spacing, spacing, 0), 0, 0));
        mainPanel.add(subIntervalLabel, makeGridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, labelInsets, 0, 0));
        mainPanel.add(subIntervalSelector, makeGridBagConstraints(1, row++, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, fieldInsets, 0, 0));
        mainPanel.add(durationLabel, makeGridBagConstraints(1, row++, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, fieldInsets, 0, 0));
        // The start label gets four pixels more top inset than the other labels.
        mainPanel.add(startLabel, makeGridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(spacing + 4, 0, spacing, spacing), 0, 0));
        mainPanel.add(startPanel, makeGridBagConstraints(1, row++, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, fieldInsets, 0, 0));

        // Start, Cancel and Help
        deployNotesButton.setVisible(false);
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new GridBagLayout());
        bottomPanel.add(helpButton, makeGridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        bottomPanel.add(cancelButton, makeGridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, spacing), 0, 0));
        bottomPanel.add(launchButton, makeGridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // Cancel takes whichever preferred size is wider, judged by width alone, and Start then
        // copies it, so both buttons end up the same size.
        cancelButton.setPreferredSize(launchButton.getPreferredSize().width > cancelButton.getPreferredSize().width
                                      ? launchButton.getPreferredSize() : cancelButton.getPreferredSize());
        launchButton.setPreferredSize(cancelButton.getPreferredSize());

        // mainPanel takes all extra space, while bottomPanel stays at the bottom and stretches
        // only sideways.
        this.getContentPane().add(mainPanel, makeGridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(paddingNorth, paddingWest, ibs, paddingEast), 0, 0));
        this.getContentPane().add(bottomPanel, makeGridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0, paddingWest, paddingSouth, paddingEast), 0, 0));
        // Enter in the dialog presses Start.
        this.getRootPane().setDefaultButton(launchButton);

        launchButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent event)
            {
                jButtonLaunchActionPerformed();
            }
        });
        cancelButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent event)
            {
                // Only Cancel writes this line to the system log; closing with the window's close
                // box does not.
                messageLogger.writeLoggingMessage("Launch cancelled");
                thisWindowClosing();
            }
        });
        helpButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent event)
            {
                ownerFrame.showWebHelp(getHelpWebPage());
            }
        });
        this.addWindowListener(new WindowAdapter()
        {
            public final void windowClosing(WindowEvent event)
            {
                thisWindowClosing();
            }
        });

        // The closing updates run in a set order. The interval comes first, then the units, then
        // updateTools, which may tick derived channels and enables Start. Capacity is then worked
        // out from the final ticks, the duration from capacity and interval, and last the date
        // panel's enabled state from the preselected start mode.
        sampleIntervals[0] = intervalSelector.getInterval();
        updateChannelAttrs();
        updateTools();
        updateSampleCapacity();
        updateDuration();
        jLaunchRadioButtonChangeActionPerformed();
    }

    /**
     * The panel of the given custom row (0 under the channels, 1 below it); hidden until a variant
     * fills and shows it.
     */
    public JPanel getCustomPanel(int index)
    {
        // index must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
        return customPanels[index];
    }

    /**
     * The label in front of the given custom row.
     */
    public JLabel getCustomLabel(int index)
    {
        return customLabels[index];
    }

    /**
     * Turns the logging interval entry on or off; strReason says why it is off (empty for none).
     */
    public void enableLoggingInterval(boolean bEnable, String strReason)
    {
        // Disabling keeps the spinners' values. verifyUserSelections then skips the
        // at-least-one-second check, but getUserSelections still writes the interval.
        intervalSelector.setEnabled(bEnable);
        intervalLabel.setEnabled(bEnable);
        intervalNoteLabel.setText(strReason);
    }

    /**
     * @return how many samples fit in the logger's memory with the selected channels
     */
    public int getMaxSamples()
    {
        // sampleCapacity is a long, so values above Integer.MAX_VALUE are capped instead of
        // wrapping.
        return (int)Math.min(sampleCapacity[0], Integer.MAX_VALUE);
    }

    /**
     * Redraws the tool slots of each channel: its units.
     */
    protected void updateChannelAttrs()
    {
        // Walks toolPanels by index and reads component 0 of each, which initComponents makes the
        // units label; a component inserted before it would be cast and overwritten instead.
        for(int i = 0; i < toolPanels.size(); i++)
        {
            OChannel chan = launchParameters.getChannel(i);
            JLabel unitsLabel = (JLabel)toolPanels.get(i).getComponent(0);
            try
            {
                unitsLabel.setText(chan.getCurrentUnit());
            }
            catch(NullPointerException e)
            {
                // a channel without a measurement has no units
                unitsLabel.setText("");
            }
        }
    }

    /**
     * Follows the channel selection: channels worked out from others are on when all their
     * source channels are, and Start needs at least one channel.
     */
    protected void updateTools()
    {
        // Counts the ticked boxes, including derived channels once they have been set from their
        // sources.
        int selected = 0;
        for(int i = 0; i < channelCheckBoxes.size(); i++)
        {
            OChannel chan = launchParameters.getChannel(i);
            JCheckBox cb = channelCheckBoxes.get(i);
            // A derived channel with sources is ticked exactly when every source is: one made from
            // channels 0 and 1 is ticked when both are and cleared if either is off. Source
            // indices beyond the list do not count against it.
            if(!chan.isReal() && chan.getSecondaryChannelCount() > 0)
            {
                boolean allSources = true;
                for(int j = 0; j < chan.getSecondaryChannelCount(); j++)
                {
                    int source = chan.getSecondaryChannelIndex(j);
                    if(source < channelCheckBoxes.size() && !channelCheckBoxes.get(source).isSelected())
                        allSources = false;
                }
                // setSelected does not fire an ActionEvent, so this does not loop back into
                // jChannelCheckBoxActionPerformed.
                cb.setSelected(allSources);
            }
            if(cb.isSelected())
                selected++;
        }
        // With nothing ticked, Start is disabled.
        launchButton.setEnabled(selected > 0);
    }

    /**
     * Works out sampleCapacity from the free memory and the bits one sample of the selected
     * channels takes; event and state channels and those worked out from others take none.
     */
    void updateSampleCapacity()
    {
        int bits = 0;
        for(int i = 0; i < channelCheckBoxes.size(); i++)
        {
            OChannel chan = launchParameters.getChannel(i);
            int id = chan.getChanIdentifier();
            // Adds the bit size of each ticked real channel, leaving out channel identifiers 9 and
            // 10.
            if(channelCheckBoxes.get(i).isSelected() && chan.isReal() && id != 9 && id != 10)
                bits += chan.getBitSize();
        }
        // USB loggers use their potential header size in place of the parameters' header size.
        int headerSize = launchParameters.getHeaderSize();
        if(logger instanceof OLoggerUSB)
            headerSize = ((OLoggerUSB)logger).getPotentialHeaderSize();
        // Capacity is the free bytes times 8 divided by the bits of one sample, in long arithmetic
        // and truncated. 65536 bytes, a 256-byte header and 16 bits give 65280 * 8 / 16 = 32640
        // samples. If no bits are counted, the capacity is zero.
        if(bits > 0)
            sampleCapacity[0] = ((long)(logger.getMemorySize() - headerSize) * 8) / bits;
        else
            sampleCapacity[0] = 0;
    }

    /**
     * Shows how long the logger can log before its memory is full.
     */
    public void updateDuration()
    {
        // Without a capacity, or with a zero interval, the label holds a single space.
        if(sampleCapacity[0] <= 0 || sampleIntervals[0] <= 0)
        {
            durationLabel.setText(" ");
            return;
        }
        // The span is capacity times interval: 32640 samples at 60 s give 1958400 s, shown as
        // "Duration: 3 weeks 1 day (32640 samples)".
        durationLabel.setText("Duration: " + formatDuration(sampleCapacity[0] * sampleIntervals[0])
                              + " (" + sampleCapacity[0] + " samples)");
    }

    /**
     * A time span in words, to the two largest units: 90061 s gives "1 day 1 hour".
     */
    static String formatDuration(double dblSeconds)
    {
        // The fraction is dropped first; a year counts as 365 days, and months are not used.
        long seconds = (long)dblSeconds;
        long[] unitSeconds = { 86400 * 365, 86400 * 7, 86400, 3600, 60, 1 };
        String[] unitNames = { "year", "week", "day", "hour", "minute", "second" };
        StringBuffer text = new StringBuffer();
        int parts = 0;
        for(int i = 0; i < unitSeconds.length && parts < 2; i++)
        {
            long count = seconds / unitSeconds[i];
            // Once the first nonzero unit is found, the next unit counts as the second part even
            // when it is zero. So 86460 s, one day and one minute, gives just "1 day", because the
            // empty hour slot uses up the second part.
            if(count > 0 || (parts > 0))
            {
                if(count > 0)
                {
                    if(text.length() > 0)
                        text.append(' ');
                    // The plural s is added only when count is not 1.
                    text.append(count).append(' ').append(unitNames[i]).append(count == 1 ? "" : "s");
                }
                seconds -= count * unitSeconds[i];
                parts++;
            }
        }
        // Below one second nothing is written, so the result is "0 seconds".
        return text.length() > 0 ? text.toString() : "0 seconds";
    }

    void jChannelCheckBoxActionPerformed()
    {
        // updateTools runs first because capacity reads the ticks it may change, and duration
        // reads the capacity.
        updateTools();
        updateSampleCapacity();
        updateDuration();
    }

    void jIntervalChanged()
    {
        // An interval edit changes only the duration; capacity depends on the channels, not on the
        // interval.
        sampleIntervals[0] = intervalSelector.getInterval();
        updateDuration();
    }

    /**
     * Follows the start mode: the date and time are only used for a delayed start.
     */
    public void jLaunchRadioButtonChangeActionPerformed()
    {
        delayedStartPanel.setEnabled(delayedStartButton.isSelected());
    }

    /**
     * @return the launch type of the selected start button
     */
    int getSelectedLaunchType()
    {
        // Checked in this order, falling back to Now when none of the others is selected; the hold
        // button maps to this class's LAUNCH_ON_HOLD.
        if(customStartButton.isSelected())
            return OLaunchParameters.LAUNCH_NEXT_INTERVAL;
        if(triggeredStartButton.isSelected())
            return OLaunchParameters.LAUNCH_TRIGGERED;
        if(delayedStartButton.isSelected())
            return OLaunchParameters.LAUNCH_DELAYED;
        if(extraStartButton.isSelected())
            return LAUNCH_ON_HOLD;
        return OLaunchParameters.LAUNCH_NOW;
    }

    /**
     * Writes the user's choices into the logger's launch parameters.
     */
    public OLaunchParameters getUserSelections()
    {
        // The description is trimmed, and each channel's enabled flag is set from its box by
        // index, derived channels included.
        launchParameters.setLaunchDescription(descriptionField.getText().trim());
        for(int i = 0; i < channelCheckBoxes.size(); i++)
            launchParameters.getChannel(i).setEnabled(channelCheckBoxes.get(i).isSelected());
        // The interval written is the spinners' whole seconds, even when the entry is disabled.
        launchParameters.setLoggingInterval(intervalSelector.getInterval());
        int launchType = getSelectedLaunchType();
        launchParameters.setLaunchType(launchType);
        // For a delayed start, the delay is measured from the moment this runs, so a start 90.5 s
        // ahead writes 90.
        if(launchType == OLaunchParameters.LAUNCH_DELAYED)
        {
            Calendar start = delayedStartPanel.getStartTime();
            launchParameters.setStartTime(start);
            launchParameters.setDelay(getDelaySeconds(start, Calendar.getInstance()));
        }
        else
        {
            // Every other type clears the start time and delay, so no earlier delayed-start values
            // stay in the parameters.
            launchParameters.setStartTime(null);
            launchParameters.setDelay(0);
        }
        return launchParameters;
    }

    /**
     * Checks the entries before a launch and tells the user what is wrong.
     * @return true if the launch can go on
     */
    boolean verifyUserSelections()
    {
        // Only the first problem found is shown, in this order: bad interval text, then an
        // interval under one second while the entry is enabled. For a delayed start it then checks
        // for bad date or time text and for a start that is not in the future.
        String message = null;
        if(intervalSelector.isBadValue())
            message = "The logging interval is not a valid time.";
        else if(intervalSelector.isEnabled() && intervalSelector.getInterval() < 1)
            message = "The logging interval must be at least one second.";
        else if(getSelectedLaunchType() == OLaunchParameters.LAUNCH_DELAYED)
        {
            if(delayedStartPanel.isBadValue())
                message = "The delayed start date or time is not valid.";
            else if(getDelaySeconds(delayedStartPanel.getStartTime(), Calendar.getInstance()) <= 0)
                message = "The delayed start time has already passed.  Choose a later time.";
        }
        if(message != null)
        {
            JOptionPane.showMessageDialog(this, message, "Launch", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Start: checks the entries, shows the model's prelaunch warnings (Cancel there leaves the
     * logger as it was), then launches.
     */
    public void jButtonLaunchActionPerformed()
    {
        if(!verifyUserSelections())
            return;

        int launchType = getSelectedLaunchType();
        boolean[] waitOrLaunch = new boolean[2];
        // The model is told whether logging waits (delayed or triggered) or begins at launch (now
        // or next interval); the hold type sets neither flag.
        waitOrLaunch[0] = (launchType == OLaunchParameters.LAUNCH_DELAYED || launchType == OLaunchParameters.LAUNCH_TRIGGERED);
        waitOrLaunch[1] = (launchType == OLaunchParameters.LAUNCH_NOW || launchType == OLaunchParameters.LAUNCH_NEXT_INTERVAL);
        // A null array means no warnings. Otherwise each message number is shown in turn, and
        // anything but OK stops the launch and logs which warning ended it.
        int[] warnings = logger.getPrelaunchWarning(waitOrLaunch);
        if(warnings != null)
        {
            for(int i = 0; i < warnings.length; i++)
            {
                int answer = JOptionPane.showConfirmDialog(this, UIMessageLibrary.getMessage(warnings[i]),
                                                           "Launch Warning", JOptionPane.OK_CANCEL_OPTION,
                                                           JOptionPane.WARNING_MESSAGE);
                if(answer != JOptionPane.OK_OPTION)
                {
                    messageLogger.writeLoggingMessage("Launch cancelled at prelaunch warning " + warnings[i]);
                    return;
                }
            }
        }

        // The selections are written before closing and launching, because launchLogger hands on
        // launchParameters as it stands at that moment.
        getUserSelections();
        thisWindowClosing();
        launchLogger();
    }

    /**
     * Hands the launch parameters to the progress dialog, which starts the logger; a second
     * thread waits for the end of the launch and reports an error.
     */
    void launchLogger()
    {
        // The modal progress dialog gets the same parameter object.
        LaunchProgressDialog progress = new LaunchProgressDialog(ownerFrame, true, launchParameters);
        try
        {
            progress.initComponents();
        }
        catch(Exception e)
        {
            // If the progress dialog cannot be built, the stack trace goes to the system log and
            // nothing is launched; this dialog is already closed by then.
            OSwingUtilities.printStackTrace(e, messageLogger);
            progress.dispose();
            return;
        }
        // The completion thread runs in the frame's thread group and follows the progress dialog
        // through its messenger.
        final Thread completion = new Thread(ownerFrame.getThreadGroup(),
                                             new LaunchProgressDialog$TestForCompletion(progress, progress.getOMessenger()));
        completion.setName("Launch Completion Thread");
        // started once the modal dialog shows, so that its closing is not lost before it is up
        SwingUtilities.invokeLater(new Runnable()
        {
            public final void run()
            {
                completion.start();
            }
        });
        progress.showWindow(false);
    }

    /**
     * Seconds from now until start, rounded down; zero or less once start has passed.
     */
    static int getDelaySeconds(Calendar start, Calendar now)
    {
        // The millisecond difference is divided by 1000 in integer arithmetic, which truncates
        // toward zero: 1500 ms gives 1 and -500 ms gives 0. The int result holds at most about 68
        // years of seconds.
        return (int)((start.getTimeInMillis() - now.getTimeInMillis()) / 1000);
    }

    /**
     * The date of one value with the time of day of the other, to the second: the delayed start
     * as the date picker and the time spinner give it.
     */
    static Calendar getStartTime(Date date, Date timeOfDay)
    {
        // Both Calendars use the default time zone, so the local hour, minute and second are
        // copied. A date picked at any hour with a spinner time of 14:30:15 gives that day at
        // 14:30:15.000.
        Calendar start = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        start.setTime(date);
        time.setTime(timeOfDay);
        start.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        start.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        start.set(Calendar.SECOND, time.get(Calendar.SECOND));
        start.set(Calendar.MILLISECOND, 0);
        return start;
    }

    public String getHelpWebPage()
    {
        // The page name the Help button hands to the frame's showWebHelp.
        return "Launch_window.htm";
    }

    public void thisWindowClosing()
    {
        // Disposes first, then calls the inherited finalizeMe; Cancel, the close box and Start all
        // end here.
        dispose();
        finalizeMe();
    }

    //*****************************************************************************
    // Interval entry: hours, minutes and seconds
    //*****************************************************************************
    /**
     * Hours, minutes and seconds spinners; the sub-interval of the station loggers also has a
     * check box that turns it on. Relays the spinners' verify events.
     */
    static class OIntervalPanel extends LaunchDialog$OVerifyEventPanel
    {
        JCheckBox       enableCheckBox = new JCheckBox();
        /**
         * Hours run 0 to 99, and minutes and seconds 0 to 59, so the largest interval is 99*3600 +
         * 59*60 + 59 = 359999 s.
         */
        OSpinner        hourSpinner = new OSpinner(new SpinnerNumberModel(0, 0, 99, 1));
        OSpinner        minuteSpinner = new OSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        OSpinner        secondSpinner = new OSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        /**
         * The panel's own enabled state, kept so that ticking the check box cannot turn the
         * spinners on while the panel is disabled.
         */
        boolean         enabled = true;

        OIntervalPanel(LaunchDialog dialog, boolean bWithCheckBox)
        {
            super(dialog);
            // Forwards each spinner's verify event to this panel's listeners, so callers listen to
            // the panel rather than the three spinners.
            OVerifyListener relay = new OVerifyListener()
            {
                public final void verified(OVerifyEvent event)
                {
                    fireVerifyEvent(event);
                }
            };
            setLayout(new GridBagLayout());
            int col = 0;
            if(bWithCheckBox)
            {
                enableCheckBox.addActionListener(new ActionListener()
                {
                    public final void actionPerformed(ActionEvent event)
                    {
                        setSpinnersEnabled(enabled && enableCheckBox.isSelected());
                    }
                });
                add(enableCheckBox, makeGridBagConstraints(col++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, spacing), 0, 0));
            }
            OSpinner[] spinners = { hourSpinner, minuteSpinner, secondSpinner };
            String[] units = { UIMessageLibrary.getMessage(845), UIMessageLibrary.getMessage(847), UIMessageLibrary.getMessage(849) };
            for(int i = 0; i < spinners.length; i++)
            {
                spinners[i].addVerifyListener(relay);
                ((JSpinner.DefaultEditor)spinners[i].getEditor()).getTextField().setColumns(2);
                add(spinners[i], makeGridBagConstraints(col++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, smallGap), 0, 0));
                add(new JLabel(units[i]), makeGridBagConstraints(col++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, spacing), 0, 0));
            }
            // The check box's own visible flag marks a panel built with it. setAllValues and
            // setEnabled test isVisible, which stays true even while the whole panel is hidden.
            enableCheckBox.setVisible(bWithCheckBox);
            // With a check box, the spinners start off until it is ticked.
            if(bWithCheckBox)
                setSpinnersEnabled(false);
        }

        /**
         * @return the interval in seconds
         */
        public int getInterval()
        {
            // 1 h 2 min 5 s gives 3725. The sum counts whatever the spinners hold, even when they
            // are disabled.
            return ((Number)hourSpinner.getValue()).intValue() * 3600
                   + ((Number)minuteSpinner.getValue()).intValue() * 60
                   + ((Number)secondSpinner.getValue()).intValue();
        }

        /**
         * Sets the spinners; with the check box, a non-zero interval also ticks it.
         */
        public void setAllValues(int hours, int minutes, int seconds)
        {
            hourSpinner.setValue(new Integer(hours));
            minuteSpinner.setValue(new Integer(minutes));
            secondSpinner.setValue(new Integer(seconds));
            // Only a panel with a check box ticks it: a total above zero ticks it and all zeros
            // clear it. The spinners then follow both the tick and the panel's enabled flag.
            if(enableCheckBox.isVisible())
            {
                enableCheckBox.setSelected(hours + minutes + seconds > 0);
                setSpinnersEnabled(enabled && enableCheckBox.isSelected());
            }
        }

        public boolean isBadValue()
        {
            // True when any of the three spinners reports bad text.
            return hourSpinner.getBadSpinnerValue() || minuteSpinner.getBadSpinnerValue()
                   || secondSpinner.getBadSpinnerValue();
        }

        public void addChangeListener(ChangeListener listener)
        {
            // The listener is attached to each spinner, so one edit gives one event and
            // setAllValues can give up to three.
            hourSpinner.addChangeListener(listener);
            minuteSpinner.addChangeListener(listener);
            secondSpinner.addChangeListener(listener);
        }

        public void setEnabled(boolean bEnabled)
        {
            // The panel's flag is stored before the spinners are updated, and without a tick in
            // the check box the spinners stay off.
            super.setEnabled(bEnabled);
            enabled = bEnabled;
            enableCheckBox.setEnabled(bEnabled);
            setSpinnersEnabled(bEnabled && (!enableCheckBox.isVisible() || enableCheckBox.isSelected()));
        }

        void setSpinnersEnabled(boolean bEnabled)
        {
            hourSpinner.setEnabled(bEnabled);
            minuteSpinner.setEnabled(bEnabled);
            secondSpinner.setEnabled(bEnabled);
        }
    }

    //*****************************************************************************
    // Delayed start: date picker, time spinner and a clock showing the time
    //*****************************************************************************
    static class OStartTimePanel extends LaunchDialog$OVerifyEventPanel
    {
        /**
         * The picker holds the day, timeSpinner the time of day, and clock draws that time.
         */
        ODatePicker     datePicker = new ODatePicker();
        OSpinner        timeSpinner;
        ClockIcon       clock = new ClockIcon();

        OStartTimePanel(LaunchDialog dialog)
        {
            super(dialog);
            OVerifyListener relay = new OVerifyListener()
            {
                public final void verified(OVerifyEvent event)
                {
                    fireVerifyEvent(event);
                }
            };

            // default start: the next whole hour
            Calendar start = Calendar.getInstance();
            // Next whole hour: at 10:20 this gives 11:00 the same day, and at 23:20 the hour added
            // rolls into the next day, which the date picker then shows.
            start.add(Calendar.HOUR_OF_DAY, 1);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            datePicker.setSelectedDate(start.getTime());

            // the spinner holds a time of day, from midnight to the last second of the day that
            // the time format parses a typed time into (1 January 1970)
            Calendar dayStart = Calendar.getInstance();
            // clear() leaves every field at its default, the start of the day that typed times
            // parse into. The spinner starts at the default start's hour, with minutes and seconds
            // zero.
            dayStart.clear();
            Calendar startTime = (Calendar)dayStart.clone();
            startTime.set(Calendar.HOUR_OF_DAY, start.get(Calendar.HOUR_OF_DAY));
            Calendar dayEnd = (Calendar)dayStart.clone();
            // One day later minus one second gives 23:59:59 as the upper bound.
            dayEnd.add(Calendar.DAY_OF_MONTH, 1);
            dayEnd.add(Calendar.SECOND, -1);
            // Calendar.MINUTE is passed as the field the spinner steps.
            timeSpinner = new OSpinner(new OSpinnerDateModel(startTime.getTime(), dayStart.getTime(), dayEnd.getTime(), Calendar.MINUTE));
            SimpleDateFormat timeFormat = ((JSpinner.DateEditor)timeSpinner.getEditor()).getFormat();
            // The editor's format takes the default locale's medium time pattern, and the value is
            // then set again so the text field shows it in that pattern.
            timeFormat.applyPattern(((SimpleDateFormat)DateFormat.getTimeInstance(DateFormat.MEDIUM)).toPattern());
            ((JSpinner.DateEditor)timeSpinner.getEditor()).getTextField().setValue(startTime.getTime());
            ((JSpinner.DateEditor)timeSpinner.getEditor()).getTextField().setColumns(8);

            // The icon paints a 24 by 24 face: a white circle with a dark grey outline, or a light
            // grey one when the clock is disabled. ClockIcon is given the time through setTime.
            clock.setIcon(new Icon()
            {
                public int getIconWidth()
                {
                    return 24;
                }

                public int getIconHeight()
                {
                    return 24;
                }

                public void paintIcon(Component c, Graphics g, int x, int y)
                {
                    Graphics2D g2d = (Graphics2D)g;
                    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    g2d.setColor(Color.white);
                    g2d.fillOval(x + 1, y + 1, 22, 22);
                    g2d.setColor(c.isEnabled() ? Color.darkGray : Color.lightGray);
                    g2d.setStroke(new BasicStroke(1.5f));
                    g2d.drawOval(x + 1, y + 1, 22, 22);
                }
            });
            clock.setTime(start);

            datePicker.addVerifyListener(relay);
            timeSpinner.addVerifyListener(relay);
            timeSpinner.addChangeListener(new ChangeListener()
            {
                public final void stateChanged(ChangeEvent event)
                {
                    // Each spinner change copies the time of day into the clock and repaints it.
                    Calendar time = Calendar.getInstance();
                    time.setTime((Date)timeSpinner.getValue());
                    clock.setTime(time);
                    clock.repaint();
                }
            });

            setLayout(new GridBagLayout());
            add(datePicker, makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, spacing), 0, 0));
            add(timeSpinner, makeGridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, spacing), 0, 0));
            add(clock, makeGridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        }

        /**
         * @return the chosen start: the picker's date at the spinner's time of day
         */
        public Calendar getStartTime()
        {
            // The date comes from the picker and the time of day from the spinner, combined by
            // LaunchDialog.getStartTime.
            return LaunchDialog.getStartTime(datePicker.getSelectedDate(), (Date)timeSpinner.getValue());
        }

        public boolean isBadValue()
        {
            return datePicker.getBadDateValue() || timeSpinner.getBadSpinnerValue();
        }

        public void setEnabled(boolean bEnabled)
        {
            // The clock is repainted because its outline colour depends on its enabled state.
            super.setEnabled(bEnabled);
            datePicker.setEnabled(bEnabled);
            timeSpinner.setEnabled(bEnabled);
            clock.setEnabled(bEnabled);
            clock.repaint();
        }
    }
}
