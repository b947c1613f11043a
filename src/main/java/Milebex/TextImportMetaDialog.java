/*
 * Collects logger metadata for a text-file import: a description, a model picked from a fixed list
 * or typed in, a serial number, and a unit choice for each channel passed in. The constructors
 * only store the parent frame and the channel list. initComponents builds the channel rows and the
 * model combo, so getUnits and getModel reflect the user's choices only after it has run. The
 * model combo and the free-text model field are linked: picking the last list entry enables the
 * field, and getModel reads whichever source is enabled. m_bOKClicked records whether OK ended the
 * dialog, and the getters read the widget state left behind.
 */
package Milebex;

import RalreVan.OChannel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.text.AbstractDocument;
import javax.swing.text.DocumentFilter;

public class TextImportMetaDialog extends ODialog {
	

	/*---------------------------------------------------------------------
	 * Attributes
	 *---------------------------------------------------------------------*/
	ArrayList channels;
	/**
	 * Holds one unit widget per channel, stored at the channel's index by addChannelRow. The
	 * widget is a JComboBox when the measurement offers several unit options and a JLabel when it
	 * offers one. getUnits reads them back in this order.
	 */
	ArrayList unitComponents = new ArrayList();
	JPanel loggerPanel = new JPanel(new GridBagLayout());
	JPanel channelPanel = new JPanel(new GridBagLayout());
	JScrollPane channelScroll;
	JLabel descriptionLabel = new JLabel("Description");
	JLabel serialLabel = new JLabel("Serial Number");
	JLabel modelLabel = new JLabel("Model");
	JTextField descriptionField = new JTextField();
	JTextField serialField = new JTextField();
	JTextField otherModelField = new JTextField();
	JComboBox modelCombo;
	JButton okButton = new JButton("OK");
	JButton cancelButton = new JButton("Cancel");
	JButton helpButton = new JButton();
	MilebexFrame parentFrame3;
	/**
	 * Set only by the OK handler and left false by Cancel, so it tells which button closed the
	 * dialog.
	 */
	public boolean m_bOKClicked = false;
	/**
	 * Pixel spacing: the margins pad the outer panels from the dialog edges, and gap pads each
	 * grid cell.
	 */
	static int leftMargin = 14;
	static int rightMargin = 14;
	static int topMargin = 14;
	static int gap = 3;
	
	/**
	 * This is the last entry of modelNames. Selecting it is what enables otherModelField, and
	 * modelComboActionPerformed compares against this same string.
	 */
	static String otherModelOption = "Other/3rd Party...";
	
	/**
	 * Fixed choices for the model combo, shown in this order. getModel returns the chosen entry's
	 * text unless the other-model option is selected.
	 */
	String[] modelNames = new String[] {
		"H8 Family",
		"H8 Pro Series",
		"H8 Outdoor/Industrial",
		"H6 Family",
		"H7 Event Logger",
		"H11 Carbon Monoxide Logger",
		"H12 Thermocouple Loggers",
		"H14 LCD Temp/RH Logger",
		"H20 Water Temp Pro Logger",
		"H21 HOBO Weather Station",
		"H21 Micro Station",
		"Data Logging Rain Gauge",
		"H1 Temp Logger",
		"HLI, HPA",
		"TBI TidbiT Logger",
		"StowAway Temp IS Logger",
		"Optic StowAway Temp Logger",
		"XTI, SLA",
		otherModelOption
	};
	
	/*---------------------------------------------------------------------
	 * Operations
	 *---------------------------------------------------------------------*/
	
	public TextImportMetaDialog(MilebexFrame parentFrame3, java.lang.String title, java.util.ArrayList channels, boolean modal) {
		// Only stores references; no widgets are laid out until initComponents runs.
		super(parentFrame3, title, modal);
		this.parentFrame3 = parentFrame3;
		this.channels = channels;
	}
	
	/**
	 * Used when opening from another dialog: that dialog becomes the owner, and its parentFrame
	 * serves as this dialog's frame for the Mac check and for help.
	 */
	public TextImportMetaDialog(ODialog dialog, java.lang.String title, java.util.ArrayList channels, boolean modal) {
		super(dialog.parentFrame, dialog, title, modal);
		this.parentFrame3 = dialog.parentFrame;
		this.channels = channels;
	}

      public void initComponents() throws Exception {
        getContentPane().setLayout(new GridBagLayout());
	

        
        okButton.setVisible(true);
        okButton.setToolTipText("Import text file with given information");
        
	// Enter activates OK because it is the root pane's default button.
	this.getRootPane().setDefaultButton(okButton);
        
        
        cancelButton.setVisible(true);
        cancelButton.setToolTipText("Return to main application");
	// On Mac the help button shows an icon loaded from the class path with no border; elsewhere it
	// shows the text Help.
	if (parentFrame3.m_bOnMac) {
		Image img = this.getToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/newschenkcons/help.png")); 
		helpButton.setIcon(new ImageIcon(img));
		helpButton.setBorderPainted(false);
	} else
	{
		helpButton.setText("Help");
	}
        helpButton.setToolTipText("Launch help");
        
        helpButton.setVisible(true);

        
        descriptionLabel.setLabelFor(descriptionField);
        serialLabel.setLabelFor(serialField);
        // The description field is 40 columns wide, and its document gets a DocumentSizeFilter
        // built with 40. The model and serial fields below get filters built with 20 and 15.
        descriptionField.setColumns(40);
	AbstractDocument descriptionDoc = (AbstractDocument)descriptionField.getDocument();
	DocumentFilter filter = new DocumentSizeFilter(40);
	descriptionDoc.setDocumentFilter(filter);

        
        modelCombo = new JComboBox( modelNames );
        modelLabel.setLabelFor(modelCombo);
        modelCombo.setEditable(false);
        // A null background makes the combo take its parent's background.
        modelCombo.setBackground(null);
        // Starts disabled until the other-model option is picked; getModel relies on this enabled
        // state to choose its source.
        otherModelField.setEnabled(false);
		filter = new DocumentSizeFilter(20);
		AbstractDocument otherModelDoc = (AbstractDocument)otherModelField.getDocument();		
		otherModelDoc.setDocumentFilter(filter);

        // Gives the serial field the combo's preferred size so the two line up in the same column.
        serialField.setPreferredSize( modelCombo.getPreferredSize() );
	AbstractDocument serialDoc = (AbstractDocument)serialField.getDocument();
	filter = new DocumentSizeFilter(15);
	serialDoc.setDocumentFilter(filter);
        
        
	loggerPanel = new JPanel(new GridBagLayout());
	loggerPanel.setBorder( OSwingUtilities.createTitledBorder("Logger Parameters") );
	
	// Logger rows, top to bottom: description, then the model combo with the other-model field
	// beside it, then the serial number. y advances after each row.
	int y = 0;
	loggerPanel.add(descriptionLabel, makeGridBagConstraints( 0, y, 1, 1, 0, 1, 
                                                           GridBagConstraints.EAST, GridBagConstraints.NONE,
					               new Insets(gap, gap, gap, gap), 0, 0) );
	loggerPanel.add(descriptionField, makeGridBagConstraints( 1, y, 2, 1, 1, 0, 
                                                           GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					               new Insets( gap, gap, gap, gap ), 0, 0) );
	y++;
	loggerPanel.add(modelLabel, makeGridBagConstraints( 0, y, 1, 1, 0, 1, 
                                                           GridBagConstraints.EAST, GridBagConstraints.NONE,
					               new Insets(gap, gap, gap, gap), 0, 0) );

	loggerPanel.add(modelCombo, makeGridBagConstraints( 1, y, 1, 1, 1, 0, 
                                                           GridBagConstraints.WEST, GridBagConstraints.NONE,
					               new Insets( gap, gap, gap, 0 ), 0, 0) );
	
	// The combo has no right inset and this field no left inset, so the two sit flush. The weight
	// of 10 passed here, against 1 for the combo, gives the field most of the row's extra width.
	loggerPanel.add(otherModelField, makeGridBagConstraints( 2, y, 1, 1, 10, 0, 
    		GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets( gap, 0, gap, gap ), 0, 0) );
	
	y++;
	loggerPanel.add(serialLabel, makeGridBagConstraints( 0, y, 1, 1, 0, 1, 
                                                           GridBagConstraints.EAST, GridBagConstraints.NONE,
					               new Insets(gap, gap, gap, gap), 0, 0) );
	loggerPanel.add(serialField, makeGridBagConstraints( 1, y, 1, 1, 1, 0, 
                                                           GridBagConstraints.WEST, GridBagConstraints.NONE,
					               new Insets(gap, gap, gap, gap), 0, 0) );
	
	
        // Content pane rows are: 0 intro text, 1 logger panel, 2 channel panel, 3 buttons.
        getContentPane().add(loggerPanel, makeGridBagConstraints( 0, 1, 1, 1, 1, 0, 
                                                           GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					               new Insets( gap, leftMargin, gap, rightMargin ), 0, 0 ) );
	
        JPanel channelBoxPanel = new JPanel(new GridBagLayout());
	channelBoxPanel.setBorder( OSwingUtilities.createTitledBorder("Channel Parameters") );
	channelPanel.setBackground(Color.white);
	// The vertical bar is always shown; the horizontal bar appears only when the rows are wider
	// than the viewport.
	channelScroll = new JScrollPane(channelPanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	channelScroll.setAutoscrolls(true);
	JLabel numberLabel = new JLabel("Number");
	JLabel measurementLabel = new JLabel("Measurement");
	JLabel unitsLabel = new JLabel("Units *");
	numberLabel.setFont(numberLabel.getFont().deriveFont(Font.BOLD));
	measurementLabel.setFont(measurementLabel.getFont().deriveFont(Font.BOLD));
	unitsLabel.setFont(unitsLabel.getFont().deriveFont(Font.BOLD));
	// The header sits at grid row 0, and addChannelRow places channel i at row i+1.
	channelPanel.add(numberLabel, makeGridBagConstraints( 0, 0, 1, 1, 1, 1,
			        GridBagConstraints.CENTER, GridBagConstraints.NONE,new Insets(gap, gap, gap, gap+10), 0, 0) );
	channelPanel.add(measurementLabel, makeGridBagConstraints( 1, 0, 1, 1, 1, 1,
		                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(gap, gap, gap, gap+10), 0, 0) );
	channelPanel.add(unitsLabel, makeGridBagConstraints( 2, 0, 1, 1, 1, 1,
		                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(gap, gap, gap, gap), 0, 0) );
	
	// With a null channel list no rows are added, and getUnits then returns an empty array.
	if (channels != null) {
		for (int i = 0; i < channels.size(); i++)
			addChannelRow(i);
	}
	
	//do some formatting of the size of the scroll window
	JViewport channelViewport = channelScroll.getViewport();
	// Caps the channel viewport at 30% of screen height and 90% of screen width. For example, on a
	// 1080-pixel-high screen, a list preferring 500 pixels is held to 324 and scrolls.
	Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
	Dimension viewportSize = channelScroll.getPreferredSize();
	double scrollPctHeight = .3;
	double scrollPctWidth = .90;

	//----------------------------------------------------------------------//
	//makes sure it's less than some percent of the screen
	if (viewportSize.getHeight() > (screen.getHeight() * scrollPctHeight))
	{
		channelViewport.setPreferredSize(new Dimension((int)viewportSize.getWidth(), (int)(screen.getHeight() * scrollPctHeight)));
		channelViewport.setMaximumSize(new Dimension((int)viewportSize.getWidth(), (int)(screen.getHeight() * scrollPctHeight)));
	}
	//----------------------------------------------------------------------//	
	//make sure it's less than some percent of the screen
	viewportSize = channelScroll.getPreferredSize();
	if (viewportSize.getWidth() > (screen.getWidth() * scrollPctWidth))
	{
		channelViewport.setPreferredSize(new Dimension((int)(screen.getWidth() * scrollPctWidth), (int)viewportSize.getHeight()));
		channelViewport.setMaximumSize(new Dimension((int)(screen.getWidth() * scrollPctWidth), (int)viewportSize.getHeight()));
	}
	
	//----------------------------------------------------------------------//
	JLabel instructionsLabel = new JLabel("<HTML><P ALIGN=\"LEFT\">* Please select the<BR>units in which each<BR>measurement in the<BR>file is expressed.");
	// The units instruction text sits to the right of the scroll area.
	channelBoxPanel.add(channelScroll, makeGridBagConstraints( 0, 0, 1, 1, 1, 1, 
                                                           GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
					               new Insets( gap, gap, gap, gap ), 0, 0 ) );
	channelBoxPanel.add(instructionsLabel, makeGridBagConstraints( 1, 0, 1, 1, 1, 1,
		                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(gap, gap, gap, gap), 0, 0) );
	
        getContentPane().add(channelBoxPanel, makeGridBagConstraints( 0, 2, 1, 1, 1, 1, 
                                                           GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
					               new Insets( gap, leftMargin, gap, rightMargin ), 0, 0 ) );
	
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add( cancelButton );
        buttonPanel.add( okButton );
        buttonPanel.add( helpButton );
        
        getContentPane().add(buttonPanel, makeGridBagConstraints( 0, 3, 1, 1, 1, 1, 
                                                           GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
					               new Insets( gap, gap, gap, gap ), 0, 0 ) );

        JLabel textLabel = new JLabel();
        
	String labelText = "<html>To continue importing this text file, some information about your file is needed. If you do not know the requested information, you may leave the field blank.</html>";
	// Wraps the intro text to the logger panel's preferred width, so this must run after
	// loggerPanel is filled. The text then spans no wider than the panels below it.
	labelText = OSwingUtilities.reformatUIStringInPixels(labelText, 
			                                     textLabel.getFontMetrics(textLabel.getFont()), 
                                                             loggerPanel.getPreferredSize().width);
	textLabel.setText(labelText);
        getContentPane().add(textLabel, makeGridBagConstraints( 0, 0, 1, 1, 0, 0, 
                                                     GridBagConstraints.CENTER, GridBagConstraints.NONE,
					       new Insets( topMargin, leftMargin, gap, rightMargin ), 0, 0 ) );
        // Add listeners

	modelCombo.addActionListener(new java.awt.event.ActionListener() {
	    public final void actionPerformed(java.awt.event.ActionEvent evt) {
		modelComboActionPerformed(evt);
	    }
        } );
	
	cancelButton.addActionListener(new java.awt.event.ActionListener() {
	    public final void actionPerformed(java.awt.event.ActionEvent evt) {
		cancelButtonActionPerformed(evt);
	    }
        } );
	
	okButton.addActionListener(new java.awt.event.ActionListener() {
	    public final void actionPerformed(java.awt.event.ActionEvent evt) {
		okButtonActionPerformed(evt);
	    }
        } );	
    	helpButton.addActionListener(new java.awt.event.ActionListener() {
	    public final void actionPerformed(java.awt.event.ActionEvent evt) {
		jButtonHelpActionPerformed(evt);
	    }
        } );

	// pack sizes the dialog from the preferred sizes set above, including the capped viewport.
	pack();
    }
      
	public void modelComboActionPerformed(java.awt.event.ActionEvent evt) {
		// The combo is not editable, so the selected item is always one of modelNames. Choosing
		// the other option enables the text field and moves focus there; any other choice disables
		// it again, which is what getModel checks.
		if(this.modelCombo.getSelectedItem().equals(otherModelOption))
		{
			this.otherModelField.setEnabled(true);
			this.otherModelField.requestFocus();
		} else
		{
			this.otherModelField.setEnabled(false);
		}
	}
	
	
	/**
	 * Closes with m_bOKClicked still false.
	 */
	public void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
		thisWindowClosing(null);
	}
	
	
	public void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// The flag is set before the shared close path runs.
		m_bOKClicked = true;
		thisWindowClosing(null);
	}
	
	
	public void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {
		parentFrame3.showWebHelp(getHelpWebPage());
	}
 	
	public String getHelpWebPage()
	{
		// Page name handed to the parent frame's showWebHelp.
		return "importing_text_files.htm";
	}	
	
	/**
	 * Adds grid row i+1 for channel i, holding a 1-based number label (channel 0 shows "1."), the
	 * measurement's getProp text and its unit widget. With one unit option the unit is a fixed
	 * label; with several it is a combo preselected at the measurement's getUnitIndex. The widget
	 * is inserted at index i, so rows must be added in ascending order from 0, as initComponents
	 * does.
	 */
	private void addChannelRow(int i) {
		JLabel channelNumberLabel = new JLabel(Integer.toString(i+1) + ".");
		JLabel measurementLabel = new JLabel(((OChannel)channels.get(i)).getMeasurementObj().getProp());
		String[] units = ((OChannel)channels.get(i)).getMeasurementObj().getUnitOptions();
		JComponent unitsCombo;
		if(units.length == 1)
			unitsCombo = new JLabel(units[0]);
		else {
			unitsCombo = new JComboBox(units);
			((JComboBox)unitsCombo).setSelectedIndex(((OChannel)channels.get(i)).getMeasurementObj().getUnitIndex());
			unitsCombo.setBackground(null);
		}
		channelPanel.add(channelNumberLabel, makeGridBagConstraints( 0, i+1, 1, 1, 1, 1,
											GridBagConstraints.WEST, GridBagConstraints.NONE,new Insets(gap, gap, gap, gap), 0, 0) );
		channelPanel.add(measurementLabel, makeGridBagConstraints( 1, i+1, 1, 1, 1, 1,
											GridBagConstraints.WEST, GridBagConstraints.NONE,new Insets(gap, gap, gap, gap), 0, 0) );
		channelPanel.add(unitsCombo, makeGridBagConstraints( 2, i+1, 1, 1, 1, 1,
											GridBagConstraints.WEST, GridBagConstraints.NONE,new Insets(gap, gap, gap, gap), 0, 0) );
		unitComponents.add(i, unitsCombo);
	}
	
	/**
	 * Returns one unit index per channel, in channel order: the combo's selected index, or 0 for a
	 * single-option label. For example, three channels where only the second has a combo, set to
	 * its third option, give {0, 2, 0}.
	 */
	public int[] getUnits() {
		int[] units = new int[unitComponents.size()];
		for(int i = 0; i < units.length; i++) {
			JComponent unitComponent = (JComponent)unitComponents.get(i);
			if(unitComponent instanceof JComboBox)
				units[i] = ((JComboBox)unitComponent).getSelectedIndex();
			else if(unitComponent instanceof JLabel)
				units[i] = 0;
		}
		return units;
	}
	
	public String getDescription() {
		return descriptionField.getText();
	}
	
	public String getSerialNumber() {
		return serialField.getText();
	}
	
	public void setSerialNumber(String serialNumber) {
		serialField.setText(serialNumber);
	}
	
	public String getModel() {
		// When the other-model field is enabled, its text is returned as typed, empty if nothing
		// was entered; otherwise the combo's selected model name is returned.
		if (otherModelField.isEnabled()) {
			return otherModelField.getText();
		}
		else {
			return (String)modelCombo.getSelectedItem();
		}
	}
}
