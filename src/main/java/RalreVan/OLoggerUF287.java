package RalreVan;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * PRIVATE	<br>
 * <b>About:</b>  UF287A Logger Device driver
 * */

public class OLoggerUF287 extends OLoggerUSB {

	// device specifics
	protected final short LOGGER_DEVICE_ID = 287; 					// 0x011F
	protected final String LOGGER_MFG_NAME = "Sample Instruments Inc.";
	protected final String LOGGER_PRODUCT_NAME = "HOBO U23-003 Temp/Temp";
	protected final short LOGGER_VERSION_NUMBER = 1;
	protected final short LOGGER_DTF_BEHAVIOR = 8194; 				// 0x2002
	protected final short LOGGER_DTF_VERSION = 1;	
	
	// Default device settings
	protected final float LOGGER_START_BATTERY = 3.02f;
	
	// UF287 ONLY
	protected final int LOGGER_BLOCK_SIZE = 64;
	/**
	 * 64 * 1024 = 65536 bytes. In 64-byte blocks that is 1024, the value initObject stores in
	 * m_iLastBlock.
	 */
	protected final int LOGGER_MEMORY_SIZE = (64 * 1024);
	protected final int CFR_SIGNATURE_SIZE = 256;
	protected final int BITS_PER_SAMPLE_DFLT = 12;
	
	/**
	 * These offsets also give the bit positions in the enable mask read by setUpChannels: bit 0 is
	 * Temp 1, bit 1 is Temp 2, bit 2 is battery.
	 */
	protected final int UF287_TEMP1_OFFSET 		= 0;
	protected final int UF287_TEMP2_OFFSET 		= 1;
	protected final int UF287_BATT_OFFSET 		= 2;
	protected final int UF287_CHAN_COUNT		= 3;
	
	/**
	 * The offsets step by BITS_PER_SAMPLE_DFLT (12): 0, 12, 24. setUpChannels builds the battery
	 * channel 8 bits wide, so it fills bits 24 through 31.
	 */
	protected final int UF287_TEMP1_BIT_OFFSET 	= 0;
	protected final int UF287_TEMP2_BIT_OFFSET 	= 12;
	protected final int UF287_BATT_BIT_OFFSET 	= 24;
	
	/* interval configuration constants */
	protected final int MAXIMUM_INTERVAL_COUNT = 8;
	/**
	 * The header adds room for MAXIMUM_INTERVAL_COUNT * INTERVAL_SIZE = 8 * 23 = 184 for interval
	 * records.
	 */
	protected final int INTERVAL_SIZE = 23; 


/**========================================================================================================================

  Default Constructor

/**========================================================================================================================*/
	public OLoggerUF287()
	{
		super();
		
		// This is set after super(), so this value is the one left in place. The parameter
		// constructor sets 3 instead.
		setBatteryType((byte) 2); 
		
	}
	
	
/**========================================================================================================================

  Parameter Constructor
  @param      NativeTypeRef  BaseStation Native Object Reference.
  @param      m_ODeviceRef  Logger Device Reference.

/**========================================================================================================================*/
	public OLoggerUF287(OnsetSystem NativeTypeRef, ODevice m_ODeviceRef)
	{
	   super(NativeTypeRef, m_ODeviceRef);
	   this.initObject(NativeTypeRef, m_ODeviceRef);
	   
	   // This runs after initObject, so nothing set there can replace the battery type.
	   setBatteryType((byte) 3); 
	   
	}

	
/**========================================================================================================================

  initObject     overridden method
  Initialize classes data

/**========================================================================================================================*/
	public void initObject(OnsetSystem NativeTypeRef, ODevice m_ODeviceRef) {
	
		super.initObject(NativeTypeRef, m_ODeviceRef);
	
		// The reference is stored before getConnection, which receives the same reference.
		this.m_ODeviceRef = m_ODeviceRef;
		getConnection(NativeTypeRef, m_ODeviceRef);
	
		setMemorySize(LOGGER_MEMORY_SIZE);
		setNativeMemorySize(LOGGER_MEMORY_SIZE);
	
		// set the index to the final memory block...(default 65536 / 64 = 1024)
		m_iLastBlock = (super.getMemorySize() / LOGGER_BLOCK_SIZE);
	
		// The capacity is an initial size only. setUpChannels clears the list and adds three
		// channels.
		m_objChannelCollection = new ArrayList(4);
		// The buffer holds the full memory image plus the signature: 65536 + 256 = 65792.
		m_objResponseData = new OResponseData(LOGGER_MEMORY_SIZE + CFR_SIGNATURE_SIZE);
	
		// setup data items specific to this driver
		setProductID(LOGGER_DEVICE_ID);
		setVersionNumber(LOGGER_VERSION_NUMBER);
	
		setManufacturer(new String(LOGGER_MFG_NAME));
		setProductName(new String(LOGGER_PRODUCT_NAME));
		setDeploymentCount(0);
	
		setReadDelay(100);
	
		// sets the date/time that this deployment was created.
		setCreationDate(Calendar.getInstance());
	
		// get the Timezone:
		TimeZone tz = TimeZone.getDefault();
		// getRawOffset is in milliseconds and leaves out daylight saving. Dividing by 1000 stores
		// seconds, so -18000000 becomes -18000.
		setStartTZOffset(tz.getRawOffset() / 1000);
		// This must follow setCreationDate, because DST status is taken at the creation instant.
		setTZisDST(tz.inDaylightTime(getCreationDate().getTime()));
		setStartTZString(new String(tz.getDisplayName()));

		setDTFBehavior(LOGGER_DTF_BEHAVIOR);
		setDTFVersion(LOGGER_DTF_VERSION);
		setStartBattery(LOGGER_START_BATTERY);
	
		// Index 2 matches UF287_BATT_OFFSET, and the two must stay equal.
		setBatteryChannel(2);
		
		// Event codes 0 and 1 get coupler text, which fits hasCoupler() returning true.
		this.getEventEntry( (byte) 0x00).setDescription("Coupler Detached");
		this.getEventEntry( (byte) 0x01).setDescription("Coupler Attached");
		
	} // initObject()


/**========================================================================================================

	setUpChannels

/**========================================================================================================*/

	public int setUpChannels()      throws OException {
	
		// Builds Temp 1, Temp 2 and battery in offset order. It returns the number built (always
		// 3), not the number enabled. Each channel carries its own enable flag.
		int iEnabledChannels = 0;
	
		// A running logger whose header was not recovered is queried directly. Otherwise the
		// enable mask is rebuilt from stored tag data.
		if ((this.isRunning()) && (!wasHeaderRecovered()) ) 
		{		
			try
			{
				iEnabledChannels = this.executeGETCHANCommand();
			}
			catch (Exception e)
			{
				// Any failure of the query is rethrown as OException(2, 2014) with the original
				// message.
				throw new OException(2, 2014, e.getMessage());
			}
		} 
		else 
		{
		// for all 3 Channels...
		// use the existing Tag Data to derive the Enabled channels.
			int jj = 1;
	
			for (int ii = 0; ii < UF287_CHAN_COUNT; ii++) 
			{
				// for each channel check the enabled status
				OChannelTag tag = (new OChannelTag());
				// A tag that yields no group data leaves its bit clear, so that channel counts as
				// disabled.
				if (tag.getGroupData(m_objTagDataList.tagData, ii) == true) 
				{
					if (tag.isEnabled()) 
					{
						iEnabledChannels |= jj;
					}
				}
				// Bit ii stands for channel ii. A mask of 0x05 means Temp 1 and battery are on and
				// Temp 2 is off.
				jj <<= 1;
			}
		}
		
		OChannel objChannel;
		boolean fEnabled;
		int iCounter = 0;
		
		// The list is cleared so that repeated calls rebuild it rather than append a second set.
		if (m_objChannelCollection.size() > 0) {
			m_objChannelCollection.clear();
		}
		
		// Temp 1
		objChannel = new OChannel(BITS_PER_SAMPLE_DFLT, 0, UF287_TEMP1_OFFSET, 1, ((iEnabledChannels & 0x01) > 0), this);
		objChannel.setObjMeasurement(new OMTemp_Thermistor());
		objChannel.setLongDescription(objChannel.getMeasurementObj().getLongProp());
		objChannel.setShortDescription(objChannel.getMeasurementObj().getProp());
		// The packed and raw offsets use the same value. A 12-bit sample starting at bit 0
		// occupies bits 0 through 11.
		objChannel.setBitOffsetInChanData(UF287_TEMP1_BIT_OFFSET);
		objChannel.setRawBitOffset(UF287_TEMP1_BIT_OFFSET);
		m_objChannelCollection.add(objChannel);
		iCounter++;
		
		// Temp 2
		objChannel = new OChannel(BITS_PER_SAMPLE_DFLT, 0, UF287_TEMP2_OFFSET, 1, ((iEnabledChannels & 0x02) > 0), this);
		objChannel.setObjMeasurement(new OMTemp_Thermistor());
		objChannel.setLongDescription(objChannel.getMeasurementObj().getLongProp());
		objChannel.setShortDescription(objChannel.getMeasurementObj().getProp());
		objChannel.setBitOffsetInChanData(UF287_TEMP2_BIT_OFFSET);
		objChannel.setRawBitOffset(UF287_TEMP2_BIT_OFFSET);
		m_objChannelCollection.add(objChannel);
		iCounter++;

		// battery Channel in Volts
		fEnabled = (iEnabledChannels & 0x04) > 0;
		// The battery channel is 8 bits wide, not BITS_PER_SAMPLE_DFLT wide.
		objChannel = new OChannel(8, 0, UF287_BATT_OFFSET, 5, fEnabled, this);
		objChannel.setObjMeasurement(new OMVoltage_TadiranBattery());
		objChannel.setLongDescription(objChannel.getMeasurementObj().getLongProp());
		objChannel.setShortDescription(objChannel.getMeasurementObj().getProp());
		objChannel.setBattery(true);
		objChannel.setBitOffsetInChanData(UF287_BATT_BIT_OFFSET);
		objChannel.setRawBitOffset(UF287_BATT_BIT_OFFSET);
		m_objChannelCollection.add(objChannel);
		iCounter++;

		return iCounter;

	} // setupChannels()


/**========================================================================================================================

	constructSensorData
	Creates the external sensor data.
	@return	 boolean		True if data was constructed. False otherwise.
	
/**========================================================================================================================*/
	public boolean constructSensorData(DataOutputStream dosNetSensor) {
		
		// One sensor record per channel, each a sequence of tagged fields.
		
		try {
			
			// Temperature 1
			dosNetSensor.writeShort(34838);
			// Records follow the channel order of setUpChannels. Each is 17 bytes: three fields of
			// a short plus one byte, and two of a short plus two bytes.
			dosNetSensor.writeByte(0);
			dosNetSensor.writeShort(34952);
			dosNetSensor.writeByte(0);
			dosNetSensor.writeShort(34827);
			dosNetSensor.writeByte(1);
			dosNetSensor.writeByte(1);
			dosNetSensor.writeShort(34828);
			dosNetSensor.writeByte(1);
			dosNetSensor.writeByte(1);
			dosNetSensor.writeShort(34833);
			dosNetSensor.writeByte(0);
			
			// Temperature 2
			dosNetSensor.writeShort(34838);
			dosNetSensor.writeByte(0);
			dosNetSensor.writeShort(34952);
			dosNetSensor.writeByte(0);
			dosNetSensor.writeShort(34827);
			dosNetSensor.writeByte(1);
			dosNetSensor.writeByte(1);
			dosNetSensor.writeShort(34828);
			dosNetSensor.writeByte(1);
			dosNetSensor.writeByte(1);
			dosNetSensor.writeShort(34833);
			dosNetSensor.writeByte(0);
			
			// INTERNAL Battery
			dosNetSensor.writeShort(34838);
			dosNetSensor.writeByte(0);
			dosNetSensor.writeShort(34952);
			dosNetSensor.writeByte(0);
			dosNetSensor.writeShort(34827);
			dosNetSensor.writeByte(1);
			// The battery record differs from the temperature records only in this byte, 0 instead
			// of 1.
			dosNetSensor.writeByte(0);
			dosNetSensor.writeShort(34828);
			dosNetSensor.writeByte(1);
			dosNetSensor.writeByte(1);
			dosNetSensor.writeShort(34833);
			dosNetSensor.writeByte(0);
			
		}
		catch (Exception ec) {
			// Bytes written before a failure are not taken back, so a false return may follow a
			// partial record.
			return false;
		}
		
		// True means all 51 bytes (three 17-byte records) were handed to the stream.
		return true;
		
	} // constructSensorData()


/**========================================================================================================================
 
  Returns a collection of the external sensor names
  @return     collection  The external sensor name collection.
  
/**========================================================================================================================*/
	public String[] getExternalSensors()
	{
	  // Java fills a new array with null, so callers get one element, and that element is null.
	  String[] astrExternalSensors = new String[1];   
	   
	  return astrExternalSensors;
	}

   
/**========================================================================================================================

  getWrapCount
   Returns the temperature wrap count
   @return   short         The temperature wrap count
   
/**========================================================================================================================*/
	public short getWrapCount() {
		
		return 0;
		
	}

	
/**========================================================================================================================
 
  Returns true if this device supports or has triggered start
  @return     boolean    True if this device supports triggered start.
  
/**========================================================================================================================*/
	public boolean supportsTriggeredStart() {
		
		return false;
		
	} 


/**========================================================================================================================

  hasButton
   Returns true if this device has a button
   @return   boolean      True if this device has a button

/**========================================================================================================================*/
	public boolean hasButton() {
		
		return false;
		
	}

	
/**========================================================================================================================
 
  Returns true if this device has a coupler
  @return     boolean    True if this device has a coupler.
  
/**========================================================================================================================*/
	public boolean hasCoupler()      {
		
		return true;
		
	}


/**========================================================================================================================
 
  Returns true if this device has a led
  @return     boolean  True if this device has a led.
  
/**========================================================================================================================*/
	public boolean hasLED() {
		
		return false;
		
	}


/**========================================================================================================================
 
  Returns true if this device has state battery and not continuous
  @return   boolean  True if this device has state battery.
  
/**========================================================================================================================*/
	public boolean hasStateBattery() {
		
	 	return true;
	}


/**========================================================================================================================
 
  realtimeRead
  Realtime reading is not supported by this logger; the messenger is marked complete with error code 3002.
 
  @param      messenger    The OMessenger object reference that receives the completion state and error code.
  @param    seconds    The number of seconds between readings.
  @return     boolean     Always false.
  
/**========================================================================================================================*/
	public boolean realtimeRead(OMessenger messenger, int seconds) {
		
		
		messenger.setTaskComplete();
		messenger.setPercentComplete(0);
		messenger.setErrorCode(3002);
		return false;
		
	}


/**========================================================================================================================
 
  Returns the blinkable status
  @return     boolean     True if logger is blinkable, false otherwise.
  
/**========================================================================================================================*/
	public static boolean isBlinkable() {
		
		// The method is static, so it hides any parent isBlinkable rather than overriding it. The
		// compile-time type at the call decides which one runs.
		return false;
		
	}


/**========================================================================================================================
 
  Returns true if this device supports ASCII read data.
  @return     boolean  True if this device supports ASCII read data.
  
/**========================================================================================================================*/
	public boolean isASCIIRDSupported() {
		
		return true;
		
	}


/**========================================================================================================================
 
  getPotentialHeaderSize
  Convenience method that will determine the potential header size for this logger.
  @return     int         The potential header size.
  
/**========================================================================================================================*/
	public int getPotentialHeaderSize() {
		
		int iHeaderSize = 0;
	    
		// If the parent call throws, the base stays 0 and the result is 0 - 7 + 184 = 177.
		try {
			iHeaderSize = super.getPotentialHeaderSize();
		} catch (Exception ec) {
	
		}
	    
		// adjust the base header size and add room for the interval records
		iHeaderSize -= 7;
		// Eight interval records of 23 each add 184. With the 7 removed above, a parent size of
		// 100 becomes 277.
		iHeaderSize += (MAXIMUM_INTERVAL_COUNT * INTERVAL_SIZE);
		
		return iHeaderSize;
		
	} // getPotentialHeaderSize()


/**========================================================================================================================
 
  getMaxIntervals
  Convenience method that returns the maximum number of interval events for this logger.
  @return     int         The maximum number of interval events.
  
/**========================================================================================================================*/
	public int getMaxIntervals() {
    
		// This is the same constant that sizes the interval area in getPotentialHeaderSize, so
		// changing it changes both.
		return MAXIMUM_INTERVAL_COUNT;
		
	}

    
} // OLoggerUF287
