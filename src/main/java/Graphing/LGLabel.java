/*
 * Draws a text box on the plot, either centred on a fixed pixel point or tied by a short diagonal
 * leader to one data point of a series. Draw works out the box again on every call from the
 * current text and axis mapping and writes it into the inherited mBorder, so hit tests reflect the
 * last drawing. GetText supplies the text and adds the point's value and unit when bShowValue is
 * set. If the series is missing or ptInd is past its last point, the label falls back to being
 * centred on mLoc.
 */
package Graphing;

import java.awt.Color;
import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * Text placed on the plot. A free label sits at mLoc; an attached label sits beside point ptInd of
 * mSeries, in quadrant iQuadrant (0 NE, 1 NW, 2 SW, 3 SE) of a short leader line, and can show the
 * point's value.
 */
public class LGLabel extends LGPane implements Serializable {

    /**
     * Pixel offset of the leader's end from the data point, applied to both x and y.
     */
    static final int LEADER = 12;

    public boolean bAdded = false;
    public boolean bBorderShown = true;
    public boolean bShowValue = false;
    public int iQuadrant = 0;
    public Color mTextColor = Color.black;
    public Color mBackgroundColor = Color.white;
    public LGPixPoint mLoc;
    public LGSeries mSeries;
    public int ptInd = 0;
    protected boolean mFreeFloat;
    /**
     * Starts at -1; it is only stored and returned here.
     */
    protected int mSeriesIndex = -1;
    protected transient PlotControl mControl;

    public LGLabel(PlotControl control, String text, LGPixPoint loc, LGSeries series) {
        mControl = control;
        setName(text);
        mLoc = loc;
        mSeries = series;
        mFreeFloat = (series == null);
        if (series != null) {
            // The label attaches to the series point nearest the given pixel; a negative result is
            // clamped to the first point. loc must not be null when a series is given.
            ptInd = Math.max(0, series.FindNearestPoint(loc.x, loc.y));
        }
    }

    public boolean getFreeFloat() {
        return mFreeFloat;
    }

    public void setFreeFloat(boolean b) {
        mFreeFloat = b;
    }

    public void SetNewName(String s) {
        setName(s);
    }

    public void SetSeries(LGSeries series) {
        mSeries = series;
    }

    public LGSeries GetSeries() {
        return mSeries;
    }

    public void setSeriesIndex(int i) {
        mSeriesIndex = i;
    }

    public int getSeriesIndex() {
        return mSeriesIndex;
    }

    /** The text drawn: the name, and for an attached label with bShowValue, the point's value. */
    public String GetText() {
        // The value comes from column 1 of the point, formatted with the series' value pattern or
        // "#####.###" when it has none, then followed by the unit name.
        if (!mFreeFloat && bShowValue && mSeries != null && ptInd < mSeries.GetNumPoints()) {
            String patt = mSeries.m_HOBOseries.getValPatt();
            DecimalFormat f = new DecimalFormat((patt != null) ? patt : "#####.###");
            return mName + " " + f.format(mSeries.GetValueAtIndex(ptInd, 1)) + " " + mSeries.getUnitName();
        }
        return mName;
    }

    /** Lays the text box out from the anchor, then draws leader, box and text. */
    public void Draw() {
        String text = GetText();
        // 6 pixels of horizontal and 2 of vertical padding around the text.
        int w = LGStringWidth(text) + 6;
        int h = LGStringHeight(text) + 2;
        int ax, ay;
        if (!mFreeFloat && mSeries != null && ptInd < mSeries.GetNumPoints()) {
            ax = mSeries.GetAxis(0).PixX(mSeries.GetTimeAtIndex(ptInd));
            ay = mSeries.GetAxis(1).PixY(mSeries.GetValueAtIndex(ptInd, 1));
            // Example: quadrant 0 (NE) puts the leader's end 12 pixels right of and 12 above the
            // point; quadrant 2 (SW) puts it 12 left and 12 below.
            int bx = ax + ((iQuadrant == 0 || iQuadrant == 3) ? LEADER : -LEADER);
            int by = ay + ((iQuadrant == 0 || iQuadrant == 1) ? -LEADER : LEADER);
            LGApplyColor(mTextColor);
            LGMoveTo(ax, ay);
            LGLineTo(bx, by);
            LGRestoreColor();
            // The box grows away from the point from the leader's end: in quadrant 0 its
            // bottom-left corner is at the leader's end, and in quadrant 2 its top-right corner
            // is.
            mBorder.left = (iQuadrant == 0 || iQuadrant == 3) ? bx : bx - w;
            mBorder.top = (iQuadrant == 0 || iQuadrant == 1) ? by - h : by;
        } else {
            mBorder.left = mLoc.x - w / 2;
            mBorder.top = mLoc.y - h / 2;
        }
        mBorder.right = mBorder.left + w;
        mBorder.bottom = mBorder.top + h;
        if (bBorderShown) {
            LGApplyColor(mBackgroundColor);
            LGSolidRect(mBorder);
            LGRestoreColor();
            LGApplyColor(mTextColor);
            LGFrameRect(mBorder);
            LGRestoreColor();
        }
        LGApplyColor(mTextColor);
        LGHorizString(text, mBorder);
        LGRestoreColor();
        // The selection frame sits 2 pixels outside the box on every side and is left off printed
        // output.
        if (mSelected && !IsPrinting()) {
            LGApplyColor(Color.blue);
            LGFrameRect(new LGPixRect(mBorder.top - 2, mBorder.left - 2, mBorder.bottom + 2, mBorder.right + 2));
            LGRestoreColor();
        }
    }
}
