package RalreVan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * Alarm limits travel as indexes into the sorted table of temperatures a channel can read, and a
 * logger's channel setup reads each channel's state from the header's tag groups.
 */
public class OChannelTest
{
	@Test
	public void alarmLimitsMapToTheTableStepsAroundThem()
	{
		double[] table = {10.0, 20.0, 30.0, Double.NaN};

		assertEquals(20.0, OChannel.convertRawToTemp(table, 1));
		assertEquals(1, OChannel.convertTempToRaw(table, 20.0));
		assertEquals(1, OChannel.convertTempToRaw(table, 23.0));
		assertEquals(2, OChannel.convertTempToRaw(table, 99.0));

		// between two steps a high limit takes the one above, a low limit the one below
		assertEquals(2, OChannel.convertTempToRaw(table, 23.0, true));
		assertEquals(1, OChannel.convertTempToRaw(table, 23.0, false));
		assertEquals(2, OChannel.convertTempToRaw(table, 99.0, true));
		assertEquals(0, OChannel.convertTempToRaw(table, 5.0, false));
	}

	@Test
	public void channelTagReadsEnabledAndInstrumentFromItsGroup()
	{
		ArrayList tags = new ArrayList();
		tags.add(new OTagDataGroup(0x8816, new byte[0]));
		OTagDataGroup second = new OTagDataGroup(0x8816, new byte[0]);
		second.addTag(new OTagData(0x880B, new byte[] {1}));
		second.addTag(new OTagData(0x880C, new byte[] {0x01, 0x02}));
		tags.add(second);

		OChannelTag tag = new OChannelTag();
		assertTrue(tag.getGroupData(tags, 1));
		assertTrue(tag.isEnabled());
		assertEquals(0x0102, tag.getInstrumentSelected());
		assertFalse(new OChannelTag().getGroupData(tags, 2));

		// a short tag of 0xFFFF reads as -1, the "alarm off" marker
		assertEquals(-1, new OTagData(0x8854, new byte[] {(byte) 0xFF, (byte) 0xFF}).getTagShortValue());
	}
}
