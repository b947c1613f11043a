package Milebex;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A convenience implementation of javax.swing.filechooser.FileFilter that
 * filters out all files except for those type extensions that it knows about.
 *
 * Extensions are of the type ".foo", which is typically found on Windows and Unix
 * boxes, but not on Macintoshes.
 *
 * Example - create a new HoboFileFilter that filters out all files
 * but gif and jpg image files:
 *
 *     JFileChooser chooser = new JFileChooser();
 *     HoboFileFilter filter = new HoboFileFilter(new String[] {"gif", "jpg"}, "JPEG & GIF Images");
 *     chooser.addChoosableFileFilter(filter);
 *     chooser.showOpenDialog(this);
 *
 */
public class HoboFileFilter extends FileFilter
{
    private String[] extensions = null;
    private String description = null;
    
    public HoboFileFilter(String[] extensions, String description)
    {
        this.extensions = extensions;
        this.description = description;
    }
    
    // implements javax.swing.filechooser.FileFilter.accept(File)
    public boolean accept(File f)
    {
        // Directories are always accepted so the chooser can still navigate into them.
        if (f.isDirectory())
        {
            return true;
        }
        
        String extension = getExtension(f);
        
        if (extension != null)
        {
            int extLen = this.extensions.length;
            
            for(int i = 0; i<extLen;i++)
            {
                // The extension has been lowercased but this comparison is case-sensitive, so list
                // entries must be lowercase to match. For example, "DTF" in the list never
                // matches.
                if (extension.equals(this.extensions[i]))
                {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    // The description of this filter
    public String getDescription()
    {
        return description;
    }
    
    /**
     * Gets the extension of a file.
     */
    public static String getExtension(File f)
    {
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');
        
        // i > 0 rejects names like ".profile", and i < length-1 rejects "data.". "Run.DTF" gives
        // "dtf", and "a.tar.gz" gives "gz".
        if (i > 0 && i < s.length() - 1)
        {
            ext = s.substring(i+1).toLowerCase();
        }
        
        return ext;
    }
}
