package RalreVan;

import java.io.File;
import java.io.IOException;

/**
 * Optic shuttle with 64 banks of 64 KiB, each holding one logger readout, header first.
 * Commands:
 * <PRE>
 * 0B 00 BK            SELCTBANK  makes bank BK the one READ reads  reply: [0-3] bytes in the bank
 * 04 00 AD DR         READ       64 bytes of the selected bank at AD DR
 * </PRE>
 */
public class OLoggerUF516 extends OShuttle
{
	final protected short LOGGER_DEVICE_ID = 516;
	final protected String LOGGER_PRODUCT_NAME = "Optic Shuttle";

	public static final int BANK_COUNT = 64;
	public static final int BANK_SIZE = 65536;
	/** Header bytes read at most for a bank's description */
	protected static final int HEADER_READ_LIMIT = 512;

	protected static final byte[] CMD_SELCTBANK = {0x0B, 0x00};

	/** Bytes in the selected bank, from the last SELCTBANK */
	protected int m_iBankLength;

	public OLoggerUF516(OnsetSystem objMyOnset, ODevice objDevice)
	{
		super(objMyOnset, objDevice);
		initObject(objMyOnset, objDevice);
	}

	public void initObject(OnsetSystem objMyOnset, ODevice objDevice)
	{
		super.initObject(objMyOnset, objDevice);
		setProductID(LOGGER_DEVICE_ID);
		setProductName(LOGGER_PRODUCT_NAME);
		setManufacturer("Example Instruments Inc.");
		setMemorySize(BANK_COUNT * BANK_SIZE);
	}

	/** Makes the bank the one READ reads, and learns how many bytes it holds. */
	public boolean executeSELCTBANKCommand(byte byBank) throws OException
	{
		sendCommand(CMD_SELCTBANK, new byte[] {byBank}, 4);
		m_iBankLength = convertToInteger(m_byResponse, 0, 4);
		return true;
	}

	/** Reads 64 bytes of the selected bank at iAddress into m_byResponse. */
	public boolean executeREADCommand(int iAddress) throws OException
	{
		sendCommand(CMD_READ, new byte[] {(byte) (iAddress >> 8), (byte) iAddress}, READ_SIZE);
		return true;
	}

	/**
	 * Selects each bank in turn; a bank that holds a readout is listed with the description of
	 * its header.
	 */
	public void getShuttleFiles(OMessenger objMessenger)
	{
		try
		{
			for (int iBank = 0; iBank < BANK_COUNT && !objMessenger.getWorkerQuit(); iBank++)
			{
				executeSELCTBANKCommand((byte) iBank);
				int iLength = Math.min(m_iBankLength, BANK_SIZE);
				byte[] byHeader = new byte[HEADER_READ_LIMIT];
				int iRead = 0;
				while (iRead < Math.min(iLength, HEADER_READ_LIMIT) && findEndOfHeader(byHeader, iRead) == 0)
				{
					executeREADCommand(iRead);
					System.arraycopy(m_byResponse, 0, byHeader, iRead, READ_SIZE);
					iRead += READ_SIZE;
				}
				String strDescription = (iRead > 0) ? findDescription(byHeader, Math.min(iRead, iLength)) : null;
				if (strDescription != null)
					m_shuttleBanks.add(new OShuttle$OShuttleBank(iBank, iLength, strDescription));
				objMessenger.setPercentComplete(100 * (iBank + 1) / BANK_COUNT);
			}
		}
		catch (OException e)
		{
			getOnsetSystem().writeLoggingMessage("Shuttle bank list not read: " + e.getMessage());
			objMessenger.setErrorCode(e.getStatus());
		}
	}

	public void readShuttleFiles(OMessenger objMessenger)
	{
		new OLoggerUF516$OBankHeaderRead(this, objMessenger, this).start();
	}

	/** Selects the bank, then reads it out from its start. */
	public void readoutBank(OMessenger objMessenger, File objFile, OShuttle$OShuttleBank objBank)
	{
		try
		{
			executeSELCTBANKCommand((byte) objBank.getFileIDNumber());
		}
		catch (OException e)
		{
			objMessenger.setErrorCode(2014);
			objMessenger.setTaskComplete();
			return;
		}
		new OLoggerUF516$OReadout(this, objMessenger, this, objFile, objBank.getEndOfFile()).start();
	}

	/** Every bank into a file of its own. */
	public File[] readoutAll(OMessenger objMessenger)
	{
		File[] objFiles = new File[BANK_COUNT];
		new OLoggerUF516$OBulkReadout(this, objMessenger, this, objFiles).start();
		return objFiles;
	}

	public void extractBank(File[] objBulkFiles, OShuttle$OShuttleBank objBank, File objFile) throws IOException
	{
		copyBytes(objBulkFiles[objBank.getFileIDNumber()], 0, objBank.getEndOfFile(), objFile);
	}
}
