package RalreVan;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

//-------------------------------------------------------------------
// OLoggerUF266
//-------------------------------------------------------------------
/**
 * Base of the pressure loggers (UF267, UF268, UF270): pressure, temperature and battery packed in
 * 32 bits, the pressure worked out from the raw pressure and temperature with the coefficients
 * of the logger's calibration EEPROM (see OEEPROM).
 * <P>
 * The EEPROM is read with EEREAD (04 01 AD DR, 64 bytes) and written with EEWRITE (05 02 AD DR DA
 * TA DA TA, 4 bytes). A launch saves the calibration block in the header (tag 0x8858), so a
 * readout and a saved file convert with the calibration the logger had at its launch.
 */
public abstract class OLoggerUF266 extends OLoggerUSB {

    //----------------------------------------------------------------------------
    // Constants
    //----------------------------------------------------------------------------
    final protected short LOGGER_DEVICE_ID                  = 266;
    final protected String LOGGER_PRODUCT_NAME              = "Pressure Logger";

    final protected short LOGGER_VERSION_NUMBER             = 1;   // 0.0.0.1
    final protected short LOGGER_DTF_BEHAVIOR               = 8194;
    final protected short LOGGER_DTF_VERSION                = 1;
    final protected float LOGGER_START_BATTERY              = 3.02F;

    final protected int LOGGER_BLOCK_SIZE                   = 64;
    final protected int LOGGER_MEMORY_SIZE                  = 65536;   // 64K

    final protected int UF266_PRES_OFFSET = 0;  // Pressure - Absolute
    final protected int UF266_TEMP_OFFSET = 1;  // Temperature - Internal
    final protected int UF266_BATT_OFFSET = 2;  // Battery

    final protected int UF266_CHAN_COUNT = 3;

    final protected int UF266_PRES_BITSIZE = 14;
    final protected int UF266_TEMP_BITSIZE = 10;
    final protected int UF266_BATT_BITSIZE = 8;

    // EEPROM layout
    final protected int EEPROM_MEMORY_SIZE                  = 256;
    final protected int EEPROM_READ_BLOCK_SIZE              = 64;
    final protected int EEPROM_READ_BLOCK_COUNT             = 4;
    final protected int EEPROM_WRITE_BLOCK_SIZE             = 4;
    final protected int EEPROM_WRITE_BLOCK_COUNT            = 64;

    protected static final byte[] CMD_EEWRITE = {0x05, 0x02};
    /** Header tag holding the calibration block of the EEPROM */
    public static final int TAG_EEPROM = 0x8858;

    /** The EEPROM as last read, opened from a calibration file or saved in the header; null before */
    protected OEEPROM m_objEEPROM;

    public OLoggerUF266() {
        super();
    }

    //----------------------------------------------------------------------------
    public OLoggerUF266(OnsetSystem objOnsetSystem, ODevice oDeviceRef) {
        super(objOnsetSystem, oDeviceRef);
    }

    //----------------------------------------------------------------------------
    /**
     * What the pressure models share: the connection, the memory and the logger's time zone. The
     * models set their identity over it.
     */
    public void initObject( OnsetSystem objOnsetSystem, ODevice oDeviceRef) {
        super.initObject(objOnsetSystem, oDeviceRef);
        m_ODeviceRef = oDeviceRef;
        getConnection(objOnsetSystem, oDeviceRef);
        setMemorySize(LOGGER_MEMORY_SIZE);
        setNativeMemorySize(LOGGER_MEMORY_SIZE);
        m_iLastBlock = super.getMemorySize()/LOGGER_BLOCK_SIZE;
        m_objChannelCollection = new ArrayList<OChannel>(UF266_CHAN_COUNT);
        // logger memory plus 256 bytes
        m_objResponseData = new OResponseData(65792);
        setProductID(LOGGER_DEVICE_ID);
        setVersionNumber(LOGGER_VERSION_NUMBER);
        setManufacturer(new String("Example Instruments Inc."));
        setProductName(new String(LOGGER_PRODUCT_NAME));
        setDeploymentCount(0);
        setReadDelay(100);
        setCreationDate(Calendar.getInstance());
        TimeZone tz = TimeZone.getDefault();
        setStartTZOffset(tz.getRawOffset()/1000);
        setTZisDST(tz.inDaylightTime(getCreationDate().getTime()));
        setStartTZString(new String(tz.getDisplayName()));
        setDTFBehavior(LOGGER_DTF_BEHAVIOR);
        setDTFVersion(LOGGER_DTF_VERSION);
        setStartBattery(LOGGER_START_BATTERY);
        setBatteryChannel(UF266_BATT_OFFSET);

        getEventEntry((byte)0).setDescription("Coupler Detached");
        getEventEntry((byte)1).setDescription("Coupler Attached");
    }

    //------------------------------------------------------------------------
    /**
     * The three channels, each made even when it is not logged: 0 pressure (from the raw
     * pressure and temperature of channels 0 and 1), 1 temperature, 2 battery.
     *
     * @return int  number of channels.
     */
    public int setUpChannels() throws OException
    {
        int dwChannelFlag = 0;
        if (isRunning() && !wasHeaderRecovered()) {
            try {
                dwChannelFlag = executeGETCHANCommand();
            }
            catch (Exception exc) {
                throw new OException(2, 2014, exc.getMessage());
            }
        }
        else {
            for (int i = 0; i < UF266_CHAN_COUNT; ++i) {
                OChannelTag tempChannelTag = new OChannelTag();
                if (tempChannelTag.getGroupData(m_objTagDataList.tagData, i) && tempChannelTag.isEnabled())
                    dwChannelFlag |= 1 << i;
            }
        }
        m_objChannelCollection.clear();

        OChannel tmpChannel = new OChannel(UF266_PRES_BITSIZE, 0, UF266_PRES_OFFSET, 29, (dwChannelFlag & 1) != 0, this);
        tmpChannel.setObjMeasurement(new OMPressure_Otter(getEEPROM().getCoefficientBytes(0)));
        tmpChannel.getObjMeasurement().setFullRaw(Math.pow(2.0, UF266_PRES_BITSIZE));
        tmpChannel.setLongDescription(tmpChannel.getMeasurementObj().getLongProp());
        tmpChannel.setShortDescription(tmpChannel.getMeasurementObj().getProp());
        tmpChannel.setBitOffsetInChanData(0);
        tmpChannel.setRawBitOffset(0);
        tmpChannel.addSecondaryChannelIndex(0);
        tmpChannel.addSecondaryChannelIndex(1);
        m_objChannelCollection.add(tmpChannel);

        tmpChannel = new OChannel(UF266_TEMP_BITSIZE, 0, UF266_TEMP_OFFSET, 1, (dwChannelFlag & 2) != 0, this);
        tmpChannel.setObjMeasurement(new OMTemp_Thermistor(1024.0, -1));
        tmpChannel.getObjMeasurement().setWorkingRangeIndex(2);
        tmpChannel.setLongDescription(tmpChannel.getMeasurementObj().getLongProp());
        tmpChannel.setShortDescription(tmpChannel.getMeasurementObj().getProp());
        tmpChannel.setBitOffsetInChanData(UF266_PRES_BITSIZE);
        tmpChannel.setRawBitOffset(UF266_PRES_BITSIZE);
        //Temperature channel is disabled, use hard-coded raw temp value of 10
        if ((dwChannelFlag & 2) == 0) {
            tmpChannel.setUseAsSingle(true);
            tmpChannel.setTempRawValue(10);
        }
        m_objChannelCollection.add(tmpChannel);

        tmpChannel = new OChannel(UF266_BATT_BITSIZE, 0, UF266_BATT_OFFSET, 5, (dwChannelFlag & 4) != 0, this);
        tmpChannel.setObjMeasurement(new OMVoltage_StdBattery());
        tmpChannel.setShortDescription(tmpChannel.getMeasurementObj().getProp());
        tmpChannel.setBattery(true);
        tmpChannel.setBitOffsetInChanData(UF266_PRES_BITSIZE + UF266_TEMP_BITSIZE);
        tmpChannel.setRawBitOffset(UF266_PRES_BITSIZE + UF266_TEMP_BITSIZE);
        m_objChannelCollection.add(tmpChannel);

        return UF266_CHAN_COUNT;
    }

    //----------------------------------------------------------------------------
    /**
     * The default channel groups: pressure and temperature logged, battery not.
     */
    public boolean constructSensorData(DataOutputStream dos) {
        try {
            for (int i = 0; i < UF266_CHAN_COUNT; i++) {
                dos.writeShort(0x8816);
                dos.writeByte(0x00);
                dos.writeShort(0x8888);
                dos.writeByte(0x00);
                dos.writeShort(0x880b);
                dos.writeByte(0x01);
                dos.writeByte(i == UF266_BATT_OFFSET ? 0x00 : 0x01);
                dos.writeShort(0x880c);
                dos.writeByte(0x01);
                dos.writeByte(0x01);
                dos.writeShort(0x8811);
                dos.writeByte(0x00);
            }
            return true;
        }
        catch (IOException e) {
            return false;
        }
    }

    public boolean hasCoupler() {
        return true;
    }

    //----------------------------------------------------------------------------
    // Header
    //----------------------------------------------------------------------------

    /**
     * A launch saves the calibration block in the header, so the data always converts with the
     * calibration it was logged with.
     * @throws OException 1010 if the EEPROM cannot be read
     */
    public boolean deviceSpecificSerialize(DataOutputStream dos) throws OException {
        if (m_objEEPROM == null && !readCalibrationData())
            throw new OException(2, 1010, OMessageLibrary.getMessage(1010));
        try {
            dos.writeShort(TAG_EEPROM);
            dos.writeByte(OEEPROM.CALIBRATION_SIZE);
            dos.write(m_objEEPROM.getImage(), 0, OEEPROM.CALIBRATION_SIZE);
        }
        catch (IOException e) {
            throw new OException(2, 1003, OMessageLibrary.getMessage(1003));
        }
        return true;
    }

    /**
     * Takes the calibration saved in the header, if it holds one, before the channels are made.
     */
    public void extractHeaderData() throws OException {
        OTagData objTag = m_objTagDataList.findTag(TAG_EEPROM);
        if (objTag != null)
            m_objEEPROM = new OEEPROM(objTag.getTagDataBytes());
        super.extractHeaderData();
    }

    //----------------------------------------------------------------------------
    // EEPROM
    //----------------------------------------------------------------------------

    /**
     * @return the EEPROM, read from the logger the first time; a blank one (no calibration) if it
     *         cannot be read
     */
    public OEEPROM getEEPROM() {
        if (m_objEEPROM == null && !readCalibrationData())
            return new OEEPROM();
        return m_objEEPROM;
    }

    /**
     * Reads the whole EEPROM from the logger (EEREAD, 4 blocks of 64 bytes).
     * @return false if the logger did not answer
     */
    public boolean readCalibrationData() {
        byte[] byImage = new byte[EEPROM_MEMORY_SIZE];
        try {
            for (int i = 0; i < EEPROM_READ_BLOCK_COUNT; i++) {
                executeEEREADCommand(i * EEPROM_READ_BLOCK_SIZE);
                System.arraycopy(m_byResponse, 0, byImage, i * EEPROM_READ_BLOCK_SIZE, EEPROM_READ_BLOCK_SIZE);
            }
        }
        catch (OException e) {
            getOnsetSystem().writeLoggingMessage("EEPROM read failed: " + e.getMessage());
            return false;
        }
        m_objEEPROM = new OEEPROM(byImage);
        return true;
    }

    /**
     * Writes the EEPROM as this object holds it into the logger (EEWRITE, 64 blocks of 4 bytes).
     * @return false if there is nothing to write or the logger did not take it
     */
    public boolean writeCalibrationData() {
        if (m_objEEPROM == null)
            return false;
        byte[] byImage = m_objEEPROM.getImage();
        byte[] byArgs = new byte[2 + EEPROM_WRITE_BLOCK_SIZE];
        try {
            for (int i = 0; i < EEPROM_WRITE_BLOCK_COUNT; i++) {
                int iAddress = i * EEPROM_WRITE_BLOCK_SIZE;
                byArgs[0] = (byte) (iAddress >> 8);
                byArgs[1] = (byte) iAddress;
                System.arraycopy(byImage, iAddress, byArgs, 2, EEPROM_WRITE_BLOCK_SIZE);
                sendCommand(CMD_EEWRITE, byArgs, 0);
            }
        }
        catch (OException e) {
            getOnsetSystem().writeLoggingMessage("EEPROM write failed: " + e.getMessage());
            return false;
        }
        getOnsetSystem().writeLoggingMessage("EEPROM written");
        return true;
    }

    /**
     * Takes the calibration from a calibration file into this object's EEPROM (the rest of the
     * EEPROM stays as the logger holds it); writeCalibrationData then writes it. The file has one
     * "name: value" line each:
     * <PRE>
     * Calibration Date: 2024-03-01 12:00:00     (GMT)
     * Crystal Cal: -12
     * Coefficients: 0.5 1.0E-3 2.0E-3 0 0 0     (one line per coefficient set)
     * </PRE>
     * @return false if the file cannot be read or lacks one of them
     */
    public boolean openCalFile(String strFileName) {
        Calendar calDate = null;
        Short sCrystalCal = null;
        ArrayList<float[]> objSets = new ArrayList<float[]>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            BufferedReader reader = new BufferedReader(new FileReader(strFileName));
            try {
                String strLine;
                while ((strLine = reader.readLine()) != null) {
                    int iColon = strLine.indexOf(':');
                    if (iColon < 0)
                        continue;
                    String strName = strLine.substring(0, iColon).trim();
                    String strValue = strLine.substring(iColon + 1).trim();
                    if (strName.equalsIgnoreCase("Calibration Date")) {
                        calDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                        calDate.setTime(dateFormat.parse(strValue));
                    }
                    else if (strName.equalsIgnoreCase("Crystal Cal"))
                        sCrystalCal = Short.valueOf(strValue);
                    else if (strName.equalsIgnoreCase("Coefficients")) {
                        StringTokenizer tokenizer = new StringTokenizer(strValue, " \t,;");
                        float[] fSet = new float[tokenizer.countTokens()];
                        for (int i = 0; i < fSet.length; i++)
                            fSet[i] = Float.parseFloat(tokenizer.nextToken());
                        objSets.add(fSet);
                    }
                }
            }
            finally {
                reader.close();
            }
            if (calDate == null || sCrystalCal == null || objSets.isEmpty())
                throw new ParseException("missing calibration date, crystal cal or coefficients", 0);
            if (m_objEEPROM == null && !readCalibrationData())
                throw new IOException("EEPROM could not be read");
            OEEPROM objEEPROM = new OEEPROM(m_objEEPROM.getImage());
            objEEPROM.setCalibration(calDate, sCrystalCal.shortValue(), objSets);
            m_objEEPROM = objEEPROM;
        }
        catch (IOException | ParseException | NumberFormatException | OException e) {
            getOnsetSystem().writeLoggingMessage("Calibration file " + strFileName + " not taken: " + e.getMessage());
            return false;
        }
        getOnsetSystem().writeLoggingMessage("Calibration file " + strFileName + " taken");
        return true;
    }
}
