/*
 * Turns a thermistor ADC count into a temperature and handles display in Celsius or Fahrenheit.
 * When m_bDisplayRaw is set, each constructor sets up a single raw unit. Otherwise it stores the
 * series resistor and preload in m_dblParams, optionally the full-scale count and a working-range
 * choice, and ends with initUnitsAndPatterns. Xfer passes the count, getFullRaw() and m_dblParams
 * to the static TempC, which gets the thermistor resistance from the divider and maps its log10
 * through a quartic. getSensorFullRange builds limits from Xfer, and getSensorWorkingRange builds
 * them from a table of Celsius ranges.
 */
package RalreVan;

import Graphing.ULGHelp;

public class OMTemp_Thermistor
    extends OMeasurement {

  public OMTemp_Thermistor() {
    super();
    if (m_bDisplayRaw) {
      m_strLongProp = "Temperature 10K Thermistor";
      m_strProp = "Temp";
      m_strAllPossibleUnits = new String[1];
      m_strAllPossibleUnits[0] = "raw";
      m_iCurrentUnitIndex = 0;
      m_iDefaultUSIndex = 0;
      m_iDefaultSIIndex = 0;
      m_strAllValuePatterns = new String[1];
      m_strAllValuePatterns[0] = "#,##0;-#,##0";
      m_dblRoundingValues = new double[1];
      m_dblRoundingValues[0] = 1;

    }
    else {
      // Index 0 is the series resistor in ohms and index 1 the preload; POSITIVE_INFINITY selects
      // the no-preload branch of TempC.
      m_dblParams = new double[] {
          10000.0, Double.POSITIVE_INFINITY};
      initUnitsAndPatterns();
    }
  }

  public OMTemp_Thermistor(double dFullRaw, int thermistorWorkingRangeIndex) {
    super();
    if (m_bDisplayRaw) {
      m_strLongProp = "Temperature 10K Thermistor";
      m_strProp = "Temp";
      m_strAllPossibleUnits = new String[1];
      m_strAllPossibleUnits[0] = "raw";
      m_iCurrentUnitIndex = 0;
      m_iDefaultUSIndex = 0;
      m_iDefaultSIIndex = 0;
      m_strAllValuePatterns = new String[1];
      m_strAllValuePatterns[0] = "#,##0;-#,##0";
      m_dblRoundingValues = new double[1];
      m_dblRoundingValues[0] = 1;

    }
    else {
      // The full-scale count is set before the conversion settings, because TempC divides by it.
      setFullRaw(dFullRaw);
      m_dblParams = new double[] {
          10000.0, Double.POSITIVE_INFINITY};
      // Selects one of the Celsius ranges in getSensorWorkingRange; any value other than 1 to 5
      // falls to the default.
      m_iWorkingRangeIndex = thermistorWorkingRangeIndex;
      initUnitsAndPatterns();
    }
  }

  public OMTemp_Thermistor(double[] dParams) {
    super();
    if (m_bDisplayRaw) {
      m_strLongProp = "Temperature 10K Thermistor";
      m_strProp = "Temp";
      m_strAllPossibleUnits = new String[1];
      m_strAllPossibleUnits[0] = "raw";
      m_iCurrentUnitIndex = 0;
      m_iDefaultUSIndex = 0;
      m_iDefaultSIIndex = 0;
      m_strAllValuePatterns = new String[1];
      m_strAllValuePatterns[0] = "#,##0;-#,##0";
      m_dblRoundingValues = new double[1];
      m_dblRoundingValues[0] = 1;

    }
    else {
      // The array reference is stored as given, and Xfer reads elements 0 and 1, so the array
      // needs at least two entries.
      m_dblParams = dParams;
      initUnitsAndPatterns();
    }
  }

  public OMTemp_Thermistor(double dSeriesResistorOhms, double dThermistorADC2VoltsWork2, int thermistorWorkingRangeIndex) {
    super();

    if (m_bDisplayRaw) {
      m_strLongProp = "Temperature 10K Thermistor";
      m_strProp = "Temp";
      m_strAllPossibleUnits = new String[1];
      m_strAllPossibleUnits[0] = "raw";
      m_iCurrentUnitIndex = 0;
      m_iDefaultUSIndex = 0;
      m_iDefaultSIIndex = 0;
      m_strAllValuePatterns = new String[1];
      m_strAllValuePatterns[0] = "#,##0;-#,##0";
      m_dblRoundingValues = new double[1];
      m_dblRoundingValues[0] = 1;
    }
    else {
      setFullRaw(dThermistorADC2VoltsWork2);
      m_dblParams = new double[] {
          dSeriesResistorOhms, Double.POSITIVE_INFINITY};
      m_iWorkingRangeIndex = thermistorWorkingRangeIndex;
      initUnitsAndPatterns();
    }
  }

  /**
   * Always leaves °C current and overwrites any labels set earlier, which is why each constructor
   * calls it last.
   */
  private void initUnitsAndPatterns() {
    m_strLongProp = "Temperature 10K Thermistor";
    m_strProp = "Temp";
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
  }

  /**
   * Raw mode returns the count unchanged. Otherwise only iRaw[0] is used, and the result is in °C
   * rounded through getNumDecPlaces(), regardless of the current unit.
   */
  public double Xfer(int[] iRaw) {
    if (m_bDisplayRaw) {
      return iRaw[0];
    }
    else {
      double dTempC = TempC(iRaw[0], getFullRaw(), m_dblParams[0], m_dblParams[1]);
      double d = ULGHelp.roundTo(dTempC, this.getNumDecPlaces());
      return d;
    }
  }

  public static double StdTempC(double dRaw) {
    // Standard default sensor with 10K ohm series resistor
    return TempC(dRaw, 4096, 10000.0, Double.POSITIVE_INFINITY);
  }

  /**
   * Gives the same result as StdTempC: a 4096-count full scale, a 10000 Ω series resistor and no
   * preload.
   */
  public static double Std12BitTempC(double dRaw) {
    return TempC(dRaw, 4096, 10000.0, Double.POSITIVE_INFINITY);
  }

  /**
   * Uses the same resistor and no preload as the 12-bit form, but takes the full-scale count from
   * the caller.
   */
  public static double StdXBitTempC(double dRaw, double dADC2VoltsWork2) {
    return TempC(dRaw, dADC2VoltsWork2, 10000.0, Double.POSITIVE_INFINITY);
  }

  public static double TempC(double dRaw, double dADC2VoltsWork2, double dSeriesResistorOhms, double dThermPreload) {
    double dVolts;
    double dTheETI;
    double dLn_Theta;

    // The half-count shift keeps the no-preload denominator at least 0.5 for any count up to full
    // scale minus one, so the top count does not divide by zero.
    dRaw = dRaw + .5;
    if (dThermPreload == Double.POSITIVE_INFINITY) { // no preload resistor
      // Here dVolts holds resistance, R*count/(full-count). With count 2047, full 4096 and 10000 Ω
      // this is 10000*2047.5/2048.5 ≈ 9995 Ω; its log10 is about 4.0, which puts the polynomial
      // near 25 °C.
      dVolts = (dSeriesResistorOhms * dRaw) / (dADC2VoltsWork2 - dRaw);
    }
    else {
      // With preload P, the divider fraction starts at 10000/(20000+P) at count 0 and rises
      // linearly by P/(20000+P) at full scale; the next steps turn it into the resistance
      // R*f/(1-f).
      double dOffset = 10000.0 / (2.0 * 10000.0 + dThermPreload);
      double dSlope = (10000.0 + dThermPreload) / (2.0 * 10000.0 + dThermPreload) - dOffset;
      dVolts = dOffset + dSlope * dRaw / dADC2VoltsWork2; // fraction of the voltage divider
      dVolts = dSeriesResistorOhms * dVolts / (1.0 - dVolts);
    }

    dLn_Theta = OLogger.log10(dVolts); // log10 of the thermistor resistance

    // polynomial in the log10 resistance giving the temperature in deg C
    dTheETI = 560.112 - 267.344 * dLn_Theta + 51.576 * dLn_Theta * dLn_Theta
        - 5.539 * dLn_Theta * dLn_Theta * dLn_Theta
        + 0.24814 * dLn_Theta * dLn_Theta * dLn_Theta * dLn_Theta;

    return (dTheETI);
  }

  public static double CtoF(double dpValue) {
    return (dpValue * 9.0 / 5.0 + 32.0);
  }

  public double convertTo(double dValue, int iUnitIndex) {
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
   * Reads dValue as being in unit iUnitIndex and returns it in the current unit, rounded to the
   * current unit's step. For example, 50 with iUnitIndex 0 while °F is current gives 122.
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

  public static double convertToMetric(double dpValue) {
    return ( (dpValue - 32) * 5.0 / 9.0);
  }

  public static double convertToUS(double dpValue) {
    return (dpValue * 9.0 / 5.0 + 32.0);
  }

  /**
   * Truncates toward zero without scaling, so 23.9 gives 23 and -1.5 gives -1.
   */
  public static int convertTempToRaw(double dpTemp) {
    return ( (int) dpTemp);
  }

  /**
   * Near 10 kΩ the polynomial falls as resistance rises, so the top count (full minus one) gives
   * the low end in [0] and count 0 gives the high end in [1]. In raw mode the pair is simply full
   * minus one and 0, and any exception sets both entries to NaN.
   */
  public double[] getSensorFullRange() {
    double[] dFullRange = new double[2];
    int[] iRaw = new int[] {
        0, 0};
    try {
      iRaw[0] = (int) (getFullRaw() - 1);
      dFullRange[0] = Xfer(iRaw);
      iRaw[0] = 0;
      dFullRange[1] = Xfer(iRaw);
    }
    catch (Exception e) {
      dFullRange[0] = Double.NaN;
      dFullRange[1] = Double.NaN;
    }
    return dFullRange;
  }

  /** getSensorWorkingRange
   *
   * @return double - array with min and max working values.
   */
  public double[] getSensorWorkingRange() {
    double[] dRet = null;
    if (m_bDisplayRaw) {
      dRet = new double[2];
      dRet[0] = 0;
      dRet[1] = getFullRaw();
    }
    else {
      // Each case is a Celsius pair converted into the current unit; index 0 and any value outside
      // 1 to 5 give -20 to 70.
      switch (m_iWorkingRangeIndex) {
        case 1:
          dRet = new double[] {
              convertFrom(0.0, 0), convertFrom(50.0, 0)};
          break;
        case 2:
          dRet = new double[] {
              convertFrom(-20.0, 0), convertFrom(50.0, 0)};
          break;
        case 3:
          dRet = new double[] {
              convertFrom(0.0, 0), convertFrom(44.0, 0)};
          break;
        case 4:
          dRet = new double[] {
              convertFrom(-40.0, 0), convertFrom(100.0, 0)};
          break;
        case 5:
          dRet = new double[] {
              convertFrom(-40.0, 0), convertFrom(125.0, 0)};
          break;
        default:
          dRet = new double[] {
              convertFrom(-20.0, 0), convertFrom(70.0, 0)};
      }
    }
    return dRet;
  }
}
