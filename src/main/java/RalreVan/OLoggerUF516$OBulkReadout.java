/*
 * Background thread that reads the logger's full memory as 64 banks. It selects each bank with
 * SELCTBANK and issues 1024 READ commands per bank, writing each bank to its own temporary file.
 * Each file is stored in outputFiles at the bank's index, so the array must hold at least 64
 * entries. Progress is measured against one overall total, so the messenger sees a single 0–100
 * sweep across all banks. The quit flag is polled after each good read.
 */
package RalreVan;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.logging.Level;

public class OLoggerUF516$OBulkReadout extends Thread
{
	private OShuttle shuttle = null;
	private OMessenger messenger = null;
	private File[] outputFiles;
	private final OLoggerUF516 owner;

	protected OLoggerUF516$OBulkReadout(OLoggerUF516 owner, OMessenger messenger,
			OLoggerUF516 shuttle, File[] outputFiles)
	{
		this.owner = owner;
		this.messenger = messenger;
		this.shuttle = shuttle;
		this.outputFiles = outputFiles;
	}

	public void run()
	{
		File f = null;
	
		int percentComplete = 0;
		double progress = 0.0;
		boolean rspRcvd = false;
		
		messenger.setErrorCode(0);
		long startTime = Calendar.getInstance().getTimeInMillis();

		for (int b = 0; b < 64; b++)
		{
			int bytesUnread = 0;
			// The overall total of 4194304 bytes equals 64 banks × 65536 bytes. The progress
			// formula below assumes each bank contributes 65536 bytes.
			int bankSize = 4096 * 1024;

			// retry and nextPercent are reset for every bank, so the first good read of each bank
			// always reports its percent.
			int retry = 0;
			
			int nextPercent = -1;
			
			try
			{
				f = File.createTempFile("Onset", null);
				// Each bank's file is deleted when the JVM exits, so the caller must use or copy
				// it before then.
				f.deleteOnExit();
			}
			catch (IOException e4)
			{
				messenger.setPercentComplete(0);
				messenger.setErrorCode(2017);
				messenger.setTaskComplete();
				return;
			}

			boolean bankSet = false;
			try
			{
				// Banks are selected in order from 0 to 63. Reads restart at offset 0 for each
				// bank because bytesUnread is reset inside the bank loop.
				bankSet = owner.executeSELCTBANKCommand(
						(byte) b);
			}
			catch (OException e3)
			{
				messenger.setPercentComplete(0);
				messenger.setErrorCode(2014);
				return;
			}

			if (!bankSet)
			{
				messenger.setPercentComplete(0);
				messenger.setErrorCode(2014);
				return;
			}

			StringBuffer msg = null;

			msg = new StringBuffer();
			msg.append("Start of bank readout - Current time = ");
			msg.append(DateFormat.getDateTimeInstance(3, 0).format(Calendar
					.getInstance().getTime()));
			shuttle.getOnsetSystem().writeLoggingMessage(msg.toString());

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

			for (int i = 1; i <= 1024; i++)
			{
				try
				{
					// bytesUnread is the offset inside the selected bank. It grows only after a
					// good read, so a retry repeats the same offset.
					rspRcvd = owner.executeREADCommand(bytesUnread);
				}
				catch (OException e)
				{
					rspRcvd = false;
				}

				// Valid response received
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
					bytesUnread += size;
					
					// For bank 1 with 32768 bytes read, (32768 + 65536) / 4194304 × 100 ≈ 2.34,
					// which rounds to 2.
					progress = (bytesUnread + 65536.0 * b) / (double)bankSize * 100.0;
					percentComplete = (int)Math.round(progress);
					if (percentComplete > nextPercent)
					{
						System.out.println("Percent Complete = " + progress);
						messenger.setPercentComplete(percentComplete);
						msg = new StringBuffer();
						msg.append(percentComplete);
						msg.append("% complete");
						shuttle.getOnsetSystem().writeLoggingMessage(msg
								.toString());
						nextPercent = percentComplete;
					}

					if (messenger.getWorkerQuit())
					{
						OShuttle.closeQuietly(dos);
						messenger.setPercentComplete(0);
						messenger.setTaskComplete();
						return;
					}

					// The UI receives the same combined byte position, measured against the
					// 4194304 total.
					messenger.updateUIRead((bytesUnread + 65536 * b), bankSize);
				}
				// No (valid) response received
				else
				{
					shuttle.getOnsetSystem().writeLoggingMessage(
							Level.SEVERE,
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
						// Stepping the index back repeats the same read. Three consecutive
						// failures end the whole readout, not just the current bank.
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

			// Stored only after the bank's stream is closed. An early return leaves the later
			// entries of outputFiles untouched.
			outputFiles[b] = f;
		}
		long endTime = Calendar.getInstance().getTimeInMillis();
		// milliseconds to (approximate) minutes
		double duration = (endTime - startTime) * 1.67e-05;

		System.out.println("Full Readout took: " + duration + "minutes");
		messenger.setTaskComplete();
	}
}
