package Graphing;

import java.io.Serializable;
import java.util.ArrayList;

public class SeriesGroup implements Serializable
{

	protected String mName;							// The object's name - ex:
														// "Temp/RH"
	protected ArrayList seriesLList = new ArrayList();	// ArrayList
														// implementation of the
														// LList of
														// data
	protected boolean mTotalCalculated;					// Variable to know
														// whether m_nPoints is
														// correct
	protected int m_nPoints;							// Total number of
														// unique times between
														// all contained series
														// (These are the
														// number of points that
														// actually get graphed)
	public SeriesGroup()
	{
	    mTotalCalculated = false;
	    m_nPoints = 0;
	}

	// empties the series list

	public void DestroyAllSeries()
	{

		seriesLList.clear();

		return;
	}

	public String GetName()
	{
		return ( mName );
	}

	public String SetName( String name )
	{

		mName = name;

		return ( mName );
	}

	public int GetNumSeries()
	{
		return ( this.seriesLList.size() );
	}

	public LGSeries GetSeriesAtIndex( int index )
	{

		return ( LGSeries ) ( seriesLList.get( index ) );

	}

	public ArrayList getAllSeries() {
		return seriesLList;
	}

	public void AddSeries( LGSeries aSeries )
	{
		seriesLList.add( aSeries );
		mTotalCalculated = false;
		return;

	}

	public void RemoveAll() {
		seriesLList.clear();
		mTotalCalculated = false;
	}

	public int GetTotalPoints() {
		LSeriesMap map;
		if ( !mTotalCalculated )
		{
			// A fresh map is stepped until every series is exhausted. Each step is one distinct
			// time, so groupLoc ends as the merged count: times 1,2,3 and 2,4 give 4.
			map = new LSeriesMap( this.GetNumSeries() );
			while ( IncrementMap( map ) );
			m_nPoints = map.groupLoc;
		}

		return ( m_nPoints );
	}

	/*
	 * In order to know if a data point is valid or not, you simply check if it
	 * is -3. A -3 value means that the time requested is farther along than the
	 * sets get to.
	 */
	public double GetTimeAtIndex( int index, LSeriesMap map ) {
		// -3 comes back when index equals the merged total, where every series is exhausted.
		RelocateMap( index, map );
		double time;
		if ( ( time = LowestTimeInMap( map ) ) != -1 )
			return ( time );

		return ( -3 );
	}

	public double GetTimeAtIndex( int index ) {

		return ( this.GetTimeAtIndex( index, new LSeriesMap(
				this.GetNumSeries() ) ) );

	}

	public int GetIndexAtTime( double time ) {
		int i;
		LSeriesMap map;

		map = new LSeriesMap( this.GetNumSeries() );

		// One map is shared across the loop, so each RelocateMap call moves forward one step
		// instead of replaying from the start. Times are compared exactly; -1 means no index has
		// this time.
		for ( i = 0; i < this.GetTotalPoints(); i++ )
			if ( this.GetTimeAtIndex( i, map ) == time )
				return ( i );

		return ( -1 );
	}

	/*
	 * This function returns the value at a specific point in a specific series
	 * in the group.
	 * 
	 * ALWAYS CHECK THE RETURN VALUE.
	 * 
	 * If the return value is -X some error has occurred. If the return value is
	 * -1 the requested channel has no value at the requested unit of time. If
	 * the return value is -2 than the end of the series are reached.
	 */
	public double GetValueAtIndex( int index, short series, int fromChannel,
			LSeriesMap map )
	{
		double time;
		RelocateMap( index, map );
		// A series with no point at the merged time gives -1; -2 means every series is exhausted.
		if ( ( time = LowestTimeInMap( map ) ) != -1 )
		{
			if ( ( map.locA[series] < this.GetSeriesAtIndex( series )
					.GetNumPoints() )
					&& time == this.GetSeriesAtIndex( series ).GetTimeAtIndex(
					map.locA[series] ) )
				return ( this.GetSeriesAtIndex( series ).GetValueAtIndex(
						map.locA[series], fromChannel ) );
			else
				return ( -1 );
		}

		return ( -2 );
	}

	public double GetValueAtIndex( int index, short series, int fromChannel )
	{

		return ( this.GetValueAtIndex( index, series, fromChannel,
				new LSeriesMap( this.GetNumSeries() ) ) );

	}

	public boolean ValueExistsAtIndex( int index, short series ) {
		return ( ValueExistsAtIndex( index, series, new LSeriesMap(
				this.GetNumSeries() ) ) );
	}

	public boolean ValueExistsAtIndex( int index, short series,
			LSeriesMap map )
	{
		double time;
		RelocateMap( index, map );
		if ( ( time = LowestTimeInMap( map ) ) != -1 )
		{

			if ( ( map.locA[series] < this.GetSeriesAtIndex( series )
					.GetNumPoints() )
					&& time == this.GetSeriesAtIndex( series ).GetTimeAtIndex(
							map.locA[series] ) )
				return ( true );
			return ( false );
		}

		return ( false );
	}

	protected boolean IncrementMap( LSeriesMap map )
	{
		double time;

		// advance every series whose current point is at the lowest time
		if ( ( time = LowestTimeInMap( map ) ) != -1 )
		{
			// Every series sitting at the lowest time advances together, so equal times across
			// series collapse into one merged index.
			for ( short series = 0; series < map.nSeries; series++ )
			{

				if (
						( map.locA[series] < this.GetSeriesAtIndex( series )
								.GetNumPoints() )
								&& time == this.GetSeriesAtIndex( series )
										.GetTimeAtIndex( map.locA[series] ) )
				{
					map.locA[series]++;
				}
			}

			map.groupLoc++;

			return ( true );
		}

		return ( false );
	}

	protected double LowestTimeInMap( LSeriesMap map )
	{
		// Only series whose cursor is still inside their points take part. -1 means none are,
		// which callers read as the end of the merge.
		double minValue = 0;
		int firstCycle = 0;
		for (short series = 0; series < map.nSeries; series++)
		{
			if ( map.locA[series] < this.GetSeriesAtIndex ( series ).GetNumPoints() )
			{
				if ( firstCycle == 0 )
				{
					minValue = this.GetSeriesAtIndex( series ).GetTimeAtIndex( map.locA[series] );
					firstCycle = 1;
				}
				else if ( this.GetSeriesAtIndex( series ).GetTimeAtIndex( map.locA[series] ) < minValue )
				{
					minValue = this.GetSeriesAtIndex( series ).GetTimeAtIndex( map.locA[series] );
				}
			}
		}

		if ( firstCycle != 0 )
			return ( minValue );

		return ( -1 );
	}

	protected boolean DecrementMap( LSeriesMap map )
	{
		int series;
		double time;

		// step back every series whose previous point is at the highest time
		if ( ( time = HighestTimeInMap( map ) ) != -1 )
		{
			for ( series = 0; series < map.nSeries; series++ )
			{

				if ( ( map.locA[series] >= 1 )
						&& time == this.GetSeriesAtIndex( series )
								.GetTimeAtIndex( map.locA[series] - 1 ) )
				{
					map.locA[series]--;
				}
			}

			map.groupLoc--;

			return ( true );
		}

		return ( false );
	}

	protected double HighestTimeInMap( LSeriesMap map )
	{
		double maxValue = 0;
		int firstCycle = 0;
		for (short series = 0; series < map.nSeries; series++)
		{
			// Looks at the point just before each cursor, the mirror of LowestTimeInMap; -1 when
			// every cursor is at zero.
			if ( map.locA[series] >= 1 )
			{
				if ( firstCycle == 0 )
				{
					maxValue = this.GetSeriesAtIndex( series ).GetTimeAtIndex( map.locA[series] - 1 );
					firstCycle = 1;
				}
				else if ( this.GetSeriesAtIndex( series ).GetTimeAtIndex( map.locA[series] - 1 ) > maxValue )
				{
					maxValue = this.GetSeriesAtIndex( series ).GetTimeAtIndex( map.locA[series] - 1 );
				}
			}
		}

		if ( firstCycle != 0 )
			return ( maxValue );

		return ( -1 );
	}

	/*
	 * Jump to the location in the map before doing any other operations. This
	 * should only be called by the interface functions.
	 */
	protected void RelocateMap( int index, LSeriesMap map )
	{
		int i;

		// A map can only step forward, so moving to an earlier index resets all cursors and
		// replays from zero. Past GetTotalPoints() the map stops where every series is exhausted.
		if ( map.groupLoc > index )
		{
			map.groupLoc = 0;
			for ( i = 0; i < map.nSeries; i++ )
				map.locA[i] = 0;
		}

		while ( map.groupLoc < index && IncrementMap( map ) );
	}

}
