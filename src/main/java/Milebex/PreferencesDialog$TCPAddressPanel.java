/*
 * Builds one editable row of the preferences dialog holding a TCP address, a port and a Remove
 * button. The row removes itself by deleting itself from the owning dialog's tcpAddressPanels list
 * and asking it to lay the list out again; clicks are ignored while the dialog is blocked.
 * getAddress and getPort read the current values back from the fields.
 */
package Milebex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

class PreferencesDialog$TCPAddressPanel extends JPanel
{
    JTextField addressField;
    JSpinner portSpinner;

    public PreferencesDialog$TCPAddressPanel(PreferencesDialog preferencesDialog, String address, int port)
    {
        super();
        dialog = preferencesDialog;
        addressField = new JTextField();
        portSpinner = new JSpinner();
        // Sizes the field to fit a full dotted address with the widest letter in each place, so
        // any four-part numeric address shows uncut.
        int textWidth = addressField.getFontMetrics(addressField.getFont()).stringWidth("WWW.WWW.WWW.WWW");
        addressField.setPreferredSize(new Dimension(textWidth, addressField.getPreferredSize().height));
        // Port is limited to 1–65535 in steps of 1; SpinnerNumberModel throws
        // IllegalArgumentException if the starting port lies outside that range.
        portSpinner.setModel(new SpinnerNumberModel(port, 1, 65535, 1));
        addressField.setText(address);
        JButton removeButton;
        removeButton = new JButton("Remove");
        removeButton.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent ae)
            {
                if(dialog.blocked)
                    return;
                remove();
            }
        });
        setBackground(Color.white);
        setLayout(new GridBagLayout());
        // In these constraints 13 is GridBagConstraints.EAST, 17 is WEST and 0 is NONE; the
        // weights on the first label and the button share the spare width, keeping the fields
        // centred.
        add(new JLabel("Address:"), ODialog.makeGridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, 13, 0, new Insets(ODialog.margin, ODialog.paddingA, ODialog.margin, ODialog.margin), 0, 0));
        add(addressField, ODialog.makeGridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(ODialog.margin, ODialog.margin, ODialog.margin, ODialog.margin), 0, 0));
        add(new JLabel("Port:"), ODialog.makeGridBagConstraints(2, 0, 1, 1, 0.0D, 0.0D, 13, 0, new Insets(ODialog.margin, ODialog.margin, ODialog.margin, ODialog.margin), 0, 0));
        add(portSpinner, ODialog.makeGridBagConstraints(3, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(ODialog.margin, ODialog.margin, ODialog.margin, ODialog.margin), 0, 0));
        add(removeButton, ODialog.makeGridBagConstraints(4, 0, 1, 1, 1.0D, 0.0D, 17, 0, new Insets(ODialog.margin, ODialog.margin, ODialog.margin, ODialog.margin), 0, 0));
    }

    public final String getAddress()
    {
        return addressField.getText();
    }

    public final int getPort()
    {
        // The spinner's model is numeric, so its value is cast to Number and read as an int.
        return ((Number)portSpinner.getValue()).intValue();
    }

    public final void remove()
    {
        // Drops this row from the dialog's list, then the dialog rebuilds its layout without it.
        dialog.tcpAddressPanels.remove(this);
        dialog.layoutTCPAddress();
    }

    private final PreferencesDialog dialog;


}
