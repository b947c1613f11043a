package Milebex;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A convenience java.io.FilenameFilter implementation that
 * filters out all files except for those type extensions that it knows about.
 *
 */
public class HoboFilenameFilter implements FilenameFilter
{
    public static final int TYPE_FILES = 0;
    public static final int TYPE_DIR = 1;
    private int fileType = HoboFilenameFilter.TYPE_FILES;
    
    private String[] extensions = null;
    
    public HoboFilenameFilter(String[] extensions)
    {
        this.extensions = extensions;
        
        // "dir" as the first entry switches to directory mode. Then only directories pass, and
        // they still need a matching extension.
        if(this.extensions != null && this.extensions[0].equals("dir"))
            this.fileType = TYPE_DIR;
    }
    
    /**
     * Determines whether the specified file is one that an application is willing to read or write.
     */
    public boolean accept(File dir, String name)
    {
        // A null extension list rejects every name.
        if(this.extensions == null)
            return false;
        
        // The full path is built only for the directory check.
        File file = new File(dir.getAbsolutePath() + System.getProperty("file.separator") + name);
        
        if(this.fileType == TYPE_DIR && !file.isDirectory())
            return false;
        
        String extension = getExtension(name);
        
        if (extension != null)
        {
            int extLen = this.extensions.length;
            
            for(int i=0;i<extLen;i++)
            {//a three-character extension also matches the first three characters of a longer one
                if (extension.equals(this.extensions[i]))
                    return true;
                else if(extension.length() == 3 && this.extensions[i].length() >= 3 && extension.equals(this.extensions[i].substring(0,3)))
                    return true;
            }
        }
        
        return false;
    }
    
    /**
     * Gets the extension of a file.
     */
    public static String getExtension(String name)
    {
        String ext = null;
        int i = name.lastIndexOf('.');
        
        // Same rules as HoboFileFilter: "x.DTF" gives "dtf", while ".dtf" and "x." give null.
        if (i > 0 && i < name.length() - 1)
        {
            ext = name.substring(i+1).toLowerCase();
        }
        
        return ext;
    }
}
