/*
 * Drives the same framed device protocol over a local serial port opened through the Serialio
 * library. open builds a SerialConfig, picks a bit rate code from the requested speed, and wraps
 * the port in raw input, buffered input and output streams before registering this object with the
 * OnsetSystem. writeBytes opens lazily and clears the receive side before each send. readBytes
 * waits for incoming bytes to settle and returns one frame ending in 0xFD, rewinding with mark and
 * reset when it reads too far. setSpeed stores a new rate and closes the port, so the next write
 * reopens at that rate.
 */
package RalreVan;

import Milebex.OSwingUtilities;

import Serialio.SerInputStream;
import Serialio.SerOutputStream;
import Serialio.SerialConfig;
import Serialio.SerialPortLocal;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.logging.Level;

/**
 *  communication method - serial communication through Serialio
 */
public class OConnectPCOSER extends OConnectOSER
{

	protected File m_fCommPortIn, m_fCommPortOut;
	protected InputStream m_inputPort;
	protected OutputStream m_outputPort;
	/**
	 * Wraps m_inputPort so mark and reset are available to readBytes.
	 */
	protected BufferedInputStream m_buffInput;

	/**
	 * Null while closed; open, close, flush and writeBytes all test it.
	 */
	protected SerialPortLocal m_serPort;

	/**
	 * constructor takes the response data, the OnsetSystem instance and the port name
	 */
	public OConnectPCOSER( OResponseData objResponseData, OnsetSystem objMyOnset, String strCommPortName )
	{
		// The port name kept by the superclass is what writeBytes later passes to open.
		super( strCommPortName );
		m_objResponseData = objResponseData;
		m_objMyOnset = objMyOnset;

	} // end - constructor ()

	/**
	 * closes the serPort reference if it exists and all related streams, retrying once
	 */
	public void close()
	{
		if ((m_serPort != null))
		{
			m_objMyOnset.writeLoggingMessage( "Closing Port (" + m_strCommPortName + ")" );
			try {
				// Pending received data is discarded first, and the port is closed before its
				// streams.
				m_serPort.rxFlush();
				m_serPort.close();
				m_buffInput.close();
				m_inputPort.close();
				m_outputPort.close();
				m_objMyOnset.writeLoggingMessage( "OConnectPCOSER: Closed the connection (" + m_strCommPortName + ")");
			} catch (Exception e) {
				m_objMyOnset.writeLoggingMessage("OConnectPCOSER: Exception thrown from close " + m_strCommPortName);
				OSwingUtilities.printStackTrace(e,m_objMyOnset);
				m_objMyOnset.writeLoggingMessage("OConnectPCOSER: Closing again " + m_strCommPortName);
				// One retry of the same sequence; a second failure is only logged, and m_serPort
				// is cleared either way.
				try {
					m_serPort.rxFlush();
					m_serPort.close();
					m_buffInput.close();
					m_inputPort.close();
					m_outputPort.close();
					m_objMyOnset.writeLoggingMessage( "OConnectPCOSER: Closed the connection (" + m_strCommPortName + ")");
				} catch (Exception e2) {
					m_objMyOnset.writeLoggingMessage("OConnectPCOSER: Exception thrown again from close " + m_strCommPortName);
					OSwingUtilities.printStackTrace(e2,m_objMyOnset);
				}
			}
		}
		m_serPort = null;
	}

	/**
	 * flush the buffer
	 */
	public void flush()
	{
		m_iFlushes++;
		
		if( m_serPort != null )
		{
			try {
				// Drops data not yet delivered, then rebuilds both input wrappers so nothing left
				// in the old buffer is read later.
				m_serPort.rxFlush();

				m_inputPort = new SerInputStream(m_serPort);
				m_buffInput = new BufferedInputStream(m_inputPort);
			} catch (IOException e) {
				// Reopening on the same device closes and replaces m_serPort.
				open(m_serPort.getDevName(), getSpeed());
				m_objMyOnset.writeLoggingMessage("IOException caught in flush " + m_strCommPortName);
			}
		}
	}

	public int getIOStatus()
	{
		return 0;
	}
	
	/**
	 * open the given serial port (8 data bits, 1 stop bit, no parity, 38400) and create its streams
	 */
	public boolean open( String strPort, int iSpeed )
	{
		if ((m_serPort != null))
		{
			close();
		}

		try {
			// The config's bit rate is overridden right after the port is created, according to
			// iSpeed.
			SerialConfig config = new SerialConfig(strPort);
			config.setDataBits(3);   // 8 data bits
			config.setStopBits(0);   // 1 stop bit
			config.setParity(0);     // no parity
			config.setBitRate(9);    // 38400
			config.setRxLen(512);
			
			m_serPort = new SerialPortLocal(config);
			
			// Unlisted speeds fall back to the 38400 code; e.g. 9600 opens with code 9.
			switch (iSpeed)
			{
				case 115200 : m_serPort.setBitRate(11); break;
				case 57600: m_serPort.setBitRate(10); break;
				case 38400: m_serPort.setBitRate(9); break;
				default:
					m_serPort.setBitRate(9);
					break;
			}
			
			m_serPort.setTimeoutRx(100);

			m_inputPort = new SerInputStream(m_serPort);
			m_outputPort = new SerOutputStream(m_serPort);

			m_buffInput = new BufferedInputStream(m_inputPort);

			// Reached only once all three streams exist.
			m_objMyOnset.setObjConnect(this);
			return true;
			
		} catch (Exception ex) {
			m_objMyOnset.writeLoggingMessage("Error opening port"+ m_strCommPortName);
			// A false return always leaves m_serPort null, since close at the top also cleared any
			// earlier port.
			if (m_serPort != null)
			{
				try {
					m_serPort.close();
				} catch (Exception e) {
					OSwingUtilities.printStackTrace(e,m_objMyOnset);
				}
				m_serPort = null;
			}

			return false;
		}
	}

	/**
	 * returns number of bytes currently waiting in the port's buffer
	 */
	public int dataAvailable()
	{
		try
		{
			return m_buffInput.available();
		}
		catch (Exception e)
		{ // the exception if the port is closed by external means
			// A broken stream counts as zero bytes waiting, so readBytes keeps polling until its
			// deadline.
			m_objMyOnset.writeLoggingMessage("Exception caught in dataAvailable()" + m_strCommPortName);
			return 0;
		}
	}

	/**
	 *  polls for data input until timeout or until a 0xFD terminator is read
	 */
	public int readBytes( byte[] buffer, int iBytesExpected, int iTimeout )
	{
		int iRead = 0;
		long timeout;
		try
		{
			timeout = Calendar.getInstance().getTimeInMillis();

			// Bytes read within this call can be rewound to here, up to 2000 of them.
			m_buffInput.mark(2000);

			while ( Calendar.getInstance().getTimeInMillis() < timeout + iTimeout )
			{
				// wait until the number of waiting bytes stops changing
				while( iBytesExpected != dataAvailable())
				{
					// Samples 5 ms apart; the loop ends only when two samples agree, so a steady
					// trickle keeps it going even past the deadline.
					iBytesExpected = dataAvailable();

					try
					{
						Thread.sleep(5);
					}
					catch (Exception e)
					{
						m_objMyOnset.writeLoggingMessage( "Sleep interrupted" + m_strCommPortName);
					}
				}

				if( iBytesExpected > 0 )
				{
					if (iBytesExpected > 512)
						iBytesExpected = 512;
						
					// Each pass appends after the earlier ones, so buffer needs room for the
					// total.
					iRead += m_buffInput.read(buffer, iRead, iBytesExpected );

					if( iRead > 0 )
					{
						int iIndex = -1;
						for(int i=0; i<iRead; i++)
						{
							if (buffer[i] == (byte)0xfd)
							{
								iIndex = i;
								break;
							}
						}

						// E.g. 20 bytes read with the first 0xFD at index 7: rewind, re-read 8
						// bytes and return 8, leaving 12 for the next call.
						if (iIndex > -1 && iIndex != iRead - 1)
						{
							// re-read only up to and including the terminator
							m_buffInput.reset();
							iRead = m_buffInput.read(buffer, 0, iIndex + 1);

							// Hex dump, 50 bytes per line, built only at FINEST level.
							if( m_objMyOnset.getLogMessageLevel() == Level.FINEST )
							{
								String strMessage = "";
								for(int i=0; i<iRead; i++)
								{
									if( i%50 == 0 )
										strMessage+="\n";
									String strNextByte = Integer.toHexString(buffer[i] & 0xff).toUpperCase();
									if( strNextByte.length() < 2 ) strNextByte = "0" + strNextByte;
									strMessage += "0x" + strNextByte + " ";
								}
								m_objMyOnset.writeLoggingMessage(Level.FINEST, strMessage);
							}
							
							return iRead;
						}
						else if (iIndex > -1)
						{
							// The terminator is the final byte, so the collected bytes are
							// returned as they are.
							if( m_objMyOnset.getLogMessageLevel() == Level.FINEST )
							{
								String strMessage = "";
								for(int i=0; i<iRead; i++)
								{
									if( i%50 == 0 )
										strMessage+="\n";
									String strNextByte = Integer.toHexString(buffer[i] & 0xff).toUpperCase();
									if( strNextByte.length() < 2 ) strNextByte = "0" + strNextByte;
									strMessage += "0x" + strNextByte + " ";
								}
								m_objMyOnset.writeLoggingMessage(Level.FINEST, strMessage);
							}
							
							return iRead;
						}
					}
				}
			}
			// Timed out: the count gathered without a terminator is returned, possibly 0.
			m_objMyOnset.writeLoggingMessage("Read Timed out without 0xFD (" + m_strCommPortName + ")" );

			if( m_objMyOnset.getLogMessageLevel() == Level.FINEST )
			{
				String strMessage = "";
				for(int i=0; i<iRead; i++)
				{
					if( i%50 == 0 )
						strMessage+="\n";
					String strNextByte = Integer.toHexString(buffer[i] & 0xff).toUpperCase();
					if( strNextByte.length() < 2 ) strNextByte = "0" + strNextByte;
					strMessage += "0x" + strNextByte + " ";
				}
				m_objMyOnset.writeLoggingMessage(Level.FINEST, strMessage);
			}

			return iRead;

		} catch (Exception e) { // the exception if the port is closed by external means
			m_objMyOnset.writeLoggingMessage("IO Exception in readBytes" + m_strCommPortName);
			e.printStackTrace();
		}

		// -1 marks an exception, as distinct from a timeout.
		return -1;
	} // end - readBytes ()

	/**
	 * writes bytes to the port, opening it first if needed;
	 * returns the number of bytes written or 0 on failure
	 */
	public int writeBytes ( byte[] outBuffer, int iWrite )
	{
		// Opens at m_iCurrentBaudRate with the port name held by the superclass.
		if (m_serPort == null)
		{
			try {
				boolean bResult = open(getCommPortName(), m_iCurrentBaudRate);
				if (!bResult)
				{
					return 0;
				}
			} catch (Exception e) {
				m_iCurrentBaudRate=38400;
				return 0;
			}
		}

		try
		{
			// Clears the receive side before sending, so leftover bytes are not taken as the reply
			// to this command.
			m_serPort.rxFlush();
			m_outputPort.write( outBuffer, 0, iWrite );
			if( m_objMyOnset.getLogMessageLevel() == Level.FINEST )
			{
				String strMessage = "OConnectPCOSER: Writing to " + m_strCommPortName + " - ";
				for(int i=0; i<iWrite; i++)
				{
					String strNextByte = Integer.toHexString(outBuffer[i] & 0xff).toUpperCase();
					if( strNextByte.length() < 2 ) strNextByte = "0" + strNextByte;
					strMessage += strNextByte + " ";
				}
				m_objMyOnset.writeLoggingMessage( strMessage );
			}

			return iWrite;
		}
		catch (IOException e)
		{
            m_objMyOnset.writeLoggingMessage( "I/O exception on write " + m_strCommPortName + ", " + e.toString() );
			return 0;
		}
	}

	public void setSpeed(int iSpeed) {
		// The new rate takes effect when writeBytes next opens the port; e.g. setSpeed(57600) then
		// a write opens with code 10.
		m_iCurrentBaudRate = iSpeed;
		close();
	}

	public boolean transmitCommand( byte[] outBuffer, byte[] inBuffer, int iType, short sTabBased ) 
	{
		m_objMyOnset.writeLoggingMessage( Level.FINER, "OConnectPCOSER: This variant of transmitCommand() not implemented" );
		return false;
	}

	public void mark(int nLimit)
	{
		// Lets callers rewind with reset; the next readBytes replaces this mark with its own.
		m_buffInput.mark(nLimit);
	}

	public void reset()
	{
		try {
			// A failed reset is printed, not thrown.
			m_buffInput.reset();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int read(byte[] b, int off, int len) throws IOException
	{
		return m_buffInput.read(b, off, len);
	}
	
}
