/*
 * Describes a milliamp input. Both scaled constructors go through configureCurrent for the unit,
 * three-decimal display and a 4 to 20 mA working range; they differ only in where the two Linear
 * parameters come from. Xfer scales the first raw value with those parameters, and raw-display
 * mode shows counts instead.
 */
package RalreVan;

import Graphing.ULGHelp;

/**
 * OMeasurement for current in milliamps, scaled linearly from the raw reading.
 */
public class OMCurrentMilliAmps extends OMeasurement {

    ////////////////////////////////////////////////////////////////
    // constructors
    ////////////////////////////////////////////////////////////////

    public OMCurrentMilliAmps() {

        if (m_bDisplayRaw) {

            m_strLongProp = "Current";
            m_strProp = "Curr";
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

            m_dblMaxWorkingReal = getFullRaw();

        } else {
            // default linear scaling parameters
            m_dblParams = new double[2];
            // Default Linear parameters used when none are given: 0 and 20.1613.
            m_dblParams[0] = 0;
            m_dblParams[1] = 20.1613;

            configureCurrent();
        }
    }

    /**
     * In scaled mode params must have at least two entries; the array is held by reference.
     */
    public OMCurrentMilliAmps(double[] params) {

        if (m_bDisplayRaw) {

            m_strLongProp = "Current";
            m_strProp = "Curr";
            m_strAllPossibleUnits = new String[1];
            m_strAllPossibleUnits[0] = "raw";
            m_iCurrentUnitIndex = 0;
            m_iDefaultUSIndex = 0;
            m_iDefaultSIIndex = 0;
            m_strAllValuePatterns = new String[1];
            m_strAllValuePatterns[0] = "#,##0;-#,##0";
            m_dblRoundingValues = new double[1];
            m_dblRoundingValues[0] = 1;
            return;

        } else {
            m_dblParams = params;
            configureCurrent();
        }
    }

    /**
     * Sets everything except the scaling parameters, so it can follow either way of filling
     * m_dblParams.
     */
    private void configureCurrent()
    {
        m_strLongProp = "Current";
        m_strProp = "Curr";
        m_strAllPossibleUnits = new String[1];
        m_strAllPossibleUnits[0] = "mA";
        m_iCurrentUnitIndex = 0;
        m_iDefaultSIIndex = 0;
        m_iDefaultUSIndex = 0;
        m_strAllValuePatterns = new String[1];
        m_strAllValuePatterns[0] = "#,##0.000;-#,##0.000";
        m_dblRoundingValues = new double[1];
        m_dblRoundingValues[0] = 0.001;
        setScalable(true);
        // The working range is fixed at 4 to 20 mA and does not follow the scaling parameters.
        m_dblMinWorkingReal = 4;
        m_dblMaxWorkingReal = 20;
    }

    public double Xfer(int[] rawReading){
        double value = 0;

        if (this.m_bDisplayRaw) {

            value = rawReading[0];

        } else {
            // Only element 0 is read, and the scaled value is rounded to getNumDecPlaces decimals.
            value = Linear(rawReading[0], getFullRaw(), m_dblParams[0], m_dblParams[1]);
            value = ULGHelp.roundTo(value, getNumDecPlaces());
        }

    return value;
    }

}///end of OMCurrentMilliAmps
