/*
 * Exercises OLoggerSF22 against a StandInLogger started with standin.pid 22 and reached over TCP
 * on its OSER port. One test goes from device identification and sensor enumeration through
 * disabling a channel, naming a location and launching, to a readout and a re-parse of that
 * readout's logger image. The other round-trips a configurable sensor channel through XMLEncoder
 * and XMLDecoder, then checks that the loaded copy gives the same channel record and is accepted
 * by configureChannel. Each test gives HOBOware.m_UserPrefs its own node while the frame exists
 * and restores the old one in finally.
 */
package RalreVan;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

import Milebex.HOBOware;
import Milebex.MilebexFrame;
import standin.StandInLogger;

/**
 * A station launch writes the enabled sensor channels, their locations and battery logging into
 * the header; a readout over TCP gives a data set of those channels, and its image (the .dtf
 * file) reads back the same.
 */
public class OLoggerSF22Test
{
	@Test
	public void stationLaunchedWithSensorsReadsOutTheEnabledChannelsAndItsImage() throws Exception
	{
		// The property is set only around the constructor, so StandInLoggers built later start
		// without it.
		System.setProperty("standin.pid", "22");
		StandInLogger standIn = new StandInLogger(0, 0, "20012345", 1, false);
		System.clearProperty("standin.pid");
		Preferences saved = HOBOware.m_UserPrefs;
		HOBOware.m_UserPrefs = Preferences.userRoot().node("sf22-test");
		MilebexFrame frame = null;
		try
		{
			frame = new MilebexFrame(false);
			OnsetSystem system = frame.getOnsetSystem();
			// identifyDevice queries the logger over the connection; the PID must match
			// OLoggerSF22.PRODUCT_ID for the rest of the test to apply.
			ODevice device = OLoggerOSER.identifyDevice(new OConnectOSERTCP(new OResponseData(), system, "localhost", standIn.getOSERPort()));
			assertEquals(OLoggerSF22.PRODUCT_ID, device.getPID());
			OLoggerSF22 logger = new OLoggerSF22(system, device);
			ArrayList sensors = logger.enumerateAvailableSensors(null);
			// Sensor 0 carries temperature as channel 0 and humidity as channel 1.
			OSensorChannel temperature = (OSensorChannel) ((OSensor) sensors.get(0)).getChannels().get(0);
			OSensorChannel humidity = (OSensorChannel) ((OSensor) sensors.get(0)).getChannels().get(1);
			// A return of 0 means the change was accepted.
			assertEquals(0, logger.setSensorChannelEnabled(humidity, false));
			// The location is keyed by the channel's serial and subsensor numbers, and shows up in
			// the readout's channel description.
			logger.updateLocations("Roof", temperature.getSerialNumber(), temperature.getSubsensorNumber());

			OLaunchParameters params = logger.getLaunchParameters();
			params.setLoggingInterval(1);
			params.setLaunchType(OLaunchParameters.LAUNCH_NOW);
			params.setLogBattery(true);
			assertTrue(logger.startLogger(params, null, true));
			// With a one-second interval, 2.5 s leaves time for at least two samples.
			Thread.sleep(2500);

			// A separate instance does the readout, so the result comes from the logger rather
			// than from the launching object.
			OLoggerSF22 readout = new OLoggerSF22(system, device);
			assertTrue(readout.readoutLogger(new OMessenger(null), true));
			ODataSet data = readout.getDataSet();
			// temperature, solar radiation, the input module, then the battery; no humidity
			assertEquals(4, data.getChannels().size());
			OChannel first = (OChannel) data.getChannels().get(0);
			assertTrue(first.getLongDescription().startsWith("Temperature, Roof"));
			assertTrue(first.getSampleCount() >= 2);
			// The first sample time must equal the creation date held by the object that launched.
			assertEquals(logger.getCreationDate().getTimeInMillis(), data.getFirstSampleTime().getTimeInMillis());

			OResponseData image = data.getLoggerImage();
			// An ODevice with an empty serial number and 0 parses the image bytes, cut to the
			// response length, with no connection.
			OLoggerSF22 file = new OLoggerSF22(system, new ODevice("", 0));
			assertTrue(file.readoutLogger(Arrays.copyOf(image.getLoggerData(), image.getResponseLength())));
			assertEquals(first.getSampleCount(), ((OChannel) file.getDataSet().getChannels().get(0)).getSampleCount());
		}
		finally
		{
			if (frame != null)
				frame.dispose();
			HOBOware.m_UserPrefs.removeNode();
			HOBOware.m_UserPrefs = saved;
			standIn.close();
		}
	}

	@Test
	public void savedSensorConfigurationLoadsBackAndConfiguresTheSameRecord() throws Exception
	{
		System.setProperty("standin.pid", "22");
		StandInLogger standIn = new StandInLogger(0, 0, "20012346", 1, false);
		System.clearProperty("standin.pid");
		Preferences saved = HOBOware.m_UserPrefs;
		HOBOware.m_UserPrefs = Preferences.userRoot().node("sf22-test");
		MilebexFrame frame = new MilebexFrame(false);
		try
		{
			OnsetSystem system = frame.getOnsetSystem();
			ODevice device = OLoggerOSER.identifyDevice(new OConnectOSERTCP(new OResponseData(), system, "localhost", standIn.getOSERPort()));
			OLoggerSF22 logger = new OLoggerSF22(system, device);
			ArrayList sensors = logger.enumerateAvailableSensors(null);
			// Sensor 2 is the input module, whose channel 0 is configurable.
			OSensorChannel input = (OSensorChannel) ((OSensor) sensors.get(2)).getChannels().get(0);
			assertTrue(input.isConfigurable());
			input.setNativeHigh(2.0);
			input.setMeasurementLow(10.0);
			input.setMeasurementHigh(110.0);
			// The adjusted values derive from the native and measurement ranges, so they are
			// recomputed after the setters.
			input.calculateAdjustedMeasuredValues();

			// as the configurator saves and loads a .hcfg
			ByteArrayOutputStream file = new ByteArrayOutputStream();
			XMLEncoder encoder = new XMLEncoder(file);
			encoder.writeObject(input);
			encoder.close();
			OSensorChannel loaded = (OSensorChannel) new XMLDecoder(new ByteArrayInputStream(file.toByteArray())).readObject();
			// These gain fields and the slot and channel numbers are set on the loaded copy from
			// the original before recomputing, so both records below start from the same values.
			loaded.m_GainVolHigh = input.m_GainVolHigh;
			loaded.m_GainCurHigh = input.m_GainCurHigh;
			loaded.setSlotNum(input.getSlotNum());
			loaded.setChannelNum(input.getChannelNum());
			loaded.calculateAdjustedMeasuredValues();
			assertTrue(loaded.isConfigurable());
			// The records built from both channels must match byte for byte, and configureChannel
			// must return 0 for the loaded one.
			assertArrayEquals(OLoggerOSER.channelRecord(input), OLoggerOSER.channelRecord(loaded));
			assertEquals(0, logger.configureChannel(loaded));
		}
		finally
		{
			frame.dispose();
			HOBOware.m_UserPrefs.removeNode();
			HOBOware.m_UserPrefs = saved;
			standIn.close();
		}
	}
}
