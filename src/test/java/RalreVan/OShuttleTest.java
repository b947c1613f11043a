/*
 * Reads the two readouts a StandInLogger with pid 512 holds: "Stream A" with 300 samples and
 * "Stream B" with 500. The shuttle lists them and then writes each into a temporary file. Each
 * file is then parsed by a fresh OLoggerUF269. Each shuttle task signals completion through an
 * OMessenger, which waitFor polls before any result is checked.
 */
package RalreVan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import standin.StandInLogger;

/**
 * The readouts a shuttle holds are listed and read out one by one into files that open as
 * logger images.
 */
public class OShuttleTest
{
	@Test
	public void shuttleReadoutsBecomeImageFilesThatParse() throws Exception
	{
		System.setProperty("standin.pid", "512");
		StandInLogger standIn = new StandInLogger(0, 0, "20012345", 3, false);
		System.clearProperty("standin.pid");
		System.setProperty("usb.standin.address", "localhost:" + standIn.getUSBPort());
		try
		{
			OnsetSystem system = new OnsetSystem(null);
			ODevice device = new ODevice("20012345", 2);
			device.setDeviceHandle(3);
			OShuttle shuttle = new OLoggerUF512(system, device);
			OMessenger messenger = new OMessenger(null);
			shuttle.readShuttleFiles(messenger);
			waitFor(messenger);
			assertEquals(0, messenger.getErrorCode());
			// The file table the shuttle lists holds two entries, one per readout.
			assertEquals(2, shuttle.m_shuttleBanks.size());

			String[] descriptions = {"Stream A", "Stream B"};
			// These counts are the sample counts StandInLogger.shuttleReadout was given.
			int[] samples = {300, 500};
			for (int i = 0; i < 2; i++)
			{
				OShuttle$OShuttleBank bank = shuttle.m_shuttleBanks.get(i);
				assertEquals(descriptions[i], bank.getDescription());
				File file = File.createTempFile("bank", ".hobo");
				file.deleteOnExit();
				messenger = new OMessenger(null);
				shuttle.readoutBank(messenger, file, bank);
				waitFor(messenger);
				assertEquals(0, messenger.getErrorCode());
				OShuttle.trimBankFile(file, bank);

				// The device serial number does not matter here, because the logger only parses
				// bytes.
				OLoggerUF269 logger = new OLoggerUF269(system, new ODevice("0", 2));
				assertTrue(logger.readoutLogger(Files.readAllBytes(file.toPath())));
				assertEquals(descriptions[i], logger.getLaunchParameters().getLaunchDescription());
				assertEquals(samples[i], ((OChannel) logger.getDataSet().getChannels().get(0)).getSampleCount());
			}
		}
		finally
		{
			standIn.close();
		}
	}

	static void waitFor(OMessenger messenger) throws InterruptedException
	{
		// The loop polls up to 500 times at 20 ms, about 10 s in all, then fails if the task has
		// not completed.
		for (int i = 0; i < 500 && !messenger.getTaskComplete(); i++)
			Thread.sleep(20);
		assertTrue(messenger.getTaskComplete());
	}
}
