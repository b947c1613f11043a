/*
 * Binds Java to the native OUSB library. Most methods are native calls that initialise the driver,
 * open and close devices by location ID, run commands into a caller's response buffer, and query
 * device properties. The Java side keeps a reference to an OnsetSystem, set by storeOnsetSystem,
 * and forwards device-change notices and log messages to it. Without a stored system, notices
 * return 0 and messages are dropped. main runs init, open, one command and close against a fixed
 * location ID.
 */
package RalreVan;

public class MacUSBDriver
{

	static
	{
		// Runs once when the class loads; if the library can't be found, loadLibrary throws
		// UnsatisfiedLinkError and the class can't be used.
		System.loadLibrary("OUSB");
	}

	private OnsetSystem onsetSystem;

	public native short init(int safety);

	public native String displayDevice(short serialNumIn);

	public native short open(int locationID);

	public native short close(int deviceID);

	public native short executeCommand(int locationID, byte[] command, byte[] response, short length);

	public native short executeCommand2(int locationID, byte[] command, byte[] response, short length);

	public native String getDescription(short serialNumIn);

	public native String getVendorNumber(short serialNumIn);

	public native String getVendorName(short serialNumIn);

	public native String getSerialNumber(short serialNumIn);

	public native String getVendorID(short serialNumIn);

	public native String getModelNumber(short serialNumIn);

	public native int getPID(short serialNumIn);

	public native int getLocationID(short serialNumIn);

	public native int getVersionNumber(short serialNumIn);

	public native int getDeviceCount();

	public native short findDeviceWithLocationID(int id);

	public native void beginTransaction();

	public native void endTransaction();

	public native void resetLogLevel(int value);

	public native void printCollection();

	public void storeOnsetSystem(OnsetSystem onsetSystemFromUI)
	{
		onsetSystem = onsetSystemFromUI;
	}

	/**
	 * A direction of 0 is logged as Remove and any other value as Add; returns the system's
	 * result, or 0 when no system is stored.
	 */
	public int notifyUIOfDeviceChange(int serialNum, int direction)
	{
		System.out.println("PC/MacUSBDriver:notifyUIOfDeviceChange, serial # = " + serialNum + ", Direction = " + (direction == 0 ? "Remove" : "Add"));
		// 0 = removal
		// 1 = addition

		if (onsetSystem != null)
			return onsetSystem.notifyUIOfDeviceChange(serialNum, direction);
		else
			return 0;   // couldn't do anything
	}

	/**
	 * Synchronized on this driver, so concurrent callers hand messages to the system one at a
	 * time; both logging methods forward to the same system method.
	 */
	public synchronized void writeLoggingMessage(String message)
	{
		if (onsetSystem != null)
			onsetSystem.writeLoggingMessage(message);
	}

	public synchronized void writeOUSBLoggingMessage(String message)
	{
		if (onsetSystem != null)
			onsetSystem.writeLoggingMessage(message);
	}


	public static void main(String[] args)
	{
		byte[] outputData = new byte[10];
		byte[] inputData = new byte[100];

		MacUSBDriver onsetDrv = new MacUSBDriver();

		short results = onsetDrv.init(1);
		System.out.println("back from init with " + results);
		if (results < 0)
		{
			System.out.println("Error return from init = " + results);
			// Exits with the negative init result as the process status.
			System.exit(results); // severe error, if we can't init, then we can't do anything at all
		} // if there was a problem initializing

		// open the device
		results = onsetDrv.open(0x000a3c41);
		System.out.println("back from open with " + results);

		outputData[0] = 0x01;
		outputData[1] = 0x02;
		// Sends a 10-byte command whose first two bytes are set and whose rest stay zero, allows
		// the full 100-byte response, and prints only the first response byte as status.
		results = onsetDrv.executeCommand(0x000a3c41, outputData, inputData, (short) inputData.length);
		System.out.println("back from executeCommand with " + results + ", status = " + inputData[0]);

		results = onsetDrv.close(0x000a3c41);
		System.out.println("back from close with " + results);
	}

}
