/*
 * Sets up a temperature measurement on OMeasurementH21 with two units, °C at index 0 and °F at
 * index 1, each shown and rounded to three decimals. The constructor fills the unit, pattern and
 * rounding arrays only when m_bDisplayRaw is clear. convertTo, convertFrom and
 * getSensorWorkingRange then index those arrays by unit number and compare against
 * m_iCurrentUnitIndex. The working limits are stored in Celsius and converted to the current unit
 * when requested.
 */
package RalreVan;

import Graphing.ULGHelp;

public class OMTemp12bit_HWS
    extends OMeasurementH21 {

  public OMTemp12bit_HWS() {
    super();
    if (m_bDisplayRaw) {
      setLongProp("Temperature");
      setProp("Temp");
    }
    else {
      setLongProp("Temperature");
      setProp("Temp");
      // These are parallel arrays, so one index picks a unit's name, its display pattern and its
      // rounding step.
      m_strAllPossibleUnits = new String[2];
      m_strAllPossibleUnits[0] = "°C";
      m_strAllPossibleUnits[1] = "°F";
      m_iCurrentUnitIndex = 0;
      m_iDefaultSIIndex = 0;
      m_iDefaultUSIndex = 1;
      m_strAllValuePatterns = new String[2];
      m_strAllValuePatterns[0] = "#,##0.000;-#,##0.000";
      m_strAllValuePatterns[1] = "#,##0.000;-#,##0.000";
      m_dblRoundingValues = new double[2];
      m_dblRoundingValues[0] = 0.001;
      m_dblRoundingValues[1] = 0.001;

      // Limits are in °C, the unit at index 0, and getSensorWorkingRange converts them out of that
      // unit.
      m_dblMinWorkingReal = -40.0;
      m_dblMaxWorkingReal = 75.0;

    }
  }

  public double convertToMetric(double dpValue) {
    return ( (dpValue - 32) * (5.0 / 9.0));
  }

  public double convertToUS(double dpValue) {
    return (dpValue * 1.8 + 32.0);
  }

  /**
   * Converts a value held in the current unit to the unit at iUnitIndex and rounds it to that
   * unit's step. Only the °C↔°F pairs change the value; for example, 25 °C with target 1 gives
   * 77.000.
   */
  public double convertTo(double dValue, int iUnitIndex) {
    // The value -888.88 is passed back without conversion or rounding.
    if (dValue == -888.88) {
      return dValue;
    }
    if (m_iCurrentUnitIndex == 0) {
      if (iUnitIndex == 1) {
        return ULGHelp.roundTo(convertToUS(dValue), this.m_dblRoundingValues[iUnitIndex]);
      }
      else {
        return dValue;
      }
    }
    else if (m_iCurrentUnitIndex == 1) {
      if (iUnitIndex == 0) {
        return ULGHelp.roundTo(convertToMetric(dValue), this.m_dblRoundingValues[iUnitIndex]);
      }
      else {
        return dValue;
      }
    }
    else {
      return dValue;
    }
  }

  /**
   * Treats dValue as being in unit iUnitIndex and returns it in the current unit, rounded to the
   * current unit's step; unknown indexes return dValue unchanged.
   */
  public double convertFrom(double dValue, int iUnitIndex) {
    if (dValue == -888.88) {
      return dValue;
    }
    if (iUnitIndex == 1) { // US Engineering
      if (m_iCurrentUnitIndex == 0) {
        return ULGHelp.roundTo(convertToMetric(dValue), this.m_dblRoundingValues[getUnitIndex()]);
      }
      else {
        return dValue;
      }
    }
    else if (iUnitIndex == 0) {
      if (m_iCurrentUnitIndex == 1) {
        return ULGHelp.roundTo(convertToUS(dValue), this.m_dblRoundingValues[getUnitIndex()]);
      }
      else {
        return dValue;
      }
    }
    else {
      return dValue;
    }
  }

  /**
   * In raw mode the range runs from 0 to getFullRaw(). Otherwise the °C limits are converted into
   * the current unit, giving -40 and 167 when °F is current.
   */
  public double[] getSensorWorkingRange() {
    double[] dWorkingRange;
    if (this.m_bDisplayRaw) {
      dWorkingRange = new double[2];
      dWorkingRange[0] = 0;
      dWorkingRange[1] = getFullRaw();
    }
    else {
      dWorkingRange = new double[2];
      dWorkingRange[0] = convertFrom(m_dblMinWorkingReal, 0);
      dWorkingRange[1] = convertFrom(m_dblMaxWorkingReal, 0);
    }
    return dWorkingRange;
  }

}
