package RalreVan;

/**
 * USB connection that talks through the driver interface of OnsetSystem. The serial-style open,
 * readBytes and writeBytes here do nothing.
 */
public class OConnectMacUSB extends OConnectUSB
{

	public OConnectMacUSB(OnsetSystem objMyOnset, ODevice objDevice)
	{
		super();
		m_objMyOnset = objMyOnset;
		m_objDevice = objDevice;
	}

	public void close()
	{
		try
		{
			// Closes only when the device is marked open, and marks it closed afterwards.
			if (m_objDevice.isOpen())
			{
				m_objMyOnset.getDriverInterface().close(m_objDevice.getDeviceHandle());
				m_objDevice.setOpen(false);
			}
		}
		catch (Exception e)
		{
			System.out.println("Exception caught in close()");
		}
	} // close

	public void flush()
	{
		m_iFlushes++;
	}

	public int getIOStatus()
	{
		return 0;
	}

	public boolean open(String comPort, int iBaudRate)
	{
		return false;
	}

	public int readBytes (byte [] input, int previousBytes, int timeout)
	{
		return 0;
	}

	public int writeBytes(byte [] output, int toSend)
	{
		return 0;
	}

	/**
	 * Uses executeCommand. A non-negative status is the number of bytes received, and a negative
	 * one is an error. With attempts of 0 or less, nothing is sent and false is returned.
	 */
	public boolean transmitCommand(byte[] data, byte[] response, short responseLength, int attempts)
	{
		short status = 0;
		boolean toReturn = false;
		int iCounter;
		setStatusSeverity(0);
		setReadDataLength(0);

		// Verify our port is open
		if (!m_objDevice.isOpen())
		{ // we need to open it
			if (!open())
			{
				return false;
			} // if couldn't open it
		} // if not opened

		// Setting the counter to attempts ends the loop after a success or a device-not-attached
		// error. response is cleared before each try so bytes from a failed try are not taken as
		// data.
		for (iCounter=0; iCounter < attempts; iCounter++)
		{
			// Clear out the old response
			nullOutBuffer(response, response.length);
			OnsetSystem theSys = m_objMyOnset;
			status = theSys.getDriverInterface().executeCommand(m_objDevice.getDeviceHandle(), data, response, responseLength);
			if (status >= 0)
			{ // we got some data

				// Set the read length
				setReadDataLength(status);

				setStatusSeverity(0);

				toReturn = true;
				iCounter = attempts;
			}
			else
			{ // we got garbage, try again...

				m_objMyOnset.writeLoggingMessage("TransmitCommand reported error = " + Integer.toHexString(status));

				if ((status & 0x00ffffff) == 0x000002d9)
				{ // device not attached, no point in retrying
					m_objMyOnset.writeLoggingMessage("TransmitCommand, bailing early on error = 0x2d9, Mac IO device-not-attached error");

					iCounter = attempts;
				}
				else
				{
					// Retry logging reads data[0], data[1] and two bytes at offset 2, so data must
					// be at least 4 bytes long.
					int address = OLogger.convertToInteger(data, 2, 2);
					m_objMyOnset.writeLoggingMessage("Retrying cmd=" + data[0] + "," + data[1] + ", addr=" + address);

				}

			} // if trouble

		} // for each attempt

		if (!toReturn)
		{ // we did not get everything right...
			// The low 24 bits hold the status code, and bits 24 to 27 hold the severity.
			int lastStatus = status & 0x00ffffff; // clear out severity
			setLastStatus(lastStatus);
			// extract the severity
			setStatusSeverity((status & 0xf000000) >> 24);

			// Known codes 743 and 729 are replaced by 3007 and 2014 with severity 3. Other codes
			// are kept as reported.
			m_objMyOnset.writeLoggingMessage("Retries exhausted, status = " + lastStatus);
			// Translate known errors
			if (lastStatus == 743)
			{
				setLastStatus(3007);

				// Severity is error
				setStatusSeverity(0x3);
			}
			else if (lastStatus == 729) // 729 == 0x2d9
			{ // need to translate this one, too...
				setLastStatus(2014);

				// Severity is error
				setStatusSeverity(0x3);

			}
		} // if didn't get it written
		return toReturn;
	}

	/**
	 * Same flow as the overload above, but through executeCommand2, and failed statuses are not
	 * logged on each try. The two overloads differ only in the order of the int and short
	 * parameters, so the argument types decide which driver call runs.
	 */
	public boolean transmitCommand(byte [] data, byte [] response, int numTries, short bytesToGet)
	{
		short status = 0;
		boolean toReturn = false;
		int iCounter;
		setStatusSeverity(0);
		setReadDataLength(0);

		// Verify our port is open
		if (!m_objDevice.isOpen())
		{ // we need to open it
			if (!open())
			{
				return false;
			} // if couldn't open it
		} // if not opened

		for (iCounter=0; iCounter < numTries; iCounter++)
		{
			// Clear out the old response
			nullOutBuffer(response, response.length);
			OnsetSystem theSys = m_objMyOnset;
			status = theSys.getDriverInterface().executeCommand2(m_objDevice.getDeviceHandle(), data, response, bytesToGet);
			if (status >= 0)
			{ // we got some data

				// Set the read length
				setReadDataLength(status);

				setStatusSeverity(0);

				toReturn = true;
				iCounter = numTries;
			}
			else
			{ // we got garbage, try again...

				if ((status & 0x00ffffff) == 0x000002d9)
				{ // device not attached, no point in retrying
					m_objMyOnset.writeLoggingMessage("TransmitCommand, bailing early on error = 0x2d9, Mac IO device-not-attached error");

					iCounter = numTries;
				}
				else
				{
					int address = OLogger.convertToInteger(data, 2, 2);
					m_objMyOnset.writeLoggingMessage("Retrying cmd=" + data[0] + "," + data[1] + ", addr=" + address);

				}

			} // if trouble

		} // for each attempt

		if (!toReturn)
		{ // we did not get everything right...
			int lastStatus = status & 0x00ffffff; // clear out severity
			setLastStatus(lastStatus);
			// extract the severity
			setStatusSeverity((status & 0xf000000) >> 24);

			m_objMyOnset.writeLoggingMessage("Retries exhausted, status = " + lastStatus);
			// Translate known errors
			if (lastStatus == 743)
			{
				setLastStatus(3007);

				// Severity is error
				setStatusSeverity(0x3);
			}
			else if (lastStatus == 729) // 729 == 0x2d9
			{ // need to translate this one, too...
				setLastStatus(2014);

				// Severity is error
				setStatusSeverity(0x3);

			}
		} // if didn't get it written
		return toReturn;
	}

} // OConnectMacUSB
