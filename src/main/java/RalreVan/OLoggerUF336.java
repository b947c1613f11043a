package RalreVan;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

//class for HOBO U12-015 HiTemp Sensirion logger

public class OLoggerUF336 extends OLoggerUSB
{
	//product data
	protected final short LOGGER_DEVICE_ID = 336;	//product ID 0x0150
	protected final String LOGGER_MFG_NAME = "Example Instruments Inc.";
	protected final String LOGGER_PRODUCT_NAME = "HOBO U12-015 HiTemp Sensirion";
	protected final short LOGGER_VERSION_NUMBER = 1;

	//default operational parameters
	protected final short LOGGER_DTF_BEHAVIOR = 0x2002;
	protected final short LOGGER_DTF_VERSION  = 0x0001;
	protected final float LOGGER_START_BATTERY = 3.02f;

	//memory data
	protected final int LOGGER_BLOCK_SIZE = 64;
	/**
	 * 64 KB of logger memory: 65536 bytes, which at 64 bytes per block gives 1024 blocks.
	 */
	protected final int LOGGER_MEMORY_SIZE = 64 * 1024;

	//CFR 21 signature data
	protected final int CFR_SIGNATURE_SIZE = 256;

	/**
	 * Temperature samples are 12 bits, so the thermistor measurement gets 2^12 = 4096 counts.
	 */
	protected final int BITS_PER_SAMPLE_DFLT = 12;

	//const shorts to reference channel offsets in the sample buffer

	protected final int UF336_TEMP_OFFSET  = 0;
	protected final int UF336_BATT_OFFSET  = 1;
	protected final int UF336_CHAN_COUNT = 2;

	protected final int UF336_TEMP_BIT_OFFSET  = 0x0000;
	/**
	 * Battery bits start at 12 (0x0C), right after the 12-bit temperature sample in bits 0 to 11.
	 */
	protected final int UF336_BATT_BIT_OFFSET  = 0x000C;

	//Control Voltages.

	protected final double DEAD_BATTERY_VOLTAGE = 3.1;
	/**
	 * Dead and low share 3.1 V, so getBatteryState reports low only for a reading of exactly 3.1.
	 */
	protected final double LOW_BATTERY_VOLTAGE  = 3.1;
	protected final double FULL_BATTERY_VOLTAGE = 3.6;

	public OLoggerUF336()
	{
		super();
		setBatteryType((byte) 2);
	}

	//this function creates the ODevice class and sets the many instance variable to their correct values
	public OLoggerUF336(OnsetSystem ONSTSystem, ODevice objCreatedDevice)
	{
		super(ONSTSystem, objCreatedDevice);
		initObject(ONSTSystem, objCreatedDevice);
		setBatteryType((byte) 2);	//Tadiran battery
	}

	//set the instance variable, create the ODevice connection, and set the log parameters

	public void initObject(OnsetSystem ONSTSystem, ODevice objCreatedDevice)
	{
		//put in a place we can get at it without access to the constructor
		super.initObject(ONSTSystem, objCreatedDevice);
		m_ODeviceRef = objCreatedDevice;

		//Get the DeviceConnection class for the objCreatedDevice.
		getConnection(ONSTSystem, objCreatedDevice);

		setMemorySize(LOGGER_MEMORY_SIZE);
		setNativeMemorySize(LOGGER_MEMORY_SIZE);
		// Reads back the size set just above, so it must follow setMemorySize: 65536 / 64 = 1024.
		m_iLastBlock = (super.getMemorySize() / LOGGER_BLOCK_SIZE);

		m_objChannelCollection = new ArrayList<OChannel>(6);
		// Room for the 256-byte signature plus all of memory: 256 + 65536 = 65792 bytes.
		m_objResponseData = new OResponseData(CFR_SIGNATURE_SIZE + LOGGER_MEMORY_SIZE);

		//giving our instance variable default values
		setProductID(LOGGER_DEVICE_ID);
		setVersionNumber(LOGGER_VERSION_NUMBER);
		setManufacturer(new String(LOGGER_MFG_NAME));
		setProductName(new String(LOGGER_PRODUCT_NAME));

		//setting logger values
		setDeploymentCount(0);
		setReadDelay(100);

		//TIME GENERATION DATA
		setCreationDate(Calendar.getInstance());
		TimeZone TZ = TimeZone.getDefault();
		setStartTZOffset(TZ.getRawOffset() / 1000); //raw offset is in milliseconds, stored in seconds
		// Uses the creation date, so this must run after setCreationDate. DST is kept apart from
		// the raw offset above, which never includes it.
		setTZisDST(TZ.inDaylightTime(getCreationDate().getTime()));
		setStartTZString (new String(TZ.getDisplayName()));
		//END TIME GENERATION DATA

		setDTFBehavior(LOGGER_DTF_BEHAVIOR);
		setDTFVersion(LOGGER_DTF_VERSION);
		setStartBattery(LOGGER_START_BATTERY);

		// The battery is channel index 1, matching the order in which setUpChannels adds channels.
		setBatteryChannel(UF336_BATT_OFFSET);


	}

	protected double getDeadBatteryVoltage()
	{
	    return DEAD_BATTERY_VOLTAGE;
	}

	 protected double getLowBatteryVoltage()
	{
	    return LOW_BATTERY_VOLTAGE;
	}

	protected double getFullBatteryVoltage()
	{
	    return FULL_BATTERY_VOLTAGE;
	}
	public boolean isBatteryFieldReplaceable()
	{
		return false;
	}

	public int setUpChannels() throws OException
	{
		int iChannelMask = 0;
		int iValidChannelCount = 0;
		OChannel objTempChannel = null;
		OChannelTag objChanTag = null;

		//is a session running
		if (isRunning() && !wasHeaderRecovered())
		{
			//running session: ask the device for the enabled channels
			try
			{
				iChannelMask = executeGETCHANCommand();
			}
			catch (Exception e)
			{
				// Any failure of the channel query surfaces as OException 2/2014 carrying the
				// original message.
				throw new OException(2, 2014, e.getMessage());
			}//end try
		}
		else
		{
			//no running session or header recovered
			//build the channel mask from the tag data
			for (int iLoop = 0, iChannelPos = 1; iLoop < UF336_CHAN_COUNT; iLoop++, iChannelPos <<= 1)
			{
				objChanTag = new OChannelTag();
				// Channel i sets bit 1 << i, so temperature is 0x01 and battery is 0x02. A tag
				// that can't be read or is disabled leaves its bit clear.
				if ((objChanTag.getGroupData(m_objTagDataList.tagData, iLoop)) && (objChanTag.isEnabled()))
				{
					iChannelMask |= iChannelPos;
				}
			}//end for
		}//end else

		//just in case
		if (m_objChannelCollection.size() > 0)
			m_objChannelCollection.clear();

		//TEMP CHANNEL
		objTempChannel =  new OChannel(BITS_PER_SAMPLE_DFLT,				//iBitCount
										0,									//iAveraging
										UF336_TEMP_OFFSET,					//iChanIndex
										1,				//iOffsetTagIndex : 1
										((iChannelMask & 0x01)>0),			//bEnabled
										this);								//objOwner
		objTempChannel.setObjMeasurement(new OMTemp_Thermistor(Math.pow(2.0, BITS_PER_SAMPLE_DFLT), 5));
		objTempChannel.setLongDescription(objTempChannel.getMeasurementObj().getLongProp());
		objTempChannel.setShortDescription(objTempChannel.getMeasurementObj().getProp());
		objTempChannel.setBitOffsetInChanData(UF336_TEMP_BIT_OFFSET);
		objTempChannel.setRawBitOffset(UF336_TEMP_BIT_OFFSET);
		//add to collection
		m_objChannelCollection.add(objTempChannel);

		//BATTERY CHANNEL
		objTempChannel =  new OChannel(8, 									//iBitCount
										0,									//iAveraging
										UF336_BATT_OFFSET,					//iChanIndex
										5,				//iOffsetTagIndex : 5
										((iChannelMask & 0x02)>0),			//bEnabled
										this);								//objOwner
		//battery tag is NOT a virtual channel
		objTempChannel.setObjMeasurement(new OMVoltage_TadiranBattery());
		objTempChannel.setShortDescription(objTempChannel.getMeasurementObj().getProp());
		objTempChannel.setBattery(true);	//good for arming and launch
		objTempChannel.setBitOffsetInChanData(UF336_BATT_BIT_OFFSET);
		objTempChannel.setRawBitOffset(UF336_BATT_BIT_OFFSET);
		//add to collection
		m_objChannelCollection.add(objTempChannel);

		// Always 2, the number of channels built, whether or not they are enabled.
		return(UF336_CHAN_COUNT);
	}

	/**
	 * Writes one entry per channel, temperature then battery. The two entries differ only in the
	 * second byte after 0x880B. Returns false if any write throws, and bytes already written stay
	 * in the stream.
	 */
	public boolean constructSensorData(DataOutputStream data)
	{
		try
		{
			//first sensor entry
			//uint16 - container type, then unsigned char offset fields
			data.writeShort(0x8816);
			data.writeByte(0);

			data.writeShort(0x8888);
			data.writeByte(0);

			data.writeShort(0x880B);
			data.writeByte(1);
			data.writeByte(1);

			data.writeShort(0x880C);
			data.writeByte(1);
			data.writeByte(0);

			data.writeShort(0x8811);
			data.writeByte(0);

			//second sensor entry
			data.writeShort(0x8816);
			data.writeByte(0);

			data.writeShort(0x8888);
			data.writeByte(0);

			data.writeShort(0x880B);
			data.writeByte(1);
			data.writeByte(0);

			data.writeShort(0x880C);
			data.writeByte(1);
			data.writeByte(0);

			data.writeShort(0x8811);
			data.writeByte(0);
		}
		catch (Exception e)
		{
			return(false);
		}

		return(true);
	}

    public String[] getExternalSensors(){

        // Holds one null entry rather than being empty.
        String[] retval = new String[1];
        return retval;
    }

    public short getWrapCount() {
        return 0;
    }
    
    public boolean supportsTriggeredStart()
    {
    	return false;
    }
    
    public boolean hasButton()
    {
    	return false;
    }
    
    public boolean hasCoupler()
    {
    	return false;
    }
    
    public boolean hasLED()
    {
    	return false;
    }
    
    public static boolean isBlinkable()
    {
    	return false;
    }
    
    public boolean hasStateBattery()
    {
    	return true;
    }
    
    public int getBatteryState()
    {
    	// NaN means no reading was passed, so the voltage is fetched from the device.
    	return getBatteryState(Double.NaN);
    }
    
    public int getBatteryState(double dblChannel)
    {
        double dblUseThis = dblChannel;

        try
        {
            //ask the device for the last value when none was passed
            if (Double.isNaN(dblChannel))
                dblUseThis = getBatteryVoltageLevel();

            //a zero reading gives an unknown state
            if (dblUseThis == 0.0)
                return 4;
            // The negated >= test below sends a NaN reading to dead. Only a reading of exactly 3.1
            // falls through to low.
            if (dblUseThis > DEAD_BATTERY_VOLTAGE)
                return 1;	//ok
            if (!(dblUseThis >= DEAD_BATTERY_VOLTAGE))
                return 3;	//dead
            return 2;	//low
        } catch (Exception e) {
            return 4;
        }//end try
    }

	/**
	 * Not supported here: the task is marked complete with error 3002 and false is returned.
	 */
	public boolean realtimeRead(OMessenger messenger, int operationCode)
	{
		//set messenger information
		messenger.setTaskComplete();
		messenger.setPercentComplete(0);
		messenger.setErrorCode(3002);	//unsupported action
		return false;
	}
}
