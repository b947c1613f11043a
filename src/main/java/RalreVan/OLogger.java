package RalreVan;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Base of all loggers (USB, serial/TCP stations, shuttles, the header viewers): what a logger is,
 * how it is launched and read out, and the byte helpers the protocol and header code share.
 * <P>
 * The identity fields are set by the model class (initObject) and again from the logger's header
 * when it is read. The state fields hold what the last status read found.
 */
public abstract class OLogger
{
	protected OnsetSystem m_objMyOnset;
	/** The device this logger object was made for */
	public ODevice m_ODeviceRef;

	// identity
	protected short m_sProductID;
	protected short m_sVersionNumber;
	protected String m_strProductName = "";
	protected String m_strManufacturer = "";
	protected String m_strSerialNumber = "";
	protected int m_iMemorySize;
	protected int m_iNativeMemorySize;
	protected int m_iDeploymentCount;
	/** ms the logger needs between commands */
	protected int m_iReadDelay;
	/** Time of the launch that wrote the header */
	protected Calendar m_calCreationDate = Calendar.getInstance();
	/** Seconds east of GMT, without daylight saving, at the launch */
	protected int m_iStartTZOffset;
	protected String m_strStartTZString = "";
	protected boolean m_bTZisDST;
	protected short m_sDTFBehavior;
	protected short m_sDTFVersion;
	/** Battery voltage of a new logger */
	protected float m_fStartBattery;
	/** Position of the battery channel in the channel list, -1 for none */
	protected int m_iBatteryChannel = -1;
	protected byte m_byBatteryType;
	protected boolean m_bAlarmSupported;
	/** True for a logger object that only shows a file, never a logger */
	protected boolean m_bStatic;

	protected OLaunchParameters m_objLaunchParameters = new OLaunchParameters();
	protected ODataSet m_objDataSet;

	// state from the last status read
	protected boolean m_bLaunched;
	protected boolean m_bRunning;
	protected boolean m_bOnDelay;
	protected boolean m_bOnHold;
	protected boolean m_bOnTrigger;
	/** The units setUnits chose, which the status readings follow */
	protected boolean m_bUSUnits;

	/**
	 * A logger object without system or device, as used to ask a model about itself.
	 */
	public OLogger()
	{
	}

	/**
	 * The model classes call initObject themselves after this.
	 */
	public OLogger(OnsetSystem objMyOnset, ODevice objDevice)
	{
		m_objMyOnset = objMyOnset;
		m_ODeviceRef = objDevice;
	}

	public void initObject(OnsetSystem objMyOnset, ODevice objDevice)
	{
		m_objMyOnset = objMyOnset;
		m_ODeviceRef = objDevice;
		if (objDevice != null)
			m_strSerialNumber = objDevice.getSerialNumber();
	}

	/**
	 * Reads iLength bytes from byData at iOffset as an unsigned number, high byte first.
	 * Example: {0x01, 0x02} gives 258.
	 */
	public static int convertToInteger(byte[] byData, int iOffset, int iLength)
	{
		int iValue = 0;
		for (int i = 0; i < iLength; i++)
		{
			iValue = (iValue << 8) | (byData[iOffset + i] & 0xFF);
		}
		return iValue;
	}

	public static double log10(double dblValue)
	{
		return Math.log10(dblValue);
	}

	//-------------------------------------------------------------------------
	// what every logger does
	//-------------------------------------------------------------------------

	/**
	 * Starts a launch in its own thread; the messenger reports progress, errors and the end.
	 * @return false if the launch could not be started (error code in the messenger)
	 */
	public abstract boolean startLogger(OLaunchParameters objLaunchParameters, OMessenger objMessenger);

	/**
	 * @return true if the logger is stopped afterwards
	 */
	public abstract boolean stopLogger();

	/**
	 * Starts a readout in its own thread; the messenger reports progress, errors and the end,
	 * after which getDataSet() holds the data.
	 * @param bStopLogger stop the logger before reading it out
	 * @param bUSUnits show the values in US units, otherwise SI
	 * @return false if the readout could not be started
	 */
	public boolean readoutLogger(final OMessenger objMessenger, final boolean bStopLogger, final boolean bUSUnits)
	{
		Thread objThread = new Thread(new Runnable()
		{
			public void run()
			{
				if (readoutLogger(objMessenger, bStopLogger))
					setUnits(bUSUnits);
				else if (!objMessenger.getWorkerQuit())
					objMessenger.setErrorCode(getLastStatus() != 0 ? getLastStatus() : 2048);
				objMessenger.setTaskComplete();
			}
		}, "Readout " + getSerialNumber());
		objThread.start();
		return true;
	}

	/**
	 * The readout itself, in the calling thread.
	 * @return false on failure (getLastStatus) or cancel
	 */
	public abstract boolean readoutLogger(OMessenger objMessenger, boolean bStopLogger);

	/**
	 * Reads out an image saved in a data file: afterwards getDataSet() holds its data.
	 * @return true if the image held a valid header
	 */
	public abstract boolean readoutLogger(byte[] byImage);

	/**
	 * Sets this object's identity, launch parameters and channels from a header (or an image
	 * that starts with one).
	 * @throws OException if the bytes hold no valid header
	 */
	public abstract void getLoggerInfo(byte[] byHeader) throws OException;

	/**
	 * Reads the logger's state (isLaunched, isRunning, isOnDelay ...).
	 * @return true if the logger answered
	 */
	public abstract boolean readLoggerStatus();

	/** Closes the connection to the logger; the next command opens it again. */
	public abstract void closeLoggerConnection();

	//-------------------------------------------------------------------------
	// what a model may offer; these are the answers of a plain logger
	//-------------------------------------------------------------------------

	public boolean hasAlarmChannels()
	{
		return false;
	}

	public boolean hasEventOrStateChannels()
	{
		return false;
	}

	/** True for the serial/TCP station loggers. */
	public boolean isHWS()
	{
		return false;
	}

	/** True if the logger's channels and battery logging can be set at launch. */
	public boolean isConfigurable()
	{
		return false;
	}

	/** True if the logger records its battery state. */
	public boolean hasStateBattery()
	{
		return false;
	}

	/** @return the status (OMessageLibrary) of the last failed command, 0 if none */
	public int getLastStatus()
	{
		return 0;
	}

	/** @return false once the logger this object was made for no longer answers */
	public boolean isODeviceCurrent()
	{
		return true;
	}

	public boolean supportsTriggeredStart()
	{
		return false;
	}

	public boolean hasButton()
	{
		return false;
	}

	public boolean hasCoupler()
	{
		return false;
	}

	/** @return the shortest time between status refreshes, in seconds */
	public double getMinimumStatusInterval()
	{
		return 1.0;
	}

	/** @return how many logging intervals one launch can hold */
	public int getMaxIntervals()
	{
		return 1;
	}

	/**
	 * Messages the launch dialog shows before the launch goes on.
	 * @param waitOrLaunch [0] logging starts later (delayed or triggered), [1] it starts now
	 * @return UIMessageLibrary message numbers, or null for none
	 */
	public int[] getPrelaunchWarning(boolean[] waitOrLaunch)
	{
		return null;
	}

	/**
	 * Readings as they are taken, which few loggers support.
	 */
	public boolean realtimeRead(OMessenger objMessenger, int iMode)
	{
		objMessenger.setTaskComplete();
		objMessenger.setPercentComplete(0);
		objMessenger.setErrorCode(3002);
		return false;
	}

	//-------------------------------------------------------------------------
	// state
	//-------------------------------------------------------------------------

	/** @return true if the logger has been launched and not stopped since */
	public boolean isLaunched()
	{
		return m_bLaunched;
	}

	/** @return true if the logger is taking samples */
	public boolean isRunning()
	{
		return m_bRunning;
	}

	/** @return true if the logger waits for a delayed start */
	public boolean isOnDelay()
	{
		return m_bOnDelay;
	}

	public boolean isOnHold()
	{
		return m_bOnHold;
	}

	/** @return true if the logger waits for a triggered start */
	public boolean isOnTrigger()
	{
		return m_bOnTrigger;
	}

	/** @return seconds from the last launch to its first sample */
	public int getDelay()
	{
		return m_objLaunchParameters.getDelay();
	}

	/** @return a copy of the time of the last launch */
	public Calendar getLastLaunchTime()
	{
		return (Calendar) m_calCreationDate.clone();
	}

	public OLaunchParameters getLaunchParameters()
	{
		return m_objLaunchParameters;
	}

	/** @return the data of the last readout, or null */
	public ODataSet getDataSet()
	{
		return m_objDataSet;
	}

	/**
	 * Shows the values of the last readout, and the status readings, in US or SI units.
	 */
	public void setUnits(boolean bUSUnits)
	{
		m_bUSUnits = bUSUnits;
		for (int i = 0; m_objDataSet != null && i < m_objDataSet.getChannels().size(); i++)
		{
			OChannel objChannel = (OChannel) m_objDataSet.getChannels().get(i);
			OMeasurement objMeasurement = objChannel.getMeasurementObj();
			if (objMeasurement == null || objChannel.getSensorData() == null)
				continue;
			int iUnit = bUSUnits ? objMeasurement.getPrefUSUnitIndex() : objMeasurement.getPrefSIUnitIndex();
			if (iUnit == objMeasurement.getUnitIndex())
				continue;
			double[] dblData = objChannel.getSensorData();
			for (int k = 0; k < objChannel.getSampleCount(); k++)
				dblData[k] = objMeasurement.convertTo(dblData[k], iUnit);
			objMeasurement.setUnitIndex(iUnit);
		}
	}

	public OnsetSystem getOnsetSystem()
	{
		return m_objMyOnset;
	}

	public void writeLoggingMessage(String strMessage)
	{
		m_objMyOnset.writeLoggingMessage(strMessage);
	}

	/**
	 * Writes what this object knows about the logger to the log.
	 */
	public void dumpHeaderToConsole()
	{
		writeLoggingMessage(getProductName() + " (" + getProductID() + ") S/N " + getSerialNumber() + ", version " + getVersionNumber()
		                    + ", memory " + getMemorySize() + ", deployment " + getDeploymentCount() + ", launched "
		                    + getCreationDate().getTime() + ", interval " + m_objLaunchParameters.getLoggingInterval()
		                    + " s, delay " + getDelay() + " s, description \"" + m_objLaunchParameters.getLaunchDescription() + "\"");
	}

	/**
	 * The header as the Show Header dialog shows it: the logger and its launch as this object
	 * read them from the header, then the tags of byHeader (a header, or an image or data file
	 * that starts with one) up to the end of the header, each channel group as a node of its own;
	 * without byHeader, no tags.
	 */
	public Milebex.OTree generateHeaderTree(byte[] byHeader)
	{
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(getProductName() + ", S/N: " + getSerialNumber());
		DefaultMutableTreeNode node = new DefaultMutableTreeNode("Logger");
		node.add(new DefaultMutableTreeNode("Product: " + getProductName() + " (ID " + getProductID() + ")"));
		node.add(new DefaultMutableTreeNode("Version: " + getVersionNumber()));
		node.add(new DefaultMutableTreeNode("Manufacturer: " + getManufacturer()));
		node.add(new DefaultMutableTreeNode("Serial Number: " + getSerialNumber()));
		node.add(new DefaultMutableTreeNode("Memory Size: " + getMemorySize() + " bytes"));
		node.add(new DefaultMutableTreeNode("Deployment Count: " + getDeploymentCount()));
		root.add(node);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz");
		sdf.setTimeZone(getCreationDate().getTimeZone());
		node = new DefaultMutableTreeNode("Launch");
		node.add(new DefaultMutableTreeNode("Description: " + m_objLaunchParameters.getLaunchDescription()));
		node.add(new DefaultMutableTreeNode("Launch Time: " + sdf.format(getCreationDate().getTime())));
		node.add(new DefaultMutableTreeNode("Time Zone: " + getStartTZString() + " (" + getStartTZOffset() / 60 + " min from GMT"
		                                    + (getTZisDST() ? ", daylight saving" : "") + ")"));
		node.add(new DefaultMutableTreeNode("Logging Interval: " + m_objLaunchParameters.getLoggingInterval() + " s"));
		node.add(new DefaultMutableTreeNode("Delay: " + getDelay() + " s"));
		node.add(new DefaultMutableTreeNode("Start Battery: " + getStartBattery() + " V"));
		root.add(node);
		if (byHeader != null)
		{
			node = new DefaultMutableTreeNode("Header Tags");
			DefaultMutableTreeNode group = null;
			int iGroups = 0;
			// each tag: two bytes id, one byte size, the data; the end tag closes the header
			for (int i = 0; i + 3 <= byHeader.length; i += 3 + (byHeader[i + 2] & 0xFF))
			{
				int iTag = convertToInteger(byHeader, i, 2), iSize = Math.min(byHeader[i + 2] & 0xFF, byHeader.length - i - 3);
				if (iTag == OLoggerUSB.TAG_GROUP)
				{
					group = new DefaultMutableTreeNode("Channel " + ++iGroups);
					node.add(group);
				}
				(group != null ? group : node).add(new DefaultMutableTreeNode("0x" + Integer.toHexString(iTag).toUpperCase() + " (" + iSize + "): "
				    + Milebex.OSwingUtilities.byteArrayToString(Arrays.copyOfRange(byHeader, i + 3, i + 3 + iSize), iSize, 256)));
				if (iTag == OLoggerUSB.TAG_GROUP_END)
					group = null;
				if (iTag == OLoggerUSB.TAG_END_OF_HEADER)
					break;
			}
			root.add(node);
		}
		return new Milebex.OTree(root);
	}

	//-------------------------------------------------------------------------
	// identity
	//-------------------------------------------------------------------------

	public int getProductID()
	{
		return m_sProductID;
	}

	public void setProductID(short sProductID)
	{
		m_sProductID = sProductID;
	}

	public short getVersionNumber()
	{
		return m_sVersionNumber;
	}

	public void setVersionNumber(short sVersionNumber)
	{
		m_sVersionNumber = sVersionNumber;
	}

	public String getProductName()
	{
		return m_strProductName;
	}

	public void setProductName(String strProductName)
	{
		m_strProductName = strProductName;
	}

	public String getManufacturer()
	{
		return m_strManufacturer;
	}

	public void setManufacturer(String strManufacturer)
	{
		m_strManufacturer = strManufacturer;
	}

	public String getSerialNumber()
	{
		return m_strSerialNumber;
	}

	public int getMemorySize()
	{
		return m_iMemorySize;
	}

	public void setMemorySize(int iMemorySize)
	{
		m_iMemorySize = iMemorySize;
	}

	public void setNativeMemorySize(int iNativeMemorySize)
	{
		m_iNativeMemorySize = iNativeMemorySize;
	}

	public int getDeploymentCount()
	{
		return m_iDeploymentCount;
	}

	public void setDeploymentCount(int iDeploymentCount)
	{
		m_iDeploymentCount = iDeploymentCount;
	}

	public void setReadDelay(int iReadDelay)
	{
		m_iReadDelay = iReadDelay;
	}

	public Calendar getCreationDate()
	{
		return m_calCreationDate;
	}

	public void setCreationDate(Calendar calCreationDate)
	{
		m_calCreationDate = calCreationDate;
	}

	public int getStartTZOffset()
	{
		return m_iStartTZOffset;
	}

	public void setStartTZOffset(int iStartTZOffset)
	{
		m_iStartTZOffset = iStartTZOffset;
	}

	public String getStartTZString()
	{
		return m_strStartTZString;
	}

	public void setStartTZString(String strStartTZString)
	{
		m_strStartTZString = strStartTZString;
	}

	public boolean getTZisDST()
	{
		return m_bTZisDST;
	}

	public void setTZisDST(boolean bTZisDST)
	{
		m_bTZisDST = bTZisDST;
	}

	public short getDTFBehavior()
	{
		return m_sDTFBehavior;
	}

	public void setDTFBehavior(short sDTFBehavior)
	{
		m_sDTFBehavior = sDTFBehavior;
	}

	public short getDTFVersion()
	{
		return m_sDTFVersion;
	}

	public void setDTFVersion(short sDTFVersion)
	{
		m_sDTFVersion = sDTFVersion;
	}

	public float getStartBattery()
	{
		return m_fStartBattery;
	}

	public void setStartBattery(float fStartBattery)
	{
		m_fStartBattery = fStartBattery;
	}

	public int getBatteryChannel()
	{
		return m_iBatteryChannel;
	}

	public void setBatteryChannel(int iBatteryChannel)
	{
		m_iBatteryChannel = iBatteryChannel;
	}

	public void setBatteryType(byte byBatteryType)
	{
		m_byBatteryType = byBatteryType;
	}

	public void setAlarmSupported(boolean bAlarmSupported)
	{
		m_bAlarmSupported = bAlarmSupported;
	}

	public void setStatic(boolean bStatic)
	{
		m_bStatic = bStatic;
	}
}
