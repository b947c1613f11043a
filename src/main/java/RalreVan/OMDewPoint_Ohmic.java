/*
 * Computes dew point from one thermistor count and one ohmic humidity count, using the
 * full-raw-aware temperature and RH formulas and the shared dew point formula. Display precision
 * follows the resolution, so a larger full raw gives more decimals. Xfer does not round its
 * result.
 */
package RalreVan;

/**
 * Dew point from an ohmic humidity sensor and thermistor
 *
 */
public class OMDewPoint_Ohmic extends OMTemp_Thermistor
{

    public OMDewPoint_Ohmic()
	{
        m_strLongProp = "Dew Point";
        m_strProp = "DewPt";

        // Unit labels are set here only in raw-display mode; otherwise this constructor does not
        // set them.
        if(m_bDisplayRaw) {
            m_strAllPossibleUnits = new String[2];
            m_strAllPossibleUnits[0] = "\u00B0C";
            m_strAllPossibleUnits[1] = "\u00B0F";
            m_iCurrentUnitIndex = 0;
            m_iDefaultSIIndex = 0;
            m_iDefaultUSIndex = 1;
        }

        setDisplayPrecision();
    }

    public OMDewPoint_Ohmic(double resolution)
	{
        m_strLongProp = "Dew Point";
        m_strProp = "DewPt";
        // Full raw must be set before setDisplayPrecision, which reads it to pick the decimals.
        setFullRaw(resolution);
        if(m_bDisplayRaw) {
            m_strAllPossibleUnits = new String[2];
             m_strAllPossibleUnits[0] = "\u00B0C";
             m_strAllPossibleUnits[1] = "\u00B0F";
             m_iCurrentUnitIndex = 0;
             m_iDefaultSIIndex = 0;
             m_iDefaultUSIndex = 1;
        }

        setDisplayPrecision();
    }

    /**
     * Picks the decimals from full raw: up to 256 gives 0.1, up to 1024 gives 0.01, and anything
     * larger gives 0.001. For example, 4096 gives three decimals for both °C and °F.
     */
    public void setDisplayPrecision(){
        if(getFullRaw() <= 256) {
            m_strAllValuePatterns = new String[2];
            m_strAllValuePatterns[0] = "#,##0.0;-#,##0.0";
            m_strAllValuePatterns[1] = "#,##0.0;-#,##0.0";
            m_dblRoundingValues = new double[2];
            m_dblRoundingValues[0] = 0.1;
            m_dblRoundingValues[1] = 0.1;
        }else if(getFullRaw() <= 1024) {
            m_strAllValuePatterns = new String[2];
            m_strAllValuePatterns[0] = "#,##0.00;-#,##0.00";
            m_strAllValuePatterns[1] = "#,##0.00;-#,##0.00";
            m_dblRoundingValues = new double[2];
            m_dblRoundingValues[0] = 0.01;
            m_dblRoundingValues[1] = 0.01;
        }else{
            m_strAllValuePatterns = new String[2];
            m_strAllValuePatterns[0] = "#,##0.000;-#,##0.000";
            m_strAllValuePatterns[1] = "#,##0.000;-#,##0.000";
            m_dblRoundingValues = new double[2];
            m_dblRoundingValues[0] = 0.001;
            m_dblRoundingValues[1] = 0.001;
        }


    }

    public double Xfer(int [] rawReading){

        // rawReading[0] is the temperature count; it goes to the temperature formula and also to
        // the RH formula alongside rawReading[1].
        double dblTemp = OMTemp_Thermistor.StdXBitTempC(rawReading[0], getFullRaw());
        double dblRH = OMRH_Ohmic.RH(rawReading[0], rawReading[1], getFullRaw());

        double dblDewPoint = OMDewPoint_KWon.StdDewPointC(dblTemp, dblRH);

        // Returned unrounded, unlike the KWon and Sensirion versions.
        return dblDewPoint;

    }


}//end of OMDewPoint_Ohmic
