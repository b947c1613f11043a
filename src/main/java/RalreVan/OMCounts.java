/*
 * Reports readings as counts, with unit "#" and two decimals over a 0 to 4093 working range, and
 * tags itself with a part number.
 */
package RalreVan;

/**
 * OMeasurement reporting plain counts.
 */
public class OMCounts extends OMeasurementH21 {

    ////////////////////////////////////////////////////////////////
    // constructors
    ////////////////////////////////////////////////////////////////

    public OMCounts() {
        m_strLongProp = "Counts";
        m_strProp = "Counts";
	
		this.setPartNumber("S-UCA-XXXX");

        // In raw-display mode the unit, pattern and range fields are not set by this constructor.
        if (!m_bDisplayRaw) {
            m_strAllPossibleUnits = new String[1];
            m_strAllPossibleUnits[0] = "#";
            m_iCurrentUnitIndex = 0;
            m_iDefaultSIIndex = 0;
            m_iDefaultUSIndex = 0;
            m_strAllValuePatterns = new String[1];
            m_strAllValuePatterns[0] = "#,##0.00;-#,##0.00";
            m_dblRoundingValues = new double[1];
            m_dblRoundingValues[0] = 0.01;
            m_dblMinWorkingReal = 0;
            m_dblMaxWorkingReal = 4093;
        }
    }
}//end of OMCounts
