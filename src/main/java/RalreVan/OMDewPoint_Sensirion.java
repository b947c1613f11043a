/*
 * Computes dew point from a thermistor count and a Sensirion humidity count through the shared dew
 * point formula, rounding the result to getNumDecPlaces decimals.
 */
package RalreVan;

import Graphing.ULGHelp;

/**
 * Dew point from a Sensirion humidity sensor and thermistor
 *
 */
public class OMDewPoint_Sensirion extends OMTemp_Thermistor
{

    public OMDewPoint_Sensirion()
	{
        m_strLongProp = "Dew Point (Requires Temp and RH)";
        m_strProp = "DewPt";

        // Units and three-decimal patterns are set only in raw-display mode.
        if(m_bDisplayRaw){
            m_strAllPossibleUnits = new String[2];
            m_strAllPossibleUnits[0] = "\u00B0C";
            m_strAllPossibleUnits[1] = "\u00B0F";
            m_iCurrentUnitIndex = 0;
            m_iDefaultSIIndex = 0;
            m_iDefaultUSIndex = 1;
            m_strAllValuePatterns = new String[2];
            m_strAllValuePatterns[0] = "#,##0.000;-#,##0.000";
            m_strAllValuePatterns[1] = "#,##0.000;-#,##0.000";
            m_dblRoundingValues = new double[2];
            m_dblRoundingValues[0] = 0.001;
            m_dblRoundingValues[1] = 0.001;

        }

    }


    public double Xfer(int [] rawReading){

        // Temperature comes from StdTempC without full raw, while RH receives both counts plus
        // full raw.
        double dblTemp = OMTemp_Thermistor.StdTempC(rawReading[0]);
        double dblRH = OMRH_Sensirion.RH(rawReading[0], rawReading[1], getFullRaw());

        double dblDewPoint = OMDewPoint_KWon.StdDewPointC(dblTemp, dblRH);

        return ( ULGHelp.roundTo(dblDewPoint, getNumDecPlaces()) );

    }

}//end of OMDewPoint_Sensirion
