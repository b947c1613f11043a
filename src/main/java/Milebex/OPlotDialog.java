package Milebex;

import Graphing.PlotControl;

import RalreVan.OChannel;
import RalreVan.ODataSet;
import RalreVan.OEvent;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Plot setup for a data set: the channels to plot as series and the units of each, the logger
 * event types to show, and the GMT offset the plot shows times at. The Data Assistants that fit
 * the data set are offered as well; one that runs adds its channels to the data set, and they
 * are listed as series too. Plot hands the choices, as an <code>OPlotParameters</code>, to the
 * plot manager, which opens the plot.
 */
public class OPlotDialog extends ODialog
{
    JButton plotButton = new JButton("Plot");
    JButton cancelButton = new JButton("Cancel");
    JButton processButton = new JButton("Process...");
    JLabel promptLabel = new JLabel("Select the series to plot and their units");
    JPanel seriesPanel = new JPanel();
    JScrollPane scrollPane = new JScrollPane(seriesPanel);
    JPanel eventsPanel = new JPanel();
    JComboBox offsetCombo = new JComboBox();
    JPanel offsetPanel = new JPanel();
    JList assistantList;
    JPanel assistantsPanel = new JPanel();

    MilebexFrame frame = null;
    ODataSet dataSet = null;
    String strTitle;
    String strTempFile;
    int iType;
    /**
     * One entry per channel of the data set, in channel order: its check box and its unit
     * combo (null for a channel with a single unit), or null for a channel without data.
     */
    ArrayList seriesBoxes = new ArrayList();
    ArrayList unitCombos = new ArrayList();
    /** The event types of the data set (Integer), in order of appearance, and a box for each. */
    ArrayList allEventTypes = new ArrayList();
    ArrayList eventBoxes = new ArrayList();
    /** The Data Assistants that can run on the data set. */
    Vector assistants = new Vector();
    /** The data set's own GMT offset in minutes, at its first sample. */
    int gmtOffset = 0;
    OPlotParameters plotParameters = null;
    boolean okClicked = false;

    static int gap = 3;

    /** Constructor.
      * @param  frame The main window.
      * @param  dataSet The data read out or imported.
      * @param  strTitle Title of the plot ("UntitledN*" for unsaved data).
      * @param  strTempFile Temporary file behind unsaved data, or null.
      * @param  iType Kind of data file (0 USB logger file, 5 serial logger file).
      */
    public OPlotDialog(MilebexFrame frame, ODataSet dataSet, String strTitle, String strTempFile, int iType)
    {
	super(frame, "Plot Setup", true);
	this.frame = frame;
	this.dataSet = dataSet;
	this.strTitle = strTitle;
	this.strTempFile = strTempFile;
	this.iType = iType;
	getRootPane().setDefaultButton(plotButton);
	try {
	    initComponents();
	}
	catch (Exception e) {
	    OSwingUtilities.printStackTrace(e, frame.getOnsetSystem());
	}
    }

    public void initComponents() throws Exception
    {
	Container allContent = getContentPane();
	int row = 0;

	// Series: one row per channel with data
	seriesPanel.setBackground(Color.white);
	seriesPanel.setLayout(new GridBagLayout());
	seriesPanel.add(headerLabel("Series"), makeGridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(gap, gap, gap, gap), 30, 0));
	seriesPanel.add(headerLabel("Measurement"), makeGridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(gap, gap, gap, gap), 30, 0));
	seriesPanel.add(headerLabel("Units"), makeGridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(gap, gap, gap, gap), 10, 0));
	addChannelRows();
	allContent.add(promptLabel, makeGridBagConstraints(0, row, 0, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(topMargin, leftMargin, gap, rightMargin), 0, 0));
	allContent.add(scrollPane, makeGridBagConstraints(0, ++row, 0, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(gap, leftMargin, gap, rightMargin), 0, 0));

	// Events: one box per event type, named by its first event
	ArrayList events = dataSet.getEvents();
	eventsPanel.setLayout(new BoxLayout(eventsPanel, BoxLayout.Y_AXIS));
	eventsPanel.setBorder(OSwingUtilities.createTitledBorder("Events", Color.gray, promptLabel.getFont().getSize()));
	for (int i = 0; i < events.size(); i++) {
	    OEvent event = (OEvent)events.get(i);
	    Integer type = Integer.valueOf(event.getEventType());
	    if (allEventTypes.contains(type))
		continue;
	    allEventTypes.add(type);
	    JCheckBox box = new JCheckBox((event.getDescription() != null) ? event.getDescription() : "Event " + type);
	    box.setSelected(true);
	    eventBoxes.add(box);
	    eventsPanel.add(box);
	}
	if (eventBoxes.size() > 0)
	    allContent.add(eventsPanel, makeGridBagConstraints(0, ++row, 0, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(gap, leftMargin, gap, rightMargin), 0, 0));

	// Time offset: half hours from GMT-12:00 to GMT+14:00, and the data set's own offset
	Calendar first = dataSet.getFirstSampleTime();
	if (first != null)
	    gmtOffset = first.getTimeZone().getOffset(first.getTimeInMillis()) / 60000;
	for (int m = -720; m <= 840; m += 15) {
	    if (m % 30 == 0 || m == gmtOffset)
		offsetCombo.addItem(gmtString(m));
	}
	offsetCombo.setSelectedItem(gmtString(gmtOffset));
	offsetPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	offsetPanel.add(new JLabel("Show times at offset: "));
	offsetPanel.add(offsetCombo);
	offsetPanel.add(new JLabel("  (data recorded at " + gmtString(gmtOffset) + ")"));
	allContent.add(offsetPanel, makeGridBagConstraints(0, ++row, 0, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap, leftMargin, gap, rightMargin), 0, 0));

	// Data Assistants that are not blocked and whose channels the data set has
	String blocked = "|" + frame.getPreferences().get("blocked_processors", "");
	for (int i = 0; i < frame.m_oProcessorList.size(); i++) {
	    OProcessor processor = (OProcessor)frame.m_oProcessorList.get(i);
	    processor.initObject(frame, frame.getUnitsPreference());
	    if (blocked.indexOf("|" + processor.getShortDescription() + "|") < 0 && processor.isProcessorUsable(dataSet))
		assistants.add(processor);
	}
	if (assistants.size() > 0) {
	    Vector names = new Vector();
	    for (int i = 0; i < assistants.size(); i++)
		names.add(((OProcessor)assistants.get(i)).getShortDescription());
	    assistantList = new JList(names);
	    assistantList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    assistantList.setSelectedIndex(0);
	    assistantList.setVisibleRowCount(Math.min(4, names.size()));
	    processButton.setToolTipText("Run the selected Data Assistant");
	    processButton.addActionListener(new java.awt.event.ActionListener() {
		    public final void actionPerformed(ActionEvent e) {
			jButtonProcessActionPerformed(e);
		    }
		});
	    assistantsPanel.setLayout(new GridBagLayout());
	    assistantsPanel.setBorder(OSwingUtilities.createTitledBorder("Data Assistants", Color.gray, promptLabel.getFont().getSize()));
	    assistantsPanel.add(new JScrollPane(assistantList), makeGridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(gap, gap, gap, gap), 0, 0));
	    assistantsPanel.add(processButton, makeGridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(gap, gap, gap, gap), 0, 0));
	    allContent.add(assistantsPanel, makeGridBagConstraints(0, ++row, 0, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(gap, leftMargin, gap, rightMargin), 0, 0));
	}

	JPanel right = new JPanel();
	right.setLayout(new FlowLayout(FlowLayout.RIGHT));
	right.add(cancelButton);
	right.add(plotButton);
	allContent.add(right, makeGridBagConstraints(0, ++row, 0, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(gap, gap, bottomMargin, rightMargin), 0, 0));

	plotButton.setToolTipText("Plot the selected series");
	plotButton.addActionListener(new java.awt.event.ActionListener() {
		public final void actionPerformed(ActionEvent e) {
		    jButtonPlotActionPerformed(e);
		}
	    });
	cancelButton.setToolTipText("Return to main application");
	cancelButton.addActionListener(new java.awt.event.ActionListener() {
		public final void actionPerformed(ActionEvent e) {
		    thisWindowClosing(null);
		}
	    });
	this.addWindowListener(new java.awt.event.WindowAdapter() {
		public final void windowClosing(WindowEvent e) {
		    thisWindowClosing(e);
		}
	    });
	fitScrollPane();
    }

    JLabel headerLabel(String text)
    {
	JLabel label = new JLabel(text);
	label.setFont(label.getFont().deriveFont(Font.BOLD, label.getFont().getSize() + 1));
	return label;
    }

    /** "GMT+hh:mm" or "GMT-hh:mm" for an offset in minutes. */
    static String gmtString(int minutes)
    {
	DecimalFormat df = new DecimalFormat("00");
	return "GMT" + (minutes < 0 ? "-" : "+") + df.format(Math.abs(minutes) / 60) + ":" + df.format(Math.abs(minutes) % 60);
    }

    /** Adds rows for the channels not yet listed (all of them at first, then an assistant's). */
    void addChannelRows()
    {
	ArrayList channels = dataSet.getChannels();
	for (int i = seriesBoxes.size(); i < channels.size(); i++) {
	    OChannel channel = (OChannel)channels.get(i);
	    if (channel.getSampleCount() == 0) {
		seriesBoxes.add(null);
		unitCombos.add(null);
		continue;
	    }
	    String description = channel.getLongDescription();
	    if (description == null || description.length() == 0)
		description = channel.getShortDescription();
	    JCheckBox box = new JCheckBox(description);
	    box.setBackground(null);
	    box.setSelected(true);
	    String measurement = (channel.getMeasurementObj() != null) ? channel.getMeasurementObj().getProp() : "";
	    String[] options = (channel.getMeasurementObj() != null) ? channel.getUnitOptions() : null;
	    JComboBox combo = null;
	    int row = i + 1;
	    seriesPanel.add(box, makeGridBagConstraints(0, row, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(gap, gap, gap, gap), 0, 0));
	    seriesPanel.add(new JLabel(measurement), makeGridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(gap, gap, gap, gap), 0, 0));
	    if (options != null && options.length > 1) {
		// the unit the channel's data are in comes first; the plot converts to another
		combo = new JComboBox(options);
		combo.setBackground(null);
		combo.setSelectedIndex(channel.getUnitIndex());
		seriesPanel.add(combo, makeGridBagConstraints(2, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(gap, gap, gap, gap), 0, 0));
	    }
	    else {
		String unit = (options != null && options.length == 1) ? options[0] : "";
		seriesPanel.add(new JLabel(unit), makeGridBagConstraints(2, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(gap, gap, gap, gap), 0, 0));
	    }
	    seriesBoxes.add(box);
	    unitCombos.add(combo);
	}
    }

    /** Caps the series list at 40% of the screen height; longer lists scroll. */
    void fitScrollPane()
    {
	scrollPane.setPreferredSize(null);
	Dimension d = scrollPane.getPreferredSize();
	int maxHeight = (int)(.4 * Toolkit.getDefaultToolkit().getScreenSize().height);
	if (d.height > maxHeight)
	    scrollPane.setPreferredSize(new Dimension(d.width + scrollPane.getVerticalScrollBar().getPreferredSize().width, maxHeight));
    }

    /**
     * Shows the dialog and, on Plot, opens the plot of the chosen series.
     * @return the new plot, or null when the user cancelled
     */
    public PlotControl showPlotSetup()
    {
	showWindow(false);
	if (!okClicked)
	    return null;
	return frame.getPlotManager().addPlotControl(dataSet, plotParameters, strTitle, strTempFile, iType, false);
    }

    /** The data set being set up; a Data Assistant adds its channels to its channel list. */
    public ODataSet getDataSet()
    {
	return dataSet;
    }

    /**
     * Runs the selected Data Assistant: it shows its own settings, takes them and processes the
     * data set; the channels it adds are listed as series to plot.
     */
    public void jButtonProcessActionPerformed(ActionEvent e)
    {
	int index = assistantList.getSelectedIndex();
	if (index < 0)
	    return;
	OProcessor processor = (OProcessor)assistants.get(index);
	frame.getOnsetSystem().writeLoggingMessage("Running Data Assistant " + processor.getShortDescription());
	processor.showDisplay(frame, this);
	processor.applyUserSelections();
	if (processor.process(this)) {
	    addChannelRows();
	    fitScrollPane();
	    pack();
	}
    }

    /** Collects the choices; at least one series or event type must be selected. */
    public void jButtonPlotActionPerformed(ActionEvent e)
    {
	ArrayList channels = dataSet.getChannels();
	boolean[] selectedChannels = new boolean[channels.size()];
	int[] selectedUnits = new int[channels.size()];
	int numChans = 0;
	for (int i = 0; i < channels.size(); i++) {
	    JCheckBox box = (JCheckBox)seriesBoxes.get(i);
	    JComboBox combo = (JComboBox)unitCombos.get(i);
	    selectedChannels[i] = box != null && box.isSelected();
	    selectedUnits[i] = (combo != null) ? combo.getSelectedIndex() : ((OChannel)channels.get(i)).getUnitIndex();
	    if (selectedChannels[i])
		numChans++;
	}
	boolean[] selectedEventTypes = new boolean[eventBoxes.size()];
	int numEventTypes = 0;
	for (int i = 0; i < eventBoxes.size(); i++) {
	    selectedEventTypes[i] = ((JCheckBox)eventBoxes.get(i)).isSelected();
	    if (selectedEventTypes[i])
		numEventTypes++;
	}
	if (numChans == 0 && numEventTypes == 0) {
	    JOptionPane.showMessageDialog(this, "Select at least one series to plot.", getTitle(), JOptionPane.ERROR_MESSAGE);
	    return;
	}
	String offset = (String)offsetCombo.getSelectedItem();
	int sign = (offset.charAt(3) == '-') ? -1 : 1;
	int shift = sign * (Integer.parseInt(offset.substring(4, 6)) * 60 + Integer.parseInt(offset.substring(7, 9)));

	plotParameters = new OPlotParameters(true, selectedChannels, selectedEventTypes, selectedUnits,
					     shift, gmtOffset, allEventTypes);
	plotParameters.setNumChansSelected(numChans);
	plotParameters.setNumEventTypesSelected(numEventTypes);
	okClicked = true;
	thisWindowClosing(null);
    }

    void thisWindowClosing(WindowEvent e)
    {
	setVisible(false);
	dispose();
    }
}
