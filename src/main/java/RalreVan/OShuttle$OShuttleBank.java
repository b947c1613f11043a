package RalreVan;

/**
 * One readout held by a shuttle: where it starts, how long it is and the description its launch
 * gave it.
 */
public class OShuttle$OShuttleBank
{
	/** Start of the readout: its byte address (UF512) or its bank number (UF516) */
	private int m_iFileIDNumber;
	/** Bytes of the readout */
	private int m_iEndOfFile;
	private String m_strDescription;

	public OShuttle$OShuttleBank(int iFileIDNumber, int iEndOfFile, String strDescription)
	{
		m_iFileIDNumber = iFileIDNumber;
		m_iEndOfFile = iEndOfFile;
		m_strDescription = strDescription;
	}

	public int getFileIDNumber()
	{
		return m_iFileIDNumber;
	}

	public int getEndOfFile()
	{
		return m_iEndOfFile;
	}

	/** @return the launch description of the readout */
	public String getDescription()
	{
		return m_strDescription;
	}
}
