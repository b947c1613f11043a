package RalreVan;

/**
 * One logging interval of a multi-interval launch: how long between samples and how many samples
 * are taken at that rate.
 */
public class OIntervalItem
{
	private double m_dblLogIntervalSeconds;
	/** Integer.MIN_VALUE when the interval runs until logging stops */
	private int m_iSamplesToTake;

	public OIntervalItem(double dblLogIntervalSeconds, int iSamplesToTake)
	{
		m_dblLogIntervalSeconds = dblLogIntervalSeconds;
		m_iSamplesToTake = iSamplesToTake;
	}

	public double getLogIntervalSeconds()
	{
		return m_dblLogIntervalSeconds;
	}

	public int getSamplesToTake()
	{
		return m_iSamplesToTake;
	}
}
