/*
 * Stores one channel's points as a fixed-size double array that reads and writes index directly,
 * so an index outside the array throws.
 */
package Graphing;

import java.io.Serializable;

public class SeriesChannel implements Serializable
{
	public double[] mPtA;

	public SeriesChannel( int numPoints )
	{
		mPtA = new double[numPoints];
	}

	public double GetValueAtIndex( int loc )
	{
		return ( ( mPtA[loc] ) );
	}

	public double SetValueAtIndex( int loc, double value )
	{
		mPtA[loc] = value;
		return ( GetValueAtIndex( loc ) );
	}

	public double[] getDataArray()
	{
		return mPtA;
	}

	public void setDataArray(double[] in)
	{
		// Copies the input, so later changes to the caller's array do not reach this channel.
		this.mPtA = new double[in.length];
		System.arraycopy(in, 0, mPtA, 0, in.length);
	}

}
