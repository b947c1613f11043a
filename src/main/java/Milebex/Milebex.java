package Milebex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Application entry point. main builds one instance on the event dispatch thread; that instance
 * creates the main frame, restores its saved bounds, starts the file-request poller and opens a
 * file named on the command line.
 */
public class Milebex {

  /**
   * Null until the constructor assigns it below; the splash loop catches the NullPointerException
   * that reading it early would cause.
   */
  MilebexFrame frame = null;
  
  /**
   * DEFAULT_LOG_LEVEL sets the default log level if one
   * isn't specified in the hoboware.properties file
   */
  public static String DEFAULT_LOG_LEVEL = "2";

  /**
   * The version of the save file format.
   */
  public static int SAVE_FORMAT_VERSION = 5;

  // ---------------------------------------------------------
  // Error Types
  // --------------------------------------------------------- 
  /**
   * The error type used for no error.
   */
  public final static int ERR_NORMAL = 0;

  /**
   * The error type used for wrong JVM.
   */
  public final static int ERR_WRONGJVM = 1;

  /**
   * The error type used when there's a readout error.
   */
  public final static int ERR_READOUT = 2;

  /**
   * The error type used when there's a launch error.
   */
  public final static int ERR_LAUNCH = 3;

  /**
   * The error type used when there's a status error.
   */
  public final static int ERR_STATUS = 4;

  /**
   * The error type used when there's a stop error.
   */
  public final static int ERR_STOP = 5;

  /**
   * The error type used when there's a plot error.
   */
  public final static int ERR_PLOT = 6;

  /**
   * The error type used for communications errors with a device.
   */
  public final static int ERR_COMMUNICATIONS = 7;

  /**
   * The error type used for low memory conditions.
   */
  public final static int ERR_MEMORY = 8;

  /**
   * Creates the main MilebexFrame. All the initial
   * initialization happens here.
   * @param args      String[] of arguments passed to program.
   */
  public Milebex(String[] args)
    {
    // Every Exception is printed and swallowed here, so the constructor returns normally even if
    // startup stops partway. Only Errors reach the InvocationTargetException handler in main.
    try
      {
      // First set the default log level to INFO
      if (System.getProperty("LogLevel") == null)
        System.setProperty("LogLevel", DEFAULT_LOG_LEVEL);

      // Parse out hoboware.properties file
      loadProperties();

      // Create root frame
      System.out.println("Creating MilebexFrame");
      // The anonymous subclass turns on text anti-aliasing before delegating to super.paint, so
      // everything the frame paints gets the hint.
      frame = new MilebexFrame(false)
      {
      public void paint(Graphics g)
        {
        Graphics2D g2d = (Graphics2D)g;

        // turn on text anti-aliasing
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
          RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // draw the frame
        super.paint(g);
        }
      };

      JFrame.setDefaultLookAndFeelDecorated(true);

      // Now open the prefs node
      Preferences prefs = frame.getPreferences();
      // -1 means "never saved"; the location is restored only when neither coordinate is -1.
      double x = prefs.getDouble("frame_x_location", -1);
      double y = prefs.getDouble("frame_y_location", -1);
      frame.m_OSystem.writeLoggingMessage("Pref Screen Location: " +
      "X = " + x + " and Y = " + y);
      System.out.println("Pref Screen Location: " +
      "X = " + x + " and Y = " + y);
      // Tests the saved top-left corner. A location on a display that is no longer attached fails
      // here, and the window is centered instead.
      boolean isVisible = OSwingUtilities.isPointVisibleOnScreens(x, y);
      if (isVisible)
        {
        frame.m_OSystem.writeLoggingMessage("Putting dialog is this location");
        }
      else
        {
        frame.m_OSystem.writeLoggingMessage("Invalid location, centering window");
        }
      // -1 again means "not saved"; the packed size is kept when either value is -1.
      int width = prefs.getInt("frame_width", -1);
      int height = prefs.getInt("frame_height", -1);
      frame.m_OSystem.writeLoggingMessage("Pref Size: " +
        "width = " + width + " height = " + height);
      System.out.println("Pref Size: " +
        "width = " + width + " height = " + height);
      // we can't resize a window until we pack it--we could explicitly set
      // the size of each component in the frame, but that defeats the
      // whole purpose of using layout managers.
      frame.pack();
      // The location is restored only when both coordinates are saved and the top-left point is on
      // some screen. The size is restored only if the bottom-right corner is visible too; for
      // example, x = 100 and width = 800 tests the point at x = 900.
      if ((x != -1) && (y != -1) && (isVisible))
        {
        // Preferences hold doubles; the cast truncates toward zero.
        frame.setLocation((int)(x), (int)(y));
        // Only restore the preferred size if the bottom right corner
        // of the window would be visible.
        if ((width != -1) && (height != -1)
          && (OSwingUtilities.isPointVisibleOnScreens(x + width,
            y + height)))
          {
          frame.setSize(new Dimension(width, height));
          }
        }
      else
        {
        // Toolkit.getScreenSize reports the primary display. The saved size is applied only if it
        // is strictly smaller in both dimensions, and the window is centered either way.
        Dimension allScreensSize =
        Toolkit.getDefaultToolkit().getScreenSize();
        if ((width != -1) && (height != -1)
          && (width < allScreensSize.getWidth())
          && (height < allScreensSize.getHeight()))
          frame.setSize(new Dimension(width, height));

        // Center the window
        OSwingUtilities.centerWindow(frame);
        }

      // Hide the bar by default
      frame.m_bar.setVisible(false);

      // Show the frame
      System.out.println("Setting MilebexFrame visible...");
      // The splash thread polls this visibility to decide when to dispose itself.
      frame.setVisible(true);

      // Start the update check
      frame.initUpdateCheck();

      // Start to poll to see if any new files are coming in
      pollFileOpenRequest();

      // Show the setup assistant if necessary -- do this after
      // the open file request poller is set up
      frame.runSetupAssistant();

      // Now let's handle passed in filename
      if (args.length != 0)
        {
        // Only the first argument is used; any others are ignored.
        String pathNameWithExt = args[0];
        frame.m_OSystem.writeLoggingMessage("File Open args[0] = " + pathNameWithExt);
        // Takes everything from the last '.' on; for example, "run1.HOBO" gives ".hobo" after
        // lowercasing. A path without '.' throws StringIndexOutOfBoundsException here, which the
        // catch below prints.
        String ext = pathNameWithExt.substring(
          pathNameWithExt.lastIndexOf('.'), pathNameWithExt.length());
        // Lower case to make compares easier
        ext = ext.toLowerCase();
        // The tests use only the first two letters ("ho", "hp", "dt"), match any extension
        // containing them, and run in this order. ".hobo" passes 0 and ".hproj" passes 4; an
        // unmatched extension opens nothing.
        if (ext.indexOf("hobo".substring(0, 2)) != -1)
          {
          frame.handleOpenFilePC(args[0], 0);
          }
        else if (ext.indexOf("hproj".substring(0, 2)) != -1)
          {
          frame.handleOpenFilePC(args[0], 4);
          }
        else if (ext.indexOf("dtf".substring(0, 2)) != -1
          && MilebexFrame.ENABLE_SERIAL)
          {
          // A .dt* argument is reached and opened only when MilebexFrame.ENABLE_SERIAL is set.
          frame.handleOpenFilePC(args[0], 0);
          }
        }
      }
    catch (Exception ex)
      {
      ex.printStackTrace();
      }
    }

// -------------------------------------------------------
//
// Main
//
// -------------------------------------------------------

  /**
   * Launches the application and creates all the main GUI objects
   * for the application.
   * @param args start up arguments
   */
  public static void main(final String[] args)
    {
    try
      {
      // invokeAndWait builds the GUI on the event dispatch thread, as Swing requires, and blocks
      // main until the constructor returns.
      SwingUtilities.invokeAndWait(new Runnable()
        {
        public void run()
          {
          new Milebex(args);
          }
        });
      }
    catch (InterruptedException ie)
      {
      // This should never happen
      }
    catch (InvocationTargetException ite)
      {
      // InvocationTargetException wraps whatever run threw. Rethrowing it as the cause of an
      // InternalError ends the main thread with the original stack trace.
      InternalError ie = new InternalError();
      ie.initCause(ite);
      throw ie;
      }
    }

  // -------------------------------------------------------
  //
  // Load HOBOware properties file
  //
  // -------------------------------------------------------
  /**
   * Open the hoboware.properties file
   */
  private void loadProperties()
    {
    BufferedReader in = null;
    StringBuffer sb = new StringBuffer();
    // Reads from the folder given by getAppFolderPath. A missing or unreadable file is printed and
    // skipped, which leaves LogLevel at its default.
    try
      {
      // Load reader of property file
      File file = new File(getAppFolderPath() + "hoboware.properties");
      in = new BufferedReader(new FileReader(file));
      String s = null;
      // A line containing "LogLevel" anywhere sets the property to the text after its first space;
      // for example, "LogLevel 3" gives "3", and a line with no space yields the whole line. Later
      // matching lines override earlier ones. "DbM" lines set DebugMenu the same way.
      while ((s = in.readLine()) != null)
        {
        sb.append(s);
        sb.append(System.getProperty("line.separator"));
        // Set log level if present
        if (s.indexOf("LogLevel") != -1)
          {
          s.indexOf(" ");
          System.setProperty("LogLevel", s.substring(s.indexOf(" ") + 1));
          }
        // Set debug menu if present
        if (s.indexOf("DbM") != -1)
          {
          System.setProperty("DebugMenu", s.substring(s.indexOf(" ") + 1));
          }
        }
      }
    catch (FileNotFoundException e)
      {
      e.printStackTrace();
      }
    catch (IOException e)
      {
      e.printStackTrace();
      }
    finally
      {
      try
        {
        if (in != null)
          in.close();
        }
      catch (IOException e)
        {
        e.printStackTrace();
        }
      }
    }

  /**
   * Get the path of the app folder.
   */
  protected String getAppFolderPath()
    {
    String fileSep = System.getProperty("file.separator");
    Class classId = getClass();
    ProtectionDomain pd = classId.getProtectionDomain();
    CodeSource cs = pd.getCodeSource();
    // Location of the jar or class folder this class was loaded from.
    URL url = cs.getLocation();
    String strPath = url.getPath();
    try
      {
      String decodedPath = url.toURI().getPath();
      if (decodedPath != null)
        strPath = decodedPath;
      }
    catch (URISyntaxException e)
      {
      e.printStackTrace();
      }
    System.out.println("CodeSource Location = " + strPath);
    //let's check and see if this is running out of a .app bundle
    String strResult = null;
    // Inside a macOS .app bundle, the path is cut just after ".app/" and the bundle's Java
    // resources folder is appended; for example, "/Applications/X.app/Contents/Java/a.jar" becomes
    // "/Applications/X.app/Contents/Resources/Java/". Otherwise the working directory is used.
    // Both results end in a separator, so a file name can be appended directly.
    int classStart = strPath.indexOf(".app/");
    if (classStart != -1)
      strResult = strPath.substring(0, classStart + 5) + "Contents/Resources/Java/";
    else
      strResult = System.getProperty("user.dir") + fileSep;
    System.out.println("App Folder path = " + strResult);
    return strResult;
    }

  /** 
   * Returns true if the application is running light.
   */
  public static boolean isLiteVersion()
    {
    return HOBOware.isLiteVersion();
    }

  /**
   * Returns the background color for an Milebex application.
   */
  public static Color getApplicationColor()
    {
    return new Color(50, 50, 50);
    }

  /**
   * Returns the highlighted color for an Milebex application.
   */
  public static Color getErrorColor()
    {
    return Color.yellow;
    }

  // ----------------------------------------------------------------
  // Get Application Info
  // ----------------------------------------------------------------

  /**
   * Returns the name of the application.
   */
  public static String getApplicationName()
    {
    return HOBOware.getApplicationName();
    }

  /**
   * Returns the full name of the application.
   */
  public static String getFullApplicationName()
    {
    return HOBOware.getFullApplicationName();
    }

  /**
   * Returns the version number of the application.
   */
  public static String getApplicationVersion()
    {
    return HOBOware.getApplicationVersion();
    }

  /**
   * Returns the major version number of the application
   * as an integer
   * 
   * @return The major version number of an Milebex application.
   */
  public static int getApplicationVersionAsInt()
    {
    return HOBOware.getApplicationVersionAsInt();
    }

  /**
   * Returns the build number of the application.
   */
  public static String getBuildNumber()
    {
    return HOBOware.getBuildNumber();
    }

  /**
   * Returns the Mac build description.
   */
  public static String getMacBuildDescriptor()
    {
    return HOBOware.getMacBuildDescriptor();
    }

  /**
   * Returns the PC build description.
   */
  public static String getPCBuildDescriptor()
    {
    return HOBOware.getPCBuildDescriptor();
    }

  /**
   * Returns the name of the vendor that makes the application.
   */
  public static String getVendorName()
    {
    return "Acme Data Systems";
    }

  /** 
   * Shows the splash screen from a separate thread.
   */
  public void showSplashScreen()
    {
    // Get the general node
    System.out.println("Grabbing GENERAL prefs node...");
    System.out.println("Got GENERAL prefs node.");
    System.out.println("General node is NULL");

    boolean showSplash = true;

    System.out.println("showSplash pref: " + showSplash);

    // Start new thread to throw splash screen
    Thread launchThread = new Thread(new Runnable()
      {
      public void run()
        {
        System.out.println("Calling showSplashScreenThread...");
        showSplashScreenThread();
        }
      });

    // The splash runs on its own thread, so this method returns at once.
    launchThread.setName("Main Launch Thread");
    System.out.println("Starting splash screen thread");
    launchThread.start();
    }

  /**
   * Displays the splash screen. Every half second it checks whether
   * the splash screen was closed or the main MilebexFrame has
   * appeared, then disposes the splash screen.
   */
  private void showSplashScreenThread()
    {
    // Create the splash screen
    System.out.println("Generating SplashDialog...");
    SplashDialog splash = new SplashDialog(null);
    System.out.println("Done creating SplashDialog");

    // Close the splash screen once the main frame is visible
    try
      {
      // Checks every 500 ms and leaves when the user has closed the splash or the main frame has
      // become visible.
      while (true)
        {
        Thread.sleep(500);
        if (splash.isVisible())
          {
          try
            {
            // frame is null until the constructor assigns it. The resulting NullPointerException
            // is ignored and the loop keeps waiting.
            if (frame.isVisible())
              {
              break; // break out of the loop
              }
            }
          catch (NullPointerException exc)
            {
            }
          }
        else
          {
          break;
          }
        }
      }
    catch (InterruptedException exc)
      {
      OSwingUtilities.printStackTrace(exc, frame.m_OSystem);
      }

    // Dispose the splash screen if it's visible
    if (splash.isVisible())
      {
      // A splash the user already closed is left as is.
      splash.dispose();
      }
    }

  /**
   * Start a thread to poll to see if we've sent any messages
   */
  public void pollFileOpenRequest()
    {
    // Start new thread to poll to see whether there are any files
    // to open
    Thread pollFileOpenThread = new Thread(new Runnable()
      {
      public void run()
        {
        // Runs until frame.m_bClosed is true. The flag is read once per second, so the thread can
        // outlive the close by up to a second.
        try
          {
          // Repeat loop until this frame closes
          while (!frame.m_bClosed)
            {
            // Sleep for one second
            Thread.sleep(1000);

            // If we're not blocking
            if (!frame.m_bBlockAll)
              {
              // Then get the Preferences node
              Preferences prefs = HOBOware.getPreferences();

              // Get value of file-ready pref
              String fileReadyStr = prefs.get(
                "file_ready", PreferencesDialog.strFILE_READY);

              // If it isn't empty
              if (fileReadyStr != null && !fileReadyStr.equals(""))
                {
                // Take off just the first one - more will be there if there are many
                int firstDelimiter = fileReadyStr.indexOf(PreferencesDialog.FILE_READY_DELIMITER);
                // file_ready holds a queue of names separated by FILE_READY_DELIMITER, and one
                // name is taken per poll. With "A", delimiter, "B", A is opened now and "B" is
                // stored for the next second. A value that starts with the delimiter (index 0) is
                // taken whole, and the pref is cleared.
                String fileName = fileReadyStr;
                if (firstDelimiter > 0)
                  {
                  // Extract first file name
                  fileName = fileReadyStr.substring(
                    0, firstDelimiter);

                  // Set pref to remainder for later use
                  prefs.put("file_ready",
                    fileReadyStr.substring(fileReadyStr.indexOf(PreferencesDialog.FILE_READY_DELIMITER) + 1,
                    fileReadyStr.length()));
                  }
                else
                  {
                  // Otherwise set the pref to empty again
                  prefs.put("file_ready", "");
                  }

                // Now invoke open file
                frame.toFront();

                // The pref was updated above, so a name leaves the queue before it is opened and
                // is not retried. The extension tests match the constructor's, except that .dt*
                // names open without the ENABLE_SERIAL check.
                String pathNameWithExt = fileName;
                int dotIndex = pathNameWithExt.lastIndexOf('.');
                String ext = (dotIndex == -1) ? "" : pathNameWithExt.substring(
                  dotIndex, pathNameWithExt.length());
                // Lower case to make compares easier
                ext = ext.toLowerCase();
                if (ext.indexOf("hobo".substring(0, 2)) != -1)
                  {
                  frame.handleOpenFilePC(fileName, 0);
                  }
                else if (ext.indexOf("hproj".substring(0, 2)) != -1)
                  {
                  frame.handleOpenFilePC(fileName, 4);
                  }
                else if (ext.indexOf("dtf".substring(0, 2)) != -1)
                  {
                  frame.handleOpenFilePC(fileName, 0);
                  }
                }
              }
            }
          }
        catch (InterruptedException exc)
          {
          OSwingUtilities.printStackTrace(exc, frame.m_OSystem);
          }
        }
      });
    // Name the thread
    pollFileOpenThread.setName("Open File Request Thread");

    // Start the poll file open thread
    pollFileOpenThread.start();
    }
  }
