package RalreVan;

import java.util.ArrayList;

/**
 * OChannelTag.
 *
 */

public class OChannelTag {

    private boolean enabled;
    private int instrumentSelected;



    /**
     * OChannelTag constructor
     */
    public OChannelTag()
    {
        setEnabled(false);
        setInstrumentSelected(0);

    } // OChannelTag()

    /**
     *
     * @return - value of enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     *
     * @param enabled - value to set enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     *
     * @return - value of instrument selected
     */
    public int getInstrumentSelected() {
        return instrumentSelected;
    }

    /**
     *
     * @param instrumentSelected - value to set instrument selected
     */
    public void setInstrumentSelected(int instrumentSelected) {
        this.instrumentSelected = instrumentSelected;
    }

   /**
     * getGroupData - gets the data from an arrayList of tags and reads the tag data in the group tag indicated by groupIndex
     * @param tags - arrayList of tags
     * @param groupIndex - desired tag group index
     * @return boolean - true if the group was found
     */
    public boolean getGroupData(ArrayList tags, int groupIndex)
    {

        int i;
        int count;
        OTagData tag;
        OTagDataGroup group;
        OTagData tempTag;

        count = 0;

        // Group tags are counted from zero in list order, so groupIndex 0 picks the first 0x8816
        // tag and other tags are skipped. Every element must be an OTagData and each group tag an
        // OTagDataGroup, or the casts throw.
        for (i = 0; i < tags.size(); i++)
        {
            tag = (OTagData) tags.get(i);
            if (tag.getTagID() == 0x8816)
            { // got a group tag
                count++;
                if (count-1 == groupIndex) {

                    group = (OTagDataGroup)tag;

                    //found the desired group, get data
                    tempTag = group.getTagInGroup(0x880B, 0);
                    // Only a value of exactly 1 changes enabled. A missing tag or any other value
                    // keeps the current setting, so a channel already enabled stays enabled.
                    if (tempTag!=null &&  OLogger.convertToInteger(tempTag.getTagDataBytes(),0, tempTag.getTagDataSize()) == 1)
                        setEnabled(true);

                    tempTag = group.getTagInGroup(0x880C, 0);
                    // A missing 0x880C tag leaves instrumentSelected as it was.
                    if (tempTag!=null)
                    {
                        instrumentSelected = OLogger.convertToInteger(tempTag.getTagDataBytes(),0, tempTag.getTagDataSize());
                        setInstrumentSelected(instrumentSelected);

                    }

                    // True once the group is found, even if neither tag was in it. A negative or
                    // too-large groupIndex returns false with nothing changed.
                    return (true);
                } // if we found the desired group
            } // if got a group tag
        } // for i < tags.size()

        return (false);
    }


} // OChannelTag Class
