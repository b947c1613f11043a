package RalreVan;

import Milebex.OSwingUtilities;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.logging.Level;

/**
 * Base of the USB loggers: the USB commands, the header a launch writes into the logger's memory
 * and reads back, launch, status, readout, stop and the parser of the logged samples.
 * <P>
 * USB commands are 8 bytes, group and command first (the console's table); addresses and values
 * are high byte first:
 * <PRE>
 * 01 00             STOPLGR  stop logging                  reply: none
 * 02 01             NEWREAD  take a reading                reply: each channel's raw value in
 *                                                          (bits + 7) / 8 bytes, in channel order
 * 02 02             STATUS   logger state                  reply: [0] state (0 stopped, 1 logging,
 *                            2 waiting for a delayed start, 3 waiting for a trigger), [1-2] interval
 *                            in seconds, [3-5] start of data, [6-8] end of data, [9] battery count
 * 02 03             EVENTST  event state                   reply: [2-3] dout word, [6-7] event word
 * 02 04             GETCHAN  enabled channels              reply: [0-1] mask, bit i = channel i
 * 03 01 CH AN       SETCHAN  set the enabled channels      reply: none
 * 04 00 AD DR       READ     memory at byte address AD DR  reply: 64 bytes
 * 04 01 AD DR       EEREAD   EEPROM at AD DR               reply: 64 bytes
 * 05 00 AD DR DA TA DA TA   WRITE 4 bytes at AD DR         reply: none
 * 06 DT FP IN TV DE LA AY   LAUNCH: samples from byte DT FP on, every IN TV seconds, the first
 *                           DE LA AY seconds from now      reply: none
 *                           DE LA AY FF FF FF waits for the trigger (the button); at the trigger
 *                           the logger writes into the header's TAG_DELAY the seconds from the
 *                           launch time to its first sample
 * </PRE>
 * The header is a list of tags: a 2 byte id, a size byte and that many data bytes. The channel
 * groups (0x8816 ... 0x8811) come from the model; the header ends with TAG_END_OF_HEADER and the
 * samples follow it, packed MSB first, the last enabled channel in the lowest bits.
 */
public abstract class OLoggerUSB extends OLogger
{
	//------------------------------------------------------------------------
	// Constants
	//------------------------------------------------------------------------
	/** Size of the command reply buffer; ASCIIRD answers 512 bytes */
	public static final int RESPONSE_SIZE = 512;
	/** Bytes answered by READ and EEREAD */
	protected static final int READ_SIZE = 64;
	/** Bytes carried by WRITE */
	protected static final int WRITE_SIZE = 4;
	protected static final int COMMAND_SIZE = 8;
	protected static final int COMMAND_ATTEMPTS = 3;

	protected static final byte[] CMD_STOPLGR = {0x01, 0x00};
	protected static final byte[] CMD_NEWREAD = {0x02, 0x01};
	protected static final byte[] CMD_STATUS = {0x02, 0x02};
	protected static final byte[] CMD_EVENTST = {0x02, 0x03};
	protected static final byte[] CMD_GETCHAN = {0x02, 0x04};
	protected static final byte[] CMD_SETCHAN = {0x03, 0x01};
	protected static final byte[] CMD_READ = {0x04, 0x00};
	protected static final byte[] CMD_EEREAD = {0x04, 0x01};
	protected static final byte[] CMD_WRITE = {0x05, 0x00};
	protected static final byte[] CMD_LAUNCH = {0x06};

	/** Reply of STATUS */
	protected static final int STATUS_SIZE = 10;
	protected static final int STATE_STOPPED = 0;
	protected static final int STATE_LOGGING = 1;
	protected static final int STATE_DELAYED = 2;
	protected static final int STATE_TRIGGER = 3;
	/** LAUNCH delay that waits for the trigger */
	protected static final int DELAY_TRIGGER = 0xFFFFFF;

	// header tags
	public static final int TAG_END_OF_HEADER = 0x8800;
	public static final int TAG_PRODUCT_ID = 0x8801;
	public static final int TAG_VERSION = 0x8802;
	public static final int TAG_SERIAL_NUMBER = 0x8803;
	public static final int TAG_PRODUCT_NAME = 0x8804;
	public static final int TAG_MANUFACTURER = 0x8805;
	public static final int TAG_MEMORY_SIZE = 0x8806;
	public static final int TAG_DEPLOYMENT_COUNT = 0x8807;
	public static final int TAG_DESCRIPTION = 0x8808;
	/** Seconds since 1970 GMT */
	public static final int TAG_LAUNCH_TIME = 0x8809;
	/** Seconds east of GMT, daylight saving not included */
	public static final int TAG_TZ_OFFSET = 0x880A;
	public static final int TAG_TZ_DST = 0x880D;
	public static final int TAG_TZ_NAME = 0x880E;
	/** Seconds; the 7 bytes of one interval that getPotentialHeaderSize counts */
	public static final int TAG_INTERVAL = 0x880F;
	/** Seconds from the launch to the first sample */
	public static final int TAG_DELAY = 0x8810;
	public static final int TAG_LAUNCH_TYPE = 0x8812;
	/** DTF behavior then DTF version */
	public static final int TAG_DTF = 0x8813;
	/** Float bits */
	public static final int TAG_START_BATTERY = 0x8814;
	public static final int TAG_BATTERY_CHANNEL = 0x8815;
	public static final int TAG_GROUP = 0x8816;
	public static final int TAG_GROUP_END = 0x8811;
	public static final int TAG_CHANNEL_ENABLED = 0x880B;

	//------------------------------------------------------------------------
	// Fields
	//------------------------------------------------------------------------
	protected OConnectUSB m_objConnect;
	/** The logger's memory image: the header, then the samples read out */
	public OResponseData m_objResponseData = new OResponseData();
	/** Reply of the last command */
	public byte[] m_byResponse = new byte[RESPONSE_SIZE];
	/** Memory size in read blocks */
	protected int m_iLastBlock;
	/** Status of the last failure, from OMessageLibrary; 0 if none */
	protected int m_iLastStatus = 0;
	protected ArrayList<OChannel> m_objChannelCollection = new ArrayList<OChannel>();
	/** The tags of the header */
	protected OTagDataList m_objTagDataList = new OTagDataList();
	/** Real value of each raw alarm step, for the loggers with alarms */
	protected double[] m_dblAlarmValues;
	/** True if the header was read from the logger (or file), false if it is the default one */
	protected boolean m_bHeaderRecovered = false;
	/** Byte address of the first sample: the end of the header */
	protected int m_iStartOfData;
	/** Byte address after the last sample */
	protected int m_iDatafilePtr;
	protected int m_iBatteryRaw;
	/** Interval in seconds of each sample, as the parser builds it */
	protected int[] m_iTimeArray;
	/** Reports the progress of the launch or readout under way */
	protected OMessenger m_objMessenger;
	/** The whole memory as the last force offload read it */
	protected byte[] m_byForceReadoutBuffer;

	/** Descriptions of the event types 0 to 15 */
	private OEvent[] m_objEventEntries = new OEvent[16];
	/** Descriptions of the custom event (type 14) sub-codes */
	private OEvent[] m_objCustomEvents = new OEvent[16];

	/**
	 * The tags of a header in the order read; a group tag holds the tags up to its end tag.
	 */
	public static class OTagDataList
	{
		public ArrayList tagData = new ArrayList();

		/**
		 * @return the index of the iOccurrence-th tag (from 0) with id iTagID at or after iStart,
		 *         or -1
		 */
		public int findTag(int iTagID, int iStart, int iOccurrence)
		{
			for (int i = Math.max(iStart, 0); i < tagData.size(); i++)
			{
				if (((OTagData) tagData.get(i)).getTagID() == iTagID && iOccurrence-- == 0)
					return i;
			}
			return -1;
		}

		public OTagData getTag(int iIndex)
		{
			return (OTagData) tagData.get(iIndex);
		}

		/** @return the first tag with this id, or null */
		public OTagData findTag(int iTagID)
		{
			int i = findTag(iTagID, 0, 0);
			return (i < 0) ? null : getTag(i);
		}
	}

	public OLoggerUSB()
	{
		super();
		initEventEntries();
	}

	public OLoggerUSB(OnsetSystem objMyOnset, ODevice objDevice)
	{
		super(objMyOnset, objDevice);
		initEventEntries();
	}

	private void initEventEntries()
	{
		for (int i = 0; i < m_objEventEntries.length; i++)
		{
			m_objEventEntries[i] = new OEvent();
			m_objEventEntries[i].setEventType((byte) i);
			m_objEventEntries[i].setDescription("Event " + i);
			m_objCustomEvents[i] = new OEvent();
			m_objCustomEvents[i].setDescription("Custom Event " + i);
		}
		m_objEventEntries[2].setDescription("Logging Started");
		m_objEventEntries[15].setDescription("End Of File");
		m_objCustomEvents[2].setDescription("Logging Interval Changed");
	}

	//------------------------------------------------------------------------
	// What each model supplies
	//------------------------------------------------------------------------

	/**
	 * Builds the channel list from the header tags (or GETCHAN when the logger runs and its header
	 * is not known).
	 * @return the number of channels
	 */
	public abstract int setUpChannels() throws OException;

	/**
	 * Writes the model's default channel groups, as a logger that was never launched has them.
	 */
	public abstract boolean constructSensorData(DataOutputStream dos);

	/**
	 * Writes the channel groups of the launch: the model's default groups with each group's
	 * enabled tag set from the launch channel at the same position.
	 * @return the enabled channel mask, high byte first, as SETCHAN takes it; null on failure
	 */
	public byte[] writeChannelConfiguration(DataOutputStream dos)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (!constructSensorData(new DataOutputStream(bos)))
			return null;
		byte[] byGroups = bos.toByteArray();
		ArrayList<OChannel> objChannels = getLaunchParameters().getChannels();
		int iMask = 0, iGroup = -1;
		for (int i = 0; i + 3 <= byGroups.length; i += 3 + (byGroups[i + 2] & 0xFF))
		{
			int iTag = convertToInteger(byGroups, i, 2);
			if (iTag == TAG_GROUP)
				iGroup++;
			else if (iTag == TAG_CHANNEL_ENABLED && iGroup >= 0 && iGroup < objChannels.size())
			{
				boolean bEnabled = objChannels.get(iGroup).isEnabled();
				byGroups[i + 3] = (byte) (bEnabled ? 1 : 0);
				if (bEnabled)
					iMask |= 1 << iGroup;
			}
		}
		try
		{
			dos.write(byGroups);
		}
		catch (IOException e)
		{
			return null;
		}
		return new byte[] {(byte) (iMask >> 8), (byte) iMask};
	}

	/**
	 * Model setup once the header is known, such as the alarm settings. Here nothing is needed.
	 * @param baDefaultChannelData the model's default channel groups
	 */
	public boolean deviceSpecificSetup(byte[] baDefaultChannelData)
	{
		return true;
	}

	/**
	 * Model tags a launch adds to the header. Here none.
	 */
	public boolean deviceSpecificSerialize(DataOutputStream dos) throws OException
	{
		return true;
	}

	/**
	 * Model work after the launch command. Here none.
	 */
	public boolean deviceSpecificPostLaunch()
	{
		return true;
	}

	public boolean isASCIIRDSupported()
	{
		return false;
	}

	/**
	 * @return the bytes of the header a launch writes with the current settings
	 */
	public int getPotentialHeaderSize()
	{
		try
		{
			return buildHeader(false).length;
		}
		catch (OException e)
		{
			return 0;
		}
	}

	//------------------------------------------------------------------------
	// Connection and commands
	//------------------------------------------------------------------------

	/**
	 * The USB connection of this platform to the device.
	 */
	public static OConnectUSB createConnection(OnsetSystem objMyOnset, ODevice objDevice)
	{
		if (OnsetSystem.getPlatform() == OnsetSystem.PLATFORM_MAC)
			return new OConnectMacUSB(objMyOnset, objDevice);
		return new OConnectPCUSB(objMyOnset, objDevice);
	}

	/**
	 * Makes the connection this logger sends its commands through.
	 */
	public void getConnection(OnsetSystem objMyOnset, ODevice objDevice)
	{
		m_objConnect = createConnection(objMyOnset, objDevice);
	}

	public void closeLoggerConnection()
	{
		if (m_objConnect != null)
			m_objConnect.close();
	}

	/**
	 * Sends one command: byCode (group, command), then byArgs, padded with zeros to 8 bytes. The
	 * reply is in m_byResponse.
	 * @param iReplySize the bytes the reply must hold
	 * @throws OException 2014 (or the connection's status) if the logger did not answer, 2042 if
	 *         the reply is short
	 */
	protected void sendCommand(byte[] byCode, byte[] byArgs, int iReplySize) throws OException
	{
		if (m_objConnect == null)
			throw new OException(3, 2005, OMessageLibrary.getMessage(2005));
		byte[] byCommand = new byte[COMMAND_SIZE];
		System.arraycopy(byCode, 0, byCommand, 0, byCode.length);
		System.arraycopy(byArgs, 0, byCommand, byCode.length, byArgs.length);
		if (!m_objConnect.transmitCommand(byCommand, m_byResponse, (short) Math.max(iReplySize, 1), COMMAND_ATTEMPTS))
		{
			m_iLastStatus = (m_objConnect.getLastStatus() != 0) ? m_objConnect.getLastStatus() : 2014;
			throw new OException(m_objConnect.getStatusSeverity(), m_iLastStatus, OMessageLibrary.getMessage(m_iLastStatus));
		}
		if (m_objConnect.getReadDataLength() < iReplySize)
		{
			m_iLastStatus = 2042;
			getOnsetSystem().writeLoggingMessage("Short reply to command " + byCode[0] + "," + (byCode.length > 1 ? byCode[1] : 0)
			                                     + ": " + m_objConnect.getReadDataLength() + " of " + iReplySize + " bytes");
			throw new OException(2, 2042, OMessageLibrary.getMessage(2042));
		}
	}

	/**
	 * @return the mask of the channels the logger records, bit i = channel i
	 */
	public int executeGETCHANCommand() throws OException
	{
		sendCommand(CMD_GETCHAN, new byte[0], 2);
		return convertToInteger(m_byResponse, 0, 2);
	}

	/**
	 * Reads 64 bytes of the EEPROM at iAddress into m_byResponse.
	 */
	public boolean executeEEREADCommand(int iAddress) throws OException
	{
		sendCommand(CMD_EEREAD, new byte[] {(byte) (iAddress >> 8), (byte) iAddress}, READ_SIZE);
		return true;
	}

	/**
	 * Reads the event state into m_byResponse: the dout word at bytes 2-3, the event word at 6-7.
	 */
	public boolean executeEVENTSTCommand() throws OException
	{
		sendCommand(CMD_EVENTST, new byte[0], 8);
		return true;
	}

	//------------------------------------------------------------------------
	// Status
	//------------------------------------------------------------------------

	/**
	 * Reads STATUS: the state flags, start and end of the data and the battery count.
	 */
	public boolean readLoggerStatus()
	{
		try
		{
			sendCommand(CMD_STATUS, new byte[0], STATUS_SIZE);
		}
		catch (OException e)
		{
			getOnsetSystem().writeLoggingMessage("Status read failed: " + e.getMessage());
			return false;
		}
		int iState = m_byResponse[0];
		m_bRunning = (iState == STATE_LOGGING);
		m_bOnDelay = (iState == STATE_DELAYED);
		m_bOnTrigger = (iState == STATE_TRIGGER);
		m_bLaunched = (iState != STATE_STOPPED);
		m_iStartOfData = convertToInteger(m_byResponse, 3, 3);
		m_iDatafilePtr = convertToInteger(m_byResponse, 6, 3);
		m_iBatteryRaw = m_byResponse[9] & 0xFF;
		getOnsetSystem().writeLoggingMessage(Level.FINE, "Status: state " + iState + ", interval " + convertToInteger(m_byResponse, 1, 2)
		                                     + ", data " + m_iStartOfData + " to " + m_iDatafilePtr + ", battery " + m_iBatteryRaw);
		return true;
	}

	public double getBatteryVoltageLevel()
	{
		return getBatteryVoltageLevel(null);
	}

	/**
	 * The battery voltage through the battery channel's measurement.
	 * @param byRaw the battery count in byte 0, or null to read it from the logger
	 * @return volts, 0.0 if it cannot be known
	 */
	public double getBatteryVoltageLevel(byte[] byRaw)
	{
		int iRaw;
		if (byRaw != null)
			iRaw = byRaw[0] & 0xFF;
		else if (readLoggerStatus())
			iRaw = m_iBatteryRaw;
		else
			return 0.0;
		if (getBatteryChannel() < 0 || getBatteryChannel() >= m_objChannelCollection.size())
			return 0.0;
		return m_objChannelCollection.get(getBatteryChannel()).getMeasurementObj().Xfer(new int[] {iRaw});
	}

	/**
	 * A new reading of the channels (NEWREAD), in the unit each measurement converts to.
	 * @param iMuxChannel the channel, or -1 for all
	 * @return the readings, or null if the logger did not answer
	 */
	public OParameters getCurrentReading(int iMuxChannel, boolean bThroughUSB)
	{
		int iSize = 0;
		for (int i = 0; i < m_objChannelCollection.size(); i++)
		{
			if (m_objChannelCollection.get(i).isReal())
				iSize += (m_objChannelCollection.get(i).getBitSize() + 7) / 8;
		}
		try
		{
			sendCommand(CMD_NEWREAD, new byte[0], iSize);
		}
		catch (OException e)
		{
			getOnsetSystem().writeLoggingMessage("Current reading failed: " + e.getMessage());
			return null;
		}
		OParameters objReading = new OParameters(m_objChannelCollection.size());
		int iOffset = 0;
		for (int i = 0; i < m_objChannelCollection.size(); i++)
		{
			OChannel objChannel = m_objChannelCollection.get(i);
			if (!objChannel.isReal())
				continue;
			int iBytes = (objChannel.getBitSize() + 7) / 8;
			objChannel.setTempRawValue(convertToInteger(m_byResponse, iOffset, iBytes));
			iOffset += iBytes;
		}
		// the values in channel order; a channel worked out from others (such as a tilt) from the
		// raw values of its channels
		for (int i = 0; i < m_objChannelCollection.size(); i++)
		{
			OChannel objChannel = m_objChannelCollection.get(i);
			if ((!objChannel.isReal() && objChannel.getSecondaryChannelCount() == 0) || (iMuxChannel >= 0 && iMuxChannel != i))
				continue;
			int[] iRaw = new int[Math.max(3, objChannel.getSecondaryChannelCount())];
			iRaw[0] = objChannel.getTempRawValue();
			for (int j = 0; j < objChannel.getSecondaryChannelCount(); j++)
				iRaw[j] = m_objChannelCollection.get(objChannel.getSecondaryChannelIndex(j)).getTempRawValue();
			// a copy in the unit the transfer function gives, whatever unit a readout left, then
			// in the unit setUnits chose
			OMeasurement objMeasurement = (OMeasurement) objChannel.getMeasurementObj().clone();
			objMeasurement.setUnitIndex(0);
			double dblValue = objMeasurement.Xfer(iRaw);
			// an event channel reads the events since the last reading, each adding its step
			if (objChannel.getChanIdentifier() == 9)
				dblValue *= objChannel.getEventStepValue();
			int iUnit = m_bUSUnits ? objMeasurement.getPrefUSUnitIndex() : objMeasurement.getPrefSIUnitIndex();
			dblValue = objMeasurement.convertTo(dblValue, iUnit);
			objMeasurement.setUnitIndex(iUnit);
			String strName = objChannel.getLongDescription() != null ? objChannel.getLongDescription()
			                 : objChannel.getShortDescription() != null ? objChannel.getShortDescription() : objMeasurement.getLongProp();
			objReading.addParam(i, String.valueOf(dblValue), strName, objMeasurement.getCurrentUnit(), getSerialNumber(),
			                    objChannel.isEnabled(), objChannel.getChanIdentifier());
		}
		objReading.m_bReturnValue = true;
		return objReading;
	}

	/** @return byte address of the first sample */
	public int getStartOfData()
	{
		return m_iStartOfData;
	}

	/** @return byte address of the end of the header, which is the start of data */
	public int getEndOfHeader()
	{
		return getLaunchParameters().getHeaderSize();
	}

	/** @return byte address after the last sample */
	public int getDatafilePtr()
	{
		return m_iDatafilePtr;
	}

	/** @return the first logging interval in seconds */
	public double getLoggingInterval()
	{
		return getLaunchParameters().getLoggingInterval();
	}

	/** @return bits of one sample: the enabled real channels */
	public int getSampleSize()
	{
		int iBits = 0;
		for (int i = 0; i < m_objChannelCollection.size(); i++)
		{
			OChannel objChannel = m_objChannelCollection.get(i);
			if (objChannel.isEnabled() && objChannel.isReal() && objChannel.getChanIdentifier() != 9 && objChannel.getChanIdentifier() != 10)
				iBits += objChannel.getBitSize();
		}
		return iBits;
	}

	public boolean wasHeaderRecovered()
	{
		return m_bHeaderRecovered;
	}

	public int getLastStatus()
	{
		return m_iLastStatus;
	}

	/**
	 * @return the header as it was read from the logger
	 */
	public byte[] readOriginalHeader() throws OException
	{
		if (!m_bHeaderRecovered)
			throw new OException(2, 2015, OMessageLibrary.getMessage(2015));
		return Arrays.copyOf(m_objResponseData.getLoggerData(), getLaunchParameters().getHeaderSize());
	}

	/**
	 * @return the entry that names events of this type (0 to 15)
	 */
	public OEvent getEventEntry(byte byType)
	{
		return m_objEventEntries[byType & 0x0F];
	}

	/**
	 * @return the entry that names custom events (type 14) of this sub-code
	 */
	public OEvent getEventEntryCustom(byte bySubcode)
	{
		return m_objCustomEvents[bySubcode & 0x0F];
	}

	/**
	 * @return the sensor on external input iIndex (from 0), for a channel whose measurement is
	 *         scalable; null here, where the model has no external input
	 */
	public OExternalSensor getExternalSensor(int iIndex)
	{
		return null;
	}

	public double[] getAlarmValues()
	{
		return m_dblAlarmValues;
	}

	//------------------------------------------------------------------------
	// Header
	//------------------------------------------------------------------------

	/**
	 * Reads the logger's header, or, if it holds none (never launched), puts the model's default
	 * header in its place. Both end up in m_objResponseData.
	 * @return the bytes of the header
	 */
	public int readLoggerHeader() throws OException
	{
		int iHeaderSize = 0;
		for (int iAddress = 0; iHeaderSize == 0 && iAddress < getMemorySize(); iAddress += READ_SIZE)
		{
			sendCommand(CMD_READ, new byte[] {(byte) (iAddress >> 8), (byte) iAddress}, READ_SIZE);
			ensureImageSize(iAddress + READ_SIZE);
			System.arraycopy(m_byResponse, 0, m_objResponseData.getLoggerData(), iAddress, READ_SIZE);
			iHeaderSize = findEndOfHeader(m_objResponseData.getLoggerData(), iAddress + READ_SIZE);
		}
		m_bHeaderRecovered = (iHeaderSize > 0);
		if (!m_bHeaderRecovered)
		{
			getOnsetSystem().writeLoggingMessage("No header in the logger, using the default header");
			byte[] byHeader = buildHeader(true);
			System.arraycopy(byHeader, 0, m_objResponseData.getLoggerData(), 0, byHeader.length);
			iHeaderSize = byHeader.length;
		}
		m_objResponseData.setResponseLength(iHeaderSize);
		return iHeaderSize;
	}

	/**
	 * Walks the tags from the start of byData.
	 * @return the size of the header through its end tag; 0 if it goes past iAvailable bytes; -1
	 *         if a tag is not a header tag
	 */
	protected static int findEndOfHeader(byte[] byData, int iAvailable)
	{
		int i = 0;
		while (i + 3 <= iAvailable)
		{
			int iTag = convertToInteger(byData, i, 2);
			if ((iTag >> 8) != 0x88)
				return -1;
			i += 3 + (byData[i + 2] & 0xFF);
			if (iTag == TAG_END_OF_HEADER)
				return i;
		}
		return 0;
	}

	/**
	 * Builds m_objTagDataList from the header in m_objResponseData.
	 * @return the number of tags, 0 if there is no valid header
	 */
	public int buildTagDataCollection()
	{
		int iHeaderSize = getLaunchParameters().getHeaderSize();
		byte[] byData = m_objResponseData.getLoggerData();
		m_objTagDataList = new OTagDataList();
		if (findEndOfHeader(byData, iHeaderSize) != iHeaderSize)
			return 0;
		OTagDataGroup objGroup = null;
		for (int i = 0; i < iHeaderSize; i += 3 + (byData[i + 2] & 0xFF))
		{
			int iTag = convertToInteger(byData, i, 2);
			byte[] byTagData = Arrays.copyOfRange(byData, i + 3, i + 3 + (byData[i + 2] & 0xFF));
			if (iTag == TAG_GROUP)
			{
				objGroup = new OTagDataGroup(iTag, byTagData);
				m_objTagDataList.tagData.add(objGroup);
			}
			else if (objGroup != null)
			{
				objGroup.addTag(new OTagData(iTag, byTagData));
				if (iTag == TAG_GROUP_END)
					objGroup = null;
			}
			else
				m_objTagDataList.tagData.add(new OTagData(iTag, byTagData));
		}
		return m_objTagDataList.tagData.size();
	}

	/**
	 * Sets identity, launch parameters and channels from the tags, then lets the model do its
	 * setup.
	 */
	public void extractHeaderData() throws OException
	{
		OTagData objTag;
		if ((objTag = m_objTagDataList.findTag(TAG_PRODUCT_ID)) != null)
			setProductID(objTag.getTagShortValue());
		if ((objTag = m_objTagDataList.findTag(TAG_VERSION)) != null)
			setVersionNumber(objTag.getTagShortValue());
		if ((objTag = m_objTagDataList.findTag(TAG_SERIAL_NUMBER)) != null)
			m_strSerialNumber = tagString(objTag);
		if ((objTag = m_objTagDataList.findTag(TAG_PRODUCT_NAME)) != null)
			setProductName(tagString(objTag));
		if ((objTag = m_objTagDataList.findTag(TAG_MANUFACTURER)) != null)
			setManufacturer(tagString(objTag));
		if ((objTag = m_objTagDataList.findTag(TAG_MEMORY_SIZE)) != null)
			setMemorySize(tagInt(objTag));
		if ((objTag = m_objTagDataList.findTag(TAG_DEPLOYMENT_COUNT)) != null)
			setDeploymentCount(tagInt(objTag));
		if ((objTag = m_objTagDataList.findTag(TAG_DESCRIPTION)) != null)
			getLaunchParameters().setLaunchDescription(tagString(objTag));
		if ((objTag = m_objTagDataList.findTag(TAG_TZ_OFFSET)) != null)
			setStartTZOffset(tagInt(objTag));
		if ((objTag = m_objTagDataList.findTag(TAG_TZ_DST)) != null)
			setTZisDST(objTag.getTagByteValue() != 0);
		if ((objTag = m_objTagDataList.findTag(TAG_TZ_NAME)) != null)
			setStartTZString(tagString(objTag));
		if ((objTag = m_objTagDataList.findTag(TAG_LAUNCH_TIME)) != null)
		{
			// the launch time in the zone of the launch
			Calendar calLaunch = Calendar.getInstance(new SimpleTimeZone((getStartTZOffset() + (getTZisDST() ? 3600 : 0)) * 1000,
			                                                             getStartTZString()));
			calLaunch.setTimeInMillis((tagInt(objTag) & 0xFFFFFFFFL) * 1000);
			setCreationDate(calLaunch);
		}
		if ((objTag = m_objTagDataList.findTag(TAG_INTERVAL)) != null)
			getLaunchParameters().setLoggingInterval(tagInt(objTag));
		if ((objTag = m_objTagDataList.findTag(TAG_DELAY)) != null)
			getLaunchParameters().setDelay(tagInt(objTag));
		if ((objTag = m_objTagDataList.findTag(TAG_LAUNCH_TYPE)) != null)
			getLaunchParameters().setLaunchType(objTag.getTagByteValue());
		if ((objTag = m_objTagDataList.findTag(TAG_DTF)) != null)
		{
			setDTFBehavior(objTag.getTagShortValue());
			setDTFVersion((short) convertToInteger(objTag.getTagDataBytes(), 2, 2));
		}
		if ((objTag = m_objTagDataList.findTag(TAG_START_BATTERY)) != null)
			setStartBattery(Float.intBitsToFloat(tagInt(objTag)));
		if ((objTag = m_objTagDataList.findTag(TAG_BATTERY_CHANNEL)) != null)
			setBatteryChannel(objTag.getTagByteValue());
		m_iStartOfData = getLaunchParameters().getHeaderSize();

		// the model's setup first: the channels take their alarm settings from it
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		constructSensorData(new DataOutputStream(bos));
		deviceSpecificSetup(bos.toByteArray());

		setUpChannels();
		getLaunchParameters().setChannels(m_objChannelCollection);
	}

	/**
	 * Reads the header of the logger and sets this object up from it: identity, launch
	 * parameters, channels. A logger that was never launched gets the model's default header.
	 */
	public boolean extractLoggerHeader() throws OException
	{
		m_iLastStatus = 0;
		if (!readLoggerStatus())
			throw new OException(2, 2082, OMessageLibrary.getMessage(2082));
		loadHeader(readLoggerHeader());
		return true;
	}

	public void getLoggerInfo(byte[] byHeader) throws OException
	{
		ensureImageSize(byHeader.length);
		System.arraycopy(byHeader, 0, m_objResponseData.getLoggerData(), 0, byHeader.length);
		m_objResponseData.setResponseLength(byHeader.length);
		int iHeaderSize = findEndOfHeader(byHeader, byHeader.length);
		if (iHeaderSize <= 0)
			throw new OException(2, 3008, OMessageLibrary.getMessage(3008));
		m_bHeaderRecovered = true;
		loadHeader(iHeaderSize);
	}

	/**
	 * Sets this object up from the header of iHeaderSize bytes in m_objResponseData.
	 */
	protected void loadHeader(int iHeaderSize) throws OException
	{
		getLaunchParameters().setHeaderSize(iHeaderSize);
		if (buildTagDataCollection() <= 0)
			throw new OException(3, 2043, OMessageLibrary.getMessage(2043));
		extractHeaderData();
	}

	/**
	 * The header a launch writes: identity, launch settings, the channel groups and the model's
	 * tags, then the end tag.
	 * @param bDefault the model's default channel groups (a logger never launched) instead of the
	 *        launch's
	 */
	protected byte[] buildHeader(boolean bDefault) throws OException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		OLaunchParameters objParams = getLaunchParameters();
		try
		{
			writeTag(dos, TAG_PRODUCT_ID, getProductID(), 2);
			writeTag(dos, TAG_VERSION, getVersionNumber(), 2);
			writeTag(dos, TAG_SERIAL_NUMBER, getSerialNumber());
			writeTag(dos, TAG_PRODUCT_NAME, getProductName());
			writeTag(dos, TAG_MANUFACTURER, getManufacturer());
			writeTag(dos, TAG_MEMORY_SIZE, getMemorySize(), 4);
			writeTag(dos, TAG_DEPLOYMENT_COUNT, getDeploymentCount(), 2);
			writeTag(dos, TAG_DESCRIPTION, objParams.getLaunchDescription());
			writeTag(dos, TAG_LAUNCH_TIME, (int) (getCreationDate().getTimeInMillis() / 1000), 4);
			writeTag(dos, TAG_TZ_OFFSET, getStartTZOffset(), 4);
			writeTag(dos, TAG_TZ_DST, getTZisDST() ? 1 : 0, 1);
			writeTag(dos, TAG_TZ_NAME, getStartTZString());
			writeTag(dos, TAG_INTERVAL, (int) Math.round(objParams.getLoggingInterval()), 4);
			writeTag(dos, TAG_DELAY, objParams.getDelay(), 4);
			writeTag(dos, TAG_LAUNCH_TYPE, objParams.getLaunchType(), 1);
			writeTag(dos, TAG_DTF, (getDTFBehavior() << 16) | (getDTFVersion() & 0xFFFF), 4);
			writeTag(dos, TAG_START_BATTERY, Float.floatToIntBits(getStartBattery()), 4);
			writeTag(dos, TAG_BATTERY_CHANNEL, getBatteryChannel(), 1);
			boolean bGroups = bDefault ? constructSensorData(dos) : (writeChannelConfiguration(dos) != null);
			if (!bGroups)
				throw new OException(2, 1003, OMessageLibrary.getMessage(1003));
			if (!bDefault && !deviceSpecificSerialize(dos))
				throw new OException(2, 1003, OMessageLibrary.getMessage(1003));
			writeTag(dos, TAG_END_OF_HEADER, 0, 0);
		}
		catch (IOException e)
		{
			throw new OException(2, 1003, OMessageLibrary.getMessage(1003));
		}
		return bos.toByteArray();
	}

	/** Writes a number tag of iSize bytes, high byte first. */
	protected static void writeTag(DataOutputStream dos, int iTag, int iValue, int iSize) throws IOException
	{
		dos.writeShort(iTag);
		dos.writeByte(iSize);
		for (int i = iSize - 1; i >= 0; i--)
			dos.writeByte(iValue >> (8 * i));
	}

	/** Writes a text tag; text over 255 bytes is cut. */
	protected static void writeTag(DataOutputStream dos, int iTag, String strValue) throws IOException
	{
		byte[] byText = (strValue == null ? "" : strValue).getBytes(StandardCharsets.ISO_8859_1);
		int iSize = Math.min(byText.length, 255);
		dos.writeShort(iTag);
		dos.writeByte(iSize);
		dos.write(byText, 0, iSize);
	}

	private static int tagInt(OTagData objTag)
	{
		return convertToInteger(objTag.getTagDataBytes(), 0, objTag.getTagDataSize());
	}

	private static String tagString(OTagData objTag)
	{
		return new String(objTag.getTagDataBytes(), StandardCharsets.ISO_8859_1);
	}

	/** Makes the image buffer hold at least iSize bytes, keeping what it holds. */
	protected void ensureImageSize(int iSize)
	{
		if (m_objResponseData.getLoggerData().length < iSize)
		{
			OResponseData objBigger = new OResponseData(iSize);
			System.arraycopy(m_objResponseData.getLoggerData(), 0, objBigger.getLoggerData(), 0, m_objResponseData.getLoggerData().length);
			objBigger.setResponseLength(m_objResponseData.getResponseLength());
			m_objResponseData = objBigger;
		}
	}

	//------------------------------------------------------------------------
	// Launch and stop
	//------------------------------------------------------------------------

	public boolean startLogger(final OLaunchParameters objLaunchParameters, final OMessenger objMessenger)
	{
		m_objMessenger = objMessenger;
		Thread objThread = new Thread(new Runnable()
		{
			public void run()
			{
				if (!startLogger(objLaunchParameters))
					objMessenger.setErrorCode(m_iLastStatus != 0 ? m_iLastStatus : 2008);
				objMessenger.setTaskComplete();
			}
		}, "Launch " + getSerialNumber());
		objThread.start();
		return true;
	}

	/**
	 * The launch: stops the logger, writes the header, sets the channels and starts logging.
	 * @return false on failure, m_iLastStatus telling why
	 */
	public boolean startLogger(OLaunchParameters objLaunchParameters)
	{
		m_objLaunchParameters = objLaunchParameters;
		m_iLastStatus = 0;
		try
		{
			if (!readLoggerStatus())
				throw new OException(2, 2082, OMessageLibrary.getMessage(2082));
			if (isLaunched() && !(stopLogger() && !isLaunched()))
				throw new OException(2, 2003, OMessageLibrary.getMessage(2003));

			// the launch time, to the whole second, and the delay of the first sample from it
			int iInterval = Math.max(1, (int) Math.round(objLaunchParameters.getLoggingInterval()));
			Calendar calLaunch = Calendar.getInstance();
			calLaunch.setTimeInMillis((calLaunch.getTimeInMillis() / 1000 + 1) * 1000);
			long lLaunchSeconds = calLaunch.getTimeInMillis() / 1000;
			int iDelay = 0;
			switch (objLaunchParameters.getLaunchType())
			{
				case OLaunchParameters.LAUNCH_NEXT_INTERVAL:
					// the next whole interval of the local clock
					long lLocal = lLaunchSeconds + calLaunch.getTimeZone().getOffset(calLaunch.getTimeInMillis()) / 1000;
					iDelay = (int) ((iInterval - lLocal % iInterval) % iInterval);
					break;
				case OLaunchParameters.LAUNCH_DELAYED:
					if (objLaunchParameters.getStartTime() != null)
						iDelay = (int) Math.max(0, (objLaunchParameters.getStartTime().getTimeInMillis() - calLaunch.getTimeInMillis() + 999) / 1000);
					else
						iDelay = objLaunchParameters.getDelay();
					break;
			}
			objLaunchParameters.setDelay(iDelay);
			setCreationDate(calLaunch);
			TimeZone tz = calLaunch.getTimeZone();
			setStartTZOffset(tz.getRawOffset() / 1000);
			setTZisDST(tz.inDaylightTime(calLaunch.getTime()));
			setStartTZString(tz.getDisplayName());
			setDeploymentCount(getDeploymentCount() + 1);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] byMask = writeChannelConfiguration(new DataOutputStream(bos));
			byte[] byHeader = buildHeader(false);
			if (byMask == null || byHeader.length >= getMemorySize())
				throw new OException(2, 1003, OMessageLibrary.getMessage(1003));
			getOnsetSystem().writeLoggingMessage("Launch: header " + byHeader.length + " bytes, channel mask " + convertToInteger(byMask, 0, 2)
			                                     + ", interval " + iInterval + " s, delay " + iDelay + " s");

			sendCommand(CMD_SETCHAN, new byte[] {byMask[0], byMask[1]}, 0);
			byte[] byArgs = new byte[2 + WRITE_SIZE];
			for (int iAddress = 0; iAddress < byHeader.length; iAddress += WRITE_SIZE)
			{
				byArgs[0] = (byte) (iAddress >> 8);
				byArgs[1] = (byte) iAddress;
				for (int i = 0; i < WRITE_SIZE; i++)
					byArgs[2 + i] = (iAddress + i < byHeader.length) ? byHeader[iAddress + i] : (byte) 0xFF;
				try
				{
					sendCommand(CMD_WRITE, byArgs, 0);
				}
				catch (OException e)
				{
					throw new OException(2, 2012, OMessageLibrary.getMessage(2012));
				}
				if (m_objMessenger != null)
				{
					m_objMessenger.updateUIWrite(Math.min(iAddress + WRITE_SIZE, byHeader.length), byHeader.length);
					m_objMessenger.setPercentComplete(90 * Math.min(iAddress + WRITE_SIZE, byHeader.length) / byHeader.length);
				}
			}

			// the delay counts from the launch time, not from now
			int iRemaining = (int) Math.max(0, Math.round((calLaunch.getTimeInMillis() + iDelay * 1000L - System.currentTimeMillis()) / 1000.0));
			if (objLaunchParameters.getLaunchType() == OLaunchParameters.LAUNCH_TRIGGERED)
				iRemaining = DELAY_TRIGGER;
			try
			{
				sendCommand(CMD_LAUNCH, new byte[] {(byte) (byHeader.length >> 8), (byte) byHeader.length, (byte) (iInterval >> 8),
				                                    (byte) iInterval, (byte) (iRemaining >> 16), (byte) (iRemaining >> 8), (byte) iRemaining}, 0);
			}
			catch (OException e)
			{
				throw new OException(2, 2008, OMessageLibrary.getMessage(2008));
			}
			if (!deviceSpecificPostLaunch())
				throw new OException(2, 2079, OMessageLibrary.getMessage(2079));

			// this object now holds what the logger holds
			getLoggerInfo(byHeader);
			readLoggerStatus();
			if (m_objMessenger != null)
				m_objMessenger.setPercentComplete(100);
			return true;
		}
		catch (OException e)
		{
			getOnsetSystem().writeLoggingMessage("Launch failed: " + e.getMessage());
			m_iLastStatus = e.getStatus();
			return false;
		}
	}

	/**
	 * Stops logging (STOPLGR) and reads the state again.
	 * @return true if the logger answered
	 */
	public boolean stopLogger()
	{
		try
		{
			sendCommand(CMD_STOPLGR, new byte[0], 0);
		}
		catch (OException e)
		{
			getOnsetSystem().writeLoggingMessage("Stop failed: " + e.getMessage());
			m_iLastStatus = 2009;
			return false;
		}
		return readLoggerStatus();
	}

	//------------------------------------------------------------------------
	// Readout
	//------------------------------------------------------------------------

	/**
	 * The readout: reads the memory from the start to the end of the data, the header with it,
	 * and parses the samples into a new data set.
	 * @param bStopLogger stop the logger first
	 * @return false on failure (m_iLastStatus) or cancel
	 */
	public boolean readoutLogger(OMessenger objMessenger, boolean bStopLogger)
	{
		m_objMessenger = objMessenger;
		m_iLastStatus = 0;
		try
		{
			if (bStopLogger && !stopLogger())
				throw new OException(2, 2009, OMessageLibrary.getMessage(2009));
			if (!readLoggerStatus())
				throw new OException(2, 2082, OMessageLibrary.getMessage(2082));
			int iEnd = m_iDatafilePtr;
			if (isOnDelay() || isOnTrigger() || iEnd <= m_iStartOfData)
				throw new OException(2, 2086, OMessageLibrary.getMessage(2086));

			ensureImageSize(iEnd);
			for (int iAddress = 0; iAddress < iEnd; iAddress += READ_SIZE)
			{
				if (objMessenger.getWorkerQuit())
				{
					m_iLastStatus = 1002;
					return false;
				}
				try
				{
					sendCommand(CMD_READ, new byte[] {(byte) (iAddress >> 8), (byte) iAddress}, READ_SIZE);
				}
				catch (OException e)
				{
					throw new OException(2, 2013, OMessageLibrary.getMessage(2013));
				}
				System.arraycopy(m_byResponse, 0, m_objResponseData.getLoggerData(), iAddress, Math.min(READ_SIZE, iEnd - iAddress));
				objMessenger.updateUIRead(Math.min(iAddress + READ_SIZE, iEnd), iEnd);
				objMessenger.setPercentComplete(99 * Math.min(iAddress + READ_SIZE, iEnd) / iEnd);
			}
			m_objResponseData.setResponseLength(iEnd);
			objMessenger.setPercentComplete(100);

			int iHeaderSize = findEndOfHeader(m_objResponseData.getLoggerData(), iEnd);
			if (iHeaderSize <= 0)
				throw new OException(2, 2015, OMessageLibrary.getMessage(2015));
			m_bHeaderRecovered = true;
			loadHeader(iHeaderSize);
			m_iDatafilePtr = iEnd;
			return parseImage(objMessenger);
		}
		catch (OException e)
		{
			getOnsetSystem().writeLoggingMessage("Readout failed: " + e.getMessage());
			m_iLastStatus = e.getStatus();
			return false;
		}
	}

	/**
	 * Force offload: reads the whole memory, whatever the header and the status say, in a thread
	 * of its own that reports to the messenger; getForceReadoutBuffer then holds it.
	 * @return true once the thread runs
	 */
	public boolean forceOffload(final OMessenger objMessenger)
	{
		m_objMessenger = objMessenger;
		Thread objThread = new Thread(new Runnable()
		{
			public void run()
			{
				byte[] byMemory = new byte[getMemorySize()];
				try
				{
					for (int iAddress = 0; iAddress < byMemory.length && !objMessenger.getWorkerQuit(); iAddress += READ_SIZE)
					{
						sendCommand(CMD_READ, new byte[] {(byte) (iAddress >> 8), (byte) iAddress}, READ_SIZE);
						System.arraycopy(m_byResponse, 0, byMemory, iAddress, Math.min(READ_SIZE, byMemory.length - iAddress));
						objMessenger.updateUIRead(Math.min(iAddress + READ_SIZE, byMemory.length), byMemory.length);
						objMessenger.setPercentComplete(99 * Math.min(iAddress + READ_SIZE, byMemory.length) / byMemory.length);
					}
					if (!objMessenger.getWorkerQuit())
					{
						m_byForceReadoutBuffer = byMemory;
						objMessenger.setPercentComplete(100);
					}
				}
				catch (OException e)
				{
					getOnsetSystem().writeLoggingMessage("Force offload failed: " + e.getMessage());
					objMessenger.setErrorCode(2013);
				}
				objMessenger.setTaskComplete();
			}
		}, "Force offload " + getSerialNumber());
		objThread.start();
		return true;
	}

	/** @return the memory the last force offload read, or null */
	public byte[] getForceReadoutBuffer()
	{
		return m_byForceReadoutBuffer;
	}

	/**
	 * Reads out an image from a data file: header, channels and samples.
	 */
	public boolean readoutLogger(byte[] byImage)
	{
		m_iLastStatus = 0;
		try
		{
			getLoggerInfo(byImage);
			m_iDatafilePtr = byImage.length;
			return parseImage(null);
		}
		catch (OException e)
		{
			getOnsetSystem().writeLoggingMessage("Reading the image failed: " + e.getMessage());
			m_iLastStatus = e.getStatus();
			return false;
		}
	}

	/**
	 * Makes the data set of the image in m_objResponseData, its first sample at the launch time
	 * plus the delay, and parses the samples into it.
	 */
	protected boolean parseImage(OMessenger objMessenger) throws OException
	{
		ODataSet objDataSet = new ODataSet(this, m_objResponseData);
		Calendar calFirst = objDataSet.getFirstSampleTime();
		calFirst.setTimeZone(getCreationDate().getTimeZone());
		calFirst.setTimeInMillis(getCreationDate().getTimeInMillis() + getDelay() * 1000L);
		for (int i = 0; i < m_objChannelCollection.size(); i++)
		{
			OChannel objChannel = m_objChannelCollection.get(i);
			objChannel.getFirstSampleTime().setTimeZone(calFirst.getTimeZone());
			objChannel.getFirstSampleTime().setTimeInMillis(calFirst.getTimeInMillis());
			objDataSet.getChannels().add(objChannel);
		}
		int iSamples = parseSensorData(objDataSet, m_iDatafilePtr, objMessenger);
		if (iSamples < 0)
			return false;
		m_objDataSet = objDataSet;
		return true;
	}

	/**
	 * Parses the samples of the image into the data set's channels: from the start of data to
	 * iStopAtThisEntry (the end of the data), one value of each enabled channel per sample, the
	 * last channel in the lowest bits; derived channels are worked out from the raw values of
	 * their secondary channels. Each channel gets the interval of each sample as its time array.
	 * @return the number of samples, -1 if the worker was told to quit
	 */
	public int parseSensorData(ODataSet odsParse, int iStopAtThisEntry, OMessenger worker) throws OException
	{
		ArrayList objChannels = odsParse.getChannels();
		int iBits = 0;
		for (int i = 0; i < objChannels.size(); i++)
		{
			OChannel objChannel = (OChannel) objChannels.get(i);
			objChannel.setUsedInCalculation(objChannel.isEnabled() && objChannel.getChanIdentifier() != 9 && objChannel.getChanIdentifier() != 10);
			if (objChannel.isUsedInCalculation() && objChannel.isReal())
				iBits += objChannel.getBitSize();
		}
		if (iBits == 0)
			throw new OException(2, 2018, OMessageLibrary.getMessage(2018));

		byte[] byImage = odsParse.getLoggerImage().getLoggerData();
		int iEnd = Math.min(iStopAtThisEntry, odsParse.getLoggerImage().getResponseLength());
		long lStartBit = getStartOfData() * 8L;
		int iSamples = (int) Math.max(0, (iEnd * 8L - lStartBit) / iBits);
		int iInterval = (int) Math.round(getLoggingInterval());
		getOnsetSystem().writeLoggingMessage("Parsing " + iSamples + " samples of " + iBits + " bits from " + getStartOfData() + " to " + iEnd
		                                     + ", interval " + iInterval + " s");

		for (int i = 0; i < objChannels.size(); i++)
		{
			OChannel objChannel = (OChannel) objChannels.get(i);
			if (objChannel.isUsedInCalculation())
				objChannel.createDataArray(iSamples);
		}
		createTimeArray(iSamples);

		for (int iSample = 0; iSample < iSamples; iSample++)
		{
			if (worker != null && worker.getWorkerQuit())
			{
				worker.setPercentComplete(0);
				worker.setTaskComplete();
				return -1;
			}
			long lgValue;
			try
			{
				lgValue = OSample.longGetXBits(byImage, (int) (lStartBit + (long) iSample * iBits), iBits);
			}
			catch (Exception e)
			{
				throw new OException(2, 2042, OMessageLibrary.getMessage(2042));
			}
			// first pass, last channel first: the raw values, and the values of plain channels
			for (int i = objChannels.size() - 1; i >= 0; i--)
			{
				OChannel objChannel = (OChannel) objChannels.get(i);
				if (!objChannel.isReal() || !objChannel.isUsedInCalculation())
					continue;
				int iRaw = (int) (lgValue & ((1L << objChannel.getBitSize()) - 1));
				lgValue >>>= objChannel.getBitSize();
				objChannel.setTempRawValue(iRaw);
				if (objChannel.getSecondaryChannelCount() == 0)
					objChannel.addSensorDataValue(objChannel.getObjMeasurement().Xfer(new int[] {iRaw, 0, 0}));
			}
			// second pass: the channels derived from others
			for (int i = 0; i < objChannels.size(); i++)
			{
				OChannel objChannel = (OChannel) objChannels.get(i);
				if (!objChannel.isUsedInCalculation() || objChannel.getSecondaryChannelCount() == 0)
					continue;
				int[] iRaw = new int[Math.max(3, objChannel.getSecondaryChannelCount())];
				boolean bInvalid = false;
				for (int j = 0; j < objChannel.getSecondaryChannelCount(); j++)
				{
					OChannel objSecondary = (OChannel) objChannels.get(objChannel.getSecondaryChannelIndex(j));
					if (!objSecondary.isEnabled() && !objSecondary.isUseAsSingle())
						bInvalid = true;
					iRaw[j] = objSecondary.getTempRawValue();
				}
				// the value stored when a channel it needs was not logged
				objChannel.addSensorDataValue(bInvalid ? -888.888 : objChannel.getObjMeasurement().Xfer(iRaw));
			}
			setTimeValue(iSample, iInterval);
		}

		for (int i = 0; i < objChannels.size(); i++)
		{
			OChannel objChannel = (OChannel) objChannels.get(i);
			if (objChannel.isUsedInCalculation())
				objChannel.setTimeArray(getTimeArrayReference());
		}
		return iSamples;
	}

	/**
	 * Before the samples are parsed: every event and state channel starts at 0 at the first
	 * sample.
	 */
	protected void parsePreProcess(ODataSet odsParse)
	{
		for (int i = 0; i < odsParse.getChannels().size(); i++)
		{
			OChannel objChannel = (OChannel) odsParse.getChannels().get(i);
			if (objChannel.getChanIdentifier() == 9 || objChannel.getChanIdentifier() == 10)
			{
				objChannel.getDataOArray().addItem(0.0);
				objChannel.getEventTimeOArray().addItem(0.0);
			}
		}
	}

	/**
	 * An event of an event or state channel: types 7 to 13 are the event and state channels in
	 * channel order. An event channel counts up by its step; a state channel changes state.
	 * @param lgTimeOffset ms from the first sample
	 */
	protected void processEventChannelData(ODataSet odsParse, byte byEventType, long lgTimeOffset)
	{
		int iWanted = byEventType - 7, iFound = 0;
		for (int i = 0; i < odsParse.getChannels().size(); i++)
		{
			OChannel objChannel = (OChannel) odsParse.getChannels().get(i);
			int iId = objChannel.getChanIdentifier();
			if ((iId != 9 && iId != 10) || iFound++ != iWanted)
				continue;
			OArray objValues = objChannel.getDataOArray();
			if (iId == 9)
				objValues.addRunningItem(objChannel.getEventStepValue());
			else
				objValues.addItem(objValues.getTopItem() == 0.0 ? 1.0 : 0.0);
			objChannel.getEventTimeOArray().addItem(lgTimeOffset);
			return;
		}
	}

	public void createTimeArray(int iSize)
	{
		m_iTimeArray = new int[iSize];
	}

	/**
	 * Sets the interval (seconds) of sample iSample; the array grows if the sample lies past it.
	 */
	public void setTimeValue(int iSample, int iInterval)
	{
		if (iSample >= m_iTimeArray.length)
			m_iTimeArray = Arrays.copyOf(m_iTimeArray, iSample + 1);
		m_iTimeArray[iSample] = iInterval;
	}

	public int[] getTimeArrayReference()
	{
		return m_iTimeArray;
	}

	/**
	 * Writes the header tags to the log.
	 */
	public void dumpHeaderToConsole()
	{
		super.dumpHeaderToConsole();
		for (int i = 0; i < m_objTagDataList.tagData.size(); i++)
		{
			OTagData objTag = m_objTagDataList.getTag(i);
			writeLoggingMessage("Tag 0x" + Integer.toHexString(objTag.getTagID()) + " size " + objTag.getTagDataSize() + ": "
			                    + OSwingUtilities.byteArrayToString(objTag.getTagDataBytes(), objTag.getTagDataSize(), 16));
		}
	}
}
