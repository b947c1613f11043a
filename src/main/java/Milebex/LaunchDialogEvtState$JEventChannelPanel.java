/*
 * Builds one row of the event settings list: a two-part "Event" label, a name field, an increment
 * spinner and a units field. LaunchDialogEvtState creates each panel with the channel's current
 * values, calls initComponents once, and later reads the edits back through the getters. The
 * constructor only stores values and fills in defaults for empty ones. The spinner does not exist
 * until initComponents runs, so the increment getter and setter need that call first. Every getter
 * copies the widget's current content into the matching field, so the fields hold the last value
 * read or set, not the live text.
 */
package Milebex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.AbstractDocument;
import javax.swing.text.NumberFormatter;

/*
 * JEventChannelPanel class definition
 *
 *      defines and manages a panel composed of an event label, a name
 *  field, an increment field, and a units field
 *
 */

public class LaunchDialogEvtState$JEventChannelPanel extends JPanel
{
    String                      eventPrefix = "E";
    String                      eventSuffix = "vent";
    String                      eventName = "Event";
    double                      incrementValue = 0;
    String                      eventUnit = "";
    JLabel                      prefixLabel = new JLabel();
    JLabel                      suffixLabel = new JLabel();
    JTextField                  nameField = new JTextField();
    /**
     * Stays null until initComponents runs; until then getIncrementValue and setIncrementValue
     * throw NullPointerException.
     */
    OSpinner                    incrementSpinner;
    JTextField                  unitField = new JTextField();
    JLabel                      nameLabel = new JLabel("Name:");
    JLabel                      incrementLabel = new JLabel("Increment:");
    JLabel                      unitsLabel = new JLabel("Units:");

    /**
     * Supplies eventInfo and logger, plus the eventLabelWidth, nameColumns and unitColumns sizes
     * read in initComponents.
     */
    private final LaunchDialogEvtState   owner;

    public LaunchDialogEvtState$JEventChannelPanel(LaunchDialogEvtState owner, String eventPrefix, String eventSuffix,
                                            String eventName, double incrementValue, String eventUnit)
    {
        super();

        this.owner = owner;

        this.eventPrefix = eventPrefix;
        this.eventSuffix = eventSuffix;

        // set the event name to that from the event info if none was passed in
        if (eventName.equals(""))
        {
            // An empty name falls back to the owner's event info. A null name throws
            // NullPointerException at the equals call, so callers must pass a string.
            this.eventName = owner.eventInfo.getEventDescription(7);
        } else
        {
            this.eventName = eventName;
        }

        this.incrementValue = incrementValue;

        // set the event unit to either the passed in value or default of "units"
        if (eventUnit.equals(""))
        {
            // Same rule as the name: a null unit throws, and an empty one becomes "units".
            this.eventUnit = "units";
        } else
        {
            this.eventUnit = eventUnit;
        }
    }

    /**
     * Creates and inserts the graphic components used by the event channel panel.
     * @param first True if the new panel is the first created, otherwise false. The first panel has controls that are oriented differently than other panels.
     */

    public void initComponents(boolean first)
    {
        // Only the first panel drops its top inset, so its fields sit directly under the header
        // labels it alone shows.
        int                             topMargin = LaunchDialog.spacing;

        // The hidden header labels are still added to row 0. GridBagLayout skips components that
        // are not visible, so row 0 takes no space in every panel after the first.
        if (!first)
        {
            // make the labels invisible expect for the top panel
            nameLabel.setVisible(false);
            incrementLabel.setVisible(false);
            unitsLabel.setVisible(false);
        }

        // initialize the label showing Event
        prefixLabel.setVisible(true);
        // The bold font is derived from the suffix label's font, so the prefix and suffix differ
        // only in weight. With "E" and "vent" the label reads "Event" with a bold E.
        prefixLabel.setFont(suffixLabel.getFont().deriveFont(Font.BOLD));
        prefixLabel.setText(eventPrefix);

        suffixLabel.setVisible(true);
        suffixLabel.setText(eventSuffix);

        JPanel fixedLabelPanel = new JPanel();
        fixedLabelPanel.setBackground(null);
        fixedLabelPanel.setLayout(new GridBagLayout());
        fixedLabelPanel.add(prefixLabel, ODialog.makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                                        GridBagConstraints.WEST,
                                                                        GridBagConstraints.NONE,
                                                                        new Insets(0, 0, 0, 0), 0, 0));

        fixedLabelPanel.add(suffixLabel, ODialog.makeGridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                                                        GridBagConstraints.WEST,
                                                                        GridBagConstraints.NONE,
                                                                        new Insets(0, 0, 0, 0), 0, 0));

        // Every panel uses the owner's fixed width here, so the label columns of separate panels
        // line up even though each panel has its own grid.
        fixedLabelPanel.setPreferredSize(new Dimension(owner.eventLabelWidth, suffixLabel.getPreferredSize().height));

        // initialize the name document and text field to show the current user event name
        AbstractDocument nameDoc = (AbstractDocument)nameField.getDocument();
        // The filter is installed before setText, so the initial name also passes through it.
        nameDoc.setDocumentFilter(new DocumentSizeFilter(20));
        nameField.setVisible(true);
        nameField.setText(eventName);
        // Selecting the whole initial text lets the first keystroke replace it.
        nameField.setSelectionStart(0);
        nameField.setSelectionEnd(eventName.length());
        nameField.setColumns(owner.nameColumns);

        // initialize the unit document and text field to show the current event unit
        AbstractDocument unitDoc = (AbstractDocument)unitField.getDocument();
        unitDoc.setDocumentFilter(new DocumentSizeFilter(10));

        unitField.setVisible(true);
        unitField.setText(eventUnit);
        unitField.setSelectionStart(0);
        unitField.setSelectionEnd(eventUnit.length());
        unitField.setColumns(owner.unitColumns);

        // use a JSpinner to choose an increment
        // increment model picks any double with stepsize of 1
        SpinnerNumberModel incrementSpinnerModel;
        try
        {
            // SpinnerNumberModel rejects a value outside its bounds. Even with infinite bounds,
            // NaN fails, because Double.compareTo orders NaN above positive infinity. In that case
            // the catch below logs a message and starts at 1.0.
            incrementSpinnerModel = new SpinnerNumberModel(incrementValue, Double.NEGATIVE_INFINITY,
                                                           Double.POSITIVE_INFINITY, 1.0);
        } catch(IllegalArgumentException e)
        {
            owner.logger.writeLoggingMessage("Event increment spinner reverting to " +
                                         "defaults.");
            incrementSpinnerModel = new SpinnerNumberModel(1.0, Double.NEGATIVE_INFINITY,
                                                           Double.POSITIVE_INFINITY, 1.0);
        }
        
        incrementSpinner = new OSpinner((SpinnerModel)incrementSpinnerModel);

        // change format so no scientific notation
        DecimalFormat myformat = new DecimalFormat();
        myformat.setMaximumFractionDigits(8);

        // These casts rely on the spinner's editor being a DefaultEditor whose text field uses a
        // NumberFormatter; any other editor throws ClassCastException here.
        JSpinner.DefaultEditor spinnerEditor = (JSpinner.DefaultEditor)incrementSpinner.getEditor();
        JFormattedTextField spinnerTextField = spinnerEditor.getTextField();
        NumberFormatter formatter = (NumberFormatter)spinnerTextField.getFormatter();
        formatter.setFormat(myformat);
        // Setting the value again redraws it with the format just installed.
        spinnerTextField.setValue(incrementSpinnerModel.getValue());
        // Every committed value of the text field goes through jtfSpinnerPropertyChange, which may
        // rewrite it.
        spinnerTextField.addPropertyChangeListener(new PropertyChangeListener()
                                                       {
                                                           public final void propertyChange(PropertyChangeEvent theEvent)
                                                               {
                                                                   jtfSpinnerPropertyChange(theEvent);
                                                               }
                                                       });
        incrementSpinner.setVisible(true);
        // The spinner copies the unit field's preferred size, which the unitColumns setting above
        // has already fixed. The increment and units columns are therefore equally wide.
        incrementSpinner.setPreferredSize(new Dimension(unitField.getPreferredSize()));

        // add the components to the panel
        setLayout(new GridBagLayout());
        setBackground(Color.white);

        if (first)
        {
            topMargin = 0;
        }

        // Grid layout: row 0 holds the header labels in columns 1 to 3, and row 1 holds the event
        // label, name, increment and units in columns 0 to 3. Only the units field stretches
        // horizontally.
        add(nameLabel, ODialog.makeGridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                                      GridBagConstraints.NORTHWEST,
                                                      GridBagConstraints.NONE,
                                                      new Insets(0, 0, 0, LaunchDialog.spacing), 0, 0));
        add(incrementLabel, ODialog.makeGridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                                                           GridBagConstraints.NORTHWEST,
                                                           GridBagConstraints.NONE,
                                                           new Insets(0, LaunchDialog.spacing, 0, LaunchDialog.spacing), 0, 0));
        add(unitsLabel, ODialog.makeGridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                                                       GridBagConstraints.NORTHWEST,
                                                       GridBagConstraints.NONE,
                                                       new Insets(0, LaunchDialog.spacing, 0, LaunchDialog.spacing), 0, 0));
        add(fixedLabelPanel, ODialog.makeGridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                                            GridBagConstraints.WEST,
                                                            GridBagConstraints.NONE,
                                                            new Insets(topMargin, LaunchDialog.spacing,
                                                                       LaunchDialog.spacing, 0), 0, 0));
        add(nameField, ODialog.makeGridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                                                      GridBagConstraints.NORTHWEST,
                                                      GridBagConstraints.NONE,
                                                      new Insets(topMargin, 0, LaunchDialog.spacing, LaunchDialog.spacing), 0, 0));
        add(incrementSpinner, ODialog.makeGridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
                                                             GridBagConstraints.NORTHWEST,
                                                             GridBagConstraints.NONE,
                                                             new Insets(topMargin, LaunchDialog.spacing, LaunchDialog.spacing, LaunchDialog.spacing), 0, 0));
        add(unitField, ODialog.makeGridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
                                                      GridBagConstraints.NORTHWEST,
                                                      GridBagConstraints.HORIZONTAL,
                                                      new Insets(topMargin, LaunchDialog.spacing, LaunchDialog.spacing, LaunchDialog.spacing), 0, 0));

        // add focus listeners to the text fields so the event names can be updated
        nameField.addFocusListener(new EventNameFocusHandler(this));
        unitField.addFocusListener(new EventUnitFocusHandler(this));

    }

    public String getEventName()
    {
        // Reads the field live and caches it, so eventName is current only after this call.
        eventName = nameField.getText();
        return eventName;
    }

    public void setEventName(String newName)
    {
        eventName = newName;
        nameField.setText(eventName);
    }

    public double getIncrementValue()
    {
        // The model was built from doubles, so its value is a Double. Typed text reaches the model
        // only after the text field commits it.
        incrementValue = ((Double)incrementSpinner.getValue()).doubleValue();
        return incrementValue;
    }

    public void setIncrementValue(double newValue)
    {
        incrementValue = newValue;
        // Changing the spinner value fires the text field's "value" change, which passes through
        // the float rounding below.
        incrementSpinner.setValue(new Double(incrementValue));
    }

    public String getEventUnit()
    {
        eventUnit = unitField.getText();
        return eventUnit;
    }

    public void setEventUnit(String newUnit)
    {
        eventUnit = newUnit;
        unitField.setText(eventUnit);
    }

    /**
     * Responds to change events for the increment spinner
     * @param e <i>The change event.</i>
     */

    public void jtfSpinnerPropertyChange(PropertyChangeEvent e)
    {
        // Only "value" changes are handled; other properties of the text field pass through
        // untouched.
        String propertyName = e.getPropertyName();
        if ("value".equals(propertyName))
        {
            JFormattedTextField spinnerTextField;
            Number value;
            String originalValueString;
            String newValueString;
            try
            {
                spinnerTextField = (JFormattedTextField)e.getSource();
                value = (Number)e.getNewValue();
                if (value != null)
                {
                    // This rounds the value to float precision. Double.toString(0.1 + 0.2) gives
                    // "0.30000000000000004", while the float round trip gives "0.3". The strings
                    // differ, so 0.3 is set. That fires this method again, but now both strings
                    // are "0.3", so it stops. A value such as 123456789 becomes 123456792, the
                    // nearest float.
                    originalValueString = Double.toString(value.doubleValue());
                    newValueString = Float.toString(Float.parseFloat(originalValueString));
                    if (!originalValueString.equals(newValueString))
                    {
                        spinnerTextField.setValue(new Double(newValueString));
                    }
                }
            } catch (ClassCastException cce)
            {
                // do nothing
            }
        }
    }

    /**
     * Returns the dialog that owns the given panel.
     */
    static LaunchDialogEvtState ownerOf(LaunchDialogEvtState$JEventChannelPanel panel)
    {
        // Gives code in this package access to the private owner when it holds only the panel.
        return panel.owner;
    }
    // end class LaunchDialogEvtState$JEventChannelPanel
} // end of LaunchDialogEvtState$JEventChannelPanel class definition
