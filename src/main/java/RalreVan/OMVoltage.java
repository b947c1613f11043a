/*
 * Turns a logger's voltage channel reading into a display value. The constructor reads
 * m_bDisplayRaw to choose between a raw-count setup, with a single "raw" unit and integer
 * formatting, and a volts setup that also stores the scaling endpoints in m_dblParams. Xfer then
 * returns either the count itself or the scaled value rounded to getNumDecPlaces().
 */
package RalreVan;

import Graphing.ULGHelp;

/**
 * OLGraphing Graphing Utility
**/

/**
 * class for measurement of voltages
 */

public class OMVoltage extends OMeasurement
{
   public OMVoltage()
   {
      if (m_bDisplayRaw)
      {
		m_strLongProp = "Voltage";            
		m_strProp = "Volt";
		
		//Raw
		m_strAllPossibleUnits = new String[1];
		m_strAllPossibleUnits[0] = "raw";
		m_iCurrentUnitIndex = 0;
		m_iDefaultUSIndex = 0;
		m_iDefaultSIIndex = 0;
		m_strAllValuePatterns = new String[1];
		m_strAllValuePatterns[0] = "#,##0;-#,##0";
		m_dblRoundingValues = new double[1];
		m_dblRoundingValues[0] = 1.0;		
		setScalable(false);
		m_dblMinWorkingReal = 0.0;
   		// In raw mode the working range runs from zero up to the full-scale count from
   		// getFullRaw().
   		m_dblMaxWorkingReal = getFullRaw();  		
      }
      else
      {
    	//Prepare for scaled values: 0 - 2.5V
		m_dblParams = new double[] {0, 2.5};
      
		m_strLongProp = "Voltage";            
		m_strProp = "Volt";
	
		m_strAllPossibleUnits = new String[1];
		m_strAllPossibleUnits[0] = "V";
		m_iCurrentUnitIndex = 0;
		m_iDefaultSIIndex = 0;
		m_iDefaultUSIndex = 0;
		m_strAllValuePatterns = new String[1];
		m_strAllValuePatterns[0] = "#,##0.00000;-#,##0.00000";
		m_dblRoundingValues = new double[1];
		m_dblRoundingValues[0] = 0.00001;
		setScalable(true);
		m_dblMinWorkingReal = 0.0;
   		m_dblMaxWorkingReal = 2.5;
      }
   }

    public double Xfer(int[] RawData)
    {
   		// If a raw-value reading is requested return the raw value.
		if(m_bDisplayRaw)
		{
			return RawData[0];
		}
    	
    	// Scaled mode depends on m_dblParams having been filled by the constructor's volts branch.
    	double dblValue = Linear(RawData[0], getFullRaw(), m_dblParams[0], m_dblParams[1]);
    	return ULGHelp.roundTo(dblValue, getNumDecPlaces());     	
    }
}
