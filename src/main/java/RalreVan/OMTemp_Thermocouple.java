package RalreVan;

import Graphing.ULGHelp;

/**
 * measurement class for thermocouples
 */

public class OMTemp_Thermocouple extends OMeasurement
{
	/**
	 * Last value computed by Xfer; it is written only inside the sensor-type switch there.
	 */
	double temperature = 0.0;
	
	/**
	 * Sensor type codes. initSensorNames and getSensorWorkingRange fall to their default for any
	 * other value.
	 */
	protected static final int TYPE_K = 0;
	protected static final int TYPE_J = 1;
	protected static final int TYPE_S = 2;
	protected static final int TYPE_T = 3;
	
	protected static final String STR_LONG_TYPE_K = "Thermocouple (K-Type)";
	protected static final String STR_LONG_TYPE_J = "Thermocouple (J-Type)";
	protected static final String STR_LONG_TYPE_S = "Thermocouple (S-Type)";
	protected static final String STR_LONG_TYPE_T = "Thermocouple (T-Type)";
	
	protected static final String STR_SHORT_TYPE_K = "K-Type";
	protected static final String STR_SHORT_TYPE_J = "J-Type";
	protected static final String STR_SHORT_TYPE_S = "S-Type";
	protected static final String STR_SHORT_TYPE_T = "T-Type";
    
	/**
	 * Defaults to a K-type sensor.
	 */
	public OMTemp_Thermocouple()
	{
		super();
		// The type must be set before initSensorNames, which picks the labels from it.
		setSensorType(TYPE_K);
		initSensorNames();
		
		// Raw mode has a single "raw" unit, so every unit index is 0 and values round to whole
		// counts.
		if (m_bDisplayRaw)
		{
			//Raw only
			m_strAllPossibleUnits = new String[1];
			m_strAllPossibleUnits[0] = "raw";
			m_iCurrentUnitIndex = 0;
			m_iDefaultUSIndex = 0;
			m_iDefaultSIIndex = 0;
			m_strAllValuePatterns = new String[1];
			m_strAllValuePatterns[0] = "#,##0;-#,##0";
			m_dblRoundingValues = new double[1];
			m_dblRoundingValues[0] = 1.0;
		}
		else
		{
			initUnits();
		}
	}
	
   /**
    * Same setup as the no-argument constructor, but with the given type code.
    */
   public OMTemp_Thermocouple( boolean b, int sensorType)
   {
		super();
		setSensorType(sensorType);
		initSensorNames();
		
		if (m_bDisplayRaw)
		{
			//Raw only
			m_strAllPossibleUnits = new String[1];
			m_strAllPossibleUnits[0] = "raw";
			m_iCurrentUnitIndex = 0;
			m_iDefaultUSIndex = 0;
			m_iDefaultSIIndex = 0;
			m_strAllValuePatterns = new String[1];
			m_strAllValuePatterns[0] = "#,##0;-#,##0";
			m_dblRoundingValues = new double[1];
			m_dblRoundingValues[0] = 1.0;
		}
		else
		{
			initUnits();
		}
   }
   
   /**
    * Same setup as the no-argument constructor, but with the given type code.
    */
   public OMTemp_Thermocouple( int sensorType)
   {
		super();
		setSensorType(sensorType);		
		initSensorNames();
		
		if (m_bDisplayRaw)
		{
			//Raw only
			m_strAllPossibleUnits = new String[1];
			m_strAllPossibleUnits[0] = "raw";
			m_iCurrentUnitIndex = 0;
			m_iDefaultUSIndex = 0;
			m_iDefaultSIIndex = 0;
			m_strAllValuePatterns = new String[1];
			m_strAllValuePatterns[0] = "#,##0;-#,##0";
			m_dblRoundingValues = new double[1];
			m_dblRoundingValues[0] = 1.0;
		}
		else
		{
			initUnits();
		}
   }

    
    /**
     * Index 0 is Celsius and the SI default; index 1 is Fahrenheit and the US default. convertTo
     * and convertFrom rely on this order. Both units round to 0.01.
     */
    private void initUnits()
    {
    	m_strAllPossibleUnits = new String[2];
		m_strAllPossibleUnits[0] = "\260C";		//Metric
		m_strAllPossibleUnits[1] = "\260F";	    //US
		m_iCurrentUnitIndex = 0;
		m_iDefaultSIIndex = 0;
		m_iDefaultUSIndex = 1;
		m_strAllValuePatterns = new String[2];
		m_strAllValuePatterns[0] = "#,##0.00;-#,##0.00";
		m_strAllValuePatterns[1] = "#,##0.00;-#,##0.00";
		m_dblRoundingValues = new double[2];
		m_dblRoundingValues[0] = 0.01;
		m_dblRoundingValues[1] = 0.01;
    }
    
    
	/**
	 * Unknown type codes get the generic "Temperature"/"Temp" labels.
	 */
	private void initSensorNames()
	{
		switch (getSensorType())
		{
		case TYPE_K:			//K Type
			m_strLongProp = STR_LONG_TYPE_K;
			m_strProp = STR_SHORT_TYPE_K;
			break;
		case TYPE_J:			//J Type
			m_strLongProp = STR_LONG_TYPE_J;
			m_strProp = STR_SHORT_TYPE_J;
			break;
		case TYPE_S:			//S Type
			m_strLongProp = STR_LONG_TYPE_S;
			m_strProp = STR_SHORT_TYPE_S;
			break;
		case TYPE_T:			//T Type
			m_strLongProp = STR_LONG_TYPE_T;
			m_strProp = STR_SHORT_TYPE_T;
			break;
		default:
			m_strLongProp = "Temperature";
			m_strProp = "Temp";
		}  
	}
   
   /* Convert the raw value to a thermocouple temperature.
    */
	public double Xfer(int[] RawData)
	{                                                            
		// If a raw-value reading is requested return the raw value.
		if (m_bDisplayRaw)
		{
			// This return is outside the try, so an empty array throws here instead of yielding
			// 0.0.
			return RawData[0];
		}
	
		try
		{
			switch (getSensorType())
			{
				case TYPE_K:			//K Type
					// Each type passes its own scale and offset to GetMV; the polynomial then
					// gives degrees Celsius.
					temperature = TC_K_MV_to_Temp(GetMV(RawData[0], getFullRaw(), 45.0141, 3468.0));
					break;
				case TYPE_J:			//J Type
					temperature = TC_J_MV_to_Temp(GetMV(RawData[0], getFullRaw(), 52.0998, 5091.0));
					break;
				case TYPE_S:			//S Type
					temperature = TC_S_MV_to_Temp(GetMV(RawData[0], getFullRaw(), 125.7958, 2246.0));
					break;
				case TYPE_T:			//T Type
					temperature = TC_T_MV_to_Temp(GetMV(RawData[0], getFullRaw(), 177.5556, 42133.0));
					break;
			}  
		}
		catch (Exception e)
		{
		   // NOTE: Attempt to reduce data corruption under such occasions by 'silently'
		   //       repressing errors 
			return 0.0;
		}
		
		// The result stays in Celsius here; no unit conversion is applied.
		return ULGHelp.roundTo(temperature, getNumDecPlaces());
	}

/*
 *  GetMV from Rawvoltage, full range voltage, scale and offset.
 */
  public static double GetMV(double rawVoltage, double fullVoltage, double scale, double offset)
  {
    double result;
    
    // Example for K-type: the offset 3468/16 = 216.75 counts. Raw 1216 with full 4096 gives (1216
    // + 0.5 - 216.75) * 2500 / (4096 * 45.0141) = 999.75 * 2500 / 184377.75, about 13.556.
    result = (rawVoltage + 0.5 - offset / 16.0) * 2500.0 / (fullVoltage * scale);
    
    return result;
  }
  /* Convert thermocouple voltage to Celsius temperature
   */
   public static double TC_K_MV_to_Temp(double MV) throws OException
  {
    /* Calculate the temperature in degrees Celsius from the given average range using a polynomial equation
       defined by the National Physics Laboratory for K Type thermocouples in this range. */

    int Rangeindex;
    // Row i multiplies MV to the power i and each column is one range, so a new range needs an
    // entry in every row.
    double[][] coeff = //coefficient matrix for 10 coefficients, 0 to 2 ranges
      {{ 0.0,          0.0,           -131.8058  },
       { 2.5173462E+1, 2.508355E+1,      4.830222E+1},
       {-1.1662878,  7.860106E-2,     -1.6460310},
       {-1.0833638, -0.2503131,     5.464731E-2},
       {-0.8977354,  8.31527E-2,  -9.650715E-4},
       {-3.7342377E-1,       -1.228034E-2, 8.8021930E-6},
       {-8.6632643E-2,       9.8040360E-4, -3.11081E-8},
       {-1.0450598E-2,      -4.4130300E-5, 0.0},
       {-5.1920577E-4,       1.0577340E-6, 0.0},
       { 0.0,       -1.0527550E-8, 0.0}}; // coeff matrix

    /* Check for Range before we use the calculated gradient, this effects which index to use into the matrix */
    if  ( MV <= -5.891)
    {
      // Readings below the lowest breakpoint still use range 0; nothing is clamped and the
      // polynomial is extrapolated.
      Rangeindex = 0;
    } 
    else if ((-5.891 <= MV)&&(MV <= 0.0))
    {
      Rangeindex = 0;
    } 
    else if ((0.0 <= MV)&&(MV <= 20.644))
    {
      // Branches are tested in order, so a value exactly on a breakpoint (0.0 here) takes the
      // lower range.
      Rangeindex = 1;
    } 
    else if ((20.644 <= MV)&&(MV <= 54.886))
    {
      Rangeindex = 2;
    } 
    else if ((54.886 <= MV))
    {
      // Readings above the top breakpoint keep range 2. Only NaN fails every comparison and
      // reaches the throw; Xfer turns that exception into 0.0.
      Rangeindex = 2;
    }
    else
    {
    	//Our error handling mechanism is to throw an exception in this method
    	//cannot kill entire app
    	throw new OException(2, 
    			2052, 
    			"Internal Error: Voltage out of range");
    } // if


    double temperature;
  
    // Evaluate the polynomial for the selected range
    temperature = coeff[0][Rangeindex] + coeff[1][Rangeindex] * MV + coeff[2][Rangeindex] * MV * MV + coeff[3][Rangeindex] * MV * MV * MV + coeff[4][Rangeindex] * MV * MV * MV * MV
        + coeff[5][Rangeindex] * MV * MV * MV * MV * MV + coeff[6][Rangeindex] * MV * MV * MV * MV * MV * MV
        + coeff[7][Rangeindex] * MV * MV * MV * MV * MV * MV * MV + coeff[8][Rangeindex] * MV * MV * MV * MV * MV * MV * MV * MV
        + coeff[9][Rangeindex] * MV * MV * MV * MV * MV * MV * MV * MV * MV;
    return temperature;
  }



  public static double TC_J_MV_to_Temp(double MV) throws OException
  {
    /* Calculate the temperature in degrees Celsius from the given average range using a polynomial equation
       defined by the National Physics Laboratory for J Type thermocouples in this range. */

    int Rangeindex;
    // Nine rows, so the J polynomial stops at MV to the power 8.
    double[][] coeff = //coefficient matrix for 9 coefficients and 3 ranges
      {{ 0.0, 0.0, -3.11358187E+3},
       { 1.9528268E+1, 1.978425E+1, 3.00543684E+2},
       {-1.2286185,  -2.001204E-1, -9.9477323},
       {-1.0752178,   1.036969E-2, 1.70276630E-1},
       {-5.9086933E-1, -2.5496870E-4, -1.43033468E-3},
       {-1.7256713E-1, 3.5851530E-6, 4.73886084E-6},
       {-2.8131513E-2, -5.3442850E-8, 0.0},
       {-2.3963370E-3, 5.0998900E-10, 0.0},
       {-8.3823321E-5, 0.0, 0.0}
    }; // coeff matrix


    /* Check for Range before we use the calculated gradient, this effects which index to use into the matrix */
    if  ( MV <= -8.095)
    {
      Rangeindex = 0;
    } 
    else if ((-8.095 <= MV)&&(MV <= 0.0))
    {
      Rangeindex = 0;
    } 
    else if ((0.0 <= MV)&&(MV <= 42.919))
    {
      Rangeindex = 1;
    } 
    else if ((42.919 <= MV)&&(MV <= 69.553))
    {
      Rangeindex = 2;
    } 
    else if ((69.553 <= MV))
    {
      Rangeindex = 2;
    }
    else
    {
    	// Only NaN reaches here, since every comparison with NaN is false.
    	throw new OException(2, 
    			2052,
    			"Internal Error: Voltage out of range");
    } // if


    double temperature;
  
    // Evaluate the polynomial for the selected range
    temperature = coeff[0][Rangeindex] + coeff[1][Rangeindex] * MV + coeff[2][Rangeindex] * MV * MV + coeff[3][Rangeindex] * MV * MV * MV + coeff[4][Rangeindex] * MV * MV * MV * MV
        + coeff[5][Rangeindex] * MV * MV * MV * MV * MV + coeff[6][Rangeindex] * MV * MV * MV * MV * MV * MV
        + coeff[7][Rangeindex] * MV * MV * MV * MV * MV * MV * MV + coeff[8][Rangeindex] * MV * MV * MV * MV * MV * MV * MV * MV;
    return temperature;
  }



  
  public static double TC_S_MV_to_Temp(double MV) throws OException
  {
    /* Calculate the temperature in degrees Celsius from the given average range using a polynomial equation
       defined by the National Physics Laboratory for S Type thermocouples in this range. */

    int Rangeindex;
    // Four range columns here, against three for K and J.
    double[][] coeff =  //coefficient matrix for 10 coefficients, 0 to 3 ranges
        {{ 0.0,          1.291507177E+1, -8.087801117E+1,        5.333875126E+4},
         { 1.84949460E+2,   1.466298863E+2, 1.621573104E+2,   -1.235892298E+4},
         {-8.005040620E+1,  -1.534713402E+1, -8.536869453E+0,     1.092657613E+3},
         { 1.02237430E+2,   3.145945973E+0,  4.719686976E-1,     -4.265693686E+1},
         {-1.522485920E+2,  -4.163257839E-1, -1.441693666E-2,    6.24720542E-1},
         { 1.888213430E+2,  3.187963771E-2,  2.08161889E-4,      0},
         {-1.590859410E+2,  -1.2916375E-3, 0.0,                0},
         { 8.230278800E+1,   2.183475087E-5, 0.0,                0},
         {-2.341819440E+1,  -1.447379511E-7, 0.0,                0},
         { 2.797862600E+0,   8.211272125E-9, 0.0,                0}
    }; // coeff matrix


        // Range 0 covers every reading up to 1.874.
        if  ( MV <= -0.235)
        {
          Rangeindex = 0;
        } 
        else    if ((-0.235 <= MV)&&(MV <= 1.874))
        {
          Rangeindex = 0;
        } 
        else if ((1.874 <= MV)&&(MV <= 11.950))
        {
          Rangeindex = 1;
        } 
        else if ((10.332 <= MV)&&(MV <= 17.536))
        {
          Rangeindex = 2;
        } 
        else if ((17.536 <= MV)&&(MV <= 18.693))
        {
          Rangeindex = 3;
        } 
        else if ((18.693 <= MV))
        {
          Rangeindex = 3;
        }
        else
        {
        	// Only NaN reaches here, since every comparison with NaN is false.
        	throw new OException(2, 
        			2052,
        			"Internal Error: Voltage out of range");
        } // if


    double temperature;
  
    // Evaluate the polynomial for the selected range
    temperature = coeff[0][Rangeindex] + coeff[1][Rangeindex] * MV + coeff[2][Rangeindex] * MV * MV + coeff[3][Rangeindex] * MV * MV * MV + coeff[4][Rangeindex] * MV * MV * MV * MV
        + coeff[5][Rangeindex] * MV * MV * MV * MV * MV + coeff[6][Rangeindex] * MV * MV * MV * MV * MV * MV
        + coeff[7][Rangeindex] * MV * MV * MV * MV * MV * MV * MV + coeff[8][Rangeindex] * MV * MV * MV * MV * MV * MV * MV * MV
        + coeff[9][Rangeindex] * MV * MV * MV * MV * MV * MV * MV * MV * MV;
    return temperature;
  }
  
  
  public static double TC_T_MV_to_Temp(double MV) throws OException
  {
    /* Calculate the temperature in degrees Celsius from the given average range using a polynomial equation
       defined by the National Physics Laboratory for T Type thermocouples in this range. */

    int Rangeindex;
    // Two ranges: readings up to 0.0 use column 0, everything above uses column 1.
    double[][] coeff = //coefficient matrix for 8 coefficients, 0 to 1 ranges
           {
            { 0.0, 0.0},
            { 2.5949192E+1,       2.5928E+1},
            {-2.1316967E-1,        -7.602961E-1},
            { 7.9018692E-1,        4.637791E-2},
            { 4.2527777E-1,        -2.165394E-3},
            { 1.3304473E-1,          6.048144E-5},
            { 2.0241446E-2,              -7.293422E-7},
            { 1.2668171E-3, 0.0}
    };// coeff matrix


    /* Check for Range before we use the calculated gradient, this effects which index to use into the matrix */
    if  ( MV <= -5.603)
    {
      Rangeindex = 0;
    }
    else if ((-5.603 <= MV) && (MV <= 0.0))
    {
      Rangeindex = 0;
    } 
    else if ((0.0 <= MV)&&(MV <= 20.872))
    {
      Rangeindex = 1;
    } 
    else if ((20.872 <= MV))
    {
      Rangeindex = 1;
    }
    else
    {
    	// Only NaN reaches here, since every comparison with NaN is false.
    	throw new OException(2,
    			2052,
    			"Internal Error: Voltage out of range");
    } // if
           


    double temperature;
  
    // Evaluate the polynomial for the selected range
    temperature = coeff[0][Rangeindex] + coeff[1][Rangeindex] * MV + coeff[2][Rangeindex] * MV * MV + coeff[3][Rangeindex] * MV * MV * MV + coeff[4][Rangeindex] * MV * MV * MV * MV
        + coeff[5][Rangeindex] * MV * MV * MV * MV * MV + coeff[6][Rangeindex] * MV * MV * MV * MV * MV * MV
        + coeff[7][Rangeindex] * MV * MV * MV * MV * MV * MV * MV;
    return temperature;
  }




  
  public double convertToMetric(double useRate)
  {
	  // Fahrenheit to Celsius, e.g. 212 gives 100; -40 maps to itself.
	  return ((useRate - 32) * 5) / 9;
  }
  
  public double convertToUS(double metric)
  {
	  // Celsius to Fahrenheit, e.g. 100 gives 212.
	  return ((metric * 9) / 5) + 32;
  }
  
  /* Convert the temperature measurement from the current unit to another unit
   *    @param temp:  the temperature in the current unit
   *    @param convertUnits the unit index to convert to: 0 for metric, 1 for US units
   */
  public double convertTo( double temp, int convertUnits)
  {
	  // Converts only between indexes 0 and 1 when they differ. Any other pair returns the value
	  // unrounded. The result rounds with the target unit's step.
	  if (m_iCurrentUnitIndex == 0 && convertUnits == 1)
	  {
		  //convert to US
		  temp = convertToUS(temp);
		  return ULGHelp.roundTo(temp, m_dblRoundingValues[convertUnits]);
	  }
	  else if (m_iCurrentUnitIndex == 1 && convertUnits == 0)
	  {
		  //convert to Metric
		  temp = convertToMetric(temp);
		  return ULGHelp.roundTo(temp, m_dblRoundingValues[convertUnits]);
	  }
	  else
		  return temp;
  }
  
  /* Convert the temperature measurement from specified unit to current unit
   *    @param temp:  the temperature that is in original unit
   *    @param originalUnits the original unit index to convert measurement from: 0 for metric, 1 for US units
   */
  public double convertFrom( double temp, int originalUnits)
  {
	  // The result rounds with the step of the unit at getUnitIndex().
	  if (originalUnits == 1 && m_iCurrentUnitIndex == 0)
	  {
		  //convert to Metric
		  temp = convertToMetric(temp);
		  return ULGHelp.roundTo(temp, m_dblRoundingValues[getUnitIndex()]);
	  }
	  else if (originalUnits == 0 && m_iCurrentUnitIndex == 1)
	  {
		  //convert to US
		  temp = convertToUS(temp);
		  return ULGHelp.roundTo(temp, m_dblRoundingValues[getUnitIndex()]);
	  }
	  else
		  return temp;
  }

/**
 * Limits are held in Celsius and returned in the current unit. For example, K's 1250 becomes 2282
 * when Fahrenheit is current. T and unknown codes share -200 to 100.
 */
public double[] getSensorWorkingRange()
{
	double[] range;
	
	switch (m_iSensorType)
	{
	case TYPE_K:
		range = new double[] { convertFrom(0.0, 0), convertFrom(1250.0, 0) };
		break;
	case TYPE_J:
		range = new double[] { convertFrom(0.0, 0), convertFrom(750.0, 0) };
		break;
	case TYPE_S:
		range = new double[] { convertFrom(-50.0, 0), convertFrom(1760.0, 0) };
		break;
	case TYPE_T:
	default:
		range = new double[] { convertFrom(-200.0, 0), convertFrom(100.0, 0) };
	}
	
	return range;
}

}
