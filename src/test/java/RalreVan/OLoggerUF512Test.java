/*
 * Sends firmware images to an OLoggerUF512 on a StandInLogger started with standin.pid 512, waits
 * on each OMessenger with OShuttleTest.waitFor and judges the result by its error code. The last
 * page written is then read back and compared with the image.
 */
package RalreVan;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

import standin.StandInLogger;

/**
 * A firmware image that starts with B6 C3 is written page by page and verified; one without the
 * signature is refused.
 */
public class OLoggerUF512Test
{
	@Test
	public void signedFirmwareIsWrittenAndUnsignedRefused() throws Exception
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
			// 1300 bytes of pseudo-random data from seed 1 span three 512-byte pages; only the
			// first two bytes are set to the signature.
			byte[] image = new byte[1300];
			new Random(1).nextBytes(image);
			image[0] = (byte) 0xB6;
			image[1] = (byte) 0xC3;

			byte[] unsigned = image.clone();
			// Changing only the first byte is enough for the image to be refused, with error code
			// 2102.
			unsigned[0] = 0x12;
			OMessenger messenger = new OMessenger(null);
			new OLoggerUF512(system, device).updateFirmware(messenger, unsigned);
			OShuttleTest.waitFor(messenger);
			assertEquals(2102, messenger.getErrorCode());

			messenger = new OMessenger(null);
			new OLoggerUF512(system, device).updateFirmware(messenger, image);
			OShuttleTest.waitFor(messenger);
			assertEquals(0, messenger.getErrorCode());
			assertEquals(100, messenger.getPercentComplete());

			// the third page holds the end of the image
			OLoggerUF512 shuttle = new OLoggerUF512(system, device);
			// The third page starts at offset 1024; its 276 bytes, 1300 − 1024, are compared once
			// the buffer read fills m_byResponse.
			shuttle.executeEEPROM_PAGE_READCommand(1024);
			shuttle.executeBUFFER_READCommand();
			assertArrayEquals(Arrays.copyOfRange(image, 1024, 1300), Arrays.copyOf(shuttle.m_byResponse, 276));
		}
		finally
		{
			standIn.close();
		}
	}
}
