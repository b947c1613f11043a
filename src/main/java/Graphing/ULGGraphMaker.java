/*
 * Builds and extends graph views. BuildRFView starts a view with a legend and a title,
 * AppendSeriesToView adds a series pane, picks its color and point type, applies step or
 * event-mark styling and builds its axes, and AddRFPointToView appends one time/value point. It
 * does that by rebuilding the matching series one point longer and swapping it into the view, or
 * by adding a new one-point series when no pane matches.
 */
package Graphing;

import Milebex.OPlotManager;

import java.awt.Color;

public abstract class ULGGraphMaker
{

	// Add a LGSeries to an LGView to form a single LView-sized graph
	public static boolean AppendSeriesToView( LGSeries aSeries, LGView aView )
	{
		aView.AddPane( aSeries );
		aView.SmartPickColor( aSeries );
		aView.SmartPickPointType( aSeries );
		// Series with special case 0 or 1 are drawn as step lines.
		if ( aSeries.GetSpecialCase( 0 )
				|| aSeries.GetSpecialCase( 1 ) )
		{
			aSeries.mStepFlag = true;
		}
		// Special case 3 styles the series as event marks: dark gray points of radius 4 with no
		// lines or steps. The switch then sets a point type for each listed event code, with codes
		// 4 and 5 also changing the color; other codes keep their earlier point type.
		if ( aSeries.GetSpecialCase( 3 ) )
		{
			//normalize the event marks for the graphing venue...
			aSeries.setPaneColor( Color.darkGray );
			aSeries.setShowPoints( true );
			aSeries.mLinesFlag = false;
			aSeries.mPtRadius = 4;
			aSeries.mStepFlag = false;
			switch (aSeries.mEventCode)
			{
			case 0:
				aSeries.mPointType = 3;
				break;
			case 1:
				aSeries.mPointType = 4;
				break;
			case 2:
				aSeries.mPointType = 0;
				break;

			case 3:
				aSeries.mPointType = 7;
				break;
			case 4:
				aSeries.mPointType = 1;
				aSeries.setPaneColor(Color.red);
				break;
			case 5:
				aSeries.mPointType = 8;
				aSeries.setPaneColor(Color.green);
				break;
			case 6:
				aSeries.mPointType = 2;
				break;

			case 14:
				aSeries.mPointType = 9;
				break;
			case 15:
				aSeries.mPointType = 5;
				break;
			}
		}
		// Axes are built after all styling is applied to the series.
		OPlotManager.buildAxes( aView, aSeries, null, null );

		return ( true );
	}

	public static void AddRFPointToView( int event, double endTime,
			double endValue, String desiredValAxisName, LGView aView ) throws Exception
	{
		String unit;
		LGSeries newSeries = null;
		LGSeries currSeries;
		SeriesChannel sc0, sc1;
		unit = desiredValAxisName;
		short currIndex;

		for ( int i = 0; i < 1; i++ )
		{

			// The series name carries the event, e.g. axis "Temp" with event 2 gives "Temp#2",
			// while event 0 gives plain "Temp".
			if ( event != 0 )
				unit = desiredValAxisName + "#" + event;
			else unit = desiredValAxisName;
			currIndex = 0;
			newSeries = null;
			while ( currIndex < aView.GetNumPanes() )
			{
				try
				{
					currSeries = ( LGSeries ) ( aView
							.GetPaneAtIndex( currIndex ) );
				}
				catch (ClassCastException e)
				{
					currSeries = null;
				}
				// Panes that are not LGSeries fail the cast above and are skipped. The first
				// series named after the unit or "No Points" is used, and the break below stops
				// the search.
				if ( currSeries != null
						&& ( currSeries.getName().compareTo( unit ) == 0 || currSeries
								.getName().compareTo( "No Points" ) == 0 ) )
				{
					if ( currSeries.GetNumPoints() > 100000 )
					{
						throw ( new Exception( "Too Many Points" ) );
					}

					// Copies time and channel-1 value for every old point, then writes the new
					// point last; with 3 old points, indexes 0–2 are copied and index 3 gets
					// endTime/endValue.
					newSeries = new LGSeries( ( short ) 2,
							currSeries.GetNumPoints() + 1 );
					newSeries.SetName( unit );
					newSeries.SetUnitOptions( currSeries.GetUnitOptions() );
					newSeries.setCurrentUnitIndex( currSeries
							.getCurrentUnitIndex() );
					newSeries.setUnitName( desiredValAxisName );

					newSeries.m_HOBOseries.getOMName();
					newSeries.mValueAxisName = desiredValAxisName;
					sc0 = newSeries.GetChannel( ( short ) 0 );
					sc1 = newSeries.GetChannel( ( short ) 1 );
					for ( int loop = 0; loop < currSeries.GetNumPoints() + 1; loop++ )
					{
						if ( loop == currSeries.GetNumPoints() )
						{
							sc0.SetValueAtIndex( loop, endTime );
							sc1.SetValueAtIndex( loop, endValue );
						}
						else
						{
							sc0.SetValueAtIndex( loop, currSeries
									.GetTimeAtIndex( loop ) );
							sc1.SetValueAtIndex( loop, currSeries
									.GetValueAtIndex( loop, 1 ) );
						}
					}
					newSeries
							.SetNoPointsTime( currSeries.GetNoPointsTime() );
					newSeries.CalcBaseBounds();
					AppendSeriesToView( newSeries, aView );
					// AppendSeriesToView chooses its own color and point type, so the old series'
					// styling is copied back afterwards to keep the replacement looking the same.
					newSeries.setPaneColor( currSeries.getPaneColor() );
					newSeries.mPointType = currSeries.mPointType;
					newSeries.mLineStyle = currSeries.mLineStyle;
					newSeries.mLineWidth = currSeries.mLineWidth;
					newSeries.mPtRadius = currSeries.mPtRadius;
					newSeries.mLinesFlag = currSeries.mLinesFlag;
					newSeries.mPointIndicator = currSeries.mPointIndicator;
					newSeries.mStepFlag = currSeries.mStepFlag;
					newSeries.setShowPoints( currSeries.getShowPoints() );
					aView.TryRemovePane( currSeries );
					break;
				}
				currIndex++;
			}

			if ( newSeries == null )
			{
				// With no match, the point starts a new one-point series whose no-points time is
				// endTime.
				newSeries = new LGSeries( ( short ) 2, 1 );
				sc0 = newSeries.GetChannel( ( short ) 0 );
				sc1 = newSeries.GetChannel( ( short ) 1 );
				newSeries.SetName( unit );
				newSeries.setUnitName( desiredValAxisName );
				sc0.SetValueAtIndex( 0, endTime );
				newSeries.mValueAxisName = desiredValAxisName;
				sc1.SetValueAtIndex( 0, endValue );
				newSeries.SetNoPointsTime( endTime );
				newSeries.CalcBaseBounds();
				AppendSeriesToView( newSeries, aView );
			}
			// Set after AppendSeriesToView, so unit "LI" keeps step lines even if event-mark
			// styling cleared them.
			if (unit.equals("LI"))
				newSeries.mStepFlag = true;
		}

		return;
	}

	public static LGView BuildRFView( String baseName )
	{
		LGSeries aSeries = null;
		LGLegend aLegend = null;
		LGTitle aTitle = null;
		// The new view holds only a legend and a title carrying baseName.
		LGView newRFView = new LGView();

		// Add LGGraphPanes to the newly created LGView
		aLegend = new LGLegend();
		aTitle = new LGTitle( 0, baseName );
		
		newRFView.AddPane( aLegend );
		newRFView.AddPane( aTitle );

		return ( newRFView );
	}

}
