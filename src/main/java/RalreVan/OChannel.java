package RalreVan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * One channel of a logger: where its bits sit in a sample, the measurement that turns them into
 * values, the values read out, its alarm settings, its linear scaling and the names shown for it.
 */
public class OChannel implements Cloneable
{
	// layout of the channel in the logger's sample
	private int m_iRawBitSize;
	private int m_iRawBitsPerSample;
	private int m_iRawByteOffset;
	private int m_iBitOffsetInChanData;
	private int m_iRawBitOffset;
	/** What the channel measures: 1 temperature, 5 battery, 9 and 10 event/state, 11 raw pressure ... */
	private int m_iFunctionType;
	private int m_iChannelNumber;
	private boolean m_bIsEnabled;
	private boolean m_bReal = true;
	private boolean m_bBattery;
	private boolean m_bUsedInCalculation;
	private OLogger m_objLogger;

	private OMeasurement m_objMeasurement;
	private String m_strLongDescription;
	private String m_strShortDescription;

	// derived channels: list positions of the channels whose raw values the measurement needs
	private ArrayList m_objSecondaryChannels = new ArrayList();
	private int m_iTempRawValue;
	private boolean m_bUseAsSingle;

	// data
	private double[] m_dblSensorData;
	private int m_iSampleCount;
	private OArray m_objDataOArray;
	private OArray m_objEventTimeOArray;
	/** Event channels: times of the values in ms from the first sample. */
	private double[] m_dblEventTimes;
	/** Multi-interval logging: logging interval in seconds of each sample. */
	private int[] m_iTimeArray;
	private Calendar m_calFirstSampleTime = Calendar.getInstance();
	private double m_dblChannelMin;
	private double m_dblChannelMax;
	private double m_dblAverage;
	private double m_dblStdDev;

	// alarms
	private boolean m_bAlarmSupported;
	private boolean m_bHighAlarmEnabled;
	private boolean m_bLowAlarmEnabled;
	private double m_dblAlarmHigh;
	private double m_dblAlarmLow;
	private short m_sAlarmHighRaw;
	private short m_sAlarmLowRaw;
	/** Samples beyond a limit before the alarm trips. */
	private short m_sLockoutHighAlarm;
	private short m_sLockoutLowAlarm;
	private byte m_byAlarmMode;
	private double m_dblAlarmMax;
	private double m_dblAlarmMin;
	/** Real value of each raw alarm step, sorted ascending. */
	private double[] m_dblAlarmValues;

	// linear scaling
	private boolean m_bLinearScaled;
	private String m_strScaledChannelName;
	private String m_strScaledUnits;
	private double m_dblFirstRawScalingValue = Double.NaN;
	private double m_dblSecondRawScalingValue = Double.NaN;
	private double m_dblFirstRealScalingValue = Double.NaN;
	private double m_dblSecondRealScalingValue = Double.NaN;

	// event and state channels
	private String m_strEventOrStateName;
	private String m_strChannelLowDescription;
	private String m_strChannelHighDescription;
	private double m_dblEventStepValue = 1.0;
	private String m_strEventUnits;

	/**
	 * An empty channel, as used for the alarm settings of a channel.
	 */
	public OChannel()
	{
	}

	/**
	 * @param iRawBitSize       bits of one value of this channel
	 * @param iRawBitsPerSample bits of a whole sample
	 * @param iRawByteOffset    position of the channel in the logger's channel layout; also its
	 *                          channel number
	 * @param iFunctionType     what the channel measures (see getChanIdentifier)
	 * @param bIsEnabled        whether the logger records this channel
	 * @param objLogger         the logger the channel belongs to
	 */
	public OChannel(int iRawBitSize, int iRawBitsPerSample, int iRawByteOffset, int iFunctionType,
	                boolean bIsEnabled, OLogger objLogger)
	{
		m_iRawBitSize = iRawBitSize;
		m_iRawBitsPerSample = iRawBitsPerSample;
		m_iRawByteOffset = iRawByteOffset;
		m_iChannelNumber = iRawByteOffset;
		m_iFunctionType = iFunctionType;
		m_bIsEnabled = bIsEnabled;
		m_objLogger = objLogger;
	}

	/**
	 * Shallow copy: data and alarm tables are shared with the original.
	 */
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// cannot happen, this class is Cloneable
			throw new InternalError(e.toString());
		}
	}

	//-------------------------------------------------------------------------
	// alarm table conversions
	//-------------------------------------------------------------------------

	/**
	 * The real value of raw alarm step iRaw, an index into the sorted table.
	 */
	public static double convertRawToTemp(double[] dblTable, int iRaw)
	{
		return dblTable[iRaw];
	}

	/**
	 * The raw alarm step whose real value is nearest to dblTemp.
	 */
	public static int convertTempToRaw(double[] dblTable, double dblTemp)
	{
		int iIndex = Arrays.binarySearch(dblTable, dblTemp);
		if (iIndex >= 0)
			return iIndex;
		int iAbove = -(iIndex + 1);
		int iBelow = iAbove - 1;
		// NaN entries sort to the end of the table; they are never a match
		if (iAbove >= dblTable.length || Double.isNaN(dblTable[iAbove]))
			return Math.max(iBelow, 0);
		if (iBelow < 0)
			return iAbove;
		return (dblTemp - dblTable[iBelow] <= dblTable[iAbove] - dblTemp) ? iBelow : iAbove;
	}

	/**
	 * The raw alarm step for dblTemp when it falls between two steps: a high limit takes the step
	 * above it and a low limit the step below, so neither alarm trips before the value entered.
	 */
	public static int convertTempToRaw(double[] dblTable, double dblTemp, boolean bHigh)
	{
		int iIndex = Arrays.binarySearch(dblTable, dblTemp);
		if (iIndex >= 0)
			return iIndex;
		int iAbove = -(iIndex + 1);
		int iLast = dblTable.length - 1;
		while (iLast > 0 && Double.isNaN(dblTable[iLast]))
			iLast--;
		if (bHigh)
			return Math.min(iAbove, iLast);
		return Math.max(Math.min(iAbove - 1, iLast), 0);
	}

	//-------------------------------------------------------------------------
	// layout
	//-------------------------------------------------------------------------

	public int getBitSize()
	{
		return m_iRawBitSize;
	}

	public void setBitOffsetInChanData(int iOffset)
	{
		m_iBitOffsetInChanData = iOffset;
	}

	public void setRawBitOffset(int iOffset)
	{
		m_iRawBitOffset = iOffset;
	}

	/**
	 * What the channel measures: 1 temperature, 5 battery, 9 and 10 event or state, 11 raw
	 * pressure, 29 pressure, ...
	 */
	public int getChanIdentifier()
	{
		return m_iFunctionType;
	}

	public int getChannelNumber()
	{
		return m_iChannelNumber;
	}

	public void setChannelNumber(int iChannelNumber)
	{
		m_iChannelNumber = iChannelNumber;
	}

	public boolean isEnabled()
	{
		return m_bIsEnabled;
	}

	public void setEnabled(boolean bIsEnabled)
	{
		m_bIsEnabled = bIsEnabled;
	}

	/**
	 * False for a channel that only shows another channel's bits, such as raw pressure; the
	 * parser takes no bits for it.
	 */
	public boolean isReal()
	{
		return m_bReal;
	}

	public void setReal(boolean bReal)
	{
		m_bReal = bReal;
	}

	public void setBattery(boolean bBattery)
	{
		m_bBattery = bBattery;
	}

	public boolean isUsedInCalculation()
	{
		return m_bUsedInCalculation;
	}

	public void setUsedInCalculation(boolean bUsed)
	{
		m_bUsedInCalculation = bUsed;
	}

	//-------------------------------------------------------------------------
	// measurement and descriptions
	//-------------------------------------------------------------------------

	public OMeasurement getObjMeasurement()
	{
		return m_objMeasurement;
	}

	public OMeasurement getMeasurementObj()
	{
		return m_objMeasurement;
	}

	public void setObjMeasurement(OMeasurement objMeasurement)
	{
		m_objMeasurement = objMeasurement;
	}

	public String getMeasurementClassname()
	{
		return m_objMeasurement.getClass().getName();
	}

	public String getLongDescription()
	{
		return m_strLongDescription;
	}

	public void setLongDescription(String strDescription)
	{
		m_strLongDescription = strDescription;
	}

	public String getShortDescription()
	{
		return m_strShortDescription;
	}

	public void setShortDescription(String strDescription)
	{
		m_strShortDescription = strDescription;
	}

	public String getCurrentUnit()
	{
		return m_objMeasurement.getCurrentUnit();
	}

	public String[] getUnitOptions()
	{
		return m_objMeasurement.getUnitOptions();
	}

	/**
	 * The unit index of the measurement; 0 for a channel without one, such as an alarm channel.
	 */
	public int getUnitIndex()
	{
		return (m_objMeasurement == null) ? 0 : m_objMeasurement.getUnitIndex();
	}

	public int getPrefUSUnitIndex()
	{
		return m_objMeasurement.getPrefUSUnitIndex();
	}

	public int getPrefSIUnitIndex()
	{
		return m_objMeasurement.getPrefSIUnitIndex();
	}

	public String getValuePattern()
	{
		return m_objMeasurement.getCurrentDisplayFormat();
	}

	/**
	 * The working range of the sensor in the current unit.
	 */
	public double[] getChannelWorkingRange()
	{
		return m_objMeasurement.getSensorWorkingRange();
	}

	//-------------------------------------------------------------------------
	// derived channels
	//-------------------------------------------------------------------------

	/**
	 * Adds the list position of a channel whose raw value this channel's measurement takes, in
	 * the order Xfer expects them.
	 */
	public void addSecondaryChannelIndex(int iIndex)
	{
		m_objSecondaryChannels.add(Integer.valueOf(iIndex));
	}

	public int getSecondaryChannelCount()
	{
		return m_objSecondaryChannels.size();
	}

	public int getSecondaryChannelIndex(int i)
	{
		return ((Integer) m_objSecondaryChannels.get(i)).intValue();
	}

	/**
	 * The raw value of the sample being parsed, kept for the channels derived from this one.
	 */
	public int getTempRawValue()
	{
		return m_iTempRawValue;
	}

	public void setTempRawValue(int iRaw)
	{
		m_iTempRawValue = iRaw;
	}

	/**
	 * True when a disabled channel still gives its fixed raw value to the channels derived from it.
	 */
	public boolean isUseAsSingle()
	{
		return m_bUseAsSingle;
	}

	public void setUseAsSingle(boolean bUseAsSingle)
	{
		m_bUseAsSingle = bUseAsSingle;
	}

	//-------------------------------------------------------------------------
	// data
	//-------------------------------------------------------------------------

	/**
	 * Makes room for iSize values and empties the channel.
	 */
	public void createDataArray(int iSize)
	{
		m_dblSensorData = new double[iSize];
		m_iSampleCount = 0;
	}

	/**
	 * Appends a value; throws ArrayIndexOutOfBoundsException when the array made by
	 * createDataArray is full.
	 */
	public void addSensorDataValue(double dblValue)
	{
		m_dblSensorData[m_iSampleCount] = dblValue;
		m_iSampleCount++;
	}

	/**
	 * The values; only the first getSampleCount() entries are valid.
	 */
	public double[] getSensorData()
	{
		return m_dblSensorData;
	}

	public int getSampleCount()
	{
		return m_iSampleCount;
	}

	public OArray getDataOArray()
	{
		return m_objDataOArray;
	}

	public void setDataOArray(OArray objArray)
	{
		m_objDataOArray = objArray;
	}

	public OArray getEventTimeOArray()
	{
		return m_objEventTimeOArray;
	}

	public void setEventTimeOArray(OArray objArray)
	{
		m_objEventTimeOArray = objArray;
	}

	/**
	 * Copies the values collected for an event channel into the channel's data.
	 */
	public void createEventDataArray(OArray objValues)
	{
		m_dblSensorData = Arrays.copyOf(objValues.getArray(), objValues.getLength());
		m_iSampleCount = objValues.getLength();
	}

	/**
	 * Copies the times (ms from the first sample) collected for an event channel.
	 */
	public void createEventTimeArray(OArray objTimes)
	{
		m_dblEventTimes = Arrays.copyOf(objTimes.getArray(), objTimes.getLength());
	}

	/**
	 * Event channels: the time of each value in ms from the first sample.
	 */
	public double[] getEventTimeArray()
	{
		return m_dblEventTimes;
	}

	/**
	 * Multi-interval logging: the logging interval in seconds of each sample.
	 */
	public void setTimeArray(int[] iTimeArray)
	{
		m_iTimeArray = iTimeArray;
	}

	public int[] getTimeArray()
	{
		return m_iTimeArray;
	}

	/**
	 * The time of the first sample. The object itself is returned and set in place by the parser.
	 */
	public Calendar getFirstSampleTime()
	{
		return m_calFirstSampleTime;
	}

	public void setChannelMin(double dblMin)
	{
		m_dblChannelMin = dblMin;
	}

	public void setChannelMax(double dblMax)
	{
		m_dblChannelMax = dblMax;
	}

	public void setAverage(double dblAverage)
	{
		m_dblAverage = dblAverage;
	}

	public void setStdDev(double dblStdDev)
	{
		m_dblStdDev = dblStdDev;
	}

	//-------------------------------------------------------------------------
	// alarms
	//-------------------------------------------------------------------------

	public boolean isAlarmSupported()
	{
		return m_bAlarmSupported;
	}

	public void setAlarmSupported(boolean bSupported)
	{
		m_bAlarmSupported = bSupported;
	}

	public boolean isHighAlarmEnabled()
	{
		return m_bHighAlarmEnabled;
	}

	public void setHighAlarmEnabled(boolean bEnabled)
	{
		m_bHighAlarmEnabled = bEnabled;
	}

	public boolean isLowAlarmEnabled()
	{
		return m_bLowAlarmEnabled;
	}

	public void setLowAlarmEnabled(boolean bEnabled)
	{
		m_bLowAlarmEnabled = bEnabled;
	}

	public double getAlarmHigh()
	{
		return m_dblAlarmHigh;
	}

	public void setAlarmHigh(double dblHigh)
	{
		m_dblAlarmHigh = dblHigh;
	}

	public double getAlarmLow()
	{
		return m_dblAlarmLow;
	}

	public void setAlarmLow(double dblLow)
	{
		m_dblAlarmLow = dblLow;
	}

	public short getAlarmHighRaw()
	{
		return m_sAlarmHighRaw;
	}

	public void setAlarmHighRaw(short sRaw)
	{
		m_sAlarmHighRaw = sRaw;
	}

	public short getAlarmLowRaw()
	{
		return m_sAlarmLowRaw;
	}

	public void setAlarmLowRaw(short sRaw)
	{
		m_sAlarmLowRaw = sRaw;
	}

	/**
	 * Samples beyond the high limit before the alarm trips; the same value as getLockoutHighAlarm.
	 */
	public short getNumSamplesHighAlarm()
	{
		return m_sLockoutHighAlarm;
	}

	public void setNumSamplesHighAlarm(short sSamples)
	{
		m_sLockoutHighAlarm = sSamples;
	}

	public short getNumSamplesLowAlarm()
	{
		return m_sLockoutLowAlarm;
	}

	public void setNumSamplesLowAlarm(short sSamples)
	{
		m_sLockoutLowAlarm = sSamples;
	}

	public short getLockoutHighAlarm()
	{
		return m_sLockoutHighAlarm;
	}

	public void setLockoutHighAlarm(short sSamples)
	{
		m_sLockoutHighAlarm = sSamples;
	}

	public short getLockoutLowAlarm()
	{
		return m_sLockoutLowAlarm;
	}

	public void setLockoutLowAlarm(short sSamples)
	{
		m_sLockoutLowAlarm = sSamples;
	}

	/**
	 * 0 or 1, as the alarms dialog sets it.
	 */
	public byte getAlarmMode()
	{
		return m_byAlarmMode;
	}

	public void setAlarmMode(byte byMode)
	{
		m_byAlarmMode = byMode;
	}

	public double getAlarmMax()
	{
		return m_dblAlarmMax;
	}

	public void setAlarmMax(double dblMax)
	{
		m_dblAlarmMax = dblMax;
	}

	public double getAlarmMin()
	{
		return m_dblAlarmMin;
	}

	public void setAlarmMin(double dblMin)
	{
		m_dblAlarmMin = dblMin;
	}

	public double[] getAlarmValues()
	{
		return m_dblAlarmValues;
	}

	public void setAlarmValues(double[] dblValues)
	{
		m_dblAlarmValues = dblValues;
	}

	//-------------------------------------------------------------------------
	// linear scaling
	//-------------------------------------------------------------------------

	public boolean isLinearScaled()
	{
		return m_bLinearScaled;
	}

	public void setLinearScaled(boolean bScaled)
	{
		m_bLinearScaled = bScaled;
	}

	public String getScaledChannelName()
	{
		return m_strScaledChannelName;
	}

	public void setScaledChannelName(String strName)
	{
		m_strScaledChannelName = strName;
	}

	public String getScaledUnits()
	{
		return m_strScaledUnits;
	}

	public void setScaledUnits(String strUnits)
	{
		m_strScaledUnits = strUnits;
	}

	public double getFirstRawScalingValue()
	{
		return m_dblFirstRawScalingValue;
	}

	public void setFirstRawScalingValue(double dblValue)
	{
		m_dblFirstRawScalingValue = dblValue;
	}

	public double getSecondRawScalingValue()
	{
		return m_dblSecondRawScalingValue;
	}

	public void setSecondRawScalingValue(double dblValue)
	{
		m_dblSecondRawScalingValue = dblValue;
	}

	public double getFirstRealScalingValue()
	{
		return m_dblFirstRealScalingValue;
	}

	public void setFirstRealScalingValue(double dblValue)
	{
		m_dblFirstRealScalingValue = dblValue;
	}

	public double getSecondRealScalingValue()
	{
		return m_dblSecondRealScalingValue;
	}

	public void setSecondRealScalingValue(double dblValue)
	{
		m_dblSecondRealScalingValue = dblValue;
	}

	//-------------------------------------------------------------------------
	// event and state channels
	//-------------------------------------------------------------------------

	public String getEventOrStateName()
	{
		return m_strEventOrStateName;
	}

	public void setEventOrStateName(String strName)
	{
		m_strEventOrStateName = strName;
	}

	public String getChannelLowDescription()
	{
		return m_strChannelLowDescription;
	}

	public void setChannelLowDescription(String strDescription)
	{
		m_strChannelLowDescription = strDescription;
	}

	public String getChannelHighDescription()
	{
		return m_strChannelHighDescription;
	}

	public void setChannelHighDescription(String strDescription)
	{
		m_strChannelHighDescription = strDescription;
	}

	/**
	 * The amount one event adds, e.g. 0.01 in per rain gauge tip.
	 */
	public double getEventStepValue()
	{
		return m_dblEventStepValue;
	}

	public void setEventStepValue(double dblStep)
	{
		m_dblEventStepValue = dblStep;
	}

	public String getEventUnits()
	{
		return m_strEventUnits;
	}

	public void setEventUnits(String strUnits)
	{
		m_strEventUnits = strUnits;
	}
}
