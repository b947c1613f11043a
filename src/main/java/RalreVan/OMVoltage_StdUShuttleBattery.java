package RalreVan;

import Graphing.ULGHelp;

/**
 * OLGraphing Graphing Utility
**/

/**
 * class for measurement of battery voltage for U SHUTTLE loggers
 * 
 * (1024 full) loggers have a linear voltage with a 3.3V reference
 */


public class OMVoltage_StdUShuttleBattery extends OMVoltage_StdBattery
{
	 public OMVoltage_StdUShuttleBattery()
     {
        // Runs after the StdBattery constructor, replacing its 256.
        setFullRaw(1024.0);
     }     
     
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
    	  // Rises with raw, unlike the parent: raw 511 gives 3.3 * 511.5 / 1024, about 1.648 V.
    	  return 3.3 * (raw+0.5)/iFull;
      }    	
}
