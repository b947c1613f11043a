package RalreVan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The calibration EEPROM of a logger (256 bytes). Its first 64 bytes, the calibration block, hold
 * what the logger's conversions need, numbers high byte first:
 * <PRE>
 * [0-3]  calibration date, seconds since 1970 GMT
 * [4-5]  crystal calibration, signed
 * [6-]   the coefficient sets one after the other: a count byte, then that many floats (4 bytes
 *        each, IEEE 754 bits); a count of 0 or 0xFF ends the list
 * </PRE>
 * The rest of the EEPROM belongs to the logger and is written back as it was read.
 */
public class OEEPROM
{
	public static final int EEPROM_SIZE = 256;
	/** Bytes of the calibration block, which a launch also saves in the header */
	public static final int CALIBRATION_SIZE = 64;

	protected static final int CAL_DATE_OFFSET = 0;
	protected static final int CRYSTAL_CAL_OFFSET = 4;
	protected static final int COEFFICIENTS_OFFSET = 6;

	private byte[] m_byImage = new byte[EEPROM_SIZE];

	/**
	 * A blank EEPROM (all 0xFF): no calibration.
	 */
	public OEEPROM()
	{
		Arrays.fill(m_byImage, (byte) 0xFF);
	}

	/**
	 * The EEPROM of these bytes; bytes past their end are blank.
	 */
	public OEEPROM(byte[] byImage)
	{
		this();
		System.arraycopy(byImage, 0, m_byImage, 0, Math.min(byImage.length, EEPROM_SIZE));
	}

	/** @return a copy of the whole EEPROM */
	public byte[] getImage()
	{
		return m_byImage.clone();
	}

	/** @return the calibration date, in GMT */
	public Calendar getCalibrationDate()
	{
		Calendar calDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calDate.setTimeInMillis((OLogger.convertToInteger(m_byImage, CAL_DATE_OFFSET, 4) & 0xFFFFFFFFL) * 1000);
		return calDate;
	}

	public short getCrystalCalibration()
	{
		return (short) OLogger.convertToInteger(m_byImage, CRYSTAL_CAL_OFFSET, 2);
	}

	/**
	 * @return offset of the count byte of set iSet, or -1 if there is no such set
	 */
	private int findCoefficientSet(int iSet)
	{
		int iOffset = COEFFICIENTS_OFFSET;
		for (int i = 0; iOffset < CALIBRATION_SIZE; i++)
		{
			int iCount = m_byImage[iOffset] & 0xFF;
			if (iCount == 0 || iCount == 0xFF || iOffset + 1 + 4 * iCount > CALIBRATION_SIZE)
				return -1;
			if (i == iSet)
				return iOffset;
			iOffset += 1 + 4 * iCount;
		}
		return -1;
	}

	/** @return the number of coefficients in set iSet, 0 if there is no such set */
	public int getCoefficientCount(int iSet)
	{
		int iOffset = findCoefficientSet(iSet);
		return (iOffset < 0) ? 0 : m_byImage[iOffset] & 0xFF;
	}

	/** @return the coefficients of set iSet, none if there is no such set */
	public float[] getCoefficientData(int iSet)
	{
		byte[] byCoefficients = getCoefficientBytes(iSet);
		float[] fCoefficients = new float[(byCoefficients == null) ? 0 : byCoefficients.length / 4];
		for (int i = 0; i < fCoefficients.length; i++)
			fCoefficients[i] = Float.intBitsToFloat(OLogger.convertToInteger(byCoefficients, 4 * i, 4));
		return fCoefficients;
	}

	/**
	 * @return the coefficients of set iSet as they are stored, 4 bytes each; null if the EEPROM
	 *         holds no such set (an uncalibrated logger)
	 */
	public byte[] getCoefficientBytes(int iSet)
	{
		int iOffset = findCoefficientSet(iSet);
		if (iOffset < 0)
			return null;
		return Arrays.copyOfRange(m_byImage, iOffset + 1, iOffset + 1 + 4 * (m_byImage[iOffset] & 0xFF));
	}

	/**
	 * Replaces the calibration block: date, crystal calibration and the coefficient sets.
	 * @throws OException 1003 if the sets do not fit in the calibration block
	 */
	public void setCalibration(Calendar calDate, short sCrystalCal, ArrayList<float[]> objSets) throws OException
	{
		byte[] byBlock = new byte[CALIBRATION_SIZE];
		Arrays.fill(byBlock, (byte) 0xFF);
		putInteger(byBlock, CAL_DATE_OFFSET, 4, calDate.getTimeInMillis() / 1000);
		putInteger(byBlock, CRYSTAL_CAL_OFFSET, 2, sCrystalCal);
		int iOffset = COEFFICIENTS_OFFSET;
		for (float[] fSet : objSets)
		{
			if (fSet.length == 0 || iOffset + 1 + 4 * fSet.length > CALIBRATION_SIZE)
				throw new OException(2, 1003, OMessageLibrary.getMessage(1003));
			byBlock[iOffset++] = (byte) fSet.length;
			for (int i = 0; i < fSet.length; i++, iOffset += 4)
				putInteger(byBlock, iOffset, 4, Float.floatToIntBits(fSet[i]));
		}
		if (iOffset < CALIBRATION_SIZE)
			byBlock[iOffset] = 0;
		System.arraycopy(byBlock, 0, m_byImage, 0, CALIBRATION_SIZE);
	}

	private static void putInteger(byte[] byData, int iOffset, int iLength, long lValue)
	{
		for (int i = iLength - 1; i >= 0; i--, lValue >>= 8)
			byData[iOffset + i] = (byte) lValue;
	}
}
