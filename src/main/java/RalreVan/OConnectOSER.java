package RalreVan;

import Milebex.OSwingUtilities;

import java.io.IOException;
import java.util.Calendar;
import java.util.logging.Level;

/**
 This abstract class is used as the basic definition of the connection to a physical OSER logger.
 */
public abstract class OConnectOSER extends OConnect 
{
    /** Constructor, sets the object variable for the communications port. */
    public OConnectOSER(String _strCommPortName)
    {
        // Only the name is stored, and the port is not opened here. This class never assigns
        // m_objResponseData, so it must be set before any frame is built, because every transmit
        // path uses it.
        m_strCommPortName = _strCommPortName;
    }

    /** 
        This method writes the bytes in the given array to the comm port.
        @param bytes The byte array to write out
        @param iLength The number of bytes to write
        @return The number of bytes actually written to the serial port
    */
    public abstract int writeBytes(byte[] bytes, int iLength);

    /**
    This method reads from the comm port into the given array, waiting at most
    the given timeout.
    @param bytes the byte array to read into
    @param iMaxBytes the maximum number of bytes to read
    @param iInTimeout the maximum length of time to wait on comm input
    @return the number of bytes read
    */
    public abstract int readBytes(byte[] bytes, int iMaxBytes, int iInTimeout);

    /** This method throws out all of the bytes that are currently in the comm port's RX buffer. */
    public abstract void flush();

    /** 
    This method returns whether or not there are currently bytes available to be read from the
    comm port.
    @return the number of bytes waiting in the comm port buffer
    */
    public abstract int dataAvailable();

    /** This method will close the comm port. */
    public abstract void close();

    /** 
    This method opens the comm port at the given speed.
    @param _commPort the name of the comm port to open
    @param _speed the communication speed
    @return true if the port was opened successfully, false otherwise
    */
    public abstract boolean open(String _commPort, int _speed);

    /**
    This method will return the current status of the comm port.
    @return The integer value of the error, from OMessageLibrary.
	*/
    public abstract int getIOStatus();

    /**
	 * Marks the current position in the input so that a later reset returns to it.
	 * @param readAheadLimit the max number of bytes to read ahead of a final reset operation
	 */
    public abstract void mark(int readAheadLimit);
    
    /** Resets to the internal mark value of the object */
	public abstract void reset();
	
	/**
	 * Reads the data into the buffer at the given offset, up to the length requested.
	 * @param b the buffer to read the data into
	 * @param off the offset in the buffer to read into
	 * @param len the length to read
	 * @return the amount of data read
	 * @throws IOException
	 */
	public abstract int read(byte[]b, int off, int len) throws IOException;

    /** This method checks whether the response carries the inverse of the command that was sent */
    protected boolean checkExpectedCommand()
    {
        // The inverse is taken from the first command byte. For example, a sent command of 0x01
        // expects 0xFE at index 3 of the unstuffed response, and anything else fails the check.
        if(m_objResponseData.m_byLoggerData[CMD_RESP_CMD_POS] == m_byExpectedInvCmd)
            return true;
        else
            return false;
    }

    /**
    This method will construct an empty command string, fill in the command bytes, and
    perform a byte stuffing operation on it in order to ready it for communication.
    @param pByArray pointer to an array of commands that is to be placed in the command string.
    @return Integer length of bytes in the string.
    */ 
    protected int constructCommandString(byte[] pByArray)
    {
        // first initialize the loggerCmdRaw buffer
        int m_iIndex;
        // The frame is BOF, a header byte, a length byte, the command bytes and then the CRC
        // bytes, all in the 25-byte raw buffer. A command too long to fit with the 3 header bytes
        // and the CRC throws ArrayIndexOutOfBoundsException, and an empty pByArray throws at
        // pByArray[0].
        int RawInd = 0;

        for(m_iIndex = 0;m_iIndex < COMMAND_BUFFER_SIZE;m_iIndex++)
            m_byLoggerCmdRaw[m_iIndex] = 0;

        // whoever calls this must have placed the command in the data array,
        // so we need to tack on the beginning of frame byte and the length
        m_byLoggerCmdRaw[RawInd++] = BOF_VALUE;
        m_byLoggerCmdRaw[RawInd++] = COMM_BYTE_LOGGER;          // logger message
        // This placeholder is overwritten after the copy with pByArray.length. For example, a
        // 2-byte command gives BOF, 0, 2, cmd, arg, then the CRC.
        m_byLoggerCmdRaw[RawInd++] = 0;                         // tack this on later

        // Set the m_objResponseData command byte
        m_objResponseData.setCommandByte(pByArray[0]);

        // set the invert of the command byte into m_byExpectedInvCmd
        m_byExpectedInvCmd = (byte)(~pByArray[0] & 0x00FF);
        // Now tack on the rest of the command bytes
        for(m_iIndex = 0;m_iIndex < pByArray.length;m_iIndex++)
            m_byLoggerCmdRaw[RawInd++] = pByArray[m_iIndex];

        // tack on the actual command length
        m_byLoggerCmdRaw[2] = (byte) m_iIndex;

        // append the CRC bytes
        RawInd = appendCRC(m_byLoggerCmdRaw,RawInd++);

        // byteStuff escapes every byte after the BOF byte. The EOF byte is written only after
        // stuffing, so it is never escaped. In the worst case the 25-byte raw buffer becomes 1 +
        // 24 * 2 = 49 stuffed bytes, and the EOF lands at index 49, the last slot of the 50-byte
        // stuffed buffer.
        m_iIndex = byteStuff(RawInd);

        // set the end of frame byte now
        m_byLoggerCmdStuffed[m_iIndex] = EOF_VALUE;

        // next, we'll want to null out the response buffer
        nullOutResponseBuffer();

        // the size of the array is the index of the end of frame byte + 1
        return (m_iIndex + 1);
    }

    /**
    This method will construct an empty command string, fill in the command bytes, and
    perform a byte stuffing operation on it in order to ready it for communication.
    This method is synonymous with constructCommandString, but it's used exclusively
    for COMM Port commands, which carry a different second header byte.
    @param pByArray pointer to an array of commands that is to be placed in the command string.
    @return Integer length of bytes in the string.
    */ 
    protected int constructCommCommandString(byte[] pByArray)
    {
        // first initialize the loggerCmdRaw buffer
        int m_iIndex;
        // The frame is built exactly as in constructCommandString, except that the second byte is
        // COMM_BYTE_COMM instead of COMM_BYTE_LOGGER.
        int RawInd = 0;

        for(m_iIndex = 0;m_iIndex < COMMAND_BUFFER_SIZE;m_iIndex++)
            m_byLoggerCmdRaw[m_iIndex] = 0;

        // whoever calls this must have placed the command in the data array,
        // so we need to tack on the beginning of frame byte and the length
        m_byLoggerCmdRaw[RawInd++] = BOF_VALUE;

        // Use the Comm port marker, NOT the logger marker, as the second byte.
        m_byLoggerCmdRaw[RawInd++] = COMM_BYTE_COMM;
        m_byLoggerCmdRaw[RawInd++] = 0;                         // tack this on later

        // Set the m_objResponseData command byte
        m_objResponseData.setCommandByte(pByArray[0]);

        // set the invert of the command byte into m_byExpectedInvCmd
        m_byExpectedInvCmd = (byte)(~pByArray[0] & 0x00FF);
        // Now tack on the rest of the command bytes
        for(m_iIndex = 0;m_iIndex < pByArray.length;m_iIndex++)
            m_byLoggerCmdRaw[RawInd++] = pByArray[m_iIndex];

        // tack on the actual command length
        m_byLoggerCmdRaw[2] = (byte) m_iIndex;

        // append the CRC bytes
        RawInd = appendCRC(m_byLoggerCmdRaw,RawInd++);

        m_iIndex = byteStuff(RawInd);

        // set the end of frame byte now
        m_byLoggerCmdStuffed[m_iIndex] = EOF_VALUE;

        // next, we'll want to null out the response buffer
        nullOutResponseBuffer();

        // the size of the array is the index of the end of frame byte + 1
        return (m_iIndex + 1);
    }

    /**
     * In an unstuffed response, bytes 0..3 are the header and command byte, so data starts at
     * index 4.
     */
    protected int getDataStart() {
    	return DATA_START_POS;
    }

    /** Not supported by this connection; always returns false. */
    public boolean transmitCommand(byte[] byCommand, byte[] byData, short byDataLen, int iBlockSize)
    {
        // The arguments are ignored, and nothing is sent.
        return false;
    }

    /**
    This method is a BASIC transmit command, as opposed to the advanced transmit commands
    below. It only checks the CRC of the response and does not check the command byte
    or preprocess the response data.
    @param byCommand Array of bytes to insert into the command section of the Command field.
    @param iSendDelay Initial Command Send delay, time to wait before reading a response.
    @param iCDelay Initial Command Read timeout, max time to read from the port. 
    @param iRetries Max Number of Retries to Attempt.
    @return false on failure, true on success.
    */
    public boolean simpleTransmitCommand(byte[] byCommand, int iSendDelay, int iCDelay, int iRetries)
    {
    	m_objMyOnset.writeLoggingMessage(Level.FINE, ("Starting OConnectOSER.simpleTransmitCommand" + m_strCommPortName));
    	
        int i, replyLen;

        // sdelay and currCDelay are the current send delay and read timeout;
        // sdelay is doubled on a CRC failure, currCDelay is raised after ten retries.
        // replyLen -- the size of the reply message received from the data logger
        // packetSize -- the size of the packet that is being sent to the data logger
        int sdelay = iSendDelay;
        int currCDelay = iCDelay;

        // i is actually the counter for the retries
        i = 0;

        // Always null out iLastStatus
        m_iLastStatus = 0;

        // construct the command string, and stuff it, getting the actual packet size to send
        int packetSize = constructCommandString(byCommand);

        // Allow several iterations through this entire method, as that is
        // more efficient than recursively calling back in on itself.
        for(i = 0; i < iRetries; i++)
        {
            // flush any stale data left from the previous attempt
            if(i > 0 & m_iReadSize > 0)
                flush();

            // Only the attempt with i == 10 raises the read timeout, and it stays raised for the
            // rest of the call. With iRetries of 10 or less it never changes. For example, 200 ms
            // becomes 300 ms.
            if(i == 10)
            {
                // increase the cdelay, and currcdelay
                currCDelay = (int)(iCDelay + (iCDelay * 0.50));
            }

            // make sure we have something to transmit
            if(writeBytes(m_byLoggerCmdStuffed, packetSize) > 0)
            {
                // wait sdelay msec for the response
                try{Thread.sleep(sdelay);}
                catch(Exception e){ /* do nothing */ }

                // read the bytes (between 0 and the max) from the serial port
                m_iReadSize = readBytes(m_objResponseData.m_byLoggerData, 512, currCDelay);
                    
                // if there is data, we need to parse the command out of it,
                // otherwise retransmit.
                if(m_iReadSize > 0)
                {
                    // return the actual byte stuffed size
                    replyLen = filterCommandResponse(m_objResponseData.m_byLoggerData, m_iReadSize);

                    // if a packet was found, unstuff it, check the CRC, and get out.
                    if(replyLen > 0)
                    {
                        // return the true size of the unstuffed data.
                        m_iReadDataLength = byteUnStuff(replyLen);

                        // This method does no command-byte check and no preprocessing. The
                        // response length is not set, and m_byLoggerData keeps the whole unstuffed
                        // frame from index 0.
                        if(checkCRC(m_objResponseData.m_byLoggerData, m_iReadDataLength))
                        {
                            // the CRC was OK
                            m_iRetries += i;
                            m_iCommands++;
                            // make sure iLastStatus is NULLd
                            m_iLastStatus = 0;
                            return true;
                        }
                        else
                        {
                            // CRC check failed, retry the command
                            m_iLastStatus = 2080;
                            // Doubling stops once sdelay is above 1600, so a start of 100 runs
                            // 200, 400, 800, 1600, 3200. A starting value above 1600 is never
                            // doubled.
                            if(sdelay <= 1600)
                                sdelay = sdelay * 2;
                        }
                    }
                }
            }
        }

        // add the number of retries to the member function
        m_iRetries += i;
        // After the loop, i equals iRetries, so a failed call adds every attempt. With iRetries of
        // 0 or less nothing is sent, yet the call still counts as one command and ends with status
        // 2014.
        m_iCommands++;

        // if no other error was set, the retries ran out
        if(m_iLastStatus == 0)
            m_iLastStatus = 2014;

        // flush the buffer in case there is a lingering byte read response
        flush();
        // if we get here, then we have failed
        return false;
    }

    /**
    This method is one of the main methods for driving communication with
    any OLogger compliant device. It polls the port for data until the send delay
    runs out, and checks the command byte and the CRC of the response.
    @param byCommand Pre formatted command (in other words, the raw command). The length
    of this command object MUST be the length of the actual data to transmit. 
    @param iSDelay Initial Command Send delay, max time to wait on a response.
    @param iCDelay Initial Command Read timeout, max time to read from the port once there is data available. 
    @param iRetries Max Number of Retries to Attempt.
    @return false on failure, true on success.
    */
    public boolean transmitCommand(byte[] byCommand, int iSDelay, int iCDelay,int iRetries)
    {        
    	m_objMyOnset.writeLoggingMessage(Level.FINE, ("Starting OConnectOSER.transmitCommand on " + m_strCommPortName + ", sdelay=" + iSDelay + ", cdelay=" + iCDelay + ", retries=" + iRetries));
    	
    	int replyLen, packetSize, i;  
    	long iCurrentTimeMillis;
    	// sdelay and currCDelay are the current send delay and read timeout;
    	// sdelay is doubled on a CRC failure, currCDelay is raised after half of the retries.
    	// replyLen -- the size of the reply message received from the data logger
    	// packetSize -- the size of the packet that is being sent to the data logger
    	int sdelay = iSDelay;
    	int currCDelay = iCDelay;


    	// set i to 0 and used for the retries:
    	i = 0;
    	// Always null out iLastStatus
    	m_iLastStatus = 0;

    	// construct the command string, and stuff it, getting the actual packet size to send
    	packetSize = constructCommandString(byCommand);
    	// Allow several iterations through this entire method, as that is
    	// more efficient than recursively calling back in on itself.
    	for(i = 0; i < iRetries; i++)
    	{
    		// flush any stale data left from the previous attempt
    		if(i > 0 & m_iReadSize > 0)
    			flush();

    		// With integer division, iRetries of 5 gives 5/2 = 2, so attempts from i = 3 on read
    		// with 1.5 times iCDelay, for example 200 ms becomes 300 ms. The value is recomputed
    		// from iCDelay each time, so it rises only once and does not compound.
    		if(i > (iRetries/2))
    		{
    			// increase the cdelay, and currcdelay
    			currCDelay = (int)(iCDelay + (iCDelay * 0.50));
    			m_objMyOnset.writeLoggingMessage(("OConnectOSER: Increasing iCDelay to: " + currCDelay + " on port " + m_strCommPortName));
    		}

    		if(i > 0) {
    			m_objMyOnset.writeLoggingMessage(Level.FINER, ("OConnectOSER: Retrying command on " + m_strCommPortName));
    		}
    		
    		// in every loop, we need to make sure we flush the buffer, in case 
    		// stale data is left from the last failed receive 
    		flush();

    		// make sure we have something to transmit
    		if((replyLen =  writeBytes(m_byLoggerCmdStuffed, packetSize)) > 0)
    		{
    			iCurrentTimeMillis = Calendar.getInstance().getTimeInMillis();
    			// wait at most sdelay msecs for a response
    			long delay_time = iCurrentTimeMillis + sdelay;
    			long data_check_interval = iCurrentTimeMillis + 10;
    			// Each pass waits until the 10 ms checkpoint, then polls dataAvailable. A zero
    			// poll or an empty read moves the checkpoint 10 ms on and polls again. The loop
    			// leaves only through the two breaks below, after data has been read or delay_time
    			// has passed.
    			while(true) {
    				if (Calendar.getInstance().getTimeInMillis() < delay_time) {

    					// create a minimum interval of 10ms before checking for data
    					// it is a busy wait but permits use of shorter comm delay
    					while (Calendar.getInstance().getTimeInMillis() < data_check_interval) {};

    					int available_bytes;
    					if((available_bytes = dataAvailable()) <= 0) {
    						// a 10 ms busy wait check does not seem to slow the communication
    						// down at all
    						data_check_interval = Calendar.getInstance().getTimeInMillis() + 10; 
    						continue;
    					}
    					m_objMyOnset.writeLoggingMessage(Level.FINER, ("OConnectOSER: Data Available: "+ available_bytes + " on port " + m_strCommPortName));

    					// 512 equals RESPONSE_BUFFER_SIZE. currCDelay bounds how long readBytes
    					// keeps reading once data has started to arrive.
    					m_iReadSize = readBytes(m_objResponseData.m_byLoggerData, 512, currCDelay);

    					m_objMyOnset.writeLoggingMessage(Level.FINER, ("OConnectOSER: Command Response Time: " + 
    							(Calendar.getInstance().getTimeInMillis() - iCurrentTimeMillis) + " iReadSize = " +
    							m_iReadSize + " on port " + m_strCommPortName));

    					if(m_iReadSize <= 0) {
    						data_check_interval = Calendar.getInstance().getTimeInMillis() + 10;
    						continue;
    					}
    				}

    				// either data was read or the send delay has run out.
    				// if there is data, filter it, chop off the leading/trailing
    				// bytes, unstuff it, and finally verify the CRC bytes.
    				if(m_iReadSize > 0) {
    					// chop off the leading and trailing BOF/EOF bytes
    					replyLen = filterCommandResponse(m_objResponseData.m_byLoggerData, m_iReadSize);
    					// A reply with no packet found, a wrong command byte or a bad CRC ends
    					// this attempt through the break below, and the next retry follows.
    					if(replyLen > 0)
    					{
    						// we *have* to byte unstuff it here, otherwise the CRC will never check out.
    						// return the true size of the unstuffed data.
    						m_iReadDataLength = byteUnStuff(replyLen);
    						// check whether or not this is the response to the sent command
    						if(checkExpectedCommand())
    						{
    							// check the CRC of the response
    							if(checkCRC(m_objResponseData.m_byLoggerData, m_iReadDataLength))
    							{    						
    								// A preprocessing failure ends the call at once with status
    								// 2042. There are no further retries, and nothing is added to
    								// m_iRetries or m_iCommands.
    								try {
    									m_objResponseData.setResponseLength(preprocResponseData(m_objResponseData.m_byLoggerData, DATA_START_POS, m_iReadDataLength));
    								}
    								catch(Exception e) {
    									m_objResponseData.setResponseLength(0);
    									flush();
    									// invalid packet
    									m_iLastStatus = 2042;
    									return false;
    								}

    								m_iRetries += i;
    								m_iCommands++;
    								m_iLastStatus = 0;
    								return true;
    							}
    							else
    							{
    								// CRC check failed
    								m_iLastStatus = 2080;
    								if(sdelay <= 1600)
    									sdelay = sdelay * 2; 
    							}
    						}
    						else
    						{
    							// Unexpected response command retry the command
    							if(getSpeed() != 38400)
    							{
    								// setSpeed also closes the port, and this method never
    								// restores the earlier rate, so m_iCurrentBaudRate stays 38400
    								// after the call. No status is set here. If the retries run
    								// out, the status becomes 2014 unless an earlier attempt left
    								// 2080.
    								m_objMyOnset.writeLoggingMessage(("OConnectOSER: Reducing speed to 38400 on " + m_strCommPortName));
    								setSpeed(38400);
    							}
    						}
    					}
    					break;
    				}

    				m_objMyOnset.writeLoggingMessage(Level.FINER, ("OConnectOSER: Command timeout exceeded on " + m_strCommPortName));
    				break;
    			}
    		}
    	}

    	// add the number of retries to the member function
    	m_iRetries += i;
    	m_iCommands++;

    	// if no other error was set, the retries ran out
    	if(m_iLastStatus == 0)
    		m_iLastStatus = 2014;

    	// flush the buffer in case there is a lingering byte responded
    	flush();
    	// if we get here, then we have failed
    	return false;
    }

    /**
    This method is basically an exact copy of the transmitCommand method above.
    The exception here is that we will check for the cancel worker thread flag. In
    this manner we can avoid deadlocking during the comm scan sequence.
    */
    
    public boolean transmitCommand(byte[] byCommand, int iSDelay, int iCDelay,
	int iRetries, OMessenger objMessenger)
    {
    	// objMessenger must not be null, because it is polled before each write and on each pass
    	// of the wait loop.
    	m_objMyOnset.writeLoggingMessage(Level.FINE, ("Starting OConnectOSER.transmitCommand, sdelay=" + iSDelay + ", cdelay=" + iCDelay + ", retries=" + iRetries + " on port " + m_strCommPortName));
    	
    	int replyLen, packetSize, i;  
    	long iCurrentTimeMillis;
    	// sdelay and currCDelay are the current send delay and read timeout;
    	// sdelay is doubled on a CRC failure, currCDelay is raised after half of the retries.
    	// replyLen -- the size of the reply message received from the data logger
    	// packetSize -- the size of the packet that is being sent to the data logger
    	int sdelay = iSDelay;
    	int currCDelay = iCDelay;


    	// set i to 0 and used for the retries:
    	i = 0;
    	// Always null out iLastStatus
    	m_iLastStatus = 0;

    	// construct the command string, and stuff it, getting the actual packet size to send
    	packetSize = constructCommandString(byCommand);
    	// Allow several iterations through this entire method, as that is
    	// more efficient than recursively calling back in on itself.
    	for(i = 0; i < iRetries; i++)
    	{
    		// flush any stale data left from the previous attempt
    		if(i > 0 & m_iReadSize > 0)
    			flush();

    		if(i > (iRetries/2))
    		{
    			// increase the cdelay, and currcdelay
    			currCDelay = (int)(iCDelay + (iCDelay * 0.50));
    			m_objMyOnset.writeLoggingMessage(("OConnectOSER: Increasing iCDelay to: " + currCDelay + " on port " + m_strCommPortName));
    		}

    		if(i > 0) {
    			m_objMyOnset.writeLoggingMessage(Level.FINER, ("OConnectOSER: Retrying command on port " + m_strCommPortName));
    		}
    		
    		// in every loop, we need to make sure we flush the buffer, in case 
    		// stale data is left from the last failed receive 
    		flush();
    		// A cancel returns false without the final flush or the counter updates. m_iLastStatus
    		// keeps what earlier attempts set, or 0 if nothing was set.
    		if(objMessenger.getWorkerQuit())
		{
		    m_objMyOnset.writeLoggingMessage(("OConnectOSER - User canceled device scan " + m_strCommPortName));
		    return false;
		}

    		// make sure we have something to transmit
    		if((replyLen =  writeBytes(m_byLoggerCmdStuffed, packetSize)) > 0)
    		{
    			iCurrentTimeMillis = Calendar.getInstance().getTimeInMillis();
    			// wait at most sdelay msecs for a response
    			long delay_time = iCurrentTimeMillis + sdelay;
    			long data_check_interval = iCurrentTimeMillis + 10;
    			while(true) {
    				if (Calendar.getInstance().getTimeInMillis() < delay_time) {
    					if(objMessenger.getWorkerQuit())
    					{
    						m_objMyOnset.writeLoggingMessage(("OConnectOSER - User canceled device scan " + m_strCommPortName));
    						return false;
    					}

    					// create a minimum interval of 10ms before checking for data
    					// it is a busy wait but permits use of shorter comm delay
    					while (Calendar.getInstance().getTimeInMillis() < data_check_interval) {};

    					// Cancel is checked again after the busy wait, so a quit request is seen
    					// within about 10 ms of the last check.
    					if(objMessenger.getWorkerQuit())
    					{
    						m_objMyOnset.writeLoggingMessage(("OConnectOSER - User canceled device scan " + m_strCommPortName));
    						return false;
    					}

    					int available_bytes;
    					if((available_bytes = dataAvailable()) <= 0) {
    						// a 10 ms busy wait check does not seem to slow the communication
    						// down at all
    						data_check_interval = Calendar.getInstance().getTimeInMillis() + 10; 
    						continue;
    					}
    					m_objMyOnset.writeLoggingMessage(Level.FINER, ("OConnectOSER: Data Available: "+ available_bytes + " on port " + m_strCommPortName));

    					m_iReadSize = readBytes(m_objResponseData.m_byLoggerData, 512, currCDelay);

    					m_objMyOnset.writeLoggingMessage(Level.FINER, ("OConnectOSER: Command Response Time: " + 
    							(Calendar.getInstance().getTimeInMillis() - iCurrentTimeMillis) + " iReadSize = " +
    							m_iReadSize + " on port " + m_strCommPortName));

    					if(m_iReadSize <= 0) {
    						data_check_interval = Calendar.getInstance().getTimeInMillis() + 10;
    						continue;
    					}
    				}

    				// either data was read or the send delay has run out.
    				// if there is data, filter it, chop off the leading/trailing
    				// bytes, unstuff it, and finally verify the CRC bytes.
    				if(m_iReadSize > 0) {
    					// chop off the leading and trailing BOF/EOF bytes
    					replyLen = filterCommandResponse(m_objResponseData.m_byLoggerData, m_iReadSize);
    					if(replyLen > 0)
    					{
						// we *have* to byte unstuff it here, otherwise the CRC will never check out.
						// return the true size of the unstuffed data.
						m_iReadDataLength = byteUnStuff(replyLen);
						// check whether or not this is the response to the sent command
						if(checkExpectedCommand())
						{
							// check the CRC of the response
							if(checkCRC(m_objResponseData.m_byLoggerData, m_iReadDataLength))
							{
								try {
									m_objResponseData.setResponseLength(preprocResponseData(m_objResponseData.m_byLoggerData, DATA_START_POS, m_iReadDataLength));
								}
								catch(Exception e) {
									m_objResponseData.setResponseLength(0);
									flush();
									// invalid packet
									m_iLastStatus = 2042;
									return false;
								}

								m_iRetries += i;
								m_iCommands++;
								m_iLastStatus = 0;
								return true;
							}
							else
							{
								// CRC check failed
								m_iLastStatus = 2080;
								if(sdelay <= 1600)
									sdelay = sdelay * 2; 
							}
						}
						else
						{
						    // Unexpected response command retry the command
						    if(getSpeed() != 38400)
						    {
							// As in transmitCommand, the port is closed and the rate stays 38400
							// for the rest of the object's use unless set again.
							m_objMyOnset.writeLoggingMessage(("OConnectOSER: Reducing speed to 38400 on port " + m_strCommPortName));
							setSpeed(38400);
						    }
						}
    					}
    					break;
    				}

    				m_objMyOnset.writeLoggingMessage(Level.FINER, ("OConnectOSER: Command timeout exceeded on port " + m_strCommPortName));
    				break;
    			}
		}

	}

    	// add the number of retries to the member function
    	m_iRetries += i;
    	m_iCommands++;

    	// if no other error was set, the retries ran out
    	if(m_iLastStatus == 0)
    		m_iLastStatus = 2014;

    	// flush the buffer in case there is a lingering byte responded
    	flush();
    	// if we get here, then we have failed
    	return false;
    }

    /** Method is designed to transmit a COMM port specific command 
	
    @param byCommand Pre formatted command (in other words, the raw command). The length
    of this command object MUST be the length of the actual data to transmit.
    @param iSDelay Initial Command Send delay, time to wait before reading a response.
    @param iCDelay Initial Command Read timeout, max time to read from the port. 
    @param iRetries Max Number of Retries to Attempt.
    @return false on failure, true on success.
     */
    public boolean transmitCommCommand(byte[] byCommand, int iSDelay, int iCDelay, int iRetries)
    {        
    	// This method works like simpleTransmitCommand, adding the command-byte check and
    	// preprocessing. A wrong command byte sets no status and only leads to a retry, with no
    	// speed change.
    	m_objMyOnset.writeLoggingMessage(Level.FINE, ("Starting OConnectOSER.transmitCommCommand on port " + m_strCommPortName));
    	
        int i, replyLen;

        int sdelay = iSDelay;
        int currCDelay = iCDelay;
        // i is actually the counter for the retries, used to detect comm failures
        i = 0;

        // Always null out iLastStatus
        m_iLastStatus = 0;

        // construct a COMM specific command, and stuff it, getting the actual packet size to send
        int packetSize = constructCommCommandString(byCommand);

        // Allow several iterations through this entire method, as that is
        // more efficient than recursively calling back in on itself.
        for(i = 0; i < iRetries; i++)
        {
            // flush any stale data left from the previous attempt
            if(i > 0 & m_iReadSize > 0)
                flush();
            // Increase the read timeout after ten retries 
            if(i == 10)
                currCDelay = (int)(iCDelay + (iCDelay * 0.50));

            // make sure we have something to transmit
            if((replyLen = writeBytes(m_byLoggerCmdStuffed, packetSize)) > 0)
            {
                // wait sdelay msec for a response; on a CRC failure the
                // command is retried with twice the previous sdelay.
                try{Thread.sleep(sdelay);}
                catch(Exception e){ /* do nothing */ }

                // read the bytes (between 0 and the max) from the serial port
                m_iReadSize = readBytes(m_objResponseData.m_byLoggerData, 512, currCDelay);
                    
                // if there is data, we need to parse the command out of it,
                // otherwise retransmit.
                if(m_iReadSize > 0)
                {
                    // return the actual byte stuffed size
                    replyLen = filterCommandResponse(m_objResponseData.m_byLoggerData, m_iReadSize);

                    // if a packet was found, unstuff it, check the CRC, and get out.
                    if(replyLen > 0)
                    {
                        // we *have* to byte unstuff it here, otherwise the CRC will never check out.
                        // return the true size of the unstuffed data.
                        m_iReadDataLength = byteUnStuff(replyLen);
                        // check whether or not this is the response to the sent command
                        if(checkExpectedCommand())
                        {
                            // check the CRC of the response
                            if(checkCRC(m_objResponseData.m_byLoggerData, m_iReadDataLength))
                            {
                                // the CRC was OK
                                try {
                                    // Here too, a preprocessing failure stops at once with status
                                    // 2042 and leaves the counters unchanged.
                                    m_objResponseData.setResponseLength(preprocResponseData(m_objResponseData.m_byLoggerData, DATA_START_POS, m_iReadDataLength));
                                }
                                catch(Exception e) {
                                    m_objResponseData.setResponseLength(0);
                                    flush();
                                    // invalid packet
                                    m_iLastStatus = 2042;
                                    return false;
                                }

                                m_iRetries += i;
                                m_iCommands++;
                                m_iLastStatus = 0;
                                return true;
                            }
                            else
                            {
                                // CRC check failed
                                m_iLastStatus = 2080;
                                if(sdelay <= 1600)
                                    sdelay = sdelay * 2;
                            }
                        }
                    }
                }
            }
        }

        // add the number of retries to the member function
        m_iRetries += i;
        m_iCommands++;
        // if no other error was set, the retries ran out
        if(m_iLastStatus == 0)
            m_iLastStatus = 2014;

        // flush the buffer in case there is a lingering byte responded
        flush();
        // if we get here, then we have failed
        return false;
    }

    /** This method is used to byte stuff the input data according to the rules in the OSER protocol */
    protected int byteStuff(int iDataLen)
    {
        // The method returns 0 when the raw buffer does not start with BOF. Both frame builders
        // always write BOF there first. Otherwise it returns the stuffed length, without the EOF.
        int i, j;
        // initialize the stuff string
        for(i = 0;i < m_byLoggerCmdStuffed.length;i++)
            m_byLoggerCmdStuffed[i] = 0;

        // if the first byte is not a BOF character, we have to get out of here
        if(m_byLoggerCmdRaw[0] != BOF_VALUE)
            return 0;

        // copy the BOF byte unstuffed
        i = 0;
        // BOF is copied as it is. The loop starts at j = 1, so the frame start is never escaped.
        m_byLoggerCmdStuffed[i++] = m_byLoggerCmdRaw[0];
        // set j to 1.
        for(j = 1; j < iDataLen; j++)
        {
            // Each marker byte becomes STUFF_CHAR followed by the byte xor 0x20: 0xC0 goes to 0x7D
            // 0xE0, 0xFD to 0x7D 0xDD, and 0x7D to 0x7D 0x5D. None of the escaped values is a
            // marker, so a BOF or EOF on the wire can only mark a frame edge.
            if(m_byLoggerCmdRaw[j] == BOF_VALUE || m_byLoggerCmdRaw[j] == EOF_VALUE ||
                    m_byLoggerCmdRaw[j] == STUFF_CHAR)
            {
                m_byLoggerCmdStuffed[i++] = STUFF_CHAR;
                m_byLoggerCmdStuffed[i++] = (byte) (m_byLoggerCmdRaw[j] ^ 0x20);
            }
            else
                m_byLoggerCmdStuffed[i++] = m_byLoggerCmdRaw[j];
        }
        // i is the length of the stuffed data
        return (i);
    }

    /**
    This method will perform a byte unstuffing operation on the response buffer. A stuff
    character is dropped and the byte that follows it is restored by xor with 0x20.
    @param iDataLen the size of the array to check, must be explicitly determined
    @return size of the array of unstuffed bytes.
    */
    protected int byteUnStuff(int iDataLen)
    {
        int i,j,size;
    
        i = j = 0;

        // Unstuffing works in place. j never passes i, so each write lands on a byte that has
        // already been read. The method returns 0 and changes nothing if the first byte is not
        // BOF.
        if(m_objResponseData.m_byLoggerData[0] != BOF_VALUE)
            return 0;

        // loop over the entire stuffed array checking for the STUFF_CHAR
        while(i < iDataLen)
        {
            if(m_objResponseData.m_byLoggerData[i] == STUFF_CHAR)
            {
                i++;
                // The escaped pair collapses to one byte, for example 0x7D 0xE0 back to 0xC0.
                // Because of this, j falls one further behind i for every stuff byte.
                m_objResponseData.m_byLoggerData[j] = (byte)(m_objResponseData.m_byLoggerData[i] ^ 0x20) ;
            }
            else
            {
                // body of else -- read in each byte element
                m_objResponseData.m_byLoggerData[j] = m_objResponseData.m_byLoggerData[i];
            }
            i++;
            j++;
    
        }
        // we finished successfully, now return the size, and null out the array beyond
        // what was placed in it.
        size = j;
        // The slots between the unstuffed end and the stuffed end are zeroed. For example, 12
        // stuffed bytes holding 2 escapes give a size of 10, and indices 10 and 11 are cleared.
        for(;j < i;j++)
            m_objResponseData.m_byLoggerData[j] = 0;
    
        return size;
    }

    /**
     * This method moves the packet data starting at iStartPos to the start of the array<br>
     * It checks that the last byte is EOF<br>
     * It returns the length of the packet without the EOF and the CRC
     * @param bData packet to check and adjust
     * @param iStartPos First valid byte in packet
     * @param iDataLen Length of the packet
     * @return Length of adjusted packet
     * @throws Exception if the last byte is not EOF
    */
    protected int preprocResponseData(byte[] bData , int iStartPos, int iDataLen) throws Exception
    {
        // start at iStartPos
        int j = 0;
        // Example: iDataLen 10 and iStartPos 4 move 6 bytes to indices 0..5. Index 5 must be EOF,
        // and the method returns 3. If iDataLen is not larger than iStartPos, j stays 0 and
        // bData[-1] throws ArrayIndexOutOfBoundsException. The transmit methods catch that and
        // report status 2042, the same as a missing EOF.
        for (int i = iStartPos; i < iDataLen; i++)
        {
            bData[j++] = bData[i];
        }
        //check that last byte is EOF
        if (bData[j - 1] == EOF_VALUE)
        {
            j -= 3;              // Subtract CRC & EOF
            return j;
        } 
        else
        {
            // invalid packet
            throw new Exception(OMessageLibrary.getMessage(2042));
        }
    }

    /** Sets every byte of the Response Buffer to zero. */
    protected void nullOutResponseBuffer()
    {
        // Both frame builders call this, so each command starts with an all-zero reply buffer.
        for(int i = 0; i < m_objResponseData.m_byLoggerData.length; i++)
            m_objResponseData.m_byLoggerData[i] = 0;
    }

    /** Simple getter / setter */
    public String getCommPortName()
    {
        return m_strCommPortName;
    }

    /** Simple getter / setter */
    public void setCommPortName(String _commPort)
    {
        m_strCommPortName = _commPort;
    }

    /** Simple getter / setter */
    public int getSpeed()
    {
        return m_iCurrentBaudRate;
    }

    /** Sets the speed and closes the port */
    public void setSpeed(int _speed)
    {
        // The new rate is only stored. The port is closed, and nothing in this method reopens it.
        m_iCurrentBaudRate = _speed;
        close();
    }
    
    /** Connect to the OSER at 38400 */
    public final int DEFAULT_DATA_RATE = 38400;
    /** 
    The number of the byte that represent the 
    command in the response buffer. 
    */
    protected final int CMD_RESP_CMD_POS = 3; 
    /** Position of the start of the data block */
    protected final int DATA_START_POS = 4;
    /** Size of the command buffer, in bytes */
    protected final int COMMAND_BUFFER_SIZE = 25;
    /** Size of the logger header */
    protected final int LOGGER_HEADER_SIZE = 256;
    /** Size of the global response buffer */
    protected final int RESPONSE_BUFFER_SIZE = 512;
    /** Beginning of frame character - 192 in decimal */
    protected final byte BOF_VALUE = (byte) 192;
    /** End of frame character - 253 in decimal */
    protected final byte EOF_VALUE = (byte) 253;
    /** The byte stuffing character - 125 in decimal */
    protected final byte STUFF_CHAR = (byte) 125;
    /** Second header byte - Comm port messages */
    protected final byte COMM_BYTE_COMM = (byte) 32;
    /** Second header byte - Logger port messages */
    protected final byte COMM_BYTE_LOGGER = (byte) 0;
    /** Communication speed 38.4K */
    public static final int COMM_SPEED_38400 = 0;
    /** Communication speed 57.6K*/
    public static final int COMM_SPEED_57600 = 1;
    /** Communication speed 115.2K */
    public static final int COMM_SPEED_115200 = 2;
    /** Logger length constant */
    protected final int LOGGER_LOGGER_LEN = 522;
    /** This is the raw command to get stuffed and sent to the logger */
    protected byte[] m_byLoggerCmdRaw = new byte[COMMAND_BUFFER_SIZE];
    /** This is the command after it's been bytestuffed, so we can send it to the data logger */
    protected byte[] m_byLoggerCmdStuffed = new byte[COMMAND_BUFFER_SIZE * 2];
    /** Used to store the current serial number */
    protected byte[] m_bySerialNumber;
    /** Used to store the last serial number that was received */
    protected byte[] m_byLastSerialNumber;
    /** Sequence number */
    protected byte m_bySequenceNumber = 0x0C;
    /** 
    This is the inverse of the command that was sent, and is checked 
    against the response by the checkExpectedCommand() method. 
    */
    protected byte m_byExpectedInvCmd;
    /** Error flag, this variable is used to flag errors that may or may not occur */
    protected int m_iLastStatus;
    /** Int that holds the size of the current response */
    protected int m_iReadDataLength;
    /** The name of the comm port that this object handles */
    protected String m_strCommPortName;
    /** Set to true if the communication class is currently open in Flow Control mode. */
    protected boolean m_bFlowControl = false;
    /** Set to 1 for One StopBit, 2 for Two StopBits. */
    protected int m_iStopBits = 2;
    /** Object that handles the Response Data for communication */
    public OResponseData m_objResponseData;
    /** Current baud rate for communication. */
    protected int m_iCurrentBaudRate = DEFAULT_DATA_RATE;
    /** Stat counter, number of retries used by the commands. */
    protected int m_iRetries = 0;
    /** Stat counter, number of commands sent */
    protected int m_iCommands = 0;
    /** Stat counter, number of flushes */
    protected int m_iFlushes = 0;
    /** Current size of the read stream */
    protected int m_iReadSize;


    /**
     * The command is sent once per attempt, then up to blocksPerLogger replies are read. Each
     * reply carries a 256-byte block that is copied into data at the offset in its first 3 bytes.
     * Attempts repeat only while writeBytes writes nothing. Once a write succeeds, the call
     * returns true after the block loop whatever the blocks did, except that a CRC failure, an
     * unexpected command or a preprocessing failure returns false right away. A timed-out or
     * unframed block only sets 2090 or 2088. Which blocks arrived is reported only through
     * messageReceivedFlag.
     */
    public boolean transmitCommandMultiBlock(byte[] command, byte[] data,
            int sendDelay, int readDelay, int retries, int[] changedFlag,
            int blocksPerLogger, boolean[] messageReceivedFlag) 
    {
        int replyLen, i;
        int sdelay = sendDelay;
        int currCDelay = readDelay;
        // i is actually the counter for the retries, used to detect comm failures
        i = 0;

        // Always null out iLastStatus
        m_iLastStatus = 0;

        flush();
        int packetSize = constructCommandString(command);

        // Allow several iterations through this entire method, as that is
        // more efficient than recursively calling back in on itself.
        for(i = 0; i < retries; i++)
        {
            // flush any stale data left from the previous attempt
            if(i > 0 & m_iReadSize > 0)
                flush();

            // increase the read timeout to 1.5 times normal after 1/2 of the retries
            if(i > (retries/2))
            {
                // increase the cdelay, and currcdelay
                currCDelay = (int)(readDelay + (readDelay * 0.50));
                System.out.println("Increase port read timeout to: " + currCDelay);
            }

            // count the retry
            if(i > 0) {
                System.out.println("Retrying Command");
                // changedFlag[0] counts the sends after the first. These happen only when a
                // previous writeBytes returned 0 or less.
                changedFlag[0]++;
            }
            
            // Anything waiting is flushed again right before each send, on top of the flush before
            // the frame was built.
            if(dataAvailable() > 0) flush();
            // Send the command out to the logger
            if((replyLen =  writeBytes(m_byLoggerCmdStuffed, packetSize)) > 0)
            {
                for(int j = 0; j < blocksPerLogger; j++)
                {
                    m_iReadSize = 0;
                    long iCurrentTimeMillis = Calendar.getInstance().getTimeInMillis();

                    // wait at most sdelay msecs for a response
                    long delay_time = iCurrentTimeMillis + sdelay;
                    long data_check_interval = iCurrentTimeMillis + 10;
                    while(Calendar.getInstance().getTimeInMillis() < delay_time)
                    {
                        // create a minimum interval of 10ms before checking for data
                        // it is a busy wait but permits use of shorter comm delay
                        while (Calendar.getInstance().getTimeInMillis() < data_check_interval) {};

                        // it is time to check, see if there is data
                        int available_bytes = dataAvailable();

                        // only read once more than a header's worth of data is waiting
                        if(available_bytes > (LOGGER_HEADER_SIZE))
                        {
                            try {
                                    m_iReadSize = readBytesMultiBlock(m_objResponseData.m_byLoggerData, available_bytes, currCDelay);
                            } catch (Exception e) {
                                m_iReadSize = 0;
                                System.out.println("Error in newReadBytes");
                            }

                            if(m_iReadSize > 0) {
                                // exit the loop and check the data
                                break;
                            }

                        }

                        // a 10 ms busy wait check does not seem to slow the communication
                        // down at all
                        data_check_interval = Calendar.getInstance().getTimeInMillis() + 10;

                    }

                    // if there is data, we need to parse the command out of it
                    if(m_iReadSize > 0)
                    {
                        replyLen = filterCommandResponse(m_objResponseData.m_byLoggerData, m_iReadSize);
                        // if a packet was found, unstuff it, check the CRC, and copy out the block.
                        if(replyLen > 0)
                        {
                            // return the true size of the unstuffed data.
                            m_iReadDataLength = byteUnStuff(replyLen);

                            // Check to see if the received command is the expected command
                            if(checkExpectedCommand())
                            {
                                if(checkCRC(m_objResponseData.m_byLoggerData, m_iReadDataLength))
                                {

                                    try {
                                        m_objResponseData.setResponseLength(preprocResponseData(m_objResponseData.m_byLoggerData, DATA_START_POS, m_iReadDataLength));
                                    }
                                    catch(Exception e) {
                                        m_objResponseData.setResponseLength(0);
                                        flush();
                                        System.out.println("Error in packet");
                                        // invalid packet
                                        m_iLastStatus = 2042;
                                        return false;
                                    }

                                    // the first 3 bytes hold the offset of the block in the data
                                    int srcPos = OLogger.convertToInteger(m_objResponseData.m_byLoggerData, 0, 3);

                                    try {
                                        // Bytes 3..258 of the preprocessed response are the block.
                                        // For example, an offset of 512 fills data[512..767] and
                                        // sets messageReceivedFlag[2]. data must hold srcPos + 256
                                        // bytes. An offset outside data or messageReceivedFlag
                                        // only prints a stack trace, and the flag is set after the
                                        // copy, so a failed copy leaves it false.
                                        System.arraycopy(m_objResponseData.m_byLoggerData, 3, data, srcPos, 256);
                                        messageReceivedFlag[srcPos/256] = true;
                                    }
                                    catch (Exception ae) {
                                        ae.printStackTrace();
                                    }

                                    // the CRC was OK
                                    m_iRetries += i;
                                    // These counters are updated for every good block, so one call
                                    // can add i to m_iRetries several times.
                                    m_iCommands++;
                                    m_iLastStatus = 0;
                                }
                                else
                                {
                                    System.out.println("CRC Check failed");
                                    String packet = OSwingUtilities.byteArrayToString(m_objResponseData.m_byLoggerData, m_iReadSize, 16);
                                    System.out.println("Packet: " + packet);
                                    // CRC check failed
                                    m_iLastStatus = 2080;
                                    return false;
                                }
                            }
                            else
                            {
                                // Index 1 is compared with 0x60 only to choose the log message.
                                // Both branches return 2089.
                                if(m_objResponseData.m_byLoggerData[1] == (byte)0x60)
                                {
                                    System.out.println("Error packet returned");
                                }
                                else
                                {
                                    System.out.println("This packet is a response to a different command");
                                    String packet = OSwingUtilities.byteArrayToString(m_objResponseData.m_byLoggerData,
                                            m_objResponseData.getResponseLength(), 16);
                                    System.out.println("Packet: " + packet);
                                }

                                // unexpected response
                                m_iLastStatus = 2089;
                                return false;
                            }
                        } //if (replyLen > 0) {
                        else
                        {
                            System.out.println("No Packet Found");
                            m_iLastStatus = 2088;
                        }
                    }
                    else
                    {
                        // we timed out waiting for a response
                        System.out.println("Logger did not respond");
                        m_iLastStatus = 2090;
                    }
                } // for(int j = 0; j < blocksPerLogger; j++)

                // This return is reached after the block loop whenever the write succeeded, even
                // if some blocks set 2088 or 2090.
                return true;
            } // if((replyLen =  writeBytes(m_byLoggerCmdStuffed, packetSize)) > 0)
        } // for(i = 0; i < retries; i++)

        // add the number of retries to the member function
        m_iRetries += i;
        m_iCommands++;
        // if no other error was set, the retries ran out
        if(m_iLastStatus == 0)
            m_iLastStatus = 2014;

        // flush the buffer in case there is a lingering byte responded
        flush();
        // if we get here, then we have failed
        return false;

    }

    /**
    * Reads one packet from the port into the buffer, stopping after the first EOF byte.
    * @param cbuf the buffer to read data into
    * @param len the number of bytes to read at first
    * @param accutimeout the read timeout
    * @return the number of bytes read or -1 if EOF or error occurred.
    */
    public int readBytesMultiBlock(byte[] cbuf, int len, int accutimeout) throws Exception {
    	int read;
   
		// reset can return to this point as long as no more than 2000 bytes have been read since
		// the mark.
		this.mark(2000);
		if((read = this.read(cbuf, 0, len)) > -1)
		{
			int found_eof = -1;
			for(int i = 0; i < read; i++) {
				if(cbuf[i] == EOF_VALUE) {
					found_eof = i;
					break;
				}
			}
			// When an EOF arrives before the end of the read, the stream is rewound and only the
			// bytes up to and including the EOF are read again. For example, 300 bytes read with
			// EOF at index 259 become a re-read of 260, and the other 40 bytes stay in the stream
			// for the next block.
			if(found_eof > -1 && found_eof != (read - 1))
			{
				// re-read only up to and including the EOF byte
				this.reset();
				read = this.read(cbuf, 0, found_eof + 1);
				return read;
			}
			else if(found_eof == -1)
			{
				// no EOF yet, wait up to 2 seconds for more data
				long iCurrentTimeMillis = Calendar.getInstance().getTimeInMillis();
				while((dataAvailable() < 1) && (Calendar.getInstance().getTimeInMillis() - iCurrentTimeMillis) < 2000L);
                
				// The busy wait above ends when any byte arrives or after 2000 ms. Whatever is
				// waiting then is appended after the first read, so cbuf must hold read + len
				// bytes, and the EOF search restarts from index 0.
				if((len = dataAvailable()) > 0) {
					read += this.read(cbuf, read, len);
					for(int i = 0; i < read; i++) {
						if(cbuf[i] == EOF_VALUE) {
							found_eof = i;
							break;
						}
					}
					if(found_eof > -1 && found_eof != (read - 1))
					{
						this.reset();
						read = this.read(cbuf, 0, found_eof + 1);
						return read;
					}
				}
			}
		}
  
        // The full count is returned when the EOF is the last byte read or when no EOF was found.
        // If the first read returned -1, that value is returned.
        return read;
    }

}
