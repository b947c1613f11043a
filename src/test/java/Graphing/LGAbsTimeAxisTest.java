package Graphing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/**
 * The time axis puts its ticks on calendar steps of the plot's zone: the finest step that fits the
 * span, aligned to whole hours, to the first of the month, and restarted at each month for days.
 */
public class LGAbsTimeAxisTest
{
	static final String TZ = "GMT-05:00";

	static double ms(int y, int mo, int d, int h, int mi)
	{
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone(TZ));
		c.clear();
		c.set(y, mo - 1, d, h, mi, 0);
		return ULGHelp.DateTimeToDoubleMillis(c, null);
	}

	static double[] ticks(double min, double max, int step)
	{
		double[] t = new double[LGAbsTimeAxis.CalcTimeTicks(min, max, step, TZ, null)];
		LGAbsTimeAxis.CalcTimeTicks(min, max, step, TZ, t);
		return t;
	}

	@Test
	public void tenHoursInSixTicksFallOnEvenHours()
	{
		double min = ms(2024, 3, 5, 7, 10), max = ms(2024, 3, 5, 17, 10);
		int step = LGAbsTimeAxis.ChooseStep(max - min, 6);
		assertEquals(2 * 3600000.0, LGAbsTimeAxis.StepMillis(step));
		assertArrayEquals(new double[] {ms(2024, 3, 5, 8, 0), ms(2024, 3, 5, 10, 0), ms(2024, 3, 5, 12, 0),
			ms(2024, 3, 5, 14, 0), ms(2024, 3, 5, 16, 0)}, ticks(min, max, step));
		// minor ticks: the coarsest step at most a third of the major one
		assertEquals(30 * 60000.0, LGAbsTimeAxis.StepMillis(LGAbsTimeAxis.MinorStep(step)));
	}

	@Test
	public void monthAndWeekTicksFollowTheCalendar()
	{
		double min = ms(2024, 1, 20, 0, 0), max = ms(2024, 5, 10, 0, 0);
		int step = LGAbsTimeAxis.ChooseStep(max - min, 5);
		assertEquals(Calendar.MONTH, LGAbsTimeAxis.STEPS[step][0]);
		assertArrayEquals(new double[] {ms(2024, 2, 1, 0, 0), ms(2024, 3, 1, 0, 0), ms(2024, 4, 1, 0, 0),
			ms(2024, 5, 1, 0, 0)}, ticks(min, max, step));
		// 7-day steps count from the 1st of each month: Feb 29 is followed by Mar 1
		int week = LGAbsTimeAxis.MinorStep(step);
		assertEquals(7, LGAbsTimeAxis.STEPS[week][1]);
		assertArrayEquals(new double[] {ms(2024, 2, 22, 0, 0), ms(2024, 2, 29, 0, 0), ms(2024, 3, 1, 0, 0),
			ms(2024, 3, 8, 0, 0)}, ticks(ms(2024, 2, 20, 0, 0), ms(2024, 3, 10, 0, 0), week));
	}
}
