/*
 * A dialog that lets the user pick a date order, year width, 12- or 24-hour clock and date and
 * time separators, and turns those choices into SimpleDateFormat patterns for text import.
 * buildLayout must run after construction and before showing: it restores saved choices, lays out
 * the rows, starts a one-second timer and only then attaches the combo listeners. A combo change
 * re-applies the combined date and time pattern to the sample, while a timer tick only reformats
 * the current time with the existing pattern. OK sets confirmed and stores the date order and year
 * format in Preferences; OK and Cancel both stop the timer before closing.
 */
package Milebex;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

class TextImportDateTimeDialog extends ODialog
{
	// Element lists
	String dateOrderChoices[] = { "Month Day Year", "Day Month Year ", "Year Month Day" };
	/**
	 * Indexes line up with dateOrderChoices, so the selected order index picks its pattern
	 * directly.
	 */
	String datePatterns[] = { "MM<d>dd<d>yy","dd<d>MM<d>yy","yy<d>MM<d>dd" };	// <d>=date separator
	String yearFormats[] = { "2-Digit","4-Digit" };
	String clockFormats[] = { "12-Hour","24-Hour" };
	String timePattern = "HH<t>mm<t>ss"; 	// <t>=time separator
	String dateSeparatorNames[] = { "Slash (/)", "Dash (-)", "Peroid (.)" };
	String timeSeparatorNames[] = { "Colon (:)", "Peroid (.)" };
	/**
	 * Indexes line up with the separator name lists, so a combo index picks its character.
	 */
	public Character dateSeparators[] = { new Character('/'), new Character('-'), new Character('.') };
	public Character timeSeparators[] = { new Character(':'), new Character('.') };
	
	// Components
	JComboBox dateOrderCombo = new JComboBox(dateOrderChoices);
	JComboBox yearFormatCombo = new JComboBox(yearFormats);
	public JComboBox clockCombo = new JComboBox(clockFormats);
	public JComboBox dateSeparatorCombo = new JComboBox(dateSeparatorNames);
	public JComboBox timeSeparatorCombo = new JComboBox(timeSeparatorNames);
	
	// GUI elements
	JLabel dateLabel = new JLabel();
	JLabel yearLabel = new JLabel();
	JLabel timeLabel = new JLabel();
	JLabel dateSeparatorLabel = new JLabel();
	JLabel timeSeparatorLabel = new JLabel();
	JLabel sampleLabel = new JLabel();
	JButton okButton = new JButton();
	JButton cancelButton = new JButton();
	
	// Utilities
	SimpleDateFormat sampleFormat = new SimpleDateFormat();
	/**
	 * Rebuilds the full pattern on every combo change, so the sample always matches the current
	 * selections.
	 */
	ActionListener refreshListener = new ActionListener() {
		public final void actionPerformed(ActionEvent actionEvent)
		{ refreshSample(TextImportDateTimeDialog.this,
			buildDatePattern()+" "+buildTimePattern());

		} };
	/**
	 * Passes null so a tick keeps the current pattern and only updates the displayed time.
	 */
	Timer refreshTimer = new Timer(1000, new ActionListener(){
		public final void actionPerformed(ActionEvent actionEvent)
		{ refreshSample(TextImportDateTimeDialog.this, null); }
	});
	/**
	 * Stays false unless OK is pressed, so it tells a cancelled dialog apart from an accepted one.
	 */
	public boolean confirmed = false;
	MilebexFrame m_parent;
	Preferences preferences;
	
	// Components' alignment constants
	static int insetLeft		= 14;
	static int insetRight		= 14;
	static int insetTop			= 14;
	static int insetBottom	= 14;
	static int insetSmall		= 3;
	
	public TextImportDateTimeDialog(MilebexFrame parentFrame, String str, boolean bModal)
	{
		super(parentFrame, str, bModal);
		
		m_parent = parentFrame;
		preferences = m_parent.getPreferences();		
		
		// A placeholder pattern; buildLayout replaces it with one built from the combo selections.
		sampleFormat.applyPattern("MM/dd/yy HH:mm:ss");
	}
	
	public final void buildLayout()
	{
		getContentPane().setLayout(new GridBagLayout());
		
		// Row #1
		
		JPanel datePanel = new JPanel(new GridBagLayout());		// Date Format
		datePanel.setBorder(OSwingUtilities.createTitledBorder("Format"));
		
		dateLabel.setText("Date");
		yearLabel.setText("Year");
		timeLabel.setText("Time");
		// Restores saved choices, defaulting to index 0 when no value is stored. This happens
		// before the listeners are attached, so these selections do not trigger a refresh.
		dateOrderCombo.setSelectedIndex(preferences.getInt("text_imp_date_format", 0));
		yearFormatCombo.setSelectedIndex(preferences.getInt("text_imp_year_format", 0));
		// The clock always starts at 24-hour, since the clock choice is not among the stored
		// preferences.
		clockCombo.setSelectedIndex(1);
		
		// Layout date format elements
		datePanel.add(dateLabel, makeGridBagConstraints(
			0, 0, 1, 1,
			0.0, 0.0,
			GridBagConstraints.NORTHEAST,
			GridBagConstraints.NONE,
			new Insets(insetSmall, insetLeft, insetSmall, insetSmall),
			0, 0));
		datePanel.add(dateOrderCombo, makeGridBagConstraints(
			1, 0, 1, 1,
			1.0, 0.0,
			GridBagConstraints.NORTHWEST,
			GridBagConstraints.HORIZONTAL,
			new Insets(insetSmall, insetSmall, insetSmall, insetRight),
			0, 0));
		datePanel.add(timeLabel, makeGridBagConstraints(
			2, 0, 1, 1,
			0.0, 0.0,
			GridBagConstraints.NORTHEAST,
			GridBagConstraints.NONE,
			new Insets(insetSmall, insetSmall, insetSmall, insetSmall),
			0, 0));
		datePanel.add(clockCombo, makeGridBagConstraints(
			3, 0, 1, 1,
			1.0, 0.0,
			GridBagConstraints.NORTHWEST,
			GridBagConstraints.HORIZONTAL,
			new Insets(insetSmall, insetSmall, insetSmall, insetRight),
			0, 0));
		datePanel.add(yearLabel, makeGridBagConstraints(
			0, 1, 1, 1,
			0.0, 0.0,
			GridBagConstraints.NORTHEAST,
			GridBagConstraints.NONE,
			new Insets(insetSmall, insetLeft, insetSmall, insetSmall),
			0, 0));
		datePanel.add(yearFormatCombo, makeGridBagConstraints(
			1, 1, 1, 1,
			1.0, 0.0,
			GridBagConstraints.NORTHWEST,
			GridBagConstraints.HORIZONTAL,
			new Insets(insetSmall, insetSmall, insetSmall, insetRight),
			0, 0));

		// Row #2
		
		JPanel separatorPanel = new JPanel(new GridBagLayout());	// Separators
		separatorPanel.setBorder(OSwingUtilities.createTitledBorder("Separators"));
		
		dateSeparatorLabel.setText("Date");
		timeSeparatorLabel.setText("Time");
		dateSeparatorCombo.setSelectedIndex(0);
		timeSeparatorCombo.setSelectedIndex(0);
		
		// Right inset of the date separator combo, derived from the widths of the format row
		int separatorInset = dateLabel.getPreferredSize().width + dateOrderCombo.getPreferredSize().width
			- (dateSeparatorLabel.getPreferredSize().width + dateSeparatorCombo.getPreferredSize().width)
			+ insetRight;
		
		// Layout separator format elements
		separatorPanel.add(dateSeparatorLabel,makeGridBagConstraints(
			0, 0, 1, 1,
			0.0, 0.0,
			GridBagConstraints.NORTHEAST,
			GridBagConstraints.NONE,
			new Insets(insetSmall, insetLeft, insetSmall, insetSmall),
			0, 0));
		separatorPanel.add(dateSeparatorCombo, makeGridBagConstraints(
			1, 0, 1, 1,
			1.0, 0.0,
			GridBagConstraints.NORTHWEST,
			GridBagConstraints.HORIZONTAL,
			new Insets(insetSmall, insetSmall, insetSmall, separatorInset),
			0, 0));
		separatorPanel.add(timeSeparatorLabel, makeGridBagConstraints(
			2, 0, 1, 1,
			0.0, 0.0,
			GridBagConstraints.NORTHEAST,
			GridBagConstraints.NONE,
			new Insets(insetSmall, insetSmall, insetSmall, insetSmall),
			0, 0));
		separatorPanel.add(timeSeparatorCombo, makeGridBagConstraints(
			3, 0, 1, 1,
			1.0, 0.0,
			GridBagConstraints.NORTHWEST,
			GridBagConstraints.HORIZONTAL,
			new Insets(insetSmall, insetSmall, insetSmall, insetRight),
			0, 0));
		
		// Row #3
		
		JPanel samplePanel = new JPanel(new GridBagLayout());	// Sample
		samplePanel.setBorder(OSwingUtilities.createTitledBorder("Sample"));
		sampleFormat.applyPattern(buildDatePattern()+" "+buildTimePattern());
		sampleLabel.setText(sampleFormat.format(new Date(Calendar.getInstance().getTimeInMillis())));
		samplePanel.add(sampleLabel, makeGridBagConstraints(
				0, 0, 1, 1,
				0.0, 0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE,
				new Insets(insetSmall, insetSmall, insetSmall, insetSmall),
				0, 0));
		// The timer keeps running until confirm or cancel stops it.
		refreshTimer.start();
		
		// Row #4
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		okButton.setText("OK");
		cancelButton.setText("Cancel");
		
		buttonPanel.add(cancelButton);
		buttonPanel.add(okButton);
		
		// Master layout
		
		getContentPane().add(datePanel, makeGridBagConstraints(
			0, 1, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL,
			new Insets(insetTop, insetLeft, insetSmall, insetRight),
			0, 0));
		
		getContentPane().add(separatorPanel, makeGridBagConstraints(
			0, 2, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL,
			new Insets(insetSmall, insetLeft, insetSmall, insetRight),
			0, 0));
		
		getContentPane().add(samplePanel, makeGridBagConstraints(
			0, 3, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL,
			new Insets(insetSmall, insetLeft, insetSmall, insetRight),
			0, 0));
		
		getContentPane().add(buttonPanel, makeGridBagConstraints(
				0, 4, 1, 1, 1.0, 0.0,
				GridBagConstraints.SOUTHEAST,
				GridBagConstraints.HORIZONTAL,
				new Insets(insetSmall, insetLeft, insetBottom, insetRight),
				0, 0));
		
		pack();

		// Add listeners
		
		dateOrderCombo.addActionListener(refreshListener);
		clockCombo.addActionListener(refreshListener);
		yearFormatCombo.addActionListener(refreshListener);
		dateSeparatorCombo.addActionListener(refreshListener);
		timeSeparatorCombo.addActionListener(refreshListener);
		
		okButton.addActionListener(new ActionListener(){
			public final void actionPerformed(ActionEvent actionEvent)
			{ confirm(); }
		});
		cancelButton.addActionListener(new ActionListener(){
			public final void actionPerformed(ActionEvent actionEvent)
			{ cancel(); }
		});
	}
	
	public final String buildDatePattern()
	{
		String datePattern = null;
		// The separator replaces each "<d>", so Month Day Year with a dash gives "MM-dd-yy".
		datePattern = datePatterns[dateOrderCombo.getSelectedIndex()].replaceAll("<d>",
			(dateSeparators[dateSeparatorCombo.getSelectedIndex()]).toString());
		// For 4-digit years an extra "yy" is placed on the year's side: "MM-dd-yy" becomes
		// "MM-dd-yyyy", and for Year Month Day "yy-MM-dd" becomes "yyyy-MM-dd".
		if (yearFormatCombo.getSelectedIndex() == 1)
		{
			if (dateOrderCombo.getSelectedIndex() == 2)
				datePattern = ("yy" + datePattern);
			else
				datePattern = (datePattern + "yy");
		}
		return datePattern;
	}
	
	public final String buildTimePattern()
	{
		String timePatternFinal = null;
		// Colon gives "HH:mm:ss" and period gives "HH.mm.ss"; a period is literal in a replaceAll
		// replacement string.
		timePatternFinal = timePattern.replaceAll("<t>",
			(timeSeparators[timeSeparatorCombo.getSelectedIndex()]).toString());
		// 12-hour mode swaps to the 1-12 hour field and adds the AM/PM marker, giving "hh:mm:ss
		// aa".
		if (clockCombo.getSelectedIndex() == 0)
		{
			timePatternFinal = timePatternFinal.replaceAll("HH", "hh");
			timePatternFinal = (timePatternFinal + " aa");
		}
		
		return timePatternFinal;
	}
	
	private void applySamplePattern(String patternOverride)	// Updates sample date format
	{
		// A null override keeps the current pattern; the label is always reformatted with the
		// present time.
		if (patternOverride != null)
			sampleFormat.applyPattern(patternOverride);
		sampleLabel.setText(sampleFormat.format(new Date(Calendar.getInstance().getTimeInMillis())));
	}
	
	final void confirm()
	{
		// Stops the timer before closing so it no longer fires on the closed dialog.
		refreshTimer.stop();
		confirmed = true;
		// Only the date order and year format are stored; the clock and separator choices are
		// reset on the next layout.
		preferences.putInt("text_imp_date_format",
			dateOrderCombo.getSelectedIndex());
		preferences.putInt("text_imp_year_format",
			yearFormatCombo.getSelectedIndex());
		thisWindowClosing(null);
	}
	
	final void cancel()
	{
		refreshTimer.stop();
		thisWindowClosing(null);
	}
	
	// Refresh the sample text, applying the given pattern when one is passed
	static void refreshSample(TextImportDateTimeDialog sender, String patternOverride)
	{ sender.applySamplePattern(patternOverride); }
}
