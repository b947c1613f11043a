/*
 * Describes an amps input. Raw-display mode shows counts over a fixed full raw of 4096. Otherwise
 * the first raw value is scaled linearly by two parameters and shown with three decimals.
 */
package RalreVan;

import Graphing.ULGHelp;

/**
 * OMeasurement for current in amps, scaled linearly from the raw reading.
 */
public class OMCurrentAmps extends OMeasurement {

    ////////////////////////////////////////////////////////////////
    // constructors
    ////////////////////////////////////////////////////////////////

    public OMCurrentAmps() {
    }

    /**
     * In scaled mode, params[0] and params[1] serve both as the arguments to Linear and as the
     * working range, so params needs at least two entries.
     */
    public OMCurrentAmps(double[] params) {
        if (m_bDisplayRaw) {
            m_strAllPossibleUnits = new String[1];
            m_strAllPossibleUnits[0] = "raw";
            m_iCurrentUnitIndex = 0;
            m_iDefaultUSIndex = 0;
            m_iDefaultSIIndex = 0;
            // Full raw and the raw working limits are fixed here at 4096 and 0 to 4096.
            setFullRaw(4096);
            setMinWorkingRaw(0);
            setMaxWorkingRaw((int)getFullRaw());
            setScalable(false);

            m_strAllValuePatterns = new String[1];
            m_strAllValuePatterns[0] = "#,##0;-#,##0";
            m_dblRoundingValues = new double[1];
            m_dblRoundingValues[0] = 1;
            setScalable(false);
            m_dblMinWorkingReal = 0;

            m_dblMaxWorkingReal = getFullRaw();
                  
        } else {
            m_strLongProp = "Current";
            m_strProp = "Curr";
            m_strAllPossibleUnits = new String[1];
            m_strAllPossibleUnits[0] = "Amps";
            m_iCurrentUnitIndex = 0;
            m_iDefaultSIIndex = 0;
            m_iDefaultUSIndex = 0;
            m_dblParams = params;
            m_strAllValuePatterns = new String[1];
            m_strAllValuePatterns[0] = "#,##0.000;-#,##0.000";
            m_dblRoundingValues = new double[1];
            m_dblRoundingValues[0] = 0.001;
            setScalable(true);
            // The working limits come straight from the scaling parameters; for example, params
            // {0, 50} give a 0 to 50 A range.
            m_dblMinWorkingReal = m_dblParams[0];
            m_dblMaxWorkingReal = m_dblParams[1];
        }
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

}///end of OMCurrentAmps
