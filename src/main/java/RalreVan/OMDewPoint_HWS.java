/*
 * Derives dew point from two other measurements. Xfer takes a temperature count and a humidity
 * count, converts each through its own sensor, and passes the results to
 * OMDewPoint_KWon.StdDewPointC. A count one below either sensor's full scale marks an error and
 * yields -888.88, which convertTo and convertFrom return untouched. Values switch between °C and
 * °F, with index 0 as the SI default and 1 as the US default.
 */
package RalreVan;

import Graphing.ULGHelp;

/** dew point measurement computed from a temperature sensor and a relative humidity sensor
 */
public class OMDewPoint_HWS extends OMeasurementH21 {
    /**
     * Set only by the two-argument constructor. The no-argument constructor leaves both sensors
     * null, so Xfer and getSensorWorkingRange then throw NullPointerException.
     */
    OMeasurementH21 tempSensor;
    OMeasurementH21 humiditySensor;

    public OMDewPoint_HWS()
    {
        m_strLongProp = "Dew Point (Requires Temp and RH)";
        m_strProp = "DewPt";
        m_strAllPossibleUnits = new String[2];
        m_strAllPossibleUnits[0] = "\u00B0C";
        m_strAllPossibleUnits[1] = "\u00B0F";
        m_iCurrentUnitIndex = 0;
        m_iDefaultSIIndex = 0;
        m_iDefaultUSIndex = 1;
        m_strAllValuePatterns = new String[2];
        m_strAllValuePatterns[0] = "#,##0.0;-#,##0.0";
        m_strAllValuePatterns[1] = "#,##0.0;-#,##0.0";
        m_dblRoundingValues = new double[2];
        m_dblRoundingValues[0] = 0.1;
        m_dblRoundingValues[1] = 0.1;
    }

    public OMDewPoint_HWS(OMeasurementH21 tempSensor, OMeasurementH21 humiditySensor){
        m_strLongProp = "Dew Point (Requires Temp and RH)";
        m_strProp = "DewPt";
        m_strAllPossibleUnits = new String[2];
        m_strAllPossibleUnits[0] = "\u00B0C";
        m_strAllPossibleUnits[1] = "\u00B0F";
        m_iCurrentUnitIndex = 0;
        m_iDefaultSIIndex = 0;
        m_iDefaultUSIndex = 1;
        m_strAllValuePatterns = new String[2];
        m_strAllValuePatterns[0] = "#,##0.0;-#,##0.0";
        m_strAllValuePatterns[1] = "#,##0.0;-#,##0.0";
        m_dblRoundingValues = new double[2];
        m_dblRoundingValues[0] = 0.1;
        m_dblRoundingValues[1] = 0.1;
        this.tempSensor = tempSensor;
        this.humiditySensor = humiditySensor;
    }

    /**
     * Expects rawReading[0] to be the temperature count and rawReading[1] the humidity count; each
     * is copied into its own one-element array for that sensor's Xfer.
     */
    public double Xfer(int [] rawReading){

        int [] tempRaw = new int[1];
        tempRaw[0] = rawReading[0];

        int [] humidityRaw =  new int[1];
        humidityRaw[0] = rawReading[1];

        // Builds 2^bits - 1 by shifting in one set bit per pass; starting from 1, 12 sample bits
        // give 4095.
        long fullRawTemp = 1;
        for(int i=0;i<this.tempSensor.getSampleBits() - 1;i++) {
            fullRawTemp = (fullRawTemp << 1) + 1;
        }

        // A temperature count equal to that maximum minus one (4094 for 12 bits) is treated as an
        // error reading.
        if(tempRaw[0] == fullRawTemp-1){
            //error reading
            return -888.88;
        }

        long fullRawRH = 1;
        for(int i=0;i<this.humiditySensor.getSampleBits() - 1;i++) {
            fullRawRH = (fullRawRH << 1) + 1;
        }

        // Same error test for the humidity count, using the humidity sensor's own bit width.
        if(humidityRaw[0] == fullRawRH-1){
            //error reading
            return -888.88;
        }


        // Each sensor's Xfer applies its own conversion and rounding first. The dew point formula
        // returns -273 when RH is below 0.000001 and the temperature itself when RH exceeds 100.
        double dblDewPoint = OMDewPoint_KWon.StdDewPointC(tempSensor.Xfer(tempRaw), humiditySensor.Xfer(humidityRaw));

        // The result is in °C; other units come from convertTo.
        return ( ULGHelp.roundTo(dblDewPoint, getNumDecPlaces()) );
    }

/////////////////////////////////////////////////////////////////////
// convertTo
////////////////////////////////////////////////////////////////
    @Override
    public double convertTo(double value, int unitIndex){
    		
    	// Exact comparison with the error value keeps an error reading from being converted into a
    	// temperature.
    	if(value == -888.88){
    		return value;
    	}else{
		    // Only the two cross cases convert. Asking for the current unit, or for an index other
		    // than 0 or 1, returns the value unchanged and unrounded. Example: with current unit 0
		    // and target 1, 20 °C becomes 68 °F.
		    if((m_iCurrentUnitIndex == 0) && (unitIndex == 1))
		        return ULGHelp.roundTo( convertToUS(value), m_dblRoundingValues[unitIndex] );
		    else if((m_iCurrentUnitIndex == 1) && (unitIndex == 0))
		        return ULGHelp.roundTo( convertToMetric(value), m_dblRoundingValues[unitIndex] );
		
		    return value;
        }

    }

////////////////////////////////////////////////////////////////
// convertFrom
////////////////////////////////////////////////////////////////
    @Override
    public double convertFrom(double convertThis, int convertFromIndex){

    	if(convertThis == -888.88){
    		return convertThis;
    	}else{
		    // Reverse direction: converts from unit convertFromIndex into the current unit and
		    // rounds with the value at getUnitIndex(). Example: 68 from index 1 with current unit
		    // 0 gives 20.
		    if((convertFromIndex == 1) && (m_iCurrentUnitIndex == 0))
		        return ULGHelp.roundTo( convertToMetric(convertThis), m_dblRoundingValues[getUnitIndex()] );
		    else if((convertFromIndex == 0) && (m_iCurrentUnitIndex == 1))
		        return ULGHelp.roundTo( convertToUS(convertThis), m_dblRoundingValues[getUnitIndex()] );
		    return convertThis;
        }
    }

////////////////////////////////////////////////////////////////
// public static double convertToMetric( double c )
////////////////////////////////////////////////////////////////
    public static double convertToMetric( double c )
    {
        // Fahrenheit to Celsius: 212 gives 100.
        return (c - 32) * 5 / 9;
    }

////////////////////////////////////////////////////////////////
// public static double convertToUS( double f )
////////////////////////////////////////////////////////////////
    public static double convertToUS( double f )
    {
        // Celsius to Fahrenheit: 100 gives 212.
        return (f * 9 / 5) + 32;
    }

////////////////////////////////////////////////////////////////
// getSensorWorkingRange()
    //return the working range of the tempSensor
////////////////////////////////////////////////////////////////
    @Override
    public double[] getSensorWorkingRange(){
        // Dew point uses the temperature sensor's working range.
        return tempSensor.getSensorWorkingRange();
    }
}
