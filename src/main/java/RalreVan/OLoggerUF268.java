/*
 * Declares a pressure logger model on top of OLoggerUF266. Beyond construction it only overrides
 * initObject, which runs the parent's initObject and then applies this model's product ID,
 * version, name, data-format behavior and version, start battery, and battery channel index.
 * Channel setup and all other behavior are inherited unchanged from OLoggerUF266.
 */
package RalreVan;

//-------------------------------------------------------------------
// OLoggerUF268
//-------------------------------------------------------------------
public class OLoggerUF268 extends OLoggerUF266 {


    //----------------------------------------------------------------------------
    // Constants
    //----------------------------------------------------------------------------
    final protected short LOGGER_DEVICE_ID                  = 268;
    final protected String LOGGER_PRODUCT_NAME              = "HOBO U20-002-02 Pressure";
    final protected String LOGGER_CODE_NAME                 = "Otter family";

    /**
     * This version number is applied through setVersionNumber; the trailing comment gives its
     * dotted form.
     */
    final protected short LOGGER_VERSION_NUMBER             = 1;   // 0.0.0.1
    final protected short LOGGER_DTF_BEHAVIOR               = 8194;
    final protected short LOGGER_DTF_VERSION                = 1;
    final protected float LOGGER_START_BATTERY              = 3.02F;

    final protected int READ_BLOCK_SIZE                     = 64;
    final protected int LOGGER_BLOCK_SIZE                   = 64;
    final protected int LOGGER_MEMORY_SIZE                  = 65536;   // 64K
    final protected int CFR_SIGNATURE_SIZE                  = 256;

    final protected int BITS_PER_SAMPLE_DFLT                = 16;

    //------------------------------------------------------------------------------------
    // Channel layout
    //------------------------------------------------------------------------------------

    final protected int UF268_PRES_OFFSET = 0;  // Pressure - Absolute
    final protected int UF268_TEMP_OFFSET = 1;  // Temperature - Internal
    final protected int UF268_BATT_OFFSET = 2;  // Battery

    final protected int UF268_CHAN_COUNT = 3;  // Number of channels

    final protected int UF268_PRES_BITSIZE = 14;
    final protected int UF268_TEMP_BITSIZE = 10;
    final protected int UF268_BATT_BITSIZE = 8;

    final protected int UF268_PRES_BIT_OFFSET = 0;
    final protected int UF268_TEMP_BIT_OFFSET = 14;
    final protected int UF268_BATT_BIT_OFFSET = 24;

    // Battery state voltage thresholds.
    final protected double DEAD_BATTERY_VOLTAGE = 3.1;  // Volts
    final protected double LOW_BATTERY_VOLTAGE = 3.1; // Volts

    final protected double FULL_BATTERY_VOLTAGE = 3.6;  // Volts

    // EEPROM layout
    final protected int EEPROM_MEMORY_SIZE                  = 256;
    final protected int EEPROM_READ_BLOCK_SIZE              = 64;
    final protected int EEPROM_READ_BLOCK_COUNT             = 4;    // number of serial read blocks

    final protected int EEPROM_WRITE_BLOCK_SIZE             = 4;
    final protected int EEPROM_WRITE_BLOCK_COUNT            = 64;

    final protected int MAXIMUM_INTERVAL_COUNT              = 8;
    final protected int INTERVAL_SIZE                       = 23;

    /**
     * This constructor does not call initObject itself, so the values below are applied only by
     * the two-argument constructor or an explicit initObject call.
     */
    public OLoggerUF268(){
        super();
    }

    //----------------------------------------------------------------------------
    public OLoggerUF268(OnsetSystem objOnsetSystem, ODevice oDeviceRef) {
        super(objOnsetSystem, oDeviceRef);
        // initObject is called after the parent constructor has returned, so its setters are the
        // last ones applied.
        initObject(objOnsetSystem, oDeviceRef);
    }

    //----------------------------------------------------------------------------
    public void initObject( OnsetSystem objOnsetSystem, ODevice oDeviceRef) {
        super.initObject(objOnsetSystem, oDeviceRef);       // call init in Parent, but ..
        // These setters run after the parent's initObject, so for the fields they touch they
        // replace whatever the parent set.
        setProductID(LOGGER_DEVICE_ID);                     // ... then set OLoggerUF268 specific stuff.
        setVersionNumber(LOGGER_VERSION_NUMBER);
        // A new String copy of the constant is passed to setProductName.
        setProductName(new String(LOGGER_PRODUCT_NAME));
        setDTFBehavior(LOGGER_DTF_BEHAVIOR);
        setDTFVersion(LOGGER_DTF_VERSION);
        setStartBattery(LOGGER_START_BATTERY);

        // The battery is given channel index 2, after pressure (0) and temperature (1) in the
        // channel layout above.
        setBatteryChannel(UF268_BATT_OFFSET);
    }

}
