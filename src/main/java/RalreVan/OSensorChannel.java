package RalreVan;

import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

/**
 * One channel of a smart sensor on a station logger, as the logger describes it in the sensor's
 * header: what it measures, how its raw counts convert, and the settings of a configurable module
 * (native range, measured range, excitation warm-up, part). The logger builds these objects; the
 * sensor configurator edits them and saves them as a bean (.hcfg, XMLEncoder), so the settings
 * and the rest of the channel's record in the logger have get/set pairs; the gains, parts, slot
 * and channel, which belong to where the sensor is plugged in, are copied over a loaded one.
 * <P>
 * The conversion is linear: the counts from the raw low to the raw high bound give the measured
 * low to the measured high value. For a fixed sensor the bounds are 0 and full scale; for a
 * configurable module they are the counts of the native low and high at the module's gain.
 */
public class OSensorChannel
{
	/** Module types: a fixed sensor, and the two configurable modules of FlexModuleDef */
	public static final int MODULE_FIXED = 0;

	// hardware, copied over a loaded configuration
	public ArrayList m_GainCurLow = new ArrayList();
	public ArrayList m_GainCurHigh = new ArrayList();
	public ArrayList m_GainVolLow = new ArrayList();
	public ArrayList m_GainVolHigh = new ArrayList();
	/** The parts (PartNumberValue) that fit the module */
	public ArrayList m_OnsetPartValues = new ArrayList();

	OSensor m_objParentSensor;
	int m_iSlotNum;
	/** Channel of the sensor, from 0 */
	int m_iChannelNum;
	int m_iModuleType = MODULE_FIXED;
	/** What the logger says the channel measures, which picks the measurement class */
	int m_iMeasurementType;
	float m_fFirmware;
	int m_iSampleSize;
	byte m_byPreConverter;
	byte m_byXferFunction;
	boolean m_bEnabled;
	boolean m_bConfigurable;
	boolean m_bExcitation;
	double m_dblLowLimit;
	double m_dblHighLimit;
	int m_iRawLow;
	int m_iRawHigh;
	String m_strNativeCurrentUnit = "mA";
	String m_strNativeVoltageUnit = "V";

	// user settings
	boolean m_bNativeUnits;
	double m_dblNativeLow;
	double m_dblNativeHigh;
	double m_dblMeasurementLow;
	double m_dblMeasurementHigh;
	double m_dblUserLow;
	double m_dblUserHigh;
	double m_dblDisplayLow;
	double m_dblDisplayHigh;
	String m_strProperty = "";
	String m_strMeasurementUnits = "";
	byte m_byWarmUp;
	int m_iSubWarmUp;
	int m_iPartNumberSelected = 255;
	String m_strLocation = "";

	public OSensorChannel()
	{
	}

	public OSensor getParentSensor() { return m_objParentSensor; }
	/** @return the serial number of the sensor the channel belongs to */
	public String getSerialNumber() { return m_objParentSensor.getSerialNumber(); }
	/** @return the channel's number within its sensor, from 1 */
	public int getSubsensorNumber() { return m_iChannelNum + 1; }
	public float getFirmware() { return m_fFirmware; }
	public int getModuleType() { return m_iModuleType; }
	public void setModuleType(int iModuleType) { m_iModuleType = iModuleType; }
	public int getMeasurementType() { return m_iMeasurementType; }
	public void setMeasurementType(int iMeasurementType) { m_iMeasurementType = iMeasurementType; }
	/** @return bits of one value of this channel in a sample */
	public int getSampleSize() { return m_iSampleSize; }
	public void setSampleSize(int iSampleSize) { m_iSampleSize = iSampleSize; }
	public byte getPreConverter() { return m_byPreConverter; }
	public void setPreConverter(byte byPreConverter) { m_byPreConverter = byPreConverter; }
	public byte getXferFunction() { return m_byXferFunction; }
	public void setXferFunction(byte byXferFunction) { m_byXferFunction = byXferFunction; }
	public boolean isEnabled() { return m_bEnabled; }
	public void setEnabled(boolean bEnabled) { m_bEnabled = bEnabled; }
	public boolean isConfigurable() { return m_bConfigurable; }
	public void setConfigurable(boolean bConfigurable) { m_bConfigurable = bConfigurable; }
	public boolean isExcitation() { return m_bExcitation; }
	public void setExcitation(boolean bExcitation) { m_bExcitation = bExcitation; }
	public double getLowLimit() { return m_dblLowLimit; }
	public void setLowLimit(double dblLowLimit) { m_dblLowLimit = dblLowLimit; }
	public double getHighLimit() { return m_dblHighLimit; }
	public void setHighLimit(double dblHighLimit) { m_dblHighLimit = dblHighLimit; }
	public ArrayList getPartNumberValues() { return m_OnsetPartValues; }

	public int getSlotNum() { return m_iSlotNum; }
	public void setSlotNum(int iSlotNum) { m_iSlotNum = iSlotNum; }
	public int getChannelNum() { return m_iChannelNum; }
	public void setChannelNum(int iChannelNum) { m_iChannelNum = iChannelNum; }
	public String getNativeCurrentUnit() { return m_strNativeCurrentUnit; }
	public void setNativeCurrentUnit(String strUnit) { m_strNativeCurrentUnit = strUnit; }
	public String getNativeVoltageUnit() { return m_strNativeVoltageUnit; }
	public void setNativeVoltageUnit(String strUnit) { m_strNativeVoltageUnit = strUnit; }
	/** @return true for current, false for voltage, as OMeasurementH21 reads it */
	public boolean getNativeUnits() { return m_bNativeUnits; }
	public void setNativeUnits(boolean bCurrent) { m_bNativeUnits = bCurrent; }
	public double getNativeLow() { return m_dblNativeLow; }
	public void setNativeLow(double dblLow) { m_dblNativeLow = dblLow; }
	public double getNativeHigh() { return m_dblNativeHigh; }
	public void setNativeHigh(double dblHigh) { m_dblNativeHigh = dblHigh; }
	public double getMeasurementLow() { return m_dblMeasurementLow; }
	public void setMeasurementLow(double dblLow) { m_dblMeasurementLow = dblLow; }
	public double getMeasurementHigh() { return m_dblMeasurementHigh; }
	public void setMeasurementHigh(double dblHigh) { m_dblMeasurementHigh = dblHigh; }
	public double getUserLow() { return m_dblUserLow; }
	public void setUserLow(double dblLow) { m_dblUserLow = dblLow; }
	public double getUserHigh() { return m_dblUserHigh; }
	public void setUserHigh(double dblHigh) { m_dblUserHigh = dblHigh; }
	public double getDisplayLow() { return m_dblDisplayLow; }
	public void setDisplayLow(double dblLow) { m_dblDisplayLow = dblLow; }
	public double getDisplayHigh() { return m_dblDisplayHigh; }
	public void setDisplayHigh(double dblHigh) { m_dblDisplayHigh = dblHigh; }
	public String getProperty() { return m_strProperty; }
	public void setProperty(String strProperty) { m_strProperty = strProperty; }
	public String getMeasurementUnits() { return m_strMeasurementUnits; }
	public void setMeasurementUnits(String strUnits) { m_strMeasurementUnits = strUnits; }
	/** @return whole seconds of excitation before a reading; -1 (0xFF) is continuous */
	public byte getWarmUp() { return m_byWarmUp; }
	public void setWarmUp(byte byWarmUp) { m_byWarmUp = byWarmUp; }
	/** @return milliseconds of excitation added to getWarmUp */
	public int getSubWarmUp() { return m_iSubWarmUp; }
	public void setSubWarmUp(int iSubWarmUp) { m_iSubWarmUp = iSubWarmUp; }
	/** @return the part index, 255 for none */
	public int getPartNumberSelected() { return m_iPartNumberSelected; }
	public void setPartNumberSelected(int iPart) { m_iPartNumberSelected = iPart; }
	public String getLocation() { return m_strLocation; }
	public void setLocation(String strLocation) { m_strLocation = strLocation; }

	/**
	 * @return the measurement types of the module, in the order of getNativeUnitOptions: current
	 *         first, as getNativeUnits true
	 */
	public ComboBoxModel getNativeModeOptions()
	{
		if (m_iModuleType == MODULE_FIXED)
			return new DefaultComboBoxModel(new String[] {m_strProperty});
		return new DefaultComboBoxModel(new String[] {"Current", "Voltage"});
	}

	public String[] getNativeUnitOptions()
	{
		if (m_iModuleType == MODULE_FIXED)
			return new String[] {m_strMeasurementUnits};
		return new String[] {m_strNativeCurrentUnit, m_strNativeVoltageUnit};
	}

	/**
	 * @return the top of the native range at the module's highest gain
	 */
	public double getGainMax(boolean bCurrent)
	{
		double dblMax = 0.0;
		ArrayList objGains = bCurrent ? m_GainCurHigh : m_GainVolHigh;
		for (int i = 0; i < objGains.size(); i++)
			dblMax = Math.max(dblMax, ((Number) objGains.get(i)).doubleValue());
		return dblMax;
	}

	/**
	 * Works out the raw bounds of a configurable module from its native range: counts scale
	 * linearly up to full scale at getGainMax. E.g. 12 bits, 0 to 2.5 V of a 5 V gain give 0 and
	 * 2048.
	 */
	public void calculateAdjustedMeasuredValues()
	{
		if (m_iModuleType == MODULE_FIXED)
			return;
		double dblMax = getGainMax(m_bNativeUnits);
		int iFull = (1 << m_iSampleSize) - 1;
		m_iRawLow = (dblMax > 0) ? (int) Math.round(m_dblNativeLow / dblMax * iFull) : 0;
		m_iRawHigh = (dblMax > 0) ? (int) Math.round(m_dblNativeHigh / dblMax * iFull) : 0;
	}

	/**
	 * @return false if the logger could not convert the channel's counts: no bits, or a module
	 *         whose native range is empty
	 */
	public boolean isValid()
	{
		return m_iSampleSize > 0 && (m_iModuleType == MODULE_FIXED || m_iRawLow < m_iRawHigh);
	}

	/**
	 * @return bytes of the header tag that describes this channel at a launch
	 */
	public int getSizeOfBlock()
	{
		return 3 + 1 + OLoggerOSER.CHANNEL_RECORD_SIZE + 2 + m_objParentSensor.getSerialNumber().length()
		       + m_objParentSensor.getDescription().length();
	}

	public String toString()
	{
		return getSubsensorNumber() + ": " + m_strProperty + " (" + m_strMeasurementUnits + ")" + (m_bEnabled ? "" : " - Disabled")
		       + (m_strLocation.length() > 0 ? " - " + m_strLocation : "");
	}
}
