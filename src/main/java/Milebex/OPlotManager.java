package Milebex;

import Graphing.LGAbsTimeAxis;
import Graphing.LGAxis;
import Graphing.LGLegend;
import Graphing.LGPane;
import Graphing.LGSeries;
import Graphing.LGSeries$SpecialCases;
import Graphing.LGTimeAxis;
import Graphing.LGTitle;
import Graphing.LGValueAxis;
import Graphing.LGView;
import Graphing.LSeriesMap;
import Graphing.PlotControl;
import Graphing.SeriesGroup;
import Graphing.ULGGraphMaker;
import Graphing.ULGHelp;
import Graphing.ULGMarker;

import RalreVan.OChannel;
import RalreVan.ODataSet;
import RalreVan.OEvent;
import RalreVan.OMeasurement;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Manages the plot windows of the main frame: one tab per plot, each holding the details tree (with
 * the statistics pane below it) beside the graph, and the points table below the graph.
 * addPlotControl turns a data set into a plot; the other members keep the tree, the table and the
 * statistics in step with what is done on the graph.
 */
public class OPlotManager {

    /** The parts of one plot tab. */
    static class PlotEntry {
        PlotControl plot;
        OTree tree;
        Hashtable nodes = new Hashtable();
        JScrollPane pointsScroll;
        JTable statsTable;
        JLabel statsLabel;
        OPanel statsPanel;
        JScrollPane statsScroll;
        JSplitPane leftSplit, rightSplit, mainSplit;
        boolean statsShowing;
    }

    static final int STATS_PANE_HEIGHT = 160;

    public MilebexFrame m_Parent;
    public ArrayList m_copiedSeries = new ArrayList();
    public Timer animationTimer = null;
    protected JTabbedPane m_PlotContainer = new JTabbedPane();
    protected Vector m_vPlots = new Vector();
    /** The measurement of each plotted series, in the series' current unit, for unit conversion. */
    protected Hashtable m_htMeasurements = new Hashtable();

    public OPlotManager(MilebexFrame parent) {
        m_Parent = parent;
        // the plot brought to the front takes the tool chosen in the main window
        m_PlotContainer.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (getTopMostPlot() != null) getTopMostPlot().handleKeyEvent(m_Parent.m_iPlotTool, 0);
            }
        });
    }

    public MilebexFrame getParent() {
        return m_Parent;
    }

    /** The tabbed pane the frame shows the plots in. */
    public JTabbedPane getPlotContainer() {
        return m_PlotContainer;
    }

    public void setPlotContainerVisible(boolean b) {
        m_PlotContainer.setVisible(b);
    }

    public int getFocusedIndex() {
        return m_PlotContainer.getSelectedIndex();
    }

    public PlotControl getTopMostPlot() {
        PlotEntry e = focused();
        return (e == null) ? null : e.plot;
    }

    protected PlotEntry focused() {
        int i = getFocusedIndex();
        return (i < 0 || i >= m_vPlots.size()) ? null : (PlotEntry)m_vPlots.get(i);
    }

    protected PlotEntry entryOf(PlotControl pc) {
        for (int i = 0; i < m_vPlots.size(); i++) {
            if (((PlotEntry)m_vPlots.get(i)).plot == pc) return (PlotEntry)m_vPlots.get(i);
        }
        return null;
    }

    // ------------------------------------------------------------------ building a plot

    /**
     * Plots a data set in a new tab and returns its PlotControl.
     *
     * @param ds       the channels (values, time base, measurement) and events to plot
     * @param params   the plot setup: channels and event types to plot (indices into
     *                 ds.getChannels() and params.getAllEventTypes()), the unit index of each
     *                 channel and the plot's GMT shift in minutes; null shows the plot setup
     *                 first, or with bPlotNow plots every channel in the unit its measurement is
     *                 in, every event type, in the zone of the first sample
     * @param strTitle the tab title ("UntitledN*" for an unsaved plot); also the graph title
     * @param strTempFile the temporary file behind an unsaved plot, or null
     * @param iType    the kind of data file (0 USB logger file, 5 serial logger file)
     * @param bPlotNow true when the data are plotted straight away (no plot setup was shown)
     */
    public PlotControl addPlotControl(ODataSet ds, OPlotParameters params, String strTitle, String strTempFile,
                                      int iType, boolean bPlotNow) {
        if (params == null && !bPlotNow) return new OPlotDialog(m_Parent, ds, strTitle, strTempFile, iType).showPlotSetup();
        m_Parent.getOnsetSystem().writeLoggingMessage("addPlotControl: " + strTitle + (bPlotNow ? " (plot now)" : ""));
        PlotControl pc = new PlotControl(this);
        pc.setPopupMenu(true);
        pc.setOPlotParameters(params);
        pc.setTempFileName(strTempFile);
        pc.setTempFileNameType(iType);
        pc.setPlotDescription(strTitle);
        pc.m_bUSUnits = m_Parent.getUnitsPreference();
        pc.handleKeyEvent(m_Parent.m_iPlotTool, 0);

        String tzID;
        if (params != null) {
            int m = params.getUserSelectedGMTShift();
            tzID = "GMT" + (m < 0 ? "-" : "+") + new DecimalFormat("00").format(Math.abs(m) / 60) + ":" + new DecimalFormat("00").format(Math.abs(m) % 60);
        } else {
            tzID = ULGHelp.getCustomTimeZoneID(ds.getFirstSampleTime());
        }
        TimeZone tz = TimeZone.getTimeZone(tzID);
        double first = ULGHelp.DateTimeToDoubleMillis(ds.getFirstSampleTime(), tz);

        LGView view = pc.plotViewState.view;
        String graphTitle = (strTitle == null) ? "" : strTitle.replaceAll("\\*$", "");
        graphTitle = graphTitle.substring(Math.max(graphTitle.lastIndexOf('/'), graphTitle.lastIndexOf('\\')) + 1);
        view.AddPane(new LGLegend());
        view.AddPane(new LGTitle(0, graphTitle));

        ArrayList vSeries = new ArrayList();
        ArrayList chans = ds.getChannels();
        for (int i = 0; i < chans.size(); i++) {
            OChannel ch = (OChannel)chans.get(i);
            if (params != null && params.getSelectedChannels() != null
                && (i >= params.getSelectedChannels().length || !params.getSelectedChannels()[i])) {
                continue;
            }
            int unit = (params != null && params.getSelectedUnits() != null && i < params.getSelectedUnits().length)
                       ? params.getSelectedUnits()[i] : -1;
            LGSeries s = buildSeries(ch, first, tzID, unit);
            if (s != null) vSeries.add(s);
        }
        vSeries.addAll(buildEventSeries(ds, params, tzID, tz));

        for (int i = 0; i < vSeries.size(); i++) {
            if (((LGSeries)vSeries.get(i)).GetSpecialCase(LGSeries.STATE)) view.mNumStateSeries++;
        }
        for (int i = 0; i < vSeries.size(); i++) {
            ULGGraphMaker.AppendSeriesToView((LGSeries)vSeries.get(i), view);
        }
        view.UnionAll();
        pc.rescaleAllStateSeries();

        PlotEntry e = new PlotEntry();
        e.plot = pc;
        buildTab(e, strTitle);
        pc.setPlotContainer(m_PlotContainer);
        regeneratePointsTable(view.GetSeriesGroup().getAllSeries(), pc);
        regenerateDetailsNodes(view.GetSeriesGroup().getAllSeries());
        m_Parent.getOnsetSystem().writeLoggingMessage("Plot added with " + vSeries.size() + " series");
        return pc;
    }

    /**
     * One series of a channel: times from the data set's first sample and the channel's time
     * array (interval in seconds of each sample) or event times; values converted to unit iUnit
     * (-1 keeps the measurement's unit). A channel without values or time base gives null.
     */
    protected LGSeries buildSeries(OChannel ch, double first, String tzID, int iUnit) {
        int n = ch.getSampleCount();
        int[] intervals = ch.getTimeArray();
        double[] eventTimes = ch.getEventTimeArray();
        if (n == 0 || (intervals == null && eventTimes == null)) {
            m_Parent.getOnsetSystem().writeLoggingMessage("No data or no time base in channel " + ch.getLongDescription());
            return null;
        }
        OMeasurement m = ch.getMeasurementObj();
        OMeasurement mc = (m != null) ? (OMeasurement)m.clone() : new OMeasurement("", "", "");
        String[] options = mc.getUnitOptions();
        if (iUnit < 0 || options == null || iUnit >= options.length) iUnit = mc.getUnitIndex();
        double[] data = ch.getSensorData();
        LGSeries s = new LGSeries((short)2, n);
        double t = first, min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
        for (int k = 0; k < n; k++) {
            if (eventTimes != null) {
                t = first + eventTimes[k];
            } else if (k > 0) {
                t += intervals[k] * 1000.0;
            }
            double v = (iUnit != mc.getUnitIndex()) ? mc.convertTo(data[k], iUnit) : data[k];
            s.GetChannel((short)0).SetValueAtIndex(k, t);
            s.GetChannel((short)1).SetValueAtIndex(k, v);
            if (!Double.isNaN(v)) {
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
        }
        mc.setUnitIndex(iUnit);
        m_htMeasurements.put(s, mc);

        String name = ch.getLongDescription();
        if (name == null || name.length() == 0) name = mc.getLongProp();
        if (name == null) name = "";
        String unit = (options != null && options.length > 0) ? options[iUnit] : "";
        int id = ch.getChanIdentifier();
        s.SetName(name);
        s.setUnitName(unit);
        s.SetUnitOptions(options);
        s.setCurrentUnitIndex(iUnit);
        s.setTimeZoneID(tzID);
        s.mValueAxisName = unit;
        if (id == 9) {
            s.SetSpecialCase(LGSeries$SpecialCases.SC_IS_EVENT, true);
            if (ch.getEventUnits() != null) s.setUnitName(ch.getEventUnits());
            s.mValueAxisName = s.getUnitName();
        } else if (id == 10) {
            s.SetSpecialCase(LGSeries.STATE, true);
            s.setUnitName("");
            s.mValueAxisName = "";
            if (ch.getChannelLowDescription() != null) s.stateNames[0] = ch.getChannelLowDescription();
            if (ch.getChannelHighDescription() != null) s.stateNames[1] = ch.getChannelHighDescription();
        }
        // the alarm limits the logger was launched with, kept in the measurement's first unit
        if (ch.isAlarmSupported()) {
            OMeasurement first0 = (OMeasurement)mc.clone();
            first0.setUnitIndex(0);
            s.mHighAlarmsFlag = ch.isHighAlarmEnabled();
            s.mLowAlarmsFlag = ch.isLowAlarmEnabled();
            if (s.mHighAlarmsFlag) s.mAlarmHigh = first0.convertTo(ch.getAlarmHigh(), iUnit);
            if (s.mLowAlarmsFlag) s.mAlarmLow = first0.convertTo(ch.getAlarmLow(), iUnit);
        }
        HOBOViewX.HOBOSeriesX h = s.m_HOBOseries;
        h.setSDesc(name);
        h.setUnit(s.getUnitName());
        h.setID(id);
        h.setOMName(mc.getClass().getName());
        h.setValPatt(mc.getCurrentDisplayFormat());
        h.setTimeZoneID(tzID);
        h.setGMTMinsUser(TimeZone.getTimeZone(tzID).getRawOffset() / 60000);
        h.setMultiIntvl(intervals != null);
        h.setFirstTime(first);
        h.setChannelMin(min);
        h.setChannelMax(max);
        s.CalcBaseBounds();
        return s;
    }

    /**
     * One named-event series per logger event type (the selected ones when params lists them),
     * on the hidden "Event" axis.
     */
    protected ArrayList buildEventSeries(ODataSet ds, OPlotParameters params, String tzID, TimeZone tz) {
        ArrayList result = new ArrayList();
        ArrayList events = ds.getEvents();
        Hashtable byType = new Hashtable();
        Vector types = new Vector();
        for (int i = 0; i < events.size(); i++) {
            OEvent ev = (OEvent)events.get(i);
            Integer type = Integer.valueOf(ev.getEventType());
            if (params != null && params.getAllEventTypes() != null && params.getSelectedEventTypes() != null) {
                int k = params.getAllEventTypes().indexOf(type);
                if (k < 0 || k >= params.getSelectedEventTypes().length || !params.getSelectedEventTypes()[k]) continue;
            }
            if (!byType.containsKey(type)) {
                byType.put(type, new ArrayList());
                types.add(type);
            }
            ((ArrayList)byType.get(type)).add(ev);
        }
        for (int i = 0; i < types.size(); i++) {
            ArrayList list = (ArrayList)byType.get(types.get(i));
            LGSeries s = new LGSeries((short)2, list.size());
            for (int k = 0; k < list.size(); k++) {
                OEvent ev = (OEvent)list.get(k);
                s.GetChannel((short)0).SetValueAtIndex(k, ULGHelp.DateTimeToDoubleMillis(ev.getDateTime(), tz));
                s.GetChannel((short)1).SetValueAtIndex(k, 0.0);
            }
            OEvent ev0 = (OEvent)list.get(0);
            String name = (ev0.getDescription() != null) ? ev0.getDescription() : "Event " + types.get(i);
            s.SetName(name);
            s.mEventCode = ((Integer)types.get(i)).intValue();
            s.mValueAxisName = "Event";
            s.setTimeZoneID(tzID);
            s.SetSpecialCase(LGSeries.EVENT, true);
            s.m_HOBOseries.setSDesc(name);
            s.m_HOBOseries.setEvent(true);
            s.m_HOBOseries.setTimeZoneID(tzID);
            s.CalcBaseBounds();
            result.add(s);
        }
        return result;
    }

    /**
     * Gives a series its axes (the ones passed, else those it has): the time axis of its zone and
     * the value axis named by its mValueAxisName, made and added to the view when missing. New
     * value axes go left, then right, alternately. State series get an axis each and, with named
     * events' "Event" axis, a hidden one.
     */
    public static void buildAxes(LGView view, LGSeries series, LGAxis timeAxis, LGAxis valueAxis) {
        ArrayList panes = view.getPanes();
        // axes a series brings from another view (a pasted copy) are not used here
        if (timeAxis == null && panes.contains(series.GetAxis(0))) timeAxis = series.GetAxis(0);
        if (valueAxis == null && panes.contains(series.GetAxis(1))) valueAxis = series.GetAxis(1);
        int nValueAxes = 0;
        for (int i = 0; i < panes.size() && (timeAxis == null || valueAxis == null); i++) {
            LGPane p = (LGPane)panes.get(i);
            if (timeAxis == null && p instanceof LGAbsTimeAxis
                && ((LGAbsTimeAxis)p).GetTimeZoneID().equals(series.getTimeZoneID())) {
                timeAxis = (LGAxis)p;
            }
            if (p instanceof LGValueAxis) {
                if (!((LGValueAxis)p).getHidden()) nValueAxes++;
                if (valueAxis == null && !series.GetSpecialCase(LGSeries.STATE) && p.getName().equals(series.mValueAxisName)) {
                    valueAxis = (LGAxis)p;
                }
            }
        }
        boolean newTime = false, newValue = false;
        if (timeAxis == null) {
            timeAxis = new LGAbsTimeAxis(2, "Time, " + series.getTimeZoneID(), 0.0, 1.0, series.getTimeZoneID());
            newTime = true;
        }
        if (valueAxis == null) {
            valueAxis = new LGValueAxis((nValueAxes % 2 == 0) ? 1 : 3, series.mValueAxisName, 0.0, 1.0);
            if (series.GetSpecialCase(LGSeries.STATE) || series.GetSpecialCase(LGSeries.EVENT)) {
                ((LGValueAxis)valueAxis).setHidden(true);
            }
            if (series.GetSpecialCase(LGSeries.EVENT)) {
                valueAxis.SetRealBounds(-0.1, 1.9);
                valueAxis.setLocked(true);
            }
            newValue = true;
        }
        series.SetAxis(0, timeAxis);
        series.SetAxis(1, valueAxis);
        if (!panes.contains(timeAxis)) view.AddPane(timeAxis);
        if (!panes.contains(valueAxis)) view.AddPane(valueAxis);
        if (newTime) view.FitAxis(timeAxis);
        else view.UpdateSeriesToAxisBounds(timeAxis);
        if (newValue) view.FitAxis(valueAxis);
        else view.UpdateSeriesToAxisBounds(valueAxis);
    }

    /** The tab: details and statistics at the left, graph over points table at the right. */
    protected void buildTab(PlotEntry e, String strTitle) {
        e.tree = new OTree(new DefaultMutableTreeNode("Details"));
        e.tree.setCellRenderer(new DetailsRenderer(this, UIManager.getIcon("Tree.openIcon"), UIManager.getIcon("Tree.closedIcon"),
            UIManager.getIcon("Tree.leafIcon"), UIManager.getIcon("Tree.leafIcon"), UIManager.getIcon("Tree.leafIcon"),
            UIManager.getIcon("Tree.leafIcon"), UIManager.getIcon("Tree.leafIcon"), UIManager.getIcon("Tree.leafIcon")));
        e.statsLabel = new JLabel("Statistics");
        e.statsTable = new JTable();
        e.statsScroll = new JScrollPane(e.statsTable);
        e.statsPanel = new OPanel(this);
        e.statsPanel.setLayout(new BorderLayout());
        e.statsPanel.add(e.statsLabel, BorderLayout.NORTH);
        e.statsPanel.add(e.statsScroll, BorderLayout.CENTER);
        e.pointsScroll = new JScrollPane(new JTable());
        e.leftSplit = new PlainSplitPane(this, JSplitPane.VERTICAL_SPLIT, new JScrollPane(e.tree), e.statsPanel);
        e.leftSplit.setResizeWeight(1.0);
        e.rightSplit = new GuardedSplitPane(this, JSplitPane.VERTICAL_SPLIT, e.plot, e.pointsScroll);
        e.rightSplit.setResizeWeight(0.7);
        e.rightSplit.setDividerLocation(400);
        e.mainSplit = new PlainSplitPane(this, JSplitPane.HORIZONTAL_SPLIT, e.leftSplit, e.rightSplit);
        e.mainSplit.setDividerLocation(220);
        e.statsPanel.setVisible(false);
        m_vPlots.add(e);
        m_PlotContainer.addTab(strTitle, e.mainSplit);
        m_PlotContainer.setSelectedIndex(m_vPlots.size() - 1);
        m_PlotContainer.setVisible(true);
        m_PlotContainer.revalidate();
    }

    /** Puts back the graph and points table of a tab whose split pane dropped them while painting. */
    public static void recoverFromPaintFailure(OPlotManager manager) {
        for (int i = 0; i < manager.m_vPlots.size(); i++) {
            PlotEntry e = (PlotEntry)manager.m_vPlots.get(i);
            if (e.rightSplit.getTopComponent() == null || e.rightSplit.getBottomComponent() == null) {
                manager.m_Parent.getOnsetSystem().writeLoggingMessage("Recovering plot " + i + " after a paint failure");
                e.rightSplit.setTopComponent(e.plot);
                e.rightSplit.setBottomComponent(e.pointsScroll);
                e.rightSplit.revalidate();
                e.plot.REFRESH();
            }
        }
    }

    // ------------------------------------------------------------------ points table and details

    /** "name, unit", or the name alone for a series without unit. */
    protected static String columnTitle(LGSeries s) {
        String unit = s.getUnitName();
        return (unit == null || unit.length() == 0) ? s.getName() : s.getName() + ", " + unit;
    }

    /** The date/time pattern of column 1; PlotControl.scrollToCenter matches rows with it. */
    protected SimpleDateFormat rowDateFormat(String tzID) {
        SimpleDateFormat sdf = m_Parent.getDateFormat(DateFormat.MEDIUM);
        sdf.applyLocalizedPattern(ULGMarker.removeTimeZoneChars(sdf.toLocalizedPattern()).trim());
        sdf.setTimeZone(TimeZone.getTimeZone(tzID));
        return sdf;
    }

    /**
     * Rebuilds the points table of the plot: row number, date and time, then one column per
     * series ("name, unit"), events last, over the merged times of all series.
     */
    public void regeneratePointsTable(ArrayList vSeries, PlotControl pc) {
        PlotEntry e = entryOf(pc);
        SeriesGroup group = pc.plotViewState.view.GetSeriesGroup();
        Vector ids = new Vector();
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < group.GetNumSeries(); i++) {
                if (group.GetSeriesAtIndex(i).GetSpecialCase(LGSeries.EVENT) == (pass == 1)) ids.add(Integer.valueOf(i));
            }
        }
        int[] colIds = new int[ids.size()];
        String tzID = pc.plotViewState.view.getTimeZoneID(0);
        String[] cols = new String[colIds.length + 2];
        cols[0] = "#";
        cols[1] = "Date Time, " + tzID;
        DecimalFormat[] fmts = new DecimalFormat[colIds.length];
        for (int c = 0; c < colIds.length; c++) {
            colIds[c] = ((Integer)ids.get(c)).intValue();
            LGSeries s = group.GetSeriesAtIndex(colIds[c]);
            cols[c + 2] = columnTitle(s);
            String patt = s.m_HOBOseries.getValPatt();
            fmts[c] = new DecimalFormat((patt != null) ? patt : "#####.###");
        }
        pc.setColumnIds(colIds);
        int rows = group.GetTotalPoints();
        Object[][] data = new Object[rows][cols.length];
        SimpleDateFormat sdf = rowDateFormat(tzID);
        LSeriesMap map = new LSeriesMap(group.GetNumSeries());
        for (int r = 0; r < rows; r++) {
            double t = group.GetTimeAtIndex(r, map);
            data[r][0] = Integer.valueOf(r + 1);
            data[r][1] = ULGHelp.formatSpecial(sdf, ULGHelp.DoubleMillisToDateTime(t, tzID).getTime());
            for (int c = 0; c < colIds.length; c++) {
                LGSeries s = group.GetSeriesAtIndex(colIds[c]);
                if (!group.ValueExistsAtIndex(r, (short)colIds[c], map)) {
                    data[r][c + 2] = "";
                } else if (s.GetSpecialCase(LGSeries.EVENT)) {
                    data[r][c + 2] = "Logged";
                } else {
                    data[r][c + 2] = fmts[c].format(group.GetValueAtIndex(r, (short)colIds[c], 1, map));
                }
            }
        }
        JTable table = new JTable(new DefaultTableModel(data, cols) {
            public boolean isCellEditable(int row, int col) {
                return false;
            }
        }) {
            // the name the column's header shows, which a series rename sets, so that
            // PlotPropertiesDialog finds a moved column by the name of its series
            public String getColumnName(int column) {
                return String.valueOf(getColumnModel().getColumn(column).getHeaderValue());
            }
        };
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.getColumnModel().getColumn(0).setPreferredWidth(50);
        table.getColumnModel().getColumn(1).setPreferredWidth(170);
        for (int c = 2; c < cols.length; c++) {
            table.getColumnModel().getColumn(c).setPreferredWidth(Math.max(90, 7 * cols[c].length()));
        }
        pc.setTable(table);
        if (e != null) {
            e.pointsScroll.setViewportView(table);
        }
    }

    /**
     * Rebuilds the details tree of the focused plot: a node per series with its sample count,
     * first and last sample and min/max/average, a node per event series with its count.
     */
    public void regenerateDetailsNodes(ArrayList vSeries) {
        PlotEntry e = focused();
        if (e == null) return;
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Details");
        e.nodes.clear();
        SimpleDateFormat sdf = rowDateFormat(e.plot.plotViewState.view.getTimeZoneID(0));
        DecimalFormat df;
        for (int i = 0; i < vSeries.size(); i++) {
            LGSeries s = (LGSeries)vSeries.get(i);
            int n = s.GetNumPoints();
            boolean event = s.GetSpecialCase(LGSeries.EVENT);
            DefaultMutableTreeNode node = new DefaultMutableTreeNode((event ? "Event: " : "Series: ") + columnTitle(s));
            e.nodes.put(s, node);
            node.add(new DefaultMutableTreeNode((event ? "Count: " : "Samples: ") + n));
            if (n > 0) {
                node.add(new DefaultMutableTreeNode("First Sample Time: " + ULGHelp.formatSpecial(sdf, ULGHelp.DoubleMillisToDateTime(s.GetTimeAtIndex(0), s.getTimeZoneID()).getTime())));
                node.add(new DefaultMutableTreeNode("Last Sample Time: " + ULGHelp.formatSpecial(sdf, ULGHelp.DoubleMillisToDateTime(s.GetTimeAtIndex(n - 1), s.getTimeZoneID()).getTime())));
            }
            if (!event && n > 0) {
                String patt = s.m_HOBOseries.getValPatt();
                df = new DecimalFormat((patt != null) ? patt : "#####.###");
                double[] st = statistics(s, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
                node.add(new DefaultMutableTreeNode("Min: " + df.format(st[1]) + " " + s.getUnitName()));
                node.add(new DefaultMutableTreeNode("Max: " + df.format(st[2]) + " " + s.getUnitName()));
                node.add(new DefaultMutableTreeNode("Avg: " + df.format(st[3]) + " " + s.getUnitName()));
            }
            if (s.m_HOBOseries.getSerialNumber().length() != 0) {
                node.add(new DefaultMutableTreeNode("Serial Number: " + s.m_HOBOseries.getSerialNumber()));
            }
            root.add(node);
        }
        e.tree.setModel(new DefaultTreeModel(root));
        for (int i = 0; i < e.tree.getRowCount(); i++) {
            e.tree.expandRow(i);
        }
    }

    public void selectInDetails(PlotControl pc, LGSeries s, boolean b) {
        PlotEntry e = entryOf(pc);
        DefaultMutableTreeNode node = (e == null) ? null : (DefaultMutableTreeNode)e.nodes.get(s);
        if (node == null) return;
        TreePath path = new TreePath(node.getPath());
        if (b) {
            e.tree.setSelectionPath(path);
            e.tree.scrollPathToVisible(path);
        } else {
            e.tree.removeSelectionPath(path);
        }
    }

    /** Selects the series' column of the points table, or clears the selection. */
    public void selectInPoints(PlotControl pc, LGSeries s, boolean b) {
        JTable table = pc.getTable();
        int[] ids = pc.getColumnIds();
        if (table == null || ids == null) return;
        if (!b) {
            table.clearSelection();
            return;
        }
        for (int c = 0; c < ids.length; c++) {
            if (ids[c] == s.GetGroupIndex()) {
                int view = table.convertColumnIndexToView(c + 2);
                table.setColumnSelectionAllowed(true);
                table.setRowSelectionAllowed(false);
                table.setColumnSelectionInterval(view, view);
                return;
            }
        }
    }

    // ------------------------------------------------------------------ statistics

    /**
     * Count, min, max, average and standard deviation of the values of s whose times lie in
     * [min, max]; NaN values are left out.
     */
    public static double[] statistics(LGSeries s, double min, double max) {
        int n = 0;
        double lo = Double.NaN, hi = Double.NaN, sum = 0, sum2 = 0;
        for (int k = 0; k < s.GetNumPoints(); k++) {
            double t = s.GetTimeAtIndex(k), v = s.GetValueAtIndex(k, 1);
            if (t < min || t > max || Double.isNaN(v)) continue;
            lo = (n == 0) ? v : Math.min(lo, v);
            hi = (n == 0) ? v : Math.max(hi, v);
            sum += v;
            sum2 += v * v;
            n++;
        }
        double avg = (n == 0) ? Double.NaN : sum / n;
        double sd = (n < 2) ? 0.0 : Math.sqrt(Math.max(0, (sum2 - n * avg * avg) / (n - 1)));
        return new double[] {n, lo, hi, avg, sd};
    }

    /** Fills the statistics pane of the focused plot for the axis' range and opens it. */
    public void showStatsPane(LGAbsTimeAxis axis) {
        PlotEntry e = focused();
        if (e == null || axis == null) return;
        fillStats(e, axis);
        if (!e.statsShowing) {
            e.statsShowing = true;
            e.statsPanel.setVisible(true);
            e.leftSplit.setDividerLocation(e.leftSplit.getHeight());
            if (animationTimer != null) animationTimer.stop();
            animationTimer = new Timer(15, new DividerAnimator(this, Math.max(40, e.leftSplit.getHeight() - STATS_PANE_HEIGHT),
                                                                 e.leftSplit, e.mainSplit, e.statsScroll));
            animationTimer.start();
        }
        resizeStatsButtons();
    }

    protected void fillStats(PlotEntry e, LGAbsTimeAxis axis) {
        SimpleDateFormat sdf = rowDateFormat(axis.GetTimeZoneID());
        e.statsLabel.setText("Statistics: " + ULGHelp.formatSpecial(sdf, ULGHelp.DoubleMillisToDateTime(axis.getMinStats(), axis.GetTimeZoneID()).getTime())
                             + " - " + ULGHelp.formatSpecial(sdf, ULGHelp.DoubleMillisToDateTime(axis.getMaxStats(), axis.GetTimeZoneID()).getTime()));
        SeriesGroup group = e.plot.plotViewState.view.GetSeriesGroup();
        Vector rows = new Vector();
        for (int i = 0; i < group.GetNumSeries(); i++) {
            LGSeries s = group.GetSeriesAtIndex(i);
            if (s.GetAxis(0) != axis || s.GetSpecialCase(LGSeries.EVENT)) continue;
            double[] st = statistics(s, axis.getMinStats(), axis.getMaxStats());
            String patt = s.m_HOBOseries.getValPatt();
            DecimalFormat df = new DecimalFormat((patt != null) ? patt : "#####.###");
            Vector row = new Vector();
            row.add(columnTitle(s));
            row.add(Integer.valueOf((int)st[0]));
            for (int k = 1; k < 5; k++) row.add(Double.isNaN(st[k]) ? "" : df.format(st[k]));
            rows.add(row);
        }
        Vector cols = new Vector(java.util.Arrays.asList(new String[] {"Series", "Points", "Minimum", "Maximum", "Average", "Std Dev"}));
        e.statsTable.setModel(new DefaultTableModel(rows, cols) {
            public boolean isCellEditable(int row, int col) {
                return false;
            }
        });
    }

    public boolean isShowingStatsPane(int index) {
        return index >= 0 && index < m_vPlots.size() && ((PlotEntry)m_vPlots.get(index)).statsShowing;
    }

    /** Fits the statistics columns to the width the pane has: the series column takes a third. */
    public void resizeStatsButtons() {
        PlotEntry e = focused();
        if (e == null || e.statsTable.getColumnCount() == 0) return;
        int w = Math.max(e.statsScroll.getViewport().getWidth(), 200);
        e.statsTable.getColumnModel().getColumn(0).setPreferredWidth(w / 3);
        for (int c = 1; c < e.statsTable.getColumnCount(); c++) {
            e.statsTable.getColumnModel().getColumn(c).setPreferredWidth((w - w / 3) / (e.statsTable.getColumnCount() - 1));
        }
        e.statsTable.revalidate();
    }

    /** Refills the statistics of the plot for its stats range, or closes the pane when it has none. */
    public void regenerateStatsPane(PlotControl pc) {
        PlotEntry e = entryOf(pc);
        if (e == null) return;
        LGView view = pc.plotViewState.view;
        for (int i = 0; i < view.GetNumPanes(); i++) {
            if (view.GetPaneAtIndex(i) instanceof LGAbsTimeAxis && ((LGAbsTimeAxis)view.GetPaneAtIndex(i)).getStatsFlag()) {
                fillStats(e, (LGAbsTimeAxis)view.GetPaneAtIndex(i));
                return;
            }
        }
        e.statsShowing = false;
        e.statsPanel.setVisible(false);
    }

    // ------------------------------------------------------------------ series edits

    /** All axes take the grid lines of the view's first axis, so a new axis matches the others. */
    public void setGridStatesFromAxes(LGView view) {
        LGAxis first = null;
        for (int i = 0; i < view.GetNumPanes(); i++) {
            if (!(view.GetPaneAtIndex(i) instanceof LGAxis)) continue;
            LGAxis a = (LGAxis)view.GetPaneAtIndex(i);
            if (first == null) {
                first = a;
            } else {
                a.mMajorGridFlag = first.mMajorGridFlag;
                a.mMinorGridFlag = first.mMinorGridFlag;
            }
        }
    }

    /** The measurement of a series in its current unit; a pasted series gets one from its class name. */
    protected OMeasurement measurementOf(LGSeries s) {
        OMeasurement m = (OMeasurement)m_htMeasurements.get(s);
        if (m == null) {
            try {
                m = (OMeasurement)Class.forName(s.m_HOBOseries.getOMName()).getDeclaredConstructor().newInstance();
                m.setUnitIndex(s.getCurrentUnitIndex());
                m_htMeasurements.put(s, m);
            } catch (Exception ex) {
                m_Parent.getOnsetSystem().writeLoggingMessage("No measurement for series " + s.getName() + ": " + ex);
            }
        }
        return m;
    }

    /**
     * Converts the values and alarm levels of a series into unit iUnit. The series moves to the
     * value axis of the new unit; an axis it had to itself is renamed instead.
     */
    public void changeUnitsInSeries(LGSeries s, int iUnit, LGView view, ArrayList others) {
        OMeasurement m = measurementOf(s);
        if (m == null || iUnit == s.getCurrentUnitIndex() || iUnit >= m.getUnitOptions().length) return;
        for (int k = 0; k < s.GetNumPoints(); k++) {
            s.GetChannel((short)1).SetValueAtIndex(k, m.convertTo(s.GetValueAtIndex(k, 1), iUnit));
        }
        if (!Double.isNaN(s.mAlarmHigh)) s.mAlarmHigh = m.convertTo(s.mAlarmHigh, iUnit);
        if (!Double.isNaN(s.mAlarmLow)) s.mAlarmLow = m.convertTo(s.mAlarmLow, iUnit);
        m.setUnitIndex(iUnit);
        String unit = m.getCurrentUnit();
        s.setCurrentUnitIndex(iUnit);
        s.setUnitName(unit);
        s.m_HOBOseries.setUnit(unit);
        s.m_HOBOseries.setValPatt(m.getCurrentDisplayFormat());
        s.CalcBaseBounds();
        s.m_HOBOseries.setChannelMin(s.GetBaseBounds()[2]);
        s.m_HOBOseries.setChannelMax(s.GetBaseBounds()[3]);
        LGAxis old = s.GetAxis(1);
        boolean shared = false;
        for (int i = 0; i < others.size(); i++) {
            shared |= ((LGSeries)others.get(i)).GetAxis(1) == old;
        }
        boolean unitAxisExists = false;
        for (int i = 0; i < view.GetNumPanes(); i++) {
            unitAxisExists |= view.GetPaneAtIndex(i) instanceof LGValueAxis && view.GetPaneAtIndex(i).getName().equals(unit);
        }
        s.mValueAxisName = unit;
        if (!shared && !unitAxisExists) {
            old.setName(unit);
            view.FitAxis(old);
        } else {
            s.SetAxis(1, null);
            buildAxes(view, s, s.GetAxis(0), findValueAxis(view, unit));
            view.TryRemovePane(old);
        }
    }

    protected static LGAxis findValueAxis(LGView view, String name) {
        for (int i = 0; i < view.GetNumPanes(); i++) {
            if (view.GetPaneAtIndex(i) instanceof LGValueAxis && view.GetPaneAtIndex(i).getName().equals(name)) {
                return (LGAxis)view.GetPaneAtIndex(i);
            }
        }
        return null;
    }

    /**
     * Moves a series into another zone: its times shift by the difference of the zones' offsets and
     * it will take the time axis of the new zone.
     */
    public void reBuildSeriesForTZ(LGSeries s, String tzID, int iGMTMinsUser) {
        double shift = TimeZone.getTimeZone(tzID).getRawOffset() - TimeZone.getTimeZone(s.getTimeZoneID()).getRawOffset();
        for (int k = 0; k < s.GetNumPoints(); k++) {
            s.GetChannel((short)0).SetValueAtIndex(k, s.GetTimeAtIndex(k) + shift);
        }
        s.setTimeZoneID(tzID);
        s.m_HOBOseries.setTimeZoneID(tzID);
        s.m_HOBOseries.setGMTMinsUser(iGMTMinsUser);
        s.m_HOBOseries.setFirstTime(s.m_HOBOseries.getFirstTime() + shift);
        s.SetAxis(0, null);
        s.CalcBaseBounds();
    }
}
