package RalreVan;

import java.util.ArrayList;

/**
 * The names a user gives the event and state channels of a launch: per event channel its name,
 * the value one event adds and its unit; per state line (up to three) its name and the words for
 * its open and closed states.
 * <P>
 * The launch dialog's panels and the event state read them by event type: type 7 is the event
 * channel, types 8 + 2n and 9 + 2n the open and closed states of state line n + 1 (n from 0).
 * A label not yet given reads as its default.
 */
public class OEventAndState
{
	private String m_strEventName = "Event";
	private ArrayList m_objEventValues = new ArrayList();
	private ArrayList m_objEventUnits = new ArrayList();

	private String m_strState1Name = "State";
	private String m_strState2Name = "State";
	private String m_strState3Name = "State";
	private String m_strLine1Open = "Open";
	private String m_strLine1Close = "Closed";
	private String m_strLine2Open = "Open";
	private String m_strLine2Close = "Closed";
	private String m_strLine3Open = "Open";
	private String m_strLine3Close = "Closed";

	public void setEventName(String strName)
	{
		m_strEventName = strName;
	}

	public void addEventValue(double dblValue)
	{
		m_objEventValues.add(Double.valueOf(dblValue));
	}

	public void addEventUnits(String strUnits)
	{
		m_objEventUnits.add(strUnits);
	}

	public void setState1Name(String strName)
	{
		m_strState1Name = strName;
	}

	public void setState2Name(String strName)
	{
		m_strState2Name = strName;
	}

	public void setState3Name(String strName)
	{
		m_strState3Name = strName;
	}

	public void setLine1Open(String strOpen)
	{
		m_strLine1Open = strOpen;
	}

	public void setLine1Close(String strClose)
	{
		m_strLine1Close = strClose;
	}

	public void setLine2Open(String strOpen)
	{
		m_strLine2Open = strOpen;
	}

	public void setLine2Close(String strClose)
	{
		m_strLine2Close = strClose;
	}

	public void setLine3Open(String strOpen)
	{
		m_strLine3Open = strOpen;
	}

	public void setLine3Close(String strClose)
	{
		m_strLine3Close = strClose;
	}

	/**
	 * @return the name of the event channel (type 7), or the word for the state an event of a
	 *         state line puts it in (8 + 2n open, 9 + 2n closed); "Event" for the others
	 */
	public String getEventDescription(int iType)
	{
		String[] astrOpen = { m_strLine1Open, m_strLine2Open, m_strLine3Open };
		String[] astrClose = { m_strLine1Close, m_strLine2Close, m_strLine3Close };
		if (iType == 7)
			return m_strEventName;
		if (iType >= 8 && iType <= 13)
			return ((iType & 1) == 0) ? astrOpen[(iType - 8) / 2] : astrClose[(iType - 8) / 2];
		// lines past the third take the words of a new line
		if (iType > 13)
			return ((iType & 1) == 0) ? "Open" : "Closed";
		return "Event";
	}

	/**
	 * @return the name of the channel an event of this type belongs to: the event channel's name
	 *         for type 7, the state line's name for 8 to 13 ("State" past the third line)
	 */
	public String getEventProperty(int iType)
	{
		String[] astrNames = { m_strState1Name, m_strState2Name, m_strState3Name };
		if (iType == 7)
			return m_strEventName;
		if (iType >= 8 && iType <= 13)
			return astrNames[(iType - 8) / 2];
		return "State";
	}

	/**
	 * @return what an event of this type reports in the event state: the channel and the state
	 *         it entered, such as "Door Open"; the event name for type 7
	 */
	public String getChannelDescription(int iType)
	{
		if (iType >= 8)
			return getEventProperty(iType) + " " + getEventDescription(iType);
		return getEventDescription(iType);
	}

	/** @return the value one event adds, as given at the iIndex-th launch (from 0) */
	public double getEventValue(int iIndex)
	{
		return ((Double) m_objEventValues.get(iIndex)).doubleValue();
	}

	/** @return the units of the event channel, as given at the iIndex-th launch (from 0) */
	public String getEventUnits(int iIndex)
	{
		return (String) m_objEventUnits.get(iIndex);
	}

	/** @return how many event values have been given */
	public int getEventValueCount()
	{
		return m_objEventValues.size();
	}
}
