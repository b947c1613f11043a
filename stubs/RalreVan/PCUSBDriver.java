/*
 * Stand-in for the PC's native USB driver, which is outside code that no package registry
 * serves and this machine has no loggers for. It offers in Java those native calls of
 * RalreVan/MacUSBDriver.java that the PC code makes (not its callbacks into OnsetSystem, as a
 * stub must build without the project's classes), and carries each one to the stand-in logger
 * (stubs/standin/StandInLogger.java) over a TCP socket on this machine. The address is the
 * system property "usb.standin.address" (host:port), by default localhost:54321.
 *
 * Wire format, both ways big-endian: request = op(1) length(2) payload, reply = status(1)
 * length(2) payload. Op 'I' asks for the identity (PID(2) version(2) vendor ID(2) location ID(4)
 * then the lines serial number, description, vendor name, model number); op 'C' carries one
 * command and its reply holds the data the logger answers. Status 0 = done, 1 = command not
 * supported by the logger.
 */
package RalreVan;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

public class PCUSBDriver
{
	/** Status returned when the logger cannot be reached */
	public static final short ERROR_NOT_REACHED = -1;
	/** Status returned when the logger rejects the command */
	public static final short ERROR_NOT_SUPPORTED = -2;

	private String m_strHost;
	private int m_iPort;
	private Socket m_socket;
	private DataInputStream m_input;
	private DataOutputStream m_output;
	private int m_iLogLevel = 0;

	/** The devices found by the last enumeration, in index order (index 1 is element 0) */
	private Vector<String[]> m_vecDevices = new Vector<String[]>();

	private static final int PID = 0, VERSION = 1, VENDOR_ID = 2, LOCATION = 3, SERIAL = 4,
			DESCRIPTION = 5, VENDOR_NAME = 6, MODEL = 7;

	public PCUSBDriver()
	{
		String address = System.getProperty("usb.standin.address", "localhost:54321");
		int colon = address.lastIndexOf(':');
		m_strHost = address.substring(0, colon);
		m_iPort = Integer.parseInt(address.substring(colon + 1));
	}

	/** Connects to the logger with this location ID; 0 when done, negative on failure. */
	public synchronized short open(int locationID)
	{
		String[] identity = identify();
		if (identity == null || Integer.parseInt(identity[LOCATION]) != locationID)
		{
			disconnect();
			return ERROR_NOT_REACHED;
		}
		return 0;
	}

	public synchronized short close(int deviceID)
	{
		disconnect();
		return 0;
	}

	/**
	 * Sends the command and copies up to length bytes of the reply into response.
	 * @return the number of bytes received, or a negative error
	 */
	public short executeCommand(int locationID, byte[] command, byte[] response, short length)
	{
		return transfer(command, response, length);
	}

	/** Same transfer as executeCommand, for the 32-byte commands. */
	public short executeCommand2(int locationID, byte[] command, byte[] response, short length)
	{
		return transfer(command, response, length);
	}

	public String getDescription(short serialNumIn)
	{
		return getField(serialNumIn, DESCRIPTION);
	}

	public String getSerialNumber(short serialNumIn)
	{
		return getField(serialNumIn, SERIAL);
	}

	public int getPID(short serialNumIn)
	{
		String pid = getField(serialNumIn, PID);
		return pid == null ? -1 : Integer.parseInt(pid);
	}

	public int getLocationID(short serialNumIn)
	{
		String location = getField(serialNumIn, LOCATION);
		return location == null ? -1 : Integer.parseInt(location);
	}

	public int getVersionNumber(short serialNumIn)
	{
		String version = getField(serialNumIn, VERSION);
		return version == null ? -1 : Integer.parseInt(version);
	}

	/**
	 * Enumerates the loggers: the stand-in logger at the set address is the one device when it
	 * answers.
	 */
	public synchronized int getDeviceCount()
	{
		String[] identity = identify();
		if (identity == null)
			identity = identify();     // once more on a new connection: the last one may be from a logger since restarted
		m_vecDevices.clear();
		if (identity != null)
			m_vecDevices.add(identity);
		return m_vecDevices.size();
	}

	/** Sets the driver's log level; above 0 every transfer is logged to the console. */
	public void resetLogLevel(int value)
	{
		m_iLogLevel = value;
	}

	private synchronized short transfer(byte[] command, byte[] response, short length)
	{
		byte[] reply = request('C', command);
		if (reply == null)
			return ERROR_NOT_REACHED;
		if (reply[0] != 0)
			return ERROR_NOT_SUPPORTED;

		int count = Math.min(Math.min(reply.length - 1, length), response.length);
		System.arraycopy(reply, 1, response, 0, count);
		if (m_iLogLevel > 0)
			System.out.println("PCUSBDriver: command " + command[0] + "," + command[1] + " received " + count + " bytes");
		return (short) count;
	}

	/** Asks the logger for its identity; null when it does not answer. */
	private String[] identify()
	{
		byte[] reply = request('I', new byte[0]);
		if (reply == null || reply[0] != 0 || reply.length < 11)
			return null;

		String[] lines = new String(reply, 11, reply.length - 11, StandardCharsets.UTF_8).split("\n", -1);
		if (lines.length < 4)
			return null;
		return new String[] {
			String.valueOf(((reply[1] & 0xFF) << 8) | (reply[2] & 0xFF)),
			String.valueOf(((reply[3] & 0xFF) << 8) | (reply[4] & 0xFF)),
			String.valueOf(((reply[5] & 0xFF) << 8) | (reply[6] & 0xFF)),
			String.valueOf(((reply[7] & 0xFF) << 24) | ((reply[8] & 0xFF) << 16) | ((reply[9] & 0xFF) << 8) | (reply[10] & 0xFF)),
			lines[0], lines[1], lines[2], lines[3] };
	}

	/**
	 * One request and its reply over the socket, connecting first if needed.
	 * @return the status byte followed by the payload, or null if the logger was not reached
	 */
	private synchronized byte[] request(char op, byte[] payload)
	{
		try
		{
			if (m_socket == null)
			{
				m_socket = new Socket();
				m_socket.connect(new InetSocketAddress(m_strHost, m_iPort), 2000);
				m_socket.setSoTimeout(5000);
				m_socket.setTcpNoDelay(true);
				m_input = new DataInputStream(m_socket.getInputStream());
				m_output = new DataOutputStream(m_socket.getOutputStream());
			}
			byte[] out = new byte[payload.length + 3];
			out[0] = (byte) op;
			out[1] = (byte) (payload.length >> 8);
			out[2] = (byte) payload.length;
			System.arraycopy(payload, 0, out, 3, payload.length);
			m_output.write(out);
			m_output.flush();

			byte status = m_input.readByte();
			byte[] reply = new byte[m_input.readUnsignedShort() + 1];
			reply[0] = status;
			m_input.readFully(reply, 1, reply.length - 1);
			return reply;
		}
		catch (IOException e)
		{
			if (m_iLogLevel > 0)
				System.out.println("PCUSBDriver: " + m_strHost + ":" + m_iPort + " not reached, " + e);
			disconnect();
			return null;
		}
	}

	private synchronized void disconnect()
	{
		try
		{
			if (m_socket != null)
				m_socket.close();
		}
		catch (IOException e)
		{
			// the socket is dropped either way
		}
		m_socket = null;
	}

	private String[] getEntry(short serialNumIn)
	{
		if (serialNumIn < 1 || serialNumIn > m_vecDevices.size())
			return null;
		return m_vecDevices.get(serialNumIn - 1);
	}

	private String getField(short serialNumIn, int field)
	{
		String[] device = getEntry(serialNumIn);
		return device == null ? null : device[field];
	}
}
