/*
 * Shared base for battery-voltage measurements. Its constructor sets the labels, unit, display
 * pattern and rounding step for either raw counts or volts, chosen by m_bDisplayRaw, and each
 * subclass supplies the conversion. Because this constructor runs before any subclass constructor,
 * subclasses can overwrite these fields afterwards.
 */
package RalreVan;

/**
 * OLGraphing Graphing Utility
**/

/**
 * base class for measurement of battery voltage
 */

public abstract class OMVoltage_Battery extends OMeasurement
   {
     public OMVoltage_Battery()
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
				m_strAllValuePatterns = new String[1];
				m_strAllValuePatterns[0] = "#,##0;-#,##0";
				m_dblRoundingValues = new double[1];
				m_dblRoundingValues[0] = 1.0;			
        }
        else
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
        }
     }

     public abstract double Xfer(int[] RawData);

     /**
      * Convert a raw reading to the battery voltage
     **/
     public abstract double Voltage( double raw, double iFull);
     
     
     /**
      * The subclasses shown here fill index 0 from the count getFullRaw() - 1 and index 1 from
      * count 0, and set both to NaN if the conversion throws.
      */
     public abstract double[] getSensorFullRange();
     
   }
