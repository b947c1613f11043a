/*
 * Presents a thermocouple-derived channel as a plain voltage in millivolts. Construction sets up a
 * single mV unit with three-decimal formatting and marks it scalable. Xfer then turns one raw
 * reading into millivolts through GetMV, using constants chosen by sensor type.
 */
package RalreVan;

import Graphing.ULGHelp;

public class OMJustMilliVolts extends OMTemp_Thermocouple
{
   public OMJustMilliVolts()
   {
      super();
      setSensorType(0);
      initUnits();
   }

   public OMJustMilliVolts(int iType)
   {
      super(iType);
      // The type goes to the superclass and is then set again here; the no-argument constructor
      // uses type 0.
      setSensorType(iType);
      initUnits();
   }

   private void initUnits()
   {
      m_strLongProp = "Voltage";
      m_strProp = "Volt";

      m_strAllPossibleUnits = new String[1];

      m_strAllPossibleUnits[0] = "mV";


      m_iCurrentUnitIndex = 0;

      m_iDefaultSIIndex = 0;
      m_iDefaultUSIndex = 0;

      m_strAllValuePatterns = new String[1];
      m_strAllValuePatterns[0] = "#,##0.000;-#,##0.000";


      m_dblRoundingValues = new double[1];
      m_dblRoundingValues[0] = 0.001;

      setScalable(true);

   }

   public double Xfer(int[] iaSingleRead)
   {
      if (m_bDisplayRaw)
      {
         //means the user wants to see raw values
         return iaSingleRead[0];
      }
      double dReturn = 0;
      // Sensor types 0 to 3 each pick their own constant pair for GetMV. Any other type leaves
      // dReturn at 0, so the method returns 0.
      switch (getSensorType())
      {
         case 0:
            dReturn = GetMV(iaSingleRead[0], getFullRaw(), 45.0141, 3468);
            break;
         case 1:
            dReturn = GetMV(iaSingleRead[0], getFullRaw(), 52.0998, 5091);
            break;
         case 2:
            dReturn = GetMV(iaSingleRead[0], getFullRaw(), 125.7958, 2246);
            break;
         case 3:
            dReturn = GetMV(iaSingleRead[0], getFullRaw(), 177.5556, 42133);
            break;
         default:
            break;
      }
      return ULGHelp.roundTo(dReturn, getNumDecPlaces());
   }

}
