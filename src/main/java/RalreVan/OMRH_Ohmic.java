/*
 * Converts a thermistor count and a humidity count into temperature-compensated percent relative
 * humidity. The full-scale raw value decides the display precision. The second constructor forces
 * that full scale before the precision is chosen. In raw mode Xfer returns the humidity count.
 */
package RalreVan;

import Graphing.ULGHelp;

public class OMRH_Ohmic extends OMeasurement
{


 public OMRH_Ohmic()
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

       // Patterns and rounding are chosen from getFullRaw, so they follow whatever full scale is
       // in effect at this point.
       setDisplayPrecision();

       m_dblMinWorkingReal = 25.0;
       m_dblMaxWorkingReal = 95.0;
    }
  }

  public OMRH_Ohmic(double forcedFullScale)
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

       // The full scale has to be set before setDisplayPrecision, which reads it.
       setFullRaw(forcedFullScale);
       setDisplayPrecision();

       m_dblMinWorkingReal = 25.0;
       m_dblMaxWorkingReal = 95.0;
    }
  }

 /**
  * Higher-resolution sensors show more decimals; for example, a full raw value of 4096 falls
  * through to the last branch and rounds to .001.
  */
 public void setDisplayPrecision()
 {
   if(getFullRaw()  <= 256) // 128, 256 full raw round to tenths
   {
        m_strAllValuePatterns = new String[1];
        m_strAllValuePatterns[0] = "#,##0.0;-#,##0.0";

        m_dblRoundingValues = new double[1];
        m_dblRoundingValues[0] = .1;
   }
   else if(getFullRaw() <= 1024) // 512, 1024 full raw data round to hundredths
   {
        m_strAllValuePatterns = new String[1];
        m_strAllValuePatterns[0] = "#,##0.00;-#,##0.00";

        m_dblRoundingValues = new double[1];
        m_dblRoundingValues[0] = .01;
   }
   else // larger full raw values round to thousandths
   {
        m_strAllValuePatterns = new String[1];
        m_strAllValuePatterns[0] = "#,##0.000;-#,##0.000";

        m_dblRoundingValues = new double[1];
        m_dblRoundingValues[0] = .001;

   }
 }



  /**
   * rgwData[0] feeds the thermistor temperature and rgwData[1] is the humidity count. Raw mode
   * returns the humidity count, not rgwData[0].
   */
  public double Xfer(int[] rgwData)
  {
    if(m_bDisplayRaw) {
      return rgwData[1];
    }
    else
      return ULGHelp.roundTo(RH(rgwData[0], rgwData[1], getFullRaw()), getNumDecPlaces());
  }

   public static double RH(double voltage, double rh, double fullRaw)
   {
     double T = OMTemp_Thermistor.StdXBitTempC(voltage, fullRaw);

     // A zero count is raised to 1 so the ratio below is not zero and log10 stays finite.
     if (rh == 0)
        rh =1;

     double D = rh/(fullRaw - rh);

     D = OLogger.log10(D);

     D += (D+1.7)*(T-25)*.009;   // temperature compensation

     // Quartic fit in the compensated log ratio. Example: rh 512 of fullRaw 1024 at 25 C gives D =
     // 0 with no compensation, so H = 45.3762.
     double H = 45.3762 - 18.77*D + 4.4985*D*D - 0.0989*D*D*D - 0.4871*D*D*D*D;

    // Readings below 15 % are clamped to 15 instead of being returned.
    if (H < 15.0)
      return 15.0;

     return H;
   }

  public double [] getSensorFullRange()
  {
            return new double [] {0,100.0};
  }

}
