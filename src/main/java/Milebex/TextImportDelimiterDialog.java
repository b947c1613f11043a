/*
 * Previews up to the first 25 lines of a delimited text file as a table and lets the user choose
 * the data, date/time and decimal separators. initComponents builds the layout and then calls
 * buildTableModel, which reads the file, guesses the separators by setting the combo boxes, and
 * splits each line into columns. The listeners are attached only after that first build. Each
 * combo box maps by index onto a parallel Character array, so the getters read the current
 * selection directly. Changing the data or date/time separator rebuilds the preview, and date and
 * time format guesses are pushed into the nested date/time dialog.
 */
package Milebex;

import RalreVan.OException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import org.wonderly.awt.Packer;

public class TextImportDelimiterDialog extends ODialog
{
	// --------------- Fields ---------------
	File sourceFile;
	/**
	 * The labels fill dataDelimiterBox in this order, so a box index is also an index into
	 * dataDelimiters; keep the two arrays aligned when adding entries.
	 */
	String [] dataDelimiterLabels = {"Comma", "Tab", "Semicolon"};
 	Character dataDelimiters [] = {new Character(','), new Character('\t'), new Character(';')};

	// Date/Time can also be separated by a space
	String [] dateTimeDelimiterLabels = {"Comma", "Tab", "Space", "Semicolon"};
	Character dateTimeDelimiters [] = {new Character(','), new Character('\t'), new Character(' '), new Character(';')};

	// decimal delimiters
	String [] decimalDelimiterLabels = {"Comma", "Period"};
	Character decimalDelimiters [] = {new Character(','), new Character('.')};

 	/**
 	 * Each box is built from its label array, which keeps its indices in step with the matching
 	 * Character array read by selectedDelimiter.
 	 */
 	JComboBox dateTimeDelimiterBox = new JComboBox(dateTimeDelimiterLabels);
	JComboBox dataDelimiterBox = new JComboBox(dataDelimiterLabels);
	JComboBox decimalDelimiterBox = new JComboBox(decimalDelimiterLabels);
	JLabel dateTimeSeparatorLabel	= new JLabel();
	JLabel dataSeparatorLabel		= new JLabel();
	JLabel decimalSeparatorLabel	= new JLabel();

	JTable previewTable;

	JButton okButton = new JButton();
	JButton cancelButton = new JButton();
	JButton editDateTimeButton = new JButton();

 	TextImportDateTimeDialog dateTimeDialog = new TextImportDateTimeDialog (parentFrame, "Edit Date/Time Format", true);

	/**
	 * Set by buildTableModel to the data delimiter followed by the quote; normalizeQuoteToken
	 * returns it when a quoted field closes.
	 */
	String tokenDelimiters;

	String quoteString = "\"";

	public boolean m_bOKClicked = false;

	// --------------- Borders ---------------
	static int leftInset = 14;
	static int rightInset = 14;
	static int topInset = 14;
	static int bottomInset = 14;
	static int gap = 3;

	// --------------- Methods ---------------
	public TextImportDelimiterDialog (
		MilebexFrame milebexFrame, 
		String title, 
		File file,
		boolean modal)
	{
		super (milebexFrame, title, modal);

		parentFrame = milebexFrame;

		sourceFile = file;
	}

	/** Builds the delimiter option and preview panes and wires up the listeners. */
	public void initComponents()
		throws OException, Exception
	{
		dateTimeDialog.buildLayout();

		// create pane to add sub-panes to:
	    getContentPane ().setLayout (new GridBagLayout ());

		JPanel delimiterOptionsSubPane = new JPanel (new GridBagLayout());
		delimiterOptionsSubPane.setBorder (OSwingUtilities.createTitledBorder ("Delimiter Options"));

		// delimiter options to choose from  
		dateTimeSeparatorLabel.setText ("Date/Time Separator");
		dataSeparatorLabel.setText ("Data Separator");
		decimalSeparatorLabel.setText ("Decimal Separator");

		editDateTimeButton.setText ("Edit Date/Time Format");

		dateTimeDelimiterBox.setSelectedIndex (2);
		dateTimeDelimiterBox.setBackground (null);
		dataDelimiterBox.setSelectedIndex (1);
		dataDelimiterBox.setBackground (null);

		decimalDelimiterBox.setBackground (null);
		decimalDelimiterBox.setSelectedIndex (1);

		// Gives the decimal box the same width as the data box so the column of boxes lines up.
		decimalDelimiterBox.setPreferredSize (dataDelimiterBox.getPreferredSize ());

		// add delimiter options to grid bag layout: 
		Packer packer = new Packer (delimiterOptionsSubPane);

		packer.pack (dataSeparatorLabel	)	.gridx (0).gridy (1)	.east ()			.inset (gap,	gap, 0,					gap);
		packer.pack (dataDelimiterBox		)	.gridx (1).gridy (1)	.west ()			.inset (gap,	gap, 0,					gap);

		packer.pack (dateTimeSeparatorLabel	)	.gridx (0).gridy (2)	.east ()			.inset (2,	gap, 0,				gap);
		packer.pack (dateTimeDelimiterBox	)	.gridx (1).gridy (2)	.west ()			.inset (2,	gap, 0,				gap);
		packer.pack (editDateTimeButton	  )	.gridx (2).gridy (2)	.west ()	.weightx (1)	.inset (2,	gap, 0,				gap);

		packer.pack (decimalSeparatorLabel	)	.gridx (0).gridy (3)	.east ()			.inset (2,	gap, gap,				gap);
		packer.pack (decimalDelimiterBox	  )	.gridx (1).gridy (3)	.west ()			.inset (2,	gap, gap,				gap);

		JPanel previewSubPane;

		try
		{
			previewSubPane = new JPanel (new GridBagLayout());
			previewSubPane.setBorder (OSwingUtilities.createTitledBorder ("Delimiter Preview"));

			previewTable = new JTable ()
			{
				Color oddRowColor = MilebexFrame.ODD_COLOR;
				Color evenRowColor = MilebexFrame.EVEN_COLOR;
				Color selectedRowColor = new Color (32, 81, 129);

				public final Component prepareRenderer (TableCellRenderer tableCellRenderer, int row, int column)
				{
					Component component = super.prepareRenderer (tableCellRenderer, row, column);

					if (!isCellSelected (row, column))
					{
						component.setForeground (Color.black);

						if ((row % 2) == 0)
							component.setBackground (evenRowColor);
						else
							component.setBackground (oddRowColor);
					}
					else
					{
						component.setForeground (Color.white);
						component.setBackground (selectedRowColor);
					}

					return component;
				}
			};

			// The first build runs with both flags true, so it may overwrite the default
			// selections made above. No listener is attached yet, so these selection changes do
			// not trigger a rebuild.
			previewTable.setModel (buildTableModel (true, true));
			previewTable.setShowVerticalLines (true);
			previewTable.setShowHorizontalLines (false);
			previewTable.setGridColor (Color.lightGray);

			// table dimensions:
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			// On a 1920x1080 screen this caps the preview at 768 by 432 pixels.
			int maxPreviewWidth  = (int) (((float ) screenSize.width  ) * 0.4);
			int maxPreviewHeight = (int) (((float ) screenSize.height ) * 0.4);
			int rowCount = previewTable.getRowCount(),
					rowHeight = previewTable.getPreferredSize ().height;

			// Width is the larger of the screen cap and the options pane width less the side
			// insets. Height is the table's own height unless that exceeds the cap, so short files
			// give a short view.
			previewTable.setPreferredScrollableViewportSize (new Dimension (Math.max (maxPreviewWidth, delimiterOptionsSubPane.getPreferredSize().width - leftInset - rightInset), Math.min (maxPreviewHeight, rowHeight)));

			previewTable.setVisible (true);
			previewTable.setAutoscrolls (true);
			previewTable.setAutoResizeMode (previewTable.AUTO_RESIZE_OFF);
			previewTable.getTableHeader ().setReorderingAllowed (false);

			sizeColumnsToViewport (previewTable);

			// add table viewing scroll pane to the preview pane:
			previewSubPane.add (new JScrollPane (previewTable),	makeGridBagConstraints (0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,	GridBagConstraints.HORIZONTAL, new Insets (gap, leftInset, 				bottomInset, rightInset), 0, 0));

			// Widens the options pane to the preview pane's width so both boxes stack with equal
			// widths.
			delimiterOptionsSubPane.setPreferredSize (new Dimension (previewSubPane.getPreferredSize ().width, delimiterOptionsSubPane.getPreferredSize ().height));
		}
		catch (Exception e)
		{
			throw e;
		}

		// OK button
		okButton.setText ("OK");

		// cancel button
		cancelButton.setText ("Cancel");

		// Pressing Enter anywhere in the dialog triggers OK.
		getRootPane ().setDefaultButton (okButton);

		JPanel buttonPanel = new JPanel (new FlowLayout (FlowLayout.RIGHT));
		buttonPanel.add (cancelButton);
		buttonPanel.add (okButton);

		// add panes to dialog:
		getContentPane ().add (delimiterOptionsSubPane,	makeGridBagConstraints (0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER,	GridBagConstraints.NONE, new Insets (topInset, leftInset, gap, rightInset), 0, 0));
		getContentPane ().add (previewSubPane,					makeGridBagConstraints (0, 2, 1, 1, 0, 0, GridBagConstraints.CENTER,	GridBagConstraints.NONE, new Insets (gap, leftInset, gap, rightInset), 0, 0));
		getContentPane ().add (buttonPanel,							makeGridBagConstraints (0, 3, 1, 1, 1, 0, GridBagConstraints.SOUTHEAST,	GridBagConstraints.HORIZONTAL, new Insets (gap, leftInset, bottomInset, rightInset), 0, 0));

		// -------------- Add listeners now --------------
		pack();
		
		// Listeners are registered only now, after the initial model has set the combo boxes, so
		// that build cannot re-enter the change handlers.
		okButton.addActionListener (new ActionListener()
		{
			public final void actionPerformed (ActionEvent actionEvent)
			{
				onOkClicked ();
			}
		});
			
		cancelButton.addActionListener (new ActionListener()
		{
			public final void actionPerformed (ActionEvent actionEvent)
			{
				onCancelClicked ();
			}
		});

		editDateTimeButton.addActionListener (new ActionListener()
		{
			public final void actionPerformed (ActionEvent actionEvent)
			{
				showDateTimeFormatDialog ();
			}
		});

		dataDelimiterBox.addActionListener (new ActionListener()
		{
			public final void actionPerformed (ActionEvent actionEvent)
			{
				onDataDelimiterChanged ();
			}
		});

		dateTimeDelimiterBox.addActionListener (new ActionListener()
		{
			public final void actionPerformed (ActionEvent actionEvent)
			{
				onDateTimeDelimiterChanged ();
			}
		});
	}

	/*******************************************************************************
	 * Reads the first lines of the source file into a read-only preview model,
	 * optionally guessing the data delimiter and the date/time delimiter.
	 */
	protected AbstractTableModel buildTableModel (boolean testForFormat, boolean updateComboBox)
		throws OException, Exception
	{
		final int lineCount = 25;
		int finalLineCount = lineCount;
		String line [] = new String [lineCount];
 		int maxFieldCount = 0;
 		// The sentinel 26 lies beyond the 25-slot array, so line [dateLine + 1] fails if no header
 		// was found. It also keeps every lineIndex >= dateLine test false in the second pass.
 		int dateLine = lineCount + 1;
 		boolean hasDateColumn = false;
 		boolean hasComment = false;

 		boolean decimalDelimiterIsSet = false;

 		DefaultTableModel defaultTableModel = new DefaultTableModel ()
		{
			public final boolean isCellEditable (int row, int column)
			{
				return false;
			}
		};

 		// Read source data file to some limit and look for data comments, fields, delimiters, etc:
		BufferedReader rawDataReader = null;

		try
		{
			rawDataReader = new BufferedReader (new FileReader (sourceFile));

			// look for specific naming comments for data fields:
			for (int lineIndex = 0; lineIndex < lineCount; lineIndex++)
			{
				line [lineIndex] = rawDataReader.readLine ();

				if (line [lineIndex] == null)
				{
					// A file shorter than 25 lines stops here; only the first finalLineCount slots
					// of line [] hold text.
					finalLineCount = lineIndex;
					break;
				}

				// non-existent lines can't use 'line []' for evaluation
				if (line [lineIndex].toLowerCase ().startsWith ("date") || (line [lineIndex].startsWith ("\"#")))
				{
					// The loop keeps scanning, so the last matching line among the 25 becomes the
					// header line.
					dateLine = lineIndex;

					if (line [lineIndex].startsWith ("\"#"))
					{
						hasComment = true;
					}
				}
			}
		}
		catch (FileNotFoundException e)
		{
			throw e;
		}
		catch (IOException e)
		{
			System.out.println (" ------> IO Exception in TestImportWizardDialog");
			e.printStackTrace ();
			throw e;
		}
		catch (Exception e)
		{
			e.printStackTrace ();
			throw e;
		}
		finally
		{
			// Closing in finally releases the file on both the normal and the rethrow paths.
			if (rawDataReader != null)
				rawDataReader.close ();
		}

		if (testForFormat)
		{
			try
			{
				// Guesses the data separator from the first line after the header. With no header,
				// the index is 27 and the catch turns that into the column-header error.
				selectMostFrequentDelimiter (dataDelimiterBox, dataDelimiters, line [dateLine + 1]);
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				throw new OException (2, 2000, "Couldn't find any column headers in this datafile.\nPlease look at the help page to make sure your data is in the correct format.");
			}
		}

		tokenDelimiters = getDataDelimiter ().toString ();

		// The quote is a delimiter too, so the tokenizer reports each quote mark and quoted fields
		// can be detected.
		tokenDelimiters += quoteString;

		for (int lineIndex = 0; lineIndex < finalLineCount; lineIndex++)
		{
			// find the maximum field count
			String lineDelimiters = tokenDelimiters;

			StringTokenizer stringTokenizer;

			// returnDelims is true, so every separator and quote comes back as its own
			// one-character token. Two adjacent separators yield no empty field between them.
			stringTokenizer = new StringTokenizer (line [lineIndex], lineDelimiters, true);

			int fieldCount = 0;

			while (stringTokenizer.hasMoreTokens ()) 
			{
				String nextToken;

				nextToken = stringTokenizer.nextToken (lineDelimiters);

				if (nextToken.equals (quoteString))
				{
					// Inside quotes only the quote splits tokens, so a field such as "a,b" counts
					// once.
					lineDelimiters = normalizeQuoteToken (lineDelimiters);
				}
				else
				{
					// Skips the separator tokens; any text token counts as one field.
					if (isPlainToken (nextToken, lineDelimiters))
					{
						fieldCount++;

						if (!hasComment)
						{
							// The regex matches the whole token, case-sensitive: Date, any one
							// character, then Time.
							if (nextToken.matches ("Date.Time"))
							{
								// For "Date Time", "date" ends at 4 and "time" starts at 5, so
								// substring(4, 5) is the single space between them.
								String getTimeStamp = nextToken.substring (nextToken.toLowerCase ().indexOf ("date") + "date".length (),
														 					    nextToken.toLowerCase ().indexOf ("time"));

								Character dateTimeDelimChar;

								dateTimeDelimChar = new Character (getTimeStamp.charAt (0));

								if (updateComboBox)
								{
									setDateTimeDelimiter (dateTimeDelimChar);
								}

								// When date and time share that separator, the timestamp is later
								// split into two columns, so one extra column is counted.
								if (getDateTimeDelimiter().equals (dateTimeDelimChar))
									fieldCount++;
							}
							else if (nextToken.toLowerCase ().equals ("date"))
							{
								// A standalone "date" header means date and time sit in columns
								// split by the data separator, so the date/time box is set to
								// match. Every data separator also appears in dateTimeDelimiters.
								hasDateColumn = true;

								if (updateComboBox)
								{
									setDateTimeDelimiter (getDataDelimiter ());
								}
							}
						}
						else
						{
							// With a comment column, a header token starting with "Time," sets the
							// date/time separator to space, and the space-split timestamp adds one
							// column.
							if (nextToken.startsWith ("Time,"))
							{
								if (updateComboBox)
								{
									setDateTimeDelimiter (new Character (' '));
								}

								if (getDateTimeDelimiter().equals (new Character (' ')))
								{
									fieldCount++;
								}
							}
						}
					}
				}
			}

			// Once a "date" header has been seen, every later line loses one counted field
			// whenever the two separators differ.
			if (hasDateColumn && !getDateTimeDelimiter ().equals (getDataDelimiter()))
			{
				fieldCount--;
			}

			if (fieldCount > maxFieldCount)
			{
				maxFieldCount = fieldCount;
			}
		}

		if (hasComment)
		{
			maxFieldCount--;	// Correct Field Count for comment-containing file
		}

		// The widest line sets the column count; shorter rows leave trailing cells null.
		defaultTableModel.setColumnCount (maxFieldCount);

		for (int lineIndex = 0; lineIndex < finalLineCount; lineIndex++)
		{
			StringTokenizer stringTokenizer;

			String lineDelimiters = tokenDelimiters;

			String [] newLine = new String [maxFieldCount];

			stringTokenizer = new StringTokenizer (line [lineIndex], lineDelimiters, true);

			// On the header and data lines the comment occupies the first field, so it is read up
			// to the first data separator and discarded.
			if (hasComment && lineIndex >= dateLine)
			{
				// strip comment
				stringTokenizer.nextToken (getDataDelimiter ().toString ());
			}

			int fieldCount = 0;

			while (stringTokenizer.hasMoreTokens())
			{
				try
				{
					String nextToken = stringTokenizer.nextToken (lineDelimiters);

					if (nextToken.equals (quoteString))
					{
						lineDelimiters = normalizeQuoteToken (lineDelimiters);
					}
					else
					{
						if (isPlainToken (nextToken, lineDelimiters))
						{
							newLine [fieldCount] = nextToken;

							// The first field of the header or of a data row is treated as a
							// timestamp, but only if more tokens follow on the line.
							if ((fieldCount == 0) && (lineIndex >= dateLine) && (stringTokenizer.hasMoreTokens()))
							{
								if ((lineIndex == dateLine) && hasComment)
								{
									// Only the header line gets the prefix, giving the comment
									// file's first column a date title.
									newLine [fieldCount] = "Date " + nextToken;
								}

								if (hasDateColumn)
								{
									// Skips the separator token and appends the next field. For
									// example, "1/24/1900", tab and "3:30:00" become
									// "1/24/1900\t3:30:00", which the date/time split below
									// divides again.
									stringTokenizer.nextToken ();

									newLine [fieldCount] += (getDataDelimiter ()) + (stringTokenizer.nextToken ());
								}

								//if matches first column && has two more tokens (GMT)
								//col header 'date', and fields with pattern '1/24/1900 3:30:00 AM'

								if (newLine [fieldCount].split (getDateTimeDelimiter().toString ()).length <= 3)
								{
									// figure out date/time delimiter etc
									String [] timeStampSplit = newLine [fieldCount].split (getDateTimeDelimiter().toString ());

									// Splitting "1/24/1900 3:30:00 AM" on space gives three parts:
									// the date stays in this column, its '/' is picked for the
									// date separator, and the time goes to the next column. More
									// than three parts leaves the field whole.
									newLine [fieldCount] = timeStampSplit[0];

									// build date delimiter selection
									selectMostFrequentDelimiter (dateTimeDialog.dateSeparatorCombo, dateTimeDialog.dateSeparators, timeStampSplit [0]);

									if (timeStampSplit.length > 1)
									{
										fieldCount++;	// 2nd column: time

										newLine [fieldCount] = timeStampSplit [1];

										// build time delimiter selection
										selectMostFrequentDelimiter (dateTimeDialog.timeSeparatorCombo, dateTimeDialog.timeSeparators, timeStampSplit [1]);

										// Two parts means any AM/PM marker is inside the time text
										// itself, as in "3:30PM".
										if (timeStampSplit.length < 3)
										{
											// figure out if clock setting is in 12 hour format and select time format in box
											if ((timeStampSplit [1].lastIndexOf ("AM") > 0) || (timeStampSplit [1].lastIndexOf ("PM") > 0))
											{
												dateTimeDialog.clockCombo.setSelectedIndex (0);
											}
										}
										else if ((timeStampSplit [2].equals ("AM")) || (timeStampSplit [2].equals ("PM")))// by definition, timeStampSplit.length == 3
										{
											dateTimeDialog.clockCombo.setSelectedIndex (0);
										}
										else if (timeStampSplit [2].startsWith ("GMT"))
										{	
											// A GMT suffix is kept with the time column instead of
											// being dropped.
											newLine [fieldCount] += (" ") + timeStampSplit [2];
										}

									} // if date has time as well, auto-build and set everything

								}

							} // if field count is 0 (ie should be a date)

							else if (!decimalDelimiterIsSet && (lineIndex > dateLine && stringTokenizer.hasMoreTokens()))
							{
								// Only fields after the header with more tokens following are
								// tried. The flag turns true only once a comma or period is found,
								// so later rows keep trying until one has a decimal mark.
								decimalDelimiterIsSet = selectMostFrequentDelimiter (decimalDelimiterBox, decimalDelimiters, newLine [fieldCount]);
							}

							fieldCount++;

						} // not a quote mark?
					}
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
					// Reached when a line yields more fields than maxFieldCount; the extra token
					// is logged and dropped, and the loop continues.
					parentFrame.getOnsetSystem().writeLoggingMessage ("Exception from nextToken...");
				}
			}

			defaultTableModel.addRow (newLine);

		} // finish scanning loop

		// Return populated data model
		return defaultTableModel;

	} // buildTableModel method

	/***************************************************************************
	 * Switches between splitting on the data delimiter and quote, and splitting
	 * on the quote alone while inside a quoted field.
	 */
	private String normalizeQuoteToken (String delimiters)
	{
		// Hard coded assumption: data fields will always be split up
		// by double quote strings if they are inclusive
		if (delimiters.equals (getDataDelimiter ().toString () + quoteString))
		{
			//data is splitting by quotes too now as well
			return quoteString;
		}
		else
		{
			// Called after a closing quote, this restores the data separator plus quote set.
			return tokenDelimiters;
		}
	}

	/**
	 * Returns false when the token contains any character from delimiters. Because separators
	 * arrive as one-character tokens, this filters exactly those separator tokens.
	 */
	private static boolean isPlainToken (String token, String delimiters)
	{
		for (int tokenIndex = 0; tokenIndex < token.length (); tokenIndex++)
		{
			for (int delimiterIndex = 0; delimiterIndex < delimiters.length (); delimiterIndex++)
			{
				if (token.charAt (tokenIndex) == delimiters.charAt (delimiterIndex))
				{
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Shares the viewport width evenly; with 800 pixels and 4 columns each gets 200. A table with
	 * no columns skips the loop, so there is no division by zero.
	 */
	private static void sizeColumnsToViewport (JTable table)
	{
		for (int column = 0; column < table.getColumnCount (); column++)
		{
			table.getColumnModel ().getColumn (column).setPreferredWidth (table.getPreferredScrollableViewportSize().width / table.getColumnCount ());
		}
	}

	/**
	 * Uses the box's selected index as a position in the parallel array.
	 */
	private static Character selectedDelimiter (JComboBox comboBox, Character delimiterLabels [])
	{
		return delimiterLabels [comboBox.getSelectedIndex ()];
	}

	public Character getDateTimeDelimiter ()
	{
		return selectedDelimiter (dateTimeDelimiterBox, dateTimeDelimiters);
	}

	public Character getDataDelimiter ()
	{
		return selectedDelimiter (dataDelimiterBox, dataDelimiters);
	}

	public Character getDecimalDelimiter  ()
	{
		return selectedDelimiter (decimalDelimiterBox, decimalDelimiters);
	}

	/***************************************************************************
	 * Selects the delimiter in box that occurs most frequently in token and returns true.
	 * Otherwise, returns false with no change to box.
	 */
	private static boolean selectMostFrequentDelimiter (JComboBox comboBox, Character delimiters [], String token)
	{
		boolean delimiterExists = false;	// return value
 		int [] tokenDelimiterCount = new int [delimiters.length];
		int [] largestCount = {0};

		for (int delimiterIndex = 0; delimiterIndex < tokenDelimiterCount.length; delimiterIndex++)
		{
			tokenDelimiterCount [delimiterIndex] = 0;
		}

		for (int tokenIndex = 0; tokenIndex < token.length (); tokenIndex++)
		{
			for (int delimiterIndex = 0; delimiterIndex < tokenDelimiterCount.length; delimiterIndex++)
			{ 
				if (delimiters [delimiterIndex].charValue () == token.charAt (tokenIndex))
				{
					delimiterExists = true;

					tokenDelimiterCount [delimiterIndex]++;

					// Ties go to whichever delimiter reached the tied count last. For "a\tb,c",
					// tab leads at 1, then comma also reaches 1 and takes the lead.
					if (tokenDelimiterCount [delimiterIndex] >= tokenDelimiterCount [largestCount [0]])
					{
						largestCount [0] = delimiterIndex;
					}

					break;
				}
			}
		}

		if (delimiterExists)
		{
			comboBox.setSelectedIndex (largestCount [0]);
		}

		return delimiterExists;
	}

	/**
	 * Matches item in box to delimiter character.
	 */
	private void selectDelimiter (Character delimiter, JComboBox comboBox)
	{
		// The date/time box is matched against its own list; any other box is matched against
		// dataDelimiters. A character missing from the list leaves the selection unchanged.
		if (comboBox.equals (dateTimeDelimiterBox))
		{
			for (int i=0; i < dateTimeDelimiters.length; i++)
			{
				if (delimiter.equals (dateTimeDelimiters [i]))
				{
					comboBox.setSelectedIndex (i);
				}
			}
		}
		else
		{
			for (int i=0; i < dataDelimiters.length; i++)
			{
				if (delimiter.equals (dataDelimiters [i]))
				{
					comboBox.setSelectedIndex (i);
				}
			}
		}
	}

	public void setDateTimeDelimiter (Character delimiter)
	{
		selectDelimiter (delimiter, dateTimeDelimiterBox);
	}

	public void setDataDelimiter (Character delimiter)
	{
		selectDelimiter (delimiter, dataDelimiterBox);
	}

	public String getDateFormatPattern ()
	{
		// The date and time patterns come from the nested dialog, whose separators and clock
		// setting buildTableModel may have preset.
		return dateTimeDialog.buildDatePattern ();
	}

	public String getTimeFormatPattern ()
	{
		return dateTimeDialog.buildTimePattern ();
	}

	// --------------- Interface: Event Handling ---------------
	final void onOkClicked ()
	{
 		// Cancel leaves this false, so the caller can tell which button ended the dialog.
 		m_bOKClicked = true;

		thisWindowClosing (null);
	}

	final void onCancelClicked ()
	{
		thisWindowClosing (null);
	}

	final void showDateTimeFormatDialog ()
	{
		OSwingUtilities.centerWindow (dateTimeDialog);

		// The nested dialog's timer is started before it is shown.
		dateTimeDialog.refreshTimer.start ();
		dateTimeDialog.showWindow (false);
	}

	final void onDataDelimiterChanged ()
	{
		// The table stays hidden while its model is swapped and its columns resized.
		previewTable.setVisible (false);

		try
		{
			// testForFormat is false so the user's data separator is not replaced by the guess.
			// updateComboBox true lets the header re-pick the date/time separator for the new data
			// separator.
			previewTable.setModel (buildTableModel (false, true));
		}
		catch (Exception e)
		{
			// On failure the old model stays in place and only the message is shown.
			JOptionPane.showMessageDialog (this, "The preview couldn't be rebuilt:\n" + e.getMessage ());
			// the table model wont change in this case, so no need to re-set layout 
		}

		sizeColumnsToViewport (previewTable);

		previewTable.setVisible (true);
	}

	final void onDateTimeDelimiterChanged ()
	{
		previewTable.setVisible (false);

		try
		{
			// Passing false for updateComboBox keeps this rebuild from changing the very date/time
			// selection the user just made.
			previewTable.setModel (buildTableModel (false, false));	 
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog (this, "The preview couldn't be rebuilt:\n" + e.getMessage ());
			// the table model wont change in this case, so no need to re-set layout 
		}

		sizeColumnsToViewport (previewTable);
			
		previewTable.setVisible (true);
	}
}
