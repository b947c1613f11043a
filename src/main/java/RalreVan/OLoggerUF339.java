package RalreVan;

//class for HOBO Pd-001 (UA-001-08) Temp logger

public class OLoggerUF339 extends OLoggerUF291
{
	//product data
	protected final short LOGGER_DEVICE_ID = 339;
	protected final String LOGGER_PRODUCT_NAME = "HOBO Pd-001 (UA-001-08) Temp";
	protected final String LOGGER_CODE_NAME = "Trip";
	protected final short LOGGER_VERSION_NUMBER = 1;

	//default operational parameters
	protected final float LOGGER_START_BATTERY = 3.02f;

	//memory data
	protected final int LOGGER_MEMORY_K_BLOCKS = 8;
	protected final int LOGGER_BLOCK_SIZE = 64;
	/**
	 * 8 KB: 8 * 1024 = 8192 bytes, or 128 blocks of 64 bytes.
	 */
	protected final int LOGGER_MEMORY_SIZE = LOGGER_MEMORY_K_BLOCKS * 1024;
	
	public OLoggerUF339()
	{
		super();
	}
	
	//this function creates the OLoggerUF339 class and sets the many instance variables to their correct values
	public OLoggerUF339(OnsetSystem ONSTSystem, ODevice objCreatedDevice)
	{
		super(ONSTSystem, objCreatedDevice);
		initObject(ONSTSystem, objCreatedDevice);
	}
	
	//set the instance variable, create the ODevice connection, and set the log parameters
	public void initObject(OnsetSystem ONSTSystem, ODevice objCreatedDevice)
	{
		//put in a place we can get at it without access to the constructor
		super.initObject(ONSTSystem, objCreatedDevice);
		
		// Set after super.initObject so this model's size replaces any size the parent set. The
		// block count below reads it back.
		setMemorySize(LOGGER_MEMORY_SIZE);
		setNativeMemorySize(LOGGER_MEMORY_SIZE);
		m_iLastBlock = (super.getMemorySize() / LOGGER_BLOCK_SIZE);

		//256 byte signature plus the logger memory
		m_objResponseData = new OResponseData( 256 + LOGGER_MEMORY_SIZE );
		
		//setting our instance variable default values
		setProductID(LOGGER_DEVICE_ID);
		// The version is taken from the connected device and narrowed to short;
		// LOGGER_VERSION_NUMBER is not used here.
		setVersionNumber(objCreatedDevice.getVersionNumber());
		setProductName(new String(LOGGER_PRODUCT_NAME));
		setStartBattery(LOGGER_START_BATTERY);
	}
} /* OLoggerUF339 */
