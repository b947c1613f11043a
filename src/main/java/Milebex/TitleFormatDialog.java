/*
 * Edits a plot title's text, its top or bottom placement and its font in a format dialog built on
 * OPlotFormatDialog. The constructor stores the LGTitle and frame and then runs initComponents,
 * which copies the title's current values into a text field, two grouped radio buttons and family,
 * size and style combos, and lays them out in a grid bag. applyUserData later writes the controls
 * back to the title, building a new Font from the three combos, and asks the PlotControl to
 * refresh. Each font step is logged through the frame's OnsetSystem.
 */
package Milebex;

import Graphing.LGTitle;
import Graphing.PlotControl;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;

public class TitleFormatDialog extends OPlotFormatDialog {
    JTextField nameField = new JTextField();
    ButtonGroup locationGroup = new ButtonGroup();
    JRadioButton topButton = new JRadioButton("Top");
    JRadioButton bottomButton = new JRadioButton("Bottom");
    JPanel locationPanel = new JPanel();
    JComboBox fontFamilyCombo;
    JComboBox fontStyleCombo = new JComboBox();
    JComboBox fontSizeCombo = new JComboBox();
    LGTitle title;
    MilebexFrame milebexFrame;
    /**
     * Sizes run from 8 through 36 in steps of one, so size s sits at index s - 8 (12 is at index
     * 4). The size combo is filled from this array in order, and applyUserData maps its selected
     * index straight back into it, so both must keep the same order.
     */
    static final int[] fontSizes = new int[]{8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36};

    public TitleFormatDialog(LGTitle title, MilebexFrame frame, boolean modal, PlotControl control) {
        super("Title Properties", frame, modal, control);
        // Both fields must be set before initComponents runs, because it reads the title and logs
        // through the frame.
        this.title = title;
        this.milebexFrame = frame;

        try {
            // An exception while building the controls is only logged, so the dialog can still
            // open with some controls missing.
            this.initComponents();
        } catch (Exception e) {
            OSwingUtilities.printStackTrace(e, frame.m_OSystem);
        }

    }

    public void initComponents() throws Exception {
        super.initComponents();
        JLabel nameLabel = new JLabel("Name:");
        nameLabel.setLabelFor(this.nameField);
        AbstractDocument document = (AbstractDocument)this.nameField.getDocument();
        document.setDocumentFilter(new DocumentSizeFilter(40));
        // The length filter is installed before the title text is put in, so the initial name
        // passes through the filter too.
        this.nameField.setText(this.title.getName());
        this.locationGroup.add(this.topButton);
        this.locationGroup.add(this.bottomButton);
        // Any stored location other than 0 selects Bottom, and applyUserData then writes 2 for
        // Bottom, so a value such as 1 becomes 2 once the dialog is applied.
        if(this.title.getLocation() == 0) {
            this.topButton.setSelected(true);
        } else {
            this.bottomButton.setSelected(true);
        }

        // 0 and 4 are SwingConstants CENTER and RIGHT, so each label is vertically centered and
        // sits to the right of its button.
        this.topButton.setVerticalTextPosition(0);
        this.topButton.setHorizontalTextPosition(4);
        this.bottomButton.setVerticalTextPosition(0);
        this.bottomButton.setHorizontalTextPosition(4);
        this.locationPanel.setLayout(new BoxLayout(this.locationPanel, BoxLayout.Y_AXIS));
        // The border caption is sized to match the radio button's font.
        this.locationPanel.setBorder(OSwingUtilities.createTitledBorder("Location", Color.gray, this.topButton.getFont().getSize()));
        this.locationPanel.add(this.topButton);
        this.locationPanel.add(this.bottomButton);
        GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        String[] familyNames = environment.getAvailableFontFamilyNames();
        // The combo is built from the same array the loop below searches, so a match at
        // familyNames[index] is also the combo's item at index.
        this.fontFamilyCombo = new JComboBox(familyNames);
        Font font = this.title.GetFont();
        String family = font.getFamily();
        this.milebexFrame.getOnsetSystem().writeLoggingMessage("Title Font Name: " + font.getName());
        this.milebexFrame.getOnsetSystem().writeLoggingMessage("Title Font Family Name: " + font.getFamily());
        boolean found = false;

        int index;
        for(index = 0; index < familyNames.length; ++index) {
            // The title's family is compared with each installed name, ignoring case.
            if(familyNames[index].equalsIgnoreCase(family)) {
                this.milebexFrame.getOnsetSystem().writeLoggingMessage("Font found in family list...");
                found = true;
                this.fontFamilyCombo.setSelectedIndex(index);
                break;
            }
        }

        // With no match the first installed family is selected, so applying the dialog replaces
        // the title's family with it; every installed name is also logged.
        if(!found) {
            this.milebexFrame.getOnsetSystem().writeLoggingMessage("Font family not found in family list...");
            this.fontFamilyCombo.setSelectedIndex(0);

            for(index = 0; index < familyNames.length; ++index) {
                this.milebexFrame.getOnsetSystem().writeLoggingMessage(familyNames[index]);
            }
        }

        for(index = 0; index < fontSizes.length; ++index) {
            this.fontSizeCombo.addItem(new Integer(fontSizes[index]));
        }

        // An item added to an empty combo becomes selected. If the title's size is not in
        // fontSizes (for example 7 or 40), the selection is cleared so applyUserData keeps that size.
        this.fontSizeCombo.setSelectedItem(new Integer(font.getSize()));
        if(!new Integer(font.getSize()).equals(this.fontSizeCombo.getSelectedItem())) {
            this.fontSizeCombo.setSelectedIndex(-1);
        }
        this.fontStyleCombo.addItem("Plain");
        this.fontStyleCombo.addItem("Bold");
        this.fontStyleCombo.addItem("Italic");
        this.fontStyleCombo.addItem("Bold Italic");
        // The combo order matches Font.PLAIN 0, BOLD 1, ITALIC 2 and BOLD|ITALIC 3, so the style
        // value doubles as the index.
        this.fontStyleCombo.setSelectedIndex(font.getStyle());
        // The arguments follow the GridBagConstraints constructor order: anchor 13 is EAST and 17
        // is WEST, fill 0 is NONE and 2 is HORIZONTAL, and a grid width of 0 is REMAINDER. Row 0
        // holds the name, row 1 the location panel, row 2 the family, size and style combos, and
        // row 3 the inherited button panel. The inherited int fields serve only as inset widths
        // here.
        this.getContentPane().add(nameLabel, makeGridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 13, 0, new Insets(legendFontSize, labelFontSize, lineWidth, lineWidth), 0, 0));
        this.getContentPane().add(this.nameField, makeGridBagConstraints(1, 0, 0, 1, 0.0D, 0.0D, 17, 2, new Insets(legendFontSize, lineWidth, lineWidth, tickFontSize), 0, 0));
        this.getContentPane().add(this.locationPanel, makeGridBagConstraints(1, 1, 0, 1, 0.0D, 0.0D, 17, 0, new Insets(lineWidth, lineWidth, lineWidth, tickFontSize), 0, 0));
        this.getContentPane().add(new JLabel("Font:"), makeGridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, 13, 0, new Insets(lineWidth, labelFontSize, lineWidth, lineWidth), 0, 0));
        this.getContentPane().add(this.fontFamilyCombo, makeGridBagConstraints(1, 2, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0));
        this.getContentPane().add(this.fontSizeCombo, makeGridBagConstraints(2, 2, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(lineWidth, lineWidth, lineWidth, lineWidth), 0, 0));
        this.getContentPane().add(this.fontStyleCombo, makeGridBagConstraints(3, 2, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(lineWidth, lineWidth, lineWidth, tickFontSize), 0, 0));
        this.getContentPane().add(this.buttonPanel, makeGridBagConstraints(0, 3, 0, 1, 0.0D, 0.0D, 13, 0, new Insets(lineWidth - 5, labelFontSize - 5, headerFontSize - 5, tickFontSize - 5), 0, 0));
    }

    /**
     * Name and location are set before the try block, so they are kept even when building or
     * setting the font throws; the method always returns true.
     */
    protected boolean applyUserData() {
        this.title.SetName(this.nameField.getText());
        // 0 places the title at the top, 2 at the bottom
        if(this.topButton.isSelected()) {
            this.title.setLocation(0);
        } else {
            this.title.setLocation(2);
        }

        try {
            Font currentFont = this.title.GetFont();
            String familyName = (String)this.fontFamilyCombo.getSelectedItem();
            // If no size is selected the index is -1 and the title's current size is kept.
            int sizeIndex = this.fontSizeCombo.getSelectedIndex();
            // Example: with 14 selected the index is 6, and fontSizes[6] is 14.
            int size = sizeIndex < 0 ? currentFont.getSize() : fontSizes[sizeIndex];
            int style = this.fontStyleCombo.getSelectedIndex();
            // The style index passes straight through as the Font style constant, as set up in
            // initComponents.
            Font newFont = new Font(familyName, style, size);
            this.milebexFrame.getOnsetSystem().writeLoggingMessage("Resetting Font...");
            this.milebexFrame.getOnsetSystem().writeLoggingMessage("Current Title Font Name: " + currentFont.getName());
            this.milebexFrame.getOnsetSystem().writeLoggingMessage("Current Title Font Family Name: " + currentFont.getFamily());
            this.milebexFrame.getOnsetSystem().writeLoggingMessage("Setting Title Font Name to: " + familyName);
            this.milebexFrame.getOnsetSystem().writeLoggingMessage("New Font created has Name: " + newFont.getName());
            this.milebexFrame.getOnsetSystem().writeLoggingMessage("New Font created has Family Name: " + newFont.getFamily());
            this.title.SetFont(newFont);
            // The font is read back from the title so the log shows what the title holds after
            // SetFont.
            Font appliedFont = this.title.GetFont();
            this.milebexFrame.getOnsetSystem().writeLoggingMessage("... Title Font has been changed ...");
            this.milebexFrame.getOnsetSystem().writeLoggingMessage("Title now has Font Name: " + appliedFont.getName());
            this.milebexFrame.getOnsetSystem().writeLoggingMessage("Title now has Font Family Name: " + appliedFont.getFamily());
        } catch (Exception e) {
            OSwingUtilities.printStackTrace(e, this.milebexFrame.getOnsetSystem());
        }

        // The refresh runs whether or not the font step failed, since the catch only logs.
        this.plotControl.REFRESH();
        return true;
    }
}
