/*
 * Provides a dialog that shows log text and lets the user change the logging level, switch USB
 * traffic logging, add a time stamp and save the text to a file. The constructor builds the
 * controls through initComponents and writes a header with the start time, the version and build,
 * and the Java version. showWindow makes the dialog visible and turns on debug console logging in
 * the OnsetSystem taken from the parent frame. Other code adds text through addEntry, which
 * appends on the event dispatch thread. Both the Close button and thisWindowClosing turn off USB
 * and debug console logging before disposing the dialog.
 */
package Milebex;

import RalreVan.OnsetSystem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class DebugConsole extends ODialog
  {

  JButton clearButton = new JButton("Clear");
  JButton closeButton = new JButton("Close");
  JButton timeStampButton = new JButton("Time Stamp");
  JButton dumpButton = new JButton("Dump to File...");
  JButton showHeaderButton = new JButton("Show Header");
  JComboBox levelComboBox;
  JCheckBox usbCheckBox =
    new JCheckBox("Show USB Traffic");
  JCheckBox debugOnStartupCheckBox =
    new JCheckBox("Run Debug Console When " +
                  Milebex.getApplicationName() + " Starts");
  JTextArea consoleArea = new JTextArea();
  JScrollPane scrollPane = new JScrollPane(consoleArea);

  /**
   * Set from the parent frame in the constructor; showWindow, thisWindowClosing and applyLogLevel
   * call through this field, while the other handlers go through parentFrame.getOnsetSystem().
   */
  OnsetSystem onsetSystem = null;

  /**
   * Construct the dialog.
   */
  public DebugConsole(MilebexFrame parent, boolean modal)
    {
    super(parent, (MilebexFrame) null,
          Milebex.getApplicationName() + " Debug Console", modal);
    onsetSystem = parent.getOnsetSystem();

    // Exceptions thrown while building the controls or writing the header are caught here and
    // dropped without any output.
    try
      {
      initComponents();
      pack();
      setLocation(new Point(20, 20));
      // No newline is added here, so the time stamp that follows lands on the same line as
      // "Console Begin: ".
      addEntry("Console Begin: ", false);
      addTimeStamp();

      String version =
        Milebex.getApplicationName() + " Version " +
        Milebex.getApplicationVersion();
      String fullVersion = null;
      // The descriptor depends on the parent's Mac flag; the line reads as name, " Version ",
      // version, descriptor, then " (Build n)".
      if (parent.m_bOnMac)
        fullVersion = version +
                      Milebex.getMacBuildDescriptor() + " (Build " +
                      Milebex.getBuildNumber() + ")";
      else
        fullVersion = version +
                      Milebex.getPCBuildDescriptor() + " (Build " +
                      Milebex.getBuildNumber() + ")";
      addEntry(fullVersion);
      addJavaVersion();
      }
    catch (Exception e)
      {
      }
    }

  /**
   * Shows the console and enables debug console logging.
   */
  public void showWindow()
    {
    this.setVisible(true);
    onsetSystem.enableDebugConsoleLogging();
    }

  /**
   * Component initialization.
   * throws java.lang.Exception
   */
  public void initComponents()  throws Exception
    {
    try
      {
      consoleArea.setLineWrap(true);
      consoleArea.setEditable(true);
      consoleArea.setBackground(Milebex.getApplicationColor());
      consoleArea.setForeground(Color.white);

      // Now build GUI
      Object[] levels = new Object [6];
      levels[0] = "0 - No messages";
      levels[1] = "1 - Severe only";
      levels[2] = "2 - Info and below";
      levels[3] = "3 - Nearly all";
      levels[4] = "4 - Everything except parsing";
      levels[5] = "5 - Everything";
      levelComboBox = new JComboBox(levels);

      // set it to the current value
      int logLevelInt = parentFrame.getOnsetSystem().getIntegerLogLevel();
      // Only levels 0 to 5 have entries; a stored level of 6 or more leaves the combo box on its
      // first entry, "0 - No messages", without changing the system level.
      if (logLevelInt < levels.length)
        {
			levelComboBox.setSelectedIndex(logLevelInt);
        }

      // Size the console relative to the screen
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();


      // pack sizes the scroll pane from its preferred size, 60% of the screen in each direction; a
      // 1920x1080 screen gives 1152x648.
      consoleArea.setRows(40);
      consoleArea.setColumns(80);
      scrollPane.setMaximumSize(
        new Dimension((int)(screenSize.width * .6),
                      (int)(screenSize.height * .6)));
      scrollPane.setPreferredSize(
        new Dimension((int)(screenSize.width * .6),
                      (int)(screenSize.height * .6)));
      // Shows the stored preference, falling back to PreferencesDialog.bDEBUG_ON_STARTUP, but the
      // box is disabled here and hidden at the end of this method.
      debugOnStartupCheckBox.setSelected(
        parentFrame.getPreferences().getBoolean("debug_on_startup",
                                   PreferencesDialog.bDEBUG_ON_STARTUP));
      debugOnStartupCheckBox.setEnabled(false);

      JPanel buttonPanel = new JPanel();
      buttonPanel.setBackground(null);
      buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));
      buttonPanel.add(new JLabel("Select Level:"));
      buttonPanel.add(levelComboBox);
      // The USB box always starts unchecked, so the first click calls enableUSBLogging.
      usbCheckBox.setSelected(false);
      buttonPanel.add(timeStampButton);
      buttonPanel.add(showHeaderButton);
      buttonPanel.add(dumpButton);
      buttonPanel.add(clearButton);
      buttonPanel.add(closeButton);

      JPanel checkButtonPanel = new JPanel();
      checkButtonPanel.setBackground(null);
      checkButtonPanel.setLayout(new BorderLayout(0, 0));
      checkButtonPanel.add(usbCheckBox, BorderLayout.WEST);
      checkButtonPanel.add(debugOnStartupCheckBox, BorderLayout.EAST);
      getContentPane().setLayout(new BorderLayout(0, 0));
      getContentPane().add(buttonPanel, BorderLayout.NORTH);
      getContentPane().add(checkButtonPanel, BorderLayout.CENTER);
      // The scroll pane sits in SOUTH and keeps its preferred height, while the check box row in
      // CENTER takes any extra space.
      getContentPane().add(scrollPane, BorderLayout.SOUTH);
      }
    catch (Exception e)
      {
      OSwingUtilities.printStackTrace(e, onsetSystem);
      }

    clearButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
          {
          jButtonClearActionPerformed(e);
          }
      });
    closeButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
          {
          jButtonCloseActionPerformed(e);
          }
      });
    timeStampButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
          {
          addTimeStamp();
          }
      });
    dumpButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
          {
          dumpToFile();
          }
      });
    showHeaderButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
          {
          dumpHeader();
          }
      });
    usbCheckBox.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
          {
          toggleUsbLogging();
          }
      });
    debugOnStartupCheckBox.addActionListener(new ActionListener()
     {
     public void actionPerformed(ActionEvent e)
       {
       saveStartupPref();
       }
     });
    // This listener is added after the initial setSelectedIndex call, so opening the console does
    // not call applyLogLevel; only a later change of selection does.
    levelComboBox.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
          {

          applyLogLevel();
          }
      });

    // Both controls keep their listeners but are hidden, so their handlers run only if they are
    // shown again.
    showHeaderButton.setVisible(false);
    debugOnStartupCheckBox.setVisible(false);
    }

  /**
   * Add Notify.
   */
  public void addNotify()
    {
    super.addNotify();
    }

  /**
   * Disables logging and closes the console.
   */
  void thisWindowClosing(WindowEvent evt)
    {
    // Disable the reading of USB messages.
    onsetSystem.disableUSBLogging();
    // USB logging is turned off before debug console logging, in the same order as
    // jButtonCloseActionPerformed.
    onsetSystem.disableDebugConsoleLogging();

    setVisible(false); // hide the Frame
    dispose();
    }

  /**
   * Adds a line to the console.
   */
  public void addEntry(String s)
    {
    addEntry(s, true);
    }

  /**
   * Adds text to the console, optionally followed by a newline.
   */
  public void addEntry(String s, boolean addRet)
    {
    if (addRet)
      s += "\n";

    // The text is copied into a final local because the anonymous Runnable can capture only final
    // variables.
    final String a = s;
    // Append on the event dispatch thread
    javax.swing.SwingUtilities.invokeLater(new Runnable()
    {
	    // invokeLater runs tasks in the order they were queued, so entries from one thread appear
	    // in the order they were added, even when addEntry is called off the event thread.
	    public void run()
      {
      consoleArea.append(a);
      // Moving the caret to the end of the document scrolls the area so the newest entry stays in
      // view.
      consoleArea.setCaretPosition(consoleArea.getDocument().getLength());
      }
    });
    }

  /**
   * Adds the current date and time to the console.
   */
  private void addTimeStamp()
    {
    Calendar calendar = Calendar.getInstance();
    // The text comes from the parent frame's MEDIUM date format; the Calendar only supplies the
    // current time in milliseconds.
    addEntry(parentFrame.getDateFormat(DateFormat.MEDIUM).format(
      new Date(calendar.getTimeInMillis())), true);
    }

  /**
   * Adds the Java version to the console.
   */
  private void addJavaVersion()
    {
    String version = System.getProperty("java.version");
    addEntry("Java Version: " + version, true);
    }

  private void dumpToFile()
    {
    // The text is captured before the save dialog opens, so entries added while the dialog is up
    // are not written.
    String text = consoleArea.getText();
    File fileToWriteTo = null;

    if (parentFrame.m_bOnMac)
      {
      // on mac use FileDialog
      FileDialog dialog = new FileDialog(parentFrame,
                                         "Save Contents of Console", FileDialog.SAVE);
      dialog.setVisible(true);
      if (dialog.getFile() != null)
        {
        // If the user cancels, getFile returns null, fileToWriteTo stays null and nothing is
        // written.
        fileToWriteTo =
          new File(dialog.getDirectory() + dialog.getFile());
        }
      }
    else
      {
      // on PC use JFileChooser
      JFileChooser fileChooser = new JFileChooser();
      fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);

      int returnVal = fileChooser.showSaveDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION)
        {
        String pathAndFilename = fileChooser.getSelectedFile().toString();

        fileToWriteTo = new File(pathAndFilename);
        }
      }

    try
      {
      // A null file means either dialog was cancelled; nothing is written and no message appears.
      if (fileToWriteTo != null)
        {
        // FileWriter uses the platform's default charset and replaces the contents of an existing
        // file.
        FileWriter writer = new FileWriter(fileToWriteTo);
        try
          {
          writer.write(text);
          }
        finally
          {
          // close runs even when write throws; an exception from either call reaches the catch
          // below, which shows an error dialog with its message.
          writer.close();
          }
        }
      }
    catch (Exception e)
      {
      // write errors are reported to the user
      JOptionPane.showMessageDialog(this,
                                    "Unable to save console contents: " + e.getMessage(),
                                    "Dump to File", JOptionPane.ERROR_MESSAGE);
      }
    }

  private void dumpHeader()
    {
    // When no logger is selected, the request becomes a console message instead of a header dump.
    if (parentFrame.m_OLogger == null)
      {
      addEntry("You must select a logger before you can view its header");
      return;
      }

    parentFrame.m_OLogger.dumpHeaderToConsole();
    }

  /**
   * Turn USB logging on or off.
   */
  private void toggleUsbLogging()
    {
    if (usbCheckBox.isSelected())
      {
      // Level.ALL lets USB messages of every level through.
      parentFrame.getOnsetSystem().enableUSBLogging(Level.ALL);
      }
    else
      parentFrame.getOnsetSystem().disableUSBLogging();
    }

  /**
   * Set log level.
   */
  private void applyLogLevel()
    {
    // The combo index equals the level number because the entries are listed in order from 0 to 5.
    int logLevelVal = levelComboBox.getSelectedIndex();
    onsetSystem.setIntegerLogLevel(logLevelVal);

    // Now set new Java-level message value
    switch (onsetSystem.getIntegerLogLevel())
      {
      case 0:
        onsetSystem.setLogMessageLevel(Level.OFF);
        break;
      case 1:
        onsetSystem.setLogMessageLevel(Level.SEVERE);
        break;
      case 2:
        onsetSystem.setLogMessageLevel(Level.INFO);
        break;
      case 3:
        onsetSystem.setLogMessageLevel(Level.FINE);
        break;
      case 4:
        onsetSystem.setLogMessageLevel(Level.FINER);
        break;
      case 5:
        onsetSystem.setLogMessageLevel(Level.FINEST);
        break;
      // A stored value outside 0 to 5 sets Level.ALL and stores integer level 4.
      default:
        onsetSystem.setLogMessageLevel(Level.ALL);
        onsetSystem.setIntegerLogLevel(4);
        break;
      }
    }

  /**
   * Save whether the user wants to run the debug console
   * when Milebex starts in the preferences.
   */
  private void saveStartupPref()
    {
    // Saved under "debug_on_startup", the same key initComponents reads to set the box.
    parentFrame.getPreferences().putBoolean("debug_on_startup",
                              debugOnStartupCheckBox.isSelected());
    }

  /**
   * Clears out the entries in the console.
   */
  public void jButtonClearActionPerformed(ActionEvent e)
    {
    // Only the text area is cleared; the logging settings are left as they are.
    consoleArea.setText("");
    }

  /**
   * Closes the console.
   */
  public void jButtonCloseActionPerformed(ActionEvent e)
    {
    // Runs the same shutdown steps as thisWindowClosing, but through parentFrame instead of the
    // onsetSystem field.
    parentFrame.getOnsetSystem().disableUSBLogging();
    parentFrame.getOnsetSystem().disableDebugConsoleLogging();
    setVisible(false); // hide the Frame
    dispose();
    }
  }
