/*
 * Edits the linear-scaling settings of a list of channels, one channel at a time. The dialog shows
 * a channel list, a checkbox that turns scaling on, a scaled name and units, and two pairs that
 * map a raw value to a scaled value. initComponents builds the layout and loads the first channel
 * through initChannelComponents. When the list selection changes, pending edits are committed and
 * validated, then written by saveChannelComponents into the channel being left, and only then is
 * the new channel loaded. OK validates and saves the current channel before disposing; Cancel only
 * disposes, so channels already saved while switching rows keep their new values.
 */
package Milebex;

import RalreVan.OChannel;
import RalreVan.OExternalSensor;
import RalreVan.OLoggerUSB;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.NumberFormatter;

public class ScaleRawDialog extends ODialog
{
	JList channelList;
	JScrollPane channelScrollPane;
	JLabel channelLabel;
	
	JCheckBox scaleChannelCheckBox;
	
	JPanel namePanel;
	JLabel scaledNameLabel;
	JTextField scaledNameField;
	
	JPanel parametersPanel;
	JLabel rawLabel;
	JLabel scaledLabel;
	JLabel unitsLabel;
	JLabel currentUnitLabel;
	JTextField scaledUnitsField;
	JLabel value1Label;
	JLabel value2Label;
	OSpinner rawSpinner1;
	OSpinner rawSpinner2;
	JFormattedTextField scaledField1;
	JFormattedTextField scaledField2;
	JLabel equals1Label;
	JLabel equals2Label;
	
	JPanel buttonPanel;
	JButton okButton;
	JButton cancelButton;
	JButton helpButton;
	
	MilebexFrame milebexFrame;
	LaunchDialog launchDialog;
	/**
	 * The caller's list of OChannel objects. Edits are written straight into these objects rather
	 * than into copies.
	 */
	ArrayList channels;
	
	/**
	 * Index of the channel whose values the editors show. During a selection change it still holds
	 * the old index until saving succeeds, and the list renderer reads it to find the row that is
	 * being edited live.
	 */
	int selectedIndex;
	/**
	 * Set to true by OK before the save attempt and to false by Cancel.
	 */
	boolean accepted;
	
	/**
	 * Icons loaded from the system class path. The renderer shows enabledIcon or disabledIcon, and
	 * enabledIcon's width is also used to widen the list.
	 */
	static final ImageIcon enabledIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/Schenkons/Scale-Enabled.png")));
	static final ImageIcon enabledTransIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/Schenkons/Scale-Enabled-Trans.png")));
	static final ImageIcon disabledIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/Schenkons/Scale-Disabled.png")));
	static final ImageIcon disabledTransIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/Schenkons/Scale-Disabled-Trans.png")));
	
	
	/**
	 * Only creates the components and keeps the references. Values, layout and listeners are added
	 * by initComponents, which relies on launchDialog and channels being set here.
	 */
	public ScaleRawDialog(MilebexFrame frame, JDialog parent, boolean modal, ArrayList channels)
	//Constructor harness
	{
		//Instantiate dialog parent constructor
		super(frame, parent, "Linear Scaling...", modal);
		
		//Instantiate components
		new JLabel();
		new JLabel();
		
		channelList = new JList();
		channelScrollPane = new JScrollPane(channelList);
		channelLabel = new JLabel();
		
		scaleChannelCheckBox = new JCheckBox();
		
		namePanel = new JPanel();
		scaledNameLabel = new JLabel();
		scaledNameField = new JTextField();
		
		parametersPanel = new JPanel();
		rawLabel = new JLabel();
		scaledLabel = new JLabel();
		unitsLabel = new JLabel();
		currentUnitLabel = new JLabel();
		scaledUnitsField = new JTextField();
		value1Label = new JLabel();
		value2Label = new JLabel();
		rawSpinner1 = new OSpinner();
		rawSpinner2 = new OSpinner();
		scaledField1 = new JFormattedTextField(new NumberFormatter());
		scaledField2 = new JFormattedTextField(new NumberFormatter());
		equals1Label = new JLabel();
		equals2Label = new JLabel();
		
		buttonPanel = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();
		helpButton = new JButton();
		
		// The first channel is the one shown first.
		selectedIndex = 0;
		accepted = false;
		
		//Get reference to parent
		try
		{
			milebexFrame = frame;
			// If parent is not a LaunchDialog, the catch logs a message and launchDialog stays
			// null.
			launchDialog = (LaunchDialog)parent;
		}
		catch (ClassCastException e)
		{
			frame.getOnsetSystem().writeLoggingMessage("Exception in ScaleRawDialog constructor - unexpected parent");
		}
		
		//Get reference to all the external launch channels.
		this.channels = channels;
	}
	
	
	/**
	 * Fills and lays out every component, loads the selected channel and attaches listeners. If
	 * the logger is not an OLoggerUSB it returns early, leaving the list empty and no listeners
	 * attached.
	 */
	public void initComponents()
	{
		//Declare local retrievals
		boolean userPreference = milebexFrame.getUnitsPreference();
		
		//Channel
		channelLabel.setVisible(true);
		channelLabel.setFont(channelLabel.getFont().deriveFont(Font.BOLD));
		channelLabel.setText("Channel:");
		
		//Set up channel list
		String channelLabels[] = new String[channels.size()];
		OLoggerUSB oLogger = null;
		try
		{
			// Both the list labels and the sensor lookups need the USB logger type.
			oLogger = (OLoggerUSB)launchDialog.logger;
		}
		catch (ClassCastException e)
		{
			return; //safety valve
		}
		
		for (int i = 0; i < channels.size(); ++i)
		{
			OChannel channel = (OChannel)channels.get(i);
			// externalSensorIndices is indexed by the zero-based channel number and gives the
			// sensor's index within the logger.
			int extSensIndex = launchDialog.externalSensorIndices[channel.getChannelNumber()];
			// The label shows a one-based channel number, so channel number 2 with a sensor named
			// "Temp" is listed as "3) Temp".
			channelLabels[i] = new StringBuffer().append((channel.getChannelNumber()+1)).append(") ").append(oLogger.getExternalSensor(extSensIndex).getName()).toString();
			//Set default values if the NaN markers still constitute the factory state.
			if (Double.isNaN(channel.getFirstRealScalingValue()))
				channel.setFirstRealScalingValue(0.0);
			if (Double.isNaN(channel.getSecondRealScalingValue()))
				channel.setSecondRealScalingValue(0.0);
		}
		channelList.setListData(channelLabels);
		channelList.setVisible(true);
		// The renderer adds an on/off scaling icon to each row.
		channelList.setCellRenderer(new _ScaleListCellRenderer()); //Changes the item displays to include the metrics indicators
		// The visible row count is kept between 3 and 8. For example, 2 channels show 3 rows, 5
		// show 5, and 12 show 8 with scrolling.
		if (channels.size() < 8)
			if (channels.size() > 3)
				channelList.setVisibleRowCount(channels.size()); //List just fits window
			else
				channelList.setVisibleRowCount(3);
		else
			channelList.setVisibleRowCount(8);
		channelList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		channelList.setSelectedIndex(selectedIndex); //Select current item
		//Set list width so as to allow for metric indicators
		Dimension dimension = channelList.getPreferredSize();
		// The list's preferred size is fixed here, widened by one icon width so the labels are not
		// clipped once the renderer adds its icon.
		channelList.setPreferredSize(new Dimension(dimension.width + enabledIcon.getIconWidth(), dimension.height));
		
		//Checkbox for enabling channels
		scaleChannelCheckBox.setVisible(true);
		scaleChannelCheckBox.setText("Scale Channel");
		
		//Scaling parameters panel
		Border border = new LineBorder(Color.LIGHT_GRAY, 1, true);
		parametersPanel.setBorder(OSwingUtilities.createTitledBorder("Parameters", Color.LIGHT_GRAY, parametersPanel.getFont().getSize()));
		scaledNameLabel.setVisible(true);
		scaledNameLabel.setText("Scaled Channel Name:");
		scaledNameField.setVisible(true);
		AbstractDocument doc = (AbstractDocument)scaledNameField.getDocument();
		// The scaled name is held by a DocumentSizeFilter of 20 and the units (below) by one of
		// 10.
		doc.setDocumentFilter(new DocumentSizeFilter(20));
		rawLabel.setVisible(true);
		rawLabel.setFont(rawLabel.getFont().deriveFont(Font.BOLD));
		rawLabel.setText("Raw");
		scaledLabel.setVisible(true);
		scaledLabel.setFont(scaledLabel.getFont().deriveFont(Font.BOLD));
		scaledLabel.setText("Scaled");
		unitsLabel.setVisible(true);
		unitsLabel.setText("Units:");
		currentUnitLabel.setVisible(true);
		currentUnitLabel.setVerticalTextPosition(JLabel.CENTER);
		// Borrowing the text field's border makes the read-only raw unit line up with the editable
		// scaled units field.
		currentUnitLabel.setBorder(scaledUnitsField.getBorder());
		scaledUnitsField.setVisible(true);
		doc = (AbstractDocument)scaledUnitsField.getDocument();
		doc.setDocumentFilter(new DocumentSizeFilter(10));
		value1Label.setVisible(true);
		value1Label.setText("Value 1:");
		value2Label.setVisible(true);
		value2Label.setText("Value 2:");
		// Six columns set the preferred width that the layout below copies to the other value
		// editors.
		scaledField1.setColumns(6);
		scaledField2.setColumns(6);
		rawSpinner1.setVisible(true);
		rawSpinner2.setVisible(true);		
		
		//Initialize all channel components from the selected channel
		initChannelComponents();		
		
		//Normalize text fields
		Dimension baseDimension = scaledField1.getPreferredSize();
		// This runs after initChannelComponents so the scaled field already has its columns and
		// value. Both spinners, the raw unit label and the units field then take its size, so
		// every cell in the grid is the same width.
		rawSpinner1.setPreferredSize(baseDimension);
		rawSpinner2.setPreferredSize(baseDimension);
		currentUnitLabel.setPreferredSize(baseDimension);
		scaledUnitsField.setPreferredSize(baseDimension);
		
		//Equals symbols
		equals1Label.setVisible(true);
		equals1Label.setText("=");
		equals2Label.setVisible(true);
		equals2Label.setText("=");
		
		//Buttons
		helpButton.setVisible(true);
		helpButton.setText("Help");
		// On the Mac the Help button shows icons with no text or border instead of the "Help"
		// label.
		if (SystemServices.m_bOnMac)
		{
			helpButton.setText("");
			helpButton.setIcon(new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_PNG))));
			helpButton.setRolloverIcon(new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_HOVER_PNG))));
			helpButton.setPressedIcon(new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_PRESSED_PNG))));
			helpButton.setBorderPainted(false);
		}
		
		cancelButton.setVisible(true);
		cancelButton.setText("Cancel");
		okButton.setVisible(true);
		okButton.setText("OK");
		// OK copies Cancel's preferred size so the two buttons come out equally wide.
		Dimension dim = cancelButton.getPreferredSize(); //make sure buttons are of equal width
		okButton.setPreferredSize(dim);
		
		//Add components to content pane
		//Names
		namePanel.setLayout(new GridBagLayout());
		// Label on the left; the name field takes the rest of the row and stretches horizontally.
		namePanel.add(scaledNameLabel, makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, 0, new Insets(0, 0, 0, 0), 0, 0));
		namePanel.add(scaledNameField, makeGridBagConstraints(1, 0, 0, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, margin, 0, 0), 0, 0));
		
		parametersPanel.setLayout(new GridBagLayout());
		// The parameters grid has column 0 for captions, 1 for raw, 2 for "=" and 3 for scaled.
		// Row 0 holds headings, row 1 units, and rows 2 and 3 the two value pairs.
		parametersPanel.add(rawLabel, makeGridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, 0, new Insets(margin, margin, margin, margin), 0, 0));
		parametersPanel.add(scaledLabel, makeGridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, 0, new Insets(margin, margin, margin, paddingEast), 0, 0));
		parametersPanel.add(unitsLabel, makeGridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, 0, new Insets(margin, margin, margin, margin), 0, 0));
		parametersPanel.add(currentUnitLabel, makeGridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, 0, new Insets(margin, margin, margin, margin), 0, 0));
		parametersPanel.add(scaledUnitsField, makeGridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, 0, new Insets(margin, margin, margin, paddingEast), 0, 0));
		parametersPanel.add(value1Label, makeGridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, 0, new Insets(margin, paddingWest, margin, margin), 0, 0));
		parametersPanel.add(rawSpinner1, makeGridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, 0, new Insets(margin, margin, margin, margin), 0, 0));
		parametersPanel.add(equals1Label, makeGridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, 0, new Insets(margin, margin, margin, margin), 0, 0));
		parametersPanel.add(scaledField1, makeGridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, 0, new Insets(margin, margin, margin, paddingEast), 0, 0));
		parametersPanel.add(value2Label, makeGridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, 0, new Insets(margin, paddingWest, paddingSouth, margin), 0, 0));
		parametersPanel.add(rawSpinner2, makeGridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, 0, new Insets(margin, margin, paddingSouth, margin), 0, 0));
		parametersPanel.add(equals2Label, makeGridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, 0, new Insets(margin, margin, paddingSouth, margin), 0, 0));
		parametersPanel.add(scaledField2, makeGridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, 0, new Insets(margin, margin, paddingSouth, paddingEast), 0, 0));
		
		buttonPanel.setLayout(new GridBagLayout());
		buttonPanel.add(cancelButton, makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, 0, new Insets(0, 0, 0, margin), 0, 0));
		buttonPanel.add(okButton, makeGridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, 0, new Insets(0, 0, 0, 0), 0, 0));
		
		//Dialog
		getContentPane().setLayout(new GridBagLayout());
		// The content pane rows are, in order: channel list, checkbox, name panel, parameters
		// panel, then Help with the OK/Cancel panel.
		getContentPane().add(channelLabel, makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, 0, new Insets(paddingNorth, paddingWest, margin + 2, margin), 0, 0));
		getContentPane().add(channelScrollPane, makeGridBagConstraints(1, 0, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(paddingNorth, 0, margin + 2, paddingEast), 0, 0));
		getContentPane().add(scaleChannelCheckBox, makeGridBagConstraints(0, 1, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, 0, new Insets(margin, paddingWest, 0, paddingEast), 0, 0));
		getContentPane().add(namePanel, makeGridBagConstraints(0, 2, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, paddingWest + margin, margin, paddingEast), 0, 0));
		getContentPane().add(parametersPanel, makeGridBagConstraints(0, 3, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, paddingWest, margin, paddingEast), 0, 0));
		getContentPane().add(helpButton, makeGridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, 0, new Insets(margin, paddingWest, paddingSouth, margin), 0, 0));
		getContentPane().add(buttonPanel, makeGridBagConstraints(1, 4, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, 0, new Insets(margin, paddingWest, paddingSouth, paddingEast), 0, 0));
	
		//Listeners and other active components
		channelList.addListSelectionListener(new ListSelectionListener()
				{
					public final void valueChanged(ListSelectionEvent e)
					{
						// Also fires for selections made in code, such as the reselect in
						// saveChannelComponents, so the handler guards against that.
						ScaleRawDialog.this.jListChannelsValueChanged(e);
					}
				});
		scaleChannelCheckBox.addActionListener(new ActionListener()
				{
					public final void actionPerformed(ActionEvent e)
					{
						ScaleRawDialog.this.jcbEnableActionPerformed(e);
					}
				});
		okButton.addActionListener(new ActionListener()
				{
					public final void actionPerformed(ActionEvent e)
						{
							ScaleRawDialog.this.jButtonOKActionPerformed(e);
						}
				});
		cancelButton.addActionListener(new ActionListener()
                {
    			public final void actionPerformed(ActionEvent e)
          			{
    					ScaleRawDialog.this.jButtonCancelActionPerformed(e);
    				}
                });
        helpButton.addActionListener(new ActionListener()
                {
                public final void actionPerformed(ActionEvent e)
                    {
                        ScaleRawDialog.this.jButtonHelpActionPerformed(e);
                    }
                });
		// Closing the window goes through the same logging and dispose path as the buttons.
		addWindowListener(new WindowAdapter()
                {
    			public final void windowClosing(WindowEvent e)
      			{
    					ScaleRawDialog.this.thisWindowClosing(e);
    				}
                });
	}
	
	//Assign a unique and context-sensitive help page.
	public String getHelpWebPage()
    {
		// The page name passed to milebexFrame.showWebHelp by the Help button.
		return "scaling.htm";
	}
	
	/* Reads and displays the values of this OChannel */
	protected void initChannelComponents()
	{
		// Loads every editor from the channel at selectedIndex, so selectedIndex must already
		// point at the channel to show.
		OChannel channel = (OChannel)channels.get(selectedIndex);
		OLoggerUSB oLogger = null;
		try
		{
			// Without the USB logger no sensor can be looked up, so nothing is refreshed.
			oLogger = (OLoggerUSB)launchDialog.logger;
		}
		catch (ClassCastException e)
		{
			return; //safety valve
		}
		// The sensor gives the unit, display format and working range used below.
		OExternalSensor extSensor = oLogger.getExternalSensor(launchDialog.externalSensorIndices[channel.getChannelNumber()]);

		//Refresh panel fields based on selected channel
		boolean internalsEnabled = channel.isLinearScaled();
		// The checkbox state also decides whether each editor is enabled.
		scaleChannelCheckBox.setSelected(internalsEnabled);
		scaledNameField.setEnabled(internalsEnabled);
		String name = channel.getScaledChannelName(); //possibility of null or blank string
		// A null or empty stored name shows "Scaled Series" instead.
		if (name == null || name.equals(""))
			scaledNameField.setText("Scaled Series");
		else
			scaledNameField.setText(name);
		// Selecting all the text lets the first keystroke replace the default.
		scaledNameField.setSelectionStart(0);
		scaledNameField.setSelectionEnd(scaledNameField.getText().length());
		scaledUnitsField.setEnabled(internalsEnabled);
		String unit = channel.getScaledUnits(); //possibility of null or blank string
		if (unit == null || unit.equals(""))
			scaledUnitsField.setText("units");
		else
			scaledUnitsField.setText(unit);
		scaledUnitsField.setSelectionStart(0);
		scaledUnitsField.setSelectionEnd(scaledUnitsField.getText().length());
		// The leading space pads the raw unit inside its bordered label.
		currentUnitLabel.setText(new StringBuffer().append(" ").append(extSensor.getOMeasurement().getCurrentUnit()).toString());
		scaledField1.setEnabled(internalsEnabled);
		scaledField2.setEnabled(internalsEnabled);
		// The sensor's display format pattern sets the precision of all four value editors.
		String stem = extSensor.getOMeasurement().getCurrentDisplayFormat();
		//Use the display format stem of the sensor to make the corresponding DecimalFormat
		DecimalFormat displayFormat = new DecimalFormat(stem);
		// One DecimalFormat instance is shared by both scaled formatters and both spinner editors.
		NumberFormatter formatter = (NumberFormatter)scaledField1.getFormatter();
		formatter.setFormat(displayFormat);
		// Infinite bounds leave the scaled values unrestricted.
		formatter.setMinimum(new Double(Double.NEGATIVE_INFINITY));
		formatter.setMaximum(new Double(Double.POSITIVE_INFINITY));
		double value1 = channel.getFirstRealScalingValue();
		scaledField1.setValue(new Double(value1));
		formatter = (NumberFormatter)scaledField2.getFormatter();
		formatter.setFormat(displayFormat);
		formatter.setMinimum(new Double(Double.NEGATIVE_INFINITY));
		formatter.setMaximum(new Double(Double.POSITIVE_INFINITY));
		double value2 = channel.getSecondRealScalingValue();
		scaledField2.setValue(new Double(value2));
		
		rawSpinner1.setEnabled(internalsEnabled);
		rawSpinner2.setEnabled(internalsEnabled);
		//Read values from the sensor
		double min = extSensor.getOMeasurement().getSensorWorkingRange()[0];
		// Index 0 of the working range is the minimum and index 1 the maximum.
		double max = extSensor.getOMeasurement().getSensorWorkingRange()[1];
		double rawValue1 = channel.getFirstRawScalingValue();
		double rawValue2 = channel.getSecondRawScalingValue();
		// A NaN or out-of-range first raw value falls back to the range minimum, or to 0 when the
		// minimum is unbounded. For a range of [-40, 125] and a stored 200, it becomes -40.
		if (Double.isNaN(rawValue1) || rawValue1 < min || rawValue1 > max)
		{
			if (min == Double.NEGATIVE_INFINITY)
				rawValue1 = 0.0;
			else
				rawValue1 = min;
		}
		// The second raw value falls back to the maximum, or to the first value plus 1 when the
		// maximum is unbounded. For [0, +inf] with both values NaN, this gives 0 and 1.
		if (Double.isNaN(rawValue2) || rawValue2 < min || rawValue2 > max)
		{
			if (max == Double.POSITIVE_INFINITY)
				rawValue2 = rawValue1 + 1.0; //Make sure values aren't the same
			else
				rawValue2 = max;
		}
		// Increment the spinner as needed for the sensor precision
		double increment = Math.pow(10.0, (double)-(displayFormat.getMaximumFractionDigits()));
		// The step is one unit of the last shown decimal place. A pattern with at most 2 fraction
		// digits gives 10^-2 = 0.01.
		SpinnerNumberModel model = null;
		try
		{
			// SpinnerNumberModel throws if the value lies outside min..max. For example, with min
			// -inf and max -5, a NaN first value falls back to 0, which is above -5, so the catch
			// takes over.
			model = new SpinnerNumberModel(rawValue1, min, max, increment);
		}
		catch (IllegalArgumentException e)
		{
			launchDialog.systemLog.writeLoggingMessage("Raw 1 spinner reverting to defaults.");
			// An unbounded model with a step of 1 keeps the spinner usable.
			model = new SpinnerNumberModel(0.0, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 1.0);
		}
		rawSpinner1.setModel(model);
		//Explicitly set the editor using the displayFormat
		JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor)rawSpinner1.getEditor();
		// Setting the format and then the value makes the raw value show in the sensor's precision
		// instead of the editor's default number format.
		JFormattedTextField tf = editor.getTextField();
		formatter = (NumberFormatter)tf.getFormatter();
		formatter.setFormat(displayFormat);
		tf.setValue(new Double(rawValue1));
		//Increment the spinner as needed for the sensor precision
		model = null;
		try
		{
			// Same construction and fallback as the first spinner, but for the second raw value.
			model = new SpinnerNumberModel(rawValue2, min, max, increment);
		}
		catch (IllegalArgumentException e)
		{
			launchDialog.systemLog.writeLoggingMessage("Raw 2 spinner reverting to defaults.");
			model = new SpinnerNumberModel(0.0, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 1.0);
		}
		rawSpinner2.setModel(model);
		//Explicitly set the editor using the displayFormat
		editor = (JSpinner.DefaultEditor)rawSpinner2.getEditor();
		tf = editor.getTextField();
		formatter = (NumberFormatter)tf.getFormatter();
		formatter.setFormat(displayFormat);
		tf.setValue(new Double(rawValue2));
		
		//Make verifiers
		rawSpinner1.addVerifier();
		rawSpinner2.addVerifier();
		
		//Focus listeners to restore default names if and as necessary
		scaledNameField.addFocusListener(new FocusAdapter()
				{
					// An empty name is put back to the default when the field loses focus.
					public final void focusLost(FocusEvent evt)
					{
						if (scaledNameField.getText().equals(""))
							scaledNameField.setText("Scaled Series");
					}
				});
		scaledUnitsField.addFocusListener(new FocusAdapter()
				{
					public final void focusLost(FocusEvent evt)
					{
						// Empty units are put back to "units" when the field loses focus.
						if (scaledUnitsField.getText().equals(""))
							scaledUnitsField.setText("units");
					}
				});
	}
	
	//Note: this method requires the selectedIndex variable to hold prior value, NOT the new one
	protected boolean saveChannelComponents()
	{
		//Error checking
		double value1 = ((Double)rawSpinner1.getValue()).doubleValue();
		// Reads both raw spinners and both scaled fields as Double values before anything is
		// written.
		double value2 = ((Double)rawSpinner2.getValue()).doubleValue();
		double scaledValue1 = ((Double)scaledField1.getValue()).doubleValue();
		double scaledValue2 = ((Double)scaledField2.getValue()).doubleValue();
		String message = null;
		// Checks run only while scaling is on. Equal raw values are rejected with message 102,
		// otherwise equal scaled values with message 103.
		if (scaleChannelCheckBox.isSelected())
		{
			if (value1 == value2)
				message = UIMessageLibrary.getMessage(102);
			else if (scaledValue1 == scaledValue2)
				message = UIMessageLibrary.getMessage(103);
			if (message != null)
			{
				JOptionPane.showMessageDialog(this, message, "Invalid Scaling Parameters", JOptionPane.WARNING_MESSAGE);
				// Reselecting the old row sends the list back to the channel still being edited.
				// The handler then returns at once, because the selection equals selectedIndex.
				channelList.setSelectedIndex(selectedIndex);
				return false;
			}
		}
		//Save channel value values
		OChannel channel = (OChannel)channels.get(selectedIndex);
		channel.setLinearScaled(scaleChannelCheckBox.isSelected());
		channel.setScaledChannelName(scaledNameField.getText());
		channel.setScaledUnits(scaledUnitsField.getText());
		channel.setFirstRawScalingValue(value1);
		channel.setSecondRawScalingValue(value2);
		channel.setFirstRealScalingValue(scaledValue1);
		channel.setSecondRealScalingValue(scaledValue2);
		return true;
	}
	
	public void jListChannelsValueChanged(ListSelectionEvent e)
	//Make sure enabling checkbox is updated
	{
		// Returns when the selection already matches the shown channel, which is the case for the
		// reselect done after a failed save.
		if (channelList.getSelectedIndex() == selectedIndex)
			return;
		// A cleared selection is put back on the current channel.
		if (channelList.getSelectedIndex() == -1)
		{
			channelList.setSelectedIndex(selectedIndex);
			return;
		}
		//Make sure any most recent edit is committed to their fields
		try
		{
			// Commits text typed but not yet accepted, so the save reads it. A ParseException is
			// ignored, leaving each field's last valid value.
			scaledField1.commitEdit();
			scaledField2.commitEdit();
			rawSpinner1.commitEdit();
			rawSpinner2.commitEdit();
		}
		catch (ParseException pe)
		{}
		//Save changes to the current channel
		if (!saveChannelComponents())
			return;
		//Reset the index and initialize the controls
		selectedIndex = channelList.getSelectedIndex();
		// Loads the new row only after selectedIndex has moved to it.
		initChannelComponents();
	}
	
	public void jcbEnableActionPerformed(ActionEvent e)
	//Enable/disable editing.
	{
		// All six editors follow the checkbox together.
		if (scaleChannelCheckBox.isSelected())
		{
			scaledNameField.setEnabled(true);
			scaledUnitsField.setEnabled(true);
			rawSpinner1.setEnabled(true);
			rawSpinner2.setEnabled(true);
			scaledField1.setEnabled(true);
			scaledField2.setEnabled(true);
		}
		else
		{
			scaledNameField.setEnabled(false);
			scaledUnitsField.setEnabled(false);
			rawSpinner1.setEnabled(false);
			rawSpinner2.setEnabled(false);
			scaledField1.setEnabled(false);
			scaledField2.setEnabled(false);
		}
		// The renderer reads the checkbox for the current row, so a repaint updates its icon
		// before any save.
		channelList.repaint(); //refresh the list icons
	}
	
	public void jButtonOKActionPerformed(ActionEvent e)
	//Save changes in this tab until dialog is closed
	{
		//Before closing, make sure all the spinner values are properly set
		if (scaleChannelCheckBox.isSelected())
		{
			// While scaling is on, a bad value reported by either spinner keeps the dialog open
			// without saving.
			if (rawSpinner1.getBadSpinnerValue() || rawSpinner2.getBadSpinnerValue())
				return; //prevent dialog from closing
		}
		// If saveChannelComponents then fails, accepted stays true while the dialog stays open.
		accepted = true;
		//Save current channel
		if (!saveChannelComponents())
			return; //Something is wrong with one of these channels
		//Exit
		thisWindowClosing();
	}
	
	public void jButtonCancelActionPerformed(ActionEvent e)
	{
		// Only marks the result; values already written into channels when switching rows stay
		// written.
		accepted = false;
		thisWindowClosing();
	}
	
  	public void jButtonHelpActionPerformed(ActionEvent e)
    {
        // Opens the help page named by getHelpWebPage.
        milebexFrame.showWebHelp(getHelpWebPage());
    }
        
	public void thisWindowClosing(WindowEvent e)
	{
		// The window event is not used.
		thisWindowClosing();
	}

	public void thisWindowClosing()
	{
		// Logs through the launch dialog's system log, then disposes the dialog.
		launchDialog.systemLog.writeLoggingMessage("Scaling Dialog closing");
		
		dispose();
	}
	
	
	class _ScaleListCellRenderer extends JLabel
	implements ListCellRenderer
	{
		/**
		 * One JLabel is reused for every cell and returned after being set up for the requested
		 * row.
		 */
		public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			String name = value.toString();
			
			//Set list label and icon
		    setHorizontalTextPosition(JLabel.LEADING);
		    // JLabel.LEADING, set above, places the text before the scaling icon.
		    setText(name);
		    boolean enabled = false;
		    // The row being edited takes the live checkbox state, since that channel is not
		    // updated until the next switch or OK; the other rows read their saved flag.
		    if (index == selectedIndex)
		    	enabled = scaleChannelCheckBox.isSelected();
		    else
		    {
		    	OChannel channel = (OChannel)channels.get(index);
		    	enabled = channel.isLinearScaled();
		    }
		    if (enabled)
		    	setIcon(enabledIcon);
		    else
		    	setIcon(disabledIcon);
		    
	        //Set the colors
	        if (isSelected) 
	        {
	            // Selected rows use the list's own selection colours.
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
		    // The label must be opaque or the background colours set above are not painted.
		    setOpaque(true);
		    //Return the formatted renderer component
		    return this;
	      }
		
		private final ScaleRawDialog owner;
		
		_ScaleListCellRenderer()
		{
			super();
			// Links the renderer to this dialog instance.
			owner = ScaleRawDialog.this;
		}
	};
}
