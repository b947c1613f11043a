package RalreVan;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class OLoggerUF276 extends OLoggerUSB{
    protected final short LOGGER_DEVICE_ID = 276;
    protected final String LOGGER_MFG_NAME =
		"Onset Computer Corporation";
    protected final String LOGGER_PRODUCT_NAME = "HOBO U12-001 Temp";
    protected final short LOGGER_VERSION_NUMBER = 0x01;
    protected final short LOGGER_DTF_BEHAVIOR = 0x2002;
    protected final short LOGGER_DTF_VERSION = 0x01;
    protected final float LOGGER_START_BATTERY = (float)3.02;
    protected final int   LOGGER_BLOCK_SIZE = 64;
    protected final int   LOGGER_MEMORY_SIZE = 0x10000;
    protected final int   CFR_SIGNATURE_SIZE = 256;
    protected final int   BITS_PER_SAMPLE_DFLT = 12;

    protected final int UF276_TEMP_OFFSET   = 0;
    protected final int UF276_BATT_OFFSET   = 1;
    /**
     * Two sensor channels and no derived one, so setUpChannels returns 2.
     */
    protected final int UF276_CHAN_COUNT    = 2;

    /**
     * Temperature fills bits 0-11 and the 8-bit battery fills bits 12-19: 12 + 8 = 20 bits per
     * sample.
     */
    protected final int UF276_TEMP_BIT_OFFSET = 0;
    protected final int UF276_BATT_BIT_OFFSET = 12;

    public OLoggerUF276() {
        super();
    }

    public OLoggerUF276(OnsetSystem sys, ODevice devRef) {
        super(sys, devRef);
        initObject(sys, devRef);
    }

    public void initObject(OnsetSystem sys, ODevice devRef) {
        super.initObject(sys, devRef);
        this.m_ODeviceRef = devRef;
        getConnection(sys, m_ODeviceRef);
        setMemorySize(LOGGER_MEMORY_SIZE);
        setNativeMemorySize(LOGGER_MEMORY_SIZE);
        // 0x10000 / 64 = 1024 blocks.
        m_iLastBlock = super.getMemorySize() / LOGGER_BLOCK_SIZE;
        m_objChannelCollection = new ArrayList(4);
        // 65792 bytes is 256 more than the 65536-byte memory size.
        m_objResponseData = new OResponseData(65792);

        setProductID(LOGGER_DEVICE_ID);
        setVersionNumber(LOGGER_VERSION_NUMBER);
        setManufacturer(new String(LOGGER_MFG_NAME));
        setProductName(new String(LOGGER_PRODUCT_NAME));
        setDeploymentCount(0);
        setReadDelay(100);
        // The DST flag below is computed for this date.
        setCreationDate(Calendar.getInstance());
        TimeZone tz = TimeZone.getDefault();
        // The raw offset is in milliseconds without daylight saving. Dividing gives seconds, so
        // 3600000 becomes 3600.
        this.setStartTZOffset(tz.getRawOffset() / 1000);
        this.setTZisDST(tz.inDaylightTime( getCreationDate().getTime()));
        this.setStartTZString(new String(tz.getDisplayName()));
        setDTFBehavior(LOGGER_DTF_BEHAVIOR);
        setDTFVersion(LOGGER_DTF_VERSION);
        setStartBattery(LOGGER_START_BATTERY);
        // Must match UF276_BATT_OFFSET (1).
        setBatteryChannel(1);
      
    }

    /**This function establishes the channels for
     * the logger's data recovery.  We either create new channels or read the
     * data from an already existing set of OChannel objects to create the
     * same channels.  It returns the number of channels created.
     */
    public int setUpChannels() throws OException{
        int             intEnabledChannels=0;
        OChannel        channel;
        OChannelTag     channTag;
        boolean         boolTemp, boolBATT;
        int             intBits = 1;

        // A running logger whose header was not recovered reports its own mask. Otherwise bit i is
        // set when channel i has a tag marked enabled, so temperature alone gives 1 and both
        // channels give 3. A missing tag leaves its bit clear.
        if (isRunning() && !wasHeaderRecovered()) {
            try {
                // Get this logger's channel mask
                intEnabledChannels =  executeGETCHANCommand();
            } catch (Exception ex) {
                // Any failure becomes OException(2, 2014) carrying the original message.
                throw new OException(2, 2014, ex.getMessage());
            }
        } else {
            for (int intC = 0; intC < UF276_CHAN_COUNT; intC++) {
                /*If there is a tag for the given channel AND it says its enabled
                  turn on the bit for this channel*/
                channTag = new OChannelTag();
                if (channTag.getGroupData(m_objTagDataList.tagData, intC) )
                    if( channTag.isEnabled())
                        intEnabledChannels = intEnabledChannels | intBits;
                intBits = intBits << 1;
            }
        }
        // Cleared so that a repeated call does not append duplicate channels.
        if (m_objChannelCollection.size() > 0) {
            m_objChannelCollection.clear();
        }

        //Setup Temp Channel
        boolTemp = ((intEnabledChannels & 0x0001) > 0);
        channel = new OChannel(BITS_PER_SAMPLE_DFLT, 0, UF276_TEMP_OFFSET, 1, boolTemp, this);
        channel.setObjMeasurement(new OMTemp_Thermistor());
        channel.setLongDescription(channel.getMeasurementObj().getLongProp());
        channel.setShortDescription( channel.getMeasurementObj().getProp());
        channel.setBitOffsetInChanData(UF276_TEMP_BIT_OFFSET);
        channel.setRawBitOffset(UF276_TEMP_BIT_OFFSET);
        m_objChannelCollection.add(channel);

        // Set up the Battery Channel
        boolBATT = ((intEnabledChannels & 0x0002) > 0x0000);
        // The battery is 8 bits wide and enabled by mask bit 0x0002.
        channel = new OChannel(8, 0, UF276_BATT_OFFSET, 5, boolBATT, this);
        channel.setObjMeasurement(new OMVoltage_StdBattery());
        channel.setLongDescription(channel.getMeasurementObj().getLongProp());
        channel.setShortDescription( channel.getMeasurementObj().getProp());
        channel.setBattery(true);
        channel.setBitOffsetInChanData(UF276_BATT_BIT_OFFSET);
        channel.setRawBitOffset(UF276_BATT_BIT_OFFSET);
        m_objChannelCollection.add(channel);

        // Always 2, whatever the mask.
        return UF276_CHAN_COUNT;
    }

 /** Writes the sensor configuration data to the stream.
      */
    public boolean constructSensorData( DataOutputStream iBuffer) {
        // Two groups of the same five records, 17 bytes each, 34 in all. Only buffer 1's 34827
        // record ends in 0 instead of 1. writeShort keeps the low 16 bits, written high byte
        // first.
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
            iBuffer.writeByte(0);

            iBuffer.writeShort(34828);
            iBuffer.writeByte(1);
            iBuffer.writeByte(1);

            iBuffer.writeShort(34833);
            iBuffer.writeByte(0);

        } catch( Exception ioe) {
            // Bytes written before the failure stay in the stream.
            return false;
        }
        return true;
    }
  /** This is a list of optional external sensors, future devices or
     * programmable connectin sensors that are available with this
     * logger.
     */
    public String[] getExternalSensors() {
        // One element, left null.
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
        return true;
    }

    /** Boolean return for if a logger has a button
     */
    public boolean hasButton(){
        return true;
    }

    public boolean hasCoupler(){
        return false;
    }

    public boolean hasLED(){
        return true;
    }
    
    public boolean hasStateBattery() {
        return false;
    }

    /** Realtime reads are not supported by this logger; the messenger
     * is completed with error 3002.
     */
     public boolean realtimeRead( OMessenger objMessenger, int intDaysToCollect) {
	objMessenger.setTaskComplete();
	objMessenger.setPercentComplete(0);
	objMessenger.setErrorCode(3002);
	return false;
    }
}
