package RalreVan;

import Milebex.MilebexFrame;

import java.io.File;
import java.io.IOException;

import javax.swing.SwingUtilities;

/**
 * USB shuttle with a page memory (data memory, 512-byte pages) and a 512-byte page buffer, whose
 * firmware can be updated over USB (OLoggerUF512$OFirmware).
 * <P>
 * Data memory page 0 is the file table: [0-3] programming code (cleared after a firmware
 * update), [4-5] number of files, then 8 bytes a file: its byte address and its length. Each file
 * is a logger readout, header first. Commands (addresses 4 bytes, high byte first):
 * <PRE>
 * 09 00 AD DR AD DR   DTF_PAGE_READ_FAST  reply: the 512 bytes of data memory at AD DR AD DR
 * 09 01 AD DR AD DR   DTF_PAGE_READ       data memory page into the buffer    reply: none
 * 09 02 AD DR AD DR   DTF_PAGE_WRITE      buffer into the data memory page    reply: none
 * 09 03 AD DR AD DR   EEPROM_PAGE_READ    program memory page into the buffer reply: none
 * 09 04 AD DR AD DR   EEPROM_PAGE_WRITE   buffer into the program memory page reply: none
 * 09 05               BUFFER_READ         reply: the 512 bytes of the buffer
 * 0A 00 OF FS NN ...  BUFFER_WRITE        NN bytes (at most 26) into the buffer at OF FS; a
 *                                         32-byte command                      reply: none
 * 01 06               RESET               restarts the shuttle                 reply: none
 * </PRE>
 */
public class OLoggerUF512 extends OShuttle
{
	final protected short LOGGER_DEVICE_ID = 512;
	final protected String LOGGER_PRODUCT_NAME = "USB Shuttle";

	public static final int PAGE_SIZE = 512;
	/** Bytes of data memory */
	public static final int DTF_MEMORY_SIZE = 1048576;
	/** Data bytes one BUFFER_WRITE carries */
	public static final int BUFFER_WRITE_SIZE = 26;

	protected static final byte[] CMD_DTF_PAGE_READ_FAST = {0x09, 0x00};
	protected static final byte[] CMD_DTF_PAGE_READ = {0x09, 0x01};
	protected static final byte[] CMD_DTF_PAGE_WRITE = {0x09, 0x02};
	protected static final byte[] CMD_EEPROM_PAGE_READ = {0x09, 0x03};
	protected static final byte[] CMD_EEPROM_PAGE_WRITE = {0x09, 0x04};
	protected static final byte[] CMD_BUFFER_READ = {0x09, 0x05};
	protected static final byte[] CMD_BUFFER_WRITE = {0x0A, 0x00};
	protected static final byte[] CMD_RESET = {0x01, 0x06};

	/** What the shuttle does and its launch state, as the status bar shows them */
	protected String m_strCurrentInfo = "Device Selected";
	protected String m_strLaunchInfo = "";

	public OLoggerUF512(OnsetSystem objMyOnset, ODevice objDevice)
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
		setMemorySize(DTF_MEMORY_SIZE);
	}

	public int getMaxMemorySize()
	{
		return DTF_MEMORY_SIZE;
	}

	private static byte[] address(long lAddress)
	{
		return new byte[] {(byte) (lAddress >> 24), (byte) (lAddress >> 16), (byte) (lAddress >> 8), (byte) lAddress};
	}

	//------------------------------------------------------------------------
	// Commands
	//------------------------------------------------------------------------

	/** Reads the 512 bytes of data memory at iAddress into m_byResponse. */
	public boolean executeDTF_PAGE_READ_FASTCommand(int iAddress) throws OException
	{
		sendCommand(CMD_DTF_PAGE_READ_FAST, address(iAddress), PAGE_SIZE);
		return true;
	}

	public boolean executeDTF_PAGE_READCommand(long lAddress) throws OException
	{
		sendCommand(CMD_DTF_PAGE_READ, address(lAddress), 0);
		return true;
	}

	public boolean executeDTF_PAGE_WRITECommand(long lAddress) throws OException
	{
		sendCommand(CMD_DTF_PAGE_WRITE, address(lAddress), 0);
		return true;
	}

	public boolean executeEEPROM_PAGE_READCommand(int iAddress) throws OException
	{
		sendCommand(CMD_EEPROM_PAGE_READ, address(iAddress), 0);
		return true;
	}

	public boolean executeEEPROM_PAGE_WRITECommand(int iAddress) throws OException
	{
		sendCommand(CMD_EEPROM_PAGE_WRITE, address(iAddress), 0);
		return true;
	}

	/** Reads the page buffer into m_byResponse. */
	public boolean executeBUFFER_READCommand() throws OException
	{
		sendCommand(CMD_BUFFER_READ, new byte[0], PAGE_SIZE);
		return true;
	}

	/**
	 * Writes iSize bytes of byData from iDataOffset on into the page buffer at iBufferOffset.
	 */
	public boolean executeBUFFER_WRITECommand(int iBufferOffset, int iDataOffset, int iSize, byte[] byData) throws OException
	{
		byte[] byCommand = new byte[32];
		System.arraycopy(CMD_BUFFER_WRITE, 0, byCommand, 0, 2);
		byCommand[2] = (byte) (iBufferOffset >> 8);
		byCommand[3] = (byte) iBufferOffset;
		byCommand[4] = (byte) iSize;
		System.arraycopy(byData, iDataOffset, byCommand, 5, Math.min(iSize, BUFFER_WRITE_SIZE));
		if (!m_objConnect.transmitCommand(byCommand, m_byResponse, COMMAND_ATTEMPTS, (short) 1))
		{
			m_iLastStatus = (m_objConnect.getLastStatus() != 0) ? m_objConnect.getLastStatus() : 2014;
			throw new OException(m_objConnect.getStatusSeverity(), m_iLastStatus, OMessageLibrary.getMessage(m_iLastStatus));
		}
		return true;
	}

	public void executeRESETCommand() throws OException
	{
		sendCommand(CMD_RESET, new byte[0], 0);
		closeLoggerConnection();
	}

	//------------------------------------------------------------------------
	// Files
	//------------------------------------------------------------------------

	/**
	 * Reads the file table, then the header of each file for its launch description.
	 */
	public void getShuttleFiles(OMessenger objMessenger)
	{
		try
		{
			executeDTF_PAGE_READ_FASTCommand(0);
			byte[] byTable = m_byResponse.clone();
			int iFiles = Math.min(convertToInteger(byTable, 4, 2), (PAGE_SIZE - 8) / 8);
			for (int i = 0; i < iFiles; i++)
			{
				if (objMessenger.getWorkerQuit())
					return;
				int iAddress = convertToInteger(byTable, 8 + 8 * i, 4);
				int iLength = convertToInteger(byTable, 12 + 8 * i, 4);
				executeDTF_PAGE_READ_FASTCommand(iAddress);
				String strDescription = findDescription(m_byResponse, Math.min(iLength, PAGE_SIZE));
				if (strDescription != null)
					m_shuttleBanks.add(new OShuttle$OShuttleBank(iAddress, iLength, strDescription));
				objMessenger.setPercentComplete(100 * (i + 1) / iFiles);
			}
		}
		catch (OException e)
		{
			getOnsetSystem().writeLoggingMessage("Shuttle file list not read: " + e.getMessage());
			objMessenger.setErrorCode(e.getStatus());
		}
	}

	public void readShuttleFiles(OMessenger objMessenger)
	{
		new OLoggerUF512$OFileHeaderRead(this, objMessenger, this).start();
	}

	public void readoutBank(OMessenger objMessenger, File objFile, OShuttle$OShuttleBank objBank)
	{
		new OLoggerUF512$OReadout(this, objMessenger, this, objFile, objBank).start();
	}

	/** The whole data memory into one file. */
	public File[] readoutAll(OMessenger objMessenger)
	{
		File[] objFiles = new File[1];
		new OLoggerUF512$OBulkReadout(this, objMessenger, this, objFiles).start();
		return objFiles;
	}

	/**
	 * Starts writing the firmware image in its own thread (OLoggerUF512$OFirmware); the messenger
	 * tells when it is done and with what error.
	 */
	public void updateFirmware(OMessenger objMessenger, byte[] byImage)
	{
		new OLoggerUF512$OFirmware(this, objMessenger, byImage).start();
	}

	public void extractBank(File[] objBulkFiles, OShuttle$OShuttleBank objBank, File objFile) throws IOException
	{
		copyBytes(objBulkFiles[0], objBank.getFileIDNumber(), objBank.getEndOfFile(), objFile);
	}

	/**
	 * Progress of a readout: the status bar of the main window shows the shuttle's state.
	 */
	public void setCurrentInfo(String strInfo)
	{
		m_strCurrentInfo = strInfo;
		showStatus(-1);
	}

	public void setLaunchInfo(String strInfo)
	{
		m_strLaunchInfo = strInfo;
		showStatus(-1);
	}

	/**
	 * @param iPercent percent of the readout done, -1 when it ended
	 */
	public void setNextEventUpdate(int iPercent)
	{
		showStatus(iPercent);
	}

	private void showStatus(final int iPercent)
	{
		final MilebexFrame frame = getOnsetSystem().getMilebexFrame();
		if (frame == null)
			return;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				frame.jLabelStatus.setText(getProductName() + ": " + m_strCurrentInfo
				                           + (m_strLaunchInfo.length() > 0 ? ", " + m_strLaunchInfo : ""));
				frame.m_bar.setValue(Math.max(iPercent, 0));
			}
		});
	}
}
