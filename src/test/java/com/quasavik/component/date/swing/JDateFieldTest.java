package com.quasavik.component.date.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The date field takes typing field by field: only digits that fit a field, and only a complete
 * date on Enter.
 */
public class JDateFieldTest
{
	@Test
	public void typingKeepsOnlyWhatFitsAndEnterTakesOnlyCompleteDates() throws Exception
	{
		Locale saved = Locale.getDefault();
		Locale.setDefault(Locale.US);
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				JDateField field = new JDateField(date(2024, Calendar.JANUARY, 5));
				JTextField text = (JTextField) field.getComponent(0);
				assertEquals("1/5/24", text.getText());

				type(text, 0, "x3");          // the letter is dropped, 31 is no month: 3 replaces it
				assertEquals("3/5/24", text.getText());
				type(text, 0, "1");           // 13 is no month either: 1 replaces the 3
				assertEquals("1/5/24", text.getText());
				type(text, 1, "2");           // 12 fits
				assertEquals("12/5/24", text.getText());
				text.postActionEvent();
				assertEquals(date(2024, Calendar.DECEMBER, 5), field.getDate());

				text.setCaretPosition(3);     // clear the day: Enter refuses the incomplete date
				text.moveCaretPosition(4);
				text.replaceSelection("");
				assertEquals("12/ /24", text.getText());
				text.postActionEvent();
				assertEquals(date(2024, Calendar.DECEMBER, 5), field.getDate());
				assertEquals("12/5/24", text.getText());
			});
		}
		finally
		{
			Locale.setDefault(saved);
		}
	}

	private static void type(JTextField text, int offset, String typed)
	{
		text.setCaretPosition(offset);
		text.replaceSelection(typed);
	}

	private static Date date(int year, int month, int day)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, day);
		return calendar.getTime();
	}
}
