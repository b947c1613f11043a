package RalreVan;

import Milebex.MilebexFrame;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.logging.Level;

/**
 This class is the system object of the application: it knows the platform it runs on, the
 serial ports of the machine and the main frame, and it writes the log messages of the device,
 connection and UI classes at the level set by the LogLevel system property.
 */
public class OnsetSystem
{
    /** Platform value for Mac OS X, which uses the Mac (JNI) connection classes */
    public static final int PLATFORM_MAC = 1;
    /** Platform value for every other system, which uses the PC connection classes */
    public static final int PLATFORM_PC = 3;

    /** The main frame that owns this system object */
    private MilebexFrame m_Frame;

    /** Messages below this level are not written */
    private Level m_LogLevel;

    /** The LogLevel number, 0 to 5, that the debug console shows and sets */
    private int m_iLogLevel;

    /** While set, each written message is shown in the frame's debug console as well */
    private boolean m_bDebugConsoleLogging = false;

    /** Level of the USB driver's own log of the USB traffic; OFF while it is not shown */
    private Level m_USBLogLevel = Level.OFF;

    /** The Mac USB driver, made when a Mac USB connection first asks for it */
    private MacUSBDriver m_objDriver;

    /** The serial or network connection opened last */
    private OConnect m_objConnect;

    /** Time stamp in front of each log line */
    private SimpleDateFormat m_LogDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public OnsetSystem(MilebexFrame frame)
    {
        m_Frame = frame;
        m_iLogLevel = Integer.parseInt(System.getProperty("LogLevel", "2").trim());
        m_LogLevel = toLevel(m_iLogLevel);
    }

    /**
     * The LogLevel numbers 0 to 5, as the debug console lists them: 0 no messages, 1 severe only,
     * 2 info and below, 3 fine, 4 finer, 5 everything. Other values give ALL.
     */
    private static Level toLevel(int iLevel)
    {
        switch(iLevel)
        {
            case 0:
                return Level.OFF;
            case 1:
                return Level.SEVERE;
            case 2:
                return Level.INFO;
            case 3:
                return Level.FINE;
            case 4:
                return Level.FINER;
            case 5:
                return Level.FINEST;
            default:
                return Level.ALL;
        }
    }

    /** @return the level below which log messages are dropped */
    public Level getLogMessageLevel()
    {
        return m_LogLevel;
    }

    /** Sets the level below which log messages are dropped. */
    public void setLogMessageLevel(Level level)
    {
        m_LogLevel = level;
    }

    /** @return the LogLevel number, 0 to 5, of the current log level */
    public int getIntegerLogLevel()
    {
        return m_iLogLevel;
    }

    /** Keeps the LogLevel number; the caller sets the matching level with setLogMessageLevel. */
    public void setIntegerLogLevel(int iLevel)
    {
        m_iLogLevel = iLevel;
    }

    /** From now on each written message is shown in the frame's debug console as well. */
    public void enableDebugConsoleLogging()
    {
        m_bDebugConsoleLogging = true;
    }

    public void disableDebugConsoleLogging()
    {
        m_bDebugConsoleLogging = false;
    }

    /**
     * Has the USB driver log the USB traffic at this level, on the LogLevel scale of 0 to 5 (ALL
     * gives 5). Only the Mac driver is kept here; it takes the level once it is made, too.
     */
    public void enableUSBLogging(Level level)
    {
        m_USBLogLevel = level;
        if(m_objDriver != null)
            m_objDriver.resetLogLevel(getUSBLogLevel());
    }

    public void disableUSBLogging()
    {
        enableUSBLogging(Level.OFF);
    }

    /** @return the USB driver's log level on the LogLevel scale, 0 while USB logging is off */
    public int getUSBLogLevel()
    {
        for(int i = 0; i < 5; i++)
        {
            if(toLevel(i) == m_USBLogLevel)
                return i;
        }
        return 5;
    }

    /** Writes a message at INFO level. */
    public void writeLoggingMessage(String strMessage)
    {
        writeLoggingMessage(Level.INFO, strMessage);
    }

    /** Writes a time-stamped message to standard out if its level is at or above the log level. */
    public void writeLoggingMessage(Level level, String strMessage)
    {
        if(m_LogLevel == Level.OFF || level.intValue() < m_LogLevel.intValue())
            return;
        synchronized(m_LogDateFormat)
        {
            System.out.println(m_LogDateFormat.format(new Date()) + " " + level.getName() + ": " + strMessage);
        }
    }

    /** @return the main frame of the application */
    public MilebexFrame getMilebexFrame()
    {
        return m_Frame;
    }

    /**
     * @return PLATFORM_MAC on Mac OS X, PLATFORM_PC on Windows, Linux and the rest, so that only
     * a Mac ever loads the Mac USB driver.
     */
    public static int getPlatform()
    {
        if(System.getProperty("os.name", "").startsWith("Mac"))
            return PLATFORM_MAC;
        return PLATFORM_PC;
    }

    /**
     * Removes every c from str and reads the rest as a number, e.g. "2.2.1" and '.' give 221.
     */
    public static int removeTheChars(String str, char c)
    {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < str.length(); i++)
        {
            if(str.charAt(i) != c)
                sb.append(str.charAt(i));
        }
        return Integer.parseInt(sb.toString());
    }

    /**
     * @return the names of the serial ports of this machine, sorted: the device files in /dev
     * (ttyS, ttyUSB and ttyACM on Linux, cu. on Mac).
     */
    public ArrayList<String> getAllCommPorts()
    {
        ArrayList<String> ports = new ArrayList<String>();
        String[] names = new File("/dev").list();
        if(names != null)
        {
            Arrays.sort(names);
            for(int i = 0; i < names.length; i++)
            {
                if(names[i].startsWith("ttyS") || names[i].startsWith("ttyUSB")
                   || names[i].startsWith("ttyACM") || names[i].startsWith("cu."))
                    ports.add("/dev/" + names[i]);
            }
        }
        return ports;
    }

    /**
     * @return the Mac USB driver. Only the Mac USB connection asks for it, so its native library is
     * never loaded on other systems.
     */
    public MacUSBDriver getDriverInterface()
    {
        if(m_objDriver == null)
        {
            m_objDriver = new MacUSBDriver();
            m_objDriver.storeOnsetSystem(this);
        }
        return m_objDriver;
    }

    /**
     * Called by the driver when a USB device is plugged in (direction 1) or removed (0).
     * @return the number of USB devices now attached
     */
    public int notifyUIOfDeviceChange(int serialNum, int direction)
    {
        writeLoggingMessage("USB device " + serialNum + (direction == 0 ? " removed" : " added"));
        return m_objDriver.getDeviceCount();
    }

    /** Keeps the serial or network connection that was opened last. */
    public void setObjConnect(OConnect objConnect)
    {
        m_objConnect = objConnect;
    }
}
