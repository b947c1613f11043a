/*
 * Converts accelerometer readings into g, m/s² or ft/s². The first raw value is offset by 128 and
 * scaled by gain/120 to give g. convertTo and convertFrom move values between units by passing
 * through g, then round to the target unit's step. When the shared raw-display flag is set, the
 * constructor installs a single "raw" unit and Xfer passes counts through unchanged.
 * calculateRoundingPatterns rewrites each unit's pattern and rounding step from the slope of
 * XferUnrounded at mid-range, so it reads full raw and gain as they stand when it runs.
 */
package RalreVan;

import Graphing.ULGHelp;

import java.text.DecimalFormat;

/**
 * OMeasurement for accelerometers; converts raw readings to g, m/s\u00B2 or ft/s\u00B2.
 */
public class OMAcceleration extends OMeasurement {
    /**
     * Multiplier used by calculateAcceleration; it stays 0 until setGain runs, and the no-argument
     * constructor never calls setGain, so every reading then yields 0 g.
     */
    private int gain;

    ////////////////////////////////////////////////////////////////
    // constructors
    ////////////////////////////////////////////////////////////////

    public OMAcceleration(){
        // init supplies the three units and the -3.2 to 3.2 g working range; full raw and gain are
        // not set on this path.
        m_strLongProp = "Acceleration";
        m_strProp = "Acceleration";
        init();
    }

    /**
     * Raw mode builds a one-unit "raw" setup whose working range spans 0 to fullRaw counts and
     * uses fullRaw only as that maximum. Otherwise fullRaw goes to setFullRaw, gain is stored, and
     * init installs the engineering units.
     */
    public OMAcceleration(String longProp, String prop, double fullRaw, int gain) {

        if (m_bDisplayRaw) {
            m_strLongProp = longProp;
            m_strProp = prop;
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
            m_dblMaxWorkingReal = fullRaw;
            setGain(gain);
        } else {
            m_strLongProp = longProp;
            m_strProp = prop;
            setFullRaw(fullRaw);
            setGain(gain);

            init();
        }
    }
    ////////////////////////////////////////////////////////////////
    // init
    ////////////////////////////////////////////////////////////////
    public void init() {
        // Each call replaces all three per-unit arrays with fresh defaults, which discards any
        // patterns written by calculateRoundingPatterns; index 0 (g) is the current unit and both
        // defaults.
        m_strAllPossibleUnits = new String[3];
        m_strAllPossibleUnits[0] = "g";
        m_strAllPossibleUnits[1] = "m/s\u00B2";
        m_strAllPossibleUnits[2] = "ft/s\u00B2";
        m_iCurrentUnitIndex = 0;
        m_iDefaultSIIndex = 0;
        m_iDefaultUSIndex = 0;

        m_strAllValuePatterns = new String[3];
        m_strAllValuePatterns[0] = "#,##0.000;-#,##0.000";
        m_strAllValuePatterns[1] = "#,##0.00;-#,##0.00";
        m_strAllValuePatterns[2] = "#,##0.00;-#,##0.00";

        m_dblRoundingValues = new double[3];
        m_dblRoundingValues[0] = 0.001;
        m_dblRoundingValues[1] = 0.01;
        m_dblRoundingValues[2] = 0.01;

        // The working range in g is ±3.2 and does not depend on gain or full raw.
        m_dblMinWorkingReal = -3.2;
        m_dblMaxWorkingReal = 3.2;
    }

    ////////////////////////////////////////////////////////////////
    // Xfer
    ////////////////////////////////////////////////////////////////
    public double Xfer(int [] rawReading){
        // In raw-display mode the count is returned as is, with no offset, gain or rounding. Only
        // element 0 is read, so an empty array throws ArrayIndexOutOfBoundsException.
        if (m_bDisplayRaw) {
            return rawReading[0];
        }

        return ULGHelp.roundTo(calculateAcceleration(rawReading[0], this.getGain()), this.getNumDecPlaces());
    }

    /**
     * Same path as Xfer without rounding; calculateRoundingPatterns uses it, so the slope it
     * measures is not already quantised by getNumDecPlaces.
     */
    public double XferUnrounded(int [] rawReading){
        if (m_bDisplayRaw) {
            return rawReading[0];
        }

        return calculateAcceleration(rawReading[0], this.getGain());
    }

    /**
     * Treats 128 as zero g and gain/120 as g per count, both in double arithmetic so gain/120 is
     * not truncated by integer division. Example: raw 188 with gain 2 gives (188-128)*(2/120) =
     * 1.0 g, and raw 68 gives -1.0 g.
     */
    public static double calculateAcceleration(int rawVal, int gain) {
        return ((double)rawVal - 128) * ((double)gain / 120);
    }

    public int getGain() {
        return this.gain;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    ////////////////////////////////////////////////////////////////
    // public double convertTo(double dblFrom, int iTo)
    ////////////////////////////////////////////////////////////////

    public double convertTo(double dblFrom, int iTo)
    {
        // First brings the input from the current unit to g; an unknown current index returns the
        // input unconverted and unrounded.
        switch (m_iCurrentUnitIndex) {
            case 0:
                break;
            case 1:
                dblFrom = MperSECToG(dblFrom);
                break;
            case 2:
                dblFrom = FTperSECToG(dblFrom);
                break;
            default:
                return dblFrom;

        }
        // Then converts from g to the requested unit and rounds with that unit's rounding value.
        // Example: with current unit 1, an input of 9.80665 m/s² becomes 1 g, and iTo 2 gives
        // 32.174..., rounded with 0.01. An iTo outside 0 to 2 returns the g value unrounded.
        switch(iTo) {
            case 0:
                return ULGHelp.roundTo( dblFrom, m_dblRoundingValues[iTo] );
            case 1:
                return ULGHelp.roundTo(gToMperSEC(dblFrom), m_dblRoundingValues[iTo]);
            case 2:
                return ULGHelp.roundTo(gToFTperSEC(dblFrom), m_dblRoundingValues[iTo]);
            default:
                return dblFrom;
        }
    }

    ////////////////////////////////////////////////////////////////
    // public double convertFrom(double dblFrom, int iFrom)
    ////////////////////////////////////////////////////////////////

    public double convertFrom(double dblFrom, int iFrom)
    {
        // Mirror of convertTo: the input is read in unit iFrom and brought to g first; an unknown
        // iFrom returns the input unchanged.
        switch(iFrom) {
            case 0:
                break;
            case 1:
                dblFrom = MperSECToG(dblFrom);
                break;
            case 2:
                dblFrom = FTperSECToG(dblFrom);
                break;
            default:
                return dblFrom;

        }
        // The result is expressed in the current unit and rounded with that unit's value. Example:
        // 32.17 ft/s² with current unit 0 is about 0.99988 g before rounding with 0.001.
        switch (m_iCurrentUnitIndex) {
            case 0:
                return ULGHelp.roundTo( dblFrom, m_dblRoundingValues[m_iCurrentUnitIndex] );
            case 1:
                return ULGHelp.roundTo(gToMperSEC(dblFrom), m_dblRoundingValues[m_iCurrentUnitIndex]);
            case 2:
                return ULGHelp.roundTo(gToFTperSEC(dblFrom), m_dblRoundingValues[m_iCurrentUnitIndex]);
            default:
                return dblFrom;

        }
    }

    ////////////////////////////////////////////////////////////////
    // public double gToFTperSEC(double dblGPeSEC)
    ////////////////////////////////////////////////////////////////

    public double gToFTperSEC( double dblGPeSEC )
    {
        // Standard gravity expressed in ft/s² (9.80665 / 0.3048). FTperSECToG divides by the same
        // constant, so the two methods are inverses up to floating-point error.
        return dblGPeSEC * 32.17404855643044;
    }

    ////////////////////////////////////////////////////////////////
    // public double gToMperSEC(double dblGPeSEC)
    ////////////////////////////////////////////////////////////////

    public double gToMperSEC( double dblGPeSEC )
    {
        return dblGPeSEC * 9.80665;
    }

    ////////////////////////////////////////////////////////////////
    // public double FTperSECToG(double dblFTperSEC)
    ////////////////////////////////////////////////////////////////

    public double FTperSECToG(double dblFTperSEC)
    {
        return dblFTperSEC / 32.17404855643044;
    }

    ////////////////////////////////////////////////////////////////
    // public double MperSECToG(double dblMperSEC)
    ////////////////////////////////////////////////////////////////

    public double MperSECToG(double dblMperSEC)
    {
        // Inverse of gToMperSEC: 19.6133 m/s² gives 2 g.
        return dblMperSEC / 9.80665;
    }

    /**********************************************************************
     * Derives the display pattern and rounding value for each unit from
     * the change in converted value per raw count at the middle of the
     * raw range.
     **********************************************************************/
    public void calculateRoundingPatterns() {
        String strPosPattern, strNegPattern;
        double dblRoundingValue, dblFinalDelta;
        double iDigitsRoundingMinusOne, iDigitsRoundingMinusTwo, iDigitsRoundingPlusOne;

        DecimalFormat dfMyFormat;
        int test;

        // A one-element buffer is reused for the three probe readings, since the transfer methods
        // read only element 0.
        int [] rawTemp = new int[1];

        //start by computing the pattern and the rounding value for each unit
        for (int i = 0; i < m_strAllValuePatterns.length; i++)
        {

            //take the derivative at the middle of the raw range
            test = (int)getFullRaw() / 2;
            // Probes one count below, at, and one count above the midpoint of full raw. With full
            // raw 256 these are 127, 128 and 129, which at gain 1 give -1/120, 0 and 1/120 g
            // before unit conversion.
            rawTemp[0] = test - 1;
            // Each probe goes through convertTo, so the slope comes out in unit i; convertTo also
            // applies unit i's current rounding value to each probe.
            iDigitsRoundingMinusTwo = convertTo(XferUnrounded(rawTemp), i);
            rawTemp[0] = test;
            iDigitsRoundingMinusOne = convertTo(XferUnrounded(rawTemp), i);
            rawTemp[0] = test + 1;
            iDigitsRoundingPlusOne = convertTo(XferUnrounded(rawTemp), i);

            // Averages the backward and forward differences. The middle value cancels, so this
            // equals (plus - minus) / 2, the change per count.
            dblFinalDelta = iDigitsRoundingMinusOne - iDigitsRoundingMinusTwo;
            dblFinalDelta = iDigitsRoundingPlusOne - iDigitsRoundingMinusOne + dblFinalDelta;
            dblFinalDelta /= 2;

            // Prints up to ten fraction digits with no grouping, so the string can be scanned
            // digit by digit.
            dfMyFormat = new DecimalFormat("#.##########");
            String strOut = dfMyFormat.format(dblFinalDelta);

            int iDecimalPlaces = 0;

            // Below 1, the decimal count is one more than the position of the first non-zero
            // fraction digit. Example: 0.0125 prints as "0.0125", the separator is at index 1 and
            // the first non-zero digit at 3, so 3 - 1 + 1 = 3 decimals. A slope of 0 prints as
            // "0", which has no separator and no non-zero digit, so it keeps 0 decimals.
            if (Math.abs( dblFinalDelta ) < 1)
            {
                int iIndexOfDecimalPoint = strOut.indexOf(dfMyFormat.getDecimalFormatSymbols().getDecimalSeparator());
                for (int j = iIndexOfDecimalPoint + 1; j < strOut.length(); j++)
                {
                    if (strOut.charAt(j) != '0')
                    {
                        iDecimalPlaces = j - strOut.indexOf(dfMyFormat.getDecimalFormatSymbols().getDecimalSeparator()) + 1;
                        break;
                    }
                }

            }
            else
            {
                // At 1 or more, the count is minus the number of trailing zeros in the integer
                // part, and zero trailing zeros maps to 1 decimal. Example: 250 gives -1 (round to
                // tens), while 1.5 gives 0, which is changed to 1.
                int iIndexOfSeparator = strOut.indexOf(dfMyFormat.getDecimalFormatSymbols().getDecimalSeparator());
                // A whole number prints without a separator, so the scan then starts from the end
                // of the string.
                if (iIndexOfSeparator == -1) iIndexOfSeparator = strOut.length();
                int iIndexOfLastDigit = iIndexOfSeparator - 1;
                for (int j = iIndexOfLastDigit; j > -1; j--)
                {
                    if (strOut.charAt(j) != '0')
                    {
                        iDecimalPlaces = iIndexOfSeparator - j - 1;
                        iDecimalPlaces *= -1;
                        if (iDecimalPlaces == 0) iDecimalPlaces = 1;
                        break;
                    }
                }

            }

            //build the patterns
            if (iDecimalPlaces <= 0)
            {
                // Zero or negative counts show no decimals; for those, the coarseness is carried
                // only by the rounding value.
                strPosPattern = "#,##0";
                strNegPattern = "-#,##0";
            }
            else
            {
                strPosPattern = "#,##0.";
                strNegPattern = "-#,##0.";

                // Appends one required '0' per decimal, so 3 gives "#,##0.000".
                for (int j = 0; j < iDecimalPlaces; j++)
                {
                    strPosPattern = strPosPattern + "0";
                    strNegPattern = strNegPattern + "0";
                }
            }

            dblRoundingValue = 1.0;
            // Turns the decimal count into a rounding step: 3 gives 0.001, -1 gives 10 and 0 gives
            // 1.0.
            while (iDecimalPlaces != 0)
            {
                if (iDecimalPlaces > 0)
                {
                    dblRoundingValue /= 10.0;
                    iDecimalPlaces--;
                }
                else
                {
                    dblRoundingValue *= 10.0;
                    iDecimalPlaces++;
                }
            }

            // Pattern and step are overwritten in place at index i, so m_dblRoundingValues must
            // have at least as many entries as m_strAllValuePatterns.
            strPosPattern = strPosPattern + ";" + strNegPattern;
            m_strAllValuePatterns[i] = strPosPattern;
            m_dblRoundingValues[i] = dblRoundingValue;
        }
    }


}
