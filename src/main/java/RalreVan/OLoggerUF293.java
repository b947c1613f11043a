package RalreVan;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * This is the device class for the UF293 (TidbiT UTBI-001)
 */
public class OLoggerUF293 extends OLoggerUSB
{
    protected final short LOGGER_DEVICE_ID        = (short) 0x125;
    protected final String LOGGER_MFG_NAME        = "Onset Computer Corporation";
    protected final String LOGGER_PRODUCT_NAME    = "TidbiT UTBI-001 Temp";
    protected final short LOGGER_VERSION_NUMBER   = 0x1;
    protected final short LOGGER_DTF_BEHAVIOR     = 0x2002;
    protected final short LOGGER_DTF_VERSION      = 0x1;
    protected final float LOGGER_START_BATTERY    = 3.02F;
    protected final int LOGGER_BLOCK_SIZE         = 0x40;
    protected final int LOGGER_MEMORY_SIZE        = 0x10000;
    protected final int CFR_SIGNATURE_SIZE        = 0x100;

    
    protected final int UF293_TEMP_CHAN_BITS      = 12;
    protected final int UF293_BATT_CHAN_BITS      = 8;
    protected final int UF293_TEMP_OFFSET         = 0;
    protected final int UF293_BATT_OFFSET         = 1;
    protected final int UF293_CHAN_COUNT          = 2;
    protected final int UF293_TEMP_BIT_OFFSET     = 0;
    protected final int UF293_BATT_BIT_OFFSET     = 12;
    protected final int MAXIMUM_INTERVAL_COUNT    = 8;
    protected final int INTERVAL_SIZE             = 23;

    
    /**
     * Constructor
     */
    public OLoggerUF293 ()
    {
        super();
    }    
    
    /**
     * Constructor
     * 
     * @param system OnsetSystem
     * @param objODevice ODevice
     */
    public OLoggerUF293 (OnsetSystem system, ODevice objODevice)
    {
        super(system, objODevice);
        initObject(system, objODevice);
    }
    
    /**
     * This method is the full constructor
     * 
     * @param system OnsetSystem
     * @param m_ODeviceRef ODevice
     */
    public void initObject(OnsetSystem system, ODevice m_ODeviceRef)
    {
    	super.initObject(system, m_ODeviceRef);
    	
        this.m_ODeviceRef = m_ODeviceRef;
	    getConnection(system,m_ODeviceRef);
        
        // determine the memory size
        setMemorySize(LOGGER_MEMORY_SIZE);
        setNativeMemorySize(LOGGER_MEMORY_SIZE);
        // 65536 / 64 gives 1024 blocks.
        m_iLastBlock = super.getMemorySize() / LOGGER_BLOCK_SIZE;
        
        m_objChannelCollection = new ArrayList<>(UF293_CHAN_COUNT);
        
        // Initialize the response data 
        m_objResponseData = new OResponseData(LOGGER_MEMORY_SIZE + CFR_SIGNATURE_SIZE);
        
        this.setProductID(LOGGER_DEVICE_ID);
        
        // The version comes from the class constant, not from the device's reported version.
        setVersionNumber(LOGGER_VERSION_NUMBER);
        
        setManufacturer(new String(LOGGER_MFG_NAME));
        setProductName(new String(LOGGER_PRODUCT_NAME));
        
        setDeploymentCount(0);
        
        setReadDelay(100);
        
        Calendar creationDate = Calendar.getInstance();
        
        setCreationDate(creationDate);
        
        TimeZone timeZone = TimeZone.getDefault();
        // The raw offset excludes daylight saving and is stored in seconds. DST is recorded
        // separately, as of the creation date.
        setStartTZOffset(timeZone.getRawOffset() / 1000);
        setTZisDST(timeZone.inDaylightTime(this.getCreationDate().getTime()));
        setStartTZString(new String(timeZone.getDisplayName()));
        
        setDTFBehavior(LOGGER_DTF_BEHAVIOR);
        setDTFVersion(LOGGER_DTF_VERSION);
        setStartBattery(LOGGER_START_BATTERY);
        setBatteryChannel(UF293_BATT_OFFSET);
        
        getEventEntry((byte) 0).setDescription("Coupler Detached");
        getEventEntry((byte) 1).setDescription("Coupler Attached");
    }

    /**
     * This method sets up the channels
     * 
     * @throws OException OException
     * @return int
     */
    public int setUpChannels() throws OException
    {
        int nAllChannelsEnabledMask = 0;
        OChannelTag channelTag = null;
        
        // A running logger whose header was not recovered is asked for its live channel mask.
        // Otherwise the mask is built from each channel's stored tag group, with channel n mapping
        // to bit n.
        if (isRunning() && !wasHeaderRecovered())
        {
            try
            {
                nAllChannelsEnabledMask = executeGETCHANCommand();
            }
            catch (Exception e)
            {
                // Any failure of the query is rethrown as OException 2/2014 carrying the original
                // message.
                throw new OException(2, 2014, e.getMessage());
            }
        }
        else
        {
            int channelMask = 1;
            
            for (int nChannel = 0; nChannel < UF293_CHAN_COUNT; nChannel++)
            {
                channelTag = new OChannelTag();
               
                if (channelTag.getGroupData(m_objTagDataList.tagData, nChannel))
                {
                    if (channelTag.isEnabled())
                    {
                        nAllChannelsEnabledMask |= channelMask;
                    }
                }
                
                channelMask = channelMask << 1;
            }
         }
        
        // The list is cleared so that repeated calls rebuild it instead of appending a second pair
        // of channels.
        if(m_objChannelCollection.size() > 0)
            m_objChannelCollection.clear();
        
        OChannel objChannel = null;
        
        int nChannel = nAllChannelsEnabledMask & 1;
        objChannel = new OChannel(UF293_TEMP_CHAN_BITS, UF293_TEMP_OFFSET, 
            UF293_TEMP_OFFSET, 1, nChannel > 0, this);
        // The thermistor uses its default construction, and no alarm settings are applied to this
        // model's channels.
        objChannel.setObjMeasurement(new OMTemp_Thermistor());
        objChannel.setLongDescription(objChannel.getMeasurementObj().getLongProp());
        objChannel.setShortDescription(objChannel.getMeasurementObj().getProp());
        objChannel.setBitOffsetInChanData(UF293_TEMP_BIT_OFFSET);
        objChannel.setRawBitOffset(UF293_TEMP_BIT_OFFSET);
            
        m_objChannelCollection.add(objChannel);
        
        nChannel = nAllChannelsEnabledMask & 2;
        // Battery samples take 8 bits starting at bit 12, right after the 12-bit temperature
        // value, so one packed sample spans 20 bits.
        objChannel = new OChannel(UF293_BATT_CHAN_BITS, 0, 
            UF293_BATT_OFFSET, 5, nChannel > 0, this);
        objChannel.setObjMeasurement(new OMVoltage_StdBattery());
        objChannel.setLongDescription(objChannel.getMeasurementObj().getLongProp());
        objChannel.setShortDescription(objChannel.getMeasurementObj().getProp());
        objChannel.setBattery(true);
        objChannel.setBitOffsetInChanData(UF293_BATT_BIT_OFFSET);
        objChannel.setRawBitOffset(UF293_BATT_BIT_OFFSET);
            
        m_objChannelCollection.add(objChannel);
        
        return UF293_CHAN_COUNT;
        
    }
    
    /**
     * This is a helper method to store the sensor data (response to the CS command)
     *
     * @param dataOutBuf DataOutputStream to receive the sensor data
     * @return true if successful, false on failure
     */
    public boolean constructSensorData(DataOutputStream dataOutBuf)
    {
        
        try
        {
            // Temperature channel configuration
            dataOutBuf.writeShort(34838);
            // Each entry is a 2-byte tag, a 1-byte length, then that many value bytes. Unlike the
            // UF291 default, no alarm tags follow the temperature settings.
            dataOutBuf.writeByte(0);
            dataOutBuf.writeShort(34952);
            dataOutBuf.writeByte(0);
            dataOutBuf.writeShort(34827);
            dataOutBuf.writeByte(1);
            dataOutBuf.writeByte((byte) 0x01);
            dataOutBuf.writeShort(34828);
            dataOutBuf.writeByte(1);
            // Tag 34828 is 1 for both channels here, where the UF291 writes 0.
            dataOutBuf.writeByte((byte) 0x01);
            
            dataOutBuf.writeShort(34833);
            dataOutBuf.writeByte(0);
    
            // Battery channel configuration
            dataOutBuf.writeShort(34838);
            dataOutBuf.writeByte(0);
            dataOutBuf.writeShort(34952);
            dataOutBuf.writeByte(0);
            dataOutBuf.writeShort(34827);
            dataOutBuf.writeByte(1);
            // The battery channel starts disabled.
            dataOutBuf.writeByte((byte) 0x00);
            dataOutBuf.writeShort(34828);
            dataOutBuf.writeByte(1);
            dataOutBuf.writeByte((byte) 0x01);
          
            dataOutBuf.writeShort(34833);
            dataOutBuf.writeByte(0);
            
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
        
    }
    /**
     * Get the names of all the external sensors.
     *
     * @return A string array with a single empty entry
     */
    public String[] getExternalSensors()
    {
        // The single element is null.
        return new String[1];
    }
    
    /**
     * Get the device's wrap value.
     *
     * @return 0 since this logger doesn't overwrite
     */
    public short getWrapCount()
    {
        return 0;
    }
    
    /**
     * Returns shows if the device supports the triggered start option
     * 
     * @return true if the device supports the triggered start option (not counting
     * whether or not it is triggered-start only
     */
    public boolean supportsTriggeredStart()
    {
        return false;
    }
    
    /**
     * Returns shows if the device has a button
     * 
     * @return true if the device has a button
     */
    public boolean hasButton()
    {
        return false;
    }
    
    /**
     * Returns if the device has an external coupler
     * 
     * @return true if the device has a coupler
     */
    public boolean hasCoupler()
    {
        return true;
    }
    
    /**
     * Returns if the device has a LED
     * 
     * @return true if the device has a LED
     */
    public boolean hasLED()
    {
        return true;
    }
    
    /**
     * Returns if the device is blinkable
     * 
     * @return true if the device is blinkable
     */
    public static boolean isBlinkable()
    {    
        return false;
    }
    
    /**
     * Returns if the device has a battery that reports it's state
     * (as opposed to just its level)
     * 
     * @return true if the device has a battery that can report it's state
     */
    public boolean hasStateBattery()
    {
        return false;
    }
    
    /**
     * Returns if the logger's battery is field replaceable.
     *
     * @return true if a user can replace the battery in the logger
     */
    public boolean isBatteryFieldReplaceable()
    {
        return false;
    }
    
    /**
     * Returns true if the device supports the ASCII Real Time Data command.
     *
     * @return true if it supports the command, false if not
     */
    public boolean isASCIIRDSupported()
    {
        return true;
    }

    /**
     * Realtime reading is not supported; completes the task with error 3002.
     *
     * @param message OMessenger object for sending status data to the client
     * @param timeout number of milliseconds to wait for a complete message
     * @return false
     */
    public boolean realtimeRead(OMessenger message, int timeout)
    {
        // This always fails with error 3002 at 0 percent, and the timeout is not used.
        message.setTaskComplete();
        message.setPercentComplete(0);
        message.setErrorCode(3002);
        return false;
    }
    
    /**
     * Gets the approximate size of the header
     * 
     * @return the approximate header size in bytes
     */
    public int getPotentialHeaderSize()
    {
        int nHeaderSize = 0;
        
        try
        {
            nHeaderSize = super.getPotentialHeaderSize();
        }
        catch (Exception ignore)
        {
            nHeaderSize = 0;
        }
                 
        // This drops 7 bytes from the base size and adds 184, which equals MAXIMUM_INTERVAL_COUNT
        // times INTERVAL_SIZE (8 × 23). A base of 100 gives 277, and a failing base gives 177.
        nHeaderSize = nHeaderSize - 7 + 184;
        
        return nHeaderSize;
    }
    
    /**
     * Gets the maximum number of launch intervals supported by this
     * type of logger.
     * 
     * @return 8 intervals for this device
     */
    public int getMaxIntervals()
    {
        // This limit of 8 is the same count used in the header size above.
        return MAXIMUM_INTERVAL_COUNT;
    }
} // End of OLoggerUF293.java
