package Milebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import RalreVan.ODevice;
import standin.StandInLogger;

/**
 * Select Device lists the USB logger and the network logger of the preferences, and OK makes the
 * USB logger the selected one, named by its model and serial number. Closing the window cancels.
 */
public class SelectDeviceDialog2Test
{
	StandInLogger standIn;
	Preferences saved;
	Preferences node;
	MilebexFrame frame;
	SelectDeviceDialog2 dialog;

	@BeforeEach
	public void listTheStandInLoggers() throws Exception
	{
		standIn = new StandInLogger(0, 0, "10012345", 3, false);
		System.setProperty("usb.standin.address", "localhost:" + standIn.getUSBPort());
		saved = HOBOware.m_UserPrefs;
		node = Preferences.userRoot().node("milebex-selectdevice-test");
		HOBOware.m_UserPrefs = node;
		node.putInt("devicetype_sel", 3);
		// no serial port of this machine is searched
		node.put("comm_port", ";");
		node.put("network_loggers", "localhost:" + standIn.getOSERPort());
		frame = new MilebexFrame(false);
		dialog = new SelectDeviceDialog2(frame, -1, true);
		dialog.initComponents();
	}

	@AfterEach
	public void stopTheStandIn() throws Exception
	{
		standIn.close();
		if (frame != null)
			frame.dispose();
		node.removeNode();
		HOBOware.m_UserPrefs = saved;
	}

	@Test
	public void listsTheUsbAndNetworkLoggersAndSelectsTheUsbLogger() throws Exception
	{
		// the USB logger first; the network logger is the last row, filled in by its probe
		ODevice usb = dialog.m_Devices[0];
		assertEquals("10012345", usb.getSerialNumber());
		assertEquals(269, usb.getPID());
		assertTrue(usb.isSupported());
		int iLast = dialog.m_Devices.length - 1;
		for (int i = 0; i < 150 && dialog.m_Devices[iLast] == null; i++)
			Thread.sleep(100);
		ODevice network = dialog.m_Devices[iLast];
		assertNotNull(network);
		assertEquals("10012345", network.getSerialNumber());
		assertEquals("Water Temp Logger", network.getDescription());

		dialog.jButtonOKActionPerformed(null);
		assertEquals(usb, frame.getODevice());
		assertEquals("HOBO U22-001 Water Temp", frame.getOLogger().getProductName());
		assertEquals("10012345", frame.getOLogger().getSerialNumber());
		assertEquals("HOBO U22-001 Water Temp, S/N: 10012345", frame.m_DeviceLabel.getText());
	}

	@Test
	public void closingTheWindowStopsTheProbesAsCancelDoes()
	{
		// as Device > Select Device leaves the main window while the dialog is up
		frame.setAllBlocked(true);
		dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
		assertTrue(dialog.messenger.getWorkerQuit());
		assertTrue(frame.m_MenuBar.getMenu(0).isEnabled());
	}
}
