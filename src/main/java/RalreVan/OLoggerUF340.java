package RalreVan;

import java.io.DataOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.logging.Level;

//class for HOBO UA-004-64 G-Force logger

public class OLoggerUF340 extends OLoggerUSB
{
	//product data
	protected final short LOGGER_DEVICE_ID = 340;
	protected final String LOGGER_PRODUCT_NAME = "HOBO UA-004-64 G Force";
	protected final short LOGGER_VERSION_NUMBER = 1;

	//default operational parameters
	protected final short LOGGER_DTF_BEHAVIOR = 0x2002;
	protected final short LOGGER_DTF_VERSION  = 0x0001;
	protected final float LOGGER_START_BATTERY = 3.02f;

	//memory data
	protected final int LOGGER_BLOCK_SIZE = 64;
	/**
	 * 64 KB: 65536 bytes, or 1024 blocks of 64 bytes.
	 */
	protected final int LOGGER_MEMORY_SIZE = 64 * 1024;

	//CFR 21 signature data
	protected final int CFR_SIGNATURE_SIZE = 256;
	
	//EEPROM data
	protected final int EEPROM_MEMORY_SIZE = 64;
	protected final int EEPROM_READ_BLOCK_COUNT = 1;
	

	//const shorts to reference channel offsets in the sample buffer
	protected final int UF340_XAXIS_OFFSET  = 0;
	protected final int UF340_YAXIS_OFFSET  = 1;
	protected final int UF340_ZAXIS_OFFSET  = 2;
	protected final int UF340_BATT_OFFSET  = 3;

	protected final int UF340_OFFSET_COUNT  = 4;

	//channel bit data
	protected final int UF340_XAXIS_CHAN_BITS  = 8;
	protected final int UF340_YAXIS_CHAN_BITS  = 8;
	protected final int UF340_ZAXIS_CHAN_BITS  = 8;
	protected final int UF340_BATT_CHAN_BITS  = 8;

	protected final int UF340_XAXIS_BIT_OFFSET  = 0;
	protected final int UF340_YAXIS_BIT_OFFSET  = 8;
	protected final int UF340_ZAXIS_BIT_OFFSET  = 16;
	/**
	 * Four 8-bit fields packed back to back: X in bits 0-7, Y in 8-15, Z in 16-23 and battery in
	 * 24-31, 32 bits per sample.
	 */
	protected final int UF340_BATT_BIT_OFFSET  = 24;

	/**
	 * Passed to every tilt measurement. It is the same 3 given as the range of the +/- 3g
	 * acceleration measurements.
	 */
	protected final int UF340_GAIN_VALUE = 3;

	/**
	 * Bytes the EEPROM record adds to the header: 2-byte tag 0x8858 + 1 length byte + 64 data
	 * bytes = 67.
	 */
	protected final int EEPROM_HEADER_SIZE = 67;
	
	public OLoggerUF340()
	{
		super();
	}
	
	//this function creates the ODevice class and sets the many instance variable to their correct values
	public OLoggerUF340(OnsetSystem ONSTSystem, ODevice objCreatedDevice)
	{
		super(ONSTSystem, objCreatedDevice);
		initObject(ONSTSystem, objCreatedDevice);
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
		// Reads back the size set just above: 65536 / 64 = 1024 blocks.
		m_iLastBlock = (super.getMemorySize() / LOGGER_BLOCK_SIZE);
		
		// Initial capacity only. setUpChannels adds eight channels and the list grows as needed.
		m_objChannelCollection = new ArrayList<OChannel>(UF340_OFFSET_COUNT + 2);
		// 256-byte signature plus all of memory: 256 + 65536 = 65792 bytes.
		m_objResponseData = new OResponseData( CFR_SIGNATURE_SIZE + LOGGER_MEMORY_SIZE );

		//setting our instance variable default values
		setProductID(LOGGER_DEVICE_ID);
		setVersionNumber(LOGGER_VERSION_NUMBER);
		setManufacturer(new String("Example Instruments Inc."));
		setProductName(new String(LOGGER_PRODUCT_NAME));
		
		//setting logger values
		setDeploymentCount(0);
		setReadDelay(100);
		
		//TIME GENERATION DATA
		setCreationDate(Calendar.getInstance());
		TimeZone TZ = TimeZone.getDefault();
		setStartTZOffset(TZ.getRawOffset() / 1000); //raw offset is in milliseconds, stored in seconds
		// Uses the creation date, so this must run after setCreationDate.
		setTZisDST(TZ.inDaylightTime(getCreationDate().getTime()));
		setStartTZString (new String(TZ.getDisplayName()));
		//END TIME GENERATION DATA
		
		setDTFBehavior(LOGGER_DTF_BEHAVIOR);
		setDTFVersion(LOGGER_DTF_VERSION);
		setStartBattery(LOGGER_START_BATTERY);
		
		// The battery is channel index 3, the fourth channel setUpChannels adds.
		setBatteryChannel(UF340_BATT_OFFSET);
		
		//describe the coupler events
		getEventEntry((byte) 0).setDescription("Coupler Detached");
		getEventEntry((byte) 1).setDescription("Coupler Attached");
	}

	public int setUpChannels() throws OException
	{
		int iChannelMask = 0;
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
			for (int iLoop = 0, iChannelPos = 1; iLoop < UF340_OFFSET_COUNT; iLoop++, iChannelPos <<= 1)
			{
				objChanTag = new OChannelTag();
				// Channel i sets bit 1 << i: X 0x1, Y 0x2, Z 0x4, battery 0x8. A tag that can't be
				// read or is disabled leaves its bit clear.
				if ((objChanTag.getGroupData(m_objTagDataList.tagData, iLoop)) && (objChanTag.isEnabled()))
				{
					iChannelMask |= iChannelPos;
				}
			}//end for
		}//end else

		//just in case
		if (m_objChannelCollection.size() > 0)
			m_objChannelCollection.clear();

		//X AXIS ACCELERATION CHANNEL
		objTempChannel =  new OChannel(UF340_XAXIS_CHAN_BITS, 			//iBitCount
										0, 								//iAveraging
										UF340_XAXIS_OFFSET, 			//iChanIndex
										30,				//iOffsetTagIndex : 30
										((iChannelMask & 0x1)>0), 		//bEnabled
										this);							//objOwner

		//we make this a real channel
		objTempChannel.setObjMeasurement(new OMAcceleration("X-Axis Acceleration (+/- 3g)", "X Accel", Math.pow(2.0, UF340_XAXIS_CHAN_BITS), 3));
		objTempChannel.setBitOffsetInChanData(UF340_XAXIS_BIT_OFFSET);
		objTempChannel.setRawBitOffset(UF340_XAXIS_BIT_OFFSET);
		//add to collection
		m_objChannelCollection.add(objTempChannel);

		//Y AXIS ACCELERATION CHANNEL
		objTempChannel =  new OChannel(UF340_YAXIS_CHAN_BITS, 			//iBitCount
										0,								//iAveraging
										UF340_YAXIS_OFFSET,				//iChanIndex
										31,				//iOffsetTagIndex : 31
										((iChannelMask & 0x2)>0),		//bEnabled
										this);							//objOwner

		//we make this a real channel
		objTempChannel.setObjMeasurement(new OMAcceleration("Y-Axis Acceleration (+/- 3g)", "Y Accel", Math.pow(2.0, UF340_YAXIS_CHAN_BITS), 3));
		objTempChannel.setBitOffsetInChanData(UF340_YAXIS_BIT_OFFSET);
		objTempChannel.setRawBitOffset(UF340_YAXIS_BIT_OFFSET);
		//add to collection
		m_objChannelCollection.add(objTempChannel);

		//Z AXIS ACCELERATION CHANNEL
		objTempChannel =  new OChannel(UF340_ZAXIS_CHAN_BITS, 			//iBitCount
										0,								//iAveraging
										UF340_ZAXIS_OFFSET,				//iChanIndex
										32,				//iOffsetTagIndex : 32
										((iChannelMask & 0x4)>0), 		//bEnabled
										this);							//objOwner

		//we make this a real channel
		objTempChannel.setObjMeasurement(new OMAcceleration("Z-Axis Acceleration (+/- 3g)", "Z Accel", Math.pow(2.0, UF340_ZAXIS_CHAN_BITS), 3));
		objTempChannel.setBitOffsetInChanData(UF340_ZAXIS_BIT_OFFSET);
		objTempChannel.setRawBitOffset(UF340_ZAXIS_BIT_OFFSET);
		//add to collection
		m_objChannelCollection.add(objTempChannel);

		//BATTERY CHANNEL
		objTempChannel =  new OChannel(UF340_BATT_CHAN_BITS, 			//iBitCount
										0,								//iAveraging
										UF340_BATT_OFFSET,				//iChanIndex
										5,				//iOffsetTagIndex : 5
										((iChannelMask & 0x8)>0), 		//bEnabled
										this);							//objOwner
		//battery tag is NOT a virtual channel
		objTempChannel.setObjMeasurement(new OMVoltage_StdBattery());
		objTempChannel.setLongDescription(objTempChannel.getMeasurementObj().getLongProp());
		objTempChannel.setShortDescription(objTempChannel.getMeasurementObj().getProp());
		objTempChannel.setBattery(true);
		objTempChannel.setBitOffsetInChanData(UF340_BATT_BIT_OFFSET);
		objTempChannel.setRawBitOffset(UF340_BATT_BIT_OFFSET);
		//add to collection
		m_objChannelCollection.add(objTempChannel);

		//X AXIS POSITION CHANNEL
		objTempChannel =  new OChannel(12,								//iBitCount
										0,								//iAveraging
										UF340_XAXIS_OFFSET,			//iChanIndex
										36,				//iOffsetTagIndex : 36
										((iChannelMask & 0x1) > 0) && ((iChannelMask & 0x02) > 0) && ((iChannelMask & 0x04) > 0),	//bEnabled
										this);							//objOwner
		//set this to be a virtual channel and create a real measurement
		objTempChannel.setReal(false);
		// Derived from the X, Y and Z samples named here. It is enabled only when all three axis
		// bits (0x7) are set in the mask.
		objTempChannel.addSecondaryChannelIndex(UF340_XAXIS_OFFSET);
		objTempChannel.addSecondaryChannelIndex(UF340_YAXIS_OFFSET);
		objTempChannel.addSecondaryChannelIndex(UF340_ZAXIS_OFFSET);
		// 2^8 = 256 counts, the resolution of each 8-bit axis sample it combines.
		objTempChannel.setObjMeasurement(new OMUnitVector(Math.pow(2.0, UF340_XAXIS_CHAN_BITS), 3));
		objTempChannel.setLongDescription(objTempChannel.getMeasurementObj().getLongProp());
		objTempChannel.setShortDescription(objTempChannel.getMeasurementObj().getProp());
		//add to collection
		m_objChannelCollection.add(objTempChannel);

		//X AXIS ROTATION CHANNEL
		objTempChannel =  new OChannel(12,								//iBitCount
										0,								//iAveraging
										UF340_XAXIS_OFFSET,			//iChanIndex
										33,				//iOffsetTagIndex : 33
										((iChannelMask & 0x1) > 0) && ((iChannelMask & 0x02) > 0) && ((iChannelMask & 0x04) > 0),	//bEnabled
										this);							//objOwner
		//set this to be a virtual channel and create a real measurement
		objTempChannel.setReal(false);
		objTempChannel.addSecondaryChannelIndex(UF340_XAXIS_OFFSET);
		objTempChannel.addSecondaryChannelIndex(UF340_YAXIS_OFFSET);
		objTempChannel.addSecondaryChannelIndex(UF340_ZAXIS_OFFSET);
		// The last argument 0, 1 or 2 pairs with the X, Y or Z tilt label. All three tilt channels
		// use gain 3 and read the same three axis samples.
		objTempChannel.setObjMeasurement(new OMRotation("X-Axis Tilt", "X Tilt", UF340_GAIN_VALUE, 0));
		objTempChannel.setLongDescription(objTempChannel.getMeasurementObj().getLongProp());
		objTempChannel.setShortDescription(objTempChannel.getMeasurementObj().getProp());
		//add to collection
		m_objChannelCollection.add(objTempChannel);

		//Y AXIS ROTATION CHANNEL
		objTempChannel =  new OChannel(12,								//iBitCount
										0,								//iAveraging
										0,							//iChanIndex
										34,				//iOffsetTagIndex : 34
										((iChannelMask & 0x1) > 0) && ((iChannelMask & 0x02) > 0) && ((iChannelMask & 0x04) > 0),	//bEnabled
										this);							//objOwner
		//set this to be a virtual channel and create a real measurement
		objTempChannel.setReal(false);
		objTempChannel.addSecondaryChannelIndex(UF340_XAXIS_OFFSET);
		objTempChannel.addSecondaryChannelIndex(UF340_YAXIS_OFFSET);
		objTempChannel.addSecondaryChannelIndex(UF340_ZAXIS_OFFSET);
		objTempChannel.setObjMeasurement(new OMRotation("Y-Axis Tilt", "Y Tilt", UF340_GAIN_VALUE, 1));
		objTempChannel.setLongDescription(objTempChannel.getMeasurementObj().getLongProp());
		objTempChannel.setShortDescription(objTempChannel.getMeasurementObj().getProp());
		//add to collection
		m_objChannelCollection.add(objTempChannel);
		
		//Z AXIS ROTATION CHANNEL
		objTempChannel =  new OChannel(12,								//iBitCount
										0,								//iAveraging
										0,							//iChanIndex
										35,				//iOffsetTagIndex : 35
										((iChannelMask & 0x1) > 0) && ((iChannelMask & 0x02) > 0) && ((iChannelMask & 0x04) > 0),	//bEnabled
										this);							//objOwner
		//set this to be a virtual channel and create a real measurement
		objTempChannel.setReal(false);
		objTempChannel.addSecondaryChannelIndex(UF340_XAXIS_OFFSET);
		objTempChannel.addSecondaryChannelIndex(UF340_YAXIS_OFFSET);
		objTempChannel.addSecondaryChannelIndex(UF340_ZAXIS_OFFSET);
		objTempChannel.setObjMeasurement(new OMRotation("Z-Axis Tilt", "Z Tilt", UF340_GAIN_VALUE, 2));
		objTempChannel.setLongDescription(objTempChannel.getMeasurementObj().getLongProp());
		objTempChannel.setShortDescription(objTempChannel.getMeasurementObj().getProp());
		//add to collection
		m_objChannelCollection.add(objTempChannel);
		
		// Always 8, four sampled channels plus four derived ones, whether or not they are enabled.
		return(UF340_OFFSET_COUNT + 4);
	}

	 public boolean deviceSpecificPostLaunch()
	{
		 return true;
	}

    /**
     * Four entries in channel order. The three axis entries are identical, while the battery entry
     * writes 0 as the second byte after both 0x880B and 0x880C. Returns false if a write throws.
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
			data.writeByte(1);
			data.writeShort(0x8811);
			data.writeByte(0);

			//second sensor entry
			data.writeShort(0x8816);
			data.writeByte(0);
			data.writeShort(0x8888);
			data.writeByte(0);
			data.writeShort(0x880B);
			data.writeByte(1);
			data.writeByte(1);
			data.writeShort(0x880C);
			data.writeByte(1);
			data.writeByte(1);
			data.writeShort(0x8811);
			data.writeByte(0);

			//third sensor entry
			data.writeShort(0x8816);
			data.writeByte(0);
			data.writeShort(0x8888);
			data.writeByte(0);
			data.writeShort(0x880B);
			data.writeByte(1);
			data.writeByte(1);
			data.writeShort(0x880C);
			data.writeByte(1);
			data.writeByte(1);
			data.writeShort(0x8811);
			data.writeByte(0);

			//fourth sensor entry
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

    public String[] getExternalSensors()
    {
        String[] retval = new String[1];
        return retval;
    }
    
    public short getWrapCount()
    {
        return 0;
    }

    public boolean supportsTriggeredStart()
   	{
   		return true;
   	}

    public boolean hasButton()
    {
    	return false;
    }

    public boolean hasCoupler()
    {
    	return true;
    }

    public boolean hasLED()
    {
    	return true;
    }

    public boolean hasStateBattery()
    {
    	return false;
    }
    
    public boolean hasEventOrStateChannels()
    {
    	return false;
    }
    
    public boolean hasAlarmChannels()
    {
    	return false;
    }
    
    public boolean isASCIIRDSupported()
    {
    	return true;
    }

    /**
     * Writes three records, each a tag, a length byte and a value. I/O and EEPROM failures are
     * printed, not rethrown, and false is returned, since a failed call can leave a partial
     * record.
     */
    public boolean deviceSpecificSerialize(DataOutputStream data) throws OException
	{
		try
		{
			//write a four byte setting
		    data.writeShort(0x8859);
			data.writeByte(4);
			data.writeInt(0x3);

			//write the device EEPROM data
		    data.writeShort(0x8858);
		    // Length byte 64. readEEPROMData returns exactly that many bytes.
		    data.writeByte(EEPROM_MEMORY_SIZE);
			data.write(readEEPROMData(), 0, EEPROM_MEMORY_SIZE);	//this is our serialized data

			//write a logging interval code
			data.writeShort(0x885A);
			data.writeByte(4);
			// Sub-second intervals write divisor 100 and all others write 1. For example 0.5 s
			// writes 100 and 2 s writes 1.
			if (getLaunchParameters().getLoggingInterval() < 1.0)
				data.writeInt(getPossibleIntervalDivisors()[1]);
			else
				data.writeInt(getPossibleIntervalDivisors()[0]);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return(false);
		}
		catch (OException e)
		{
			e.printStackTrace();
			return(false);
		}
		
		return(true);
	}
    
    public boolean realtimeRead(OMessenger messenger, int operationCode)
   	{
   		//set messenger information
		messenger.setTaskComplete();
		messenger.setPercentComplete(0);
		messenger.setErrorCode(3002);	//unsupported action
		return false;
   	}
    
    /**
     * Gives the channel as many decimal places as its event step value shows. If building the
     * pattern fails, the previous pattern and decimals are put back.
     */
    public void calculateRoundingPattern(OChannel channel)
	{
        //save of format and decimals
        String sSaveFormat = channel.getObjMeasurement().getCurrentDisplayFormat();
        double dblSaveDec = channel.getObjMeasurement().getNumDecPlaces();

        //save off the current step size , convert it to a string to determine the zeroes after the decimal place
        String sCurrentStepSize = null;
        int iDecimalPlaceCount = 0;
        boolean bPastDecimal = false;
        try
        {
            //get the step size from the channel and format it as text
            double dblCurrentStepSize = channel.getEventStepValue();
            // Allows up to ten fractional digits and drops trailing zeros: 0.25 becomes "0.25" and
            // 2.0 becomes "2".
            DecimalFormat DF = new DecimalFormat("#.##########");
            sCurrentStepSize = DF.format(dblCurrentStepSize);

            //go through the string of the step size and determine the number of places after the decimal marker
            for (int iCount = 0;iCount < sCurrentStepSize.length();iCount++)
            {
                if (bPastDecimal)
                    iDecimalPlaceCount++;
                // Compared with the separator of this same DecimalFormat, so the count also holds
                // in locales that use a comma.
                if (sCurrentStepSize.charAt(iCount) == DF.getDecimalFormatSymbols().getDecimalSeparator())
                    bPastDecimal = true;
            }
        }
        catch (Exception e2)
        {
            // Any failure falls back to two decimal places.
            iDecimalPlaceCount = 2;
        }

        //iDecimalPlaceCount gives the number of places after the decimal that we need on our format string
        try
        {
            String sDecimalFormat = new String("#,##0.");
            String sNegativeFormat = new String("-#,##0.");
            String sDecimalPlaces = new String(".");

            // For 2 places this builds "#,##0.00;-#,##0.00" and ".01", so the decimals value
            // becomes 0.01.
            for (int iCount = 0;iCount < iDecimalPlaceCount;iCount++)
            {
                sDecimalFormat = sDecimalFormat + "0";
                sNegativeFormat = sNegativeFormat + "0";
                if (iCount == iDecimalPlaceCount - 1)
                    sDecimalPlaces = sDecimalPlaces + "1";
                else
                    sDecimalPlaces = sDecimalPlaces + "0";
            }//end for

            //assemble the pattern
            String sFormatPattern = sDecimalFormat + ";" + sNegativeFormat;

            channel.getObjMeasurement().setDisplayFormat(sFormatPattern);
            // With zero places the string is just "." and parseDouble throws. The catch then
            // restores both saved values, undoing the format set just above.
            channel.getObjMeasurement().setNumDecPlaces(Double.parseDouble(sDecimalPlaces));

        } catch (Exception e) {
            channel.getObjMeasurement().setDisplayFormat(sSaveFormat);
            channel.getObjMeasurement().setNumDecPlaces(dblSaveDec);
        }//end try
    }

	public static boolean isBlinkable()
	{
		return false;
	}
	
	public byte[] readEEPROMData() throws OException
	{
		byte[] byEEPROMData = new byte[EEPROM_MEMORY_SIZE];
		
		getOnsetSystem().writeLoggingMessage(Level.FINER, "Reading EEPROM data from EEPROM");
		
		try
		{
			// Reads EEPROM block 0 and keeps the first 64 response bytes. A false result or any
			// exception, including the throw below, ends as OException 2/1010.
			if (executeEEREADCommand(0))
				System.arraycopy(m_byResponse, 0, byEEPROMData, 0, EEPROM_MEMORY_SIZE);
			else
				throw new OException(2, 1010, OMessageLibrary.getMessage(1010));	//unable to read EEPROM
		}
		catch (Exception e)
		{
			throw new OException(2, 1010, OMessageLibrary.getMessage(1010));
		}
		
		return(byEEPROMData);
	}
	
	public boolean isFastLoggingSupported()
	{
		return true;
	}

	/**
	 * Index 0 (1) serves intervals of a second or more and index 1 (100) serves sub-second
	 * intervals, as deviceSpecificSerialize picks them.
	 */
	public int[] getPossibleIntervalDivisors()
	{
		int iArray[] = new int[2];
	
		iArray[0] = 1;
		iArray[1] = 100;
		
		return(iArray);
	}
	
	public double getMinimumStatusInterval()
	{
		return(0.1);
	}

	public int getPotentialHeaderSize()
	{
		int iHeaderSize = 0;
		
		try
		{
			// If the parent count fails it is treated as 0, and the result is then just 67.
			iHeaderSize = super.getPotentialHeaderSize();
		}
		catch (Exception e)
		{
		}
		
		iHeaderSize += EEPROM_HEADER_SIZE;
		
		return(iHeaderSize);
	}
} /* OLoggerUF340 */
