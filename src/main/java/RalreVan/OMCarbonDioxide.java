/*
 * Describes a CO2 sensor. In raw-display mode readings are plain counts; otherwise the first raw
 * value is scaled linearly over full raw by two parameters and shown in ppm.
 */
package RalreVan;

import Graphing.ULGHelp;

/**
 * OMeasurement for a CO2 sensor
 */
public class OMCarbonDioxide extends OMeasurement {

    ////////////////////////////////////////////////////////////////
    // constructors
    ////////////////////////////////////////////////////////////////

    public OMCarbonDioxide(){
    }
    /**
     * params needs at least two values for Xfer. The array is held by reference, so later changes
     * to it alter the scaling.
     */
    public OMCarbonDioxide(double[] params) {

        if (m_bDisplayRaw) {

            m_strLongProp = "Carbon Dioxide";
            m_strProp = "CO2";
            m_strAllPossibleUnits = new String[1];
            m_strAllPossibleUnits[0] = "raw";
            m_iCurrentUnitIndex = 0;
            m_iDefaultUSIndex = 0;
            m_iDefaultSIIndex = 0;
            m_strAllValuePatterns = new String[1];
            m_strAllValuePatterns[0] = "#,##0;-#,##0";
            m_dblRoundingValues = new double[1];
            m_dblRoundingValues[0] = 1;
            setScalable(false);
            m_dblMinWorkingReal = 0;
            // The working maximum takes the full raw value in effect when the constructor runs.
            m_dblMaxWorkingReal = getFullRaw();

        } else {

            m_strLongProp = "Carbon Dioxide";
            m_strProp = "CO2";
	        m_strAllPossibleUnits = new String[1];
	        m_strAllPossibleUnits[0] = "ppm";
	        m_iCurrentUnitIndex = 0;
	        m_iDefaultSIIndex = 0;
	        m_iDefaultUSIndex = 0;
	        m_strAllValuePatterns = new String[1];
	        m_strAllValuePatterns[0] = "#,##0;-#,##0";
	        m_dblRoundingValues = new double[1];
	        m_dblRoundingValues[0] = 1;

            m_dblParams = params;

            m_dblMinWorkingReal = 0;

            // The working range is fixed at 0 to 2500 ppm and does not follow params.
            m_dblMaxWorkingReal = 2500;
        }
    }


    /**
     * Only element 0 of rawReading is read; scaled output is rounded to getNumDecPlaces decimals,
     * while raw output is not.
     */
    public double Xfer(int[] rawReading) {

        double value;
        if (this.m_bDisplayRaw) {
            value = rawReading[0];

        } else {
            // linear scaling over the full raw range
            value = Linear(rawReading[0], getFullRaw(), m_dblParams[0], m_dblParams[1]);
            value = ULGHelp.roundTo(value,this.getNumDecPlaces());

        }
        return value;
    }//end of Xfer
}
