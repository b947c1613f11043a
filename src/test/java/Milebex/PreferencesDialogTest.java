/*
 * Checks that the preferences dialog reads the network_loggers preference as a "|"-separated list
 * of host:port rows, lets rows be removed and added, keeps each row's port spinner within its
 * bounds and writes the list back on OK. HOBOware.m_UserPrefs is pointed at a throwaway node
 * before the frame is built and restored in finally, so other tests keep the node they had.
 */
package Milebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;
import java.util.prefs.Preferences;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

/**
 * The network logger list of the preferences is stored as the device selection reads it, and a
 * row's port stays within 1 to 65535.
 */
public class PreferencesDialogTest
{
	@Test
	public void networkLoggerRowsAreStoredAsHostPortList() throws Exception
	{
		// The shared node is saved first so finally can put it back even when an assertion fails.
		Preferences saved = HOBOware.m_UserPrefs;
		Preferences node = Preferences.userRoot().node("milebex-preferences-test");
		HOBOware.m_UserPrefs = node;
		MilebexFrame frame = null;
		try
		{
			// Two rows are stored, so the dialog starts with two address panels.
			node.put("network_loggers", "hostA:1000|hostB:2000");
			frame = new MilebexFrame(false);
			PreferencesDialog dialog = new PreferencesDialog(frame);
			dialog.initComponents(PreferencesDialog.COMMUNICATIONS_PANE_INDEX, PreferencesDialog.COMMUNICATIONS_PANE_SERIAL_PORTS);
			assertEquals(2, dialog.tcpAddressPanels.size());

			// Remove drops the first row; Add gives an empty row, which is not stored
			((PreferencesDialog$TCPAddressPanel)dialog.tcpAddressPanels.get(0)).remove();
			dialog.addTCPButton.doClick();
			PreferencesDialog$TCPAddressPanel row = (PreferencesDialog$TCPAddressPanel)dialog.tcpAddressPanels.get(0);

			// The spinner's editor field is driven directly; commitEdit parses the text against
			// the spinner model's bounds and throws ParseException when the value is outside them.
			JFormattedTextField portField = ((JSpinner.DefaultEditor)row.portSpinner.getEditor()).getTextField();
			portField.setText("65535");
			portField.commitEdit();
			// At 65535, the upper bound, the model has no next value and returns null.
			assertNull(row.portSpinner.getNextValue());
			portField.setText("65536");
			assertThrows(ParseException.class, () -> portField.commitEdit());
			portField.setText("0");
			assertThrows(ParseException.class, () -> portField.commitEdit());

			// Only the hostB row remains, with its port now 65535; the empty row added above is
			// left out of the stored string.
			dialog.okButton.doClick();
			assertEquals("hostB:65535", node.get("network_loggers", ""));
		}
		finally
		{
			if (frame != null)
				frame.dispose();
			HOBOware.m_UserPrefs = saved;
			node.removeNode();
		}
	}
}
