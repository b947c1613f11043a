package Milebex;

import java.io.Serializable;

/**
 * What a plotted series keeps of the channel it came from: description, channel id and
 * measurement, value pattern and statistics, and its time base (first sample, interval, zone).
 * A JavaBean, so a saved view can carry it.
 */
public class HOBOSeriesData implements Serializable {

    protected String m_strSDesc = "";
    protected String m_strUnit = "";
    protected String m_strValPatt = null;
    protected String m_strOMName = "";
    protected String m_strSerialNumber = "";
    protected String m_strTimeZoneID = "GMT+00:00";
    protected int m_iID = 0;
    protected int m_iGMTMinsUser = 0;
    protected boolean m_bEvent = false;
    protected boolean m_bMultiIntvl = false;
    protected double m_dblChannelMin = Double.NaN;
    protected double m_dblChannelMax = Double.NaN;
    protected double m_dblFirstTime = 0.0;
    protected double m_dblInterval = 0.0;

    public HOBOSeriesData() {
    }

    public HOBOSeriesData(HOBOSeriesData d) {
        m_strSDesc = d.m_strSDesc;
        m_strUnit = d.m_strUnit;
        m_strValPatt = d.m_strValPatt;
        m_strOMName = d.m_strOMName;
        m_strSerialNumber = d.m_strSerialNumber;
        m_strTimeZoneID = d.m_strTimeZoneID;
        m_iID = d.m_iID;
        m_iGMTMinsUser = d.m_iGMTMinsUser;
        m_bEvent = d.m_bEvent;
        m_bMultiIntvl = d.m_bMultiIntvl;
        m_dblChannelMin = d.m_dblChannelMin;
        m_dblChannelMax = d.m_dblChannelMax;
        m_dblFirstTime = d.m_dblFirstTime;
        m_dblInterval = d.m_dblInterval;
    }

    public String getSDesc() { return m_strSDesc; }
    public void setSDesc(String s) { m_strSDesc = s; }

    public String getUnit() { return m_strUnit; }
    public void setUnit(String s) { m_strUnit = s; }

    /** DecimalFormat pattern of the values; null lets the legend use its default. */
    public String getValPatt() { return m_strValPatt; }
    public void setValPatt(String s) { m_strValPatt = s; }

    /** Class name of the channel's measurement. */
    public String getOMName() { return m_strOMName; }
    public void setOMName(String s) { m_strOMName = s; }

    public String getSerialNumber() { return m_strSerialNumber; }
    public void setSerialNumber(String s) { m_strSerialNumber = s; }

    public String getTimeZoneID() { return m_strTimeZoneID; }
    public void setTimeZoneID(String s) { m_strTimeZoneID = s; }

    /** The channel identifier (OChannel.getChanIdentifier): 9 and 10 are event channels. */
    public int getID() { return m_iID; }
    public void setID(int i) { m_iID = i; }

    /** Shift of the plot's zone from GMT in minutes, as chosen in the plot setup. */
    public int getGMTMinsUser() { return m_iGMTMinsUser; }
    public void setGMTMinsUser(int i) { m_iGMTMinsUser = i; }

    public boolean getEvent() { return m_bEvent; }
    public void setEvent(boolean b) { m_bEvent = b; }

    /** True when the samples have no fixed interval, so their times are stored with the values. */
    public boolean getMultiIntvl() { return m_bMultiIntvl; }
    public void setMultiIntvl(boolean b) { m_bMultiIntvl = b; }

    public double getChannelMin() { return m_dblChannelMin; }
    public void setChannelMin(double d) { m_dblChannelMin = d; }

    public double getChannelMax() { return m_dblChannelMax; }
    public void setChannelMax(double d) { m_dblChannelMax = d; }

    /** Time of the first sample in plot ms (local ms since 1 Jan 1970 in the series' zone). */
    public double getFirstTime() { return m_dblFirstTime; }
    public void setFirstTime(double d) { m_dblFirstTime = d; }

    /** Fixed sample interval in ms; 0 for multi-interval and event series. */
    public double getInterval() { return m_dblInterval; }
    public void setInterval(double d) { m_dblInterval = d; }
}
