package Milebex;

import Graphing.LGAbsTimeAxis;
import Graphing.LGAxis;
import Graphing.LGLabel;
import Graphing.LGLegend;
import Graphing.LGSeries;
import Graphing.LGTitle;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The saved form of a plot view: version and vendor, crosshair, border, title, legend, the axes,
 * the labels and each series with its values. A JavaBean written and read with XMLEncoder
 * (toXML, fromXML). Panes are added to lists while a view is walked; finishAxes, finishSeries and
 * labelListToArray turn the lists into the array properties that are written.
 */
public class HOBOViewX {

    /**
     * One series: its channel data (HOBOSeriesData), the encoded values and times, its axes and
     * its look as the series format dialog leaves it.
     */
    public static class HOBOSeriesX extends HOBOSeriesData {

        protected String m_strData = "";
        protected String m_strTime = null;
        protected int m_iTimeAxisID;
        protected int m_iValueAxisID;
        protected int m_iColor = 0xFF000000;
        protected boolean m_bLines = true, m_bStep, m_bShowPoints, m_bHighAlarm, m_bLowAlarm;
        protected int m_iLineStyle = 1, m_iPointType, m_iPtRadius = 3;
        protected float m_fLineWidth = 1.0f;
        protected double m_dblAlarmHigh = Double.NaN, m_dblAlarmLow = Double.NaN;
        protected String[] m_astrStateNames = {"Low", "High"};

        public HOBOSeriesX() {
        }

        public HOBOSeriesX(HOBOSeriesData d) {
            super(d);
        }

        /** The doubles as Base64 text of their 8-byte big-endian form. */
        public String encode(double[] values) {
            ByteBuffer bb = ByteBuffer.allocate(values.length * 8);
            for (int i = 0; i < values.length; i++) {
                bb.putDouble(values[i]);
            }
            return Base64.getEncoder().encodeToString(bb.array());
        }

        public double[] decode(String s) {
            if (s == null) return null;
            ByteBuffer bb = ByteBuffer.wrap(Base64.getDecoder().decode(s));
            double[] values = new double[bb.capacity() / 8];
            for (int i = 0; i < values.length; i++) {
                values[i] = bb.getDouble();
            }
            return values;
        }

        public String getData() { return m_strData; }
        public void setData(String s) { m_strData = s; }

        /** Encoded sample times; null when they follow from the first time and interval. */
        public String getTime() { return m_strTime; }
        public void setTime(String s) { m_strTime = s; }

        public int getTimeAxisID() { return m_iTimeAxisID; }
        public void setTimeAxisID(int i) { m_iTimeAxisID = i; }

        public int getValueAxisID() { return m_iValueAxisID; }
        public void setValueAxisID(int i) { m_iValueAxisID = i; }

        /** Takes the unit text and look of s (what its format dialog changes) and its state names. */
        public void setFormat(LGSeries s) {
            setUnit(s.getUnitName());
            m_iColor = s.getPaneColor().getRGB();
            m_bLines = s.mLinesFlag;
            m_iLineStyle = s.mLineStyle;
            m_fLineWidth = s.mLineWidth;
            m_bStep = s.mStepFlag;
            m_bShowPoints = s.getShowPoints();
            m_iPointType = s.mPointType;
            m_iPtRadius = s.mPtRadius;
            m_bHighAlarm = s.mHighAlarmsFlag;
            m_bLowAlarm = s.mLowAlarmsFlag;
            m_dblAlarmHigh = s.mAlarmHigh;
            m_dblAlarmLow = s.mAlarmLow;
            m_astrStateNames = s.stateNames;
        }

        public int getColor() { return m_iColor; }
        public void setColor(int i) { m_iColor = i; }
        public boolean getLines() { return m_bLines; }
        public void setLines(boolean b) { m_bLines = b; }
        public int getLineStyle() { return m_iLineStyle; }
        public void setLineStyle(int i) { m_iLineStyle = i; }
        public float getLineWidth() { return m_fLineWidth; }
        public void setLineWidth(float f) { m_fLineWidth = f; }
        public boolean getStep() { return m_bStep; }
        public void setStep(boolean b) { m_bStep = b; }
        public boolean getShowPoints() { return m_bShowPoints; }
        public void setShowPoints(boolean b) { m_bShowPoints = b; }
        public int getPointType() { return m_iPointType; }
        public void setPointType(int i) { m_iPointType = i; }
        public int getPtRadius() { return m_iPtRadius; }
        public void setPtRadius(int i) { m_iPtRadius = i; }
        public boolean getHighAlarm() { return m_bHighAlarm; }
        public void setHighAlarm(boolean b) { m_bHighAlarm = b; }
        public boolean getLowAlarm() { return m_bLowAlarm; }
        public void setLowAlarm(boolean b) { m_bLowAlarm = b; }
        public double getAlarmHigh() { return m_dblAlarmHigh; }
        public void setAlarmHigh(double d) { m_dblAlarmHigh = d; }
        public double getAlarmLow() { return m_dblAlarmLow; }
        public void setAlarmLow(double d) { m_dblAlarmLow = d; }
        public String[] getStateNames() { return m_astrStateNames; }
        public void setStateNames(String[] a) { m_astrStateNames = a; }
    }

    /** One axis: kind, place, range, lock, ticks and grid. */
    public static class HOBOAxisX {
        int id, location, color;
        boolean time, customTicks, majorGrid, minorGrid, hidden, locked;
        double min, max, majorTick, minorTick;
        String name = "", timeZoneID = "";

        public HOBOAxisX() {
        }

        HOBOAxisX(LGAxis a) {
            id = a.mUniqID;
            location = a.getLocation();
            color = a.getPaneColor().getRGB();
            time = a instanceof LGAbsTimeAxis;
            customTicks = a.mCustomTicksFlag;
            majorGrid = a.mMajorGridFlag;
            minorGrid = a.mMinorGridFlag;
            hidden = a.getHidden();
            locked = a.isLocked();
            min = a.mMinReal;
            max = a.mMaxReal;
            majorTick = a.mMajorTickValue;
            minorTick = a.mMinorTickValue;
            name = a.getName();
            timeZoneID = time ? ((LGAbsTimeAxis)a).GetTimeZoneID() : "";
        }

        public int getId() { return id; }
        public void setId(int i) { id = i; }
        public int getLocation() { return location; }
        public void setLocation(int i) { location = i; }
        public int getColor() { return color; }
        public void setColor(int i) { color = i; }
        public boolean getTime() { return time; }
        public void setTime(boolean b) { time = b; }
        public boolean getCustomTicks() { return customTicks; }
        public void setCustomTicks(boolean b) { customTicks = b; }
        public boolean getMajorGrid() { return majorGrid; }
        public void setMajorGrid(boolean b) { majorGrid = b; }
        public boolean getMinorGrid() { return minorGrid; }
        public void setMinorGrid(boolean b) { minorGrid = b; }
        public boolean getHidden() { return hidden; }
        public void setHidden(boolean b) { hidden = b; }
        public boolean getLocked() { return locked; }
        public void setLocked(boolean b) { locked = b; }
        public double getMin() { return min; }
        public void setMin(double d) { min = d; }
        public double getMax() { return max; }
        public void setMax(double d) { max = d; }
        public double getMajorTick() { return majorTick; }
        public void setMajorTick(double d) { majorTick = d; }
        public double getMinorTick() { return minorTick; }
        public void setMinorTick(double d) { minorTick = d; }
        public String getName() { return name; }
        public void setName(String s) { name = s; }
        public String getTimeZoneID() { return timeZoneID; }
        public void setTimeZoneID(String s) { timeZoneID = s; }
    }

    /** One label: text, place or attached point, look. */
    public static class HOBOLabelX {
        String text = "", fontName = LGAxis.m_strDefaultFont;
        int x, y, seriesIndex = -1, ptInd, quadrant, textColor, backColor, fontSize = LGAxis.DEF_FONT_SIZE;
        boolean freeFloat = true, showValue, borderShown;

        public HOBOLabelX() {
        }

        HOBOLabelX(LGLabel l) {
            text = l.getName();
            x = l.mLoc.x;
            y = l.mLoc.y;
            seriesIndex = (l.GetSeries() != null) ? l.getSeriesIndex() : -1;
            ptInd = l.ptInd;
            quadrant = l.iQuadrant;
            textColor = l.mTextColor.getRGB();
            backColor = l.mBackgroundColor.getRGB();
            fontName = l.GetFont().getName();
            fontSize = l.GetFont().getSize();
            freeFloat = l.getFreeFloat();
            showValue = l.bShowValue;
            borderShown = l.bBorderShown;
        }

        public String getText() { return text; }
        public void setText(String s) { text = s; }
        public String getFontName() { return fontName; }
        public void setFontName(String s) { fontName = s; }
        public int getX() { return x; }
        public void setX(int i) { x = i; }
        public int getY() { return y; }
        public void setY(int i) { y = i; }
        public int getSeriesIndex() { return seriesIndex; }
        public void setSeriesIndex(int i) { seriesIndex = i; }
        public int getPtInd() { return ptInd; }
        public void setPtInd(int i) { ptInd = i; }
        public int getQuadrant() { return quadrant; }
        public void setQuadrant(int i) { quadrant = i; }
        public int getTextColor() { return textColor; }
        public void setTextColor(int i) { textColor = i; }
        public int getBackColor() { return backColor; }
        public void setBackColor(int i) { backColor = i; }
        public int getFontSize() { return fontSize; }
        public void setFontSize(int i) { fontSize = i; }
        public boolean getFreeFloat() { return freeFloat; }
        public void setFreeFloat(boolean b) { freeFloat = b; }
        public boolean getShowValue() { return showValue; }
        public void setShowValue(boolean b) { showValue = b; }
        public boolean getBorderShown() { return borderShown; }
        public void setBorderShown(boolean b) { borderShown = b; }
    }

    protected int m_iVersion;
    protected String m_strVendor = "";
    protected double m_dblXHair = 0.0;
    protected boolean m_bShowBorder = true;
    protected String m_strTitle = "";
    protected int m_iTitleLoc = 0;
    protected boolean m_bTitleHidden = false;
    protected String m_strTFont = LGAxis.m_strDefaultFont;
    protected int m_iTFontSz = LGAxis.DEF_FONT_SIZE + 3;
    protected int m_iTFontAttr = 1;
    protected String m_strLegend = "";
    protected int m_iLegendLoc = 3;
    protected boolean m_bLegendHidden = false;
    protected boolean m_bLegendBorder = true;
    protected HOBOSeriesX[] m_series = new HOBOSeriesX[0];
    protected HOBOAxisX[] m_axes = new HOBOAxisX[0];
    protected HOBOLabelX[] m_labels = new HOBOLabelX[0];
    private transient ArrayList m_seriesList = new ArrayList();
    private transient ArrayList m_axisList = new ArrayList();
    private transient ArrayList m_labelList = new ArrayList();

    public HOBOViewX() {
    }

    /**
     * Adds a series made from meta with the values (channel 1, or the times of an event series)
     * and the ids of its two axes.
     */
    public HOBOSeriesX encodeSeries(double[] values, int timeAxisID, int valueAxisID, HOBOSeriesX meta) {
        HOBOSeriesX se = new HOBOSeriesX(meta);
        se.setData(se.encode(values));
        se.setTimeAxisID(timeAxisID);
        se.setValueAxisID(valueAxisID);
        m_seriesList.add(se);
        return se;
    }

    public void addAxis(LGAxis axis) {
        m_axisList.add(new HOBOAxisX(axis));
    }

    public void addLabel(LGLabel label) {
        m_labelList.add(new HOBOLabelX(label));
    }

    public void setLegend(LGLegend legend) {
        m_strLegend = legend.getName();
        m_iLegendLoc = legend.getLocation();
        m_bLegendHidden = legend.getHidden();
        m_bLegendBorder = legend.getDrawBorder();
    }

    public void setTitle(LGTitle title) {
        m_strTitle = title.getName();
        m_iTitleLoc = title.getLocation();
        m_bTitleHidden = title.getHidden();
    }

    public void finishAxes() {
        m_axes = (HOBOAxisX[])m_axisList.toArray(new HOBOAxisX[0]);
    }

    public void finishSeries() {
        m_series = (HOBOSeriesX[])m_seriesList.toArray(new HOBOSeriesX[0]);
    }

    public void labelListToArray() {
        m_labels = (HOBOLabelX[])m_labelList.toArray(new HOBOLabelX[0]);
    }

    /** The view as XMLEncoder text (which XMLEncoder writes as UTF-8). */
    public String toXML() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLEncoder enc = new XMLEncoder(out);
        enc.writeObject(this);
        enc.close();
        return out.toString(StandardCharsets.UTF_8);
    }

    public static HOBOViewX fromXML(String xml) {
        byte[] byXML = xml.getBytes(StandardCharsets.UTF_8);
        checkBeanXML(byXML, HOBOViewX.class.getName(), HOBOSeriesX.class.getName(), HOBOAxisX.class.getName(), HOBOLabelX.class.getName());
        XMLDecoder dec = new XMLDecoder(new ByteArrayInputStream(byXML));
        HOBOViewX v = (HOBOViewX)dec.readObject();
        dec.close();
        return v;
    }

    static final List<String> BEAN_VALUES = Arrays.asList("object", "array", "string", "char", "int", "long", "short", "byte", "float", "double", "boolean", "null");
    static final List<String> BEAN_METHODS = Arrays.asList("getField", "get", "add");

    /**
     * XMLDecoder builds any object and calls any method that its text names, so bean text from a
     * file is read only when it holds what XMLEncoder writes for the classes given: those objects
     * (and arrays of them, of strings and of numbers), their properties and array items set to
     * values, and their public list fields filled (getField, get, add). Nothing else is called on
     * what a property gives back.
     * @throws IllegalArgumentException if the text holds anything else
     */
    static void checkBeanXML(byte[] xml, String... astrClasses) {
        List<String> classes = new ArrayList<String>(Arrays.asList(astrClasses));
        classes.addAll(Arrays.asList("java.lang.String", "int", "long", "short", "byte", "float", "double", "boolean", "char"));
        NodeList elements;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            elements = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getElementsByTagName("*");
        }
        catch (Exception e) {
            throw new IllegalArgumentException(e.toString());
        }
        for (int i = 0; i < elements.getLength(); i++) {
            Element e = (Element)elements.item(i);
            String tag = e.getTagName(), cls = e.getAttribute("class");
            boolean ok = (i == 0) ? tag.equals("java") && (cls.isEmpty() || cls.equals("java.beans.XMLDecoder"))
                    : (tag.equals("void") || BEAN_VALUES.contains(tag)) && (cls.isEmpty() || classes.contains(cls));
            ok &= !e.hasAttribute("field") && (!e.hasAttribute("method") || BEAN_METHODS.contains(e.getAttribute("method")));
            if (e.hasAttribute("property") || e.hasAttribute("index")) {
                // a setter with one value; or an array property whose items are set one by one
                int iValues = 0, iItems = 0, iOthers = 0;
                for (Node child = e.getFirstChild(); child != null; child = child.getNextSibling())
                    if (child instanceof Element) {
                        if (BEAN_VALUES.contains(((Element)child).getTagName())) iValues++;
                        else if (((Element)child).hasAttribute("index")) iItems++;
                        else iOthers++;
                    }
                ok &= iOthers == 0 && iValues <= 1 && (e.hasAttribute("index") ? iValues == 1 && iItems == 0 : iValues == 0 || iItems == 0);
            }
            if (!ok)
                throw new IllegalArgumentException("Not a saved " + astrClasses[0] + ": <" + tag + "> at element " + i);
        }
    }

    /*
     * The file layout. A data file (.hobo, .dtf) holds the logger's memory image as it was read
     * out, header first. A saved plot adds its view after the image: the toXML text (UTF-8), its
     * length in 4 bytes, high byte first, and the 4 bytes "VIEW". A project file (.hproj) is the
     * same with no image. A file that does not end with the mark is an image alone, as a readout
     * leaves it.
     */
    static final byte[] VIEW_MARK = {'V', 'I', 'E', 'W'};

    /** The first iLength bytes of image (none if image is null), then this view and the mark. */
    public byte[] toFileBytes(byte[] image, int iLength) {
        byte[] xml = toXML().getBytes(StandardCharsets.UTF_8);
        ByteBuffer bb = ByteBuffer.allocate(iLength + xml.length + 8);
        if (image != null) bb.put(image, 0, iLength);
        bb.put(xml).putInt(xml.length).put(VIEW_MARK);
        return bb.array();
    }

    /** The bytes of the logger image at the start of a data or project file: all if it holds no view. */
    public static int getImageLength(byte[] file) {
        int n = file.length;
        if (n < 8 || !Arrays.equals(Arrays.copyOfRange(file, n - 4, n), VIEW_MARK)) return n;
        int xmlLength = ByteBuffer.wrap(file, n - 8, 4).getInt();
        return (xmlLength < 0 || xmlLength > n - 8) ? n : n - 8 - xmlLength;
    }

    /** The view text saved in a data or project file, or null if it holds none. */
    public static String getViewXML(byte[] file) {
        int start = getImageLength(file);
        return (start == file.length) ? null : new String(file, start, file.length - 8 - start, StandardCharsets.UTF_8);
    }

    public int getVersion() { return m_iVersion; }
    public void setVersion(int i) { m_iVersion = i; }
    public String getVendor() { return m_strVendor; }
    public void setVendor(String s) { m_strVendor = s; }
    /** Crosshair time in plot ms; 0 for none. */
    public double getXHair() { return m_dblXHair; }
    public void setXHair(double d) { m_dblXHair = d; }
    public boolean getShowBorder() { return m_bShowBorder; }
    public void setShowBorder(boolean b) { m_bShowBorder = b; }
    public String getTitleText() { return m_strTitle; }
    public void setTitleText(String s) { m_strTitle = s; }
    public int getTitleLoc() { return m_iTitleLoc; }
    public void setTitleLoc(int i) { m_iTitleLoc = i; }
    public boolean getTitleHidden() { return m_bTitleHidden; }
    public void setTitleHidden(boolean b) { m_bTitleHidden = b; }
    public String getTFont() { return m_strTFont; }
    public void setTFont(String s) { m_strTFont = s; }
    public int getTFontSz() { return m_iTFontSz; }
    public void setTFontSz(int i) { m_iTFontSz = i; }
    public int getTFontAttr() { return m_iTFontAttr; }
    public void setTFontAttr(int i) { m_iTFontAttr = i; }
    public String getLegendText() { return m_strLegend; }
    public void setLegendText(String s) { m_strLegend = s; }
    public int getLegendLoc() { return m_iLegendLoc; }
    public void setLegendLoc(int i) { m_iLegendLoc = i; }
    public boolean getLegendHidden() { return m_bLegendHidden; }
    public void setLegendHidden(boolean b) { m_bLegendHidden = b; }
    public boolean getLegendBorder() { return m_bLegendBorder; }
    public void setLegendBorder(boolean b) { m_bLegendBorder = b; }
    public HOBOSeriesX[] getSeries() { return m_series; }
    public void setSeries(HOBOSeriesX[] a) { m_series = a; }
    public HOBOAxisX[] getAxes() { return m_axes; }
    public void setAxes(HOBOAxisX[] a) { m_axes = a; }
    public HOBOLabelX[] getLabels() { return m_labels; }
    public void setLabels(HOBOLabelX[] a) { m_labels = a; }
}
