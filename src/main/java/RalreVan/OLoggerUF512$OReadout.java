/*
 * Background thread that offloads one shuttle bank to a given file. It reads 512-byte blocks with
 * DTF_PAGE_READ_FAST from the bank's start address up to its end of file. Progress goes to the
 * messenger and, in steps of just over 10%, to the owner's setNextEventUpdate. setNextEventUpdate
 * is cleared to -1 on the success, cancel and I/O-error exits. The owner's status text reads as
 * offloading during the read and returns to the selected state when it completes.
 */
package RalreVan;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.logging.Level;

public class OLoggerUF512$OReadout extends Thread
{
	private OShuttle shuttle = null;
	private OMessenger messenger = null;
	private File outputFile;
	private OShuttle$OShuttleBank bank;
	private final OLoggerUF512 owner;

	protected OLoggerUF512$OReadout(OLoggerUF512 owner, OMessenger _progress,
			final OLoggerUF512 shuttle, final File outfile,
			final OShuttle$OShuttleBank bank)
	{
		this.owner = owner;
		this.messenger = _progress;
		this.shuttle = shuttle;
		this.outputFile = outfile;
		this.bank = bank;
	}

	public void run()
	{
		int blockSize = 512;
		int maxBlocks = 0;
		int blocksUnread = 0;
		int retry = 0;
		int errorCode = 0;
		int percentComplete = 0;
		int nextPercent = -1;
		double progress = 0.0;
		boolean rspRcvd = false;
		int nextIDRead = 0;
		int nextPctToFire = -10;

		owner.setCurrentInfo("Offloading...");

		// Rounds up to whole blocks: an end of file at 1300 gives 2 full blocks plus a partial
		// one, so 3 reads and bytesToRead = 1536.
		if (bank.getEndOfFile() % blockSize == 0)
			maxBlocks = bank.getEndOfFile() / blockSize;
		else
		{
			maxBlocks = bank.getEndOfFile() / blockSize + 1;
		}

		// nextIDRead is a device address. It starts at the bank's file ID number and moves 512 per
		// good block, so a retry rereads the same address.
		nextIDRead = bank.getFileIDNumber();
		messenger.setErrorCode(0);
		StringBuffer msg = null;

		msg = new StringBuffer();
		msg.append("Start of bank readout - Current time = ");
		msg.append(DateFormat.getDateTimeInstance(3, 0).format(Calendar.getInstance().getTime()));
		shuttle.getOnsetSystem().writeLoggingMessage(msg.toString());

		DataOutputStream dos = null;
		int bytesToRead = maxBlocks * 512;
		try
		{
			dos = new DataOutputStream(new FileOutputStream(outputFile));
		}
		catch (IOException e1)
		{
			messenger.setErrorCode(2017);
			messenger.setTaskComplete();
			owner.setNextEventUpdate(-1);
			return;
		}
		for (int i = 1; i <= maxBlocks; i++)
		{
			try
			{
				rspRcvd = owner.executeDTF_PAGE_READ_FASTCommand(nextIDRead);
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

				try
				{
					// Every block is written at its full 512 bytes, so the output file is a whole
					// number of blocks, for example 1536 bytes for an end of file at 1300.
					dos.write(shuttle.m_byResponse, 0, 512);
				}
				catch (IOException e2)
				{
					OShuttle.closeQuietly(dos);
					messenger.setErrorCode(2091);
					messenger.setTaskComplete();
					owner.setNextEventUpdate(-1);
					return;
				}
				nextIDRead += 512;

				// Progress counts bytes past the start address. After the second block of the
				// 1536-byte example, 1024 / 1536 ≈ 66.7, which rounds to 67.
				progress = (double)(nextIDRead - bank.getFileIDNumber()) / bytesToRead * 100.0;
				percentComplete = (int)Math.round(progress);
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
					owner.setNextEventUpdate(-1);
					return;
				}

				messenger.updateUIRead(nextIDRead - bank.getFileIDNumber(), bytesToRead);
				double pct = (double)(nextIDRead - bank.getFileIDNumber()) / bytesToRead * 100.0;

				// nextPctToFire starts at -10, so the first event update fires once the whole
				// percent exceeds 0. Later updates fire only after it climbs more than 10 past the
				// last fired value, for example 1, then 12, then 23.
				if ((int)pct > nextPctToFire + 10)
				{
					owner.setNextEventUpdate((int)pct);
					nextPctToFire = (int)pct;
				}		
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
					OShuttle.closeQuietly(dos);
					messenger.setErrorCode(2103);
					messenger.setTaskComplete();
					return;
				}
				else
				{
					// Stepping the index back repeats the same block. retry resets after any good
					// block, so three failures in a row abort.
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
		messenger.setTaskComplete();
		// Clears the pending event update on success before restoring the status texts.
		owner.setNextEventUpdate(-1);
		owner.setCurrentInfo("Device Selected");
		owner.setLaunchInfo("in HOBOware");
	}
}
