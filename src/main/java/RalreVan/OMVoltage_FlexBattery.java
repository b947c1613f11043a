/*
 * Converts a FlexER battery count to volts with a straight-line formula that ignores the
 * full-scale value. The constructor fixes the full-scale count at 256 in both modes, and
 * getSensorFullRange feeds the extreme counts back through Xfer.
 */
package RalreVan;

import Graphing.ULGHelp;

/**
 * OLGraphing Graphing Utility
**/

/**
 * class for measurement of battery voltage for FlexERs
 */

public class OMVoltage_FlexBattery extends OMVoltage_Battery
   {
     public OMVoltage_FlexBattery()
     {
        if (m_bDisplayRaw)
        {
				//Raw only
				m_strLongProp = "Logger's Battery Voltage";            
				m_strProp = "Batt";
				m_strAllPossibleUnits = new String[1];
				m_strAllPossibleUnits[0] = "raw";
				m_iCurrentUnitIndex = 0;
				m_iDefaultUSIndex = 0;
				m_iDefaultSIIndex = 0;
				
				setFullRaw(256.0);
				
				m_strAllValuePatterns = new String[1];
				m_strAllValuePatterns[0] = "#,##0;-#,##0";
				m_dblRoundingValues = new double[1];
				m_dblRoundingValues[0] = 1.0;			
        }
        else
        {
        	// This branch sets no display pattern or rounding step, so the ones set by the
        	// OMVoltage_Battery constructor, two decimals and 0.01, stay in effect.
        	setFullRaw(256.0);
        	
			m_strLongProp = "Logger's Battery Voltage";            
			m_strProp = "Batt";
			m_strAllPossibleUnits = new String[1];
			m_strAllPossibleUnits[0] = "V";
			m_iCurrentUnitIndex = 0;
			m_iDefaultSIIndex = 0;
			m_iDefaultUSIndex = 0;
			m_dblMinWorkingReal = 0.0;
			m_dblMaxWorkingReal = 13.5;
        }
     }

     /**
      * OMVoltage_Battery
     **/
      public double Xfer(int[] RawData)
      {
        if (m_bDisplayRaw)
    	 { 
    		return RawData[0]; 
    	 }
        else
    	 {
        	// Example: a count of 100 gives 100 * 0.10725 + 0.20 = 10.925 V before rounding.
        	double value = Voltage( RawData[0], getFullRaw());
        	
        	return ULGHelp.roundTo(value, getNumDecPlaces());
    	 }
      }

     /**
      * @see setFullRaw
     **/
      public double Voltage(double raw, double iFull)
      {
        // Flexi loggers: linear conversion of the raw battery reading
        return raw * 0.10725 + 0.20;
      }
      
     public double[] getSensorFullRange()
        {
        	double[] rangeToReturn = new double[2];
        	int[] fullRange = new int[] {0,0};
        	
        	try
        	{
	            // Index 0 comes from count 255, giving 27.54875 V before rounding, and index 1
	            // from count 0, giving 0.20 V, so the larger value comes first.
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
