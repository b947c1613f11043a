/*
 * Previews the first lines of a delimited text file so the user can confirm the data separator and
 * the date/time separator before import. initComponents reads the file through buildTableModel
 * with detection on. The data separator is guessed from the line after the last row starting with
 * Date, and the date/time separator from that control row's first field. Changing either combo
 * rebuilds the preview model from the file: a data-separator change also re-derives the date/time
 * separator, while a date/time change keeps the user's choice. getDataDelimiter and
 * getDateTimeDelimiter map combo names to characters, and m_bOKClicked records whether OK closed
 * the dialog.
 */
package Milebex;

import RalreVan.OException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

public class TextImportWizardDialog extends ODialog {
	

	/*---------------------------------------------------------------------
	 * Attributes
	 *---------------------------------------------------------------------*/
    File inputFile;
    /**
     * Parallel arrays: index i pairs a combo label with its separator character. delimiterOf,
     * selectDelimiter and the detection counter all rely on this shared order.
     */
    String[] delimiterNames = new String[] { "Comma", "Tab", "Space", "Semicolon" };
    String[] delimiterChars = new String[] { ",", "\t", " ", ";"};
    /**
     * Both combos list the same names, so a selected index maps straight into delimiterChars.
     */
    JComboBox dateTimeCombo = new JComboBox( delimiterNames );
    JComboBox dataCombo = new JComboBox( delimiterNames );
    JLabel dateTimeLabel = new JLabel();
    JLabel dataLabel = new JLabel();
    JTable previewTable;
    JButton okButton = new JButton();
    JButton cancelButton = new JButton();
    public boolean m_bOKClicked = false;
    static int leftMargin = 14;
    static int rightMargin = 14;
    static int topMargin = 14;
    static int bottomMargin = 14;
    static int gap = 3;
	
	/*---------------------------------------------------------------------
	 * Operations
	 *---------------------------------------------------------------------*/
	
	public TextImportWizardDialog(MilebexFrame parentFrame, java.lang.String title,
			java.io.File inputFile, boolean modal) {
		super(parentFrame, title, modal);
		this.parentFrame = parentFrame;
        this.inputFile = inputFile;
	}

      public void initComponents() throws OException, Exception {
        getContentPane().setLayout(new GridBagLayout());
        
        JPanel delimiterPanel = new JPanel(new GridBagLayout());
        delimiterPanel.setBorder( OSwingUtilities.createTitledBorder("Delimiter Options") );
		dateTimeLabel.setText("Date/Time Separator");
		dataLabel.setText("Data Separator");
        // Defaults before detection are Space for date/time (index 2) and Tab for data (index 1).
        // No listener is attached yet, so these selections do not rebuild the preview.
        dateTimeCombo.setSelectedIndex( 2 );
        dataCombo.setSelectedIndex( 1 );

        delimiterPanel.add(dataLabel, makeGridBagConstraints( 0, 0, 1, 1, 0, 0, 
					       GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
					       new Insets(topMargin, leftMargin, gap, gap), 0, 0) );
        delimiterPanel.add(dataCombo, makeGridBagConstraints( 1, 0, 1, 1, 1, 0, 
					       GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					       new Insets( topMargin, gap, gap, rightMargin ), 0, 0 ) );
		delimiterPanel.add(dateTimeLabel, makeGridBagConstraints( 0, 1, 1, 1, 0, 0, 
					       GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
					       new Insets(gap, leftMargin, gap, gap), 0, 0) );
        delimiterPanel.add(dateTimeCombo, makeGridBagConstraints( 1, 1, 1, 1, 1, 0, 
					       GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					       new Insets( gap, gap, gap, rightMargin ), 0, 0 ) );
		

        JPanel previewPanel;
        try {
	        previewPanel = new JPanel(new GridBagLayout());
	        previewPanel.setBorder( OSwingUtilities.createTitledBorder("Delimiter Preview") );
	        
	        previewTable = new JTable() ;
	        // The first build runs with detection on, so it may change both combos. It throws
	        // OException when no usable control row is found, and that exception propagates out of
	        // initComponents.
	        previewTable.setModel( buildTableModel( true, true ) );
	        previewTable.setShowVerticalLines( true );
	        previewTable.setShowHorizontalLines( false );
	        previewTable.setGridColor( Color.lightGray );
	        // The viewport is the delimiter panel's width minus the side margins, and 200 pixels
	        // high; fitColumnWidths splits this width evenly.
	        previewTable.setPreferredScrollableViewportSize(
	          new Dimension( delimiterPanel.getPreferredSize().width -
	          leftMargin - rightMargin, 200) );
	        previewTable.setVisible( true );
	        previewTable.setAutoscrolls( true );
	        // With auto-resize off, columns keep the widths that fitColumnWidths sets.
	        previewTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
	        previewTable.getTableHeader().setReorderingAllowed( false );
	        fitColumnWidths( previewTable );
	
	        previewPanel.add(
	          new JScrollPane( previewTable ),
	            makeGridBagConstraints
	              ( 0, 0, 1, 1, 1, 0, 
	                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
	                new Insets( gap, leftMargin, bottomMargin, rightMargin ), 0, 0 ) );
        
	        // Widens the delimiter panel to the preview panel's preferred width so the two stack
	        // at the same width.
	        delimiterPanel.setPreferredSize( new Dimension( previewPanel.getPreferredSize().width,
	          			delimiterPanel.getPreferredSize().height ));
        }
        catch( Exception e ) {
			throw e;
		}

        okButton.setText("OK");
        cancelButton.setText("Cancel");
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add( cancelButton );
        buttonPanel.add( okButton );
        
        getContentPane().add(delimiterPanel, makeGridBagConstraints( 0, 1, 1, 1, 0, 0, 
                                                           GridBagConstraints.CENTER, GridBagConstraints.NONE,
					               new Insets( topMargin, leftMargin, gap, rightMargin ), 0, 0 ) );
        
        getContentPane().add(previewPanel, makeGridBagConstraints( 0, 2, 1, 1, 0, 0, 
                                                           GridBagConstraints.CENTER, GridBagConstraints.NONE,
					               new Insets( gap, leftMargin, gap, rightMargin ), 0, 0 ) );
        
        getContentPane().add(buttonPanel, makeGridBagConstraints( 0, 3, 1, 1, 1, 0, 
                                                           GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL,
					               new Insets( gap, leftMargin, bottomMargin, rightMargin ), 0, 0 ) );
	pack();

        // Add listeners
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public final void actionPerformed(java.awt.event.ActionEvent evt) {
                onOk();
            }
        } );
        
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public final void actionPerformed(java.awt.event.ActionEvent evt) {
                onCancel();
            }
        } );
        
        dataCombo.addActionListener(new java.awt.event.ActionListener() {
            public final void actionPerformed(java.awt.event.ActionEvent evt) {
                onDataDelimiterChanged();
            }
        } );
        
        dateTimeCombo.addActionListener(new java.awt.event.ActionListener() {
            public final void actionPerformed(java.awt.event.ActionEvent evt) {
                onDateTimeDelimiterChanged();
            }
        } );
    }
    
    /**
     * Reads up to 20 lines of the file and returns a read-only model of them split into columns. A
     * row starting with Date marks the control row, and the last such row read wins;
     * channel_start_line starts at 21, past any valid index, to mean none was found.
     * detectDelimiter picks the data separator from the line after the control row, and
     * setDateTimeDelimiter lets the control row change the date/time combo. Read failures leave
     * zero lines, so the model is empty unless detection throws first.
     */
    protected AbstractTableModel buildTableModel( boolean detectDelimiter, boolean setDateTimeDelimiter )
      throws OException {
    	int n_tested_line_count = 20;
        int channel_start_line = n_tested_line_count+1;
		String[] sampleDataFromFile = new String[n_tested_line_count];
		int columnCount = 0;
		int line = 0;
        int thisLineTokens = 0;
        boolean detectDateColumn = false;
       
		DefaultTableModel model = new DefaultTableModel()
          {
             public final boolean isCellEditable(int nRow, int nCol)
              { return false; }
          };

		StringTokenizer tkDataLine;

		try {
			BufferedReader inputReader = new BufferedReader(new FileReader(inputFile));
			
			for (int i=0; i<n_tested_line_count;i++) { //header
				sampleDataFromFile[i] = inputReader.readLine();
				if (sampleDataFromFile[i] == null) {
					// At end of file the count shrinks to the lines actually read, so later loops
					// never meet a null entry.
					n_tested_line_count = i;
					break;
				}
				if (sampleDataFromFile[i].startsWith("Date")) { //check if control row
					channel_start_line = i;
				}
			}
			inputReader.close();
		}
		catch(FileNotFoundException ex) {
			System.out.println("File not found");
			n_tested_line_count = 0;
		}
		catch(IOException ex) {
			System.out.println(" ------> IO Exception in TestImportWizardDialog");
			ex.printStackTrace();
			n_tested_line_count = 0;
		}
		catch( Exception e ) {
			e.printStackTrace();
			n_tested_line_count = 0;
		}
		
		// Detect the data delimiter from the line after the control row.
		if( detectDelimiter ) {
			try{
				
				// With no control row the index is 22, beyond the 20-slot array; a control row on
				// the 20th line read gives 20. Both throw, as does a control row with no line
				// after it, and each case becomes the OException below.
				String firstDataLine = sampleDataFromFile[channel_start_line+1];
				if (firstDataLine == null)
					throw new ArrayIndexOutOfBoundsException(channel_start_line+1);
				int currentChar=0;

				// Count occurrences of each character using an array.
				int[] charCount = new int[delimiterChars.length];
				for(currentChar=0; currentChar<charCount.length; currentChar++)
					charCount[currentChar] = 0;
				int maxCharIndex = 0;
				char currentCharacter;
				
				// Iterate through characters, keeping track of how
				// many times each one occurs.
				for( int i = 0; i < firstDataLine.length(); i++ ) {
					for( int j = 0; j < delimiterChars.length; j++ ) {
						currentCharacter = delimiterChars[j].charAt(0);
						if( currentCharacter == firstDataLine.charAt(i)) {
							charCount[j]++;
							if(charCount[j] > charCount[maxCharIndex] ) {
								maxCharIndex = j;
							}
							// Don't keep testing this character - proceed to next.
							break;
						}
					}
				}

				// Later rebuilds pass detectDelimiter false, so this guess is not reapplied over a
				// user's choice.
				dataCombo.setSelectedIndex(maxCharIndex);
			}
			catch(ArrayIndexOutOfBoundsException e2) {
				// This is the only place the method throws.
				throw new OException(2, 2000, 
					     "Couldn't find the column headers in this datafile.\n" +
						   "Please look at the help page to make sure your data is in the correct format.");
			}
		} //if detectDelimiter
    
		// The first pass finds the widest row to size the model. Each row's count is its
		// data-separator tokens, adjusted for how the fill loop will split or join the first
		// field.
		for (line = 0; line < n_tested_line_count; line++) {
			tkDataLine = new StringTokenizer(sampleDataFromFile[line], getDataDelimiter());
			//if there's anything in the line... 
			thisLineTokens = tkDataLine.countTokens();
			if (thisLineTokens > 0) {
				String firstToken = tkDataLine.nextToken();				

				// matches requires the whole token to be Date, one character, then Time, as in
				// "Date Time" with Tab data; the middle character becomes the date/time separator.
				// If the combo now holds that character, the row counts one extra column because
				// date and time will be split. A character outside the four choices leaves the
				// combo unchanged and adds no column.
				if (firstToken.matches("Date.Time")) {
					//do a lot of things when we get to the control row which tell us about how the
					//records are delimited from the headers
					String substring = firstToken.substring(firstToken.indexOf("Date") + "Date".length(), firstToken.indexOf("Time"));

					if(setDateTimeDelimiter) {
						setDateTimeDelimiter(substring);
					}

					if (getDateTimeDelimiter().equals(substring)) {
						++thisLineTokens; //increase the thisLineTokens var to account for the split fields for date/time
					}
				} else if (firstToken.equals("Date")) {
					// A bare Date token means date and time arrive as separate fields.
					// detectDateColumn then stays true for every later line, and a rebuild that
					// allows it sets the date/time separator equal to the data separator.
					detectDateColumn = true;
					if(setDateTimeDelimiter) {
						setDateTimeDelimiter(getDataDelimiter());
					}
				}

				// When the two separators differ, the fill loop joins the first two fields into
				// one, so the row counts one column fewer. For example, "Date,Time,Temp" with
				// Comma data and Space date/time counts 2.
				if( (detectDateColumn) && (!getDateTimeDelimiter().equals(getDataDelimiter())) )
					--thisLineTokens; //decrease the thisLineTokens to remove the appended date/time column

			}//thisLineTokens > 0
			if (thisLineTokens > columnCount) //set number of columns to be DISPLAYED TO USER based on which line has the most things
				columnCount = thisLineTokens;
		}// for

		model.setColumnCount(columnCount); //set the resulting number columns that will be seen by the user
		//fill in the dynamic table model
		for (line = 0; line < n_tested_line_count; line++) {


			// Rows with fewer fields leave their trailing cells null.
			String[] cols = new String[columnCount]; //set the resulting number columns that will be seen by the user
			StringTokenizer st = new StringTokenizer(sampleDataFromFile[line], getDataDelimiter());
			int token = 0;

			while(st.hasMoreTokens()) {
				cols[token] = st.nextToken();
				//split date / time tokens
				if((token == 0) && (line >= channel_start_line)) { //if on channel start line or after
					if(st.hasMoreTokens()) {
						//if detecting the date column, we've gotten here via the control row, and we need to reconstruct our cols[0]
						if(detectDateColumn)
							cols[token] += getDataDelimiter() + st.nextToken();
						// split takes a regular expression, and none of the four separator
						// characters is special there. With Space as the date/time separator,
						// "05/01/20 12:00" puts the date in column 0 and the time in column 1, and
						// token then advances past both.
						String[] dateTime = cols[token].split(getDateTimeDelimiter());
						//split only if there are at most two parts, since this will account for date/time on this first column
						if (dateTime.length <= 2) {
							cols[token] = dateTime[0];
							if(dateTime.length > 1) {
								//this is the date
								//next column will be time
								cols[++token] = dateTime[1];
							}
						}
					}
				}
				token++;
			}

			model.addRow(cols);
		}
        return model;
    }
       
    /**
     * Gives every column an equal share of the viewport's preferred width; for example, 400 pixels
     * over 4 columns gives 100 each. With no columns the loop body never runs, so no division by
     * zero occurs.
     */
    private static void fitColumnWidths( JTable table ) {
    	for( int column = 0; column < table.getColumnCount(); column++ ) {
			int width = table.getPreferredScrollableViewportSize().width
			 / table.getColumnCount();
			table.getColumnModel().getColumn( column ).setPreferredWidth( width );
		}
	}
	
	/**
	 * Turns the selected combo name into its separator by replacing each name with its character,
	 * so Tab becomes a tab character.
	 */
	private String delimiterOf( JComboBox combo ) {
		String cbTxt = (String) combo.getSelectedItem();
		
		for(int i=0; i<delimiterNames.length; i++)
			cbTxt = cbTxt.replaceAll(delimiterNames[i], delimiterChars[i]);
		
		return( cbTxt ); 
	}
	
	public String getDateTimeDelimiter() {
		return delimiterOf( dateTimeCombo );
	}
	
	public String getDataDelimiter() {
		return delimiterOf( dataCombo );
	}
	
	/**
	 * Selects the entry whose character equals the target; an unmatched target leaves the combo as
	 * it was.
	 */
	private void selectDelimiter(String targetDelimiter, JComboBox combo) {

		for (int loop = 0; loop < delimiterChars.length; ++loop) {
			if (targetDelimiter.equals(delimiterChars[loop])) {
				combo.setSelectedIndex(loop);
			}
		}
	}
	
	public void setDateTimeDelimiter(String targetDelimiter) {
		selectDelimiter(targetDelimiter, dateTimeCombo);
	}
	
	public void setDataDelimiter(String targetDelimiter) {
		selectDelimiter(targetDelimiter, dataCombo);
	}
	
	final void onOk() {
		// The flag is set before the shared close path runs; onCancel leaves it false.
		m_bOKClicked = true;
		thisWindowClosing( null );
	}
	
	
	final void onCancel() {
		thisWindowClosing( null );
	}
    
	/**
	 * Rebuilds with the user's data separator kept and the date/time separator re-derived from the
	 * control row. OException comes only from the detection branch, which is off here, so the
	 * catch serves only the checked declaration.
	 */
	final void onDataDelimiterChanged() {
		previewTable.setVisible( false );
		try {
			previewTable.setModel( buildTableModel( false, true ) );
		} catch( OException e ) {
		}
		// This must follow setModel, because replacing the model makes the table recreate its
		// columns and discard the earlier widths.
		fitColumnWidths( previewTable );
		previewTable.setVisible( true );
    }

	// The date/time delimiter is not re-detected here.
    final void onDateTimeDelimiterChanged() {
		previewTable.setVisible( false );
		try {
			// Both flags are off, so the chosen date/time separator only changes how the first
			// field is split or joined.
			previewTable.setModel( buildTableModel( false, false ) );
		}
		catch( OException e ) {
		}
		fitColumnWidths( previewTable );
		previewTable.setVisible( true );
	}
}
