package Milebex;

import Graphing.LGSeries;
import Graphing.LSeriesMap;
import Graphing.PlotControl;
import Graphing.SeriesGroup;
import Graphing.ULGHelp;
import RalreVan.OLogger;
import RalreVan.OnsetSystem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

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

  /** The logger of the selected device, or null while none is selected */
  public OLogger m_OLogger;

  /** The plot windows, shown in the work area */
  public OPlotManager m_PlotManager;

  /** Paper, orientation and margins chosen in Page Setup, for print preview and print */
  public PageFormat m_PageFormat = new PageFormat();

  /** Most data rows of one export file: a spreadsheet's 65536 rows less the header row */
  public static final int MAX_EXPORT_ROWS = 65535;

  /** The plot tool chosen last, by its PlotControl key (ARROW, ZOOM, HAND, CROSS, STATS) */
  int m_iPlotTool = PlotControl.ARROW;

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
    m_StatusPanel.add(m_bar, BorderLayout.EAST);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(m_WorkPanel, BorderLayout.CENTER);
    getContentPane().add(m_StatusPanel, BorderLayout.SOUTH);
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
    addMenuItem(m_FileMenu, "Exit", new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        quit();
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
    m_MenuBar.add(m_HelpMenu);
    setJMenuBar(m_MenuBar);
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
   * Makes the tool of the given PlotControl key the current plot tool.
   */
  public void selectPlotTool(int iTool)
    {
    m_iPlotTool = iTool;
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
   * Date and time format in the given DateFormat style.
   */
  public SimpleDateFormat getDateFormat(int style)
    {
    return (SimpleDateFormat)DateFormat.getDateTimeInstance(style, style);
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
   * Hook of the update check at start.
   */
  public void initUpdateCheck()
    {
    m_OSystem.writeLoggingMessage("Update check at start");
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
   * Takes a data file named on the command line or handed over by a second start. iType is 0
   * for .hobo and .dtf files, 4 for .hproj files.
   */
  public void handleOpenFilePC(String strFile, int iType)
    {
    m_OSystem.writeLoggingMessage("Open file request: " + strFile + " (type " + iType + ")");
    }

  /**
   * Opens the URL in the system browser: "open" on the Mac, the URL handler on Windows.
   */
  public void launchBrowser(String url)
    {
    try
      {
      if (m_bOnMac)
        Runtime.getRuntime().exec(new String[] {"open", url});
      else
        Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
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
