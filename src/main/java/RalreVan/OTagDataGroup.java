package RalreVan;

import java.util.ArrayList;

/**
 * A group tag (0x8816) and the tags that follow it in the header up to the group's end tag.
 */
public class OTagDataGroup extends OTagData
{
	private ArrayList m_objTags = new ArrayList();

	public OTagDataGroup(int iTagID, byte[] byData)
	{
		super(iTagID, byData);
	}

	public void addTag(OTagData objTag)
	{
		m_objTags.add(objTag);
	}

	/**
	 * The iOccurrence-th tag (counted from 0) with id iTagID in this group, or null.
	 */
	public OTagData getTagInGroup(int iTagID, int iOccurrence)
	{
		int iFound = 0;
		for (int i = 0; i < m_objTags.size(); i++)
		{
			OTagData objTag = (OTagData) m_objTags.get(i);
			if (objTag.getTagID() == iTagID)
			{
				if (iFound == iOccurrence)
					return objTag;
				iFound++;
			}
		}
		return null;
	}
}
