/*
 * Edits a plot legend's name, side and border flag. The constructor stores the legend and then
 * runs initComponents, which calls the superclass setup first, loads the legend's current values
 * into the controls and lays them out on a grid; any exception there is printed through the parent
 * frame's onsetSystem instead of being thrown. applyUserData later writes the controls back into
 * the same legend and calls REFRESH on the PlotControl.
 */
package Milebex;

import Graphing.LGLegend;
import Graphing.PlotControl;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AbstractDocument;

/** A dialog for editing the name, location and border of an
  * <code>LGLegend</code>.
  */
public class LegendFormatDialog extends OPlotFormatDialog
{
    JTextField nameField = new JTextField();
    JCheckBox drawBorderCheckBox = new JCheckBox( "Show Border");
    ButtonGroup locationGroup = new ButtonGroup();
    JRadioButton leftButton = new JRadioButton( "Left");
    JRadioButton rightButton = new JRadioButton( "Right");
    JPanel locationPanel = new JPanel();
    /**
     * Assigned in the constructor before initComponents, which reads it to fill the controls.
     */
    LGLegend legend ;

/** Constructor.
  * @param  legend The <code>LGLegend</code> that is being edited.
  * @param  parent Parent frame of this dialog.
  * @param  modal If <code>true</code>, this dialog is modal.
  * @param  control The plot control the legend belongs to.
  */
public LegendFormatDialog( LGLegend legend,
                           MilebexFrame parent, boolean modal,
                           PlotControl control)
{
    super( "Legend Properties", parent, modal, control);
    this.legend = legend;
    try
    {
        initComponents();
    }
    catch( Exception e)
    {
        OSwingUtilities.printStackTrace( e, parent.getOnsetSystem());
    }
}

public void initComponents() throws Exception
{
    Insets insets;
    double constraintValue;

    // Superclass setup runs first; buttonPanel and the size fields used for insets below are
    // inherited from it.
    super.initComponents();

    JLabel nameLabel = new JLabel( "Name:");
    nameLabel.setLabelFor( nameField);

    AbstractDocument doc = (AbstractDocument)nameField.getDocument();
    // The filter is installed before setText, and setText goes through the document, so the
    // legend's current name passes the same DocumentSizeFilter as typed text.
    doc.setDocumentFilter( new DocumentSizeFilter( 40));
    nameField.setText( legend.getName());

    drawBorderCheckBox.setSelected( legend.mDrawBorderFlag );

    // The group makes the buttons mutually exclusive, so applyUserData can treat "not left" as
    // right.
    locationGroup.add( leftButton);
    locationGroup.add( rightButton);
    // Location 1 selects Left; any other value selects Right, so a legend stored at 2 opens as
    // Right and is saved back as 3.
    if (legend.getLocation() == 1)
        leftButton.setSelected( true);
    else
        rightButton.setSelected( true);
    leftButton.setVerticalTextPosition( SwingConstants.CENTER);
    leftButton.setHorizontalTextPosition( SwingConstants.RIGHT);
    rightButton.setVerticalTextPosition( SwingConstants.CENTER);
    rightButton.setHorizontalTextPosition( SwingConstants.RIGHT);

    locationPanel.setLayout( new BoxLayout( locationPanel, BoxLayout.X_AXIS));
    locationPanel.setBorder( OSwingUtilities.createTitledBorder(
                                                     "Location", Color.gray,
                                                     leftButton.getFont().getSize() ) );
    locationPanel.add( leftButton);
    locationPanel.add( rightButton);


    constraintValue = 0.0;
    // Insets come from the inherited font-size and line-width fields, not fixed pixel counts.
    insets = new Insets( legendFontSize, labelFontSize, lineWidth, lineWidth);
    getContentPane().add( nameLabel, makeGridBagConstraints( 0, 0, 1, 1, constraintValue, constraintValue, GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));

    insets = new Insets( legendFontSize, lineWidth, lineWidth, tickFontSize);
    getContentPane().add( nameField, makeGridBagConstraints( 1, 0, GridBagConstraints.REMAINDER, 1, constraintValue, constraintValue, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

    insets = new Insets( lineWidth, lineWidth, lineWidth, tickFontSize);
    getContentPane().add( locationPanel, makeGridBagConstraints( 1, 1, GridBagConstraints.REMAINDER, 1, constraintValue, constraintValue, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));

    insets = new Insets( lineWidth, lineWidth, lineWidth, tickFontSize);
    getContentPane().add( drawBorderCheckBox, makeGridBagConstraints( 1, 2, GridBagConstraints.REMAINDER, 1, constraintValue, constraintValue, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));

    // Each button-row inset is one of those fields reduced by 5.
    insets = new Insets( lineWidth - 5, labelFontSize  - 5, headerFontSize  - 5, tickFontSize  - 5);
    getContentPane().add( buttonPanel, makeGridBagConstraints( 0, 3, GridBagConstraints.REMAINDER, 1, constraintValue, constraintValue, GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));

    return ;
}

/** Copies the values of the controls to the legend and refreshes the plot.
 * @return always <code>true</code>.
 */
protected boolean applyUserData()
{
    // Save all the data from the controls in this class
    legend.setName( nameField.getText());

    if (leftButton.isSelected())
    {
       legend.setLocation( 1);
    }
    else
    {
       legend.setLocation( 3);
    }
    // The border flag goes straight into the legend's public field before the refresh.
    legend.mDrawBorderFlag = drawBorderCheckBox.isSelected();
    plotControl.REFRESH();
    return true;
}

}
