package RalreVan;

/**
 * GENERIC HF (STATION) DATA LOGGER
 *
 * class OLoggerHFGeneric
 * Reads the header of a station logger's data file (.dtf) whatever the model: a file opened from
 * disk has no logger behind it, so this module is not launchable and its device methods simply
 * return false. The header and image parsing are those of OLoggerOSER.
 */
public class OLoggerHFGeneric extends OLoggerOSER
{
	/**
	* Create a new OLoggerHFGeneric object.<BR><BR>
	* @param system The <TT>OnsetSystem</TT> instance to use.
	* @param module_info The <TT>ODevice</TT> data structure used to create this object.
	*/
	public OLoggerHFGeneric(OnsetSystem system, ODevice module_info)
	{
		super(system, module_info);
		initObject(system, module_info);
	}

	/**
	* Init this object.
	*/
	public void initObject(OnsetSystem system, ODevice module_info)
	{
		super.initObject(system, module_info);
		setStatic(true);
	}

	//
	// Device methods; not supported by this module.
	//
	public boolean extractLoggerHeader() {return false;}
	public boolean readLoggerStatus() {return false;}
	public boolean startLogger(OLaunchParameters launch_params, OMessenger messenger) {return false;}
	public boolean stopLogger() {return false;}
	public boolean readoutLogger(OMessenger messenger, boolean stop, boolean us_units) {return false;}
}
