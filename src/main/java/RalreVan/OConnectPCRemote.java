package RalreVan;

/**
 * The serial connection to a remote logger: through a modem whose call is already up, or over a
 * direct line. The frames are the OSER ones of OConnectPCOSER; a modem line answers later, so
 * its waits are longer.
 */
public class OConnectPCRemote extends OConnectPCOSER
{
	/** Times the waits of a direct line are stretched on a modem line */
	static final int MODEM_DELAY_FACTOR = 4;

	protected boolean m_bModem;

	public OConnectPCRemote(OResponseData objResponseData, OnsetSystem objMyOnset, String strCommPortName, boolean bModem)
	{
		super(objResponseData, objMyOnset, strCommPortName);
		m_bModem = bModem;
	}

	public boolean transmitCommand(byte[] byCommand, int iSDelay, int iCDelay, int iRetries)
	{
		int iFactor = m_bModem ? MODEM_DELAY_FACTOR : 1;
		return super.transmitCommand(byCommand, iSDelay * iFactor, iCDelay * iFactor, iRetries);
	}

	public boolean transmitCommandMultiBlock(byte[] command, byte[] data, int sendDelay, int readDelay, int retries, int[] changedFlag,
	                                         int blocksPerLogger, boolean[] messageReceivedFlag)
	{
		int iFactor = m_bModem ? MODEM_DELAY_FACTOR : 1;
		return super.transmitCommandMultiBlock(command, data, sendDelay * iFactor, readDelay * iFactor, retries, changedFlag, blocksPerLogger,
		                                       messageReceivedFlag);
	}
}
