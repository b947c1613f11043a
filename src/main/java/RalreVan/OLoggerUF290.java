package RalreVan;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The event and state logger: an external voltage input (0 to 2.5 V, which the user can scale
 * linearly to units of his own), the battery, an event channel that counts events (each adding
 * the step the user gives) and a state channel that is open or closed.
 * <P>
 * Samples are the input (12 bits) then the battery (8 bits). Events are logged between the
 * samples as OLoggerUSBEvt parses them: type 7 an event of the event channel, 8 the state line
 * opened, 9 closed. NEWREAD answers a byte for each of the event and state channels too: the
 * events since the last reading and the state (0 open, 1 closed).
 * <P>
 * The names, units and scaling the user gives at launch go into the header in these tags:
 * <PRE>
 * 0x8830 event name    0x8831 event units   0x8832 event step (float bits)
 * 0x8833 state name    0x8834 open word     0x8835 closed word
 * 0x8836 input scaled (1 byte) then raw 1, raw 2, scaled 1, scaled 2 (float bits)
 * 0x8837 scaled name   0x8838 scaled units
 * </PRE>
 */
public class OLoggerUF290 extends OLoggerUSBEvt
{
	protected final short LOGGER_DEVICE_ID = 290;
	protected final String LOGGER_PRODUCT_NAME = "Event and State Logger";
	protected final short LOGGER_DTF_BEHAVIOR = 0x2002;
	protected final short LOGGER_DTF_VERSION = 0x0001;
	protected final float LOGGER_START_BATTERY = 3.02f;
	protected final int LOGGER_BLOCK_SIZE = 64;
	protected final int LOGGER_MEMORY_SIZE = 64 * 1024;

	protected final int UF290_INPUT_OFFSET = 0;
	protected final int UF290_BATT_OFFSET = 1;
	protected final int UF290_EVENT_OFFSET = 2;
	protected final int UF290_STATE_OFFSET = 3;
	protected final int UF290_CHAN_COUNT = 4;
	protected final int UF290_INPUT_CHAN_BITS = 12;
	protected final int UF290_BATT_CHAN_BITS = 8;
	/** Event and state channels take no bits in a sample; their NEWREAD reading is a byte */
	protected final int UF290_EVENT_CHAN_BITS = 8;
	/** What the external input measures (see OChannel.getChanIdentifier) */
	protected final int UF290_INPUT_ID = 3;

	public static final int TAG_EVENT_NAME = 0x8830;
	public static final int TAG_EVENT_UNITS = 0x8831;
	public static final int TAG_EVENT_STEP = 0x8832;
	public static final int TAG_STATE_NAME = 0x8833;
	public static final int TAG_STATE_OPEN = 0x8834;
	public static final int TAG_STATE_CLOSED = 0x8835;
	public static final int TAG_SCALING = 0x8836;
	public static final int TAG_SCALED_NAME = 0x8837;
	public static final int TAG_SCALED_UNITS = 0x8838;

	public OLoggerUF290(OnsetSystem system, ODevice device)
	{
		super(system, device);
		initObject(system, device);
	}

	public void initObject(OnsetSystem system, ODevice device)
	{
		super.initObject(system, device);
		m_ODeviceRef = device;
		getConnection(system, device);

		setMemorySize(LOGGER_MEMORY_SIZE);
		setNativeMemorySize(LOGGER_MEMORY_SIZE);
		m_iLastBlock = super.getMemorySize() / LOGGER_BLOCK_SIZE;
		m_objChannelCollection = new ArrayList<OChannel>(UF290_CHAN_COUNT);
		m_objResponseData = new OResponseData(LOGGER_MEMORY_SIZE);

		setProductID(LOGGER_DEVICE_ID);
		setVersionNumber(device.getVersionNumber());
		setManufacturer("Example Instruments Inc.");
		setProductName(LOGGER_PRODUCT_NAME);
		setDeploymentCount(0);
		setReadDelay(100);
		setCreationDate(Calendar.getInstance());
		TimeZone tz = TimeZone.getDefault();
		setStartTZOffset(tz.getRawOffset() / 1000);
		setTZisDST(tz.inDaylightTime(getCreationDate().getTime()));
		setStartTZString(tz.getDisplayName());
		setDTFBehavior(LOGGER_DTF_BEHAVIOR);
		setDTFVersion(LOGGER_DTF_VERSION);
		setStartBattery(LOGGER_START_BATTERY);
		setBatteryChannel(UF290_BATT_OFFSET);
	}

	/**
	 * The four channels, enabled as the header's groups say (GETCHAN for a running logger whose
	 * header is not known), with the names and scaling of the header's tags.
	 */
	public int setUpChannels() throws OException
	{
		int iMask = 0;
		if (isRunning() && !wasHeaderRecovered())
		{
			try
			{
				iMask = executeGETCHANCommand();
			}
			catch (Exception e)
			{
				throw new OException(2, 2014, e.getMessage());
			}
		}
		else
		{
			for (int i = 0; i < UF290_CHAN_COUNT; i++)
			{
				OChannelTag objChanTag = new OChannelTag();
				if (objChanTag.getGroupData(m_objTagDataList.tagData, i) && objChanTag.isEnabled())
					iMask |= 1 << i;
			}
		}
		m_objChannelCollection.clear();

		// the external input, in the user's units when he scaled it
		OChannel objChannel = new OChannel(UF290_INPUT_CHAN_BITS, 0, UF290_INPUT_OFFSET, UF290_INPUT_ID, (iMask & 1) != 0, this);
		OMVoltage objVoltage = new OMVoltage();
		objChannel.setObjMeasurement(objVoltage);
		OTagData objTag = m_objTagDataList.findTag(TAG_SCALING);
		if (objTag != null && objTag.getTagDataSize() == 17 && objTag.getTagDataBytes()[0] != 0)
		{
			byte[] byScaling = objTag.getTagDataBytes();
			objChannel.setLinearScaled(true);
			objChannel.setFirstRawScalingValue(Float.intBitsToFloat(convertToInteger(byScaling, 1, 4)));
			objChannel.setSecondRawScalingValue(Float.intBitsToFloat(convertToInteger(byScaling, 5, 4)));
			objChannel.setFirstRealScalingValue(Float.intBitsToFloat(convertToInteger(byScaling, 9, 4)));
			objChannel.setSecondRealScalingValue(Float.intBitsToFloat(convertToInteger(byScaling, 13, 4)));
			objChannel.setScaledChannelName(tagText(TAG_SCALED_NAME, "Scaled Series"));
			objChannel.setScaledUnits(tagText(TAG_SCALED_UNITS, "units"));
			OMLinearScale objScale = new OMLinearScale(objVoltage, objChannel);
			objScale.setLongProp(objChannel.getScaledChannelName());
			objScale.setProp(objChannel.getScaledChannelName());
			objScale.setUnit(objChannel.getScaledUnits());
			objScale.computeSlopeAndIntercept();
			objScale.calculateRoundingPattern();
			objChannel.setObjMeasurement(objScale);
		}
		objChannel.setLongDescription(objChannel.isLinearScaled() ? objChannel.getScaledChannelName() : objVoltage.getLongProp());
		objChannel.setShortDescription(objChannel.isLinearScaled() ? objChannel.getScaledChannelName() : objVoltage.getProp());
		m_objChannelCollection.add(objChannel);

		objChannel = new OChannel(UF290_BATT_CHAN_BITS, 0, UF290_BATT_OFFSET, 5, (iMask & 2) != 0, this);
		objChannel.setObjMeasurement(new OMVoltage_StdBattery());
		objChannel.setLongDescription(objChannel.getMeasurementObj().getLongProp());
		objChannel.setShortDescription(objChannel.getMeasurementObj().getProp());
		objChannel.setBattery(true);
		m_objChannelCollection.add(objChannel);

		// the event channel: its values count up by the step
		objChannel = new OChannel(UF290_EVENT_CHAN_BITS, 0, UF290_EVENT_OFFSET, 9, (iMask & 4) != 0, this);
		objChannel.setEventOrStateName(tagText(TAG_EVENT_NAME, "Event"));
		objChannel.setEventUnits(tagText(TAG_EVENT_UNITS, "units"));
		objTag = m_objTagDataList.findTag(TAG_EVENT_STEP);
		if (objTag != null)
			objChannel.setEventStepValue(Float.intBitsToFloat(convertToInteger(objTag.getTagDataBytes(), 0, 4)));
		objChannel.setObjMeasurement(new OMeasurement(objChannel.getEventOrStateName(), objChannel.getEventOrStateName(), objChannel.getEventUnits()));
		objChannel.setLongDescription(objChannel.getEventOrStateName());
		objChannel.setShortDescription(objChannel.getEventOrStateName());
		calculateRoundingPattern(objChannel);
		m_objChannelCollection.add(objChannel);

		// the state channel: 0 open, 1 closed
		objChannel = new OChannel(UF290_EVENT_CHAN_BITS, 0, UF290_STATE_OFFSET, 10, (iMask & 8) != 0, this);
		objChannel.setEventOrStateName(tagText(TAG_STATE_NAME, "State"));
		objChannel.setChannelLowDescription(tagText(TAG_STATE_OPEN, "Open"));
		objChannel.setChannelHighDescription(tagText(TAG_STATE_CLOSED, "Closed"));
		objChannel.setObjMeasurement(new OMeasurement(objChannel.getEventOrStateName(), objChannel.getEventOrStateName(), ""));
		objChannel.setLongDescription(objChannel.getEventOrStateName());
		objChannel.setShortDescription(objChannel.getEventOrStateName());
		m_objChannelCollection.add(objChannel);

		// the names stay the launch dialog's until the user changes them
		OEventAndState objEvents = getLaunchParameters().getEventChannels();
		objEvents.setEventName(m_objChannelCollection.get(UF290_EVENT_OFFSET).getEventOrStateName());
		objEvents.setState1Name(objChannel.getEventOrStateName());
		objEvents.setLine1Open(objChannel.getChannelLowDescription());
		objEvents.setLine1Close(objChannel.getChannelHighDescription());
		return UF290_CHAN_COUNT;
	}

	/** @return the text of the header tag, or strDefault if the header has none */
	private String tagText(int iTag, String strDefault)
	{
		OTagData objTag = m_objTagDataList.findTag(iTag);
		return (objTag == null || objTag.getTagDataSize() == 0) ? strDefault
		       : new String(objTag.getTagDataBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	/**
	 * The default groups: input, battery, event and state channels, all logged.
	 */
	public boolean constructSensorData(DataOutputStream dos)
	{
		try
		{
			for (int i = 0; i < UF290_CHAN_COUNT; i++)
			{
				writeTag(dos, TAG_GROUP, 0, 0);
				writeTag(dos, 0x8888, 0, 0);
				writeTag(dos, TAG_CHANNEL_ENABLED, 1, 1);
				writeTag(dos, 0x880C, 1, 1);
				writeTag(dos, TAG_GROUP_END, 0, 0);
			}
		}
		catch (IOException e)
		{
			return false;
		}
		return true;
	}

	/**
	 * The names and units of the event and state channels as the launch dialog left them (the
	 * event's step and units are the last given), and the scaling of the input.
	 */
	public boolean deviceSpecificSerialize(DataOutputStream dos) throws OException
	{
		ArrayList<OChannel> objChannels = getLaunchParameters().getChannels();
		OEventAndState objEvents = getLaunchParameters().getEventChannels();
		OChannel objEvent = objChannels.get(UF290_EVENT_OFFSET);
		OChannel objState = objChannels.get(UF290_STATE_OFFSET);
		OChannel objInput = objChannels.get(UF290_INPUT_OFFSET);
		double dblStep = objEvent.getEventStepValue();
		String strUnits = objEvent.getEventUnits();
		if (objEvents.getEventValueCount() > 0)
		{
			dblStep = objEvents.getEventValue(objEvents.getEventValueCount() - 1);
			strUnits = objEvents.getEventUnits(objEvents.getEventValueCount() - 1);
		}
		try
		{
			writeTag(dos, TAG_EVENT_NAME, objEvent.getEventOrStateName());
			writeTag(dos, TAG_EVENT_UNITS, strUnits);
			writeTag(dos, TAG_EVENT_STEP, Float.floatToIntBits((float) dblStep), 4);
			writeTag(dos, TAG_STATE_NAME, objEvents.getEventProperty(8));
			writeTag(dos, TAG_STATE_OPEN, objState.getChannelLowDescription());
			writeTag(dos, TAG_STATE_CLOSED, objState.getChannelHighDescription());
			if (objInput.isLinearScaled())
			{
				dos.writeShort(TAG_SCALING);
				dos.writeByte(17);
				dos.writeByte(1);
				dos.writeInt(Float.floatToIntBits((float) objInput.getFirstRawScalingValue()));
				dos.writeInt(Float.floatToIntBits((float) objInput.getSecondRawScalingValue()));
				dos.writeInt(Float.floatToIntBits((float) objInput.getFirstRealScalingValue()));
				dos.writeInt(Float.floatToIntBits((float) objInput.getSecondRealScalingValue()));
				writeTag(dos, TAG_SCALED_NAME, objInput.getScaledChannelName());
				writeTag(dos, TAG_SCALED_UNITS, objInput.getScaledUnits());
			}
		}
		catch (IOException e)
		{
			throw new OException(2, 1003, OMessageLibrary.getMessage(1003));
		}
		return true;
	}

	/**
	 * An event of the event channel (type 7) adds the step to its count; an event of the state
	 * line (8 + 2n opened, 9 + 2n closed) sets the n-th state channel to 0 or 1.
	 */
	protected void processEventChannelData(ODataSet odsParse, byte byEventType, long lgTimeOffset)
	{
		int iWanted = (byEventType == 7) ? 0 : (byEventType - 8) / 2, iFound = 0;
		int iId = (byEventType == 7) ? 9 : 10;
		for (int i = 0; i < odsParse.getChannels().size(); i++)
		{
			OChannel objChannel = (OChannel) odsParse.getChannels().get(i);
			if (objChannel.getChanIdentifier() != iId || iFound++ != iWanted)
				continue;
			if (iId == 9)
				objChannel.getDataOArray().addRunningItem(objChannel.getEventStepValue());
			else
				objChannel.getDataOArray().addItem((byEventType - 8) % 2);
			objChannel.getEventTimeOArray().addItem(lgTimeOffset);
			return;
		}
	}

	/**
	 * The parse, then the time base of the sampled channels when the logger kept one interval:
	 * every sample that interval after the one before.
	 */
	public int parseSensorData(ODataSet odsParse, int iStopAtThisEntry, OMessenger worker) throws OException
	{
		int iSamples = super.parseSensorData(odsParse, iStopAtThisEntry, worker);
		for (int i = 0; iSamples > 0 && i < odsParse.getChannels().size(); i++)
		{
			OChannel objChannel = (OChannel) odsParse.getChannels().get(i);
			if (objChannel.isUsedInCalculation() && objChannel.getTimeArray() == null)
			{
				int[] iTimes = new int[objChannel.getSampleCount()];
				java.util.Arrays.fill(iTimes, (int) Math.round(getLoggingInterval()));
				objChannel.setTimeArray(iTimes);
			}
		}
		return iSamples;
	}

	/**
	 * Gives the event channel as many decimals as its step has.
	 */
	public void calculateRoundingPattern(OChannel channel)
	{
		String strStep = new java.text.DecimalFormat("#.##########", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.ROOT)).format(channel.getEventStepValue());
		int iDecimals = (strStep.indexOf('.') < 0) ? 0 : strStep.length() - strStep.indexOf('.') - 1;
		String strPattern = "#,##0" + (iDecimals > 0 ? "." + "0000000000".substring(0, iDecimals) : "");
		channel.getObjMeasurement().setDisplayFormat(strPattern + ";-" + strPattern);
		channel.getObjMeasurement().setNumDecPlaces(Math.pow(10.0, -iDecimals));
	}

	/** @return the sensor on the external input: a 0 to 2.5 V input */
	public OExternalSensor getExternalSensor(int iIndex)
	{
		return (iIndex == 0) ? new OExternalSensor("External Input", new OMVoltage()) : null;
	}

	public boolean hasEventOrStateChannels()
	{
		return true;
	}

	public boolean hasCoupler()
	{
		return false;
	}

	public static boolean isBlinkable()
	{
		return false;
	}
}
