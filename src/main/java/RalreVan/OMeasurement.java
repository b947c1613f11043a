package RalreVan;

import Milebex.MilebexFrame;

/**
 * Base of all measurements: turns the raw counts of a channel into a real value and knows the
 * units, value patterns and rounding steps that value can be shown in.
 *
 * The unit tables are parallel arrays: index i of m_strAllPossibleUnits, m_strAllValuePatterns and
 * m_dblRoundingValues describe unit i. Xfer gives values in unit 0 (the native unit); convertTo and
 * convertFrom move values between the current unit and another one.
 */
public class OMeasurement implements Cloneable
{
	/** Full scale of the raw counts when a subclass sets none: a 12 bit converter. */
	protected static final double DEFAULT_FULL_RAW = 4096.0;

	protected String m_strLongProp;
	protected String m_strProp;

	protected String[] m_strAllPossibleUnits;
	protected String[] m_strAllValuePatterns;
	/** Rounding step per unit, e.g. 0.001 for three decimals. */
	protected double[] m_dblRoundingValues;

	protected int m_iCurrentUnitIndex;
	protected int m_iDefaultUSIndex;
	protected int m_iDefaultSIIndex;

	/** Transfer parameters of the subclass, e.g. the real values at raw 0 and at full scale. */
	protected double[] m_dblParams;

	protected double m_dblMinWorkingReal;
	protected double m_dblMaxWorkingReal;
	protected int m_iMinWorkingRaw;
	protected int m_iMaxWorkingRaw;

	protected int m_iSensorType;
	protected int m_iWorkingRangeIndex;

	/** True when the user asked to see raw counts instead of converted values. */
	protected boolean m_bDisplayRaw;

	private double m_dblFullRaw = DEFAULT_FULL_RAW;
	private boolean m_bScalable = false;

	/**
	 * A measurement of raw counts: one unit "raw", whole numbers. Subclasses replace the unit
	 * tables after this has run, reading m_bDisplayRaw to choose raw or converted values.
	 */
	public OMeasurement()
	{
		m_bDisplayRaw = MilebexFrame.ENABLE_RAW_MEASUREMENT_MODE;

		m_strAllPossibleUnits = new String[] {"raw"};
		m_iCurrentUnitIndex = 0;
		m_iDefaultUSIndex = 0;
		m_iDefaultSIIndex = 0;
		m_strAllValuePatterns = new String[] {"#,##0;-#,##0"};
		m_dblRoundingValues = new double[] {1.0};

		m_dblMinWorkingReal = 0.0;
		m_dblMaxWorkingReal = m_dblFullRaw;
		m_iMinWorkingRaw = 0;
		m_iMaxWorkingRaw = (int) m_dblFullRaw;
	}

	/**
	 * A generic measurement whose values are the raw counts, shown in the single unit strUnit.
	 */
	public OMeasurement(String strLongProp, String strProp, String strUnit)
	{
		this();
		m_strLongProp = strLongProp;
		m_strProp = strProp;
		m_strAllPossibleUnits = new String[] {strUnit};
	}

	/**
	 * Converts one reading. iRaw[0] is the channel's raw count; iRaw[1..] hold the raw counts of
	 * the secondary channels a derived measurement needs. The base has no transfer function, so
	 * the count is the value.
	 */
	public double Xfer(int[] iRaw)
	{
		return iRaw[0];
	}

	/**
	 * Maps a raw count linearly onto dblLow..dblHigh, with dblFullRaw counts spanning the range.
	 * Example: raw 2048 of 4096 over 0..2.5 gives 1.25.
	 */
	public static double Linear(int iRaw, double dblFullRaw, double dblLow, double dblHigh)
	{
		return dblLow + (dblHigh - dblLow) * iRaw / dblFullRaw;
	}

	/**
	 * Converts a value in the current unit into unit iUnitIndex. The base has one scale only.
	 */
	public double convertTo(double dblValue, int iUnitIndex)
	{
		return dblValue;
	}

	/**
	 * Converts a value given in unit iUnitIndex into the current unit. The base has one scale only.
	 */
	public double convertFrom(double dblValue, int iUnitIndex)
	{
		return dblValue;
	}

	/**
	 * Shallow copy; the unit tables and parameters are shared with the original.
	 */
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// cannot happen, this class is Cloneable
			throw new InternalError(e.toString());
		}
	}

	public String getLongProp()
	{
		return m_strLongProp;
	}

	public void setLongProp(String strLongProp)
	{
		m_strLongProp = strLongProp;
	}

	public String getProp()
	{
		return m_strProp;
	}

	public void setProp(String strProp)
	{
		m_strProp = strProp;
	}

	public String[] getUnitOptions()
	{
		return m_strAllPossibleUnits;
	}

	public int getUnitIndex()
	{
		return m_iCurrentUnitIndex;
	}

	/**
	 * Makes iUnitIndex the unit values are in; the caller converts the values themselves with
	 * convertTo before.
	 */
	public void setUnitIndex(int iUnitIndex)
	{
		m_iCurrentUnitIndex = iUnitIndex;
	}

	public String getCurrentUnit()
	{
		return m_strAllPossibleUnits[m_iCurrentUnitIndex];
	}

	public int getPrefUSUnitIndex()
	{
		return m_iDefaultUSIndex;
	}

	public int getPrefSIUnitIndex()
	{
		return m_iDefaultSIIndex;
	}

	/**
	 * The DecimalFormat pattern of the current unit.
	 */
	public String getCurrentDisplayFormat()
	{
		return m_strAllValuePatterns[m_iCurrentUnitIndex];
	}

	/**
	 * Sets the DecimalFormat pattern of the current unit.
	 */
	public void setDisplayFormat(String strPattern)
	{
		if (m_strAllValuePatterns == null)
			m_strAllValuePatterns = new String[m_iCurrentUnitIndex + 1];
		m_strAllValuePatterns[m_iCurrentUnitIndex] = strPattern;
	}

	/**
	 * The rounding step of the current unit (0.01 for two decimals), not a count of places.
	 */
	public double getNumDecPlaces()
	{
		return m_dblRoundingValues[m_iCurrentUnitIndex];
	}

	/**
	 * Sets the rounding step of the current unit.
	 */
	public void setNumDecPlaces(double dblStep)
	{
		if (m_dblRoundingValues == null)
			m_dblRoundingValues = new double[m_iCurrentUnitIndex + 1];
		m_dblRoundingValues[m_iCurrentUnitIndex] = dblStep;
	}

	public double getFullRaw()
	{
		return m_dblFullRaw;
	}

	public void setFullRaw(double dblFullRaw)
	{
		m_dblFullRaw = dblFullRaw;
	}

	public int getMinWorkingRaw()
	{
		return m_iMinWorkingRaw;
	}

	public void setMinWorkingRaw(int iMinWorkingRaw)
	{
		m_iMinWorkingRaw = iMinWorkingRaw;
	}

	public int getMaxWorkingRaw()
	{
		return m_iMaxWorkingRaw;
	}

	public void setMaxWorkingRaw(int iMaxWorkingRaw)
	{
		m_iMaxWorkingRaw = iMaxWorkingRaw;
	}

	public boolean isScalable()
	{
		return m_bScalable;
	}

	public void setScalable(boolean bScalable)
	{
		m_bScalable = bScalable;
	}

	public void setWorkingRangeIndex(int iWorkingRangeIndex)
	{
		m_iWorkingRangeIndex = iWorkingRangeIndex;
	}

	public int getSensorType()
	{
		return m_iSensorType;
	}

	/**
	 * @return true when the type was taken; subclasses that delegate return false when they cannot.
	 */
	public boolean setSensorType(int iSensorType)
	{
		m_iSensorType = iSensorType;
		return true;
	}

	public double[] getParams()
	{
		return m_dblParams;
	}

	public void setParams(double[] dblParams)
	{
		m_dblParams = dblParams;
	}

	/**
	 * The range the sensor is specified for, in the current unit.
	 */
	public double[] getSensorWorkingRange()
	{
		return new double[] {convertFrom(m_dblMinWorkingReal, 0), convertFrom(m_dblMaxWorkingReal, 0)};
	}
}
