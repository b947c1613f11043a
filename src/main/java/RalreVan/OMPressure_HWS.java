package RalreVan;

import Graphing.ULGHelp;

/**
 * Pressure in five units. Every conversion passes through mbar (unit 0).
 */
public class OMPressure_HWS extends OMeasurementH21 {


    public OMPressure_HWS()
   {
      super();
      m_strLongProp = "Pressure";
      m_strProp = "Pressure";
      // In raw mode none of these unit tables are set here.
      if(!m_bDisplayRaw)
      {
         m_strAllPossibleUnits = new String[5];

         m_strAllPossibleUnits[0] = "mbar";
         m_strAllPossibleUnits[1] = "mm Hg";
         m_strAllPossibleUnits[2] = "Pa";
         m_strAllPossibleUnits[3] = "KPa";
         m_strAllPossibleUnits[4] = "in Hg";

         m_iCurrentUnitIndex = 0;

         m_iDefaultSIIndex = 0;
         m_iDefaultUSIndex = 4;

         m_strAllValuePatterns = new String[5];
         m_strAllValuePatterns[0] = "#,##0.000;-#,##0.000";
         m_strAllValuePatterns[1] = "#,##0.000;-#,##0.000";
         m_strAllValuePatterns[2] = "#,##0.0;-#,##0.0";
         m_strAllValuePatterns[3] = "#,##0.0000;-#,##0.0000";
         m_strAllValuePatterns[4] = "#,##0.0000;-#,##0.0000";

         m_dblRoundingValues = new double[5];
         m_dblRoundingValues[0] = 0.001;
         m_dblRoundingValues[1] = 0.001;
         m_dblRoundingValues[2] = 0.1;
         m_dblRoundingValues[3] = 0.0001;
         m_dblRoundingValues[4] = 0.0001;

         // Working range in mbar.
         m_dblMinWorkingReal = 660.;
         m_dblMaxWorkingReal = 1070.;
      }
   }

   /**
    * Converts from the current unit to mbar, then to the target field's unit, rounded to that
    * field's step. Example: 30 in Hg gives 1015.916 mbar, which becomes 101591.6 Pa.
    */
   public double convertTo(double dReal, int iUnitFieldIndex)
   {
      //-888.88 is a marker value that is passed through unchanged
      if(dReal == -888.88)
      {
         return dReal;
      }
      double dReturn = dReal;
      switch(m_iCurrentUnitIndex)
      {
         case 0:
         {
            //default
            break;
         }
         case 1:
         {
            //99.999mm Hg to mbar
            dReturn = mmHgTombar(dReal);
            break;
         }
         case 2:
         {
            //99.999Pa to mbar
            dReturn = PaTombar(dReal);
            break;
         }
         case 3:
         {
            //99.999KPa to mbar
            dReturn = KPaTombar(dReal);
            break;
         }
         case 4:
         {
            //99.999in Hg to mbar
            dReturn = inHgTombar(dReal);
            break;
         }
         // An unknown unit index returns the input unchanged and unrounded.
         default:
            return dReal;
      }
      switch (iUnitFieldIndex)
      {
         case 0:
         {
            dReturn = ULGHelp.roundTo(dReturn, m_dblRoundingValues[iUnitFieldIndex]);
            break;
         }
         case 1:
         {
            //99.999mbar to mm Hg
            dReturn = ULGHelp.roundTo(mbarTommHg(dReturn), m_dblRoundingValues[iUnitFieldIndex]);
            break;
         }
         case 2:
         {
            //99.999mbar to Pa
            dReturn = ULGHelp.roundTo(mbarToPa(dReturn), m_dblRoundingValues[iUnitFieldIndex]);
            break;
         }
         case 3:
         {
            //99.999mbar to KPa
            dReturn = ULGHelp.roundTo(mbarToKPa(dReturn), m_dblRoundingValues[iUnitFieldIndex]);
            break;
         }
         case 4:
         {
            //99.999mbar to in Hg
            dReturn = ULGHelp.roundTo(mbarToinHg(dReturn), m_dblRoundingValues[iUnitFieldIndex]);
            break;
         }
         default:
            return dReal;
      }
      return dReturn;
   }

   /**
    * The reverse of convertTo: the incoming field unit goes to mbar, then to the current unit,
    * rounded to the step at getUnitIndex().
    */
   public double convertFrom(double dReal, int iUnitFieldIndex)
   {
      //-888.88 is a marker value that is passed through unchanged
      if(dReal == -888.88)
      {
         return dReal;
      }
      double dReturn = dReal;
      //first convert the incoming to this unit
      switch(iUnitFieldIndex)
      {
         case 0:
         {
            //default is no change
            break;
         }
         case 1:
         {
            //99.999mm Hg to mbar
            dReturn = mmHgTombar(dReal);
            break;
         }
         case 2:
         {
            //9999.99Pa to mbar
            dReturn = PaTombar(dReal);
            break;
         }
         case 3:
         {
            //99.999KPa to mbar
            dReturn = KPaTombar(dReal);
            break;
         }case 4:
         {
            //99.999in Hg to mbar
            dReturn = inHgTombar(dReal);
            break;
         }
         // An unknown field index returns the input unchanged and unrounded.
         default:
            return dReal;
      }
      //now convert to the current unit
      switch(m_iCurrentUnitIndex)
      {
         case 0:
         {
            dReturn = ULGHelp.roundTo(dReturn, m_dblRoundingValues[getUnitIndex()]);
            break;
         }
         case 1:
         {
            //99.999mbar to mm Hg
            dReturn = ULGHelp.roundTo(mbarTommHg(dReturn), m_dblRoundingValues[getUnitIndex()]);
            break;
         }
         case 2:
         {
            //99.999mbar to Pa
            dReturn = ULGHelp.roundTo(mbarToPa(dReturn), m_dblRoundingValues[getUnitIndex()]);
            break;
         }
         case 3:
         {
            //99.999mbar to KPa
            dReturn = ULGHelp.roundTo(mbarToKPa(dReturn), m_dblRoundingValues[getUnitIndex()]);
            break;
         }
         case 4:
         {
            //99.999mbar to in Hg
            dReturn = ULGHelp.roundTo(mbarToinHg(dReturn), m_dblRoundingValues[getUnitIndex()]);
            break;
         }
         default:
            return dReal;
      }
      return dReturn;
   }


   /**
    * Example: 760 mm Hg × 1.33322368 is about 1013.25 mbar. mbarTommHg divides by the same
    * constant, so the pair are inverses.
    */
   public double mmHgTombar(double dReal)
   {
      //99.999mm Hg to mbar
      return 1.33322368 * dReal;
   }

   /**
    * 100 Pa is 1 mbar and 1 KPa is 10 mbar.
    */
   public double PaTombar(double dReal)
   {
      //99.999Pa to mbar
      return dReal / 100;
   }

   public double KPaTombar(double dReal)
   {
      //99.999KPa to mbar
      return dReal * 10;
   }

   public double inHgTombar(double dReal)
   {
      //99.999in Hg to mbar
      return dReal * 33.8638815789;
   }

   public double mbarTommHg (double dReal)
   {
      //99.999mbar to mm Hg
      return dReal / 1.33322368;
   }

   public double mbarToPa (double dReal)
   {
      //99.999mbar to Pa
      return dReal * 100;
   }

   public double mbarToKPa (double dReal)
   {
      //99.999mbar to KPa
      return dReal / 10;
   }

   public double mbarToinHg(double dReal)
   {
      //99.999mbar to in Hg
      return dReal / 33.8638815789;
   }

}
