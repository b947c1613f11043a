package RalreVan;

/**
 * A part that plugs into a configurable sensor module, with the settings it fixes. A setting the
 * part leaves to the user is "" for text, -1 for native units and warm-up, and
 * Float.NEGATIVE_INFINITY for a range end. The configurator lists these by toString.
 */
public class PartNumberValue
{
	private int m_iPartIndex;
	private String m_strPartNumber;
	private String m_strProperty;
	private String m_strMeasurementUnits;
	/** Index into the module's measurement types, -1 if the user picks it */
	private int m_iNativeUnits;
	private double m_dblNativeLow;
	private double m_dblNativeHigh;
	private float m_fMeasurementLow;
	private float m_fMeasurementHigh;
	private byte m_byWarmUp;

	public PartNumberValue(int iPartIndex, String strPartNumber, String strProperty, String strMeasurementUnits, int iNativeUnits,
	                       double dblNativeLow, double dblNativeHigh, float fMeasurementLow, float fMeasurementHigh, byte byWarmUp)
	{
		m_iPartIndex = iPartIndex;
		m_strPartNumber = strPartNumber;
		m_strProperty = strProperty;
		m_strMeasurementUnits = strMeasurementUnits;
		m_iNativeUnits = iNativeUnits;
		m_dblNativeLow = dblNativeLow;
		m_dblNativeHigh = dblNativeHigh;
		m_fMeasurementLow = fMeasurementLow;
		m_fMeasurementHigh = fMeasurementHigh;
		m_byWarmUp = byWarmUp;
	}

	/** @return the number the logger stores for this part */
	public int getPartIndex() { return m_iPartIndex; }
	public String getProperty() { return m_strProperty; }
	public String getMeasurementUnits() { return m_strMeasurementUnits; }
	public int getNativeUnits() { return m_iNativeUnits; }
	public double getNativeLow() { return m_dblNativeLow; }
	public double getNativeHigh() { return m_dblNativeHigh; }
	public float getMeasurementLow() { return m_fMeasurementLow; }
	public float getMeasurementHigh() { return m_fMeasurementHigh; }
	public byte getWarmUp() { return m_byWarmUp; }

	public String toString()
	{
		return m_strPartNumber;
	}
}
