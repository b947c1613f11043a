/*
 * Drives a device link over TCP through the send and receive hooks of OConnectOSER. open connects
 * a fresh socket to the stored address and port, wraps it in a data output stream and a buffered
 * data input stream, and registers this object with the OnsetSystem. writeBytes calls open when no
 * socket exists. readBytes polls the buffered input until the waiting byte count settles and a
 * 0xFD byte arrives, using mark and reset to hand back exactly one terminated frame. A null
 * m_socket is the shared "not connected" state that open, close, flush and writeBytes all test.
 */
package RalreVan;

import Milebex.OSwingUtilities;
import Milebex.PreferencesDialog;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.logging.Level;

/**
 *  communication method - talks to the device over a TCP/IP socket
 */
public class  OConnectOSERTCP extends OConnectOSER
{
	protected File m_fCommPortIn, m_fCommPortOut;

	/**
	 * Created by open from the socket's output stream; writeBytes writes through it.
	 */
	protected DataOutputStream m_outputPort;

	/**
	 * Buffered so that mark and reset work: readBytes marks before reading and rewinds to that
	 * point when it has read past a terminator.
	 */
	protected DataInputStream m_buffInput;
	protected Socket m_socket;
	
	protected String m_strIPAddress;
	protected int m_iPortNumber;

	/**
	 * constructor must be sent an OnsetSystem instance
	 */
	public OConnectOSERTCP( OResponseData objResponseData, OnsetSystem objMyOnset, String strIPAddress, int iPortNumber )
	{
		super( "" );
		m_objResponseData = objResponseData;
		m_objMyOnset = objMyOnset;
		
		// Only stored here; no connection is made until open or writeBytes runs.
		m_strIPAddress = strIPAddress;
		m_iPortNumber = iPortNumber;

	} // end - constructor ()

	/**
	 * alternate constructor with an existing socket
	 */
	public OConnectOSERTCP( OResponseData objResponseData, OnsetSystem objMyOnset, Socket socket, String strIPAddress, int iPortNumber )
	{
		super("");
		m_objResponseData = objResponseData;
		m_objMyOnset = objMyOnset;

		m_strIPAddress = null;
		m_iPortNumber = 0;
		
		// The given socket is stored as is; this constructor builds no streams.
		m_socket = socket;
		m_strIPAddress = strIPAddress;
		m_iPortNumber = iPortNumber;
	}


	/**
	 * closes the socket if it exists and all related streams; retries on failure
	 */
	public void close()
	{
		// With no socket nothing is closed, but m_socket is still cleared below.
		if (m_socket != null)
		{
			m_objMyOnset.writeLoggingMessage( "Closing Port (" + m_strIPAddress +":"+m_iPortNumber+")" );
			try {
				// The socket is closed before its streams; any exception in this sequence goes to
				// the catch, which logs it and calls close again.
				m_socket.close();
				if (m_buffInput != null)
					m_buffInput.close();
				if (m_outputPort != null)
					m_outputPort.close();
				m_objMyOnset.writeLoggingMessage( "OConnectOSERTCP: Closed the connection (" + m_strIPAddress +":"+m_iPortNumber+")");
			} catch (Exception e) {
				m_objMyOnset.writeLoggingMessage("OConnectOSERTCP: Exception thrown from close " + m_strIPAddress +":"+m_iPortNumber);
				OSwingUtilities.printStackTrace(e,m_objMyOnset);
				m_objMyOnset.writeLoggingMessage("OConnectOSERTCP: Closing again " + m_strIPAddress +":"+m_iPortNumber);
				close();
			}
		}
		// Clearing the reference marks the link as closed, so the next writeBytes calls open.
		m_socket = null;
	}

	/**
	 * flush the buffer
	 */
	public void flush()
	{
		// Counts every call, whether or not a socket is open.
		m_iFlushes++;
		
		if( m_socket != null )
		{
			try {
				// At most one waiting byte is read and discarded here.
				if( m_buffInput.available() > 0 )
					m_buffInput.read();

				// The new wrapper sits over the same socket stream, so bytes the old wrapper had
				// already buffered, and its mark, are no longer reachable through m_buffInput.
				m_buffInput = new DataInputStream(new BufferedInputStream(m_socket.getInputStream()));
			} catch (IOException e) {
				m_objMyOnset.writeLoggingMessage("IOException caught in flush "+ m_strIPAddress+":"+m_iPortNumber);
			}
		}
	}

	/**
	 * open the socket for TCP/IP communication
	 */
	public boolean open( String strPort, int iSpeed )
	{
		// strPort and iSpeed are not used; the target always comes from m_strIPAddress and
		// m_iPortNumber.
		if (m_socket != null)
		{
			close();
		}

		try {

			m_socket = new Socket();
			// Every open sleeps three seconds before connecting, including a lazy open from
			// writeBytes.
			Thread.sleep(3000);
			// Gives up after 5000 ms with a SocketTimeoutException, handled below.
			m_socket.connect(new InetSocketAddress(m_strIPAddress, m_iPortNumber), 5000);

			m_outputPort = new DataOutputStream(m_socket.getOutputStream());
			m_buffInput = new DataInputStream(new BufferedInputStream(m_socket.getInputStream()));

			m_socket.setReceiveBufferSize(512);

			// Registers this object as the active connection only after both streams exist.
			m_objMyOnset.setObjConnect(this);
			return true;
			
		} catch (SocketTimeoutException stex) {
			m_objMyOnset.writeLoggingMessage("Error opening socket "+ m_strIPAddress+":"+m_iPortNumber);
			try {
				m_socket.close();

			} catch (Exception e) { e.printStackTrace(); }
			m_socket = null;

			return false;

		} catch (Exception ex) {

			m_objMyOnset.writeLoggingMessage("Error opening socket "+ m_strIPAddress+":"+m_iPortNumber);
			ex.printStackTrace();
			try {
				if (m_socket != null)
					m_socket.close();
			} catch (Exception e) { e.printStackTrace(); }
			m_socket = null;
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
			m_objMyOnset.writeLoggingMessage("Exception caught in dataAvailable() " + m_strIPAddress+":"+m_iPortNumber);
			// Returning 0 makes readBytes treat a broken stream as "no data yet" until its
			// deadline.
			return 0;
		}
	}

	/**
	 *  polls for data input until timeout or until a 0xFD terminator is read
	 */
	public int readBytes( byte[] buffer, int iBytesExpected, int iTimeout )
	{
		// Bytes placed in buffer from index 0; also the offset for the next append.
		int iRead = 0;
		long timeout;
		try
		{
			timeout = Calendar.getInstance().getTimeInMillis();

			// Up to 2000 bytes read after this mark can still be rewound by reset below.
			m_buffInput.mark(2000);

			// The deadline is checked only here, so the settling loop below can run past it while
			// bytes keep arriving.
			while ( Calendar.getInstance().getTimeInMillis() < timeout + iTimeout )
			{
				// wait until the number of waiting bytes stops changing
				while( iBytesExpected != dataAvailable())
				{
					// The caller's value only seeds the first comparison; e.g. passing 0 with 12
					// bytes waiting sets 12, sleeps 25 ms, and leaves the loop if the count is
					// still 12.
					iBytesExpected = dataAvailable();

					try
					{
						Thread.sleep(25);
					}
					catch (Exception e)
					{
						m_objMyOnset.writeLoggingMessage( "Sleep interrupted " + m_strIPAddress+":"+m_iPortNumber);
					}
				}

				// With nothing waiting, the outer loop spins again without sleeping.
				if( iBytesExpected > 0 )
				{
					if (iBytesExpected > 512)
						iBytesExpected = 512;
						
					// Appends after earlier passes, so buffer needs room for iRead plus up to 512
					// more bytes.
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

						// E.g. 10 bytes read with 0xFD at index 3: reset rewinds to the mark and 4
						// bytes are read again, leaving 6 in the stream for the next call.
						if (iIndex > -1 && iIndex != iRead - 1)
						{
							// re-read only up to and including the terminator
							System.out.println("We've read too much!");
							m_buffInput.reset();
							iRead = m_buffInput.read(buffer, 0, iIndex + 1);

							// Hex dump, 16 bytes per line, built only at FINEST level.
							if( m_objMyOnset.getLogMessageLevel() == Level.FINEST )
							{
								String strMessage = "";
								for(int i=0; i<iRead; i++)
								{
									if( i%16 == 0 )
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
							// The terminator is the last byte read, so no rewind is needed.
							if( m_objMyOnset.getLogMessageLevel() == Level.FINEST )
							{
								String strMessage = "";
								for(int i=0; i<iRead; i++)
								{
									if( i%16 == 0 )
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
			// The partial byte count, possibly 0, is still returned.
			m_objMyOnset.writeLoggingMessage("Read Timed out without 0xFD (" + m_strIPAddress+":"+m_iPortNumber+")" );

			if( m_objMyOnset.getLogMessageLevel() == Level.FINEST )
			{
				String strMessage = "";
				for(int i=0; i<iRead; i++)
				{
					if( i%16 == 0 )
						strMessage+="\n";
					String strNextByte = Integer.toHexString(buffer[i] & 0xff).toUpperCase();
					if( strNextByte.length() < 2 ) strNextByte = "0" + strNextByte;
					strMessage += "0x" + strNextByte + " ";
				}
				m_objMyOnset.writeLoggingMessage(Level.FINEST, strMessage);
			}

			return iRead;

		} catch (Exception e) { // the exception if the port is closed by external means
			m_objMyOnset.writeLoggingMessage("IO Exception in readBytes " + m_strIPAddress+":"+m_iPortNumber);
			e.printStackTrace();
		}

		// -1 only when an exception escapes, e.g. a closed stream or a failed reset.
		return -1;
	} // end - readBytes ()

	/**
	 * writes bytes to the socket, opening it first if needed;
	 * returns the number of bytes written or 0 on failure
	 */
	public int writeBytes ( byte[] outBuffer, int iWrite )
	{
		if (m_socket == null)
		{
			try {
				boolean bResult = open(getCommPortName(), m_iCurrentBaudRate);
				if (!bResult)
				{
					return 0;
				}
			} catch (Exception e) {
				// An exception from open resets the stored rate to 38400.
				m_iCurrentBaudRate=38400;
				return 0;
			}
		}

		try
		{
			m_outputPort.write( outBuffer, 0, iWrite );
			if( m_objMyOnset.getLogMessageLevel() == Level.FINEST )
			{
				String strMessage = "OConnectOSERTCP: Writing to " + m_strIPAddress+":"+m_iPortNumber + " - ";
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
            m_objMyOnset.writeLoggingMessage( "I/O exception on write " + m_strIPAddress+":"+m_iPortNumber + ", " + e.toString() );
			return 0;
		}
	}

	public void setSpeed(int iSpeed) {
		return;
	}

	public boolean transmitCommand( byte[] outBuffer, byte[] inBuffer, int iType, short sTabBased ) 
	{
		m_objMyOnset.writeLoggingMessage( Level.FINER, "OConnectOSERTCP: This variant of transmitCommand() not implemented" );
		return false;
	}

	public boolean transmitCommand( byte[] outBuffer, int iInTimeout, int iQuietTime, int iType )
	{
		// iInTimeout and iType are ignored: the timeout comes from the "network_timeout"
		// preference, defaulting to PreferencesDialog.iNETWORK_TIMEOUT, and the type is fixed at
		// 1.
		return super.transmitCommand(outBuffer, m_objMyOnset.getMilebexFrame().getPreferences().getInt("network_timeout", PreferencesDialog.iNETWORK_TIMEOUT), iQuietTime, 1 );
	}
	
	public boolean transmitCommand( byte[] outBuffer, int iInTimeout, int iQuietTime, int iType, OMessenger messWatcher )
	{
		// Same substitution as above, with messWatcher passed through.
		return super.transmitCommand(outBuffer, m_objMyOnset.getMilebexFrame().getPreferences().getInt("network_timeout", PreferencesDialog.iNETWORK_TIMEOUT), iQuietTime, 1, messWatcher );
	}
	
	public int getIOStatus()
	{
		return 0;
	}
	
	public void mark(int nLimit)
	{
		m_buffInput.mark(nLimit);
	}

	public void reset()
	{
		try {
			// A failed reset is only printed, so callers are not told the position did not move.
			m_buffInput.reset();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int read(byte[] b, int off, int len) throws IOException
	{
		// Reads straight from the buffered stream, without the 0xFD framing of readBytes.
		return m_buffInput.read(b, off, len);
	}

}
