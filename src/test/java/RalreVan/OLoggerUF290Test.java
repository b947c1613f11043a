package RalreVan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.StandInLogger;

/**
 * The event and state logger launched with names, units, a step and a linear scaling of its
 * input: the readout parses the events between the samples into the event channel's running
 * totals and the state channel's open and closed states, and gives the input in the scaled
 * units.
 */
public class OLoggerUF290Test
{
	@Test
	public void readoutParsesEventsAndStatesAndScalesTheInput() throws Exception
	{
		System.setProperty("standin.pid", "290");
		StandInLogger standIn = new StandInLogger(0, 0, "20012390", 4, false);
		System.clearProperty("standin.pid");
		System.setProperty("usb.standin.address", "localhost:" + standIn.getUSBPort());
		try
		{
			OnsetSystem system = new OnsetSystem(null);
			ODevice device = new ODevice("20012390", 2);
			device.setDeviceHandle(4);
			OLoggerUF290 logger = new OLoggerUF290(system, device);
			assertTrue(logger.extractLoggerHeader());
			OLaunchParameters params = logger.getLaunchParameters();
			params.setLoggingInterval(1);
			// as the launch dialog and its scaling dialog leave them
			params.getChannel(2).setEventOrStateName("Rain");
			params.getEventChannels().addEventValue(0.25);
			params.getEventChannels().addEventUnits("mm");
			params.getEventChannels().setState1Name("Door");
			params.getChannel(3).setChannelLowDescription("Ajar");
			params.getChannel(3).setChannelHighDescription("Shut");
			OChannel input = params.getChannel(0);
			input.setLinearScaled(true);
			input.setScaledChannelName("Level");
			input.setScaledUnits("cm");
			input.setFirstRawScalingValue(0.5);
			input.setSecondRawScalingValue(2.5);
			input.setFirstRealScalingValue(0.0);
			input.setSecondRealScalingValue(100.0);
			assertTrue(logger.startLogger(params));
			Thread.sleep(11500);

			OLoggerUF290 readout = new OLoggerUF290(system, device);
			assertTrue(readout.readoutLogger(new OMessenger(null), true));

			OChannel level = (OChannel) readout.getDataSet().getChannels().get(0);
			assertEquals("Level", level.getLongDescription());
			assertEquals("cm", level.getCurrentUnit());
			// 2048 +- 1000 of 4096 counts of 2.5 V, 50 cm a volt from 0.5 V
			assertTrue(level.getSampleCount() >= 10);
			for (int i = 0; i < level.getSampleCount(); i++)
				assertTrue(level.getSensorData()[i] > 50 * (1048 * 2.5 / 4096 - 0.5) - 0.01
				           && level.getSensorData()[i] < 50 * (3048 * 2.5 / 4096 - 0.5) + 0.01, "level " + level.getSensorData()[i]);

			// the event channel counts up by the step from 0 at the first sample; its last value
			// is repeated at the end of the data
			OChannel rain = (OChannel) readout.getDataSet().getChannels().get(2);
			assertEquals("Rain", rain.getLongDescription());
			assertEquals("mm", rain.getEventUnits());
			int events = rain.getSampleCount();
			assertTrue(events >= 5, "events " + events);
			for (int i = 1; i < events - 1; i++)
			{
				assertEquals(0.25 * i, rain.getSensorData()[i], 1e-9);
				assertTrue(rain.getEventTimeArray()[i] >= rain.getEventTimeArray()[i - 1]);
			}

			// the state changes every fifth second, to open (0) or closed (1) in turn
			OChannel door = (OChannel) readout.getDataSet().getChannels().get(3);
			assertEquals("Door", door.getLongDescription());
			assertEquals("Ajar", door.getChannelLowDescription());
			assertTrue(door.getSampleCount() >= 3, "states " + door.getSampleCount());
			for (int i = 2; i < door.getSampleCount() - 1; i++)
				assertEquals(1.0 - door.getSensorData()[i - 1], door.getSensorData()[i]);
		}
		finally
		{
			standIn.close();
		}
	}
}
