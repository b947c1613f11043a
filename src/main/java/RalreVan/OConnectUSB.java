package RalreVan;

/**
 This abstract class is the basic definition of a USB connection to a logger. The driver does
 the framing, so each command is written and its response read in one driver call; the
 serial-style open, readBytes and writeBytes are not used.
 */
public abstract class OConnectUSB extends OConnect
{
    /** The device this connection talks to */
    public ODevice m_objDevice;
    /** Stat counter, number of flushes */
    protected int m_iFlushes = 0;
    /** Status of the last failed command, from OMessageLibrary */
    protected int m_iLastStatus = 0;
    /** Severity of the last failed command */
    protected int m_iStatusSeverity = 0;

    public OConnectUSB()
    {
        super();
    }

    /**
    Opens the device through the driver interface of OnsetSystem and marks it open.
    @return true if the driver opened the device
    */
    public boolean open()
    {
        short sResult = m_objMyOnset.getDriverInterface().open(m_objDevice.getDeviceHandle());
        if(sResult < 0)
        {
            m_objMyOnset.writeLoggingMessage("OConnectUSB: open failed, error = " + Integer.toHexString(sResult));
            return false;
        }
        m_objDevice.setOpen(true);
        return true;
    }

    /**
    The console passes the number of tries as a short; this is the same as the
    (int numTries, short bytesToGet) variant.
    */
    public boolean transmitCommand(byte[] data, byte[] response, short sTries, short sBytesToGet)
    {
        return transmitCommand(data, response, (int) sTries, sBytesToGet);
    }

    /** Sets the first iLength bytes of the buffer to zero. */
    public void nullOutBuffer(byte[] byBuffer, int iLength)
    {
        for(int i = 0; i < iLength; i++)
            byBuffer[i] = 0;
    }

    /** Clears the results of the last command, so the connection can be used again. */
    public void prepareForReuse()
    {
        setReadDataLength(0);
        setLastStatus(0);
        setStatusSeverity(0);
    }

    /** Simple getter / setter, the number of bytes the last command received */
    public int getReadDataLength()
    {
        return m_iDataSize;
    }

    /** Simple getter / setter */
    public void setReadDataLength(int iLength)
    {
        m_iDataSize = iLength;
    }

    /** Simple getter / setter */
    public int getLastStatus()
    {
        return m_iLastStatus;
    }

    /** Simple getter / setter */
    public void setLastStatus(int iStatus)
    {
        m_iLastStatus = iStatus;
    }

    /** Simple getter / setter */
    public int getStatusSeverity()
    {
        return m_iStatusSeverity;
    }

    /** Simple getter / setter */
    public void setStatusSeverity(int iSeverity)
    {
        m_iStatusSeverity = iSeverity;
    }
}
