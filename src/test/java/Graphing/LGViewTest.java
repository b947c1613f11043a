package Graphing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/**
 * Full scale: a value axis spans the values of all its series with 5% room, the time axis their
 * times; state series are stacked in bands, each with 0 and 1 at 10% and 90% of its band. The
 * series of a plot merge into one list of times, which marks an index past its end.
 */
public class LGViewTest
{
	static LGSeries series(double[] t, double[] v, LGAxis time, LGAxis value)
	{
		LGSeries s = new LGSeries((short)2, t.length);
		for (int i = 0; i < t.length; i++)
		{
			s.GetChannel((short)0).SetValueAtIndex(i, t[i]);
			s.GetChannel((short)1).SetValueAtIndex(i, v[i]);
		}
		s.SetAxis(0, time);
		s.SetAxis(1, value);
		s.CalcBaseBounds();
		return s;
	}

	@Test
	public void fullScaleJoinsTheSeriesOfAnAxis()
	{
		LGView view = new LGView();
		LGAbsTimeAxis time = new LGAbsTimeAxis(2, "Time", 0, 1, "GMT+00:00");
		LGValueAxis temp = new LGValueAxis(1, "°C", 0, 1);
		view.AddPane(time);
		view.AddPane(temp);
		view.AddPane(series(new double[] {1000, 2000, 3000}, new double[] {10, Double.NaN, 20}, time, temp));
		view.AddPane(series(new double[] {1500, 4000}, new double[] {15, 30}, time, temp));
		view.UnionAll();
		double[] b = new double[2];
		temp.GetRealBounds(b);
		assertEquals(9.0, b[0], 1e-9);
		assertEquals(31.0, b[1], 1e-9);
		time.GetRealBounds(b);
		assertEquals(1000.0, b[0], 1e-9);
		assertEquals(4000.0, b[1], 1e-9);

		// a locked axis keeps its range
		temp.SetRealBounds(0, 100);
		temp.setLocked(true);
		view.UnionAll();
		temp.GetRealBounds(b);
		assertEquals(100.0, b[1], 1e-9);
	}

	@Test
	public void indexPastTheMergedTimesIsMarkedAsTheEnd()
	{
		LGAbsTimeAxis time = new LGAbsTimeAxis(2, "Time", 0, 1, "GMT+00:00");
		LGValueAxis temp = new LGValueAxis(1, "°C", 0, 1);
		SeriesGroup group = new SeriesGroup();
		group.AddSeries(series(new double[] {1000, 2000, 3000}, new double[] {10, 15, 20}, time, temp));
		group.AddSeries(series(new double[] {2000, 4000}, new double[] {15, 30}, time, temp));
		assertEquals(4, group.GetTotalPoints());
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
			assertEquals(-3.0, group.GetTimeAtIndex(5));
			assertEquals(-2.0, group.GetValueAtIndex(5, (short)0, 1));
		});
	}

	@Test
	public void stateSeriesGetOneBandEach()
	{
		LGView view = new LGView();
		view.mNumStateSeries = 2;
		double[] b = new double[2];
		view.SemiSmartPickStateBounds(b, Integer.valueOf(1));
		// fraction of the plot height of value v: (v - min) / (max - min)
		assertEquals(0.55, (0 - b[0]) / (b[1] - b[0]), 1e-9);
		assertEquals(0.95, (1 - b[0]) / (b[1] - b[0]), 1e-9);
		view.SemiSmartPickStateBounds(b, Integer.valueOf(2));
		assertEquals(0.05, (0 - b[0]) / (b[1] - b[0]), 1e-9);
		assertEquals(0.45, (1 - b[0]) / (b[1] - b[0]), 1e-9);
	}
}
