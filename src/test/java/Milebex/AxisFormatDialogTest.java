/*
 * Drives the axis format dialog with two bad entries and checks that each is refused with a
 * message while the axis keeps its name, range and tick setting. A background thread closes each
 * message box the dialog opens and records its text, so applyUserData can return instead of
 * waiting on a modal box. The user preferences point at a test node for the run and are restored,
 * with the node removed, in the finally block.
 */
package Milebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import Graphing.LGValueAxis;
import Graphing.LGView;

import java.awt.Window;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/**
 * The axis dialog refuses a range whose maximum is not above its minimum, and a minor tick
 * interval larger than the major one, with a message; the axis keeps all its settings.
 */
public class AxisFormatDialogTest
{
	/** Closes the message boxes the dialog shows and collects their text. */
	static Thread closeMessages(final ArrayList messages)
	{
		Thread t = new Thread(() -> {
			// The loop ends when the finally block interrupts the thread, either through this flag
			// or through the InterruptedException thrown out of the 50 ms sleep.
			while (!Thread.currentThread().isInterrupted())
			{
				for (Window w : Window.getWindows())
				{
					// Only showing dialogs whose first content child is a JOptionPane are counted
					// and closed, so the frame and the format dialog stay open.
					if (w.isShowing() && w instanceof JDialog && ((JDialog)w).getContentPane().getComponent(0) instanceof JOptionPane)
					{
						messages.add(((JOptionPane)((JDialog)w).getContentPane().getComponent(0)).getMessage());
						w.dispose();
					}
				}
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		});
		t.start();
		return t;
	}

	@Test
	public void wrongEntriesAreRefusedAndChangeNothing() throws Exception
	{
		Preferences saved = HOBOware.m_UserPrefs;
		Preferences node = Preferences.userRoot().node("milebex-axisformat-test");
		HOBOware.m_UserPrefs = node;
		MilebexFrame frame = null;
		ArrayList messages = new ArrayList();
		Thread closer = closeMessages(messages);
		try
		{
			frame = new MilebexFrame(false);
			LGValueAxis axis = new LGValueAxis(1, "°C", 10, 30);
			AxisFormatDialog dialog = new AxisFormatDialog(axis, new LGView(), frame, true, null, false);
			dialog.nameField.setText("Temperature");
			dialog.minField.setText("30");
			dialog.maxField.setText("30");
			// A minimum equal to the maximum is the first refusal.
			assertFalse(dialog.applyUserData());

			dialog.minField.setText("0");
			// With custom ticks selected, a minor interval of 10 above a major of 5 gives the
			// second refusal.
			dialog.customTicksButton.doClick();
			dialog.majorTickField.setText("5");
			dialog.minorTickField.setText("10");
			assertFalse(dialog.applyUserData());

			// One message per refusal; only the first one's text is pinned.
			assertEquals(2, messages.size());
			assertEquals("The maximum must be greater than the minimum.", messages.get(0));
			assertEquals("°C", axis.getName());
			assertEquals(10.0, axis.mMinReal, 0.0);
			assertEquals(30.0, axis.mMaxReal, 0.0);
			assertFalse(axis.mCustomTicksFlag);
		}
		finally
		{
			closer.interrupt();
			if (frame != null)
				frame.dispose();
			HOBOware.m_UserPrefs = saved;
			node.removeNode();
		}
	}
}
