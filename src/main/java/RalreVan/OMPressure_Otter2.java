/*
 * Handles a pressure sensor whose temperature input already arrives as a float bit pattern instead
 * of a thermistor count. It reuses the parent's unit tables, coefficient decoding and unit
 * conversions, and overrides only Xfer.
 */
package RalreVan;

import Graphing.ULGHelp;

public class OMPressure_Otter2 extends OMPressure_Otter
{

  public OMPressure_Otter2()
  {
     super();
  }

  public OMPressure_Otter2(byte [] bytesIn)
  {
      super(bytesIn);
  }


  /**
   * rgwData[1] is reinterpreted with Float.intBitsToFloat and used as it is in the same six-term
   * polynomial. The psi-to-kPa factor is applied inline with the same value psiTokPa uses.
   */
  public double Xfer(int[] rgwData)
  {
    if(m_bDisplayRaw)
    {
      return rgwData[0];
    }
    else
    {
       double rawPress;
       double rawTemp;
       double cal;
       double measurement;

      if(calibrated && flCoefficients != null)
      {
        rawPress = (double)rgwData[0];
        rawTemp  = Float.intBitsToFloat(rgwData[1]);

        cal = flCoefficients[0] + flCoefficients[1]*rawTemp + flCoefficients[2]*rawPress + flCoefficients[3]*rawTemp*rawTemp +
          flCoefficients[4]*rawPress*rawPress + flCoefficients[5]*rawTemp*rawPress;

         measurement = cal * 6.89475729316836;
         return ULGHelp.roundTo(measurement, getNumDecPlaces());
      }
      else
      {
        return (double)rgwData[0];
      }
    }
  }

}
