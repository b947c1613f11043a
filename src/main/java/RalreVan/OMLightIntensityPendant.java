package RalreVan;

import Graphing.ULGHelp;

/**
 * Lumens measurement whose counts of 128 and above are decoded as a mantissa and exponent, not
 * read linearly.
 */
public class OMLightIntensityPendant extends OMLightIntensityLumens
{
   public OMLightIntensityPendant()
   {
      //if the user wants to
      //    display the RAW values
      if (m_bDisplayRaw)
      {
         m_strLongProp = "Light Intensity";
         m_strProp = "Intensity";

         m_strAllPossibleUnits = new String[1];

         m_strAllPossibleUnits[0] = "raw";

         m_iCurrentUnitIndex = 0;

         m_iDefaultUSIndex = 0;
         m_iDefaultSIIndex = 0;

         m_strAllValuePatterns = new String[1];
         m_strAllValuePatterns[0] = "#,##0;-#,##0";

         m_dblRoundingValues = new double[1];
         m_dblRoundingValues[0] = 1.;
         return;
      }
      m_dblParams = new double[]
          {0., 0.};
      init();
      // Replaces the working range set by init(). 322918.8 is 30000 × 10.76396.
      m_dblMinWorkingReal = 0.;
      m_dblMaxWorkingReal = 322918.8;
   }

   public OMLightIntensityPendant(double[] dblParams)
   {
      //if the user wants to display the RAW values
      if (m_bDisplayRaw)
      {
         m_strLongProp = "Light Intensity";
         m_strProp = "Intensity";

         m_strAllPossibleUnits = new String[1];

         m_strAllPossibleUnits[0] = "raw";

         m_iCurrentUnitIndex = 0;

         m_iDefaultUSIndex = 0;
         m_iDefaultSIIndex = 0;

         m_strAllValuePatterns = new String[1];
         m_strAllValuePatterns[0] = "#,##0;-#,##0";

         m_dblRoundingValues = new double[1];
         m_dblRoundingValues[0] = 1.;
         return;
      }
      m_dblParams = dblParams;
      init();
      m_dblMinWorkingReal = 0.;
      m_dblMaxWorkingReal = 322917.;
   }

   public double Xfer(int[] iaSingleRead)
   {
      //if the user wants to see the raw values
      if (m_bDisplayRaw)
      {
         return iaSingleRead[0];
      }
      double dReturn;
      double dRaw = iaSingleRead[0];
      // Below 128 the count is the value itself.
      if (dRaw < 128)
      {
         dReturn = dRaw;
      }
      else
      {
         //readings of 128 and above hold a 4-bit mantissa and a 3-bit exponent
         double dSign = 8;
         // Example for 200: 200>>4 is 12, and 12&7 gives exponent 4, so 16. The mantissa is 200%16
         // = 8, plus 16 = 24. That gives 24 × 8 × 16 = 3072. At 128 this yields 16 × 8 × 1 = 128,
         // so both ranges meet.
         double dExpo =Math.pow(2,((int)dRaw)>>4&7);
         double dMant = (dRaw % 16+16);
         dReturn = dMant * dSign * dExpo;
      }

      //to convert to metric, it is multiplying by 10.76396
      dReturn = convertToMetric(dReturn);
      return ULGHelp.roundTo(dReturn,getNumDecPlaces());

   }
}
