/*
 * Converts a standard battery count to volts with an inverse formula, so higher counts mean lower
 * voltage. The constructor sets a full scale of 256 that subclasses inherit and, outside raw mode,
 * a working range of 1 to 4 V.
 */
package RalreVan;

import Graphing.ULGHelp;

/**
 * OLGraphing Graphing Utility
**/

/**
 * class for measurement of battery voltage
 */

public class OMVoltage_StdBattery extends OMVoltage_Battery
   {
     public OMVoltage_StdBattery()
     {
        setFullRaw(256.0); //NOTE this is used by all sub classes
        
        if (!m_bDisplayRaw)
        {
			m_dblMinWorkingReal = 1.0;
			m_dblMaxWorkingReal = 4.0;
        }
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
        // Adding 0.5 keeps the divisor non-zero at count 0; with full scale 256, count 255 gives
        // 419.84 / 255.5 ≈ 1.643 V and count 0 gives 839.68 V.
        return (1.64 * iFull / (raw + 0.5));
      }
   
      public double[] getSensorFullRange()
        {
        	double[] rangeToReturn = new double[2];
        	int[] fullRange = new int[] {0,0};
        	
        	try
        	{
	            fullRange[0] = (int)(getFullRaw() - 1);
	            rangeToReturn[0] = Xfer(fullRange);
	            fullRange[0] = 0;
	            rangeToReturn[1] = Xfer(fullRange);
        	}
        	catch (Exception e)
        	{
        		rangeToReturn[0] = Double.NaN;
        		rangeToReturn[1] = Double.NaN;
        	}
          	return rangeToReturn;
        }                 
   }
