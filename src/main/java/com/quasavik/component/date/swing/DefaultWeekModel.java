/*
 * Describes the weekday row and week numbers of a month view: which day starts the week, the order
 * and short names of the days, week numbers, and an optional selected day of week or week. Each
 * setter that changes something notifies WeekModelListeners, walking the listener list from the
 * end. getDows turns the first day of week into a rotation of the Calendar constants; getDowNames
 * and getWeekNumber build on that rotation and on the model's locale. Selecting a day of week or a
 * week does nothing while the matching allowed flag is false.
 */
package com.quasavik.component.date.swing;

import com.quasavik.component.date.swing.event.WeekModelEvent;
import com.quasavik.component.date.swing.event.WeekModelListener;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.event.EventListenerList;

/**
 * Default implementation of {@link WeekModel}. The first day of week, the week
 * numbering and the day names come from the locale; nothing is selected and
 * neither days of week nor weeks are selectable.
 */
public class DefaultWeekModel implements WeekModel {

    protected EventListenerList listenerList = new EventListenerList();

    protected Locale locale = Locale.getDefault();

    /**
     * Taken from the default locale when the model is built; setLocale leaves it unchanged.
     */
    protected int dowFirst = Calendar.getInstance(locale).getFirstDayOfWeek();

    protected int selectedDow = NO_SELECTED_DOW;

    protected int selectedWeek = NO_SELECTED_WEEK;

    protected int selectedYear = NO_SELECTED_YEAR;

    /**
     * False until set, so setSelectedDow is ignored by default.
     */
    protected boolean dowSelectionAllowed;

    /**
     * False until set, so setSelectedWeek is ignored by default.
     */
    protected boolean weekSelectionAllowed;

    public void addWeekModelListener(WeekModelListener listener) {
        listenerList.add(WeekModelListener.class, listener);
    }

    public void removeWeekModelListener(WeekModelListener listener) {
        listenerList.remove(WeekModelListener.class, listener);
    }

    /** Takes the day names and week numbering of the given locale. */
    public void setLocale(Locale locale) {
        this.locale = locale;
        // Each listener gets both events, since the names and the week numbering both follow the
        // locale.
        WeekModelEvent event = new WeekModelEvent(this);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WeekModelListener.class) {
                ((WeekModelListener) listeners[i + 1]).dowNamesChanged(event);
                ((WeekModelListener) listeners[i + 1]).weekNumbersChanged(event);
            }
        }
    }

    /** Short day names in the order of {@link #getDows()}. */
    public String[] getDowNames() {
        // The array is indexed by the Calendar constants SUNDAY to SATURDAY, 1 to 7, which getDows
        // supplies.
        String[] weekdays = new DateFormatSymbols(locale).getShortWeekdays();
        int[] dows = getDows();
        String[] names = new String[dows.length];
        for (int i = 0; i < dows.length; i++) {
            names[i] = weekdays[dows[i]];
        }
        return names;
    }

    public int getSelectedDow() {
        return selectedDow;
    }

    public void setSelectedDow(int dow) {
        // Ignored while selection is not allowed; an unchanged day fires nothing.
        if (!dowSelectionAllowed || dow == selectedDow) {
            return;
        }
        this.selectedDow = dow;
        WeekModelEvent event = new WeekModelEvent(this);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WeekModelListener.class) {
                ((WeekModelListener) listeners[i + 1]).selectedDowChanged(event);
            }
        }
    }

    public boolean isDowSelectionAllowed() {
        return dowSelectionAllowed;
    }

    public void setDowSelectionAllowed(boolean dowSelectionAllowed) {
        // Fires no event and leaves any current selection as it is.
        this.dowSelectionAllowed = dowSelectionAllowed;
    }

    public int getDowFirst() {
        return dowFirst;
    }

    /** The seven Calendar day constants, starting with the first day of week. */
    public int[] getDows() {
        int[] dows = new int[7];
        for (int i = 0; i < 7; i++) {
            // With dowFirst MONDAY (2): i 0 gives (1)%7+1 = 2, i 5 gives 6%7+1 = 7 (SATURDAY) and
            // i 6 gives 7%7+1 = 1 (SUNDAY).
            dows[i] = (dowFirst - 1 + i) % 7 + 1;
        }
        return dows;
    }

    public void setDowFirst(int dowFirst) {
        // No change means no event.
        if (dowFirst == this.dowFirst) {
            return;
        }
        this.dowFirst = dowFirst;
        WeekModelEvent event = new WeekModelEvent(this);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // A new first day moves the week boundaries, so week numbers change too.
            if (listeners[i] == WeekModelListener.class) {
                ((WeekModelListener) listeners[i + 1]).dowFirstChanged(event);
                ((WeekModelListener) listeners[i + 1]).weekNumbersChanged(event);
            }
        }
    }

    public int getSelectedWeek() {
        return selectedWeek;
    }

    public int getSelectedYear() {
        return selectedYear;
    }

    public void setSelectedWeek(int week, int year) {
        // Ignored while week selection is not allowed; the same week and year fires nothing.
        if (!weekSelectionAllowed || (week == selectedWeek && year == selectedYear)) {
            return;
        }
        this.selectedWeek = week;
        this.selectedYear = year;
        WeekModelEvent event = new WeekModelEvent(this);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WeekModelListener.class) {
                ((WeekModelListener) listeners[i + 1]).selectedWeekChanged(event);
            }
        }
    }

    public boolean isWeekSelectionAllowed() {
        return weekSelectionAllowed;
    }

    public void setWeekSelectionAllowed(boolean weekSelectionAllowed) {
        this.weekSelectionAllowed = weekSelectionAllowed;
    }

    /** The week of year, counted from the first day of week of this model. */
    public int getWeekNumber(Date date) {
        // The locale supplies the minimal days of the first week, while dowFirst overrides the
        // start of each week, so the same date can get a different number after setDowFirst.
        Calendar calendar = Calendar.getInstance(locale);
        calendar.setFirstDayOfWeek(dowFirst);
        calendar.setTime(date);
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }
}
