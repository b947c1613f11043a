package RalreVan;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.DecimalFormat;

import org.junit.jupiter.api.Test;

/**
 * A raw count goes through a measurement's Xfer into its native unit, is shown with the unit's
 * pattern and converted to the other units the measurement offers, rounded to their steps.
 */
public class OMeasurementTest
{
	private static String show(OMeasurement m, double value)
	{
		return new DecimalFormat(m.getCurrentDisplayFormat()).format(value);
	}

	@Test
	public void thermistorReadsInCelsiusAndFahrenheit()
	{
		OMTemp_Thermistor m = new OMTemp_Thermistor();
		assertArrayEquals(new String[] {"\u00B0C", "\u00B0F"}, m.getUnitOptions());
		assertEquals(1, m.getPrefUSUnitIndex());

		// mid-scale of 4096 counts: the 10K thermistor equals the 10K series resistor, ~25 °C
		double c = m.Xfer(new int[] {2047, 0});
		assertEquals(25.0, c, 0.05);
		assertEquals(0.001, m.getNumDecPlaces());
		assertEquals(0.0, Math.abs(c * 1000 - Math.rint(c * 1000)), 1e-6);

		double f = m.convertTo(c, 1);
		assertEquals(c * 9 / 5 + 32, f, 0.001);
		assertEquals(-888.88, m.convertTo(-888.88, 1));

		// with °F current, a °C value comes in as °F and shows three decimals
		m.setUnitIndex(1);
		assertEquals("\u00B0F", m.getCurrentUnit());
		assertEquals(f, m.convertFrom(c, 0), 0.001);
		assertEquals(new DecimalFormat("0.000").format(f), show(m, f));
	}

	@Test
	public void thermistorRoundsColdReadingsToTheNearestStep()
	{
		OMTemp_Thermistor m = new OMTemp_Thermistor();
		// 3370 counts are -9.54176 °C: shown as -9.542, not cut toward zero to -9.541
		assertEquals(-9.542, m.Xfer(new int[] {3370, 0}), 1e-9);
	}

	@Test
	public void voltageScalesLinearlyAndGenericMeasurementKeepsCounts()
	{
		OMVoltage v = new OMVoltage();
		double volts = v.Xfer(new int[] {2048});
		assertEquals(1.25, volts, 1e-9);
		assertEquals("V", v.getCurrentUnit());
		assertEquals("1.25000", show(v, volts));
		assertEquals(v.convertTo(volts, 0), volts);

		OMeasurement raw = new OMeasurement("Raw Pressure", "Raw Pres", "raw");
		raw.setFullRaw(16384);
		assertEquals(12345.0, raw.Xfer(new int[] {12345}));
		assertEquals("raw", raw.getCurrentUnit());
		assertEquals("12,345", show(raw, 12345));
	}

	@Test
	public void humidityUsesTemperatureChannelAndClampsLowReadings()
	{
		OMRH_Sensirion rh = new OMRH_Sensirion();
		// near 25 °C the compensation vanishes: 1000 counts give -4 + 40.5 - 2.8 = 33.7 %
		double value = rh.Xfer(new int[] {2047, 1000});
		assertEquals(33.7, value, 0.01);
		assertEquals("%", rh.getCurrentUnit());
		assertEquals(0.0, Math.abs(value * 1000 - Math.rint(value * 1000)), 1e-6);
		assertEquals(new DecimalFormat("0.000").format(value), show(rh, value));

		// a humidity count below the sensor's range is held at 1 %
		assertEquals(1.0, rh.Xfer(new int[] {2047, 0}));
	}

	@Test
	public void thermocoupleRejectsVoltageOutsideItsRanges()
	{
		OException e = assertThrows(OException.class, () -> OMTemp_Thermocouple.TC_K_MV_to_Temp(Double.NaN));
		assertEquals(2, e.getSeverity());
		assertEquals(2052, e.getStatus());

		// Xfer swallows a reading it cannot convert and gives 0.0
		OMTemp_Thermocouple tc = new OMTemp_Thermocouple();
		assertEquals(0.0, tc.Xfer(new int[0]));
		// in range: K type at ~13.56 mV is ~333 °C, rounded to 0.01, then in °F
		double c = tc.Xfer(new int[] {1216});
		assertEquals(333.0, c, 1.5);
		assertEquals(c * 9 / 5 + 32, tc.convertTo(c, 1), 0.01);
	}

	/** A 12-bit smart sensor reading 0 to 100 with the given pre-converter. */
	static OMeasurementH21 level(byte byPreConverter)
	{
		OMeasurementH21 m = new OMeasurementH21("Level");
		m.setSampleBits((byte) 12);
		m.setPreConverter(byPreConverter);
		m.setXferFunction((byte) 1);
		m.setParamSize((byte) 8);
		m.setFirstParam(Float.floatToIntBits(0f));
		m.setSecondParam(Float.floatToIntBits(100f));
		m.calculateRoundingPatterns();
		return m;
	}

	@Test
	public void smartSensorDerivesPatternFromItsStepAndClones()
	{
		OMeasurementH21 m = level((byte) 2);

		// 100 over 4095 counts is ~0.024 a count, so three decimals
		assertEquals("#,##0.000;-#,##0.000", m.getCurrentDisplayFormat());
		assertEquals(0.001, m.getNumDecPlaces(), 1e-12);
		assertEquals(50.012, m.Xfer(new int[] {2048}), 0.0005);

		OMeasurementH21 copy = (OMeasurementH21) m.clone();
		assertNotSame(m, copy);
		assertEquals(m.Xfer(new int[] {1000}), copy.Xfer(new int[] {1000}));
	}

	@Test
	public void startingEdgeSensorReadsTheUpperHalfOfItsScale()
	{
		OMeasurementH21 m = level((byte) 3);

		// the lower edge of a count's bucket: 3072 of 4096 counts is 75, 100 / 4096 a count
		assertEquals("#,##0.000;-#,##0.000", m.getCurrentDisplayFormat());
		assertEquals(75.0, m.Xfer(new int[] {3072}), 0.0005);
	}
}
