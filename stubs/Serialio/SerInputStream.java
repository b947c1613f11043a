/*
 * Stand-in for the input stream class of the outside serial library Serialio, which no package
 * registry serves: reads the bytes received on a SerialPortLocal. available() answers without
 * blocking, as RalreVan/OConnectPCOSER.java and OConnectMacOSER.java poll it.
 */
package Serialio;

import java.io.IOException;
import java.io.InputStream;

public class SerInputStream extends InputStream
{
	SerialPortLocal m_objPort;

	public SerInputStream(SerialPortLocal port) throws IOException
	{
		m_objPort = port;
	}

	public int read() throws IOException
	{
		return m_objPort.m_inPort.read();
	}

	public int read(byte[] b, int off, int len) throws IOException
	{
		return m_objPort.m_inPort.read(b, off, len);
	}

	public int available() throws IOException
	{
		return m_objPort.m_inPort.available();
	}
}
