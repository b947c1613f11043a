/*
 * Plot-formatting dialog with Cancel, Apply and Done buttons that acts on a PlotControl. The
 * constructor records the frame, its onset system and the plot control. initComponents must then
 * be called to build buttonPanel and wire the buttons. Apply and Done both call applyUserData,
 * which refreshes the plot; Done also sets okClicked and closes, while Cancel only closes.
 */
package Milebex;

import Graphing.PlotControl;

import RalreVan.OnsetSystem;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OPlotFormatDialog extends ODialog {
    JButton cancelButton = new JButton("Cancel");
    JButton applyButton = new JButton("Apply");
    JButton doneButton = new JButton("Done");

    JPanel buttonPanel;

    MilebexFrame frame = null;
    OnsetSystem onsetSystem = null;
    PlotControl plotControl = null;

    boolean okClicked = false;

    /**
     * These are static, so the values are shared by every dialog instance and persist between
     * them. All sizes start at 14 and the line width starts at 3.
     */
    static int labelFontSize = 14;
    static int tickFontSize = 14;
    static int legendFontSize = 14;
    static int headerFontSize = 14;
    static int lineWidth = 3;


    public OPlotFormatDialog(String title, MilebexFrame frame, boolean modality, PlotControl plotControl) {
	super(frame, title, modality);
	new JLabel("");
	this.frame = frame;
	
	onsetSystem = frame.getOnsetSystem();
	
	frame.getOLogger();
	this.plotControl = plotControl;
	// Pressing Enter triggers Done, which applies the settings and closes the dialog.
	getRootPane().setDefaultButton(doneButton);
    }

    public void initComponents() throws Exception {

	cancelButton.setToolTipText("Cancel plot formatting");
	cancelButton.setVisible(true);

	applyButton.setToolTipText("Apply plot formatting");
	applyButton.setVisible(true);

	doneButton.setToolTipText("Apply plot formatting and close window");
	doneButton.setVisible(true);
	
	buttonPanel = new JPanel();
	buttonPanel.setBackground(null);
	buttonPanel.setBorder(null);
	buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
	buttonPanel.add(cancelButton);
	buttonPanel.add(applyButton);
	buttonPanel.add(doneButton);

	//event handlers for buttons
	cancelButton.addActionListener( new ActionListener() {
	    public final void actionPerformed(ActionEvent w) {
		jButtCancelActionPerformed(w);
	    }
	});
	applyButton.addActionListener( new ActionListener() {
	    public final void actionPerformed(ActionEvent w) {
		jButtApplyActionPerformed(w);
	    }
	});
	doneButton.addActionListener( new ActionListener() {
	    public final void actionPerformed(ActionEvent w) {
		jButtDoneActionPerformed(w);
	    }
	});

    }
    public void addNotify() {
	super.addNotify();
    }

    /**
     * Hides, disposes and then calls finalizeMe, in that order. The event argument is ignored, so
     * callers pass null.
     */
    void thisWindowClosing(WindowEvent e) {
	setVisible(false);
	dispose();
	finalizeMe();
    }


    //refreshes the plot with the current settings
    protected boolean applyUserData() {
	plotControl.REFRESH();
	return true;
    }

    public void jButtCancelActionPerformed(ActionEvent e)
    {
	//close the window
	thisWindowClosing(null);
    }

    public void jButtApplyActionPerformed(ActionEvent e)
    {
	applyUserData();

    }

    //applies the settings and closes the window
    public void jButtDoneActionPerformed(ActionEvent e)
    {
	// okClicked is set only after applyUserData returns true, which it always does here. It stays
	// false when the dialog is closed with Cancel.
	if(applyUserData()) {
	    okClicked = true;
	    //close the window
	    dispose();
	    thisWindowClosing(null);
	}
    }


}
