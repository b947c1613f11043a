package RalreVan;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The station logger: smart sensors on a sensor bus, of which the flexible analog modules can be
 * configured (native range, measured range, excitation, part), battery logging, wrap and
 * sub-interval. The configurable modules are described by a FlexModuleDef each.
 */
public class OLoggerSF22 extends OLoggerOSER
{
	public static final int PRODUCT_ID = 22;
	public static final String PRODUCT_NAME = "SF22 Station";
	/** Memory size until the logger tells its own */
	static final int MEMORY_SIZE = 524288;

	/** The configurable modules: FlexModuleDef.FLEX_MODULE_TYPE_CVIA and _TRMS */
	static final FlexModuleDef[] m_objModules = new FlexModuleDef[3];

	static
	{
		// voltage and current input: 0 to 2.5 or 5 V, 0 to 20 mA
		FlexModuleDef cvia = new FlexModuleDef();
		cvia.setSensorID(FlexModuleDef.FLEX_MODULE_TYPE_CVIA);
		cvia.setSensorName("Voltage/Current Input");
		cvia.setGainVolLowValues(new ArrayList(Arrays.asList(0.0, 0.0)));
		cvia.setGainVolHighValues(new ArrayList(Arrays.asList(2.5, 5.0)));
		cvia.setGainCurLowValues(new ArrayList(Arrays.asList(0.0)));
		cvia.setGainCurHighValues(new ArrayList(Arrays.asList(20.0)));
		cvia.setVoltageUnits("V");
		cvia.setCurrentUnits("mA");
		float fNone = Float.NEGATIVE_INFINITY;
		cvia.setPartsList(new ArrayList(Arrays.asList(
			new PartNumberValue(0, "4-20 mA Transmitter", "", "", 0, 4.0, 20.0, fNone, fNone, (byte) -1),
			new PartNumberValue(1, "0-2.5 V Output Sensor", "", "", 1, 0.0, 2.5, fNone, fNone, (byte) -1),
			new PartNumberValue(255, "Other", "", "", -1, fNone, fNone, fNone, fNone, (byte) -1))));
		m_objModules[FlexModuleDef.FLEX_MODULE_TYPE_CVIA] = cvia;
		// true RMS current through a current transformer: 0 to 20 mA, no excitation
		FlexModuleDef trms = new FlexModuleDef();
		trms.setSensorID(FlexModuleDef.FLEX_MODULE_TYPE_TRMS);
		trms.setSensorName("True RMS Input");
		trms.setGainVolLowValues(new ArrayList());
		trms.setGainVolHighValues(new ArrayList());
		trms.setGainCurLowValues(new ArrayList(Arrays.asList(0.0)));
		trms.setGainCurHighValues(new ArrayList(Arrays.asList(20.0)));
		trms.setVoltageUnits("V");
		trms.setCurrentUnits("mA");
		trms.setPartsList(new ArrayList());
		m_objModules[FlexModuleDef.FLEX_MODULE_TYPE_TRMS] = trms;
	}

	/** True while the sensors' excitation power is on for status readings */
	boolean m_bExcitationOn;

	public OLoggerSF22(OnsetSystem objMyOnset, ODevice objDevice)
	{
		super(objMyOnset, objDevice);
		setIdentity();
		initObject(objMyOnset, objDevice);
	}

	private void setIdentity()
	{
		setProductID((short) PRODUCT_ID);
		setProductName(PRODUCT_NAME);
		setMemorySize(MEMORY_SIZE);
		setStartBattery(6.0f);
	}

	public boolean isConfigurable()
	{
		return true;
	}

	/** The module definition's gains, native units and parts for a configurable channel. */
	protected void setUpModule(OSensorChannel c)
	{
		if (c.getModuleType() <= 0 || c.getModuleType() >= m_objModules.length)
			return;
		FlexModuleDef objModule = m_objModules[c.getModuleType()];
		c.m_GainVolLow = objModule.getGainVolLowValues();
		c.m_GainVolHigh = objModule.getGainVolHighValues();
		c.m_GainCurLow = objModule.getGainCurLowValues();
		c.m_GainCurHigh = objModule.getGainCurHighValues();
		c.setNativeVoltageUnit(objModule.getVoltageUnits());
		c.setNativeCurrentUnit(objModule.getCurrentUnits());
		c.m_OnsetPartValues = objModule.getPartsList();
	}

	/**
	 * The status readings need the sensors powered: a logger that is not logging has its
	 * excitation turned on (off again when the status dialog closes).
	 */
	public void prepareLoggerForStatus()
	{
		super.prepareLoggerForStatus();
		if (!isLaunched() && write_Command((byte) 1) == 0)
			setExcitationState(true);
	}

	public void setExcitationState(boolean bOn)
	{
		m_bExcitationOn = bOn;
	}

	/**
	 * Writes the channel's settings into its record in the logger (CONFIG) and reads the sensor
	 * back to check them.
	 * @return 0, or -1 if the logger did not take them
	 */
	public int configureChannel(OSensorChannel objChannel)
	{
		byte[] byRecord = channelRecord(objChannel);
		try
		{
			writeRecord(objChannel, byRecord, 0, byRecord.length);
			OSensor objSensor = parseSensorHeader(sendCommand(new byte[] {CMD_SENSOR_HEADER, (byte) objChannel.getSlotNum()}));
			OSensorChannel objBack = (OSensorChannel) objSensor.getChannels().get(objChannel.getChannelNum());
			if (!Arrays.equals(byRecord, channelRecord(objBack)))
				throw new OException(2, 2085, OMessageLibrary.getMessage(2085));
			return 0;
		}
		catch (Exception e)
		{
			writeLoggingMessage("Configuring channel " + objChannel.getSubsensorNumber() + " of slot " + objChannel.getSlotNum() + " failed: "
			                    + e.getMessage());
			return -1;
		}
	}

	/**
	 * Turns a channel on or off; each sensor keeps at least one channel on.
	 * @return 0, or the status of the failure
	 */
	public int setSensorChannelEnabled(OSensorChannel objChannel, boolean bEnabled)
	{
		if (!bEnabled)
		{
			int iEnabled = 0;
			ArrayList objChannels = objChannel.getParentSensor().getChannels();
			for (int i = 0; i < objChannels.size(); i++)
				iEnabled += ((OSensorChannel) objChannels.get(i)).isEnabled() ? 1 : 0;
			if (iEnabled <= 1)
				return 2084;
		}
		boolean bWas = objChannel.m_bEnabled;
		objChannel.m_bEnabled = bEnabled;
		byte[] byRecord = channelRecord(objChannel);
		objChannel.m_bEnabled = bWas;
		try
		{
			writeRecord(objChannel, byRecord, 3, 1);
		}
		catch (OException e)
		{
			return e.getStatus();
		}
		objChannel.m_bEnabled = bEnabled;
		return 0;
	}

	/** Writes bytes [iFrom, iFrom + iLength) of a channel record with CONFIG commands. */
	void writeRecord(OSensorChannel objChannel, byte[] byRecord, int iFrom, int iLength) throws OException
	{
		for (int i = iFrom; i < iFrom + iLength; i += CONFIG_SIZE)
		{
			int iCount = Math.min(CONFIG_SIZE, iFrom + iLength - i);
			byte[] byConfig = new byte[4 + iCount];
			byConfig[0] = CMD_CONFIG;
			byConfig[1] = (byte) objChannel.getSlotNum();
			byConfig[2] = (byte) objChannel.getChannelNum();
			byConfig[3] = (byte) i;
			System.arraycopy(byRecord, i, byConfig, 4, iCount);
			sendCommand(byConfig);
		}
	}
}
