package Graphing;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The whole plot: its panes in draw order (series, axes, legend, title, labels), the group of its
 * series, the layout that gives every pane its box around the series border, selection, the
 * crosshair time and the zoom helpers.
 */
public class LGView extends LGPane implements Serializable {

    static final int MARGIN = 10;
    static final Color[] PALETTE = {
        new Color(0, 0, 200), new Color(200, 0, 0), new Color(0, 140, 0), new Color(160, 0, 160),
        new Color(0, 140, 140), new Color(200, 110, 0), new Color(100, 100, 100), new Color(120, 70, 20),
        new Color(0, 80, 160), new Color(220, 20, 120)
    };

    protected ArrayList mPanes = new ArrayList();
    protected SeriesGroup mSeriesGroup = new SeriesGroup();
    protected LGPixRect mSeriesBorder = new LGPixRect();
    public boolean mDrawBorder = true;
    public int mNumStateSeries = 0;
    protected boolean mPointIndicatorFlag = false;
    protected double mPointIndicatorTime = 0.0;
    protected boolean mOpaquePrint = false;

    public LGView() {
    }

    // ---- panes

    public void AddPane(LGPane pane) {
        mPanes.add(pane);
        if (pane instanceof LGSeries) {
            LGSeries s = (LGSeries)pane;
            mSeriesGroup.AddSeries(s);
            s.SetGroupIndex(mSeriesGroup.GetNumSeries() - 1);
        } else if (pane instanceof LGLegend) {
            ((LGLegend)pane).SetView(this);
        } else if (pane instanceof LGAxis) {
            ((LGAxis)pane).tempyView = this;
        }
        pane.SetPrintingFlag(mPrintingFlag);
        pane.SetGraphics(g2);
    }

    /**
     * Removes a pane. An axis that a series still uses stays, and false is returned. Removing a
     * series renumbers the group indices of the others.
     */
    public boolean TryRemovePane(LGPane pane) {
        if (pane instanceof LGAxis && GetNumSeriesUsingAxis((LGAxis)pane) > 0) {
            return false;
        }
        if (!mPanes.remove(pane)) {
            return false;
        }
        if (pane instanceof LGSeries) {
            ArrayList all = mSeriesGroup.getAllSeries();
            all.remove(pane);
            for (int i = 0; i < all.size(); i++) {
                ((LGSeries)all.get(i)).SetGroupIndex(i);
            }
            if (((LGSeries)pane).GetSpecialCase(LGSeries.STATE) && mNumStateSeries > 0) {
                mNumStateSeries--;
            }
        }
        return true;
    }

    public short GetNumPanes() {
        return (short)mPanes.size();
    }

    public LGPane GetPaneAtIndex(int i) {
        return (LGPane)mPanes.get(i);
    }

    public ArrayList getPanes() {
        return mPanes;
    }

    public SeriesGroup GetSeriesGroup() {
        return mSeriesGroup;
    }

    public int GetNumSeriesUsingAxis(LGAxis axis) {
        int n = 0;
        for (int i = 0; i < mSeriesGroup.GetNumSeries(); i++) {
            LGSeries s = mSeriesGroup.GetSeriesAtIndex(i);
            if (s.GetAxis(0) == axis || s.GetAxis(1) == axis) n++;
        }
        return n;
    }

    /** Labels attached to the series become free labels where they are. */
    public void freeLabels(LGSeries series) {
        for (int i = 0; i < mPanes.size(); i++) {
            if (mPanes.get(i) instanceof LGLabel) {
                LGLabel l = (LGLabel)mPanes.get(i);
                if (l.mSeries == series) {
                    l.mLoc = new LGPixPoint(new java.awt.Point((l.mBorder.left + l.mBorder.right) / 2, (l.mBorder.top + l.mBorder.bottom) / 2));
                    l.mSeries = null;
                    l.setFreeFloat(true);
                }
            }
        }
    }

    // ---- appearance

    public boolean isShowLegend() {
        for (int i = 0; i < mPanes.size(); i++) {
            if (mPanes.get(i) instanceof LGLegend && !((LGLegend)mPanes.get(i)).getHidden()) return true;
        }
        return false;
    }

    public void setLegendVisible(boolean b) {
        for (int i = 0; i < mPanes.size(); i++) {
            if (mPanes.get(i) instanceof LGLegend) ((LGLegend)mPanes.get(i)).setHidden(!b);
        }
    }

    public boolean isShowTitle() {
        for (int i = 0; i < mPanes.size(); i++) {
            if (mPanes.get(i) instanceof LGTitle && !((LGTitle)mPanes.get(i)).getHidden()) return true;
        }
        return false;
    }

    public void setTitleVisible(boolean b) {
        for (int i = 0; i < mPanes.size(); i++) {
            if (mPanes.get(i) instanceof LGTitle) ((LGTitle)mPanes.get(i)).setHidden(!b);
        }
    }

    public void SetPrintingFlag(boolean b) {
        super.SetPrintingFlag(b);
        for (int i = 0; i < mPanes.size(); i++) {
            ((LGPane)mPanes.get(i)).SetPrintingFlag(b);
        }
    }

    /** Printing opaque fills the page area of the plot white; otherwise the paper shows. */
    public void SetOpaquePrintFlag(boolean b) {
        mOpaquePrint = b;
    }

    public void SetGraphics(Graphics2D _g2) {
        super.SetGraphics(_g2);
        for (int i = 0; i < mPanes.size(); i++) {
            ((LGPane)mPanes.get(i)).SetGraphics(_g2);
        }
    }

    /** The first palette colour no other series has. */
    public void SmartPickColor(LGSeries series) {
        for (int c = 0; c < PALETTE.length * 4; c++) {
            Color col = PALETTE[c % PALETTE.length];
            boolean used = false;
            for (int i = 0; i < mSeriesGroup.GetNumSeries() && !used; i++) {
                LGSeries s = mSeriesGroup.GetSeriesAtIndex(i);
                used = (s != series) && col.equals(s.getPaneColor());
            }
            if (!used || c >= PALETTE.length) {
                series.setPaneColor(col);
                return;
            }
        }
    }

    /** The first marker (0-11) no other series has. */
    public void SmartPickPointType(LGSeries series) {
        for (int p = 0; p < 12; p++) {
            boolean used = false;
            for (int i = 0; i < mSeriesGroup.GetNumSeries() && !used; i++) {
                LGSeries s = mSeriesGroup.GetSeriesAtIndex(i);
                used = (s != series) && s.mPointType == p;
            }
            if (!used) {
                series.mPointType = p;
                return;
            }
        }
    }

    /** Zone of the i-th time axis, or of the i-th series when there are fewer time axes. */
    public String getTimeZoneID(int index) {
        int n = 0;
        for (int i = 0; i < mPanes.size(); i++) {
            if (mPanes.get(i) instanceof LGAbsTimeAxis && n++ == index) {
                return ((LGAbsTimeAxis)mPanes.get(i)).GetTimeZoneID();
            }
        }
        if (index < mSeriesGroup.GetNumSeries()) {
            return mSeriesGroup.GetSeriesAtIndex(index).getTimeZoneID();
        }
        return "GMT+00:00";
    }

    public void clearStatsFlags() {
        for (int i = 0; i < mPanes.size(); i++) {
            if (mPanes.get(i) instanceof LGAbsTimeAxis) {
                LGAbsTimeAxis ax = (LGAbsTimeAxis)mPanes.get(i);
                ax.setStatsFlag(false);
                ax.setStatsShowBars(false);
                ax.mTempStatsRect = null;
            }
        }
    }

    // ---- selection and hit testing

    public LGPane GetSelectedPaneAtIndex(int index) {
        int n = 0;
        for (int i = 0; i < mPanes.size(); i++) {
            LGPane p = (LGPane)mPanes.get(i);
            if (p.IsSelected() && n++ == index) return p;
        }
        return null;
    }

    /** Clears every selection, the view's too, then sets the pane's flag to b. */
    public void GlobalSelect(LGPane pane, boolean b) {
        for (int i = 0; i < mPanes.size(); i++) {
            ((LGPane)mPanes.get(i)).SetSelectedFlag(false);
        }
        mSelected = false;
        if (pane != null) pane.SetSelectedFlag(b);
    }

    /** Labels first, then legend, title and axes by their box, then the series within 6 pixels. */
    public LGPane GetPaneAtPoint(int x, int y) {
        for (int i = mPanes.size() - 1; i >= 0; i--) {
            LGPane p = (LGPane)mPanes.get(i);
            if (p instanceof LGLabel && p.HitTest(x, y)) return p;
        }
        for (int i = 0; i < mPanes.size(); i++) {
            LGPane p = (LGPane)mPanes.get(i);
            if (p instanceof LGBorderPane && !((LGBorderPane)p).getHidden() && p.HitTest(x, y)) return p;
        }
        return FindNearestSeries(x, y, 6);
    }

    /** The series whose drawn line or points pass nearest the pixel, within tol pixels. */
    public LGSeries FindNearestSeries(int x, int y, int tol) {
        LGSeries best = null;
        double bestD = tol;
        for (int i = 0; i < mSeriesGroup.GetNumSeries(); i++) {
            LGSeries s = mSeriesGroup.GetSeriesAtIndex(i);
            if (s.GetAxis(0) == null || s.GetAxis(1) == null) continue;
            int px = 0, py = 0;
            boolean havePrev = false;
            for (int k = 0; k < s.GetNumPoints(); k++) {
                double v = s.GetValueAtIndex(k, 1);
                if (Double.isNaN(v)) continue;
                int qx = s.GetAxis(0).PixX(s.GetTimeAtIndex(k));
                int qy = s.GetAxis(1).PixY(v);
                double d = (!havePrev || !s.mLinesFlag) ? Distance(x, y, qx, qy)
                                                    : java.awt.geom.Line2D.ptSegDist(px, py, qx, qy, x, y);
                if (d <= bestD) {
                    bestD = d;
                    best = s;
                }
                px = qx;
                py = qy;
                havePrev = true;
            }
        }
        return best;
    }

    // ---- crosshair

    public boolean GetPointIndicatorFlag() {
        return mPointIndicatorFlag;
    }

    public double GetPointIndicatorTime() {
        return mPointIndicatorTime;
    }

    /**
     * Marks time t on every series: a series with a point at t gets mPointIndicator and that point;
     * one that spans t gets mIntersect with the value interpolated between its neighbours.
     */
    public void SetPointIndicator(double t) {
        mPointIndicatorFlag = true;
        mPointIndicatorTime = t;
        for (int i = 0; i < mSeriesGroup.GetNumSeries(); i++) {
            LGSeries s = mSeriesGroup.GetSeriesAtIndex(i);
            int k = s.FindIndexAtTime(t);
            s.mPointIndicator = (k >= 0 && s.GetTimeAtIndex(k) == t);
            s.mIntersect = false;
            s.mSelectedPoint = Math.max(k, 0);
            if (!s.mPointIndicator && k >= 0 && k + 1 < s.GetNumPoints()) {
                double t0 = s.GetTimeAtIndex(k), t1 = s.GetTimeAtIndex(k + 1);
                double v0 = s.GetValueAtIndex(k, 1), v1 = s.GetValueAtIndex(k + 1, 1);
                s.mIntersect = true;
                s.mIntersectPt.x = t;
                s.mIntersectPt.y = s.mStepFlag ? v0 : v0 + (v1 - v0) * (t - t0) / (t1 - t0);
            }
        }
    }

    public void ClearPointIndicators() {
        mPointIndicatorFlag = false;
        for (int i = 0; i < mSeriesGroup.GetNumSeries(); i++) {
            LGSeries s = mSeriesGroup.GetSeriesAtIndex(i);
            s.mPointIndicator = false;
            s.mIntersect = false;
        }
    }

    // ---- bounds

    public void GetPixelBounds(LGPixRect r) {
        r.setDereferencedValues(mBorder);
    }

    public LGPixRect GetSeriesBorderPixelBounds() {
        return mSeriesBorder;
    }

    /** Full-scale range of the series on the axis: their time or value bounds, joined. */
    public double[] GetDataBounds(LGAxis axis) {
        double[] r = {Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY};
        for (int i = 0; i < mSeriesGroup.GetNumSeries(); i++) {
            LGSeries s = mSeriesGroup.GetSeriesAtIndex(i);
            int k = (s.GetAxis(0) == axis) ? 0 : (s.GetAxis(1) == axis) ? 2 : -1;
            if (k < 0) continue;
            double[] b = s.GetBaseBounds();
            r[0] = Math.min(r[0], b[k]);
            r[1] = Math.max(r[1], b[k + 1]);
        }
        return r;
    }

    /**
     * Sets an unlocked axis to the full scale of its series. Value axes get 5% room above and
     * below; a single value or time is widened so the range is never empty.
     */
    public void FitAxis(LGAxis axis) {
        double[] r = GetDataBounds(axis);
        if (r[0] > r[1]) return;
        if (axis instanceof LGTimeAxis) {
            if (r[1] - r[0] < 1000.0) {
                r[0] -= 1800000.0;
                r[1] += 1800000.0;
            }
        } else {
            double pad = (r[1] - r[0]) * 0.05;
            if (!(pad > 1e-8)) pad = Math.max(Math.abs(r[0]) * 0.1, 1.0);
            r[0] -= pad;
            r[1] += pad;
        }
        axis.SetRealBounds(r[0], r[1]);
    }

    /** Every unlocked axis to the full scale of its series. */
    public void UnionAll() {
        for (int i = 0; i < mPanes.size(); i++) {
            if (mPanes.get(i) instanceof LGAxis) FitAxis((LGAxis)mPanes.get(i));
        }
    }

    /**
     * After a series changed to this axis: an axis whose range misses its series' data entirely is
     * fitted to them; one that shows some of them keeps the range the user set.
     */
    public void UpdateSeriesToAxisBounds(LGAxis axis) {
        double[] r = GetDataBounds(axis);
        if (r[0] <= r[1] && (r[1] < axis.mMinReal || r[0] > axis.mMaxReal)) {
            FitAxis(axis);
        }
    }

    /**
     * Zooms every axis around its centre: x (time) axes to c + ax*h .. c + aw*h and value axes to
     * c + ay*h .. c + ah*h, where h is half the current span. -0.5/+0.5 zooms in twice, -2/+2 out.
     */
    public void SetSeriesBorderRealBounds(double ax, double aw, double ay, double ah) {
        for (int i = 0; i < mPanes.size(); i++) {
            if (!(mPanes.get(i) instanceof LGAxis)) continue;
            LGAxis a = (LGAxis)mPanes.get(i);
            double c = (a.mMinReal + a.mMaxReal) / 2, h = (a.mMaxReal - a.mMinReal) / 2;
            if (a instanceof LGTimeAxis) a.SetRealBounds(c + ax * h, c + aw * h);
            else a.SetRealBounds(c + ay * h, c + ah * h);
        }
    }

    /**
     * Bounds for the nth (from 1) of the state series: the plot height is cut into one band per
     * state series, top first, and 0 and 1 sit at 10% and 90% of the band.
     */
    public void SemiSmartPickStateBounds(double[] bounds, Integer nthState) {
        int k = nthState.intValue();
        int n = Math.max(mNumStateSeries, k);
        double range = n / 0.8;
        double a = (n - k + 0.1) / n;
        bounds[0] = -a * range;
        bounds[1] = bounds[0] + range;
    }

    // ---- layout and drawing

    /** Gives the title, legend and axes their boxes inside bounds; the rest is the series border. */
    public void Layout(LGPixRect bounds) {
        mBorder.setDereferencedValues(bounds);
        LGPixRect r = new LGPixRect(bounds.top + MARGIN, bounds.left + MARGIN, bounds.bottom - MARGIN, bounds.right - MARGIN);
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < mPanes.size(); i++) {
                Object p = mPanes.get(i);
                if ((pass == 0 && p instanceof LGTitle) || (pass == 1 && p instanceof LGLegend)) {
                    takeEdge((LGBorderPane)p, r, 0);
                }
            }
        }
        int[] need = new int[4];
        for (int i = 0; i < mPanes.size(); i++) {
            if (mPanes.get(i) instanceof LGAxis) {
                LGAxis a = (LGAxis)mPanes.get(i);
                need[a.mLocation] += a.IsHorizontal() ? a.GetSemiStaticHeight() : a.GetSemiStaticWidth();
            }
        }
        mSeriesBorder = new LGPixRect(r.top + need[0], r.left + need[1], r.bottom - need[2], r.right - need[3]);
        int[] used = new int[4];
        for (int i = 0; i < mPanes.size(); i++) {
            if (!(mPanes.get(i) instanceof LGAxis)) continue;
            LGAxis a = (LGAxis)mPanes.get(i);
            int size = a.IsHorizontal() ? a.GetSemiStaticHeight() : a.GetSemiStaticWidth();
            LGPixRect b = new LGPixRect(mSeriesBorder.top, mSeriesBorder.left, mSeriesBorder.bottom, mSeriesBorder.right);
            switch (a.mLocation) {
                case 0: b.bottom = mSeriesBorder.top - used[0]; b.top = b.bottom - size; break;
                case 1: b.right = mSeriesBorder.left - used[1]; b.left = b.right - size; break;
                case 2: b.top = mSeriesBorder.bottom + used[2]; b.bottom = b.top + size; break;
                case 3: b.left = mSeriesBorder.right + used[3]; b.right = b.left + size; break;
            }
            used[a.mLocation] += size;
            a.mBorder = b;
        }
        for (int i = 0; i < mPanes.size(); i++) {
            if (mPanes.get(i) instanceof LGLegend) {
                LGLegend l = (LGLegend)mPanes.get(i);
                if (l.mLocation == 1 || l.mLocation == 3) {
                    l.mBorder.top = mSeriesBorder.top;
                }
            }
        }
    }

    /** Cuts the pane's strip off the edge of r it sits on. */
    protected void takeEdge(LGBorderPane p, LGPixRect r, int gap) {
        int h = p.GetSemiStaticHeight(), w = p.GetSemiStaticWidth();
        LGPixRect b = new LGPixRect(r.top, r.left, r.bottom, r.right);
        switch (p.mLocation) {
            case 0: b.bottom = r.top + h; r.top += h + gap; break;
            case 1: b.right = r.left + w; r.left += w + gap; break;
            case 2: b.top = r.bottom - h; r.bottom -= h + gap; break;
            case 3: b.left = r.right - w; r.right -= w + gap; break;
        }
        p.mBorder = b;
    }

    /**
     * Lays out and draws: background, series border, grid lines, series (later panes on top),
     * axes, legend, title, labels, and a frame when the view itself is selected.
     */
    public void Draw(LGPixRect bounds) {
        if (g2 == null) return;
        SetGraphics(g2);
        Layout(bounds);
        if (!mPrintingFlag || mOpaquePrint) {
            LGApplyColor(Color.white);
            LGSolidRect(mBorder);
            LGRestoreColor();
        }
        for (int i = 0; i < mPanes.size(); i++) {
            if (mPanes.get(i) instanceof LGAxis) ((LGAxis)mPanes.get(i)).DrawGrid();
        }
        if (mDrawBorder) {
            LGApplyColor(Color.black);
            LGFrameRect(mSeriesBorder);
            LGRestoreColor();
        }
        Class[] order = {LGSeries.class, LGAxis.class, LGLegend.class, LGTitle.class, LGLabel.class};
        for (int c = 0; c < order.length; c++) {
            for (int i = 0; i < mPanes.size(); i++) {
                LGPane p = (LGPane)mPanes.get(i);
                if (order[c].isInstance(p)) p.Draw();
            }
        }
        if (mSelected && !mPrintingFlag) {
            LGApplyColor(Color.blue);
            LGFrameRect(new LGPixRect(mBorder.top + 2, mBorder.left + 2, mBorder.bottom - 3, mBorder.right - 3));
            LGRestoreColor();
        }
    }
}
