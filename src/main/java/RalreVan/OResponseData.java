/*
 * Holds a byte buffer for logger response data together with a command byte, a response length and
 * a current index. Both constructors allocate the buffer, record its size, and reset the command
 * byte, response length and index to zero.
 */
package RalreVan;

public class OResponseData
{
	// class constructor
    public OResponseData()
    {  
    	// The default buffer is 512 bytes, and bufferLength is set to match.
    	m_byLoggerData = new byte[512];
    	setBufferLength(512);
    	setResponseLength(0);
		setCommandByte((byte)0x00);
    	setCurrentIndex(0);
    }  
    public OResponseData(int iBufferLength)
    {  
    	// At construction bufferLength equals the array size. Calling setBufferLength later
    	// changes only the recorded number, not the array.
    	m_byLoggerData = new byte[iBufferLength];
    	setBufferLength(iBufferLength);
    	setResponseLength(0);
		setCommandByte((byte)0x00);
    	setCurrentIndex(0);
    }  

    public byte[] getLoggerData()
    {
    	return m_byLoggerData;
    }

    public byte getCommandByte()
    {
    	return this.commandByte;
    }

    public int getResponseLength()
    {
    	return this.responseLength;
    }

	public void setCommandByte(byte b)
	{
		this.commandByte = b;
	}
	
	public void setResponseLength(int i)
	{
		this.responseLength = i;
	}

    public int getCurrentIndex()
    {
    	return this.currentIndex;
    }
    
    public void setCurrentIndex(int i)
    {
    	this.currentIndex = i;
    }
    
    public int getBufferLength()
    {
    	return bufferLength;
    }
    public void setBufferLength(int iBufferLength)
    {
    	this.bufferLength = iBufferLength;
    }
    
    private byte commandByte;
    public byte[] m_byLoggerData;
	private int responseLength; 
	private int currentIndex;
	private int bufferLength;
}
