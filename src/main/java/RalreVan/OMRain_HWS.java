/*
 * Defines a rain reading in mm or inches with a working range of 0 to 101.6 mm, and converts
 * between the two units at 25.4 mm per inch. Values equal to -888.88 skip conversion in both
 * directions. The unit tables are set only when m_bDisplayRaw is false.
 */
package RalreVan;

import Graphing.ULGHelp;

public class OMRain_HWS extends OMeasurementH21
{
  public OMRain_HWS()
  {
    m_strLongProp = "Rain";
    m_strProp = "Rain";
    if(!m_bDisplayRaw)
    {
      m_strAllPossibleUnits = new String[2];
      m_strAllPossibleUnits[0] = "mm";
      m_strAllPossibleUnits[1] = "in";

      m_iCurrentUnitIndex = 0;
      m_iDefaultSIIndex = 0;
      m_iDefaultUSIndex = 1;

      m_strAllValuePatterns = new String[2];
      m_strAllValuePatterns[0] = "#,##0.00;-#,##0.00";
      m_strAllValuePatterns[1] = "#,##0.000;-#,##0.000";

      m_dblRoundingValues = new double[2];
      m_dblRoundingValues[0] = 0.01;
      m_dblRoundingValues[1] = 0.001;

      // 101.6 mm is exactly 4 inches.
      m_dblMinWorkingReal = 0.0;
      m_dblMaxWorkingReal = 101.6;
     }
  }

  public double convertToMetric(double valueUS)
  {
    return 25.4 * valueUS;
  }
   public double convertToUS(double valueMetric)
   {
     return valueMetric / 25.4;
   }
   /**
    * Converts from the current unit to the unit at index, rounding with the target's step.
    * Same-unit or unknown pairs return the value unrounded. Example: with mm current, 25.4 to
    * index 1 gives 1.000.
    */
   public double convertTo(double value, int index)
   {
      // invalid reading marker passes through unchanged
      if (value == -888.88)
        return value;

     if(m_iCurrentUnitIndex == 0  && index == 1)
      return ULGHelp.roundTo(convertToUS(value), m_dblRoundingValues[index]);
     if(m_iCurrentUnitIndex == 1 && index == 0)
      return ULGHelp.roundTo(convertToMetric(value), m_dblRoundingValues[index]);
     return value;
   }
   /**
    * Works in the inverse direction: value is in the unit at index and is returned in the current
    * unit, rounded with the step for getUnitIndex. The -888.88 marker is returned untouched here
    * as well.
    */
   public double convertFrom(double value, int index)
   {
      if (value == -888.88)
        return value;

     if(index == 1 && m_iCurrentUnitIndex == 0 )
      return ULGHelp.roundTo(convertToMetric(value), m_dblRoundingValues[getUnitIndex()]);
     if(index == 0 && m_iCurrentUnitIndex == 1)
      return ULGHelp.roundTo(convertToUS(value), m_dblRoundingValues[getUnitIndex()]);
     return value;
   }

}
