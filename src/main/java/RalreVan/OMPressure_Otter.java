/*
 * Turns raw pressure sensor counts into calibrated pressure and converts readings among six
 * pressure units, with kPa as the hub unit. Construction or reInit reads six float coefficients
 * from a byte block and sets calibrated. Xfer then evaluates a second-order polynomial in the
 * pressure count and thermistor temperature and passes the result through psiTokPa. convertTo and
 * convertFrom route every value through kPa, and getSensorWorkingRange uses convertFrom to express
 * fixed kPa limits in the current unit. When m_bDisplayRaw is set, a single raw unit exists and
 * readings come back as counts.
 */
package RalreVan;

import Graphing.ULGHelp;

public class OMPressure_Otter extends OMeasurement
{
     /**
      * Holds the six calibration coefficients c0 to c5 used by Xfer. It is null when no
      * calibration block was supplied, and setFlCoefficients can replace it from outside.
      */
     float []
       flCoefficients;
     /**
      * Set true only when coefficients have been decoded from bytes. Xfer also checks
      * flCoefficients for null, so a null array set later still gives raw output.
      */
     boolean
       calibrated = false;

     /**
      * This count also sizes the unit, pattern and rounding arrays in the constructors, which fill
      * indexes 0 to 5, so it has to stay at least six.
      */
     protected final int COEFFICIENT_COUNT = 6;

  /**
   * Builds the unit tables without calibration, so calibrated stays false and Xfer returns the raw
   * pressure count until reInit supplies coefficients.
   */
  public OMPressure_Otter()
  {
      if(m_bDisplayRaw)
      {

        m_strLongProp = "Pressure";
        m_strProp = "Pressure";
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
      else
      {
        m_strLongProp = "Pressure";
        m_strProp = "Pressure";
        // The index order here is shared with convertTo, convertFrom and the pattern and rounding
        // arrays below: 0 kPa, 1 Pa, 2 mbar, 3 mm Hg, 4 psi, 5 in Hg.
        m_strAllPossibleUnits = new String[COEFFICIENT_COUNT];
        m_strAllPossibleUnits[0] = "kPa";
        m_strAllPossibleUnits[1] = "Pa";
        m_strAllPossibleUnits[2] = "mbar";
        m_strAllPossibleUnits[3] = "mm Hg";
        m_strAllPossibleUnits[4] = "psi";
        m_strAllPossibleUnits[5] = "in Hg";


        m_iCurrentUnitIndex = 0;
        m_iDefaultSIIndex = 0;
        m_iDefaultUSIndex = 4;


        m_strAllValuePatterns = new String[COEFFICIENT_COUNT];
        m_strAllValuePatterns[0] = "#,##0.000;-#,##0.000";
        m_strAllValuePatterns[1] = "#,##0;-#,##0";
        m_strAllValuePatterns[2] = "#,##0.0;-#,##0.0";
        m_strAllValuePatterns[3] = "#,##0.00;-#,##0.00";
        m_strAllValuePatterns[4] = "#,##0.0000;-#,##0.0000";
        m_strAllValuePatterns[5] = "#,##0.0000;-#,##0.0000";


        // Each rounding step matches the decimals of the pattern at the same index; for example
        // kPa rounds to .001 to match its three decimals.
        m_dblRoundingValues = new double[COEFFICIENT_COUNT];
        m_dblRoundingValues[0] = .001;
        m_dblRoundingValues[1] = 1;
        m_dblRoundingValues[2] = .1;
        m_dblRoundingValues[3] = .01;
        m_dblRoundingValues[4] = .0001;
        m_dblRoundingValues[5] = .0001;

     }
  }

  /**
   * Sets up the same unit tables as the no-argument constructor, then decodes calibration from
   * bytesIn when it is present. In raw mode bytesIn is ignored.
   */
  public OMPressure_Otter(byte [] bytesIn)
  {
     if(m_bDisplayRaw)
     {

       m_strLongProp = "Pressure";
       m_strProp = "Pressure";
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
     else
     {
       // In this constructor the non-raw labels are not set here; they depend on whether bytesIn
       // is null, below.
       m_strAllPossibleUnits = new String[COEFFICIENT_COUNT];
       m_strAllPossibleUnits[0] = "kPa";
       m_strAllPossibleUnits[1] = "Pa";
       m_strAllPossibleUnits[2] = "mbar";
       m_strAllPossibleUnits[3] = "mm Hg";
       m_strAllPossibleUnits[4] = "psi";
       m_strAllPossibleUnits[5] = "in Hg";


       m_iCurrentUnitIndex = 0;
       m_iDefaultSIIndex = 0;
       m_iDefaultUSIndex = 4;


       m_strAllValuePatterns = new String[COEFFICIENT_COUNT];
       m_strAllValuePatterns[0] = "#,##0.000;-#,##0.000";
       m_strAllValuePatterns[1] = "#,##0;-#,##0";
       m_strAllValuePatterns[2] = "#,##0.0;-#,##0.0";
       m_strAllValuePatterns[3] = "#,##0.00;-#,##0.00";
       m_strAllValuePatterns[4] = "#,##0.0000;-#,##0.0000";
       m_strAllValuePatterns[5] = "#,##0.0000;-#,##0.0000";


       m_dblRoundingValues = new double[COEFFICIENT_COUNT];
       m_dblRoundingValues[0] = .001;
       m_dblRoundingValues[1] = 1;
       m_dblRoundingValues[2] = .1;
       m_dblRoundingValues[3] = .01;
       m_dblRoundingValues[4] = .0001;
       m_dblRoundingValues[5] = .0001;

       if (bytesIn != null)
       {
          m_strLongProp = "Absolute Pressure";
          m_strProp = "Abs Pres";
          flCoefficients = new float[COEFFICIENT_COUNT];
          int intOffSet =0;
          // Each coefficient takes four bytes, so the six are read at offsets 0, 4, 8, 12, 16 and
          // 20, which is 24 bytes in all. Float.intBitsToFloat reinterprets the bit pattern of the
          // int from OLogger.convertToInteger as the float.
          for(int i = 0; i < COEFFICIENT_COUNT; i++, intOffSet +=4)
          {
            flCoefficients[i] =Float.intBitsToFloat(OLogger.convertToInteger(bytesIn,intOffSet,4));
          }
          calibrated = true;
       }
       else
       {
         // Without bytes the labels mark the channel as uncalibrated, and calibrated keeps its
         // false default.
         m_strLongProp = "Uncalibrated Pressure";
         m_strProp = "UnCal Pres";
         flCoefficients = null;

       }
    }
  }
  /**
   * Replaces calibration after construction. It does nothing in raw mode, so there calibrated and
   * the coefficients keep their previous values.
   */
  public void reInit(byte [] bytesIn)
  {

    if(m_bDisplayRaw)
     {
       //do nothing

     }
    else
    {

       if (bytesIn != null)
       {
          m_strLongProp = "Absolute Pressure";
          m_strProp = "Abs Pres";

          // An existing array is reused and overwritten in place, so a reference obtained earlier
          // from getFlCoefficients sees the new values.
          if(flCoefficients == null)
            flCoefficients = new float[COEFFICIENT_COUNT];

          int intOffSet =0;
          for(int i = 0; i < COEFFICIENT_COUNT; i++, intOffSet +=4)
          {
            flCoefficients[i] =Float.intBitsToFloat(OLogger.convertToInteger(bytesIn,intOffSet,4));
          }
          calibrated = true;
       }
       else
       {
         m_strLongProp = "Uncalibrated Pressure";
         m_strProp = "UnCal Pres";
         // Clearing both the flag and the array sends Xfer back to returning raw counts.
         calibrated = false;
         flCoefficients = null;

       }
    }
  }

  /**
   * rgwData[0] is the raw pressure count and rgwData[1] is a 10-bit thermistor count. Without
   * calibration the pressure count is returned unchanged and unrounded.
   */
  public double Xfer(int[] rgwData)
  {
    if(m_bDisplayRaw)
    {
      return rgwData[0];
    }
    else
    {
      double rawPress;
      double rawTemp;
      double cal;
      double measurement;

      if(calibrated && flCoefficients != null)
      {
        rawPress = (double)rgwData[0];

        rawTemp  = (double)rgwData[1];

        rawTemp = OMTemp_Thermistor.StdXBitTempC(rawTemp,1024);// 10-bit thermistor reading

        // Second-order fit c0 + c1*T + c2*P + c3*T^2 + c4*P^2 + c5*T*P, with T in degrees C and P
        // the raw count. For example, c0 = 14.7 with every other coefficient zero gives 14.7,
        // which becomes about 101.353 kPa.
        cal = flCoefficients[0] + flCoefficients[1]*rawTemp + flCoefficients[2]*rawPress + flCoefficients[3]*rawTemp*rawTemp +
         flCoefficients[4]*rawPress*rawPress + flCoefficients[5]*rawTemp*rawPress;

         measurement = psiTokPa(cal);         //convert from psi to kPa
       // Rounds using the decimal count from getNumDecPlaces.
       return ULGHelp.roundTo(measurement, getNumDecPlaces());
      }
      else
      {
        return (double)rgwData[0];
      }
    }
  }
  public float[] getFlCoefficients()
  {
    return flCoefficients;
  }

  public void setFlCoefficients(float []coefficients)
  {
    flCoefficients = coefficients;
  }
  /**
   * Converts a value held in the current unit into the unit at index. It first converts into kPa
   * from the current unit, then out of kPa into the target, rounding with the target's step.
   * Example: with psi current, value 1 and index 0 give 6.89476 kPa, rounded to 6.895. An unknown
   * current index returns the value unconverted and unrounded.
   */
  public double convertTo(double value, int index)
  {
    switch(m_iCurrentUnitIndex)
    {
      case(0):break;
      case(1): value = PaTokPa(value);
           break;
      case(2): value = mbarTokPa(value);
           break;
      case(3): value = mmHgTokPa(value);
           break;
      case(4): value = psiTokPa(value);
           break;
      case(5): value = inHgTokPa(value);
           break;
      default:
           return value;
    }
    // An out-of-range target index returns the kPa value without rounding.
    switch(index)
    {
      case(0): return ULGHelp.roundTo(value, m_dblRoundingValues[index]);
      case(1): return  ULGHelp.roundTo(kPaToPa(value), m_dblRoundingValues[index]);
      case(2):   return  ULGHelp.roundTo(kPaTombar(value), m_dblRoundingValues[index]);
      case(3):   return ULGHelp.roundTo(kPaTommHg(value),  m_dblRoundingValues[index]);
      case(4):    return  ULGHelp.roundTo(kPaTopsi(value),   m_dblRoundingValues[index]);
      case(5):   return  ULGHelp.roundTo(kPaToinHg(value),  m_dblRoundingValues[index]);
      default:
           return value;
    }
  }
  /**
   * Works in the reverse direction of convertTo: value is in the unit at index and comes back in
   * the current unit, rounded with the step chosen by getUnitIndex. Example: index 1 (Pa) and
   * value 2000 with kPa current give 2.0.
   */
  public double convertFrom(double value, int index)
  {
    switch(index)
    {
      case(0):break;
      case(1): value =  PaTokPa(value);
           break;
      case(2): value =   mbarTokPa(value);
           break;
      case(3): value = mmHgTokPa(value);
           break;
      case(4):  value = psiTokPa(value);
           break;
      case(5): value = inHgTokPa(value);
           break;
      default:
           return value;
    }
    switch(m_iCurrentUnitIndex)
    {
      case(0): return ULGHelp.roundTo(value, m_dblRoundingValues[getUnitIndex()]);
      case(1): return  ULGHelp.roundTo(kPaToPa(value), m_dblRoundingValues[getUnitIndex()]);
      case(2):   return  ULGHelp.roundTo(kPaTombar(value), m_dblRoundingValues[getUnitIndex()]);
      case(3):   return ULGHelp.roundTo(kPaTommHg(value),  m_dblRoundingValues[getUnitIndex()]);
      case(4):    return  ULGHelp.roundTo(kPaTopsi(value),   m_dblRoundingValues[getUnitIndex()]);
      case(5):   return  ULGHelp.roundTo(kPaToinHg(value),  m_dblRoundingValues[getUnitIndex()]);
      default:
           return value;
    }
  }
  /**
   * Each to-kPa helper below has a from-kPa partner using the same factor, so converting to kPa
   * and back returns the input up to floating-point rounding.
   */
  public double PaTokPa(double value)
  {
    return  value/1000.0;
  }
  public double mbarTokPa(double value)
  {
    return  value/10.0;
  }
  public double mmHgTokPa(double value)
  {
    return  value * .133322368;
  }
  public double psiTokPa(double value)
  {
    return  value * 6.89475729316836;
  }
  public double inHgTokPa(double value)
  {
    return  value * 3.3863881472;

  }
  public double kPaToPa(double value)
  {
    return  value * 1000.0;

  }
  public double kPaTombar(double value)
  {
    return  value * 10.0;

  }
  public double kPaTommHg(double value)
  {
    return  value /.133322368;

  }
  public double kPaTopsi(double value)
  {
    return  value / 6.89475729316836;

  }
  public double kPaToinHg(double value)
  {
    return  value /3.3863881472;
  }
  /**
   * Returns the usable range as {low, high} in the current unit. m_iWorkingRangeIndex 1 selects 69
   * to 400 kPa, 2 selects 69 to 850 kPa and any other value selects 69 to 207 kPa. With psi
   * current, 207 kPa becomes about 30.02 before rounding.
   */
  public double [] getSensorWorkingRange()
  {
    double[] dblWorkingRange = null;

    switch(m_iWorkingRangeIndex)
    {
      case(1):       dblWorkingRange = new double [] {convertFrom(69.0, 0), convertFrom(400.0, 0)};
                       break;
      case(2):      dblWorkingRange = new double [] {convertFrom(69.0, 0), convertFrom(850.0, 0)};
                       break;
      default:   dblWorkingRange = new double [] {convertFrom(69.0, 0), convertFrom(207.0, 0)};
                       break;
    }

    return dblWorkingRange;
  }

}
