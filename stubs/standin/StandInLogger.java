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
 * A line "press" on its standard input presses the button of a logger launched to wait for it.
 * Settings (system properties): standin.usbPort (54321), standin.oserPort (54322),
 * standin.serial (serial number, 10012345), standin.location (USB location ID, 1),
 * standin.badCrc (true: every OSER reply carries a wrong CRC), standin.pid (the USB model: 269,
 * the pressure logger 267/268/270 with a calibration EEPROM, the temperature/RH logger 275/285,
 * the logger with alarms 291, the event and state logger 290, the accelerometer 340,
 * or the shuttles 512/516 holding two readouts; 512 also takes a firmware image, see
 * RalreVan/OLoggerUF512.java), or 22, the station over OSER with three smart sensors (see
 * RalreVan/OLoggerOSER.java).
 */
package standin;

import java.io.ByteArrayOutputStream;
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
	static final int STOPPED = 0, LOGGING = 1, DELAYED = 2, TRIGGER = 3;
	static final byte BOF = (byte) 0xC0, EOF = (byte) 0xFD, STUFF = (byte) 0x7D;

	// identity
	int m_iPID = Integer.getInteger("standin.pid", 269);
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
	int[] m_iBits = { 12, 8 };        // bits of each channel in sample order
	int m_iSampleChannels = 2;        // the first channels, which the samples hold; the others only read
	long m_lEventBits = 0;            // bits of the events logged between the samples (290)

	// pressure models: the calibration EEPROM (see RalreVan/OEEPROM.java)
	byte[] m_byEEPROM = new byte[256];
	// shuttles: 512 data memory (page 0 the file table) with a page buffer and program memory;
	// 516 banks of 64 KiB, one selected
	byte[] m_byShuttle, m_byPageBuffer = new byte[512], m_byProgram;
	byte[][] m_byBanks;
	int m_iBank, m_iResets;
	long m_lClockOffset = 0;          // device clock minus this machine's clock, ms
	int[] m_iReadings;                // current reading of each channel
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
		initModel();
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
		// a line "press" on standard input presses the logger's button
		java.io.BufferedReader input = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
		for (String line; (line = input.readLine()) != null; )
			if (line.trim().equals("press"))
				logger.press();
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

	/** Battery count (8 bits): rises by one every 4096 samples taken, as the voltage falls. */
	int batteryCount()
	{
		// a fresh battery reads 116 (1.64 * 256 / (raw + 0.5) = 3.6 V); the count rises as it drains
		return Math.min(255, 116 + m_iSamples / 4096);
	}

	/** RH count (12 bits) the sensor gives at the given device time: about 35 to 50 %. */
	static int humidityAt(long seconds)
	{
		return 1200 + (int) Math.round(150 * Math.sin(seconds / 900.0));
	}

	synchronized void takeReading()
	{
		m_iReadings = new int[m_iBits.length];
		for (int i = 0; i < m_iBits.length; i++)
			m_iReadings[i] = channelValue(i, clockSeconds());
	}

	int sampleBits()
	{
		int bits = 0;
		for (int i = 0; i < m_iSampleChannels; i++)
			bits += (m_iChannelMask & (1 << i)) != 0 ? m_iBits[i] : 0;
		return bits;
	}

	/**
	 * Raw value of channel i at the given device time; 269: temperature, battery; 275/285:
	 * temperature, RH, battery; 266 family: pressure, temperature, battery.
	 */
	int channelValue(int i, long seconds)
	{
		if (m_iPID == 22)
			return stationValue(i, seconds);
		if (m_iPID == 291)
			return i == 0 ? temperatureAt(seconds) >> 2 : batteryCount();
		if (m_iPID == 290)     // input, battery, events since the last second, state (0 open, 1 closed)
			return i == 0 ? 2048 + (int) Math.round(1000 * Math.sin(seconds / 60.0)) : i == 1 ? batteryCount()
			       : i == 2 ? (seconds % 3 == 0 ? 1 : 0) : (int) (seconds / 5 % 2);
		if (m_iPID == 340)     // X, Y, Z (128 is 0 g, 43 counts 1 g) turning through a circle and rocking, battery
			return i == 3 ? batteryCount() : 128 + (int) Math.round(i == 0 ? 43 * Math.sin(seconds / 5.0) : i == 2 ? 43 * Math.cos(seconds / 5.0) : 20 * Math.sin(seconds / 9.0));
		if (m_iBits.length == 2)
			return i == 0 ? temperatureAt(seconds) : batteryCount();
		if (m_iPID == 275 || m_iPID == 285)
			return i == 0 ? temperatureAt(seconds) : i == 1 ? humidityAt(seconds) : batteryCount();
		return i == 0 ? 8000 + (int) Math.round(400 * Math.sin(seconds / 300.0)) : i == 1 ? temperatureAt(seconds) >> 2 : batteryCount();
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
			long bit = (long) m_iDataStart * 8 + (long) m_iSamples * sampleBits() + m_lEventBits;
			if (m_bWrap)                     // a station that wraps writes over the oldest sample
				bit = (long) m_iDataStart * 8 + m_iSamples % ((MEMORY_SIZE - m_iDataStart) * 8L / sampleBits()) * sampleBits();
			if ((bit + sampleBits() + 7) / 8 > MEMORY_SIZE)
			{
				m_iState = STOPPED;          // memory full
				return;
			}
			long seconds = (m_lStartMillis + m_lClockOffset) / 1000 + (long) m_iSamples * m_iInterval;
			for (int i = 0; i < m_iSampleChannels; i++)
				if ((m_iChannelMask & (1 << i)) != 0)
				{
					putBits(m_byMemory, bit, m_iBits[i], channelValue(i, seconds));
					bit += m_iBits[i];
				}
			m_iSamples++;
			if (m_iPID == 290)
				logEvents(bit, seconds);
		}
	}

	/** Bit 0 is the most significant bit of byte 0, as RalreVan/OSample.java reads them. */
	static void putBits(byte[] memory, long bit, int count, int value)
	{
		for (int i = 0; i < count; i++, bit++)
		{
			int index = (int) (bit / 8), mask = 0x80 >> (bit % 8);
			if (((value >> (count - 1 - i)) & 1) != 0)
				memory[index] |= mask;
			else
				memory[index] &= ~mask;
		}
	}

	//------------------------------------------------------------------------
	// models other than 269

	void initModel()
	{
		m_strModel = "UF" + m_iPID;
		if (m_iPID == 267 || m_iPID == 268 || m_iPID == 270)
		{
			m_strDescription = "Water Level Logger";
			m_iBits = new int[] { 14, 10, 8 };
			m_iChannelMask = 0x07;
			m_iSampleChannels = m_iBits.length;
			// calibrated 2024-03-01 12:00 GMT, crystal -12, psi = 0.5 + 0.002 * raw pressure
			Arrays.fill(m_byEEPROM, (byte) 0xFF);
			putInt(m_byEEPROM, 0, 4, 1709294400L);
			putInt(m_byEEPROM, 4, 2, -12);
			m_byEEPROM[6] = 6;
			float[] coefficients = { 0.5f, 0f, 0.002f, 0f, 0f, 0f };
			for (int i = 0; i < 6; i++)
				putInt(m_byEEPROM, 7 + 4 * i, 4, Float.floatToIntBits(coefficients[i]));
			m_byEEPROM[31] = 0;
		}
		else if (m_iPID == 275 || m_iPID == 285)
		{
			m_strDescription = "Temp/RH Logger";
			m_iBits = new int[] { 12, 12, 8 };
			m_iChannelMask = 0x07;
			m_iSampleChannels = m_iBits.length;
		}
		else if (m_iPID == 22)
			initStation();
		else if (m_iPID == 291 || m_iPID == 290 || m_iPID == 340)
		{
			m_strDescription = m_iPID == 291 ? "Temp Logger with Alarms" : m_iPID == 290 ? "Event Logger" : "G Force Logger";
			m_iBits = m_iPID == 291 ? new int[] { 10, 8 } : m_iPID == 290 ? new int[] { 12, 8, 8, 8 } : new int[] { 8, 8, 8, 8 };
			m_iSampleChannels = m_iPID == 290 ? 2 : m_iBits.length;
			m_iChannelMask = (1 << m_iBits.length) - 1;
		}
		else if (m_iPID == 512 || m_iPID == 516)
		{
			m_strDescription = m_iPID == 512 ? "USB Shuttle" : "Optic Shuttle";
			byte[][] readouts = { shuttleReadout("Stream A", 1700000000L, 300), shuttleReadout("Stream B", 1700100000L, 500) };
			m_byShuttle = new byte[1048576];
			Arrays.fill(m_byShuttle, (byte) 0xFF);
			m_byProgram = new byte[65536];
			Arrays.fill(m_byProgram, (byte) 0xFF);
			m_byBanks = new byte[64][0];
			// file table: programming code, count, then address and length of each file
			putInt(m_byShuttle, 0, 4, 0x5A5A5A5A);
			putInt(m_byShuttle, 4, 2, readouts.length);
			for (int i = 0, address = 512; i < readouts.length; address += (readouts[i].length + 511) / 512 * 512, i++)
			{
				putInt(m_byShuttle, 8 + 8 * i, 4, address);
				putInt(m_byShuttle, 12 + 8 * i, 4, readouts[i].length);
				System.arraycopy(readouts[i], 0, m_byShuttle, address, readouts[i].length);
				m_byBanks[i] = readouts[i];
			}
		}
	}

	/**
	 * A readout of a 269 logger as a shuttle holds it: header tags (as RalreVan/OLoggerUSB.java
	 * reads them), then the given number of 12-bit temperature samples at a 60 s interval.
	 */
	static byte[] shuttleReadout(String description, long launchSeconds, int samples)
	{
		java.io.ByteArrayOutputStream header = new java.io.ByteArrayOutputStream();
		tag(header, 0x8801, 2, 269);
		tag(header, 0x8803, "20012345".getBytes(StandardCharsets.ISO_8859_1));
		tag(header, 0x8808, description.getBytes(StandardCharsets.ISO_8859_1));
		tag(header, 0x8809, 4, launchSeconds);
		tag(header, 0x880A, 4, 0);
		tag(header, 0x880F, 4, 60);
		tag(header, 0x8810, 4, 0);
		tag(header, 0x8815, 1, 1);
		for (int channel = 0; channel < 2; channel++)
		{
			tag(header, 0x8816, 0, 0);
			tag(header, 0x8888, 0, 0);
			tag(header, 0x880B, 1, channel == 0 ? 1 : 0);
			tag(header, 0x880C, 1, 1);
			tag(header, 0x8811, 0, 0);
		}
		tag(header, 0x8800, 0, 0);
		byte[] image = Arrays.copyOf(header.toByteArray(), header.size() + (samples * 12 + 7) / 8);
		for (int i = 0; i < samples; i++)
			putBits(image, header.size() * 8L + i * 12L, 12, temperatureAt(launchSeconds + 60L * i));
		return image;
	}

	static void tag(java.io.ByteArrayOutputStream out, int id, int size, long value)
	{
		byte[] data = new byte[size];
		putInt(data, 0, size, value);
		tag(out, id, data);
	}

	static void tag(java.io.ByteArrayOutputStream out, int id, byte[] data)
	{
		out.write(id >> 8);
		out.write(id);
		out.write(data.length);
		out.write(data, 0, data.length);
	}

	/** Length bytes of source at address, 0xFF past its end. */
	static byte[] slice(byte[] source, int address, int length)
	{
		byte[] block = new byte[length];
		Arrays.fill(block, (byte) 0xFF);
		if (address >= 0 && address < source.length)
			System.arraycopy(source, address, block, 0, Math.min(length, source.length - address));
		return block;
	}

	/** Shuttle commands (groups 09, 0A, 0B, and RESET 01 06); null when not one. */
	byte[] shuttleCommand(int group, int sub, byte[] cmd)
	{
		int address = getInt(cmd, 2, 4);
		if (group == 0x09 && m_iPID == 512 && address >= 0 && address + 512 <= m_byShuttle.length)
			switch (sub)
			{
				case 0x00: return slice(m_byShuttle, address, 512);                                    // DTF_PAGE_READ_FAST
				case 0x01: m_byPageBuffer = slice(m_byShuttle, address, 512); return new byte[0];      // DTF_PAGE_READ
				case 0x02: System.arraycopy(m_byPageBuffer, 0, m_byShuttle, address, 512); return new byte[0]; // DTF_PAGE_WRITE
				case 0x03: if (address + 512 > m_byProgram.length) return null;
					m_byPageBuffer = slice(m_byProgram, address, 512); return new byte[0];              // EEPROM_PAGE_READ
				case 0x04: if (address + 512 > m_byProgram.length) return null;
					System.arraycopy(m_byPageBuffer, 0, m_byProgram, address, 512); return new byte[0]; // EEPROM_PAGE_WRITE
				case 0x05: return m_byPageBuffer.clone();                                              // BUFFER_READ
			}
		if (group == 0x0A && sub == 0x00 && m_iPID == 512)                                         // BUFFER_WRITE OF FS NN data
		{
			int offset = getInt(cmd, 2, 2), count = cmd[4] & 0xFF;
			if (count > 26 || offset + count > 512 || cmd.length < 5 + count)
				return null;
			System.arraycopy(cmd, 5, m_byPageBuffer, offset, count);
			return new byte[0];
		}
		if (group == 0x01 && sub == 0x06 && m_iPID == 512)                                         // RESET
		{
			m_iResets++;
			System.out.println("Stand-in shuttle: reset " + m_iResets);
			return new byte[0];
		}
		if (group == 0x0B && sub == 0x00 && m_iPID == 516)                                         // SELCTBANK BK
		{
			m_iBank = (cmd[2] & 0xFF) % 64;
			byte[] reply = new byte[4];
			putInt(reply, 0, 4, m_byBanks[m_iBank].length);
			return reply;
		}
		return null;
	}

	/**
	 * End of the logged data: the first byte after the last sample; for the event logger after
	 * the erased (0xFF) bytes that end its data as an end-of-file event.
	 */
	synchronized int dataEnd()
	{
		return m_iDataStart + (int) (((long) m_iSamples * sampleBits() + m_lEventBits + 7) / 8) + (m_iPID == 290 ? 2 : 0);
	}

	/**
	 * The event logger's events at a sample, after it: an event every third second (type 7) and
	 * the state line opening (8) or closing (9) every fifth. Each is the flag (as many ones as the
	 * first channel's bits), the type, a length of 2 nibbles and the 0 s since the sample.
	 */
	void logEvents(long bit, long seconds)
	{
		int[] types = { (m_iChannelMask & 4) != 0 && seconds % 3 == 0 ? 7 : -1,
				(m_iChannelMask & 8) != 0 && seconds % 5 == 0 ? 8 + channelValue(3, seconds) : -1 };
		int flag = m_iBits[(m_iChannelMask & 1) != 0 ? 0 : 1];
		for (int type : types)
			if (type >= 0 && (bit + flag + 16 + 7) / 8 < MEMORY_SIZE)
			{
				putBits(m_byMemory, bit, flag, (1 << flag) - 1);
				putBits(m_byMemory, bit + flag, 16, (type << 12) | (2 << 8));
				bit += flag + 16;
				m_lEventBits += flag + 16;
			}
	}

	/** Starts a deployment: samples from dataStart on, the first one after the delay. */
	synchronized void launch(int dataStart, int interval, int delay)
	{
		m_iDataStart = dataStart;
		m_iInterval = Math.max(1, interval);
		m_iSamples = 0;
		m_lEventBits = 0;
		Arrays.fill(m_byMemory, dataStart, MEMORY_SIZE, (byte) 0xFF);
		m_lStartMillis = System.currentTimeMillis() + delay * 1000L;
		m_iState = delay == 0xFFFFFF ? TRIGGER : delay > 0 ? DELAYED : LOGGING;
	}

	/**
	 * The button: a launch waiting for it starts logging at the next whole second from the
	 * header's launch time, and the seconds to that go into the header's delay tag (0x8810).
	 */
	public synchronized void press()
	{
		if (m_iState != TRIGGER)
			return;
		int launch = 0, delayTag = -1;
		for (int i = 0; i + 3 <= m_iDataStart && (m_byMemory[i] & 0xFF) == 0x88; i += 3 + (m_byMemory[i + 2] & 0xFF))
		{
			if (getInt(m_byMemory, i, 2) == 0x8809)
				launch = getInt(m_byMemory, i + 3, 4);
			if (getInt(m_byMemory, i, 2) == 0x8810)
				delayTag = i + 3;
		}
		long now = System.currentTimeMillis();
		int delay = (int) Math.max(0, (now - launch * 1000L + 999) / 1000);
		if (delayTag >= 0)
			putInt(m_byMemory, delayTag, 4, delay);
		m_lStartMillis = delayTag >= 0 ? launch * 1000L + delay * 1000L : now;
		m_iState = LOGGING;
		System.out.println("Stand-in logger: button pressed, logging from " + new java.util.Date(m_lStartMillis));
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
	 * Status: [0] state (0 stopped, 1 logging, 2 waiting for a delayed start, 3 for the button), [1-2] interval in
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

	/** Current reading: each channel's count in (bits + 7) / 8 bytes, high byte first, in channel order. */
	synchronized byte[] reading()
	{
		java.io.ByteArrayOutputStream reply = new java.io.ByteArrayOutputStream();
		for (int i = 0; i < m_iBits.length; i++)
			for (int b = (m_iBits[i] + 7) / 8 - 1; b >= 0; b--)
				reply.write(m_iReadings[i] >> (8 * b));
		return reply.toByteArray();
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
				if (sub == 0x00 && m_iPID == 516)                                         // READ AD DR of the selected bank
					return slice(m_byBanks[m_iBank], getInt(cmd, 2, 2), 64);
				if (sub == 0x00)                                                          // READ AD DR
					return read(getInt(cmd, 2, 2), 64);
				if (sub == 0x01)                                                          // EEREAD AD DR
					return slice(m_byEEPROM, getInt(cmd, 2, 2), 64);
				break;
			case 0x05:
				if (sub == 0x00)                                                          // WRITE AD DR DA TA DA TA
					return write(getInt(cmd, 2, 2), cmd, 4, 4) ? new byte[0] : null;
				if (sub == 0x02 && getInt(cmd, 2, 2) + 4 <= m_byEEPROM.length)             // EEWRITE AD DR DA TA DA TA
				{
					System.arraycopy(cmd, 4, m_byEEPROM, getInt(cmd, 2, 2), 4);
					return new byte[0];
				}
				break;
			case 0x06:                                                                    // LAUNCH DT FP IN TV DE LA AY
				launch(getInt(cmd, 1, 2), getInt(cmd, 3, 2), getInt(cmd, 5, 3));
				return new byte[0];
		}
		return shuttleCommand(group, sub, cmd);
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
	// station (standin.pid 22): smart sensors on a sensor bus, described as
	// RalreVan/OLoggerOSER.java reads them (sensor header, 64 byte channel records)

	String[][] m_strSensors;          // per sensor: part number, serial number, description
	int[] m_iSlots;
	byte[][][] m_byRecords;           // per sensor and channel: the channel record
	int[] m_iLogged;                  // sensor * 16 + channel of each logged channel, -1 the battery
	boolean m_bWrap, m_bExcitation;

	void initStation()
	{
		m_strDescription = "Weather Station";
		m_strModel = "SF22";
		m_iBits = new int[0];
		m_iChannelMask = 0;
		m_strSensors = new String[][] { { "THS-1", m_strSerial + "-1", "Temp/RH Sensor" }, { "SRS-2", m_strSerial + "-2", "Solar Radiation Sensor" },
				{ "FLX-3", m_strSerial + "-3", "Voltage/Current Input" } };
		m_iSlots = new int[] { 1, 2, 3 };
		// flags: 1 enabled, 2 configurable; the input module reads 0 to 2.5 V of its 5 V range
		m_byRecords = new byte[][][] { { record(0, 1, 0, 1, 12, "Temperature", "\u00b0C", -40, 75), record(1, 0, 0, 1, 12, "RH", "%", 0, 100) },
				{ record(0, 2, 0, 1, 12, "Solar Radiation", "W/m2", 0, 1280) }, { record(0, 0, 1, 3, 12, "Voltage", "V", 0, 2.5f) } };
		putInt(m_byRecords[2][0], 32, 4, Float.floatToIntBits(2.5f));
		putInt(m_byRecords[2][0], 38, 2, 2048);
	}

	/** A channel record: linear (pre-converter 2, or 4 for a module) from low to high. */
	static byte[] record(int channel, int type, int module, int flags, int bits, String property, String units, float low, float high)
	{
		byte[] r = new byte[64];
		r[0] = (byte) channel;
		r[1] = (byte) type;
		r[2] = (byte) module;
		r[3] = (byte) flags;
		r[4] = (byte) bits;
		r[5] = (byte) (module == 0 ? 2 : 4);
		r[6] = 1;
		putInt(r, 8, 4, Float.floatToIntBits(low));
		putInt(r, 12, 4, Float.floatToIntBits(high));
		putInt(r, 16, 4, Float.floatToIntBits(low));
		putInt(r, 20, 4, Float.floatToIntBits(high));
		r[27] = (byte) 255;
		byte[] text = property.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(text, 0, r, 40, Math.min(16, text.length));
		text = units.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(text, 0, r, 56, Math.min(8, text.length));
		return r;
	}

	int stationBattery()
	{
		return Math.max(0, 56 - m_iSamples / 4096);
	}

	/** Count of channel c of sensor s at the given time: between its raw bounds (full scale if none). */
	int sensorValue(int s, int c, long seconds)
	{
		byte[] r = m_byRecords[s][c];
		if (r[1] == 1)
			return temperatureAt(seconds);
		int low = getInt(r, 36, 2), high = getInt(r, 38, 2);
		if (high <= low)
		{
			low = 0;
			high = (1 << r[4]) - 1;
		}
		return low + (int) Math.round((high - low) * (0.5 + 0.3 * Math.sin(seconds / (300.0 + 100 * s + 50 * c))));
	}

	int stationValue(int i, long seconds)
	{
		return m_iLogged[i] < 0 ? stationBattery() : sensorValue(m_iLogged[i] / 16, m_iLogged[i] % 16, seconds);
	}

	/** Answers the station's own commands; null for the ones it shares with the other models. */
	synchronized byte[] stationCommand(byte[] cmd)
	{
		int n = cmd.length, s = -1;
		for (int i = 0; n > 1 && i < m_iSlots.length; i++)
			if (m_iSlots[i] == (cmd[1] & 0xFF))
				s = i;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		switch (cmd[0] & 0xFF)
		{
			case 0x46:                                                                    // LAUNCH DS DS DS IN TV DE LA AY FL SU SB
			{
				if (n < 12)
					return null;
				Vector<Integer> logged = new Vector<Integer>(), bits = new Vector<Integer>();
				for (int i = 0; i < m_byRecords.length; i++)
					for (int c = 0; c < m_byRecords[i].length; c++)
						if ((m_byRecords[i][c][3] & 1) != 0)
						{
							logged.add(i * 16 + c);
							bits.add((int) m_byRecords[i][c][4]);
						}
				if ((cmd[9] & 1) != 0)
				{
					logged.add(-1);
					bits.add(8);
				}
				m_bWrap = (cmd[9] & 2) != 0;
				m_iLogged = logged.stream().mapToInt(Integer::intValue).toArray();
				m_iBits = bits.stream().mapToInt(Integer::intValue).toArray();
				m_iChannelMask = (1 << m_iBits.length) - 1;
				m_iSampleChannels = m_iBits.length;
				launch(getInt(cmd, 1, 3), getInt(cmd, 4, 2), getInt(cmd, 6, 3));
				return new byte[0];
			}
			case 0x47:                                                                    // BATTERY
				return new byte[] { (byte) stationBattery() };
			case 0x4F:                                                                    // GET_LOGGER_STATUS, then the samples logged
			{
				byte[] reply = Arrays.copyOf(status(), 14);
				putInt(reply, 10, 4, m_iSamples);
				return reply;
			}
			case 0x50:                                                                    // GET_SENSOR_HEADER SL
			{
				if (s < 0)
					return null;
				out.write(m_iSlots[s]);
				out.write(m_byRecords[s].length);
				out.write(0);
				out.write(105);                                                           // firmware 1.05
				for (String text : m_strSensors[s])
				{
					out.write(text.length());
					out.write(text.getBytes(StandardCharsets.ISO_8859_1), 0, text.length());
				}
				for (byte[] r : m_byRecords[s])
					out.write(r, 0, r.length);
				return out.toByteArray();
			}
			case 0x51:                                                                    // ATTACHED_SENSORS
				out.write(m_iSlots.length);
				for (int slot : m_iSlots)
					out.write(slot);
				return out.toByteArray();
			case 0x5B:                                                                    // TEST_READINGS
				for (int i = 0; i < m_byRecords.length; i++)
					for (int c = 0; c < m_byRecords[i].length; c++)
					{
						byte[] value = new byte[(m_byRecords[i][c][4] + 7) / 8];
						putInt(value, 0, value.length, sensorValue(i, c, clockSeconds()));
						out.write(value, 0, value.length);
					}
				return out.toByteArray();
			case 0x5E:                                                                    // CONFIG SL CH OF data
				if (s < 0 || n < 5 || (cmd[2] & 0xFF) >= m_byRecords[s].length || (cmd[3] & 0xFF) + n - 4 > 64)
					return null;
				System.arraycopy(cmd, 4, m_byRecords[s][cmd[2] & 0xFF], cmd[3] & 0xFF, n - 4);
				return new byte[0];
			case 0x5F:                                                                    // SET_EXCITATION ON
				m_bExcitation = n > 1 && cmd[1] != 0;
				return new byte[0];
		}
		return null;
	}

	//------------------------------------------------------------------------
	// OSER

	/**
	 * Answers one OSER command; null when not supported. Multi-block read is answered in
	 * serveOSER.
	 */
	synchronized byte[] oserCommand(byte[] cmd)
	{
		byte[] stationReply = (m_iPID == 22) ? stationCommand(cmd) : null;
		if (stationReply != null)
			return stationReply;
		int n = cmd.length;
		switch (cmd[0] & 0xFF)
		{
			case 0x41:                                                                    // GET_INFO
			{
				// PID, version, memory size, then the serial number, a 0 byte and the description
				byte[] text = (m_strSerial + "\0" + m_strDescription).getBytes(StandardCharsets.US_ASCII);
				byte[] reply = new byte[8 + text.length];
				putInt(reply, 0, 2, m_iPID);
				putInt(reply, 2, 2, m_iVersion);
				putInt(reply, 4, 4, MEMORY_SIZE);
				System.arraycopy(text, 0, reply, 8, text.length);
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
