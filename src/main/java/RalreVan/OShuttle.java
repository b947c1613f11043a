package RalreVan;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Base of the shuttles (UF512, UF516): devices that carry logger readouts from the field. A
 * shuttle logs nothing itself; it lists the readouts it holds (m_shuttleBanks) and reads them
 * out, one at a time or all its memory at once. Each readout is a logger image, header first, as
 * a .hobo file holds it.
 */
public abstract class OShuttle extends OLoggerUSB
{
	/** The readouts on the shuttle, as the last file list read found them */
	public ArrayList<OShuttle$OShuttleBank> m_shuttleBanks = new ArrayList<OShuttle$OShuttleBank>();

	public OShuttle(OnsetSystem objMyOnset, ODevice objDevice)
	{
		super(objMyOnset, objDevice);
	}

	/** Closes a readout's output file on an early return; a failure to close is only traced. */
	static void closeQuietly(DataOutputStream dos)
	{
		try
		{
			dos.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void initObject(OnsetSystem objMyOnset, ODevice objDevice)
	{
		super.initObject(objMyOnset, objDevice);
		getConnection(objMyOnset, objDevice);
	}

	/** @return the connection; its data size is the size of the last reply */
	public OConnectUSB getOConnect()
	{
		return m_objConnect;
	}

	/** A shuttle has no channels of its own. */
	public int setUpChannels()
	{
		return 0;
	}

	public boolean constructSensorData(DataOutputStream dos)
	{
		return false;
	}

	/** A shuttle has no logger header: selecting it reads nothing. */
	public boolean extractLoggerHeader()
	{
		return true;
	}

	/**
	 * Starts reading the list of readouts in its own thread; the messenger tells when it is done.
	 */
	public abstract void readShuttleFiles(OMessenger objMessenger);

	/**
	 * Starts reading out one readout into the file, in its own thread. The file may end in
	 * padding up to a whole block; trimBankFile cuts it.
	 */
	public abstract void readoutBank(OMessenger objMessenger, File objFile, OShuttle$OShuttleBank objBank);

	/**
	 * Starts reading out the whole memory (bulk readout) in its own thread.
	 * @return the array the temporary files are in once the messenger reports the task complete
	 */
	public abstract File[] readoutAll(OMessenger objMessenger);

	/**
	 * Copies one readout out of the files of a bulk readout into a file of its own.
	 */
	public abstract void extractBank(File[] objBulkFiles, OShuttle$OShuttleBank objBank, File objFile) throws IOException;

	/** Cuts the padding after a readout read out on its own. */
	public static void trimBankFile(File objFile, OShuttle$OShuttleBank objBank) throws IOException
	{
		RandomAccessFile raf = new RandomAccessFile(objFile, "rw");
		try
		{
			raf.setLength(Math.min(raf.length(), objBank.getEndOfFile()));
		}
		finally
		{
			raf.close();
		}
	}

	/** Copies iLength bytes of objSource from lOffset on into objTarget. */
	protected static void copyBytes(File objSource, long lOffset, int iLength, File objTarget) throws IOException
	{
		byte[] byData = new byte[iLength];
		RandomAccessFile raf = new RandomAccessFile(objSource, "r");
		try
		{
			raf.seek(lOffset);
			raf.readFully(byData);
		}
		finally
		{
			raf.close();
		}
		FileOutputStream fos = new FileOutputStream(objTarget);
		try
		{
			fos.write(byData);
		}
		finally
		{
			fos.close();
		}
	}

	/**
	 * @return the launch description in the header at the start of byImage, "" if it has none,
	 *         null if the bytes do not start with a header
	 */
	protected static String findDescription(byte[] byImage, int iLength)
	{
		if (findEndOfHeader(byImage, iLength) < 0)
			return null;
		for (int i = 0; i + 3 <= iLength; i += 3 + (byImage[i + 2] & 0xFF))
		{
			int iTag = convertToInteger(byImage, i, 2);
			int iSize = byImage[i + 2] & 0xFF;
			if (iTag == TAG_DESCRIPTION && i + 3 + iSize <= iLength)
				return new String(byImage, i + 3, iSize, StandardCharsets.ISO_8859_1);
			if (iTag == TAG_END_OF_HEADER)
				break;
		}
		return "";
	}
}
