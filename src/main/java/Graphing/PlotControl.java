/*
 * Draws one graph held by a PlotViewState and turns the user's mouse, key and timer input into
 * actions on that state. Each input handler updates the shared state (mCurrPixPt, mMouseDown, tool
 * and modifier flags) and calls the matching start, step or finish routine. It then calls REFRESH,
 * which marks the offscreen image stale so paintComponent rebuilds it through DrawPlot. The same
 * DrawPlot serves the screen, printing (print), GetBitmap and clipboard images (getTransferData).
 * Popup menu items are rebuilt each time the menu opens. Series edits keep the plotManager's
 * points table, details tree and stats pane in step with the view, using the JTable and the column
 * id array set from outside.
 */
package Graphing;

import Milebex.Milebex;
import Milebex.HOBOViewX.HOBOSeriesX;
import Milebex.AxisFormatDialog;
import Milebex.HOBOViewX;
import Milebex.LabelFormatDialog;
import Milebex.LegendFormatDialog;
import Milebex.OPlotFormatDialog;
import Milebex.OPlotManager;
import Milebex.OPlotParameters;
import Milebex.OSwingUtilities;
import Milebex.SeriesFilterDialog;
import Milebex.SeriesFormatDialog;
import Milebex.TitleFormatDialog;
import Milebex.ViewFormatDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Line2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ListIterator;
import java.util.logging.Level;

import javax.print.event.PrintEvent;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The panel is itself the clipboard payload (Transferable), its own clipboard owner and the
 * Printable for print jobs, so copying and printing both render through the same DrawPlot path as
 * the screen.
 */
public class PlotControl extends JPanel implements Transferable, ClipboardOwner, Printable {

    /**
     * While true, a left press records nothing and starts no tool. OnFocusGained, OnKeyUp and the
     * end of every left or right press handled by OnMouseDown set it back to false.
     */
    boolean mouseIgnored = false;
    /**
     * Created and initialized only by the manager constructor. With the no-argument constructor it
     * stays null, and of the methods here only DrawPlot checks for that, drawing a cross instead
     * of a graph.
     */
    public PlotViewState plotViewState = null;
    /**
     * Drawing surface of offscreenImage. It is created and disposed together with the image in
     * paintComponent. OnMouseDown and OnMouseUp also toggle its antialiasing hint, so both null
     * checks there matter before the first paint.
     */
    private Graphics offscreenGraphics = null;           // the offscreen drawing surface
    private Image offscreenImage = null;                 // the offscreen image itself
    /**
     * Set by REFRESH and cleared at the start of the redraw. While false, paintComponent only
     * copies the existing offscreen image to the screen, so a plain repaint() without REFRESH
     * shows stale content.
     */
    private boolean needsRepaint = true;
    /**
     * When true, paintComponent returns at once and paints nothing, not even the old offscreen
     * image.
     */
    private boolean paintHalted = false;
    /**
     * Set only when a left press lands on a valid start spot. OnMouseDrag acts only while it is
     * set, and OnMouseUp runs the tool's finish step only when it is set, clearing it first.
     */
    private boolean mouseCaptured = false;
    /**
     * Read by PopupMouseAdapter on every trigger, so the popup can be turned off even if its
     * listener is still attached.
     */
    public boolean popupMenuEnabled = false;  
    public OPlotManager plotManager = null;
    JPopupMenu popupMenu;
    MouseListener popupMouseListener;
    PopupMenuListener popupMenuListener;
    /**
     * A null name is what getHoboFileSaved treats as saved, so setting any name marks the plot as
     * having unsaved data.
     */
    public String m_strTempFileName = null;
    public int m_iTempFileNameType = -1;
    /**
     * Set at the start of pasteSeriesIfAvailable and cleared about one second later on the event
     * thread. It blocks a second paste, for example from both the menu accelerator and the key-up
     * handler, within that window.
     */
    public boolean m_PasteFlag = false;
    public boolean m_bUSUnits;
    /**
     * Fires once after 500 ms if the zoom button is still down without dragging. handleTimerTick
     * then stops it and starts slowZoomTimer.
     */
    private Timer clickZoomTimer;           // hands off to slow zoom
    /**
     * Restarted on each 50 ms tick to call DoSlowZoom while the button stays down. OnMouseUp,
     * stopAllTimers and SetPlotTool stop it.
     */
    private Timer slowZoomTimer;            // repeats slow zoom
    /**
     * Once a marquee drag is released this keeps restarting itself until the next left release.
     * While it runs, a new left press with the zoom tool starts no zoom, and the next release
     * performs the marquee zoom.
     */
    public Timer MarqueeRedrawTimer;
    private JMenuItem selectNoneMenuItem, 
                      removeCrosshairMenuItem, 
                      removeStatsMenuItem;
    
    public JCheckBoxMenuItem ShowTitleMenuItem, 
                             ShowLegendMenuItem;
    
    private JMenu convertUnitsMenu;
    private JMenuItem removeMenuItem, 
                      filterSeriesMenuItem;
    
    private JCheckBoxMenuItem markPointsMenuItem;
    
    public JMenuItem SaveAsBitmapMenuItem;
    
    private JMenuItem paneePropertiesMenuItem;
    private JMenu plotPropertiesMenu;
    private JMenuItem  fullScaleMenuItem, 
                       smartScaleMenuItem, 
                       bringToFrontMenuItem, 
                       sendToBackMenuItem,
                       copySeriesMenuItem, 
                       pasteSeriesMenuItem, 
                       addLabelMenuItem;
    
    public JMenuItem CopyPlotAsBitmapMenuItem,
                     CopyPlotAsMetaFileMenuItem;
    
    /**
     * Repeats DoHandDrag every 51 ms from a hand-tool press that did not land on a label, until
     * mouse-up.
     */
    private Timer handDragTimer;          // hand drag mouse down.
    /**
     * Repeats DoLabelDrag every 50 ms when a hand-tool press lands on a label pane.
     */
    private Timer labelDragTimer;        // drag graph label.
    /**
     * Static, so its value applies to every PlotControl. When true, a left release that captured
     * nothing returns early, updating only the pointer position with tool 3.
     */
    private static boolean suppressMouseUp = false;
    
    /**
     * Entry m holds the series group index shown in points-table column m + 2.
     * PlotPropertiesDialog and getSeriesColumnIndex rely on this offset of two.
     */
    protected int[] m_columnIds = null;
    protected String m_strPlotDescription = null;
    protected String m_strPlotTitle = null;
    /**
     * renamePlot checks for these two container types and changes only the tab title or frame
     * title. Any other container keeps its caption, though the description is still updated.
     */
    protected JComponent m_compPlotContainer = null;        // will be a JInternalFrame or JTabbedPane
    protected JTable m_table = null;
    protected OPlotParameters m_OPlotParameters = null;
    protected boolean m_bShowDetails = true;
    protected boolean m_bShowPoints = true;
    /**
     * Passed to the view as the opaque-print flag during print, and cleared again by printPlot
     * after the job.
     */
    protected boolean m_bOpaquePrint = false;
    
    /**
     * Key codes compared against KeyEvent.getKeyCode() in handleKeyEvent. Each key selects a plot
     * tool and tells the parent window which toolbar tool to show.
     */
    public final static int ARROW      = 65;
    public final static int CROSS      = 67;
    public final static int HAND       = 72;
    public final static int ZOOM       = 90;
    public final static int STATS      = 83;
    /**
     * STATSLEFT and STATSRIGHT equal KeyEvent.VK_LEFT and VK_RIGHT. OnKeyDown lets these keys
     * through even with modifiers, so the stats region can be moved with modifier-adjusted steps.
     */
    public final static int STATSLEFT  = 37;
    public final static int STATSRIGHT = 39;

    /**
     * Creates no menus, timers or view state, so most methods here cannot be used on an instance
     * built this way.
     */
    public PlotControl() {
    
        super();
    }
    
    /**
     * Order matters here: initializeComponents must create popupMenu and the menu items before
     * setPopupMenu and the popup listener touch them. The view state is built after the components
     * so that it is ready before the panel is shown.
     */
    public PlotControl(OPlotManager manager) {
    
        super();
        this.setPlotManager(manager);
        this.initializeComponents();
        // by default popup menu is turned off. Set it to true if you want
        // to use the default popup menu. You can set popup menu to false
        // if you want to do something else (custom) when user right  mouse
        // clicks on the plot.
        this.setPopupMenu(false);
        this.setOpaque(true);
        // The view state gets this control so it can call back into it. Initialize must run before
        // any event handler or paint uses plotViewState.view.
        this.plotViewState = new PlotViewState(this);
        this.plotViewState.Initialize();
        // Each time the popup opens, the plot-properties submenu is rebuilt and every item is
        // enabled to match the current selection and tool. On close or cancel, copy, paste and
        // remove are enabled again so the disabled state set for the popup does not carry over.
        this.popupMenuListener = new PopupMenuListener() {
            public final void popupMenuWillBecomeVisible(PopupMenuEvent evt) {

                populatePlotPropertiesMenu();
                updateMenuState();
            }

            public final void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {

                copySeriesMenuItem.setEnabled(true);
                pasteSeriesMenuItem.setEnabled(true);
                removeMenuItem.setEnabled(true);
            }

            public final void popupMenuCanceled(PopupMenuEvent evt) {
                copySeriesMenuItem.setEnabled(true);
                pasteSeriesMenuItem.setEnabled(true);
                removeMenuItem.setEnabled(true);        
            }
        };
        // The adapter keeps the popupMenu reference from this moment. It only takes effect once
        // setPopupMenu(true) attaches it as a mouse listener.
        this.popupMouseListener = new PopupMouseAdapter(this, popupMenu);
    }
    
    public void setPlotDescription(String strPlotDescription) {
    
        m_strPlotDescription = strPlotDescription;
    }
    
    public String getPlotDescription() {
    
        return m_strPlotDescription;
    }
    
    /**
     * Returns the name of the first LGTitle pane in pane order and caches it in m_strPlotTitle.
     * Returns null without touching the cache when the view has no title pane.
     */
    public String getPlotTitle() {
    
        LGTitle titlePane = null;
        ArrayList vParts = null;
        
        // get the user defined the plot title if available.
        vParts = this.plotViewState.view.getPanes();
        for (int i = 0; i < vParts.size(); i++) {
        
            LGPane pane = (LGPane)vParts.get(i);
            if (pane instanceof LGTitle) {
            
                titlePane = (LGTitle)pane;
                m_strPlotTitle = titlePane.getName();
                return m_strPlotTitle;
            }
        }
        return null;
    }
    
    /**
     * True as soon as any LGAbsTimeAxis pane has its stats flag set. updateMenuState uses it to
     * enable Remove Statistics.
     */
    public boolean isStatsShowing() {

        ArrayList vPanes = this.plotViewState.view.getPanes();
        ListIterator li = vPanes.listIterator();
        while (li.hasNext()) {
            LGPane pn = (LGPane)li.next();
            if (pn instanceof LGAbsTimeAxis) {
                if (((LGAbsTimeAxis)pn).getStatsFlag()) return true;
            }
        }
        return false;
    } 
    
    public void clearStatsFlags() {
        this.plotViewState.view.clearStatsFlags();
    }
    
    public void setPlotContainer(JComponent compPlotContainer) {
    
        m_compPlotContainer = compPlotContainer;
    }
    
    public JComponent getPlotContainer() {
    
        return m_compPlotContainer;
    }
    
    /**
     * sets if hobo file is saved or not.
     */
    public void setHoboFileSaved() {
    
        this.setTempFileName(null);
    }
    
    /**
     * returns is hobo file is saved or not.
     */
    public boolean getHoboFileSaved() {
    
        if (this.getTempFileName() == null) {
        
            return true;
        } else {
        
            return false;
        }
    }
    
    /**
     * Sets the column ids of all series present in the plot. The array
     * contains the group index id of each series sorted as in the points
     * table.
     */
    public void setColumnIds(int[] arrIds) {
    
        m_columnIds = arrIds;
    }
    
    /**
     * Returns the column ids of all series present in the plot. The array
     * contains the group index id of each series sorted as in the points
     * table.
     */
    public int[] getColumnIds() {
    
        return m_columnIds;
    }
    
    public void setTable(JTable table) {
    
        m_table = table;
    }
    
    public JTable getTable() {
    
        return m_table;
    }
    
    public void setOPlotParameters(OPlotParameters params) {
    
        m_OPlotParameters = params;
    }
    
    public OPlotParameters getOPlotParameters() {
    
        return m_OPlotParameters;
    }
    
    public void setPlotManager(OPlotManager manager) {
    
        plotManager = manager;
    }
    
    public void setShowDetails(boolean bShow) {
    
        m_bShowDetails = bShow;
    }
    
    public boolean getShowDetails() {
    
        return m_bShowDetails;
    }
    
    public void setShowPoints(boolean bShow) {
    
        m_bShowPoints = bShow;
    }
    
    public boolean getShowPoints() {
    
        return m_bShowPoints;
    }
    
    /**
     * sets the opaqueness of the printed graph
     */
    public void setOpaquePrint(boolean bOpaque) {
    
        m_bOpaquePrint = bOpaque;
    }
    
    /**
     * returns the opaqueness of the printed graph
     */
    public boolean getOpaquePrint() {
    
        return m_bOpaquePrint;
    }
    
    public String getTempFileName() {
    
        return m_strTempFileName;
    }
    
    public void setTempFileName(String strFileName) {
    
        m_strTempFileName = strFileName;
    }
    
    public int getTempFileNameType() {
    
        return m_iTempFileNameType;
    }
    
    public void setTempFileNameType(int iFileNameType) {
    
        m_iTempFileNameType = iFileNameType;
    }
    
    /**
     * Every pane gets the same increment, except title panes, which get it plus 3. For example,
     * fontIncrement 2 gives the title +5 and all other panes +2. The repaint reuses the offscreen
     * image unless something else called REFRESH.
     */
    public void updateFontSize(int fontIncrement) {
    
        ArrayList vParts = null;
        
        vParts = this.plotViewState.view.getPanes();
        ListIterator li = vParts.listIterator();
        while (li.hasNext()) {
        
            LGPane pane = (LGPane)li.next();
            if (pane instanceof LGTitle) {
            
                pane.updateFontSize(3 + fontIncrement); // so title font size is always 3 more than other font sizes
            } else {
                
                pane.updateFontSize(fontIncrement);
            }            
        }       
        this.repaint();
    }
    
    /**
     * iIndex is used only for a JTabbedPane container and must be a valid tab index there. The
     * plot description is updated in every case, even when the container is neither type.
     */
    public void renamePlot(String strNewName, int iIndex) {
    
        JComponent compContainer = null;

        compContainer = this.getPlotContainer();

        if (compContainer instanceof JTabbedPane) {

            ((JTabbedPane)compContainer).setTitleAt(iIndex, strNewName);
        } else if (compContainer instanceof JInternalFrame) {

            ((JInternalFrame)compContainer).setTitle(strNewName);                    
        }
        this.setPlotDescription(strNewName);  
    }
    
    /**
     * Builds the save-file model by walking the view's panes in order and handing each series,
     * axis, label, legend and title to the HOBOViewX encoder. The finish calls at the end turn the
     * collected axes, series and labels into their final form.
     */
    public HOBOViewX createHOBOViewX() {
    
        ArrayList vParts;
        HOBOViewX hobo = null;
        
        this.plotManager.m_Parent.m_OSystem.writeLoggingMessage("In createHOBOViewX");
        hobo = new HOBOViewX();
        
        // set version number
        hobo.setVersion(Milebex.SAVE_FORMAT_VERSION);
        hobo.setVendor(Milebex.getVendorName());
        // A marked time of exactly 0.0 means no crosshair, the same value
        // RemoveCrosshairMenuItem_Click sets, so no crosshair is written.
        if (this.plotViewState.mMARKED_TIME != 0.0)  {

            hobo.setXHair (this.plotViewState.mMARKED_TIME);
        }

        hobo.setShowBorder(this.plotViewState.view.mDrawBorder);
        
        // iterate through panes
        this.plotManager.m_Parent.m_OSystem.writeLoggingMessage("Start createHOBOViewX panes loop");
        vParts = this.plotViewState.view.getPanes();

        for (int i = 0; i < vParts.size(); i++) {

            LGPane pane = (LGPane)vParts.get(i);
            if (pane instanceof LGSeries) {
                LGSeries ser = (LGSeries)pane;
                
                // Channel 1's points are encoded as the series values, except for event series,
                // which use channel 0. The axis ids link the series to the axes saved in the same
                // loop.
                SeriesChannel sca = ser.GetChannel((short)0);
                
                SeriesChannel scb = ser.GetChannel((short)1);
                
                SeriesChannel sc = scb;
                if (ser.GetSpecialCase( LGSeries.EVENT))  {

                    sc = sca;           // event series use the first channel
                }
                HOBOSeriesX se = hobo.encodeSeries ( sc.mPtA, ser.GetAxis(0).mUniqID,
                                                              ser.GetAxis(1).mUniqID,
                                                              ser.m_HOBOseries);
                se.setEvent (ser.GetSpecialCase (LGSeries.EVENT));
                se.setFormat (ser);
                
                // Multi-interval series and series whose HOBO id is 10 or 9 also store channel 0's
                // points as explicit times.
                if (se.getMultiIntvl() || ser.m_HOBOseries.getID() == 10
                ||ser.m_HOBOseries.getID() == 9) {
                
                    se.setTime (se.encode (sca.mPtA));
                }
            } else if (pane instanceof LGAxis) {

                hobo.addAxis ((LGAxis)pane);
            } else if (pane instanceof LGLabel) {

                LGLabel label = (LGLabel)pane;
                // A label tied to a series records that series' group index, so the link can be
                // written to the file by index rather than by object.
                if (label.GetSeries() != null) {
                
                    label.setSeriesIndex(label.GetSeries().GetGroupIndex());
                }
                hobo.addLabel ((LGLabel)pane);
            } else if (pane instanceof LGLegend) {

                hobo.setLegend ((LGLegend)pane);
            } else if (pane instanceof LGTitle) {

                LGTitle title = (LGTitle)pane;
                hobo.setTitle(title);
                hobo.setTFont(title.GetFont().getFontName());
                hobo.setTFontSz(title.GetFont().getSize());
                hobo.setTFontAttr(title.GetFont().getStyle());
            }
        }
        // These must run after the loop, once every axis, series and label pane has been added.
        hobo.finishAxes();
        hobo.finishSeries();
        hobo.labelListToArray();
        
        this.plotManager.m_Parent.m_OSystem.writeLoggingMessage("Exiting createHOBOViewX");
        return hobo;
    }
    
    
    /**
     * pc1 serves only as the parent of the failure dialog. The printing and opaque flags are reset
     * after the dialog whether the user printed, cancelled or printing failed, because print sets
     * them for each rendered page.
     */
    public void printPlot(PlotControl pc1, PageFormat pf, PrinterJob job) {

        job.validatePage(pf);
        job.setPrintable(this, pf);

        if (job.printDialog())  {

            try {
                job.print();
            } catch (Exception e) {
                Container frame = pc1.getTopLevelAncestor();
                JOptionPane.showMessageDialog(frame , "Printing failed:\n" + e.getMessage(),
                                                      "Print Error",
                                                      JOptionPane.WARNING_MESSAGE);
            }
        }
        this.plotViewState.view.SetPrintingFlag(false);
        this.plotViewState.view.SetOpaquePrintFlag(false);
    }

    /**
     * Renders only page index 0 and reports NO_SUCH_PAGE for any later index, so every job is
     * exactly one page.
     */
    synchronized public int print(Graphics graph, PageFormat pf, int pi) throws PrinterException {
        System.out.println("-BEGIN PRINT-");
        if (graph == null) {

            return NO_SUCH_PAGE;
        }
        if (pi >= 1) {

            return NO_SUCH_PAGE;
        }
        Graphics2D g2d = (Graphics2D)graph;

        System.out.println("getWidth() = " + getWidth());
        System.out.println("getHeight() = " + getHeight());
        System.out.println("format.getImageableX() = " + pf.getImageableX());
        System.out.println("format.getImageableY() = " + pf.getImageableY());
        System.out.println("format.getImageableWidth() = " + pf.getImageableWidth());
        System.out.println("format.getImageableHeight() = " + pf.getImageableHeight());
        System.out.println("format.getWidth() = " + pf.getWidth());
        System.out.println("format.getHeight() = " + pf.getHeight());

        // The plot is fitted to the imageable area at its on-screen size. For example, a 600x400
        // panel on a 468x648 area gives scalex 0.78 and scaley 1.62, and 400 * 0.78 = 312 fits, so
        // scalex is kept.
        double scalex = pf.getImageableWidth() / getWidth();
        double scaley = pf.getImageableHeight() / getHeight();

        System.out.println("scalex = " + scalex);
        System.out.println("scaley = " + scaley);

        // The translation runs before scale(), so the margin offset is in page units and is not
        // shrunk by the plot scale.
        g2d.translate((int)pf.getImageableX(), (int)pf.getImageableY());
        this.plotViewState.view.SetPrintingFlag(true);
        this.plotViewState.view.SetOpaquePrintFlag( m_bOpaquePrint);
        // the scaling is calculated at runtime so no margins or paper
        // sizes need special handling

        System.out.println("After translation, format.getImageableWidth() = " + pf.getImageableWidth());
        System.out.println("After translation, format.getImageableHeight() = " + pf.getImageableHeight());

        // Width fitting is tried first. If the scaled height would exceed the page, height fitting
        // is used. A 400x900 panel on 468x648 gives 900 * 1.17 = 1053 > 648, so scaley 0.72 is
        // used.
        double scale = scalex; // use wider scale so we don't run off page
// use smaller scale if necessary to keep image full height of picture
        int imageheight = (int)(getHeight() * scalex);
        if(imageheight > pf.getImageableHeight()) {

            scale = scaley;
        }
        
        // On the Mac the scale is reduced by a further 3%, so a 0.78 scale becomes about 0.757.
        if (plotManager.m_Parent.m_bOnMac) {
            
            // scale down a little more on the Mac
            scale = 0.97 * scale;
        }
        
        g2d.scale(scale, scale);
    
        // Drawn at the component's own size in the scaled coordinate system, so the layout matches
        // the screen.
        DrawPlot(g2d, new Rectangle(0,0,getWidth(),getHeight()));
        System.out.println("-END PRINT-");
        return Printable.PAGE_EXISTS;
    }
    
    /**
     * Attaches or detaches both the popup-visibility listener and the mouse listener that shows
     * the menu, and records the choice in popupMenuEnabled.
     */
    public void setPopupMenu(boolean bShow) {
    
        if (bShow) {
        
            this.popupMenuEnabled = true;
            this.popupMenu.addPopupMenuListener(popupMenuListener);
            this.addMouseListener(popupMouseListener);
        } else {
        
            this.popupMenuEnabled = false;
            this.popupMenu.removePopupMenuListener(popupMenuListener);
            this.removeMouseListener(popupMouseListener);
        }
    }
    
    /**
     * Builds every menu item and timer and wires the panel's focus, resize, key and mouse
     * listeners. The order of the popupMenu.add calls below sets the order of items in the context
     * menu.
     */
    private void initializeComponents() {
    
        new Container();

        popupMenu = new JPopupMenu();
        paneePropertiesMenuItem = new JMenuItem();
        plotPropertiesMenu = new JMenu();
        
        CopyPlotAsBitmapMenuItem = new JMenuItem();
        CopyPlotAsMetaFileMenuItem = new JMenuItem();
        SaveAsBitmapMenuItem = new JMenuItem();
        
        convertUnitsMenu = new JMenu();
        removeMenuItem = new JMenuItem();
        filterSeriesMenuItem = new JMenuItem();
        markPointsMenuItem = new JCheckBoxMenuItem();
        bringToFrontMenuItem = new JMenuItem();
        sendToBackMenuItem = new JMenuItem();
        selectNoneMenuItem = new JMenuItem();
        removeCrosshairMenuItem = new JMenuItem();
        removeStatsMenuItem = new JMenuItem();
        fullScaleMenuItem = new JMenuItem();
        smartScaleMenuItem = new JMenuItem();
        ShowTitleMenuItem  = new javax.swing.JCheckBoxMenuItem();
        ShowLegendMenuItem = new javax.swing.JCheckBoxMenuItem();
        copySeriesMenuItem = new JMenuItem();
        pasteSeriesMenuItem = new JMenuItem();
        addLabelMenuItem = new JMenuItem();
        this.addFocusListener(new FocusAdapter() {

            @Override
            public final void focusGained(FocusEvent focusevent) {

                OnFocusGained(focusevent);
            }
        });

        this.addComponentListener(new ComponentAdapter() {

            @Override
            public final void componentResized(ComponentEvent componentevent) {

                OnResize(componentevent);
            }
        });

        this.addKeyListener(new KeyAdapter() {

            @Override
            public final void keyPressed(KeyEvent keyevent) {

                OnKeyDown(keyevent);
            }

            @Override
            public final void keyReleased(KeyEvent keyevent) {

                OnKeyUp(keyevent);
            }
        });

        // A press with click count 2 goes only to OnDoubleClick. The second press of a
        // double-click therefore starts no tool, though its release still reaches OnMouseUp.
        this.addMouseListener(new MouseAdapter() {

            @Override
            public final void mousePressed(MouseEvent mouseeven) {

                if (mouseeven.getClickCount() == 2) {

                    OnDoubleClick(mouseeven);
                } else {

                    OnMouseDown(mouseeven, -1);
                }
            }

            @Override
            public final void mouseReleased(MouseEvent mouseeven) {

                OnMouseUp(mouseeven, -1);
            }

            @Override
            public final void mouseEntered(MouseEvent mouseeven) {

                OnMouseEnter(mouseeven);
            }
        });

        this.addMouseMotionListener(new MouseMotionAdapter() {

            @Override
            public final void mouseMoved(MouseEvent mouseeven) {

                OnMouseMove(mouseeven);
            }

            @Override
            public final void mouseDragged(MouseEvent mouseeven) {

                OnMouseDrag(mouseeven);
            }
        });        
        
        paneePropertiesMenuItem.setText("Pane Properties...");
        paneePropertiesMenuItem.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent actionevent) {

                handlePlotMenuAction(actionevent.getSource());
            }
        });

        // The submenu's own listener and the ones added later to its items all go to
        // handlePlotMenuAction, which tells them apart by source.
        plotPropertiesMenu.setText("Plot Properties");
        plotPropertiesMenu.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent actionevent) {

                handlePlotMenuAction(actionevent.getSource());
            }
        });
        

        CopyPlotAsBitmapMenuItem.setText("Copy Graph to Clipboard");
        CopyPlotAsBitmapMenuItem.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent actionevent) {

                CopyPlotMenuItem_Click(actionevent.getSource(), actionevent);
            }
        });
        
        CopyPlotAsMetaFileMenuItem.setText("Copy as Metafile");
        CopyPlotAsMetaFileMenuItem.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent actionevent) {

                actionevent.getSource();
            }
        });

        SaveAsBitmapMenuItem.setText("Save Plot Image...");
        SaveAsBitmapMenuItem.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent actionevent) {

                actionevent.getSource();
            }
        });

        removeMenuItem.setEnabled(true);
        // Delete is shown as the accelerator, and OnKeyUp also handles Delete directly for tool 3.
        removeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        removeMenuItem.setText("Remove");
        removeMenuItem.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent actionevent) {

                RemoveItem_Click(actionevent.getSource(), actionevent);
            }
        });

        // Starts disabled. updateMenuState fills it with unit choices and enables it only for a
        // selected series that offers two or more units.
        convertUnitsMenu.setEnabled(false);
        convertUnitsMenu.setText("Convert Series Units");
        
        filterSeriesMenuItem.setText("Filter Series...");
        filterSeriesMenuItem.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent actionevent) {

                filterSeriesMenuItemClicked(actionevent.getSource(), actionevent);
            }
        });
        
        markPointsMenuItem.setText("Mark Points");
        markPointsMenuItem.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent actionevent) {

                JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem)actionevent.getSource();
                markPointsMenuItemClicked(menuItem.isSelected());
            }
        });

        bringToFrontMenuItem.setText("Bring Series to Front");
        bringToFrontMenuItem.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent actionevent) {

                SendToFrontMenuItem_Click(actionevent.getSource(), actionevent);
            }
        });

        sendToBackMenuItem.setText("Send Series to Back");
        sendToBackMenuItem.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent actionevent) {

                SendToBackMenuItem_Click(actionevent.getSource(), actionevent);
            }
        });

        selectNoneMenuItem.setText("Select None");
        selectNoneMenuItem.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent actionevent) {

                DeselectAllMenuItem_Click(actionevent.getSource(), actionevent);
            }
        });

        removeCrosshairMenuItem.setText("Remove Crosshair");
        removeCrosshairMenuItem.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent actionevent) {

                RemoveCrosshairMenuItem_Click(actionevent.getSource(), actionevent);
            }
        });

        removeStatsMenuItem.setText("Remove Statistics");
        removeStatsMenuItem.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent actionevent) {

                RemoveStatsMenuItem_Click(actionevent.getSource(), actionevent);
            }
        });

        fullScaleMenuItem.setText("Show Graph at Full Scale");
        fullScaleMenuItem.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent actionevent) {

                handlePlotMenuAction(actionevent.getSource());
            }
        });

        smartScaleMenuItem.setText("SmartScale Graph");
        smartScaleMenuItem.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent actionevent) {

                handlePlotMenuAction(actionevent.getSource());
            }
        });
        
        ShowTitleMenuItem.setText("Show Title");
        ShowTitleMenuItem.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent actionevent) {

                ShowTitleMenuItem_Click(actionevent.getSource(), actionevent);
            }
        });            
        
        ShowLegendMenuItem.setText("Show Legend");
        ShowLegendMenuItem.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent actionevent) {

                ShowLegendMenuItem_Click(actionevent.getSource(), actionevent);
            }
        });        


        addLabelMenuItem.setText("Add Graph Label...");
        // Uses mousePressed instead of an action listener. addLabel places the label at
        // mCurrPixPt, the last pointer position the plot's own mouse handlers recorded before the
        // popup took the mouse.
        addLabelMenuItem.addMouseListener(new MouseAdapter() {

            @Override
            public final void mousePressed(MouseEvent mouseeven) {

                addLabel();
            }
        });        
        
        copySeriesMenuItem.setText("Copy Series");
        pasteSeriesMenuItem.setText("Paste Series");
        
        copySeriesMenuItem.setEnabled(true);
        pasteSeriesMenuItem.setEnabled(true);
        
        // The platform's menu shortcut modifier is used, so the accelerators follow the platform.
        // OnKeyUp compares against the same mask.
        copySeriesMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        pasteSeriesMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        copySeriesMenuItem.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent actionevent) {

                System.out.println("Copying selected series: from Plot Context Menu");
                copySeriesMenuItem_Click(actionevent.getSource(), actionevent);
            }
        });
        
        pasteSeriesMenuItem.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent actionevent) {

                // Send the pasting message to the status bar
                plotManager.getParent().jLabelStatus.setText("Pasting series...");
                pasteSeriesMenuItem_Click(actionevent.getSource(), actionevent);
            }
        });        

        // One listener serves all five timers. handleTimerTick tells them apart by event source.
        ActionListener timerListener = new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent actionevent) {

                handleTimerTick(actionevent.getSource());
            }
        };

        // 500 ms is how long a zoom press can be held without dragging before it becomes a
        // repeating slow zoom instead of a single click zoom.
        clickZoomTimer = new Timer(500, timerListener);
        

        popupMenu.add(paneePropertiesMenuItem);
        popupMenu.add(plotPropertiesMenu);                              // set up dynamically when the popup opens
        popupMenu.add(new JPopupMenu.Separator());
        
        popupMenu.add(ShowTitleMenuItem);
        popupMenu.add(ShowLegendMenuItem);
        popupMenu.add(new JPopupMenu.Separator());
        
        popupMenu.add(addLabelMenuItem);
        popupMenu.add(fullScaleMenuItem);
        popupMenu.add(smartScaleMenuItem);
        popupMenu.add(new JPopupMenu.Separator());

        popupMenu.add(convertUnitsMenu);
        popupMenu.add(markPointsMenuItem);
        popupMenu.add(filterSeriesMenuItem);
        popupMenu.add(copySeriesMenuItem);
        popupMenu.add(pasteSeriesMenuItem);
        popupMenu.add(removeMenuItem);        
        popupMenu.add(new JPopupMenu.Separator());
        
        popupMenu.add(CopyPlotAsBitmapMenuItem);
        popupMenu.add(new JPopupMenu.Separator());
        
        popupMenu.add(selectNoneMenuItem);
        popupMenu.add(removeCrosshairMenuItem);
        // Remove Statistics is left out of the menu in the lite version. handleKeyEvent likewise
        // ignores the stats key there.
        if (!Milebex.isLiteVersion())
        { 
            popupMenu.add(removeStatsMenuItem);
        }
        popupMenu.add(bringToFrontMenuItem);
        popupMenu.add(sendToBackMenuItem);
        
        // Tick periods in ms: 50 for slow zoom and label drag, 51 for hand drag, 100 for the
        // marquee redraw timer.
        slowZoomTimer = new Timer(50, timerListener);
        MarqueeRedrawTimer = new Timer(100, timerListener);
        
        handDragTimer = new Timer(51, timerListener);
        labelDragTimer = new Timer(50, timerListener);
        
        this.setName("PlotControl");
        this.setSize(new Dimension(480, 360));
    }

    /**
     * Double-buffered: the plot is drawn into offscreenImage only when REFRESH has set
     * needsRepaint, and every paint copies the image to the screen.
     */
    @Override
    protected void paintComponent(Graphics graphics) {

        Graphics2D graphics2d = (Graphics2D)graphics;
        if (paintHalted) {

            return;
        }

        if (needsRepaint) {

            needsRepaint = false;

            if (offscreenImage != null) {

                // The buffer is replaced only when the panel grows past it. After shrinking, the
                // larger image is kept and DrawPlot renders into its top-left area sized to the
                // panel.
                if ((getSize().width > offscreenImage.getWidth(this))
                || (getSize().height > offscreenImage.getHeight(this))) {

                    offscreenImage.flush();
                    offscreenImage = null;
                    offscreenGraphics.dispose();
                    offscreenGraphics = null;
                }
            }

            if ((offscreenImage == null) || (offscreenGraphics == null)) {

                offscreenImage = createImage(getWidth(), getHeight());
                offscreenGraphics = offscreenImage.getGraphics();
                Graphics2D newGfx = (Graphics2D)offscreenGraphics;
                // Antialiasing is set once on each new buffer. Mouse handlers switch it off and on
                // during interactions.
                newGfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING,  RenderingHints.VALUE_ANTIALIAS_ON);
            }
            DrawPlot((Graphics2D)(offscreenGraphics), new Rectangle(new Point(0, 0), getSize()));
        }
        // Transfer rendered image to screen display
        graphics2d.drawImage(offscreenImage, 0, 0, this);
    }

    protected void OnFocusGained(FocusEvent focusevent) {

        mouseIgnored = false;
    }

    /**
     * iToolOverride -1 means use the current tool. Any other value runs that tool's start step
     * instead, without changing the current tool.
     */
    public void OnMouseDown(MouseEvent mouseevent, int iToolOverride) {

        if (mouseevent.getButton() == MouseEvent.BUTTON1) {

            if (!mouseIgnored) {

                // Antialiasing on the buffer is turned off for the length of a left-button
                // interaction, except with tool 3. OnMouseUp turns it back on for every left
                // release.
                if ((offscreenGraphics != null) && (plotViewState.mCurrTool != 3)) {

                    ((Graphics2D)offscreenGraphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                }
                plotViewState.mMouseDown = true;
                plotViewState.mCurrPixPt.x = mouseevent.getX();
                plotViewState.mCurrPixPt.y = mouseevent.getY();
                
                // Only a press on a valid start spot captures the mouse. Elsewhere the press only
                // records the position, and drag and release do nothing tool-specific.
                if (plotViewState.ValidStartSpot()) {

                    mouseCaptured = true;
                    int nTool;
                    nTool = plotViewState.mCurrTool;
                
                    if (iToolOverride != -1) {

                        nTool = iToolOverride;
                    }
                    
                    switch (nTool) {

                    case 2:
                        plotViewState.StartCrosshair();
                        break;

                    case 0:
                        // A running marquee redraw timer means a released marquee is still
                        // waiting. In that case this press starts neither a new zoom nor the click
                        // timer, and the next release applies the marquee.
                        if (!MarqueeRedrawTimer.isRunning()) { // Else in midst of repeated marquee operations!

                            plotViewState.StartZoom();
                            clickZoomTimer.start();
                        }
                        break;

                    // With the hand tool, the pane under the pointer picks the timer: a label is
                    // dragged by itself, and anything else pans the graph.
                    case 1:
                        plotViewState.StartHandDrag();
                        LGPane pn = this.plotViewState.view.GetPaneAtPoint(plotViewState.mCurrPixPt.x, plotViewState.mCurrPixPt.y);
                        if (pn instanceof LGLabel) {
                        
                            labelDragTimer.start();
                        } else {
                        
                            handDragTimer.start();
                        }                        
                        break;

                    case 3:
                        plotViewState.DoSelectionInGraph();
                        REFRESH();
                        break;

                    case 4:
                        break;

                    case 5:
                        plotViewState.startStats();
                        break;
                    } // end switch
                }
            }
            mouseIgnored = false;
        } else if (mouseevent.getButton() == MouseEvent.BUTTON3) {

            // For the right button, each press with the zoom tool flips mRMouseDown, switching
            // between zooming in and out. With tool 3 the press selects the item under the pointer
            // like a left press, but captures nothing.
            switch (plotViewState.mCurrTool) {
            // zoom: right button toggles zooming out
            case 0:
                this.plotViewState.mRMouseDown = !this.plotViewState.mRMouseDown;
                this.plotViewState.SetCursorState();
                break;
            case 3: // grab any item...
                this.plotViewState.mMouseDown = true;
                this.plotViewState.mCurrPixPt.x = mouseevent.getX();
                this.plotViewState.mCurrPixPt.y = mouseevent.getY();
                if (this.plotViewState.ValidStartSpot()) {

                    this.plotViewState.DoSelectionInGraph();
                    REFRESH();
                }
                break;
            default:
                break;
            }
            mouseIgnored = false;
        }
    }    
    
    /**
     * Handles the end of an interaction started by OnMouseDown. iToolOverride has the same meaning
     * there and should match the value used for the press.
     */
    public void OnMouseUp(MouseEvent mouseevent, int iToolOverride) {

        if (mouseevent.getButton() == MouseEvent.BUTTON1) {

            int nTool;
            if (offscreenGraphics != null) {

                Graphics2D newGfx = (Graphics2D)offscreenGraphics;
                newGfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                        RenderingHints.VALUE_ANTIALIAS_ON);
            }
            plotViewState.mMouseDown = false;
            plotViewState.mCurrPixPt.x = mouseevent.getX();
            plotViewState.mCurrPixPt.y = mouseevent.getY();
            
            if (mouseCaptured) {

                plotManager.m_Parent.getOnsetSystem().writeLoggingMessage("Left Click Up... mouse uncaptured");
                mouseCaptured = false;
                nTool = plotViewState.mCurrTool;
                
                if (iToolOverride != -1) {

                    nTool = iToolOverride;
                }
                // Finish steps run only for a captured press, and the method returns afterwards,
                // so the suppressMouseUp branch below is reached only by uncaptured releases.
                switch (nTool) {

                // For a quick click, the 500 ms click timer is still running, so DoClickZoom
                // applies. After a marquee drag, this release starts the redraw timer, and the
                // following press and release perform DoMarqueeZoom. If the button was held, slow
                // zoom simply stops.
                case 0:
                    slowZoomTimer.stop();
                    if (MarqueeRedrawTimer.isRunning()) {

                        MarqueeRedrawTimer.stop();
                        plotViewState.DoMarqueeZoom();
                        REFRESH();
                    }                    
                    if (plotViewState.mDraggingMarquee) {

                        MarqueeRedrawTimer.start();
                        plotViewState.mDraggingMarquee = false;
                    } else {

                        REFRESH();
                    }
                    if (clickZoomTimer.isRunning()) {

                        clickZoomTimer.stop();
                        plotViewState.DoClickZoom();
                        REFRESH();
                    }
                    break;

                case 1:
                    handDragTimer.stop();
                    labelDragTimer.stop();
                    REFRESH();
                    break;

                case 2:
                    plotViewState.DoCrosshair(false);
                    REFRESH();
                    break;

                case 5:
                    // A stats-tool release without a drag returns at once, without REFRESH and
                    // without touching the stats flags.
                    if (!plotViewState.mDragOccured) return;                    
                    // After drawing a new stats region, the clicked axis gets its stats flag and
                    // the marquee statistics are computed from that region.
                    if (plotViewState.mDrawingStats) {
                        plotViewState.mDrawingStats = false;
                        plotViewState.mDragOccured = false;
                        plotViewState.mStatsAxis.setStatsFlag(true);
                        plotViewState.DoMarqueeStats();
                        REFRESH();
                    } else {
                        
                        REFRESH();
                    }
                    // When an existing stats region was moved, stats are first cleared on every
                    // time axis. Then the last rectangle, y pixel and min/max recorded during the
                    // move are applied to mStatsAxis, and the stats pane is shown for it. A null
                    // lastRect abandons the move.
                    if (plotViewState.mMovingStats) {
                       
                        try {
                            if (plotViewState.lastRect == null) {
                        
                                plotViewState.mMovingStats = false;
                                plotViewState.mDragOccured = false;
                                return;
                            }
                            ArrayList vnPanes = this.plotViewState.view.getPanes();
                            ListIterator li = vnPanes.listIterator();    
                            LGAbsTimeAxis ax;
                            while (li.hasNext()) {

                                LGPane pn1 = (LGPane)li.next();
                                if (pn1 instanceof LGAbsTimeAxis) {
                                ax = (LGAbsTimeAxis)pn1;
                                    ax.mTempStatsRect = null;
                                    ax.setStatsFlag(false);
                                }
                            }
                            plotViewState.mStatsRect = plotViewState.lastRect;
                            plotViewState.mStatsY    = plotViewState.lastY;
                            double dbMin = plotViewState.lastMin;
                            double dbMax = plotViewState.lastMax;
                            plotViewState.mStatsAxis.setStatsFlag(true);
                            plotViewState.mStatsAxis.setMinStats(dbMin);
                            plotViewState.mStatsAxis.setMaxStats(dbMax);
                            plotViewState.mStatsAxis.setStatsYPix(plotViewState.lastY);
                            plotViewState.mMovingStats = false;
                            plotViewState.mDragOccured = false;
                            REFRESH();
                            plotManager.showStatsPane(plotViewState.mStatsAxis);
                        } catch (Exception e) {
                           
                            e.printStackTrace();
                        }   
                    }                    
                    break;

                default: {
                
                    break;
                }
                }

                return;
            }
            
            // Reached only when nothing was captured. The pointer position is recorded for tool 3,
            // and no tool action runs for any tool.
            if (suppressMouseUp) {

                switch (plotViewState.mCurrTool) {
                case 3:
                    nTool = plotViewState.mCurrTool;
                    if (nTool == 3) {

                        plotViewState.mCurrPixPt.x = mouseevent.getX();
                        plotViewState.mCurrPixPt.y = mouseevent.getY();
                    }
                    return;
                default:

                    return;
                }
            }
        } else if (mouseevent.getButton() == MouseEvent.BUTTON3) {

            // A right release with the zoom tool only updates the cursor, so it shows the zoom
            // direction flipped on the press.
            switch (plotViewState.mCurrTool) {
            case 0:
                plotViewState.SetCursorState();
            default:
                break;
            }
        }

    }    
    
    /**
     * Keeps mCurrPixPt at the pointer between presses, so addLabel and the cursor update work from
     * the current position.
     */
    public void OnMouseMove(MouseEvent mouseevent) {
    
        plotViewState.SetCursorState();
        
        LGPane.Distance(plotViewState.mCurrPixPt.x, plotViewState.mCurrPixPt.y, mouseevent.getX(), mouseevent.getY());
        plotViewState.mCurrPixPt.x = mouseevent.getX();
        plotViewState.mCurrPixPt.y = mouseevent.getY();
    }        

    /**
     * The distance is measured from the previously recorded point before it is overwritten, so
     * dMoved is the step since the last mouse event.
     */
    protected void OnMouseDrag(MouseEvent mouseevent) {

        double dMoved;
        int nTool;

        plotViewState.SetCursorState();
        plotViewState.mDragOccured = true;

        dMoved = LGPane.Distance(plotViewState.mCurrPixPt.x, plotViewState.mCurrPixPt.y, mouseevent.getX(), mouseevent.getY());
        plotViewState.mCurrPixPt.x = mouseevent.getX();
        plotViewState.mCurrPixPt.y = mouseevent.getY();
        if (mouseCaptured) {

            nTool = plotViewState.mCurrTool;
            switch (nTool) {


            case 0:
                // A step over 1.0 pixel turns a pending click zoom into a marquee drag. For
                // example, (10,10) to (11,11) gives about 1.41 and starts the marquee, but a
                // one-pixel step along one axis gives exactly 1.0 and keeps the click.
                if ((dMoved > 1.0) && (clickZoomTimer.isRunning())) {

                    clickZoomTimer.stop();
                    plotViewState.StartMarqueeDrag();
                }
                if (plotViewState.mDraggingMarquee) {

                    // The marquee is drawn straight onto the screen graphics with the background
                    // colour, not into the offscreen image.
                    plotViewState.DoMarqueeDrag(getGraphics(), getBackground());
                }
                break;

            case 1:
                break;

            case 2:
                plotViewState.DoCrosshair(true);
                
                break;

            case 3:
                break;
            case 4:
                break;

            case 5:

                if ((dMoved > 1.0)) {
                    // The cursor id recorded at the press decides the stats drag: one value draws
                    // a new stats region, and three others move the existing region. The id is
                    // passed on to DoStatsRectMove.
                    if (plotViewState.mCursorIDOnDown == 150) {
                        
                        plotViewState.DoMarqueeStatsDrag(getGraphics(), getBackground());
                    } else
                    if (plotViewState.mCursorIDOnDown == 151 
                    ||plotViewState.mCursorIDOnDown == 152
                    ||plotViewState.mCursorIDOnDown == 153) {
                        
                       plotViewState.DoStatsRectMove(getGraphics(), getBackground(), plotViewState.mCursorIDOnDown);
                    }
                }

                break;

            default: {
            
                break;
            }
            }
        }

    }    

    /**
     * Double-clicks away from a valid start spot are ignored. With tool 3 the dialog opens for the
     * first selected pane, which may be null, in which case no dialog is created.
     */
    protected void OnDoubleClick(MouseEvent mouseevent) {
        if (this.plotViewState.ValidStartSpot()) {

            switch (this.plotViewState.mCurrTool) {
            case 3:
                LGPane pn = this.plotViewState.view.GetSelectedPaneAtIndex(0);    
                PlotPropertiesDialog(pn, this.plotViewState.view);
                break;
            case 5:
                pn = this.plotViewState.mClickedPaneP;
                LGAbsTimeAxis ax;
                if (pn instanceof LGAbsTimeAxis) {
                    ax = (LGAbsTimeAxis)pn;
                    if (ax.getStatsFlag()) {
                        // With the stats tool, a double-click inside the shown stats rectangle of
                        // the clicked time axis switches its bar display on or off.
                        if (ax.getStatsRect().R().contains(plotViewState.mCurrPixPt.getPoint())) {

                            ax.setStatsShowBars(!ax.getStatsShowBars());
                            REFRESH();
                        }
                    }
                }
            default:
                break;
            }
        }
    }

    /**
     * Any resize forces a full redraw of the buffer. paintComponent then replaces the buffer only
     * if the panel grew.
     */
    protected void OnResize(ComponentEvent componentevent) {

        REFRESH();
    }

    /**
     * Keys pressed with any modifier are ignored, so shortcut combinations such as the copy
     * shortcut with C do not switch tools. Left and right arrows are the exception and pass their
     * modifiers on to handleKeyEvent.
     */
    protected void OnKeyDown(KeyEvent keyevent) {

        boolean iCursorKey = false;
        if ((keyevent.getKeyCode() == KeyEvent.VK_LEFT) || (keyevent.getKeyCode() == KeyEvent.VK_RIGHT)) {

            iCursorKey = true;
        }        
        if (keyevent.getModifiers() != 0 && !iCursorKey) {

            return;
        }
        handleKeyEvent(keyevent.getKeyCode(), keyevent.getModifiers());
    }        
    
    // keyboard shortcuts for the plot tools and the selection
     public void handleKeyEvent(int key, int mod) {
         if (key == PlotControl.ARROW) {
             
             plotViewState.SetCurrentTool(3);
             plotManager.getParent().selectPlotTool(ARROW);
         } else if (key == PlotControl.ZOOM) {
             
             plotViewState.SetCurrentTool(0);
             plotManager.getParent().selectPlotTool(ZOOM);
         } else if (key == PlotControl.HAND) {
             
             plotViewState.SetCurrentTool(1);
             plotManager.getParent().selectPlotTool(HAND);
         } else if (key == PlotControl.CROSS) {
             
             plotViewState.SetCurrentTool(2);
             plotManager.getParent().selectPlotTool(CROSS);
         } else if (key == PlotControl.STATS && !Milebex.isLiteVersion()) {
             
             plotViewState.SetCurrentTool(5);
             plotManager.getParent().selectPlotTool(STATS);
         } else if ((key == STATSLEFT || key == STATSRIGHT || key == KeyEvent.VK_UP || key == KeyEvent.VK_DOWN)
                 && plotViewState.getCurrentTool() == 5) {
        
             plotViewState.moveStatsUpDown(key, mod);
         } else if (key == KeyEvent.VK_D) {
             plotViewState.deSelectInDetails(plotViewState.view.GetSelectedPaneAtIndex(0));
             plotViewState.deSelectInPoints(plotViewState.view.GetSelectedPaneAtIndex(0));
             plotViewState.view.GlobalSelect(null, false);
             REFRESH();
         } else if (key == KeyEvent.VK_N) {
             // select next series 
             LGPane pn = plotViewState.view.GetSelectedPaneAtIndex(0);
             if (plotViewState.view.IsSelected()) {
                 pn = plotViewState.view;
             }
             plotViewState.view.GlobalSelect(null, false);    
             if (pn == null) {
                 plotViewState.view.GetPaneAtIndex(0).SetSelectedFlag(true);
             } else if (pn == plotViewState.view) {
                 plotViewState.view.GetPaneAtIndex(0).SetSelectedFlag(true);
             } else {
                 for (int i = 0; i < plotViewState.view.GetNumPanes(); i++) {
                     if (pn == plotViewState.view.GetPaneAtIndex(i)) {

                         if (i == plotViewState.view.GetNumPanes() - 1) {
                             plotViewState.view.SetSelectedFlag(true);
                         } else {
                             LGPane pnNew = plotViewState.view.GetPaneAtIndex(i+1);
                             pnNew.SetSelectedFlag(true);
                             plotViewState.deSelectInDetails(pn);
                             plotViewState.deSelectInPoints(pn);
                             plotViewState.doSelectionInPoints(pnNew);
                             plotViewState.doSelectionInDetails(pnNew);
                         }
                         break;
                     }
                 }
             }
             REFRESH();
         }	else if (key == KeyEvent.VK_ENTER) {
             LGPane pn = null;
            if (!plotViewState.view.IsSelected() && plotViewState.view.GetSelectedPaneAtIndex(0) != null)
            {
                pn = plotViewState.view.GetSelectedPaneAtIndex(0);
            }
            else
            { 
                pn = plotViewState.view;
            }
            if (pn != null) {    

                PlotPropertiesDialog(pn, this.plotViewState.view);
            }              
         } else {
             plotViewState.SetModifierFlag(key, true);
             plotViewState.SetCursorState();	    
         }
    }              

    /**
     * The modifier flag for the released key is always cleared. The copy, paste and delete
     * shortcuts act on release and only with tool 3, and the modifiers must equal the shortcut
     * mask exactly, so adding Shift prevents the copy or paste.
     */
    protected void OnKeyUp(KeyEvent keyevent) {

        plotViewState.SetModifierFlag(keyevent.getKeyCode(), false);
        plotViewState.SetCursorState();
        mouseIgnored = false;
        
        // copy, paste and remove shortcuts for the selected series
        if (plotViewState.mCurrTool == 3) {
            if (keyevent.getKeyCode() == KeyEvent.VK_C &&
                    keyevent.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) {
                
                System.out.println("Copying selected series: from PlotControl.OnKeyUp");
                copySelectedSeries();
                return;
            } else if(keyevent.getKeyCode() == KeyEvent.VK_V
                    && keyevent.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) {
                
                //Send the pasting message to the status bar
                plotManager.getParent().jLabelStatus.setText("Pasting series...");
                pasteSeriesIfAvailable();
            } else if(keyevent.getKeyCode() == KeyEvent.VK_DELETE) {
                
                System.out.println("Removing selected series: from PlotControl.OnKeyUp");
                RemoveItem_Click(null, null);
            }               
            
        }
    }
        
    /**
     * Taking focus on entry lets tool and selection keys reach this panel without a click first.
     */
    protected void OnMouseEnter(MouseEvent mouseevent) {
        requestFocus();
    }

    protected void OnLoad() {
        
        REFRESH();
    }  
    
    public void markPointInTable(Calendar start) {
    
        JTable table;
        table = this.m_table;
        scrollToCenter(table, start);
    }
    
    /**
     * Finds the first row whose column 1 text equals start, formatted with the parent's medium
     * date format with time zone characters removed and in start's own time zone, then scrolls
     * that row toward the centre of the viewport and selects it. Without a match nothing scrolls.
     * A table that is not inside a JViewport is logged and left as is.
     */
    public void scrollToCenter(JTable table, Calendar start) {

        if (table == null) {

            return;
        }

        JViewport viewport = null;
        if (table.getParent() instanceof JViewport) {

            viewport = (JViewport)(table.getParent());
        } else {

            this.plotManager.m_Parent.getOnsetSystem().writeLoggingMessage("No Viewport found");
            return;
        }
        // The viewport is hidden during the search and scroll and shown again at the end in both
        // the match and no-match cases.
        viewport.setVisible(false);
        
        SimpleDateFormat sdf = this.plotManager.m_Parent.getDateFormat( DateFormat.MEDIUM);
        String strDate = ULGMarker.removeTimeZoneChars ( sdf.toLocalizedPattern());
        strDate = strDate.trim();
        sdf.applyLocalizedPattern(strDate);
        
        sdf.setTimeZone(start.getTimeZone());
        String str = ULGHelp.formatSpecial(sdf, start.getTime());      
        
        String strDateTime = "";
        
        for (int i = 0; i < table.getRowCount(); i++) {

            strDateTime = (String)table.getValueAt(i, 1);
            if (!strDateTime.equals(str)) continue;
            
            Rectangle cellRect = table.getCellRect(i, 0, true);
            Rectangle viewRect = viewport.getViewRect();
            // The cell rectangle is converted to viewport coordinates, as scrollRectToVisible on
            // the viewport expects.
            cellRect.setLocation(cellRect.x - viewRect.x, cellRect.y - viewRect.y);

            // The offset pushes the rectangle past the centre so scrolling lands the row mid-view.
            // For example, a 300-high view with a 20-high cell 600 below the view top gives
            // centerY 140, so the rectangle at 740..760 scrolls the view down 460 and leaves the
            // cell 140 from the top.
            int centerX = (viewRect.width - cellRect.width) / 2;
            int centerY = (viewRect.height - cellRect.height) / 2;
            if (cellRect.x < centerX) centerX = -centerX;
            if (cellRect.y < centerY) centerY = -centerY;
            cellRect.translate(centerX, centerY);
            viewport.scrollRectToVisible(cellRect);
            table.changeSelection(i, 0, false, false);
            break;
        }
        viewport.setVisible(true);
    }
    
    /**
     * Fixed factors of -0.5 and +0.5 are passed for x, width, y and height, in that argument
     * order, to the view's series border bounds. zoomOut below does the same with -2 and +2.
     */
    public void zoomIn() {
    
        double ax, ay, aw, ah;
        ax = -0.5;
        ay = -0.5;
        aw = +0.5;
        ah = +0.5;
        this.plotViewState.view.SetSeriesBorderRealBounds(ax, aw, ay, ah);
        REFRESH();
    }
    
    public void zoomOut() {
    
        double ax, ay, aw, ah;
        ax = -2;
        ay = -2;
        aw = +2;
        ah = +2;
        this.plotViewState.view.SetSeriesBorderRealBounds(ax, aw, ay, ah);
        REFRESH();
    }
    
    /**
     * Every series recalculates its base bounds before Restore, so full scale reflects the series'
     * current data, for example after a unit change.
     */
    public void RestorePlot() {
    
        LGPane pn;
        LGSeries series;
        
        ArrayList vnPanes = this.plotViewState.view.getPanes();
        ListIterator li = vnPanes.listIterator();
        while (li.hasNext()) {

            pn = (LGPane)li.next();
            if (pn instanceof LGSeries) {

                series = (LGSeries)pn;
                series.CalcBaseBounds(); // reset base bounds before rescaling
            }
        }
        Restore();
        REFRESH();
    }
    
    /**
     * Stopping timers first ends any drag, marquee or slow zoom still running, so it does not
     * continue under the new tool. This also clears the selection and all modifier and mouse-down
     * flags.
     */
    public void SetPlotTool(int iTool) {
    
        this.stopAllTimers();
        this.plotViewState.SetCurrentTool(iTool);
    }
    
    public void PrintPlot(PrintEvent pe) {
    
    }
    
    /**
     * Shared renderer for screen, print, bitmap and clipboard output. The LGPixRect is given left,
     * top, bottom and right, derived from the rectangle.
     */
    public void DrawPlot(Graphics2D g2d, Rectangle rect) {
    
        if (this.plotViewState != null) {

            // Start painting
            plotViewState.SetGraphics(g2d);
            this.plotViewState.ClearPlotFrame(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height);
            // A pending crosshair is drawn after the frame is cleared and before the panes, and
            // only while the view state reports one pending.
            if (plotViewState.isXHairPending()) {
                this.plotManager.m_Parent.m_OSystem.writeLoggingMessage("Calling DrawCrosshair");
                this.plotViewState.DrawCrosshair();
            }
            this.plotViewState.Draw(new LGPixRect(rect.x, rect.y, rect.y + rect.height, rect.x + rect.width));
        } else {

            // no view state: draw a cross over the area
            Paint oldPaint = g2d.getPaint();
            g2d.setPaint(Color.black);
            g2d.draw(new Line2D.Double(rect.x, rect.y, rect.x + rect.width - 1, rect.y + rect.height - 1));
            g2d.draw(new Line2D.Double(rect.x, rect.y + rect.height - 1, rect.x + rect.width - 1, rect.y));
            g2d.setPaint(oldPaint);
        }  
    }
    
    public void BuildView(String milebexViewXStr) {

        plotViewState.BuildView(milebexViewXStr);
    }
    
    public void AddRFPointToView(int seriesIndex, double t, double x, String paneName) {

        plotViewState.AddRFPointToView(seriesIndex, t, x, paneName);
    }   

    public void Restore() {

        plotViewState.RestorePlot();
    }
    
    public void SmartScale() {

        plotViewState.SmartScale();
        REFRESH();
    }
    
    /**
     * This is the only place that sets needsRepaint. Call it after any change to view content,
     * because a plain repaint() only recopies the old image.
     */
    public void REFRESH () { // forces the offscreen image to be redrawn

        this.needsRepaint = true;
        this.repaint();
    }

    /**
     * A REFRESH is needed only when a marquee redraw was running, so the leftover marquee
     * disappears from the screen.
     */
    private void stopAllTimers() {
    
        boolean nCaptured = false;
        
        if (MarqueeRedrawTimer.isRunning()) nCaptured = true;

        handDragTimer.stop();
        clickZoomTimer.stop();
        slowZoomTimer.stop();
        MarqueeRedrawTimer.stop();
        labelDragTimer.stop();
        plotViewState.view.GlobalSelect(null, false);
        plotViewState.mControl = false;
        plotViewState.mShift = false;
        plotViewState.mSpace = false;
        plotViewState.mXKey = false;
        plotViewState.mZKey = false;
        plotViewState.mMouseDown = false;
        plotViewState.mRMouseDown = false;
        if (nCaptured) REFRESH();
    }   
    
    /**
     * Each repeating timer is stopped and started again on every tick, which restarts its
     * countdown before the work runs. The click timer tick hands over to slow zoom, and the
     * marquee timer only keeps itself alive until OnMouseUp stops it.
     */
    private void handleTimerTick(Object source) {
    
        if (source == clickZoomTimer) {
        
            clickZoomTimer.stop();
            slowZoomTimer.start();
        }          
        
        if (source == slowZoomTimer) {
        
            slowZoomTimer.stop();
            slowZoomTimer.start();
            plotViewState.DoSlowZoom();
            REFRESH();
        }          
        
        if (source == MarqueeRedrawTimer) {
        
            MarqueeRedrawTimer.stop();
            MarqueeRedrawTimer.start();
        }           
        
        if (source == handDragTimer) {
        
            handDragTimer.stop();
            handDragTimer.start();
            plotViewState.DoHandDrag();
            REFRESH();
        }          
        
        if (source == labelDragTimer) {
        
            labelDragTimer.stop();
            labelDragTimer.start();
            plotViewState.DoLabelDrag();
            REFRESH();
        }           
    }

    /**
     * Opens the format dialog matching the pane type. LGView is tested first, so a view is never
     * treated as another type. For a series the dialog is shown at once, and its name and unit
     * before and after are compared so that a rename can be carried into the points table header
     * and the details tree.
     */
    public void PlotPropertiesDialog(LGPane pn, LGView view) {

        OPlotFormatDialog FD = null;
        boolean supressAppear;
        supressAppear = false;
        if (pn instanceof LGView) {

            FD = new ViewFormatDialog((LGView)pn, plotManager.getParent(), true, this);
        } else if (pn instanceof LGLegend) {

            FD = new LegendFormatDialog((LGLegend)pn, plotManager.getParent(), true, this);
        } else if (pn instanceof LGSeries) {

            // A null or empty unit name gives just the series name. Otherwise the text is "name,
            // unit", for example "Temp, °F", which is the header text the points table is expected
            // to hold.
            boolean hasUnits = true;
            String unitName = ((LGSeries)pn).getUnitName();
            if (unitName == null || unitName.length() == 0) {
                hasUnits = false;
            }
            String nameWithUnitTemp;
            if (!hasUnits) {
            
                nameWithUnitTemp = ((LGSeries)pn).getName();
            } else {
                nameWithUnitTemp = ((LGSeries)pn).getName() + ", " + ((LGSeries)pn).getUnitName();                
            }
            String nameWithUnit     = nameWithUnitTemp.trim();
            FD = new SeriesFormatDialog((LGSeries)pn, view, plotManager.getParent(), 
                                        true, this);
            FD.showWindow(false);
            supressAppear = true;
            String nameWithUnitMod;
            if (!hasUnits) {
            
                nameWithUnitMod = ((LGSeries)pn).getName();
            } else {
                nameWithUnitMod = ((LGSeries)pn).getName() + ", " + ((LGSeries)pn).getUnitName();                
            }            
            nameWithUnitMod                 = nameWithUnitMod.trim();
        
            if (!nameWithUnit.equals(nameWithUnitMod)) {
            
                plotManager.m_Parent.m_OSystem.writeLoggingMessage(Level.INFO, "Changing series name to: " + nameWithUnitMod);
                int groupIndex = ((LGSeries)pn).GetGroupIndex();
                
                // get table column ID from group ID
                int colId = -1;
                // The group index is mapped to a table column through the column id array, offset
                // by two. For example, ids [3, 0, 5] with group 0 give column 3.
                int[] arrIds = this.getColumnIds();
                for (int m = 0; m < arrIds.length; m++) {
                
                    if (arrIds[m] == groupIndex) {
                    
                        colId = m + 2;
                        break;
                    }
                }
                // A group not listed in the column ids leaves the table header and details tree
                // unchanged, though the series is already renamed in the view.
                if (colId == -1) {
                    return;
                }
                
                String strTitle = "";
                JTable table = this.getTable();
                TableColumnModel colModel = table.getTableHeader().getColumnModel();
                TableColumn tableCol = null;
             
                try {
                    
                    // A column index past the header's column model is treated the same way: the
                    // header stays unchanged.
                    strTitle = (String)colModel.getColumn(colId).getHeaderValue();
                } catch (ArrayIndexOutOfBoundsException e) {
                    // column not found, so the points table header
                    // is left unchanged.
                    return;
                }
                
                // search by title is necessary, because the order of columns
                // in table header may not be the same as in graph...
                if (!strTitle.equals(nameWithUnit)) {
                
                    // find column by title
                    int indexFound = -1;
                    // The search starts at column 2, skipping the two leading columns. Only the
                    // first header equal to the old name is renamed, and no header changes if none
                    // matches.
                    for (int m = 2; m < table.getColumnCount(); m++) {
                        
                        if (table.getColumnName(m).equals(nameWithUnit)) {
                            
                            indexFound = m;
                            break;
                        }
                    }
                    // update table column header
                    if (indexFound != -1) {
                        tableCol = colModel.getColumn(indexFound);
                        tableCol.setHeaderValue(nameWithUnitMod);
                    }
                } else {
                    
                    tableCol = colModel.getColumn(colId);            
                    // update table column header
                    tableCol.setHeaderValue(nameWithUnitMod);
                }
                // update details tree
                ArrayList vALLseries = plotViewState.view.GetSeriesGroup().getAllSeries();
                plotManager.regenerateDetailsNodes(vALLseries);
                // update image
                plotManager.m_Parent.repaint();
            }

        } else if (pn instanceof LGLabel) {
        
            FD = new LabelFormatDialog(plotManager.getParent(), true, this, (LGLabel)pn);
        } else if (pn instanceof LGAxis) {
        
            FD = new AxisFormatDialog((LGAxis)pn, view, plotManager.getParent(), 
                                      true, this, false);
        } else if (pn instanceof LGTitle) {
        
            FD = new TitleFormatDialog((LGTitle)pn, plotManager.getParent(), true, this);
        }       
        // Every other pane type has its dialog shown here. The series dialog was already shown
        // above, so it is not opened a second time.
        if (FD != null) {
        
            if (!supressAppear) FD.showWindow(false);
        }    
    }
    
    /**
     * Renders a fresh image at the current panel size. The selection is cleared first so that
     * highlights do not appear in the image, and it is not restored afterwards.
     */
    public Image GetBitmap() {

        Graphics2D gfx = (Graphics2D)this.getGraphics();

        Image image = createImage(this.getWidth(), this.getHeight());
        gfx.dispose();
        Graphics2D newgfx = (Graphics2D)image.getGraphics();
        newgfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                RenderingHints.VALUE_ANTIALIAS_ON);

        this.plotViewState.view.GlobalSelect(null, false);
        Rectangle rect = new Rectangle(this.getWidth(), this.getHeight());
        DrawPlot(newgfx, rect);
        newgfx.dispose();
        return image;
    }
    
    /**
     * Gives each state-series value axis its own bounds, picked by SemiSmartPickStateBounds from
     * the running count 1, 2, 3 of state series in pane order. The axis is unlocked only to set
     * them and left locked afterwards. UnionAll then runs once over the whole view.
     */
    public void rescaleAllStateSeries() {
    
        LGPane pn;
        LGSeries series;
        
        double yymin = 0.0;
        double yymax = 0.0;
        double[] bounds = new double[2];
        bounds[0] = yymin;
        bounds[1] = yymax;
        int counter = 0;

        ArrayList vnPanes = this.plotViewState.view.getPanes();

        ListIterator li = vnPanes.listIterator();
        while (li.hasNext()) { // assume one y-axis per series if state.....

            pn = (LGPane)li.next();
            if (pn instanceof LGSeries) {
            
                series = (LGSeries)pn;
                if (series.GetSpecialCase(LGSeries.STATE)) {

                    counter++;
                    LGValueAxis axis = (LGValueAxis)series.GetAxis(1);
                    double ymin= 0;
                    double ymax= 0;
                    double[] bnds= new double[2];
                    bnds[0] = ymin;
                    bnds[1] = ymax;
                    // The count is passed as the Integer object num, as the view's bound picker
                    // requires.
                    Integer num = new Integer(counter);
                    this.plotViewState.view.SemiSmartPickStateBounds(bnds, num);
                    axis.setLocked(false);
                    axis.SetRealBounds(bnds[0], bnds[1]); // changed y
                    axis.setLocked(true);
                    this.plotViewState.view.UpdateSeriesToAxisBounds(axis);
                    
                }
            }
        }
        this.plotViewState.view.UnionAll();
    }

    /**
     * Keeps a copy, not a reference, in the plotManager's buffer, which holds at most one series
     * and is shared by every control using that manager. A selection that is not a series leaves
     * the buffer unchanged.
     */
    public void copySelectedSeries() {

        
         // instantiate a wait cursor
         this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        LGSeries copySeries = null;
        LGPane pn = this.plotViewState.view.GetSelectedPaneAtIndex(0);    

        // Make sure that the selected pane is a series, then do the copying.
        if (pn instanceof LGSeries) {
            copySeries = new LGSeries((LGSeries)pn);
            plotManager.m_Parent.getOnsetSystem().writeLoggingMessage("Copying series: " + copySeries.getName());
            // Remove the existing copied series
            plotManager.m_copiedSeries.clear();
            plotManager.m_copiedSeries.removeAll(plotManager.m_copiedSeries);
            // Now add the newly selected series to the series copy vector
            plotManager.m_copiedSeries.add(copySeries);
        }
        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
    
    /**
     * Each paste appends a new copy of the buffered series, so one copy can be pasted many times.
     * A series in another time zone than the view's first axis is rebuilt using the first existing
     * series' user GMT offset. The state-series count is raised before the append so that the
     * later rescale includes it.
     */
    public void pasteSeriesIfAvailable() {

        if (this.m_PasteFlag == true) return;
        // instantiate a wait cursor
        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        this.m_PasteFlag = true;
        //Make sure that the bufferd series exists
        if (plotManager.m_copiedSeries.size() > 0) {
            LGSeries pastedSeries = new LGSeries((LGSeries)plotManager.m_copiedSeries.get(0));
            String tz = pastedSeries.m_HOBOseries.getOMName();
            tz = pastedSeries.getTimeZoneID();
            String plotTZ = this.plotViewState.view.getTimeZoneID(0);
            if (!tz.equals(plotTZ)) {
                LGSeries series = (LGSeries)plotViewState.view.GetSeriesGroup().getAllSeries().get(0);
                plotManager.reBuildSeriesForTZ(pastedSeries, plotTZ, series.m_HOBOseries.getGMTMinsUser());
            }
            if (pastedSeries.GetSpecialCase(LGSeries.STATE)) {
                this.plotViewState.view.mNumStateSeries++;
            }
            plotManager.m_Parent.getOnsetSystem().writeLoggingMessage("Pasting series: " + pastedSeries.getName());
            // After the append, state axes are rescaled and the points table, details tree and
            // stats pane are rebuilt from the full series list.
            ULGGraphMaker.AppendSeriesToView(pastedSeries, this.plotViewState.view);
            rescaleAllStateSeries();
            SeriesGroup seriesGroup = this.plotViewState.view.GetSeriesGroup();
            ArrayList vALLseries = seriesGroup.getAllSeries();
            plotManager.regeneratePointsTable(vALLseries, this);
            plotManager.regenerateDetailsNodes(vALLseries);
            plotManager.regenerateStatsPane(this);
            REFRESH();
        } else {
            //Send a message to the status bar and stop the paste
            plotManager.getParent().jLabelStatus.setText("Ready.");
        }
        // The paste guard and status text are reset about one second later through invokeLater, so
        // the event thread is not blocked. Pastes in that second return at once.
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) { }
                
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        m_PasteFlag = false;
                        plotManager.getParent().jLabelStatus.setText("Ready.");
                    }
                });
            }
        });
        t.start();
        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
    
    /**
     * Only a selected series or label can be removed, and only a series asks for confirmation.
     * iAnswer stays 0, which equals JOptionPane.YES_OPTION, so a label is removed without a
     * prompt.
     */
    public void RemoveItem_Click(Object source, ActionEvent actionevent) {
        
        int iAnswer = 0;
        LGPane pn = this.plotViewState.view.GetSelectedPaneAtIndex(0);
        if (!(pn instanceof LGSeries || pn instanceof LGLabel)) {
        
            return;
        }

        if (pn instanceof LGSeries) {
        
            iAnswer = JOptionPane.showConfirmDialog(this, "If you remove this series, it can only be recovered\n"
                                                          + "by reopening its original datafile or a saved project\n"
                                                          + "file that contains it.\n\n"
                                                          + "Would you like to remove the series?",
                                                    "Remove Series?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);        
        }
        if (iAnswer == 0) {
           
            this.setCursor(new Cursor (Cursor.WAIT_CURSOR));
            // RemoveItem returns false when the series is the last one in the view. Only then is
            // the error shown, and the table, details tree and stats pane are not rebuilt.
            if (!this.plotViewState.RemoveItem()) {
            
                JOptionPane.showMessageDialog(this, "The last series in a view cannot be removed.", 
                                                    "Unable to Remove Series", JOptionPane.ERROR_MESSAGE);
            } else {
            
                if (pn instanceof LGSeries) {
                    // Labels tied to the removed series are freed, so none still point at it.
                    this.plotViewState.view.freeLabels((LGSeries)pn);                                  
                }
                this.plotViewState.view.ClearPointIndicators();
                ArrayList vALLseries = this.plotViewState.view.GetSeriesGroup().getAllSeries();
                plotManager.regeneratePointsTable(vALLseries, this);
                plotManager.regenerateDetailsNodes(vALLseries);
                this.rescaleAllStateSeries();
                plotManager.regenerateStatsPane(this);
            }
            REFRESH();
            this.setCursor(new Cursor (Cursor.DEFAULT_CURSOR));
        }
    }
    
    /**
     * Acts only on a selected series. The code reads m_bOKClicked as soon as setVisible returns,
     * and the progress dialog, if shown, is disposed after the refresh whether or not filtering
     * succeeded.
     */
    public void filterSeriesMenuItemClicked(Object source, ActionEvent actionevent) {        
        LGPane pn = this.plotViewState.view.GetSelectedPaneAtIndex(0);

        if (pn instanceof LGSeries) {
        
            SeriesFilterDialog sFilterDialog = new SeriesFilterDialog(this.plotManager.m_Parent, (LGSeries)pn, true);    
            sFilterDialog.setVisible(true);

            if (sFilterDialog.m_bOKClicked) {
            
                plotManager.getParent().m_ProgressDialog = OSwingUtilities.showGenericProgressDialog(plotManager.getParent(), false, 
                                                                                            "Filtering Series", "Generating filtered series... please wait.");

                if (plotViewState.FilterSeries((LGSeries)pn, sFilterDialog.baseInterval, sFilterDialog.filters, 
                                               sFilterDialog.multiplier, sFilterDialog.m_seriesName)) {

                    this.plotViewState.view.ClearPointIndicators();
                }
            }
            REFRESH();
            
            if (plotManager.getParent().m_ProgressDialog != null) {
            
                plotManager.getParent().m_ProgressDialog.dispose();
                plotManager.getParent().m_ProgressDialog = null;
            }            
        }
    }
    
    /**
     * The new state comes from the checkbox. A selection that is not a series changes nothing but
     * still redraws.
     */
    public void markPointsMenuItemClicked(boolean bShowPoints) {        
        LGPane pn = this.plotViewState.view.GetSelectedPaneAtIndex(0);

        if (pn instanceof LGSeries) {
        
            ((LGSeries)pn).setShowPoints(bShowPoints);
        }
        REFRESH();
    }    
    
    /**
     * Reordering needs at least two series. The points table columns are moved to match the new
     * drawing order, and the details tree is rebuilt.
     */
    public void SendToBackMenuItem_Click(Object source, ActionEvent actionevent) {
        LGPane pn = this.plotViewState.view.GetSelectedPaneAtIndex(0);
    
        if (pn instanceof LGSeries) {
        
            if (plotViewState.view.GetSeriesGroup().GetNumSeries() > 1) {
            
                plotViewState.MoveToBack();
                plotViewState.view.ClearPointIndicators();
                this.reorderPointsTable((LGSeries)pn, true);
                ArrayList vALLseries = this.plotViewState.view.GetSeriesGroup().getAllSeries();
                plotManager.regenerateDetailsNodes(vALLseries);
                REFRESH();
            }
        }
    }

    public void SendToFrontMenuItem_Click(Object source, ActionEvent actionevent) {
        LGPane pn = this.plotViewState.view.GetSelectedPaneAtIndex(0);
    
        if (pn instanceof LGSeries) {
        
            if (plotViewState.view.GetSeriesGroup().GetNumSeries() > 1) {
            
                plotViewState.MoveToFront();
                plotViewState.view.ClearPointIndicators();
                this.reorderPointsTable((LGSeries)pn, false);
                ArrayList vALLseries = this.plotViewState.view.GetSeriesGroup().getAllSeries();
                plotManager.regenerateDetailsNodes(vALLseries);
                REFRESH();
            }
        }
    }
    
    /**
     * Flips legend visibility. updateMenuState sets the checkbox from the view the next time the
     * popup opens.
     */
    public void ShowLegendMenuItem_Click(Object source, ActionEvent actionevent) {
    
        if (this.plotViewState.view.isShowLegend()) {

            this.plotViewState.view.setLegendVisible(false);
        } else {
            this.plotViewState.view.setLegendVisible(true);
        }
        REFRESH();
    }
    
    public void ShowTitleMenuItem_Click(Object source, ActionEvent actionevent) {
    
        if (this.plotViewState.view.isShowTitle()) {

            this.plotViewState.view.setTitleVisible(false);
        } else {
            this.plotViewState.view.setTitleVisible(true);
        }
        REFRESH();
    }
    
    /**
     * The first selected pane is deselected in the details tree and points table before the
     * view-wide deselect, so all three views agree.
     */
    public void DeselectAllMenuItem_Click(Object source, ActionEvent actionevent) {
        
        LGPane pn = this.plotViewState.view.GetSelectedPaneAtIndex(0);
        this.plotViewState.deSelectInDetails(pn);
        this.plotViewState.deSelectInPoints (pn);
        this.plotViewState.view.GlobalSelect(null, false);
        REFRESH();
    }
    
    public void RemoveCrosshairMenuItem_Click(Object source, ActionEvent actionevent) {

        // 0 is the value that means no marked time, which createHOBOViewX also checks before
        // saving a crosshair.
        this.plotViewState.mMARKED_TIME = 0; // then clear time marker window and related data
        this.plotViewState.view.ClearPointIndicators();
        REFRESH();
    }
    
    public void RemoveStatsMenuItem_Click(Object source, ActionEvent actionevent) {
    
        clearStatsFlags();
        REFRESH();
    }
    
    /**
     * The copy runs on a new thread with tool 4, which has no press or drag action, set meanwhile.
     * The previous tool is restored on that thread after the clipboard is set.
     */
    public void CopyPlotMenuItem_Click(Object source, ActionEvent actionevent) {
        plotManager.getParent().jLabelStatus.setText("Copying plot to clipboard...");
        plotManager.getParent().jLabelStatus.repaint();
        final int previousTool = this.plotViewState.getCurrentTool();
        this.plotViewState.SetCurrentTool(4);

        Thread t = new Thread(new Runnable() {
            public void run() {
                transferPlotToClipBoard();
                plotManager.getParent().jLabelStatus.setText("Ready.");
                plotManager.getParent().repaint();
                plotViewState.SetCurrentTool(previousTool);
            }
        });
        t.start();
    }
    
    /**
     * Puts this panel on the clipboard as a Transferable. The image itself is rendered only when
     * getTransferData is asked for it.
     */
    public void transferPlotToClipBoard() {
        
        Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
        clpbrd.setContents(this,new ClipboardOwner(){public void lostOwnership(Clipboard clip,java.awt.datatransfer.Transferable trans){}});
    }
    
    public void copySeriesMenuItem_Click(Object source, ActionEvent actionevent) {        
         copySelectedSeries();
    }   
    
    public void pasteSeriesMenuItem_Click(Object source, ActionEvent actionevent) {        
        pasteSeriesIfAvailable();
    }       
    
    /**
     * The new label is tied to the series FindNearestSeries returns for the current pointer
     * position, with a search value of 26. It is added only when the dialog reports m_bAddLabel
     * and the label was not already added, so confirming twice cannot add it twice.
     */
    public void addLabel() {
        String txt = "My Label";
        LGSeries series = plotViewState.view.FindNearestSeries(plotViewState.mCurrPixPt.x, plotViewState.mCurrPixPt.y, 26);
    	
        LGLabel label = new LGLabel(this, txt, new LGPixPoint(new Point(plotViewState.mCurrPixPt.x, plotViewState.mCurrPixPt.y)), series);
        LabelFormatDialog lfd = new LabelFormatDialog(plotManager.getParent(), true, this, label);
        lfd.showWindow(false);
        
        if (lfd.m_bAddLabel && label.bAdded == false) {
            plotViewState.view.AddPane(label);
            label.bAdded = true;
            REFRESH();            
        }
    }
    
    /**
     * Image is the only flavor offered, and isDataFlavorSupported checks against this list.
     */
    public DataFlavor[] getTransferDataFlavors() {

            DataFlavor[] arrFlavors = null;
            arrFlavors = new DataFlavor[] {DataFlavor.imageFlavor};
            return arrFlavors;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {

    DataFlavor[] arrFlavors = getTransferDataFlavors();
    for (int i = 0; i < arrFlavors.length; i++) {

        if (arrFlavors[i].equals(flavor)) {

            return true; 
        }
    }
        return false;
    }
    
    /**
     * Each request renders a new image at the current panel size. Unsupported flavors receive an
     * empty Object instead of an exception.
     */
    public Object getTransferData(DataFlavor flavor) {

        if (DataFlavor.imageFlavor.equals(flavor)) {

            Image image = createImage(this.getWidth(), this.getHeight());
            Rectangle rect = new Rectangle(this.getWidth(), this.getHeight());
            DrawPlot((Graphics2D)(image.getGraphics()), rect);
            return image;
        } else {

            return new Object();
        }
    }
    
    public void lostOwnership(Clipboard clipboard, Transferable transf) {
        
    }
    
    /**
     * Moves the series' points-table column to the front or back of its block. Non-event columns
     * come first, and event columns from lowestStateIndex on. Only the table's view order changes,
     * and the column id array is left as it is.
     */
    protected void reorderPointsTable(LGSeries series, boolean toBack) {
        
        int lowestStateIndex = 0;
        int[] columnIDs = getColumnIds();
        int originalIndex = 0;
        int newIndex = 0;        
        LGSeries s = null;
        
        lowestStateIndex = columnIDs.length;
        // Finds the first column position whose series is an event series, or the column count
        // when there is none. For example, ids [4, 1, 3, 0] with group 3 the first event series
        // give 2.
        for (int i = 0; i < columnIDs.length; i++) {
            
            s = plotViewState.view.GetSeriesGroup().GetSeriesAtIndex(columnIDs[i]);
            if (s.GetSpecialCase(LGSeries.EVENT)) {
                
                lowestStateIndex = i;
                break;
            }
        }
        
        // Save the original index
        originalIndex = series.GetGroupIndex();
        
        // In that example, a non-event series goes to position 0 when sent back and position 1
        // when brought forward. An event series goes to 2 when sent back and 3 when brought
        // forward.
        if (toBack) {
            
            if (series.GetSpecialCase(LGSeries.EVENT)) {
                
                newIndex = lowestStateIndex;
            } else {
                
                newIndex = 0;
            }
        } else {
            
            if (series.GetSpecialCase(LGSeries.EVENT)) {
                
                newIndex = getColumnIds().length - 1;
            } else {
                
                newIndex = lowestStateIndex - 1;
            }
        } 
        
        // Add 2 because time and date are the first 2 columns and we don't want them to be moved.
        getTable().moveColumn(getSeriesColumnIndex(originalIndex) + 2, newIndex + 2);
    }
    
    /**
     * Returns the position of groupID in the column id array. An unknown group gives 0, so the
     * first series column would be moved.
     */
    protected int getSeriesColumnIndex(int groupID) {
        
        int[] columnIDs = getColumnIds();
        for (int i = 0; i < columnIDs.length; i++) {
        
            if (columnIDs[i] == groupID) {
            
                return i;
            }
        }
        
        //If for some reason the groupID is not asigned in the columnIDs then return 0 and do not allow for ArrayOutOfBounds Exception
        return 0;
    }
    
    /**
     * The pane-properties, full-scale and smart-scale items are matched by identity. Any other
     * item is matched by walking the submenu in the order SetupPlotPropertiesMenuItems built it,
     * where position 0 is the view and position k is pane k - 1.
     */
    private void handlePlotMenuAction(Object source) {
        
        if (source.equals(paneePropertiesMenuItem)) {

            PlotPropertiesDialog(plotViewState.view.GetSelectedPaneAtIndex(0), plotViewState.view);
        } else if (source == fullScaleMenuItem) {

            RestorePlot();
        } else if (source ==  smartScaleMenuItem) {

            SmartScale();
        } else if (source instanceof JMenuItem) {
            
            int iIndex = 0;
            Component [] arrComponents = plotPropertiesMenu.getMenuComponents();
            for (int i = 0; i < arrComponents.length; i++) {
                
                if (arrComponents[i] instanceof JMenuItem) {
                    
                    LGView view = plotViewState.view;
                    LGPane pn = (iIndex == 0) ? view : (view.GetPaneAtIndex(iIndex - 1));
                    
                    // skip the "Event" axis, which has no menu item
                    if (pn instanceof LGValueAxis) {
                        
                        LGValueAxis axis = (LGValueAxis)pn;
                        if (axis.getName().equals("Event")) {
                            
                            iIndex++;
                            pn = (iIndex == 0) ? view : (view.GetPaneAtIndex(iIndex - 1));
                        }
                    }
                    JMenuItem menuItem = (JMenuItem)arrComponents[i];
                    if (menuItem.equals(source)) {
                        
                        // The submenu is cleared before its dialog opens. It is rebuilt the next
                        // time the popup becomes visible.
                        plotPropertiesMenu.removeAll();
                        PlotPropertiesDialog(pn, view);                        
                    }
                    iIndex++;
                }
            }            
        }
    }    
    
    /**
     * Fills the plot properties menu and hooks up its menu items.
     */
    private void populatePlotPropertiesMenu() {
        
        SetupPlotPropertiesMenuItems(plotPropertiesMenu, this);
        
        Component [] arrComponents = plotPropertiesMenu.getMenuComponents();
        for (int i = 0; i < arrComponents.length; i++) {
            
            if (arrComponents[i] instanceof JMenuItem) {
                
                JMenuItem menuItem = (JMenuItem)arrComponents[i];
                menuItem.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent actionevent) {

                        handlePlotMenuAction(actionevent.getSource());
                    }                    
                });
            }
        }
    }
    
    /**
     * Disposes currently existing menu items of incoming menu if any.
     * Gets all panes including view and adds them as menu items to incoming
     * menu.
     */
    public static void SetupPlotPropertiesMenuItems(JMenu menu, PlotControl control) {
        
        if (control != null) {
            
            menu.removeAll();
            LGView view = control.plotViewState.view;
            JMenuItem menuItem = new JMenuItem("View Properties...");
            menu.add(menuItem);
            JMenuItem menuItemInner = null;
            for (int i = 0; i < view.GetNumPanes(); i++) {
                
                LGPane pn = view.GetPaneAtIndex(i);
                String nameStr = " Properties...";
                if (!pn.getName().equals("")) {
                    
                    nameStr = ": \"" + pn.getName() + "\"" + " Properties...";
                }
                menuItemInner = null;
                if (pn instanceof LGSeries) {
                    menuItemInner = new JMenuItem("Series" + nameStr);
                } else if (pn instanceof LGAbsTimeAxis) {
                    
                    menuItemInner = new JMenuItem("Time Axis" + nameStr);
                } else if (pn instanceof LGValueAxis){
                    
                    // the "Event" axis gets no menu item
                    LGValueAxis axis = (LGValueAxis)pn;
                    if (axis.getName().equals("Event")) {
                        
                        continue;
                    }                                
                    menuItemInner = new JMenuItem("Axis" + nameStr);                    
                } else if (pn instanceof LGLegend){
                    
                    menuItemInner = new JMenuItem("Legend" + nameStr);                    
                } else if (pn instanceof LGView){
                    
                    menuItemInner = new JMenuItem("View" + nameStr);                   
                } else if (pn instanceof LGTitle){
                    
                    menuItemInner = new JMenuItem("Title" + nameStr);                   
                } else if (pn instanceof LGLabel){
                    
                    menuItemInner = new JMenuItem("Label" + nameStr);                   
                } else {
                    
                    // Pane types not listed get a disabled "???" item. It still takes a position,
                    // so the index walk stays aligned.
                    menuItemInner = new JMenuItem("???");     
                    menuItemInner.setEnabled(false);
                }
                
                if (menuItemInner != null) {
                    
                    menu.add(menuItemInner);
                }
            }         
        } else {
        
            JMenuItem menuItem = new JMenuItem("NONE");
            menuItem.setEnabled(false);
            menu.removeAll();
            menu.add(menuItem);
        }
    }    
    
    /**
     * Updates the popup menu items for the currently selected pane.
     */
    private void updateMenuState() {
        
        final LGPane pn = this.plotViewState.view.GetSelectedPaneAtIndex(0);

        if (pn != null) {
        
            paneePropertiesMenuItem.setEnabled(true);
                
                paneePropertiesMenuItem.setVisible(true);
                plotPropertiesMenu.setText("Other Graph Items");
                String nameStr = " Properties...";
                // As in the submenu, an empty name gives the generic "Properties..." label instead
                // of a quoted name.
                if (!pn.getName().equals("") && pn.getName()!=null) {

                    nameStr = ": \"" + pn.getName() + "\"" + " Properties...";
                }
                
                if (pn instanceof LGSeries) {
                    
                    paneePropertiesMenuItem.setText("Series" + nameStr);
                } else if (pn instanceof LGAbsTimeAxis) {
                    
                    paneePropertiesMenuItem.setText("Time Axis" + nameStr);
                } else if (pn instanceof LGValueAxis){
                    
                    paneePropertiesMenuItem.setText("Axis" + nameStr);                    
                } else if (pn instanceof LGLegend){
                    
                    paneePropertiesMenuItem.setText("Legend" + nameStr);                    
                } else if (pn instanceof LGView){
                    
                    paneePropertiesMenuItem.setText("View" + nameStr);                   
                } else if (pn instanceof LGTitle){
                    
                    paneePropertiesMenuItem.setText("Title" + nameStr);                   
                } else if (pn instanceof LGLabel){
                    
                    paneePropertiesMenuItem.setText("Label" + nameStr);                   
                } else {
                    
                    paneePropertiesMenuItem.setEnabled(false);
                    paneePropertiesMenuItem.setText("???");               
                }
        } else {

            plotPropertiesMenu.setText("Plot Properties");
            paneePropertiesMenuItem.setVisible(false);
            paneePropertiesMenuItem.setText("???");
        }

        filterSeriesMenuItem.setEnabled(pn instanceof LGSeries);
        removeMenuItem.setEnabled(pn instanceof LGSeries);
        markPointsMenuItem.setEnabled(pn instanceof LGSeries);
        if (pn instanceof LGSeries) {
            markPointsMenuItem.setSelected(((LGSeries)pn).getShowPoints());
        } else {
            markPointsMenuItem.setSelected(false);
        }
        if (pn instanceof LGSeries) {
            LGSeries series = (LGSeries)pn;
            // A series flagged both event and state gets no unit conversion. Otherwise, two or
            // more unit options rebuild the submenu, with the current unit's radio item selected.
            if (series.GetSpecialCase(LGSeries.EVENT) && series.GetSpecialCase(LGSeries.STATE)) {                    
                
                convertUnitsMenu.setEnabled(false);
            } else {
                String [] arrOptions = series.GetUnitOptions();
                if (arrOptions == null) {
                    
                    convertUnitsMenu.setEnabled(false);
                } else {
                    
                    if (arrOptions.length < 2) {
                        
                            convertUnitsMenu.setEnabled(false);                            
                    } else {
                    
                        int iIndex = series.getCurrentUnitIndex();
                        ButtonGroup group = new ButtonGroup();
                        convertUnitsMenu.removeAll();
                        for (int i = 0; i < arrOptions.length; i++) {
                        
                            JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem();
                            menuItem.setText(arrOptions[i]);
                            if (i == iIndex) {
                                
                                menuItem.setSelected(true);
                            }                            
                            // The listener captures the pane selected when the menu was built, so
                            // a choice converts that series even if the selection changes later.
                            menuItem.addActionListener(new ActionListener() {

                                @Override
                                public void actionPerformed(ActionEvent actionevent) {

                                    if (pn instanceof LGSeries) {

                                        convertSubMenuChanged(actionevent, (LGSeries)pn);
                                    }
                                }                    
                            });
                            convertUnitsMenu.add(menuItem);
                        }                         
                        convertUnitsMenu.setEnabled(true);                        
                    }
                }
            }
        } else {
           
            convertUnitsMenu.setEnabled(false);            
        }
        sendToBackMenuItem.setEnabled(pn instanceof LGSeries);
        bringToFrontMenuItem.setEnabled(pn instanceof LGSeries);
        // Remove Crosshair is enabled from the view's point-indicator flag, and Select None only
        // when some pane is selected.
        removeCrosshairMenuItem.setEnabled(this.plotViewState.view.GetPointIndicatorFlag());
        removeStatsMenuItem.setEnabled(this.isStatsShowing());
        selectNoneMenuItem.setEnabled(this.plotViewState.view.GetSelectedPaneAtIndex(0) != null);
        ShowLegendMenuItem.setSelected(this.plotViewState.view.isShowLegend());
        ShowTitleMenuItem.setSelected( this.plotViewState.view.isShowTitle());
        
        // Copy, paste and remove work only with tool 3. A label can be removed but not copied, and
        // paste shows the buffered series' name when the buffer is not empty.
        if (this.plotViewState.mCurrTool == 3) {
            // copy, paste and remove are only available with the arrow tool
            if (pn instanceof LGSeries) {
                
                LGSeries series = (LGSeries)pn;
                copySeriesMenuItem.setText("Copy Series: " + series.getName());
                copySeriesMenuItem.setEnabled(true);
                removeMenuItem.setEnabled(true);
            } else { 
                
                if (pn instanceof LGLabel) {                
                    
                    removeMenuItem.setEnabled(true);                    
                } else {                
                    
                    copySeriesMenuItem.setText("Copy Series");
                    copySeriesMenuItem.setEnabled(false);
                    removeMenuItem.setEnabled(false);
                }
            }            
            
            if (plotManager.m_copiedSeries.size() > 0) {
                
                LGSeries s = (LGSeries)plotManager.m_copiedSeries.get(0);
                pasteSeriesMenuItem.setText("Paste Series: " + s.getName());
                pasteSeriesMenuItem.setEnabled(true);
            } else {
                
                pasteSeriesMenuItem.setText("Paste Series");
                pasteSeriesMenuItem.setEnabled(false);                
            }
        } else {
            
            copySeriesMenuItem.setEnabled(false);
            pasteSeriesMenuItem.setEnabled(false);
            removeMenuItem.setEnabled(false);            
        }
    }       
    
    /**
     * Only the item being selected acts. Its text is matched against the unit options, and index 0
     * is used if none matches. The other series are passed alongside the converted one, then the
     * plot is restored to full scale and the table, details tree and stats pane are rebuilt.
     */
    public void convertSubMenuChanged(ActionEvent actionevent, LGSeries pn) {
                     
        JRadioButtonMenuItem menuItem = (JRadioButtonMenuItem)actionevent.getSource();
        if(menuItem.isSelected()) {
            
            String str = menuItem.getText();
            int index = 0;
            for (int i = 0; i < pn.GetUnitOptions().length; i++) {
                
                if (pn.GetUnitOptions()[i].equals(str)) {
                
                    index = i;
                    break;
                }
            }        
            // The list is cloned before removing pn, so the view's own series list stays intact.
            ArrayList vSeries = (ArrayList)this.plotViewState.view.GetSeriesGroup().getAllSeries().clone();
            for (int i = 0; i < vSeries.size(); i++) {
                
                LGSeries series = (LGSeries)vSeries.get(i);        
                if (series == pn) {
                    
                    vSeries.remove(i);
                    break;
                }
            }
            plotManager.changeUnitsInSeries(pn, index, this.plotViewState.view, vSeries);      
            this.RestorePlot();
            SeriesGroup seriesGroup = this.plotViewState.view.GetSeriesGroup();
            ArrayList vALLseries = seriesGroup.getAllSeries();
            plotManager.regeneratePointsTable(vALLseries, this);
            plotManager.regenerateDetailsNodes(vALLseries);
            plotManager.regenerateStatsPane(this);
            REFRESH();
        }
    }

}
