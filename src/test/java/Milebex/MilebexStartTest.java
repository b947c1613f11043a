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

			// the bounds as the start leaves them, before a window manager's (or Xvfb's) move arrives
			final java.awt.Rectangle[] bounds = new java.awt.Rectangle[1];
			SwingUtilities.invokeAndWait(() -> { app[0] = new Milebex(new String[0]); bounds[0] = app[0].frame.getBounds(); });
			assertEquals(new Point(20, 30), bounds[0].getLocation());
			assertEquals(new Dimension(400, 300), bounds[0].getSize());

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
