/*
 * Stores a series as parallel channels, derives its full-scale bounds, finds points by pixel or by
 * time, and paints itself through its two axes. GetBaseBounds only returns the result of the last
 * CalcBaseBounds, so that must be rerun after the data or mNoPointsTime change. FindIndexAtTime
 * and the line drawing walk points in index order, so the times in channel 0 are expected to
 * ascend. FindNearestPoint and Draw return early until both axes are set, and Draw also needs
 * graphics; a NaN value leaves a gap in lines and markers.
 */
package Graphing;

import Milebex.HOBOViewX;

import java.awt.Color;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * One plotted series: channel 0 holds the times (plot ms), channel 1 the values. It draws itself
 * through its two axes, GetAxis(0) the time axis and GetAxis(1) the value axis, inside the view's
 * series border, as lines, steps and/or point markers, with its alarm levels.
 */
public class LGSeries extends LGPane implements Serializable {

    /** Special case indices (see LGSeries$SpecialCases). */
    public static final int STATE = LGSeries$SpecialCases.SC_IS_STATE;
    public static final int EVENT = LGSeries$SpecialCases.SC_NAMED_EVENT;

    protected SeriesChannel[] mChannels;
    /**
     * Count that every loop runs to; it is set from the constructor argument or the copied series,
     * not from the channels.
     */
    protected int mNumPoints;
    /**
     * One flag per special case, indexed by constants such as STATE and EVENT.
     */
    protected boolean[] mSpecialCases = new boolean[LGSeries$SpecialCases.NUM_CASES];
    protected LGAxis[] mAxes = new LGAxis[2];
    /**
     * Time that CalcBaseBounds uses for both time bounds when there are no points.
     */
    protected double mNoPointsTime = 0.0;
    /**
     * Stays -1 until a view assigns the series' place in its group.
     */
    protected int mGroupIndex = -1;
    /** Full-scale bounds from CalcBaseBounds: min time, max time, min value, max value. */
    protected double[] mBaseBounds = {0.0, 1.0, 0.0, 1.0};

    public boolean mLinesFlag = true;
    public int mLineStyle = 1;
    public float mLineWidth = 1.0f;
    public boolean mStepFlag = false;
    protected boolean mShowPoints = false;
    public int mPointType = 0;
    /**
     * Marker size; the point indicator frame reaches 2 pixels beyond it.
     */
    public int mPtRadius = 3;

    public boolean mHighAlarmsFlag = false;
    public boolean mLowAlarmsFlag = false;
    /**
     * A NaN level suppresses its alarm line even when the matching flag is set.
     */
    public double mAlarmHigh = Double.NaN;
    public double mAlarmLow = Double.NaN;

    public boolean mPointIndicator = false;
    /**
     * Point framed by Draw when mPointIndicator is set; an index outside 0..mNumPoints-1 is not
     * drawn.
     */
    public int mSelectedPoint = 0;
    public boolean mIntersect = false;
    public Point2D.Double mIntersectPt = new Point2D.Double();
    public String[] stateNames = {"Low", "High"};

    public String mValueAxisName = "";
    public int mEventCode = -1;
    protected String mUnitName = "";
    protected String[] mUnitOptions = null;
    protected int mCurrentUnitIndex = 0;
    protected String mTimeZoneID = "GMT+00:00";
    public HOBOViewX.HOBOSeriesX m_HOBOseries;

    public LGSeries(short nChannels, int nPoints) {
        mChannels = new SeriesChannel[nChannels];
        for (int i = 0; i < nChannels; i++) {
            // Each channel is sized for nPoints, and mNumPoints assumes that many entries are
            // filled.
            mChannels[i] = new SeriesChannel(nPoints);
        }
        mNumPoints = nPoints;
        m_HOBOseries = new HOBOViewX.HOBOSeriesX();
    }

    /** Deep copy: data, style, flags and metadata; the axes are shared, the group index is not. */
    public LGSeries(LGSeries s) {
        super(s);
        mChannels = new SeriesChannel[s.mChannels.length];
        for (int i = 0; i < mChannels.length; i++) {
            // The new channel starts empty and then takes the source channel's data array.
            mChannels[i] = new SeriesChannel(0);
            mChannels[i].setDataArray(s.mChannels[i].getDataArray());
        }
        mNumPoints = s.mNumPoints;
        mSpecialCases = s.mSpecialCases.clone();
        // Only the array is cloned, so both series refer to the same axis objects.
        mAxes = s.mAxes.clone();
        mNoPointsTime = s.mNoPointsTime;
        mBaseBounds = s.mBaseBounds.clone();
        mLinesFlag = s.mLinesFlag;
        mLineStyle = s.mLineStyle;
        mLineWidth = s.mLineWidth;
        mStepFlag = s.mStepFlag;
        mShowPoints = s.mShowPoints;
        mPointType = s.mPointType;
        mPtRadius = s.mPtRadius;
        mHighAlarmsFlag = s.mHighAlarmsFlag;
        mLowAlarmsFlag = s.mLowAlarmsFlag;
        mAlarmHigh = s.mAlarmHigh;
        mAlarmLow = s.mAlarmLow;
        stateNames = s.stateNames.clone();
        mValueAxisName = s.mValueAxisName;
        mEventCode = s.mEventCode;
        mUnitName = s.mUnitName;
        mUnitOptions = (s.mUnitOptions == null) ? null : s.mUnitOptions.clone();
        mCurrentUnitIndex = s.mCurrentUnitIndex;
        mTimeZoneID = s.mTimeZoneID;
        m_HOBOseries = new HOBOViewX.HOBOSeriesX(s.m_HOBOseries);
    }

    // ---- data

    public SeriesChannel GetChannel(short ch) {
        return mChannels[ch];
    }

    public int GetNumPoints() {
        return mNumPoints;
    }

    public double GetTimeAtIndex(int i) {
        return mChannels[0].GetValueAtIndex(i);
    }

    public double GetValueAtIndex(int i, int ch) {
        return mChannels[ch].GetValueAtIndex(i);
    }

    public void SetNoPointsTime(double t) {
        mNoPointsTime = t;
    }

    public double GetNoPointsTime() {
        return mNoPointsTime;
    }

    /**
     * Recomputes the full-scale bounds from the points, skipping NaN values. An empty series spans
     * its no-points time.
     */
    public void CalcBaseBounds() {
        // Infinite starting values let the first point replace them; if no point does, min stays
        // above max.
        double tMin = Double.POSITIVE_INFINITY, tMax = Double.NEGATIVE_INFINITY;
        double vMin = Double.POSITIVE_INFINITY, vMax = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < mNumPoints; i++) {
            double t = GetTimeAtIndex(i);
            tMin = Math.min(tMin, t);
            tMax = Math.max(tMax, t);
            // A series with only a time channel keeps its value bounds at the 0..0 default below.
            if (mChannels.length > 1) {
                double v = GetValueAtIndex(i, 1);
                if (!Double.isNaN(v)) {
                    vMin = Math.min(vMin, v);
                    vMax = Math.max(vMax, v);
                }
            }
        }
        // Reached only when there are no points, e.g. mNoPointsTime 500 gives time bounds
        // 500..500.
        if (tMin > tMax) {
            tMin = tMax = mNoPointsTime;
        }
        // Reached when every value is NaN or there is no value channel. Example: times 1000, 2000,
        // 3000 with values 5, NaN, 7 give {1000, 3000, 5, 7}.
        if (vMin > vMax) {
            vMin = vMax = 0.0;
        }
        mBaseBounds = new double[] {tMin, tMax, vMin, vMax};
    }

    /** Full-scale bounds: min time, max time, min value, max value. */
    public double[] GetBaseBounds() {
        // Returns the stored array itself, so changes by a caller alter the bounds that later
        // readers see.
        return mBaseBounds;
    }

    // ---- special cases

    public boolean GetSpecialCase(int index) {
        return mSpecialCases[index];
    }

    public void SetSpecialCase(int index, boolean b) {
        mSpecialCases[index] = b;
    }

    // ---- axes and identity

    public LGAxis GetAxis(int i) {
        return mAxes[i];
    }

    public void SetAxis(int i, LGAxis axis) {
        mAxes[i] = axis;
    }

    public int GetGroupIndex() {
        return mGroupIndex;
    }

    public void SetGroupIndex(int i) {
        mGroupIndex = i;
    }

    public void SetName(String s) {
        setName(s);
    }

    public String getUnitName() {
        return mUnitName;
    }

    public void setUnitName(String s) {
        // Null is stored as an empty string, so getUnitName never returns null.
        mUnitName = (s == null) ? "" : s;
    }

    public String[] GetUnitOptions() {
        return mUnitOptions;
    }

    public void SetUnitOptions(String[] options) {
        mUnitOptions = options;
    }

    public int getCurrentUnitIndex() {
        return mCurrentUnitIndex;
    }

    public void setCurrentUnitIndex(int i) {
        mCurrentUnitIndex = i;
    }

    public String getTimeZoneID() {
        return mTimeZoneID;
    }

    public void setTimeZoneID(String tzID) {
        mTimeZoneID = tzID;
    }

    public boolean getShowPoints() {
        return mShowPoints;
    }

    public void setShowPoints(boolean b) {
        mShowPoints = b;
    }

    // ---- hit testing

    /** Index of the point nearest the pixel, or -1 for an empty series or missing axes. */
    public int FindNearestPoint(int px, int py) {
        if (mAxes[0] == null || mAxes[1] == null) return -1;
        int best = -1;
        double bestD = Double.MAX_VALUE;
        for (int i = 0; i < mNumPoints; i++) {
            double v = GetValueAtIndex(i, 1);
            // NaN values are not drawn, so they cannot be picked.
            if (Double.isNaN(v)) continue;
            double d = Distance(px, py, mAxes[0].PixX(GetTimeAtIndex(i)), mAxes[1].PixY(v));
            // Strict comparison keeps the earlier index when two points are equally close.
            if (d < bestD) {
                bestD = d;
                best = i;
            }
        }
        return best;
    }

    /** Index of the last point at or before time t, or -1 when t is before the first point. */
    public int FindIndexAtTime(double t) {
        // Binary search over ascending times. Example: times 10, 20, 30 and t = 25: mid 1 (20 <=
        // 25) sets found 1 and lo 2, then mid 2 (30 > 25) sets hi 1, giving 1; t = 5 gives -1.
        // With equal times, the last of them wins.
        int lo = 0, hi = mNumPoints - 1, found = -1;
        while (lo <= hi) {
            // Unsigned shift halves the sum without going negative if lo + hi overflows.
            int mid = (lo + hi) >>> 1;
            if (GetTimeAtIndex(mid) <= t) {
                found = mid;
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        return found;
    }

    // ---- drawing

    public void Draw() {
        if (g2 == null || mAxes[0] == null || mAxes[1] == null || mNumPoints == 0) return;
        LGAxis tx = mAxes[0], vx = mAxes[1];
        java.awt.Shape oldClip = g2.getClip();
        LGPixRect sb = tx.seriesBorder();
        // One extra pixel in each direction keeps the border's right and bottom lines inside the
        // clip.
        g2.clipRect(sb.left, sb.top, sb.width() + 1, sb.height() + 1);
        LGApplyColor(getPaneColor());
        if (mLinesFlag && mNumPoints > 1) {
            Path2D.Double path = new Path2D.Double();
            // Cleared at each NaN so the next valid point starts a new subpath instead of bridging
            // the gap.
            boolean pen = false;
            int lastY = 0;
            for (int i = 0; i < mNumPoints; i++) {
                double v = GetValueAtIndex(i, 1);
                if (Double.isNaN(v)) {
                    pen = false;
                    continue;
                }
                int x = tx.PixX(GetTimeAtIndex(i));
                int y = vx.PixY(v);
                if (!pen) {
                    path.moveTo(x, y);
                    pen = true;
                } else {
                    // A step first runs flat at the previous y to the new x, then vertically: from
                    // (10,50) to (20,30) it draws to (20,50), then to (20,30).
                    if (mStepFlag) path.lineTo(x, lastY);
                    path.lineTo(x, y);
                }
                lastY = y;
            }
            // A selected series is drawn 1.5 units wider.
            LGApplyLineStyle(mLineStyle, mSelected ? mLineWidth + 1.5f : mLineWidth);
            g2.draw(path);
            LGRestoreLineStyle();
        }
        if (mShowPoints || mNumPoints == 1 || (mSelected && !IsPrinting())) {
            // Shown markers or a single point mark every point; otherwise a selected series on
            // screen marks every n/20-th point, about 20 markers: 100 points mark every 5th, and
            // 10 points every one, since 10/20 rounds to 0 and is raised to 1.
            int every = (mShowPoints || mNumPoints == 1) ? 1 : Math.max(1, mNumPoints / 20);
            for (int i = 0; i < mNumPoints; i += every) {
                double v = GetValueAtIndex(i, 1);
                if (!Double.isNaN(v)) {
                    DrawSinglePoint(tx.PixX(GetTimeAtIndex(i)), vx.PixY(v), mPointType, mPtRadius);
                }
            }
        }
        if (mPointIndicator && mSelectedPoint >= 0 && mSelectedPoint < mNumPoints) {
            int x = tx.PixX(GetTimeAtIndex(mSelectedPoint));
            int y = vx.PixY(GetValueAtIndex(mSelectedPoint, 1));
            // The square's sides lie mPtRadius + 2 pixels from the point on each side, in top,
            // left, bottom, right order.
            LGFrameRect(new LGPixRect(y - mPtRadius - 2, x - mPtRadius - 2, y + mPtRadius + 2, x + mPtRadius + 2));
        }
        // Pane colour and line style are restored before the red dashed-style alarm lines are set
        // up.
        LGRestoreColor();
        LGApplyColor(Color.red);
        LGApplyLineStyle(2);
        if (mHighAlarmsFlag && !Double.isNaN(mAlarmHigh)) {
            // Alarm lines run the full width of the series border at the level's pixel y.
            LGMoveTo(sb.left, vx.PixY(mAlarmHigh));
            LGLineTo(sb.right, vx.PixY(mAlarmHigh));
        }
        if (mLowAlarmsFlag && !Double.isNaN(mAlarmLow)) {
            LGMoveTo(sb.left, vx.PixY(mAlarmLow));
            LGLineTo(sb.right, vx.PixY(mAlarmLow));
        }
        LGRestoreLineStyle();
        LGRestoreColor();
        // Restoring the saved clip lets later panes draw outside the series border.
        g2.setClip(oldClip);
    }
}
