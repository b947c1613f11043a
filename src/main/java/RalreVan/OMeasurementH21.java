/*
 * Converts raw integer samples from a tagged sensor into measured values in two stages, and
 * derives display patterns from the results. Xfer and XferUnrounded first map the sample onto a
 * fraction using one of four pre-converters chosen by m_byTagPreConverter. They then apply a
 * linear or temperature curve chosen by m_byLX0nLinear and leave the result in m_dblFN. The tag
 * fields must be filled through the setters before converting, because the pre-converters read the
 * sample bit count and raw bounds and the curves read the two float parameters.
 * calculateRoundingPatterns probes the unrounded transfer around mid-scale to pick a decimal
 * pattern and rounding step.
 */
package RalreVan;

import Milebex.MilebexFrame;

import Graphing.ULGHelp;

import java.text.DecimalFormat;

public class OMeasurementH21 extends OMeasurement {
    //below are the defines for Xfer function codes
    public final boolean NATIVE_UNIT_VOLTAGE = false;
    /**
     * Selects the current raw bounds in PC04_FlexAnalog; false selects the voltage bounds.
     */
    public final boolean NATIVE_UNIT_CURRENT = true;
    /**
     * Values of m_byLX0nLinear that Xfer recognises; any other value makes Xfer return 0.0.
     */
    protected final int LX01_LINEAR = 1;
    protected final int LX02_TEMPC = 2;
    /**
     * Values of m_byTagPreConverter that Xfer recognises; any other value makes Xfer return -1.0.
     */
    protected final int PC01_CENTER_POINT = 1;
    protected final int PC02_DIRECT_MAP = 2;
    protected final int PC03_STARTING_EDGE = 3;
    protected final int PC04_FLEXANALOG = 4;
    /**
     * Compared against the second parameter in LX02_TempC to choose the formula without the range
     * rescale.
     */
    public static final double POSITIVE_INFINITY = Double.longBitsToDouble(0x7FF0000000000000L);
    //All private fields
    //DIM Tag data
    private String m_strTagSerialNumber;
    private int slotNumber;
    private int subSensorNumber = -1;
    private String partNumber;
    /**
     * Bit width of a sample, used by three pre-converters and as the mid-scale probe in
     * calculateRoundingPatterns.
     */
    private byte m_byTagSampleBits;
    private byte m_byTagPreConverter;
    private byte m_byLX0nLinear;
    /**
     * Both transfer curves refuse to run unless this is exactly 8.
     */
    private byte m_byParamBytes;
    /**
     * Hold IEEE float bit patterns, not integers; the curves decode them with
     * Float.intBitsToFloat.
     */
    private int m_iParam0Map;
    private int m_iParam1Map;
    private double lowLimit;
    private double highLimit;
    //OMeasurement results
    private double m_dblFN;
    private String location = "";
    private boolean supportsExcitationPower = false;
    private boolean nativeUnits = false;//voltage or current
    private int warmUp = 0;
    private long excitationReadyTime = -1L;
    private String currentWarmUpString;
    private String attachedSensorPartNumber;
    private String nativeUnitString;
    /**
     * These four start at negative infinity and keep that value until a setter replaces it.
     */
    private float userConfigLow = Float.NEGATIVE_INFINITY;
    private float userConfigHigh = Float.NEGATIVE_INFINITY;
    private float nativeLow = Float.NEGATIVE_INFINITY;
    private float nativeHigh = Float.NEGATIVE_INFINITY;
    /**
     * Raw sample counts that PC04_FlexAnalog maps onto 0 and 1 for the active native unit.
     */
    private int voltageRawLow, voltageRawHigh;
    private int currentRawLow, currentRawHigh;

    public OMeasurementH21() {
        //Do not filter units. Or use the raw filter.
        m_bDisplayRaw = MilebexFrame.ENABLE_RAW_MEASUREMENT_MODE;

        // Raw mode shows the integer sample itself as a single "raw" unit, working over 0 to 4096
        // with a rounding step of 1.
        if (m_bDisplayRaw) {
            //Fill out the possible units.
            m_strAllPossibleUnits = new String[1];
            m_strAllPossibleUnits[0] = "raw";

            m_iCurrentUnitIndex = 0;

            //Set the Indexes of the default US and SI indexes.
            m_iDefaultUSIndex = 0;
            m_iDefaultSIIndex = 0;

            //If you want to modify the full raw value, do so here.
            setFullRaw(4096);
            setMinWorkingRaw(0);
            setMaxWorkingRaw((int) getFullRaw());

            //This is the default. But just in case you want to change it:
            setScalable(false);

            //There is only one value pattern for the raw values.
            m_strAllValuePatterns = new String[1];
            //Everything gets an extra semi-colon for negative number patterns.
            m_strAllValuePatterns[0] = "\u0023\u002C\u0023\u0023\u0030\u003B\u002D\u0023\u002C\u0023\u0023\u0030";

            //What are the decimal places to round to?
            m_dblRoundingValues = new double[1];
            m_dblRoundingValues[0] = 1.0;
        } else {
            // Left null here; calculateRoundingPatterns is the method in this class that builds a
            // pattern from the tag data.
            m_strAllValuePatterns = null;
        }
    }

    /**
     * Uses the one string as both the long and the short property; use initObject when the two
     * differ.
     */
    public OMeasurementH21(String strProp) {
        setLongProp(strProp);
        setProp(strProp);

        //Do not filter units. Or use the raw filter.
        m_bDisplayRaw = MilebexFrame.ENABLE_RAW_MEASUREMENT_MODE;

        if (m_bDisplayRaw) {
            //Fill out the possible units.
            m_strAllPossibleUnits = new String[1];
            m_strAllPossibleUnits[0] = "raw";

            m_iCurrentUnitIndex = 0;

            //Set the Indexes of the default US and SI indexes.
            m_iDefaultUSIndex = 0;
            m_iDefaultSIIndex = 0;

            //If you want to modify the full raw value, do so here.
            setFullRaw(4096);
            setMinWorkingRaw(0);
            setMaxWorkingRaw((int) getFullRaw());

            //This is the default. But just in case you want to change it:
            setScalable(false);

            //There is only one value pattern for the raw values.
            m_strAllValuePatterns = new String[1];
            //Everything gets an extra semi-colon for negative number patterns.
            m_strAllValuePatterns[0] = "\u0023\u002C\u0023\u0023\u0030\u003B\u002D\u0023\u002C\u0023\u0023\u0030";

            //What are the decimal places to round to?
            m_dblRoundingValues = new double[1];
            m_dblRoundingValues[0] = 1.0;
        } else {
            m_strAllValuePatterns = null;
        }
    }

    public void initObject(String strLongProp, String strProp) {
        setLongProp(strLongProp);
        setProp(strProp);
    }

    @Override
    public Object clone() {
        // Copies each field declared in this class onto the clone from super.clone; String fields
        // share the same immutable instances.
        OMeasurementH21 clone = (OMeasurementH21) super.clone();
        //DIM Tag data
        clone.m_strTagSerialNumber = m_strTagSerialNumber;
        clone.slotNumber = slotNumber;
        clone.subSensorNumber = subSensorNumber;
        clone.partNumber = partNumber;
        clone.m_byTagSampleBits = m_byTagSampleBits;
        clone.m_byTagPreConverter = m_byTagPreConverter;
        clone.m_byLX0nLinear = m_byLX0nLinear;
        clone.m_byParamBytes = m_byParamBytes;
        clone.m_iParam0Map = m_iParam0Map;
        clone.m_iParam1Map = m_iParam1Map;
        clone.lowLimit = lowLimit;
        clone.highLimit = highLimit;
        //OMeasurement results
        clone.m_dblFN = m_dblFN;
        clone.location = location;
        clone.supportsExcitationPower = supportsExcitationPower;
        clone.nativeUnits = nativeUnits;//voltage or current
        clone.warmUp = warmUp;
        clone.excitationReadyTime = excitationReadyTime;
        clone.currentWarmUpString = currentWarmUpString;
        clone.attachedSensorPartNumber = attachedSensorPartNumber;
        clone.nativeUnitString = nativeUnitString;
        clone.userConfigLow = userConfigLow;
        clone.userConfigHigh = userConfigHigh;
        clone.nativeLow = nativeLow;
        clone.nativeHigh = nativeHigh;
        clone.voltageRawLow = voltageRawLow;
        clone.voltageRawHigh = voltageRawHigh;
        clone.currentRawLow = currentRawLow;
        clone.currentRawHigh = currentRawHigh;
        return clone;
    }

    /**
     * Only iXfer[0] is read. Raw mode returns it unchanged, an unknown pre-converter returns -1.0,
     * and an unknown curve or a parameter size other than 8 returns 0.0. On success m_dblFN is
     * rounded in place to getNumDecPlaces(), so getXferResult afterwards also returns the rounded
     * value.
     */
    public double Xfer(int[] iXfer) {
        if (m_bDisplayRaw) {
            //Return the raw value.
            return (double) iXfer[0];
        }

        //Otherwise, return the converted value.
        double dVal;
        switch (m_byTagPreConverter) {
            case PC01_CENTER_POINT:
                dVal = PC01_CenterPoint(iXfer[0], m_byTagSampleBits);
                break;
            case PC02_DIRECT_MAP:
                dVal = PC02_DirectMap(iXfer[0], m_byTagSampleBits);
                break;
            case PC03_STARTING_EDGE:
                dVal = PC03_StartingEdge(iXfer[0], m_byTagSampleBits);
                break;
            case PC04_FLEXANALOG:
                dVal = PC04_FlexAnalog(iXfer[0]);
                break;
            default:
                return -1.0;
        }
        int bad = 0;
        switch (m_byLX0nLinear) {
            case LX01_LINEAR:
                bad = LX01_Linear(dVal);
                break;
            case LX02_TEMPC:
                bad = LX02_TempC(dVal);
                break;
            default:
                bad = -1;
                break;
        }
        if (bad == 0) {
            m_dblFN = ULGHelp.roundTo(m_dblFN, getNumDecPlaces());
            return m_dblFN;
        } else {
            return 0.0;
        }
    }

    /**
     * Same two stages as Xfer but without the raw-mode shortcut or rounding, so the probe in
     * calculateRoundingPatterns sees true step sizes; m_dblFN is still updated.
     */
    public double XferUnrounded(int[] iXfer) {
        double dVal;
        switch (m_byTagPreConverter) {
            case PC01_CENTER_POINT:
                dVal = PC01_CenterPoint(iXfer[0], m_byTagSampleBits);
                break;
            case PC02_DIRECT_MAP:
                dVal = PC02_DirectMap(iXfer[0], m_byTagSampleBits);
                break;
            case PC03_STARTING_EDGE:
                dVal = PC03_StartingEdge(iXfer[0], m_byTagSampleBits);
                break;
            case PC04_FLEXANALOG:
                dVal = PC04_FlexAnalog(iXfer[0]);
                break;
            default:
                return -1.0;
        }
        int bad = 0;
        switch (m_byLX0nLinear) {
            case LX01_LINEAR:
                bad = LX01_Linear(dVal);
                break;
            case LX02_TEMPC:
                bad = LX02_TempC(dVal);
                break;
            default:
                bad = -1;
                break;
        }
        if (bad == 0) {
            return m_dblFN;
        } else {
            return 0.0;
        }
    }

    //pre converter functions
    public double PC01_CenterPoint(int iSample, byte byBits) {
        // Only the low 16 bits of the sample are kept. The sample is scaled into [0,1), and then
        // half a step is added so the value sits at the centre of its bin. For 12 bits and sample
        // 2048: 2048<<20 over 2^32 gives 0.5, plus 2^19/2^32 gives about 0.500122.
        long lVal = iSample & 0x0000FFFF;
        double dVal = (double) (lVal << (32 - byBits)) / (double) (1L << 32);
        dVal += (double) (1L << (32 - byBits)) / 2L / (double) (1L << 32);
        return dVal;
    }

    public double PC02_DirectMap(int iSample, int iBits) {
        // Divides by the largest code, so the top sample maps exactly to 1; for 12 bits, 4095/4095
        // = 1.0 and 2048/4095 is about 0.50012.
        double dVal = (double) iSample / (double) (iBits == 32 ? -1L : ((1L << iBits) - 1L));
        return dVal;
    }

    public double PC03_StartingEdge(int iSample, int iBits) {
        // Like the centre-point form but with no half-step and no 16-bit mask, so the value marks
        // the bin's lower edge; 12 bits and sample 2048 give exactly 0.5.
        double dVal = (double) ((long) iSample << (32 - iBits)) / (double) (1L << 32);
        return dVal;
    }

    public double PC04_FlexAnalog(int iSample) {
        double range = 0;
        double iOffset = 0;
        if (nativeUnits == false) {
            range = (double) voltageRawHigh - voltageRawLow;
            iOffset = voltageRawLow;
        } else {
            range = (double) currentRawHigh - currentRawLow;
            iOffset = currentRawLow;
        }
        // Maps the raw low bound to 0 and the raw high bound to 1. With bounds 100 and 900, sample
        // 500 gives 400/800 = 0.5. Equal bounds make the range zero, and the double division then
        // yields infinity or NaN rather than throwing.
        double dVal = ((double) iSample - iOffset) / range;
        return dVal;
    }

    //transfer function functions
    public int LX01_Linear(double dPreConvert) {
        if (m_byParamBytes != 8) {
            return -1;
        }
        double dOffset = (double) Float.intBitsToFloat(m_iParam0Map);
        // The second parameter is the value at full scale, so the slope is its difference from the
        // offset. With parameters 0.0 and 100.0, a fraction of 0.5 gives 50.
        double dSlope = (double) Float.intBitsToFloat(m_iParam1Map) - dOffset;
        m_dblFN = dOffset + dPreConvert * dSlope;
        return 0;
    }

    public int LX02_TempC(double dPreConvert) {
        if (m_byParamBytes != 8) {
            return -1;
        }
        double l24Kohms = Float.intBitsToFloat(m_iParam0Map);
        double recResistor = 10000.0;
        double subFract = Float.intBitsToFloat(m_iParam1Map);
        // Rejected before any rescale, since a zero fraction would give zero resistance and an
        // infinite logarithm.
        if (dPreConvert == 0) {
            return -1;
        }
        if (subFract == POSITIVE_INFINITY) {
            // Treats the fraction as a divider ratio and turns it into resistance scaled by the
            // first parameter. With 10000 and 0.5 this gives 10000, so d = 4 and the polynomial
            // gives about 24.98. A fraction of 1 divides by zero.
            dPreConvert = l24Kohms * dPreConvert / (1.0 - dPreConvert);
        } else {
            // A finite second parameter first squeezes the fraction into [dZero, d100] before the
            // resistance step. For a parameter of 10000, that range is 1/3 to 2/3; for a parameter
            // of 0, both ends are 0.5.
            double dZero = recResistor / ((2.0 * recResistor) + subFract);
            double d100 = (recResistor + subFract) / ((2.0 * recResistor) + subFract);
            dPreConvert = dZero + ((d100 - dZero) * dPreConvert);
            dPreConvert = l24Kohms * dPreConvert / (1.0 - dPreConvert);
        }
        double d = log10(dPreConvert);
        m_dblFN = 560.112 - 267.344 * d + 51.576 * d * d - 5.539 * d * d * d + .24814 * d * d * d * d;
        return 0;
    }

    public double log10(double inVal) {
        // Base-10 logarithm by change of base; zero gives negative infinity and negative input
        // gives NaN.
        return Math.log(inVal) / Math.log(10);
    }

    /**
     * Returns the stored limits unconverted, in a new array on each call.
     */
    public double[] getSensorFullRange() {
        double[] fullRange = new double[2];
        fullRange[0] = lowLimit;
        fullRange[1] = highLimit;
        return fullRange;
    }

    public double[] getSensorWorkingRange() {
        double[] workRange = new double[2];
        // Passes each stored limit through the inherited convertFrom with unit index 0.
        workRange[0] = convertFrom(lowLimit, 0);
        workRange[1] = convertFrom(highLimit, 0);
        return workRange;
    }

    public void calculateRoundingPatterns() {
        int v, i;
        double dOne, dTwo, dThree;
        double rnded;
        int[] RawValues = new int[1];
        int iPrecision = 0;
        // The probe is centred at mid-scale, 2^bits/2, which is 2048 for 12 bits. Samples v-1, v
        // and v+1 are converted, and the two differences are averaged to give the value change per
        // count. The transfer fields must be set before this is called.
        v = (int) java.lang.Math.pow(2, m_byTagSampleBits) / 2;
        RawValues[0] = (v - 1); //First calculation derivative
        dOne = XferUnrounded(RawValues);
        RawValues[0] = v; //Second
        dTwo = XferUnrounded(RawValues);
        RawValues[0] = (v + 1); //Third
        dThree = XferUnrounded(RawValues);
        rnded = (((dTwo - dOne) + (dThree - dTwo)) / 2.0);
        String strTemp;
        DecimalFormat df = new DecimalFormat("#.##########");
        strTemp = df.format(rnded);
        // Below 1, precision is one digit past the first nonzero fractional digit. For a step of
        // 100/4095, formatted as "0.0244200244", the first nonzero digit is at index 3 and the
        // separator at index 1, so precision is 3. A step of zero formats as "0", finds no nonzero
        // digit and leaves precision 0.
        if (java.lang.Math.abs(rnded) < 1.0) {
            i = strTemp.indexOf(df.getDecimalFormatSymbols().getDecimalSeparator()) + 1;
            for (; i < strTemp.length(); i++) {
                if (strTemp.charAt(i) != '0') {
                    iPrecision = (i - strTemp.indexOf(df.getDecimalFormatSymbols().getDecimalSeparator()) + 1);
                    break;
                }
            }
        } else {
            // At 1 or above, precision counts trailing integer zeros as a negative number. A step
            // of 250 has no separator, so iSep is 3; the '5' at index 1 gives (3-1)-1 = 1, which
            // becomes -1. A step of 2.5 gives 0, which is forced to 1 decimal.
            int iSep = strTemp.indexOf(df.getDecimalFormatSymbols().getDecimalSeparator());
            if (iSep < 0) {
                iSep = strTemp.length();
            }
            i = iSep - 1;
            for (; i > -1; i--) {
                if (strTemp.charAt(i) != '0') {
                    iPrecision = ((iSep - i) - 1);
                    iPrecision *= -1;
                    if (iPrecision == 0) {
                        iPrecision = 1;
                    }
                    break;
                }
            }
        }
        String strPos, strNeg;
        // Zero or negative precision gives a whole-number pattern; positive precision gives that
        // many fixed decimals, for example "#,##0.000" for 3.
        if (iPrecision <= 0) {
            strPos = "#,##0";
            strNeg = "-#,##0";
        } else {
            strPos = "#,##0" + '.';
            strNeg = "-#,##0" + '.';
            for (i = 0; i < iPrecision; i++) {
                strPos += "0";
                strNeg += "0";
            }
        }
        rnded = 1.0;
        // Converts precision into a step: 3 gives 0.001, -1 gives 10 and 0 leaves 1.0.
        for (; iPrecision != 0;) {
            if (iPrecision > 0) {
                rnded /= 10.0;
                iPrecision--;
            } else {
                rnded *= 10.0;
                iPrecision++;
            }
        }
        //Get the String pattern.
        strTemp = strPos + ';' + strNeg;
        // Replaces any pattern and rounding value set by the constructor, including the raw-mode
        // ones.
        m_strAllValuePatterns = new String[1];
        m_strAllValuePatterns[0] = strTemp;
        m_dblRoundingValues = new double[1];
        m_dblRoundingValues[0] = rnded;
    }

    public String getSerialNumber() {
        return m_strTagSerialNumber;
    }

    public void setSerialNumber(String m_strTagSerialNumber) {
        this.m_strTagSerialNumber = m_strTagSerialNumber;
    }

    public int getSlotNumber() {
        return slotNumber;
    }

    public void setSlotNumber(int slotNumber) {
        this.slotNumber = slotNumber;
    }

    public int getSubSensorNumber() {
        return subSensorNumber;
    }

    public void setSubSensorNumber(int subSensorNumber) {
        this.subSensorNumber = subSensorNumber;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public byte getSampleBits() {
        return m_byTagSampleBits;
    }

    public void setSampleBits(byte m_byTagSampleBits) {
        this.m_byTagSampleBits = m_byTagSampleBits;
    }

    public byte getPreConverter() {
        return m_byTagPreConverter;
    }

    /**
     * Expects one of the pre-converter codes 1 to 4; Xfer returns -1.0 for anything else.
     */
    public void setPreConverter(byte m_byTagPreConverter) {
        this.m_byTagPreConverter = m_byTagPreConverter;
    }

    public byte getXferFunction() {
        return m_byLX0nLinear;
    }

    public void setXferFunction(byte m_byLX0nLinear) {
        this.m_byLX0nLinear = m_byLX0nLinear;
    }

    public byte getParamSize() {
        return m_byParamBytes;
    }

    /**
     * Must be 8 for either transfer curve to produce a value.
     */
    public void setParamSize(byte m_byParamBytes) {
        this.m_byParamBytes = m_byParamBytes;
    }

    public int getFirstParam() {
        return m_iParam0Map;
    }

    /**
     * Takes a raw float bit pattern, for example from Float.floatToIntBits, not a numeric value.
     */
    public void setFirstParam(int m_iParam0Map) {
        this.m_iParam0Map = m_iParam0Map;
    }

    public int getSecondParam() {
        return m_iParam1Map;
    }

    public void setSecondParam(int m_iParam1Map) {
        this.m_iParam1Map = m_iParam1Map;
    }

    public double getLowLimit() {
        return lowLimit;
    }

    public void setLowLimit(double lowLimit) {
        this.lowLimit = lowLimit;
    }

    public double getHighLimit() {
        return highLimit;
    }

    public void setHighLimit(double highLimit) {
        this.highLimit = highLimit;
    }

    /**
     * Holds the last curve result, which is rounded only if it came from Xfer.
     */
    public double getXferResult() {
        return m_dblFN;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setSupportsExcitationPower(boolean supportsExcitationPower) {
        this.supportsExcitationPower = supportsExcitationPower;
    }

    public boolean supportsExcitationPower() {
        return supportsExcitationPower;
    }

    public boolean getNativeUnits() {
        return nativeUnits;
    }

    /**
     * Changing this switches which pair of raw bounds PC04_FlexAnalog uses.
     */
    public void setNativeUnits(boolean nativeUnits) {
        this.nativeUnits = nativeUnits;
    }

    public int getWarmUp() {
        return warmUp;
    }

    public void setWarmUp(int warmUp) {
        this.warmUp = warmUp;
    }

    public long getExcitationReadyTime() {
        return excitationReadyTime;
    }

    /**
     * Starts at -1 until a value is set.
     */
    public void setExcitationReadyTime(long excitationReadyTime) {
        this.excitationReadyTime = excitationReadyTime;
    }

    public String getCurrentWarmUpString() {
        return currentWarmUpString;
    }

    public void setCurrentWarmUpString(String currentWarmUpString) {
        this.currentWarmUpString = currentWarmUpString;
    }

    public String getAttachedSensorPartNumber() {
        return attachedSensorPartNumber;
    }

    public void setAttachedSensorPartNumber(String attachedSensorPartNumber) {
        this.attachedSensorPartNumber = attachedSensorPartNumber;
    }

    public String getNativeUnitString() {
        return nativeUnitString;
    }

    public void setNativeUnitString(String nativeUnitString) {
        this.nativeUnitString = nativeUnitString;
    }

    public float getUserConfigLow() {
        return userConfigLow;
    }

    public void setUserConfigLow(float userConfigLow) {
        this.userConfigLow = userConfigLow;
    }

    public float getUserConfigHigh() {
        return userConfigHigh;
    }

    public void setUserConfigHigh(float userConfigHigh) {
        this.userConfigHigh = userConfigHigh;
    }

    public float getNativeLow() {
        return nativeLow;
    }

    public void setNativeLow(float nativeLow) {
        this.nativeLow = nativeLow;
    }

    public float getNativeHigh() {
        return nativeHigh;
    }

    public void setNativeHigh(float nativeHigh) {
        this.nativeHigh = nativeHigh;
    }

    /**
     * These raw bounds feed PC04_FlexAnalog when voltage is the native unit.
     */
    public void setVoltageRawLow(int voltageRawLow) {
        this.voltageRawLow = voltageRawLow;
    }

    public void setVoltageRawHigh(int voltageRawHigh) {
        this.voltageRawHigh = voltageRawHigh;
    }

    /**
     * These raw bounds feed PC04_FlexAnalog when current is the native unit.
     */
    public void setCurrentRawLow(int currentRawLow) {
        this.currentRawLow = currentRawLow;
    }

    public void setCurrentRawHigh(int currentRawHigh) {
        this.currentRawHigh = currentRawHigh;
    }

    public int getVoltageRawLow() {
        return voltageRawLow;
    }

    public int getVoltageRawHigh() {
        return voltageRawHigh;
    }

    public int getCurrentRawLow() {
        return currentRawLow;
    }

    public int getCurrentRawHigh() {
        return currentRawHigh;
    }
}
