/*
 * Serial-port connection built on the Serialio library. open configures a SerialPortLocal, wraps
 * it in input and output streams plus a BufferedInputStream, and registers itself with the
 * OnsetSystem. writeBytes discards pending input and then sends, while readBytes polls the
 * buffered stream until a frame ending in 0xFD arrives or the timeout passes. All reads go through
 * m_buffInput, whose mark and reset let readBytes cut off a frame without losing the bytes after
 * it. writeBytes reopens a closed port at m_iCurrentBaudRate, and setSpeed only records the rate
 * and closes. Errors are logged through the OnsetSystem rather than thrown, except by read.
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

public class OConnectMacOSER extends OConnectOSER
{
	protected File m_fCommPortIn;
	protected File m_fCommPortOut;
	/**
	 * Raw port stream; m_buffInput wraps it, and every read in this class goes through that
	 * wrapper.
	 */
	protected InputStream m_inputPort;
	protected OutputStream m_outputPort;
	protected BufferedInputStream m_buffInput;
	
	protected SerialPortLocal m_serPort;
	
	/**
	 * Passes the port name to the superclass and stores the response data and system; no port is
	 * opened here.
	 */
	public OConnectMacOSER(OResponseData objResponseData, OnsetSystem objMyOnset, String comPort)
	{
		super(comPort);
		m_objResponseData = objResponseData;
		m_objMyOnset = objMyOnset;
	}
	
	/**
	 * Flushes received data, then closes the port and the three streams. On any exception it logs
	 * and runs the same sequence once more, logging a second failure. m_serPort is cleared at the
	 * end, which makes the next writeBytes reopen the port.
	 */
	public void close()
	{
		if (!(m_serPort==null))
		{
			m_objMyOnset.writeLoggingMessage("Closing Port" + " (" + m_strCommPortName + ")");
			try
			{
				m_serPort.rxFlush();
				m_serPort.close();
				m_buffInput.close();
				m_inputPort.close();
				m_outputPort.close();
				m_objMyOnset.writeLoggingMessage("OConnectMacOSER: Closed the connection (" + m_strCommPortName + ")");
			} // try
			catch (Exception e)
			{
				m_objMyOnset.writeLoggingMessage("OConnectMacOSER: Exception thrown from close " + m_strCommPortName);
				OSwingUtilities.printStackTrace(e, m_objMyOnset);
				m_objMyOnset.writeLoggingMessage("OConnectMacOSER: Closing again " + m_strCommPortName);
				try
				{
					m_serPort.rxFlush();
					m_serPort.close();
					m_buffInput.close();
					m_inputPort.close();
					m_outputPort.close();
					m_objMyOnset.writeLoggingMessage("OConnectMacOSER: Closed the connection (" + m_strCommPortName + ")");
				} // try
				catch (Exception b)
				{
					m_objMyOnset.writeLoggingMessage("OConnectMacOSER: Exception thrown again from close " + m_strCommPortName);
					OSwingUtilities.printStackTrace(b, m_objMyOnset);
				}
			} // catch
		} // if not null
		m_serPort = null;
	} // close
	
	/**
	 * Discards received bytes and builds fresh input streams, so bytes already buffered and any
	 * mark are dropped. On IOException it reopens the same device at getSpeed(), and open closes
	 * the old port first because m_serPort is still set.
	 */
	public void flush()
	{
		m_iFlushes++;
		if (m_serPort != null)
		{
			try
			{
				m_serPort.rxFlush();
				m_inputPort = new SerInputStream(m_serPort);
				m_buffInput = new BufferedInputStream(m_inputPort);
			} // try
			catch (IOException e)
			{
				open(m_serPort.getDevName(), getSpeed());
				m_objMyOnset.writeLoggingMessage("IOException caught in flush " + m_strCommPortName);
			} // catch
		}
	} // flush
	
	
	public int getIOStatus()
	{
		return 0;
	}
	
	/**
	 * Closes any open port first, so calling open on an open connection replaces the port.
	 */
	public boolean open(String comPort, int iBaudRate)
	{
		boolean toReturn;
		if (!(m_serPort==null))
			close();
		
		try
		{
			SerialConfig cfgSer = new SerialConfig(comPort);
			cfgSer.setDataBits(3);  // convert these to constants?!
			cfgSer.setStopBits(0);  // see above
			cfgSer.setParity(0);    // and above
			cfgSer.setBitRate(9);   // and above
			cfgSer.setRxLen(512);
			
			m_serPort = new SerialPortLocal(cfgSer);
			
			// Maps the requested rate to a bit-rate code: 38400 gives 9, 57600 gives 10 and 115200
			// gives 11; any other rate, such as 9600, falls back to 9, the same as 38400.
			switch (iBaudRate)
			{
				case 38400:
					m_serPort.setBitRate(9);
					break;
				case 57600:
					m_serPort.setBitRate(10);
					break;
				case 115200:
					m_serPort.setBitRate(11);
                    break;
				default:
					m_serPort.setBitRate(9);
					break;
            }
			
			m_serPort.setTimeoutRx(100);
			
			m_inputPort = new SerInputStream(m_serPort);
			
			m_outputPort = new SerOutputStream(m_serPort);
			
			m_buffInput = new BufferedInputStream(m_inputPort);
			
			// Registers this connection only after every stream exists, so an open that throws
			// never becomes the system's connection.
			m_objMyOnset.setObjConnect(this);
			
			toReturn = true;
		}
		catch (Exception e)
		{
			m_objMyOnset.writeLoggingMessage("Error opening port" + m_strCommPortName);
			// A partly built port is closed and cleared so the next attempt starts fresh, and the
			// method returns false instead of throwing.
			if (m_serPort != null)
			{
				try
				{
					m_serPort.close();
				}
				catch (Exception b)
				{
					OSwingUtilities.printStackTrace(b, m_objMyOnset);
				}
				m_serPort = null;
			}
			toReturn = false;
		}
		
		return toReturn;
	}
	
	/**
	 * Returns the number of bytes the buffered stream can give without blocking; any exception,
	 * including a null stream before open, yields 0.
	 */
	public int dataAvailable()
	{
		int toReturn = 0;
		
		try
		{
			toReturn = m_buffInput.available();
		}
		catch (Exception e)
		{
			m_objMyOnset.writeLoggingMessage("Exception caught in dataAvailable()" + m_strCommPortName);
			toReturn = 0;
		}
		
		return toReturn;
	}
	
	/**
	 * previousBytes seeds the available count, so the first settle loop waits only if the stream
	 * count differs from it. Returns the frame length up to and including the first 0xFD, the
	 * count read so far on timeout, or -1 on any exception.
	 */
	public int readBytes(byte[] input, int previousBytes, int timeout)
	{
		long startTime;
		int maxLength = 512;    // The ring buffer is 512 bytes long.
		int inLength = 0;       // Length of input in bytes
		
		int bytesAvail = previousBytes;
		
		try
		{
			startTime = Calendar.getInstance().getTimeInMillis();
			
			// Marks the start so that reset can later rewind and re-read exactly one frame; the
			// mark survives only if no more than 2000 bytes are read after it.
			m_buffInput.mark(2000);
			int lookInBuffer = 0;
			while (Calendar.getInstance().getTimeInMillis() < startTime + timeout)
			{
				// wait until the number of available bytes stops changing
				while (!(bytesAvail==m_buffInput.available()))
				{
					bytesAvail = m_buffInput.available();
					try
					{
						Thread.sleep(5);
					} // try
					catch (Exception e)
					{
						m_objMyOnset.writeLoggingMessage("Sleep interrupted" + m_strCommPortName);
                    }
                }
                
                if (bytesAvail > 0)
                {
                    if (bytesAvail > maxLength)
                    {
                        // Caps one read at 512 bytes; input must have room for inLength plus this
                        // many bytes, or read throws and the method returns -1.
                        bytesAvail = maxLength; // Don't read more data than the buffer holds at once
                    }
                    
                    // read may return fewer bytes than requested, so the running length grows by
                    // the actual count.
                    inLength = inLength + m_buffInput.read(input, inLength, bytesAvail);
                    
                    if (inLength > 0)
                    {
                        int endFirst = -1;      // Index of the ending flag
                        // Rescans from index 0 after each read, so it finds the first 0xFD among
                        // all bytes gathered so far.
                        for (lookInBuffer = 0; lookInBuffer < inLength; lookInBuffer++)
                        {
                            if (input[lookInBuffer] == (byte)0xFD)
                            {
                                endFirst = lookInBuffer;
                                break;
                            }//if it's the ending flag
                        }//for each byte  
                        // Example: 12 bytes read with 0xFD at index 7 makes reset rewind to the
                        // mark and re-read 8 bytes, returning 8 and leaving bytes 8 to 11 in the
                        // stream for the next call.
                        if (endFirst > -1 && endFirst != inLength - 1)
                        {
                            // we found the ending flag and it's not the last byte in the buffer, parse it
                            m_buffInput.reset();
                            inLength = m_buffInput.read(input, 0, endFirst + 1);    // Start reading over again
                            
                            if (m_objMyOnset.getLogMessageLevel() == Level.FINEST)
                            {
                                
                                // The dump prints each byte as two uppercase hex digits with a 0x
                                // prefix and starts a new line before every 50 bytes.
                                String debugMessage = "";
                                int count;
                                for (count = 0; count < inLength; count++)
                                {
                                    if (count % 50 == 0)
                                    { // time for a new line
                                        debugMessage = debugMessage + "\n";
                                    } // if need a new line
                                    String hexValue = Integer.toHexString((input[count] & (0xFF))).toUpperCase();
                                    if (hexValue.length() < 2) { hexValue = "0" + hexValue; };
                                    debugMessage = debugMessage + "0x"+hexValue + " ";
                                } // for each byte sent or received
                                m_objMyOnset.writeLoggingMessage(Level.FINEST, debugMessage);
                            } // if message level is fine
                            return inLength;
                        }
                        else if(endFirst > -1)
                        {
                            // We have what we need in here somewhere
                            if (m_objMyOnset.getLogMessageLevel() == Level.FINEST)
                            {
                                
                                String debugMessage = "";
                                int count;
                                for (count = 0; count < inLength; count++)
                                {
                                    if (count % 50 == 0)
                                    { // time for a new line
                                        debugMessage = debugMessage + "\n";
                                    } // if need a new line
                                    String hexValue = Integer.toHexString((input[count] & (0xFF))).toUpperCase();
                                    if (hexValue.length() < 2) { hexValue = "0" + hexValue; };
                                    debugMessage = debugMessage + "0x"+hexValue + " ";
                                } // for each byte sent or received
                                m_objMyOnset.writeLoggingMessage(Level.FINEST, debugMessage);
                            } // if message level is fine
                            // Here 0xFD is the last byte read, so the whole buffer is the frame
                            // and no rewind is needed.
                            return inLength;
                        }
                    } // if we received some bytes
                } // if there are bytes to read
            }
			// Reached only on timeout; the partial bytes stay in input, and their count, possibly
			// 0, is returned with no 0xFD among them.
			m_objMyOnset.writeLoggingMessage("Read Timed out without 0xFD" + " (" + m_strCommPortName + ")");
			if (m_objMyOnset.getLogMessageLevel() == Level.FINEST)
			{
				
				String debugMessage = "";
				int count;
				for (count = 0; count < inLength; count++)
				{
					if (count % 50 == 0)
					{ // time for a new line
						debugMessage = debugMessage + "\n";
					} // if need a new line
					String hexValue = Integer.toHexString((input[count] & (0xFF))).toUpperCase();
					if (hexValue.length() < 2) { hexValue = "0" + hexValue; };
					debugMessage = debugMessage + "0x"+hexValue + " ";
				} // for each byte sent or received
				m_objMyOnset.writeLoggingMessage(Level.FINEST, debugMessage);
			} // if message level is fine
		} // try
		catch (Exception e)
		{
			m_objMyOnset.writeLoggingMessage("IO Exception in readBytes" + m_strCommPortName);
			inLength = -1;
			e.printStackTrace();
		} // catch
		
		return inLength;
	} // readBytes
	
	/**
	 * Returns toSend on success and 0 when the port can't be opened or the write throws; it never
	 * reports a partial count.
	 */
	public int writeBytes(byte[] output, int toSend)
	{
		int length = 0;

        if (m_serPort == null)
        {
            try
            {
                if (!open(getCommPortName(), m_iCurrentBaudRate))
                { // could not open...
                    return length;
                } // if could not open
            } // try
            catch (Exception badStuff)
            {
                // If opening throws, the stored rate falls back to 38400 for the next attempt.
                m_iCurrentBaudRate = 38400;
                return length;
            } // catch
        } // if port is not open
		
		try
		{
			// Drops unread input before sending, so the reply read afterwards isn't mixed with
			// older bytes.
			m_serPort.rxFlush();
			m_outputPort.write(output, 0, toSend);
			length = toSend;
			if (m_objMyOnset.getLogMessageLevel() == Level.FINEST)
			{
				String debugMessage = "OConnectPCOSER: Writing to " + m_strCommPortName + " - ";
				for (int i=0; i < length; i++)
				{
					String hexValue = Integer.toHexString((output[i] & (0xFF))).toUpperCase();
					if (hexValue.length() < 2) { hexValue = "0" + hexValue; };
					debugMessage = debugMessage + hexValue + " ";
				}
				m_objMyOnset.writeLoggingMessage(debugMessage);
			}
		} // try
		catch (IOException e)
		{
			length = 0;
			m_objMyOnset.writeLoggingMessage("I/O exception on write " + m_strCommPortName + ", " + e.toString());
		} // catch

		return length;
	}
	
	/**
	 * Only records the rate and closes the port; writeBytes reopens it at this rate on its next
	 * call.
	 */
	public void setSpeed(int speed)
	{
		m_iCurrentBaudRate = speed;
		
		close();
	}
	
	public boolean transmitCommand(byte [] toWrite, byte [] input, int timeout, short length)
	{
		// Should never hit this point.
		m_objMyOnset.writeLoggingMessage(Level.FINER, "OConnectMacOSER: This variant of transmitCommand() not implemented");
		// Always returns false without touching the port.
		return false;
	}
	
	/**
	 * Passes through to the buffered stream, so callers can rewind across reads the same way
	 * readBytes does internally.
	 */
	public void mark(int readAheadLimit)
	{
		m_buffInput.mark(readAheadLimit);
	}
	
	public void reset()
	{
		try
		{
			// BufferedInputStream throws here when no mark is set or the mark has been passed; the
			// failure is only printed, not reported to the caller.
			m_buffInput.reset();
		} // try
		catch (IOException e)
		{
			e.printStackTrace();
		} // catch
	} // reset()
	
	public int read(byte [] buffer, int offset, int length) throws IOException
	{
		// Unlike the other methods here, lets IOException reach the caller.
		return m_buffInput.read(buffer, offset, length);
	} // read()
	
}
