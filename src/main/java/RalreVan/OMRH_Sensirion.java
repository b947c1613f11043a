/*
 * Converts a humidity count plus a temperature count into percent relative humidity. It uses a
 * quadratic in the humidity count with a linear temperature correction around 25 C, and raises
 * readings under 1 % to 1.
 */
package RalreVan;

import Graphing.ULGHelp;

public class OMRH_Sensirion extends OMeasurement
{


 public OMRH_Sensirion()
  {
    if(m_bDisplayRaw)
    {

        m_strLongProp = "Relative Humidity";
        m_strProp = "RH";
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
       m_strLongProp = "Relative Humidity (Requires Temp Channel 1)";
       m_strProp = "RH";
       m_strAllPossibleUnits = new String[1];
       m_strAllPossibleUnits[0] = "%";

       m_iCurrentUnitIndex = 0;
       m_iDefaultSIIndex = 0;
       m_iDefaultUSIndex = 0;

       m_strAllValuePatterns = new String[1];
       m_strAllValuePatterns[0] = "#,##0.000;-#,##0.000";

       m_dblRoundingValues = new double[1];
       m_dblRoundingValues[0] = .001;
       m_dblMinWorkingReal = 5.0;
       m_dblMaxWorkingReal = 95.0;
    }
  }

  /**
   * rgwData[0] goes to the temperature conversion and rgwData[1] is the humidity count. fullRaw is
   * passed in, but RH does not use it.
   */
  public double Xfer(int[] rgwData)
  {
    if(m_bDisplayRaw) {
      return rgwData[1];
    }
    else
      return ULGHelp.roundTo(RH(rgwData[0], rgwData[1], getFullRaw()), getNumDecPlaces());
  }

   /**
    * The first argument is converted by Std12BitTempC as a 12-bit temperature count. Example: a
    * humidity count of 1000 at 25 C makes the temperature term zero, leaving -4 + 40.5 - 2.8 =
    * 33.7.
    */
   public static double RH(double voltagePressure, double voltageHumidity, double fullRaw)
   {
      // linear humidity term with temperature compensation
      double Hlow = ((.01 +((.00008)*voltageHumidity))*(OMTemp_Thermistor.Std12BitTempC(voltagePressure)-25)) + (-4.0 + (.0405 * voltageHumidity) + ((-.0000028)*voltageHumidity*voltageHumidity));


     // Clamp to the lowest allowable value
     if (Hlow < 1) {
         return 1;
     }

      return Hlow;
   }

  public double [] getSensorFullRange()
  {
            return new double [] {0,100.0};
  }

}
