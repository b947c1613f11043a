/*
 * Background thread that empties the logger's shuttle bank list, has the owner refill it through
 * getShuttleFiles, and then marks the messenger's task complete.
 */
package RalreVan;

public class OLoggerUF516$OBankHeaderRead extends Thread
{
	private OLoggerUF516 logger;
	private OMessenger messenger = null;
	private final OLoggerUF516 owner;

	protected OLoggerUF516$OBankHeaderRead(OLoggerUF516 owner, OMessenger m, OLoggerUF516 l)
	{
		this.owner = owner;
		this.messenger = m;
		this.logger = l;
	}

	public void run()
	{
		logger.m_shuttleBanks.clear();
		messenger.setErrorCode(0);
		owner.getShuttleFiles(messenger);
		messenger.setTaskComplete();
	}
}
