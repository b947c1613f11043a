/*
 * Tests the framing layer of OConnect through an OConnectOSERTCP instance: the CRC appended to and
 * checked on a frame, and the filter that pulls a complete response packet out of a receive
 * buffer. A write and a two-block read are then sent to a StandInLogger over TCP. The shared
 * instance aimed at port 1 is used only for its buffer methods.
 */
package RalreVan;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import Milebex.MilebexFrame;
import standin.StandInLogger;

class OConnectTest
{
    private final OConnect m_objConnect = new OConnectOSERTCP(new OResponseData(), null, "localhost", 1);

    @Test
    void crcIsCcittFalseAndAWrongCrcIsRejected()
    {
        // the standard check value of CRC-16/CCITT-FALSE over "123456789" is 0x29B1
        byte[] frame = new byte[16];
        // 0xC0 opens the frame and is left out of the CRC, so the check value over the nine digits
        // lands in bytes 10 and 11.
        frame[0] = (byte) 0xC0;
        System.arraycopy("123456789".getBytes(), 0, frame, 1, 9);
        // appendCRC returns the new length, 10 plus the two CRC bytes.
        int iLen = m_objConnect.appendCRC(frame, 10);
        assertEquals(12, iLen);
        assertEquals((byte) 0x29, frame[10]);
        assertEquals((byte) 0xB1, frame[11]);

        // 0xFD closes the frame, and checkCRC takes the length including it.
        frame[iLen++] = (byte) 0xFD;
        assertTrue(m_objConnect.checkCRC(frame, iLen));
        // Flipping one bit of a data byte makes the check fail.
        frame[5] ^= 0x01;
        assertFalse(m_objConnect.checkCRC(frame, iLen));
    }

    @Test
    void packetFilterMovesThePacketToTheStartAndNeedsAnEof()
    {
        // Bytes before 0xC0 and after 0xFD are dropped, leaving the five-byte packet C0 00 01 B0
        // FD at the start of the buffer.
        byte[] buffer = { 0x11, 0x22, (byte) 0xC0, 0x00, 0x01, (byte) 0xB0, (byte) 0xFD, 0x33 };
        assertEquals(5, m_objConnect.filterCommandResponse(buffer, buffer.length));
        assertEquals((byte) 0xC0, buffer[0]);
        assertEquals((byte) 0xFD, buffer[4]);

        // With no 0xFD end byte the filter returns 0, meaning no complete packet.
        assertEquals(0, m_objConnect.filterCommandResponse(new byte[] { 0x11, (byte) 0xC0, 0x00, 0x01 }, 4));
    }

    @Test
    void oserWriteAndMultiBlockReadWithTheStandInOverTcp() throws Exception
    {
        StandInLogger logger = new StandInLogger(0, 0, "10012345", 1, false);
        try
        {
            OResponseData objResponse = new OResponseData();
            OConnectOSERTCP conn = new OConnectOSERTCP(objResponse, new OnsetSystem((MilebexFrame) null), "localhost", logger.getOSERPort());

            // WRITE_AT_ADDR 0x00000104 with bytes that have to be stuffed on the wire
            byte[] byData = { (byte) 0xC0, (byte) 0xFD, 0x7D, 0x11 };
            // Command byte 0x42, the big-endian address 0x00000104 in four bytes, then the four
            // data bytes.
            byte[] byWrite = { 0x42, 0, 0, 1, 4, byData[0], byData[1], byData[2], byData[3] };
            assertTrue(conn.simpleTransmitCommand(byWrite, 100, 500, 3));
            // The reply carries the bitwise complement of the command byte at index 3.
            assertEquals((byte) ~0x42, objResponse.m_byLoggerData[3]);

            // MBR of two blocks from 0: the block offsets in the replies are relative to 0
            byte[] byBlocks = new byte[512];
            boolean[] bReceived = new boolean[2];
            // 0x5C with start block 0 and a count of 2; the 512-byte buffer holds two 256-byte
            // blocks, and bReceived marks each block that arrived.
            assertTrue(conn.transmitCommandMultiBlock(new byte[] { 0x5C, 0, 0, 0, 2 }, byBlocks, 5000, 50, 3, new int[1], 2, bReceived));
            assertTrue(bReceived[0] && bReceived[1]);
            // Address 0x104 is 260, so the four written bytes sit at offset 260 of the read.
            assertArrayEquals(byData, Arrays.copyOfRange(byBlocks, 260, 264));
            conn.close();
        }
        finally
        {
            logger.close();
        }
    }
}
