package RalreVan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File I/O of logger images: a data file (.hobo for USB loggers, .dtf for station loggers) holds
 * the bytes read out of the logger, its header first, exactly as they were read.
 */
public class OIO
{
	private OnsetSystem m_objMyOnset;

	public OIO(OnsetSystem objMyOnset)
	{
		m_objMyOnset = objMyOnset;
	}

	/**
	 * Writes the first iLength bytes of byData to the file, replacing what it held.
	 *
	 * @throws OException 2091 if the file could not be written
	 */
	public void write(String strFileName, byte[] byData, int iLength) throws OException
	{
		try
		{
			FileOutputStream fos = new FileOutputStream(strFileName);
			try
			{
				fos.write(byData, 0, iLength);
			}
			finally
			{
				fos.close();
			}
		}
		catch (IOException e)
		{
			m_objMyOnset.writeLoggingMessage("OIO: could not write " + strFileName + ", " + e.getMessage());
			throw new OException(2, 2091, OMessageLibrary.getMessage(2091));
		}
		m_objMyOnset.writeLoggingMessage("OIO: wrote " + iLength + " bytes to " + strFileName);
	}

	/**
	 * @return all bytes of the file
	 * @throws OException 3008 if the file could not be read or is empty
	 */
	public byte[] read(String strFileName) throws OException
	{
		File file = new File(strFileName);
		byte[] byData = new byte[(int) file.length()];
		try
		{
			FileInputStream fis = new FileInputStream(file);
			try
			{
				int iRead = 0, iCount;
				while (iRead < byData.length && (iCount = fis.read(byData, iRead, byData.length - iRead)) > 0)
					iRead += iCount;
			}
			finally
			{
				fis.close();
			}
		}
		catch (IOException e)
		{
			m_objMyOnset.writeLoggingMessage("OIO: could not read " + strFileName + ", " + e.getMessage());
			throw new OException(2, 3008, OMessageLibrary.getMessage(3008));
		}
		if (byData.length == 0)
			throw new OException(2, 3008, OMessageLibrary.getMessage(3008));
		m_objMyOnset.writeLoggingMessage("OIO: read " + byData.length + " bytes from " + strFileName);
		return byData;
	}
}
