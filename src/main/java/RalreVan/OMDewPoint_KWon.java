package RalreVan;

import Graphing.ULGHelp;

/** implementation for dew point 
 *
 */
public class OMDewPoint_KWon extends OMTemp_Thermistor
{

    public OMDewPoint_KWon()
    {
        m_strLongProp = "Dew Point";
        m_strProp = "DewPt";
	}

    public double Xfer(int [] rawReading){

        // rawReading[0] is the thermistor count. The humidity count in rawReading[1] is scaled
        // against this measurement's full raw.
        double dblTemp = OMTemp_Thermistor.StdTempC(rawReading[0]);
        double dblRH = OMRH_KWon.RH(rawReading[1], getFullRaw());

        double dblDewPoint = OMDewPoint_KWon.StdDewPointC(dblTemp, dblRH);

        return ( ULGHelp.roundTo(dblDewPoint, getNumDecPlaces()) );

    }

    /**
     * Computes the dew point from temperature and relative humidity
     *
     * @param temp temperature (in C)
     * @param rh relative humidity (percent)
     * @return dewPoint (in C)
     */
    public static double StdDewPointC(double temp, double rh ){
        double dblDewPoint, p;

        // log(p) below needs p above 0, so near-zero humidity is cut off at -273.
        if(rh < 0.000001)
            return -273;
        // Above 100 percent the dew point is taken as the air temperature.
        if(rh > 100)
            return temp;

        // Example: 20 °C at 50 percent gives p ≈ 11.69 and a dew point of about 9.3 °C.
        p = rh * (6.1078 * Math.pow( 10, (7.5 * temp / (temp + 237.3)))) / 100;
        dblDewPoint = ((-0.0) + (-430.22 + 237.7 * Math.log( p ))) / ((-1.0 * Math.log( p )) + 19.08);

        return dblDewPoint;
    }
    
}//end of OMDewPoint_KWon
