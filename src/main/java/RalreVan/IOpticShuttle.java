package RalreVan;

import java.util.Calendar;

/**
 * Interface implemeted by all Optic Shuttles
 *
 */
public interface IOpticShuttle {

    /**
     * Executes the NEWREAD cmd, the main data accesser used by Optic Shuttles
     *
     * @return The data returned by the command
     */
    byte[] executeNEWREADCommand() throws OException;

    /**
     * Executes the READ cmd, the default (old) data accesser used by Optic Shuttles
     *
     * @param stratOffset The address in the logger memory to begin the read
     * @param nBytes      The number of bytes to read
     * @return False on failure, otherwise True
     * @throws OException Thrown by called methods
     */

    boolean executeREADCommand(int stratOffset, int nBytes) throws OException;

    /**
     * Executes the READPAGE command, used by Optic Shuttles (and RS232 Devices)
     * in an attempt to accelerate the dumping of Logger Memory
     *
     * @param startPage The first page to be read
     * @param nPages    The number of pages to read
     * @return False on failure, True otherwise
     * @throws OException Thrown by called methods
     */
    boolean executeREADPAGECommand(byte startPage, short nPages) throws OException;

    /**
     * Unlike executeCLOCKGETCommand, this declares no OException, so it cannot report a
     * communication failure by throwing.
     */
    Calendar getShuttleClock();

    long executeREADFLGSCommand(byte flagIndex) throws OException;

    /**
     * The bank commands identify the bank by a single signed byte. No range is set at this level.
     */
    boolean executeSELCTBANKCommand(byte bankNum) throws OException;

    byte executeGETSELCTCommand() throws OException;

    boolean executeDELSELCTCommand(byte bankNum) throws OException;

    boolean executeDELALLBANKSCommand() throws OException;

    boolean executeSETBANKRDCommand(byte bankNum) throws OException;

    boolean executeCLOCKSETCommand(Calendar toSet) throws OException;

    Calendar executeCLOCKGETCommand() throws OException;


}
