/*
 * Shows an ODatePicker in a visible frame under the US locale and works it through its combo box.
 * The first test opens the popup, finds the month view by walking the component tree, then checks
 * and clicks its day table, arrow buttons and status label. The second types text into the combo's
 * editor and checks isEditValid, getBadDateValue and commitEdit. Each step runs on the event
 * thread through invokeAndWait; setup saves the default locale and teardown disposes the frame
 * before putting the locale back.
 */
package Milebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quasavik.component.date.swing.JMonthView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicArrowButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The date picker of the launch dialog: its month view moves between months and years, marks
 * today, and a day picked there becomes the picker's date; typed text that is no date is refused.
 */
public class ODatePickerTest
{
	private Locale m_locale;
	private JFrame m_frame;
	private ODatePicker m_picker;

	@BeforeEach
	public void show() throws Exception
	{
		m_locale = Locale.getDefault();
		// The US locale fixes the short date form to M/d/yy, which the typed strings and the
		// expected editor text rely on.
		Locale.setDefault(Locale.US);
		SwingUtilities.invokeAndWait(() -> {
			m_picker = new ODatePicker();
			m_frame = new JFrame();
			m_frame.getContentPane().add(m_picker, BorderLayout.NORTH);
			m_frame.setSize(300, 300);
			m_frame.setVisible(true);
		});
	}

	@AfterEach
	public void dispose() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> m_frame.dispose());
		Locale.setDefault(m_locale);
	}

	@Test
	public void dayPickedInMonthViewBecomesTheDate() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			// The picker's first child is its combo box; the popup must be made visible before its
			// first accessible child, holding the JMonthView, can be reached.
			JComboBox combo = (JComboBox) m_picker.getComponent(0);
			combo.setPopupVisible(true);
			JMonthView view = (JMonthView) ((Container) combo.getUI().getAccessibleChild(combo, 0)).getComponent(0);
			JTable days = find(view, JTable.class);
			Calendar today = Calendar.getInstance();
			String todayText = DateFormat.getDateInstance(DateFormat.SHORT).format(today.getTime());

			// today is framed in bold in the grid and named in the status line
			Component todayCell = days.prepareRenderer(days.getCellRenderer(0, 0), row(days, today.getTime()), column(days, today.getTime()));
			assertNotNull(((JComponent) todayCell).getBorder());
			assertTrue(todayCell.getFont().isBold());
			Calendar other = (Calendar) today.clone();
			// The other day is yesterday, or the 2nd when today is the 1st, so it stays in the
			// shown month.
			other.add(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) > 1 ? -1 : 1);
			assertNull(((JComponent) days.prepareRenderer(days.getCellRenderer(0, 0), row(days, other.getTime()), column(days, other.getTime()))).getBorder());
			assertEquals("Today: " + todayText, find(view, JLabel.class, "Today:").getText());

			// back one month, then on one year
			arrow(view, BasicArrowButton.WEST).doClick();
			arrow(view, BasicArrowButton.SOUTH).doClick();
			// The expected view is a month back, then a year on; the lenient calendar rolls month
			// -1 into the year before, so in January 2025 this gives 15 December 2024, then 15
			// December 2025.
			Calendar shown = Calendar.getInstance();
			shown.clear();
			shown.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH) - 1, 15);
			shown.add(Calendar.YEAR, 1);
			assertEquals(shown.get(Calendar.MONTH), view.getMonth());
			assertEquals(shown.get(Calendar.YEAR), view.getYear());

			// a click on the 15th closes the popup and gives that date back
			Rectangle cell = days.getCellRect(row(days, shown.getTime()), column(days, shown.getTime()), false);
			// A single click at the centre of the 15th's cell.
			days.dispatchEvent(new MouseEvent(days, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
				cell.x + cell.width / 2, cell.y + cell.height / 2, 1, false));
			assertFalse(combo.isPopupVisible());
			assertEquals(shown.getTime(), m_picker.getSelectedDate());
			JTextField editor = (JTextField) combo.getEditor().getEditorComponent();
			assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(shown.getTime()), editor.getText());
		});
	}

	@Test
	public void typedTextThatIsNoDateIsRefused() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			JComboBox combo = (JComboBox) m_picker.getComponent(0);
			JTextField editor = (JTextField) combo.getEditor().getEditorComponent();
			Date before = m_picker.getSelectedDate();

			// 30 February and text past the date are wrong forms: flagged, and not committed
			for (String wrong : new String[] { "2/30/24", "13/1/24", "2/3/24x", "" })
			{
				// 13/1/24 asks for month 13 under M/d/yy; the empty string is refused too, and
				// after commit the text stays as typed.
				editor.setText(wrong);
				assertFalse(m_picker.isEditValid(), wrong);
				assertTrue(m_picker.getBadDateValue(), wrong);
				m_picker.commitEdit();
				assertEquals(before, m_picker.getSelectedDate(), wrong);
				assertEquals(wrong, editor.getText(), wrong);
			}

			// a date in the short form is taken when the edit is committed, not before
			editor.setText("2/29/24");
			assertTrue(m_picker.isEditValid());
			assertFalse(m_picker.getBadDateValue());
			assertEquals(before, m_picker.getSelectedDate());
			m_picker.commitEdit();
			// clear sets the time fields to zero, so the expected date is midnight of 29 February
			// 2024.
			Calendar leap = Calendar.getInstance();
			leap.clear();
			leap.set(2024, Calendar.FEBRUARY, 29);
			assertEquals(leap.getTime(), m_picker.getSelectedDate());
		});
	}

	/**
	 * Scans the grid row by row and returns the row of the first cell on the given day, failing if
	 * the day is not shown.
	 */
	private static int row(JTable days, Date date)
	{
		for (int r = 0; r < days.getRowCount(); r++)
			for (int c = 0; c < days.getColumnCount(); c++)
				if (sameDay((Date) days.getValueAt(r, c), date))
					return r;
		throw new AssertionError("not shown: " + date);
	}

	/**
	 * Same scan as row, returning the column of the first matching cell.
	 */
	private static int column(JTable days, Date date)
	{
		for (int r = 0; r < days.getRowCount(); r++)
			for (int c = 0; c < days.getColumnCount(); c++)
				if (sameDay((Date) days.getValueAt(r, c), date))
					return c;
		throw new AssertionError("not shown: " + date);
	}

	private static boolean sameDay(Date a, Date b)
	{
		// Compares by short-form text, so the times of day of the two dates are ignored.
		return DateFormat.getDateInstance(DateFormat.SHORT).format(a).equals(DateFormat.getDateInstance(DateFormat.SHORT).format(b));
	}

	/**
	 * Depth-first search for the arrow button pointing the given way; returns null when none is
	 * found, and the caller's doClick then throws.
	 */
	private static BasicArrowButton arrow(Container c, int direction)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof BasicArrowButton && ((BasicArrowButton) child).getDirection() == direction)
				return (BasicArrowButton) child;
			if (child instanceof Container)
			{
				BasicArrowButton found = arrow((Container) child, direction);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static <T> T find(Container c, Class<T> type)
	{
		return find(c, type, null);
	}

	/**
	 * When textStart is given, the match is read through a JLabel cast, so type must be JLabel or
	 * a subclass of it.
	 */
	private static <T> T find(Container c, Class<T> type, String textStart)
	{
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child) && (textStart == null || ((JLabel) child).getText().startsWith(textStart)))
				return type.cast(child);
			if (child instanceof Container)
			{
				T found = find((Container) child, type, textStart);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
