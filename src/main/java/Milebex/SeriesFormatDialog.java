/*
 * Builds a dialog that edits how one plotted series is drawn: its description and units, line
 * style, point markers, high and low alarm limits, the time and value axes it uses, and its
 * colour. initComponents copies the series' current settings into the controls and lays them out
 * in titled panels. applyUserData writes the controls back to the series, attaches or detaches
 * axes in the view, and refreshes the plot. The two alarm text fields and the two-thumb slider
 * keep each other in step through propertyChange and stateChanged. The slider works in integers,
 * scaled by tickScale through doubleToInt and intToDouble.
 */
package Milebex;

import Graphing.LGAbsTimeAxis;
import Graphing.LGAxis;
import Graphing.LGPane;
import Graphing.LGSeries;
import Graphing.LGTimeAxis;
import Graphing.LGValueAxis;
import Graphing.LGView;
import Graphing.PlotControl;
import Graphing.ULGHelp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.NumberFormatter;

/**
 * The dialog is its own listener: PropertyChangeListener for the two alarm text fields and
 * ChangeListener for the alarm slider.
 */
public class SeriesFormatDialog
    extends OPlotFormatDialog
    implements PropertyChangeListener, ChangeListener
{
    // Name, Units
    JTextField descriptionField = new JTextField();
    JTextField unitsField = new JTextField();
    // Line Properties
    JCheckBox connectPointsBox = new JCheckBox("Connect Points");
    JComboBox lineStyleCombo = new JComboBox();
    JComboBox lineWidthCombo = new JComboBox();
    JCheckBox connectStepsBox = new JCheckBox("Connect As Steps");
    // Point Properties
    JCheckBox markPointsBox = new JCheckBox("Mark Points");
    JComboBox markerCombo = new JComboBox();
    JComboBox pointSizeCombo = new JComboBox();
    // Color Properties
    JButton colorButton = new JButton("Choose...");
    JPanel colorSwatch = new JPanel();
    /**
     * Holds the colour picked in showColorChooser; applyUserData uses it only when colorChanged is
     * true.
     */
    Color selectedColor;
    /**
     * Set by showColorChooser as soon as the chooser opens, even if the user then cancels.
     */
    boolean colorChanged = false;
    // Axes
    JComboBox timeAxisCombo = new JComboBox();
    /**
     * Every item except the last ("New Value Axis..." or its replacement) corresponds by index to
     * an entry in valueAxes.
     */
    JComboBox valueAxisCombo = new JComboBox();
    /**
     * Parallel to timeAxisCombo: entry i is the axis for combo item i, and the last entry is the
     * candidate axis behind the final "New Time Axis..." item.
     */
    ArrayList timeAxes = new ArrayList();
    ArrayList valueAxes = new ArrayList();
    /**
     * Assigned only after the new-axis dialog is accepted; while non-null, selecting the last
     * combo item does not open that dialog again.
     */
    LGAbsTimeAxis newTimeAxis = null;
    LGValueAxis newValueAxis = null;
    // Alarms
    JLabel alarmLabel = new JLabel();
    JCheckBox highAlarmBox = new JCheckBox();
    JCheckBox lowAlarmBox = new JCheckBox();
    /**
     * Each formatter is later given the series' DecimalFormat pattern and the channel's min and
     * max, so typed values outside that range are not valid edits.
     */
    JFormattedTextField highAlarmField = new JFormattedTextField(new NumberFormatter());
    JFormattedTextField lowAlarmField = new JFormattedTextField(new NumberFormatter());
    /**
     * Two-thumb slider: thumb 0 carries the high alarm and thumb 1 the low alarm, in units scaled
     * by tickScale.
     */
    OSlider alarmSlider = new OSlider(SwingConstants.VERTICAL);
    JLabel maxLabel = new JLabel();
    JLabel minLabel = new JLabel();
    // Panels
    JPanel linesPanel = new JPanel();
    JPanel pointsPanel = new JPanel();
    JPanel alarmsPanel = new JPanel();
    JPanel miscPanel = new JPanel();
    // Member Objects
    LGSeries series;
    HOBOViewX.HOBOSeriesX hoboSeries;
    LGView view;
    PlotControl plotControl2;
    // Initial Axis Settings
    int timeAxisIndex = -1;
    int valueAxisIndex = -1;
    /**
     * Set once the candidate axis has been added to the view, so a later apply does not add it a
     * second time.
     */
    boolean newTimeAxisAdded = false;
    boolean newValueAxisAdded = false;
    // Miscellaneous Member Fields
    double channelMax = 0.0d;
    double channelMin = 0.0d;
    /**
     * Equals 10 to the power of the pattern's maximum fraction digits. It stays 0 when the alarm
     * controls are not set up.
     */
    int tickScale = 0;
    // Static fields
    static final String [] lineStyleNames = new String [5];
    static final String [] markerNames = new String [12];
    
    /** Constructor for SeriesFormatDialog */
    public SeriesFormatDialog( LGSeries libSeries, LGView libView,
			       MilebexFrame parent, boolean modal,
			       PlotControl plotControl )
    {
	super( "Series Properties", parent, modal, plotControl );
	// Set member objects
	series = libSeries;
	// The series' own HOBO series supplies the description, channel range and value pattern used
	// below.
	hoboSeries = libSeries.m_HOBOseries;
	view = libView;
	// Kept in a separate field so the axis combo handlers can reach the plot manager when they
	// open AxisFormatDialog.
	plotControl2 = plotControl;
	// Set the String arrays
	lineStyleNames[1] = "Solid";
	lineStyleNames[2] = "Dashed";
	lineStyleNames[3] = "Long Dash";
	lineStyleNames[4] = "Dash Dot";
	lineStyleNames[0] = "Dot";
	
	markerNames[0] = "Oval";
	markerNames[1] = "Rectangle";
	markerNames[2] = "Diamond";
	markerNames[3] = "Triangle";
	markerNames[4] = "Inverse Triangle";
	markerNames[5] = "X";
	markerNames[6] = "Cross";
	markerNames[7] = "Hollow Oval";
	markerNames[8] = "Hollow Rectangle";
	markerNames[9] = "Hollow Diamond";
	markerNames[10] = "Hollow Triangle";
	markerNames[11] = "Hollow Inverse Triangle";
	
	try {
	    // Any exception from building the controls is printed to the parent's system rather than
	    // thrown, so the dialog can open with only part of its content.
	    initComponents();
	}
	catch (Exception e) {
	    OSwingUtilities.printStackTrace(e, parent.m_OSystem);
	}
    } // Constructor
    
    
    /** Initialize the components */
    public void initComponents() throws Exception
    {
	// The base class setup runs first; buttonPanel, which is added at the bottom below, is
	// inherited from it.
	super.initComponents();
	// Basic Properties
	 
	JLabel descLabel = new JLabel("Description:");
	descLabel.setLabelFor(descriptionField);
	 
	JLabel unitLabel = new JLabel("Units:");
	unitLabel.setLabelFor(unitsField);
	 
	AbstractDocument descDoc = (AbstractDocument)descriptionField.getDocument();
	descDoc.setDocumentFilter(new DocumentSizeFilter(40));
	 
	AbstractDocument unitsDoc = (AbstractDocument)unitsField.getDocument();
	unitsDoc.setDocumentFilter(new DocumentSizeFilter(40));
	 
	descriptionField.setText(hoboSeries.getSDesc());
	 
	unitsField.setText(series.getUnitName());
	 
	// Line Properties
	 
	connectPointsBox.setVerticalTextPosition(SwingConstants.CENTER);
	connectPointsBox.setHorizontalTextPosition(SwingConstants.RIGHT);
	// The box is checked only when the series draws lines and has more than one point; for
	// example, a one-point series with lines on shows it unchecked.
	connectPointsBox.setSelected( series.mLinesFlag &&
				      series.GetNumPoints() > 1 );
	// Style, width and step controls are enabled only while the box is checked, both here and at
	// setup below.
	connectPointsBox.addChangeListener( new ChangeListener() {
		public final void stateChanged(ChangeEvent e) {
		    JCheckBox b = (JCheckBox)e.getSource();
		    lineStyleCombo.setEnabled(b.isSelected());
		    lineWidthCombo.setEnabled(b.isSelected());
		    connectStepsBox.setEnabled(b.isSelected());
		}
	    } );
	 
	lineStyleCombo.addItem(lineStyleNames[0]);
	lineStyleCombo.addItem(lineStyleNames[1]);
	lineStyleCombo.addItem(lineStyleNames[2]);
	lineStyleCombo.addItem(lineStyleNames[3]);
	lineStyleCombo.addItem(lineStyleNames[4]);
	 
	lineStyleCombo.getFontMetrics( lineStyleCombo.
				       getFont() );
	// mLineStyle must be 0 to 4, because it is used directly as the combo index.
	lineStyleCombo.setSelectedIndex(series.mLineStyle);
	lineStyleCombo.setEnabled(connectPointsBox.isSelected());
	 
	lineStyleCombo.setPrototypeDisplayValue(lineStyleNames[3]);
	 
	// Widths 1 to 10 are listed, so index = width - 1; for example, mLineWidth 3.0 selects index
	// 2, and applyUserData adds the 1 back.
	for (int i = 1; i < 11; i++)
	    lineWidthCombo.addItem(Integer.toString(i));
	 
	lineWidthCombo.setSelectedIndex((int)series.mLineWidth - 1);
	lineWidthCombo.setEnabled(connectPointsBox.isSelected());
	 
	lineWidthCombo.setPrototypeDisplayValue("10");
	 
	connectStepsBox.setSelected(series.mStepFlag);
	connectStepsBox.setEnabled(connectPointsBox.isSelected());
	 
	// Set the simple Panels
	linesPanel.setLayout(new GridBagLayout());
	linesPanel.setBorder(OSwingUtilities.createTitledBorder("Lines", Color.gray, markPointsBox.getFont().getSize()));
	// Add the components
	linesPanel.add(connectPointsBox, makeGridBagConstraints(0, 0, 0, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0) );
	linesPanel.add(new JLabel("Style:"), makeGridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0) );
	linesPanel.add(lineStyleCombo, makeGridBagConstraints(1, 1, 0, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0) );
	linesPanel.add(new JLabel("Width:"), makeGridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0) );
	linesPanel.add(lineWidthCombo, makeGridBagConstraints(1, 2, 0, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0) );
	linesPanel.add(connectStepsBox, makeGridBagConstraints(0, 3, 0, 1, 0.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0) );
	 
	// Point properties
	markPointsBox.setVerticalTextPosition(SwingConstants.CENTER);
	markPointsBox.setHorizontalTextPosition(SwingConstants.RIGHT);
	 
	// Reads as (no points shown and point count not 1) ? false : true, so the box is checked when
	// points are shown or when there is exactly one point; for example, showPoints false with 1
	// point gives checked.
	markPointsBox.setSelected( !series.getShowPoints() &&
				   series.GetNumPoints() != 1 ? false : true );
	// The marker and size combos follow the box's state, in the same way as the line controls.
	markPointsBox.addChangeListener( new ChangeListener() {
		public final void stateChanged(ChangeEvent e) {
		    JCheckBox b = (JCheckBox)e.getSource();
		    markerCombo.setEnabled(b.isSelected());
		    pointSizeCombo.setEnabled(b.isSelected());
		}
	    } );
	 
	for (int i=0; i < markerNames.length; i++)
	    markerCombo.addItem(markerNames[i]);
	 
	// mPointType must be 0 to 11, matching markerNames.
	markerCombo.setSelectedIndex(series.mPointType);
	markerCombo.setEnabled(markPointsBox.isSelected());
	 
	markerCombo.setPrototypeDisplayValue(markerNames[11]);
	 
	// Sizes 1 to 20 are listed; the selected index is mPtRadius - 1, for example radius 4 selects
	// index 3.
	for (int i = 1; i < 21; i++)
	    pointSizeCombo.addItem(Integer.toString(i));
	 
	pointSizeCombo.setSelectedIndex( series.mPtRadius - 1);
	pointSizeCombo.setEnabled(markPointsBox.isSelected());
	 
	// The two-character prototype sizes the combo for values up to 20.
	pointSizeCombo.setPrototypeDisplayValue("00");
	 
	pointsPanel.setLayout(new GridBagLayout());
	pointsPanel.setBorder(OSwingUtilities.createTitledBorder("Points", Color.gray, markPointsBox.getFont().getSize()));
	 
	pointsPanel.add(markPointsBox, makeGridBagConstraints(0, 0, 0, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0) );
	pointsPanel.add(new JLabel("Marker:"), makeGridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0) );
	pointsPanel.add(markerCombo, makeGridBagConstraints(1, 1, 0, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0) );
	pointsPanel.add(new JLabel("Point Size:"), makeGridBagConstraints(0, 2, 1, 1, 0.0D, 1.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0) );
	pointsPanel.add(pointSizeCombo, makeGridBagConstraints(1, 2, 0, 1, 0.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0) );
	 
	// Alarm field - do not add alarms for special channels
	if (!series.GetSpecialCase(3) &&
	    !series.GetSpecialCase(0) &&
	    !series.GetSpecialCase(1)) {
	    alarmLabel.setVisible(true);
	    alarmLabel.setFont( alarmLabel.getFont().deriveFont(Font.BOLD) );
	    // The HTML break puts a blank line above the text inside the label.
	    alarmLabel.setText("<HTML><P ALIGN=\"LEFT\"><BR>Enable Alarms:");
	    // Label and format the checkboxes
	    highAlarmBox.setVisible(true);
	    highAlarmBox.setText("High Alarm");
	    lowAlarmBox.setVisible(true);
	    lowAlarmBox.setText("Low Alarm");
	     
	    // Format the textfields
	    highAlarmField.setColumns(5);
	    lowAlarmField.setColumns(5);
	    // Enter runs the "check" action. Invalid text beeps and is selected for retyping; valid
	    // text is committed, which fires the "value" change that propertyChange sends to the
	    // slider. isEditValid was already checked, so the ParseException is ignored.
	    highAlarmField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
	    highAlarmField.getActionMap().put("check", new AbstractAction()
		{
		    public void actionPerformed(ActionEvent e) {
			if (!highAlarmField.isEditValid()) { //The text is invalid.
			    Toolkit.getDefaultToolkit().beep();
			    highAlarmField.selectAll();
			}
			else { //The text is valid.
			    try {
				highAlarmField.commitEdit();
			    }
			    catch (ParseException ex) {}
			}
		    }
		}
		);
	    lowAlarmField.getInputMap().put( KeyStroke.getKeyStroke(
									      KeyEvent.VK_ENTER, 0), "check");
	    lowAlarmField.getActionMap().put("check", new AbstractAction()
		{
		    public void actionPerformed(ActionEvent e) {
			if (!lowAlarmField.isEditValid()) { //The text is invalid.
			    Toolkit.getDefaultToolkit().beep();
			    lowAlarmField.selectAll();
			}
			else { //The text is valid.
			    try {
				lowAlarmField.commitEdit();
			    }
			    catch (ParseException ex) {}
			}
		    }
		}
		);
	    // Both checkboxes get the wider of their two widths and the text field's height, so the
	    // fields to their right line up; for example, widths 80 and 75 both become 80.
	    int oldHeight = highAlarmField.getPreferredSize().height;
	    // Set the alarm titles width to be equal
	    int highWidth = highAlarmBox.getPreferredSize().width;
	    int lowWidth = lowAlarmBox.getPreferredSize().width;
	    int largestCBWidth = (lowWidth > highWidth) ? lowWidth :
		highWidth;
	     
	    highAlarmBox.setPreferredSize(new Dimension(largestCBWidth,
							oldHeight) );
	    lowAlarmBox.setPreferredSize(new Dimension(largestCBWidth,
						       oldHeight) );
	     
	    alarmSlider.setVisible(true);
	    alarmSlider.setPaintTicks(true);
	    alarmSlider.setPaintTrack(true);
	    // Asks the Metal look and feel to fill the slider track.
	    alarmSlider.putClientProperty("JSlider.isFilled", Boolean.TRUE);
	     
	    // Max and Min Labels
	    maxLabel.setVisible(true);
	    maxLabel.setForeground(Color.RED);
	    minLabel.setVisible(true);
	    minLabel.setForeground(Color.BLUE);
	     
	    // Current alarm settings of the series
	    double lowBound = series.mAlarmLow;
	    double highBound = series.mAlarmHigh;
	    boolean hiAlarm = series.mHighAlarmsFlag;
	    boolean loAlarm = series.mLowAlarmsFlag;
	    // A NaN alarm bound means no limit is set, so the channel limit is used instead as the
	    // starting value.
	    channelMax = hoboSeries.getChannelMax();
	    channelMin = hoboSeries.getChannelMin();
	    if (Double.isNaN(lowBound)) lowBound = channelMin;
	    if (Double.isNaN(highBound)) highBound = channelMax;
	     
	    // Set the proper format
	    String valPatt = hoboSeries.getValPatt();
	     
	    DecimalFormat df = new DecimalFormat(valPatt);
	    // Round the maximums and minimums to the format
	    try {
		channelMax =
		    df.parse(df.format(channelMax)).doubleValue();
		channelMin =
		    df.parse(df.format(channelMin)).doubleValue();
	    }
	    catch (NumberFormatException e) {/* cannot convert */}
	     
	    // Slider works in integer steps of the smallest displayed fraction
	    tickScale = (int)Math.pow( 10.0,
				       df.getMaximumFractionDigits() );
	     
	    // The high field shows values with the series pattern and accepts only values between the
	    // rounded channel min and max.
	    NumberFormatter highFormatter = (NumberFormatter)highAlarmField.getFormatter();
	    highFormatter.setFormat(df);
	    highFormatter.setMinimum(new Double(channelMin));
	    highFormatter.setMaximum(new Double(channelMax));
	     
	    highAlarmField.setValue(new Double(highBound));
	     
	     
	    // The low field gets its own DecimalFormat instance built from the same pattern, with the
	    // same bounds.
	    DecimalFormat lowDf = new DecimalFormat(valPatt);
	    NumberFormatter lowFormatter = (NumberFormatter)lowAlarmField.getFormatter();
	    lowFormatter.setFormat(lowDf);
	    lowFormatter.setMinimum(new Double(channelMin));
	    lowFormatter.setMaximum(new Double(channelMax));
	     
	    lowAlarmField.setValue(new Double(lowBound));
	     
	    // Slider limits and thumbs are in scaled units; thumb 0 starts at the high bound and thumb
	    // 1 at the low bound.
	    alarmSlider.setMaximum(doubleToInt(channelMax));
	    alarmSlider.setMinimum(doubleToInt(channelMin));
	    alarmSlider.setValue(0, doubleToInt(highBound));
	    alarmSlider.setValue(1, doubleToInt(lowBound));
	    // Major ticks split the range into 5 and minor ticks into 10; for example, range 0 to 50
	    // with tickScale 10 gives spacings 100 and 50, that is 10.0 and 5.0 in channel units.
	    double tickInterval = channelMax - channelMin;
	    alarmSlider.setMajorTickSpacing(doubleToInt(tickInterval/5d));
	    alarmSlider.setMinorTickSpacing(doubleToInt(tickInterval/10d));
	     
	    maxLabel.setText("Max: " + df.format(channelMax));
	    minLabel.setText("Min: " + df.format(channelMin));
	     
	     
	    // The whole slider is enabled when either alarm is on; each thumb is then enabled
	    // separately from its own flag.
	    if (hiAlarm || loAlarm)
		alarmSlider.setEnabled(true);
	    else
		alarmSlider.setEnabled(false);
	     
	     
	    // Now for the high and low alarms
	     
	    highAlarmBox.setSelected(hiAlarm);
	    // A disabled alarm field shows no text, although its value was set above.
	    highAlarmField.setEnabled(hiAlarm);
	    alarmSlider.setEnabled(0, hiAlarm);
	    if (!hiAlarm)
		highAlarmField.setText("");
	    lowAlarmBox.setSelected(loAlarm);
	    lowAlarmField.setEnabled(loAlarm);
	    alarmSlider.setEnabled(1, loAlarm);
	    if (!loAlarm)
		lowAlarmField.setText("");
	     
	    // Now the listeners
	    highAlarmField.addPropertyChangeListener(this);
	    lowAlarmField.addPropertyChangeListener(this);
	     
	    alarmSlider.addChangeListener(this);
	     
	    // Set the panel
	    alarmsPanel.setLayout(new GridBagLayout());
	     
	    alarmsPanel.setBorder(OSwingUtilities.createTitledBorder("Alarms", Color.gray, markPointsBox.getFont().getSize()));
	     
	    // Add the components
	    alarmsPanel.add(maxLabel, makeGridBagConstraints(2, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0) );
	    alarmsPanel.add(alarmSlider, makeGridBagConstraints(3, 0, 1, 5, 0.0D, 0.0D, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0) );
	    alarmsPanel.add(alarmLabel, makeGridBagConstraints(0, 1, 2, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(lineWidth, labelFontSize, lineWidth, lineWidth), 0, 0) );
	    alarmsPanel.add(highAlarmBox, makeGridBagConstraints(0, 2, 2, 1, 0.0D, 0.0D, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(lineWidth, labelFontSize, lineWidth, 0), 0, 0) );
	    alarmsPanel.add(highAlarmField, makeGridBagConstraints(2, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0) );
	    alarmsPanel.add(lowAlarmBox, makeGridBagConstraints(0, 3, 2, 1, 0.0D, 0.0D, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(lineWidth, labelFontSize, lineWidth, 0), 0, 0) );
	    alarmsPanel.add(lowAlarmField, makeGridBagConstraints(2, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0) );
	    alarmsPanel.add(minLabel, makeGridBagConstraints(2, 4, 1, 1, 0.0D, 0.0D, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0) );
	     
	    // Now the listeners
	    highAlarmBox.addActionListener( new ActionListener() {
		    public final void actionPerformed(ActionEvent ae)
		    { jCheckBoxHighActionPerformed(ae); }
		} );
	    // Each checkbox turns its field and slider thumb on or off; see
	    // jCheckBoxHighActionPerformed.
	    lowAlarmBox.addActionListener( new ActionListener() {
		    public final void actionPerformed(ActionEvent ae)
		    { jCheckBoxLowActionPerformed(ae); }
		} );
	}
	 
	// Axis Combo boxes: Time Axis (axis 0 of the series)
	// Determine which Axis corresponds to the series's time axis
	LGTimeAxis timeAxis = (LGTimeAxis)series.GetAxis(0);
	LGTimeAxis currentAxis;
	for (int i=0; i < view.GetNumPanes(); i++) {
	    // First check to see if it's a time axis
	    LGPane pane = view.GetPaneAtIndex(i);
	    currentAxis = null;
	    if (pane instanceof LGTimeAxis) {
		// A pane can be both a time axis and an absolute-time axis; the time-zone check below
		// applies only to the latter.
		currentAxis = (LGTimeAxis)pane;
		// If it's an AbsoluteTime axis, only add it if it is
		// the same time zone as the series
		if ( currentAxis instanceof LGAbsTimeAxis &&
		     !( ((LGAbsTimeAxis) currentAxis).GetTimeZoneID().
			equals(this.series.getTimeZoneID()) ) ) {
		    currentAxis = null;
		}
	    }
	    // The list and the combo grow together, which keeps their indexes aligned.
	    if (currentAxis != null) {
		timeAxes.add(currentAxis);
		 
		// If the axis has a title, then label the item in the combobox
		// as that title; otherwise, just call it "Time Axis"
		if ( currentAxis.getName().equals("") )
		    timeAxisCombo.addItem("Time Axis");
		else
		    // Name it between quotes
		    timeAxisCombo.addItem("\"" + currentAxis.getName() + "\"");
		 
		// Remembers the combo position of the series' current axis; if that axis was filtered out,
		// the index stays -1.
		if (currentAxis.equals(timeAxis))
		    timeAxisIndex = (timeAxisCombo.getItemCount() - 1);
	    }
	}
	// Add at the end the "New Time Axis..." string
	timeAxisCombo.addItem("New Time Axis...");
	// Sets the current time axis name
	timeAxisCombo.setSelectedIndex(timeAxisIndex);
	 
	// Axis Combo boxes: Value Axis (axis 1 of the series)
	LGValueAxis valueAxis = (LGValueAxis)series.GetAxis(1);
	LGValueAxis currentVAxis;
	for (int i=0; i < view.GetNumPanes(); i++) {
	    // First check to see if it's a value axis
	    LGPane pane = view.GetPaneAtIndex(i);
	    currentVAxis = null;
	    if (pane instanceof LGValueAxis)
		currentVAxis = (LGValueAxis)pane;
	    if (currentVAxis != null) {
		// Axes with a blank name or named "Event" are not listed
		String axName;
		if ( (axName = currentVAxis.getName()).equals("") ||
		     axName.equals("Event") ) {
		    // See if this is the valueAxis
		    if (currentVAxis.equals(valueAxis))
			valueAxisIndex = (valueAxisCombo.getItemCount() -
					  1);
		    continue;
		}
		else {
		    // As with time axes, the list and combo entries are added together so that index i
		    // means the same axis in both.
		    valueAxes.add(currentVAxis);
		    valueAxisCombo.addItem("\"" +
					   currentVAxis.getName() + "\"");
		    if (currentVAxis.equals(valueAxis))
			valueAxisIndex = (valueAxisCombo.getItemCount() -
					  1);
		}
	    }
	}
	// Add at the end the "New Value Axis..." string
	valueAxisCombo.addItem("New Value Axis...");
	// Sets the current value axis name
	valueAxisCombo.setSelectedIndex(valueAxisIndex);
	 
	// Create the new axes with the same bounds as the current
	LGAbsTimeAxis newTimeAxis =
	    new LGAbsTimeAxis(series.GetAxis(0));
	// These locals hide the fields of the same names, which stay null here. Each candidate copies
	// the bounds of the series' current axis.
	LGValueAxis newValueAxis =
	    new LGValueAxis(series.GetAxis(1));
	double [] tBounds = new double[2];
	double [] vBounds = new double[2];
	series.GetAxis(0).GetRealBounds(tBounds);
	series.GetAxis(1).GetRealBounds(vBounds);
	newTimeAxis.SetRealBounds(tBounds[0], tBounds[1]);
	newValueAxis.SetRealBounds(vBounds[0], vBounds[1]);
	 
	// The candidates go last in the lists, matching the final "New ... Axis..." combo items. The
	// combo listeners are added only afterwards, so the initial selections do not open the axis
	// dialog.
	timeAxes.add(newTimeAxis);
	valueAxes.add(newValueAxis);
	// Now do the time and value axis combo listeners
	timeAxisCombo.addItemListener( new ItemListener() {
		public final void itemStateChanged(ItemEvent e) {
		    jComboTimeAxisItemStateChanged(e);
		}
	    } );
	valueAxisCombo.addItemListener( new ItemListener() {
		public final void itemStateChanged(ItemEvent e) {
		    jComboValueAxisItemStateChanged(e);
		}
	    } );
	 
	// Set the color swatch
	colorSwatch.setBackground(series.getPaneColor());
	// The swatch is a square whose side is the colour button's preferred height.
	colorSwatch.setBorder(new LineBorder(Color.gray, 1));
	colorSwatch.setPreferredSize(new Dimension(colorButton.
						   getPreferredSize().height, colorButton.
						   getPreferredSize().height));
	colorButton.addActionListener( new ActionListener() {
		public final void actionPerformed(ActionEvent e) {
		    showColorChooser();
		}
	    } );
	 
	// Miscellaneous
	miscPanel.setLayout(new GridBagLayout());
	miscPanel.setBorder(OSwingUtilities.createTitledBorder("Misc.", Color.gray, markPointsBox.getFont().getSize()));
	miscPanel.add(new JLabel("Time Axis:"),
		      makeGridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D,
					     GridBagConstraints.EAST, GridBagConstraints.NONE,
					     new Insets(lineWidth, lineWidth, lineWidth,
							lineWidth), 0, 0) );
	miscPanel.add(timeAxisCombo, makeGridBagConstraints(2, 0, 0, 1, 0.0D,
							    0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
							    new Insets(lineWidth, lineWidth, lineWidth, tickFontSize), 0, 0) );
	miscPanel.add(new JLabel("Value Axis:"),
		      makeGridBagConstraints(1, 1, 1, 1, 0.0D, 0.0D,
					     GridBagConstraints.EAST, GridBagConstraints.NONE,
					     new Insets(lineWidth, lineWidth, lineWidth,
							lineWidth), 0, 0) );
	miscPanel.add(valueAxisCombo,
		      makeGridBagConstraints(2, 1, 0, 1, 0.0D, 0.0D,
					     GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					     new Insets(lineWidth, lineWidth, lineWidth,
							tickFontSize), 0, 0) );
	miscPanel.add(new JLabel("Color:"), makeGridBagConstraints(1, 2, 1, 1, 0.0D, 0.0D,
								   GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
								   new Insets(lineWidth, lineWidth, lineWidth,
									      lineWidth), 0, 0) );
	miscPanel.add(colorSwatch, makeGridBagConstraints(2, 2, 1, 1, 0.0D,
							  1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
							  new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0) );
	miscPanel.add(colorButton, makeGridBagConstraints(3, 2, 0, 1, 0.0D,
							  1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
							  new Insets(lineWidth, lineWidth, lineWidth, tickFontSize), 0, 0) );
	 
	// Now add all panels to the proper panels
	int row = 0;
	 
	// row counts content-pane rows: description 0, optional units, lines and points, alarms and
	// misc, then buttons.
	getContentPane().add(descLabel,
			     makeGridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D,
						    GridBagConstraints.WEST, GridBagConstraints.NONE,
						    new Insets(legendFontSize, labelFontSize,
							       lineWidth, lineWidth), 0, 0) );
	// The field shares grid column 0 with its label; its left inset is the label's text width plus
	// lineWidth plus 15, so it starts to the right of the label.
	getContentPane().add(descriptionField,
			     makeGridBagConstraints(0, 0, 0, 1, 0.0D, 0.0D,
						    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						    new Insets(legendFontSize, lineWidth+15+
							       descLabel.getFontMetrics(descLabel.
											getFont()).stringWidth(descLabel.getText()),
							       lineWidth, tickFontSize), 0, 0) );
	 
	// Units are shown only when the series is neither special case 3 nor 0. The units field uses
	// descLabel's width as well, so both fields line up.
	if ( !series.GetSpecialCase(3) &&
	     !series.GetSpecialCase(0) ) {
	    getContentPane().add(unitLabel,
				 makeGridBagConstraints(0, ++row, 1, 1, 0.0D, 0.0D,
							GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(lineWidth, labelFontSize,
								   lineWidth, lineWidth), 0, 0) );
	    getContentPane().add(unitsField,
				 makeGridBagConstraints(0, row, 0, 1, 0.0D, 0.0D,
							GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
							new Insets(lineWidth, lineWidth+15+
								   descLabel.getFontMetrics(descLabel.
											    getFont()).stringWidth(descLabel.getText()),
								   lineWidth, tickFontSize), 0, 0) );
	}
	 
	// Lines and points share a row, as do alarms and misc below; the alarms panel is left out for
	// special cases 3 and 0.
	getContentPane().add(linesPanel,
			     makeGridBagConstraints(0, ++row, 1, 1, 0.0D, 0.0D,
						    GridBagConstraints.WEST, GridBagConstraints.BOTH,
						    new Insets(lineWidth, labelFontSize, lineWidth,
							       lineWidth), 0, 0) );
	getContentPane().add(pointsPanel,
			     makeGridBagConstraints(1, row, 0, 1, 0.0D, 0.0D,
						    GridBagConstraints.WEST, GridBagConstraints.BOTH,
						    new Insets(lineWidth, lineWidth, lineWidth,
							       tickFontSize), 0, 0) );
	row++;
	if ( !series.GetSpecialCase(3) &&
	     !series.GetSpecialCase(0) ) {
	    getContentPane().add(alarmsPanel, makeGridBagConstraints(0, row, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(lineWidth, labelFontSize, lineWidth, lineWidth), 0, 0) );
	}
	getContentPane().add(miscPanel, makeGridBagConstraints(1, row, 0, 1,
							       0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							       new Insets(lineWidth, lineWidth, lineWidth,
									  tickFontSize), 0, 0) );
	 
	 
	// buttonPanel comes from the base class; every inset is reduced by 5 relative to the other
	// rows.
	getContentPane().add(buttonPanel, makeGridBagConstraints(0, ++row, 0, 1,
								 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE,
								 new Insets(lineWidth - 5, labelFontSize - 5,
									    headerFontSize - 5, tickFontSize - 5), 0, 0) );
	 
    } // initComponents()
    
    /**
     * Lets the user pick a new series colour; the result is stored in selectedColor and applied
     * only by applyUserData.
     */
    public void showColorChooser()
    {
	// Because the flag is set before the chooser opens, cancelling still makes applyUserData
	// reapply the current colour, including to axes that only this series uses.
	colorChanged = true;
	Color currentColor = series.getPaneColor();
	selectedColor = new Color(currentColor.getRed(), currentColor.getGreen(), currentColor.getBlue(), currentColor.getAlpha());
	Color palette = null;
	// showDialog returns null on cancel; selectedColor then stays a copy of the series' current
	// colour and the swatch is unchanged.
	if ( ( palette = JColorChooser.showDialog(this, "Choose Series Color", selectedColor) ) != null) {
	    selectedColor = palette;
	    colorSwatch.setBackground(palette);
	}
    }
    
    /** Change the series according to the user settings.
	@return Whether the series properties were entered successfully; if false, we should not exit */
    protected boolean applyUserData() {
	// Set the name
	if ( !series.GetSpecialCase(3) &&
	     !series.GetSpecialCase(0) ) {
	    // Writes the dialog into the series, attaches or detaches axes, and returns true. Special
	    // cases 3 and 0 do not show the units field, so their units are set to empty.
	    series.SetName(descriptionField.getText());
	    series.setUnitName(unitsField.getText());
	    series.m_HOBOseries.setSDesc( descriptionField.getText() );
	    series.setUnitName(unitsField.getText());
	}
	else {
	    series.SetName(descriptionField.getText());
	    series.setUnitName("");
	    series.m_HOBOseries.setSDesc( descriptionField.getText() );
	}
	 
	// Read line properties
	series.mLinesFlag = connectPointsBox.isSelected();
	// Style, width and step are stored only when lines are connected; otherwise the series keeps
	// its previous values.
	if (connectPointsBox.isSelected()) {
	    series.mLineStyle = lineStyleCombo.getSelectedIndex();
	    // The index becomes a width by adding 1; for example, index 2 stores 3.0f.
	    series.mLineWidth = (float)lineWidthCombo.getSelectedIndex() + 1;
	    series.mStepFlag = connectStepsBox.isSelected();
	}
	 
	// Read point properties
	series.setShowPoints(markPointsBox.isSelected());
	// Marker type and radius are stored only when points are marked; for example, size index 4
	// stores radius 5.
	if (markPointsBox.isSelected()) {
	    series.mPointType = markerCombo.getSelectedIndex();
	    series.mPtRadius = (short)(pointSizeCombo.getSelectedIndex() + 1);
	}
	 
	// Read alarms
	series.mLowAlarmsFlag = lowAlarmBox.isSelected();
	// Each alarm value is read only when its box is checked; the field's value is cast to Double.
	if (series.mLowAlarmsFlag) {
	    series.mAlarmLow = ((Double)lowAlarmField.getValue()).doubleValue();
	}
	series.mHighAlarmsFlag = highAlarmBox.isSelected();
	if (series.mHighAlarmsFlag) {
	    series.mAlarmHigh = ((Double)highAlarmField.getValue()).doubleValue();
	}
	 
	 
	// Now set the axes
	int newIndex = timeAxisCombo.getSelectedIndex();
	// Nothing happens unless the selection differs from the last applied index.
	if (newIndex != timeAxisIndex) {
	    // Then it has changed
	    // Perform the operations
	    LGTimeAxis newAxis = (LGTimeAxis)timeAxes.get(newIndex);
	    // If the last item is chosen and the candidate axis has not been added yet, it is added to
	    // the view. Accepting the new-axis dialog replaces the sentinel item in place, so the
	    // candidate still sits at the last index.
	    LGAxis oldAxis = series.GetAxis(0);
	    // See if this is the new axis
	    if ( newIndex == (timeAxisCombo.getItemCount()-1) &&
		 !newTimeAxisAdded) {
		// Add the axis to the view!
		view.AddPane(newAxis);
		newTimeAxisAdded = true;
	    }
	    // Set the axis
	    series.SetAxis(0, newAxis);
	    // Update the pane bounds
	    view.UpdateSeriesToAxisBounds( series.GetAxis(0) );
	    // Now test to see if the old one can be removed
	    if ( view.TryRemovePane( oldAxis ) ) {
		// It was removed -- so remove it in combo and list
		int oldIndex = timeAxes.indexOf(oldAxis);
		// If the view removed the old axis, it is dropped from both the list and the combo. An
		// earlier position moves the new index down; for example, old 0 and new 2 makes the new
		// index 1.
		if (oldIndex >= 0) {
		    timeAxes.remove(oldIndex);
		    timeAxisCombo.removeItemAt(oldIndex);
		    if (oldIndex < newIndex)
			newIndex--;
		}
	    }
	    // Recording the applied index makes a repeated apply with the same selection do nothing.
	    timeAxisIndex = newIndex;
	}
	 
	// Axis Combo boxes: Value Axis
	newIndex = valueAxisCombo.getSelectedIndex();
	// Same steps as for the time axis, using axis 1, valueAxes and newValueAxisAdded.
	if (newIndex != valueAxisIndex) {
	    // Then it has changed
	    // Perform the operations
	    LGValueAxis newAxis = (LGValueAxis)valueAxes.get(newIndex);
	    LGAxis oldAxis = series.GetAxis(1);
	    // See if this is the new axis
	    if ( newIndex == (valueAxisCombo.getItemCount()-1) &&
		 !newValueAxisAdded) {
		// Add the axis to the view!
		view.AddPane(newAxis);
		newValueAxisAdded = true;
	    }
	    // Set the axis
	    series.SetAxis(1, newAxis);
	    // Update the pane bounds
	    view.UpdateSeriesToAxisBounds( series.GetAxis(1) );
	    // Now test to see if the old one can be removed
	    if ( view.TryRemovePane( oldAxis ) ) {
		// It was removed -- so remove it in combo and list
		int oldIndex = valueAxes.indexOf(oldAxis);
		if (oldIndex >= 0) {
		    valueAxes.remove(oldIndex);
		    valueAxisCombo.removeItemAt(oldIndex);
		    if (oldIndex < newIndex)
			newIndex--;
		}
	    }
	    valueAxisIndex = newIndex;
	}
	 
	 
	// If a new axis was added, we must update the grid states
	if (newTimeAxisAdded || newValueAxisAdded)
	    plotControl.plotManager.setGridStatesFromAxes(plotControl.plotViewState.view);
	// Set the color, then the axis color if necessary
	if (colorChanged) {
	    // The flags are never cleared, so every apply after a new axis was added resets grid
	    // states. Each axis also takes the colour only when this series is the sole series that
	    // uses it.
	    series.setPaneColor(selectedColor);
	    // See how many series use this axis; if one, color the axis too
	    if (view.GetNumSeriesUsingAxis(series.GetAxis(1))
	    	== 1)
		series.GetAxis(1).setPaneColor(selectedColor) ;
	    if (view.GetNumSeriesUsingAxis(series.GetAxis(0))
	    	== 1)
		series.GetAxis(0).setPaneColor(selectedColor);
	}
	// The plot is redrawn after each apply, whether or not anything changed.
	plotControl.REFRESH();
	return true;
    } // applyUserData()
    
    
    /**
     * Divides the range by five, passes it to ULGHelp.roundTo with 100, then scales it by
     * tickScale.
     */
    public int calculateMajorTickSpacing(double range) {
	return (doubleToInt( ULGHelp.roundTo(
						  (range/5), 100.0d) ) );
    }
    
    /**
     * Converts a channel value to slider units; for example, with tickScale 100, 12.346 gives
     * 1234.6, which rounds to 1235.
     */
    protected int doubleToInt(double value) {
	return (int)Math.round(value * tickScale);
    }
    
    /**
     * Reverses doubleToInt; for example, 1235 with tickScale 100 gives 12.35, so any precision
     * beyond tickScale is lost.
     */
    protected double intToDouble(int value) {
	return (double)value / tickScale;
    }
    
    /** Called for itemStateChanged events from the time axis combo box.
     *  Selecting the last entry opens a dialog to define a new time axis.
     */
    public void jComboTimeAxisItemStateChanged(ItemEvent evt) {
	// Reacts only to a SELECTED event for the last item, and only while no new time axis has been
	// accepted.
	JComboBox sel = (JComboBox) evt.getSource();
	if (evt.getStateChange() == ItemEvent.SELECTED &&
	    sel.getSelectedIndex() == (sel.getItemCount()-1) // New time axis...
	    && newTimeAxis == null ) {
	    // The candidate axis is the last entry in timeAxes; it takes the swatch colour before the
	    // axis dialog edits it.
	    LGAbsTimeAxis candidateAxis = (LGAbsTimeAxis)timeAxes.get(timeAxes.size()-1);
	    candidateAxis.setPaneColor(colorSwatch.getBackground());
	    AxisFormatDialog afd = new AxisFormatDialog(candidateAxis, view,
							this.plotControl2.plotManager.getParent(),
							true, this.plotControl2, true);
	    afd.applyButton.setVisible(false);
	    afd.showWindow(false);
	    // After OK, a "New Axis: name" item is put before the sentinel and selected, and the
	    // sentinel is then removed, so the new item becomes last. Its own selection event is
	    // ignored because at that moment it is not the last item.
	    if (afd.okClicked) {
		this.newTimeAxis = (LGAbsTimeAxis) afd.getAxis();
		// On cancel the previous selection is restored, which fires an event for an item that is
		// not last, so the dialog does not reopen.
		sel.insertItemAt("New Axis: " + newTimeAxis.getName(), sel.getItemCount()-1);
		sel.setSelectedIndex(sel.getItemCount()-2);
		sel.removeItemAt(sel.getItemCount()-1);
		pack();
	    }
	    else
		sel.setSelectedIndex(timeAxisIndex);
	}
    }
    
    /** Called for itemStateChanged events from the value axis combo box.
     *  Selecting the last entry opens a dialog to define a new value axis.
     */
    public void jComboValueAxisItemStateChanged(ItemEvent evt) {
	JComboBox sel = (JComboBox) evt.getSource();
	if (evt.getStateChange() == ItemEvent.SELECTED &&
	    sel.getSelectedIndex() == (sel.getItemCount()-1) // New value axis...
	    && newValueAxis == null ) {
	    // Same steps as the time-axis handler, using valueAxes, newValueAxis and valueAxisIndex.
	    LGValueAxis candidateAxis = (LGValueAxis)valueAxes.get(valueAxes.size()-1);
	    candidateAxis.setPaneColor(colorSwatch.getBackground());
	    AxisFormatDialog afd = new AxisFormatDialog(candidateAxis, view,
							this.plotControl2.plotManager.getParent(),
							true, this.plotControl2, true);
	    afd.applyButton.setVisible(false);
	    afd.showWindow(false);
	    if (afd.okClicked) {
		this.newValueAxis = (LGValueAxis) afd.getAxis();
		sel.insertItemAt("New Axis: " + newValueAxis.getName(), sel.getItemCount()-1);
		sel.setSelectedIndex(sel.getItemCount()-2);
		sel.removeItemAt(sel.getItemCount()-1);
		pack();
	    }
	    else
		sel.setSelectedIndex(valueAxisIndex);
	}
    }
    
    public void propertyChange(PropertyChangeEvent e) {
	// From the alarm text fields
	if ("value".equals(e.getPropertyName())) {
	    // Moves a committed alarm-field value onto its slider thumb: the high field to thumb 0,
	    // the low field to thumb 1. Null values and sources that are not formatted fields are
	    // ignored.
	    try {
		JFormattedTextField source = (JFormattedTextField)e.getSource();
		Number newValue = (Number)e.getNewValue();
		// A null new value is skipped, so clearing a field never moves the slider.
		if (newValue != null) {
		    if (alarmSlider != null) {
			// Slider can be null if it hasn't been instantiated yet
			if (source == highAlarmField) {
			    alarmSlider.setValue(0, doubleToInt(newValue.
								doubleValue()));
			}
			else if (source == lowAlarmField) {
			    alarmSlider.setValue(1, doubleToInt( newValue.
								 doubleValue() ));
			}
		    }
		}
	    }
	    catch(ClassCastException exception) {} // If it's not a JFormatted
	}
    }
    
    /** Change on the alarm slider.
     *  Propagates to text fields.
     */
    public void stateChanged(ChangeEvent e) {
	// From the alarm slider
	OSlider source = (OSlider)e.getSource();
	// Get the positions
	double vLow = intToDouble(source.getValue(1));
	// Converts both thumbs back to channel values; only enabled fields are updated, so a disabled
	// alarm keeps its blank text.
	double vHigh = intToDouble(source.getValue(0));
	// Now set the enabled text fields
	if (lowAlarmField.isEnabled())
	    lowAlarmField.setValue(new Double(vLow));
	// Setting the value fires the field's "value" change, which propertyChange sends back to the
	// same thumb.
	if (highAlarmField.isEnabled())
	    highAlarmField.setValue(new Double(vHigh));
    }
    
    /** Called when the high alarm check box is clicked.
     *  Enables or disables the high alarm field and slider thumb.
     */
    public void jCheckBoxHighActionPerformed(ActionEvent evt) {
	// Turning the high alarm on copies thumb 0's position into the field and enables that thumb.
	// It also enables the whole slider when the low thumb is off, because the slider was then
	// disabled.
	if (highAlarmBox.isSelected()) {
	    highAlarmField.setEnabled(true);
	    double sliderValue = intToDouble(alarmSlider.getValue(0));
	    highAlarmField.setValue(new Double(sliderValue));
	    alarmSlider.setEnabled(0, true);
	    if (!alarmSlider.isEnabled(1))
		alarmSlider.setEnabled(true);
	}
	else {
	    // The field keeps its value but is disabled; applyUserData ignores it because the high
	    // flag will be false. The whole slider turns off only when the low thumb is off too.
	    highAlarmField.setEnabled(false);
	    alarmSlider.setEnabled(0, false);
	    if (!alarmSlider.isEnabled(1))
		alarmSlider.setEnabled(false);
	}
	// The repaint shows the new enabled state of each thumb.
	alarmSlider.repaint();
    } // jCheckBoxHighActionPerformed(ActionEvent evt)
    
    /** Called when the low alarm check box is clicked.
     *  Enables or disables the low alarm field and slider thumb.
     */
    public void jCheckBoxLowActionPerformed(ActionEvent evt) {
	// Mirrors the high-alarm handler for thumb 1, so the slider stays enabled exactly while at
	// least one thumb is.
	if (lowAlarmBox.isSelected()) {
	    lowAlarmField.setEnabled(true);
	    double sliderValue = intToDouble( alarmSlider.getValue(1) );
	    lowAlarmField.setValue(new Double(sliderValue));
	    alarmSlider.setEnabled(1, true);
	    if (!alarmSlider.isEnabled(0))
		alarmSlider.setEnabled(true);
	}
	else {
	    lowAlarmField.setEnabled(false);
	    alarmSlider.setEnabled(1, false);
	    if (!alarmSlider.isEnabled(0))
		alarmSlider.setEnabled(false);
	}
	// The repaint shows the updated thumbs.
	alarmSlider.repaint();
    } // jCheckBoxLowActionPerformed(ActionEvent evt)
    
    
} // class SeriesFormatDialog
