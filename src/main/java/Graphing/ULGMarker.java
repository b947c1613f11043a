package Graphing;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Tick and date/time label helpers shared by the axes, the legend and the points table.
 */
public abstract class ULGMarker {

    /** Upper limit of ticks on one axis; a smaller interval yields no ticks at all. */
    public static final int MAX_TICKS = 2000;

    /**
     * Counts the multiples of interval in [min, max] and, when ticks is not null, stores them.
     * Example: 0.5 to 3.2 with interval 1 gives 1, 2, 3.
     */
    public static short CalcValueTicks(double min, double max, double interval, double[] ticks) {
        if (!(interval > 0) || Double.isNaN(min) || Double.isNaN(max) || max < min) {
            return 0;
        }
        double eps = interval * 1e-9;
        long first = (long)Math.ceil((min - eps) / interval);
        long last = (long)Math.floor((max + eps) / interval);
        long n = last - first + 1;
        if (n <= 0 || n > MAX_TICKS) {
            return 0;
        }
        if (ticks != null) {
            for (int i = 0; i < n && i < ticks.length; i++) {
                ticks[i] = (first + i) * interval;
            }
        }
        return (short)n;
    }

    /**
     * A 1, 2 or 5 times a power of ten that cuts the range into about five major steps (size 1);
     * minor steps (size 0) split a major one into four or five.
     */
    public static double SmartCalcValueInterval(double min, double max, int size) {
        double range = Math.abs(max - min);
        if (!(range > 0) || Double.isInfinite(range)) {
            return 1.0;
        }
        double raw = range / 5.0;
        double pow = Math.pow(10, Math.floor(Math.log10(raw)));
        double mant = raw / pow;
        double major;
        if (mant < 1.5) {
            major = 1;
        } else if (mant < 3.5) {
            major = 2;
        } else if (mant < 7.5) {
            major = 5;
        } else {
            major = 10;
        }
        if (size == 0) {
            return (major == 2 ? major / 4 : major / 5) * pow;
        }
        return major * pow;
    }

    public static double SmartCalcValueLabelInterval(double min, double max) {
        return SmartCalcValueInterval(min, max, 1);
    }

    /** Whole seconds and the fraction of a second (0 to 1) of a time in ms. */
    public static double[] DateTimePartSec(long ms) {
        double[] parts = new double[2];
        long sec = Math.floorDiv(ms, 1000L);
        parts[0] = sec;
        parts[1] = (ms - sec * 1000L) / 1000.0;
        return parts;
    }

    /**
     * Date pattern for a year format: 0 two-digit year, 1 four-digit year.
     */
    public static String DatePattern(int yearFmt) {
        return (yearFmt == 1) ? "MM/dd/yyyy" : "MM/dd/yy";
    }

    /**
     * Time pattern for a clock format: 0 the 12-hour clock with am/pm, 1 the 24-hour clock.
     */
    public static String TimePattern(int timeFmt, boolean bSeconds) {
        String s = bSeconds ? ":ss" : "";
        return (timeFmt == 0) ? "hh:mm" + s + " a" : "HH:mm" + s;
    }

    /**
     * Date and time of a plot time (ms since local midnight of 1 Jan 1970 in the zone) with its
     * fraction of a second, e.g. "05/14/09 01:30:00.25 PM".
     */
    public static String DateTimePartSecStr(int yearFmt, int timeFmt, double ms, String tzID) {
        Calendar c = ULGHelp.DoubleMillisToDateTime(ms, tzID);
        SimpleDateFormat f = new SimpleDateFormat(DatePattern(yearFmt) + " " + TimePattern(timeFmt, true));
        f.setTimeZone(c.getTimeZone());
        return ULGHelp.formatSpecial(f, c.getTime());
    }

    /** Drops the zone letters (z, Z) and the blanks next to them from a date pattern. */
    public static String removeTimeZoneChars(String pattern) {
        return pattern.replaceAll("\\s*[zZ]+\\s*", " ").trim();
    }
}
