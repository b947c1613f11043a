/*
 * Serializable record of a sensor's part number, serial number, description, configurable flag and
 * channel list, formatted for display by toString.
 */
package RalreVan;

public class OSensor implements java.io.Serializable
{
	public OSensor() {}
	
	public OSensor(String partNum, String serNum, String desc)
	{
		partNumber = partNum;
		serialNumber = serNum;
		description = desc;
		// addSensorChannel needs this list, and only this constructor creates it.
		channels = new java.util.ArrayList();
	}
	boolean configurable = false;
	public String getPartNumber() { return partNumber; }
	public String getSerialNumber() { return serialNumber; }
	public String getDescription() { return description; }
	public java.util.ArrayList getChannels() { return channels; }
	public boolean isConfigurable() { return configurable; }
	public void setPartNumber(String p) { partNumber = p; }
	public void setSerialNumber(String s) { serialNumber = s; }
	public void setDescription(String d)  { description = d; }
	public void setConfigurable(boolean b) { configurable = b; }
	public void addSensorChannel(OSensorChannel c) { channels.add(c); }
	
	String partNumber, serialNumber, description;
	java.util.ArrayList channels;

	public String toString()
	{
		// For example, this gives "Probe (P1) S/N: 7".
		return getDescription() + " (" + getPartNumber() + ") S/N: " + getSerialNumber();
	}
}
