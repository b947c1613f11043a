/*
 * Wraps a tool object loaded from a jar and calls its methods by name through reflection.
 * createAndValidateTool loads the tool class, checks that it declares an interface named
 * OTools.OToolInterface, asks isSupported with the application version, and keeps the class's
 * public methods. Each wrapper finds a method with getMethod, invokes it on the bean, and on
 * failure logs through parentFrame and returns null, false or nothing. parentFrame is not set by
 * createAndValidateTool, so it must be given through setParentFrame or the five-argument
 * constructor before any wrapper can log. loadTool keeps a window the tool returns, and later
 * loadTool and isShowing calls use it.
 */
package Milebex;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

//OTool is a manager class for Object tool

public class OTool
	{
        /**
         * The tool instance that every reflective call is invoked on.
         */
        Object               m_objToolBean;
        /**
         * Public methods of the tool class; getMethod searches this array by name only.
         */
        Method[]             m_aMethods;
        int                  m_iToolsMenuIndex;
        /**
         * Window returned by the tool's loadTool. Holds the last one returned until replaced, and
         * is null before that.
         */
        Window               m_WdwIn;
        int                  m_iSuperDlgStartIndex = 0;
        /**
         * Source of the logger used in every catch block of this class.
         */
        MilebexFrame       parentFrame = null;
		public final static int SUPER_DIALOG_RANGE = 25;

		public OTool(Object val_objToolBean, Method[] val_aMethods,
		int val_iToolsMenuIndex, int val_iSuperDlgStartIndex, MilebexFrame appsFrame)
		{
			// Stores the bean and method array first, then the menu index, dialog index and frame
			// that the two-argument form leaves at their defaults.
			this(val_objToolBean, val_aMethods);
			m_iToolsMenuIndex = val_iToolsMenuIndex;
			m_iSuperDlgStartIndex = val_iSuperDlgStartIndex;
			parentFrame = appsFrame;			
		}

        public OTool(Object val_objToolBean, Method[] val_aMethods)
                {
                        m_objToolBean = val_objToolBean;
                        // The array is stored as given, so later changes to it are seen by
                        // getMethod.
                        m_aMethods = val_aMethods;
                }

        public boolean loadTool(Object[] paraObjects)
                {
                        
			Method mBean = null;

                        // First let's check if tool is already running, if so bring it to front
                        try
                        {

				// A tool that reports it is running and already has a kept window is only brought
				// to the front, and the tool's loadTool is not called again. Any failure here,
				// including a null or non-Boolean result from isToolRunning, returns false before
				// loading is tried.
				parentFrame.m_OSystem.writeLoggingMessage("Checking to see if tool is already running..");
                                if((mBean = getMethod("isToolRunning")) != null)
                                {
                                        if(((Boolean)mBean.invoke(m_objToolBean,null)).booleanValue() && m_WdwIn != null)
                                        {
                                                m_WdwIn.toFront();                                              
                                                return true;
                                        }
                                }
                        }
                        catch(Exception IEa)
                        {
                                parentFrame.m_OSystem.writeLoggingMessage("Exception isToolRunning " + IEa.getMessage());
                                return false;
                        }

                        Object objOut = null;

                        try
                        {
                                // If the tool has no loadTool method, nothing is invoked and the
                                // method still returns true.
                                if((mBean = getMethod("loadTool")) != null)
                                {
                                        
                                        //Invoke the method
                                        Object[] Params ={paraObjects};
					parentFrame.m_OSystem.writeLoggingMessage("Calling invoke on loadTool: m_objToolBean " + m_objToolBean);
                                        // paraObjects is wrapped in a one-element array so the
                                        // whole array reaches the tool as a single argument
                                        // instead of being spread across parameters.
                                        objOut = mBean.invoke(m_objToolBean, Params);
                                        //if it returns a window keep it in m_WdwIn
				        if(objOut instanceof Window)
                                                m_WdwIn = (Window)objOut;
                                }

                        }
                        catch(Exception IEa)
                        {
				parentFrame.m_OSystem.writeLoggingMessage("Exception " + IEa.toString());
				// Logs the class, file, line and method of each frame of the reflective call's own
				// stack.
				StackTraceElement[] ste = IEa.getStackTrace();
				for (int i =0; i < ste.length; i++ ) 
				{
				parentFrame.m_OSystem.writeLoggingMessage(ste[i].getClassName());
				parentFrame.m_OSystem.writeLoggingMessage(ste[i].getFileName());
				parentFrame.m_OSystem.writeLoggingMessage("Line # " + ste[i].getLineNumber());
				parentFrame.m_OSystem.writeLoggingMessage(ste[i].getMethodName());
				}
				parentFrame.m_OSystem.writeLoggingMessage(IEa.getMessage());
				// For InvocationTargetException the error raised inside the tool is the cause, so
				// its message and stack frames are logged as well.
				if (IEa instanceof InvocationTargetException) 
				{ 
				parentFrame.m_OSystem.writeLoggingMessage(" INVOCATION TARGET EXCEPTION ");
				parentFrame.m_OSystem.writeLoggingMessage(((InvocationTargetException) IEa).getCause().toString());
				ste = ((InvocationTargetException) IEa).getCause().getStackTrace();
				for (int i =0; i < ste.length; i++ ) 
				{
				parentFrame.m_OSystem.writeLoggingMessage(ste[i].getClassName());
				parentFrame.m_OSystem.writeLoggingMessage(ste[i].getFileName());
				parentFrame.m_OSystem.writeLoggingMessage("Line # " + ste[i].getLineNumber());
				parentFrame.m_OSystem.writeLoggingMessage(ste[i].getMethodName());
				}
				parentFrame.m_OSystem.writeLoggingMessage(((InvocationTargetException) IEa).getCause().getMessage());		
				} 
                                parentFrame.m_OSystem.writeLoggingMessage("Exception loadTool " + IEa.getMessage());
                                // Any failure in the load call returns false after logging.
                                return false;
                        }

                        return true;
                }


        public Object getToolsMenu()
                {
                        Method mBean = null;
                        Object objOut = null;
                        try
                        {
                                mBean = getMethod("getToolsMenu");
                                // If the tool has no such method, getMethod returns null and
                                // invoke throws NullPointerException. This is caught, so the
                                // result is null. The null argument array is accepted for a method
                                // with no parameters.
                                objOut = mBean.invoke(m_objToolBean,null);     // Get tools menu
                        }
                        catch(Exception IEa)                                        // Error in get tools
                        {
                                parentFrame.m_OSystem.writeLoggingMessage("Exception getToolsMenu " + IEa.getMessage());
                        }

                        return objOut;
                }

        public Icon getToolsIcon()
                {
                        Icon objOut = null;

                        try
                        {
                                Method mBean = getMethod("getToolsIcon");

                                // A result that is not an Icon throws ClassCastException, which is
                                // caught the same way and leaves null.
                                objOut = (Icon)mBean.invoke(m_objToolBean,null);       // Get tools icon
                        }
                        catch(Exception IEa)                                               // Error in get tools
                        {
                                parentFrame.m_OSystem.writeLoggingMessage("Exception getToolsIcon " + IEa.getMessage());
                        }

                        return objOut;
                }

	public Icon getToolsIconLg()
                {
                        Icon objOut = null;

                        try
                        {
                                Method mBean = getMethod("getToolsIconLg");

                                // Same lookup and failure handling as getToolsIcon, for the large
                                // icon.
                                objOut = (Icon)mBean.invoke(m_objToolBean,null);       // Get large tools icon
                        }
               catch(Exception IEa)// Error in get tools
                        {
                                parentFrame.m_OSystem.writeLoggingMessage("Exception getToolsIconLg " + IEa.getMessage());
                        }

                        return objOut;
                }

	public JPanel getPreferencesPanel(JDialog valDlg)
		{
			
			JPanel objOut = null;

			try
			{
				Method mBean = null;
				// The dialog is passed as the panel method's single argument.
				Object Param[] = {valDlg};

				// Unlike the getters above, a missing method is checked here, so it returns null
				// without logging an exception.
				if((mBean = getMethod("getPreferencesPanel")) != null)
					objOut	= (JPanel)mBean.invoke(m_objToolBean, Param);

			}
			catch(Exception eEx)
			{
				parentFrame.m_OSystem.writeLoggingMessage("Exception getPreferencesPanel " + eEx.getMessage());
			}
			
			return objOut;
		}

	//This method get the title to be displayed on the Preferences Tab
	public String getPreferencesTitle()
		{
			Method mBean = null;

			try 
			{
				mBean = getMethod("getPreferencesTitle");
				// A missing method, a failed call or a non-String result is logged and returns
				// null.
				return (String) mBean.invoke(m_objToolBean, null);				
			}
			catch(Exception eEx)
			{
				parentFrame.m_OSystem.writeLoggingMessage("Exception getPreferencesTitle " + eEx.getMessage());
				return null;
			}
		}
	
	//This method applies the preferences
			
	public void storePreferences()
		{
				Method mBean = null;
				try 
				{
					mBean = getMethod("storePreferences");
					// Any return value of the tool's method is ignored. A missing method surfaces
					// as a logged NullPointerException.
					mBean.invoke(m_objToolBean, null);
				}
				catch(Exception eEx)
				{
					parentFrame.m_OSystem.writeLoggingMessage("Exception applyPreferences " + eEx.getMessage());
				}
		}


	//This method clear the preferences and set it to the default value
		
	public void clearPreferences()
		{
				Method mBean = null;

				try 
				{
					mBean = getMethod("clearPreferences");
					// Failures are only logged, so the caller cannot tell whether the preferences
					// were cleared.
					mBean.invoke(m_objToolBean, null);
				}
				catch(Exception eEx)
				{
					parentFrame.m_OSystem.writeLoggingMessage("Exception clearPreferences " + eEx.getMessage());
				}
		}
		
		//This method displays the help associated with the preferences
		
	public void showPreferencesHelp()
		{	
				Method mBean = null;

				try 
				{
					mBean = getMethod("showPreferencesHelp");
					// Same pattern as clearPreferences: invoke with no arguments and log any
					// failure.
					mBean.invoke(m_objToolBean, null);
				}
				catch(Exception eEx)
				{
					parentFrame.m_OSystem.writeLoggingMessage("Exception showPreferencesHelp " + eEx.getMessage());
				}			
		}

	public String getToolVersion()
		{
				Method mBean = null;

				try 
				{

					mBean = getMethod("getToolVersion");
					// Returns null when the tool lacks this method or the call fails.
					return (String) mBean.invoke(m_objToolBean, null);

				}
				catch(Exception eEx)
				{
					parentFrame.m_OSystem.writeLoggingMessage("Exception getToolVersion " + eEx.getMessage());
					return null;
				}
			
		}

	public String getToolName()
		{
				Method mBean = null;

				try 
				{
					mBean = getMethod("getToolName");
					// Returns null when the tool lacks this method or the call fails.
					return (String) mBean.invoke(m_objToolBean, null);
				}
				catch(Exception eEx)
				{
					parentFrame.m_OSystem.writeLoggingMessage("Exception getToolName " + eEx.getMessage());
					return null;
				}		
		}

	public String getUpdateQueryName()
		{
				Method mBean = null;
				try 
				{
					mBean = getMethod("getUpdateQueryName");
					// Returns null when the tool lacks this method or the call fails.
					return (String) mBean.invoke(m_objToolBean, null);
				}
				catch(Exception eEx)
				{
					parentFrame.m_OSystem.writeLoggingMessage("Exception getUpdateQueryName " + eEx.getMessage());
					return null;
				}		
		}

	public boolean hasToolTrayPresence()
		{
				Boolean placePresence = null;
				Method mBean = null;

				try 
				{
					mBean = getMethod("hasToolTrayPresence");
					placePresence = ((Boolean) mBean.invoke(m_objToolBean,null));     // Get Presence
				}
				catch(Exception eEx)// Error in get
				{
					parentFrame.m_OSystem.writeLoggingMessage("Exception hasToolTrayPresence " + eEx.getMessage());
				}		
				// Both a failed call and a method that returns null end as false. For example, a
				// tool without hasToolTrayPresence reports no tray presence.
				if(placePresence == null)
					return false;
				else
					return placePresence.booleanValue();	
		}

	public void setToolTrayLabel(JLabel label)
		{
			
			try
			{
				Method mBean = null;

				// Calls the tool only when it has a method of this name. The label is its single
				// argument.
				if((mBean = getMethod("setToolTrayLabel")) != null)
				{
					Object Param[] = {label};
					mBean.invoke(m_objToolBean, Param);
				}
			}
			catch(Exception IEa)
			{
				parentFrame.m_OSystem.writeLoggingMessage("Exception from invoke setToolTrayLabel" + IEa.toString());
			}
			
		}

	public void setParentFrame(JFrame parentFrame)
		{
			// The field is set before the reflective call so the catch below can log through it. A
			// frame that is not an MilebexFrame throws ClassCastException here, outside the try.
			this.parentFrame = (MilebexFrame)parentFrame;
			try
			{
				Method mBean = null;

				if((mBean = getMethod("setParentFrame")) != null)
				{
					Object Param[] = {parentFrame};
					// The method is matched by name only, so a tool whose setParentFrame takes an
					// incompatible parameter type raises IllegalArgumentException, which is
					// logged.
					mBean.invoke(m_objToolBean, Param);
				}
			}
			catch(Exception IEa)
			{
				this.parentFrame.m_OSystem.writeLoggingMessage("Exception from invoke setParentFrame" + IEa.toString());
			}
		}
       /**
        * Returns a wrapped tool, or null when the jar cannot be loaded, does not declare the
        * interface, does not support this application version, or its methods cannot be read.
        * Every null path closes the class loader first. A returned tool keeps its loader open.
        */
       public static OTool createAndValidateTool(File fileTool, MilebexFrame txp)
        {

			int index = 0;
			String jarPathName = "" , packageName = "";
			Class cToolBean = null;
			Object objToolBean = null;
			URLClassLoader cndToolCnd = null;
			
			String fileName = fileTool.getName();		//get the filename

			// Builds a file URL from the absolute path. For
			// /Milebex/JARs/Foo.jar this gives file:/Milebex/JARs/Foo.jar.
			jarPathName = fileTool.getAbsoluteFile().toURI().toString(); 
			// The text before the last dot names both the package and the class. For
			// JMSMonitorTool.jar the class loaded is JMSMonitorTool.JMSMonitorTool. A name without
			// a dot makes substring throw before the try, so that exception reaches the caller.
			packageName = fileName.substring(0,fileName.lastIndexOf('.'));

			try
			{
				//We want something of this type : new URL("jar","","file:/Milebex/JARs/JMSMonitorTool.jar!/").
				URL uToolURL = new URL("jar","",(jarPathName + "!/"));
				// The loader reads classes from this one jar and delegates to the system class
				// loader as its parent.
				cndToolCnd = new URLClassLoader(new URL[] {uToolURL});
                                // Let's load the class
					txp.m_OSystem.writeLoggingMessage("Calling loadClass " + packageName + "." + packageName);
					cToolBean = cndToolCnd.loadClass(packageName + "." + packageName);
					txp.m_OSystem.writeLoggingMessage("Calling newInstance on cToolBean " + cToolBean.toString());
					// Requires a public no-argument constructor. Any exception it throws is caught
					// below.
					objToolBean = cToolBean.newInstance();
					txp.m_OSystem.writeLoggingMessage("Returned from newInstance objToolBean " + objToolBean.toString());
			}
			catch(Exception ex)
			{
				txp.m_OSystem.writeLoggingMessage("loadClass Exception " + ex.getMessage());
				closeLoader(cndToolCnd);
				return null;
			}
			catch(Error er)
			{
				txp.m_OSystem.writeLoggingMessage("loadClass Error " + er.getMessage());
				closeLoader(cndToolCnd);
				return null;
			}

			Class[] ifaces = null;
			 boolean foundInterface = false; 
			 txp.m_OSystem.writeLoggingMessage("Calling getInterfaces");

			//If Object tool ccould be loaded then getInterfaces
			ifaces = cToolBean.getInterfaces();	//get the interfaces tha the class implements
			for (index = 0; index < ifaces.length; index++ )
						{
						 // The interface is matched by its fully qualified name, so it is never
						 // loaded by this class.
						 if(ifaces[index].getName().equals("OTools.OToolInterface"))   // Compare the interface
							 {
							  txp.m_OSystem.writeLoggingMessage("Found OTools.OToolInterface!");
							  foundInterface = true;
							  break;

							 }
						}
					if(!foundInterface)
					{

					 closeLoader(cndToolCnd);
					 return null;	//not insterested
					}
					Object bRet = null;
					try
					 {
							//Call isSupported to make sure  OTool is supported Version of Milebex 
						 String txpVersion =  Milebex.getApplicationVersion();	//get application version
						 // The parameter type list selects isSupported(String). The version string
						 // is then passed as its single argument.
						 Class[] IsSupporparaType = {Class.forName("java.lang.String")};
						 txp.m_OSystem.writeLoggingMessage("Calling isSupported method");
						 bRet = cToolBean.getMethod("isSupported", IsSupporparaType).invoke(objToolBean, txpVersion);
					}
					catch(Exception imv)
					{
						txp.m_OSystem.writeLoggingMessage("Exception isSupported " +imv.getMessage());
						closeLoader(cndToolCnd);
						return null;		//we are not interested

					}

					// A null or false answer rejects the tool. A result that is not a Boolean
					// throws ClassCastException here, outside any try.
					if(bRet == null || !((Boolean)bRet).booleanValue())
					{
					 txp.m_OSystem.writeLoggingMessage("Tool not supported in this version of " + Milebex.getApplicationName());
					 closeLoader(cndToolCnd);
					 return null;
					}
					Method aMethods[] = null;
					try
					{
					txp.m_OSystem.writeLoggingMessage("Calling getMethods");
        				// getMethods returns every public method, including inherited ones such as
        				// those of Object.
        				aMethods = cToolBean.getMethods();
					}
					catch(Exception eEr)
					{
					txp.m_OSystem.writeLoggingMessage("Exception while getting methods " + eEr.getMessage());
					eEr.printStackTrace();
					closeLoader(cndToolCnd);
					return null;
					}

			 txp.m_OSystem.writeLoggingMessage("Constructing OTool");					
			 // Uses the two-argument constructor, so the frame, menu index and dialog start index
			 // must be set by the caller afterwards.
			 return (new OTool(objToolBean, aMethods));
	 }

       /**
        * Accepts null for failures that happen before the loader exists. A close failure is
        * ignored because each caller returns null either way.
        */
       private static void closeLoader(URLClassLoader loader)
               {
                       if (loader == null)
                               return;
                       try
                       {
                               loader.close();
                       }
                       catch(IOException e)
                       {
                       }
               }

       public Object getToolBean()
               {
                       return m_objToolBean;
               }

       public void setToolBean(Object val_objToolBean)
               {
                       m_objToolBean = val_objToolBean;
               }

       public Method[] getMethods()
               {
                       return m_aMethods;
               }

       /**
        * Linear search that returns the first method whose name matches, whatever its parameters.
        * With overloaded names the choice follows the order getMethods gave. Returns null when no
        * method matches.
        */
       public Method getMethod(String val_sMethodName)
               {
                       for(int ctr = 0; ctr < m_aMethods.length; ctr ++)
                               if(m_aMethods[ctr].getName().equals(val_sMethodName))
						return m_aMethods[ctr];
						
                       return null;
               }

       public void setMethods(Method[] val_aMethods)
               {
                       m_aMethods = val_aMethods;
               }

       public int getToolsMenuIndex()
               {
                       return m_iToolsMenuIndex;
               }

       public void setToolsMenuIndex(int val_iToolsMenuIndex)
               {
                       m_iToolsMenuIndex = val_iToolsMenuIndex;
               }

       public Window getWindow()
               {
                       return m_WdwIn;
               }

       public void setWindow(Window val_WindowIn)
               {
                       m_WdwIn = val_WindowIn;
               }
      /**
       * Reports false when no window has been kept. Otherwise it reports whether that window is
       * currently showing.
       */
      public boolean isShowing()
                {
                        if (m_WdwIn == null)
                                return false;
                        return m_WdwIn.isShowing();
                }

       public void setSuperDlgStartIndex(int val_iSuperDlgStartIndex)
               {
                        m_iSuperDlgStartIndex = val_iSuperDlgStartIndex;
               }
	
	public int getSuperDlgStartIndex()
		{
			return m_iSuperDlgStartIndex;
		}



}
