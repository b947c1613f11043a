/*
 * Supplies the fixed English text for each numbered dialog string. The first getMessage switches
 * on the code, whose cases are grouped by dialog area in numeric ranges, and returns a literal;
 * the two-argument overload calls it and then fills a {0} placeholder. The numbers are sparse, so
 * gaps such as 154 to 156 or 1031 and 1032 land in the default branch. The same wording can sit
 * under more than one number, for example "Description:" under 145 and 1002, or "Continuous" under
 * 1028 and 1035, so callers must use the number meant for their dialog. No state is kept, so calls
 * may come in any order.
 */
package Milebex;

/**
 * This class is a very simple library of the numbered texts that the dialogs show: titles,
 * labels, buttons, tool tips and messages.  It holds only static members.
 * Unknown numbers give an empty string.
 */
public class UIMessageLibrary {

	  /**
	   * Maps a message number to its text by switching on literal numbers.
	   */
	  public static String getMessage(int iCode) {

      // Each case returns at once, so no break statements are needed and no case can fall through
      // into the next one.
      switch(iCode) {
		// Scale raw values
		case 102:
			return "The two raw values must be different.";
		case 103:
			return "The two scaled values must be different.";

		// Weather station launch
		case 142:
			return "No sensors enabled";
		case 143:
			return "Set Location...";
		case 144:
			return "Logger Battery:";
		case 145:
			return "Description:";
		case 146:
			return "Do not record battery state";
		case 147:
			return "Record battery state";
		case 148:
			return "At Interval";
		case 149:
			return "Log battery voltage";
		case 150:
			return "Wrap when full (overwrite the oldest data)";
		case 151: // {0} is the serial number of the logger the dialog was opened for
			return "The logger with serial number {0} is no longer connected.";
		case 152:
			return "Could not read the sensors attached to the logger.";
		case 153:
			return "Sensor Error";
		case 157:
			return "Set Sensor Location";
		case 158:
			return "Serial Number:";
		case 159:
			return "Channel:";
		case 160:
			return "Store this location in the logger";
		case 161:
			return "Close without changing the location";
		case 162:
			return "Sensors";

		// Common dialog texts
		case 806:
			return "Software Update";
		case 826:
			return "The selected logger does not support EEPROM calibration.";
		case 827:
			return "Cancel";
		case 828:
			return "Help";
		case 829:
			return "Show help for this window";
		case 845:
			return "hr";
		case 847:
			return "min";
		case 849:
			return "sec";
		case 850:
			return "OK";
		case 922:
			return "The logger will start logging as soon as the launch is complete. Make sure it is ready to be deployed before you go on.";
		case 953:
			return "The file could not be written.";
		case 986:
			return "Save Error";

		// Sensor configuration
		case 1002:
			return "Description:";
		case 1003:
			return "Serial Number:";
		case 1004:
			return "Property:";
		case 1005:
			return "Units:";
		case 1006:
			return "Part Number:";
		case 1007:
			return "Change...";
		case 1008:
			return "Excitation Power:";
		case 1009:
			return "User Units:";
		case 1010:
			return "Native";
		case 1011:
			return "Measurement";
		case 1012:
			return "Units:";
		case 1013:
			return "Low:";
		case 1014:
			return "High:";
		case 1015:
			return "=";
		case 1016:
			return "Save...";
		case 1017:
			return "Load...";
		case 1018:
			return "Configure";
		case 1019:
			return "Sensor";
		case 1020:
			return "Scaling";
		case 1021:
			return "Close without changing the sensor";
		case 1022:
			return "Save these settings to a configuration file";
		case 1023:
			return "Load settings from a configuration file";
		case 1024:
			return "Write these settings to the sensor";
		case 1025:
			return "Set the excitation power of this sensor";
		case 1026:
			return "None";
		case 1027: // {0} is the warm-up time in seconds
			return "{0} sec warm-up";
		case 1028:
			return "Continuous";
		case 1029:
			return "Illegal value";
		case 1030:
			return "Configure Sensor";
		case 1033:
			return "Enable excitation power";
		case 1034:
			return "Warm-up:";
		case 1035:
			return "Continuous";
		case 1036:
			return "seconds";
		case 1038:
			return "Subsensor:";
		case 1039:
			return "Firmware Version:";
		case 1040:
			return "Disable";
		case 1041:
			return "Enable";
		case 1042:
			return "Configure...";
		case 1043:
			return "Refresh";
		case 1051:
			return "One or more sensors report invalid settings. Please configure them before launching.";
		case 1052:
			return "Invalid Sensors";
		case 1053:
			return "Please select a sensor channel first.";
		case 1054:
			return "Please select a channel of the sensor, not the sensor itself.";
		case 1055:
			return "Sensor Channel";
		case 1056:
			return "This channel cannot be configured.";
		case 1058:
			return "Could Not Change Channel";
		case 1059:
			return "Enter a property name (up to 16 characters):";
		case 1060:
			return "Custom Property";
		case 1061:
			return "Enter the units (up to 8 characters):";
		case 1062:
			return "Custom Units";
		case 1065:
			return "Load Configuration";
		case 1066:
			return "The selected file is not a valid sensor configuration.";
		case 1067:
			return "Load Error";
		case 1068:
			return "The low value must not be greater than the high value.";
		case 1069:
			return "Invalid Range";
		case 1070:
			return "Could not write the configuration to the sensor.";
		case 1071:
			return "Configuration Error";
		case 1072:
			return "More sensors need to be configured. Configure the next one now?";
		case 1073:
			return "Sensor Configuration";
		case 1074:
			return "All sensors have been configured.";
		case 1075:
			return "Excitation Power";
		case 1076:
			return "The warm-up time must be greater than zero.";
		case 1078:
			return "Add to the list for this module type";

		// Alarms
		case 1100:
			return "Alarm Levels";
		case 1101:
			return "High alarm at or above*";
		case 1102:
			return "Low alarm at or below*";
		case 1103:
			return "Alarm levels are adjusted to the nearest value the logger can record.";
		case 1104:
			return "Samples to Alarm";
		case 1105:
			// This text only shows the formula to the user, and nothing here computes it; with 3
			// samples at a 60 second interval it reads as (3 - 1) x 60 = 120 seconds.
			return "Duration = (samples - 1) x logging interval";
		case 1106:
			return "Alarm Mode";
		case 1107:
			// The text starts with <html>. A component that renders such text as HTML, as Swing
			// labels do, breaks it into two lines at the <br>. A component that shows it as plain
			// text would display the tags as written.
			return "<html>Cumulative: alarm when the number of samples out of range<br>reaches the set count</html>";
		case 1108:
			return "<html>Consecutive: alarm when the set count of samples in a row<br>is out of range</html>";

		// Returning an empty string rather than null lets callers use the result without a null
		// check. The two-argument overload depends on this, since it calls replace on the result.
		// For example, getMessage(9999) gives "", and getMessage(9999, "x") also gives "".
		default:                                          //catch all other values
			return "";
      } // end switch
	} // end getMessage

	  /**
	   * Same text with its {0} placeholder filled by strArg.
	   */
	  public static String getMessage(int iCode, String strArg) {
		// String.replace swaps every literal "{0}" and treats neither pattern as a regular
		// expression. Characters such as $ in strArg therefore come through unchanged. For
		// example, getMessage(1027, "30") gives "30 sec warm-up". A code whose text has no
		// placeholder comes back unchanged. A null strArg makes replace throw
		// NullPointerException.
		return getMessage(iCode).replace("{0}", strArg);
	  }
} // end UIMessageLibrary Class
