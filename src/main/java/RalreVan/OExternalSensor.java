package RalreVan;

/**
 * A sensor plugged into a logger's external input, with the measurement that converts its readings.
 */
public class OExternalSensor
{
	private String m_strName;
	private OMeasurement m_objMeasurement;

	public OExternalSensor(String strName, OMeasurement objMeasurement)
	{
		m_strName = strName;
		m_objMeasurement = objMeasurement;
	}

	public String getName()
	{
		return m_strName;
	}

	public OMeasurement getOMeasurement()
	{
		return m_objMeasurement;
	}
}
