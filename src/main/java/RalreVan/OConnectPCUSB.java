package RalreVan;

/**
 * USB connection on the PC, through the PC USB driver. Each command goes out and its response
 * comes back in one driver call.
 */
public class OConnectPCUSB extends OConnectUSB
{
	/** The PC USB driver this connection sends its commands through */
	protected PCUSBDriver m_objDriver = new PCUSBDriver();

	public OConnectPCUSB(OnsetSystem objMyOnset, ODevice objDevice)
	{
		super();
		m_objMyOnset = objMyOnset;
		m_objDevice = objDevice;
	}

	/** Opens the device through the PC driver and marks it open. */
	public boolean open()
	{
		m_objDriver.resetLogLevel(m_objMyOnset.getUSBLogLevel());
		short sResult = m_objDriver.open(m_objDevice.getDeviceHandle());
		if (sResult < 0)
		{
			m_objMyOnset.writeLoggingMessage("OConnectPCUSB: open failed, error = " + sResult);
			return false;
		}
		m_objDevice.setOpen(true);
		return true;
	}

	public void close()
	{
		// Closes only when the device is marked open, and marks it closed afterwards.
		if (m_objDevice.isOpen())
		{
			m_objDriver.close(m_objDevice.getDeviceHandle());
			m_objDevice.setOpen(false);
		}
	}

	/** Uses executeCommand; a non-negative driver status is the number of bytes received. */
	public boolean transmitCommand(byte[] data, byte[] response, short responseLength, int attempts)
	{
		return transmit(data, response, responseLength, attempts, false);
	}

	/** Same flow as the overload above, through executeCommand2. */
	public boolean transmitCommand(byte[] data, byte[] response, int numTries, short bytesToGet)
	{
		return transmit(data, response, bytesToGet, numTries, true);
	}

	private boolean transmit(byte[] data, byte[] response, short length, int tries, boolean bCommand2)
	{
		short status = 0;
		setStatusSeverity(0);
		setReadDataLength(0);

		// Verify our port is open
		if (!m_objDevice.isOpen() && !open())
		{
			setLastStatus(2014);
			setStatusSeverity(3);
			return false;
		}

		for (int iCounter = 0; iCounter < tries; iCounter++)
		{
			// Clear out the old response
			nullOutBuffer(response, response.length);
			if (bCommand2)
				status = m_objDriver.executeCommand2(m_objDevice.getDeviceHandle(), data, response, length);
			else
				status = m_objDriver.executeCommand(m_objDevice.getDeviceHandle(), data, response, length);

			if (status >= 0)
			{
				setReadDataLength(status);
				return true;
			}
			m_objMyOnset.writeLoggingMessage("TransmitCommand reported error = " + status + ", cmd=" + data[0] + "," + data[1]);
		}

		// Retries exhausted: a logger that does not answer is reported as 2014, a rejected command
		// as 2089 (wrong command).
		m_objMyOnset.writeLoggingMessage("Retries exhausted, status = " + status);
		setLastStatus(status == PCUSBDriver.ERROR_NOT_SUPPORTED ? 2089 : 2014);
		setStatusSeverity(3);
		return false;
	}
}
