package Milebex;

import RalreVan.OnsetSystem;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Locale;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.UIManager;

/**
 * Bootstraps HOBOware and checks for an already active version of itself.  If
 * HOBOware is already running, this construction of HOBOware passes a request
 * to the original to show a new file and then quits.
 * HOBOware will use lock file locking to ensure its single instance.
 */
public class HOBOware
{
    /**
     * APP_MODIFIER is computed once when the class loads. Changing LITE_VERSION at run time does
     * not update it.
     */
    public static String APP_NAME = "HOBOware";
    public static boolean LITE_VERSION = true;
    public static String APP_MODIFIER = LITE_VERSION ? "Lite" : "Pro";
    public static String APP_VERSION = "2.2.1";
    public static String BUILD_DESCRIPTOR_MAC = "";
    public static String BUILD_DESCRIPTOR_PC = "";
    public static String BUILD = "_16-RC5";
    public static boolean RELEASE_CANDIDATE = true;
    
    public static Preferences m_UserPrefs;
    
    private File lockFile;
    private FileChannel lockChannel;
    private FileLock fileLock;
    
    
    /**
     * Startup order: look and feel and system properties first, then preferences, then the
     * single-instance check. Only the first instance goes on to the splash and main class.
     */
    public HOBOware(String[] args)
    {
        setSystemProperties();
        
        Preferences generalPrefs = null;
        
        if(LITE_VERSION)
        {
            // userNodeForPackage keys the node by the class's package, so Lite and Pro keep
            // separate preferences. The class is loaded once and cached.
            m_UserPrefs = Preferences.userNodeForPackage(liteClass == null ? (liteClass = loadClass("MilebexLite.MilebexLite")) : liteClass);
        }
        else
        {
            m_UserPrefs = Preferences.userNodeForPackage(proClass == null ? (proClass = loadClass("Milebex.Milebex")) : proClass);
        }
        
        try
        {
            // If this fails, generalPrefs stays null and the splash setting falls back to true.
            generalPrefs = m_UserPrefs.node(PreferencesDialog.GENERAL);
        }
        catch(Exception e)
        {
            System.out.println("Error retrieving general node...");
            e.printStackTrace();
        }
        
        System.out.println("Got GENERAL prefs node.");
        
        if(isAppActive())
        {
            System.out.println("App is already active.");
            String newString = "";
            
            // A second instance passes only args[0] to the running one through "file_ready",
            // appending it to any pending list. For example, "a.dtf" becomes "a.dtf" +
            // FILE_DELIMITER + "b.dtf".
            if(args.length != 0)
            {
                System.out.println("File arg: " + args[0]);
                String str = m_UserPrefs.get("file_ready", PreferencesDialog.strFILE_READY);
                
                if( str != null && !str.equals("") )
                    newString = str + PreferencesDialog.FILE_DELIMITER + args[0];
                else
                    newString = args[0];
                
                m_UserPrefs.put("file_ready", newString);
                
                try
                {
                    // Flushed so the value is written before System.exit. A failure is ignored and
                    // the file is not passed on.
                    m_UserPrefs.flush();
                }
                catch(BackingStoreException npe){}
            }
            
            System.out.println("exiting app");
            System.exit(0);
        }
        
        System.out.println("App is NOT already active.");
        // The first instance clears the pending list, so entries left over from earlier runs are
        // dropped.
        m_UserPrefs.put("file_ready", "");
        System.out.println("Stored FILE_READY pref");
        

        boolean showSplash = true;
        if(generalPrefs != null)
        {
            showSplash = generalPrefs.getBoolean("show_splash", true);
            
        }
        else
            System.out.println("General node is NULL");
        
        System.out.println("showSplash pref: " + showSplash);

          //launch in a splash window if requested
        if(showSplash)
            SplashWindow.splash(null, false);

        //load the launch class and run its main method
        SplashWindow.invokeMain("Milebex.Milebex", args);
        
        //hide any splash if it was being shown
        if(showSplash)
            SplashWindow.disposeSplash();
    }
    
    public static void main(String[] args)
    {
        new HOBOware(args);
    }
    
    
    public static String getApplicationName()
    {
        return APP_NAME;
    }
    
    public static boolean isLiteVersion()
    {
        return LITE_VERSION;
    }
    
    public static String getFullApplicationName()
    {
        StringBuffer fullAppName = new StringBuffer(HOBOware.getApplicationName());
        fullAppName.append(" ");
        fullAppName.append(HOBOware.getApplicationModifier());        
        return fullAppName.toString();
    }
    
    public static String getApplicationModifier()
    {
        return APP_MODIFIER;
    }
    
    public static String getApplicationVersion()
    {
        return APP_VERSION;
    }
    
    //removes the periods
    public static int getApplicationVersionAsInt()
    {
        // For example, "2.2.1" gives 221.
        return OnsetSystem.removeTheChars(APP_VERSION,'.');
    }    

    public static String getBuildNumber()
    {
        return BUILD;
    }
    
    public static boolean isRC()
    {
        return RELEASE_CANDIDATE;
    }
    
    public static String getMacBuildDescriptor()
    {
        return BUILD_DESCRIPTOR_MAC;
    }

    public static String getPCBuildDescriptor()
    {
        return BUILD_DESCRIPTOR_PC;
    }
    
    public static Preferences getPreferences()
    {
        return m_UserPrefs;
    }
    
    static Class liteClass;
    static Class proClass;
    
    public static void setSystemProperties()
    {//needed at program start up time to set a variety of Mac OS X specific and
    //java properties
        // Where the preferences live in files (Linux), write and reread them every second, so a
        // file name handed over by a second start reaches the running one at once.
        System.setProperty("java.util.prefs.syncInterval", "1");
        if(System.getProperty("mrj.version") == null)
        {//if Windows or Linux, set the Look and Feel
            try
            {//sets the look and feel on the PC and Linux
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
            catch(Exception e)
            {
                return;
            }
        }
        
        // mrj.version is set only on Apple's Mac JVMs, so everything below is Mac-only.
        boolean b = (System.getProperty("mrj.version") != null);
        
        if(b)
        {
            try
            {//OLocale uses a native library, so any failure is caught here
                OLocale l = new OLocale();
                
                System.out.println("Locale before: " + Locale.getDefault().getCountry());
                
                //this sets a default Locale given the country code of the system
                Locale.setDefault(new java.util.Locale(System.getProperty("user.language"), l.getCountryCode()));
                
                System.out.println("Locale after: " + Locale.getDefault().getCountry());
            }
            catch(Exception e)
            {
                System.out.println("Problem with JNI Lib");
                
            }
            System.setProperty("com.apple.mrj.application.apple.menu.about.name",HOBOware.getApplicationName());

            System.out.println("Setting system properties");
            System.setProperty("apple.awt.com.apple.macos.use-file-dialog-packages","true");

            System.out.println("Getting application name...");
            System.setProperty("com.apple.mrj.application.apple.menu.about.name",HOBOware.getApplicationName());
            System.out.println("Application name: " + HOBOware.getApplicationName());
            System.setProperty("com.apple.mrj.application.growbox.intrudes",  "false");

            System.setProperty("apple.awt.showGrowBox", "false");

            System.setProperty("apple.awt.window.position.forceSafeCreation", "false");
            System.setProperty("apple.awt.window.position.forceSafeUserPositioning", "false");

            System.setProperty("apple.awt.antialiasing", "on");

            System.setProperty("apple.awt.rendering", "speed");

            System.setProperty("apple.awt.graphics.UseQuartz", "false");
            
            System.out.println("user: " + System.getProperty("user.name"));
            System.out.println("currentDir: " + System.getProperty("user.dir"));
            System.setProperty("apple.laf.useScreenMenuBar", "true");
            System.setProperty("apple.awt.grahics.EnableLazyDrawing", "true");
            System.setProperty("apple.awt.graphics.OptimizeShapes", "true");
            
            System.out.println("Done setting system properties");
            }
    }
    
    
    /**
     * Returns true when another process holds the lock or any error occurs, which makes the caller
     * exit. Returns false when this process now holds the lock. The channel is kept open in a
     * field, because closing it releases the lock.
     */
    public boolean isAppActive()
    {   //attempt to get a lock for this app
        try
        {//get the lock file for this application
            // One lock file per user home. RandomAccessFile in "rw" mode creates it if missing. A
            // leftover file does not block startup, since only the lock is tested, not whether the
            // file exists.
            this.lockFile = new File(System.getProperty("user.home"),this.getApplicationName() + ".tmp");
            //use a stream to ensure that the file get created if it does not exist
            RandomAccessFile randomAccessFile = new RandomAccessFile(this.lockFile, "rw");
            //get a channel for the stream
            this.lockChannel = randomAccessFile.getChannel();
            
            try
            {//attempt to get a lock for the lock file
                System.out.println("Trying lock");
                // tryLock returns null when another program holds the lock.
                this.fileLock = this.lockChannel.tryLock();
                System.out.println("Lock succeeded");
            }
            catch (OverlappingFileLockException ex)
            {//assume a valid exception means this lock was already taken
                //in other words, Milebex is already running
                this.releaseLock();
                return true;
            }
            
            if (this.fileLock == null)
            {//just didn't get a lock
                //in other words, Milebex is already running
                System.out.println("closing lock...");
                this.releaseLock();
                return true;
            }
            else
            {
                //release the lock and delete the lock file when the vm exits cleanly
                Runtime.getRuntime().addShutdownHook(new Thread()
                {
                    public final void run()
                    {
                        HOBOware.releaseLockOf(HOBOware.this);
                        HOBOware.deleteLockFileOf(HOBOware.this);
                    }
                });
                return false;
            }
        }
        catch (Exception ex)
        {//an exception should mean another version is already running
            ex.printStackTrace();
            this.releaseLock();
            return true;
        }
    }
    
    
    private void releaseLock()
    {
        try
        {//if a file lock exists, release it
            if (this.fileLock != null)
                this.fileLock.release();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        try
        {//if a file lock channel exists, close it
            if (this.lockChannel != null)
                this.lockChannel.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    private void deleteLockFile()
    {
        try
        {
            // A failed delete is ignored.
            this.lockFile.delete();
        }
        catch (Exception ex)
        {
        }
    }
    
    
    private static Class loadClass(String className)
    {
        try
        {
            try
            {
                return Class.forName(className);
            }
            catch(ClassNotFoundException e)
            {
                // A missing class is turned into NoClassDefFoundError and passed out unchecked
                // through rethrow.
                throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
            }
        }
        catch(Throwable exception)
        {
            throw rethrow(exception);
        }
    }
    
    
    static void releaseLockOf(HOBOware milebex)
    {
        milebex.releaseLock();
    }
    
    
    static void deleteLockFileOf(HOBOware milebex)
    {
        milebex.deleteLockFile();
    }
    
    
    /**
     * The unchecked cast to T lets a checked Throwable be thrown without a throws clause. It never
     * returns, and the return type lets callers write "throw rethrow(e)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable)
    throws T
    {
        throw (T)throwable;
    }
    
}
