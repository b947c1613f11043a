/*
 * Builds and runs a dialog that lists files read off a shuttle, lets the user tick which ones to
 * keep, rename them and pick a target folder, then moves the ticked files there. The constructor
 * only stores the frame, the two parallel lists and the row count, and sizes the component table.
 * initComponents then fills in a timestamped default folder, lays out one row per file name
 * through addFileRow and wires the buttons. Save reads the table back by row index: checkbox state
 * from column 0, new name from column 2, source File from the same index in files. Each action but
 * Help is ignored while busy is set, and close() checks it too.
 */
package Milebex;

import RalreVan.OnsetSystem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class OpShuttleSaveDialog extends ODialog 
{
    // Components
    JButton saveButton        = new JButton("Save Checked");
    JButton cancelButton      = new JButton("Cancel");
    JButton helpButton        = new JButton("Help");
    JButton selectAllButton   = new JButton("Select All");
    JButton deselectAllButton = new JButton("Deselect All");
    JButton chooseFolderButton   = new JButton("Choose Folder...");
    
    JPanel mainPanel = new JPanel(new GridBagLayout());
    JPanel filesPanel   = new JPanel(new GridBagLayout());
    JPanel buttonPanel = new JPanel(new GridBagLayout());
    JScrollPane filesScrollPane = new JScrollPane(filesPanel);
    JTextField directoryField = new JTextField();
    
    // Table of GUI components
    JComponent[][] rowComponents;
    
    // Remember creating frame
    MilebexFrame frame = null;
    OnsetSystem onsetSystem = null;
    
    // Block actions while dialog is busy
    boolean busy = false;
    
    /**
     * Parallel lists: index i of files is the source File whose row shows the name at index i of
     * fileNames.
     */
    ArrayList files, fileNames;
    /**
     * Taken from files.size(); it bounds the table and every loop over rows in saveFiles and
     * setAllChecked.
     */
    int rowCount;

    public OpShuttleSaveDialog(MilebexFrame aframe, 
                             String aname, 
                             ArrayList files, 
                             ArrayList fileNames, 
                             boolean amodal) {
      super(aframe, aname, amodal);
      frame = aframe;      
      onsetSystem = frame.getOnsetSystem();
      frame.getOLogger();
      this.files = files;
      this.fileNames = fileNames;
      
      frame.getDateFormat(0);                  
      getRootPane().setDefaultButton(saveButton);
      rowCount = files.size();
      // Three columns by one slot per file, filled by addFileRow using the file-name index.
      rowComponents = new JComponent[3][rowCount];
  }
  
    /**
     * Must run before the dialog is shown; the constructor creates no layout and attaches no
     * listeners.
     */
    public void initComponents() throws Exception {
	getContentPane().setLayout(new GridBagLayout());
	
	// Create titled border
	LineBorder border = new LineBorder(Color.black, 1, true);
	mainPanel.setBorder(OSwingUtilities.createTitledBorder("Files Available on Shuttle", Color.gray));
        
        // Pack components
        filesScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        filesPanel.setBackground(Color.white);
        
        selectAllButton.setBackground(null);
        deselectAllButton.setBackground(null);
        
        // Clear reference table
        for (int r=0; r < rowComponents.length; r++) {
            for (int c=0; c < rowComponents[0].length; c++)
                rowComponents[r][c] = null;
        }
        
        // The default target is a new folder named by the current time, so separate readouts do
        // not collide.
        Calendar calendar = Calendar.getInstance();
        String dataDirectory = frame.getPreferences().get("data_directory", PreferencesDialog.strDATA_DIRECTORY);
        // The preference value is joined to "ShuttleReadout" with no separator added, so it must
        // end in one for the folder to sit inside the data directory. Calendar fields are not
        // zero-padded, so a time of 14:05:09 gives "_14_5_9" at the end.
        String folderName = dataDirectory + "ShuttleReadout"
                            + calendar.get(Calendar.MONTH) + "_"
                            + calendar.get(Calendar.DAY_OF_MONTH) + "_"
                            + calendar.get(Calendar.YEAR) + "_"
                            + calendar.get(Calendar.HOUR_OF_DAY) + "_"
                            + calendar.get(Calendar.MINUTE) + "_"
                            + calendar.get(Calendar.SECOND);
                            
        directoryField.setText(folderName);
        System.out.println("New folder name: " + folderName);
        
        JLabel label1, label2, label3;
     
         // Add labels for columns
        label1 = new JLabel("Save");
        label1.setFont(label1.getFont().deriveFont(Font.BOLD));
        filesPanel.add(label1,
                         makeGridBagConstraints(0, 0, 1, 1, 0, 0,
                                                GridBagConstraints.WEST,
                                                GridBagConstraints.NONE,
                                                new Insets(margin, paddingA, paddingD, paddingB),
                                                0, 0));
        
        label2 = new JLabel("Launch Description");
        label2.setFont(label2.getFont().deriveFont(Font.BOLD));
        filesPanel.add(label2,
                         makeGridBagConstraints(1, 0, 1, 1, 0, 0,
                                                GridBagConstraints.WEST,
                                                GridBagConstraints.NONE,
                                                new Insets(margin, paddingA, paddingD, paddingB),
                                                0, 0));
        
        label3 = new JLabel("Datafile Name");
        label3.setFont(label3.getFont().deriveFont(Font.BOLD));
        filesPanel.add(label3,
                         makeGridBagConstraints(2, 0, 1, 1, 0, 0,
                                                GridBagConstraints.WEST,
                                                GridBagConstraints.NONE,
                                                new Insets(margin, paddingA, paddingD, paddingB),
                                                0, 0));
        
        // Rows are built from fileNames, and each row's position becomes its table index.
        for (int i=0; i < fileNames.size(); i++) {
            String fileName = (String)fileNames.get(i);
         
            // Only the last row gets a vertical weight, so it soaks up spare height and keeps all
            // rows packed at the top of the panel.
            if (i == fileNames.size() - 1) 
                // Last row gets extra empty space
                    addFileRow (i, fileName, true); 
            else
                addFileRow (i, fileName, false);
        }
        
        // Directory panel
        mainPanel.add(new JLabel("Save Directory:"),
                      makeGridBagConstraints(0, 0, 1, 1, 0, 0,
			GridBagConstraints.NORTHEAST,
			GridBagConstraints.NONE,
			new Insets(margin, margin, margin, margin),
			0, 0));
        mainPanel.add(directoryField,
                      makeGridBagConstraints(1, 0, 1, 1, 0, 0,
			GridBagConstraints.NORTHWEST,
			GridBagConstraints.HORIZONTAL,
			new Insets(margin, margin, margin, margin),
			0, 0));
        mainPanel.add(chooseFolderButton,
                      makeGridBagConstraints(2, 0, 1, 1, 0, 0,
			GridBagConstraints.NORTHWEST,
			GridBagConstraints.NONE,
			new Insets(margin, margin, margin, margin),
			0, 0));
        // Spans every column of the directory row so the list lines up under the folder field and
        // button.
        mainPanel.add(filesScrollPane,
               makeGridBagConstraints(0, 1, GridBagConstraints.REMAINDER, 1, 0, 0,
			GridBagConstraints.NORTHWEST,
			GridBagConstraints.HORIZONTAL,
			new Insets(margin, margin, margin, margin),
			0, 0));
        
         // Bottom button row
        mainPanel.add(selectAllButton,
                      makeGridBagConstraints(0, 2, 1, 1, 0, 0,
                                             GridBagConstraints.NORTHWEST,
                                             GridBagConstraints.NONE,
                                             new Insets(margin, margin, margin, margin),
                                             0, 0));
        // Horizontal weight 1.0 here takes up the slack, pushing Save to the right edge while
        // Select All and Deselect All stay left.
        mainPanel.add(deselectAllButton,
                      makeGridBagConstraints(1, 2, 1, 1, 1.0, 1.0,
                                             GridBagConstraints.NORTHWEST,
                                             GridBagConstraints.NONE,
                                             new Insets(margin, margin, margin, margin),
                                             0, 0));
        mainPanel.add(saveButton,
                        makeGridBagConstraints(2, 2, 1, 1, 0, 1.0,
                                             GridBagConstraints.NORTHEAST,
                                             GridBagConstraints.NONE,
                                             new Insets(margin, margin, margin, margin),
                                             0, 0));
        
        // Place table in scroll pane, and limit its maximum size
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The file list may take at most 30% of screen height; on a 1080-pixel-high screen that is
        // 324 pixels, and longer lists scroll.
        double maxHeight = .3;
        int scrollPaneHeight = (int)(screenSize.getHeight() * maxHeight); 
        JViewport viewport = filesScrollPane.getViewport();
        
        // Compared against the scroll pane's natural size; only when it is too tall is the
        // viewport capped, keeping its own width.
        Dimension prefSize = filesScrollPane.getPreferredSize();
        if (prefSize.getHeight() > scrollPaneHeight) {
            viewport.setPreferredSize(new Dimension((int)prefSize.getWidth(), 
                                                                            (int)(screenSize.getHeight() * maxHeight)));
        }
        
        // Bottom button panel
        buttonPanel.add(helpButton,
                      makeGridBagConstraints(0, 0, 1, 1, 0, 0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                             new Insets(margin, margin, margin, margin),
                                             0, 0));
        buttonPanel.add(cancelButton,
                      makeGridBagConstraints(1, 0, 1, 1, 1.0, 0,
                                            GridBagConstraints.EAST,
                                            GridBagConstraints.NONE,
                                             new Insets(margin, margin, margin, margin),
                                             0, 0));
        
        // Dialog major blocks
	getContentPane().add(mainPanel,
		   makeGridBagConstraints(0, 1, 1, 1, 0, 0,
			GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL,
			new Insets(margin, paddingA, margin, paddingB),
			0, 0));
        getContentPane().add(buttonPanel,
		   makeGridBagConstraints(0, 2, 1, 1, 0, 0,
			GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL,
			new Insets(margin, paddingA, paddingD, paddingB),
			0, 0));	
	
	// Closing from the title bar goes through close(), so it obeys the same busy check as Cancel.
	this.addWindowListener(new WindowAdapter() {
	    public final void windowClosing(WindowEvent e) {
		thisWindowClosing(e);
	    }
	});
        
        chooseFolderButton.addActionListener(new ActionListener() 
        {
            public final void actionPerformed(ActionEvent e) {
		// This guard and the ones below drop clicks while busy; Help has none and always works.
		if (busy)
			return;
                
                chooseFolder(directoryField.getText());
            } 
        });
        
       selectAllButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
		if (busy)
			return;
                setAllChecked(true);
            }
        });
        
        deselectAllButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
		if (busy)
			return;
                setAllChecked(false);
            }
        });
	
	saveButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
		if (busy)
			return;
                saveFiles();
            }
        });
        
          cancelButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
		if (busy)
			return;
                close();
            }
        });
        
         helpButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                showHelp();
            }
        });

        
   }
  
    public void addNotify() {
	super.addNotify();
    }
  
    void thisWindowClosing(WindowEvent e) {
	// Close down and release resources
	close();
    }
    
    /**
     * Does nothing while busy; otherwise hides the dialog and disposes it, releasing its window
     * resources.
     */
    private void close() {
	if (busy) 
		return;

	this.setVisible(false);
	this.dispose();
    }
    
    /**
     * Page name handed to the frame's web help by showHelp.
     */
    public String getHelpWebPage() {
        return "optic_shuttle.htm";
    }
  
    /**
     * Adds one row of checkbox, original name and editable target name to filesPanel and records
     * the three in rowComponents at index row.
     */
    private void addFileRow (int row, String fileName, boolean isLastRow) {
        // Compensate for first row already being taken up with column names
        row = row + 1;
        
	// The checkbox text is the 1-based row number with padding, shown left of the box; the first
	// file reads "1".
	JCheckBox checkBox = new JCheckBox(Integer.toString(row)+"    ");
        checkBox.setHorizontalTextPosition(SwingConstants.LEFT);
	// Every file starts ticked, so Save with no changes keeps them all.
	checkBox.setSelected(true);
	checkBox.setBackground(filesPanel.getBackground());
        
        JLabel label = new JLabel(fileName);
	// The suggested target name is the listed name plus ".hobo"; the user may edit it before
	// saving.
	JTextField textField = new JTextField(fileName + "." + "hobo");
	
	// Calculate weight of bottom row of fields
	double dUnit = 0;
	if (isLastRow == true)
	    dUnit = 1;
        
	// Add components to panel
	filesPanel.add(checkBox, 
			 makeGridBagConstraints(0, row, 1, 1, 0, dUnit, 
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE,
				new Insets(margin, margin, margin, paddingB),
				0,0));
        filesPanel.add(label, 
			 makeGridBagConstraints(1, row, 1, 1, 0, dUnit, 
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE,
				new Insets(margin, paddingA, margin, paddingB),
				0,0));
	// Only the name field gets horizontal weight and fill, so it stretches with the dialog while
	// the other two columns keep their size.
	filesPanel.add(textField, 
			 makeGridBagConstraints(2, row, 1, 1, 1.0, dUnit, 
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(margin, paddingA, margin, margin),
				0,0));
	
	rowComponents[0][row - 1] = checkBox;
        rowComponents[1][row - 1] = label;
	rowComponents[2][row - 1] = textField;
        
    }
    
    /**
     * Moves each ticked file to the folder in directoryField under the name typed in its row, and
     * closes the dialog only when no move failed.
     */
    private void saveFiles() {
        String destinationFolder = directoryField.getText();
        File subfolder = new File(destinationFolder);
        
        // Make new folder if it does not exist
        if (subfolder.isDirectory() == false) {
            // mkdir creates only the last path level; if it fails the loop still runs, and each
            // move into the missing folder reports its own error.
            boolean success = subfolder.mkdir();
            if(success == false)
                onsetSystem.writeLoggingMessage("saveFiles: Error creating " + destinationFolder);
            else
                onsetSystem.writeLoggingMessage("saveFiles: Successfully created " + destinationFolder);
        }
        
        // Save all checked files
        boolean allSuccessful = true;
        
        // Loops over files.size() rows, reading the checkbox and name field at the same index as
        // the File in files.
        for (int i=0; i < rowCount; i++) {
            boolean checked = ((JCheckBox)rowComponents[0][i]).isSelected();
            if (checked) {
                String newFileName = ((JTextField)rowComponents[2][i]).getText();
                File originalFile = (File)files.get(i);
                
                // A null entry in files is skipped silently and does not clear allSuccessful.
                if (originalFile != null) {
                    // renameTo moves the file instead of copying it, so after success the file is
                    // gone from its first location.
                    boolean success = originalFile.renameTo(new File(destinationFolder + 
                            System.getProperty("file.separator") + 
                            newFileName));
                    
                    if (success == false) {
                        onsetSystem.writeLoggingMessage("saveFiles: Could not rename file " +
                                                         originalFile.getAbsolutePath());
                        // One error dialog appears per failed file, and the dialog stays open so
                        // the user can change the folder or names.
                        JOptionPane.showMessageDialog(this, 
                                                      UIMessageLibrary.getMessage(953),
                                                      UIMessageLibrary.getMessage(986),
                                                      JOptionPane.ERROR_MESSAGE);
                        allSuccessful = false;
                    }
                }
            }
        }
        
        if (allSuccessful)
            close();
    }

    /**
     * Creates startingDirectory if it is missing so the chooser can open inside it, then puts the
     * user's pick into directoryField; cancelling leaves the field as it was.
     */
    private void chooseFolder(String startingDirectory) 
    {        
        File subfolder = new File(startingDirectory);
        
        // Make new folder if it does not exist
        if (subfolder.isDirectory() == false) {
            boolean success = subfolder.mkdir();
            if(success == false)
                onsetSystem.writeLoggingMessage("Error creating " + startingDirectory);
            else
                onsetSystem.writeLoggingMessage("Successfully created " + startingDirectory);
        }
        
        // On macOS the native AWT FileDialog is used; elsewhere a Swing directory chooser.
        if (frame.m_bOnMac == true) 
        {
            FileDialog fileDialog = new FileDialog(frame, "Shuttle Files Location", FileDialog.SAVE);
            // Save mode; only the chosen directory is used
            fileDialog.setMode(FileDialog.SAVE);
            fileDialog.setVisible(true);
            
            // getFile is null when the user cancels; on confirm only the chosen directory is kept
            // and the typed file name is ignored.
            if (fileDialog.getFile() != null) {
                directoryField.setText(fileDialog.getDirectory());
            }
        }
        else 
        {
            JFileChooser fileChooser = new JFileChooser();
            
            fileChooser.setCurrentDirectory(new File(startingDirectory));
            fileChooser.setDialogTitle("Shuttle Files Location");
            // Restricts the selection to folders, so the returned path can be used as the save
            // directory as is.
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fileChooser.setApproveButtonText("Select");
            
            int approved = fileChooser.showOpenDialog(this);
            if (approved == JFileChooser.APPROVE_OPTION) {
                File selection = fileChooser.getSelectedFile();
                String newFolder = selection.getAbsolutePath();
                
                directoryField.setText(newFolder);
            }
        }
    }
    
    /**
     * Sets every row's checkbox to the given state; used by Select All (true) and Deselect All
     * (false).
     */
    private void setAllChecked(boolean checked)
    {
        for (int i=0; i < rowCount; i++) {
            ((JCheckBox)rowComponents[0][i]).setSelected(checked);
        }
    }
    
    private void showHelp()
    {
        frame.showWebHelp(getHelpWebPage());
    }
}
