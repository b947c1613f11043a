/*
 * Holds the month and year shown by a month view, a today date and twelve month names, and sends
 * MonthModelListener events. Every month change goes through setMonth(int, int), which normalises
 * through a lenient Calendar and fires only when the result differs. The trailing tests compare a
 * date with the current month and year to tell the neighbouring months' days in the grid apart,
 * and isToday compares by day only.
 */
package com.quasavik.component.date.swing;

import com.quasavik.component.date.swing.event.MonthModelEvent;
import com.quasavik.component.date.swing.event.MonthModelListener;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.event.EventListenerList;

/**
 * Default implementation of {@link MonthModel}. It starts on the current month,
 * with today taken from the system clock and month names of the default locale.
 */
public class DefaultMonthModel implements MonthModel {

    protected EventListenerList listenerList = new EventListenerList();

    /**
     * Zero-based as in Calendar.MONTH and kept in 0..11 by setMonth.
     */
    protected int month;

    protected int year;

    /**
     * A full timestamp taken at construction and not advanced afterwards; only its day counts, and
     * null makes isToday false.
     */
    protected Date today;

    /**
     * Twelve names, index 0 for January, matching month.
     */
    protected String[] monthNames;

    public DefaultMonthModel() {
        Calendar calendar = Calendar.getInstance();
        this.month = calendar.get(Calendar.MONTH);
        this.year = calendar.get(Calendar.YEAR);
        this.today = calendar.getTime();
        this.monthNames = createMonthNames(Locale.getDefault());
    }

    public void addMonthModelListener(MonthModelListener listener) {
        listenerList.add(MonthModelListener.class, listener);
    }

    public void removeMonthModelListener(MonthModelListener listener) {
        listenerList.remove(MonthModelListener.class, listener);
    }

    public String[] getMonthNames() {
        // The held array itself, not a copy.
        return monthNames;
    }

    /** Takes the month names of the given locale. */
    public void setLocale(Locale locale) {
        // Replaces the names and fires monthNamesChanged; month and year are left as they are.
        this.monthNames = createMonthNames(locale);
        Object[] listeners = listenerList.getListenerList();
        MonthModelEvent event = new MonthModelEvent(this);
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == MonthModelListener.class) {
                ((MonthModelListener) listeners[i + 1]).monthNamesChanged(event);
            }
        }
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public void setMonth(int month) {
        // Keeps the year, so setMonth(12) moves to January of the next year.
        setMonth(month, this.year);
    }

    public void setYear(int year) {
        setMonth(this.month, year);
    }

    /**
     * A month outside 0..11 rolls into the adjacent years, so month -1 of 2006
     * is December 2005.
     */
    public void setMonth(int month, int year) {
        Calendar calendar = Calendar.getInstance();
        // Clearing resets the time and every other field, so the result depends only on year and
        // month; day 1 keeps a long day count from pushing the month on.
        calendar.clear();
        calendar.set(year, month, 1);
        // Reads the normalised month and year back: month 12 of 2006 becomes month 0 of 2007.
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        // An unchanged month fires no event.
        if (month == this.month && year == this.year) {
            return;
        }
        this.month = month;
        this.year = year;
        Object[] listeners = listenerList.getListenerList();
        MonthModelEvent event = new MonthModelEvent(this);
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == MonthModelListener.class) {
                ((MonthModelListener) listeners[i + 1]).monthChanged(event);
            }
        }
    }

    public boolean isTrailingNext(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int y = calendar.get(Calendar.YEAR);
        // With March 2006 shown, a date in April 2006 or in any 2007 month gives true.
        return y > year || (y == year && calendar.get(Calendar.MONTH) > month);
    }

    public boolean isTrailingPrevious(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int y = calendar.get(Calendar.YEAR);
        return y < year || (y == year && calendar.get(Calendar.MONTH) < month);
    }

    public boolean isToday(Date day) {
        if (day == null || today == null) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        int y = calendar.get(Calendar.YEAR);
        // Day of year together with year identifies the day, whatever the time of day.
        int d = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTime(day);
        return y == calendar.get(Calendar.YEAR) && d == calendar.get(Calendar.DAY_OF_YEAR);
    }

    public void setToday(Date today) {
        // Fires todayChanged on every call, even when the date is the same.
        this.today = today;
        Object[] listeners = listenerList.getListenerList();
        MonthModelEvent event = new MonthModelEvent(this);
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == MonthModelListener.class) {
                ((MonthModelListener) listeners[i + 1]).todayChanged(event);
            }
        }
    }

    public Date getToday() {
        return today;
    }

    /** DateFormatSymbols gives 13 names; the 13th is empty in the Gregorian calendar. */
    private static String[] createMonthNames(Locale locale) {
        String[] names = new String[12];
        // Copies only the first twelve names.
        System.arraycopy(new DateFormatSymbols(locale).getMonths(), 0, names, 0, 12);
        return names;
    }
}
