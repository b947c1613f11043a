/*
 * Collects instrument readings as a Vector of OParamValues records and carries a reply status
 * beside them: a return flag, status code, message, battery state, and the logger's description
 * and serial number. Each addParam overload builds one record and appends it. Readers fetch a
 * whole record by 0-based position with getParam, or fetch one field as a string with
 * getParamMember, which picks the field by an ENTRY_REF_ number. Every add or read also stores the
 * record it touched in m_OParamValues, so getOParamValues returns the record most recently added
 * or read.
 */
package RalreVan;

import java.util.Vector;

/**
 * OParameters holds a collection of parameter values together with
 * return status and logger information.
 */
public class OParameters
{
	/**
	 * One reading. Every string field starts as "", the channel starts enabled and the type starts
	 * at -1, so any field never set reads back as these defaults.
	 */
	public class OParamValues
	{
		// singular instance of a parameter value
		public int m_iTag;
		public String m_strValue = "";
		public String m_strValueName = "";
		public String m_strLocation = "";
		public String m_strValueUnits = "";
		public String m_strSerialNumber = "";
		public boolean m_bEnabled = true;
		private int channelType = -1;

		public int getITag () { return m_iTag; }
		public String getSerialNumber () { return m_strSerialNumber; }
		public String getInstrumentValue ()	{ return m_strValue; }
		public String getValueName () { return m_strValueName; }
		public String getValueUnits () { return m_strValueUnits; }
		/**
		 * The flag comes back as the text "true" or "false", which is what getParamMember returns
		 * for ENTRY_REF_ENABLED.
		 */
		public String getChannelEnabled () { return m_bEnabled ? "true" : "false"; }
		public String getLocation()	{ return m_strLocation; }
		public void setITag (int iTag) { m_iTag = iTag; }
		public void setSerialNumber (String strSerialNumber) { m_strSerialNumber = strSerialNumber; }
		public void setInstrumentValue (String strInstrumentValue) { m_strValue = strInstrumentValue; }
		public void setValueName (String strValueName) { m_strValueName = strValueName; }
		public void setValueUnits (String strValueUnits) { m_strValueUnits = strValueUnits; }
		public void setLocation(String strLocation) { m_strLocation = strLocation; }
		public void setChannelEnabled (boolean bEnabled) { m_bEnabled = bEnabled; }
		public int getChannelType() { return channelType; }
		public void setChannelType(int channelType) { this.channelType = channelType; }	
	}

	/**
	 * These are 1-based member numbers for getParamMember, and MIN and MAX bound the range it
	 * accepts. Adding a member means raising ENTRY_REF_MAX and adding a matching switch case.
	 */
	public static final int ENTRY_REF_MIN = 1;
	public static final int ENTRY_REF_TAG = 1;
	public static final int ENTRY_REF_VALUE = 2;
	public static final int ENTRY_REF_VALUE_NAME = 3;
	public static final int ENTRY_REF_VALUE_UNITS = 4;
	public static final int ENTRY_REF_SERIAL_NUMBER = 5;
	public static final int ENTRY_REF_ENABLED = 6;
	public static final int ENTRY_REF_CHAN_TYPE = 7;
	public static final int ENTRY_REF_LOCATION = 8;
	public static final int ENTRY_REF_MAX = 8;

	/**
	 * This is a shared cursor: it holds the last record that addParam created or that getParam or
	 * getParamMember read.
	 */
	public OParamValues m_OParamValues;

	public Vector m_vValueCollection;
	public OParameters()
	{
		// Capacity 1 is only the starting size; the Vector grows as records are added.
		m_vValueCollection = new Vector(1);
		m_bReturnValue = false;
		m_iReturnStatusCode = 0;
		m_strReturnMessage = "";
		m_strBatteryState = "";
	}
	public OParameters(int iCapacity)
	{
		// A zero or negative capacity falls back to 1, which keeps the Vector constructor from
		// rejecting a negative size. For example, new OParameters(0) starts out the same as the
		// default constructor.
		m_vValueCollection = new Vector(iCapacity > 0 ? iCapacity : 1);
		m_bReturnValue = false;
		m_iReturnStatusCode = 0;
		m_strReturnMessage = "";
		m_strBatteryState = "";
	}
	
	/**
	 * Appends a record that has a location, with the channel type left at -1. It returns false and
	 * adds nothing only when setValueCollection has set the collection to null.
	 */
	public boolean addParam(int iTag,
					 String strInstrumentValue,
					 String strValueName, 
					 String strLocation,
					 String strValueUnits,
					 String strSerialNumber,
					 boolean bEnabled)
	{
		boolean bValid = false;
		if (m_vValueCollection != null)
		{
			m_OParamValues = new OParamValues();
			m_OParamValues.m_iTag = iTag;
			m_OParamValues.m_strValue = strInstrumentValue;
			m_OParamValues.m_strValueName = strValueName;
			m_OParamValues.m_strLocation = strLocation;
			m_OParamValues.m_strValueUnits = strValueUnits;
			m_OParamValues.m_strSerialNumber = strSerialNumber;
			m_OParamValues.setChannelEnabled (bEnabled);
			
			m_vValueCollection.add(m_OParamValues);

			bValid = true;
		}
		return bValid;
	}
	
	/**
	 * Takes a channel type instead of a location, so records added here keep a location of "".
	 */
	public boolean addParam(int iTag,
				 	 String strInstrumentValue,
				 	 String strValueName, 
				 	 String strValueUnits,
				 	 String strSerialNumber,
				 	 boolean bEnabled, 
				 	 int channelType)
	{
		boolean bValid = false;
		if (m_vValueCollection != null)
		{
			m_OParamValues = new OParamValues();
			m_OParamValues.m_iTag = iTag;
			m_OParamValues.m_strValue = strInstrumentValue;
			m_OParamValues.m_strValueName = strValueName;
			m_OParamValues.m_strValueUnits = strValueUnits;
			m_OParamValues.m_strSerialNumber = strSerialNumber;
			m_OParamValues.setChannelEnabled (bEnabled);
			m_OParamValues.setChannelType(channelType);

			m_vValueCollection.add(m_OParamValues);
			
			bValid = true;
		}
		return bValid;
	}

	
	/**
	 * Returns the record at a 0-based position and also makes it the current m_OParamValues. A
	 * null comes back only when the collection is null; an index outside the Vector throws from
	 * Vector.get.
	 */
	public OParamValues getParam (int indexOfParamValue)
	{
		OParamValues opvGotParam = new OParamValues ();
		if (m_vValueCollection != null)
		{
			m_OParamValues = (OParamValues) m_vValueCollection.get(indexOfParamValue); 
			return opvGotParam = (OParamValues) m_vValueCollection.get(indexOfParamValue);
		}
		else
			return null;	

	}
	
	// allow a pad to request one member of a param value as a string only
	// the function does resolution of the tag, so the requester only needs
	// to know the 1-based ref number of item (see table above)
	public String getParamMember (int indexOfParamValue, int enumRefMember)
	{
		// Every rejected request returns this empty string, never null.
		String strResponse = new String("");
		OParamValues opvGotParam;
		
		// security checks
		if (m_vValueCollection == null)
			return strResponse;
		
		// An index equal to size() passes this check. Vector.get then throws
		// ArrayIndexOutOfBoundsException, which is caught below, so that case also yields "".
		if (indexOfParamValue < 0 || indexOfParamValue > (m_vValueCollection.size()))
			return strResponse;

		if (enumRefMember < ENTRY_REF_MIN || enumRefMember > ENTRY_REF_MAX)
			return strResponse;
			

		try 
		{
			opvGotParam = (OParamValues) m_vValueCollection.get(indexOfParamValue);
			m_OParamValues = opvGotParam;
		}
		catch (ArrayIndexOutOfBoundsException aiobe)
		{
			return strResponse;
		}
		// resolve the member
		switch (enumRefMember)
		{
			// The cases match the ENTRY_REF constants. For example, member 1 on a tag of 42
			// returns "42", and member 7 on a record whose type was never set returns "-1".
			case  1 :
				strResponse = new String ("" + m_OParamValues.m_iTag);
				break;
			case  2 :
				strResponse = new String (m_OParamValues.m_strValue);
				break;
			case  3 :  
				strResponse = new String (m_OParamValues.m_strValueName);
				break;
			case  4 :
				strResponse = new String (m_OParamValues.m_strValueUnits);
				break;			
			case  5 :
				strResponse = new String (m_OParamValues.m_strSerialNumber);
				break;
			case  6 :
				strResponse = new String(m_OParamValues.getChannelEnabled());
				break;
			case  7:
				strResponse = Integer.toString (m_OParamValues.getChannelType());
				break;	
			// The location string is returned as is, without the new String wrapper the other
			// cases use.
			case  8:
				strResponse = m_OParamValues.getLocation();
				break;	
			default:
				break;
		}

		return strResponse;
	}
	
	/**
	 * Both constructors start this flag as false. It has no accessor, so callers read and write
	 * the public field directly.
	 */
	public boolean m_bReturnValue;
	
	public OParamValues getOParamValues()
	{
		return m_OParamValues;
	}
	public void setOParamValues (OParamValues opv)
	{
		m_OParamValues = opv;
	}
	
	/**
	 * Both constructors start the code at 0 and the message and battery state at "".
	 */
	public int m_iReturnStatusCode;
	public String m_strReturnMessage;
	
	public String m_strBatteryState;
	/**
	 * Neither constructor sets these two, so they stay null until their setters are called.
	 */
	public String m_strLoggerDescription;
	public String m_strLoggerSerialNumber;
	
	public String getBatteryState()
	{
		return m_strBatteryState;
	}
	public String getLoggerDescription ()
	{
		return m_strLoggerDescription;
	}
	public String getLoggerSerialNumber ()
	{
		return m_strLoggerSerialNumber;
	}
	public String getReturnMessage()
	{
		return m_strReturnMessage;
	}
	
	public Vector getValueCollection()
	{
		return m_vValueCollection;
	}
	
	public void setBatteryState (String strBatteryState)
	{
		m_strBatteryState = strBatteryState;
	}
	public void setLoggerDescription (String strLoggerDescription)
	{
		m_strLoggerDescription = strLoggerDescription;
	}
	public void setLoggerSerialNumber(String strLoggerSerialNumber)
	{
		m_strLoggerSerialNumber = strLoggerSerialNumber;
	}
	public void setReturnMessage (String strReturnMessage)
	{
		m_strReturnMessage = strReturnMessage;
	}
	/**
	 * Replaces the whole collection. Passing null makes addParam return false and getParam return
	 * null.
	 */
	public void setValueCollection(Vector vValueCollection)
	{
		m_vValueCollection = vValueCollection;
	}
}
