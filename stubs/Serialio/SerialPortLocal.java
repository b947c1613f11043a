/*
 * Stand-in for the serial port class of the outside serial library Serialio, which no package
 * registry serves (the real one drives the port through native code). It opens the named port
 * path with plain Java file I/O, which serves for a raw pseudo-terminal such as one made by
 * socat; the line settings are kept but not applied, as a pseudo-terminal has no line. Only the
 * members RalreVan/OConnectPCOSER.java and OConnectMacOSER.java call.
 */
package Serialio;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SerialPortLocal
{
	SerialConfig m_objConfig;
	FileInputStream m_inPort;
	FileOutputStream m_outPort;
	int m_iTimeoutRx;

	/** Opens the port named in the configuration for reading and writing. */
	public SerialPortLocal(SerialConfig config) throws IOException
	{
		m_objConfig = config;
		m_inPort = new FileInputStream(config.m_strPortName);
		try
		{
			m_outPort = new FileOutputStream(config.m_strPortName);
		}
		catch (IOException e)
		{
			m_inPort.close();
			throw e;
		}
	}

	public String getDevName()
	{
		return m_objConfig.m_strPortName;
	}

	public void setBitRate(int bitRate)
	{
		m_objConfig.setBitRate(bitRate);
	}

	/** Sets the receive timeout in milliseconds. */
	public void setTimeoutRx(int timeout)
	{
		m_iTimeoutRx = timeout;
	}

	/** Throws away the bytes waiting in the receive buffer. */
	public void rxFlush() throws IOException
	{
		int waiting;
		while ((waiting = m_inPort.available()) > 0)
			m_inPort.skip(waiting);
	}

	public void close() throws IOException
	{
		m_inPort.close();
		m_outPort.close();
	}
}
