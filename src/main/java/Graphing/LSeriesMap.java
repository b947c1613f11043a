package Graphing;

import java.io.Serializable;

/**
 * Cursor over the series of a SeriesGroup while their times are merged: locA holds the next point
 * of each series and groupLoc the merged index reached so far.
 */
public class LSeriesMap implements Serializable
{
	public short nSeries;
	public int[] locA;
	public int groupLoc;

	public LSeriesMap( int numSeries )
	{
		nSeries = ( short ) numSeries;
		locA = new int[numSeries];
		groupLoc = 0;
	}
}
