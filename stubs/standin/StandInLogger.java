/*
 * Stand-in logger: replaces the physical logger that this machine does not have. One small
 * program that listens on localhost, holds a logger's 64 KiB memory and state, stores what the
 * program writes, adds a reading at every interval while it is logging, and answers from that
 * state:
 *   - USB commands of the two-channel logger of RalreVan/OLoggerUF269.java (no EEPROM), brought
 *     by the PC USB driver stand-in (stubs/RalreVan/PCUSBDriver.java, which describes the wire);
 *   - OSER frames (C0 | 00 | n | cmd... | CRC | FD, byte-stuffed, CRC-16/CCITT-FALSE over the
 *     bytes after C0, as RalreVan/OConnect.java checks) over TCP, and over a pseudo-terminal
 *     when socat links one to the OSER port.
 *
 * Start: java -cp target/classes standin.StandInLogger
 * Settings (system properties): standin.usbPort (54321), standin.oserPort (54322),
 * standin.serial (serial number, 10012345), standin.location (USB location ID, 1),
 * standin.badCrc (true: every OSER reply carries a wrong CRC).
 */
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Vector;

public class StandInLogger
{
	static final int MEMORY_SIZE = 65536;
	static final int STOPPED = 0, LOGGING = 1, DELAYED = 2;
	static final byte BOF = (byte) 0xC0, EOF = (byte) 0xFD, STUFF = (byte) 0x7D;

	// identity
	int m_iPID = 269;
	int m_iVersion = 1;
	int m_iVendorID = 0x0A1B;
	int m_iLocation;
	String m_strSerial;
	String m_strDescription = "Water Temp Logger";
	String m_strVendor = "Example Instruments Inc.";
	String m_strModel = "UF269";

	// memory and logging state
	byte[] m_byMemory = new byte[MEMORY_SIZE];
	int m_iState = STOPPED;
	int m_iInterval = 1;              // seconds
	int m_iDataStart = 0;             // first byte of the logged samples
	long m_lStartMillis;              // time of the first sample
	int m_iSamples = 0;               // samples written to memory
	int m_iHighWater = 0;             // end of what the program wrote
	int m_iChannelMask = 0x03;        // bit 0 temperature, bit 1 battery
	long m_lClockOffset = 0;          // device clock minus this machine's clock, ms
	int m_iReadingTemp, m_iReadingBatt;
	int m_iBlinks = 0;
	boolean m_bBadCRC;

	ServerSocket m_usbServer, m_oserServer;
	Vector<Socket> m_vecSessions = new Vector<Socket>();

	/**
	 * Starts listening on localhost; a port of 0 takes a free one.
	 */
	public StandInLogger(int usbPort, int oserPort, String serial, int location, boolean badCRC) throws IOException
	{
		m_strSerial = serial;
		m_iLocation = location;
		m_bBadCRC = badCRC;
		Arrays.fill(m_byMemory, (byte) 0xFF);
		takeReading();
		InetAddress loopback = InetAddress.getLoopbackAddress();
		m_usbServer = new ServerSocket(usbPort, 5, loopback);
		m_oserServer = new ServerSocket(oserPort, 5, loopback);
		accept(m_usbServer, true);
		accept(m_oserServer, false);
	}

	public int getUSBPort()
	{
		return m_usbServer.getLocalPort();
	}

	public int getOSERPort()
	{
		return m_oserServer.getLocalPort();
	}

	/** Stops listening and drops the open connections, as a logger that is unplugged. */
	public void close() throws IOException
	{
		m_usbServer.close();
		m_oserServer.close();
		for (Socket session : m_vecSessions.toArray(new Socket[0]))
			session.close();
	}

	public static void main(String[] args) throws IOException
	{
		StandInLogger logger = new StandInLogger(Integer.getInteger("standin.usbPort", 54321),
				Integer.getInteger("standin.oserPort", 54322),
				System.getProperty("standin.serial", "10012345"),
				Integer.decode(System.getProperty("standin.location", "1")),
				Boolean.getBoolean("standin.badCrc"));
		System.out.println("Stand-in logger S/N " + logger.m_strSerial + ": USB on localhost:" + logger.getUSBPort()
				+ ", OSER on localhost:" + logger.getOSERPort() + (logger.m_bBadCRC ? ", replies with a wrong CRC" : ""));
	}

	private void accept(final ServerSocket server, final boolean usb)
	{
		Thread acceptor = new Thread(() -> {
			while (!server.isClosed())
			{
				try
				{
					final Socket socket = server.accept();
					m_vecSessions.add(socket);
					Thread session = new Thread(() -> {
						try (Socket s = socket)
						{
							s.setTcpNoDelay(true);
							if (usb)
								serveUSB(s.getInputStream(), s.getOutputStream());
							else
								serveOSER(s.getInputStream(), s.getOutputStream());
						}
						catch (IOException e)
						{
							// the program closed the connection
						}
						m_vecSessions.remove(socket);
					});
					session.setDaemon(true);
					session.start();
				}
				catch (IOException e)
				{
					// server closed
				}
			}
		});
		// the acceptors keep the program running until close()
		acceptor.start();
	}

	//------------------------------------------------------------------------
	// logging state

	/** Device clock, seconds since 1970 */
	synchronized long clockSeconds()
	{
		return (System.currentTimeMillis() + m_lClockOffset) / 1000;
	}

	/** Temperature count (12 bits) the sensor gives at the given device time. */
	static int temperatureAt(long seconds)
	{
		return 2048 + (int) Math.round(300 * Math.sin(seconds / 600.0));
	}

	/** Battery count (8 bits): falls by one every 4096 samples taken. */
	int batteryCount()
	{
		return Math.max(0, 200 - m_iSamples / 4096);
	}

	synchronized void takeReading()
	{
		m_iReadingTemp = temperatureAt(clockSeconds());
		m_iReadingBatt = batteryCount();
	}

	int sampleBits()
	{
		return ((m_iChannelMask & 1) != 0 ? 12 : 0) + ((m_iChannelMask & 2) != 0 ? 8 : 0);
	}

	/** Writes the samples that fell due since the last update into memory. */
	synchronized void update()
	{
		long now = System.currentTimeMillis();
		if (m_iState == DELAYED && now >= m_lStartMillis)
			m_iState = LOGGING;
		if (m_iState != LOGGING || sampleBits() == 0)
			return;

		long due = (now - m_lStartMillis) / (m_iInterval * 1000L) + 1;
		while (m_iSamples < due)
		{
			long bit = (long) m_iDataStart * 8 + (long) m_iSamples * sampleBits();
			if ((bit + sampleBits() + 7) / 8 > MEMORY_SIZE)
			{
				m_iState = STOPPED;          // memory full
				return;
			}
			long seconds = (m_lStartMillis + m_lClockOffset) / 1000 + (long) m_iSamples * m_iInterval;
			if ((m_iChannelMask & 1) != 0)
			{
				putBits(bit, 12, temperatureAt(seconds));
				bit += 12;
			}
			if ((m_iChannelMask & 2) != 0)
				putBits(bit, 8, batteryCount());
			m_iSamples++;
		}
	}

	/** Bit 0 is the most significant bit of byte 0, as RalreVan/OSample.java reads them. */
	private void putBits(long bit, int count, int value)
	{
		for (int i = 0; i < count; i++, bit++)
		{
			int index = (int) (bit / 8), mask = 0x80 >> (bit % 8);
			if (((value >> (count - 1 - i)) & 1) != 0)
				m_byMemory[index] |= mask;
			else
				m_byMemory[index] &= ~mask;
		}
	}

	/** End of the logged data: the first byte after the last sample. */
	synchronized int dataEnd()
	{
		return m_iDataStart + (int) (((long) m_iSamples * sampleBits() + 7) / 8);
	}

	/** Starts a deployment: samples from dataStart on, the first one after the delay. */
	synchronized void launch(int dataStart, int interval, int delay)
	{
		m_iDataStart = dataStart;
		m_iInterval = Math.max(1, interval);
		m_iSamples = 0;
		Arrays.fill(m_byMemory, dataStart, MEMORY_SIZE, (byte) 0xFF);
		m_lStartMillis = System.currentTimeMillis() + delay * 1000L;
		m_iState = delay > 0 ? DELAYED : LOGGING;
	}

	synchronized void stop()
	{
		update();
		m_iState = STOPPED;
	}

	/** Stores the bytes at address; false when they do not fit in memory. */
	synchronized boolean write(int address, byte[] source, int offset, int length)
	{
		if (address < 0 || address + length > MEMORY_SIZE)
			return false;
		System.arraycopy(source, offset, m_byMemory, address, length);
		m_iHighWater = Math.max(m_iHighWater, address + length);
		return true;
	}

	/** Memory from address on; bytes past the end read as 0xFF. */
	synchronized byte[] read(int address, int length)
	{
		update();
		byte[] block = new byte[length];
		Arrays.fill(block, (byte) 0xFF);
		if (address < MEMORY_SIZE)
			System.arraycopy(m_byMemory, address, block, 0, Math.min(length, MEMORY_SIZE - address));
		return block;
	}

	/**
	 * Status: [0] state (0 stopped, 1 logging, 2 waiting for a delayed start), [1-2] interval in
	 * seconds, [3-5] start of data, [6-8] end of data, [9] battery count.
	 */
	synchronized byte[] status()
	{
		update();
		byte[] reply = new byte[10];
		reply[0] = (byte) m_iState;
		putInt(reply, 1, 2, m_iInterval);
		putInt(reply, 3, 3, m_iDataStart);
		putInt(reply, 6, 3, dataEnd());
		reply[9] = (byte) batteryCount();
		return reply;
	}

	/** Current reading: [0-1] temperature count, [2] battery count. */
	synchronized byte[] reading()
	{
		return new byte[] { (byte) (m_iReadingTemp >> 8), (byte) m_iReadingTemp, (byte) m_iReadingBatt };
	}

	static void putInt(byte[] buffer, int offset, int length, long value)
	{
		for (int i = length - 1; i >= 0; i--, value >>= 8)
			buffer[offset + i] = (byte) value;
	}

	static int getInt(byte[] buffer, int offset, int length)
	{
		int value = 0;
		for (int i = 0; i < length; i++)
			value = (value << 8) | (buffer[offset + i] & 0xFF);
		return value;
	}

	//------------------------------------------------------------------------
	// USB

	/**
	 * Answers one USB command (byte 0 group, byte 1 command); null when not supported.
	 */
	synchronized byte[] usbCommand(byte[] cmd)
	{
		// the commands are 8 or 32 bytes; bytes not sent count as 0
		cmd = Arrays.copyOf(cmd, Math.max(cmd.length, 8));
		int group = cmd[0] & 0xFF, sub = cmd.length > 1 ? cmd[1] & 0xFF : 0;
		switch (group)
		{
			case 0x01:
				switch (sub)
				{
					case 0x00: stop(); return new byte[0];                                    // STOPLGR
					case 0x02: blink(); return new byte[0];                                   // BLINK
					case 0x03: return new byte[0];                                            // CONNECT
					case 0x04: return new byte[] { (byte) (m_iPID >> 8), (byte) m_iPID,
							(byte) (m_iVersion >> 8), (byte) m_iVersion };                       // GETTYPE
				}
				break;
			case 0x02:
				switch (sub)
				{
					case 0x00: return reading();                                              // READING
					case 0x01: takeReading(); return reading();                               // NEWREAD
					case 0x02: return status();                                               // STATUS
					case 0x04: return new byte[] { (byte) (m_iChannelMask >> 8), (byte) m_iChannelMask }; // GETCHAN
					case 0x06: { byte[] r = new byte[4]; putInt(r, 0, 4, clockSeconds()); return r; }     // GETSECS
				}
				break;
			case 0x03:
				if (sub == 0x01)                                                          // SETCHAN CH AN
				{
					update();
					m_iChannelMask = getInt(cmd, 2, 2);
					return new byte[0];
				}
				break;
			case 0x04:
				if (sub == 0x00)                                                          // READ AD DR
					return read(getInt(cmd, 2, 2), 64);
				break;
			case 0x05:
				if (sub == 0x00)                                                          // WRITE AD DR DA TA DA TA
					return write(getInt(cmd, 2, 2), cmd, 4, 4) ? new byte[0] : null;
				break;
			case 0x06:                                                                    // LAUNCH DT FP IN TV DE LA AY
				launch(getInt(cmd, 1, 2), getInt(cmd, 3, 2), getInt(cmd, 5, 3));
				return new byte[0];
		}
		return null;
	}

	void blink()
	{
		m_iBlinks++;
		System.out.println("Stand-in logger: LED blink " + m_iBlinks);
	}

	/** One request (op, length, payload) and its reply (status, length, payload) at a time. */
	void serveUSB(InputStream in, OutputStream out) throws IOException
	{
		DataInputStream input = new DataInputStream(in);
		DataOutputStream output = new DataOutputStream(out);
		while (true)
		{
			int op = input.readUnsignedByte();
			byte[] payload = new byte[input.readUnsignedShort()];
			input.readFully(payload);

			byte[] reply;
			if (op == 'I')
			{
				byte[] text = (m_strSerial + "\n" + m_strDescription + "\n" + m_strVendor + "\n" + m_strModel).getBytes(StandardCharsets.UTF_8);
				reply = new byte[10 + text.length];
				putInt(reply, 0, 2, m_iPID);
				putInt(reply, 2, 2, m_iVersion);
				putInt(reply, 4, 2, m_iVendorID);
				putInt(reply, 6, 4, m_iLocation);
				System.arraycopy(text, 0, reply, 10, text.length);
			}
			else
				reply = (op == 'C' && payload.length > 0) ? usbCommand(payload) : null;

			output.writeByte(reply == null ? 1 : 0);
			output.writeShort(reply == null ? 0 : reply.length);
			if (reply != null)
				output.write(reply);
			output.flush();
		}
	}

	//------------------------------------------------------------------------
	// OSER

	/**
	 * Answers one OSER command; null when not supported. Multi-block read is answered in
	 * serveOSER.
	 */
	synchronized byte[] oserCommand(byte[] cmd)
	{
		int n = cmd.length;
		switch (cmd[0] & 0xFF)
		{
			case 0x41:                                                                    // GET_INFO
			{
				byte[] serial = m_strSerial.getBytes(StandardCharsets.US_ASCII);
				byte[] reply = new byte[8 + serial.length];
				putInt(reply, 0, 2, m_iPID);
				putInt(reply, 2, 2, m_iVersion);
				putInt(reply, 4, 4, MEMORY_SIZE);
				System.arraycopy(serial, 0, reply, 8, serial.length);
				return reply;
			}
			case 0x42:                                                                    // WRITE_AT_ADDR AD DR AD DR data
				return (n >= 5 && write(getInt(cmd, 1, 4), cmd, 5, n - 5)) ? new byte[0] : null;
			case 0x44:                                                                    // STOP_LOGGING
				stop();
				return new byte[0];
			case 0x45:                                                                    // READ_AT_ADDR AD DR AD LN
				return n < 5 ? null : read(getInt(cmd, 1, 3), cmd[4] & 0xFF);
			case 0x46:                                                                    // LAUNCH [IN TV]
				launch(m_iHighWater, n >= 3 ? getInt(cmd, 1, 2) : m_iInterval, 0);
				return new byte[0];
			case 0x47:                                                                    // BATTERY
				return new byte[] { (byte) batteryCount() };
			case 0x49:                                                                    // TERMINATE_COMM
				return new byte[0];
			case 0x4B:                                                                    // GET_RTC
			{
				byte[] reply = new byte[4];
				putInt(reply, 0, 4, clockSeconds());
				return reply;
			}
			case 0x4C:                                                                    // SET_RTC TI ME TI ME
				if (n < 5)
					return null;
				m_lClockOffset = (getInt(cmd, 1, 4) & 0xFFFFFFFFL) * 1000 - System.currentTimeMillis();
				return new byte[0];
			case 0x4D:                                                                    // GET_DATAFILE_PTR
			{
				byte[] reply = new byte[3];
				putInt(reply, 0, 3, dataEnd());
				return reply;
			}
			case 0x4F:                                                                    // GET_LOGGER_STATUS
				return status();
			case 0x54:                                                                    // LED_TEST
				blink();
				return new byte[0];
			case 0x5B:                                                                    // TEST_READINGS
				takeReading();
				return reading();
		}
		return null;
	}

	/** Reads frames, answers each good one with exactly one frame (BL frames for 0x5C). */
	void serveOSER(InputStream in, OutputStream out) throws IOException
	{
		byte[] frame = new byte[1024];
		int length = -1;                  // -1: waiting for BOF
		int b;
		while ((b = in.read()) >= 0)
		{
			if ((byte) b == BOF)
				length = 0;
			if (length < 0)
				continue;
			if (length < frame.length)
				frame[length++] = (byte) b;
			if ((byte) b != EOF)
				continue;

			byte[] raw = unstuff(frame, length);
			length = -1;
			// C0 hh n cmd... k1 k2 FD, CRC over everything after C0
			if (raw.length < 7 || crc(raw, 1, raw.length - 4) != getInt(raw, raw.length - 3, 2))
				continue;                 // a bad frame gets no answer
			int n = Math.min(raw[2] & 0xFF, raw.length - 6);
			if (n < 1)
				continue;
			byte[] cmd = Arrays.copyOfRange(raw, 3, 3 + n);

			if ((cmd[0] & 0xFF) == 0x5C && n >= 5)                                       // MBR AD DR AD BL
			{
				int address = getInt(cmd, 1, 3);
				for (int block = 0; block < (cmd[4] & 0xFF); block++)
				{
					byte[] data = new byte[259];
					putInt(data, 0, 3, block * 256);
					System.arraycopy(read(address + block * 256, 256), 0, data, 3, 256);
					byte[] reply = frame(0x00, ~cmd[0], data);
					out.write(reply);
					out.flush();
					// the next block follows when this one would be through a 38400 baud line
					try { Thread.sleep(reply.length * 10 * 1000L / 38400 + 1); } catch (InterruptedException e) { return; }
				}
				continue;
			}

			byte[] data = oserCommand(cmd);
			// an unknown command gets an error packet: header 0x60 and the command not inverted
			out.write(data != null ? frame(0x00, ~cmd[0], data) : frame(0x60, cmd[0], new byte[0]));
			out.flush();
		}
	}

	/** Builds a stuffed reply frame: C0 | header | length | command | data | CRC | FD */
	byte[] frame(int header, int command, byte[] data)
	{
		byte[] raw = new byte[data.length + 6];
		raw[0] = BOF;
		raw[1] = (byte) header;
		raw[2] = (byte) (data.length + 1);
		raw[3] = (byte) command;
		System.arraycopy(data, 0, raw, 4, data.length);
		int crc = crc(raw, 1, data.length + 3) ^ (m_bBadCRC ? 0x5A5A : 0);
		putInt(raw, data.length + 4, 2, crc);

		byte[] stuffed = new byte[raw.length * 2 + 1];
		int j = 0;
		stuffed[j++] = BOF;
		for (int i = 1; i < raw.length; i++)
		{
			if (raw[i] == BOF || raw[i] == EOF || raw[i] == STUFF)
			{
				stuffed[j++] = STUFF;
				stuffed[j++] = (byte) (raw[i] ^ 0x20);
			}
			else
				stuffed[j++] = raw[i];
		}
		stuffed[j++] = EOF;
		return Arrays.copyOf(stuffed, j);
	}

	static byte[] unstuff(byte[] stuffed, int length)
	{
		byte[] raw = new byte[length];
		int j = 0;
		for (int i = 0; i < length; i++)
			raw[j++] = (stuffed[i] == STUFF && i + 1 < length) ? (byte) (stuffed[++i] ^ 0x20) : stuffed[i];
		return Arrays.copyOf(raw, j);
	}

	/** CRC-16/CCITT-FALSE: polynomial 0x1021, initial value 0xFFFF, no reflection, no final XOR. */
	static int crc(byte[] data, int offset, int length)
	{
		int crc = 0xFFFF;
		for (int i = offset; i < offset + length; i++)
		{
			crc ^= (data[i] & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++)
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
		}
		return crc & 0xFFFF;
	}
}
