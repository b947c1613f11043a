/*
 * Background thread that reads a known amount of logger data into one output file with repeated
 * READ commands. Each response is appended at the running byte offset. totalBlocks sets both the
 * number of reads and the progress denominator. Progress, UI counts and log lines go to the shared
 * messenger, which is polled for a quit request after each good read.
 */
package RalreVan;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.logging.Level;

public class OLoggerUF516$OReadout extends Thread
{
	private OShuttle shuttle = null;
	private OMessenger messenger = null;
	private File outputFile;
	private int totalBlocks;
	private final OLoggerUF516 owner;

	protected OLoggerUF516$OReadout(OLoggerUF516 owner, OMessenger _progress,
			final OLoggerUF516 shuttle, final File outfile, final int totalBlocks)
	{
		this.owner = owner;
		this.messenger = _progress;
		this.shuttle = shuttle;
		this.outputFile = outfile;
		this.totalBlocks = totalBlocks;
	}

	public void run()
	{

		int errorCode = 0;
		int percentComplete = 0;
		int nextPercent = -1;
		double progress = 0.0;
		int bankSize = 0;
		// Rounds up to whole groups of 64: totalBlocks = 1000 gives 15 full groups plus one
		// partial group, so 16 reads.
		int maxBlocks = totalBlocks / 64;

		if (totalBlocks % 64 > 0)
			maxBlocks++;

		messenger.setErrorCode(0);

		StringBuffer msg = null;

		msg = new StringBuffer();
		msg.append("Start of bank readout - Current time = ");
		msg.append(DateFormat.getDateTimeInstance(3, 0).format(Calendar.getInstance().getTime()));
		shuttle.getOnsetSystem().writeLoggingMessage(msg.toString());

		DataOutputStream dos = null;

		try
		{
			dos = new DataOutputStream(new FileOutputStream(outputFile));
		}
		catch (IOException e2)
		{
			messenger.setErrorCode(2017);
			messenger.setTaskComplete();
			return;
		}

		int retry = 0;
		int totalBytesRead = 0;
		// Progress divides bytes read by totalBlocks, so totalBlocks serves as the byte total
		// here. With 64-byte responses, 320 bytes read out of 1000 shows 32%.
		bankSize = totalBlocks;

		for (int i = 1; i <= maxBlocks; i++)
		{
			boolean rspRcvd = false;
			try
			{
				// totalBytesRead is the address of the next read. It moves only after a good
				// response, so a retry asks for the same data.
				rspRcvd = owner.executeREADCommand(totalBytesRead);
			}
			catch (OException e)
			{
				rspRcvd = false;
			}
			if (rspRcvd)
			{
				retry = 0;
				int size = owner.getOConnect().getDataSize();
				try
				{
					dos.write(shuttle.m_byResponse, 0, size);
				}
				catch (IOException e3)
				{
					OShuttle.closeQuietly(dos);
					messenger.setErrorCode(2091);
					messenger.setTaskComplete();
					return;
				}
				totalBytesRead += size;

				progress = (double) totalBytesRead / bankSize * 100.0;
				percentComplete = (int)Math.round(progress);
				// Only a rise in the rounded percent updates the messenger and the log.
				if (percentComplete > nextPercent)
				{
					messenger.setPercentComplete(percentComplete);
					msg = new StringBuffer();
					msg.append(percentComplete);
					msg.append("% complete");
					shuttle.getOnsetSystem().writeLoggingMessage(msg.toString());
					nextPercent = percentComplete;
				}

				if (messenger.getWorkerQuit())
				{
					OShuttle.closeQuietly(dos);
					messenger.setPercentComplete(0);
					messenger.setTaskComplete();
					return;
				}

				messenger.updateUIRead(totalBytesRead, bankSize);
			}
			else
			{
				shuttle.getOnsetSystem().writeLoggingMessage(Level.SEVERE, "No data returned on READ (block) # = " + i + ", retry # " + ++retry);

				if (retry >= 3)
				{
					OShuttle.closeQuietly(dos);
					messenger.setErrorCode(2103);
					messenger.setTaskComplete();
					return;
				}
				else
				{
					// The loop index is stepped back so the failed read is repeated. retry resets
					// on success, so three failures in a row abort with code 2103.
					--i;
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

		// Reached only after every read has succeeded, and the stream is closed before the task is
		// marked complete.
		messenger.setTaskComplete();
	}
}
