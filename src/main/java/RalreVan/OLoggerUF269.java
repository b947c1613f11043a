/*
 * Sets up a two-channel temperature logger directly on OLoggerUSB. Its initObject therefore does
 * the full device setup itself, after the parent's: connection, memory size, last block, channel
 * list, response buffer, identity, deployment count, read delay, creation date, time-zone fields
 * and event descriptions. setUpChannels builds temperature and battery channels from an enable
 * mask read from the device or rebuilt from the tag data. The class also writes a fixed sensor
 * configuration block, reports fixed hardware capabilities, maps battery voltage to state codes
 * against the 3.1 V thresholds, and refuses realtime reads.
 */
package RalreVan;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

//-------------------------------------------------------------------
// OLoggerUF269
//-------------------------------------------------------------------

public class OLoggerUF269 extends OLoggerUSB {

    //----------------------------------------------------------------------------
    // Constants
    //----------------------------------------------------------------------------
    final protected short LOGGER_DEVICE_ID                  = 269;
    final protected String LOGGER_PRODUCT_NAME              = "HOBO U22-001 Water Temp";
    final protected String LOGGER_CODE_NAME                 = "Nautilus";

    final protected short LOGGER_VERSION_NUMBER             = 1;   // 0.0.0.1
    final protected short LOGGER_DTF_BEHAVIOR               = 8194;
    final protected short LOGGER_DTF_VERSION                = 1;
    final protected float LOGGER_START_BATTERY              = 3.02F;

    final protected int READ_BLOCK_SIZE                     = 64;
    final protected int LOGGER_BLOCK_SIZE                   = 64;
    final protected int LOGGER_MEMORY_SIZE                  = 65536;   // 64K
    final protected int CFR_SIGNATURE_SIZE                  = 256;

    //------------------------------------------------------------------------------------
    // Channel layout
    //------------------------------------------------------------------------------------

    final protected int UF269_TEMP_OFFSET = 0;  // Temperature - Internal
    final protected int UF269_BATT_OFFSET = 1;  // Battery

    final protected int UF269_CHAN_COUNT = 2;  // Number of channels

    /**
     * The two fields span 12 + 8 = 20 bits: temperature at bit 0 and battery at bit 12.
     */
    final protected int UF269_TEMP_BITSIZE = 12;
    final protected int UF269_BATT_BITSIZE = 8;

    final protected int UF269_TEMP_BIT_OFFSET = 0;
    final protected int UF269_BATT_BIT_OFFSET = 12;

    // Battery state voltage thresholds.
    final protected double DEAD_BATTERY_VOLTAGE = 3.1;  // Volts
    final protected double LOW_BATTERY_VOLTAGE = 3.1; // Volts

    final protected double FULL_BATTERY_VOLTAGE = 3.6;  // Volts

    final protected int EEPROM_MEMORY_SIZE                  = 256;
    final protected int EEPROM_READ_BLOCK_SIZE              = 64;
    final protected int EEPROM_READ_BLOCK_COUNT             = 4;

    final protected int EEPROM_WRITE_BLOCK_SIZE             = 4;
    final protected int EEPROM_WRITE_BLOCK_COUNT            = 64;

    final protected int MAXIMUM_INTERVAL_COUNT              = 8;

    public OLoggerUF269() {
        super();
        // Both constructors set battery type 3 after all other construction steps, so it is the
        // last battery type applied.
        setBatteryType((byte) 3);
    }


    //----------------------------------------------------------------------------
    public OLoggerUF269(OnsetSystem objOnsetSystem, ODevice oDeviceRef) {
        super(objOnsetSystem, oDeviceRef);
        initObject(objOnsetSystem, oDeviceRef);
        setBatteryType((byte) 3);
    }

    //----------------------------------------------------------------------------
    public void initObject( OnsetSystem objOnsetSystem, ODevice oDeviceRef) {
        super.initObject(objOnsetSystem, oDeviceRef);       // call init in Parent, but ..
        // The device reference is stored before getConnection is called with the same arguments.
        m_ODeviceRef = oDeviceRef;
        getConnection(objOnsetSystem, oDeviceRef);
        setMemorySize(LOGGER_MEMORY_SIZE);
        setNativeMemorySize(LOGGER_MEMORY_SIZE);
        // With 64-byte blocks the last block index is 65536 / 64 = 1024.
        m_iLastBlock = super.getMemorySize()/LOGGER_BLOCK_SIZE;
        // The new list is sized for the two channels that setUpChannels adds.
        m_objChannelCollection = new ArrayList<OChannel>(UF269_CHAN_COUNT);
        // logger memory plus 256 bytes
        m_objResponseData = new OResponseData(65792);
        setProductID(LOGGER_DEVICE_ID);                     // ... then set OLoggerUF269 specific stuff.
        setVersionNumber(LOGGER_VERSION_NUMBER);
        setManufacturer(new String("Example Instruments Inc."));
        setProductName(new String(LOGGER_PRODUCT_NAME));
        setDeploymentCount(0);
        setReadDelay(100);
        // The creation date is the current time, and it is also used below to decide whether
        // daylight time is in effect.
        setCreationDate(Calendar.getInstance());
        TimeZone tz = TimeZone.getDefault();
        // getRawOffset leaves out daylight saving. For example, -18,000,000 ms becomes -18,000 s.
        int tz_offset = tz.getRawOffset()/1000;  // convert msec to sec
        setStartTZOffset(tz_offset);
        // DST is judged at the creation instant, not at any later start time.
        boolean b_is_in_dst = tz.inDaylightTime(getCreationDate().getTime());
        setTZisDST(b_is_in_dst);
        setStartTZString(new String(tz.getDisplayName()));
        setDTFBehavior(LOGGER_DTF_BEHAVIOR);
        setDTFVersion(LOGGER_DTF_VERSION);
        setStartBattery(LOGGER_START_BATTERY);
        setBatteryChannel(UF269_BATT_OFFSET);                    // need to set batt offset

        // Event codes 0 and 1 are given coupler detach and attach descriptions.
        getEventEntry((byte)0).setDescription("Coupler Detached");
        getEventEntry((byte)1).setDescription("Coupler Attached");
    }

    //------------------------------------------------------------------------
    /**
     * Produces the array of Channels contained in the Logger given Tags channel selection.
     *
     * @return int  number of new Channels created.
     *
     * @throws  OException
     */
    public int setUpChannels() throws OException
    {
        int dwChannelFlag = 0;
        int nChannelCount = 0;
        int iRawBitOffset = 0;
        OChannelTag tempChannelTag = null;

        // A running logger whose header was not recovered is asked for its mask; otherwise the
        // mask comes from tag groups 0 and 1.
        if (isRunning() && !wasHeaderRecovered()){
                try{
                dwChannelFlag = executeGETCHANCommand();
            }
            catch(Exception exc){
                // Any failure becomes OException(2, 2014) carrying only the original message.
                throw new OException(2,
                                     2014,
                                     exc.getMessage());
            }
        }
        else{
            int dwMask = 1;
            for (int i = 0; i < 2; ++i, dwMask <<= 1) {              // Generate chan mask.
                tempChannelTag = new OChannelTag();
                // Group i sets bit i. For example, only group 1 enabled gives mask 2: battery
                // enabled, temperature disabled.
                if (tempChannelTag.getGroupData(m_objTagDataList.tagData, i) && tempChannelTag.isEnabled()) {
                    dwChannelFlag |= dwMask;         // Set chan present.
                }
            }
        }

        // Clearing first stops repeated calls from leaving duplicate channels.
        if (m_objChannelCollection.size() > 0) {
            m_objChannelCollection.clear();
        }
        // We will create and add the channels to the list here.
        OChannel tmpChannel = null;
        // Bit 0 selects temperature; the channel is added whether or not this bit is set.
        int dwTempChan = (dwChannelFlag & 0x00000001);

        //Create and add temperature channel
        tmpChannel = new OChannel( UF269_TEMP_BITSIZE,            // int iRawBitSize
                                   0,                             // int iRawBitsPerSample 
                                   UF269_TEMP_OFFSET,             // int iRawByteOffset
                                   1,                       // int iFunctionType
                                   (dwTempChan > 0),        // boolean bIsEnabled
                                   this);

        // 1 << 12 = 4096, the full scale of the 12-bit temperature field.
        OMeasurement temp_measurement = new OMTemp_Thermistor((double)(1 << UF269_TEMP_BITSIZE), -1);
        tmpChannel.setObjMeasurement(temp_measurement);
        tmpChannel.setLongDescription(tmpChannel.getMeasurementObj().getLongProp());
        tmpChannel.setShortDescription(tmpChannel.getMeasurementObj().getProp());
        iRawBitOffset = UF269_TEMP_BIT_OFFSET;
        tmpChannel.setBitOffsetInChanData(iRawBitOffset);
        tmpChannel.setRawBitOffset(iRawBitOffset);
        m_objChannelCollection.add(tmpChannel);
        tmpChannel = null;

        //Create and add battery channel
        int dwBattChan = (dwChannelFlag & 0x00000002);
        tmpChannel = new OChannel(   UF269_BATT_BITSIZE,       
                                     0,
                                     UF269_BATT_OFFSET,
                                     5,
                                     (dwBattChan > 0),
                                     this );
        tmpChannel.setObjMeasurement(new OMVoltage_StdBattery());
        tmpChannel.setShortDescription(tmpChannel.getMeasurementObj().getProp());
        tmpChannel.setBattery(true);
        // The battery field starts right after the 12-bit temperature field.
        iRawBitOffset = UF269_BATT_BIT_OFFSET;
        tmpChannel.setBitOffsetInChanData(iRawBitOffset);
        tmpChannel.setRawBitOffset(iRawBitOffset);
        m_objChannelCollection.add(tmpChannel);
        tmpChannel = null;

        // The count is the constant 2 whatever the mask holds, matching the two channels always
        // added above.
        nChannelCount = UF269_CHAN_COUNT;
        return nChannelCount;
    }

    //----------------------------------------------------------------------------
    /**
     * Writes the fixed sensor configuration records for the temperature and
     * battery channels.
     *
     * @return true if all records were written, false on a write error
     */
    public boolean constructSensorData(DataOutputStream dos) {
            // Each write goes straight to dos. If one throws, the bytes already written stay in
            // the stream and the method returns false.
            try { //temperature channel
                dos.writeShort(0x8816);
                dos.writeByte(0x00);
                dos.writeShort(0x8888);
                dos.writeByte(0x00);
                dos.writeShort(0x880b);
                dos.writeByte(0x01);
                dos.writeByte(0x01);
                dos.writeShort(0x880c);
                dos.writeByte(0x01);
                dos.writeByte(0x01);
                dos.writeShort(0x8811);
                dos.writeByte(0x00);

                //battery channel
                dos.writeShort(0x8816);
                dos.writeByte(0x00);
                dos.writeShort(0x8888);
                dos.writeByte(0x00);
                dos.writeShort(0x880b);
                dos.writeByte(0x01);


                // This is the one byte that differs from the temperature block, which writes 0x01
                // here.
                dos.writeByte(0x00);
                dos.writeShort(0x880c);
                dos.writeByte(0x01);
                dos.writeByte(0x01);
                dos.writeShort(0x8811);
                dos.writeByte(0x00);

                return true;
            }catch (Exception e) {
                // do nothing
            }
        return false;
    }

    //----------------------------------------------------------------------------
   /**
    * @return  the list of external sensors connected to this Logger
    */
   public String[] getExternalSensors() {
        // Returns a one-element array whose only entry is null.
        return new String[1];
    }


   public short getWrapCount() {
      return 0;
   }

   public boolean supportsTriggeredStart(){
      return false;
   }

   public boolean hasButton(){
      return false;
   }

   public boolean hasCoupler(){
      return true;
   }

   public boolean hasLED(){
      return true;
   }

   public boolean hasStateBattery(){
      return true;
   }

   public boolean isBatteryFieldReplaceable(){
      return false;
   }

   public boolean isASCIIRDSupported(){
      return true;
   }

   public double getBatteryVoltageLevel(){
      return (getBatteryVoltageLevel(null));
   }

   /**
    * NaN asks the one-argument overload to read the voltage itself.
    */
   public int getBatteryState(){
      return (getBatteryState(Double.NaN));
   }

   /**
    * For example, 3.3 V gives 1, 3.0 V gives 3, and exactly 3.1 V gives 2. A reading of 0.0, or
    * any exception, gives 4.
    */
   public int getBatteryState(double voltage) {
        int nReturnValue;
        double voltageLevel = voltage;
        try{
            if( Double.isNaN(voltage)) {
                  voltageLevel = getBatteryVoltageLevel( );
            }

            // Zero is tested first, so an exact 0.0 reading maps to 4 before any threshold
            // comparison.
            if (voltageLevel == 0.0) {
                  nReturnValue = 4;
            }
            else if (voltageLevel > DEAD_BATTERY_VOLTAGE) {
                  nReturnValue = 1;
            }
            else if (!(voltageLevel >= LOW_BATTERY_VOLTAGE)) {
                  nReturnValue = 3;
            }
            else {
                  // Since the low and dead thresholds are equal, only a voltage of exactly 3.1
                  // reaches this branch.
                  nReturnValue = 2;
            }
        }
        catch(Exception exc){
            // A failure while reading the voltage gives the same code as a zero reading.
            nReturnValue = 4;
        }

      return (nReturnValue);
    }

    /**
     * Returns this class's constant of 8.
     */
    public int getMaxIntervals(){
        return MAXIMUM_INTERVAL_COUNT;
    }

    /**
     * Realtime reads are not supported; completes the task with error 3002.
     */
   public boolean realtimeRead(OMessenger msgr, int fStartMode) {
			// The messenger is marked complete at 0 percent with error 3002 before false is
			// returned, so callers see a finished task rather than a pending one.
			msgr.setTaskComplete();
			msgr.setPercentComplete(0);
			msgr.setErrorCode(3002);
			return false;
	}

   /**
    * @return false; this logger has no EEPROM
    */
   public boolean hasEEPROM() {
      return (false);
   }

   /**
    * @return false; this logger cannot be blinked
    */
   public static boolean isBlinkable() {
      return (false);
   }

}
