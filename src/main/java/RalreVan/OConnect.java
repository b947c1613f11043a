package RalreVan;

/**
 This abstract class is the basic definition of a connection to a physical logger. It holds
 the OnsetSystem that owns the connection, the OSER packet helpers (packet filter and CRC) and
 the transport methods every connection implements.
 */
public abstract class OConnect
{
    /** The system object, used for logging and for registering the active connection */
    public OnsetSystem m_objMyOnset;

    /** Number of data bytes received by the last command */
    protected int m_iDataSize = 0;

    /** Beginning of frame character */
    private static final byte BOF = (byte) 0xC0;
    /** End of frame character */
    private static final byte EOF = (byte) 0xFD;

    public OConnect()
    {
    }

    /** This method closes the connection. */
    public abstract void close();

    /** Sends a command and reads the response in one transfer, response length first. */
    public abstract boolean transmitCommand(byte[] byCommand, byte[] byResponse, short sResponseLength, int iAttempts);

    /** Sends a command and reads the response in one transfer, number of tries first. */
    public abstract boolean transmitCommand(byte[] byCommand, byte[] byResponse, int iTries, short sBytesToGet);

    /** @return the number of data bytes received by the last command */
    public int getDataSize()
    {
        return m_iDataSize;
    }

    /**
    This method finds one packet in the bytes read from the port. Anything ahead of the first
    BOF byte is dropped, so the packet starts at index 0, and the packet ends at the first EOF
    byte after it.
    @param byBuffer the bytes read from the port
    @param iReadLen the number of bytes read
    @return the stuffed length of the packet, BOF and EOF included, or 0 if there is no packet
    */
    public int filterCommandResponse(byte[] byBuffer, int iReadLen)
    {
        int iStart, iEnd;

        for(iStart = 0; iStart < iReadLen; iStart++)
            if(byBuffer[iStart] == BOF)
                break;

        for(iEnd = iStart + 1; iEnd < iReadLen; iEnd++)
            if(byBuffer[iEnd] == EOF)
                break;

        // no BOF, or no EOF after it
        if(iEnd >= iReadLen)
            return 0;

        // move the packet to the start of the buffer
        if(iStart > 0)
            System.arraycopy(byBuffer, iStart, byBuffer, 0, iEnd - iStart + 1);

        return (iEnd - iStart + 1);
    }

    /**
    This method computes the CRC of raw[1..iPos) (everything after the BOF byte) and writes it,
    high byte first, at iPos.
    @param byRaw the unstuffed frame, BOF at index 0
    @param iPos the index after the last byte of the frame
    @return the length of the frame with the 2 CRC bytes
    */
    public int appendCRC(byte[] byRaw, int iPos)
    {
        int iCRC = calculateCRC(byRaw, 1, iPos - 1);
        byRaw[iPos++] = (byte) (iCRC >> 8);
        byRaw[iPos++] = (byte) iCRC;
        return iPos;
    }

    /**
    This method checks the CRC of an unstuffed frame: BOF at index 0, the CRC in the two bytes
    ahead of the EOF byte at iLen - 1.
    @param byFrame the unstuffed frame
    @param iLen the length of the frame, EOF included
    @return true if the CRC matches
    */
    public boolean checkCRC(byte[] byFrame, int iLen)
    {
        // BOF, the CRC and EOF take 4 bytes
        if(iLen < 4)
            return false;

        int iCRC = calculateCRC(byFrame, 1, iLen - 4);
        return (byFrame[iLen - 3] == (byte) (iCRC >> 8)) && (byFrame[iLen - 2] == (byte) iCRC);
    }

    /**
    CRC-16/CCITT-FALSE: polynomial 0x1021, initial value 0xFFFF, no reflection, no final XOR.
    @return the 16 bit CRC of iLen bytes starting at iOffset
    */
    private static int calculateCRC(byte[] byData, int iOffset, int iLen)
    {
        int iCRC = 0xFFFF;

        for(int i = iOffset; i < iOffset + iLen; i++)
        {
            iCRC ^= (byData[i] & 0xFF) << 8;
            for(int j = 0; j < 8; j++)
                iCRC = ((iCRC & 0x8000) != 0) ? ((iCRC << 1) ^ 0x1021) : (iCRC << 1);
            iCRC &= 0xFFFF;
        }
        return iCRC;
    }
}
