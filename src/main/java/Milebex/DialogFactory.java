package Milebex;

import RalreVan.OException;
import RalreVan.OLogger;
import RalreVan.OMessageLibrary;

import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;

import javax.swing.JDialog;

/**
 * Builds the launch and status dialogs by loading a class whose name is chosen from the logger's
 * capabilities. It then calls a public constructor picked by its parameter type names. Every
 * failure ends in a null return, so callers must check the result.
 */
public class DialogFactory
{
/*************************************************************************************************
**
**  createLaunchDialog
**
**  Esta función se encarga de invocar al diálogo correcto de programación.  Separándolo por
**  archivos .class individuales, lo cuales necesitan ser cargados bajo demanda
** 
*************************************************************************************************/
static public LaunchDialog createLaunchDialog( MilebexFrame frame, //Parent Frame
                                               OLogger logger,  		 //Instance of the logger
                                               boolean modeless )   //Modeless or Modal?
{
	LaunchDialog launchDialog = null;
	// Boxed on purpose: the constructor match below looks for "Boolean" in the type name, and a
	// primitive boolean parameter (named "boolean") does not contain it.
	Boolean isModeless = new Boolean( modeless );
  URLClassLoader classLoader;

  try
  {
    //Encuentra la ubicación de la clase
    String classPath = "file:/";
    String className = "Milebex.LaunchDialog";
    final int CONSTRUCTOR_ARG_COUNT = 2;

    //Cree un nuevo cargador de clases
    classLoader = new URLClassLoader( new URL[]{ new URL( classPath ) } );

    //Enseñe al cargador la clase correcta de programación
    if( logger.hasEventOrStateChannels() )
    {
      // The order sets priority: a logger with event/state channels gets EvtState even if it also
      // has alarm channels or is HWS. With no matching capability, the unsuffixed base class
      // itself is loaded.
      className += "EvtState";
    }
    else if( logger.hasAlarmChannels() )
    {
      className += "Alarms";
    }
    else if( logger.isHWS() )
    {
      className += "HWS";
    }

    frame.getOnsetSystem().writeLoggingMessage( "Dynamically creating " + className );
    // A class that cannot be found raises ClassNotFoundException, which the catch below turns into
    // a null return. The loader asks its parent first, so classes on the application class path
    // resolve before the file:/ root.
    Class launchClass = classLoader.loadClass( className );

    if( launchClass == null )
    {
      throw new OException( 3, 3004, OMessageLibrary.getMessage( 3004 ) );
    }

    //Encuentra y use el constructor correcto
    frame.getOnsetSystem().writeLoggingMessage( "Loaded the launch class file" );
		frame.getOnsetSystem().writeLoggingMessage( "Bean Name: " + launchClass.getName() );
    frame.getOnsetSystem().writeLoggingMessage( launchClass.toString() );
    // Only public constructors are returned. The first one taking (a type whose name contains
    // MilebexFrame, a type whose name contains Boolean) is used.
    Constructor[] constructorList = launchClass.getConstructors();
    frame.getOnsetSystem().writeLoggingMessage( constructorList.length + " constructors" );
    for( int i = 0; i < constructorList.length; ++i )
    {
      Class[] parameterTypes = constructorList[i].getParameterTypes();
      //Ver cuál buscar
      if(    ( parameterTypes.length == CONSTRUCTOR_ARG_COUNT )
          && ( parameterTypes[0].getName().indexOf( "MilebexFrame" ) != -1 )
          && ( parameterTypes[1].getName().indexOf( "Boolean" ) != -1 ) )
      {
        frame.getOnsetSystem().writeLoggingMessage( "Found the correct constructor" );
        Object[] args = new Object[CONSTRUCTOR_ARG_COUNT];
        args[0] = frame;
        args[1] = isModeless;
        // The loaded class must be a LaunchDialog, or the cast throws and the catch returns null.
        // An exception thrown inside the dialog's constructor arrives wrapped and ends the same
        // way.
        launchDialog = (LaunchDialog) constructorList[i].newInstance( args );
        frame.getOnsetSystem().writeLoggingMessage( "Created new instance of " + className );
        break;
      }
    }
    // Reached with null when no constructor matched; this is logged but not thrown.
    if( launchDialog == null )
    {
    	frame.m_OSystem.writeLoggingMessage( "ERROR: Launch did not find the proper constructor" );
    }

  }
  catch( Exception exc )
  {
    frame.getOnsetSystem().writeLoggingMessage( "Exception thrown... " );
    frame.getOnsetSystem().writeLoggingMessage( exc.getMessage() );
    OSwingUtilities.printStackTrace( exc, frame.getOnsetSystem() );
    // Also clears a dialog that was created before a later logging call threw.
    launchDialog = null;
  }

  return launchDialog;

}

/*************************************************************************************************
**
** createStatusDialog()
**
** Esta función crea y devuelve una instancia del diálogo adecuado para el tipo en cuestión.
**
*************************************************************************************************/
static public StatusDialog createStatusDialog( MilebexFrame frame,  //Parent frame
                                       				   OLogger logger,      //Instance of logger
                                       					 boolean modeless )   //Modeless or Modal?
{

  // Same scheme as createLaunchDialog with a different suffix set. There is no Alarms variant, and
  // product ID 340 selects Accel, checked only after EvtState and HWS.
  StatusDialog status = null;
  URLClassLoader myClassLoader;
  Boolean isModeless = new Boolean(modeless);

  try
  {
    //Encuentra la ubicación de la clase
    String classPath = "file:/";
    String className = "Milebex.StatusDialog";
    final int CONSTRUCTOR_ARG_COUNT = 2;

    myClassLoader = new URLClassLoader( new URL[]{ new URL( classPath ) } );

    //Tell loader what class to load
    //Enseñe al cargador la clase que se debe cargar
    if( logger.hasEventOrStateChannels() )
    {
      className += "EvtState";
    }
    else if( logger.isHWS() )
    {
      className += "HWS";
    }
    else if( logger.getProductID() == 340 )
    {
      className += "Accel";
    }

    Class statusClass = myClassLoader.loadClass(className);

    if( statusClass == null )
    {
      throw new OException( 3,
      												3004,
      												OMessageLibrary.getMessage( 3004 ) );
    }

    //Encuentra y use el constructor correcto
    frame.getOnsetSystem().writeLoggingMessage( "Loaded the status class file" );
    Constructor[] constructorList = statusClass.getConstructors();
    frame.getOnsetSystem().writeLoggingMessage( constructorList.length + " constructors" );
    for( int i = 0; i < constructorList.length; ++i )
    {
      Class[] parameterTypes = constructorList[i].getParameterTypes();

      //Mire cuál encontrar
      if(    ( parameterTypes.length == CONSTRUCTOR_ARG_COUNT )
          && ( parameterTypes[0].getName().indexOf("MilebexFrame") != -1 )
          && ( parameterTypes[1].getName().indexOf("Boolean") != -1 ) )
      {
        Object[] args = new Object[CONSTRUCTOR_ARG_COUNT];
        args[0] = frame;
        args[1] = isModeless;
        status = (StatusDialog) constructorList[i].newInstance( args );
        break;
      }
    }
    if( status == null )
    {
    	frame.m_OSystem.writeLoggingMessage( "ERROR: Status did not find the proper constructor" );
    }

   }
  catch( Exception exc )
  {
    // Like the other two factories, failures here are traced; the caller only sees null.
    OSwingUtilities.printStackTrace( exc, frame.getOnsetSystem() );
    return null;
  }

  return status;

}

/*************************************************************************************************
**
** createStatusDialog()
**
** Esta función crea y devuelve una instancia del diálogo adecuado para el tipo en cuestión, el 
** diálogo modeless, en lugar del modal
**
*************************************************************************************************/
static public StatusDialog createStatusDialog( MilebexFrame frame, //Parent frame
                                       				     OLogger logger,     //Instance of logger
                                       				     JDialog statusdlg,  //parent dialog
                                       				     boolean modeless )  //Modeless or Modal?
{

  // Variant that also passes a parent JDialog. It needs a public three-argument constructor
  // matching (MilebexFrame, JDialog, Boolean) in that order, and picks the class suffix the same
  // way as the two-argument version.
  StatusDialog status = null;
  URLClassLoader myClassLoader;
  Boolean isModeless = new Boolean( modeless );

  try
  {
    //Encuentra la ubicación de la clase
    String classPath = "file:/";
    String className = "Milebex.StatusDialog";
    final int CONSTRUCTOR_ARG_COUNT = 3;

    myClassLoader = new URLClassLoader( new URL[]{ new URL( classPath ) } );

    //Tell loader what class to load
    //Enseñe al cargador la clase que se debe cargar
    if( logger.hasEventOrStateChannels() )
    {
      className += "EvtState";
    }
    else if( logger.isHWS() )
    {
      className += "HWS";
    }
    else if( logger.getProductID() == 340 )
    {
      className += "Accel";
    }

    Class statusClass = myClassLoader.loadClass(className);

    if( statusClass == null )
    {
      throw new OException( 3,
      											3004,
      											OMessageLibrary.getMessage( 3004 ) );
    }

    Constructor[] constructorList = statusClass.getConstructors();
    for( int i = 0; i < constructorList.length; ++i )
    {
      Class[] parameterTypes = constructorList[i].getParameterTypes();

      if(    ( parameterTypes.length == CONSTRUCTOR_ARG_COUNT )
          && ( parameterTypes[0].getName().indexOf("MilebexFrame") != -1 )
          && ( parameterTypes[1].getName().indexOf("JDialog") != -1 )
          && ( parameterTypes[2].getName().indexOf("Boolean") != -1 ) )
      {
        Object[] args = new Object[CONSTRUCTOR_ARG_COUNT];
        args[0] = frame;
        args[1] = statusdlg;
        args[2] = isModeless;
        status = (StatusDialog) constructorList[i].newInstance( args );
        break;
      }
    }

    if( status == null )
    {
    	frame.m_OSystem.writeLoggingMessage( "ERROR: Status modeless did not find the proper constructor" );
    }

  }
  catch( Exception exc )
  {
	// Logs the stack trace, then returns null.
	OSwingUtilities.printStackTrace( exc, frame.m_OSystem );
    status = null;
  }

  return status;

}
}
