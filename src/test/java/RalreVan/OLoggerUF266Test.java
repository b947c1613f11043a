/*
 * Runs OLoggerUF267 against a StandInLogger started with standin.pid 267 and reached through the
 * usb.standin.address property. It reads the EEPROM calibration, loads a text calibration file and
 * writes it, then reads it back with a new instance. That instance then launches, waits and reads
 * out, and the pressure channel must use the written coefficients.
 */
package RalreVan;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import standin.StandInLogger;

/**
 * A calibration file written to the EEPROM reads back from it, and a pressure logger launched
 * afterwards converts its readout with those coefficients.
 */
public class OLoggerUF266Test
{
	@Test
	public void calibrationWrittenToTheEEPROMConvertsTheNextReadout() throws Exception
	{
		System.setProperty("standin.pid", "267");
		StandInLogger standIn = new StandInLogger(0, 0, "20012345", 3, false);
		System.clearProperty("standin.pid");
		// USB access goes to the StandInLogger port named by this property.
		System.setProperty("usb.standin.address", "localhost:" + standIn.getUSBPort());
		try
		{
			OnsetSystem system = new OnsetSystem(null);
			ODevice device = new ODevice("20012345", 2);
			device.setDeviceHandle(3);
			OLoggerUF267 logger = new OLoggerUF267(system, device);
			assertTrue(logger.readCalibrationData());
			// The calibration first read back has 0.002 as its third coefficient.
			assertArrayEquals(new float[] {0.5f, 0f, 0.002f, 0f, 0f, 0f}, logger.getEEPROM().getCoefficientData(0));

			File calFile = File.createTempFile("cal", ".txt");
			calFile.deleteOnExit();
			// The file gives a calibration date, a crystal calibration of 7 and six coefficients;
			// only the third differs from the EEPROM's, 0.003 against 0.002.
			Files.write(calFile.toPath(), "Calibration Date: 2025-05-06 07:08:09\nCrystal Cal: 7\nCoefficients: 0.5 0 0.003 0 0 0\n".getBytes());
			// A path that does not exist makes openCalFile return false.
			assertFalse(logger.openCalFile(calFile.getPath() + ".missing"));
			assertTrue(logger.openCalFile(calFile.getPath()));
			assertTrue(logger.writeCalibrationData());

			OLoggerUF267 again = new OLoggerUF267(system, device);
			assertTrue(again.readCalibrationData());
			assertArrayEquals(new float[] {0.5f, 0f, 0.003f, 0f, 0f, 0f}, again.getEEPROM().getCoefficientData(0));
			assertEquals(7, again.getEEPROM().getCrystalCalibration());
			// The date read back is compared with a fixed instant, which checks how the
			// Calibration Date line was parsed and stored.
			assertEquals(1746515289000L, again.getEEPROM().getCalibrationDate().getTimeInMillis());

			// The header is extracted before the launch parameters are taken from this instance.
			assertTrue(again.extractLoggerHeader());
			OLaunchParameters params = again.getLaunchParameters();
			params.setLoggingInterval(1);
			assertTrue(again.startLogger(params));
			Thread.sleep(2000);

			OLoggerUF267 readout = new OLoggerUF267(system, device);
			assertTrue(readout.readoutLogger(new OMessenger(null), true));
			OChannel pressure = (OChannel) readout.getDataSet().getChannels().get(0);
			assertEquals(0.003f, ((OMPressure_Otter) pressure.getObjMeasurement()).getFlCoefficients()[2]);
			assertTrue(pressure.getSampleCount() >= 1);
			// the stand-in's raw pressure lies within 8000 +- 400 counts
			double kPa = pressure.getSensorData()[0];
			// The bounds are 0.5 + 0.003 × raw at raw 7600 and 8400, times about 6.8947 kPa per
			// psi.
			assertTrue(kPa > (0.5 + 0.003 * 7600) * 6.8947 && kPa < (0.5 + 0.003 * 8400) * 6.8948, "pressure " + kPa);
		}
		finally
		{
			standIn.close();
		}
	}
}
