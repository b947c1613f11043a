/*
 * Lets the user pick a summary to compute over a graph series, such as maximum or percent of time
 * high, together with an interval length and a name for the new series. The constructor builds the
 * form, packs and centers it; the choices offered depend on which special case GetSpecialCase
 * reports for the series. Changing the filter refills the name field through
 * updateDefaultSeriesName. OK runs acceptDialog, which turns combo positions into numeric codes in
 * the public result fields and sets m_bOKClicked before disposing; Cancel clears that flag and
 * disposes, so the flag tells the two outcomes apart.
 */
package Milebex;

import Graphing.LGSeries;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.AbstractDocument;


public class SeriesFilterDialog extends ODialog
{    
    MilebexFrame frame = null;
    LGSeries series = null;
    
    // visual components
    JPanel mainPanel = new JPanel( new GridBagLayout() );
    JComboBox filterChoice;
    JSpinner multiplierSpinner= new JSpinner();
    JComboBox intervalChoice;
    JButton okButton = new JButton( "OK" );
    JButton cancelButton = new JButton( "Cancel" );
    JButton helpButton = new JButton( "Help" );
    JTextField seriesNameField = new JTextField();
    /**
     * acceptDialog turns the list position into baseInterval, so the order must stay Day, Hour,
     * Minute, Second.
     */
    String[] intervalNames = new String[] { "Day", "Hour", "Minute", "Second" };
   
    // internal variables for result
    public boolean m_bOKClicked=false;
    public int baseInterval;
    /**
     * Numeric filter code chosen in acceptDialog from the series kind and the combo position, for
     * example 0 for maximum or 10 for a cumulative sum or a total.
     */
    public int filters;
    public short multiplier;
    public String m_seriesName;
    
    /** Creates new form SeriesFilterDialog */
    public SeriesFilterDialog( MilebexFrame aframe, LGSeries da_series, boolean bmodal ) 
    {
        super( aframe, "Filter Series", bmodal);

        frame = aframe;
        series = da_series;
        // Any exception while building the form is printed through the frame's system object
        // instead of leaving the constructor, and the dialog may then be only partly built.
        try 
        {
            initComponents();
        
            pack();
          
            // center the window
            OSwingUtilities.centerWindow( this );
        }
        catch ( Exception e ) {
            OSwingUtilities.printStackTrace( e, frame.m_OSystem );
        }
    }
    
    public void initComponents() throws java.lang.Exception 
    {
        // The series name is built into the choice labels below. Special cases are tested in the
        // order 0, 1, 3, so a series flagged for more than one gets the first matching list;
        // acceptDialog and updateDefaultSeriesName test in the same order, which keeps each combo
        // position meaning the same option in all three.
        String s_seriesname = series.getName();
        
        // special cases: 0 = on/off, 1 = pulse count, 3 = constant
        if ( series.GetSpecialCase( 0 ) ) 
            filterChoice = new JComboBox( new String[]{ "Percent of time high",
                    "Percent of time low",
                    "Seconds high",
                    "Seconds low", 
                    "Total state changes", "Total 1 to 0 changes", "Total 0 to 1 changes" } );
        else if ( series.GetSpecialCase( 1 ) ) 
            filterChoice = new JComboBox( new String[]{  s_seriesname + " Cumulative Sum", s_seriesname + " Count" } );
        else if ( series.GetSpecialCase( 3 ) ) 
            filterChoice = new JComboBox( new String[]{  s_seriesname + " Count" } );
        else
        {
            // Only regular series reach here; IDs 15 and 17 get a fourth choice, Total, which
            // acceptDialog maps to code 10.
            int seriesid = series.m_HOBOseries.getID();
            
            // these series types also offer a total
            if ( seriesid  == 15 ||
                    seriesid  == 17 ) 
            filterChoice = new JComboBox( new String[]{ "Maximum " + s_seriesname,
                    "Minimum " + s_seriesname,
                    "Average " + s_seriesname,
                    "Total " + s_seriesname } );
            else filterChoice = new JComboBox( new String[]{ "Maximum " + s_seriesname,
                    "Minimum " + s_seriesname,
                    "Average " + s_seriesname } );
        }
        
        // The listener is added only after this selection, so setting index 0 does not fire it;
        // the default name is filled explicitly further down.
        filterChoice.setSelectedIndex( 0 );
        filterChoice.addActionListener( new java.awt.event.ActionListener()
        { public void actionPerformed( ActionEvent evt)  { updateDefaultSeriesName();  } });
                
       
           
        intervalChoice = new JComboBox(intervalNames );
        intervalChoice.setSelectedIndex(0);
       
        seriesNameField.setColumns( 40 );
        AbstractDocument doc = (AbstractDocument)seriesNameField.getDocument();
        // The field's document gets a DocumentSizeFilter built with 40, the same length
        // updateDefaultSeriesName cuts default names against.
        doc.setDocumentFilter( new DocumentSizeFilter( 40 ) );
        // Must come after filterChoice and the name field are set up, since it reads the one and
        // writes the other.
        updateDefaultSeriesName();
        
        multiplierSpinner.setValue( new Integer( 1 ) );
        Dimension spdim = multiplierSpinner.getPreferredSize();
        // Widens the spinner to the width of eleven zeros in its own font, keeping the preferred
        // height.
        spdim.width = multiplierSpinner.getFontMetrics( multiplierSpinner.getFont() ).stringWidth( "00000000000" );
       multiplierSpinner.setPreferredSize( spdim );
       multiplierSpinner.setMinimumSize( spdim );
        SpinnerNumberModel model = (SpinnerNumberModel)multiplierSpinner.getModel();
        // The maximum keeps the value within the short that acceptDialog casts to.
        model.setMinimum( new Integer(1) );
        model.setMaximum( new Integer( Short.MAX_VALUE ) );
        
        // On a Mac the Help button is icon-only, with separate images for the normal, hover and
        // pressed states and no border.
        if ( parentFrame.m_bOnMac ) 
        {
            helpButton.setText( "" );
            helpButton.setIcon( new ImageIcon( this.getToolkit().getImage( ClassLoader.getSystemResource( MilebexFrame.HELP_PNG) ) ) );
            helpButton.setRolloverIcon( new ImageIcon( this.getToolkit().getImage( ClassLoader.getSystemResource( MilebexFrame.HELP_HOVER_PNG) ) ) );
            helpButton.setPressedIcon( new ImageIcon( this.getToolkit().getImage( ClassLoader.getSystemResource( MilebexFrame.HELP_PRESSED_PNG) ) ) );
            helpButton.setBorderPainted(false);
        }
        
        JPanel buttonPanel=new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0) );
        buttonPanel.add( cancelButton, null );
        buttonPanel.add( okButton, null );
        
        // Row 0 reads as a sentence: Show the [filter] in each [count] [interval] interval.
        mainPanel.add( new JLabel("Show the"), new GridBagConstraints( 0,0, 1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( paddingC,paddingA,margin,margin ), 0,0) );
        
        mainPanel.add( filterChoice, new GridBagConstraints( 1,0, 1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( paddingC,margin,margin,margin ), 0,0) );
        mainPanel.add( new JLabel("in each"), new GridBagConstraints( 2,0, 1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( paddingC,margin,margin,margin ), 0,0) );
        mainPanel.add( multiplierSpinner, new GridBagConstraints( 3,0, 1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( paddingC,margin,margin,margin ), 0,0) );
        mainPanel.add( intervalChoice, new GridBagConstraints( 4,0, 1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( paddingC,margin,margin,margin ), 0,0) );
        // The last label takes the leftover width with weight 1, so the row's controls stay packed
        // to the left.
        mainPanel.add( new JLabel( "interval" ), new GridBagConstraints( 5,0, GridBagConstraints.REMAINDER,1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( paddingC,margin,margin,paddingB ), 0,0) );
        
        JPanel tempPanel = new JPanel();
        tempPanel.setLayout( new GridBagLayout() );
        tempPanel.add( new JLabel( "Resultant Series Name:" ), new GridBagConstraints( 0,0, 1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( margin,margin,margin,margin ), 0,0) );
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the field fills the rest of its row
        // and stretches horizontally.
        tempPanel.add( seriesNameField, new GridBagConstraints( 1,0, 0,1, 1,0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets( margin,margin,margin,margin ), 0,0) );
        mainPanel.add( tempPanel, new GridBagConstraints( 0,1, 0,1, 0,0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( margin,margin,margin,margin ), 0,0) );

        mainPanel.add( helpButton,            new GridBagConstraints(0, 2, 1,1, 0,0, GridBagConstraints.WEST,   GridBagConstraints.NONE, new Insets( paddingC,paddingA,paddingD,margin ), 0,0) );
        // Help sits at the left of row 2, and the panel holding Cancel and OK, right-aligned by
        // its FlowLayout, takes the rest.
        mainPanel.add(buttonPanel,         new GridBagConstraints(1, 2, 0,1, 0,0, GridBagConstraints.EAST,   GridBagConstraints.NONE, new Insets( paddingC,margin,paddingD,paddingB ), 0,0) );
        
        getContentPane().add( mainPanel );
    	helpButton.addActionListener( new ActionListener()
        { public void actionPerformed( ActionEvent evt ) { showHelp(); }} );
    	cancelButton.addActionListener( new ActionListener()
        { public void actionPerformed( ActionEvent evt ) { cancelDialog(); }} );
    	okButton.addActionListener( new ActionListener()
        { public void actionPerformed( ActionEvent evt ) { acceptDialog();  } } );
    }
    
    /**
     * Clears the OK flag and disposes without touching the other result fields.
     */
    final void cancelDialog()
    {
        m_bOKClicked = false;
        dispose();
    }
    

     
    final void showHelp()
    {
        frame.showWebHelp( getHelpWebPage() );
    }
    
   
    final void acceptDialog()
    {
        // The spinner model limits the value to 1 through 32767, so the cast to short keeps the
        // chosen number.
        multiplier = (short)((Integer)multiplierSpinner.getValue()).intValue();
        
            // The interval code equals the combo position: Day 0, Hour 1, Minute 2, Second 3.
            switch ( intervalChoice.getSelectedIndex() ) 
            {
                
            case 0: baseInterval = 0; break; // day
            
            case 1: baseInterval = 1; break; // hour
                
            case 2: baseInterval = 2; break; // minute
                
            case 3: baseInterval = 3; break; } // second
            
            
            // ON-OFF FILTERS
                if ( series.GetSpecialCase( 0 ) ) {
                    switch ( filterChoice.getSelectedIndex() ) 
                    {
                    
                    case 0: filters = 3; break; // percent high
                        
                    case 1: filters = 4;  break; // percent low
                        
                    case 2: filters = 5;  break; // seconds high
                        
                    case 3: filters = 6;  break; // seconds low
                        
                    case 4: filters = 7;  break; // state changes
                        
                    case 5: filters = 8;  break; // 1 to 0 changes
                        
                    case 6: filters = 9;  break; } // 0 to 1 changes
                    
                    // PULSE FILTERS
                            } else
                                if ( series.GetSpecialCase( 1 ) ) {
                                    // Pulse series: Cumulative Sum gives 10 and Count gives 11.
                                    switch ( filterChoice.getSelectedIndex() ) 
                                    {
                                    
                                    case 0: filters = 10; break; // cumulative sum
                                        
                                    case 1: filters = 11;  break; // count
                                    }
                                    
                                    // CONSTANT FILTERS
                                            } else
                                                if ( series.GetSpecialCase( 3 ) ) {
                                                    // A constant series offers only Count, which shares
                                                    // code 11 with the pulse count.
                                                    switch ( filterChoice.getSelectedIndex() ) 
                                                    {
                                                    
                                                    case 0: filters = 11; break; // count
                                                    }
                                                    
                                                    // REGULAR FILTERS
                                                            } else {
                                                                // Maximum, Minimum and Average map to 0, 1 and 2;
                                                                // Total, offered only for IDs 15 and 17, maps to 10,
                                                                // the same code as a pulse cumulative sum.
                                                                switch ( filterChoice.getSelectedIndex() ) 
                                                                {
                                                                
                                                                case 0: filters = 0; break; // maximum
                                                                    
                                                                case 1: filters = 1;  break; // minimum
                                                                    
                                                                case 2: filters = 2;  break; // average
                                                                    
                                                                case 3: filters = 10;  break; } // total
                                                            }
        
        // The name is taken as typed; an empty field is replaced by a placeholder, so the result
        // never holds an empty name.
        m_seriesName = seriesNameField.getText();
        if ( "".equals( m_seriesName ) ) m_seriesName = "<No Name Specified>";
        
        // Set only after every result field is filled, just before the dialog is disposed.
        m_bOKClicked = true;
        dispose();
    }
    
    
    /**
     * Page the Help button opens through frame.showWebHelp.
     */
    public String getHelpWebPage()
    {
        return( "filter.htm" );
    }
    
    /**
     * Rebuilds the suggested name from the current filter and the series name on every filter
     * change, overwriting anything typed in the field. Seconds low on a series named Temp, for
     * example, gives "Secs Low: Temp".
     */
    public void updateDefaultSeriesName()
    {
        String name = "";
        

            // ON-OFF FILTERS
                if ( series.GetSpecialCase( 0 ) )
                { switch ( filterChoice.getSelectedIndex() ) 
                {
                
                case 0: name = "Pctg High: " + series.getName(); break;
                    
                case 1: name = "Pctg Low: " + series.getName(); break;
                    
                case 2: name = "Secs High: " + series.getName(); break;
                    
                case 3: name = "Secs Low: " + series.getName(); break;
                    
                case 4: name = "State Changes: " + series.getName(); break;
                    
                case 5: name = "Hi to Lo Changes: " + series.getName(); break;
                    
                case 6: name = "Lo to Hi Changes: " + series.getName(); break; }
                
                // PULSE FILTERS
                        } else if ( series.GetSpecialCase( 1 ) )
                        { switch ( filterChoice.getSelectedIndex() ) 
                        {
                        
                        case 0: name = "Cum. Sum: " + series.getName(); break;
                            
                        case 1: name = "Event Count: " + series.getName(); break;
                        } 
                            
                        // CONSTANT FILTERS
                                } else if ( series.GetSpecialCase( 3 ) )
                                { switch ( filterChoice.getSelectedIndex() ) 
                                {
                                case 0: name = "Event Count: " + series.getName(); break;
                                }
                                    
                                // REGULAR FILTERS
                                        } else
                                        { switch ( filterChoice.getSelectedIndex() ) 
                                        {
                                        
                                        case 0: name = "Max: " + series.getName(); break;
                                            
                                        case 1: name = "Min: " + series.getName(); break;
                                            
                                        case 2: name = "Avg: " + series.getName(); break;
                                            
                                        case 3: name = "Total: " + series.getName(); break; }
                                        
                                        }
        // Fallback when no case produced a name, such as a position the switches above do not
        // handle.
        if ( name.equals("") ) name = "Filter: " + series.getName();
        // Names over 40 characters are cut to their first 39, so a 45-character name becomes 39
        // characters long.
        if ( name.length() > 40 ) name = name.substring(0,39);

        seriesNameField.setText(name );
    }
}
