/*
 * Stand-in for the output stream class of the outside serial library Serialio, which no
 * package registry serves: writes bytes out on a SerialPortLocal.
 */
package Serialio;

import java.io.IOException;
import java.io.OutputStream;

public class SerOutputStream extends OutputStream
{
	SerialPortLocal m_objPort;

	public SerOutputStream(SerialPortLocal port)
	{
		m_objPort = port;
	}

	public void write(int b) throws IOException
	{
		m_objPort.m_outPort.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		m_objPort.m_outPort.write(b, off, len);
	}
}
