package RalreVan;

import java.util.Calendar;

/**
 * One event read from a logger's data: start of logging, an interval change, end of data ...
 */
public class OEvent
{
	private String m_strDescription;
	/** 2 start of logging, 14 custom (see the subcode), 15 end of data */
	private byte m_byEventType;
	/** For custom events: 2 = change of the logging interval */
	private byte m_byEventSubcode;
	/** Seconds from the entry before it */
	private long m_lTemporalOffset;
	private Calendar m_calDateTime;
	/** Length of the event's payload in nibbles */
	private int m_iPayloadNibbles;

	public OEvent()
	{
		this(0);
	}

	public OEvent(int iPayloadNibbles)
	{
		m_iPayloadNibbles = iPayloadNibbles;
	}

	public String getDescription()
	{
		return m_strDescription;
	}

	public void setDescription(String strDescription)
	{
		m_strDescription = strDescription;
	}

	public byte getEventType()
	{
		return m_byEventType;
	}

	public void setEventType(byte byType)
	{
		m_byEventType = byType;
	}

	public void setEventSubcode(byte bySubcode)
	{
		m_byEventSubcode = bySubcode;
	}

	public long getTemporalOffset()
	{
		return m_lTemporalOffset;
	}

	public void setTemporalOffset(long lSeconds)
	{
		m_lTemporalOffset = lSeconds;
	}

	public Calendar getDateTime()
	{
		return m_calDateTime;
	}

	/**
	 * Keeps a copy: the parser goes on moving the calendar it passes in.
	 */
	public void setDateTime(Calendar calDateTime)
	{
		m_calDateTime = (Calendar) calDateTime.clone();
	}
}
