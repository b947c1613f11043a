/*
 * Defines a logger driver that reuses all of its parent's setup and only changes the device
 * identity. Construction calls the parent, then initObject, which also runs the parent's
 * initObject first and then sets the product ID, version, manufacturer and product name. Of the
 * constants declared here, initObject reads only those four identity values.
 */
package RalreVan;

/**
 * PRIVATE	<br>
 * <b>About:</b> UF286A Logger Device driver
 * */

public class OLoggerUF286 extends OLoggerUF285 {

	// device specifics
	protected final short LOGGER_DEVICE_ID = 286; // 0x011E
	protected final String LOGGER_MFG_NAME = "Sample Instruments Inc.";
	protected final String LOGGER_PRODUCT_NAME = "HOBO U23-002 Temp/RH/Ext";
	protected final short LOGGER_VERSION_NUMBER = 1;
	protected final short LOGGER_DTF_BEHAVIOR = 8194; // 0x2002
	protected final short LOGGER_DTF_VERSION = 1;

	// Default device settings
	protected final double LOGGER_START_BATTERY = 3.02;

	// UF286 ONLY
	protected final int LOGGER_BLOCK_SIZE = 64;
	/**
	 * 64 * 1024 = 65536 bytes, which is 1024 blocks of LOGGER_BLOCK_SIZE (64) bytes.
	 */
	protected final int LOGGER_MEMORY_SIZE = 64 * 1024;
	protected final int CFR_SIGNATURE_SIZE = 256;
	protected final int BITS_PER_SAMPLE_DFLT = 12;
	protected final int DEFAULT_SENSOR_INDEX = 0;
	protected final int RAW_SENSOR_INDEX = 12;

	/**
	 * Channel indices 0 to 3 follow the order temperature, RH, external, battery, and
	 * UF286_CHAN_COUNT of 4 covers all of them.
	 */
	protected final int UF286_TEMP_OFFSET 		= 0;
	protected final int UF286_RH_OFFSET 		= 1;
	protected final int UF286_EXT_OFFSET 		= 2;
	protected final int UF286_BATT_OFFSET 		= 3;
	protected final int UF286_CHAN_COUNT		= 4;

	/**
	 * Each offset steps by 12 bits, the same as BITS_PER_SAMPLE_DFLT, so channel n starts at n *
	 * 12; for example, the battery channel (index 3) starts at bit 36.
	 */
	protected final int UF286_TEMP_BIT_OFFSET 	= 0;
	protected final int UF286_RH_BIT_OFFSET 	= 12;
	protected final int UF286_EXT_BIT_OFFSET 	= 24;
	protected final int UF286_BATT_BIT_OFFSET	= 36;

/**========================================================================================================================

	Default Constructor

/**========================================================================================================================*/
	
	public OLoggerUF286() {
		super();
	}

/**========================================================================================================================

	Parameter Constructor
	@param		NativeTypeRef	BaseStation Native Object Reference.
	@param		m_ODeviceRef	Logger Device Reference.

/**========================================================================================================================*/

	public OLoggerUF286(OnsetSystem	NativeTypeRef, ODevice m_ODeviceRef) {
		super(NativeTypeRef, m_ODeviceRef);
		// Runs after the parent constructor returns, so the identity values set in initObject are
		// the ones in place when construction ends.
		initObject(NativeTypeRef, m_ODeviceRef);
	}

/**========================================================================================================================

	initObject - overridden method
	Initialize classes data

/*========================================================================================================================*/

	public void initObject(OnsetSystem NativeTypeRef, ODevice m_ODeviceRef) {

		// The parent setup runs first, so the setters below overwrite any identity values it set;
		// running them in the other order would let the parent's values win.
		super.initObject(NativeTypeRef, m_ODeviceRef);

		setProductID(LOGGER_DEVICE_ID);
		setVersionNumber(LOGGER_VERSION_NUMBER);
		setManufacturer(new String(LOGGER_MFG_NAME));
		setProductName(new String(LOGGER_PRODUCT_NAME));

	}

} // OLoggerUF286
