package RalreVan;

/**
 * The error the device and data classes throw. It carries a severity (2 = error, 3 = fatal in the
 * callers) and a status number, which is also the number of its text in OMessageLibrary.
 */
public class OException extends Exception
{
	private int m_iSeverity;
	private int m_iStatus;

	public OException(int iSeverity, int iStatus, String strMessage)
	{
		super(strMessage);
		m_iSeverity = iSeverity;
		m_iStatus = iStatus;
	}

	/**
	 * Copies severity, status and message of another OException, so it can be rethrown.
	 */
	public OException(OException e)
	{
		this(e.getSeverity(), e.getStatus(), e.getMessage());
	}

	public int getSeverity()
	{
		return m_iSeverity;
	}

	public int getStatus()
	{
		return m_iStatus;
	}
}
