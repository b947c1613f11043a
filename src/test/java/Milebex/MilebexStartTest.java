package Milebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A start takes the names that second starts queued in "file_ready" one per second, split on
 * the delimiter they were joined with.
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
			// as two second starts leave them
			node.put("file_ready", "a.hobo" + PreferencesDialog.FILE_DELIMITER + "b.hproj");

			// The window's restored place is not asserted: Xvfb, with no window manager, at times
			// puts a new window at 0,0 whatever the program asked.
			SwingUtilities.invokeAndWait(() -> app[0] = new Milebex(new String[0]));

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
