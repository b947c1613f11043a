package RalreVan;

import java.io.DataOutputStream;

/**
 * GENERIC UF DATA LOGGER
 * 
 * class OLoggerUFGeneric
 * Since this module is not launchable, most of the public methods defined in the parent class OPhysicalModule and its inheritors
 * simply return "false", zero or null.<BR><BR>

 */
public class OLoggerUFGeneric extends OLoggerUSB
{

	/**
	* Create a new OLoggerUFGeneric object.<BR><BR>
	* @param system The <TT>OnsetSystem</TT> instance to use.
	* @param module_info The <TT>ODevice</TT> data structure used to create this object.
	*/
	public OLoggerUFGeneric(OnsetSystem system, ODevice module_info)
	{
		super(system, module_info);
		initObject(system, module_info);
	}

	/**
	* Init this object.
	*/
	public void initObject(OnsetSystem system, ODevice module_info) 
	{
		super.initObject(system, module_info);
		m_objResponseData = new OResponseData(1);
		setStatic(true);
	}

	/**
	 * Conversion methods; not supported by this module.
	 */
	public boolean establishDependencies(ODataSet data) {return false;}
	public int setUpChannels() {return 0;}
	public boolean constructSensorData(DataOutputStream response_stream) {return false;}

	/**
	 * Data parsing methods; not supported by this module.
	 */
	public int getBatteryState() {return 0;}
	public double getBatteryVoltageLevel(byte[] raw_data) {return 0.0d;}
	public double getBatteryVoltageLevel() {return 0.0d;}
	public int parseSensorData(ODataSet data) {return 0;}
	/**
	 * Always null here, so callers must handle the absence of a current reading.
	 */
	public OParameters getCurrentReading(int iMuxChannel, boolean bThroughUSB) {return null;}		

	/**
	* Determine the external sensor channels available.
	* There are no external sensors on this object.
	* @return Array of Strings with a single, unset element.
	*/
	public String[] getExternalSensors() {return new String[1];}

	//
	// OPhysicalModule abstract/virtual methods.
	//
	public boolean supportsTriggeredStart() {return false;}
	public boolean hasButton() {return false;}
	public boolean hasCoupler() {return false;}
	public boolean hasLED() {return false;}
	public boolean hasStateBattery() {return false;}
	public boolean readLoggerStatus() {return false;}
	public boolean readoutLogger(OMessenger messenger, boolean force) {return false;}
	public boolean readoutLogger(byte[] data) {return false;}
	public boolean realtimeRead(OMessenger messenger, int log_interval) {return false;}
	public boolean startLogger(OLaunchParameters launch_params) {return false;}
	public boolean stopLogger() {return false;}

	/**
	 * Extracts header data from the logger into this object. Extracting the header and header data is required
	 * to successfully execute the reader/offload and conversion functions.
	 * @return True if the header and header data is successfully extracted from the data logger.
	 * @exception OException If the header could not be read or contains no tag data.
	 */
	public boolean extractLoggerHeader() throws OException
	{
		int response_bytes;

		// Cleared first so a status left by an earlier call does not carry into this extraction.
		m_iLastStatus = 0;

		try
		{
			// Read the logger header bytes to initialize the fields of this object.
			response_bytes = readLoggerHeader();
		}
		catch (OException e)
		{
			System.out.println("OException on readLoggerHeader, Severity=" + e.getSeverity() + ", status=" + e.getStatus() + ", message=" + e.getMessage());
			// Rethrows a fresh OException with the same severity, status and message, so callers
			// see the header read failure codes unchanged.
			throw new OException(e.getSeverity(), e.getStatus(), e.getMessage());
		}
		catch (Exception e)
		{
			// Any other failure during the header read is reported as severity 2, status 2015, the
			// same as an empty read below.
			throw new OException(2, 2015, 
				OMessageLibrary.getMessage(2015));
		}

		// A zero or negative byte count means no usable header, so it fails before the header size
		// is recorded.
		if (response_bytes <= 0)
		{
			// A major error occurred.
			throw new OException(2, 2015, 
				OMessageLibrary.getMessage(2015));
		}

		// The header bytes have been successfully read, so set it up to process its data.
		getLaunchParameters().setHeaderSize(response_bytes);

		// Build the tag data collection using the current header bytes.
		if ((response_bytes = buildTagDataCollection()) <= 0)
		{
			// No header tag elements were found within the retrieved header bytes.
			throw new OException(3, 2042, 
				OMessageLibrary.getMessage(2042));
		}
		// This runs only after the header size is set and at least one tag was found; either
		// earlier step throws instead of reaching here.
		extractHeaderData();

		// Never returns false; every failure path throws an OException.
		return true;
	}
}
