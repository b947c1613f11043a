/*
 * Background thread that empties the logger's shuttle bank list, has the owner refill it through
 * getShuttleFiles, and then marks the messenger's task complete.
 */
package RalreVan;

public class OLoggerUF512$OFileHeaderRead extends Thread
{
	private OLoggerUF512 logger;
	private OMessenger messenger = null;
	private final OLoggerUF512 owner;

	protected OLoggerUF512$OFileHeaderRead(OLoggerUF512 owner, OMessenger m, OLoggerUF512 l)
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
