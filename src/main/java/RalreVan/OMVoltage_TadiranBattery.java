/*
 * Converts a Tadiran battery count to volts with an inverse formula against a 256-count full
 * scale. The constructor repeats the base class's volts labels and formatting and, outside raw
 * mode, adds a 1 to 4 V working range. getSensorFullRange converts the extreme counts through
 * Xfer.
 */
package RalreVan;

import Graphing.ULGHelp;

/**
 * OLGraphing Graphing Utility
**/

/**
 * class for measurement of battery voltage for TADIRAN SHUTTLE
 * 
 * S=(VConv/B) * FullRange
 */

public class OMVoltage_TadiranBattery extends OMVoltage_Battery
   {
     public OMVoltage_TadiranBattery()
     {
        setFullRaw(256.0);
        
        if (!m_bDisplayRaw)
        {
			m_strLongProp = "Logger's Battery Voltage";            
			m_strProp = "Batt";
			m_strAllPossibleUnits = new String[1];
			m_strAllPossibleUnits[0] = "V";
			m_iCurrentUnitIndex = 0;
			m_iDefaultSIIndex = 0;
			m_iDefaultUSIndex = 0;
			m_strAllValuePatterns = new String[1];
			m_strAllValuePatterns[0] = "#,##0.00;-#,##0.00";
			m_dblRoundingValues = new double[1];
			m_dblRoundingValues[0] = 0.01;			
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
    	  // Example: count 160 gives 2.5 * 256 / 160.5 ≈ 3.988 V; the extra 0.5 keeps count 0 from
    	  // dividing by zero.
    	  return (2.5 * iFull / (raw + 0.5));
      }
   
      public double[] getSensorFullRange()
        {
        	double[] rangeToReturn = new double[2];
        	int[] fullRange = new int[] {0,0};
        	
        	try
        	{
	            // Count 255 maps to about 2.505 V and count 0 to 1280 V; any exception leaves both
	            // entries NaN.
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
