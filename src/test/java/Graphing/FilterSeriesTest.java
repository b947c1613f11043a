package Graphing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Filter Series: an average per interval gives one point per interval, at its start, holding the
 * mean of the values that fall in it.
 */
public class FilterSeriesTest
{
	@Test
	public void hourlyAverageOfMinuteSeries()
	{
		PlotControl pc = new PlotControl(null);
		LGView view = pc.plotViewState.view;
		// 2.5 hours of one value a minute, the value being the minute
		LGSeries minutes = new LGSeries((short)2, 150);
		for (int i = 0; i < 150; i++)
		{
			minutes.GetChannel((short)0).SetValueAtIndex(i, i * 60000.0);
			minutes.GetChannel((short)1).SetValueAtIndex(i, i);
		}
		minutes.SetName("Temp");
		minutes.setUnitName("°C");
		minutes.mValueAxisName = "°C";
		minutes.setTimeZoneID("GMT+00:00");
		minutes.CalcBaseBounds();
		ULGGraphMaker.AppendSeriesToView(minutes, view);

		// base interval 1 = hour, filter 2 = average
		assertTrue(pc.plotViewState.FilterSeries(minutes, 1, 2, (short)1, "Avg: Temp"));
		assertEquals(2, view.GetSeriesGroup().GetNumSeries());
		LGSeries avg = view.GetSeriesGroup().GetSeriesAtIndex(1);
		assertEquals("Avg: Temp", avg.getName());
		assertEquals(3, avg.GetNumPoints());
		double[] expected = {29.5, 89.5, 134.5};
		for (int h = 0; h < 3; h++)
		{
			assertEquals(h * 3600000.0, avg.GetTimeAtIndex(h), 0.0);
			assertEquals(expected[h], avg.GetValueAtIndex(h, 1), 1e-9);
		}
		assertEquals("°C", avg.getUnitName());
	}
}
