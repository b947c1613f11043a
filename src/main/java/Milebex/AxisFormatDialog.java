package Milebex;

import Graphing.LGAbsTimeAxis;
import Graphing.LGAxis;
import Graphing.LGView;
import Graphing.PlotControl;
import Graphing.ULGHelp;
import Graphing.ULGMarker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.text.AbstractDocument;

/**
 * Dialog for a time axis or a value axis: name, side, range, tick intervals (value axes only),
 * grid lines and colour. A time axis shows its range as dates and times in its own zone. Entries
 * are checked first and nothing reaches the axis unless all of them are valid. For a new axis
 * (not yet in the view) the plot is not refreshed; the caller reads the axis back with getAxis.
 */
public class AxisFormatDialog extends OPlotFormatDialog
{
    JTextField nameField = new JTextField();
    // Location: Top/Bottom for a time axis, Left/Right for a value axis
    ButtonGroup locationGroup = new ButtonGroup();
    JRadioButton firstSideButton = new JRadioButton();
    JRadioButton secondSideButton = new JRadioButton();
    JPanel locationPanel = new JPanel();
    // Range
    JTextField minField = new JTextField();
    JTextField maxField = new JTextField();
    JButton fullScaleButton = new JButton("Full Scale");
    JPanel rangePanel = new JPanel();
    // Ticks
    ButtonGroup ticksGroup = new ButtonGroup();
    JRadioButton autoTicksButton = new JRadioButton("Automatic");
    JRadioButton customTicksButton = new JRadioButton("Custom");
    JTextField majorTickField = new JTextField();
    JTextField minorTickField = new JTextField();
    JPanel ticksPanel = new JPanel();
    // Grid and colour
    JCheckBox majorGridBox = new JCheckBox("Major Grid Lines");
    JCheckBox minorGridBox = new JCheckBox("Minor Grid Lines");
    JButton colorButton = new JButton("Choose...");
    JPanel colorSwatch = new JPanel();
    Color selectedColor;
    boolean colorChanged = false;
    JPanel gridPanel = new JPanel();
    // Member objects
    LGAxis axis;
    LGView view;
    boolean newAxis;
    boolean timeAxis;
    SimpleDateFormat timeFormat = null;
    DecimalFormat valueFormat = new DecimalFormat("0.##########");

    /** Constructor.
      * @param  axis The axis being edited; a time axis when it is an <code>LGAbsTimeAxis</code>.
      * @param  view The view the axis belongs to, or will belong to.
      * @param  frame Parent frame of this dialog.
      * @param  modal If <code>true</code>, this dialog is modal.
      * @param  control The plot control of the view.
      * @param  newAxis <code>true</code> for an axis that is not yet in the view.
      */
    public AxisFormatDialog( LGAxis axis, LGView view, MilebexFrame frame, boolean modal,
			     PlotControl control, boolean newAxis )
    {
	super( (axis instanceof LGAbsTimeAxis) ? (newAxis ? "New Time Axis" : "Time Axis Properties")
	       : (newAxis ? "New Value Axis" : "Axis Properties"), frame, modal, control );
	this.axis = axis;
	this.view = view;
	this.newAxis = newAxis;
	this.timeAxis = axis instanceof LGAbsTimeAxis;
	try {
	    initComponents();
	}
	catch (Exception e) {
	    OSwingUtilities.printStackTrace(e, frame.getOnsetSystem());
	}
    }

    public void initComponents() throws Exception
    {
	super.initComponents();
	int border = majorGridBox.getFont().getSize();

	JLabel nameLabel = new JLabel("Name:");
	nameLabel.setLabelFor(nameField);
	AbstractDocument doc = (AbstractDocument)nameField.getDocument();
	doc.setDocumentFilter(new DocumentSizeFilter(40));
	nameField.setText(axis.getName());

	// Location: 0 top, 2 bottom for the time axis; 1 left, 3 right for a value axis
	firstSideButton.setText(timeAxis ? "Top" : "Left");
	secondSideButton.setText(timeAxis ? "Bottom" : "Right");
	locationGroup.add(firstSideButton);
	locationGroup.add(secondSideButton);
	if (axis.getLocation() == (timeAxis ? 0 : 1))
	    firstSideButton.setSelected(true);
	else
	    secondSideButton.setSelected(true);
	locationPanel.setLayout(new BoxLayout(locationPanel, BoxLayout.X_AXIS));
	locationPanel.setBorder(OSwingUtilities.createTitledBorder("Location", Color.gray, border));
	locationPanel.add(firstSideButton);
	locationPanel.add(secondSideButton);

	// Range: dates in the axis' zone for a time axis, plain numbers for a value axis
	if (timeAxis) {
	    timeFormat = frame.getDateFormat(DateFormat.MEDIUM);
	    timeFormat.applyLocalizedPattern(ULGMarker.removeTimeZoneChars(timeFormat.toLocalizedPattern()).trim());
	    timeFormat.setTimeZone(TimeZone.getTimeZone(((LGAbsTimeAxis)axis).GetTimeZoneID()));
	}
	minField.setColumns(timeAxis ? 18 : 10);
	maxField.setColumns(timeAxis ? 18 : 10);
	double[] bounds = new double[2];
	axis.GetRealBounds(bounds);
	// values are shown to about a thousandth of the range, e.g. 15.616 for a range of 8.8
	int digits = (int)Math.ceil(-Math.log10(bounds[1] - bounds[0])) + 3;
	valueFormat.setMaximumFractionDigits(Math.max(0, Math.min(10, digits)));
	setRangeFields(bounds[0], bounds[1]);
	// A locked axis (a state series' axis) keeps its range
	minField.setEnabled(!axis.isLocked());
	maxField.setEnabled(!axis.isLocked());
	fullScaleButton.setEnabled(!axis.isLocked() && !newAxis && view.GetNumSeriesUsingAxis(axis) > 0);
	fullScaleButton.setToolTipText("Show the full range of the series on this axis");
	fullScaleButton.addActionListener( new ActionListener() {
		public final void actionPerformed(ActionEvent e) {
		    jButtonFullScaleActionPerformed(e);
		}
	    } );
	rangePanel.setLayout(new GridBagLayout());
	rangePanel.setBorder(OSwingUtilities.createTitledBorder("Range", Color.gray, border));
	rangePanel.add(new JLabel("Minimum:"), makeGridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0));
	rangePanel.add(minField, makeGridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0));
	rangePanel.add(new JLabel("Maximum:"), makeGridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0));
	rangePanel.add(maxField, makeGridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0));
	rangePanel.add(fullScaleButton, makeGridBagConstraints(2, 1, 0, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0));

	// Ticks: the time axis always ticks on calendar steps, so only value axes have these
	ticksGroup.add(autoTicksButton);
	ticksGroup.add(customTicksButton);
	customTicksButton.setSelected(axis.mCustomTicksFlag);
	autoTicksButton.setSelected(!axis.mCustomTicksFlag);
	majorTickField.setColumns(8);
	minorTickField.setColumns(8);
	// with automatic ticks the fields show the intervals in use, as a start for custom ones
	DecimalFormat tickFormat = new DecimalFormat("0.##########");
	majorTickField.setText(tickFormat.format(axis.mCustomTicksFlag ? axis.mMajorTickValue : ULGMarker.SmartCalcValueInterval(bounds[0], bounds[1], 1)));
	minorTickField.setText(tickFormat.format(axis.mCustomTicksFlag ? axis.mMinorTickValue : ULGMarker.SmartCalcValueInterval(bounds[0], bounds[1], 0)));
	majorTickField.setEnabled(axis.mCustomTicksFlag);
	minorTickField.setEnabled(axis.mCustomTicksFlag);
	customTicksButton.addActionListener( new ActionListener() {
		public final void actionPerformed(ActionEvent e) {
		    majorTickField.setEnabled(customTicksButton.isSelected());
		    minorTickField.setEnabled(customTicksButton.isSelected());
		}
	    } );
	autoTicksButton.addActionListener( new ActionListener() {
		public final void actionPerformed(ActionEvent e) {
		    majorTickField.setEnabled(customTicksButton.isSelected());
		    minorTickField.setEnabled(customTicksButton.isSelected());
		}
	    } );
	ticksPanel.setLayout(new GridBagLayout());
	ticksPanel.setBorder(OSwingUtilities.createTitledBorder("Tick Intervals", Color.gray, border));
	ticksPanel.add(autoTicksButton, makeGridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0));
	ticksPanel.add(customTicksButton, makeGridBagConstraints(1, 0, 0, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0));
	ticksPanel.add(new JLabel("Major:"), makeGridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0));
	ticksPanel.add(majorTickField, makeGridBagConstraints(1, 1, 0, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0));
	ticksPanel.add(new JLabel("Minor:"), makeGridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0));
	ticksPanel.add(minorTickField, makeGridBagConstraints(1, 2, 0, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0));

	// Grid lines and colour
	majorGridBox.setSelected(axis.mMajorGridFlag);
	minorGridBox.setSelected(axis.mMinorGridFlag);
	colorSwatch.setBackground(axis.getPaneColor());
	colorSwatch.setBorder(new LineBorder(Color.gray, 1));
	colorSwatch.setPreferredSize(new Dimension(colorButton.getPreferredSize().height, colorButton.getPreferredSize().height));
	colorButton.addActionListener( new ActionListener() {
		public final void actionPerformed(ActionEvent e) {
		    showColorChooser();
		}
	    } );
	gridPanel.setLayout(new GridBagLayout());
	gridPanel.setBorder(OSwingUtilities.createTitledBorder("Grid and Color", Color.gray, border));
	gridPanel.add(majorGridBox, makeGridBagConstraints(0, 0, 0, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0));
	gridPanel.add(minorGridBox, makeGridBagConstraints(0, 1, 0, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0));
	gridPanel.add(new JLabel("Color:"), makeGridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0));
	gridPanel.add(colorSwatch, makeGridBagConstraints(1, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0));
	gridPanel.add(colorButton, makeGridBagConstraints(2, 2, 0, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0));

	// Rows: 0 name, 1 location, 2 range, 3 ticks (value axes), 4 grid and colour, 5 buttons
	int row = 0;
	getContentPane().add(nameLabel, makeGridBagConstraints(0, row, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(legendFontSize, labelFontSize, lineWidth, lineWidth), 0, 0));
	getContentPane().add(nameField, makeGridBagConstraints(1, row, 0, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(legendFontSize, lineWidth, lineWidth, tickFontSize), 0, 0));
	getContentPane().add(locationPanel, makeGridBagConstraints(1, ++row, 0, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(lineWidth, lineWidth, lineWidth, tickFontSize), 0, 0));
	getContentPane().add(rangePanel, makeGridBagConstraints(0, ++row, 0, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(lineWidth, labelFontSize, lineWidth, tickFontSize), 0, 0));
	if (!timeAxis)
	    getContentPane().add(ticksPanel, makeGridBagConstraints(0, ++row, 0, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(lineWidth, labelFontSize, lineWidth, tickFontSize), 0, 0));
	getContentPane().add(gridPanel, makeGridBagConstraints(0, ++row, 0, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(lineWidth, labelFontSize, lineWidth, tickFontSize), 0, 0));
	getContentPane().add(buttonPanel, makeGridBagConstraints(0, ++row, 0, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(lineWidth - 5, labelFontSize - 5, headerFontSize - 5, tickFontSize - 5), 0, 0));
    }

    /** The edited axis; after Done on a new axis, the caller adds it to the view. */
    public LGAxis getAxis()
    {
	return axis;
    }

    void setRangeFields(double min, double max)
    {
	minField.setText(formatRangeValue(min));
	maxField.setText(formatRangeValue(max));
    }

    /** A time as date and time in the axis' zone, a value as a plain number. */
    String formatRangeValue(double value)
    {
	if (timeAxis) {
	    Date date = ULGHelp.DoubleMillisToDateTime(value, ((LGAbsTimeAxis)axis).GetTimeZoneID()).getTime();
	    return ULGHelp.formatSpecial(timeFormat, date);
	}
	return valueFormat.format(value);
    }

    /** The reverse of formatRangeValue; NaN when the text is not a date and time or a number. */
    double parseRangeValue(String text)
    {
	if (timeAxis) {
	    Date date = ULGHelp.parseSpecial(timeFormat, text.trim());
	    if (date == null)
		return Double.NaN;
	    Calendar c = Calendar.getInstance(timeFormat.getTimeZone());
	    c.setTime(date);
	    return ULGHelp.DateTimeToDoubleMillis(c, timeFormat.getTimeZone());
	}
	return parseNumber(text);
    }

    /** NaN unless the whole text is a number. */
    double parseNumber(String text)
    {
	text = text.trim();
	ParsePosition pos = new ParsePosition(0);
	Number n = valueFormat.parse(text, pos);
	if (n == null || text.length() == 0 || pos.getIndex() != text.length())
	    return Double.NaN;
	return n.doubleValue();
    }

    /** Fills the range fields with the full scale of the axis' series; the axis itself is kept. */
    public void jButtonFullScaleActionPerformed(ActionEvent e)
    {
	double[] old = new double[2];
	double[] full = new double[2];
	axis.GetRealBounds(old);
	view.FitAxis(axis);
	axis.GetRealBounds(full);
	axis.SetRealBounds(old[0], old[1]);
	setRangeFields(full[0], full[1]);
    }

    public void showColorChooser()
    {
	Color palette = JColorChooser.showDialog(this, "Choose Axis Color", colorSwatch.getBackground());
	// Cancel returns null and leaves the colour as it was
	if (palette != null) {
	    colorChanged = true;
	    selectedColor = palette;
	    colorSwatch.setBackground(palette);
	}
    }

    void showEntryError(String message, JTextField field)
    {
	JOptionPane.showMessageDialog(this, message, getTitle(), JOptionPane.ERROR_MESSAGE);
	field.requestFocus();
	field.selectAll();
    }

    /** Checks every entry, then copies them to the axis.
	@return false, with a message, when an entry is wrong; nothing is changed then */
    protected boolean applyUserData()
    {
	double[] bounds = new double[2];
	axis.GetRealBounds(bounds);
	if (!axis.isLocked()) {
	    bounds[0] = parseRangeValue(minField.getText());
	    if (Double.isNaN(bounds[0])) {
		showEntryError(timeAxis ? "The minimum is not a date and time like " + formatRangeValue(axis.mMinReal) + "."
			       : "The minimum must be a number.", minField);
		return false;
	    }
	    bounds[1] = parseRangeValue(maxField.getText());
	    if (Double.isNaN(bounds[1])) {
		showEntryError(timeAxis ? "The maximum is not a date and time like " + formatRangeValue(axis.mMinReal) + "."
			       : "The maximum must be a number.", maxField);
		return false;
	    }
	    if (!axis.ValidBounds(bounds[0], bounds[1])) {
		showEntryError("The maximum must be greater than the minimum.", maxField);
		return false;
	    }
	}
	double major = axis.mMajorTickValue;
	double minor = axis.mMinorTickValue;
	boolean customTicks = !timeAxis && customTicksButton.isSelected();
	if (customTicks) {
	    major = parseNumber(majorTickField.getText());
	    if (!(major > 0)) {
		showEntryError("The major tick interval must be a number greater than 0.", majorTickField);
		return false;
	    }
	    minor = parseNumber(minorTickField.getText());
	    if (!(minor > 0) || minor > major) {
		showEntryError("The minor tick interval must be a number greater than 0 and not greater than the major interval.", minorTickField);
		return false;
	    }
	}

	axis.setName(nameField.getText());
	if (firstSideButton.isSelected())
	    axis.setLocation(timeAxis ? 0 : 1);
	else
	    axis.setLocation(timeAxis ? 2 : 3);
	axis.SetRealBounds(bounds[0], bounds[1]);
	if (!timeAxis) {
	    axis.mCustomTicksFlag = customTicks;
	    axis.mMajorTickValue = major;
	    axis.mMinorTickValue = minor;
	}
	axis.mMajorGridFlag = majorGridBox.isSelected();
	axis.mMinorGridFlag = minorGridBox.isSelected();
	if (colorChanged)
	    axis.setPaneColor(selectedColor);
	// A new axis is not drawn until the caller adds it to the view
	if (!newAxis)
	    plotControl.REFRESH();
	return true;
    }
}
