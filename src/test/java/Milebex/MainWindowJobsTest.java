/*
 * Builds real inputs for four jobs of the main window and checks what a new MilebexFrame makes of
 * them: a tool jar compiled at run time, an update answer from a local HTTP server, log messages
 * at two console levels, and a port opened under a faked os.name. Each test sets the system
 * property or working folder the frame reads while it is built, then restores that setting in a
 * finally block. Before each test the user preferences are pointed at a throwaway node, and after
 * it the frame left in the field is disposed and the node removed.
 */
package Milebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarOutputStream;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import RalreVan.OConnectMacOSER;

/**
 * The main window's plug-in, update and debug jobs: a tool jar in the Tools folder puts its item on
 * the Tools menu, a newer version named by the update address shows the update dialog, and the
 * Debug menu's console shows log messages at the chosen level; its OSER console opens a port
 * through the serial connection of the platform.
 */
public class MainWindowJobsTest
{
	Preferences saved;
	Preferences node;
	MilebexFrame frame;

	@BeforeEach
	void usePrivatePreferences()
	{
		saved = HOBOware.m_UserPrefs;
		node = Preferences.userRoot().node("milebex-main-window-jobs-test");
		HOBOware.m_UserPrefs = node;
	}

	@AfterEach
	void restore() throws Exception
	{
		if (frame != null)
			frame.dispose();
		HOBOware.m_UserPrefs = saved;
		node.removeNode();
	}

	@Test
	public void toolJarAddsItsToolsMenuItem() throws Exception
	{
		Path appFolder = Files.createTempDirectory("apps");
		Path src = Files.createTempDirectory("toolsrc");
		Files.createDirectories(src.resolve("OTools"));
		Files.createDirectories(src.resolve("TestTool"));
		Files.writeString(src.resolve("OTools/OToolInterface.java"), "package OTools; public interface OToolInterface {}");
		Files.writeString(src.resolve("TestTool/TestTool.java"), "package TestTool; public class TestTool implements OTools.OToolInterface {"
			+ " public boolean isSupported(String v) { return true; }"
			+ " public Object getToolsMenu() { return new javax.swing.JMenuItem(\"Test Tool...\"); } }");
		// The system compiler returns 0 only when both sources compile; getSystemJavaCompiler
		// gives null on a runtime without a JDK, so this test needs one.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", src.toString(),
			src.resolve("OTools/OToolInterface.java").toString(), src.resolve("TestTool/TestTool.java").toString()));
		Files.createDirectories(appFolder.resolve("Tools"));
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(appFolder.resolve("Tools/TestTool.jar").toFile())))
		{
			// Entries are named by package path so a class loader reading the jar can find
			// OTools.OToolInterface and TestTool.TestTool.
			for (String name : new String[] { "OTools/OToolInterface.class", "TestTool/TestTool.class" })
			{
				jar.putNextEntry(new ZipEntry(name));
				jar.write(Files.readAllBytes(src.resolve(name)));
			}
		}

		String userDir = System.getProperty("user.dir");
		// The frame is built while user.dir names the app folder, whose Tools folder holds the
		// jar; user.dir goes back right after.
		System.setProperty("user.dir", appFolder.toString());
		try
		{
			frame = new MilebexFrame(false);
		}
		finally
		{
			System.setProperty("user.dir", userDir);
			// The tool list on PreferencesDialog is static, so it is cleared here to keep the
			// loaded tool out of later tests.
			PreferencesDialog.m_oTools.clear();
		}
		assertTrue(frame.m_ToolsMenu.isVisible());
		assertEquals("Test Tool...", frame.m_ToolsMenu.getItem(0).getText());
		assertEquals(1, frame.m_oToolList.size());
	}

	/**
	 * Serves the answer as the update information at UpdateURL, runs the update check of a new
	 * main window and closes the update dialog it shows; query gets the check's query.
	 */
	MilebexFrame$OUpdateDialog updateDialogFor(final String strAnswer, final String[] query) throws Exception
	{
		// Port 0 lets the system pick a free port, read back below to build the update address.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/update.txt", exchange -> {
			// The query is recorded so the caller can check what the update check sent.
			query[0] = exchange.getRequestURI().getQuery();
			byte[] answer = strAnswer.getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(answer);
			}
		});
		server.start();
		// UpdateURL is set before the frame is built and cleared in the finally block along with
		// stopping the server.
		System.setProperty("UpdateURL", "http://localhost:" + server.getAddress().getPort() + "/update.txt");
		try
		{
			frame = new MilebexFrame(false);
			// The check runs on the event thread; the dialog comes later, so windows are polled
			// for up to 100 times 100 ms.
			SwingUtilities.invokeAndWait(() -> frame.initUpdateCheck());
			MilebexFrame$OUpdateDialog dialog = null;
			for (int i = 0; i < 100 && dialog == null; i++)
			{
				Thread.sleep(100);
				for (Window window : Window.getWindows())
					if (window instanceof MilebexFrame$OUpdateDialog && window.isShowing())
						dialog = (MilebexFrame$OUpdateDialog)window;
			}
			assertNotNull(dialog);
			final MilebexFrame$OUpdateDialog shown = dialog;
			// OK is clicked on the event thread to close the dialog; it is returned so the caller
			// can read its fields.
			SwingUtilities.invokeAndWait(() -> shown.jButtonOK.doClick());
			return dialog;
		}
		finally
		{
			System.clearProperty("UpdateURL");
			server.stop(0);
		}
	}

	@Test
	public void newerVersionAtUpdateAddressShowsUpdateDialog() throws Exception
	{
		final String[] query = new String[1];
		MilebexFrame$OUpdateDialog dialog = updateDialogFor("version=9.0.0\nheader=Version 9 is out\nupdate_url=http://localhost/updates.html\n", query);
		assertEquals("Version 9 is out", dialog.headerText);
		assertEquals("http://localhost/updates.html", dialog.updateUrl);
		// The query names the running application version and an empty names list.
		assertEquals("version=" + Milebex.getApplicationVersion() + "&names=", query[0]);
	}

	/**
	 * A two-part version above the running one still counts as newer; updateDialogFor fails its
	 * assertNotNull if no dialog appears.
	 */
	@Test
	public void newerVersionWithFewerPartsShowsUpdateDialog() throws Exception
	{
		// this is version 2.2.1
		updateDialogFor("version=3.0\nupdate_url=http://localhost/updates.html\n", new String[1]);
	}

	@Test
	public void debugMenuConsoleShowsMessagesAtChosenLevel() throws Exception
	{
		// DebugMenu is read only while the frame is built, so it is cleared straight after.
		System.setProperty("DebugMenu", "1");
		try
		{
			frame = new MilebexFrame(false);
		}
		finally
		{
			System.clearProperty("DebugMenu");
		}
		JMenu debugMenu = null;
		// The Debug menu is found by its text; if it is missing, debugMenu stays null and the next
		// line throws.
		for (int i = 0; i < frame.m_MenuBar.getMenuCount(); i++)
			if (frame.m_MenuBar.getMenu(i).getText().equals("Debug"))
				debugMenu = frame.m_MenuBar.getMenu(i);
		final JMenuItem consoleItem = debugMenu.getItem(0);
		SwingUtilities.invokeAndWait(() -> consoleItem.doClick());
		final DebugConsole console = frame.m_DebugConsole;
		assertTrue(console.isShowing());

		SwingUtilities.invokeAndWait(() -> {
			// Level index 1 keeps the info message out and index 5 lets it through, as the
			// assertions below check.
			console.levelComboBox.setSelectedIndex(1);
			frame.getOnsetSystem().writeLoggingMessage("info while severe only");
			console.levelComboBox.setSelectedIndex(5);
			frame.getOnsetSystem().writeLoggingMessage("info at everything");
			// No logger is selected, so the header button only writes the refusal message checked
			// below.
			console.showHeaderButton.doClick();
		});
		// This empty task waits for events queued by the block above before the console text is
		// read.
		SwingUtilities.invokeAndWait(() -> {});
		String text = console.consoleArea.getText();
		assertFalse(text.contains("info while severe only"));
		assertTrue(text.contains("info at everything"));
		assertTrue(text.contains("You must select a logger before you can view its header"));
		console.dispose();
	}

	@Test
	public void oserConsoleOpensThePortThroughTheMacConnectionOnAMac(@TempDir Path dir) throws Exception
	{
		frame = new MilebexFrame(false);
		OSERCommandConsole console = new OSERCommandConsole(frame, false);
		// a plain file serves as the port
		String strPort = Files.createFile(dir.resolve("ttyMAC")).toString();
		console.portComboBox.addItem(strPort);
		console.portComboBox.setSelectedItem(strPort);
		String strOS = System.getProperty("os.name");
		// The console picks its connection by os.name, so a Mac name is faked for the open and
		// restored in the finally block.
		System.setProperty("os.name", "Mac OS X");
		try
		{
			console.jButtonOpenActionPerformed(null);
		}
		finally
		{
			System.setProperty("os.name", strOS);
		}
		assertTrue(console.connection instanceof OConnectMacOSER);
		// Closing the connection releases the file standing in for the port.
		console.connection.close();
		console.dispose();
	}
}
