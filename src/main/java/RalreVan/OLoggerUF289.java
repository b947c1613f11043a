package RalreVan;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * PRIVATE	<br>
 * <b>About:</b> UF289 (Temp / Light) Logger Device Driver
 * */

public class OLoggerUF289 extends OLoggerUSB
{

   // device specifics
   protected final short LOGGER_DEVICE_ID = 289; // 0x0121
   protected final String LOGGER_PRODUCT_NAME = "HOBO Pd-002 (UA-002-64) Temp/Light";
   protected final String LOGGER_CODE_NAME = "Temp/Light";
   protected final short LOGGER_VERSION_NUMBER = 1;
   protected final short LOGGER_DTF_BEHAVIOR = 8194; // 0x2002
   protected final short LOGGER_DTF_VERSION = 1;

   // Default device settings
   protected final float LOGGER_START_BATTERY = 3.02f;

   // UF289 ONLY
   protected final int LOGGER_BLOCK_SIZE = 64;
   /**
    * 65536 bytes in 64-byte blocks gives m_iLastBlock = 1024.
    */
   protected final int LOGGER_MEMORY_SIZE = 64 * 1024;
   protected final int CFR_SIGNATURE_SIZE = 256;
   /**
    * The channel widths differ: temperature is 10 bits, light and battery are 8 each. That is 26
    * bits per sample in total.
    */
   protected final int UF289_TEMP_CHAN_BITS = 10;
   protected final int UF289_LI_CHAN_BITS = 8;
   protected final int UF289_BATT_CHAN_BITS = 8;
   protected final int BITS_PER_SAMPLE_DFLT = 10;

   /**
    * These offsets also give the bit positions in the enable mask: bit 0 is temperature, bit 1 is
    * light, bit 2 is battery.
    */
   protected final int UF289_TEMP_OFFSET = 0;
   protected final int UF289_LI_OFFSET = 1;
   protected final int UF289_BATT_OFFSET = 2;
   protected final int UF289_CHAN_COUNT = 3;

   protected final int UF289_TEMP_BIT_OFFSET = 0;
   /**
    * This resolves to 0 + 10 = 10, so light occupies bits 10 through 17.
    */
   protected final int UF289_LI_BIT_OFFSET = UF289_TEMP_OFFSET + UF289_TEMP_CHAN_BITS;
   /**
    * 10 + 8 = 18, so the battery occupies bits 18 through 25.
    */
   protected final int UF289_BATT_BIT_OFFSET = UF289_LI_BIT_OFFSET + UF289_LI_CHAN_BITS;

	/**========================================================================================================================

  Default Constructor

/**========================================================================================================================*/	
	
	public OLoggerUF289()
	{
		super();
	}

	/**========================================================================================================================

  Parameter Constructor
  @param      NativeTypeRef  BaseStation Native Object Reference.
  @param      m_ODeviceRef  Logger Device Reference.

/**========================================================================================================================*/	
	public OLoggerUF289(OnsetSystem NativeTypeRef, ODevice m_ODeviceRef)
	{
	   super(NativeTypeRef, m_ODeviceRef);
	   this.initObject(NativeTypeRef, m_ODeviceRef);
	}

/**========================================================================================================================

  initObject     overridden method
  Initialize classes data

/**========================================================================================================================*/
	public void initObject(OnsetSystem NativeTypeRef, ODevice m_ODeviceRef)
	{

		// The parent setup runs first, so the identity and sizes set below are the ones left in
		// place.
		super.initObject(NativeTypeRef, m_ODeviceRef);

		// The reference is stored before getConnection, which receives the same reference.
		this.m_ODeviceRef = m_ODeviceRef;
		getConnection(NativeTypeRef, m_ODeviceRef);

		setMemorySize(LOGGER_MEMORY_SIZE);
		setNativeMemorySize(this.LOGGER_MEMORY_SIZE);

		// set the index to the final memory block...(default 65536 / 64 = 1024)
		m_iLastBlock = (super.getMemorySize() / this.LOGGER_BLOCK_SIZE);

		m_objChannelCollection = new ArrayList(UF289_CHAN_COUNT);
		// The buffer holds the full memory image plus the signature: 65536 + 256 = 65792.
		m_objResponseData = new OResponseData(LOGGER_MEMORY_SIZE + CFR_SIGNATURE_SIZE);

		setProductID(LOGGER_DEVICE_ID);
		// The version comes from the device reference, not LOGGER_VERSION_NUMBER. A null
		// m_ODeviceRef throws NullPointerException here.
		setVersionNumber(m_ODeviceRef.getVersionNumber());

		setManufacturer(new String("Sample Instruments Inc."));
		setProductName(new String(LOGGER_PRODUCT_NAME));
		setDeploymentCount(0);

		setReadDelay(100);

		// sets the date/time that this deployment was created.
		setCreationDate(Calendar.getInstance());

		// get the Timezone:
		TimeZone tz = TimeZone.getDefault();
		// getRawOffset is in milliseconds and leaves out daylight saving. Dividing by 1000 stores
		// seconds, so 3600000 becomes 3600.
		setStartTZOffset(tz.getRawOffset() / 1000);
		// This depends on setCreationDate above, because DST is judged at the creation instant.
		setTZisDST(tz.inDaylightTime(getCreationDate().getTime()));
		setStartTZString(new String(tz.getDisplayName()));

		setDTFBehavior(LOGGER_DTF_BEHAVIOR);
		setDTFVersion(LOGGER_DTF_VERSION);
		setStartBattery(LOGGER_START_BATTERY);

		// Index 2 matches UF289_BATT_OFFSET, and the two must stay equal.
		setBatteryChannel(2);
		
		// Event codes 0 and 1 get coupler text, which fits hasCoupler() returning true.
		this.getEventEntry( (byte) 0x00).setDescription("Coupler Detached");
		this.getEventEntry( (byte) 0x01).setDescription("Coupler Attached");
		
	} // initObject()

	/**========================================================================================================

    setUpChannels

/**========================================================================================================*/
	public int setUpChannels() throws OException
	{

		// Builds temperature, light and battery in offset order. It returns the number built
		// (always 3), not the number enabled.
		int iEnabledChannels = 0;
		int iCounter = 0;
		OChannelTag tag = null;
		
		// A running logger whose header was not recovered is queried directly. Otherwise the
		// enable mask is rebuilt from stored tag data.
		if ((this.isRunning()) && (!wasHeaderRecovered()))
		{
			try
			{
				iEnabledChannels = this.executeGETCHANCommand();
			} catch (Exception e)
			{
				// Any failure of the query is rethrown as OException(2, 2014) with the original
				// message.
				throw new OException(2, 2014, e.getMessage());
			}
		} else
		{
			// for all 3 Channels...
			// use the existing Tag Data to derive the Enabled channels.
			int jj = 1;

			for (int ii = 0; ii < UF289_CHAN_COUNT; ii++)
			{
				// for each channel check the enabled status
				tag = (new OChannelTag());

				// A tag that yields no group data leaves its bit clear, so that channel counts as
				// disabled.
				if (tag.getGroupData(m_objTagDataList.tagData, ii) == true)
				{
					if (tag.isEnabled())
					{
						iEnabledChannels |= jj;
					}
				}
				// Bit ii stands for channel ii. A mask of 0x03 means temperature and light are on
				// and the battery is off.
				jj <<= 1;
			}
		}

		OChannel objChannel;
		boolean fEnabled;

		// The list is cleared so that repeated calls rebuild it rather than append a second set.
		if (m_objChannelCollection.size() > 0)
			m_objChannelCollection.clear();

		// Temperature
		objChannel = new OChannel(UF289_TEMP_CHAN_BITS, 0, UF289_TEMP_OFFSET, 1, ((iEnabledChannels & 0x01) > 0),
				this);
		objChannel.setObjMeasurement(new OMTemp_Thermistor(1024.0, -1));
		objChannel.setLongDescription(objChannel.getMeasurementObj().getLongProp());
		objChannel.setShortDescription(objChannel.getMeasurementObj().getProp());
		// The packed and raw offsets use the same value. Temperature takes bits 0 through 9 of
		// each sample.
		objChannel.setBitOffsetInChanData(UF289_TEMP_BIT_OFFSET);
		objChannel.setRawBitOffset(UF289_TEMP_BIT_OFFSET);
		m_objChannelCollection.add(objChannel);
		iCounter++;

		// Light Intensity
		objChannel = new OChannel(UF289_LI_CHAN_BITS, 0, UF289_LI_OFFSET, 2, ((iEnabledChannels & 0x02) > 0), this);
		objChannel.setObjMeasurement(new OMLightIntensityPendant());
		objChannel.setLongDescription(objChannel.getMeasurementObj().getLongProp());
		objChannel.setShortDescription(objChannel.getMeasurementObj().getProp());
		objChannel.setBitOffsetInChanData(UF289_LI_BIT_OFFSET);
		// Light starts where the 10 temperature bits end.
		objChannel.setRawBitOffset(UF289_LI_BIT_OFFSET);
		m_objChannelCollection.add(objChannel);
		iCounter++;

		// Std battery Channel in Volts
		fEnabled = (iEnabledChannels & 0x04) > 0;
		objChannel = new OChannel(UF289_BATT_CHAN_BITS, 0, UF289_BATT_OFFSET, 5, fEnabled, this);
		objChannel.setObjMeasurement(new OMVoltage_StdBattery());
		objChannel.setLongDescription(objChannel.getMeasurementObj().getLongProp());
		objChannel.setShortDescription(objChannel.getMeasurementObj().getProp());
		objChannel.setBattery(true);
		// The battery starts after temperature and light, at 10 + 8 = 18.
		objChannel.setBitOffsetInChanData(UF289_BATT_BIT_OFFSET);
		objChannel.setRawBitOffset(UF289_BATT_BIT_OFFSET);
		m_objChannelCollection.add(objChannel);
		iCounter++;

		return iCounter;

	} // setupChannels()

/**========================================================================================================================

          constructSensorData
          Creates the external sensor data.
          @return   boolean          True if data was constructed. False otherwise.

/**========================================================================================================================*/
	
	public boolean constructSensorData(DataOutputStream dosNetSensor)
	{
	
		// One sensor record per channel, each a sequence of tagged fields.

		try
		{
			// INTERNAL Temperature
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

			// Light Intensity
			dosNetSensor.writeShort(34838);
			dosNetSensor.writeByte(0);
			dosNetSensor.writeShort(34952);
			dosNetSensor.writeByte(0);
			dosNetSensor.writeShort(34827);
			dosNetSensor.writeByte(1);
			dosNetSensor.writeByte(1);
			dosNetSensor.writeShort(34828);
			dosNetSensor.writeByte(1);
			// The light record differs from the temperature record only in this byte, 0 instead of
			// 1.
			dosNetSensor.writeByte(0);
			dosNetSensor.writeShort(34833);
			dosNetSensor.writeByte(0);

			// INTERNAL Battery
			dosNetSensor.writeShort(34838);
			dosNetSensor.writeByte(0);
			dosNetSensor.writeShort(34952);
			dosNetSensor.writeByte(0);
			dosNetSensor.writeShort(34827);
			dosNetSensor.writeByte(1);
			// The battery has 0 in both flag bytes that are 1 for temperature.
			dosNetSensor.writeByte(0);
			dosNetSensor.writeShort(34828);
			dosNetSensor.writeByte(1);
			dosNetSensor.writeByte(0);
			dosNetSensor.writeShort(34833);
			dosNetSensor.writeByte(0);

		} catch (Exception ec)
		{
			// Bytes written before a failure are not taken back, so a false return may follow a
			// partial record.
			return false;
		}

		// True means all 51 bytes (three 17-byte records) were handed to the stream.
		return true;

	} // constructSensorData()

/**========================================================================================================================
	
          getExternalSensors
          Returns a collection of the external sensor names
          @return     collection    The external sensor name collection.
          
/**========================================================================================================================*/
	public String[] getExternalSensors()
	{
	
		// Java fills a new array with null, so callers get one element, and that element is null.
		String[] astrExternalSensors = new String[1];
	
		return astrExternalSensors;
	
	} // getExternalSensors()

/**========================================================================================================================
	
          getWrapCount
          Returns the temperature wrap count
          @return     short            The temperature wrap count
          
/**========================================================================================================================*/
	public short getWrapCount()
	{
	
		return 0;
	
	} // getWrapCount()


/**========================================================================================================================
	
          Returns true if this device supports or has triggered start
          @return     boolean    True if this device supports triggered start.
          
/**========================================================================================================================*/
	public boolean supportsTriggeredStart()
	{
	
		return true;
	
	} // supportsTriggeredStart()


/**========================================================================================================================

          hasButton
          Returns true if this device has a button
          @return     boolean      True if this device has a button

/**========================================================================================================================*/
	public boolean hasButton()
	{
	   
		return false;
		
	} // hasButton()


/**========================================================================================================================
	
          Returns true if this device has a coupler
          @return     boolean    True if this device has a coupler.
          
/**========================================================================================================================*/
	public boolean hasCoupler()
	{
	
		return true;
	
	} // hasCoupler()


/**========================================================================================================================
	
          Returns true if this device has a led
          @return     boolean    True if this device has a led.
          
/**========================================================================================================================*/
	public boolean hasLED()
	{
	
		return true;
	
	} // hasLED()


/**========================================================================================================================
	
          Returns true if this device has state battery and not continuous
          @return     boolean    True if this device has state battery.
          
/**========================================================================================================================*/
	public boolean hasStateBattery()
	{
	
		return false;
	
	} // hasStateBattery()


/**========================================================================================================================

          realtimeRead
          Realtime reading is not supported by this logger; the messenger is marked complete with error code 3002.

          @param      messenger    The OMessenger object reference that receives the completion state and error code.
          @param      seconds     The number of seconds between readings.
          @return    boolean      Always false.

/**========================================================================================================================*/
	public boolean realtimeRead(OMessenger messenger, int seconds)
	{
	
		messenger.setTaskComplete();
		messenger.setPercentComplete(0);
		messenger.setErrorCode(3002);
		return false;
	
	} // realtimeRead()


/**========================================================================================================================

	isBlinkable
	Returns the blinkable status
	@return		boolean			True if logger is blinkable, false otherwise.

/**========================================================================================================================*/
	public static boolean isBlinkable()
	{
		
		// The method is static, so it hides any parent isBlinkable rather than overriding it. The
		// compile-time type at the call decides which one runs.
		return false;
		
	} // isBlinkable()


	/**========================================================================================================================

          hasAlarmChannels
          Returns true if this logger supports alarm channels (a channel with alarm symbols).
          @return     boolean       True if logger supports alarm channels.

/**========================================================================================================================*/
   public boolean hasAlarmChannels()
   {
   	
   	return false;
   }
	
	
/**========================================================================================================================

          isASCIIRDSupported
          Returns true if this device supports ASCII read data.
          @return     boolean    True if this device supports ASCII read data.

/**========================================================================================================================*/
	public boolean isASCIIRDSupported()
	{

		return true;

	} // isASCIIRDSupported()

} // OLoggerUF289
