package RalreVan;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * What a readout or an import yields: the channels with their data, the events, the time of the
 * first sample and, for a logger readout, the logger and the image read from it.
 */
public class ODataSet
{
	private OLogger m_objLogger;
	private OResponseData m_objLoggerImage;
	private ArrayList m_objChannels = new ArrayList();
	private ArrayList m_objEvents = new ArrayList();
	private Calendar m_calFirstSampleTime = Calendar.getInstance();

	/**
	 * A data set without a logger, as a text import builds it.
	 */
	public ODataSet()
	{
		this(null, null);
	}

	public ODataSet(OLogger objLogger, OResponseData objLoggerImage)
	{
		m_objLogger = objLogger;
		m_objLoggerImage = objLoggerImage;
	}

	/**
	 * The OChannel list itself; channels are added to it directly.
	 */
	public ArrayList getChannels()
	{
		return m_objChannels;
	}

	/**
	 * The OEvent list, in the order read.
	 */
	public ArrayList getEvents()
	{
		return m_objEvents;
	}

	public void addEvent(OEvent objEvent)
	{
		m_objEvents.add(objEvent);
	}

	/**
	 * The time of the first sample. The object itself is returned and set in place by the parser.
	 */
	public Calendar getFirstSampleTime()
	{
		return m_calFirstSampleTime;
	}

	/**
	 * Null for a data set not read from a logger.
	 */
	public OLogger getLogger()
	{
		return m_objLogger;
	}

	/**
	 * The raw bytes read from the logger; null for a data set not read from a logger.
	 */
	public OResponseData getLoggerImage()
	{
		return m_objLoggerImage;
	}
}
