package Milebex;

import Graphing.LGSeries;
import Graphing.LGTitle;
import Graphing.LSeriesMap;
import Graphing.PlotControl;
import Graphing.SeriesGroup;
import Graphing.ULGHelp;
import Graphing.ULGMarker;
import RalreVan.OChannel;
import RalreVan.ODataSet;
import RalreVan.ODevice;
import RalreVan.OException;
import RalreVan.OIO;
import RalreVan.OLogger;
import RalreVan.OLoggerHFGeneric;
import RalreVan.OLoggerOSER;
import RalreVan.OLoggerUFGeneric;
import RalreVan.OLoggerUF512;
import RalreVan.OLoggerUSB;
import RalreVan.OMeasurement;
import RalreVan.OMTemp_Thermistor;
import RalreVan.OMessageLibrary;
import RalreVan.OShuttle;
import RalreVan.OShuttle$OShuttleBank;
import RalreVan.OnsetSystem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The main window: the menu bar, the work area and the status bar with its progress bar. It
 * holds the system object, the user preferences and the lists of Data Assistants and
 * measurements, and it saves its place and size when the program quits.
 */
public class MilebexFrame extends JFrame
{
  // -------------------------------------------------------
  // Features of this build
  // -------------------------------------------------------
  /** Serial (OSER) devices are supported */
  public static boolean ENABLE_SERIAL = true;
  /** Network (TCP) devices are supported */
  public static boolean ENABLE_TCP = true;
  /** Measurements show their raw values */
  public static boolean ENABLE_RAW_MEASUREMENT_MODE = false;
  /** Pressure channels offer their raw values */
  public static boolean ENABLE_RAW_PRESSURE = false;

  // -------------------------------------------------------
  // Colors and images
  // -------------------------------------------------------
  public static Color PROGRESS_COLOR = new Color(0, 102, 204);
  public static Color EVEN_COLOR = Color.white;
  public static Color ODD_COLOR = new Color(237, 243, 254);

  public static String HELP_PNG = "Milebex/Images/newschenkcons/help.png";
  public static String HELP_HOVER_PNG = "Milebex/Images/newschenkcons/help-hover.png";
  public static String HELP_PRESSED_PNG = "Milebex/Images/newschenkcons/help-pressed.png";

  // -------------------------------------------------------
  // Members
  // -------------------------------------------------------
  /** The system object: platform, ports and logging */
  public OnsetSystem m_OSystem;

  /** The user preferences node of this edition */
  public Preferences m_UserPrefs;

  /** The "don't show me this again" choices of the dialogs */
  public Preferences m_DialogPrefs;

  public boolean m_bOnMac = isOnMac();

  /** Set when the window closes; ends the file request poller */
  public boolean m_bClosed = false;

  /** Set while a dialog or a device job must not be disturbed; holds back menus and file requests */
  public boolean m_bBlockAll = false;

  /** Installed Data Assistants (OProcessor) */
  public Vector m_oProcessorList = new Vector();

  /** Measurements loaded from plug-in jars */
  public Vector m_oMeasurementList = new Vector();

  /** Tools loaded from the Tools folder (OTool), in Tools menu order */
  public Vector m_oToolList = new Vector();

  /** The logger of the selected device, or null while none is selected */
  public OLogger m_OLogger;

  /** The selected device, or null while none is selected */
  public ODevice m_ODevice;

  /** Names the selected device in the status bar */
  JLabel m_DeviceLabel = new JLabel("No device selected.");

  /** The plot windows, shown in the work area */
  public OPlotManager m_PlotManager;

  /** Paper, orientation and margins chosen in Page Setup, for print preview and print */
  public PageFormat m_PageFormat = new PageFormat();

  /** Most data rows of one export file: a spreadsheet's 65536 rows less the header row */
  public static final int MAX_EXPORT_ROWS = 65535;

  /** The plot tool chosen last, by its PlotControl key (ARROW, ZOOM, HAND, CROSS, STATS) */
  int m_iPlotTool = PlotControl.ARROW;

  /** The plot tool buttons of the toolbar, by their PlotControl key */
  Hashtable m_htToolButtons = new Hashtable();
  JToolBar m_ToolBar = new JToolBar();

  /** How many plots have been named "Untitled" and a number so far */
  int m_iNumberOfUntitledPlots = 0;

  /** Set while a readout plot that was not saved to a file is open */
  boolean m_bSaveHoboFileEnabled = false;

  /** File > Save, enabled with setSaveHoboFileEnabled */
  JMenuItem m_SaveMenuItem;

  /** A progress dialog shown while a plot job runs, or null */
  public ProgressDialog m_ProgressDialog;

  public JLabel jLabelStatus = new JLabel();
  public JProgressBar m_bar = new JProgressBar();

  JPanel m_WorkPanel = new JPanel();
  JPanel m_StatusPanel = new JPanel();

  JMenuBar m_MenuBar = new JMenuBar();
  JMenu m_FileMenu = new JMenu("File");
  JMenu m_DeviceMenu = new JMenu("Device");
  JMenu m_HelpMenu = new JMenu("Help");
  JMenu m_PlotMenu = new JMenu("Plot");
  /** One item for each loaded tool; on the menu bar only when a tool was loaded */
  JMenu m_ToolsMenu = new JMenu("Tools");

  /** The tray labels of the loaded tools, left of the progress bar */
  JPanel m_TrayPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));

  /** The debug console opened last, or null; OnsetSystem shows its log messages in it */
  public DebugConsole m_DebugConsole;

  /**
   * Builds the main window. With bShowSplash the About splash is shown over it, blocking it
   * until clicked; the launcher shows its own splash and passes false.
   */
  public MilebexFrame(boolean bShowSplash)
    {
    m_UserPrefs = HOBOware.getPreferences();
    m_DialogPrefs = m_UserPrefs.node("dialogs");
    m_OSystem = new OnsetSystem(this);
    SystemServices.setMilebexFrame(this);

    setTitle(Milebex.getFullApplicationName());
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter()
      {
      public void windowClosing(WindowEvent e)
        {
        quit();
        }
      });

    initMenus();

    m_PlotManager = new OPlotManager(this);
    m_WorkPanel.setLayout(new BorderLayout());
    m_WorkPanel.add(m_PlotManager.getPlotContainer(), BorderLayout.CENTER);
    m_WorkPanel.setPreferredSize(new Dimension(800, 600));
    jLabelStatus.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
    m_bar.setForeground(PROGRESS_COLOR);
    m_StatusPanel.setLayout(new BorderLayout());
    m_StatusPanel.add(jLabelStatus, BorderLayout.CENTER);
    m_TrayPanel.add(m_bar);
    m_StatusPanel.add(m_TrayPanel, BorderLayout.EAST);
    m_DeviceLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 12));
    m_StatusPanel.add(m_DeviceLabel, BorderLayout.WEST);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(m_WorkPanel, BorderLayout.CENTER);
    getContentPane().add(m_StatusPanel, BorderLayout.SOUTH);
    initToolBar();
    getContentPane().add(m_ToolBar, BorderLayout.NORTH);
    // opened first, so it shows the loading of the plug-ins as well
    if (m_UserPrefs.getBoolean("debug_on_startup", PreferencesDialog.bDEBUG_ON_STARTUP))
      showDebugConsole();
    loadTools();
    loadProcessors();
    setReady();

    if (bShowSplash)
      new SplashDialog(this);
    }

  // -------------------------------------------------------
  // Menus
  // -------------------------------------------------------
  /**
   * Builds the menu bar. Each job adds its item with addMenuItem.
   */
  void initMenus()
    {
    addMenuItem(m_FileMenu, "Open...", new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        openFile();
        }
      });
    m_SaveMenuItem = addMenuItem(m_FileMenu, "Save", new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        savePlot(false);
        }
      });
    m_SaveMenuItem.setEnabled(m_bSaveHoboFileEnabled);
    addMenuItem(m_FileMenu, "Save As...", new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        savePlot(true);
        }
      });
    addMenuItem(m_FileMenu, "Show Header...", new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        ShowHeaderDialog dialog = new ShowHeaderDialog(MilebexFrame.this, "Show Header", true);
        dialog.initComponents();
        dialog.showWindow(false);
        }
      });
    addMenuItem(m_FileMenu, "Import Text...", new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        importTextFile();
        }
      });
    addMenuItem(m_FileMenu, "Export...", new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        exportPlot();
        }
      });
    addMenuItem(m_FileMenu, "Page Setup...", new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        m_PageFormat = PrinterJob.getPrinterJob().pageDialog(m_PageFormat);
        }
      });
    addMenuItem(m_FileMenu, "Print Preview...", new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        showPrintPreview();
        }
      });
    addMenuItem(m_FileMenu, "Print...", new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        printPlot();
        }
      });
    addMenuItem(m_FileMenu, "Preferences...", new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        PreferencesDialog dialog = new PreferencesDialog(MilebexFrame.this);
        dialog.initComponents(PreferencesDialog.GENERAL_PANE_INDEX, 0);
        dialog.showWindow(false);
        }
      });
    addMenuItem(m_FileMenu, "Exit", new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        quit();
        }
      });

    // each device job selects its logger first; deviceSelectedCallback runs it by this number
    addDeviceItem("Launch...", 0);
    addDeviceItem("Readout...", 1);
    addDeviceItem("Status...", 2);
    addDeviceItem("Stop...", 3);
    addDeviceItem("Select Device...", -1);
    addMenuItem(m_DeviceMenu, "Blink Device Light", new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        blinkDeviceLight();
        }
      });
    addDeviceItem("Shuttle Readout...", 6);
    addDeviceItem("Read/Write EEPROM...", 4);
    addDeviceItem("Force Offload...", -2);
    if (ENABLE_SERIAL)
      {
      addMenuItem(m_DeviceMenu, "Force Offload Station...", new ActionListener()
        {
        public void actionPerformed(ActionEvent e)
          {
          new ForceOffloadProgressDialog(MilebexFrame.this, true).initComponents();
          }
        });
      addMenuItem(m_DeviceMenu, "Remote Connection...", new ActionListener()
        {
        public void actionPerformed(ActionEvent e)
          {
          new RemoteConnectionDialog(MilebexFrame.this, true);
          }
        });
      }
    addDeviceItem("Update Firmware...", -3);
    if (ENABLE_SERIAL)
      addMenuItem(m_DeviceMenu, "Serial Port Scan...", new ActionListener()
        {
        public void actionPerformed(ActionEvent e)
          {
          SerialPortScanDialog scan = new SerialPortScanDialog(MilebexFrame.this, "Serial Port Scan", true);
          scan.initComponents();
          scan.showWindow(false);
          }
        });

    addMenuItem(m_PlotMenu, "Convert Units...", new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        convertPlotUnits();
        }
      });

    addMenuItem(m_HelpMenu, Milebex.getApplicationName() + " Help", new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        showWebHelp("index.htm");
        }
      });
    addMenuItem(m_HelpMenu, "Check for Updates...", new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        checkForUpdates(true);
        }
      });
    addMenuItem(m_HelpMenu, "Setup Assistant...", new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        showSetupAssistant();
        }
      });
    addMenuItem(m_HelpMenu, "About " + Milebex.getApplicationName(), new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        new SplashDialog(MilebexFrame.this);
        }
      });

    m_MenuBar.add(m_FileMenu);
    m_MenuBar.add(m_DeviceMenu);
    m_MenuBar.add(m_PlotMenu);
    // shown once a tool is loaded
    m_ToolsMenu.setVisible(false);
    m_MenuBar.add(m_ToolsMenu);
    // the Debug menu only when a "DbM" line of the properties file set DebugMenu
    if (System.getProperty("DebugMenu") != null)
      {
      JMenu debugMenu = new JMenu("Debug");
      addMenuItem(debugMenu, "Debug Console...", new ActionListener()
        {
        public void actionPerformed(ActionEvent e)
          {
          showDebugConsole();
          }
        });
      addMenuItem(debugMenu, "USB Command Console...", new ActionListener()
        {
        public void actionPerformed(ActionEvent e)
          {
          new USBCommandConsole(MilebexFrame.this, false).showWindow();
          }
        });
      addMenuItem(debugMenu, "OSER Command Console...", new ActionListener()
        {
        public void actionPerformed(ActionEvent e)
          {
          new OSERCommandConsole(MilebexFrame.this, false).showWindow();
          }
        });
      addMenuItem(debugMenu, "TCP Command Console...", new ActionListener()
        {
        public void actionPerformed(ActionEvent e)
          {
          new TCPCommandConsole(MilebexFrame.this, false).showWindow();
          }
        });
      addMenuItem(debugMenu, "Slider Test...", new ActionListener()
        {
        public void actionPerformed(ActionEvent e)
          {
          showSliderTest();
          }
        });
      m_MenuBar.add(debugMenu);
      }
    m_MenuBar.add(m_HelpMenu);
    setJMenuBar(m_MenuBar);
    }

  /**
   * A Device menu item whose job selects its logger first; deviceSelectedCallback then runs the
   * job by its number.
   */
  JMenuItem addDeviceItem(String strText, final int funcID)
    {
    return addMenuItem(m_DeviceMenu, strText, new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        selectLogger(funcID);
        }
      });
    }

  JMenuItem addMenuItem(JMenu menu, String strText, ActionListener listener)
    {
    JMenuItem item = new JMenuItem(strText);
    item.addActionListener(listener);
    menu.add(item);
    return item;
    }

  // -------------------------------------------------------
  // State
  // -------------------------------------------------------
  public static boolean isOnMac()
    {
    return OnsetSystem.getPlatform() == OnsetSystem.PLATFORM_MAC;
    }

  public OnsetSystem getOnsetSystem()
    {
    return m_OSystem;
    }

  public Preferences getPreferences()
    {
    return m_UserPrefs;
    }

  public OLogger getOLogger()
    {
    return m_OLogger;
    }

  public ODevice getODevice()
    {
    return m_ODevice;
    }

  // -------------------------------------------------------
  // Devices
  // -------------------------------------------------------
  /**
   * Lets the user choose the device for a device job: the Select Device dialog lists the
   * devices (or picks the only logger when there is nothing to ask), sets the device and its
   * logger and calls deviceSelectedCallback with funcID. With no device attached the user is
   * told so and nothing changes.
   */
  public void selectLogger(int funcID)
    {
    setAllBlocked(true);
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    jLabelStatus.setText("Looking for devices...");
    m_bar.setIndeterminate(true);
    SelectDeviceDialog2 dialog = new SelectDeviceDialog2(this, funcID, true);
    try
      {
      dialog.initComponents();
      // a device already chosen in initComponents needs no dialog
      if (dialog.m_DevID == -1)
        dialog.showWindow(false);
      }
    catch (OException oe)
      {
      JOptionPane.showMessageDialog(this, oe.getMessage(), "Select Device", JOptionPane.WARNING_MESSAGE);
      }
    catch (Exception e)
      {
      // initComponents found no device in the collection
      JOptionPane.showMessageDialog(this, OMessageLibrary.getMessage(OMessageLibrary.NO_DEVICES_ATTACHED), "Select Device",
          JOptionPane.WARNING_MESSAGE);
      if (m_ODevice == null)
        updateDeviceCallback("No device selected.");
      }
    killProgress(true);
    setAllBlocked(false);
    }

  /**
   * Makes the device the selected one and builds its logger: an object of the model class its
   * product ID names, set up from the header in the logger.
   * @return false, with the user told why, if there is no logger class for the device or the
   * logger does not answer; then no device is selected
   */
  public boolean setDeviceAndLogger(ODevice device)
    {
    if (m_OLogger != null)
      m_OLogger.closeLoggerConnection();
    m_ODevice = device;
    m_OLogger = null;
    String strError;
    try
      {
      Class loggerClass = OnsetSystem.getLoggerClass(device);
      if (loggerClass == null)
        throw new OException(2, 3004, OMessageLibrary.getMessage(3004));
      m_OLogger = (OLogger)loggerClass.getConstructor(OnsetSystem.class, ODevice.class).newInstance(m_OSystem, device);
      if (m_OLogger instanceof OLoggerUSB)
        ((OLoggerUSB)m_OLogger).extractLoggerHeader();
      else if (m_OLogger instanceof OLoggerOSER)
        ((OLoggerOSER)m_OLogger).extractLoggerHeader();
      return true;
      }
    catch (OException oe)
      {
      strError = oe.getMessage();
      }
    catch (Exception e)
      {
      OSwingUtilities.printStackTrace(e, m_OSystem);
      strError = OMessageLibrary.getMessage(3004);
      }
    if (m_OLogger != null)
      m_OLogger.closeLoggerConnection();
    m_OLogger = null;
    m_ODevice = null;
    updateDeviceCallback("No device selected.");
    JOptionPane.showMessageDialog(this, strError, "Select Device", JOptionPane.ERROR_MESSAGE);
    return false;
    }

  /**
   * Checks the selected logger before its job runs: there must be one, and not one with a bad
   * battery.
   */
  public boolean testVariousConditions()
    {
    if (m_OLogger == null)
      return false;
    if (m_ODevice.isBadBattery())
      {
      JOptionPane.showMessageDialog(this, OMessageLibrary.getMessage(3006), "Select Device", JOptionPane.ERROR_MESSAGE);
      return false;
      }
    return true;
    }

  /**
   * Runs device job funcID on the logger just selected.
   */
  public void deviceSelectedCallback(int funcID)
    {
    switch (funcID)
      {
      case -1:
        // select only: the status bar names the logger
        updateDeviceCallback(m_OLogger.getProductName() + ", S/N: " + m_OLogger.getSerialNumber());
        break;
      case 0:
        showLaunchDialog();
        break;
      case 1:
        readoutLogger();
        break;
      case 2:
        showStatusDialog();
        break;
      case 3:
        stopLogger();
        break;
      case 6:
        readoutShuttle();
        break;
      default:
        m_OSystem.writeLoggingMessage("No device job " + funcID);
        break;
      }
    }

  /**
   * Opens the launch dialog that fits the selected logger (function 0).
   */
  void showLaunchDialog()
    {
    LaunchDialog launchDialog = DialogFactory.createLaunchDialog(this, m_OLogger, true);
    if (launchDialog != null)
      {
      try
        {
        launchDialog.initComponents();
        launchDialog.showWindow(false);
        }
      catch (Exception e)
        {
        OSwingUtilities.printStackTrace(e, m_OSystem);
        launchDialog.dispose();
        }
      }
    }

  /**
   * Reads out the selected logger into a plot (function 1). A launched logger is stopped first
   * if the user chooses so; otherwise it goes on logging. A failed readout is reported once its
   * dialog has closed.
   */
  void readoutLogger()
    {
    boolean bStop = false;
    if (m_OLogger.readLoggerStatus() && m_OLogger.isLaunched())
      {
      String[] options = { "Stop", "Don't Stop", "Cancel" };
      int answer = JOptionPane.showOptionDialog(this, "The logger is logging. Do you want to stop it before the readout?\n"
          + "If it is not stopped, it goes on logging.", "Readout", JOptionPane.YES_NO_CANCEL_OPTION,
          JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
      if (answer != 0 && answer != 1)
        return;
      bStop = (answer == 0);
      }
    ReadoutDialog readoutDialog = new ReadoutDialog(this, true, bStop, false);
    try
      {
      readoutDialog.initComponents();
      readoutDialog.showWindow(false);
      }
    catch (Exception e)
      {
      OSwingUtilities.printStackTrace(e, m_OSystem);
      readoutDialog.dispose();
      }
    int iError = readoutDialog.getOMessenger().getErrorCode();
    if (iError != 0)
      JOptionPane.showMessageDialog(this, OMessageLibrary.getMessage(iError), "Readout Error", JOptionPane.ERROR_MESSAGE);
    }

  /**
   * Opens the status dialog that fits the selected logger (function 2); it refreshes itself
   * until it is closed.
   */
  void showStatusDialog()
    {
    StatusDialog statusDialog = DialogFactory.createStatusDialog(this, m_OLogger, true);
    if (statusDialog != null)
      {
      try
        {
        statusDialog.initComponents();
        statusDialog.startStatusLoop();
        statusDialog.showWindow(false);
        }
      catch (Exception e)
        {
        OSwingUtilities.printStackTrace(e, m_OSystem);
        statusDialog.dispose();
        }
      }
    }

  /**
   * Stops the selected logger once the user confirms (function 3); a logger that is not logging
   * is left as it is.
   */
  void stopLogger()
    {
    String strError = null;
    if (!m_OLogger.readLoggerStatus())
      strError = OMessageLibrary.getMessage(2082);
    else if (!m_OLogger.isLaunched())
      strError = OMessageLibrary.getMessage(2004);
    else if (JOptionPane.showConfirmDialog(this, "Stopping the logger ends its deployment. Stop the logger now?", "Stop",
        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
      return;
    else if (!m_OLogger.stopLogger())
      strError = OMessageLibrary.getMessage(2009);
    if (strError != null)
      {
      JOptionPane.showMessageDialog(this, strError, "Stop", JOptionPane.WARNING_MESSAGE);
      return;
      }
    JOptionPane.showMessageDialog(this, "The logger " + m_OLogger.getSerialNumber() + " has been stopped.", "Stop",
        JOptionPane.INFORMATION_MESSAGE);
    }

  /**
   * Shows how many devices the search has found so far.
   */
  public void updateDeviceCount(int iCount)
    {
    jLabelStatus.setText(iCount + (iCount == 1 ? " device found" : " devices found"));
    }

  /**
   * Names the selected device in the status bar.
   */
  public void updateDeviceCallback(String strDevice)
    {
    m_DeviceLabel.setText(strDevice);
    }

  /**
   * Stops the progress bar of a device job; with bReady the status bar says "Ready" again.
   */
  public void killProgress(boolean bReady)
    {
    m_bar.setIndeterminate(false);
    m_bar.setValue(0);
    if (bReady)
      setReady();
    }

  /**
   * Blinks the light of the selected device, selecting one first if none is.
   */
  void blinkDeviceLight()
    {
    if (m_ODevice == null)
      selectLogger(-1);
    if (m_ODevice == null)
      return;
    if (m_ODevice.isBlinkable())
      m_ODevice.blinkLogger(m_OSystem);
    else
      JOptionPane.showMessageDialog(this, "The light of the " + m_ODevice.getDescription() + " cannot be blinked.",
          "Blink Device Light", JOptionPane.INFORMATION_MESSAGE);
    }

  /**
   * The picture of a device in the device lists: a logger with its light, 24 pixels high, 48 if
   * bLarge.
   */
  public static Icon getDeviceImage(int iProductID, String strDescription, final boolean bLarge)
    {
    return new Icon()
      {
      public int getIconWidth()
        {
        return bLarge ? 48 : 24;
        }

      public int getIconHeight()
        {
        return bLarge ? 48 : 24;
        }

      public void paintIcon(Component c, Graphics g, int x, int y)
        {
        int iSize = getIconWidth();
        g.setColor(PROGRESS_COLOR);
        g.fillRoundRect(x + iSize / 4, y + 1, iSize / 2, iSize - 2, iSize / 6, iSize / 6);
        g.setColor(Color.green);
        g.fillOval(x + iSize / 2 - iSize / 12, y + iSize / 6, iSize / 6, iSize / 6);
        }
      };
    }

  /**
   * Shows the EEPROM of the device (function 4) in the EEPROM dialog, on a logger object of the
   * device's model; the dialog tells the user if the model has no calibration EEPROM.
   */
  public void showEEPROMDialog(ODevice device)
    {
    OLogger logger = null;
    try
      {
      Class loggerClass = OnsetSystem.getLoggerClass(device);
      if (loggerClass != null)
        logger = (OLogger)loggerClass.getConstructor(OnsetSystem.class, ODevice.class).newInstance(m_OSystem, device);
      }
    catch (Exception e)
      {
      OSwingUtilities.printStackTrace(e, m_OSystem);
      }
    if (logger == null)
      {
      JOptionPane.showMessageDialog(this, UIMessageLibrary.getMessage(826), "Logger Error", JOptionPane.ERROR_MESSAGE);
      return;
      }
    EEPROMDialog dialog = new EEPROMDialog(this, logger, true);
    if (!dialog.loggerInvalid)
      dialog.showWindow(false);
    logger.closeLoggerConnection();
    }

  /**
   * Reads out the whole memory of a USB logger that cannot be read out the normal way (function
   * -2): the readout dialog in force mode saves it as a ForceOffload.hobo file.
   */
  public void forceOffloadUSBLogger(ODevice device)
    {
    ReadoutDialog dialog = new ReadoutDialog(this, true, false, true);
    dialog.setODevice(device);
    try
      {
      dialog.initComponents();
      dialog.showWindow(false);
      }
    catch (Exception e)
      {
      OSwingUtilities.printStackTrace(e, m_OSystem);
      dialog.dispose();
      }
    }

  /**
   * Loads new firmware into a USB device (function -3): the user chooses the image, which is
   * written page by page and verified while a progress dialog shows how far it is.
   */
  public void updateUSBFirmware(ODevice device)
    {
    JFileChooser chooser = new JFileChooser(m_UserPrefs.get("firmware_directory", System.getProperty("user.home")));
    chooser.setDialogTitle("Choose Firmware Image");
    if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
      return;
    m_UserPrefs.put("firmware_directory", chooser.getCurrentDirectory().getPath());
    byte[] image;
    try
      {
      image = new OIO(m_OSystem).read(chooser.getSelectedFile().getPath());
      }
    catch (OException oe)
      {
      JOptionPane.showMessageDialog(this, oe.getMessage(), "Update Firmware", JOptionPane.ERROR_MESSAGE);
      return;
      }
    OLoggerUF512 shuttle = new OLoggerUF512(m_OSystem, device);
    ProgressDialog progress = new ProgressDialog(this, "Update Firmware", true);
    progress.initComponents();
    progress.setDescription("Writing " + chooser.getSelectedFile().getName() + " to the " + device.getDescription());
    progress.setStatus("Do not unplug the device.");
    shuttle.updateFirmware(progress.getOMessenger(), image);
    progress.startThreadAndShow();
    shuttle.closeLoggerConnection();
    if (progress.getOMessenger().getErrorCode() == 0)
      JOptionPane.showMessageDialog(this, "The firmware was written and verified; the device restarts with it.", "Update Firmware",
          JOptionPane.INFORMATION_MESSAGE);
    }

  /**
   * Shuttle readout (function 6): lists the readouts on the shuttle, reads out the chosen ones
   * (or the whole memory at once) into temporary files and lets the user save them as .hobo
   * files.
   */
  void readoutShuttle()
    {
    if (!(m_OLogger instanceof OShuttle))
      {
      JOptionPane.showMessageDialog(this, OMessageLibrary.getMessage(1014), "Shuttle Readout", JOptionPane.WARNING_MESSAGE);
      return;
      }
    OShuttle shuttle = (OShuttle)m_OLogger;
    ProgressDialog progress = newShuttleProgress("Reading the list of files on the shuttle");
    shuttle.readShuttleFiles(progress.getOMessenger());
    progress.startThreadAndShow();
    if (progress.getOMessenger().getErrorCode() != 0 || progress.getOMessenger().getWorkerQuit())
      return;
    ArrayList banks = shuttle.m_shuttleBanks;
    if (banks.isEmpty())
      {
      JOptionPane.showMessageDialog(this, "There are no files on the shuttle.", "Shuttle Readout", JOptionPane.INFORMATION_MESSAGE);
      return;
      }

    // one or more of the files, or the whole memory at once
    Vector names = new Vector();
    for (int i = 0; i < banks.size(); i++)
      {
      String strDescription = ((OShuttle$OShuttleBank)banks.get(i)).getDescription();
      names.add(strDescription.length() > 0 ? strDescription : "Shuttle File " + (i + 1));
      }
    JList list = new JList(names);
    list.setSelectionInterval(0, names.size() - 1);
    Object[] options = {"Read Out Selected", "Read Out All", "Cancel"};
    int iChoice = JOptionPane.showOptionDialog(this, new Object[] {"Files on the shuttle:", new JScrollPane(list)}, "Shuttle Readout",
        JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
    if (iChoice != 0 && iChoice != 1)
      return;

    ArrayList files = new ArrayList(), fileNames = new ArrayList();
    try
      {
      if (iChoice == 1)
        {
        progress = newShuttleProgress("Reading out the whole shuttle memory");
        File[] bulkFiles = shuttle.readoutAll(progress.getOMessenger());
        progress.startThreadAndShow();
        if (progress.getOMessenger().getErrorCode() != 0 || progress.getOMessenger().getWorkerQuit())
          return;
        for (int i = 0; i < banks.size(); i++)
          {
          File file = File.createTempFile("Onset", null);
          file.deleteOnExit();
          shuttle.extractBank(bulkFiles, (OShuttle$OShuttleBank)banks.get(i), file);
          files.add(file);
          fileNames.add(names.get(i));
          }
        }
      else
        {
        int[] selected = list.getSelectedIndices();
        for (int i = 0; i < selected.length; i++)
          {
          OShuttle$OShuttleBank bank = (OShuttle$OShuttleBank)banks.get(selected[i]);
          File file = File.createTempFile("Onset", null);
          file.deleteOnExit();
          progress = newShuttleProgress("Reading out " + names.get(selected[i]) + " (" + (i + 1) + " of " + selected.length + ")");
          shuttle.readoutBank(progress.getOMessenger(), file, bank);
          progress.startThreadAndShow();
          if (progress.getOMessenger().getWorkerQuit())
            return;
          if (progress.getOMessenger().getErrorCode() != 0)
            {
            if (progress.getOMessenger().getErrorCode() == 2103 && JOptionPane.showConfirmDialog(this, "Retry the readout of "
                + names.get(selected[i]) + "?", "Shuttle Readout", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
              i--;
            continue;
            }
          OShuttle.trimBankFile(file, bank);
          files.add(file);
          fileNames.add(names.get(selected[i]));
          }
        }
      }
    catch (IOException e)
      {
      OSwingUtilities.printStackTrace(e, m_OSystem);
      JOptionPane.showMessageDialog(this, OMessageLibrary.getMessage(2017), "Shuttle Readout", JOptionPane.ERROR_MESSAGE);
      return;
      }
    if (files.isEmpty())
      return;
    OpShuttleSaveDialog dialog = new OpShuttleSaveDialog(this, "Save Shuttle Files", files, fileNames, true);
    try
      {
      dialog.initComponents();
      dialog.showWindow(false);
      }
    catch (Exception e)
      {
      OSwingUtilities.printStackTrace(e, m_OSystem);
      }
    }

  ProgressDialog newShuttleProgress(String strDescription)
    {
    ProgressDialog progress = new ProgressDialog(this, "Shuttle Readout", true);
    progress.initComponents();
    progress.setDescription(strDescription);
    return progress;
    }

  /**
   * The group that launch, status and readout workers run in.
   */
  public ThreadGroup getThreadGroup()
    {
    return Thread.currentThread().getThreadGroup();
    }

  public OPlotManager getPlotManager()
    {
    return m_PlotManager;
    }

  /**
   * Makes the tool of the given PlotControl key the current plot tool and shows it pressed in
   * the toolbar; a plot brought to the front takes it.
   */
  public void selectPlotTool(int iTool)
    {
    m_iPlotTool = iTool;
    JToggleButton button = (JToggleButton)m_htToolButtons.get(Integer.valueOf(iTool));
    if (button != null)
      button.setSelected(true);
    }

  /**
   * The plot tool buttons: arrow, zoom, hand, crosshair and, but in the Lite edition,
   * statistics. A button works as the tool's key does on the front plot.
   */
  void initToolBar()
    {
    ButtonGroup group = new ButtonGroup();
    addToolButton(group, "Arrow", PlotControl.ARROW, "Select and format parts of the plot (A)");
    addToolButton(group, "Zoom", PlotControl.ZOOM, "Zoom in with a click or a box; right click zooms out (Z)");
    addToolButton(group, "Hand", PlotControl.HAND, "Drag the plot (H)");
    addToolButton(group, "Crosshair", PlotControl.CROSS, "Read the time and values at a point (C)");
    if (!Milebex.isLiteVersion())
      addToolButton(group, "Statistics", PlotControl.STATS, "Statistics of a time range (S)");
    m_ToolBar.setFloatable(false);
    selectPlotTool(m_iPlotTool);
    }

  void addToolButton(ButtonGroup group, String strText, final int iTool, String strToolTip)
    {
    JToggleButton button = new JToggleButton(strText);
    button.setToolTipText(strToolTip);
    button.setFocusable(false);
    button.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        PlotControl plot = m_PlotManager.getTopMostPlot();
        if (plot != null)
          plot.handleKeyEvent(iTool, 0);
        else
          selectPlotTool(iTool);
        }
      });
    group.add(button);
    m_ToolBar.add(button);
    m_htToolButtons.put(Integer.valueOf(iTool), button);
    }

  /**
   * Debug > Slider Test: the two slider panels of the test dialog on a temperature channel, in
   * the units of the preferences.
   */
  void showSliderTest()
    {
    OMeasurement temp = new OMTemp_Thermistor();
    temp.setUnitIndex(getUnitsPreference() ? temp.getPrefUSUnitIndex() : temp.getPrefSIUnitIndex());
    OChannel channel = new OChannel();
    channel.setObjMeasurement(temp);
    channel.setLongDescription(temp.getLongProp());
    TestSliderPanelDialog dialog = new TestSliderPanelDialog(this, "Slider Test", true);
    dialog.initComponents(channel);
    dialog.showWindow(false);
    }

  /**
   * Plot > Convert Units: new units for all series of the front plot at once.
   */
  void convertPlotUnits()
    {
    PlotControl plot = m_PlotManager.getTopMostPlot();
    if (plot == null)
      return;
    OConversionDialog dialog = new OConversionDialog(this, plot, "Convert Units", true);
    try
      {
      dialog.initComponents();
      }
    catch (Exception e)
      {
      OSwingUtilities.printStackTrace(e, m_OSystem);
      return;
      }
    dialog.showWindow(false);
    if (!dialog.getOKClicked())
      return;
    int[] units = dialog.getSelectedUnits();
    ArrayList vSeries = plot.plotViewState.view.GetSeriesGroup().getAllSeries();
    m_PlotManager.setPlotContainerVisible(false);
    for (int i = 0, index = 0; i < vSeries.size(); i++)
      {
      LGSeries series = (LGSeries)vSeries.get(i);
      // the dialog lists the series that are not events; one without units has no choice
      if (series.m_HOBOseries.getEvent() || series.GetUnitOptions() == null)
        continue;
      ArrayList others = (ArrayList)vSeries.clone();
      others.remove(series);
      m_PlotManager.changeUnitsInSeries(series, units[index++], plot.plotViewState.view, others);
      }
    plot.RestorePlot();
    m_PlotManager.regeneratePointsTable(vSeries, plot);
    m_PlotManager.regenerateDetailsNodes(vSeries);
    m_PlotManager.regenerateStatsPane(plot);
    m_PlotManager.setPlotContainerVisible(true);
    plot.REFRESH();
    }

  /**
   * True for US units, false for SI, as chosen in the Setup Assistant or the preferences.
   */
  public boolean getUnitsPreference()
    {
    return m_UserPrefs.getBoolean("us_units", true);
    }

  /**
   * Blocks or frees the menus and the handling of file requests from other starts.
   */
  public void setAllBlocked(boolean bBlock)
    {
    m_bBlockAll = bBlock;
    for (int i = 0; i < m_MenuBar.getMenuCount(); i++)
      m_MenuBar.getMenu(i).setEnabled(!bBlock);
    }

  /**
   * Shows "Ready" in the status bar and the normal cursor.
   */
  public void setReady()
    {
    jLabelStatus.setText("Ready");
    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

  /**
   * Date and time format of the points table, exports and dialogs, from the year and clock
   * formats of the general preferences. The SHORT style leaves the seconds out.
   */
  public SimpleDateFormat getDateFormat(int style)
    {
    Preferences generalPrefs = m_UserPrefs.node(PreferencesDialog.GENERAL);
    return new SimpleDateFormat(ULGMarker.DatePattern(generalPrefs.getInt("year_format", 0)) + " "
        + ULGMarker.TimePattern(generalPrefs.getInt("time_format", 0), style != DateFormat.SHORT));
    }

  /**
   * Path of the named folder in the application folder, made if missing.
   */
  public String getAppFolderPath(String strFolder)
    {
    File folder = new File(System.getProperty("user.dir"), strFolder);
    if (!folder.exists())
      folder.mkdirs();
    return folder.getPath();
    }

  // -------------------------------------------------------
  // Start
  // -------------------------------------------------------
  /**
   * The update check at start.
   */
  public void initUpdateCheck()
    {
    checkForUpdates(false);
    }

  /**
   * Asks the address in the UpdateURL system property for the update information, with this
   * version and the update query names of the loaded tools and Data Assistants, e.g.
   * "...?version=2.2.1&names=ToolA,Barometric". The answer is a properties text: version, header,
   * update_url and, if it differs, more_info_url. When its version is newer than this one the
   * update dialog shows. The asking runs in its own thread; a failure is logged, and told to the
   * user only when the check was asked for from the Help menu (bAsked).
   */
  void checkForUpdates(final boolean bAsked)
    {
    String strAddress = System.getProperty("UpdateURL");
    if (strAddress == null)
      {
      m_OSystem.writeLoggingMessage("No update check: the system property UpdateURL is not set");
      if (bAsked)
        JOptionPane.showMessageDialog(this, "No update address is set.", UIMessageLibrary.getMessage(806), JOptionPane.WARNING_MESSAGE);
      return;
      }
    String strNames = "";
    for (int i = 0; i < m_oToolList.size(); i++)
      {
      String strName = ((OTool)m_oToolList.get(i)).getUpdateQueryName();
      if (strName != null)
        strNames += (strNames.equals("") ? "" : ",") + strName;
      }
    for (int i = 0; i < m_oProcessorList.size(); i++)
      {
      String strName = ((OProcessor)m_oProcessorList.get(i)).getUpdateQueryName();
      if (strName != null && !strName.equals(OProcessor.UPDATE_NAME_ERROR))
        strNames += (strNames.equals("") ? "" : ",") + strName;
      }
    final String strQuery;
    try
      {
      strQuery = strAddress + (strAddress.indexOf('?') == -1 ? "?" : "&") + "version="
        + URLEncoder.encode(Milebex.getApplicationVersion(), "UTF-8") + "&names=" + URLEncoder.encode(strNames, "UTF-8");
      }
    catch (UnsupportedEncodingException e)
      {
      OSwingUtilities.printStackTrace(e, m_OSystem);
      return;
      }

    new Thread(new Runnable()
      {
      public void run()
        {
        final Properties info = new Properties();
        String strFailure = null;
        try
          {
          URLConnection connection = new URL(strQuery).openConnection();
          connection.setConnectTimeout(10000);
          connection.setReadTimeout(10000);
          InputStream in = connection.getInputStream();
          try
            {
            info.load(in);
            }
          finally
            {
            in.close();
            }
          if (info.getProperty("version") == null || info.getProperty("update_url") == null)
            strFailure = "no version or update_url in the answer";
          }
        catch (Exception e)
          {
          strFailure = e.toString();
          }
        final String strError = strFailure;
        SwingUtilities.invokeLater(new Runnable()
          {
          public void run()
            {
            showUpdate(strQuery, info, strError, bAsked);
            }
          });
        }
      }, "Update check").start();
    }

  /**
   * Shows the update dialog when the update information names a newer version than this one.
   */
  void showUpdate(String strQuery, Properties info, String strError, boolean bAsked)
    {
    if (strError != null)
      {
      m_OSystem.writeLoggingMessage("Update check at " + strQuery + " failed: " + strError);
      if (bAsked)
        JOptionPane.showMessageDialog(this, "The update information could not be read.", UIMessageLibrary.getMessage(806), JOptionPane.WARNING_MESSAGE);
      return;
      }
    String strVersion = info.getProperty("version").trim();
    m_OSystem.writeLoggingMessage("Newest version: " + strVersion + ", this version: " + Milebex.getApplicationVersion());
    // versions compare part by part: "2.10" is newer than "2.9.1"
    int iCompare;
    try
      {
      iCompare = compareVersions(strVersion, Milebex.getApplicationVersion());
      }
    catch (NumberFormatException e)
      {
      m_OSystem.writeLoggingMessage("Update check at " + strQuery + " failed: bad version " + strVersion);
      return;
      }
    if (iCompare > 0)
      {
      MilebexFrame$OUpdateDialog dialog = new MilebexFrame$OUpdateDialog(this, this, info.getProperty("update_url"), info.getProperty("more_info_url"),
          info.getProperty("header", Milebex.getApplicationName() + " " + strVersion + " is available."), null);
      dialog.initComponents();
      dialog.showWindow(false);
      }
    else if (bAsked)
      JOptionPane.showMessageDialog(this, "This is the newest version of " + Milebex.getApplicationName() + ".", UIMessageLibrary.getMessage(806),
          JOptionPane.INFORMATION_MESSAGE);
    }

  /**
   * Compares two dotted versions part by part, a missing part counting as 0: below 0 if strA is
   * older, 0 if equal, above 0 if newer.
   */
  static int compareVersions(String strA, String strB)
    {
    String[] a = strA.trim().split("\\."), b = strB.trim().split("\\.");
    for (int i = 0; i < Math.max(a.length, b.length); i++)
      {
      int iA = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
      int iB = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
      if (iA != iB)
        return iA < iB ? -1 : 1;
      }
    return 0;
    }

  /**
   * Shows the debug console, or brings the open one to the front. Closing its window ends its
   * logging.
   */
  void showDebugConsole()
    {
    if (m_DebugConsole != null && m_DebugConsole.isShowing())
      {
      m_DebugConsole.toFront();
      return;
      }
    final DebugConsole console = new DebugConsole(this, false);
    console.addWindowListener(new WindowAdapter()
      {
      public void windowClosing(WindowEvent e)
        {
        console.thisWindowClosing(e);
        }
      });
    m_DebugConsole = console;
    console.showWindow();
    }

  /**
   * Loads each tool jar of the Tools folder (see OTool): its item goes on the Tools menu, its
   * preferences panel into the preferences and its tray label left of the progress bar.
   */
  void loadTools()
    {
    File[] files = new File(getAppFolderPath("Tools")).listFiles();
    if (files == null)
      return;
    Arrays.sort(files);
    for (int i = 0; i < files.length; i++)
      {
      if (!files[i].getName().toLowerCase().endsWith(".jar"))
        continue;
      final OTool tool = OTool.createAndValidateTool(files[i], this);
      if (tool == null)
        continue;
      tool.setParentFrame(this);
      tool.setToolsMenuIndex(m_ToolsMenu.getItemCount());
      Object menuItem = tool.getToolsMenu();
      if (menuItem instanceof JMenuItem)
        {
        ((JMenuItem)menuItem).addActionListener(new ActionListener()
          {
          public void actionPerformed(ActionEvent e)
            {
            tool.loadTool(new Object[] {MilebexFrame.this});
            }
          });
        m_ToolsMenu.add((JMenuItem)menuItem);
        }
      PreferencesDialog.addTool(tool);
      if (tool.hasToolTrayPresence())
        {
        JLabel trayLabel = new JLabel();
        tool.setToolTrayLabel(trayLabel);
        m_TrayPanel.add(trayLabel, m_TrayPanel.getComponentCount() - 1);
        }
      m_oToolList.add(tool);
      }
    m_ToolsMenu.setVisible(m_ToolsMenu.getItemCount() > 0);
    }

  /**
   * Loads the Data Assistants of the Processors folder into m_oProcessorList, as the Setup
   * Assistant's "Load New Data Assistant..." takes them from one jar: each top-level class that
   * is an OProcessor this version supports, and each OMeasurement into m_oMeasurementList.
   */
  void loadProcessors()
    {
    File[] files = new File(getAppFolderPath("Processors")).listFiles();
    if (files == null)
      return;
    Arrays.sort(files);
    for (int i = 0; i < files.length; i++)
      {
      if (!files[i].getName().toLowerCase().endsWith(".jar"))
        continue;
      try
        {
        URLClassLoader loader = new URLClassLoader(new URL[] {files[i].toURI().toURL()});
        JarFile jar = new JarFile(files[i]);
        try
          {
        Enumeration entries = jar.entries();
        while (entries.hasMoreElements())
          {
          String strEntry = ((JarEntry)entries.nextElement()).getName();
          if (!strEntry.endsWith(".class") || strEntry.indexOf("$") != -1)
            continue;
          String strClass = strEntry.substring(0, strEntry.length() - ".class".length()).replace('/', '.');
          Object objProcBean;
          try
            {
            objProcBean = loader.loadClass(strClass).newInstance();
            }
          catch (Throwable t)
            {
            m_OSystem.writeLoggingMessage("Class " + strClass + " could not be made: " + t);
            continue;
            }
          if (objProcBean instanceof OProcessor)
            {
            if (((OProcessor)objProcBean).isSupported(Milebex.getApplicationVersionAsInt()))
              m_oProcessorList.add(objProcBean);
            else
              m_OSystem.writeLoggingMessage("OProcessor version issue, " + strClass + " ignored");
            }
          else if (objProcBean instanceof OMeasurement)
            m_oMeasurementList.add(objProcBean);
          }
          }
        finally
          {
          jar.close();
          }
        }
      catch (Exception e)
        {
        m_OSystem.writeLoggingMessage("Could not read the Data Assistant jar " + files[i].getPath());
        OSwingUtilities.printStackTrace(e, m_OSystem);
        }
      }
    }

  /**
   * Opens the Setup Assistant on the first start. It opens after the start is finished, so the
   * splash is gone by then.
   */
  public void runSetupAssistant()
    {
    if (m_UserPrefs.getBoolean("setup_assistant_run", false))
      return;
    m_UserPrefs.putBoolean("setup_assistant_run", true);
    SwingUtilities.invokeLater(new Runnable()
      {
      public void run()
        {
        showSetupAssistant();
        }
      });
    }

  void showSetupAssistant()
    {
    SetupAssistant assistant = new SetupAssistant(this, Milebex.getApplicationName() + " Setup Assistant", true);
    assistant.setVisible(true);
    }

  /**
   * File > Open: the user picks a data file (.hobo, .dtf) or a project file (.hproj), which
   * opens as handleOpenFilePC opens it.
   */
  void openFile()
    {
    JFileChooser chooser = new JFileChooser(getPreferences().get("data_directory", PreferencesDialog.strDATA_DIRECTORY));
    chooser.setDialogTitle("Open");
    chooser.setFileFilter(new HoboFileFilter(new String[] {"hobo", "dtf", "hproj"}, ".hobo, .dtf and .hproj Files"));
    if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
      return;
    getPreferences().put("data_directory", chooser.getCurrentDirectory().getPath() + File.separator);
    String strFile = chooser.getSelectedFile().getPath();
    handleOpenFilePC(strFile, strFile.toLowerCase().endsWith(".hproj") ? 4 : 0);
    }

  /**
   * Opens a data file (iType 0: a .hobo file of a USB logger, a .dtf file of a station) or a
   * project file (iType 4, .hproj; see HOBOViewX for the layout), named on the command line,
   * handed over by a second start or chosen in File > Open. The image is read out by the logger
   * class its header names and plotted with the view saved with it, or, if none was, as a
   * readout is. A file that is neither is refused with a message.
   */
  public void handleOpenFilePC(final String strFile, final int iType)
    {
    // the requests of other starts come from the poller's thread
    if (!SwingUtilities.isEventDispatchThread())
      {
      SwingUtilities.invokeLater(new Runnable()
        {
        public void run()
          {
          handleOpenFilePC(strFile, iType);
          }
        });
      return;
      }
    m_OSystem.writeLoggingMessage("Open file request: " + strFile + " (type " + iType + ")");
    boolean bSerial = strFile.toLowerCase().matches(".*\\.dt[^.]*$");
    String strError;
    try
      {
      byte[] byFile = new OIO(m_OSystem).read(strFile);
      byte[] byImage = Arrays.copyOf(byFile, HOBOViewX.getImageLength(byFile));
      String strView = HOBOViewX.getViewXML(byFile);
      ODataSet ds;
      if (iType == 4)
        {
        // a project holds its view alone
        if (strView == null || byImage.length > 0)
          throw new OException(2, 3008, OMessageLibrary.getMessage(3008));
        ds = new ODataSet();
        }
      else
        ds = readDataFile(byImage, bSerial).getDataSet();
      if (strView == null)
        m_PlotManager.addPlotControl(ds, null, strFile, null, bSerial ? 5 : 0, getPreferences().getInt("plot_after_readout", 0) == 1);
      else
        {
        HOBOViewX.fromXML(strView);
        restoreView(m_PlotManager.addPlotControl(ds, null, strFile, null, bSerial ? 5 : iType, true), strView);
        }
      jLabelStatus.setText("Opened " + strFile);
      setSaveHoboFileEnabled(true);
      return;
      }
    catch (OException oe)
      {
      strError = oe.getMessage();
      }
    catch (Exception e)
      {
      OSwingUtilities.printStackTrace(e, m_OSystem);
      strError = e.toString();
      }
    JOptionPane.showMessageDialog(this, "The file " + strFile + " could not be opened.\n" + strError, "Open File",
        JOptionPane.ERROR_MESSAGE);
    }

  /**
   * Reads out the logger image of a data file: its header is read by the generic logger of its
   * kind (OLoggerUFGeneric for USB loggers, OLoggerHFGeneric for stations), then a logger object
   * of the model the header names reads the image into its data set.
   * @return the logger object, whose getDataSet() holds the data
   * @throws OException if the image holds no header, no model this program knows or no data
   */
  public OLogger readDataFile(byte[] byImage, boolean bSerial) throws OException
    {
    ODevice device = new ODevice("999", bSerial ? 0 : 2);
    OLogger logger = bSerial ? (OLogger)new OLoggerHFGeneric(m_OSystem, device) : new OLoggerUFGeneric(m_OSystem, device);
    logger.getLoggerInfo(byImage);
    device.setPID(logger.getProductID());
    Class loggerClass = OnsetSystem.getLoggerClass(device);
    if (loggerClass == null)
      throw new OException(2, 3004, OMessageLibrary.getMessage(3004));
    try
      {
      logger = (OLogger)loggerClass.getConstructor(OnsetSystem.class, ODevice.class).newInstance(m_OSystem, device);
      }
    catch (Exception e)
      {
      OSwingUtilities.printStackTrace(e, m_OSystem);
      throw new OException(2, 3004, OMessageLibrary.getMessage(3004));
      }
    if (!logger.readoutLogger(byImage))
      throw new OException(2, logger.getLastStatus(), OMessageLibrary.getMessage(logger.getLastStatus()));
    return logger;
    }

  /**
   * Puts a saved view in place of the plot's view: series, axes, labels, title and legend as
   * they were saved. Each series gets back the unit choices of its measurement.
   */
  void restoreView(PlotControl plot, String strView)
    {
    plot.BuildView(strView);
    ArrayList vSeries = plot.plotViewState.view.GetSeriesGroup().getAllSeries();
    for (int i = 0; i < vSeries.size(); i++)
      {
      LGSeries series = (LGSeries)vSeries.get(i);
      try
        {
        OMeasurement m = (OMeasurement)Class.forName(series.m_HOBOseries.getOMName()).getDeclaredConstructor().newInstance();
        series.SetUnitOptions(m.getUnitOptions());
        series.setCurrentUnitIndex(Math.max(0, Arrays.asList(m.getUnitOptions()).indexOf(series.getUnitName())));
        }
      catch (Exception e)
        {
        // events and series without a measurement keep their unit, with no other to choose
        }
      }
    m_PlotManager.regeneratePointsTable(vSeries, plot);
    m_PlotManager.regenerateDetailsNodes(vSeries);
    plot.REFRESH();
    }

  /**
   * File > Save (bSaveAs false) and Save As: writes the plot in front with its view. The logger
   * image comes from the temporary file of a readout not saved yet or from the file the plot
   * was opened from or saved to (its name); a plot without one, such as imported text, is saved
   * as a project file. Save writes over the plot's own file; Save As, or Save of a plot without
   * a file, asks where to save.
   */
  void savePlot(boolean bSaveAs)
    {
    PlotControl plot = m_PlotManager.getTopMostPlot();
    if (plot == null)
      return;
    String strTitle = plot.getPlotDescription() == null ? "Untitled" : plot.getPlotDescription();
    String strSource = plot.getTempFileName();
    boolean bOwnFile = strSource == null && new File(strTitle).isFile();
    if (bOwnFile)
      strSource = strTitle;
    try
      {
      byte[] byImage = new byte[0];
      if (strSource != null)
        {
        byte[] byFile = new OIO(m_OSystem).read(strSource);
        byImage = Arrays.copyOf(byFile, HOBOViewX.getImageLength(byFile));
        }
      String strExt = byImage.length == 0 ? "hproj" : plot.getTempFileNameType() == 5 ? "dtf" : "hobo";
      String strFile = (bOwnFile && !bSaveAs) ? strSource : null;
      if (strFile == null)
        {
        String strDirectory = getPreferences().get("data_directory", PreferencesDialog.strDATA_DIRECTORY);
        String strName = new File(strTitle.replaceAll("\\*$", "")).getName().replaceAll("\\.(hobo|dtf|hproj)$", "");
        strFile = OSwingUtilities.saveFile(this, strDirectory, OSwingUtilities.findUniqueFilename(strDirectory, strName + "." + strExt), strExt, true);
        if (strFile == null)
          return;
        }
      byte[] byFile = plot.createHOBOViewX().toFileBytes(byImage, byImage.length);
      new OIO(m_OSystem).write(strFile, byFile, byFile.length);
      plot.setHoboFileSaved();
      plot.renamePlot(strFile, m_PlotManager.getFocusedIndex());
      jLabelStatus.setText("File Saved: " + strFile);
      }
    catch (OException oe)
      {
      JOptionPane.showMessageDialog(this, oe.getMessage(), "Save", JOptionPane.ERROR_MESSAGE);
      }
    }

  /**
   * Opens the URL in the system browser: "open" on the Mac, the URL handler on Windows, the
   * desktop's opener (xdg-open) elsewhere.
   */
  public void launchBrowser(String url)
    {
    try
      {
      if (m_bOnMac)
        Runtime.getRuntime().exec(new String[] {"open", url});
      else if (System.getProperty("os.name", "").startsWith("Windows"))
        Runtime.getRuntime().exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", url});
      else
        Runtime.getRuntime().exec(new String[] {"xdg-open", url});
      }
    catch (IOException ioe)
      {
      m_OSystem.writeLoggingMessage("IOException thrown when trying to launch browser on page: " + url);
      OSwingUtilities.printStackTrace(ioe, m_OSystem);
      }
    }

  /**
   * Opens a page of the help in the WebHelp folder of the application folder.
   */
  public void showWebHelp(String strPage)
    {
    launchBrowser(System.getProperty("user.dir") + File.separator + "WebHelp" + File.separator + strPage);
    }

  /**
   * Lets the user pick a folder, starting at strFolder; returns its path, or null if none was
   * picked.
   */
  public static String chooseFolder(MilebexFrame frame, String strFolder)
    {
    JFileChooser chooser = new JFileChooser(strFolder);
    chooser.setDialogTitle("Choose Folder");
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    if (chooser.showDialog(frame, "Choose") != JFileChooser.APPROVE_OPTION)
      return null;
    return chooser.getSelectedFile().getPath();
    }

  // -------------------------------------------------------
  // Export and print of the plot in front
  // -------------------------------------------------------
  /**
   * The plot in front, or null after telling the user that no plot is open.
   */
  PlotControl getPlotToUse(String strTitle)
    {
    PlotControl pc = m_PlotManager.getTopMostPlot();
    if (pc == null)
      JOptionPane.showMessageDialog(this, "Open a plot first.", strTitle, JOptionPane.INFORMATION_MESSAGE);
    return pc;
    }

  /**
   * Exports the points table of the plot in front as comma-separated text: to one file the user
   * picks, or to files of the chosen number of rows in the folder the export dialog names.
   */
  void exportPlot()
    {
    PlotControl pc = getPlotToUse("Export");
    if (pc == null)
      return;
    // The plot's name, without path and without the characters a file name cannot hold
    String strName = (pc.getPlotDescription() == null) ? "" : pc.getPlotDescription();
    strName = strName.substring(Math.max(strName.lastIndexOf('/'), strName.lastIndexOf('\\')) + 1);
    StringBuffer strbName = new StringBuffer();
    for (int i = 0; i < strName.length(); i++)
      if (FilenameKeyListener.ILLEGAL_CHARS.indexOf(strName.charAt(i)) < 0)
        strbName.append(strName.charAt(i));

    MilebexFrame$OExportDialog dialog = new MilebexFrame$OExportDialog(this, this, MAX_EXPORT_ROWS, strbName.toString(), "csv");
    dialog.initComponents();
    dialog.showWindow(false);
    if (dialog.isCanceled())
      return;
    try
      {
      if (dialog.getSingleFileExport())
        {
        StringBuffer strbDirectory = new StringBuffer(m_UserPrefs.get("xls_directory", PreferencesDialog.strXLS_DIRECTORY));
        File file = OSwingUtilities.saveExportFile(this, "Points", strbDirectory, "csv");
        if (file == null)
          return;
        m_UserPrefs.put("xls_directory", strbDirectory.toString());
        writeExportFile(pc, file, 0, pc.plotViewState.view.GetSeriesGroup().GetTotalPoints());
        }
      else
        exportFiles(pc, new File(dialog.getExportLocation()), dialog.getSuggestedFilename(), dialog.getNumRowsPerFile());
      }
    catch (IOException ioe)
      {
      OSwingUtilities.printStackTrace(ioe, m_OSystem);
      JOptionPane.showMessageDialog(this, "The data could not be exported.\n" + ioe.getMessage(), "Export Error", JOptionPane.ERROR_MESSAGE);
      }
    }

  /**
   * Writes the plot's points into the folder (made if missing) as files of iRowsPerFile rows
   * each, named strPrefix_Page0.csv, strPrefix_Page1.csv and so on. With 0 rows per file all rows
   * go into one file. Returns the number of files written.
   */
  public int exportFiles(PlotControl pc, File folder, String strPrefix, int iRowsPerFile) throws IOException
    {
    int iTotal = pc.plotViewState.view.GetSeriesGroup().GetTotalPoints();
    if (iRowsPerFile < 1)
      iRowsPerFile = Math.max(iTotal, 1);
    if (!folder.isDirectory() && !folder.mkdirs())
      throw new IOException("Could not make the folder " + folder.getPath());
    int iPage = 0;
    do
      {
      writeExportFile(pc, new File(folder, strPrefix + "_Page" + iPage + ".csv"), iPage * iRowsPerFile, iRowsPerFile);
      iPage++;
      }
    while (iPage * iRowsPerFile < iTotal);
    return iPage;
    }

  /**
   * Writes rows iFirst to iFirst + iRows - 1 of the plot's points table (fewer at its end) to the
   * file as comma-separated text. The first line holds the titles: "#", "Time, " with the plot's
   * time zone, then "name, unit" of each series in the table's order. Each row holds the row
   * number, the time and each series' value at that time, as the points table shows them: empty
   * where the series has no point, "Logged" for an event.
   */
  public void writeExportFile(PlotControl pc, File file, int iFirst, int iRows) throws IOException
    {
    SeriesGroup group = pc.plotViewState.view.GetSeriesGroup();
    int[] colIds = pc.getColumnIds();
    String tzID = pc.plotViewState.view.getTimeZoneID(0);
    SimpleDateFormat sdf = m_PlotManager.rowDateFormat(tzID);
    DecimalFormat[] fmts = new DecimalFormat[colIds.length];
    PrintWriter out = new PrintWriter(new FileWriter(file));
    out.print(csvField("#", true) + "," + csvField("Time, " + tzID, true));
    for (int c = 0; c < colIds.length; c++)
      {
      LGSeries s = group.GetSeriesAtIndex(colIds[c]);
      String patt = s.m_HOBOseries.getValPatt();
      fmts[c] = new DecimalFormat((patt != null) ? patt : "#####.###");
      out.print("," + csvField(OPlotManager.columnTitle(s), true));
      }
    out.println();
    int iEnd = Math.min(group.GetTotalPoints(), iFirst + iRows);
    // One map walks the merged times forward, so the rows cost no more than the points
    LSeriesMap map = new LSeriesMap(group.GetNumSeries());
    for (int r = iFirst; r < iEnd; r++)
      {
      double t = group.GetTimeAtIndex(r, map);
      out.print((r + 1) + "," + csvField(ULGHelp.formatSpecial(sdf, ULGHelp.DoubleMillisToDateTime(t, tzID).getTime()), false));
      for (int c = 0; c < colIds.length; c++)
        {
        String strValue = "";
        if (group.ValueExistsAtIndex(r, (short)colIds[c], map))
          strValue = group.GetSeriesAtIndex(colIds[c]).GetSpecialCase(LGSeries.EVENT) ? "Logged"
                     : fmts[c].format(group.GetValueAtIndex(r, (short)colIds[c], 1, map));
        out.print("," + csvField(strValue, false));
        }
      out.println();
      }
    out.close();
    if (out.checkError())
      throw new IOException("Could not write " + file.getPath());
    }

  /**
   * The text as a field of a comma-separated line: in quotes (a quote in it doubled) when bQuote
   * is set or the text holds a comma or a quote.
   */
  static String csvField(String str, boolean bQuote)
    {
    if (!bQuote && str.indexOf(',') < 0 && str.indexOf('"') < 0)
      return str;
    return "\"" + str.replaceAll("\"", "\"\"") + "\"";
    }

  /**
   * Shows the plot in front on the page of Page Setup, to zoom in and out and print from.
   */
  void showPrintPreview()
    {
    if (getPlotToUse("Print Preview") == null)
      return;
    PrintPreviewDialog preview = new PrintPreviewDialog(this, true);
    try
      {
      preview.initComponents();
      preview.preparePlot(preview.plotScale);
      }
    catch (Exception e)
      {
      OSwingUtilities.printStackTrace(e, m_OSystem);
      JOptionPane.showMessageDialog(this, "Error generating Print Preview plot.\n" + e.getMessage(), "Print Preview Error", JOptionPane.ERROR_MESSAGE);
      preview.dispose();
      return;
      }
    preview.setVisible(true);
    }

  /**
   * Prints the plot in front on the page of Page Setup, through the print dialog.
   */
  public void printPlot()
    {
    PlotControl pc = getPlotToUse("Print");
    if (pc == null)
      return;
    jLabelStatus.setText("Printing plot...");
    pc.printPlot(pc, m_PageFormat, PrinterJob.getPrinterJob());
    setReady();
    }

  // -------------------------------------------------------
  // Text import
  // -------------------------------------------------------
  /** The standard measurements a column of an imported text file can take, by its unit */
  static String[] TEXT_IMPORT_MEASUREMENTS = {"RalreVan.OMTemp_Thermistor", "RalreVan.OMRH_Ohmic",
    "RalreVan.OMDewPoint_Ohmic", "RalreVan.OMVoltage", "RalreVan.OMJustMilliVolts", "RalreVan.OMCurrentMilliAmps",
    "RalreVan.OMPressure_Otter", "RalreVan.OMLightIntensityLumens", "RalreVan.OMRain_HWS", "RalreVan.OMSolarRad_HWS",
    "RalreVan.OMAcceleration", "RalreVan.OMCounts"};

  /**
   * File > Import Text: the delimiters and the date/time layout of the chosen file, then its
   * logger details and the units of its columns, then the plot setup of the data read.
   */
  void importTextFile()
    {
    JFileChooser chooser = new JFileChooser(m_UserPrefs.get("text_import_directory", System.getProperty("user.home")));
    chooser.setFileFilter(new FileNameExtensionFilter("Text Files (*.txt, *.csv)", new String[] {"txt", "csv"}));
    if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
      return;
    File file = chooser.getSelectedFile();
    m_UserPrefs.put("text_import_directory", file.getParent());
    TextImportDelimiterDialog delimiterDialog = new TextImportDelimiterDialog(this, "Import Text: " + file.getName(), file, true);
    ODataSet ds;
    try
      {
      delimiterDialog.initComponents();
      delimiterDialog.showWindow(false);
      if (!delimiterDialog.m_bOKClicked)
        return;
      ds = readTextFile(file, delimiterDialog.getDataDelimiter().charValue(), delimiterDialog.getDateTimeDelimiter().charValue(),
                        delimiterDialog.getDecimalDelimiter().charValue(),
                        delimiterDialog.getDateFormatPattern() + " " + delimiterDialog.getTimeFormatPattern());
      }
    catch (OException oe)
      {
      JOptionPane.showMessageDialog(this, oe.getMessage(), "Import Text", JOptionPane.ERROR_MESSAGE);
      return;
      }
    catch (Exception e)
      {
      OSwingUtilities.printStackTrace(e, m_OSystem);
      JOptionPane.showMessageDialog(this, "Couldn't read " + file.getName() + ":\n" + e, "Import Text", JOptionPane.ERROR_MESSAGE);
      return;
      }
    ArrayList channels = ds.getChannels();
    TextImportMetaDialog metaDialog = new TextImportMetaDialog(this, "Import Text: " + file.getName(), channels, true);
    try
      {
      metaDialog.initComponents();
      }
    catch (Exception e)
      {
      OSwingUtilities.printStackTrace(e, m_OSystem);
      return;
      }
    metaDialog.showWindow(false);
    if (!metaDialog.m_bOKClicked)
      return;
    // the data are in the units chosen, so these become the channels' units
    int[] units = metaDialog.getUnits();
    for (int i = 0; i < units.length; i++)
      ((OChannel)channels.get(i)).getMeasurementObj().setUnitIndex(units[i]);
    m_OSystem.writeLoggingMessage("Text import of " + file + ": " + channels.size() + " channels, model "
                                  + metaDialog.getModel() + ", serial number " + metaDialog.getSerialNumber());
    setNumberOfUntitledPlots();
    PlotControl plot = m_PlotManager.addPlotControl(ds, null, "Untitled" + getNumberOfUntitledPlots() + "*", null, -1, false);
    if (plot == null)
      return;
    // the logger details: the description titles the graph, the serial number goes with each series
    ArrayList vSeries = plot.plotViewState.view.GetSeriesGroup().getAllSeries();
    for (int i = 0; i < vSeries.size(); i++)
      ((LGSeries)vSeries.get(i)).m_HOBOseries.setSerialNumber(metaDialog.getSerialNumber());
    if (metaDialog.getDescription().length() > 0)
      {
      for (int i = 0; i < plot.plotViewState.view.GetNumPanes(); i++)
        if (plot.plotViewState.view.GetPaneAtIndex(i) instanceof LGTitle)
          ((LGTitle)plot.plotViewState.view.GetPaneAtIndex(i)).SetName(metaDialog.getDescription());
      }
    m_PlotManager.regenerateDetailsNodes(vSeries);
    plot.REFRESH();
    }

  /**
   * Reads a delimited text file of readings, laid out as TextImportDelimiterDialog finds it: some
   * lines, the header row (the last of the first 25 lines to start with "Date", or with "#" in
   * quotes for a row number column, which is dropped), then one row per sample: the date and time
   * (one field, or two when they are split by the data delimiter), then one value per column. Each
   * "name, unit" column becomes a channel with a measurement of that unit; its samples are the
   * rows where it has a number. Times are read with strDateTimePattern, at the GMT offset the
   * header or the time names, else in the local zone.
   */
  public ODataSet readTextFile(File file, char cData, char cDateTime, char cDecimal, String strDateTimePattern)
    throws OException, IOException
    {
    ArrayList lines = new ArrayList();
    BufferedReader reader = new BufferedReader(new FileReader(file));
    for (String line = reader.readLine(); line != null; line = reader.readLine())
      lines.add(line);
    reader.close();
    int iHeader = -1;
    for (int i = 0; i < Math.min(25, lines.size()); i++)
      {
      String line = (String)lines.get(i);
      if (line.toLowerCase().startsWith("date") || line.startsWith("\"#"))
        iHeader = i;
      }
    if (iHeader < 0)
      throw new OException(2, 2000, "Couldn't find any column headers in this datafile.");
    boolean bRowNumbers = ((String)lines.get(iHeader)).startsWith("\"#");
    int iFirst = (bRowNumbers ? 1 : 0) + (cDateTime == cData ? 2 : 1);
    String[] header = splitTextLine((String)lines.get(iHeader), cData);
    TimeZone zone = (header[iFirst - 1].indexOf("GMT") >= 0)
      ? TimeZone.getTimeZone(header[iFirst - 1].substring(header[iFirst - 1].indexOf("GMT")).trim()) : TimeZone.getDefault();
    SimpleDateFormat format = new SimpleDateFormat(strDateTimePattern);
    format.setLenient(false);
    int nColumns = Math.max(0, header.length - iFirst);
    int nRows = lines.size() - iHeader - 1;
    long[] times = new long[nRows];
    double[][] values = new double[nColumns][nRows];
    int[] decimals = new int[nColumns];
    int n = 0;
    for (int i = iHeader + 1; i < lines.size(); i++)
      {
      String[] fields = splitTextLine((String)lines.get(i), cData);
      if (fields.length < iFirst || fields[iFirst - 1].trim().length() == 0)
        continue;
      String strTime = fields[iFirst - 1].trim();
      if (cDateTime != cData)
        strTime = strTime.replaceFirst(java.util.regex.Pattern.quote(String.valueOf(cDateTime)), " ");
      else
        strTime = fields[iFirst - 2].trim() + " " + strTime;
      format.setTimeZone(zone);
      if (strTime.indexOf(" GMT") > 0)
        {
        format.setTimeZone(TimeZone.getTimeZone(strTime.substring(strTime.indexOf(" GMT") + 1)));
        strTime = strTime.substring(0, strTime.indexOf(" GMT"));
        }
      try
        {
        times[n] = format.parse(strTime).getTime();
        }
      catch (ParseException pe)
        {
        throw new OException(2, 0, "Couldn't read the date and time \"" + strTime + "\" on line " + (i + 1)
                             + " as " + strDateTimePattern + ".\nPlease check the date/time format.");
        }
      for (int c = 0; c < nColumns; c++)
        {
        String strValue = (iFirst + c < fields.length) ? fields[iFirst + c].trim() : "";
        if (cDecimal == ',')
          strValue = strValue.replace(',', '.');
        try
          {
          values[c][n] = Double.parseDouble(strValue);
          if (strValue.indexOf('.') >= 0)
            decimals[c] = Math.max(decimals[c], strValue.length() - strValue.indexOf('.') - 1);
          }
        catch (NumberFormatException nfe)
          {
          values[c][n] = Double.NaN;
          }
        }
      n++;
      }

    ODataSet ds = new ODataSet();
    ds.getFirstSampleTime().setTimeZone(zone);
    if (n > 0)
      ds.getFirstSampleTime().setTimeInMillis(times[0]);
    for (int c = 0; c < nColumns; c++)
      {
      String strName = header[iFirst + c].trim();
      String strUnit = "";
      if (strName.indexOf(", ") > 0)
        {
        strUnit = strName.substring(strName.indexOf(", ") + 2).trim();
        strName = strName.substring(0, strName.indexOf(", ")).trim();
        if (strUnit.indexOf(" (") > 0)
          strUnit = strUnit.substring(0, strUnit.indexOf(" ("));
        }
      OChannel ch = new OChannel();
      ch.setObjMeasurement(importMeasurement(strName, strUnit, decimals[c]));
      ch.setLongDescription(strName);
      int nSamples = 0;
      for (int k = 0; k < n; k++)
        if (!Double.isNaN(values[c][k]))
          nSamples++;
      ch.createDataArray(nSamples);
      int[] intervals = new int[nSamples];
      long lLast = 0;
      for (int k = 0; k < n; k++)
        {
        if (Double.isNaN(values[c][k]))
          continue;
        if (ch.getSampleCount() == 0)
          {
          ch.getFirstSampleTime().setTimeZone(zone);
          ch.getFirstSampleTime().setTimeInMillis(times[k]);
          }
        else
          intervals[ch.getSampleCount()] = (int)Math.round((times[k] - lLast) / 1000.0);
        lLast = times[k];
        ch.addSensorDataValue(values[c][k]);
        }
      ch.setTimeArray(intervals);
      ds.getChannels().add(ch);
      }
    return ds;
    }

  /**
   * The fields of one line split at the delimiter; a field in double quotes may hold the
   * delimiter, and its quotes are dropped.
   */
  static String[] splitTextLine(String strLine, char cDelimiter)
    {
    Vector fields = new Vector();
    StringBuffer field = new StringBuffer();
    boolean bQuoted = false;
    for (int i = 0; i < strLine.length(); i++)
      {
      char c = strLine.charAt(i);
      if (c == '"')
        bQuoted = !bQuoted;
      else if (c == cDelimiter && !bQuoted)
        {
        fields.add(field.toString());
        field.setLength(0);
        }
      else
        field.append(c);
      }
    fields.add(field.toString());
    return (String[])fields.toArray(new String[fields.size()]);
    }

  /**
   * The measurement of an imported column: a plug-in or standard measurement that has the unit
   * (one of the same name first), set to that unit, else a generic one of the unit alone, showing
   * as many decimals as the file has.
   */
  OMeasurement importMeasurement(String strName, String strUnit, int iDecimals)
    {
    Vector candidates = new Vector();
    for (int i = 0; i < m_oMeasurementList.size(); i++)
      candidates.add(((OMeasurement)m_oMeasurementList.get(i)).clone());
    for (int i = 0; i < TEXT_IMPORT_MEASUREMENTS.length; i++)
      {
      try
        {
        candidates.add(Class.forName(TEXT_IMPORT_MEASUREMENTS[i]).getDeclaredConstructor().newInstance());
        }
      catch (Exception e)
        {
        OSwingUtilities.printStackTrace(e, m_OSystem);
        }
      }
    OMeasurement found = null;
    for (int i = 0; i < candidates.size(); i++)
      {
      OMeasurement m = (OMeasurement)candidates.get(i);
      int iUnit = m.getUnitOptions().length - 1;
      while (iUnit >= 0 && !m.getUnitOptions()[iUnit].equalsIgnoreCase(strUnit))
        iUnit--;
      if (iUnit < 0)
        continue;
      boolean bNamed = strName.equalsIgnoreCase(m.getProp())
        || (m.getLongProp() != null && m.getLongProp().toLowerCase().startsWith(strName.toLowerCase()));
      if (found == null || bNamed)
        {
        m.setUnitIndex(iUnit);
        found = m;
        }
      if (bNamed)
        break;
      }
    if (found != null)
      return found;
    OMeasurement m = new OMeasurement(strName, strName, strUnit);
    m.setDisplayFormat(iDecimals == 0 ? "#,##0;-#,##0" : "#,##0." + "000000".substring(0, Math.min(6, iDecimals)));
    return m;
    }

  public int getNumberOfUntitledPlots()
    {
    return m_iNumberOfUntitledPlots;
    }

  /**
   * Counts one more untitled plot; the new one is "Untitled" and this number.
   */
  public void setNumberOfUntitledPlots()
    {
    m_iNumberOfUntitledPlots++;
    }

  /**
   * Marks that a plot whose data are only in a temporary file (a readout the user did not save)
   * is open, so saving it is offered.
   */
  public void setSaveHoboFileEnabled(boolean bEnabled)
    {
    m_bSaveHoboFileEnabled = bEnabled;
    if (m_SaveMenuItem != null)
      m_SaveMenuItem.setEnabled(bEnabled);
    }

  // -------------------------------------------------------
  // Quit
  // -------------------------------------------------------
  /**
   * Saves the window's place and size, ends the file request poller and quits.
   */
  void quit()
    {
    Preferences prefs = getPreferences();
    prefs.putDouble("frame_x_location", getLocation().getX());
    prefs.putDouble("frame_y_location", getLocation().getY());
    prefs.putInt("frame_width", getWidth());
    prefs.putInt("frame_height", getHeight());
    try
      {
      prefs.flush();
      }
    catch (BackingStoreException e)
      {
      OSwingUtilities.printStackTrace(e, m_OSystem);
      }
    m_bClosed = true;
    dispose();
    System.exit(0);
    }
}
