/*
 * Shows one sensor channel's serial number and subsensor number and lets the user edit that
 * channel's location text. The constructor only builds the labels and buttons and points the
 * owning LaunchDialogHWS at the frame's logger. initComponents must run next: it reads the current
 * location from that logger and lays out the form. showWindow then packs, centers and shows the
 * dialog. OK writes the text back through the logger and onto the channel selected in the owner's
 * tree; Cancel just closes.
 */
package Milebex;

import RalreVan.OLoggerOSER;
import RalreVan.OSensorChannel;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.tree.DefaultMutableTreeNode;

public class LaunchDialogHWS$SetLocationDialog extends ODialog
{
    LaunchDialogHWS hws;
    JLabel serialTitleLabel;
    JLabel channelTitleLabel;
    JLabel serialValueLabel;
    JLabel subsensorValueLabel;
    JTextField locationField;
    JButton okButton;
    JButton cancelButton;
    OSensorChannel channel;
    
    /** Creates a new instance of SetLocationDialog */
    public LaunchDialogHWS$SetLocationDialog(final LaunchDialogHWS hws, final MilebexFrame parentFrame, final JDialog parentDialog, final boolean modal, final OSensorChannel channel) 
    {
        super(parentFrame, parentDialog, modal);
        this.serialTitleLabel = new JLabel(UIMessageLibrary.getMessage(158));
        this.channelTitleLabel = new JLabel(UIMessageLibrary.getMessage(159));
        this.serialValueLabel = new JLabel();
        this.subsensorValueLabel = new JLabel();
        this.okButton = new JButton(UIMessageLibrary.getMessage(850));
        this.cancelButton = new JButton(UIMessageLibrary.getMessage(827));
        this.setTitle(UIMessageLibrary.getMessage(157));
        this.hws = hws;
        // Sets the owner's logger field, which initComponents and the OK handler read back through
        // hws and cast to OLoggerOSER.
        hws.oLogger = parentFrame.getOLogger();
        this.channel = channel;
    }
    
    public void initComponents() {
        this.locationField = new JTextField();
        final AbstractDocument doc = (AbstractDocument)this.locationField.getDocument();
        // The filter is built with 30, the same figure as the field's column count set below.
        doc.setDocumentFilter(new DocumentSizeFilter(30));
        this.locationField.setColumns(30);
        this.serialValueLabel.setText(this.channel.getSerialNumber());
        this.subsensorValueLabel.setText(Integer.toString(this.channel.getSubsensorNumber()));
        // Prefills the field with the location the logger holds for this serial and subsensor
        // pair, so pressing OK without edits writes the same text back.
        final String location = ((OLoggerOSER)this.hws.oLogger).getSensorLocation(this.channel.getSerialNumber(), this.channel.getSubsensorNumber());
        this.locationField.setText(location);
        this.okButton.requestFocus();
        this.okButton.setToolTipText(UIMessageLibrary.getMessage(160));
        this.cancelButton.setToolTipText(UIMessageLibrary.getMessage(161));
        this.okButton.addActionListener(new ActionListener() {
            private final LaunchDialogHWS$SetLocationDialog dialog = LaunchDialogHWS$SetLocationDialog.this;
            
            @Override
			public final void actionPerformed(final ActionEvent e) {
                this.dialog.jButtonOKActionPerformed();
            }
        });
        this.locationField.addKeyListener(new SetLocationKeyListener(this));
        this.cancelButton.addActionListener(new ActionListener() {
            private final LaunchDialogHWS$SetLocationDialog dialog = LaunchDialogHWS$SetLocationDialog.this;
            
            @Override
			public final void actionPerformed(final ActionEvent e) {
                this.dialog.jButtonCancelActionPerformed(e);
            }
        });
        // Row 0 holds the serial title and value, the channel title and value, then the location
        // field spanning columns 4-5; row 1 puts Cancel at column 5 and OK at column 6. Outer
        // edges take the top, left, bottom and right margins, and inner edges take gap.
        this.getContentPane().add(this.serialTitleLabel, this.makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(this.topMargin, this.leftMargin, this.gap, this.gap), 0, 0));
        this.getContentPane().add(this.serialValueLabel, this.makeGridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(this.topMargin, this.gap, this.gap, this.gap), 0, 0));
        this.getContentPane().add(this.channelTitleLabel, this.makeGridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(this.topMargin, this.gap, this.gap, this.gap), 0, 0));
        this.getContentPane().add(this.subsensorValueLabel, this.makeGridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(this.topMargin, this.gap, this.gap, this.gap), 0, 0));
        this.getContentPane().add(this.locationField, this.makeGridBagConstraints(4, 0, 2, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(this.topMargin, this.gap, this.gap, this.rightMargin), 0, 0));
        this.getContentPane().add(this.cancelButton, this.makeGridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(this.gap, this.gap, this.bottomMargin, this.gap), 0, 0));
        this.getContentPane().add(this.okButton, this.makeGridBagConstraints(6, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(this.gap, this.gap, this.bottomMargin, this.rightMargin), 0, 0));
        this.okButton.requestFocus();
    }
    
	protected void showWindow() {
        this.pack();
        OSwingUtilities.centerWindow(this);
        this.setVisible(true);
    }
    
    public void jButtonOKActionPerformed() {
        ((OLoggerOSER)this.hws.oLogger).updateLocations(this.locationField.getText(), this.channel.getSerialNumber(), this.channel.getSubsensorNumber());
        this.setVisible(false);
        this.dispose();
        DefaultMutableTreeNode selectedElement;
        // The in-memory channel updated here is the owner's currently selected tree node, not
        // this.channel, and updateUI makes the tree redraw its label. If the selection is not a
        // channel, only the logger copy changes.
        if ((selectedElement = (DefaultMutableTreeNode)this.hws.sensorTree.getLastSelectedPathComponent()).getUserObject() instanceof OSensorChannel) {
            final OSensorChannel channel = (OSensorChannel)(selectedElement = (DefaultMutableTreeNode)this.hws.sensorTree.getLastSelectedPathComponent()).getUserObject();
            channel.setLocation(this.locationField.getText());
            this.hws.sensorTree.updateUI();
        }
    }
    
    /**
     * Closes without writing anything, so the logger and the tree keep their previous location.
     */
    public void jButtonCancelActionPerformed(final ActionEvent e) {
        this.setVisible(false);
        this.dispose();
    }
}
