/*
 * Background thread that copies the logger's whole memory into one temporary file. It reads the
 * memory in consecutive 512-byte blocks with DTF_PAGE_READ_FAST and appends each response to the
 * file. Progress reaches the shared OMessenger as a percent, as UI byte counts and as log lines,
 * and the messenger's quit flag is polled after each good block. Every exit, whether it succeeds
 * or fails, ends with setTaskComplete. Only a full read stores the file in outputFiles[0] for the
 * caller.
 */
package RalreVan;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.logging.Level;

public class OLoggerUF512$OBulkReadout extends Thread
{
	private OShuttle shuttle = null;
	private OMessenger messenger = null;
	private File[] outputFiles;
	private final OLoggerUF512 owner;

	protected OLoggerUF512$OBulkReadout(OLoggerUF512 owner, OMessenger messenger,
			OLoggerUF512 shuttle, File[] outputFiles)
	{
		this.owner = owner;
		this.messenger = messenger;
		this.shuttle = shuttle;
		this.outputFiles = outputFiles;
	}

	public void run()
	{
		File f = null;
		int blocksUnread = 0;
		int retry = 0;
		int errorCode = 0;
		int percentComplete = 0;
		int nextPercent = -1;
		double progress = 0.0;
		boolean rspRcvd = false;
		
		// Code 1 marks the task as running. Only the success path at the end resets it to 0, and
		// the failure paths replace it with their own codes.
		messenger.setErrorCode(1);
		long startTime = Calendar.getInstance().getTimeInMillis();

		// Integer division drops any partial block: a memory size of 8192 gives 16 reads, and 8200
		// also gives 16.
		int numberOfBlocks = owner.getMaxMemorySize() / 512;

		int file8kSize = owner.getMaxMemorySize();
		int bytesUnread = 0;
		
		try
		{
			// The file is deleted when the JVM exits, so the caller must use or copy it before
			// then.
			f = File.createTempFile("Onset", null);
			f.deleteOnExit();
		}
		catch (IOException e1)
		{
			messenger.setPercentComplete(0);
			messenger.setErrorCode(2017);
			messenger.setTaskComplete();
			return;
		}

		DataOutputStream dos = null;

		try
		{
			dos = new DataOutputStream(new FileOutputStream(f));
		}
		catch (IOException e2)
		{
			messenger.setErrorCode(2017);
			messenger.setTaskComplete();
			return;
		}

		for (int i = 1; i <= numberOfBlocks; i++) {
			try
			{
				// bytesUnread is the running byte offset passed to the device. It grows only after
				// a good block, so a retried read asks for the same address again.
				rspRcvd = owner.executeDTF_PAGE_READ_FASTCommand(bytesUnread);
			}
			catch (OException e)
			{
				rspRcvd = false;
			}
			catch (Exception e)
			{
				System.out.println("Exception caught");
				rspRcvd = false;
			}

			// Valid response received
			if (rspRcvd)
			{
				retry = 0;
				int size = owner.getOConnect().getDataSize();
				try
				{
					// Only the size the connection reports is written, and the offset then
					// advances by that same size.
					dos.write(shuttle.m_byResponse, 0, size);
				}
				catch (IOException e3)
				{
					messenger.setErrorCode(2091);
					OShuttle.closeQuietly(dos);
					messenger.setTaskComplete();
					return;
				}
				bytesUnread += size;

				// Progress is based on the block count, not on bytes received: with 8192 bytes of
				// memory, block 4 gives 2048 / 8192 = 25%. Reporting happens only when the rounded
				// percent rises, so each percent is logged once.
				percentComplete = i * 512;
				progress = (double)percentComplete / (double)file8kSize * 100.0;
				percentComplete = (int)Math.round(progress);
				if (percentComplete > nextPercent)
				{
					System.out.println("Percent Complete = " + progress);
					messenger.setPercentComplete(percentComplete);
					StringBuffer msg = new StringBuffer();
					msg.append(percentComplete);
					msg.append("% complete");
					shuttle.getOnsetSystem().writeLoggingMessage(msg.toString());
					nextPercent = percentComplete;
				}

				// Cancellation is checked only after a successful block, so a block that keeps
				// failing is retried until the limit before a quit can take effect.
				if (messenger.getWorkerQuit())
				{
					OShuttle.closeQuietly(dos);
					messenger.setPercentComplete(0);
					messenger.setTaskComplete();
					return;
				}

				messenger.updateUIRead(i * 512 - 0, file8kSize - 0);
			}
			// No (valid) response received
			else
			{
				shuttle.getOnsetSystem().writeLoggingMessage(Level.SEVERE,
					"No data returned on READ (block) # = " + i
							+ ", retry # " + ++retry);

				// 3rd retry failure will generate an error
				if (retry >= 3)
				{
					messenger.setErrorCode(2103);
					OShuttle.closeQuietly(dos);
					messenger.setTaskComplete();
					return;
				}
				else
				{
					// Undoing the loop increment repeats the same block number. retry resets to 0
					// after any good block, so the limit counts consecutive failures.
					i--;
				}
			}
		}

		try
		{
			dos.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Set only after the stream is closed, so the caller receives a complete file.
		outputFiles[0] = f;

		long endTime = Calendar.getInstance().getTimeInMillis();
		// milliseconds to (approximate) minutes
		double duration = (endTime - startTime) * 1.67e-05;

		System.out.println("Full Readout took: " + duration + "minutes");
		messenger.setErrorCode(0);
		messenger.setTaskComplete();
	}
}
