/*
 * Wraps another measurement and rescales its converted output with a line that ULGHelp computes
 * from the owning channel's two raw/real scaling pairs. Construction records the wrapped
 * measurement's unit and labels, then sets a three-decimal default format.
 * computeSlopeAndIntercept must run before Xfer, which takes the wrapped Xfer result and applies
 * slope and intercept. Most range, sensor-type and raw-count queries are forwarded to the wrapped
 * measurement, while the display format and unit list are replaced by a single local entry.
 * calculateRoundingPattern derives a decimal count from the channel's real range so that adjacent
 * steps stay distinguishable.
 */
package RalreVan;

import Milebex.MilebexFrame;

import Graphing.ULGHelp;

import java.text.DecimalFormat;

public class OMLinearScale extends OMeasurement {


    protected static final boolean UNITS_US = true;

    private OMeasurement measurementObj;

    private OChannel parentObj;

    /**
     * Captured from the wrapped measurement at construction; in raw mode only the description and
     * property are kept.
     */
    protected String m_strOriginalUnits;
    protected String m_strOriginalDesc;
    protected String m_strOriginalProp;



    protected double[] m_dblSlopeIntercept;
    protected double m_dblSlope;
    //the intercept of the linearization of the conversion
    protected double m_dblIntercept;


    /**
     * The raw-mode flag is read from MilebexFrame, overwriting whatever the superclass constructor
     * set; scale defaults apply only outside raw mode.
     */
    public OMLinearScale() {
        m_bDisplayRaw = MilebexFrame.ENABLE_RAW_MEASUREMENT_MODE;
        if (!m_bDisplayRaw) {
            applyScaleDefaults();
        }
    }

    public OMLinearScale(OMeasurement omeas, OChannel chan) {
        m_bDisplayRaw = MilebexFrame.ENABLE_RAW_MEASUREMENT_MODE;
        // In raw mode neither the wrapped measurement nor the channel is stored, so
        // getMeasurementObj stays null and Xfer passes raw counts through.
        if (m_bDisplayRaw) {
            m_strOriginalDesc = omeas.getLongProp();
            m_strOriginalProp = omeas.getProp();
            return;
        }
        setMeasurementObj(omeas);
        setParentObj(chan);
        m_strOriginalUnits = getMeasurementObj().getCurrentUnit();
        m_strOriginalDesc = getMeasurementObj().getLongProp();
        m_strOriginalProp = getMeasurementObj().getProp();
        applyScaleDefaults();
    }

    private void applyScaleDefaults() {
        setDisplayFormat("#,##0.000;-#,##0.000");
        setNumDecPlaces(.001);
        getSensorFullRange();
    }

    /**
     * This needs a non-null parent channel and must run after its scaling values are set and
     * before Xfer. The returned array holds the slope at index 0 and the intercept at index 1.
     */
    public void computeSlopeAndIntercept() {
        m_dblSlopeIntercept = ULGHelp.computeSlopeAndIntercept(
                getParentObj().getFirstRawScalingValue(),
                getParentObj().getSecondRawScalingValue(),
                getParentObj().getFirstRealScalingValue(),
                getParentObj().getSecondRealScalingValue()
        );
        m_dblSlope = m_dblSlopeIntercept[0];
        m_dblIntercept = m_dblSlopeIntercept[1];
    }

    //the following is specific to linear scaling
    public void calculateRoundingPattern() {
        //we want to make sure that our display and axes have 2 distinct values

        //get the current values, in case there's a problem
        int iNumSigDigs = 0;
        // These are saved so that the second try block can restore them if building the new
        // pattern fails.
        String strLabelPattern = getCurrentDisplayFormat();
        double dblValPattern = getNumDecPlaces();

        try {
            double dblMaxUnit = Math.max(getParentObj().getSecondRealScalingValue(),
                    getParentObj().getFirstRealScalingValue());
            // The two strings are compared character by character, counting digits after the
            // decimal separator until they differ or the shorter ends; the differing digit is
            // counted too. Example: max real 1 with full raw 100000 gives ".00001" and
            // ".0000100001". Five digits follow the separator before the shorter string ends, so
            // the count is 5 and becomes 3 below.
            double dblUpperLimit = dblMaxUnit / getFullRaw();
            //no good if actual axis min and max are same!
            double dblStep = (dblMaxUnit) / (getFullRaw() - 1);
            //this might have way too many sig digs...
            DecimalFormat dfCheckOffScalePlot = new DecimalFormat("#.##########");
            String strMaxOfRealRange = dfCheckOffScalePlot.format(dblUpperLimit);
            String strStepThroughRealRange = dfCheckOffScalePlot.format(dblStep);
            //see how many digits we have past the delimiter (#,#00[.]???) until we get a mismatch

            boolean bDelimiterFound = false;
            for (int iSigDigs = 0;
                 iSigDigs < Math.min(strMaxOfRealRange.length(),
                                     strStepThroughRealRange.length());
                 iSigDigs++) {
                if (bDelimiterFound) {
                    iNumSigDigs++;
                }
                if (strMaxOfRealRange.charAt(iSigDigs) !=
                    strStepThroughRealRange.charAt(iSigDigs)) {
                    break;
                }
                if (strMaxOfRealRange.charAt(iSigDigs) ==
                    dfCheckOffScalePlot.getDecimalFormatSymbols().
                    getDecimalSeparator()) {
                    bDelimiterFound = true;
                }
            }
            // The count is reduced by two and never drops below two decimals; any exception, such
            // as one from a null parent channel, also gives two.
            iNumSigDigs = Math.max(iNumSigDigs - 2, 2);

        } catch (Exception ex) {
            iNumSigDigs = 2;
        }

        try {
            String strDfOnly = new String("#,##0.");
            String strNegativeDfOnly = new String("-#,##0.");
            String strDoubleOnly = new String(".");

            // Builds matching positive and negative patterns and a rounding step with the same
            // number of decimals. For 3 this gives "#,##0.000;-#,##0.000" and a step of .001.
            for (int i = 0; i < iNumSigDigs; i++) {
                strDfOnly = strDfOnly + "0";
                strNegativeDfOnly = strNegativeDfOnly + "0";
                if (i == iNumSigDigs - 1) {
                    strDoubleOnly = strDoubleOnly + "1";
                } else {
                    strDoubleOnly = strDoubleOnly + "0";
                }
            }

            String strNewDisplayFormat = strDfOnly + ";" + strNegativeDfOnly;
            setDisplayFormat(strNewDisplayFormat);
            double dblNewNumDecPlaces = Double.parseDouble(strDoubleOnly);
            setNumDecPlaces(dblNewNumDecPlaces);
        } catch (Exception ex1) {
            //just use what they had before
            setDisplayFormat(strLabelPattern);
            setNumDecPlaces(dblValPattern);
        }
    }


    /**
     * Until computeSlopeAndIntercept has run, slope and intercept keep their default of 0, so
     * every scaled reading comes out as 0. With slope 2 and intercept 1, a wrapped value of 5
     * becomes 11.
     */
    public double Xfer(int[] iaSingleRead) {
        if (m_bDisplayRaw) {
            return iaSingleRead[0];
        }
        if (getMeasurementObj() == null) {
            return iaSingleRead[0];
        }
        //get the original conversion
        double dReturn = getMeasurementObj().Xfer(iaSingleRead);
        //then scale it
        dReturn = m_dblSlope * dReturn + m_dblIntercept;
        return dReturn;
    }

    public double[] getParams() {
        return getMeasurementObj().getParams();
    }

    public String getLongProp() {
        return m_strLongProp;
    }

    public String getProp() {
        return m_strProp;
    }

    public void setParams(double[] dblAParam) {
        if (getMeasurementObj() != null) {
            getMeasurementObj().setParams(dblAParam);
        }
    }

    public void setLongProp(String strLongPropIn) {
        m_strLongProp = strLongPropIn;
    }

    public void setProp(String strPropIn) {
        m_strProp = strPropIn;
    }

    /**
     * Replaces the unit list with the single given unit and points the current, US and SI indexes
     * all at it.
     */
    public void setUnit(String strUnit) {
        m_strAllPossibleUnits = new String[1];
        m_strAllPossibleUnits[0] = strUnit;
        m_iCurrentUnitIndex = 0;
        m_iDefaultUSIndex = 0;
        m_iDefaultSIIndex = 0;
    }

    public int getSensorType() {
        return getMeasurementObj().getSensorType();
    }

    public boolean setSensorType(int iSensorType) {
        if (getMeasurementObj() != null) {
            return getMeasurementObj().setSensorType(iSensorType);
        }
        return false;
    }

    /**
     * After setDisplayFormat only index 0 exists in the pattern array.
     */
    public String getDisplayFormat(int iUSIn) {
        return m_strAllValuePatterns[iUSIn];
    }

    public void setDisplayFormat(String strDisplay) {
        m_strAllValuePatterns = new String[1];
        m_strAllValuePatterns[0] = strDisplay;
    }

    /**
     * Conversion is handed entirely to the wrapped measurement; the local slope and intercept are
     * not applied.
     */
    public double convertTo(double dReal, int iUnitFieldIndex) {
        double dReturn = dReal;
        dReturn = getMeasurementObj().convertTo(dReal, iUnitFieldIndex);
        return dReturn;
    }

     public int getMinWorkingRaw() {
        return getMeasurementObj().getMinWorkingRaw();
    }

    /**
     * The value is stored both in the wrapped measurement and locally, while getMinWorkingRaw
     * reads only the wrapped one; setMaxWorkingRaw works the same way.
     */
    public void setMinWorkingRaw(int iMinRaw) {
        if (getMeasurementObj() != null) {
            getMeasurementObj().setMinWorkingRaw(iMinRaw);
        }
        m_iMinWorkingRaw = iMinRaw;
    }

    public int getMaxWorkingRaw() {
        return getMeasurementObj().getMaxWorkingRaw();
    }

    public void setMaxWorkingRaw(int iMaxRaw) {
        if (getMeasurementObj() != null) {
            getMeasurementObj().setMaxWorkingRaw(iMaxRaw);
        }
        m_iMaxWorkingRaw = iMaxRaw;
    }

    /**
     * Returns the channel's two real scaling values in their stored order, unsorted; without a
     * parent channel both are 0.
     */
    public double[] getSensorFullRange() {
        double[] dblReturn = new double[]{0., 0.};

        if (getParentObj() != null) {
            dblReturn[0] = getParentObj().getFirstRealScalingValue();
            dblReturn[1] = getParentObj().getSecondRealScalingValue();
        }

        return dblReturn;
    }

    public double[] getSensorWorkingRange() {
        return getMeasurementObj().getSensorWorkingRange();
    }

    public boolean isScalable() {
        if (getMeasurementObj() != null) {
            return getMeasurementObj().isScalable();
        }
        return false;
    }

    public void setScalable(boolean bIn) {
        if (getMeasurementObj() != null) {
            getMeasurementObj().setScalable(bIn);
        }
    }

    /**
     * Gives NaN when no measurement is wrapped, as after raw-mode construction.
     */
    public double getFullRaw() {
        if (getMeasurementObj() != null) {
            return getMeasurementObj().getFullRaw();
        }
        return Double.NaN;
    }

    public void setFullRaw(double dRaw) {
        if (getMeasurementObj() != null) {
            getMeasurementObj().setFullRaw(dRaw);
        }
    }
    public OMeasurement getMeasurementObj() {
        return measurementObj;
    }

    public void setMeasurementObj(OMeasurement measurementObj) {
        this.measurementObj = measurementObj;
    }
    public OChannel getParentObj () {
        return parentObj;
    }

    public void setParentObj (OChannel parentObj) {
        this.parentObj = parentObj;
    }
}
