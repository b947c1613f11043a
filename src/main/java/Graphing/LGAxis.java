package Graphing;

import java.awt.Color;
import java.io.Serializable;

/**
 * An axis maps real values to pixels across the view's series border: along x for locations 0
 * and 2, along y for 1 and 3. Draw runs the hooks the subclasses fill: ticks, tick labels and the
 * name; grid lines are drawn by the view before the series through DrawGrid.
 */
abstract public class LGAxis extends LGBorderPane implements Serializable {

    /** Length of a major tick in pixels; tick labels start just beyond it. */
    public static int MAX_TICK_LENGTH = 6;
    private static int m_iNextID = 1;

    public double mMinReal = 0.0;
    public double mMaxReal = 1.0;
    public boolean mCustomTicksFlag = false;
    public double mMajorTickValue = 1.0;
    public double mMinorTickValue = 0.5;
    public boolean mMajorGridFlag = true;
    public boolean mMinorGridFlag = false;
    public int mUniqID;
    public transient LGView tempyView = null;
    protected boolean mLocked = false;

    public LGAxis() {
        mUniqID = m_iNextID++;
    }

    public LGAxis(int loc, String name, double min, double max) {
        this();
        mLocation = loc;
        setName(name);
        if (ValidBounds(min, max)) {
            mMinReal = min;
            mMaxReal = max;
        }
    }

    /** Copies all settings but gets its own id. */
    public LGAxis(LGAxis axis) {
        super(axis);
        mUniqID = m_iNextID++;
        mMinReal = axis.mMinReal;
        mMaxReal = axis.mMaxReal;
        mCustomTicksFlag = axis.mCustomTicksFlag;
        mMajorTickValue = axis.mMajorTickValue;
        mMinorTickValue = axis.mMinorTickValue;
        mMajorGridFlag = axis.mMajorGridFlag;
        mMinorGridFlag = axis.mMinorGridFlag;
        tempyView = axis.tempyView;
    }

    /** True for locations 0 and 2, whose values run along x. */
    public boolean IsHorizontal() {
        return mLocation == 0 || mLocation == 2;
    }

    public boolean ValidBounds(double min, double max) {
        return !Double.isNaN(min) && !Double.isNaN(max) && !Double.isInfinite(min) && !Double.isInfinite(max) && max > min;
    }

    public void SetRealBounds(double min, double max) {
        if (mLocked || !ValidBounds(min, max)) {
            return;
        }
        mMinReal = min;
        mMaxReal = max;
    }

    public void GetRealBounds(double[] bounds) {
        bounds[0] = mMinReal;
        bounds[1] = mMaxReal;
    }

    public void setLocked(boolean b) {
        mLocked = b;
    }

    public boolean isLocked() {
        return mLocked;
    }

    protected LGPixRect seriesBorder() {
        return (tempyView != null) ? tempyView.GetSeriesBorderPixelBounds() : mBorder;
    }

    public int PixX(double real) {
        LGPixRect r = seriesBorder();
        return r.left + (int)Math.round((real - mMinReal) / (mMaxReal - mMinReal) * (r.right - r.left));
    }

    public int PixY(double real) {
        LGPixRect r = seriesBorder();
        return r.bottom - (int)Math.round((real - mMinReal) / (mMaxReal - mMinReal) * (r.bottom - r.top));
    }

    public double RealX(int pix) {
        LGPixRect r = seriesBorder();
        return mMinReal + (pix - r.left) * (mMaxReal - mMinReal) / Math.max(1, r.right - r.left);
    }

    public double RealY(int pix) {
        LGPixRect r = seriesBorder();
        return mMinReal + (r.bottom - pix) * (mMaxReal - mMinReal) / Math.max(1, r.bottom - r.top);
    }

    /** Room for ticks, one line of labels and the name. */
    public void CalculateSemiStaticBorders() {
        int h = LGStringHeight("0");
        if (IsHorizontal()) {
            mSemiStaticHeight = MAX_TICK_LENGTH + h * (1 + TickLabelLines()) + 6;
            mSemiStaticWidth = 0;
        } else {
            mSemiStaticWidth = MAX_TICK_LENGTH + MaxTickLabelWidth() + h + 8;
            mSemiStaticHeight = 0;
        }
    }

    /** Number of text lines a tick label takes. */
    protected int TickLabelLines() {
        return 1;
    }

    /** Widest tick label, for the layout of vertical axes. */
    protected int MaxTickLabelWidth() {
        double interval = mCustomTicksFlag ? mMajorTickValue : ULGMarker.SmartCalcValueLabelInterval(mMinReal, mMaxReal);
        short n = ULGMarker.CalcValueTicks(mMinReal, mMaxReal, interval, null);
        double[] ticks = new double[n];
        ULGMarker.CalcValueTicks(mMinReal, mMaxReal, interval, ticks);
        java.text.DecimalFormat f = new java.text.DecimalFormat("#####.########");
        int w = LGStringWidth("000");
        for (int i = 0; i < n; i++) {
            w = Math.max(w, LGStringWidth(f.format(ticks[i])));
        }
        return w;
    }

    /**
     * Draws ticks at the real values: along the edge next to the series border, outward for a
     * positive length and inward for a negative one.
     */
    public void DrawTickArray(double[] ticks, short count, short dir) {
        if (ticks == null) return;
        for (int i = 0; i < count; i++) {
            switch (mLocation) {
                case 0:
                    LGMoveTo(PixX(ticks[i]), LGPixBottom());
                    LGLineTo(PixX(ticks[i]), LGPixBottom() - dir * HeightSign());
                    break;
                case 1:
                    LGMoveTo(LGPixRight(), PixY(ticks[i]));
                    LGLineTo(LGPixRight() - dir * WidthSign(), PixY(ticks[i]));
                    break;
                case 2:
                    LGMoveTo(PixX(ticks[i]), LGPixTop());
                    LGLineTo(PixX(ticks[i]), LGPixTop() + dir * HeightSign());
                    break;
                case 3:
                    LGMoveTo(LGPixLeft(), PixY(ticks[i]));
                    LGLineTo(LGPixLeft() + dir * WidthSign(), PixY(ticks[i]));
                    break;
            }
        }
    }

    protected abstract void DrawGridLines(int size);

    protected abstract void DrawLabel();

    protected abstract void DrawTickLabels();

    protected abstract void DrawTicks(int size, short dir);

    /** Minor then major grid lines, in a light tint of the axis colour. */
    public void DrawGrid() {
        if (mHidden || mTempHidden) return;
        Color c = getPaneColor();
        LGApplyColor(new Color((c.getRed() + 3 * 225) / 4, (c.getGreen() + 3 * 225) / 4, (c.getBlue() + 3 * 225) / 4));
        if (mMinorGridFlag) {
            LGApplyLineStyle(0);
            DrawGridLines(0);
            LGRestoreLineStyle();
        }
        if (mMajorGridFlag) {
            DrawGridLines(1);
        }
        LGRestoreColor();
    }

    public void Draw() {
        if (mHidden || mTempHidden) return;
        super.Draw();
        LGApplyColor(getPaneColor());
        LGPixRect r = seriesBorder();
        switch (mLocation) {
            case 0: LGMoveTo(r.left, LGPixBottom()); LGLineTo(r.right, LGPixBottom()); break;
            case 1: LGMoveTo(LGPixRight(), r.top); LGLineTo(LGPixRight(), r.bottom); break;
            case 2: LGMoveTo(r.left, LGPixTop()); LGLineTo(r.right, LGPixTop()); break;
            case 3: LGMoveTo(LGPixLeft(), r.top); LGLineTo(LGPixLeft(), r.bottom); break;
        }
        DrawTicks(0, (short)(MAX_TICK_LENGTH / 2));
        DrawTicks(1, (short)MAX_TICK_LENGTH);
        DrawTickLabels();
        DrawLabel();
        LGRestoreColor();
    }
}
