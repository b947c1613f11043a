/*
 * Shows a text area preloaded with the logger's current deploy notes. On OK, it writes the edited
 * text back to the launch parameters, asks the launch dialog to recompute its duration, then
 * closes. Cancel closes without touching the stored notes, so nothing changes unless OK is
 * pressed. Both buttons close the dialog by disposing it.
 */
package Milebex;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.AbstractDocument;

/**
 * Edits the deploy notes the launch writes into the logger's header. The notes take header memory,
 * so the launch dialog's duration is worked out again on OK.
 */
public class LaunchDialogHWS$DeployNotesDialog extends ODialog
{
    /** The notes are one header tag */
    static final int MAX_NOTES = 255;

    /**
     * The launch dialog whose logger holds the launch parameters with the notes; it is also the
     * one told to update its duration.
     */
    LaunchDialogHWS hws;
    JTextArea notesArea = new JTextArea(6, 40);
    JButton okButton = new JButton(UIMessageLibrary.getMessage(850));
    JButton cancelButton = new JButton(UIMessageLibrary.getMessage(827));

    public LaunchDialogHWS$DeployNotesDialog(LaunchDialogHWS hws, MilebexFrame parentFrame, LaunchDialog parentDialog, boolean modal)
    {
        super(parentFrame, parentDialog, modal);
        this.setTitle("Deploy Notes");
        this.hws = hws;
    }

    public void initComponents()
    {
        ((AbstractDocument)notesArea.getDocument()).setDocumentFilter(new DocumentSizeFilter(MAX_NOTES));
        notesArea.setLineWrap(true);
        notesArea.setWrapStyleWord(true);
        notesArea.setText(hws.oLogger.getLaunchParameters().getDeployNotes());
        okButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent e)
            {
                // The notes are stored before updateDuration runs, so the recalculation sees the
                // new text.
                hws.oLogger.getLaunchParameters().setDeployNotes(notesArea.getText());
                hws.updateDuration();
                dispose();
            }
        });
        cancelButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        getContentPane().add(new JLabel("Notes about this deployment (up to " + MAX_NOTES + " characters):"),
                makeGridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(topMargin, leftMargin, gap, rightMargin), 0, 0));
        getContentPane().add(new JScrollPane(notesArea),
                makeGridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(gap, leftMargin, gap, rightMargin), 0, 0));
        // The Cancel cell takes all extra width (weightx 1.0) but is anchored east, so both
        // buttons sit together at the right edge.
        getContentPane().add(cancelButton,
                makeGridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(gap, gap, bottomMargin, gap), 0, 0));
        getContentPane().add(okButton,
                makeGridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(gap, gap, bottomMargin, rightMargin), 0, 0));
        getRootPane().setDefaultButton(okButton);
    }

    public void showWindow()
    {
        showWindow(false);
    }
}
