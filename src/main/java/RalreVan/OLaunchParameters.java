package RalreVan;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * What a launch sets up in a logger: its description, the channels to log, the logging interval(s),
 * how logging starts, and the alarm, event and station options. The launch dialog fills it in and
 * startLogger writes it to the logger; getLoggerInfo fills it in again from a logger's header.
 */
public class OLaunchParameters
{
	/** Launch types: start now, at the next whole interval, on a trigger, after a delay */
	public static final int LAUNCH_NOW = 0;
	public static final int LAUNCH_NEXT_INTERVAL = 1;
	public static final int LAUNCH_TRIGGERED = 2;
	public static final int LAUNCH_DELAYED = 3;

	private String m_strLaunchDescription = "";
	private int m_iLaunchType = LAUNCH_NOW;
	/** Seconds from the launch to the first sample */
	private int m_iDelay = 0;
	/** For a delayed start: when logging begins; the delay is worked out from it at the launch */
	private Calendar m_calStartTime;
	/** The logging intervals in the order they are used; a plain launch has one */
	private ArrayList<OIntervalItem> m_objIntervals = new ArrayList<OIntervalItem>();
	private ArrayList<OChannel> m_objChannels = new ArrayList<OChannel>();
	/** One alarm setting per channel that supports alarms */
	private ArrayList<OChannel> m_objAlarmChannels = new ArrayList<OChannel>();
	private OEventAndState m_objEventChannels = new OEventAndState();
	/** Bytes of the logger header this launch wrote, or that a readout found */
	private int m_iHeaderSize = 0;

	// station (serial) logger options
	private String m_strDeployNotes = "";
	private boolean m_bLogBattery = false;
	private int m_iSubInterval = 0;
	private boolean m_bWrapEnabled = false;
	private int m_iWrapCount = 0;

	public OLaunchParameters()
	{
		m_objIntervals.add(new OIntervalItem(60.0, Integer.MIN_VALUE));
	}

	public String getLaunchDescription()
	{
		return m_strLaunchDescription;
	}

	public void setLaunchDescription(String strDescription)
	{
		m_strLaunchDescription = strDescription;
	}

	/**
	 * @return LAUNCH_NOW, LAUNCH_NEXT_INTERVAL, LAUNCH_TRIGGERED or LAUNCH_DELAYED
	 */
	public int getLaunchType()
	{
		return m_iLaunchType;
	}

	public void setLaunchType(int iLaunchType)
	{
		m_iLaunchType = iLaunchType;
	}

	/**
	 * @return seconds from the launch to the first sample
	 */
	public int getDelay()
	{
		return m_iDelay;
	}

	public void setDelay(int iDelay)
	{
		m_iDelay = iDelay;
	}

	/**
	 * A delayed start: the time logging begins. startLogger turns it into the delay when it sends
	 * the launch, so the time spent writing the header does not move the start.
	 */
	public Calendar getStartTime()
	{
		return m_calStartTime;
	}

	public void setStartTime(Calendar calStartTime)
	{
		m_calStartTime = calStartTime;
	}

	/**
	 * @return the first logging interval in seconds
	 */
	public double getLoggingInterval()
	{
		return getIntervalItem(0).getLogIntervalSeconds();
	}

	/**
	 * Sets a single logging interval, used until logging stops.
	 */
	public void setLoggingInterval(double dblSeconds)
	{
		m_objIntervals.clear();
		m_objIntervals.add(new OIntervalItem(dblSeconds, Integer.MIN_VALUE));
	}

	public int getIntervalCount()
	{
		return m_objIntervals.size();
	}

	public OIntervalItem getIntervalItem(int iIndex)
	{
		return m_objIntervals.get(iIndex);
	}

	/**
	 * The logger's channels as they are to be logged; the list itself, so the launch dialog and
	 * the logger share it.
	 */
	public ArrayList<OChannel> getChannels()
	{
		return m_objChannels;
	}

	public void setChannels(ArrayList<OChannel> objChannels)
	{
		m_objChannels = objChannels;
	}

	public int getNumberOfChannels()
	{
		return m_objChannels.size();
	}

	public OChannel getChannel(int iIndex)
	{
		return m_objChannels.get(iIndex);
	}

	/**
	 * @return the alarm setting of the iIndex-th channel that supports alarms
	 */
	public OChannel getAlarmChannel(int iIndex)
	{
		return m_objAlarmChannels.get(iIndex);
	}

	public ArrayList<OChannel> getAlarmChannelList()
	{
		return m_objAlarmChannels;
	}

	/**
	 * The names given to the event and state channels.
	 */
	public OEventAndState getEventChannels()
	{
		return m_objEventChannels;
	}

	public int getHeaderSize()
	{
		return m_iHeaderSize;
	}

	public void setHeaderSize(int iHeaderSize)
	{
		m_iHeaderSize = iHeaderSize;
	}

	public String getDeployNotes()
	{
		return m_strDeployNotes;
	}

	public void setDeployNotes(String strDeployNotes)
	{
		m_strDeployNotes = strDeployNotes;
	}

	public boolean getLogBattery()
	{
		return m_bLogBattery;
	}

	public void setLogBattery(boolean bLogBattery)
	{
		m_bLogBattery = bLogBattery;
	}

	/**
	 * @return the sub-interval of a station logger in seconds, 0 for none
	 */
	public int getSubInterval()
	{
		return m_iSubInterval;
	}

	public void setSubInterval(int iSubInterval)
	{
		m_iSubInterval = iSubInterval;
	}

	public boolean getWrapEnabled()
	{
		return m_bWrapEnabled;
	}

	public void setWrapEnabled(boolean bWrapEnabled)
	{
		m_bWrapEnabled = bWrapEnabled;
	}

	/**
	 * @return how often a station logger's memory has wrapped around
	 */
	public int getWrapCount()
	{
		return m_iWrapCount;
	}

	public void setWrapCount(int iWrapCount)
	{
		m_iWrapCount = iWrapCount;
	}
}
