/*
 * Turns pointer and key events on one PlotControl into changes to its LGView: zooming and panning
 * axes, placing a crosshair, drawing and moving a statistics range, selecting and reordering
 * panes, and building filtered or saved series. The caller sets mCurrPixPt (and the modifier
 * flags) before each call, because every tool method reads the pointer from there rather than
 * taking coordinates. Each Start method records the press (mDownPt, mHandBounds, mCursorIDOnDown)
 * for the Do methods of the same drag to read. XOR outlines keep the last drawn rectangle in
 * mXorRect so the next draw erases it. Results that tables or panes show are passed on through the
 * control's plotManager when it is set.
 */
package Graphing;

import Milebex.HOBOViewX;
import Milebex.HOBOViewX.HOBOAxisX;
import Milebex.HOBOViewX.HOBOLabelX;
import Milebex.HOBOViewX.HOBOSeriesX;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The tool and mouse state of a PlotControl and what each tool does to its view. Tools: 0 zoom,
 * 1 hand, 2 crosshair, 3 arrow (select), 4 busy, 5 statistics. Cursor ids on a stats press: 150
 * draws a new stats range, 151 moves its left edge, 152 its right edge, 153 the whole range.
 */
public class PlotViewState {

    /**
     * Factor per zoom click; zooming in uses its reciprocal, so a click in halves the visible
     * range of each axis and a click out doubles it.
     */
    static final double CLICK_ZOOM = 2.0;
    /**
     * Gentler factor for repeated zoom steps: each step in divides the visible range by 1.1.
     */
    static final double SLOW_ZOOM = 1.1;

    public LGView view = null;
    /**
     * Starts on the arrow tool; changing it through SetCurrentTool also updates the cursor.
     */
    public int mCurrTool = 3;
    /**
     * Last pointer position in component pixels; it must be current before any Start or Do call.
     */
    public LGPixPoint mCurrPixPt = new LGPixPoint();
    /**
     * startStats sets exactly one of mDrawingStats and mMovingStats to true, and it clears
     * mDragOccured.
     */
    public boolean mMouseDown, mRMouseDown, mDragOccured, mDraggingMarquee, mDrawingStats, mMovingStats;
    public boolean mControl, mShift, mSpace, mXKey, mZKey;
    /**
     * Stats cursor id taken at the press, so a move keeps its mode even after the pointer leaves
     * the edge it grabbed.
     */
    public int mCursorIDOnDown = 0;
    /** Crosshair time in plot ms; 0 when there is no crosshair. */
    public double mMARKED_TIME = 0.0;
    /**
     * Time axis that owns the stats range; it may be null when the view has no time axis, and then
     * the stats steps return early.
     */
    public LGAbsTimeAxis mStatsAxis = null;
    public LGPixRect mStatsRect = null;
    /**
     * Vertical pixel of the stats bar, the middle of the dragged marquee.
     */
    public int mStatsY = 0;
    /**
     * Outcome of the latest DoStatsRectMove: the moved rectangle, the pointer y and the range as
     * times ordered min to max; nothing in this class writes them back to the axis.
     */
    public LGPixRect lastRect = null;
    public int lastY = 0;
    public double lastMin = 0.0, lastMax = 0.0;
    /**
     * Pane found at the last hand press or selection; DoLabelDrag acts on it.
     */
    public LGPane mClickedPaneP = null;

    protected PlotControl mControlP;
    /**
     * Pointer at the press, held as a copy so later changes to mCurrPixPt do not move it.
     */
    protected LGPixPoint mDownPt = new LGPixPoint();
    /**
     * Outline currently XOR-drawn on screen, null when none; drawing it a second time erases it.
     */
    protected LGPixRect mXorRect = null;
    /**
     * True after BuildView loads a view with a saved crosshair, until the crosshair is set or
     * drawn.
     */
    protected boolean mXHairPending = false;
    /**
     * Axis to its {min, max} at the press, so each hand step offsets from the starting bounds
     * instead of adding up per-event steps.
     */
    protected Hashtable mHandBounds = new Hashtable();

    public PlotViewState(PlotControl control) {
        mControlP = control;
    }

    public void Initialize() {
        // Must run before any method that reads view; BuildView later replaces this view.
        view = new LGView();
    }

    // ---- tools and keys

    public void SetCurrentTool(int tool) {
        mCurrTool = tool;
        SetCursorState();
    }

    public int getCurrentTool() {
        return mCurrTool;
    }

    public void SetModifierFlag(int key, boolean b) {
        // Other keys are ignored; the flag is stored exactly as given.
        switch (key) {
            case KeyEvent.VK_CONTROL: mControl = b; break;
            case KeyEvent.VK_SHIFT: mShift = b; break;
            case KeyEvent.VK_SPACE: mSpace = b; break;
            case KeyEvent.VK_X: mXKey = b; break;
            case KeyEvent.VK_Z: mZKey = b; break;
        }
    }

    /** Zooming goes out with the right-button toggle or the X key held. */
    protected boolean zoomingOut() {
        // An XOR: the right button alone or X alone zooms out, while both together cancel out and
        // zoom in. Example: right button down and X held gives true != true, which is false, so
        // zoom in.
        return mRMouseDown != mXKey;
    }

    /** Which stats cursor the pointer shows: 151/152 on an edge, 153 inside, 150 elsewhere. */
    protected int statsCursorAt(int x) {
        // Only the first time axis in pane order is checked for a stats range.
        LGAbsTimeAxis ax = firstTimeAxis();
        if (ax != null && ax.getStatsFlag()) {
            LGPixRect r = ax.getStatsRect();
            // Edges have a 3-pixel tolerance and the left edge is tested first, so in a narrow
            // range a point near both edges picks 151. Example: left 100, right 104, x 103 gives
            // |103 - 100| = 3, so 151.
            if (Math.abs(x - r.left) <= 3) return 151;
            if (Math.abs(x - r.right) <= 3) return 152;
            // Strictly inside; points on or near the edges were already handled.
            if (x > r.left && x < r.right) return 153;
        }
        // No time axis or no stats range also gives 150, so the next press draws a new range.
        return 150;
    }

    public void SetCursorState() {
        // Nothing to set before a control is attached.
        if (mControlP == null) return;
        int c;
        switch (mCurrTool) {
            case 0: c = Cursor.CROSSHAIR_CURSOR; break;
            // The hand cursor reflects mMouseDown only at the time of the call, so it changes on
            // press or release only if this is called again then.
            case 1: c = mMouseDown ? Cursor.MOVE_CURSOR : Cursor.HAND_CURSOR; break;
            case 2: c = Cursor.CROSSHAIR_CURSOR; break;
            case 4: c = Cursor.WAIT_CURSOR; break;
            case 5:
                // Reads mCurrPixPt.x, so the stats cursor follows the pointer only when this runs
                // after each move.
                switch (statsCursorAt(mCurrPixPt.x)) {
                    case 151: c = Cursor.W_RESIZE_CURSOR; break;
                    case 152: c = Cursor.E_RESIZE_CURSOR; break;
                    case 153: c = Cursor.MOVE_CURSOR; break;
                    default: c = Cursor.CROSSHAIR_CURSOR; break;
                }
                break;
            // The arrow tool and any unknown tool id fall here.
            default: c = Cursor.DEFAULT_CURSOR; break;
        }
        mControlP.setCursor(Cursor.getPredefinedCursor(c));
    }

    /** Arrow presses count anywhere in the view; the other tools only inside the series border. */
    public boolean ValidStartSpot() {
        // The arrow tool may start anywhere in the view border so titles, legend and axes can be
        // picked; the other tools need the series area.
        LGPixRect r = (mCurrTool == 3) ? view.mBorder : view.GetSeriesBorderPixelBounds();
        // The second test, one pixel up and left, also accepts a pointer lying one pixel past the
        // far edges of the rectangle.
        return r.R().contains(mCurrPixPt.getPoint()) || r.R().contains(mCurrPixPt.x - 1, mCurrPixPt.y - 1);
    }

    protected LGAbsTimeAxis firstTimeAxis() {
        // Returns the first time axis in pane order, or null when there is none.
        for (int i = 0; i < view.GetNumPanes(); i++) {
            if (view.GetPaneAtIndex(i) instanceof LGAbsTimeAxis) return (LGAbsTimeAxis)view.GetPaneAtIndex(i);
        }
        return null;
    }

    // ---- zoom

    public void StartZoom() {
        // Copies the point, so mDownPt stays fixed while mCurrPixPt moves.
        mDownPt = new LGPixPoint(mCurrPixPt.getPoint());
        // Clearing the outline means the first draw of a new drag has nothing old to erase.
        mDraggingMarquee = false;
        mXorRect = null;
    }

    /** Scales every axis by factor around the real value under the pointer. */
    protected void zoomAt(int x, int y, double factor) {
        for (int i = 0; i < view.GetNumPanes(); i++) {
            if (!(view.GetPaneAtIndex(i) instanceof LGAxis)) continue;
            LGAxis a = (LGAxis)view.GetPaneAtIndex(i);
            // Time axes always count as horizontal, whatever IsHorizontal says.
            boolean alongX = a instanceof LGTimeAxis || a.IsHorizontal();
            // c is the real value under the pointer; scaling both distances from c keeps c at the
            // same pixel. Example: bounds 0 to 100, c 40, factor 0.5 gives 20 to 70, and c still
            // lies 40% along.
            double c = alongX ? a.RealX(x) : a.RealY(y);
            a.SetRealBounds(c - (c - a.mMinReal) * factor, c + (a.mMaxReal - c) * factor);
        }
    }

    public void DoClickZoom() {
        // A factor above 1 widens each range (out) and one below 1 narrows it (in).
        zoomAt(mCurrPixPt.x, mCurrPixPt.y, zoomingOut() ? CLICK_ZOOM : 1.0 / CLICK_ZOOM);
    }

    public void DoSlowZoom() {
        zoomAt(mCurrPixPt.x, mCurrPixPt.y, zoomingOut() ? SLOW_ZOOM : 1.0 / SLOW_ZOOM);
    }

    public void StartMarqueeDrag() {
        mDraggingMarquee = true;
        mXorRect = null;
    }

    /** Draws the marquee in XOR straight on the component, erasing the previous one. */
    public void DoMarqueeDrag(Graphics g, Color bg) {
        // Edges are ordered so a drag in any direction gives a rectangle with positive width and
        // height; the constructor takes top, left, bottom, right.
        LGPixRect r = new LGPixRect(Math.min(mDownPt.y, mCurrPixPt.y), Math.min(mDownPt.x, mCurrPixPt.x),
                                    Math.max(mDownPt.y, mCurrPixPt.y), Math.max(mDownPt.x, mCurrPixPt.x));
        xorRect(g, bg, r);
    }

    protected void xorRect(Graphics g, Color bg, LGPixRect r) {
        // With no graphics nothing is drawn and mXorRect keeps the old outline.
        if (g == null) return;
        // XOR against the background makes drawing the same rectangle twice restore the pixels, so
        // the first drawRect erases the old outline and the second shows the new one.
        g.setXORMode(bg);
        g.setColor(Color.black);
        if (mXorRect != null) g.drawRect(mXorRect.left, mXorRect.top, mXorRect.width(), mXorRect.height());
        g.drawRect(r.left, r.top, r.width(), r.height());
        // Back to paint mode so later drawing on g is not XORed.
        g.setPaintMode();
        mXorRect = r;
    }

    /** Zooms every axis to the marquee, when it is at least 4 pixels each way. */
    public void DoMarqueeZoom() {
        LGPixRect r = mXorRect;
        // Cleared before the size check, so the next drag starts with no outline to erase even
        // when this one zooms nothing.
        mXorRect = null;
        if (r == null || r.width() < 4 || r.height() < 4) return;
        for (int i = 0; i < view.GetNumPanes(); i++) {
            if (!(view.GetPaneAtIndex(i) instanceof LGAxis)) continue;
            LGAxis a = (LGAxis)view.GetPaneAtIndex(i);
            // Horizontal axes take left to right as min to max; vertical ones take bottom to top,
            // because pixel y grows downward.
            if (a instanceof LGTimeAxis || a.IsHorizontal()) a.SetRealBounds(a.RealX(r.left), a.RealX(r.right));
            else a.SetRealBounds(a.RealY(r.bottom), a.RealY(r.top));
        }
    }

    // ---- hand

    public void StartHandDrag() {
        mDownPt = new LGPixPoint(mCurrPixPt.getPoint());
        // Kept for DoLabelDrag when the press lands on a label.
        mClickedPaneP = view.GetPaneAtPoint(mCurrPixPt.x, mCurrPixPt.y);
        // Empties the map so bounds from an earlier drag or view are not reused.
        mHandBounds.clear();
        for (int i = 0; i < view.GetNumPanes(); i++) {
            if (view.GetPaneAtIndex(i) instanceof LGAxis) {
                LGAxis a = (LGAxis)view.GetPaneAtIndex(i);
                // A new array per axis keeps the starting bounds apart from later SetRealBounds
                // calls.
                mHandBounds.put(a, new double[] {a.mMinReal, a.mMaxReal});
            }
        }
    }

    /** Moves every axis by the distance dragged since the press. */
    public void DoHandDrag() {
        // Every axis converts pixels to real values across the series border, not its own pane
        // size.
        LGPixRect sb = view.GetSeriesBorderPixelBounds();
        for (int i = 0; i < view.GetNumPanes(); i++) {
            if (!(view.GetPaneAtIndex(i) instanceof LGAxis)) continue;
            LGAxis a = (LGAxis)view.GetPaneAtIndex(i);
            double[] b = (double[])mHandBounds.get(a);
            // Axes added after the press have no saved bounds and stay put.
            if (b == null) continue;
            double shift;
            if (a instanceof LGTimeAxis || a.IsHorizontal()) {
                // Converts pixels to real units through the saved span; the minus sign moves the
                // data with the pointer. Example: span 100 over 500 pixels, dragging 50 pixels
                // right gives a shift of -10, so 0 to 100 becomes -10 to 90. Math.max(1, ...)
                // keeps a zero-width border from dividing by zero.
                shift = -(mCurrPixPt.x - mDownPt.x) * (b[1] - b[0]) / Math.max(1, sb.width());
            } else {
                // No minus sign here, since pixel y grows downward: dragging down raises the
                // bounds and the data follows the pointer.
                shift = (mCurrPixPt.y - mDownPt.y) * (b[1] - b[0]) / Math.max(1, sb.height());
            }
            a.SetRealBounds(b[0] + shift, b[1] + shift);
        }
    }

    /** A free label follows the pointer; an attached one moves to the series point nearest it. */
    public void DoLabelDrag() {
        // Any other pane, or none, leaves nothing to drag.
        if (!(mClickedPaneP instanceof LGLabel)) return;
        LGLabel l = (LGLabel)mClickedPaneP;
        if (l.getFreeFloat() || l.mSeries == null) {
            l.mLoc = new LGPixPoint(mCurrPixPt.getPoint());
        } else {
            int k = l.mSeries.FindNearestPoint(mCurrPixPt.x, mCurrPixPt.y);
            // A negative result from FindNearestPoint leaves the label's point unchanged.
            if (k >= 0) l.ptInd = k;
        }
    }

    // ---- crosshair

    public void StartCrosshair() {
        // Passing true only refreshes the plot; the points table scrolls once DoCrosshair(false)
        // runs on release.
        DoCrosshair(true);
    }

    /**
     * Puts the crosshair at the pointer's time, snapped to the time of the nearest series point
     * within 8 pixels. On release the points table scrolls to that time.
     */
    public void DoCrosshair(boolean dragging) {
        LGAbsTimeAxis ax = firstTimeAxis();
        // Without a time axis nothing is marked.
        if (ax == null) return;
        double t = ax.RealX(mCurrPixPt.x);
        // best is the snap distance; since the test is d <= best, on a tie the point checked later
        // wins.
        double best = 8;
        for (int i = 0; i < view.GetSeriesGroup().GetNumSeries(); i++) {
            LGSeries s = view.GetSeriesGroup().GetSeriesAtIndex(i);
            // Each series converts the pointer through its own time axis, then checks the points
            // at index k and k + 1 on either side. Math.max(0, k) covers a k of -1 before the
            // first point.
            int k = s.FindIndexAtTime(s.GetAxis(0).RealX(mCurrPixPt.x));
            for (int j = Math.max(0, k); j <= k + 1 && j < s.GetNumPoints(); j++) {
                double d = Math.abs(s.GetAxis(0).PixX(s.GetTimeAtIndex(j)) - mCurrPixPt.x);
                if (d <= best) {
                    best = d;
                    t = s.GetTimeAtIndex(j);
                }
            }
        }
        // The same time goes into mMARKED_TIME for saving and into the view for drawing.
        mMARKED_TIME = t;
        view.SetPointIndicator(t);
        mXHairPending = false;
        if (dragging) {
            mControlP.REFRESH();
        } else {
            // The table receives the time as a Calendar in the time axis' zone.
            mControlP.markPointInTable(ULGHelp.DoubleMillisToDateTime(t, ax.GetTimeZoneID()));
        }
    }

    public boolean isXHairPending() {
        return mXHairPending;
    }

    /** Restores the crosshair of a loaded view on the series. */
    public void DrawCrosshair() {
        // 0 stands for no crosshair, so a crosshair at time 0 is not restored.
        if (mMARKED_TIME != 0.0) view.SetPointIndicator(mMARKED_TIME);
        mXHairPending = false;
    }

    // ---- statistics

    public void startStats() {
        mStatsAxis = firstTimeAxis();
        // Also stored as the clicked pane, replacing any label picked earlier.
        mClickedPaneP = mStatsAxis;
        mDownPt = new LGPixPoint(mCurrPixPt.getPoint());
        mCursorIDOnDown = statsCursorAt(mCurrPixPt.x);
        // A press away from the range (150) starts a new range; edge or inside ids move the
        // existing one.
        mDrawingStats = (mCursorIDOnDown == 150);
        mMovingStats = !mDrawingStats;
        mDragOccured = false;
        mXorRect = null;
        // lastRect is cleared so a press with no move leaves no stale result.
        lastRect = null;
    }

    public void DoMarqueeStatsDrag(Graphics g, Color bg) {
        LGPixRect sb = view.GetSeriesBorderPixelBounds();
        // The marquee spans the full height of the series area; only x follows the drag.
        mStatsRect = new LGPixRect(sb.top, Math.min(mDownPt.x, mCurrPixPt.x), sb.bottom, Math.max(mDownPt.x, mCurrPixPt.x));
        xorRect(g, bg, mStatsRect);
    }

    /** The dragged range becomes the time axis' statistics range, shown in the stats pane. */
    public void DoMarqueeStats() {
        // The outline is forgotten, not erased, so the next XOR draw starts fresh.
        mXorRect = null;
        if (mStatsAxis == null || mStatsRect == null) return;
        // Midpoint of the marquee. Example: top 40 and bottom 300 give 170.
        mStatsY = (mStatsRect.top + mStatsRect.bottom) / 2;
        // Edge pixels become times on the stats axis; setStats orders them, so a right-to-left
        // drag works too.
        setStats(mStatsAxis.RealX(mStatsRect.left), mStatsAxis.RealX(mStatsRect.right), mStatsY);
    }

    protected void setStats(double min, double max, int y) {
        // Clearing every flag first leaves at most this one axis with a stats range.
        view.clearStatsFlags();
        mStatsAxis.setStatsFlag(true);
        mStatsAxis.setMinStats(Math.min(min, max));
        mStatsAxis.setMaxStats(Math.max(min, max));
        mStatsAxis.setStatsYPix(y);
        // Without a plotManager the range is still stored but no pane is shown.
        if (mControlP.plotManager != null) mControlP.plotManager.showStatsPane(mStatsAxis);
    }

    /** Moves an edge (151 left, 152 right) or the whole range (153) of the stats rect. */
    public void DoStatsRectMove(Graphics g, Color bg, int cursorId) {
        if (mStatsAxis == null) return;
        LGPixRect r = mStatsAxis.getStatsRect();
        // dx is measured from the press, not from the last move.
        int dx = mCurrPixPt.x - mDownPt.x;
        // Id 153 shifts both edges by the same dx, so the width stays the same.
        if (cursorId == 151 || cursorId == 153) r.left += dx;
        if (cursorId == 152 || cursorId == 153) r.right += dx;
        xorRect(g, bg, r);
        lastRect = r;
        lastY = mCurrPixPt.y;
        // min and max of the edges are taken because a dragged edge can pass the other one.
        lastMin = mStatsAxis.RealX(Math.min(r.left, r.right));
        lastMax = mStatsAxis.RealX(Math.max(r.left, r.right));
    }

    /** Arrow keys: left/right move the range a pixel (ten with shift), up/down the bar. */
    public void moveStatsUpDown(int key, int mods) {
        LGAbsTimeAxis ax = firstTimeAxis();
        if (ax == null || !ax.getStatsFlag()) return;
        mStatsAxis = ax;
        // Shift makes each step ten pixels.
        int step = ((mods & InputEvent.SHIFT_MASK) != 0) ? 10 : 1;
        // Real units per pixel of the series area. Example: a one-hour span (3,600,000 ms) over
        // 600 pixels gives 6000 ms a pixel, so shift-left moves the range 60,000 ms earlier.
        double px = (ax.mMaxReal - ax.mMinReal) / Math.max(1, view.GetSeriesBorderPixelBounds().width());
        double min = ax.getMinStats(), max = ax.getMaxStats();
        int y = ax.getStatsYPix();
        switch (key) {
            case KeyEvent.VK_LEFT: min -= step * px; max -= step * px; break;
            case KeyEvent.VK_RIGHT: min += step * px; max += step * px; break;
            // Up subtracts, since pixel y grows downward.
            case KeyEvent.VK_UP: y -= step; break;
            case KeyEvent.VK_DOWN: y += step; break;
        }
        // Other keys reach here too and re-apply the unchanged range and bar before the refresh.
        setStats(min, max, y);
        mControlP.REFRESH();
    }

    // ---- selection

    /** Selects what is under the pointer (the view itself on empty space) and syncs the tables. */
    public void DoSelectionInGraph() {
        // Only the first selected pane counts; its table rows are cleared before the new pick.
        LGPane old = view.GetSelectedPaneAtIndex(0);
        deSelectInDetails(old);
        deSelectInPoints(old);
        LGPane pn = view.GetPaneAtPoint(mCurrPixPt.x, mCurrPixPt.y);
        mClickedPaneP = pn;
        // Called even when pn is null.
        view.GlobalSelect(pn, true);
        if (pn == null) {
            // Clicking empty space marks the view itself as selected.
            view.SetSelectedFlag(true);
        } else {
            doSelectionInDetails(pn);
            doSelectionInPoints(pn);
        }
    }

    public void doSelectionInDetails(LGPane pn) {
        // Only series have rows in the details and points tables; other panes are ignored here and
        // in the three helpers below.
        if (pn instanceof LGSeries) mControlP.plotManager.selectInDetails(mControlP, (LGSeries)pn, true);
    }

    public void deSelectInDetails(LGPane pn) {
        if (pn instanceof LGSeries) mControlP.plotManager.selectInDetails(mControlP, (LGSeries)pn, false);
    }

    public void doSelectionInPoints(LGPane pn) {
        if (pn instanceof LGSeries) mControlP.plotManager.selectInPoints(mControlP, (LGSeries)pn, true);
    }

    public void deSelectInPoints(LGPane pn) {
        if (pn instanceof LGSeries) mControlP.plotManager.selectInPoints(mControlP, (LGSeries)pn, false);
    }

    // ---- edits

    /**
     * Removes the selected series (with any axis no other series uses) or label. The last series
     * stays, and false is returned.
     */
    public boolean RemoveItem() {
        // Only the first selected pane is considered.
        LGPane pn = view.GetSelectedPaneAtIndex(0);
        if (pn instanceof LGSeries) {
            if (view.GetSeriesGroup().GetNumSeries() <= 1) return false;
            LGSeries s = (LGSeries)pn;
            // The series goes first, then each of its two axes is offered for removal.
            view.TryRemovePane(s);
            view.TryRemovePane(s.GetAxis(0));
            view.TryRemovePane(s.GetAxis(1));
        } else if (pn instanceof LGLabel) {
            view.TryRemovePane(pn);
            ((LGLabel)pn).bAdded = false;
        }
        // true also when nothing is selected or the pane is neither a series nor a label.
        return true;
    }

    /** The selected series is drawn last, over the others. */
    public void MoveToFront() {
        LGPane pn = view.GetSelectedPaneAtIndex(0);
        if (!(pn instanceof LGSeries)) return;
        ArrayList panes = view.getPanes();
        // Index of the last series before removal; inserting there after the removal puts pn just
        // after it. Example: [axis, S1, S2, legend] with S1 gives last 2, then [axis, S2, legend],
        // then [axis, S2, S1, legend].
        int last = -1;
        for (int i = 0; i < panes.size(); i++) {
            if (panes.get(i) instanceof LGSeries) last = i;
        }
        panes.remove(pn);
        // When pn was already the last series, it goes back to the same place; Math.min keeps the
        // index within the list.
        panes.add(Math.min(last, panes.size()), pn);
    }

    /** The selected series is drawn first, under the others. */
    public void MoveToBack() {
        LGPane pn = view.GetSelectedPaneAtIndex(0);
        if (!(pn instanceof LGSeries)) return;
        ArrayList panes = view.getPanes();
        panes.remove(pn);
        // With no other series, pn is appended at the end.
        int first = panes.size();
        for (int i = 0; i < panes.size(); i++) {
            if (panes.get(i) instanceof LGSeries) {
                first = i;
                break;
            }
        }
        panes.add(first, pn);
    }

    /**
     * Adds a series of one value per interval of multiplier days (0), hours (1), minutes (2) or
     * seconds (3), from local midnight. Filters: 0 max, 1 min, 2 average, 3/4 percent of time
     * high/low, 5/6 seconds high/low, 7 state changes, 8 changes 1 to 0, 9 changes 0 to 1,
     * 10 total (a running total for pulse series), 11 count. States hold until the next point.
     */
    public boolean FilterSeries(LGSeries series, int baseInterval, int filterCode, short multiplier, String name) {
        // Milliseconds per unit. Example: baseInterval 1 and multiplier 6 give a bin of 21,600,000
        // ms, six hours.
        double[] unitMs = {86400000.0, 3600000.0, 60000.0, 1000.0};
        double bin = unitMs[Math.max(0, Math.min(3, baseInterval))] * Math.max(1, multiplier);
        int n = series.GetNumPoints();
        // An empty series adds nothing and returns false.
        if (n == 0) return false;
        // The first bin starts at a multiple of bin counted from time 0. Example: a first point at
        // 10:17 with one-hour bins starts bins at 10:00.
        double first = Math.floor(series.GetTimeAtIndex(0) / bin) * bin;
        // Enough bins to reach the last point's time, which the code takes as the latest.
        int nBins = (int)Math.floor((series.GetTimeAtIndex(n - 1) - first) / bin) + 1;
        double[] acc = new double[nBins], high = new double[nBins], low = new double[nBins];
        int[] cnt = new int[nBins];
        // NaN in acc marks a bin with no value yet, so max and min start from the first value; cnt
        // counts the valid points.
        java.util.Arrays.fill(acc, Double.NaN);
        for (int i = 0; i < n; i++) {
            double t = series.GetTimeAtIndex(i), v = series.GetValueAtIndex(i, 1);
            int b = (int)Math.floor((t - first) / bin);
            // NaN values are skipped: not counted and holding no time.
            if (Double.isNaN(v)) continue;
            switch (filterCode) {
                case 0: acc[b] = Double.isNaN(acc[b]) ? v : Math.max(acc[b], v); break;
                case 1: acc[b] = Double.isNaN(acc[b]) ? v : Math.min(acc[b], v); break;
                case 2: case 10: acc[b] = (Double.isNaN(acc[b]) ? 0 : acc[b]) + v; break;
                case 7: case 8: case 9:
                    // prev is the previous raw value; the first point never counts as a change
                    // because of the i > 0 test.
                    double prev = (i > 0) ? series.GetValueAtIndex(i - 1, 1) : v;
                    boolean hit = (filterCode == 7) ? prev != v : (filterCode == 8) ? (prev != 0 && v == 0) : (prev == 0 && v != 0);
                    acc[b] = (Double.isNaN(acc[b]) ? 0 : acc[b]) + (hit && i > 0 ? 1 : 0);
                    break;
                // Other codes only mark the bin as having data; 3 to 6 use high and low, and 11
                // uses cnt.
                default: acc[b] = 0; break;
            }
            cnt[b]++;
            // the time held in this state, split across the intervals it spans
            if (filterCode >= 3 && filterCode <= 6 && i + 1 < n) {
                double t1 = series.GetTimeAtIndex(i + 1);
                // Splits the held span at bin edges. Example: one-hour bins and a non-zero state
                // from 10:45 to 11:30 give 15 minutes high in the 10:00 bin and 30 minutes in the
                // 11:00 bin.
                for (double s = t; s < t1; ) {
                    int bb = (int)Math.floor((s - first) / bin);
                    double e = Math.min(t1, first + (bb + 1) * bin);
                    if (v != 0) high[bb] += e - s;
                    else low[bb] += e - s;
                    s = e;
                }
            }
        }
        String unit;
        switch (filterCode) {
            case 3: case 4: unit = "%"; break;
            case 5: case 6: unit = "sec"; break;
            case 7: case 8: case 9: case 11: unit = ""; break;
            default: unit = series.getUnitName(); break;
        }
        // Sized for every bin; k counts the points actually written.
        LGSeries f = new LGSeries((short)2, nBins);
        double running = 0;
        int k = 0;
        for (int b = 0; b < nBins; b++) {
            double v;
            switch (filterCode) {
                case 2: v = cnt[b] == 0 ? Double.NaN : acc[b] / cnt[b]; break;
                // Share of held time. Example: 45 minutes high and 15 low give 75.
                case 3: v = high[b] + low[b] == 0 ? Double.NaN : 100.0 * high[b] / (high[b] + low[b]); break;
                case 4: v = high[b] + low[b] == 0 ? Double.NaN : 100.0 * low[b] / (high[b] + low[b]); break;
                // Milliseconds held become seconds.
                case 5: v = high[b] / 1000.0; break;
                case 6: v = low[b] / 1000.0; break;
                case 10:
                    v = Double.isNaN(acc[b]) ? 0 : acc[b];
                    // Only SC_IS_EVENT series get a running total; other series get each bin's
                    // plain sum.
                    if (series.GetSpecialCase(LGSeries$SpecialCases.SC_IS_EVENT)) v = (running += v);
                    break;
                case 11: v = cnt[b]; break;
                default: v = acc[b]; break;
            }
            // For every code but max, min and average, an empty bin becomes 0 and is kept; those
            // three drop empty bins in the next step.
            if (Double.isNaN(v) && filterCode != 0 && filterCode != 1 && filterCode != 2) v = 0;
            if (Double.isNaN(v)) continue;
            // Each point takes its bin's start time.
            f.GetChannel((short)0).SetValueAtIndex(k, first + b * bin);
            f.GetChannel((short)1).SetValueAtIndex(k, v);
            k++;
        }
        // No kept bins means nothing is appended and false is returned.
        if (k == 0) return false;
        // When bins were dropped, the points are copied into a series of the exact length.
        if (k < nBins) {
            LGSeries g = new LGSeries((short)2, k);
            for (int i = 0; i < k; i++) {
                g.GetChannel((short)0).SetValueAtIndex(i, f.GetTimeAtIndex(i));
                g.GetChannel((short)1).SetValueAtIndex(i, f.GetValueAtIndex(i, 1));
            }
            f = g;
        }
        f.SetName(name);
        f.setUnitName(unit);
        f.setTimeZoneID(series.getTimeZoneID());
        // The source's value axis name is kept only when the unit is unchanged.
        f.mValueAxisName = unit.equals(series.getUnitName()) ? series.mValueAxisName : unit;
        f.m_HOBOseries.setSDesc(name);
        f.m_HOBOseries.setUnit(unit);
        f.m_HOBOseries.setTimeZoneID(series.getTimeZoneID());
        f.m_HOBOseries.setMultiIntvl(true);
        if (unit.equals(series.getUnitName())) {
            // values in the series' own unit convert as the series does
            f.m_HOBOseries.setValPatt(series.m_HOBOseries.getValPatt());
            f.m_HOBOseries.setOMName(series.m_HOBOseries.getOMName());
            f.SetUnitOptions(series.GetUnitOptions());
            f.setCurrentUnitIndex(series.getCurrentUnitIndex());
        }
        // Codes 3 and up, counts and totals included, are drawn as steps.
        f.mStepFlag = filterCode >= 3;
        f.CalcBaseBounds();
        f.m_HOBOseries.setChannelMin(f.GetBaseBounds()[2]);
        f.m_HOBOseries.setChannelMax(f.GetBaseBounds()[3]);
        // The series is appended before its axes' bounds are updated: value axis, then time axis.
        ULGGraphMaker.AppendSeriesToView(f, view);
        view.UpdateSeriesToAxisBounds(f.GetAxis(1));
        view.UpdateSeriesToAxisBounds(f.GetAxis(0));
        if (mControlP.plotManager != null) {
            // Both tables are rebuilt from the full series list, new series included.
            ArrayList all = view.GetSeriesGroup().getAllSeries();
            mControlP.plotManager.regeneratePointsTable(all, mControlP);
            mControlP.plotManager.regenerateDetailsNodes(all);
        }
        return true;
    }

    // ---- scaling

    public void RestorePlot() {
        view.UnionAll();
    }

    /**
     * Fits each unlocked value axis to the values shown in the current time range, widened to
     * whole major ticks.
     */
    public void SmartScale() {
        for (int i = 0; i < view.GetNumPanes(); i++) {
            if (!(view.GetPaneAtIndex(i) instanceof LGValueAxis)) continue;
            LGValueAxis a = (LGValueAxis)view.GetPaneAtIndex(i);
            // These starting values mean min > max when no point lies in range, and that axis is
            // then left as it is.
            double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
            for (int j = 0; j < view.GetSeriesGroup().GetNumSeries(); j++) {
                LGSeries s = view.GetSeriesGroup().GetSeriesAtIndex(j);
                // Only series plotted on this value axis count.
                if (s.GetAxis(1) != a) continue;
                LGAxis t = s.GetAxis(0);
                for (int k = 0; k < s.GetNumPoints(); k++) {
                    double tt = s.GetTimeAtIndex(k), v = s.GetValueAtIndex(k, 1);
                    // A point counts when its time lies within its own time axis' current bounds
                    // and its value is not NaN.
                    if (tt >= t.mMinReal && tt <= t.mMaxReal && !Double.isNaN(v)) {
                        min = Math.min(min, v);
                        max = Math.max(max, v);
                    }
                }
            }
            if (min > max) continue;
            // Flat data is widened by one each way. Example: a constant 20 becomes 19 to 21 before
            // rounding.
            if (max - min < 1e-8) {
                min -= 1;
                max += 1;
            }
            double step = ULGMarker.SmartCalcValueInterval(min, max, 1);
            // Example: min 3.2 and max 47.9 give a raw step of 8.94, rounded to 10, so the axis
            // becomes 0 to 50.
            a.SetRealBounds(Math.floor(min / step) * step, Math.ceil(max / step) * step);
        }
    }

    // ---- drawing

    public void SetGraphics(Graphics2D g) {
        view.SetGraphics(g);
    }

    public void ClearPlotFrame(int l, int t, int r, int b) {
        // No graphics set yet means nothing to clear.
        if (view.g2 == null) return;
        view.g2.setColor(Color.white);
        view.g2.fillRect(l, t, r - l, b - t);
    }

    /** Draws the view, then the crosshair line at the marked time. */
    public void Draw(LGPixRect rect) {
        view.Draw(rect);
        LGAbsTimeAxis ax = firstTimeAxis();
        // The line goes on after the view so it lies on top, and only when the marked time falls
        // within the series area.
        if (view.GetPointIndicatorFlag() && ax != null && view.g2 != null) {
            LGPixRect sb = view.GetSeriesBorderPixelBounds();
            int x = ax.PixX(view.GetPointIndicatorTime());
            if (x >= sb.left && x <= sb.right) {
                view.g2.setColor(Color.darkGray);
                view.g2.drawLine(x, sb.top, x, sb.bottom);
            }
        }
    }

    // ---- building

    /**
     * Rebuilds the view from a saved view (HOBOViewX as XML): axes by id, series with their values,
     * times, kind and look, legend, title, labels and the crosshair.
     */
    public void BuildView(String viewXml) {
        // A new view replaces the old one, so panes built earlier are dropped.
        HOBOViewX hv = HOBOViewX.fromXML(viewXml);
        view = new LGView();
        view.mDrawBorder = hv.getShowBorder();
        LGTitle title = new LGTitle(hv.getTitleLoc(), hv.getTitleText());
        title.SetFont(new Font(hv.getTFont(), hv.getTFontAttr(), hv.getTFontSz()));
        title.mCustomFont = true;
        title.setHidden(hv.getTitleHidden());
        LGLegend legend = new LGLegend();
        legend.setName(hv.getLegendText());
        legend.setLocation(hv.getLegendLoc());
        legend.setHidden(hv.getLegendHidden());
        legend.setDrawBorder(hv.getLegendBorder());
        view.AddPane(legend);
        view.AddPane(title);
        // Saved axis id to built axis; series look their axes up here, and a repeated id keeps the
        // later axis.
        Hashtable axes = new Hashtable();
        HOBOAxisX[] ha = hv.getAxes();
        for (int i = 0; i < ha.length; i++) {
            // The time flag picks an absolute time axis with its zone; the rest become value axes.
            LGAxis a = ha[i].getTime() ? new LGAbsTimeAxis(ha[i].getLocation(), ha[i].getName(), ha[i].getMin(), ha[i].getMax(), ha[i].getTimeZoneID())
                                       : new LGValueAxis(ha[i].getLocation(), ha[i].getName(), ha[i].getMin(), ha[i].getMax());
            a.setPaneColor(new Color(ha[i].getColor()));
            a.mCustomTicksFlag = ha[i].getCustomTicks();
            a.mMajorTickValue = ha[i].getMajorTick();
            a.mMinorTickValue = ha[i].getMinorTick();
            a.mMajorGridFlag = ha[i].getMajorGrid();
            a.mMinorGridFlag = ha[i].getMinorGrid();
            a.setHidden(ha[i].getHidden());
            a.setLocked(ha[i].getLocked());
            axes.put(Integer.valueOf(ha[i].getId()), a);
        }
        HOBOSeriesX[] hs = hv.getSeries();
        for (int i = 0; i < hs.length; i++) {
            double[] data = hs[i].decode(hs[i].getData());
            double[] times = hs[i].decode(hs[i].getTime());
            LGSeries s = new LGSeries((short)2, data.length);
            for (int k = 0; k < data.length; k++) {
                // Saved times win; without them an event series uses its data as times, and other
                // series step evenly from the first time. Example: first time 0, interval 60000
                // and k 3 give 180000.
                double t = (times != null) ? times[k] : hs[i].getEvent() ? data[k] : hs[i].getFirstTime() + k * hs[i].getInterval();
                s.GetChannel((short)0).SetValueAtIndex(k, t);
                // Event series carry 0 as every value, since their data became times.
                s.GetChannel((short)1).SetValueAtIndex(k, hs[i].getEvent() ? 0.0 : data[k]);
            }
            // The saved record stays with the series; FilterSeries later reads and copies its
            // fields.
            s.m_HOBOseries = hs[i];
            s.SetName(hs[i].getSDesc());
            s.setUnitName(hs[i].getUnit());
            s.setTimeZoneID(hs[i].getTimeZoneID());
            s.SetSpecialCase(LGSeries.EVENT, hs[i].getEvent());
            // channel ids 9 and 10 mark event and state channels, as when the plot was first made
            s.SetSpecialCase(LGSeries$SpecialCases.SC_IS_EVENT, hs[i].getID() == 9);
            s.SetSpecialCase(LGSeries.STATE, hs[i].getID() == 10);
            // The view keeps a count of state series.
            if (s.GetSpecialCase(LGSeries.STATE)) view.mNumStateSeries++;
            s.stateNames = hs[i].getStateNames();
            s.SetAxis(0, (LGAxis)axes.get(Integer.valueOf(hs[i].getTimeAxisID())));
            s.SetAxis(1, (LGAxis)axes.get(Integer.valueOf(hs[i].getValueAxisID())));
            s.CalcBaseBounds();
            for (int k = 0; k < 2; k++) {
                // A missing axis id gives null and is skipped; an axis shared by several series is
                // added once.
                if (s.GetAxis(k) != null && !view.getPanes().contains(s.GetAxis(k))) view.AddPane(s.GetAxis(k));
            }
            ULGGraphMaker.AppendSeriesToView(s, view);
            // the saved look goes on after AppendSeriesToView, which picks its own
            s.setPaneColor(new Color(hs[i].getColor()));
            s.mLinesFlag = hs[i].getLines();
            s.mLineStyle = hs[i].getLineStyle();
            s.mLineWidth = hs[i].getLineWidth();
            s.mStepFlag = hs[i].getStep();
            s.setShowPoints(hs[i].getShowPoints());
            s.mPointType = hs[i].getPointType();
            s.mPtRadius = hs[i].getPtRadius();
            s.mHighAlarmsFlag = hs[i].getHighAlarm();
            s.mLowAlarmsFlag = hs[i].getLowAlarm();
            s.mAlarmHigh = hs[i].getAlarmHigh();
            s.mAlarmLow = hs[i].getAlarmLow();
        }
        HOBOLabelX[] hl = hv.getLabels();
        for (int i = 0; i < hl.length; i++) {
            int si = hl[i].getSeriesIndex();
            // An index outside the series list leaves the label with no series.
            LGSeries s = (si >= 0 && si < view.GetSeriesGroup().GetNumSeries()) ? view.GetSeriesGroup().GetSeriesAtIndex(si) : null;
            LGLabel l = new LGLabel(mControlP, hl[i].getText(), new LGPixPoint(new Point(hl[i].getX(), hl[i].getY())), null);
            l.mSeries = s;
            // A label without a series is always free-floating.
            l.setFreeFloat(hl[i].getFreeFloat() || s == null);
            l.ptInd = hl[i].getPtInd();
            l.iQuadrant = hl[i].getQuadrant();
            l.bShowValue = hl[i].getShowValue();
            l.bBorderShown = hl[i].getBorderShown();
            // The true flag keeps the saved alpha.
            l.mTextColor = new Color(hl[i].getTextColor(), true);
            l.mBackgroundColor = new Color(hl[i].getBackColor(), true);
            l.SetFont(new Font(hl[i].getFontName(), Font.PLAIN, hl[i].getFontSize()));
            l.bAdded = true;
            view.AddPane(l);
        }
        mMARKED_TIME = hv.getXHair();
        // The crosshair is not applied here; DrawCrosshair applies it later while this flag is
        // set.
        mXHairPending = (mMARKED_TIME != 0.0);
    }

    public void AddRFPointToView(int seriesIndex, double t, double x, String paneName) {
        // A failure is logged through the plotManager's parent when there is one, and otherwise
        // dropped; it never reaches the caller.
        try {
            ULGGraphMaker.AddRFPointToView(seriesIndex, t, x, paneName, view);
        } catch (Exception e) {
            if (mControlP.plotManager != null) {
                mControlP.plotManager.m_Parent.getOnsetSystem().writeLoggingMessage("AddRFPointToView: " + e.getMessage());
            }
        }
    }
}
