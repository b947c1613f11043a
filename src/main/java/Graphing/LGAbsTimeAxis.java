/*
 * Builds and draws a horizontal time axis whose ticks land on calendar boundaries of the axis time
 * zone, plus an optional statistics band over the plot. Each drawing hook recomputes the major
 * step from the visible span and pixel width through MajorStep, then gets tick times from
 * BuildTimeTicks, which runs CalcTimeTicks twice: once to count and once to fill. Minor ticks use
 * the step MinorStep derives from the major one. Labels come from TickLabel, which reads the year
 * and time formats from the general user preferences, and Draw overlays the stats range after the
 * base axis is drawn.
 */
package Graphing;

import Milebex.HOBOware;
import Milebex.PreferencesDialog;

import java.awt.Color;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.prefs.Preferences;

/**
 * Absolute time axis. Values are ms since local midnight of 1 Jan 1970 in the axis' zone; ticks
 * fall on calendar steps of that zone (whole seconds, minutes, hours, days, months, years). The
 * axis also carries the statistics range that the stats tool draws over the plot.
 */
public class LGAbsTimeAxis extends LGTimeAxis implements Serializable {

    /** Calendar steps from finest to coarsest: field and amount. */
    static final int[][] STEPS = {
        {Calendar.MILLISECOND, 10}, {Calendar.MILLISECOND, 20}, {Calendar.MILLISECOND, 50},
        {Calendar.MILLISECOND, 100}, {Calendar.MILLISECOND, 200}, {Calendar.MILLISECOND, 500},
        {Calendar.SECOND, 1}, {Calendar.SECOND, 2}, {Calendar.SECOND, 5}, {Calendar.SECOND, 10},
        {Calendar.SECOND, 15}, {Calendar.SECOND, 30},
        {Calendar.MINUTE, 1}, {Calendar.MINUTE, 2}, {Calendar.MINUTE, 5}, {Calendar.MINUTE, 10},
        {Calendar.MINUTE, 15}, {Calendar.MINUTE, 30},
        {Calendar.HOUR_OF_DAY, 1}, {Calendar.HOUR_OF_DAY, 2}, {Calendar.HOUR_OF_DAY, 3},
        {Calendar.HOUR_OF_DAY, 6}, {Calendar.HOUR_OF_DAY, 12},
        {Calendar.DAY_OF_MONTH, 1}, {Calendar.DAY_OF_MONTH, 2}, {Calendar.DAY_OF_MONTH, 7},
        {Calendar.MONTH, 1}, {Calendar.MONTH, 2}, {Calendar.MONTH, 3}, {Calendar.MONTH, 6},
        {Calendar.YEAR, 1}, {Calendar.YEAR, 2}, {Calendar.YEAR, 5}, {Calendar.YEAR, 10},
        {Calendar.YEAR, 20}, {Calendar.YEAR, 50}, {Calendar.YEAR, 100}
    };
    /**
     * Exact day length; the month and year lengths in StepMillis are built from it.
     */
    static final double DAY_MS = 86400000.0;

    /**
     * Zone ID used both to split tick times into calendar fields and to format their labels.
     */
    protected String mTimeZoneID = "GMT+00:00";
    protected boolean mStatsFlag = false;
    protected boolean mStatsShowBars = false;
    /**
     * Stats range in the axis' own units (ms); the two bounds are mapped through PixX, so the
     * range can be drawn partly off the series border.
     */
    protected double mMinStats = 0.0;
    protected double mMaxStats = 0.0;
    /**
     * Zero means unset: the bracket's cross bar is then drawn at the vertical middle of the stats
     * rect.
     */
    protected int mStatsYPix = 0;
    /**
     * When not null, this rect is drawn in place of the one built from mMinStats and mMaxStats.
     */
    public LGPixRect mTempStatsRect = null;

    public LGAbsTimeAxis(int loc, String name, double min, double max, String tzID) {
        super(loc, name, min, max);
        mTimeZoneID = tzID;
    }

    /**
     * Only another absolute time axis brings its zone; any other axis keeps the default zone.
     */
    public LGAbsTimeAxis(LGAxis axis) {
        super(axis);
        if (axis instanceof LGAbsTimeAxis) {
            mTimeZoneID = ((LGAbsTimeAxis)axis).mTimeZoneID;
        }
    }

    public String GetTimeZoneID() {
        return mTimeZoneID;
    }

    // ---- statistics range

    public boolean getStatsFlag() {
        return mStatsFlag;
    }

    public void setStatsFlag(boolean b) {
        mStatsFlag = b;
    }

    public boolean getStatsShowBars() {
        return mStatsShowBars;
    }

    public void setStatsShowBars(boolean b) {
        mStatsShowBars = b;
    }

    public double getMinStats() {
        return mMinStats;
    }

    public void setMinStats(double d) {
        mMinStats = d;
    }

    public double getMaxStats() {
        return mMaxStats;
    }

    public void setMaxStats(double d) {
        mMaxStats = d;
    }

    public int getStatsYPix() {
        return mStatsYPix;
    }

    public void setStatsYPix(int y) {
        mStatsYPix = y;
    }

    /** The stats range across the full height of the series border. */
    public LGPixRect getStatsRect() {
        LGPixRect sb = seriesBorder();
        // If mMaxStats is below mMinStats, right ends up left of left; the frame and fill calls
        // normalise that.
        return new LGPixRect(sb.top, PixX(mMinStats), sb.bottom, PixX(mMaxStats));
    }

    // ---- calendar ticks

    static double StepMillis(int index) {
        // Months count as 30.4 days and years as 365.25, so these lengths are only estimates for
        // ranking steps and counting ticks; the ticks themselves are placed with Calendar
        // arithmetic.
        int amount = STEPS[index][1];
        switch (STEPS[index][0]) {
            case Calendar.MILLISECOND: return amount;
            case Calendar.SECOND: return amount * 1000.0;
            case Calendar.MINUTE: return amount * 60000.0;
            case Calendar.HOUR_OF_DAY: return amount * 3600000.0;
            case Calendar.DAY_OF_MONTH: return amount * DAY_MS;
            case Calendar.MONTH: return amount * 30.4 * DAY_MS;
            default: return amount * 365.25 * DAY_MS;
        }
    }

    /** The finest calendar step that gives no more than maxTicks ticks over the span. */
    public static int ChooseStep(double spanMs, int maxTicks) {
        for (int i = 0; i < STEPS.length; i++) {
            // Example: a one-hour span (3,600,000 ms) with maxTicks 10 rejects every step up to 5
            // minutes (12 ticks) and returns 10 minutes (6 ticks), index 15. Math.max keeps a
            // maxTicks of zero or less from rejecting every step; a span too long even for
            // 100-year steps gets the last index.
            if (spanMs / StepMillis(i) <= Math.max(1, maxTicks)) {
                return i;
            }
        }
        return STEPS.length - 1;
    }

    /** The minor step for a major one: the coarsest step at most a third of it. */
    public static int MinorStep(int major) {
        // Example: for a 10-minute major step (600,000 ms), the limit is 200,000 ms, so 5 minutes
        // fails and 2 minutes (index 13) is returned. The finest step, index 0, has nothing below
        // it and is returned as its own minor step.
        for (int i = major - 1; i >= 0; i--) {
            if (StepMillis(i) <= StepMillis(major) / 3.0) {
                return i;
            }
        }
        return major;
    }

    /**
     * Fills ticks (when not null) with the calendar-aligned times of the step in [min, max] and
     * returns their count. Alignment: the step's field is a multiple of the amount (days count
     * from the 1st of each month) and all finer fields are zero.
     */
    public static int CalcTimeTicks(double min, double max, int step, String tzID, double[] ticks) {
        // Written as a negation so that a NaN bound also yields no ticks.
        if (!(max >= min)) return 0;
        int field = STEPS[step][0];
        int amount = STEPS[step][1];
        Calendar c = ULGHelp.DoubleMillisToDateTime(min, tzID);
        int[] finer = {Calendar.MILLISECOND, Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, Calendar.MONTH};
        // Zeroes every field finer than the step's field, stopping at that field; the day is set
        // to 1 because days count from 1. A year step clears all six fields, including the month.
        // Example: 10:37:22.500 with a 10-minute step becomes 10:37:00.000 here.
        for (int i = 0; i < finer.length && finer[i] != field; i++) {
            c.set(finer[i], finer[i] == Calendar.DAY_OF_MONTH ? 1 : 0);
        }
        int base = (field == Calendar.DAY_OF_MONTH) ? 1 : 0;
        // Rounds the field down to a multiple of amount counted from base: minute 37 becomes 30,
        // and day 17 with a 7-day step becomes 17 - (16 % 7) = 15. Months are zero-based in
        // Calendar, so a 3-month step lands on January, April, July and October.
        c.set(field, c.get(field) - ((c.get(field) - base) % amount));
        int n = 0;
        double t = ULGHelp.DateTimeToDoubleMillis(c, null);
        // The aligned start can fall before min, so early times are stepped over without being
        // counted; MAX_TICKS bounds the loop even for a very fine step on a long span.
        while (t <= max && n < ULGMarker.MAX_TICKS) {
            if (t >= min) {
                // With ticks null this only counts; times beyond the array's length are still
                // counted but not stored.
                if (ticks != null && n < ticks.length) ticks[n] = t;
                n++;
            }
            int month = c.get(Calendar.MONTH);
            c.add(field, amount);
            // A day step that crosses into a new month restarts on the 1st, so days stay aligned
            // from the 1st of each month. Example: the 29th of a 31-day month plus 7 days is the
            // 5th, which is reset to the 1st.
            if (field == Calendar.DAY_OF_MONTH && c.get(Calendar.MONTH) != month && c.get(Calendar.DAY_OF_MONTH) != 1) {
                c.set(Calendar.DAY_OF_MONTH, 1);
            }
            t = ULGHelp.DateTimeToDoubleMillis(c, null);
        }
        return n;
    }

    protected int MaxTicks() {
        int width = Math.abs(seriesBorder().width());
        // Each label gets the width of a full date plus 16 pixels. Example: a 600-pixel border
        // with a 60-pixel date gives 600 / 76 = 7 ticks; the floor of 2 holds on very narrow axes.
        return Math.max(2, width / (LGStringWidth("00/00/0000") + 16));
    }

    protected double[] BuildTimeTicks(int step) {
        // The first pass only counts, so the array can be sized exactly before the second pass
        // fills it.
        int n = CalcTimeTicks(mMinReal, mMaxReal, step, mTimeZoneID, null);
        double[] ticks = new double[n];
        CalcTimeTicks(mMinReal, mMaxReal, step, mTimeZoneID, ticks);
        return ticks;
    }

    protected int MajorStep() {
        return ChooseStep(mMaxReal - mMinReal, MaxTicks());
    }

    // ---- labels

    protected Preferences generalPrefs() {
        // Null when no user preferences exist; TickLabel then uses its built-in defaults.
        return (HOBOware.m_UserPrefs != null) ? HOBOware.m_UserPrefs.node(PreferencesDialog.GENERAL) : null;
    }

    /**
     * Two lines per tick: the time (first line) and the date (second line, only under the first
     * tick and where the date changes). Steps of a day or more show the date alone, months show
     * month and year, years the year.
     */
    protected String[] TickLabel(double t, int step, String lastDate) {
        Preferences prefs = generalPrefs();
        // Without preferences, year format 0 and time format 1 are used.
        int yearFmt = (prefs != null) ? prefs.getInt("year_format", 0) : 0;
        int timeFmt = (prefs != null) ? prefs.getInt("time_format", 1) : 1;
        Calendar c = ULGHelp.DoubleMillisToDateTime(t, mTimeZoneID);
        int field = STEPS[step][0];
        String p1;
        switch (field) {
            case Calendar.YEAR: p1 = "yyyy"; break;
            case Calendar.MONTH: p1 = "MMM yyyy"; break;
            case Calendar.DAY_OF_MONTH: p1 = ULGMarker.DatePattern(yearFmt); break;
            // Millisecond steps reuse the pattern with seconds and add the fraction to it.
            case Calendar.MILLISECOND: p1 = ULGMarker.TimePattern(timeFmt, true).replace("ss", "ss.SSS"); break;
            case Calendar.SECOND: p1 = ULGMarker.TimePattern(timeFmt, true); break;
            default: p1 = ULGMarker.TimePattern(timeFmt, false); break;
        }
        SimpleDateFormat f = new SimpleDateFormat(p1);
        f.setTimeZone(c.getTimeZone());
        String line1 = f.format(c.getTime());
        String line2 = "";
        // Only steps finer than a day add a date line; day and coarser steps already show the date
        // on the first line.
        if (StepMillis(step) < DAY_MS) {
            f.applyPattern(ULGMarker.DatePattern(yearFmt));
            String d = f.format(c.getTime());
            if (!d.equals(lastDate)) line2 = d;
        }
        return new String[] {line1, line2};
    }

    protected int TickLabelLines() {
        return 2;
    }

    protected int MaxTickLabelWidth() {
        return LGStringWidth("00:00:00.000 AM");
    }

    // ---- drawing hooks

    protected void DrawGridLines(int size) {
        int major = MajorStep();
        // DrawGrid passes 1 for the major grid and 0 for the minor one, which takes the finer
        // step.
        double[] ticks = BuildTimeTicks(size == 1 ? major : MinorStep(major));
        LGPixRect box = seriesBorder();
        for (int i = 0; i < ticks.length; i++) {
            LGMoveTo(PixX(ticks[i]), box.top);
            LGLineTo(PixX(ticks[i]), box.bottom);
        }
    }

    protected void DrawTicks(int size, short dir) {
        int major = MajorStep();
        double[] ticks = BuildTimeTicks(size == 1 ? major : MinorStep(major));
        DrawTickArray(ticks, (short)ticks.length, dir);
    }

    protected void DrawTickLabels() {
        int step = MajorStep();
        double[] ticks = BuildTimeTicks(step);
        String lastDate = null;
        for (int i = 0; i < ticks.length; i++) {
            String[] lines = TickLabel(ticks[i], step, lastDate);
            // An empty second line leaves lastDate alone, so the date shows again only where it
            // actually changes.
            if (lines[1].length() != 0) lastDate = lines[1];
            for (int l = 0; l < 2; l++) {
                int h = LGStringHeight(lines[l]);
                int w = LGStringWidth(lines[l]);
                LGPixRect rect = new LGPixRect();
                rect.left = PixX(ticks[i]) - w / 2;
                rect.right = PixX(ticks[i]) + w / 2;
                // Line l sits l line heights further in from the edge than the first line, past
                // the major tick; HeightSign keeps the offset pointing inward when the border's
                // top and bottom are swapped.
                if (mLocation == 0) {
                    rect.bottom = LGPixBottom() - (MAX_TICK_LENGTH + l * h) * HeightSign();
                    rect.top = rect.bottom - h * HeightSign();
                } else {
                    rect.top = LGPixTop() + (MAX_TICK_LENGTH + l * h) * HeightSign();
                    rect.bottom = rect.top + h * HeightSign();
                }
                LGHorizString(lines[l], rect);
            }
        }
    }

    protected void DrawLabel() {
        int h = LGStringHeight(mName);
        LGPixRect rect = new LGPixRect(LGPixTop(), LGPixLeft(), LGPixBottom(), LGPixRight());
        // The name takes one text line at the top of the pane for location 0, and at the bottom
        // otherwise.
        if (mLocation == 0) {
            rect.bottom = LGPixTop() + h * HeightSign();
        } else {
            rect.top = LGPixBottom() - h * HeightSign();
        }
        LGHorizString(mName, rect);
    }

    /** Draws the axis, then the statistics range as a shaded band or, with bars on, a bracket. */
    public void Draw() {
        super.Draw();
        // The stats overlay has its own checks: a flag that is off, a hidden axis, or no graphics
        // context means only the axis is drawn.
        if (!mStatsFlag || mHidden || g2 == null) return;
        LGPixRect r = (mTempStatsRect != null) ? mTempStatsRect : getStatsRect();
        Color c = getPaneColor();
        if (mStatsShowBars) {
            // The bracket is a horizontal bar between two full-height uprights at the ends of the
            // range.
            int y = (mStatsYPix != 0) ? mStatsYPix : (r.top + r.bottom) / 2;
            LGApplyColor(c);
            LGMoveTo(r.left, y);
            LGLineTo(r.right, y);
            LGMoveTo(r.left, r.top);
            LGLineTo(r.left, r.bottom);
            LGMoveTo(r.right, r.top);
            LGLineTo(r.right, r.bottom);
            LGRestoreColor();
        } else {
            // Alpha 40 of 255 gives a light translucent fill; the frame after it uses the axis
            // colour at full strength.
            LGApplyColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 40));
            LGSolidRect(r);
            LGRestoreColor();
            LGApplyColor(c);
            LGFrameRect(r);
            LGRestoreColor();
        }
    }
}
