package RalreVan;

import java.util.ArrayList;

/**
 * The names a user gives the event and state channels of a launch: per event channel its name,
 * the value one event adds and its unit; per state line (up to three) its name and the words for
 * its open and closed states.
 */
public class OEventAndState
{
	private String m_strEventName;
	private ArrayList m_objEventValues = new ArrayList();
	private ArrayList m_objEventUnits = new ArrayList();

	private String m_strState1Name;
	private String m_strState2Name;
	private String m_strState3Name;
	private String m_strLine1Open;
	private String m_strLine1Close;
	private String m_strLine2Open;
	private String m_strLine2Close;
	private String m_strLine3Open;
	private String m_strLine3Close;

	public void setEventName(String strName)
	{
		m_strEventName = strName;
	}

	public void addEventValue(double dblValue)
	{
		m_objEventValues.add(Double.valueOf(dblValue));
	}

	public void addEventUnits(String strUnits)
	{
		m_objEventUnits.add(strUnits);
	}

	public void setState1Name(String strName)
	{
		m_strState1Name = strName;
	}

	public void setState2Name(String strName)
	{
		m_strState2Name = strName;
	}

	public void setState3Name(String strName)
	{
		m_strState3Name = strName;
	}

	public void setLine1Open(String strOpen)
	{
		m_strLine1Open = strOpen;
	}

	public void setLine1Close(String strClose)
	{
		m_strLine1Close = strClose;
	}

	public void setLine2Open(String strOpen)
	{
		m_strLine2Open = strOpen;
	}

	public void setLine2Close(String strClose)
	{
		m_strLine2Close = strClose;
	}

	public void setLine3Open(String strOpen)
	{
		m_strLine3Open = strOpen;
	}

	public void setLine3Close(String strClose)
	{
		m_strLine3Close = strClose;
	}
}
