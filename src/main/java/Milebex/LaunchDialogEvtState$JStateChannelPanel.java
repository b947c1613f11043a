/*
 * Builds one row of the state settings list: a bold id label, plus name, open and closed text
 * fields. LaunchDialogEvtState creates it with the id "S-n", the channel's current texts, and the
 * panel's position among all event and state rows. It then calls initComponents and later reads
 * the edits back through the getters. Empty texts are replaced in the constructor with entries
 * from the owner's event info, chosen by that position. Getters copy the live field text into the
 * cached fields, so those fields are current only after a read or a set.
 */
package Milebex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;

/*
 * JStateChannelPanel class definition
 *
 *      defines and manages a panel composed of a state label, a name
 *  field, an open field, and a closed field
 *
 */

public class LaunchDialogEvtState$JStateChannelPanel extends JPanel
{
    String                      stateId = null;
    String                      stateName = "State";
    String                      stateOpen = "";
    String                      stateClose = "";
    JLabel                      idLabel = new JLabel();
    JTextField                  nameField = new JTextField();
    JTextField                  openField = new JTextField();
    JTextField                  closeField = new JTextField();
    /**
     * Position of this panel among all event and state panels in the owner's list, not among state
     * panels only. The event info lookups below depend on it.
     */
    int                         index;
    JLabel                      nameLabel = new JLabel("Name:");
    JLabel                      openLabel = new JLabel("Open:");
    JLabel                      closeLabel = new JLabel("Closed:");

    /**
     * Supplies eventInfo for defaults and eventLabelWidth, nameColumns and unitColumns for sizing.
     */
    private final LaunchDialogEvtState   owner;

    public LaunchDialogEvtState$JStateChannelPanel(LaunchDialogEvtState owner, String stateId, String stateName,
                                            String stateOpen, String stateClose, int index)
    {
        super();

        this.owner = owner;

        this.stateId = stateId;
        this.index = index;

                // set the state name, open, and close to those from the event info if none were passed in
		if (stateName.equals("")) {
			// Each position owns two entries starting at 8. Index 0 reads property 8 and
			// descriptions 8 and 9; index 1 reads property 10 and descriptions 10 and 11. Passing
			// null instead of an empty string throws NullPointerException.
			this.stateName = this.owner.eventInfo.getEventProperty(8+2*this.index);
		}
		else this.stateName = stateName;

		if (stateOpen.equals("")) {
			this.stateOpen = this.owner.eventInfo.getEventDescription(8+2*this.index);
		}
		else this.stateOpen = stateOpen;

		if (stateClose.equals("")) {
			this.stateClose = this.owner.eventInfo.getEventDescription(9+2*this.index);
		}
		else this.stateClose = stateClose;
    }

    public void initComponents(boolean first)
    {
        // The flag is set only for the first state panel, independently of event panels. When both
        // kinds exist, the first event row and the first state row each show a header.
        if (!first)
        {
            // make the labels invisible
            nameLabel.setVisible(false);
            openLabel.setVisible(false);
            closeLabel.setVisible(false);
        }

        // initialize the name document and text field to show the current user state name
        AbstractDocument nameDoc = (AbstractDocument)nameField.getDocument();
        // All three filters are set before the texts are loaded, so the initial texts also pass
        // through them.
        nameDoc.setDocumentFilter(new DocumentSizeFilter(20));

        // initialize the open document and text field to show the current state open label
        AbstractDocument openDoc = (AbstractDocument)openField.getDocument();
        openDoc.setDocumentFilter(new DocumentSizeFilter(20));

        // initialize the close document and text field to show the current state close label
        AbstractDocument closeDoc = (AbstractDocument)closeField.getDocument();
        closeDoc.setDocumentFilter(new DocumentSizeFilter(20));


        idLabel.setVisible(true);
        idLabel.setFont(idLabel.getFont().deriveFont(Font.BOLD));
        idLabel.setText(stateId);
        // The fixed label width matches the event rows, so the id column lines up with the "Event"
        // label column.
        idLabel.setPreferredSize(new Dimension(owner.eventLabelWidth, idLabel.getPreferredSize().height));

        nameField.setVisible(true);
        nameField.setText(stateName);
        // Selecting each field's whole text lets typing replace it at once.
        nameField.setSelectionStart(0);
        nameField.setSelectionEnd(stateName.length());
        nameField.setColumns(owner.nameColumns);

        openField.setVisible(true);
        openField.setText(stateOpen);
        openField.setSelectionStart(0);
        openField.setSelectionEnd(stateOpen.length());
        // Open and closed both use the unit column count, so they take the same width as an event
        // row's units field.
        openField.setColumns(owner.unitColumns);

        closeField.setVisible(true);
        closeField.setText(stateClose);
        closeField.setSelectionStart(0);
        closeField.setSelectionEnd(stateClose.length());
        closeField.setColumns(owner.unitColumns);

        // add the components to the panel
        setLayout(new GridBagLayout());
        // A light gray background sets state rows apart from the white event rows.
        setBackground(Color.lightGray);

        add(nameLabel, ODialog.makeGridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                                      GridBagConstraints.NORTHWEST,
                                                      GridBagConstraints.NONE,
                                                      new Insets(0, 0, 0, LaunchDialog.spacing), 0, 0));
        add(openLabel, ODialog.makeGridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                                                      GridBagConstraints.NORTHWEST,
                                                      GridBagConstraints.NONE,
                                                      new Insets(0, LaunchDialog.spacing, 0, LaunchDialog.spacing), 0, 0));
        add(closeLabel, ODialog.makeGridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                                                       GridBagConstraints.NORTHWEST,
                                                       GridBagConstraints.NONE,
                                                       new Insets(0, LaunchDialog.spacing, 0, LaunchDialog.spacing), 0, 0));
        // Unlike event rows, no top inset is ever added here, so the first state row's fields
        // always sit directly under its headers.
        add(idLabel, ODialog.makeGridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                                    GridBagConstraints.WEST,
                                                    GridBagConstraints.NONE,
                                                    new Insets(0,LaunchDialog.spacing, LaunchDialog.spacing, 0), 0, 0));
        add(nameField, ODialog.makeGridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                                                    GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.NONE,
                                                    new Insets(0, 0, LaunchDialog.spacing, LaunchDialog.spacing), 0, 0));
        add(openField, ODialog.makeGridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
                                                    GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.NONE,
                                                    new Insets(0, LaunchDialog.spacing, LaunchDialog.spacing, LaunchDialog.spacing), 0, 0));
        add(closeField, ODialog.makeGridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
                                                    GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.NONE,
                                                    new Insets(0, LaunchDialog.spacing, LaunchDialog.spacing, LaunchDialog.spacing), 0, 0));

        // add focus listeners so the state names and descriptions can be updated
        nameField.addFocusListener(new StateNameFocusHandler(this));
        openField.addFocusListener(new StateOpenFocusHandler(this));
        closeField.addFocusListener(new StateClosedFocusHandler(this));

    }

    public String getStateName()
    {
        // Reads the field live and caches it; the same holds for the open and close getters.
        stateName = nameField.getText();
        return stateName;
    }

    public void setStateName(String newName)
    {
        stateName = newName;
        nameField.setText(stateName);
    }

    public String getStateOpen()
    {
        stateOpen = openField.getText();
        return stateOpen;
    }

    public void setStateOpen(String newOpenDescription)
    {
        stateOpen = newOpenDescription;
        openField.setText(stateOpen);
    }

    public String getStateClose()
    {
        stateClose = closeField.getText();
        return stateClose;
    }

    public void setStateClose(String newCloseDescription)
    {
        stateClose = newCloseDescription;
        closeField.setText(stateClose);
    }

    /**
     * Returns the dialog that owns the given panel.
     */
    static LaunchDialogEvtState ownerOf(LaunchDialogEvtState$JStateChannelPanel panel)
    {
        // Gives code in this package access to the private owner when it holds only the panel.
        return panel.owner;
    }

    // end class LaunchDialogEvtState$JStateChannelPanel
} // end of LaunchDialogEvtState$JStateChannelPanel class definition
