/*
 * Converts a raw light reading into illuminance, with Lux as unit 0 and lum/ft² as unit 1. Each
 * constructor either sets up a single raw unit and stops, or stores the parameters and calls init
 * for the two-unit setup. Xfer runs the reading through OMeasurement.Linear over 0 to 3000 and
 * multiplies the result by 10.76396, so results come out in the Lux unit. convertTo and
 * convertFrom move values between the two units with that same factor.
 */
package RalreVan;

import Graphing.ULGHelp;

public class OMLightIntensityLumens extends OMeasurement
{
   public OMLightIntensityLumens()
   {
      // When raw display is already on at construction, only a whole-number raw unit is set up.
      // The return skips init, so m_dblParams and the working range are not assigned here.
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
      m_dblParams = new double[]{0., 0.};
      init();
   }

   public OMLightIntensityLumens(double[] dblParams)
   {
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
   }

   protected void init()
   {
      //just the units and sci labels -- formula goes in Xfer method
      m_strLongProp = "Light Intensity";
      m_strProp = "Intensity";

      m_strAllPossibleUnits = new String[2];

      m_strAllPossibleUnits[0] = "Lux";
      m_strAllPossibleUnits[1] = "lum/ft\u00b2";

      m_iCurrentUnitIndex = 0;

      m_iDefaultSIIndex = 0;
      m_iDefaultUSIndex = 1;

      m_strAllValuePatterns = new String[2];

      m_strAllValuePatterns[0] = "#,##0.0;-#,##0.0";
      m_strAllValuePatterns[1] = "#,##0.0;-#,##0.0";

      m_dblRoundingValues = new double[2];
      m_dblRoundingValues[0] = 0.1;
      m_dblRoundingValues[1] = 0.1;

      m_dblMinWorkingReal = 10.7639;
      m_dblMaxWorkingReal = 32291.7;
   }

   public double Xfer(int[] iaSingleRead)
   {
      if (m_bDisplayRaw)
      {
         //means the user wants to see the raw values
         return iaSingleRead[0];
      }
      // convertToMetric multiplies the linear result by 10.76396; for example, 100 becomes
      // 1076.396 before rounding to the display step.
      double dReturn = OMeasurement.Linear(iaSingleRead[0], getFullRaw(), 0., 3000.);
      dReturn = convertToMetric(dReturn);
      dReturn = ULGHelp.roundTo(dReturn, getNumDecPlaces());
      return dReturn;
   }

   public double convertToMetric(double dReal)
   {
      //to convert to metric, it is multiplying by 10.76396
      return dReal * 10.76396;
   }

   public double convertToUS(double dReal)
   {
      //to convert to US, it is dividing by 10.76396
      return dReal / 10.76396;
   }

   public double convertTo(double dReal, int iUnitFieldIndex)
   {
      double dReturn = dReal;
      // Only the Lux to lum/ft² and lum/ft² to Lux pairs convert; a target equal to the current
      // unit is returned unrounded. Example: with current 0 and target 1, 1076.396 divides to
      // 100.0 and is then rounded with step 0.1.
      if (m_iCurrentUnitIndex == 0 && iUnitFieldIndex == 1)
      {
         dReturn = convertToUS(dReal);
         dReturn = ULGHelp.roundTo(dReturn, m_dblRoundingValues[iUnitFieldIndex]);
      }
      else if (m_iCurrentUnitIndex == 1 && iUnitFieldIndex == 0)
      {
         dReturn = convertToMetric(dReal);
         dReturn = ULGHelp.roundTo(dReturn, m_dblRoundingValues[iUnitFieldIndex]);
      }
      return dReturn;
   }

   public double convertFrom(double dReal, int iUnitFieldIndex)
   {
      double dReturn = dReal;
      // This is the reverse of convertTo: a value given in the unit at iUnitFieldIndex is turned
      // into the current unit. It is rounded with the step at getUnitIndex(), not the incoming
      // unit's step.
      if(iUnitFieldIndex == 1 && m_iCurrentUnitIndex == 0)
      {
         dReturn = convertToMetric(dReal);
         dReturn = ULGHelp.roundTo(dReturn, m_dblRoundingValues[getUnitIndex()]);
      }
      else if(iUnitFieldIndex == 0 && m_iCurrentUnitIndex == 1)
      {
         dReturn = convertToUS(dReal);
         dReturn = ULGHelp.roundTo(dReturn, m_dblRoundingValues[getUnitIndex()]);
      }
      return dReturn;
   }
}
