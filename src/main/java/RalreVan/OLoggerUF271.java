/*
 * Builds the device object for product ID 271 by inheriting all behavior from OLoggerUF287 and
 * replacing only the identity values: product ID, version number, manufacturer and product name.
 * The two-argument constructor runs the parent construction first and then this class's
 * initObject.
 */
package RalreVan;

public class OLoggerUF271 extends OLoggerUF287 {
    protected final short     LOGGER_DEVICE_ID = 271;
    protected final String    LOGGER_MFG_NAME = 
                                                "Onset Computer Corporation";
    protected final String    LOGGER_PRODUCT_NAME = "HOBO U23-004 Temp/Temp";
    protected final short     LOGGER_VERSION_NUMBER = 1;
    protected final short     LOGGER_DTF_BEHAVIOR = 0x2002;
    protected final short     LOGGER_DTF_VERSION = 1;
    protected final double    LOGGER_START_BATTERY = 3.02;
    protected final int       LOGGER_BLOCK_SIZE = 64;
    protected final int       LOGGER_MEMORY_SIZE = 0x10000;
    protected final int       CFR_SIGNATURE_SIZE = 256;
    protected final int       DEFAULT_SENSOR_INDEX = 0;

    /**
     * Does no setup, so the identity values stay unset until initObject is called.
     */
    public OLoggerUF271() {
    }

    public OLoggerUF271(OnsetSystem sys, ODevice devRef) {
        super(sys, devRef);
        initObject(sys, devRef);
    }

    public void initObject(OnsetSystem sys, ODevice devRef) {
        // The parent setup runs first, so the identity values set below are applied after it and
        // take precedence over anything it assigns.
        super.initObject(sys, devRef);
        setProductID(LOGGER_DEVICE_ID);
        setVersionNumber(LOGGER_VERSION_NUMBER);
        setManufacturer(new String(LOGGER_MFG_NAME));
        setProductName(new String(LOGGER_PRODUCT_NAME));
    }
}
