/*
 * Exercises the USB logger classes three ways: a delayed launch followed by a readout, and a
 * button-triggered launch followed by a readout, both answered by a StandInLogger on localhost;
 * and a parse of a memory image built by hand. The first two set "usb.standin.address", the
 * property PCUSBDriver reads for its host and port. Each of them closes the StandInLogger in a
 * finally block, because its acceptor threads are not daemons and keep running until close().
 */
package RalreVan;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

import org.junit.jupiter.api.Test;

import standin.StandInLogger;

/**
 * A launch writes its header into the logger; a readout reads it back with the samples, whose
 * times follow the launch time, the delay and the interval.
 */
public class OLoggerUSBTest
{
	@Test
	public void launchedLoggerReadsOutWithTheLaunchHeaderAndTimedSamples() throws Exception
	{
		// Port 0 takes a free port for each server. Location 7 is the same number the device
		// handle is given below.
		StandInLogger standIn = new StandInLogger(0, 0, "10012345", 7, false);
		// PCUSBDriver reads this property only in its constructor, so it must be set before the
		// system and the loggers are created.
		System.setProperty("usb.standin.address", "localhost:" + standIn.getUSBPort());
		try
		{
			OnsetSystem system = new OnsetSystem(null);
			ODevice device = new ODevice("10012345", 2);
			device.setDeviceHandle(7);
			OLoggerUF269 logger = new OLoggerUF269(system, device);
			assertTrue(logger.extractLoggerHeader());
			assertFalse(logger.wasHeaderRecovered());

			OLaunchParameters params = logger.getLaunchParameters();
			params.setLaunchDescription("Pond inlet");
			params.setLoggingInterval(1);
			params.setLaunchType(OLaunchParameters.LAUNCH_DELAYED);
			// With a 1 s delay and a 1 s interval, the first sample falls one second after launch
			// and one more sample follows each second.
			params.setDelay(1);
			assertTrue(logger.startLogger(params));
			// Either state is accepted, because the 1 s delay may already have run out by the time
			// the status is read.
			assertTrue(logger.isOnDelay() || logger.isRunning());
			// the status readings in the units the preference chose
			logger.setUnits(true);
			OParameters reading = logger.getCurrentReading(-1, true);
			assertEquals("°F", reading.getParamMember(0, 4));
			// The temperature count the logger returns stays within 300 of 2048, near mid-scale,
			// which is about 25 °C.
			assertTrue(Double.parseDouble(reading.getParamMember(0, 2)) > 50);
			// The StandInLogger writes every sample that has fallen due whenever it is read. After
			// the 1 s delay, the remaining 2.5 s make (2500 / 1000) + 1 = 3 samples due, so at
			// least 2 is safe.
			Thread.sleep(3500);

			// a new logger object, as after selecting the logger again
			OLoggerUF269 readout = new OLoggerUF269(system, device);
			assertTrue(readout.readoutLogger(new OMessenger(null), true));
			assertFalse(readout.isLaunched());
			assertEquals("Pond inlet", readout.getLaunchParameters().getLaunchDescription());
			assertEquals(1, readout.getDeploymentCount());
			assertEquals(logger.getCreationDate().getTimeInMillis(), readout.getCreationDate().getTimeInMillis());

			ODataSet data = readout.getDataSet();
			OChannel temperature = (OChannel) data.getChannels().get(0);
			assertTrue(temperature.getSampleCount() >= 2);
			assertFalse(((OChannel) data.getChannels().get(1)).isEnabled());
			// The first sample follows the launch by the 1 s delay, so it is the creation time
			// plus 1000 ms.
			assertEquals(logger.getCreationDate().getTimeInMillis() + 1000, data.getFirstSampleTime().getTimeInMillis());
			assertEquals(1, temperature.getTimeArray()[1]);
		}
		finally
		{
			standIn.close();
		}
	}

	@Test
	public void triggeredLaunchWaitsForTheButtonAndLogsFromThePress() throws Exception
	{
		// The StandInLogger reads standin.pid in a field initializer, so the property is set only
		// around its construction and cleared afterwards.
		System.setProperty("standin.pid", "275");
		StandInLogger standIn = new StandInLogger(0, 0, "10012275", 8, false);
		System.clearProperty("standin.pid");
		System.setProperty("usb.standin.address", "localhost:" + standIn.getUSBPort());
		try
		{
			OnsetSystem system = new OnsetSystem(null);
			ODevice device = new ODevice("10012275", 2);
			device.setDeviceHandle(8);
			OLoggerUF275 logger = new OLoggerUF275(system, device);
			assertTrue(logger.extractLoggerHeader());
			OLaunchParameters params = logger.getLaunchParameters();
			params.setLoggingInterval(1);
			params.setLaunchType(OLaunchParameters.LAUNCH_TRIGGERED);
			assertTrue(logger.startLogger(params));
			// A triggered launch puts the StandInLogger into its waiting state until press() is
			// called.
			assertTrue(logger.isOnTrigger());
			Thread.sleep(2000);
			assertTrue(logger.readLoggerStatus());
			assertTrue(logger.isOnTrigger());
			assertFalse(logger.isRunning());

			long lPress = System.currentTimeMillis();
			// press() rounds the seconds since the header's launch time up, writes them into the
			// delay tag, and starts logging at launch plus that delay. For example, a launch at T
			// and a press at T + 2.3 s give a delay of 3 and a first sample 0.7 s after the press.
			standIn.press();
			Thread.sleep(2500);
			OLoggerUF275 readout = new OLoggerUF275(system, device);
			assertTrue(readout.readoutLogger(new OMessenger(null), true));
			long lFirst = readout.getDataSet().getFirstSampleTime().getTimeInMillis();
			assertTrue(lFirst >= lPress && lFirst <= lPress + 1000, (lFirst - lPress) + " ms from the press");
			// The press comes at least 2000 ms after the launch, so the delay rounded up is at
			// least 2 seconds.
			assertTrue(readout.getDelay() >= 2);
			assertTrue(((OChannel) readout.getDataSet().getChannels().get(0)).getSampleCount() >= 2);
		}
		finally
		{
			standIn.close();
		}
	}

	@Test
	public void imageSamplesBecomeChannelValuesAtTheIntervalAfterTheDelay() throws Exception
	{
		// No connection is used here: readoutLogger(byte[]) parses the bytes only.
		OLoggerUF269 logger = new OLoggerUF269(new OnsetSystem(null), new ODevice("999", 2));
		Calendar launch = Calendar.getInstance();
		launch.setTimeInMillis(1700000000000L);

		// header: launch time, 60 s interval, 30 s delay, temperature and battery enabled
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		OLoggerUSB.writeTag(dos, OLoggerUSB.TAG_PRODUCT_ID, 269, 2);
		OLoggerUSB.writeTag(dos, OLoggerUSB.TAG_LAUNCH_TIME, (int) (launch.getTimeInMillis() / 1000), 4);
		OLoggerUSB.writeTag(dos, OLoggerUSB.TAG_INTERVAL, 60, 4);
		OLoggerUSB.writeTag(dos, OLoggerUSB.TAG_DELAY, 30, 4);
		for (int channel = 0; channel < 2; channel++)
		{
			// Each channel's tags come in the order StandInLogger.shuttleReadout writes them, with
			// 0x880B set to 1 for both channels.
			OLoggerUSB.writeTag(dos, 0x8816, 0, 0);
			OLoggerUSB.writeTag(dos, 0x880B, 1, 1);
			OLoggerUSB.writeTag(dos, 0x8811, 0, 0);
		}
		OLoggerUSB.writeTag(dos, OLoggerUSB.TAG_END_OF_HEADER, 0, 0);
		// three 20-bit samples (temperature 12 bits, then battery 8) and a half byte of padding
		dos.write(new byte[] {(byte) 0x80, 0x07, (byte) 0xF3, (byte) 0xE8, 0x7E, (byte) 0xBB, (byte) 0x87, (byte) 0xD0});
		byte[] image = bos.toByteArray();

		assertTrue(logger.readoutLogger(image));
		ODataSet data = logger.getDataSet();
		OChannel temperature = (OChannel) data.getChannels().get(0);
		OChannel battery = (OChannel) data.getChannels().get(1);
		assertEquals(3, temperature.getSampleCount());
		OMeasurement thermistor = temperature.getMeasurementObj();
		assertEquals(thermistor.Xfer(new int[] {0x800, 0, 0}), temperature.getSensorData()[0]);
		assertEquals(thermistor.Xfer(new int[] {0x3E8, 0, 0}), temperature.getSensorData()[1]);
		assertEquals(thermistor.Xfer(new int[] {0xBB8, 0, 0}), temperature.getSensorData()[2]);
		assertEquals(battery.getMeasurementObj().Xfer(new int[] {0x7D, 0, 0}), battery.getSensorData()[2]);
		// The first sample falls at the launch time plus the 30 s delay.
		assertEquals(launch.getTimeInMillis() + 30000, data.getFirstSampleTime().getTimeInMillis());
		assertArrayEquals(new int[] {60, 60, 60}, temperature.getTimeArray());

		// an image that is not a logger image is refused
		assertFalse(logger.readoutLogger(new byte[] {0x12, 0x34, 0x56}));
	}
}
