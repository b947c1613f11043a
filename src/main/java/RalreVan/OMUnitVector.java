package RalreVan;

import Graphing.ULGHelp;

/**
 * OLGraphing Graphing Utility
**/
/**
 * class for measurement of the sum vector of accelerations
 * Like OMAcceleration, but returns the Unit Vector instead
 */

public class OMUnitVector extends OMAcceleration
{
   /**
    * Both constructors set the working range to 0 to 5.543.
    */
   public OMUnitVector()
   {
      m_strLongProp="Sum Vector";            
      m_strProp="Sum Vector";
         m_dblMinWorkingReal = 0.0;
         m_dblMaxWorkingReal = 5.543;
   }

    public OMUnitVector(double SVal, int iDesiredYAxisIndex)
    {
       super("Sum Vector", "Sum Vector", SVal, iDesiredYAxisIndex);
       m_dblMinWorkingReal = 0.0;
       m_dblMaxWorkingReal = 5.543;
    }   

    /**
     * calculates Unit Vector Sum from raw value
     */
    public double Xfer(int[] RawData)
    {   	
        // Calls the helper method to calculate a sum vector...
        // This static method allows the accelerometer logger to calculate
        // this value from their independent sensor readings...
    	
    	double result = calculateUnitVector(RawData, getGain());
        return ULGHelp.roundTo(result, getNumDecPlaces()); 
    }

   /**
    * Only elements 0 to 2 are read as x, y and z; fewer than three throws. The result is the
    * vector length, never negative, e.g. 3, 4 and 0 give 5.
    */
   public static double calculateUnitVector(int[] rawDataForLogger, int loggerGain)
   {
       // indexes of the raw readings for the x,y,z channels...

       int ixAccel = 0;
       int iyAccel = 1;
       int izAccel = 2;

       // convert the 1st, 2nd, and 3rd items in the raw array to acceleration values...

       double dxAccelerationInFt = calculateAcceleration(rawDataForLogger[ixAccel], loggerGain);
       double dyAccelerationInFt = calculateAcceleration(rawDataForLogger[iyAccel], loggerGain);
       double dzAccelerationInFt = calculateAcceleration(rawDataForLogger[izAccel], loggerGain);

       double dSSofResults = Math.pow(dxAccelerationInFt,2) + Math.pow(dyAccelerationInFt,2) + Math.pow(dzAccelerationInFt,2);
       double dSquareRoot = Math.sqrt(dSSofResults);

       return dSquareRoot;
   }   
   


}
