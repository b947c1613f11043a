package RalreVan;

import Graphing.ULGHelp;

/**
 * OLGraphing Graphing Utility
 */

/**
 * class for measurement of battery voltage 
 */

public class OMVoltage_StdShuttleBattery extends OMVoltage_StdBattery
{
	public double Xfer(int[] RawData)
	{
		if (m_bDisplayRaw)
		{
			return RawData[0];
		}
		
		double value = Voltage(RawData[0], getFullRaw());
		return ULGHelp.roundTo(value, getNumDecPlaces());
	}

	public double Voltage(double raw, double iFull)
	{		
		// Linear and ignores the full count: raw 100 gives 2.44 V. The inherited full range
		// therefore lists the high end first.
		return 0.0237 * raw + 0.07;
	}
}
