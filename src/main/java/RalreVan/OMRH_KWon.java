/*
 * Converts a single raw humidity sensor count to percent relative humidity with a fixed
 * log-quadratic curve; in raw mode Xfer returns the count itself.
 */
package RalreVan;

import Graphing.ULGHelp;

public class OMRH_KWon extends OMeasurement
{


 public OMRH_KWon()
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
       m_strLongProp = "Relative Humidity";
       m_strProp = "RH";
       m_strAllPossibleUnits = new String[1];
       m_strAllPossibleUnits[0] = "%";

       m_iCurrentUnitIndex = 0;
       m_iDefaultSIIndex = 0;
       m_iDefaultUSIndex = 0;

       m_strAllValuePatterns = new String[1];
       m_strAllValuePatterns[0] = "#,##0.00;-#,##0.00";

       m_dblRoundingValues = new double[1];
       m_dblRoundingValues[0] = .01;
    }
  }

  /**
   * Only rgwData[0] is used, scaled against the full-scale value from getFullRaw.
   */
  public double Xfer(int[] rgwData)
  {
    if(m_bDisplayRaw) {
      return rgwData[0];
    }
    else
      return ULGHelp.roundTo(RH(rgwData[0] , getFullRaw()) , getNumDecPlaces());
  }
  /**
   * Adding 0.5 centres the count in its bin, and the natural log divided by 2.3 approximates a
   * base-10 log of the ratio of the count to the remaining span. Example: raw 511.5 with fullRaw
   * 1024 gives the ratio 512/512, so G = 0 and RH = 52.7.
   */
  public static double RH(double raw , double fullRaw)
  {
   // RH = 52.7-(20.25*g)+(2.9*g*g)
    double G = Math.log((raw + 0.5)/(fullRaw - (raw + 0.5)))/(2.3);


    return 52.7-(20.25*G)+(2.9*G*G);

  }
  public double [] getSensorFullRange()
  {
     return new double [] {0,100.0};
  }
}
