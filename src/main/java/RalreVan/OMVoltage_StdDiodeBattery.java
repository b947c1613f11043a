/*
 * Reuses the standard battery setup and range lookup but converts with 1.225 in place of 1.64, so
 * count 100 at full scale 256 gives 313.6 / 100.5 ≈ 3.120 V.
 */
package RalreVan;

import Graphing.ULGHelp;

/**
 * OLGraphing Graphing Utility
**/

/**
 * class for measurement of battery voltage
 */

public class OMVoltage_StdDiodeBattery extends OMVoltage_StdBattery
{
     public double Xfer(int[] RawData)
     {
        if (m_bDisplayRaw)
        {
    		return RawData[0]; 
        }

        double value = Voltage( RawData[0], getFullRaw());
        return ULGHelp.roundTo(value, getNumDecPlaces());
     }
     
      public double Voltage(double raw, double iFull)
      {
        return (1.225 * iFull / (raw + 0.5));
      }    
}
