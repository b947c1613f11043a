package RalreVan;

/**
 * A device found on a port: its identity and how it is connected.
 */
public class ODevice
{
	private String m_strSerialNumber;
	/** 2 = a USB logger */
	private int m_iCommClass;
	private String m_strDescription = "";
	/** Product ID, which picks the logger class */
	private int m_iPID;
	private short m_sVersionNumber;
	/** USB location ID the driver knows the device by */
	private int m_iDeviceHandle;
	private boolean m_bOpen = false;
	private boolean m_bSupported = false;
	private boolean m_bBadBattery = false;
	private boolean m_bShuttle = false;
	private boolean m_bBlinkable = false;
	/** The OSER connection of a serial or network device; its logger sends through it */
	private OConnectOSER m_objOConnect;

	public ODevice(String strSerialNumber, int iCommClass)
	{
		m_strSerialNumber = strSerialNumber;
		m_iCommClass = iCommClass;
	}

	public String getSerialNumber()
	{
		return m_strSerialNumber;
	}

	public int getCommClass()
	{
		return m_iCommClass;
	}

	public String getDescription()
	{
		return m_strDescription;
	}

	public void setDescription(String strDescription)
	{
		m_strDescription = strDescription;
	}

	public int getPID()
	{
		return m_iPID;
	}

	/**
	 * The product ID as four hex digits, e.g. 269 gives "010D".
	 */
	public String getPIDHexString()
	{
		String strHex = Integer.toHexString(m_iPID).toUpperCase();
		while (strHex.length() < 4)
			strHex = "0" + strHex;
		return strHex;
	}

	public void setPID(int iPID)
	{
		m_iPID = iPID;
	}

	public short getVersionNumber()
	{
		return m_sVersionNumber;
	}

	public void setVersionNumber(short sVersionNumber)
	{
		m_sVersionNumber = sVersionNumber;
	}

	public int getDeviceHandle()
	{
		return m_iDeviceHandle;
	}

	public void setDeviceHandle(int iDeviceHandle)
	{
		m_iDeviceHandle = iDeviceHandle;
	}

	public boolean isOpen()
	{
		return m_bOpen;
	}

	public void setOpen(boolean bOpen)
	{
		m_bOpen = bOpen;
	}

	/**
	 * @return true if the program has a logger class for this device
	 */
	public boolean isSupported()
	{
		return m_bSupported;
	}

	public void setSupported(boolean bSupported)
	{
		m_bSupported = bSupported;
	}

	public boolean isBadBattery()
	{
		return m_bBadBattery;
	}

	public boolean isShuttle()
	{
		return m_bShuttle;
	}

	public void setShuttle(boolean bShuttle)
	{
		m_bShuttle = bShuttle;
	}

	/**
	 * @return true if the logger's light can be blinked, as its logger class says
	 */
	public boolean isBlinkable()
	{
		return m_bBlinkable;
	}

	public void setBlinkable(boolean bBlinkable)
	{
		m_bBlinkable = bBlinkable;
	}

	public OConnectOSER getOConnect()
	{
		return m_objOConnect;
	}

	public void setOConnect(OConnectOSER objOConnect)
	{
		m_objOConnect = objOConnect;
	}

	/**
	 * Blinks the logger's light (USB command BLINK, 01 02) so the user can tell which logger is
	 * selected. The connection is opened for the command and closed again.
	 */
	public void blinkLogger(OnsetSystem objOnsetSystem)
	{
		OConnectUSB objConnect = OLoggerUSB.createConnection(objOnsetSystem, this);
		byte[] byCommand = {0x01, 0x02, 0, 0, 0, 0, 0, 0};
		if (!objConnect.transmitCommand(byCommand, new byte[OLoggerUSB.RESPONSE_SIZE], (short) 0, 1))
			objOnsetSystem.writeLoggingMessage("Blink failed on " + getDescription() + ", status " + objConnect.getLastStatus());
		objConnect.close();
	}
}
