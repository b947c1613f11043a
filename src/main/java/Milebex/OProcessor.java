/*
 * Abstract base shared by data processors. It holds a processor's descriptive text, units flag and
 * three parallel channel-dependency lists, and supplies the checks and helpers that concrete
 * processors and the frame call. isProcessorUsable reads the dependency lists against an
 * ODataSet's channels to decide whether the processor may run, and the extractAvailableChannels
 * overloads pick the matching channels out. Static selectHoboFile lets a dialog fill a text field
 * with a data file path, truncateIntervals trims a logging-interval schedule to a sample window,
 * and installHelpSystem copies help pages out of the processor's jar so launchHelpBrowser can open
 * them. The frame must be set, through a constructor or initObject, before any method that logs
 * through it.
 */
package Milebex;

import RalreVan.OChannel;
import RalreVan.ODataSet;
import RalreVan.OIntervalItem;
import RalreVan.OnsetSystem;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.ListIterator;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.zip.ZipEntry;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Subclasses supply process, showDisplay, applyUserSelections, getChannelDependencies,
 * getDescription and getIcon. getVersion, isSupported, isSubSecondSupported and getUpdateQueryName
 * have defaults here that read the fields below.
 */
public abstract class OProcessor implements OProcessorInterface {

    protected MilebexFrame frame;
    /**
     * isProcessorUsable reads these three lists in parallel by index. Entry x here is an Integer
     * channel identifier, and entry x of the two Boolean lists says whether that channel is
     * required and whether it must be enabled. All three must be filled in step and kept the same
     * length.
     */
    private ArrayList m_ChannelDependencies = new ArrayList();
    private ArrayList channelDepRequired = new ArrayList();
    private ArrayList m_ChannelDepMustBeEnabled = new ArrayList();
    /**
     * Always this instance, since both constructors set it; getSelf reads it for the listener
     * built in getWhatsThisListener.
     */
    private OProcessor self;
    public String m_strShortDesc = null;
    public String m_strLongDesc = null;
    private String m_strUnits = null;
    /**
     * Defaults to US units until initObject overrides it.
     */
    private boolean m_bUSUnits = true;
    public String m_bVersion = "1.0";
    /**
     * isSupported parses this into an integer by dropping the dots, so the default "9.9.9" becomes
     * 999.
     */
    public String m_strMinHOBOwareVersion = "9.9.9";
    public boolean m_bSubSecondSupport = false;
    
    public static final String UPDATE_NAME_ERROR = "UNKNOWN";
    
    public static final double PSI_TO_KPA = 6.89475908677537; // psi to kPa
    public static final double LBFT3_TO_KGM3 = 16.018463374;
    public static final double KGM3_TO_LBFT3 = 0.0624279606;
    public static final double PSI_TO_PSF = 144;
    public static final double KPA_TO_MBAR = 10;
    public static final double MBAR_TO_KPA = 0.1;
    public static final double PSI_TO_INHG = 2.0360223583247667;
    public static final double INHG_TO_PSI = 0.49115374195733147;
    public static final double KPA_TO_PSI = 0.1450377;
    public static final double FEET_TO_METERS = 0.3048;
    public static final double METERS_TO_FEET = 3.281;
    
    /**
     * These are public static and not final, so any code can reassign these channel-description
     * strings at run time.
     */
    public static String PRESSURE = "Abs Pres", HWS_PRESSURE = "Pressure", BAROM = "Barom.", TEMP = "Temp";

    public OProcessor () {
    	self = this;
    }
    
    public OProcessor(MilebexFrame f) {
        this.frame = f;
        self = this;
    }
    
    /**
     * Lets a processor built with the no-argument constructor receive its frame and units choice
     * afterwards; the frame must be set before any logging helper here is used.
     */
    public void initObject(MilebexFrame f, boolean isUS) {
        this.frame = f;
        this.m_bUSUnits = isUS;
    }
    
    public String getShortDescription() {
        return m_strShortDesc;
    }
    
    public String getLongDescription() {
        return m_strLongDesc;
    }
    
    public String getUnits() {
        return m_strUnits;
    }
    
    public boolean getUSUnits() {
        return m_bUSUnits;
    }
    
    public String getVersion() {
        return this.m_bVersion;
    }
    
    public boolean isSupported(int milebexVersion) {
        // given the major version number, return true or false indicating
        // whether this processor is supported
        
        String s = this.m_strMinHOBOwareVersion.replace('.', 'z');
        s = s.replaceAll("z", "");
        // Dropping the dots turns "1.2.3" into 123, and "1.10" into 110, and that number is
        // compared directly with milebexVersion. A version string holding anything but digits and
        // dots makes the Integer constructor throw NumberFormatException.
        int i = new Integer(s).intValue();
        if (milebexVersion >= i) {
            return true;
        }
        return false;
    }
    
    public boolean isSubSecondSupported() {
        return m_bSubSecondSupport;
    }
    
    /**
     * Returns false as soon as a required dependency is not satisfied. Otherwise it returns true
     * only if at least one dependency was satisfied, so an empty dependency list makes every data
     * set unusable. Example: with A required and B optional, and a file holding A enabled but no
     * B, A counts once, B's absence is allowed, and the result is true.
     */
    public boolean isProcessorUsable(ODataSet dataSet) {
        // checks the ChannelDependencies list (just the
        // dependencies, not any user selectables) to verify
        // that the selected dataSet has all those channels 
        // which, in turn, indicates whether the currently 
        // selected processor should be allowed to run
        // on the selected data file (dataSet)
        
        int depChanID, numAvailChan = 0;
        boolean bFoundChannel, bMustBeEnabled, bDepRequired;
        OChannel aChannel;
        
        ArrayList fileChannels;
        
        // get a list of channels so that I can filter them:
        fileChannels = dataSet.getChannels();
        
        // outer loop is channel requirements:
        depLoop:
        for (int x = 0; x < m_ChannelDependencies.size(); x++) {
        
            depChanID = ((Integer) m_ChannelDependencies.get(x)).intValue();
            bDepRequired = ((Boolean) channelDepRequired.get(x)).booleanValue();
            bMustBeEnabled = ((Boolean) m_ChannelDepMustBeEnabled.get(x)).booleanValue();
            
            // first loop is available channels
            bFoundChannel = false;
            availChanLoop:
            for (int y = 0; y < fileChannels.size(); y++) {
                
                aChannel = (OChannel) fileChannels.get(y);
                // The first channel with the matching identifier decides the outcome; later
                // channels with the same identifier are not examined.
                if (aChannel.getChanIdentifier() == depChanID) {
                    // A disabled channel still satisfies the dependency when its must-be-enabled
                    // flag is false.
                    if (aChannel.isEnabled()) {
                        bFoundChannel = true;
                    } 
                    else if (bMustBeEnabled == false) {
                        bFoundChannel = true;
                    }
                    else {
                        bFoundChannel = false;
                    }
                    
                    break availChanLoop;                    
                                     
                } 
            }
            
            // fail if the required channel is missing (and required)
            if ( (bFoundChannel == false) && (bDepRequired == true) )
                return false;
            // Optional dependencies that are found also count, so a data set holding only optional
            // channels still passes the final check.
            if (bFoundChannel)
                numAvailChan++;
            
        }
        
        // If the number of channels presently available
        // is greater than 0, then this will return true.

        if (numAvailChan > 0)
            return true;
            
		return false;
        
    }

    /**
     * Returns the data set's channels whose identifier appears in chanIDs, in the data set's
     * order. Enabled state is not checked, and an empty array gives an empty list.
     */
    public ArrayList extractAvailableChannels(ODataSet theDataSet, int[] chanIDs) {
    
        ArrayList goodChannels = new ArrayList();
        ArrayList fileChans = null;
        OChannel aChan;
        
        fileChans = theDataSet.getChannels();
        
        // outer loop is the list of files channels:
        for (int x = 0; x < fileChans.size(); x++) {
            
            aChan = (OChannel) fileChans.get(x);
            
            innerloop:
            for (int y = 0; y < chanIDs.length; y++) {
                if (aChan.getChanIdentifier() == chanIDs[y]) {
                    // add to list and break out of inner loop
                    // so as to continue outer loop without
                    // adding the same channel more than once
                    goodChannels.add(aChan);
                    break innerloop;
                }
            }
            
        }
        
        return goodChannels;
        
    }

    /**
     * Matches channels by exact, case-sensitive short description and keeps only enabled ones, in
     * the data set's order. Unlike the identifier overload, disabled channels are dropped.
     */
    public ArrayList extractAvailableChannels(ODataSet aDataSet,
    
                                                String channelDesc) {
    
        ArrayList goodChannels = new ArrayList();
        ArrayList fileChans = null;
        OChannel aChan;
        
        fileChans = aDataSet.getChannels();

        // loop over the list of files channels:
        for (int x = 0; x < fileChans.size(); x++) {
        
            aChan = (OChannel) fileChans.get(x);

			if ((aChan.getShortDescription().equals(channelDesc)) && (aChan.isEnabled())) {
				goodChannels.add(aChan);
			}
            
        }
        
        return goodChannels;
        
    }

    // puts the chosen file path into dataFileField; leaves it unchanged if the user cancels:
    public static void selectHoboFile(MilebexFrame f, ODialog od, JTextField dataFileField) {
    	
    	 // look for a folder or file name in preferences
        String strPrefPath = f.getPreferences().get("data_directory", 
        							   PreferencesDialog.strDATA_DIRECTORY);        
        String strPathAndFile = null;
        
        // The Mac branch uses an AWT FileDialog with a filename filter for the three extensions.
        // The preferred data directory read above is used only by the other branch.
        if (MilebexFrame.isOnMac()) {
        
            FileDialog fd = new FileDialog(f, "Select Barometric Datafile",
                                           FileDialog.LOAD);
            String[] str = new String[3];
            str[0] = "hobo";
            str[1] = "dtf";
            str[2] = "txt";
        
            fd.setFilenameFilter(new HoboFilenameFilter(str));
        
            fd.setVisible(true);
        
            if (fd.getFile() == null) {
        
				// user clicked cancel
            
            } else {
        
                // The dialog returns the directory and the file name separately; they are
                // concatenated directly to form the full path.
                String strFile = 
                    fd.getDirectory() + fd.getFile();
        
                dataFileField.setText(strFile);
                        
            }
            
            return;        
            
        }
        else {
            
            // The chooser opens in the preferred data directory, and an approved path is written
            // to the field. The folder the user ended in is written to the log.
            JFileChooser fc = new JFileChooser(strPrefPath);
            String[] okExtensions = new String[3];
            okExtensions[0] = "hobo";
            okExtensions[1] = "dtf";
            okExtensions[2] = "txt";
            fc.setFileFilter(new HoboFileFilter(okExtensions, 
            						".hobo, .dtf, and .txt Files"));
            fc.setCurrentDirectory(new File(strPrefPath));
            int iJFCReturn = fc.showOpenDialog(od);
            
            // Cancel and error leave the field unchanged.
            if (iJFCReturn == JFileChooser.APPROVE_OPTION) {
            
                String strCurDir = fc.getCurrentDirectory().toString();
                
                f.getOnsetSystem().writeLoggingMessage("Default open file dir set to: " + 
                		strCurDir);
                dataFileField.setText(fc.getSelectedFile().toString());
            }
            
        }
        
        return;
        
    }
    
    // utility methods:
    public ArrayList truncateIntervals(ArrayList origIntervals,
										int sampsPerSide, int totalSamps) {

		// Keeps the part of the interval schedule that covers cumulative samples sampsPerSide+1
		// through totalSamps, keeping a running total in prevSamplesTaken. Example: intervals (60
		// s, 10), (30 s, 20), (10 s, 5) with sampsPerSide 5 and totalSamps 25. After the first
		// interval the total is 10, so (60 s, 10-5=5) is added. After the second it is 30, past
		// 25, so (30 s, 25-max(10,5)=15) is added and the loop stops, giving 20 samples.
		int samplingsToTake, prevSamplesTaken = 0;
		ArrayList processedIntervals = new ArrayList();
		OIntervalItem current;
		
		ListIterator li = origIntervals.listIterator();
		while (li.hasNext()) {
			current = (OIntervalItem) li.next();
			
			// MIN_VALUE is counted as -1 samples
			if (current.getSamplesToTake() == Integer.MIN_VALUE) {
				// The running total therefore drops by one for such an interval.
				samplingsToTake = -1;
			} 
			else {
				samplingsToTake = current.getSamplesToTake();
			}
			
			prevSamplesTaken = prevSamplesTaken + samplingsToTake;
			// This interval ends inside the window. If it began before sampsPerSide, only its
			// samples past sampsPerSide are kept; otherwise the cap keeps its whole count.
			if ( (sampsPerSide < prevSamplesTaken) && 
				 (totalSamps >= prevSamplesTaken) ) {
				// add here
				int samplesNeeded = prevSamplesTaken - sampsPerSide;
				if (samplesNeeded > samplingsToTake) {
					samplesNeeded = samplingsToTake;
				}
				processedIntervals.add(new OIntervalItem(current.getLogIntervalSeconds(),
										samplesNeeded));
				
				// don't add any more if we've got all we need now:
				if (prevSamplesTaken == totalSamps) {
					break;
				}
				
			}
			// This interval runs past totalSamps. It contributes from the later of the window
			// start and its own start up to totalSamps, and nothing after it is added. An interval
			// spanning the whole window, such as (60 s, 100) with 5 and 25, reaches only this
			// branch and yields 20 samples.
			if (totalSamps < prevSamplesTaken) {
				processedIntervals.add(new OIntervalItem(current.getLogIntervalSeconds(),
										(totalSamps - Math.max(prevSamplesTaken - samplingsToTake, sampsPerSide))));
				// don't add any more if we've got what we need:
				break;
			}
		}
		
		return processedIntervals;
		
	}
    
    public double fToC(double f) {
        
        double c;
        // Example: 212 F gives (5/9)*180 = 100 C. The 5.0/9.0 literals keep the division in
        // floating point.
        c = (5.0 / 9.0) * (f - 32.0);
        return c;
        
    }
    
	public double cToF(double c) {
		             
		double f;
		// Inverse of fToC: 100 C gives 1.8*100+32 = 212 F.
		f = (9.0 / 5.0) * c + 32.0;
		return f;
		             
	}

    public MilebexFrame getMilebexFrame() {
        return this.frame;
    }
    
    // this should never be able to be null since it is in all processors:
    public ArrayList getChannelDepList() {
        return m_ChannelDependencies;
    }
    
    // this should never be able to be null since it is in all processors:
	public ArrayList getChannelDepMustBeEnabled() {
	    return m_ChannelDepMustBeEnabled;
	}

    // this should never be able to be null since it is in all processors:
    public ArrayList getChannelDepRequired() {
        return channelDepRequired;
    }
    
    public void clearPreferences() {
    // do nothing. Override in processor if there are preferences to clear.
    }
    
    /**
     * The returned listener does nothing while the sheet dialog is blocked. Otherwise it shows the
     * processor's own description and icon, supplied by the subclass, in an OK sheet.
     */
    public ActionListener getWhatsThisListener(final AnimatedSheetDialog theSheetDialog) {
	
		ActionListener myAL = new ActionListener() {
			
			public final void actionPerformed(ActionEvent ae) {
			
				if (theSheetDialog.blocked) {
					return;
				}
				// getSelf(OProcessor.this) yields the same object as OProcessor.this, so these
				// calls reach the subclass overrides.
				String strDescription = getSelf(OProcessor.this).getDescription();
				ImageIcon icon = getSelf(OProcessor.this).getIcon();
				theSheetDialog.showOKSheet(strDescription, icon);					
					
			}
			
		};
		
		return myAL;
		
	}

	/**
	 * Returns the UPDATE_NAME_ERROR marker unless a subclass overrides it with a real name.
	 */
	public String getUpdateQueryName() {
		return UPDATE_NAME_ERROR;
	}
	
	/**
	 * Copies help pages bundled in the processor's jar into WebHelp/<processorLongName>, beside
	 * the jar in the application's Processors folder, and returns that folder's absolute path. It
	 * returns an empty string when not running from a jar, when the code location cannot be
	 * parsed, or when the folder cannot be made.
	 */
	public String installHelpSystem(String processorLongName) {
	
		String helpFileURL = "";
		Class currentClass = this.getClass();
		ProtectionDomain domain = currentClass.getProtectionDomain();
		CodeSource source = domain.getCodeSource();
		String helpFileURLPath = "", thisJARFile;
		helpFileURLPath = source.getLocation().getPath();
		
		// now I write it so I have a record...
		getMilebexFrame().getOnsetSystem().writeLoggingMessage(Level.FINEST, "code location = " +
																			  helpFileURLPath);

		// here we need to just return if there's no jar file present, we're
		// running in development mode then:
		if (helpFileURLPath.toUpperCase().indexOf(".JAR") == -1) {
			getMilebexFrame().getOnsetSystem().writeLoggingMessage("Not running from jar, no help file for development.");
			return "";
		}
		
		String newDirBasePath = getMilebexFrame().getAppFolderPath("Processors");
		
		// the code location has the form .../Processors/<jar file>!<class path>

		int startIndex = -1, endIndex = -1;
		// startIndex skips "Processors" and the one character after it, and endIndex is the first
		// '!'. For a path ending "Processors/Foo.jar!/a/B.class" the substring is "Foo.jar". That
		// name is then joined to the application's own Processors folder instead of the path found
		// here.
		if (helpFileURLPath.indexOf("Processors") > -1) {
			startIndex = helpFileURLPath.indexOf("Processors")+
					"Processors".length()+1;
		}
		endIndex = helpFileURLPath.indexOf('!');
		if ( (startIndex == -1) || (endIndex == -1) ) {
			getMilebexFrame().getOnsetSystem().writeLoggingMessage("Problem with code location: " + helpFileURLPath);
			return helpFileURL;
		} 
		thisJARFile = newDirBasePath+File.separator+helpFileURLPath.substring(startIndex, 
									 					   	 	  				 endIndex);
		getMilebexFrame().getOnsetSystem().writeLoggingMessage(Level.FINEST, 
										   "Jar Location: "+thisJARFile);
		File fileForParent = new File(thisJARFile);
		
		// First make the WebHelp directory
		String WebHelpDirString = fileForParent.getParent()+File.separatorChar+"WebHelp";
		File newFileObject = new File(WebHelpDirString);
		String helpFilePathString = WebHelpDirString+File.separatorChar+processorLongName;
		File fileForNewDir = new File(helpFilePathString);
		if (newFileObject.exists() == false) {
			if (newFileObject.mkdir()) {
				getMilebexFrame().getOnsetSystem().writeLoggingMessage(Level.FINEST, "Made WebHelp folder");
			}
		}
		
		getMilebexFrame().getOnsetSystem().writeLoggingMessage(Level.FINEST, 
										   "Processor jar file: "+thisJARFile);
		getMilebexFrame().getOnsetSystem().writeLoggingMessage(Level.FINEST, 
										   "Processor help destination: "+WebHelpDirString);
		// Once the processor's help folder exists, the method returns it at once and the jar is
		// not opened.
		if (fileForNewDir.exists()) {
			getMilebexFrame().getOnsetSystem().writeLoggingMessage(Level.FINEST, "Help file already installed!");
			return fileForNewDir.getAbsolutePath();
		}
		getMilebexFrame().getOnsetSystem().writeLoggingMessage(Level.FINEST, "Help file needs to be installed!");

		// If the folder is created or already exists, move on to copying
		// the Help folder:
		if (fileForNewDir.mkdir() || fileForNewDir.exists()) {
		
			getMilebexFrame().getOnsetSystem().writeLoggingMessage(Level.FINEST, "Processor help folder exists");
			
			// There might already be a whxdata folder inside the directory.
			// If not, make one.
			File dataDir = new File(fileForNewDir.getAbsolutePath()+File.separatorChar+"whxdata");
			if (dataDir.exists() == false) {
				if (dataDir.mkdir()) {
					getMilebexFrame().getOnsetSystem().writeLoggingMessage(Level.FINER, "Made whxdata folder");
				}
			}

			File graphicsDir = new File(fileForNewDir.getAbsolutePath()+File.separatorChar+"whgdata");
			if (graphicsDir.exists() == false) {
				if (graphicsDir.mkdir()) {
					getMilebexFrame().getOnsetSystem().writeLoggingMessage(Level.FINER, "Made whgdata folder");
				}
			}

			JarFile processorJAR = null;
			try {
				processorJAR = new JarFile(thisJARFile);
			    Enumeration allEntries = processorJAR.entries();  
			    while (allEntries.hasMoreElements()) {
				 	ZipEntry file = (ZipEntry) allEntries.nextElement();
					
					getMilebexFrame().getOnsetSystem().writeLoggingMessage(Level.FINEST, "JAR: "+file);
					
					// Only entries whose name contains "_Help" are installed. The +6 skips "_Help"
					// (5 characters) and the one character after it, so "Foo_Help/index.htm" is
					// written as "index.htm".
					int startOfHelpURL = file.getName().indexOf("_Help");
					if (startOfHelpURL > -1) {
						String filenameToWriteInside = file.getName().substring(startOfHelpURL+6);
						getMilebexFrame().getOnsetSystem().writeLoggingMessage(
																	"Filename to write inside "+processorLongName+": "+
																	filenameToWriteInside);
						// A name that still holds File.separator after the prefix is logged and
						// skipped.
						if (filenameToWriteInside.indexOf(File.separator) > -1) {
							getMilebexFrame().getOnsetSystem().writeLoggingMessage("Cannot install subfolders in processor help");
							continue;
						}
						File destFile = null;
						destFile = new File(fileForNewDir.getAbsolutePath()+
											File.separator+filenameToWriteInside);
						
						// An existing destination at least as new as the jar entry is kept, so a
						// repeated install skips unchanged files.
						if ( (destFile.exists()) && (file.getTime() <= destFile.lastModified()) ) {
							getMilebexFrame().getOnsetSystem().writeLoggingMessage("Installed file "+
																				filenameToWriteInside+
																				" is same or newer");
							continue;
						}

						// A directory entry only gets a folder made; nothing is copied for it.
						if (file.isDirectory()) {
							destFile.mkdir();
							continue;
						}
                        
						InputStream in = processorJAR.getInputStream(file);
						if (in == null) {
							getMilebexFrame().getOnsetSystem().writeLoggingMessage(
																		"InputStream for "+
																		filenameToWriteInside+" is null");
							continue;
						}
						// Copies in 1 KB blocks until read returns -1. A failure while copying one
						// file is logged, and the loop moves on to the next entry.
						try {
					        FileOutputStream out = new FileOutputStream(destFile); 
							byte[] byteArray = new byte[1024]; 
							int len; 
							while ((len = in.read(byteArray)) != -1) { 
								out.write(byteArray, 0, len); 
							} 
					        in.close(); 
					        out.close();
						} catch (Exception e) {
						
							getMilebexFrame().getOnsetSystem().writeLoggingMessage(
																"Error copying file: "+
																destFile.getPath());
							continue;
							
						}
						if (destFile.exists()) {
							getMilebexFrame().getOnsetSystem().writeLoggingMessage(Level.FINEST, 
													   "Created file "+destFile.getPath());
						} else {
							getMilebexFrame().getOnsetSystem().writeLoggingMessage(
													   "Unable to create file "+destFile.getPath());
						}

					} else {
						getMilebexFrame().getOnsetSystem().writeLoggingMessage("Not copying: "+file.getName());
					}
					
			    }
			} catch (Exception e) {
				getMilebexFrame().getOnsetSystem().writeLoggingMessage(
														"Exception thrown in copies from jar");
			} finally {
				// The finally block closes the jar whether the loop finished or threw. An
				// exception escaping the loop ends the copying for all remaining entries.
				if (processorJAR != null) {
					try {
						processorJAR.close();
					} catch (IOException ioe) {
						// nothing more to do here
					}
				}
			}

			// The folder path is returned as long as the folder exists, even if some files failed
			// to copy.
			if (fileForNewDir.exists()) {
			
				helpFileURL = fileForNewDir.getAbsolutePath();
			
			}
			
		} else {
			getMilebexFrame().getOnsetSystem().writeLoggingMessage("Unable to make help file folder");
		}
				
		return helpFileURL;
		
	}
	
	/**
	 * Opens url with the system's handler: on platform 1 through the "open" command, otherwise
	 * through rundll32's URL handler. Any IOException from starting the process is logged with its
	 * stack trace.
	 */
	public void launchHelpBrowser(String url) {
	
		try {
		
			if (OnsetSystem.getPlatform() == 1) {
			
				Object obj = null;
				String arg = url;
				// Any url not containing "http:" is treated as a local path that must exist. If it
				// does not, an error dialog is shown and nothing is launched.
				if (url.indexOf("http:") == -1) {
					
					File fileTest = new File(url);
					if (!fileTest.exists()) {
						String strError = "Could not find file: "+url;
						JOptionPane.showMessageDialog(getMilebexFrame(), strError, 
													  Milebex.getApplicationName()+" Help Error", 
													  JOptionPane.ERROR_MESSAGE);
														
						return;
						
					}
					// else do nothing, the URL parameter will open fine
				}
				String cmd[] = {"open", arg};
				Runtime.getRuntime().exec(cmd);

			} else { // otherwise assume Windows

				Object obj = null;
				// the URL goes as one argument, so a path with spaces stays whole
				String cmd[] = {"rundll32", "url.dll,FileProtocolHandler", url};
				Runtime.getRuntime().exec(cmd);
			
			}
		
		} catch (IOException ioe) {
		
			getMilebexFrame().getOnsetSystem().writeLoggingMessage("IOException thrown when trying to launch browser on page: "+url);
			OSwingUtilities.printStackTrace(ioe, getMilebexFrame().getOnsetSystem());
			
		}
		
	}

	/**
	 * Package-level accessor that the anonymous listener in getWhatsThisListener uses to reach the
	 * processor it was created for.
	 */
	static OProcessor getSelf(OProcessor theOProcessor) {
		return theOProcessor.self;
	}

}
