/*
 * Binds a two-value slider to two formatted text fields that edit the low and high bounds of a
 * channel's working range. The constructor only creates the slider, so initComponents must be
 * called before the panel is shown. initComponents reads the range and value pattern from the
 * channel, sets up formatters and the slider's integer scale, lays out the components and attaches
 * listeners. Fields hold doubles and the slider holds those values times decimalScale, rounded to
 * ints. An edit on either side reaches the other through jftfPropertyChange and
 * oSliderStateChanged. Slider index 0 carries the high value and index 1 the low value.
 */
package Milebex;

import RalreVan.OChannel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.NumberFormatter;

public class OSliderPanel extends JPanel {

  /**
   * Paired with slider index 0; its bounds and pattern are set in initComponents.
   */
  JFormattedTextField highValueField = new JFormattedTextField(new
      NumberFormatter());
  JLabel highValueLabel = new JLabel();
  JFormattedTextField lowValueField = new JFormattedTextField(new
      NumberFormatter());
  JLabel lowValueLabel = new JLabel();
  OSlider slider = null;
  JLabel maxLabel = new JLabel();
  JLabel minLabel = new JLabel();
  OChannel channel = null;
  int orientation = SwingConstants.VERTICAL;
  /**
   * Ten to the power of the pattern's maximum fraction digits; stays 0 until initComponents runs,
   * and the int/double conversions depend on it.
   */
  int decimalScale = 0;
  double maxValue = 0;
  double minValue = 0;
  /**
   * Replaced in initComponents by the channel's own working range.
   */
  double workingRange[];

  static int gap = 3;

  /**
   * Builds only the slider; the fields, formatters, layout and listeners are set up by
   * initComponents.
   */
  public OSliderPanel(int orientation, OChannel channel,
                      double workingRange[], boolean channelLabels) {
    this.orientation = orientation;
    slider = new OSlider(orientation);
    this.channel = channel;
    this.workingRange = workingRange;

  }

  public void initComponents() {
    highValueField.setColumns(5);
    lowValueField.setColumns(5);
    // add default actions for parsing the text
    highValueField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                                     "check");
    // Enter validates the text: invalid text, including a number outside the formatter's bounds,
    // beeps and selects all; valid text is committed, which fires the "value" property change that
    // moves the slider.
    highValueField.getActionMap().put("check", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        if (!highValueField.isEditValid()) { //The text is invalid.
          Toolkit.getDefaultToolkit().beep();
          highValueField.selectAll();
        }
        else
          try { //The text is valid,
            highValueField.commitEdit(); //so use it.
          }
          catch (ParseException exc) {
          } //shouldn't happen
      }
    });
    lowValueField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                                    "check");
    lowValueField.getActionMap().put("check", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        if (!lowValueField.isEditValid()) { //The text is invalid.

          Toolkit.getDefaultToolkit().beep();
          lowValueField.selectAll();
        }
        else
          try { //The text is valid,
            lowValueField.commitEdit(); //so use it.
          }
          catch (ParseException exc) {
          } //shouldn't happen
      }
    });

    slider.setVisible(true);
    slider.setPaintTicks(true);
    slider.setPaintTrack(true);
    slider.putClientProperty("JSlider.isFilled", Boolean.TRUE);

    // use working range data to set things up; NaN bounds become zero
    workingRange = channel.getChannelWorkingRange();
    // NaN bounds are replaced by 0 in the local copies.
    double value1 = workingRange[0];
    double value2 = workingRange[1];
    if (Double.isNaN(value1)) {
      value1 = 0;
    }
    if (Double.isNaN(value2)) {
      value2 = 0;
    }
    // The swap reads the raw array again, so a NaN can come back; for {10, NaN}, value1 is 10 and
    // value2 is 0, the swap gives NaN and 10, and the second pass below turns this into 0 and 10.
    if (value1 > value2) { // range given in reverse order
      value1 = workingRange[1];
      value2 = workingRange[0];
    }
    // Needed because the swap above re-reads the unfiltered array values.
    if (Double.isNaN(value1)) {
      value1 = 0;
    }
    if (Double.isNaN(value2)) {
      value2 = 0;
    }

    minValue = value1;
    maxValue = value2;

    String str = channel.getValuePattern();
    DecimalFormat format = new DecimalFormat(str);
    // round the range to the format's precision
    try {
      // Formatting and reparsing rounds each bound to the pattern's precision, e.g. "0.00" turns
      // 3.14159 into 3.14; on a parse error the unrounded values stay.
      maxValue = format.parse(format.format(maxValue)).doubleValue();
      minValue = format.parse(format.format(minValue)).doubleValue();
    }
    catch (ParseException exc) {}

    // With pattern "0.00" this is 100, so 3.14 becomes slider int 314; a pattern with no fraction
    // digits gives 1.
    decimalScale = (int) Math.pow(10, format.getMaximumFractionDigits());

    // Set up the formatter and formatted text field
    NumberFormatter formatter = (NumberFormatter) highValueField.getFormatter();
    // Both fields use the same pattern and the same min/max bounds, each through its own
    // DecimalFormat instance.
    formatter.setFormat(format);
    formatter.setMinimum(new Double(minValue));
    formatter.setMaximum(new Double(maxValue));
    DecimalFormat lowFormat = new DecimalFormat(str);
    formatter = (NumberFormatter) lowValueField.getFormatter();
    formatter.setFormat(lowFormat);
    formatter.setMinimum(new Double(minValue));
    formatter.setMaximum(new Double(maxValue));
    // Slider bounds are in scaled ints, e.g. range 0 to 10 at scale 100 gives 0 to 1000.
    slider.setMaximum(doubleToInt(maxValue));
    slider.setMinimum(doubleToInt(minValue));

    double diff = maxValue - minValue;
    // Range 0 to 10 at scale 100 gives a major spacing of 200 and a minor spacing of 100.
    slider.setMajorTickSpacing(doubleToInt(diff / 5));
    slider.setMinorTickSpacing(doubleToInt(diff / 10));
    String maxLabelStr = "Max: " + format.format(maxValue);
    String minLabelStr = "Min: " + format.format(minValue);
    maxLabel.setText(maxLabelStr);
    minLabel.setText(minLabelStr);
    maxLabel.setVisible(true);
    maxLabel.setForeground(Color.RED);
    minLabel.setVisible(true);
    minLabel.setForeground(Color.BLUE);

    setLayout(new GridBagLayout());

    // Vertical: the slider spans rows 1 to 4 of column 2, with the max label at its top, the min
    // label lower down, and the labels and fields stacked in a sub-panel between them that takes
    // the extra height; empty panels in column 0 take the extra width.
    if (orientation == SwingConstants.VERTICAL) {
      JPanel verticalPanel = new JPanel();
      verticalPanel.setLayout(new GridBagLayout());
      verticalPanel.add(highValueLabel,
                        ODialog.makeGridBagConstraints(0, 0, 1, 1, 0, 0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.NONE,
                                               new Insets(gap, gap, gap, gap), 0, 0));
      verticalPanel.add(highValueField,
                        ODialog.makeGridBagConstraints(1, 0, 1, 1, 0, 0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.NONE,
                                               new Insets(gap, 0, gap, gap), 0, 0));
      verticalPanel.add(lowValueLabel,
                        ODialog.makeGridBagConstraints(0, 1, 1, 1, 0, 0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.NONE,
                                               new Insets(gap, gap, gap, gap), 0, 0));
      verticalPanel.add(lowValueField,
                        ODialog.makeGridBagConstraints(1, 1, 1, 1, 0, 0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.NONE,
                                               new Insets(gap, 0, gap, gap), 0, 0));
      add(new JPanel(),
          ODialog.makeGridBagConstraints(0, 1, 1, 1, 1, 0,
                                 GridBagConstraints.WEST,
                                 GridBagConstraints.HORIZONTAL,
                                 new Insets(0, 0, 0, 0), 0, 0));
      add(maxLabel,
          ODialog.makeGridBagConstraints(1, 1, 1, 1, 0, 0,
                                 GridBagConstraints.NORTHEAST,
                                 GridBagConstraints.NONE,
                                 new Insets(gap, gap, gap, 0), 0, 0));
      add(slider,
          ODialog.makeGridBagConstraints(2, 1, 1, 4, 0, 0,
                                 GridBagConstraints.NORTHWEST,
                                 GridBagConstraints.NONE,
                                 new Insets(gap, gap, gap, gap), 0, 0));
      add(verticalPanel,
          ODialog.makeGridBagConstraints(0, 2, 2, 1, 0, 1,
                                 GridBagConstraints.NORTHWEST,
                                 GridBagConstraints.VERTICAL,
                                 new Insets(gap, gap, gap, gap), 0, 0));
      add(new JPanel(),
          ODialog.makeGridBagConstraints(0, 3, 1, 1, 1, 0,
                                 GridBagConstraints.WEST,
                                 GridBagConstraints.HORIZONTAL,
                                 new Insets(0, 0, 0, 0), 0, 0));
      add(minLabel,
          ODialog.makeGridBagConstraints(1, 3, 1, 1, 0, 0,
                                 GridBagConstraints.NORTHEAST,
                                 GridBagConstraints.NONE,
                                 new Insets(gap, gap, gap, 0), 0, 0));
    }
    else {
      // Horizontal: labels in row 0, fields in row 1 with stretching empty panels between them,
      // then min label, slider across four columns and max label in row 2.
      add(lowValueLabel,
          ODialog.makeGridBagConstraints(1, 0, 1, 1, 0, 0,
                                 GridBagConstraints.SOUTHWEST,
                                 GridBagConstraints.NONE,
                                 new Insets(gap, 0, 0, 0), 0, 0));
      add(new JPanel(),
          ODialog.makeGridBagConstraints(2, 0, 1, 1, 1, 0,
                                 GridBagConstraints.WEST,
                                 GridBagConstraints.HORIZONTAL,
                                 new Insets(0, 0, 0, 0), 0, 0));
      add(highValueLabel,
          ODialog.makeGridBagConstraints(3, 0, 1, 1, 0, 0,
                                 GridBagConstraints.SOUTHWEST,
                                 GridBagConstraints.NONE,
                                 new Insets(gap, 0, 0, 0), 0, 0));
      add(lowValueField,
          ODialog.makeGridBagConstraints(1, 1, 1, 1, 0, 0,
                                 GridBagConstraints.NORTHWEST,
                                 GridBagConstraints.NONE,
                                 new Insets(gap, 0, gap, gap), 0, 0));
      add(new JPanel(),
          ODialog.makeGridBagConstraints(2, 1, 1, 1, 1, 0,
                                 GridBagConstraints.WEST,
                                 GridBagConstraints.HORIZONTAL,
                                 new Insets(0, 0, 0, 0), 0, 0));
      add(highValueField,
          ODialog.makeGridBagConstraints(3, 1, 1, 1, 0, 0,
                                 GridBagConstraints.NORTHEAST,
                                 GridBagConstraints.NONE,
                                 new Insets(gap, 0, gap, gap), 0, 0));
      add(minLabel,
          ODialog.makeGridBagConstraints(0, 2, 1, 1, 0, 0,
                                 GridBagConstraints.NORTHWEST,
                                 GridBagConstraints.NONE,
                                 new Insets(gap, gap, gap, gap), 0, 0));
      add(slider,
          ODialog.makeGridBagConstraints(1, 2, 4, 1, 0, 0,
                                 GridBagConstraints.NORTHEAST,
                                 GridBagConstraints.HORIZONTAL,
                                 new Insets(gap, gap, gap, gap), 0, 0));
      add(maxLabel,
          ODialog.makeGridBagConstraints(5, 2, 1, 1, 0, 0,
                                 GridBagConstraints.NORTHEAST,
                                 GridBagConstraints.NONE,
                                 new Insets(gap, gap, gap, gap), 0, 0));
    }
    // Attached only after the bounds and formatters are set, so this setup fires no sync events.
    highValueField.addPropertyChangeListener(new PropertyChangeListener() {
      public final void propertyChange(PropertyChangeEvent pce) {
        jftfPropertyChange(pce);
      }
    });
    lowValueField.addPropertyChangeListener(new PropertyChangeListener() {
      public final void propertyChange(PropertyChangeEvent pce) {
        jftfPropertyChange(pce);
      }
    });
    slider.addChangeListener(new ChangeListener() {
      public final void stateChanged(ChangeEvent ce) {
        oSliderStateChanged(ce);
      }
    });

  }

  public void setSliderUnits(String units) {
    // Appends to the current label text, so each call adds the units again: two calls with "mm"
    // give "Max: 5 mm mm".
    String maxLabelStr = maxLabel.getText() + " " + units;
    String minLabelStr = minLabel.getText() + " " + units;
    maxLabel.setText(maxLabelStr);
    minLabel.setText(minLabelStr);
  }

  public void setHighValueDesc(String text) {
    highValueLabel.setText(text);
  }

  public void setLowValueDesc(String text) {
    lowValueLabel.setText(text);
  }

  public boolean isHighValueEnabled() {
    return highValueField.isEnabled();
  }

  public boolean isLowValueEnabled() {
    return lowValueField.isEnabled();
  }

  public void setHighValueEnabled(boolean state) {
    // The slider as a whole stays enabled while either field is enabled; the low field's state is
    // read before the high field changes.
    if (lowValueField.isEnabled() || state)
      slider.setEnabled(true);
    else
      slider.setEnabled(false);
    highValueField.setEnabled(state);
    slider.setEnabled(0, state);
    // A disabled field is blanked, and oSliderStateChanged will not refill it.
    if (!state)
      highValueField.setText("");
  }

  public void setLowValueEnabled(boolean state) {
    if (highValueField.isEnabled() || state)
      slider.setEnabled(true);
    else
      slider.setEnabled(false);
    lowValueField.setEnabled(state);
    slider.setEnabled(1, state);
    if (!state)
      lowValueField.setText("");
  }

  public double getHighValue() {
    // A value must have been set or committed first, because the field value is cast and unboxed
    // directly.
    Number num = (Number) highValueField.getValue();
    return num.doubleValue();
  }

  public void setHighValue(double value) {
    highValueField.setValue(new Double(value));
    // Sets the slider at index 0 in scaled ints, e.g. 2.5 at scale 100 sets 250.
    slider.setValue(0, doubleToInt(value));
  }

  public double getLowValue() {
    Number num = (Number) lowValueField.getValue();
    return num.doubleValue();
  }

  public void setLowValue(double value) {
    lowValueField.setValue(new Double(value));
    slider.setValue(1, doubleToInt(value));
  }

  /** given a double it converts to an int using the decimalScale to produce the
      correct int value that can be placed into an OSlider.
      @param value double to be translated. */
  protected int doubleToInt(double value) {
    // Rounds to the nearest int: 3.14159 at scale 100 gives 314.
    return (int) Math.round(value * decimalScale);
  }

  /** given a Slider value, it converts the int to an double using the
      decimalScale to produce the correct double value.
      @param sliderInt int representing slider's value. */
  public double intToDouble(int sliderInt) {
    // 314 at scale 100 gives 3.14; with scale 1 the value is unchanged.
    return (double) sliderInt / decimalScale;
  }

  /** returns the OSlider.
  */
  public OSlider getOSlider() {
    return slider;
  }

  public void jftfPropertyChange(PropertyChangeEvent pce) {
    // Only value changes matter; a null new value, e.g. from a field with no value, leaves the
    // slider alone.
    if ("value".equals(pce.getPropertyName())) {
      Number num = null;

      try {
        // A source or value of another type raises a ClassCastException, which is caught and
        // ignored.
        JFormattedTextField field = (JFormattedTextField) pce.getSource();
        num = (Number) pce.getNewValue();
        if (num != null) {
          if (slider != null) {
            if (field == highValueField) {
              slider.setValue(0, doubleToInt(num.doubleValue()));
            }
            else if (field == lowValueField) {
              slider.setValue(1, doubleToInt(num.doubleValue()));
            }

          }
        }
      } //end try block
      catch (ClassCastException e1) {}
    } // end if
  } // end method jftfPropertyChange

  public void oSliderStateChanged(ChangeEvent e) {
    // Index 1 feeds the low field and index 0 the high field, converted back with intToDouble.
    OSlider source = (OSlider) e.getSource();
    // min slider integer converted to double and set.
    double minDouble = intToDouble(source.getValue(1));
    double maxDouble = intToDouble(source.getValue(0));
    // Disabled fields are skipped so they stay blank.
    if (lowValueField.isEnabled())
      lowValueField.setValue(new Double(minDouble));
    if (highValueField.isEnabled())
      highValueField.setValue(new Double(maxDouble));
  } // end oSliderStateChanged

} // end OSliderPanel
