package RalreVan;

/**
 * One tag of a logger header: a 2 byte id, then the size and the bytes of its data.
 */
public class OTagData
{
	private int m_iTagID;
	private byte[] m_byData;

	public OTagData(int iTagID, byte[] byData)
	{
		m_iTagID = iTagID;
		m_byData = byData;
	}

	public int getTagID()
	{
		return m_iTagID;
	}

	public byte[] getTagDataBytes()
	{
		return m_byData;
	}

	public int getTagDataSize()
	{
		return m_byData.length;
	}

	public byte getTagByteValue()
	{
		return m_byData[0];
	}

	/**
	 * The first two data bytes, high byte first.
	 */
	public short getTagShortValue()
	{
		return (short) OLogger.convertToInteger(m_byData, 0, 2);
	}
}
