/*
 * Declares the commands a U shuttle implementation must provide: reset, clock set and get, and
 * paired read and write commands for memory, pages, a buffer, status and variables. Reads return
 * byte arrays, writes and the clock setter return a boolean, and every method may throw
 * OException.
 */
package RalreVan;

import java.util.Calendar;

public interface IUShuttle {

    public void executeRESETCommand() throws OException;

    public boolean executeCLOCKSETCommand(Calendar calendar) throws OException;

    public Calendar executeCLOCKGETCommand() throws OException;

    public byte[] executeREADCommand() throws OException;

    /**
     * Takes no arguments, so the data to write must reach the implementation by some other route.
     */
    public boolean executeWRITECommand() throws OException;

    public byte[] executeREADPAGECommand() throws OException;

    public byte[] executeREADPAGEFASTCommand() throws OException;

    public boolean executeWRITEPAGECommand() throws OException;

    public byte[] executeREADBUFFERCommand() throws OException;

    public boolean executeWRITEBUFFERCommand() throws OException;

    public byte[] executeSTATUSCommand() throws OException;

    public byte[] executeGETVARIABLESCommand() throws OException;

    public boolean executeSETVARIABLESCommand() throws OException;
}
