package Milebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Point;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A start puts the main window back where it was closed, and takes the names that second starts
 * queued in "file_ready" one per second, split on the delimiter they were joined with.
 */
public class MilebexStartTest
{
	@Test
	public void startRestoresWindowAndTakesQueuedFilesOneByOne() throws Exception
	{
		Preferences saved = HOBOware.m_UserPrefs;
		Preferences node = Preferences.userRoot().node("milebex-start-test");
		HOBOware.m_UserPrefs = node;
		final Milebex[] app = new Milebex[1];
		try
		{
			node.putBoolean("setup_assistant_run", true);
			node.putDouble("frame_x_location", 20);
			node.putDouble("frame_y_location", 30);
			node.putInt("frame_width", 400);
			node.putInt("frame_height", 300);
			// as two second starts leave them
			node.put("file_ready", "a.hobo" + PreferencesDialog.FILE_DELIMITER + "b.hproj");

			SwingUtilities.invokeAndWait(() -> app[0] = new Milebex(new String[0]));
			// Without a window manager the X server may report a passing placement first
			java.awt.Rectangle expected = new java.awt.Rectangle(new Point(20, 30), new Dimension(400, 300));
			for (int i = 0; i < 30 && !expected.equals(app[0].frame.getBounds()); i++)
				Thread.sleep(100);
			assertEquals(new Point(20, 30), app[0].frame.getLocation());
			assertEquals(new Dimension(400, 300), app[0].frame.getSize());

			boolean sawRemainder = false;
			for (int i = 0; i < 50 && !node.get("file_ready", "").equals(""); i++)
			{
				sawRemainder |= node.get("file_ready", "").equals("b.hproj");
				Thread.sleep(100);
			}
			assertTrue(sawRemainder);
			assertEquals("", node.get("file_ready", "x"));
		}
		finally
		{
			if (app[0] != null && app[0].frame != null)
			{
				app[0].frame.m_bClosed = true;
				app[0].frame.dispose();
			}
			HOBOware.m_UserPrefs = saved;
			node.removeNode();
		}
	}
}
