package RalreVan;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Base of the station loggers reached over a serial line or TCP with OSER frames (OConnectOSER):
 * smart sensors found at run time, launch, status, readout and the sensor locations. Addresses and
 * numbers are high byte first:
 * <PRE>
 * 41 GET_INFO                  reply [0-1] product ID, [2-3] version, [4-7] memory size, [8..] serial
 * 42 WRITE AD DR AD DR data    up to 12 bytes at the address
 * 44 STOP_LOGGING
 * 46 LAUNCH DS DS DS IN TV DE LA AY FL SU SB   samples from byte DS on, every IN TV seconds, the
 *                              first DE LA AY seconds from now; FL bit 0 log the battery, bit 1
 *                              wrap when full; SU SB the sub-interval in seconds
 * 47 BATTERY                   reply [0] battery count
 * 4C SET_RTC TI ME TI ME       seconds since 1970
 * 4F GET_LOGGER_STATUS         reply [0] state (0 stopped, 1 logging, 2 delayed start), [1-2]
 *                              interval, [3-5] start of data, [6-8] end of data, [10-13] samples logged
 * 50 GET_SENSOR_HEADER SL      reply [0] slot, [1] channels, [2-3] firmware x 100, then the part
 *                              number, serial number and description (a length byte and the
 *                              text each), then a channel record per channel
 * 51 ATTACHED_SENSORS          reply [0] count, then the slot of each sensor
 * 5B TEST_READINGS             reply the count of each channel of each sensor, in (bits + 7) / 8 bytes
 * 5C MBR AD DR AD BL           BL replies of a 3 byte offset and 256 bytes of memory
 * 5E CONFIG SL CH OF data      up to 16 bytes at offset OF of the record of channel CH of slot SL
 * 5F SET_EXCITATION ON         sensor excitation on (1) or off (0)
 * </PRE>
 * A channel record: [0] channel, [1] measurement type, [2] module type, [3] flags (1 enabled,
 * 2 configurable, 4 native current, 8 excitation), [4] sample bits, [5] pre-converter, [6]
 * transfer function, [8-11] measured low, [12-15] measured high, [16-19] low limit, [20-23] high
 * limit (floats), [24] warm-up s, [25-26] warm-up ms, [27] part, [28-31] native low, [32-35]
 * native high (floats), [36-37] raw low, [38-39] raw high, [40-55] property, [56-63] units.
 * <P>
 * A launch writes a header of tags (OLoggerUSB's tag ids and writer, and the station's own tags
 * below) at address 0; the samples follow it: each enabled channel in header order, then the
 * battery count if it is logged.
 */
public abstract class OLoggerOSER extends OLogger
{
	public static final int CHANNEL_RECORD_SIZE = 64;
	/** Bytes of one multi-block read block */
	static final int BLOCK_SIZE = 256;
	static final int BLOCKS_PER_READ = 8;
	static final int SEND_DELAY = 500, READ_DELAY = 50, RETRIES = 3;
	static final int WRITE_SIZE = 12, CONFIG_SIZE = 16;
	/** ODevice comm class of a serial or TCP device */
	public static final int COMM_CLASS_SERIAL = 0;

	static final byte CMD_GET_INFO = 0x41, CMD_WRITE = 0x42, CMD_STOP = 0x44, CMD_LAUNCH = 0x46, CMD_BATTERY = 0x47, CMD_SET_RTC = 0x4C,
	                  CMD_STATUS = 0x4F, CMD_SENSOR_HEADER = 0x50, CMD_ATTACHED = 0x51, CMD_READINGS = 0x5B, CMD_MBR = 0x5C,
	                  CMD_CONFIG = 0x5E, CMD_EXCITATION = 0x5F;
	static final int STATE_STOPPED = 0, STATE_LOGGING = 1, STATE_DELAYED = 2;

	// the station's header tags
	public static final int TAG_SUB_INTERVAL = 0x8820;
	public static final int TAG_WRAP = 0x8821;
	public static final int TAG_LOG_BATTERY = 0x8822;
	public static final int TAG_STATE_BATTERY = 0x8823;
	public static final int TAG_DEPLOY_NOTES = 0x8824;
	/** Slot, the channel record, then the sensor's serial number and description */
	public static final int TAG_SENSOR_CHANNEL = 0x8825;
	/** Slot, channel, then the text */
	public static final int TAG_LOCATION = 0x8826;

	protected OConnectOSER m_objConnect;
	/** The logger's memory image: the header, then the samples read out */
	public OResponseData m_objResponseData = new OResponseData();
	/** Status of the last failure, from OMessageLibrary; 0 if none */
	protected int m_iLastStatus;
	/** The sensors found last (OSensor) */
	protected ArrayList m_objSensors = new ArrayList();
	/** The enabled channels of the header, in sample order */
	protected ArrayList<OSensorChannel> m_objHeaderChannels = new ArrayList<OSensorChannel>();
	/** Location of each channel, by sensor serial number and channel */
	protected Hashtable<String, String> m_htLocations = new Hashtable<String, String>();
	protected boolean m_bStateBattery;
	protected int m_iStartOfData;
	protected int m_iDatafilePtr;
	protected int m_iSamples;

	public OLoggerOSER(OnsetSystem objMyOnset, ODevice objDevice)
	{
		super(objMyOnset, objDevice);
	}

	public void initObject(OnsetSystem objMyOnset, ODevice objDevice)
	{
		super.initObject(objMyOnset, objDevice);
		m_objConnect = (objDevice != null) ? objDevice.getOConnect() : null;
	}

	public boolean isHWS()
	{
		return true;
	}

	public int getLastStatus()
	{
		return m_iLastStatus;
	}

	public boolean hasStateBattery()
	{
		return m_bStateBattery;
	}

	/** @param bStateBattery record the battery voltage of the launch in the header */
	public void setStateBattery(boolean bStateBattery)
	{
		m_bStateBattery = bStateBattery;
	}

	/** @return false once a command found no logger on the line */
	public boolean isODeviceCurrent()
	{
		return m_iLastStatus != 2014 && m_iLastStatus != 2090;
	}

	public void closeLoggerConnection()
	{
		if (m_objConnect != null)
			m_objConnect.close();
	}

	//------------------------------------------------------------------------
	// Commands
	//------------------------------------------------------------------------

	/**
	 * Sends one command and returns the data of the reply.
	 * @throws OException with the connection's status if the logger did not answer
	 */
	protected byte[] sendCommand(byte[] byCommand) throws OException
	{
		if (m_objConnect == null)
			throw new OException(3, 2005, OMessageLibrary.getMessage(2005));
		byte[] byReply = transmit(m_objConnect, byCommand);
		m_iLastStatus = (byReply == null) ? (m_objConnect.m_iLastStatus != 0 ? m_objConnect.m_iLastStatus : 2014) : 0;
		if (byReply == null)
			throw new OException(2, m_iLastStatus, OMessageLibrary.getMessage(m_iLastStatus));
		return byReply;
	}

	/** @return the data of the reply, null if there was none */
	static byte[] transmit(OConnectOSER objConnect, byte[] byCommand)
	{
		if (!objConnect.transmitCommand(byCommand, SEND_DELAY, READ_DELAY, RETRIES))
			return null;
		OResponseData objReply = objConnect.m_objResponseData;
		return Arrays.copyOf(objReply.m_byLoggerData, objReply.getResponseLength());
	}

	/**
	 * Asks the device on a connection who it is (GET_INFO).
	 * @return the device, which keeps the connection, or null if nothing answered
	 */
	public static ODevice identifyDevice(OConnectOSER objConnect)
	{
		byte[] byInfo = transmit(objConnect, new byte[] {CMD_GET_INFO});
		if (byInfo == null || byInfo.length < 8)
			return null;
		ODevice objDevice = new ODevice(infoText(byInfo, 0), COMM_CLASS_SERIAL);
		objDevice.setPID(convertToInteger(byInfo, 0, 2));
		objDevice.setVersionNumber((short) convertToInteger(byInfo, 2, 2));
		objDevice.setSupported(objDevice.getPID() == OLoggerSF22.PRODUCT_ID);
		objDevice.setDescription(infoText(byInfo, 1).length() > 0 ? infoText(byInfo, 1) : OLoggerSF22.PRODUCT_NAME);
		objDevice.setOConnect(objConnect);
		return objDevice;
	}

	/** @return text iText of a GET_INFO reply: 0 the serial number, 1 the description after a 0 byte */
	static String infoText(byte[] byInfo, int iText)
	{
		String[] strTexts = (new String(byInfo, 8, byInfo.length - 8, StandardCharsets.ISO_8859_1) + "\0").split("\0", -1);
		return strTexts[iText];
	}

	/**
	 * Reads memory [iStart, iEnd) with multi-block reads into the same place of byDest.
	 * @return false if the messenger asked to quit
	 * @throws OException 2013 if blocks did not arrive after the retries
	 */
	public static boolean readMemory(OConnectOSER objConnect, byte[] byDest, int iStart, int iEnd, OMessenger objMessenger) throws OException
	{
		for (int iAddress = iStart; iAddress < iEnd; iAddress += BLOCKS_PER_READ * BLOCK_SIZE)
		{
			if (objMessenger != null && objMessenger.getWorkerQuit())
				return false;
			int iBlocks = Math.min(BLOCKS_PER_READ, (iEnd - iAddress + BLOCK_SIZE - 1) / BLOCK_SIZE);
			byte[] byBlocks = new byte[iBlocks * BLOCK_SIZE];
			boolean[] bReceived = new boolean[iBlocks];
			boolean bAll = false;
			for (int iTry = 0; iTry < RETRIES && !bAll; iTry++)
			{
				objConnect.transmitCommandMultiBlock(new byte[] {CMD_MBR, (byte) (iAddress >> 16), (byte) (iAddress >> 8), (byte) iAddress, (byte) iBlocks},
				                                     byBlocks, 2000, READ_DELAY, RETRIES, new int[1], iBlocks, bReceived);
				bAll = true;
				for (int i = 0; i < iBlocks; i++)
					bAll &= bReceived[i];
			}
			if (!bAll)
				throw new OException(2, 2013, OMessageLibrary.getMessage(2013));
			System.arraycopy(byBlocks, 0, byDest, iAddress, Math.min(byBlocks.length, iEnd - iAddress));
			if (objMessenger != null)
			{
				int iDone = Math.min(iAddress + byBlocks.length, iEnd) - iStart;
				objMessenger.updateUIRead(iDone, iEnd - iStart);
				objMessenger.setPercentComplete(99 * iDone / Math.max(1, iEnd - iStart));
			}
		}
		return true;
	}

	/**
	 * @return the image without the erased memory (0xFF) after its last data byte
	 */
	public static byte[] trimErased(byte[] byImage)
	{
		int iEnd = byImage.length;
		while (iEnd > 0 && byImage[iEnd - 1] == (byte) 0xFF)
			iEnd--;
		return Arrays.copyOf(byImage, iEnd);
	}

	/**
	 * GET_INFO: the serial number of the logger on the line, and its memory size and version.
	 * @return m_bReturnValue false if it did not answer
	 */
	public OParameters readSerialNumber()
	{
		OParameters objParams = new OParameters();
		try
		{
			byte[] byInfo = sendCommand(new byte[] {CMD_GET_INFO});
			setVersionNumber((short) convertToInteger(byInfo, 2, 2));
			setMemorySize(convertToInteger(byInfo, 4, 4));
			objParams.setLoggerSerialNumber(infoText(byInfo, 0));
			objParams.setLoggerDescription(getProductName());
			objParams.m_bReturnValue = true;
		}
		catch (OException e)
		{
			objParams.m_iReturnStatusCode = e.getStatus();
			objParams.setReturnMessage(e.getMessage());
		}
		return objParams;
	}

	/**
	 * Sends one byte command to the sensors: SET_EXCITATION with byValue, 1 on and 0 off.
	 * @return 0, or the status of the failure
	 */
	public int write_Command(byte byValue)
	{
		try
		{
			sendCommand(new byte[] {CMD_EXCITATION, byValue});
			return 0;
		}
		catch (OException e)
		{
			return e.getStatus();
		}
	}

	//------------------------------------------------------------------------
	// Status
	//------------------------------------------------------------------------

	public boolean readLoggerStatus()
	{
		byte[] byStatus;
		try
		{
			byStatus = sendCommand(new byte[] {CMD_STATUS});
		}
		catch (OException e)
		{
			writeLoggingMessage("Status read failed: " + e.getMessage());
			return false;
		}
		int iState = byStatus[0];
		m_bRunning = (iState == STATE_LOGGING);
		m_bOnDelay = (iState == STATE_DELAYED);
		m_bLaunched = (iState != STATE_STOPPED);
		m_iStartOfData = convertToInteger(byStatus, 3, 3);
		m_iDatafilePtr = convertToInteger(byStatus, 6, 3);
		m_iSamples = (byStatus.length >= 14) ? convertToInteger(byStatus, 10, 4) : 0;
		long lCapacity = getCapacity();
		if (getLaunchParameters().getWrapEnabled() && lCapacity > 0)
			getLaunchParameters().setWrapCount((int) (m_iSamples / lCapacity));
		return true;
	}

	/**
	 * The logger after the status dialog opened: its state and header, and the sensors for the
	 * current readings.
	 */
	public void prepareLoggerForStatus()
	{
		try
		{
			extractLoggerHeader();
		}
		catch (OException e)
		{
			writeLoggingMessage("Status: " + e.getMessage());
		}
		m_objSensors = enumerateAvailableSensors(null);
	}

	/** @return how many samples fit after the header, 0 if the launch is not known */
	protected long getCapacity()
	{
		int iBits = getSampleSize();
		return (iBits > 0 && m_iStartOfData > 0) ? ((long) getMemorySize() - m_iStartOfData) * 8 / iBits : 0;
	}

	/** @return the part of the memory for samples that holds samples, 0 to 1 */
	public double getPercentFull()
	{
		long lCapacity = getCapacity();
		return (lCapacity > 0) ? Math.min(1.0, (double) m_iSamples / lCapacity) : 0.0;
	}

	public boolean isFull()
	{
		return getCapacity() > 0 && m_iSamples >= getCapacity() && !getLaunchParameters().getWrapEnabled();
	}

	/** @return volts, 0.0 if the logger did not answer */
	public double getBatteryVoltageLevel()
	{
		try
		{
			return new OMVoltage_FlexBattery().Xfer(new int[] {sendCommand(new byte[] {CMD_BATTERY})[0] & 0xFF});
		}
		catch (OException e)
		{
			return 0.0;
		}
	}

	/**
	 * A reading of every channel of the sensors found last (TEST_READINGS).
	 * @param iMuxChannel the channel, -1 for all
	 * @return the readings; m_iReturnStatusCode tells a failure
	 */
	public OParameters getCurrentReading(int iMuxChannel, boolean bThroughUSB)
	{
		OParameters objReading = new OParameters();
		byte[] byCounts;
		try
		{
			byCounts = sendCommand(new byte[] {CMD_READINGS});
		}
		catch (OException e)
		{
			objReading.m_iReturnStatusCode = e.getStatus();
			objReading.setReturnMessage(e.getMessage());
			return objReading;
		}
		int iOffset = 0, iChannel = 0;
		for (int i = 0; i < m_objSensors.size(); i++)
		{
			ArrayList objChannels = ((OSensor) m_objSensors.get(i)).getChannels();
			for (int j = 0; j < objChannels.size() && iOffset < byCounts.length; j++, iChannel++)
			{
				OSensorChannel objChannel = (OSensorChannel) objChannels.get(j);
				int iBytes = (objChannel.getSampleSize() + 7) / 8;
				OMeasurementH21 objMeasurement = createMeasurement(objChannel);
				double dblValue = objMeasurement.Xfer(new int[] {convertToInteger(byCounts, iOffset, iBytes)});
				iOffset += iBytes;
				if (iMuxChannel < 0 || iMuxChannel == iChannel)
					objReading.addParam(iChannel, new java.text.DecimalFormat(objMeasurement.getCurrentDisplayFormat()).format(dblValue),
					                    objChannel.getProperty(), objChannel.getLocation(),
					                    objMeasurement.getCurrentUnit(), objChannel.getSerialNumber(), objChannel.isEnabled());
			}
		}
		objReading.m_bReturnValue = true;
		return objReading;
	}

	//------------------------------------------------------------------------
	// Sensors
	//------------------------------------------------------------------------

	/**
	 * Asks the logger which sensors are attached and reads each one's header.
	 * @param objOld the list found before, returned if the logger does not answer (getLastStatus)
	 * @return the sensors (OSensor), their channels with the locations known here
	 */
	public ArrayList enumerateAvailableSensors(ArrayList objOld)
	{
		ArrayList objSensors = new ArrayList();
		try
		{
			byte[] bySlots = sendCommand(new byte[] {CMD_ATTACHED});
			for (int i = 1; i <= (bySlots[0] & 0xFF) && i < bySlots.length; i++)
				objSensors.add(parseSensorHeader(sendCommand(new byte[] {CMD_SENSOR_HEADER, bySlots[i]})));
		}
		catch (OException e)
		{
			writeLoggingMessage("Reading the sensors failed: " + e.getMessage());
			return (objOld != null) ? objOld : new ArrayList();
		}
		m_objSensors = objSensors;
		return objSensors;
	}

	/** Makes the sensor, and its channels, of a GET_SENSOR_HEADER reply. */
	protected OSensor parseSensorHeader(byte[] byHeader)
	{
		int iSlot = byHeader[0] & 0xFF;
		float fFirmware = convertToInteger(byHeader, 2, 2) / 100f;
		int[] iPos = {4};
		OSensor objSensor = new OSensor(readText(byHeader, iPos), readText(byHeader, iPos), readText(byHeader, iPos));
		for (int i = 0; i < (byHeader[1] & 0xFF); i++, iPos[0] += CHANNEL_RECORD_SIZE)
		{
			OSensorChannel objChannel = parseChannelRecord(byHeader, iPos[0], objSensor, iSlot);
			objChannel.m_fFirmware = fFirmware;
			objSensor.setConfigurable(objSensor.isConfigurable() || objChannel.isConfigurable());
			objSensor.addSensorChannel(objChannel);
		}
		return objSensor;
	}

	/** Reads a length byte and that much text at iPos[0], moving iPos[0] past it. */
	static String readText(byte[] byData, int[] iPos)
	{
		int iLength = byData[iPos[0]] & 0xFF;
		String strText = new String(byData, iPos[0] + 1, iLength, StandardCharsets.ISO_8859_1);
		iPos[0] += 1 + iLength;
		return strText;
	}

	/** Makes a channel of the record at iOffset. */
	protected OSensorChannel parseChannelRecord(byte[] byRecord, int iOffset, OSensor objSensor, int iSlot)
	{
		OSensorChannel c = new OSensorChannel();
		c.m_objParentSensor = objSensor;
		c.m_iSlotNum = iSlot;
		c.m_iChannelNum = byRecord[iOffset] & 0xFF;
		c.m_iMeasurementType = byRecord[iOffset + 1] & 0xFF;
		c.m_iModuleType = byRecord[iOffset + 2] & 0xFF;
		int iFlags = byRecord[iOffset + 3];
		c.m_bEnabled = (iFlags & 1) != 0;
		c.m_bConfigurable = (iFlags & 2) != 0;
		c.m_bNativeUnits = (iFlags & 4) != 0;
		c.m_bExcitation = (iFlags & 8) != 0;
		c.m_iSampleSize = byRecord[iOffset + 4] & 0xFF;
		c.m_byPreConverter = byRecord[iOffset + 5];
		c.m_byXferFunction = byRecord[iOffset + 6];
		c.m_dblMeasurementLow = c.m_dblUserLow = c.m_dblDisplayLow = readFloat(byRecord, iOffset + 8);
		c.m_dblMeasurementHigh = c.m_dblUserHigh = c.m_dblDisplayHigh = readFloat(byRecord, iOffset + 12);
		c.m_dblLowLimit = readFloat(byRecord, iOffset + 16);
		c.m_dblHighLimit = readFloat(byRecord, iOffset + 20);
		c.m_byWarmUp = byRecord[iOffset + 24];
		c.m_iSubWarmUp = convertToInteger(byRecord, iOffset + 25, 2);
		c.m_iPartNumberSelected = byRecord[iOffset + 27] & 0xFF;
		c.m_dblNativeLow = readFloat(byRecord, iOffset + 28);
		c.m_dblNativeHigh = readFloat(byRecord, iOffset + 32);
		c.m_iRawLow = convertToInteger(byRecord, iOffset + 36, 2);
		c.m_iRawHigh = convertToInteger(byRecord, iOffset + 38, 2);
		c.m_strProperty = new String(byRecord, iOffset + 40, 16, StandardCharsets.ISO_8859_1).trim();
		c.m_strMeasurementUnits = new String(byRecord, iOffset + 56, 8, StandardCharsets.ISO_8859_1).trim();
		String strLocation = m_htLocations.get(objSensor.getSerialNumber() + "/" + c.getSubsensorNumber());
		c.m_strLocation = (strLocation != null) ? strLocation : "";
		setUpModule(c);
		return c;
	}

	/**
	 * Adds what the program knows of the channel's module (gains, native units, parts). Here
	 * nothing.
	 */
	protected void setUpModule(OSensorChannel objChannel)
	{
	}

	/** @return the channel's record as the logger keeps it */
	protected static byte[] channelRecord(OSensorChannel c)
	{
		byte[] r = new byte[CHANNEL_RECORD_SIZE];
		r[0] = (byte) c.m_iChannelNum;
		r[1] = (byte) c.m_iMeasurementType;
		r[2] = (byte) c.m_iModuleType;
		r[3] = (byte) ((c.m_bEnabled ? 1 : 0) | (c.m_bConfigurable ? 2 : 0) | (c.m_bNativeUnits ? 4 : 0) | (c.m_bExcitation ? 8 : 0));
		r[4] = (byte) c.m_iSampleSize;
		r[5] = c.m_byPreConverter;
		r[6] = c.m_byXferFunction;
		putInt(r, 8, Float.floatToIntBits((float) c.m_dblMeasurementLow), 4);
		putInt(r, 12, Float.floatToIntBits((float) c.m_dblMeasurementHigh), 4);
		putInt(r, 16, Float.floatToIntBits((float) c.m_dblLowLimit), 4);
		putInt(r, 20, Float.floatToIntBits((float) c.m_dblHighLimit), 4);
		r[24] = c.m_byWarmUp;
		putInt(r, 25, c.m_iSubWarmUp, 2);
		r[27] = (byte) c.m_iPartNumberSelected;
		putInt(r, 28, Float.floatToIntBits((float) c.m_dblNativeLow), 4);
		putInt(r, 32, Float.floatToIntBits((float) c.m_dblNativeHigh), 4);
		putInt(r, 36, c.m_iRawLow, 2);
		putInt(r, 38, c.m_iRawHigh, 2);
		byte[] byProperty = c.m_strProperty.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(byProperty, 0, r, 40, Math.min(16, byProperty.length));
		byte[] byUnits = c.m_strMeasurementUnits.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(byUnits, 0, r, 56, Math.min(8, byUnits.length));
		return r;
	}

	static float readFloat(byte[] byData, int iOffset)
	{
		return Float.intBitsToFloat(convertToInteger(byData, iOffset, 4));
	}

	static void putInt(byte[] byData, int iOffset, int iValue, int iSize)
	{
		for (int i = iSize - 1; i >= 0; i--, iValue >>= 8)
			byData[iOffset + i] = (byte) iValue;
	}

	/**
	 * The smart sensor measurement of a channel: the class its measurement type names, set up
	 * with the channel's transfer (linear from the raw bounds to the measured range).
	 */
	protected static OMeasurementH21 createMeasurement(OSensorChannel c)
	{
		OMeasurementH21 m;
		switch (c.m_iMeasurementType)
		{
			case 1:
				m = new OMTemp12bit_HWS();
				break;
			case 2:
				m = new OMSolarRad_HWS();
				break;
			default:
				m = new OMeasurementH21(c.getProperty());
				if (!m.m_bDisplayRaw)
				{
					m.m_strAllPossibleUnits = new String[] {c.getMeasurementUnits()};
					m.m_iCurrentUnitIndex = m.m_iDefaultSIIndex = m.m_iDefaultUSIndex = 0;
				}
		}
		m.setSerialNumber(c.m_objParentSensor != null ? c.getSerialNumber() : "");
		m.setSlotNumber(c.m_iSlotNum);
		m.setSubSensorNumber(c.getSubsensorNumber());
		m.setSampleBits((byte) c.m_iSampleSize);
		m.setPreConverter(c.m_byPreConverter);
		m.setXferFunction(c.m_byXferFunction);
		m.setParamSize((byte) 8);
		m.setFirstParam(Float.floatToIntBits((float) c.m_dblMeasurementLow));
		m.setSecondParam(Float.floatToIntBits((float) c.m_dblMeasurementHigh));
		m.setLowLimit(c.m_dblLowLimit);
		m.setHighLimit(c.m_dblHighLimit);
		m.setNativeUnits(c.m_bNativeUnits);
		m.setVoltageRawLow(c.m_iRawLow);
		m.setVoltageRawHigh(c.m_iRawHigh);
		m.setCurrentRawLow(c.m_iRawLow);
		m.setCurrentRawHigh(c.m_iRawHigh);
		m.setLocation(c.getLocation());
		if (m.m_strAllValuePatterns == null)
			m.calculateRoundingPatterns();
		return m;
	}

	/** @return the location of the channel, "" if it has none */
	public String getSensorLocation(String strSerialNumber, int iSubsensor)
	{
		String strLocation = m_htLocations.get(strSerialNumber + "/" + iSubsensor);
		return (strLocation != null) ? strLocation : "";
	}

	/** Keeps the location of the channel; the next launch writes it into the header. */
	public void updateLocations(String strLocation, String strSerialNumber, int iSubsensor)
	{
		if (strLocation.length() == 0)
			m_htLocations.remove(strSerialNumber + "/" + iSubsensor);
		else
			m_htLocations.put(strSerialNumber + "/" + iSubsensor, strLocation);
	}

	//------------------------------------------------------------------------
	// Header
	//------------------------------------------------------------------------

	/** @return bits of one sample: the enabled channels of the header, and the battery if logged */
	public int getSampleSize()
	{
		int iBits = getLaunchParameters().getLogBattery() ? 8 : 0;
		for (int i = 0; i < m_objHeaderChannels.size(); i++)
			iBits += m_objHeaderChannels.get(i).getSampleSize();
		return iBits;
	}

	/**
	 * Reads the logger's identity, state and, if it was launched, its header.
	 */
	public boolean extractLoggerHeader() throws OException
	{
		OParameters objInfo = readSerialNumber();
		if (!objInfo.m_bReturnValue || !readLoggerStatus())
			throw new OException(2, 2082, OMessageLibrary.getMessage(2082));
		if (m_iStartOfData > 0)
		{
			byte[] byHeader = new byte[m_iStartOfData];
			readMemory(m_objConnect, byHeader, 0, m_iStartOfData, null);
			getLoggerInfo(byHeader);
			readLoggerStatus();
		}
		return true;
	}

	/**
	 * Sets identity, launch settings, locations and the header's channels from a header or an
	 * image that starts with one; the image is kept as this logger's image.
	 */
	public void getLoggerInfo(byte[] byHeader) throws OException
	{
		int iHeaderSize = OLoggerUSB.findEndOfHeader(byHeader, byHeader.length);
		if (iHeaderSize <= 0)
			throw new OException(2, 3008, OMessageLibrary.getMessage(3008));
		m_objResponseData = new OResponseData(byHeader.length);
		System.arraycopy(byHeader, 0, m_objResponseData.getLoggerData(), 0, byHeader.length);
		m_objResponseData.setResponseLength(byHeader.length);
		OLaunchParameters objParams = getLaunchParameters();
		objParams.setHeaderSize(iHeaderSize);
		m_iStartOfData = iHeaderSize;
		m_objHeaderChannels = new ArrayList<OSensorChannel>();
		Hashtable<Integer, String> htSerials = new Hashtable<Integer, String>();
		long lLaunch = 0;
		for (int i = 0; i < iHeaderSize; i += 3 + (byHeader[i + 2] & 0xFF))
		{
			int iTag = convertToInteger(byHeader, i, 2), iSize = byHeader[i + 2] & 0xFF;
			int iValue = (iSize <= 4) ? convertToInteger(byHeader, i + 3, iSize) : 0;
			String strText = new String(byHeader, i + 3, iSize, StandardCharsets.ISO_8859_1);
			switch (iTag)
			{
				case OLoggerUSB.TAG_PRODUCT_ID: setProductID((short) iValue); break;
				case OLoggerUSB.TAG_VERSION: setVersionNumber((short) iValue); break;
				case OLoggerUSB.TAG_SERIAL_NUMBER: m_strSerialNumber = strText; break;
				case OLoggerUSB.TAG_PRODUCT_NAME: setProductName(strText); break;
				case OLoggerUSB.TAG_MEMORY_SIZE: setMemorySize(iValue); break;
				case OLoggerUSB.TAG_DEPLOYMENT_COUNT: setDeploymentCount(iValue); break;
				case OLoggerUSB.TAG_DESCRIPTION: objParams.setLaunchDescription(strText); break;
				case OLoggerUSB.TAG_LAUNCH_TIME: lLaunch = iValue & 0xFFFFFFFFL; break;
				case OLoggerUSB.TAG_TZ_OFFSET: setStartTZOffset(iValue); break;
				case OLoggerUSB.TAG_TZ_DST: setTZisDST(iValue != 0); break;
				case OLoggerUSB.TAG_TZ_NAME: setStartTZString(strText); break;
				case OLoggerUSB.TAG_INTERVAL: objParams.setLoggingInterval(iValue); break;
				case OLoggerUSB.TAG_DELAY: objParams.setDelay(iValue); break;
				case OLoggerUSB.TAG_LAUNCH_TYPE: objParams.setLaunchType(iValue); break;
				case OLoggerUSB.TAG_START_BATTERY: setStartBattery(Float.intBitsToFloat(iValue)); break;
				case TAG_SUB_INTERVAL: objParams.setSubInterval(iValue); break;
				case TAG_WRAP: objParams.setWrapEnabled(iValue != 0); break;
				case TAG_LOG_BATTERY: objParams.setLogBattery(iValue != 0); break;
				case TAG_STATE_BATTERY: m_bStateBattery = (iValue != 0); break;
				case TAG_DEPLOY_NOTES: objParams.setDeployNotes(strText); break;
				case TAG_SENSOR_CHANNEL:
				{
					int[] iPos = {i + 4 + CHANNEL_RECORD_SIZE};
					String strSerial = readText(byHeader, iPos);
					OSensor objSensor = new OSensor("", strSerial, readText(byHeader, iPos));
					m_objHeaderChannels.add(parseChannelRecord(byHeader, i + 4, objSensor, byHeader[i + 3] & 0xFF));
					htSerials.put(byHeader[i + 3] & 0xFF, strSerial);
					break;
				}
				case TAG_LOCATION:
					updateLocations(strText.substring(2), htSerials.get(byHeader[i + 3] & 0xFF), byHeader[i + 4] & 0xFF);
					break;
			}
		}
		Calendar calLaunch = Calendar.getInstance(new SimpleTimeZone((getStartTZOffset() + (getTZisDST() ? 3600 : 0)) * 1000, getStartTZString()));
		calLaunch.setTimeInMillis(lLaunch * 1000);
		setCreationDate(calLaunch);
		for (int i = 0; i < m_objHeaderChannels.size(); i++)
			m_objHeaderChannels.get(i).setLocation(getSensorLocation(m_objHeaderChannels.get(i).getSerialNumber(),
			                                                         m_objHeaderChannels.get(i).getSubsensorNumber()));
	}

	/**
	 * The header of a launch: identity, launch settings, each enabled channel and the locations.
	 */
	protected byte[] buildHeader(ArrayList<OSensorChannel> objChannels) throws OException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		OLaunchParameters objParams = getLaunchParameters();
		try
		{
			OLoggerUSB.writeTag(dos, OLoggerUSB.TAG_PRODUCT_ID, getProductID(), 2);
			OLoggerUSB.writeTag(dos, OLoggerUSB.TAG_VERSION, getVersionNumber(), 2);
			OLoggerUSB.writeTag(dos, OLoggerUSB.TAG_SERIAL_NUMBER, getSerialNumber());
			OLoggerUSB.writeTag(dos, OLoggerUSB.TAG_PRODUCT_NAME, getProductName());
			OLoggerUSB.writeTag(dos, OLoggerUSB.TAG_MEMORY_SIZE, getMemorySize(), 4);
			OLoggerUSB.writeTag(dos, OLoggerUSB.TAG_DEPLOYMENT_COUNT, getDeploymentCount(), 2);
			OLoggerUSB.writeTag(dos, OLoggerUSB.TAG_DESCRIPTION, objParams.getLaunchDescription());
			OLoggerUSB.writeTag(dos, OLoggerUSB.TAG_LAUNCH_TIME, (int) (getCreationDate().getTimeInMillis() / 1000), 4);
			OLoggerUSB.writeTag(dos, OLoggerUSB.TAG_TZ_OFFSET, getStartTZOffset(), 4);
			OLoggerUSB.writeTag(dos, OLoggerUSB.TAG_TZ_DST, getTZisDST() ? 1 : 0, 1);
			OLoggerUSB.writeTag(dos, OLoggerUSB.TAG_TZ_NAME, getStartTZString());
			OLoggerUSB.writeTag(dos, OLoggerUSB.TAG_INTERVAL, (int) Math.round(objParams.getLoggingInterval()), 4);
			OLoggerUSB.writeTag(dos, OLoggerUSB.TAG_DELAY, objParams.getDelay(), 4);
			OLoggerUSB.writeTag(dos, OLoggerUSB.TAG_LAUNCH_TYPE, objParams.getLaunchType(), 1);
			OLoggerUSB.writeTag(dos, OLoggerUSB.TAG_START_BATTERY, Float.floatToIntBits(getStartBattery()), 4);
			OLoggerUSB.writeTag(dos, TAG_SUB_INTERVAL, objParams.getSubInterval(), 2);
			OLoggerUSB.writeTag(dos, TAG_WRAP, objParams.getWrapEnabled() ? 1 : 0, 1);
			OLoggerUSB.writeTag(dos, TAG_LOG_BATTERY, objParams.getLogBattery() ? 1 : 0, 1);
			OLoggerUSB.writeTag(dos, TAG_STATE_BATTERY, m_bStateBattery ? 1 : 0, 1);
			OLoggerUSB.writeTag(dos, TAG_DEPLOY_NOTES, objParams.getDeployNotes());
			for (int i = 0; i < objChannels.size(); i++)
			{
				OSensorChannel c = objChannels.get(i);
				byte[] bySerial = c.getSerialNumber().getBytes(StandardCharsets.ISO_8859_1);
				byte[] byDescription = c.getParentSensor().getDescription().getBytes(StandardCharsets.ISO_8859_1);
				dos.writeShort(TAG_SENSOR_CHANNEL);
				dos.writeByte(c.getSizeOfBlock() - 3);
				dos.writeByte(c.getSlotNum());
				dos.write(channelRecord(c));
				dos.writeByte(bySerial.length);
				dos.write(bySerial);
				dos.writeByte(byDescription.length);
				dos.write(byDescription);
				if (c.getLocation().length() > 0)
					OLoggerUSB.writeTag(dos, TAG_LOCATION, (char) c.getSlotNum() + "" + (char) c.getSubsensorNumber() + c.getLocation());
			}
			OLoggerUSB.writeTag(dos, OLoggerUSB.TAG_END_OF_HEADER, 0, 0);
		}
		catch (IOException e)
		{
			throw new OException(2, 1003, OMessageLibrary.getMessage(1003));
		}
		return bos.toByteArray();
	}

	//------------------------------------------------------------------------
	// Launch and stop
	//------------------------------------------------------------------------

	public boolean startLogger(final OLaunchParameters objLaunchParameters, final OMessenger objMessenger)
	{
		Thread objThread = new Thread(new Runnable()
		{
			public void run()
			{
				if (!startLogger(objLaunchParameters, objMessenger, true))
					objMessenger.setErrorCode(m_iLastStatus != 0 ? m_iLastStatus : 2008);
				objMessenger.setTaskComplete();
			}
		}, "Launch " + getSerialNumber());
		objThread.start();
		return true;
	}

	/**
	 * The launch: stops the logger, reads its sensors, sets its clock, writes the header and
	 * starts logging. The header holds the enabled channels the sensors report now.
	 * @return false on failure, m_iLastStatus telling why
	 */
	public boolean startLogger(OLaunchParameters objLaunchParameters, OMessenger objMessenger, boolean bSetClock)
	{
		m_objLaunchParameters = objLaunchParameters;
		m_iLastStatus = 0;
		try
		{
			if (objLaunchParameters.getLaunchType() == OLaunchParameters.LAUNCH_TRIGGERED)
				throw new OException(2, 3002, OMessageLibrary.getMessage(3002));
			if (!stopLogger() || !readSerialNumber().m_bReturnValue)
				throw new OException(2, 2003, OMessageLibrary.getMessage(2003));
			ArrayList objSensors = enumerateAvailableSensors(null);
			if (m_iLastStatus != 0)
				throw new OException(2, m_iLastStatus, OMessageLibrary.getMessage(m_iLastStatus));
			m_objHeaderChannels = new ArrayList<OSensorChannel>();
			for (int i = 0; i < objSensors.size(); i++)
			{
				ArrayList objChannels = ((OSensor) objSensors.get(i)).getChannels();
				for (int j = 0; j < objChannels.size(); j++)
				{
					if (((OSensorChannel) objChannels.get(j)).isEnabled())
						m_objHeaderChannels.add((OSensorChannel) objChannels.get(j));
				}
			}
			if (getSampleSize() == 0)
				throw new OException(2, 2086, OMessageLibrary.getMessage(2086));

			// the launch time, to the whole second, and the delay of the first sample from it
			int iInterval = Math.max(1, (int) Math.round(objLaunchParameters.getLoggingInterval()));
			Calendar calLaunch = Calendar.getInstance();
			calLaunch.setTimeInMillis((calLaunch.getTimeInMillis() / 1000 + 1) * 1000);
			int iDelay = 0;
			if (objLaunchParameters.getLaunchType() == OLaunchParameters.LAUNCH_NEXT_INTERVAL)
			{
				long lLocal = calLaunch.getTimeInMillis() / 1000 + calLaunch.getTimeZone().getOffset(calLaunch.getTimeInMillis()) / 1000;
				iDelay = (int) ((iInterval - lLocal % iInterval) % iInterval);
			}
			else if (objLaunchParameters.getLaunchType() == OLaunchParameters.LAUNCH_DELAYED)
			{
				iDelay = (objLaunchParameters.getStartTime() != null)
				         ? (int) Math.max(0, (objLaunchParameters.getStartTime().getTimeInMillis() - calLaunch.getTimeInMillis() + 999) / 1000)
				         : objLaunchParameters.getDelay();
			}
			objLaunchParameters.setDelay(iDelay);
			objLaunchParameters.setWrapCount(0);
			setCreationDate(calLaunch);
			TimeZone tz = calLaunch.getTimeZone();
			setStartTZOffset(tz.getRawOffset() / 1000);
			setTZisDST(tz.inDaylightTime(calLaunch.getTime()));
			setStartTZString(tz.getDisplayName());
			setDeploymentCount(getDeploymentCount() + 1);
			setStartBattery(m_bStateBattery ? (float) getBatteryVoltageLevel() : 0f);

			byte[] byHeader = buildHeader(m_objHeaderChannels);
			if (byHeader.length >= getMemorySize())
				throw new OException(2, 1003, OMessageLibrary.getMessage(1003));
			writeLoggingMessage("Launch: header " + byHeader.length + " bytes, " + m_objHeaderChannels.size() + " channels, interval " + iInterval
			                    + " s, delay " + iDelay + " s");
			if (bSetClock)
			{
				int iNow = (int) (System.currentTimeMillis() / 1000);
				sendCommand(new byte[] {CMD_SET_RTC, (byte) (iNow >> 24), (byte) (iNow >> 16), (byte) (iNow >> 8), (byte) iNow});
			}
			for (int iAddress = 0; iAddress < byHeader.length; iAddress += WRITE_SIZE)
			{
				int iLength = Math.min(WRITE_SIZE, byHeader.length - iAddress);
				byte[] byWrite = new byte[5 + iLength];
				byWrite[0] = CMD_WRITE;
				putInt(byWrite, 1, iAddress, 4);
				System.arraycopy(byHeader, iAddress, byWrite, 5, iLength);
				try
				{
					sendCommand(byWrite);
				}
				catch (OException e)
				{
					throw new OException(2, 2012, OMessageLibrary.getMessage(2012));
				}
				if (objMessenger != null)
				{
					objMessenger.updateUIWrite(iAddress + iLength, byHeader.length);
					objMessenger.setPercentComplete(90 * (iAddress + iLength) / byHeader.length);
				}
			}

			// the delay counts from the launch time, not from now
			int iRemaining = (int) Math.max(0, Math.round((calLaunch.getTimeInMillis() + iDelay * 1000L - System.currentTimeMillis()) / 1000.0));
			int iSub = objLaunchParameters.getSubInterval();
			byte[] byLaunch = {CMD_LAUNCH, 0, 0, 0, (byte) (iInterval >> 8), (byte) iInterval, 0, 0, 0,
			                   (byte) ((objLaunchParameters.getLogBattery() ? 1 : 0) | (objLaunchParameters.getWrapEnabled() ? 2 : 0)),
			                   (byte) (iSub >> 8), (byte) iSub};
			putInt(byLaunch, 1, byHeader.length, 3);
			putInt(byLaunch, 6, iRemaining, 3);
			try
			{
				sendCommand(byLaunch);
			}
			catch (OException e)
			{
				throw new OException(2, 2008, OMessageLibrary.getMessage(2008));
			}
			getLoggerInfo(byHeader);
			readLoggerStatus();
			if (objMessenger != null)
				objMessenger.setPercentComplete(100);
			return true;
		}
		catch (OException e)
		{
			writeLoggingMessage("Launch failed: " + e.getMessage());
			m_iLastStatus = e.getStatus();
			return false;
		}
	}

	/**
	 * Stops logging and reads the state again.
	 * @return true if the logger answered
	 */
	public boolean stopLogger()
	{
		try
		{
			sendCommand(new byte[] {CMD_STOP});
		}
		catch (OException e)
		{
			writeLoggingMessage("Stop failed: " + e.getMessage());
			return false;
		}
		return readLoggerStatus();
	}

	//------------------------------------------------------------------------
	// Readout
	//------------------------------------------------------------------------

	/**
	 * The readout: the header, then the memory up to the end of the data (all of it once a
	 * wrapping launch has wrapped, put back in time order), parsed into a new data set.
	 * @return false on failure (m_iLastStatus) or cancel
	 */
	public boolean readoutLogger(OMessenger objMessenger, boolean bStopLogger)
	{
		m_iLastStatus = 0;
		try
		{
			if (bStopLogger && !stopLogger())
				throw new OException(2, 2009, OMessageLibrary.getMessage(2009));
			if (!readLoggerStatus())
				throw new OException(2, 2082, OMessageLibrary.getMessage(2082));
			if (isOnDelay() || m_iStartOfData == 0 || m_iSamples == 0)
				throw new OException(2, 2086, OMessageLibrary.getMessage(2086));
			int iStart = m_iStartOfData, iSamples = m_iSamples;
			byte[] byHeader = new byte[iStart];
			readMemory(m_objConnect, byHeader, 0, iStart, null);
			getLoggerInfo(byHeader);
			long lCapacity = ((long) getMemorySize() - iStart) * 8 / getSampleSize();
			boolean bWrapped = iSamples > lCapacity;
			byte[] byImage = Arrays.copyOf(byHeader, bWrapped ? getMemorySize() : m_iDatafilePtr);
			if (!readMemory(m_objConnect, byImage, iStart, byImage.length, objMessenger))
			{
				m_iLastStatus = 1002;
				return false;
			}
			if (bWrapped)
				byImage = unwrap(byImage, iStart, iSamples, (int) lCapacity);
			objMessenger.setPercentComplete(100);
			getLoggerInfo(byImage);
			return parseImage(objMessenger);
		}
		catch (OException e)
		{
			writeLoggingMessage("Readout failed: " + e.getMessage());
			m_iLastStatus = e.getStatus();
			return false;
		}
	}

	/**
	 * The image of a memory that wrapped, in time order: the header, then the capacity's worth
	 * of samples from the oldest; the header's delay moves on by the samples written over.
	 */
	protected byte[] unwrap(byte[] byMemory, int iStart, int iSamples, int iCapacity) throws OException
	{
		int iBits = getSampleSize(), iOldest = iSamples % iCapacity;
		byte[] byImage = Arrays.copyOf(byMemory, iStart + (int) (((long) iCapacity * iBits + 7) / 8));
		try
		{
			for (int k = 0; k < iCapacity; k++)
			{
				long lFrom = iStart * 8L + (long) ((iOldest + k) % iCapacity) * iBits, lTo = iStart * 8L + (long) k * iBits;
				for (int b = 0; b < iBits; b++)
				{
					int iBit = OSample.intGetXBits(byMemory, (int) (lFrom + b), 1), iIndex = (int) ((lTo + b) / 8), iMask = 0x80 >> ((lTo + b) % 8);
					byImage[iIndex] = (byte) ((iBit != 0) ? (byImage[iIndex] | iMask) : (byImage[iIndex] & ~iMask));
				}
			}
		}
		catch (Exception e)
		{
			throw new OException(2, 2042, OMessageLibrary.getMessage(2042));
		}
		for (int i = 0; i < iStart; i += 3 + (byImage[i + 2] & 0xFF))
		{
			if (convertToInteger(byImage, i, 2) == OLoggerUSB.TAG_DELAY)
				putInt(byImage, i + 3, getDelay() + (iSamples - iCapacity) * (int) Math.round(getLaunchParameters().getLoggingInterval()), 4);
		}
		return byImage;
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
			return parseImage(null);
		}
		catch (OException e)
		{
			writeLoggingMessage("Reading the image failed: " + e.getMessage());
			m_iLastStatus = e.getStatus();
			return false;
		}
	}

	/**
	 * Parses the samples of the image in m_objResponseData into a new data set: a channel for
	 * each channel of the header, and the battery if it was logged; the first sample at the launch
	 * time plus the delay, one interval apart.
	 */
	protected boolean parseImage(OMessenger objMessenger) throws OException
	{
		ODataSet objDataSet = new ODataSet(this, m_objResponseData);
		int iBits = getSampleSize();
		if (iBits == 0)
			throw new OException(2, 2018, OMessageLibrary.getMessage(2018));
		int iSamples = (int) (((long) m_objResponseData.getResponseLength() - m_iStartOfData) * 8 / iBits);
		int iInterval = (int) Math.round(getLoggingInterval());
		ArrayList<OMeasurement> objMeasurements = new ArrayList<OMeasurement>();
		for (int i = 0; i <= m_objHeaderChannels.size(); i++)
		{
			OChannel objChannel;
			if (i < m_objHeaderChannels.size())
			{
				OSensorChannel c = m_objHeaderChannels.get(i);
				OMeasurementH21 m = createMeasurement(c);
				objChannel = new OChannel(c.getSampleSize(), iBits, i, c.m_iMeasurementType == 1 ? 1 : 0, true, this);
				objChannel.setObjMeasurement(m);
				objChannel.setLongDescription(m.getLongProp() + (c.getLocation().length() > 0 ? ", " + c.getLocation() : "") + ", S/N "
				                              + c.getSerialNumber() + "-" + c.getSubsensorNumber());
				objChannel.setShortDescription(m.getProp());
			}
			else if (getLaunchParameters().getLogBattery())
			{
				objChannel = new OChannel(8, iBits, i, 5, true, this);
				objChannel.setObjMeasurement(new OMVoltage_FlexBattery());
				objChannel.setBattery(true);
				objChannel.setLongDescription("Battery");
				objChannel.setShortDescription("Batt");
			}
			else
				break;
			objChannel.setReal(true);
			objChannel.setUsedInCalculation(true);
			objChannel.getFirstSampleTime().setTimeZone(getCreationDate().getTimeZone());
			objChannel.getFirstSampleTime().setTimeInMillis(getCreationDate().getTimeInMillis() + getDelay() * 1000L);
			objChannel.createDataArray(iSamples);
			objDataSet.getChannels().add(objChannel);
			objMeasurements.add(objChannel.getObjMeasurement());
		}
		objDataSet.getFirstSampleTime().setTimeZone(getCreationDate().getTimeZone());
		objDataSet.getFirstSampleTime().setTimeInMillis(getCreationDate().getTimeInMillis() + getDelay() * 1000L);
		writeLoggingMessage("Parsing " + iSamples + " samples of " + iBits + " bits, interval " + iInterval + " s");

		int[] iTimes = new int[iSamples];
		byte[] byImage = m_objResponseData.getLoggerData();
		try
		{
			for (int iSample = 0; iSample < iSamples; iSample++)
			{
				if (objMessenger != null && objMessenger.getWorkerQuit())
					return false;
				int iBit = m_iStartOfData * 8 + iSample * iBits;
				for (int i = 0; i < objDataSet.getChannels().size(); i++)
				{
					OChannel objChannel = (OChannel) objDataSet.getChannels().get(i);
					objChannel.addSensorDataValue(objMeasurements.get(i).Xfer(new int[] {OSample.intGetXBits(byImage, iBit, objChannel.getBitSize()), 0, 0}));
					iBit += objChannel.getBitSize();
				}
				iTimes[iSample] = iInterval;
			}
		}
		catch (Exception e)
		{
			throw new OException(2, 2042, OMessageLibrary.getMessage(2042));
		}
		for (int i = 0; i < objDataSet.getChannels().size(); i++)
			((OChannel) objDataSet.getChannels().get(i)).setTimeArray(iTimes);
		m_objDataSet = objDataSet;
		return true;
	}

	/** @return the logging interval in seconds */
	public double getLoggingInterval()
	{
		return getLaunchParameters().getLoggingInterval();
	}
}
