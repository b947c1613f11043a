/*
 * Driver for product ID 285, with three physical channels (temperature, relative humidity,
 * battery) and one computed dew point channel. initObject opens the connection, sizes memory and
 * buffers, and records identity, creation time, time zone and battery defaults. setUpChannels gets
 * an enable mask, either from the running device or from stored channel tags, and rebuilds the
 * channel list from it. The remaining methods write a fixed sensor configuration block, answer
 * capability queries, and adjust the parent's header size for up to eight intervals.
 */
package RalreVan;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class OLoggerUF285 extends OLoggerUSB{
    protected final short LOGGER_DEVICE_ID = 285; 
    protected final String LOGGER_MFG_NAME =
                "Onset Computer Corporation";
    protected final String LOGGER_PRODUCT_NAME = "HOBO U23-001 Temp/RH";
    protected final short LOGGER_VERSION_NUMBER = 0x01;
    protected final short LOGGER_DTF_BEHAVIOR = 0x2002;
    protected final short LOGGER_DTF_VERSION = 0x01;
    protected final float LOGGER_START_BATTERY = (float)3.02;
    protected final int   LOGGER_BLOCK_SIZE = 64;
    /**
     * 0x10000 is 65536 bytes; divided by the 64-byte block size in initObject this gives a last
     * block of 1024.
     */
    protected final int   LOGGER_MEMORY_SIZE = 0x10000;
    protected final int   CFR_SIGNATURE_SIZE = 256;
    protected final int   BITS_PER_SAMPLE_DFLT = 12;

    protected final int UF285_TEMP_OFFSET   = 0;
    protected final int UF285_RH_OFFSET     = 1;
    protected final int UF285_BATT_OFFSET   = 2;
    protected final int UF285_CHAN_COUNT    = 3;

    /**
     * A sample is packed as temperature in bits 0-11, humidity in bits 12-23 and the 8-bit battery
     * value in bits 24-31, for 32 bits in all.
     */
    protected final int UF285_TEMP_BIT_OFFSET = 0;
    protected final int UF285_RH_BIT_OFFSET = 12;
    protected final int UF285_BATT_BIT_OFFSET = 24;
    
    protected final int MAXIMUM_INTERVAL_COUNT = 8;
    /**
     * Used in getPotentialHeaderSize, which adds 8 intervals of 23 bytes, that is 184 bytes.
     */
    protected final int INTERVAL_SIZE = 23;

    public OLoggerUF285() {
        super();
        // The no-argument constructor sets battery type 3, while the connected constructor sets 2.
        setBatteryType((byte) 3);
    }

    public OLoggerUF285(OnsetSystem sys, ODevice devRef) {
        super(sys, devRef);
        initObject(sys, devRef);
        // This is set after initObject returns, so 2 is the battery type in place when
        // construction finishes.
        setBatteryType((byte) 2);
    }

    public void initObject(OnsetSystem sys, ODevice devRef) {
        super.initObject(sys, devRef);
        // The reference is stored before getConnection because that call is passed the field, not
        // the parameter.
        this.m_ODeviceRef = devRef;
        getConnection(sys, m_ODeviceRef);
        setMemorySize(LOGGER_MEMORY_SIZE);
        setNativeMemorySize(LOGGER_MEMORY_SIZE);
        m_iLastBlock = super.getMemorySize() / LOGGER_BLOCK_SIZE;
        // The capacity of 4 holds the three physical channels plus the dew point channel.
        m_objChannelCollection = new ArrayList(UF285_CHAN_COUNT + 1);
        m_objResponseData = new OResponseData(65792);

        setProductID(LOGGER_DEVICE_ID);
        setVersionNumber(LOGGER_VERSION_NUMBER);
        setManufacturer(new String(LOGGER_MFG_NAME));
        setProductName(new String(LOGGER_PRODUCT_NAME));
        setDeploymentCount(0);
        setReadDelay(100);
        setCreationDate(Calendar.getInstance());
        TimeZone tz = TimeZone.getDefault();
        // getRawOffset is in milliseconds and excludes daylight saving, so it is stored in seconds
        // and DST is recorded separately. For example, -18000000 ms becomes -18000.
        this.setStartTZOffset(tz.getRawOffset() / 1000);
        // DST is tested at the creation date just stored, not at a later time.
        this.setTZisDST(tz.inDaylightTime( getCreationDate().getTime()));
        this.setStartTZString(new String(tz.getDisplayName()));
        setDTFBehavior(LOGGER_DTF_BEHAVIOR);
        setDTFVersion(LOGGER_DTF_VERSION);
        setStartBattery(LOGGER_START_BATTERY);
        setBatteryChannel(2);
        // Event entries 0 and 1 get the coupler detached and coupler attached labels.
        getEventEntry((byte)0).setDescription("Coupler Detached");
        getEventEntry((byte)1).setDescription("Coupler Attached");
    }

    /**This function establishes the channels for
     * the U23's data recovery.  We either create new channels or read the
     * data from an already existing set of OChannel objects to create the
     * same channels.  It returns the number of channels created.
     */
    public int setUpChannels() throws OException{
        int                         intEnabledChannels=0;
        OChannel                    channel, lastTemp=null;
        OChannelTag                 channTag;
        boolean                     boolTemp, boolHUM, boolDEW, intBattCh;
        int                         intBits = 1;

        // A running logger whose header was not recovered is asked for its live mask; in every
        // other case the mask is rebuilt from the stored channel tags.
        if (isRunning() && !wasHeaderRecovered()) {
            try {
                // Get this logger's channel mask
                intEnabledChannels =  executeGETCHANCommand();
            } catch (Exception ex) {
                // Any failure of the mask query is rethrown as OException with codes 2 and 2014,
                // keeping the original message.
                throw new OException(2, 2014, ex.getMessage());
            }
        } else {
            for (int intC = 0; intC < UF285_CHAN_COUNT; intC++) {
                /*If there is a tag for the given channel AND it says its enabled
                  turn on the bit for this channel*/
                channTag = new OChannelTag();
                if (channTag.getGroupData(m_objTagDataList.tagData, intC) )
                    if( channTag.isEnabled())
                        intEnabledChannels = intEnabledChannels | intBits;
                // The shift happens even when a tag is missing or disabled, so channel n always
                // maps to bit 1<<n. For example, tags enabling temperature and battery give mask
                // 0b101 = 5.
                intBits = intBits << 1;
            }
        }
        // The list is cleared so repeated calls rebuild the channels instead of appending
        // duplicates.
        if (m_objChannelCollection.size() > 0) {
            m_objChannelCollection.clear();
        }

        //Setup Temp Channel
        boolTemp = ((intEnabledChannels & 0x0001) > 0);
        channel = new OChannel(BITS_PER_SAMPLE_DFLT, 0, UF285_TEMP_OFFSET, 1, boolTemp, this);
        channel.setObjMeasurement(new OMTemp_Thermistor());
        channel.setLongDescription(channel.getMeasurementObj().getLongProp());
        channel.setShortDescription( channel.getMeasurementObj().getProp());
        channel.setBitOffsetInChanData(UF285_TEMP_BIT_OFFSET);
        channel.setRawBitOffset(UF285_TEMP_BIT_OFFSET);
        m_objChannelCollection.add(channel);

        //Set up the HUM Channel
        boolHUM = ((intEnabledChannels & 0x0002) > 0);
        channel = new OChannel(BITS_PER_SAMPLE_DFLT, 0, UF285_RH_OFFSET, 2, boolHUM, this);
        channel.setObjMeasurement(new OMRH_Sensirion());
        channel.setLongDescription(channel.getMeasurementObj().getLongProp());
        channel.setShortDescription( channel.getMeasurementObj().getProp());
        channel.setBitOffsetInChanData(UF285_RH_BIT_OFFSET);
        channel.setRawBitOffset(UF285_RH_BIT_OFFSET);
        channel.addSecondaryChannelIndex(0); //+0 for Temp
        channel.addSecondaryChannelIndex(1); //+1 for RH
        m_objChannelCollection.add(channel);

        // Set up the Battery Channel
        intBattCh = ((intEnabledChannels & 0x0004) > 0);
        // The battery channel is 8 bits wide, unlike the 12-bit sensor channels.
        channel = new OChannel(8, 0, UF285_BATT_OFFSET, 5, intBattCh, this);
        channel.setObjMeasurement(new OMVoltage_TadiranBattery());
        channel.setLongDescription(channel.getMeasurementObj().getLongProp());
        channel.setShortDescription( channel.getMeasurementObj().getProp());
        channel.setBattery(true);
        channel.setBitOffsetInChanData(UF285_BATT_BIT_OFFSET);
        channel.setRawBitOffset(UF285_BATT_BIT_OFFSET);
        m_objChannelCollection.add(channel);

        //setup the DEW channel
        boolDEW = boolTemp && boolHUM;
        // The dew point channel is marked not real and reads its inputs through secondary indices
        // 0 and 1, not from its own bits.
        channel = new OChannel(BITS_PER_SAMPLE_DFLT, 0, UF285_TEMP_OFFSET, 6, boolDEW, this);
        channel.setReal(false);
        channel.addSecondaryChannelIndex( 0); //+0 for Temp
        channel.addSecondaryChannelIndex( 1); //+1 for RH
        channel.setObjMeasurement(new OMDewPoint_Sensirion());
        channel.setLongDescription(channel.getMeasurementObj().getLongProp());
        channel.setShortDescription( channel.getMeasurementObj().getProp());
        m_objChannelCollection.add(channel);
        // Returns 4 whatever the mask, because all four channels are added and only their enabled
        // flags differ.
        return UF285_CHAN_COUNT + 1;
    }
    
 /** Writes the sensor configuration data to the stream.
     */
    public boolean constructSensorData( DataOutputStream iBuffer) {
        // Writes three groups of five records, each a 16-bit code followed by one or two bytes, so
        // each group is 17 bytes and the block is 51. The groups differ only in the second byte
        // after 34827, which is 0 in group 2. writeShort keeps the low 16 bits, so codes above
        // 32767 still take two bytes.
        try {
            //Slave Sample buffer 0
            iBuffer.writeShort(34838);
            iBuffer.writeByte(0);

            iBuffer.writeShort(34952);
            iBuffer.writeByte(0);

            iBuffer.writeShort(34827);
            iBuffer.writeByte(1);
            iBuffer.writeByte(1);

            iBuffer.writeShort(34828);
            iBuffer.writeByte(1);
            iBuffer.writeByte(1);

            iBuffer.writeShort(34833);
            iBuffer.writeByte(0);

            //slave sample buffer 1
            iBuffer.writeShort(34838);
            iBuffer.writeByte(0);

            iBuffer.writeShort(34952);
            iBuffer.writeByte(0);

            iBuffer.writeShort(34827);
            iBuffer.writeByte(1);
            iBuffer.writeByte(1);

            iBuffer.writeShort(34828);
            iBuffer.writeByte(1);
            iBuffer.writeByte(1);

            iBuffer.writeShort(34833);
            iBuffer.writeByte(0);

            //slave sample buffer 2
            iBuffer.writeShort(34838);
            iBuffer.writeByte(0);

            iBuffer.writeShort(34952);
            iBuffer.writeByte(0);

            iBuffer.writeShort(34827);
            iBuffer.writeByte(1);
            iBuffer.writeByte(0);

            iBuffer.writeShort(34828);
            iBuffer.writeByte(1);
            iBuffer.writeByte(1);

            iBuffer.writeShort(34833);
            iBuffer.writeByte(0);
        } catch( Exception ioe) {
            // Any write failure returns false, and the bytes already written stay in the stream.
            return false;
        }
        return true;
    }
  /** This is a list of optional external sensors, future devices or
     * programmable connectin sensors that are available with this
     * logger.
     */
    public String[] getExternalSensors() {
        // The one-element array holds a null entry.
        return new String[1];
    }

    /** Returns the maximun of times that this channel
     * will store up to crcSize time stamps of logging
     * events.  (For wrap around type times)
     */
    public short getWrapCount(){
        return 0;
    }

    /** Returns true if logger supports triggered starts
     *
     */
    public boolean supportsTriggeredStart(){
        return false;
    }

    /** Boolean return for if a logger has a button
     */
    public boolean hasButton(){
        return false;
    }

    public boolean hasCoupler(){
        return true;
    }

    public boolean hasLED(){
        return true;
    }
    
    /**
     * Because this method is static it hides, rather than overrides, any method with the same
     * signature in the class hierarchy.
     */
    public static boolean isBlinkable() {
        return false;
    }
    
    public boolean hasStateBattery() {
        return true;
    }

    /** Realtime reads are not supported by this logger; the messenger
     * is completed with error 3002.
     */
     public boolean realtimeRead( OMessenger objMessenger, int intDaysToCollect) {
	// The task is marked complete with 0 percent and never reaches the device, so intDaysToCollect
	// has no effect.
	objMessenger.setTaskComplete();
	objMessenger.setPercentComplete(0);
	objMessenger.setErrorCode(3002);
	return false;
    }

    @Override
    public int[] getPrelaunchWarning(boolean[] waitOrLaunch) {
        int[] retval = null;
        try {
            // The first flag takes priority. {true, x} gives null, {false, true} gives [922], and
            // {false, false} gives null.
            if (waitOrLaunch[0]) {
                return null;
            }
            if (waitOrLaunch[1]) {
                retval = new int[1];
                retval[0] = 922;
            }
        } catch (Exception ioe) {
            // A null array, or one shorter than two entries, raises an exception here and yields
            // null.
            return null;
        }
        return retval;
    }

    @Override
    public boolean isASCIIRDSupported() {
        return true;
    }
    
    @Override
    public int getPotentialHeaderSize() {
        int  firmsize = 0;
        try {
            firmsize = super.getPotentialHeaderSize();
        } catch (Exception e) {
            /* Do nothing, firmsize 0 will do
             * */
        }
        // Starting from the parent size, 7 bytes are removed and room for eight intervals is
        // added. A parent size of 100 gives 100 - 7 + 184 = 277, and if the parent throws the
        // result is 0 - 7 + 184 = 177.
        firmsize = firmsize - 7;
        firmsize = firmsize + (8 * INTERVAL_SIZE);
        return firmsize;
    }
    
    @Override
    public int getMaxIntervals() {
        return MAXIMUM_INTERVAL_COUNT;
    }
}
