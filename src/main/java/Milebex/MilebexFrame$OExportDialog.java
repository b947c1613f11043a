/*
 * Modal dialog that collects export settings: one file or several, rows per file, target folder
 * and filename prefix. The constructor only creates widgets and stores the caller's values.
 * initComponents must run before the dialog is shown, because it creates the rows spinner that
 * updateComponents and the Export handler use, wires the listeners, fills in defaults and lays out
 * the panel. After the dialog hides, callers read isCanceled and the getters; the folder, prefix
 * and row count reflect the controls only after a successful Export.
 */
package Milebex;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.AbstractDocument;

public class MilebexFrame$OExportDialog extends ODialog {

	public MilebexFrame$OExportDialog(MilebexFrame appleseedframe, MilebexFrame appleseedframe1, int maxRows, String suggestedFilename, String fileExtension)
	{
		super(appleseedframe1, "Export Options", true);
		
		mainFrame = appleseedframe;
		
		singleFileButton = new JRadioButton("Export to a single file");
		multipleFilesButton = new JRadioButton("Export to multiple files (for files that exceed Excel's maximum row limit)");
		rowsLabel = new JLabel("Number of rows per file:");
		folderField = new JTextField();
		new JLabel("Filename prefix:");
		prefixField = new JTextField();
		sampleLabel0 = new JLabel();
		sampleLabel1 = new JLabel();
		chooseFolderButton = new JButton("Choose...");
		exportButton = new JButton("Export");
		cancelButton = new JButton("Cancel");
		helpButton = new JButton("Help");
		// Only jButtonExportActionPerformed clears this, so every other way of closing reports a
		// cancel.
		canceled = true;
		this.maxRows = maxRows;
		this.suggestedFilename = suggestedFilename;
		this.fileExtension = fileExtension;
	}

	  public void initComponents()
	  {
		  // Starts at maxRows and allows 0 to maxRows in steps of 1; for example, maxRows 65536
		  // gives a range of 0 to 65536, preset to 65536.
		  SpinnerNumberModel spinnernumbermodel = new SpinnerNumberModel(maxRows, 0, maxRows, 1);
		  rowsSpinner = new OSpinner(spinnernumbermodel);
		  getRootPane().setDefaultButton(exportButton);
		  // Grouping makes the two modes mutually exclusive, with single file chosen at first.
		  ButtonGroup buttongroup = new ButtonGroup();
		  buttongroup.add(singleFileButton);
		  buttongroup.add(multipleFilesButton);
		  singleFileButton.setSelected(true);
		  // Both radio buttons re-run updateComponents, so the mode-dependent controls follow the
		  // current choice.
		  singleFileButton.addActionListener(
				  new ActionListener() {

	    			private final MilebexFrame$OExportDialog dialog;



	    			public final void actionPerformed(ActionEvent actionevent) {
	    				dialog.updateComponents();
	    			}

	    			
	    			{
	    				dialog = MilebexFrame$OExportDialog.this;
	    			}
	    		}
		  );
		  
	    multipleFilesButton.addActionListener(
	    		  new ActionListener() {

	    			private final MilebexFrame$OExportDialog dialog;



	    			public final void actionPerformed(ActionEvent actionevent) {
	    				dialog.updateComponents();
	    			}

	    			
	    			{
	    				dialog = MilebexFrame$OExportDialog.this;
	    			}
	    		}
	    );
	    
	    folderField.setColumns(30);
	    FontMetrics fontmetrics = prefixField.getFontMetrics(prefixField.getFont());
	    // Thirty W's plus a page suffix give a preferred width that fits a long prefix even in a
	    // wide font; the height stays the field's own.
	    int i = fontmetrics.stringWidth("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW_Page0.csv__");
	    prefixField.setPreferredSize(new Dimension(i, prefixField.getPreferredSize().height));
	    AbstractDocument abstractdocument1 = (AbstractDocument) prefixField.getDocument();
	    // The filter is installed before setText, so the suggested filename goes through it too.
	    abstractdocument1.setDocumentFilter(new DocumentSizeFilter(40));
	    prefixField.setText(suggestedFilename);
	    // Shows how page files are named. For example, prefix Run and extension csv give
	    // Run_Page0.csv and Run_Page1.csv.
	    sampleLabel0.setText((new StringBuffer()).append(suggestedFilename).append("_Page0.").append(fileExtension).toString());
	    sampleLabel1.setText((new StringBuffer()).append(suggestedFilename).append("_Page1.").append(fileExtension).toString());
	    // The default folder is the saved xls_directory preference, or the PreferencesDialog
	    // default, followed directly by Export and a timestamp; no separator is inserted between
	    // them.
	    StringBuffer foldername = new StringBuffer(mainFrame.m_UserPrefs.get("xls_directory", PreferencesDialog.strXLS_DIRECTORY));
	    Calendar calendar = Calendar.getInstance();
	    String datepart = null;
	    String timepart = null;
	    SimpleDateFormat simpledateformat = SystemServices.getDateFormat(0x3);
	    datepart = simpledateformat.format(calendar.getTime());
	    timepart = OSwingUtilities.replaceTimeChars(datepart, '_');
	    // After time characters are replaced, spaces also become underscores, so the timestamp
	    // stays one folder-name token.
	    timepart = timepart.replaceAll(" ", "_");
	    String baseFolderName = new String("Export");
	    baseFolderName = (new StringBuffer()).append(baseFolderName).append(timepart).toString();
	    foldername.append(baseFolderName);
	    // getExportLocation returns this default until Export copies the folder field over it.
	    m_strExportLocation = foldername.toString();
	    System.out.println((new StringBuffer()).append("New directory name: ").append(m_strExportLocation).toString());
	    folderField.setText(foldername.toString());
	    // Runs while single file is selected, so the multi-file controls start disabled.
	    updateComponents();
	    singleFileButton.setSelected(true);
	    exportButton.addActionListener(
	    		  new ActionListener() {

	    			private final MilebexFrame$OExportDialog dialog;



	    			public final void actionPerformed(ActionEvent actionEvent) {
	    				dialog.jButtonExportActionPerformed(actionEvent);
	    			}

	    			
	    			{
	    				dialog = MilebexFrame$OExportDialog.this;
	    			}
	    		}
	    );
		  
	    cancelButton.addActionListener(
	    		  new ActionListener() {

	    			private final MilebexFrame$OExportDialog dialog;



	    			// Hides without disposing, so the caller can still query the dialog
	    			// afterwards.
	    			public final void actionPerformed(ActionEvent actionevent) {
	    				dialog.canceled = true;
	    				dialog.setVisible(false);
	    			}

	    			
	    			{
	    				dialog = MilebexFrame$OExportDialog.this;
	    			}
	    		}
	    );
	    
	    helpButton.addActionListener(
	    		  new ActionListener() {

	    			private final MilebexFrame$OExportDialog dialog;



	    			public final void actionPerformed(ActionEvent actionevent) {
	    				getMainFrame(dialog).showWebHelp(dialog.getHelpWebPage());
	    			}

	    			
	    			{
	    				dialog = MilebexFrame$OExportDialog.this;
	    			}
	    		}
	    );
	    
	    helpButton.setToolTipText(UIMessageLibrary.getMessage(829));
	    // On a Mac the help button shows only icons, with separate normal, rollover and pressed
	    // images and no painted border; elsewhere it shows text.
	    if (mainFrame.m_bOnMac)
	    {
	      helpButton.setText("");
	      helpButton.setIcon(new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_PNG))));
	      helpButton.setRolloverIcon(new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_HOVER_PNG))));
	      helpButton.setPressedIcon(new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_PRESSED_PNG))));
	      helpButton.setBorderPainted(false);
	    } else
	    {
	      helpButton.setText(UIMessageLibrary.getMessage(828));
	    }
	    prefixField.addKeyListener(new FilenameKeyListener(this));
	    
	    chooseFolderButton.addActionListener(
	    		  new ActionListener() {

	    			private final MilebexFrame$OExportDialog dialog;



	    			public final void actionPerformed(ActionEvent actionevent) {
	    				String s;
	    				// The chooser starts from the current field text; a null result leaves the
	    				// field unchanged.
	    				if ((s = MilebexFrame.chooseFolder(getMainFrame(dialog), dialog.folderField.getText())) != null)
	    				{
	    					dialog.folderField.setText(s);
	    				}
	    			}

	    			
	    			{
	    				dialog = MilebexFrame$OExportDialog.this;
	    			}
	    		}
	    );
	    
	    // Controls are added in reading order: mode buttons, rows spinner, folder with chooser,
	    // prefix, two sample lines, then Help, Cancel and Export.
	    JPanel jpanel = new JPanel();
	    jpanel.setLayout(new GridBagLayout());
	    jpanel.add(singleFileButton, makeGridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(paddingC, paddingA, margin, paddingB), 0, 0));
	    jpanel.add(multipleFilesButton, makeGridBagConstraints(0, 1, 0, 1, 0.0D, 0.0D, 18, 0, new Insets(margin, paddingA, margin, paddingB), 0, 0));
	    jpanel.add(rowsLabel, makeGridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, 13, 0, new Insets(margin, paddingA, margin, margin), 0, 0));
	    jpanel.add(rowsSpinner, makeGridBagConstraints(1, 2, 0, 1, 0.0D, 0.0D, 17, 0, new Insets(margin, margin, margin, paddingB), 0, 0));
	    jpanel.add(new JLabel("Export Folder:"), makeGridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, 13, 0, new Insets(margin, paddingA, margin, margin), 0, 0));
	    jpanel.add(folderField, makeGridBagConstraints(1, 3, 1, 1, 0.0D, 0.0D, 17, 2, new Insets(margin, margin, margin, margin), 0, 0));
	    jpanel.add(chooseFolderButton, makeGridBagConstraints(2, 3, 0, 1, 0.0D, 0.0D, 18, 0, new Insets(margin, margin, margin, paddingB), 0, 0));
	    jpanel.add(new JLabel("Filename Prefix:"), makeGridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, 13, 0, new Insets(margin, paddingA, margin, margin), 0, 0));
	    jpanel.add(prefixField, makeGridBagConstraints(1, 4, 1, 1, 0.0D, 0.0D, 17, 2, new Insets(margin, margin, margin, margin), 0, 0));
	    jpanel.add(new JLabel("Sample:"), makeGridBagConstraints(0, 5, 1, 1, 0.0D, 0.0D, 12, 0, new Insets(margin, paddingA, margin, margin), 0, 0));
	    jpanel.add(sampleLabel0, makeGridBagConstraints(1, 5, 0, 1, 0.0D, 0.0D, 17, 0, new Insets(margin, margin, margin, paddingB), 0, 0));
	    jpanel.add(sampleLabel1, makeGridBagConstraints(1, 6, 0, 1, 0.0D, 0.0D, 17, 0, new Insets(margin, margin, margin, paddingB), 0, 0));
	    jpanel.add(helpButton, makeGridBagConstraints(0, 7, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(margin, paddingA, paddingD, margin), 0, 0));
	    jpanel.add(cancelButton, makeGridBagConstraints(2, 7, 1, 1, 0.0D, 0.0D, 12, 0, new Insets(margin, margin, paddingD, margin), 0, 0));
	    jpanel.add(exportButton, makeGridBagConstraints(3, 7, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(margin, margin, paddingD, paddingB), 0, 0));
	    getContentPane().setLayout(new GridBagLayout());
	    getContentPane().add(jpanel, makeGridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(0, 0, 0, 0), 0, 0));
	  }

	  /**
	   * Stays 0 until a successful Export, because only jButtonExportActionPerformed assigns it.
	   */
	  public int getNumRowsPerFile()
	  {
	    return numRowsPerFile;
	  }

	  /**
	   * Reads the radio button live, not a value captured at Export.
	   */
	  public boolean getSingleFileExport()
	  {
	    if (singleFileButton.isSelected())
	      return true;
	    else
	      return false;
	  }

	  public boolean isCanceled()
	  {
	    return canceled;
	  }

	  public String getExportLocation()
	  {
	    return m_strExportLocation;
	  }

	  public String getSuggestedFilename()
	  {
	    return suggestedFilename;
	  }

	  /**
	   * Rows, folder and prefix matter only when exporting to several files, so they are disabled
	   * in single-file mode; the sample labels are never toggled.
	   */
	  public void updateComponents()
	  {
	    if (singleFileButton.isSelected())
	    {
	      rowsSpinner.setEnabled(false);
	      folderField.setEnabled(false);
	      prefixField.setEnabled(false);
	      chooseFolderButton.setEnabled(false);
	    } else
	    {
	      rowsSpinner.setEnabled(true);
	      folderField.setEnabled(true);
	      prefixField.setEnabled(true);
	      chooseFolderButton.setEnabled(true);
	    }
	  }

	  /**
	   * Each failed check returns with the dialog open and canceled unchanged. A bad spinner value
	   * is only logged and is checked only in multi-file mode; an empty folder shows an error box
	   * (0 is JOptionPane.ERROR_MESSAGE). On success, every setting is copied from the controls,
	   * even in single-file mode, and the dialog hides.
	   */
	  public void jButtonExportActionPerformed(ActionEvent actionevent)
	  {
	    if (multipleFilesButton.isSelected() && rowsSpinner.getBadSpinnerValue())
	    {
	      SystemServices.getOnsetSystem().writeLoggingMessage("Bad Spinner value, not closing");
	      return;
	    }
	    if (!singleFileButton.isSelected() && folderField.getText().equals(""))
	    {
	      JOptionPane.showMessageDialog(this, "You must choose a folder to export to before exporting.", "Export Error", 0);
	      return;
	    }
	    canceled = false;
	    numRowsPerFile = ((Number) rowsSpinner.getValue()).intValue();
	    m_strExportLocation = folderField.getText();
	    suggestedFilename = prefixField.getText();
	    setVisible(false);
	  }

	  public String getHelpWebPage()
	  {
	    return "export_points.htm";
	  }

	  JRadioButton singleFileButton;
	  JRadioButton multipleFilesButton;
	  OSpinner rowsSpinner;
	  JLabel rowsLabel;
	  JTextField folderField;
	  JTextField prefixField;
	  JLabel sampleLabel0;
	  JLabel sampleLabel1;
	  JButton chooseFolderButton;
	  JButton exportButton;
	  JButton cancelButton;
	  JButton helpButton;
	  int numRowsPerFile;
	  boolean canceled;
	  int maxRows;
	  String suggestedFilename;
	  String fileExtension;
	  public String m_strExportLocation;
	  private final MilebexFrame mainFrame;

	/**
	 * Lets the anonymous listeners reach the private mainFrame.
	 */
	static MilebexFrame getMainFrame(MilebexFrame$OExportDialog d)
	{
		return d.mainFrame;
	}
}
