/*
 * Turns numeric status codes into the text shown to users. The codes are public int constants
 * grouped into thousand-wide bands by kind, plus 0 and 1 for plain success and general failure,
 * and getMessage switches on one such number to return its sentence. Nothing holds state, so any
 * caller may use the class at any time. A few texts embed the value of
 * Milebex.getApplicationName() fetched on each call. Some texts are HTML markup for Swing display,
 * and one carries {0} and {1} placeholders that the caller must fill in.
 */
package RalreVan;

import Milebex.Milebex;

/**
 * This class is a very simple message/error code library.  It holds only static
 * members and is used to get message strings from error codes.
 * Pretty simple really.
 *
 */
public class OMessageLibrary {

	/**
	 * Severity levels, numbered 1 to 4 from ADVISORY up to QUIT. They form a scale separate from
	 * the status codes, so a value such as 2 here says nothing about code 2000 or the error band.
	 */
	public final static int SEVERITY_QUIT			= 4;
	public final static int SEVERITY_NO_LOGGER		= 3;
	public final static int SEVERITY_WARNING		= 2;
	public final static int SEVERITY_ADVISORY		= 1;

	/**
	 * The two codes below STATUS_CODE_BASE. Being under 1000, they can never collide with a banded
	 * code, and getMessage gives each of them its own case.
	 */
	public final static int STATUS_SUCCESS 			= 0;
	public final static int STATUS_GENERAL_FAILURE 	= 1;
	/**
	 * Same value as WARNINGS_BASE: the banded codes begin where the warning band begins.
	 */
	public final static int STATUS_CODE_BASE		= 1000;    		// base value of all STATUS codes
	
      /**
       * A code's kind follows from which bases it lies between. For example, 2046 is at least
       * ERROR_BASE (2000) and below CRITICAL_BASE (3000), so it is an error, and 2046 / 1000 gives
       * the band digit 2. Each band runs from its base up to base + 999.
       */
      public final static int WARNINGS_BASE			= 1000; 		// 1000-1999 reserved for warnings
      public final static int ERROR_BASE				= 2000;			// 2000-2999 reserved for errors
      public final static int CRITICAL_BASE			= 3000;			// 3000-3999 reserved for critical errors
      public final static int ADVISORY_BASE			= 4000;			// 4000-4999 reserved for advisories
      /**
       * Together with STATUS_CODE_BASE this brackets the banded range, 1000 through 4999
       * inclusive.
       */
      public final static int STATUS_CODE_MAX		= 4999;     	// 4000's + 999 == 4999

  	// Status Codes
  	// these need to be unique id's
  	//   1000's == warning - warning codes
  	//   2000's == error - recoverable in logger function in general
  	//   3000's == error - unrecoverable or prohibits continued functionality for current logger
  	//   4000's == info - not an error, this is simply info.
	public final static int UPLOAD_HC0_FILES_NOT_UPLOADED											= 1001; 	// warning code
	public final static int READOUT_INTERRUPTED 													= 1002; 	// warning code
	public final static int COULD_NOT_CONTRUCT_DEFAULT_HEADER										= 1003; 	// warning code
	public final static int READOUT_WITH_STOP														= 1004; 	// warning code
	public final static int READOUT_WITHOUT_STOP													= 1005; 	// warning code
	public final static int READOUT_SUCCESSFUL														= 1006; 	// warning code
	public final static int NO_DEVICES_ATTACHED														= 1007; 	// warning code																						
	/**
	 * Numbering skips 1008 here; values need only be distinct within their band, not consecutive.
	 */
	public final static int EEPROM_DATA_INVALID														= 1009; 	// warning code
	public final static int COULD_NOT_READ_EEPROM_DATA												= 1010; 	// warning code
	public final static int INVALID_EEPROM_CHECKSUM													= 1011; 	// warning code
	public final static int COULD_NOT_SELECT_SHUTTLE_BANK											= 1012; 	// warning code
	public final static int COULD_NOT_READ_FROM_SHUTTLE												= 1013; 	// warning code
	public final static int NO_SHUTTLES_ATTACHED													= 1014; 	// warning code
	
	/**
	 * Error codes. Every constant must keep a distinct value: getMessage selects text purely by
	 * number, so two names sharing a value would also share one message, and a caller could not
	 * tell them apart.
	 */
	public final static int LAUNCH_COULD_NOT_START_LOGGER 											= 2002;		// error code
	public final static int LAUNCH_LOGGER_NOT_STOPPED												= 2003;		// error code
	public final static int STOP_LOGGER_NOT_LOGGING													= 2004;		// error code
	public final static int GENERAL_COULD_NOT_CONNECT_TO_LOGGER										= 2005;		// error code
	public final static int INVALID_BITS_PER_SAMPLE_SIZE											= 2006;		// error code
	public final static int COULD_NOT_UPDATE_LOGGER_LOGGING_TIME   									= 2007;		// error code																							
	public final static int COULD_NOT_LAUNCH_LOGGER   												= 2008;		// error code
	public final static int COULD_NOT_STOP_LOGGER   												= 2009;		// error code
	public final static int COULD_NOT_ACCESS_LOGGERS_RTC   											= 2010;		// error code
	public final static int COULD_NOT_OPEN_LOGGER   												= 2011;		// error code
	public final static int COULD_NOT_WRITE_TO_LOGGER   											= 2012;		// error code
	public final static int COULD_NOT_READ_FROM_LOGGER   											= 2013;		// error code
	public final static int COULD_NOT_COMMUNICATE_WITH_LOGGER   									= 2014;		// error code
	public final static int COULD_NOT_READ_LOGGER_HEADER   											= 2015;		// error code
	public final static int COULD_NOT_READOUT_ON_HOLD   											= 2016;		// error code
	public final static int COULD_NOT_CREATE_TEMP_FILE												= 2017;		// error code
	public final static int PARSING_ERROR																= 2018; 	// error code
	public final static int INVALID_DATA_READ_FROM_LOGGER  											= 2042;		// error code
	public final static int INVALID_LOGGER_HEADER_CONTENTS 											= 2043;		// error code
	public final static int INVALID_SHUTTLE_FLAGS													= 2044;		// error code	
	public final static int INVALID_SHUTTLE_INFO_VERSION											= 2045;		// error code
	public final static int COULD_NOT_OPEN_PORT		   												= 2046;		// error code
	public final static int COULD_NOT_OPEN_SOCKET		   											= 2047;		// error code
	public final static int ERROR_ON_LOGGER_READ		   											= 2048;		// error code																					
	public final static int READ_PAST_END_OF_FILE		   											= 2049;		// error code 
	public final static int LOGGER_ALREADY_RUNNING		   											= 2050;		// error code
	public final static int LOGGER_TYPE_MISMATCH													= 2051;		// error code
	public final static int COULD_NOT_CONVERT_SAMPLE		   										= 2052;		// error code
	public final static int INVALID_INSTRUMENT_NUMBER		   										= 2053;		// error code
	public final static int COULD_NOT_ASSIGN_INSTRUMENTS		   									= 2054;		// error code
	public final static int FAILED_TO_READ_INSTRUMENT		   										= 2055;		// error code
	public final static int COULD_NOT_READ_SENSOR_BLOCK												= 2056;		// error code
	public final static int FAILED_INCOMING_DATA_FILTER												= 2059;		// error code																					
	public final static int INSUFFICIENT_MEMORY_FOR_DATA											= 2060;		// error code																					
	public final static int FAILURE_TO_SET_LOGGER_CLOCK												= 2061;		// error code
	public final static int FAILURE_ON_CHANNEL_MAP													= 2062;		// error code
	public final static int LAUNCH_LOGGER_ON_BUTTON_START											= 2063;		// error code
	public final static int ATTEMPT_TO_READ_PAST_EOF												= 2064;		// error code
	public final static int LOGGER_SERIAL_NUMBER_MISMATCH											= 2065;		// error code
	public final static int CURRENT_READINGS_NOT_ALLOWED											= 2073;		// error code																					
	public final static int READOUT_NOT_AVAILABLE													= 2074;		// error code
	public final static int ERROR_SIZE_ON_LOGGER_READOUT											= 2076;		// error code
	public final static int READOUT_MEMORY_ALREADY_ALLOCATED										= 2077;		// error code
	public final static int INVALID_EVENT_INTERVAL_OFFSET											= 2078;		// error code
	public final static int LOGGER_LAUNCHED_WITH_ERROR												= 2079;		// error code																					
	public final static int FAILED_CRC_TEST															= 2080;		// error code
	public final static int COULD_NOT_OBTAIN_BATTERY_CONDITION										= 2081;		// error code
	public final static int COULD_NOT_OBTAIN_LOGGER_STATUS											= 2082;		// error code	
	public final static int COULD_NOT_IDENTIFY_LOGGER												= 2083;		// error code	
	public final static int COULD_NOT_DISABLE_CHANNEL												= 2084;		// error code																					
	public final static int SENSOR_CONFIG_VALIDATION_FAILED											= 2085;		// error code																					
	public final static int	NO_CHANNELS_LOGGED_FOR_READOUT											= 2086;		// error code
	public final static int	LAUNCH_PROGRESS_WINDOW_CLOSED											= 2087;		// error code	
	public final static int	NO_PACKET_FOUND															= 2088;		// error code
	public final static int	LOGGER_DID_NOT_UNDERSTAND												= 2089;		// error code
	public final static int	LOGGER_DID_NOT_RESPOND													= 2090;		// error code	
	public final static int	COULD_NOT_WRITE_TO_DATAFILE												= 2091;		// error code	
	/**
	 * Firmware and file codes; getMessage returns multi-line HTML text for 2100 through 2104.
	 */
	public final static int ERROR_WRITING_FIRMWARE 													= 2100;		// error code
	public final static int ERROR_VERIFYING_FIRMWARE 												= 2101;		// error code																					
	public final static int ERROR_INVALID_FIRMWARE_FILE 											= 2102;		// error code
	public final static int SHUTTLE_ERROR_READING_FILE 												= 2103;		// error code
	public final static int EEPROM_READ_ERROR_ON_LAUNCH 											= 2104;		// error code
	
	
	/**
	 * Critical codes, 3000-3999; getMessage has a case for each value from 3001 to 3009.
	 */
	public final static int COULD_NOT_CATCH_EOF		   												= 3001;		// critical code																			
	public final static int FEATURE_NOT_IMPLEMENTED   												= 3002;		// critical code
 	public final static int COULD_NOT_INSTANTIATE_LOGGER_OBJECT   									= 3003;		// critical code 	
 	public final static int COULD_NOT_INSTANTIATE_CLASS_OBJECT   									= 3004;		// critical code 	
 	public final static int COULD_NOT_INSTANTIATE_MEASURE_OBJECT   								= 3005;		// critical code 	
 	public final static int LOGGER_HAS_BAD_BATTERY        											= 3006;		// critical code 	
 	public final static int MISSING_HID_KERNEL_EXTENSION											= 3007;		// critical code
	public final static int INVALID_LOGGER_DATA_FILE												= 3008;		// critical code
	public final static int OUT_OF_MEMORY															= 3009;		// critical code 	
 	
 	/**
 	 * Advisory codes, 4000-4999, whose texts report progress or information rather than a failure.
 	 */
 	public final static int USER_CANCELLED_ACTION         											= 4001;		// informational code  
																																	
	public final static int RETRIEVING_HEADER_DATA													= 4014;		// informational code 
	public final static int FAILURE_TO_FIND_EOF														= 4015;		// informational code  
	public final static int NOT_IMPLEMENTED															= 4016;		// informational code 
	/**
	 * The message for this code is a fixed name string rather than a status sentence, which lets
	 * that name be looked up through getMessage like any other text.
	 */
	public final static int	MANUFACTURER_NAME														= 4017;		// informational code	
																													
	public final static int ERROR_LOGGER_HAS_BEEN_RELAUNCHED										= 5001;		// informational code
	public final static int ERROR_TOO_LONG_BETWEEN_READOUTS											= 5002;		// informational code
	
	
	
	  /**
	   * Looks up the text by exact value with one switch, with no band arithmetic. Most cases
	   * return a string literal, while those naming the application build their string on each
	   * call. Example: getMessage(2046) returns "Could not open serial port", getMessage(0)
	   * returns "Success", and getMessage(4999) falls to default and returns "".
	   */
	  public static String getMessage(int iCode) {

      // Adding a message means adding one case label with the constant's number; a duplicate case
      // label would not compile, so two messages cannot claim the same value here.
      switch(iCode) {
		case 0:                                             //0x00
			return "Success";
		case 1:
			return "General Failure";
		// Cases are labelled with literal numbers rather than the constant names, so a constant's
		// value and its case label must be changed together.
		case 1001: // UPLOAD_HC0_FILES_NOT_UPLOADED
			return "Upload - HC0 files were not uploaded";
		case 1002:                                         //0x3ea
			return "Logger readout was interrupted";
		case 1003:
			return "Could not construct the default logger header";
		case 1004:
			return "Readout, stop logger first";
		case 1005:
			return "Readout, without stopping logger first";
		case 1006:
			return "Readout completed successfully";
		case 1007: // NO_DEVICES_ATTACHED
			// The application name is fetched on every call, so the text follows whatever
			// Milebex reports at that moment.
			return "No " + Milebex.getApplicationName() + "-supported Acme devices attached.";
		case 1009: // EEPROM_DATA_INVALID
			return "The EEPROM data is invalid";
		case 1010: // COULD_NOT_READ_EEPROM_DATA
			return "Could not read EEPROM data from the logger";
		case 1011: // INVALID_EEPROM_CHECKSUM
			// The {0} and {1} markers come back unfilled. A caller would substitute the read and
			// calculated checksums, for example with java.text.MessageFormat.format(text, 12, 34),
			// giving "... read value = 12 - calculated value = 34".
			return "Error! Checksum failed on EEPROM read! - read value = {0} - calculated value = {1}";	
		case 1012: //COULD_NOT_SELECT_SHUTTLE_BANK
			return "Could not select the target bank in the Shuttle.";	
		case 1013: //COULD_NOT_READ_FROM_SHUTTLE
			return "Could not read data from the Shuttle";	
		case 1014: // NO_SHUTTLES_ATTACHED
			// Built the same way as 1007, with the application name taken at call time.
			return "No " + Milebex.getApplicationName() + "-supported Acme shuttles attached.";

		case 2002:                                         //0x7d2
			return "Launch - could not start logger";
		case 2003:
			return "Launch - logger is not stopped";
		case 2004:
			return "Stop logger - logger is not logging";
		case 2005:
			return "Could not connect to logger";
		case 2006:
			return "Current reading - Invalid sample size bits";
		case 2007:
			return "Could not re-set logger start time";
		case 2008:
			return "Could not launch the logger";
		case 2009:
			return "Could not stop the logger";
		case 2010:
			return "Could not access the logger's RTC";
		case 2011:
			return "Could not open the logger";
		case 2012:
			return "Could not write data to the device";
		case 2013:
			return "Could not read data from the device";
		case 2014:
			return "Could not communicate with the device";
		case 2015:
			return "Could not read the logger header";
		case 2016:
			// A string starting with <HTML> is rendered as HTML by Swing text components such as
			// JLabel and JOptionPane, so <BR> breaks the line there; printed to a console, the
			// tags show as written.
			return "<HTML>This logger has not started logging yet and therefore<BR>does not contain any data to be read out.";
		case 2017:
			return "Could not create a temporary file to hold the logger image file";
		case 2018: // PARSING_ERROR
			return "No data points or events were found in the file.";
		case 2042:                                         //0x7fa
			return "Invalid data read from device";
		case 2043:
			return "The logger header data is not valid tagged data structure";
		case 2044:
			return "Invalid data returned from GETFLAGS command to shuttle";
		case 2045:
			// Two literals and the application name are concatenated on each call. The embedded \n
			// splits the text into two lines for displays that honour newlines.
			return "This version of " + Milebex.getApplicationName() + " cannot interpret this data. " + 
				   "\nPlease update HOBOware or contact Technical Support at Acme Instruments Ltd.";
		case 2046:
			return "Could not open serial port";
		case 2047:
			return "Could not open socket";
		case 2048:
			return "Error reading out data from device";
		case 2050:
			return "Logger is already running - could not launch";
		case 2051:
			return "Logger attached does not match logger type selected";
		case 2052:
			return "Could not convert raw data value to finished value";
		case 2053:
			return "Invalid instrument # on call for current reading";
		case 2055:
			return "Could not read selected instrument";
		case 2059:
			return "Incoming data failed filter test";
		case 2060:
			return "Insufficient memory available for readout";
		case 2061:
			return "Failure on setting logger's internal clock";
		case 2062:
			return "Failure on retrieval of channel map from logger";
		case 2065:
			return "The selected logger is no longer connnected.  Launch was aborted.";
		case 2073:
			return "Current readings not allowed in this logger state";
		case 2074:
			return "Readout not available in this logger state";
		case 2076:
			return "Size error reading out the logger";
		case 2077:
			return "Readout memory cannot be re-allocated";
		case 2078:
			return "Readout failed - Event interval offset was invalid";
		case 2079:
			return "The logger was launched, but an error prevented complete setup";
		case 2080:
			return "CRC calculation on message exchange failed";
		case 2081:
			return "Could not obtain the battery condition from logger";
		case 2082:
			return "Could not obtain the status from logger";
		case 2083:
			return "Could not identify the logger device";
		case 2084:
			return "This channel cannot be disabled. There must be at least \none channel enabled on each module.";
		case 2085:
			return "Verification of sensor configuration failed.  Try again";		
		case 2086:
			// The first part repeats the 2016 text word for word and then adds the two likely
			// causes; wording changed in one case is not carried over to the other.
			return "<HTML>This logger has not started logging yet and therefore<BR>does not contain any data to be read out.<BR><BR>The logger is either on hold for later launch or no<BR>sensors were attached at time of launch.";  
		case 2087:
					// Unlike the other HTML texts, this one places its text in a left-aligned
					// paragraph and ends with a closing </HTML> tag.
					return "<HTML><P ALIGN=\"LEFT\">The Launching Logger Window was closed before the logger could complete its setup.<BR>The logger's header may be corrupt.  Please relaunch the logger.</HTML>";
		case 2088:
			return "The response was not an OSER packet";
		case 2089:
			return "The Logger did not understand the command";
		case 2090:
			return "The Logger did not respond before timeout";
		case 2091:
			return "Could not write data to logger file on permanent storage";
		case 2100:                                         //0x834
			// The firmware texts 2100 to 2102 share their closing advice, and 2100 and 2101 share
			// the bold reset warning. Each is a full literal, so edits to the shared wording must
			// be made in every case.
			return "<HTML>There was an error programming the firmware on your device.<BR>Please try to update the firmware again. <BR><B>Do not reset the device until programming is successful.</B><BR>Contact Technical Support at Acme Instruments Ltd.<BR>if this problem persists.";
		case 2101:
			return "<HTML>There was an error verifying the programming on your device.  <BR>Please try to update the firmware again.<BR><B>Do not reset the device until programming is successful.</B><BR>Contact Technical Support at Acme Instruments Ltd.<BR>if this problem persists.";
		case 2102:
			return "<HTML>The file you have selected is not a valid firmware version.<BR>Please verify your file choice. <BR>Contact Technical Support at Acme Instruments Ltd.<BR>if this problem persists.";
		case 2103:
			// Worded as a retry-or-continue question, so the text fits a prompt that offers those
			// two choices for the current file.
			return "<HTML>There has been an error reading the selected file.  Would you<BR>like to retry the readout of this file or continue on to the next<BR>file?";
		case 2104:
			return "<HTML>There has been an error reading the calibration information from the logger.  <BR>Please launch this logger again. Contact Technical Support at Acme Instruments <BR>Ltd. if this problem persists.";
		case 3001:
			return "Readout Error - Could not islolate the data EOF";
		case 3002:                                         //0xbba
			return "The selected feature is not yet implemented";
		case 3003:
			// getApplicationName() is called twice while building this text, once per mention, and
			// the \n breaks split it into three lines where newlines are honoured.
			return  "This version of " + Milebex.getApplicationName() + " does not support this logger type.  Please check\n" +
			        "for updates to " + Milebex.getApplicationName() + " (under the Help menu) or contact Technical Support\n" +
			        "at Acme Instruments Ltd. for more information.";
		case 3004:
			return  "Could not create a Class object for dynamic loading";
		case 3005:
			return  "Could not load the necessary measurement object class"; 
		case 3006:
			return  "The selected logger has a bad battery";
		case 3007:
			return  "Mac USB HID driver stripping data - kernel extension required. \nContact Technical Support at Acme Instruments Ltd.";
		case 3008:
			return  "The data file provided is not a valid logger data file";
		case 3009:
			return "Insufficient memory is available for the attempted activity";
		case 4014:
			return "Retrieving header data...";
		case 4015:
			return "No end-of-data detected - continuing with readout";
		case 4016: // NOT_IMPLEMENTED
			return  "This feature or service not implemented";
		case 4017: // MANUFACTURER_NAME
			return  "Acme Instruments Ltd.";
		// Every value without a case, including negatives and anything above 4017, returns the
		// empty string rather than null. Callers can therefore append the result or test isEmpty()
		// without a null check.
		default:                                          //catch all other values
			return "";
      } // end switch
	} // end getMessage
} // end OMessageLibrary Class
