package RalreVan;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/** The U12-011 logger driver object.
 */
public class OLoggerUF275 extends OLoggerUSB{
    protected final short LOGGER_DEVICE_ID = 275; //0x0113;
    protected final String LOGGER_MFG_NAME =
		"Onset Computer Corporation";
    protected final String LOGGER_PRODUCT_NAME = "HOBO U12-011 Temp/RH";
    protected final short LOGGER_VERSION_NUMBER = 0x01;
    protected final short LOGGER_DTF_BEHAVIOR = 0x2002;
    protected final short LOGGER_DTF_VERSION = 0x01;
    protected final float LOGGER_START_BATTERY = (float)3.02;
    protected final int   LOGGER_BLOCK_SIZE = 64;
    protected final int   LOGGER_MEMORY_SIZE = 0x10000;
    protected final int   CFR_SIGNATURE_SIZE = 256;
    protected final int   BITS_PER_SAMPLE_DFLT = 12;

    /**
     * Each sample packs temperature in bits 0-11, RH in bits 12-23 and the 8-bit battery reading
     * in bits 24-31: 12 + 12 + 8 = 32 bits.
     */
    protected final int UF275_TEMP_OFFSET   = 0;
    protected final int UF275_RH_OFFSET     = 1;
    protected final int UF275_BATT_OFFSET   = 2;
    /**
     * Counts the three sensor channels. The dew point channel built from them makes four, which is
     * why the list below has capacity CHAN_COUNT + 1.
     */
    protected final int UF275_CHAN_COUNT    = 3;
    protected final int UF275_TEMP_BIT_OFFSET = 0;
    protected final int UF275_RH_BIT_OFFSET = 12;
    protected final int UF275_BATT_BIT_OFFSET = 24;

    public OLoggerUF275() {
	super();
    }

    public OLoggerUF275(OnsetSystem sys, ODevice devRef) {
	super(sys, devRef);
	initObject(sys, devRef);
    }

    public void initObject(OnsetSystem sys, ODevice devRef) {
	super.initObject(sys, devRef);
        // Stored before getConnection, which receives this reference.
        this.m_ODeviceRef = devRef;
        getConnection(sys, m_ODeviceRef);
        setMemorySize(LOGGER_MEMORY_SIZE);
        setNativeMemorySize(LOGGER_MEMORY_SIZE);
        // 0x10000 / 64 = 1024 blocks.
        m_iLastBlock = super.getMemorySize() / LOGGER_BLOCK_SIZE;
        m_objChannelCollection = new ArrayList(UF275_CHAN_COUNT + 1);
        // 65792 bytes is 256 more than the 65536-byte memory size.
        m_objResponseData = new OResponseData(65792);

	setProductID(LOGGER_DEVICE_ID);
	setVersionNumber(LOGGER_VERSION_NUMBER);
	setManufacturer(new String(LOGGER_MFG_NAME));
	setProductName(new String(LOGGER_PRODUCT_NAME));
	setDeploymentCount(0);
	setReadDelay(100);
        setCreationDate(Calendar.getInstance());
	getCreationDate().getTime();
	// The creation date is set first, so the DST flag below describes that moment.
	TimeZone tz = TimeZone.getDefault();
	// The raw offset is in milliseconds and excludes daylight saving. Dividing gives seconds, so
	// -18000000 ms becomes -18000. DST is recorded separately.
	this.setStartTZOffset(tz.getRawOffset() / 1000);
	this.setTZisDST(tz.inDaylightTime( getCreationDate().getTime()));
	this.setStartTZString(new String(tz.getDisplayName()));
	setDTFBehavior(LOGGER_DTF_BEHAVIOR);
	setDTFVersion(LOGGER_DTF_VERSION);
	setStartBattery(LOGGER_START_BATTERY);
        // Must match UF275_BATT_OFFSET (2).
        setBatteryChannel(2);
  
    }

    /**This function establishes the channels for
     * the logger's data recovery.  We either create new channels or read the
     * data from an already existing set of OChannel objects to create the
     * same channels.  It returns the number of channels created.
     */
    public int setUpChannels() throws OException{
	int                         intEnabledChannels=0;
	OChannel                    channel, lastTemp=null;
	OChannelTag                 channTag;
        boolean                       boolTemp, boolHUM, boolDEW, intBattCh;
        int                         intBits = 1;

        // A running logger whose header was not recovered is asked for its mask. Otherwise the
        // mask is rebuilt from the stored tags, with bit i for channel i. Tags enabling only
        // temperature and battery give 0b101 = 5. A missing tag leaves its bit clear.
        if (isRunning() && !wasHeaderRecovered()) {
	    try {
		intEnabledChannels =  executeGETCHANCommand();
	    } catch (Exception e) {
		// Any failure, including a runtime exception, becomes OException(2, 2014) carrying the
		// original message.
		throw new OException( 2,
				     2014,
				     e.getMessage());
	    }
	} else {
	    for( int intC = 0; intC < UF275_CHAN_COUNT; intC++){
		/*If there is a tag for the given channel AND it says its enabled
		  turn on the bit for this channel*/
		channTag = new OChannelTag();
		if (channTag.getGroupData(m_objTagDataList.tagData, intC) )
		    if( channTag.isEnabled())
			intEnabledChannels = intEnabledChannels | intBits;
		intBits = intBits << 1;
	    }
	}
        // Cleared so that a repeated call does not append a second set of channels.
        if( m_objChannelCollection.size() > 0)
            m_objChannelCollection.clear();

        //Setup Temp Channel
        boolTemp = ((intEnabledChannels & 0x0001) > 0);
        channel = new OChannel(BITS_PER_SAMPLE_DFLT, 0, UF275_TEMP_OFFSET, 1, boolTemp, this);
	channel.setObjMeasurement(new OMTemp_Thermistor());
	channel.setLongDescription(channel.getMeasurementObj().getLongProp());
	channel.setShortDescription( channel.getMeasurementObj().getProp());
        channel.setBitOffsetInChanData(UF275_TEMP_BIT_OFFSET);
        channel.setRawBitOffset(UF275_TEMP_BIT_OFFSET);
        
        m_objChannelCollection.add(channel);


        //Set up the HUM Channel
        boolHUM = ((intEnabledChannels & 0x0002) > 0);

        channel = new OChannel(BITS_PER_SAMPLE_DFLT, 0, UF275_RH_OFFSET, 2, boolHUM, this);
	channel.setObjMeasurement(new OMRH_Sensirion());
	channel.setLongDescription(channel.getMeasurementObj().getLongProp());
	channel.setShortDescription( channel.getMeasurementObj().getProp());        
        channel.setBitOffsetInChanData(UF275_RH_BIT_OFFSET);
        channel.setRawBitOffset(UF275_RH_BIT_OFFSET);
        channel.addSecondaryChannelIndex(0); //+0 for Temp
        channel.addSecondaryChannelIndex(1); //+1 for RH
        m_objChannelCollection.add(channel);

        // Set up the Battery Channel
        intBattCh = ((intEnabledChannels & 0x0004) > 0);

        // Battery is 8 bits wide, unlike the 12-bit sensor channels.
        channel = new OChannel(8, 0, UF275_BATT_OFFSET, 5, intBattCh, this);
	channel.setObjMeasurement(new OMVoltage_StdBattery());
	channel.setLongDescription(channel.getMeasurementObj().getLongProp());
	channel.setShortDescription( channel.getMeasurementObj().getProp());        
        channel.setBattery(true);
        channel.setBitOffsetInChanData(UF275_BATT_BIT_OFFSET);
        channel.setRawBitOffset(UF275_BATT_BIT_OFFSET);
        m_objChannelCollection.add(channel);


        //setup the DEW channel
        boolDEW = boolTemp && boolHUM;

        channel = new OChannel(BITS_PER_SAMPLE_DFLT, 0, UF275_TEMP_OFFSET, 6, boolDEW, this);
        channel.setReal(false);
        channel.addSecondaryChannelIndex( 0); //+0 for Temp
        channel.addSecondaryChannelIndex( 1); //+1 for RH
	channel.setObjMeasurement(new OMDewPoint_Sensirion());
	channel.setLongDescription(channel.getMeasurementObj().getLongProp());
	channel.setShortDescription( channel.getMeasurementObj().getProp());        
        m_objChannelCollection.add(channel);

        // Always 4, however many channels are enabled.
        return UF275_CHAN_COUNT + 1;

    }



 /** Writes the sensor configuration data to the stream.
      */
    public boolean constructSensorData( DataOutputStream iBuffer) {
	// Three groups of the same five records, one group per buffer. Only buffer 2's 34827 record
	// ends in 0 instead of 1. Each group is 3 + 3 + 4 + 4 + 3 = 17 bytes, 51 in all. writeShort
	// keeps the low 16 bits, so values above 32767 still go out as two bytes, high byte first.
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

    /** Returns the warning codes to show before launching the logger,
     * or null when there are none.
     */
    public int[] getPrelaunchWarning(boolean[] waitOrLaunch) {
	// If waitOrLaunch[0] is true the result is null. Otherwise [1] true gives {922}, and both
	// false gives null. A null or too-short array throws inside the try and also yields null, for
	// example length 1 with [0] false.
	int[] retval = null;
	try {
	    if (waitOrLaunch[0]) {
		return null;
	    }
	    if (waitOrLaunch[1]) {
		retval = new int[1];
		retval[0] = 922;
	    }
	} catch (Exception ioe) {
	    return null;
	}
	return retval;
    }
}
