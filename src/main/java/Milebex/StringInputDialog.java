/*
 * Asks the user for one line of text, up to maxLength characters, with an option to keep it for
 * the module. The caller constructs it, calls initComponents, then showWindow; being modal,
 * showWindow returns after OK or Cancel, and the caller then reads result2 and
 * addToModuleCheckBox. An empty result2 stands for both Cancel and OK with no text.
 */
package Milebex;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;

class StringInputDialog extends ODialog
{
    JLabel promptLabel = new JLabel();
    JTextField inputField = new JTextField();
    JButton 
    cancelButton = new JButton(UIMessageLibrary.getMessage(827)),
    okButton = new JButton(UIMessageLibrary.getMessage(850));
    JCheckBox addToModuleCheckBox = new JCheckBox(UIMessageLibrary.getMessage(1078));
    /**
     * Stays empty unless OK is pressed.
     */
    String result2 = "";
    int maxLength;
    public StringInputDialog(HWSConfiguratorDialog configurator, MilebexFrame frame, JDialog parent, 
            String title, String prompt,int maxLength, boolean modal)
    { 
        super(frame,parent,modal);
    //Set the title 
    this.setTitle(title);
    promptLabel.setText(prompt);
    // Writes the frame's logger into the configurator's logger field as a side effect of
    // construction.
    configurator.logger = frame.getOLogger();
    this.maxLength = maxLength;
    }
    
    /**
     * Must run before showWindow, since it installs the length filter, the button handlers and the
     * layout.
     */
    public void initComponents()
    {
        //Get the document corresponding to the input field
        AbstractDocument document = (AbstractDocument)inputField.getDocument();
        //Set the document to have the specified maxLength
        document.setDocumentFilter(new DocumentSizeFilter(maxLength));
        // Starts unchecked, so nothing is stored unless the user asks.
        addToModuleCheckBox.setSelected(false);
        // Widens the field a little beyond the limit, e.g. 19 columns for 16 characters.
        inputField.setColumns(maxLength + 3);
        okButton.addActionListener(
			new java.awt.event.ActionListener()
			{
                            public final void actionPerformed(ActionEvent e)
                            {
                                buttonOKActionPerformed();
                            }
                        });//action listener
	cancelButton.addActionListener(
			new java.awt.event.ActionListener()
			{
                            public final void actionPerformed(ActionEvent e)
                            {
                                buttonCancelActionPerformed();
                            }
                        });//action listener		

        // Prompt, field and check box each span both columns; Cancel and OK share the last row.
        int yIndex = 0;
        getContentPane().add(this.promptLabel,
                makeGridBagConstraints (0, yIndex, 2, 1, 0.0, 0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(paddingC, paddingA, 0, paddingB),
                        0, 0));						
        yIndex++;
        getContentPane().add(this.inputField,
                makeGridBagConstraints (0, yIndex, 2, 1, 0.0, 0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, paddingA, 0, paddingB), 
                        0, 0));
        yIndex++;
        getContentPane().add(this.addToModuleCheckBox,
                makeGridBagConstraints (0, yIndex, 2, 1, 0.0, 0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, paddingA,0, paddingB),
                        0, 0));
        yIndex++;
        getContentPane().add(this.cancelButton,
                makeGridBagConstraints (0, yIndex, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, paddingA, paddingD, spacing), 
                        0, 0));	
        getContentPane().add(this.okButton,
                makeGridBagConstraints (1, yIndex, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, paddingD, paddingB),
                        0, 0));	
        getRootPane().setDefaultButton(okButton);
    }
    
    public void buttonOKActionPerformed()
    {
        // The text is taken as typed, without trimming, so only a truly empty field counts as no
        // entry.
        result2 = this.inputField.getText();
        setVisible(false);
        dispose();
    }
    
    public void buttonCancelActionPerformed()
    {		
        setVisible(false);
        dispose();
    }
    
    /**
     * Packs before centring so centring uses the final size; for a modal dialog setVisible blocks
     * until a button closes it.
     */
    protected void showWindow()
    {
        pack();
        OSwingUtilities.centerWindow(this);
        this.setVisible(true);
    }
    
}//StringInputDialog
