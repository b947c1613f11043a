/*
 * Stand-in for the configuration class of the outside serial library Serialio, which no
 * package registry serves. Only the members RalreVan/OConnectPCOSER.java and
 * OConnectMacOSER.java call: the port name and the line settings, as the library's codes
 * (data bits 3 = 8 bits, stop bits 0 = 1, parity 0 = none, bit rate 9/10/11 = 38400/57600/115200).
 */
package Serialio;

public class SerialConfig
{
	String m_strPortName;
	int m_iBitRate = 9;
	int m_iDataBits = 3;
	int m_iStopBits = 0;
	int m_iParity = 0;
	int m_iRxLen = 512;

	public SerialConfig(String portName)
	{
		m_strPortName = portName;
	}

	public void setBitRate(int bitRate)
	{
		m_iBitRate = bitRate;
	}

	public void setDataBits(int dataBits)
	{
		m_iDataBits = dataBits;
	}

	public void setStopBits(int stopBits)
	{
		m_iStopBits = stopBits;
	}

	public void setParity(int parity)
	{
		m_iParity = parity;
	}

	public void setRxLen(int rxLen)
	{
		m_iRxLen = rxLen;
	}
}
