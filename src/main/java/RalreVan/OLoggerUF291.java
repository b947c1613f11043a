package RalreVan;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.logging.Level;

/**
 * This is the device class for the UF291 (HOBO Pd)
 */
public class OLoggerUF291 extends OLoggerUSB
{
    protected final short LOGGER_DEVICE_ID        = (short) 0x123;
    protected final String LOGGER_PRODUCT_NAME    = "HOBO Pd-001 (UA-001-64) Temp";
    protected final String LOGGER_CODE_NAME       = "Trip";
    protected final short LOGGER_VERSION_NUMBER   = 0x1;
    protected final short LOGGER_DTF_BEHAVIOR     = 0x2002;
    protected final short LOGGER_DTF_VERSION      = 0x1;
    protected final float LOGGER_START_BATTERY    = 3.02F;
    protected final short DEFAULT_LOCKOUT_LOW     = 0x1;
    protected final short DEFAULT_LOCKOUT_HIGH    = 0x1;
    protected final int LOGGER_BLOCK_SIZE         = 0x40;
    protected final int LOGGER_MEMORY_SIZE        = 0x10000;
    protected final int CFR_SIGNATURE_SIZE        = 0x100;

    protected final int UF291_TEMP_CHAN_BITS      = 10;
    protected final int UF291_BATT_CHAN_BITS      = 8;
    protected final int BITS_PER_SAMPLE_DFLT      = UF291_TEMP_CHAN_BITS;
    protected final int UF291_TEMP_OFFSET         = 0;
    protected final int UF291_BATT_OFFSET         = 1;
    protected final int UF291_CHAN_COUNT          = 2;
    protected final int UF291_TEMP_BIT_OFFSET     = 0;
    protected final int UF291_BATT_BIT_OFFSET     = 10;                   // Battery channel starts at bit 10
    
    /**
     * Constructor
     */
    public OLoggerUF291 ()
    {
        super();
    }    
    
    /**
     * Constructor
     * 
     * @param system OnsetSystem
     * @param objODevice ODevice
     */
    public OLoggerUF291 (OnsetSystem system, ODevice objODevice)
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
        
        m_objChannelCollection = new ArrayList<>(UF291_CHAN_COUNT);
        
        // Initialize the response data 
        m_objResponseData = new OResponseData(LOGGER_MEMORY_SIZE + CFR_SIGNATURE_SIZE);
        
        this.setProductID(LOGGER_DEVICE_ID);
        
        // The version comes from the attached device, not from LOGGER_VERSION_NUMBER.
        setVersionNumber(m_ODeviceRef.getVersionNumber());
        
        setManufacturer(new String("Onset Computer Corporation"));
        setProductName(new String(LOGGER_PRODUCT_NAME));
        
        setDeploymentCount(0);
        
        setReadDelay(100);
        
        Calendar creationDate = Calendar.getInstance();
        
        setCreationDate(creationDate);
        
        TimeZone timeZone = TimeZone.getDefault();
        // The raw offset excludes daylight saving and is stored in seconds, so -18000000 ms
        // becomes -18000. DST is recorded separately, as of the creation date.
        setStartTZOffset(timeZone.getRawOffset() / 1000);
        setTZisDST(timeZone.inDaylightTime(this.getCreationDate().getTime()));
        setStartTZString(new String(timeZone.getDisplayName()));
        
        setDTFBehavior(LOGGER_DTF_BEHAVIOR);
        setDTFVersion(LOGGER_DTF_VERSION);
        setStartBattery(LOGGER_START_BATTERY);
        setBatteryChannel(UF291_BATT_OFFSET);
        
        setAlarmSupported(true);

        // The table is built here because setUpChannels, writeChannelConfiguration and
        // deviceSpecificSetup all convert through getAlarmValues.
        createTemperatureArray();
        
        // Event codes 0 and 1 are the coupler detach and attach events.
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
        // Otherwise the mask is built from the stored tag group of each channel.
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
            
            for (int nChannel = 0; nChannel < UF291_CHAN_COUNT; nChannel++)
            {
                channelTag = new OChannelTag();
               
                if (channelTag.getGroupData(m_objTagDataList.tagData, nChannel))
                {
                    if (channelTag.isEnabled())
                    {
                        nAllChannelsEnabledMask |= channelMask;
                    }
                }
                
                // Channel n maps to bit n: bit 0 is temperature and bit 1 is battery.
                channelMask = channelMask << 1;
            }
         }
        
        // The list is cleared so that repeated calls rebuild it instead of appending a second pair
        // of channels.
        if(m_objChannelCollection.size() > 0)
            m_objChannelCollection.clear();
        
        OChannel objChannel = null;
        
        int nChannel = nAllChannelsEnabledMask & 1;
        objChannel = new OChannel(UF291_TEMP_CHAN_BITS, UF291_TEMP_OFFSET, 
                UF291_TEMP_OFFSET, 1, nChannel > 0, this);
        objChannel.setObjMeasurement(new OMTemp_Thermistor(1024.0, -1));
        objChannel.getObjMeasurement().setMinWorkingRaw(909);               // Set working range for 1024 bits
        objChannel.getObjMeasurement().setMaxWorkingRaw(169);
        objChannel.setLongDescription(objChannel.getMeasurementObj().getLongProp());
        objChannel.setShortDescription(objChannel.getMeasurementObj().getProp());
        objChannel.setBitOffsetInChanData(UF291_TEMP_BIT_OFFSET);
        objChannel.setRawBitOffset(UF291_TEMP_BIT_OFFSET);
        // Alarm settings come from launch alarm channel 0. Raw limits are copied only when that
        // alarm is enabled, and each shown temperature is looked up in the same table.
        objChannel.setAlarmValues(this.getAlarmValues());
        objChannel.setAlarmSupported(true);
        objChannel.setHighAlarmEnabled(getLaunchParameters().getAlarmChannel(0).isHighAlarmEnabled());
        objChannel.setLowAlarmEnabled(getLaunchParameters().getAlarmChannel(0).isLowAlarmEnabled());    
        objChannel.setAlarmMode(getLaunchParameters().getAlarmChannel(0).getAlarmMode());
        objChannel.setNumSamplesHighAlarm(getLaunchParameters().getAlarmChannel(0).getLockoutHighAlarm());
        objChannel.setNumSamplesLowAlarm(getLaunchParameters().getAlarmChannel(0).getLockoutLowAlarm());
        objChannel.setAlarmMax(getLaunchParameters().getAlarmChannel(0).getAlarmMax());
        objChannel.setAlarmMin(getLaunchParameters().getAlarmChannel(0).getAlarmMin());
        if (getLaunchParameters().getAlarmChannel(0).isLowAlarmEnabled())
        {
            objChannel.setAlarmLowRaw(getLaunchParameters().getAlarmChannel(0).getAlarmLowRaw());
            objChannel.setAlarmLow(OChannel.convertRawToTemp(objChannel.getAlarmValues(), 
                getLaunchParameters().getAlarmChannel(0).getAlarmLowRaw()));
        }
        if (getLaunchParameters().getAlarmChannel(0).isHighAlarmEnabled())
        {
            objChannel.setAlarmHighRaw(getLaunchParameters().getAlarmChannel(0).getAlarmHighRaw());
            objChannel.setAlarmHigh(OChannel.convertRawToTemp(objChannel.getAlarmValues(), 
                getLaunchParameters().getAlarmChannel(0).getAlarmHighRaw()));
        }
            
        m_objChannelCollection.add(objChannel);
        
        nChannel = nAllChannelsEnabledMask & 2;
        // Battery samples take 8 bits starting at bit 10, right after the 10-bit temperature
        // value, so one packed sample spans 18 bits.
        objChannel = new OChannel(UF291_BATT_CHAN_BITS, 0, 
                UF291_BATT_OFFSET, 5, nChannel > 0, this);
        objChannel.setObjMeasurement(new OMVoltage_StdBattery());
        objChannel.setLongDescription(objChannel.getMeasurementObj().getLongProp());
        objChannel.setShortDescription(objChannel.getMeasurementObj().getProp());
        objChannel.setBattery(true);
        objChannel.setBitOffsetInChanData(UF291_BATT_BIT_OFFSET);
        objChannel.setRawBitOffset(UF291_BATT_BIT_OFFSET);
            
        m_objChannelCollection.add(objChannel);
        
        return UF291_CHAN_COUNT;
        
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
                 
        // This model adds 24 bytes. If the base size throws, the result is just 24.
        nHeaderSize += 24;
               
        return nHeaderSize;
    }
    /**
     * This is a helper method to store the SS_CH_CONFIG sensor data
     * 
     * @param dataOutBuf DataOutputStream to receive the channel configuration
     * @return the enabled channel mask followed by the channel configuration bytes, null on failure
     */
    public byte[] writeChannelConfiguration(DataOutputStream dataOutBuf)
    {
        byte[] baSSChConfig  = null;
        byte[] baSSChConfig2 = new byte[7];
        short enabledChannelsMask = 0;
        try
        {
            // Temperature channel
            dataOutBuf.writeShort(34838);
            dataOutBuf.writeByte(0);
            dataOutBuf.writeShort(34952);
            dataOutBuf.writeByte(0);
            dataOutBuf.writeShort(34827);
            dataOutBuf.writeByte(1);
            // Launch channel 0 is temperature and channel 1 is battery. Their enabled flags set
            // bits 0 and 1 of the returned mask, the same bit order setUpChannels uses.
            if (getLaunchParameters().getChannels().get(0).isEnabled())
            {
                dataOutBuf.writeByte(1);
                enabledChannelsMask = 1;
            }
            else
            {
                dataOutBuf.writeByte(0);
            }
            dataOutBuf.writeShort(34828);
            dataOutBuf.writeByte(1);
            dataOutBuf.writeByte(0x00);
    
            // 34854 holds the high limit and 34851 its lockout count, as deviceSpecificSetup reads
            // them back. Both are written whether or not the alarm is on.
            if (this.getLaunchParameters().getAlarmChannel(0).isHighAlarmEnabled())
            {
                dataOutBuf.writeShort(34854);
                dataOutBuf.writeByte(2);
                // convertTempToRaw returns an index into the sorted alarm table. The next step
                // mirrors it to length - 1 - index, so with 1023 entries index 100 becomes 922 and
                // index 0 becomes 1022. deviceSpecificSetup applies the same formula to read the
                // limit back, and the formula is its own inverse.
                short highLimit = (short) OChannel.convertTempToRaw(this.getAlarmValues(), 
                        this.getLaunchParameters().getAlarmChannel(0).getAlarmHigh());
                
                // The device stores the raw limit inverted relative to the alarm table
                highLimit = (short)(Math.abs(highLimit - this.getAlarmValues().length) - 1);
                dataOutBuf.writeShort(highLimit);
                dataOutBuf.writeShort(34851);
                dataOutBuf.writeByte(2);
                dataOutBuf.writeShort(getLaunchParameters().getAlarmChannel(0).getLockoutHighAlarm());
            }
            else
            {
                dataOutBuf.writeShort(34854);
                dataOutBuf.writeByte(2);
                // A limit of -1 (0xFFFF on the wire) marks the high alarm as off.
                // deviceSpecificSetup tests for exactly this value before undoing the mirroring.
                dataOutBuf.writeShort((short) -1);
                dataOutBuf.writeShort(34851);
                dataOutBuf.writeByte(2);
                dataOutBuf.writeShort(DEFAULT_LOCKOUT_HIGH);
            }
            if (this.getLaunchParameters().getAlarmChannel(0).isLowAlarmEnabled())
            {
                dataOutBuf.writeShort(34853);
                dataOutBuf.writeByte(2);
            
                short lowLimit = (short) OChannel.convertTempToRaw(this.getAlarmValues(), 
                        this.getLaunchParameters().getAlarmChannel(0).getAlarmLow());

                // This is the same mirroring as the high limit. It must stay identical to the
                // formula in deviceSpecificSetup, or a limit read back from the device lands on a
                // different temperature.
                lowLimit = (short)(Math.abs(lowLimit - this.getAlarmValues().length) - 1);

                dataOutBuf.writeShort(lowLimit);
                dataOutBuf.writeShort(34852);
                dataOutBuf.writeByte(2);
                dataOutBuf.writeShort(getLaunchParameters().getAlarmChannel(0).getLockoutLowAlarm());
            }
            else
            {
                dataOutBuf.writeShort(34853);
                dataOutBuf.writeByte(2);
                // A disabled low alarm uses the same -1 marker. Its lockout is still written, so
                // the group always holds the same set of tags.
                dataOutBuf.writeShort((short) -1);
                dataOutBuf.writeShort(34852);
                dataOutBuf.writeByte(2);
                dataOutBuf.writeShort(DEFAULT_LOCKOUT_LOW);   
            }

            dataOutBuf.writeShort(34855);
            dataOutBuf.writeByte(1);
            // This is the alarm mode byte, which deviceSpecificSetup reads back from tag 34855.
            dataOutBuf.writeByte(this.getLaunchParameters().getAlarmChannel(0).getAlarmMode());
            
            dataOutBuf.writeShort(34833);
            dataOutBuf.writeByte(0);
            
            // Battery channel
            dataOutBuf.writeShort(34838);
            dataOutBuf.writeByte(0);
            dataOutBuf.writeShort(34952);
            dataOutBuf.writeByte(0);
            dataOutBuf.writeShort(34827);
            dataOutBuf.writeByte(1);
            if (getLaunchParameters().getChannels().get(1).isEnabled())
            {
                dataOutBuf.writeByte(1);
                enabledChannelsMask |= 0x2;
            }
            else
            {
                dataOutBuf.writeByte(0);
            }
            dataOutBuf.writeShort(34828);
            dataOutBuf.writeByte(1);
            dataOutBuf.writeByte(0x00);
            
            dataOutBuf.writeShort(34833);
            dataOutBuf.writeByte(0);
        }
        catch (Exception e)
        {
            // Any write failure discards the whole result, and the caller gets null. Bytes already
            // written stay in dataOutBuf.
            return null;
        }
        
        // The result is 9 bytes: the 16-bit mask big-endian in bytes 0 and 1, then the 7 bytes of
        // baSSChConfig2. A mask of 3 gives 0x00, 0x03.
        baSSChConfig = new byte[1 + 8];
        baSSChConfig[0] = (byte) ((enabledChannelsMask >> 0x08) & 0xff);
        baSSChConfig[1] = (byte) (enabledChannelsMask & 0xff);
        
        // Copy the channel configuration bytes after the mask
        for (int nArrayIndex = 0, nDataIndex = 2; nArrayIndex < baSSChConfig2.length; nArrayIndex++, nDataIndex++)
            baSSChConfig[nDataIndex] = baSSChConfig2[nArrayIndex];
        
        return baSSChConfig;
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
            dataOutBuf.writeByte(0);
            dataOutBuf.writeShort(34952);
            dataOutBuf.writeByte(0);
            dataOutBuf.writeShort(34827);
            dataOutBuf.writeByte(1);
            // The defaults are temperature on, both limits -1 (no alarm), lockouts of 1, mode 0,
            // and battery off.
            dataOutBuf.writeByte((byte) 0x01);
            dataOutBuf.writeShort(34828);
            dataOutBuf.writeByte(1);
            dataOutBuf.writeByte((byte) 0x00);
    
            dataOutBuf.writeShort(34854);
            dataOutBuf.writeByte(2);
            dataOutBuf.writeShort(-1);
            dataOutBuf.writeShort(34853);
            dataOutBuf.writeByte(2);
            dataOutBuf.writeShort(-1);
            dataOutBuf.writeShort(34851);
            dataOutBuf.writeByte(2);
            dataOutBuf.writeShort(DEFAULT_LOCKOUT_HIGH);
            dataOutBuf.writeShort(34852);
            dataOutBuf.writeByte(2);
            dataOutBuf.writeShort(DEFAULT_LOCKOUT_LOW);   
            dataOutBuf.writeShort(34855);
            dataOutBuf.writeByte(1);
            dataOutBuf.writeByte(0);
            dataOutBuf.writeShort(34833);
            dataOutBuf.writeByte(0);
                        
            // Battery channel configuration
            dataOutBuf.writeShort(34838);
            dataOutBuf.writeByte(0);
            dataOutBuf.writeShort(34952);
            dataOutBuf.writeByte(0);
            dataOutBuf.writeShort(34827);
            dataOutBuf.writeByte(1);
            dataOutBuf.writeByte((byte) 0x00);
            dataOutBuf.writeShort(34828);
            dataOutBuf.writeByte(1);
            dataOutBuf.writeByte((byte) 0x00);
              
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
        return true;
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
     * Returns if the device has alarm channels or just alarm values
     * 
     * @return true if the device supports alarm channels
     */
    public boolean hasAlarmChannels()
    {
        return true;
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
     * Handles device specific setup actions
     * 
     */
    public boolean deviceSpecificSetup(byte[] baDefaultChannelData)
    {
        boolean success = true;
        OChannel alarmChannel = null;
        if (this.getLaunchParameters() != null)
        {
            // Alarm channel 0 is what setUpChannels and writeChannelConfiguration read through
            // getAlarmChannel(0).
            alarmChannel = new OChannel();
            alarmChannel.setAlarmSupported(true);
            alarmChannel.setChannelNumber(0);                         // This is the channel's number
            this.getLaunchParameters().getAlarmChannelList().clear();
            this.getLaunchParameters().getAlarmChannelList().add(alarmChannel);
        }
        else
        {
            getOnsetSystem().writeLoggingMessage("deviceSpecificSetup failed on OAlarmChannel object creation");
            return false;
        }
        
        // Without the tag group nothing can be read. The alarm channel added above stays in the
        // list even though this returns false.
        int nCom0Group = m_objTagDataList.findTag(34838, 0, 0 );
        if( nCom0Group == -1 )
        {
            return false;
        }
        OTagDataGroup DeplyGroup = (OTagDataGroup) m_objTagDataList.getTag( nCom0Group );
        if (DeplyGroup != null)
        {
            OTagData ALHD = DeplyGroup.getTagInGroup(34851, 0);
            if (ALHD != null)
            {
                alarmChannel.setLockoutHighAlarm(ALHD.getTagShortValue());
            }
                    
            OTagData ALLD = DeplyGroup.getTagInGroup(34852, 0);
            if (ALLD != null)
            {
                alarmChannel.setLockoutLowAlarm(ALLD.getTagShortValue());
            }
            
            OTagData ALH = DeplyGroup.getTagInGroup(34854, 0);
            if (ALH != null)
            {
                short alarmHighRaw = ALH.getTagShortValue();
            
                // -1 means the alarm was off and is kept as is. Mirroring it would give 1023 with
                // a 1023-entry table, one past the last index.
                if (alarmHighRaw != -1)
                {
                    // Undo the inversion applied when the limit was written to the device
                    alarmHighRaw = (short)(Math.abs(alarmHighRaw - this.getAlarmValues().length) - 1);
                }
                
                alarmChannel.setAlarmHighRaw(alarmHighRaw);
                if (alarmChannel.getAlarmHighRaw() != -1)
                {
                    alarmChannel.setHighAlarmEnabled(true);
                }
                else
                {
                    // With the high alarm off, the raw limit parks on the last, highest table
                    // entry, so the shown limit is the table maximum.
                    alarmChannel.setHighAlarmEnabled(false);
                    alarmChannel.setAlarmHighRaw((short)(this.getAlarmValues().length - 1));
                }
                
                alarmChannel.setAlarmHigh(OChannel.convertRawToTemp(this.getAlarmValues(),
                        alarmChannel.getAlarmHighRaw()));
            }
            
            OTagData ALL = DeplyGroup.getTagInGroup(34853, 0);
            if (ALL != null)
            {
                short alarmLowRaw = ALL.getTagShortValue();

                if (alarmLowRaw != -1)
                {
                    // Undo the inversion applied when the limit was written to the device
                    alarmLowRaw = (short)(Math.abs(alarmLowRaw - this.getAlarmValues().length) - 1);
                }
                
                alarmChannel.setAlarmLowRaw(alarmLowRaw);
                if (alarmChannel.getAlarmLowRaw() != -1)
                {
                    alarmChannel.setLowAlarmEnabled(true);
                }
                else
                {
                    // With the low alarm off, the raw limit parks on index 0, the lowest
                    // temperature in the sorted table.
                    alarmChannel.setLowAlarmEnabled(false);
                    alarmChannel.setAlarmLowRaw((short) 0);
                }
                
                alarmChannel.setAlarmLow(OChannel.convertRawToTemp(this.getAlarmValues(),
                        alarmChannel.getAlarmLowRaw()));
            }
            
            OTagData ALCM = DeplyGroup.getTagInGroup(34855, 0);
            if (ALCM != null)
            {   
                alarmChannel.setAlarmMode(ALCM.getTagByteValue());
            }

            // Min and max are the two ends of the sorted table. Arrays.sort puts NaN entries last,
            // so alarmMax would then be NaN.
            alarmChannel.setAlarmMin(this.getAlarmValues()[0]);
            alarmChannel.setAlarmMax(this.getAlarmValues()[this.getAlarmValues().length - 1]);
        }
        
        return success;
    }
    
    /**
     * Device specific serialization; only logs a message
     * 
     * @param stream DataOutputStream for writing data
     * @return true
     * @throws OException OException
     */
    public boolean deviceSpecificSerialize(DataOutputStream stream) throws OException
    {
        // Nothing is written to the stream, yet success is still reported.
        getOnsetSystem().writeLoggingMessage(Level.ALL, "Maybe TODO Implement  deviceSpecificSerialize  in OLoggerUF291.java");
        return true;
    }
    
    /**
     * Builds the temperature alarm table from the thermistor transfer function
     */
    protected void createTemperatureArray()
    {
        int[] xfer = {0,0};
        // 2^10 - 1 gives 1023 entries, one for each raw count from 0 to 1022.
        int numValues = (int)(Math.pow(2,BITS_PER_SAMPLE_DFLT)-1);
        m_dblAlarmValues = new double[numValues];

        OMTemp_Thermistor mt_xfer = new OMTemp_Thermistor(1024d, -1);

        // After the sort below, an index is a rank in the table rather than a raw count. All raw
        // alarm limits in this class are positions in the sorted table.
        for(int counter=0;counter < numValues;counter++)
        {
            xfer[0] = counter;
            try
            {
                // Only xfer[0] changes between calls. A count the transfer function rejects is
                // stored as NaN.
                m_dblAlarmValues[counter] = mt_xfer.Xfer(xfer);
            }
            catch(Exception e)
            {
                m_dblAlarmValues[counter] = Double.NaN;
            }
        }

        // Sort the temperature table
        Arrays.sort(getAlarmValues());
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
    
} // End of OLoggerUF291.java
