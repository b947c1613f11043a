/*
 * Lists each non-event series of a plot as a row with its description and either a drop-down of
 * unit choices or a fixed unit label, and records whether Convert closed it. initComponents must
 * run after construction: it builds headers, a scrollable grid, Help, Cancel and Convert buttons,
 * then walks the plot's series group calling addMeasurement per non-event series. addMeasurement
 * fills the grid and appends to unitSelectors in the same order, which getSelectedUnits turns into
 * an index array.
 */
package Milebex;

import Graphing.LGSeries;
import Graphing.PlotControl;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** Dialog that lets the user select the units used for each non-event
 *    series of a plot.
 */

public class OConversionDialog extends ODialog 
{
    JButton convertButton = new JButton();
    JButton cancelButton = new JButton();
    JButton helpButton = new JButton();
    JPanel unitsPanel = new JPanel();
    JScrollPane scrollPane = new JScrollPane(unitsPanel);
    JLabel unitsPromptLabel = new JLabel();
    JLabel seriesLabel = new JLabel();
    JLabel measurementLabel = new JLabel();
    JLabel unitsLabel = new JLabel();
    JLabel noteLabel = new JLabel();

    MilebexFrame frame = null;
    PlotControl plotControl = null;
    /**
     * Holds one entry per listed row with units, in row order: a JComboBox when a series has several unit
     * options, otherwise a JLabel. getSelectedUnits reads it by the same index.
     */
    ArrayList unitSelectors = new ArrayList();
    /**
     * Set only by Convert; Cancel and the close box leave it false.
     */
    boolean okClicked = false;


    static int leftMargin = 14;
    static int rightMargin = 14;
    static int topMargin = 14;
    static int bottomMargin = 14;
    /**
     * Inset on each side of every grid cell and between the bottom buttons.
     */
    static int gap = 3;
    /**
     * Used only on narrow screens: the row count the scroll pane is cut to, and the fraction of
     * screen height that triggers it.
     */
    static int visibleRows = 6;
    static double maxHeightFraction = .30;

    
public OConversionDialog( MilebexFrame frame, PlotControl control, String title, boolean modal)
{
    super( frame, title, modal);
    new DecimalFormat( "#0.0");
    this.frame = frame;
    frame.getOnsetSystem();
    this.plotControl = control;

    // Enter anywhere in the dialog triggers Convert.
    getRootPane().setDefaultButton( this.convertButton);
}

public void initComponents()
    throws Exception
{

      frame.getUnitsPreference();
      convertButton.setToolTipText( "Convert Plot");
      convertButton.setVisible( true);
      convertButton.setText( "Convert");
      cancelButton.setToolTipText( "Return to main application");
      cancelButton.setVisible( true);
      cancelButton.setText( "Cancel");
      if( frame.m_bOnMac)
      {
          helpButton.setText("");
          helpButton.setIcon(new ImageIcon(getToolkit().getImage( ClassLoader.getSystemResource( MilebexFrame.HELP_PNG))));
          helpButton.setRolloverIcon(new ImageIcon(getToolkit().getImage( ClassLoader.getSystemResource( MilebexFrame.HELP_HOVER_PNG))));
          helpButton.setPressedIcon(new ImageIcon(getToolkit().getImage( ClassLoader.getSystemResource( MilebexFrame.HELP_PRESSED_PNG))));
          helpButton.setBorderPainted(false);
      }
      else
      {
          helpButton.setText( "Help");
      }
      helpButton.setToolTipText( "Launch Help");
      helpButton.setVisible( true);

      // Without an mrj.version property the table is white; otherwise a null background makes the
      // panel take its parent's colour.
      if( System.getProperty( "mrj.version") == null)
          unitsPanel.setBackground( Color.white);
      else
          unitsPanel.setBackground( null);
      unitsPanel.setVisible( true);
      unitsPanel.setLayout( new GridBagLayout());

      unitsPromptLabel.setVisible( true);
      unitsPromptLabel.setText( "Select units for all series");
      unitsPromptLabel.setBackground( unitsPanel.getBackground());

      seriesLabel.setVisible( true);
      seriesLabel.setText( "Series");
        seriesLabel.setBackground( unitsPanel.getBackground());
        seriesLabel.setFont( seriesLabel.getFont().deriveFont( Font.BOLD, seriesLabel.getFont().getSize() + 1));

      measurementLabel.setVisible( true);
      measurementLabel.setText( "Measurement");
        measurementLabel.setFont( measurementLabel.getFont().deriveFont( Font.BOLD, measurementLabel.getFont().getSize() + 1));
        measurementLabel.setBackground( unitsPanel.getBackground());

      unitsLabel.setVisible( true);
      unitsLabel.setText( "Units");
        unitsLabel.setFont( unitsLabel.getFont().deriveFont( Font.BOLD, unitsLabel.getFont().getSize() + 1));
        unitsLabel.setBackground( unitsPanel.getBackground());

      noteLabel.setText( "<HTML><P ALIGN=\"LEFT\"><b>Note:</b> Changing the units of the plot will result<br>in the entire plot being redrawn." );

      scrollPane.setVisible( true);
      scrollPane.setAutoscrolls( true);
      scrollPane.setBackground( Color.white);
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      // Caps the scroll pane at half the screen width and 40% of its height; a 1280x1024 screen
      // gives 640x409.
      Dimension dim = new Dimension( (int)( .5 * screenSize.width), (int)( .4 * screenSize.height));
      scrollPane.setMaximumSize( dim);

      Container allContent = getContentPane();
      
      JPanel right = new JPanel();
      right.setLayout( new FlowLayout( FlowLayout.RIGHT));

      // Header occupies grid row 0, so series rows start at row 1. Only the Series column has
      // horizontal weight and takes spare width.
      unitsPanel.add( seriesLabel, makeGridBagConstraints( 0, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( gap, gap, gap, gap), 30, 0));
      unitsPanel.add( measurementLabel, makeGridBagConstraints( 1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( gap, gap, gap, gap), 80, 0));
      unitsPanel.add( unitsLabel, makeGridBagConstraints( 2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( gap, gap, gap, gap), 10, 0));
      allContent.add( unitsPromptLabel, makeGridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( topMargin, leftMargin, gap, rightMargin), 0, 0));

      allContent.add( noteLabel, makeGridBagConstraints( 1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets( topMargin, leftMargin, gap, rightMargin), 0, 0));

      allContent.add( scrollPane, makeGridBagConstraints( 0, 1, 3, 2, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( gap, leftMargin, gap, rightMargin), 0, 0));
				       		       
      allContent.add( helpButton, makeGridBagConstraints( 0, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( gap, leftMargin, bottomMargin, gap), 0, 0));

      right.add( cancelButton);
      right.add( convertButton);
      allContent.add( right, makeGridBagConstraints( 1, 5, 2, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( gap, gap, bottomMargin, rightMargin), 0, 0));


      convertButton.addActionListener(new java.awt.event.ActionListener() {
          public final void actionPerformed(ActionEvent e) {
              jButtonOKActionPerformed(e);
          }
      });

      cancelButton.addActionListener(new java.awt.event.ActionListener() {
	  public final void actionPerformed(ActionEvent e) {
	      jButtonCancelActionPerformed(e);
	  }
      });

      helpButton.addActionListener( new java.awt.event.ActionListener() {
          public final void actionPerformed( ActionEvent e)
          {
              jButtonHelpActionPerformed( e);
          }
      });

      this.addWindowListener(new java.awt.event.WindowAdapter() {
	  public final void windowClosing(WindowEvent e) {
	      thisWindowClosing(e);
	  }
      });
      this.setResizable( false);


      // Checked after the controls exist: with no PlotControl the method throws before any series
      // row is added.
      if( plotControl == null)
      {
          throw new Exception();
      }
      
        ArrayList serieslist = plotControl.plotViewState.view.GetSeriesGroup().getAllSeries();
        // loop visits every series while index counts only added rows, so event series leave no
        // gaps: series 0 an event and 1, 2 not give rows 0 and 1, shown as 1 and 2.
        for (int loop=0, index=0; loop<serieslist.size(); loop++)
        {
           LGSeries series  = (LGSeries)serieslist.get(loop);
           HOBOSeriesData seriesData = series.m_HOBOseries;
           if (! seriesData.getEvent() )
           {
            String[] ouarray = series.GetUnitOptions();
            int selidx = series.getCurrentUnitIndex();
            addMeasurement(  unitsPanel, unitSelectors, index++, seriesData.getSDesc(), ouarray, selidx);
           }
        }

      // Pins the size the filled table needs as the explicit preferred size, which the
      // narrow-screen check compares against.
      scrollPane.setPreferredSize( scrollPane.getPreferredSize());


      Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
      // On an 800x600 screen targetHeight is 180; a taller table is cut to six rows, e.g. (16 + 3)
      // x 6 = 114 pixels, and scroll bars take over.
      if( size.width < 900)
      {
          // If the screen size is less than 900px wide, then the screen is likely
          // too small for the loaded file.  To ensure the autoscrolls are working
          // reset the preferred size so the scroll bars will be in action
          int rowHeight = seriesLabel.getPreferredSize().height + gap;
          int targetHeight = (int)(size.height * maxHeightFraction);
          Dimension v = scrollPane.getPreferredSize();
          if( v.height > targetHeight)
          {
              v = new Dimension( v.width, rowHeight * visibleRows);
              scrollPane.setPreferredSize( v);
          }
      }
}


public void addNotify()
{
    super.addNotify();
    return ;
}

/**
 * Convert, Cancel and the close box all end here; it touches neither okClicked nor the plot
 * container.
 */
void thisWindowClosing(WindowEvent e) 
{
      setVisible(false);
      dispose();
}

/**
 * The help button uses getHelpWebPage, not this.
 */
public String getHelpID()
{
    return "working_with_a_datafile_htm";
}

public String getHelpWebPage()
{
    return( "Miscellaneous_plot_controls.htm");
}

/**
 * One index per unitSelectors entry: the combo's chosen index, or 0 for a fixed unit. Two choices
 * with the second picked, then a lone unit, give {1, 0}. Rows with null options have no entry, so
 * the array can be shorter than the row count.
 */
public  int[] getSelectedUnits()
{
    // create an array for the settings
    int[] selections = new int[unitSelectors.size()];

    for( int index = 0; index < unitSelectors.size(); index++)
    {
        // if the item has more that a readout, retrieve the selected item otherwise default to 0
        selections[index] =  unitSelectors.get( index) instanceof JComboBox ? ((JComboBox)unitSelectors.get( index)).getSelectedIndex() : 0;
    }

    return( selections);
}

public boolean getOKClicked()
{
    return( okClicked);
}
    
/**
 * Adds one grid row at row + 1, below the header: a 1-based number, the description and a units
 * control. Null options add nothing to selectors; one option becomes a fixed label; two or more
 * fill a combo set to preset, which setSelectedIndex requires to lie in -1 to options.length - 1.
 */
protected  void addMeasurement(JPanel panel, ArrayList selectors, int row, String description, String[] options, int preset)
{
    JLabel seriesControl = new JLabel( "" + (row + 1));
    JLabel nameControl = new JLabel( description);
        nameControl.setBackground( panel.getBackground());
    JComboBox unitsComboBox = new JComboBox();
        unitsComboBox.setBackground( null);
    JLabel text = new JLabel();
    int maxTextLength = 5;

    if (options != null)
    {
        if( options.length == 1)
        {
            text.setText( " " + options[0]);
        }
        else
        {
            for( int index = 0; index < options.length; index++)
            {
                unitsComboBox.addItem( " " + options[index]);
                // Ends as the longest option plus 2, at least 5; options "mV" and "Volts" give 7.
                maxTextLength = Math.max( options[index].length() + 2, maxTextLength);
            }

            unitsComboBox.setSelectedIndex( preset);
        }
    }

    String maxText = "";
    // maxTextLength 7 yields "WWWWWWW", a wide sample for the font metrics below.
    for( int index = 0; index < maxTextLength; index++)
    {
        maxText += "W";
    }

    // estimate the combo text width
    FontMetrics metrics = unitsComboBox.getFontMetrics( unitsComboBox.getFont());
    metrics.stringWidth( maxText);

    // add the components to the panel with constraints
    panel.add( seriesControl, makeGridBagConstraints( 0, row + 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( gap, gap, gap, gap), 0, 0));
    panel.add( nameControl, makeGridBagConstraints( 1, row + 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( gap, gap, gap, gap), 0, 0));

    if ( options != null )
    {
        if( options.length > 1)
        {
            panel.add( unitsComboBox, makeGridBagConstraints( 2, row + 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( gap, gap, gap, gap), 0, 0));
            // Appended, so the selector list keeps the order of the panel rows that have units.
            selectors.add( unitsComboBox);
        }
        else
        {
            panel.add( text, makeGridBagConstraints( 2, row + 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( gap, gap, gap, gap), 0, 0));
            selectors.add( text);
        }
    }
}

/**
 * Makes the plot container visible again before closing; okClicked stays false.
 */
public void jButtonCancelActionPerformed( ActionEvent e)
{
    // Update the visibility of the plot container and close the dialog
    this.frame.getPlotManager().setPlotContainerVisible( true);
    thisWindowClosing( null);
}

public void jButtonOKActionPerformed( ActionEvent e)
{
    // The flag is set before closing, so it is already true once the dialog is gone.
    this.okClicked = true;
    thisWindowClosing( null);
}

public void jButtonHelpActionPerformed(ActionEvent e)
{
    this.frame.showWebHelp( getHelpWebPage());
    return;
}
}
