package Milebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/**
 * A delayed start is the date picker's day at the time spinner's time of day, and the launch
 * refuses it once that moment has passed.
 */
public class LaunchDialogTest
{
	@Test
	public void delayedStartTakesTheDateOfThePickerAndTheTimeOfTheSpinner()
	{
		// the picker keeps the time it was set at, the spinner a day of its own
		Calendar date = new GregorianCalendar(2031, Calendar.MARCH, 14, 9, 5, 7);
		Calendar time = new GregorianCalendar(2024, Calendar.JANUARY, 1, 16, 30, 45);
		time.set(Calendar.MILLISECOND, 250);

		Calendar start = LaunchDialog.getStartTime(date.getTime(), time.getTime());

		assertEquals(new GregorianCalendar(2031, Calendar.MARCH, 14, 16, 30, 45).getTimeInMillis(), start.getTimeInMillis());

		Calendar now = (Calendar)start.clone();
		now.add(Calendar.MINUTE, -90);
		assertEquals(5400, LaunchDialog.getDelaySeconds(start, now));
		// a start that has passed leaves no delay, which verifyUserSelections refuses
		now.add(Calendar.MINUTE, 91);
		assertTrue(LaunchDialog.getDelaySeconds(start, now) <= 0);
	}
}
