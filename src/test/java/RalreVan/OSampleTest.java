package RalreVan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * The readout parser takes every sample out of the logger's memory image with these
 * MSB-first bit readers.
 */
public class OSampleTest
{
	@Test
	public void readsBitsMostSignificantFirstAcrossBytes() throws Exception
	{
		byte[] image = { (byte) 0xA5, (byte) 0x3C };
		assertEquals(0xA, OSample.longGetXBits(image, 0, 4));
		assertEquals(0x53, OSample.intGetXBits(image, 4, 8));
		assertEquals(0xA53C, OSample.longGetXBits(image, 0, 16));
	}

	@Test
	public void wrapsPastTheEndOfACircularBuffer() throws Exception
	{
		// Bytes past the wrap length continue at the wrap position: byte 2 reads byte 1.
		byte[] image = { 0x00, (byte) 0xF0, 0x12 };
		assertEquals(0xF, OSample.longGetXBitsWrap(image, 16, 1, 2, 4));
	}

	@Test
	public void refusesMoreBitsThanTheResultHolds()
	{
		assertThrows(Exception.class, () -> OSample.longGetXBits(new byte[9], 0, 65));
	}
}
