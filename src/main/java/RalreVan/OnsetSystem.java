package RalreVan;

import Milebex.MilebexFrame;

import java.io.File;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.StringTokenizer;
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

    /** The devices of the last listing: the USB devices, or what a serial port scan found */
    public ODevice[] m_objDevices;

    /** The PC USB driver, made when USB devices are first listed on a PC */
    private PCUSBDriver m_objPCDriver;

    /** The USB logger of the last force offload */
    private OLoggerUSB m_objForceLogger;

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
     * gives 5). Each driver already made takes it now; a driver takes it once it is made, too.
     */
    public void enableUSBLogging(Level level)
    {
        m_USBLogLevel = level;
        if(m_objDriver != null)
            m_objDriver.resetLogLevel(getUSBLogLevel());
        if(m_objPCDriver != null)
            m_objPCDriver.resetLogLevel(getUSBLogLevel());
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

    /**
     * Writes a time-stamped message to standard out, and to the debug console while its logging is
     * on, if its level is at or above the log level.
     */
    public void writeLoggingMessage(Level level, String strMessage)
    {
        if(m_LogLevel == Level.OFF || level.intValue() < m_LogLevel.intValue())
            return;
        synchronized(m_LogDateFormat)
        {
            String strLine = m_LogDateFormat.format(new Date()) + " " + level.getName() + ": " + strMessage;
            System.out.println(strLine);
            if(m_bDebugConsoleLogging && m_Frame != null && m_Frame.m_DebugConsole != null)
                m_Frame.m_DebugConsole.addEntry(strLine);
        }
    }

    /**
     * A new measurement of the named class with the descriptions and value pattern given, in unit
     * iUnitIndex: a working copy, such as the alarms dialog converts its limits with.
     * @param strUnit the unit the channel shows, for the log
     * @throws OException 3004 if the class cannot be made
     */
    public OMeasurement createMeasurementInstance(String strClassName, String strLongDesc, String strShortDesc,
                                                  String strUnit, String strValuePattern, int iUnitIndex) throws OException
    {
        OMeasurement objMeasurement;
        try
        {
            objMeasurement = (OMeasurement) Class.forName(strClassName).getDeclaredConstructor().newInstance();
        }
        catch(Exception e)
        {
            writeLoggingMessage("Cannot make a measurement " + strClassName + " (" + strUnit + "): " + e);
            throw new OException(3, 3004, OMessageLibrary.getMessage(3004));
        }
        objMeasurement.setLongProp(strLongDesc);
        objMeasurement.setProp(strShortDesc);
        objMeasurement.setUnitIndex(iUnitIndex);
        objMeasurement.setDisplayFormat(strValuePattern);
        return objMeasurement;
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
     * (ttyS, ttyUSB and ttyACM on Linux, cu. on Mac), then the ports of the serial.ports
     * property ("path;path", such as a pseudo-terminal) that exist.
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
        StringTokenizer tokenizer = new StringTokenizer(System.getProperty("serial.ports", ""), ";");
        while(tokenizer.hasMoreTokens())
        {
            String port = tokenizer.nextToken();
            if(new File(port).exists() && !ports.contains(port))
                ports.add(port);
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
            m_objDriver.resetLogLevel(getUSBLogLevel());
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

    /**
     * Asks the logger at the other end of an open remote connection who it is.
     * @return the device, or null if nothing answered
     */
    public ODevice getRemoteODevice(OConnectPCRemote objRemote, OResponseData objResponse)
    {
        return OLoggerOSER.identifyDevice(objRemote);
    }

    /**
     * Reads the first iBlocks blocks of 256 bytes of the remote logger's memory; the messenger
     * shows how far it got. The erased memory after the data is left out.
     * @param objDialog the remote connection dialog that asked
     * @return the image, or null on cancel or failure (error code in the messenger)
     */
    public byte[] forceOffloadRemoteLogger(OMessenger objMessenger, OConnectPCRemote objRemote, OResponseData objResponse, int iBlocks,
                                           Milebex.ODialog objDialog)
    {
        byte[] byImage = new byte[iBlocks * 256];
        try
        {
            if(!OLoggerOSER.readMemory(objRemote, byImage, 0, byImage.length, objMessenger))
                return null;
        }
        catch(OException e)
        {
            writeLoggingMessage("Remote readout failed: " + e.getMessage());
            objMessenger.setErrorCode(e.getStatus());
            return null;
        }
        return OLoggerOSER.trimErased(byImage);
    }

    /**
     * Starts a force offload of a USB logger: its whole memory is read, whatever its header and
     * status say, by a logger object of its model; the messenger reports progress and the end,
     * after which getForceReadoutBuffer holds the memory.
     * @return false if the device has no USB logger class (error code 3004 in the messenger)
     */
    public boolean forceOffloadUSBBLogger(OMessenger objMessenger, ODevice device)
    {
        m_objForceLogger = null;
        Class loggerClass = getLoggerClass(device);
        try
        {
            if(loggerClass != null && OLoggerUSB.class.isAssignableFrom(loggerClass))
                m_objForceLogger = (OLoggerUSB) loggerClass.getConstructor(OnsetSystem.class, ODevice.class).newInstance(this, device);
        }
        catch(Exception e)
        {
            writeLoggingMessage("Force offload: no logger object for " + device.getDescription() + ", " + e);
        }
        if(m_objForceLogger == null)
        {
            objMessenger.setErrorCode(3004);
            return false;
        }
        writeLoggingMessage("Force offload of " + device.getSerialNumber() + ": " + m_objForceLogger.getMemorySize() + " bytes");
        return m_objForceLogger.forceOffload(objMessenger);
    }

    /**
     * @return the memory the last force offload read, or null; the offload is over, so its
     * connection is closed
     */
    public byte[] getForceReadoutBuffer()
    {
        if(m_objForceLogger == null)
            return null;
        m_objForceLogger.closeLoggerConnection();
        return m_objForceLogger.getForceReadoutBuffer();
    }

    /**
     * Reads the whole memory of the station logger on the serial port of the comm_port
     * preference, whatever its header says. The erased memory after the data is left out.
     * @return the image, or null if no logger answered, the read failed or was cancelled
     */
    public byte[] forceOffloadOfWeatherStation(OMessenger objMessenger)
    {
        // The preference is kept with a leading separator (";COM1"); the dialog allows a single port
        String strPort = getMilebexFrame().getPreferences().get("comm_port", "").replace(";", "");
        if(strPort.equals("") && getAllCommPorts().size() > 0)
            strPort = getAllCommPorts().get(0);
        OConnectOSER objConnect = (getPlatform() == PLATFORM_MAC) ? new OConnectMacOSER(new OResponseData(), this, strPort)
                                                                  : new OConnectPCOSER(new OResponseData(), this, strPort);
        try
        {
            ODevice objDevice = objConnect.open(strPort, 38400) ? OLoggerOSER.identifyDevice(objConnect) : null;
            if(objDevice == null)
                return null;
            OLoggerSF22 objLogger = new OLoggerSF22(this, objDevice);
            if(!objLogger.readSerialNumber().m_bReturnValue)
                return null;
            byte[] byImage = new byte[objLogger.getMemorySize()];
            writeLoggingMessage("Forced offload of " + objDevice.getSerialNumber() + ": " + byImage.length + " bytes");
            if(!OLoggerOSER.readMemory(objConnect, byImage, 0, byImage.length, objMessenger))
                return null;
            return OLoggerOSER.trimErased(byImage);
        }
        catch(OException e)
        {
            writeLoggingMessage("Forced offload failed: " + e.getMessage());
            objMessenger.setErrorCode(e.getStatus());
            return null;
        }
        finally
        {
            objConnect.close();
        }
    }

    //------------------------------------------------------------------------
    // Devices
    //------------------------------------------------------------------------

    /**
     * Lists the attached devices of a kind; the driver lists the USB devices (1).
     * @return the devices, or null if there are none
     */
    public ODevice[] listDevices(int iType)
    {
        if(iType != 1 || getUSBDeviceCount() == 0)
            return null;
        return m_objDevices;
    }

    /**
     * Asks the USB driver of this platform which devices are attached and keeps them in
     * m_objDevices.
     * @return the number of USB devices attached
     */
    public synchronized int getUSBDeviceCount()
    {
        ODevice[] devices;
        if(getPlatform() == PLATFORM_MAC)
        {
            MacUSBDriver driver = getDriverInterface();
            devices = new ODevice[driver.getDeviceCount()];
            for(short i = 1; i <= devices.length; i++)
                devices[i - 1] = makeUSBDevice(driver.getSerialNumber(i), driver.getDescription(i), driver.getPID(i),
                                               driver.getVersionNumber(i), driver.getLocationID(i));
        }
        else
        {
            if(m_objPCDriver == null)
            {
                m_objPCDriver = new PCUSBDriver();
                m_objPCDriver.resetLogLevel(getUSBLogLevel());
            }
            PCUSBDriver driver = m_objPCDriver;
            devices = new ODevice[driver.getDeviceCount()];
            for(short i = 1; i <= devices.length; i++)
                devices[i - 1] = makeUSBDevice(driver.getSerialNumber(i), driver.getDescription(i), driver.getPID(i),
                                               driver.getVersionNumber(i), driver.getLocationID(i));
        }
        m_objDevices = devices;
        writeLoggingMessage(Level.FINE, devices.length + " USB device(s) attached");
        return devices.length;
    }

    /** @return the number of devices of the last listing */
    public int getDeviceCount()
    {
        return (m_objDevices == null) ? 0 : m_objDevices.length;
    }

    /**
     * @param sIndex from 1 to getDeviceCount()
     * @return the device of the last listing, or null
     */
    public ODevice getDevice(short sIndex)
    {
        if(sIndex < 1 || sIndex > getDeviceCount())
            return null;
        return m_objDevices[sIndex - 1];
    }

    /** A USB logger (comm class 2) as the driver describes it. */
    private ODevice makeUSBDevice(String strSerialNumber, String strDescription, int iPID, int iVersion, int iLocationID)
    {
        ODevice device = new ODevice(strSerialNumber, 2);
        device.setDescription(strDescription);
        device.setPID(iPID);
        device.setVersionNumber((short) iVersion);
        device.setDeviceHandle(iLocationID);
        setLoggerTraits(device);
        return device;
    }

    /**
     * @return the logger class of the device: OLoggerUF and the product ID for a USB logger,
     * OLoggerSF and the product ID for a serial one; null if the program has none
     */
    public static Class getLoggerClass(ODevice device)
    {
        String strName = "RalreVan.OLogger" + (device.getCommClass() == 2 ? "UF" : "SF") + device.getPID();
        try
        {
            Class loggerClass = Class.forName(strName);
            if(OLogger.class.isAssignableFrom(loggerClass) && !Modifier.isAbstract(loggerClass.getModifiers()))
                return loggerClass;
        }
        catch(ClassNotFoundException e)
        {
            // no logger class for this product
        }
        return null;
    }

    /**
     * Marks the device supported if the program has a logger class for it, and takes from that
     * class whether it is a shuttle and whether its light can be blinked.
     */
    private static void setLoggerTraits(ODevice device)
    {
        Class loggerClass = getLoggerClass(device);
        device.setSupported(loggerClass != null);
        if(loggerClass == null)
            return;
        device.setShuttle(IOpticShuttle.class.isAssignableFrom(loggerClass) || IUShuttle.class.isAssignableFrom(loggerClass)
                          || OShuttle.class.isAssignableFrom(loggerClass));
        try
        {
            device.setBlinkable(((Boolean) loggerClass.getMethod("isBlinkable").invoke(null)).booleanValue());
        }
        catch(Exception e)
        {
            // the model says nothing of a light
            device.setBlinkable(false);
        }
    }

    /**
     * Opens the serial port and asks the logger on it who it is.
     * @return the device, or null if nothing answered
     * @throws OException 2046 if the port does not open
     */
    public ODevice addSerialDeviceToCollection(String strPort, OMessenger objMessenger) throws OException
    {
        OResponseData objResponse = new OResponseData();
        OConnectOSER objConnect;
        if(getPlatform() == PLATFORM_MAC)
            objConnect = new OConnectMacOSER(objResponse, this, strPort);
        else
            objConnect = new OConnectPCOSER(objResponse, this, strPort);
        if(!objConnect.open(strPort, 38400))
            throw new OException(2, 2046, OMessageLibrary.getMessage(2046));
        return identifyOSERDevice(objConnect, objResponse, objMessenger, strPort);
    }

    /**
     * Connects to a network logger (an entry of the network_loggers preference) and asks it who
     * it is.
     * @return the device, or null if nothing answered
     */
    public ODevice addTCPDeviceToCollection(String strHost, int iPort, OMessenger objMessenger) throws OException
    {
        OResponseData objResponse = new OResponseData();
        OConnectOSERTCP objConnect = new OConnectOSERTCP(objResponse, this, strHost, iPort);
        if(!objConnect.open(strHost, iPort))
            return null;
        return identifyOSERDevice(objConnect, objResponse, objMessenger, strHost + ":" + iPort);
    }

    /**
     * Asks the logger on an open OSER connection for its identity (GET_INFO, 41) and closes the
     * connection. The reply holds the product ID [0-1], the version [2-3] and the memory size
     * [4-7], then the serial number and, after a 0 byte, the description.
     * @return the device (comm class 0), or null if nothing answered
     */
    private ODevice identifyOSERDevice(OConnectOSER objConnect, OResponseData objResponse, OMessenger objMessenger, String strPort)
    {
        boolean bAnswered = objConnect.transmitCommand(new byte[] {0x41}, 300, 25, 3, objMessenger);
        objConnect.close();
        if(!bAnswered || objResponse.getResponseLength() < 8)
        {
            writeLoggingMessage("No logger answered on " + strPort);
            return null;
        }
        byte[] byInfo = objResponse.getLoggerData();
        String strText = new String(byInfo, 8, objResponse.getResponseLength() - 8, StandardCharsets.US_ASCII);
        int iEnd = strText.indexOf('\0');
        ODevice device = new ODevice((iEnd < 0) ? strText : strText.substring(0, iEnd), 0);
        device.setDescription((iEnd < 0) ? "" : strText.substring(iEnd + 1));
        device.setPID(OLogger.convertToInteger(byInfo, 0, 2));
        device.setVersionNumber((short) OLogger.convertToInteger(byInfo, 2, 2));
        // the logger sends through it; it opens again on its first command
        device.setOConnect(objConnect);
        setLoggerTraits(device);
        writeLoggingMessage("Found " + device.getDescription() + ", S/N " + device.getSerialNumber() + " on " + strPort);
        return device;
    }
}
