/*
 * Turns one axis of an accelerometer reading into a tilt angle from 0 to 180 degrees and converts
 * it between degrees and radians. Xfer passes the gain and axis set at construction to
 * calculateAngle. calculateAngle gets the acceleration from OMAcceleration and takes its arcsine
 * in degrees, and Xfer then shifts the result up by 90.
 */
package RalreVan;

import Graphing.ULGHelp;

public class OMRotation extends OMeasurement {
     /**
      * Passed unchanged to OMAcceleration.calculateAcceleration.
      */
     int
        gain;
     /**
      * Holds one of the TYPE_ constants; the no-argument constructor leaves it at 0, the X axis.
      */
     int
        axis;
     public static final
        int TYPE_X_AXIS = 0;
     public static final
        int TYPE_Y_AXIS = 1;
     public static final
        int TYPE_Z_AXIS = 2;

    public OMRotation()
    {
      init();
    }

    /**
     * init runs after the labels are set; it fills the unit tables and does not touch the labels.
     */
    public OMRotation(String strLongProp, String strProp, int gain, int axis)
    {
      m_strLongProp = strLongProp;
      m_strProp = strProp;
      init();
      setGain(gain);
      this.axis = axis;

    }
    public void init()
    {
        m_strAllPossibleUnits = new String[2];
        m_strAllPossibleUnits[0] = ""+'\u00B0';
        m_strAllPossibleUnits[1] = "rad";

        m_iCurrentUnitIndex = 0;
        m_iDefaultSIIndex = 0;
        m_iDefaultUSIndex = 0;

        m_strAllValuePatterns = new String[2];
        m_strAllValuePatterns[0] = "#,##0.0;-#,##0.0";
        m_strAllValuePatterns[1] = "#,##0.000;-#,##0.000";

        m_dblRoundingValues = new double[2];
        m_dblRoundingValues[0] = 0.1;
        m_dblRoundingValues[1] = 0.001;

        m_dblMinWorkingReal = 0.0;
        // This range matches Xfer's output, which shifts the -90 to 90 arcsine range up by 90.
        m_dblMaxWorkingReal = 180.0;

    }
    public void setGain(int gain)
    {
      this.gain = gain;
    }

    public int getGain()
    {
     return gain;
    }

    public double Xfer(int[] rgwData)
    {
       double measurement;
       measurement = calculateAngle(rgwData,getGain(),axis) + 90 ;
       return ULGHelp.roundTo(measurement,getNumDecPlaces());
    }

    /**
     * Any axis other than X or Y reads rgwData[2].
     */
    public static double calculateAngle(int[] rgwData, int gain, int axis)
    {
        double measurement;
        switch(axis)
        {
            case(TYPE_X_AXIS):
                measurement =  OMAcceleration.calculateAcceleration(rgwData[0],gain);
                break;
            case(TYPE_Y_AXIS):
                measurement =  OMAcceleration.calculateAcceleration(rgwData[1],gain);
                break;
            default:
                measurement =  OMAcceleration.calculateAcceleration(rgwData[2],gain);
        }
        // Values are clamped to [-1, 1] because Math.asin returns NaN outside that range. Example:
        // 0.5 gives 30 degrees, which Xfer reports as 120.
        if(measurement > 1.0)
          measurement = 1.0;
        if(measurement < -1.0)
          measurement = -1.0;
        measurement = Math.asin(measurement);
        measurement = Math.toDegrees(measurement);
        return(measurement);
    }
    /**
     * Converts degrees to radians or back, rounding with the target's step; for example, 90
     * degrees becomes 1.571 rad. Same-unit requests return the value unrounded.
     */
    public double convertTo(double value, int index)
    {
      if (m_iCurrentUnitIndex == 0  && index == 1)
        return ULGHelp.roundTo(Math.toRadians(value), m_dblRoundingValues[index]);
      if (m_iCurrentUnitIndex == 1  && index == 0)
        return ULGHelp.roundTo(Math.toDegrees(value), m_dblRoundingValues[index]);


      return value;
    }
    public double convertFrom(double value, int index)
    {

      if (index == 1  && m_iCurrentUnitIndex == 0 )
       return ULGHelp.roundTo(Math.toDegrees(value), m_dblRoundingValues[getUnitIndex()]);
      if (index == 0  && m_iCurrentUnitIndex == 1)
       return ULGHelp.roundTo(Math.toRadians(value), m_dblRoundingValues[getUnitIndex()]);
      return value;
    }

}
