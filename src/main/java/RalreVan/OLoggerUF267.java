/*
 * Sets up one pressure logger model on top of OLoggerUF266. The two-argument constructor runs the
 * parent setup and then initObject, which applies this model's identity, data-format and battery
 * values. setUpChannels builds the channel list. It takes an enable bitmask either from the
 * running device or from the tag data, clears m_objChannelCollection, and adds pressure,
 * temperature and battery channels in that order, plus a raw pressure channel when
 * MilebexFrame.ENABLE_RAW_PRESSURE is set. The bit offsets follow a packing of 14 + 10 + 8 = 32
 * bits per sample record.
 */
package RalreVan;

import Milebex.MilebexFrame;

public class OLoggerUF267 extends OLoggerUF266 {

    //----------------------------------------------------------------------------
    // Constants
    //----------------------------------------------------------------------------
    final protected short LOGGER_DEVICE_ID = 267;
    final protected String LOGGER_PRODUCT_NAME = "HOBO U20-001-02 Water Level";
    final protected String LOGGER_CODE_NAME = "Otter";

    final protected short LOGGER_VERSION_NUMBER = 1;   // 0.0.0.1
    final protected short LOGGER_DTF_BEHAVIOR = 8194;
    final protected short LOGGER_DTF_VERSION = 1; 
    final protected float LOGGER_START_BATTERY = 3.02F;

    final protected int READ_BLOCK_SIZE = 64;
    final protected int LOGGER_BLOCK_SIZE = 64;
    final protected int LOGGER_MEMORY_SIZE = 65536;   // 64K
    final protected int CFR_SIGNATURE_SIZE = 256;

    final protected int BITS_PER_SAMPLE_DFLT = 16;

    //------------------------------------------------------------------------------------
    // Channel layout
    //------------------------------------------------------------------------------------

    final protected int UF267_PRES_OFFSET = 0;  // Pressure - Absolute
    final protected int UF267_TEMP_OFFSET = 1;  // Temperature - Internal
    final protected int UF267_BATT_OFFSET = 2;  // Battery

    /**
     * The list built by setUpChannels holds these three channels, plus a fourth only when raw
     * pressure is enabled.
     */
    final protected int UF267_CHAN_COUNT = 3;  // Number of channels

    /**
     * Together the three fields span 14 + 10 + 8 = 32 bits.
     */
    final protected int UF267_PRES_BITSIZE = 14;
    final protected int UF267_TEMP_BITSIZE = 10;
    final protected int UF267_BATT_BITSIZE = 8;

    /**
     * Each offset is the sum of the sizes before it: 0, 0 + 14 = 14, 14 + 10 = 24. setUpChannels
     * recomputes the temperature and battery offsets by adding bit sizes, so the sizes and these
     * offsets must stay in step.
     */
    final protected int UF267_PRES_BIT_OFFSET = 0;
    final protected int UF267_TEMP_BIT_OFFSET = 14;
    final protected int UF267_BATT_BIT_OFFSET = 24;

    // Battery state voltage thresholds.
    final protected double DEAD_BATTERY_VOLTAGE = 3.1;  // Volts

    final protected double LOW_BATTERY_VOLTAGE = 3.1; // Volts

    final protected double FULL_BATTERY_VOLTAGE = 3.6;  // Volts

    // EEPROM layout
    final protected int EEPROM_MEMORY_SIZE = 256;
    final protected int EEPROM_READ_BLOCK_SIZE  = 64;
    final protected int EEPROM_READ_BLOCK_COUNT = 4;    // number of serial read blocks

    final protected int EEPROM_WRITE_BLOCK_SIZE = 4;
    final protected int EEPROM_WRITE_BLOCK_COUNT = 64;

    final protected int MAXIMUM_INTERVAL_COUNT = 8;
    final protected int INTERVAL_SIZE = 23;

    /**
     * This constructor does not call initObject itself, so the model-specific setters below run
     * from this class only through the two-argument constructor or an explicit initObject call.
     */
    public OLoggerUF267(){
        super();
    }

    //----------------------------------------------------------------------------
    public OLoggerUF267(OnsetSystem objOnsetSystem, ODevice oDeviceRef) {
        super(objOnsetSystem, oDeviceRef);
        // initObject runs after the parent constructor has returned, so its setters are applied
        // last.
        initObject(objOnsetSystem, oDeviceRef);
    }

    //----------------------------------------------------------------------------
    public void initObject( OnsetSystem objOnsetSystem, ODevice oDeviceRef) {
        super.initObject(objOnsetSystem, oDeviceRef);       // call init in Parent, but ..
        setProductID(LOGGER_DEVICE_ID);                     // ... then set OLoggerUF267 specific stuff.
        setVersionNumber(LOGGER_VERSION_NUMBER);
        setProductName(new String(LOGGER_PRODUCT_NAME));
        setDTFBehavior(LOGGER_DTF_BEHAVIOR);
        setDTFVersion(LOGGER_DTF_VERSION);
        setStartBattery(LOGGER_START_BATTERY);

        // Index 2 matches the battery channel's position in the list that setUpChannels builds.
        setBatteryChannel(UF267_BATT_OFFSET);
    }


    /**
     * Produces the array of Channels contained in the Logger given Tags channel selection.
     *
     * @return int  number of new Channels created.
     *
     * @throws  OException
     */
    public int setUpChannels() throws OException
    {
        // Bit 0 enables pressure, bit 1 temperature and bit 2 battery.
        int dwChannelFlag = 0;
        int nChannelCount = 0;
        int iRawBitOffset = 0;
        OChannelTag tempChannelTag = null;

        // A running logger whose header was not recovered is asked for its channel mask directly;
        // in every other case the mask is rebuilt from the tag data.
        if (isRunning() && !wasHeaderRecovered()){
                try{
                dwChannelFlag = executeGETCHANCommand();
            }
            catch(Exception exc){
                // Any failure is rethrown as OException with codes 2 and 2014; only the original
                // message is kept, not the cause.
                throw new OException(2,
                                     2014,
                                     exc.getMessage());
            }
        }
        else{
            int dwMask = 1;

            for (int i = 0; i < 3; ++i,
                            dwMask <<= 1) {              // Generate chan mask.
                tempChannelTag = new OChannelTag();

                // Tag group i sets bit i only when it is present and enabled. For example, with
                // groups 0 and 2 enabled the mask becomes 1 | 4 = 5, which enables pressure and
                // battery and disables temperature.
                if (tempChannelTag.getGroupData(m_objTagDataList.tagData, i) && tempChannelTag.isEnabled()) {
                    dwChannelFlag |= dwMask;         // Set chan present.
                }
            }
        }

        // Clearing first stops repeated calls from appending duplicate channels.
        if (m_objChannelCollection.size() > 0) {
            m_objChannelCollection.clear();
        }

        // We will create and add the channels to the list here.
        OChannel tmpChannel = null;

        // The result is 0 or 1. A disabled channel is still added to the list, with only its
        // enabled flag false.
        int dwPresChan = (dwChannelFlag & 0x00000001);
        tmpChannel = new OChannel( UF267_PRES_BITSIZE,      // int iRawBitSize
                                   0,                       // int iRawBitsPerSample
                                   UF267_PRES_OFFSET,       // int iRawByteOffset
                                   29,                      // int iFunctionType
                                   (dwPresChan > 0),        // boolean bIsEnabled
                                   this);

        // The pressure conversion is built from coefficient set 0 of the EEPROM object.
        OMeasurement otter_pressure_measurement = new OMPressure_Otter(getEEPROM().getCoefficientBytes(0));
        tmpChannel.setObjMeasurement(otter_pressure_measurement);
        // This model uses working range index 1; the UF270 class uses 2.
        tmpChannel.getObjMeasurement().setWorkingRangeIndex(1);
        // 2^14 = 16384 raw counts at full scale for the 14-bit pressure field.
        tmpChannel.getObjMeasurement().setFullRaw(Math.pow(2.0, UF267_PRES_BITSIZE));
        tmpChannel.setLongDescription(tmpChannel.getMeasurementObj().getLongProp());
        tmpChannel.setShortDescription(tmpChannel.getMeasurementObj().getProp());
        iRawBitOffset = UF267_PRES_BIT_OFFSET;
        tmpChannel.setBitOffsetInChanData(iRawBitOffset);
        tmpChannel.setRawBitOffset(iRawBitOffset);
        // The indexes 0 and 1 match the positions at which this method adds the pressure and
        // temperature channels.
        tmpChannel.addSecondaryChannelIndex(0);
        tmpChannel.addSecondaryChannelIndex(1);
        m_objChannelCollection.add(tmpChannel);
        nChannelCount++;

        tmpChannel = null;

        int dwTempChan = (dwChannelFlag & 0x00000002);
        tmpChannel = new OChannel( UF267_TEMP_BITSIZE,      // int iRawBitSize
                                   0,                       // int iRawBitsPerSample
                                   UF267_TEMP_OFFSET,       // int iRawByteOffset
                                   1,                       // int iFunctionType
                                   (dwTempChan > 0),        // boolean bIsEnabled
                                   this);

        // 1024.0 equals 2^10, the full scale of the 10-bit temperature field.
        OMeasurement temp_measurement = new OMTemp_Thermistor(1024.0, -1);
        tmpChannel.setObjMeasurement(temp_measurement);
        tmpChannel.getObjMeasurement().setWorkingRangeIndex(2);
        tmpChannel.setLongDescription(tmpChannel.getMeasurementObj().getLongProp());
        tmpChannel.setShortDescription(tmpChannel.getMeasurementObj().getProp());
        // The temperature field starts right after pressure, at 0 + 14 = 14.
        iRawBitOffset += UF267_PRES_BITSIZE;
        tmpChannel.setBitOffsetInChanData(iRawBitOffset);
        tmpChannel.setRawBitOffset(iRawBitOffset);

        //Temperature channel is disabled, use hard-coded raw temp value of 10
        if (!(dwTempChan > 0)) {
            // With temperature disabled, the channel is marked single-use and given a fixed raw
            // value of 10 in place of measured data.
            tmpChannel.setUseAsSingle(true);
            tmpChannel.setTempRawValue(10);
            getOnsetSystem().writeLoggingMessage(new StringBuffer("Temperature channel is disabled, setting the hard-coded raw temp value of 10\u221e C, ").append(tmpChannel.getTempRawValue()).toString());
        }

        m_objChannelCollection.add(tmpChannel);
        nChannelCount++;

        tmpChannel = null;

        // The result is 0 or 4.
        int dwBattChan = (dwChannelFlag & 0x00000004);
        tmpChannel = new OChannel( UF267_BATT_BITSIZE,
                0,
                UF267_BATT_OFFSET,
                5,
                (dwBattChan > 0),
                this);

        tmpChannel.setObjMeasurement(new OMVoltage_StdBattery());
        tmpChannel.setShortDescription(tmpChannel.getMeasurementObj().getProp());
        tmpChannel.setBattery(true);
        // The battery field starts at 14 + 10 = 24.
        iRawBitOffset += UF267_TEMP_BITSIZE;
        tmpChannel.setBitOffsetInChanData(iRawBitOffset);
        tmpChannel.setRawBitOffset(iRawBitOffset);
        m_objChannelCollection.add(tmpChannel);
        nChannelCount++;

        // When this flag is set, a fourth channel is added and the method returns 4 instead of 3.
        if(MilebexFrame.ENABLE_RAW_PRESSURE) {
            // This channel reads the same 14-bit field at byte offset 0 as pressure, with function
            // type 11, and it is enabled together with pressure.
            tmpChannel = new OChannel( UF267_PRES_BITSIZE,      // int iRawBitSize
                                       0,                       // int iRawBitsPerSample
                                       UF267_PRES_OFFSET,       // int iRawByteOffset
                                       11,                      // int iFunctionType
                                       (dwPresChan > 0),        // boolean bIsEnabled
                                       this);

            // The channel is flagged as not real, and its measurement reports raw counts with no
            // conversion.
            tmpChannel.setReal(false);
            //Add the measurement object for the raw pressure
            tmpChannel.setObjMeasurement(new OMeasurement("Raw Pressure", "Raw Pres", "raw"));
            tmpChannel.getObjMeasurement().setFullRaw(Math.pow(2.0, UF267_PRES_BITSIZE));

            tmpChannel.setLongDescription(tmpChannel.getMeasurementObj().getLongProp());
            tmpChannel.setShortDescription(tmpChannel.getMeasurementObj().getProp());

            // The position in the channel data is set to UF267_TEMP_BIT_OFFSET (14), while the raw
            // bit offset is set separately to 0 below.
            iRawBitOffset = UF267_TEMP_BIT_OFFSET;
            tmpChannel.setBitOffsetInChanData(iRawBitOffset);

            //Reset the rawbit offset so that it is in the original data block where it starts
            tmpChannel.setRawBitOffset(0);

            //Add the proper reference to the channel
            tmpChannel.addSecondaryChannelIndex(0);

            m_objChannelCollection.add(tmpChannel);
            nChannelCount++;
        }

        // The result is 3, or 4 with raw pressure, whichever bits are set in the mask.
        return nChannelCount;
    }

}
