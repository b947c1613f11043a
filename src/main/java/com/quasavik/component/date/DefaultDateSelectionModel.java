/*
 * Keeps the selected days as a Vector of midnight Dates in ascending order, together with an
 * anchor day, date limits, a selection mode and an empty-selection rule, and tells
 * DateSelectionListeners of changes. Every way of selecting goes through setDateSelectionIterval,
 * which truncates to days, drops days outside the limits and fires only on a real change.
 * removeAllDates and setSelectionMode also reshape the selection, while truncate gives every
 * comparison day precision, so stored dates and queried dates meet at midnight in the default time
 * zone.
 */
package com.quasavik.component.date;

import com.quasavik.component.date.event.DateSelectionEvent;
import com.quasavik.component.date.event.DateSelectionListener;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.event.EventListenerList;

/**
 * Default implementation of {@link DateSelectionModel}. It starts with an empty
 * single selection, no date limits, and allows an empty selection.
 */
public class DefaultDateSelectionModel implements DateSelectionModel {

    /** The selected days (midnight of each), ascending. */
    protected Vector selectedDates = new Vector();

    /**
     * Truncated anchor day of the last interval; null exactly when selectedDates is empty, as both
     * setDateSelectionIterval and removeAllDates keep them in step.
     */
    protected Date anchorDate;

    /**
     * Compared by day, inclusive; changing either limit neither prunes the current selection nor
     * fires an event.
     */
    protected Date minimumAllowed;

    protected Date maximumAllowed;

    protected SelectionMode selectionMode = SelectionMode.SINGLE_SELECTION;

    protected boolean emptySelectionAllowed = true;

    /**
     * Holds class and listener pairs, so each fire loop walks it from the end in steps of two.
     */
    protected EventListenerList listenerList = new EventListenerList();

    public void addDateSelectionListener(DateSelectionListener listener) {
        listenerList.add(DateSelectionListener.class, listener);
    }

    public void removeDateSelectionListener(DateSelectionListener listener) {
        listenerList.remove(DateSelectionListener.class, listener);
    }

    public Date[] getSelectedDates() {
        // A new array on each call, so callers can reorder or fill it without touching the model's
        // Vector.
        Date[] dates = new Date[selectedDates.size()];
        selectedDates.copyInto(dates);
        return dates;
    }

    public void setSelectedDates(Date[] dates) {
        if (dates == null || dates.length == 0) {
            // Goes through removeAllDates, so the empty-selection rule also holds here.
            removeAllDates();
            return;
        }
        // A single selection keeps only the first date; an interval runs from the first to the
        // last date given.
        if (selectionMode == SelectionMode.SINGLE_SELECTION) {
            setDateSelectionIterval(dates[0], dates[0]);
        } else {
            setDateSelectionIterval(dates[0], dates[dates.length - 1]);
        }
    }

    public void setDateSelectionIterval(Date anchor, Date lead) {
        // Example in interval mode: anchor 10 March 15:00 and lead 7 March give from 10 March
        // 00:00 and to 7 March 00:00; the loop then adds 7, 8, 9 and 10 March, and the anchor
        // stays 10 March.
        Date from = truncate(anchor);
        // In single mode the lead is ignored, so exactly one day is considered.
        Date to = selectionMode == SelectionMode.SINGLE_SELECTION ? from : truncate(lead);
        Vector dates = new Vector();
        Calendar calendar = Calendar.getInstance();
        // Starts from the earlier day, so a lead before the anchor still yields ascending dates.
        calendar.setTime(from.before(to) ? from : to);
        Date last = from.before(to) ? to : from;
        // Days outside the allowed range are left out of the selection.
        while (!calendar.getTime().after(last)) {
            if (isDateSelectable(calendar.getTime())) {
                dates.addElement(calendar.getTime());
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // With nothing selectable and an empty selection forbidden, the old selection and anchor
        // are kept and no event fires.
        if (dates.isEmpty() && !emptySelectionAllowed) {
            return;
        }
        Date anchorDay = dates.isEmpty() ? null : from;
        // An unchanged selection fires no event.
        if (dates.equals(selectedDates) && (anchorDay == null ? anchorDate == null : anchorDay.equals(anchorDate))) {
            return;
        }
        selectedDates = dates;
        anchorDate = anchorDay;
        fireDateSelectionChanged();
    }

    public void removeAllDates() {
        // The rule that a date must stay selected wins over the request.
        if (!emptySelectionAllowed || selectedDates.isEmpty()) {
            return;
        }
        selectedDates = new Vector();
        anchorDate = null;
        fireDateSelectionChanged();
    }

    public boolean isSelected(Date date) {
        // Truncates the query because only midnights are stored; null is never selected.
        return date != null && selectedDates.contains(truncate(date));
    }

    public Date getAnchorSelectionDate() {
        return anchorDate;
    }

    public boolean isDateSelectable(Date date) {
        Date day = truncate(date);
        // Both limits are inclusive: with a minimum of 5 May 18:00, any time on 5 May passes.
        if (minimumAllowed != null && day.before(truncate(minimumAllowed))) {
            return false;
        }
        if (maximumAllowed != null && day.after(truncate(maximumAllowed))) {
            return false;
        }
        return true;
    }

    public Date getMinimumAllowed() {
        return minimumAllowed;
    }

    public void setMinimumAllowed(Date minimum) {
        this.minimumAllowed = minimum;
    }

    public Date getMaximumAllowed() {
        return maximumAllowed;
    }

    public void setMaximumAllowed(Date maximum) {
        this.maximumAllowed = maximum;
    }

    public SelectionMode getSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(SelectionMode selectionMode) {
        // Same mode means no change and no event.
        if (selectionMode == this.selectionMode) {
            return;
        }
        this.selectionMode = selectionMode;
        // A single selection keeps only the anchor day.
        if (selectionMode == SelectionMode.SINGLE_SELECTION && selectedDates.size() > 1) {
            // Runs after the mode is stored, so the interval collapses to the anchor alone;
            // dateSelectionChanged then fires before selectionModeChanged.
            setDateSelectionIterval(anchorDate, anchorDate);
        }
        Object[] listeners = listenerList.getListenerList();
        DateSelectionEvent e = new DateSelectionEvent(this);
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == DateSelectionListener.class) {
                ((DateSelectionListener) listeners[i + 1]).selectionModeChanged(e);
            }
        }
    }

    public boolean isEmptySelectionAllowed() {
        return emptySelectionAllowed;
    }

    public void setEmptySelectionAllowed(boolean emptySelectionAllowed) {
        // Checked before the no-change test, so forbidding an empty selection throws whenever
        // nothing is selected, even if it is already forbidden.
        if (!emptySelectionAllowed && selectedDates.isEmpty()) {
            throw new IllegalStateException("nothing is selected"); //$NON-NLS-1$
        }
        // Only a real change of the flag reaches listeners.
        if (emptySelectionAllowed == this.emptySelectionAllowed) {
            return;
        }
        this.emptySelectionAllowed = emptySelectionAllowed;
        Object[] listeners = listenerList.getListenerList();
        DateSelectionEvent e = new DateSelectionEvent(this);
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == DateSelectionListener.class) {
                ((DateSelectionListener) listeners[i + 1]).emptySelectionAllowedChanged(e);
            }
        }
    }

    /**
     * Notifies the listeners, last added first, that the selected dates have changed.
     */
    protected void fireDateSelectionChanged() {
        // Every event uses the model as its source.
        Object[] listeners = listenerList.getListenerList();
        DateSelectionEvent e = new DateSelectionEvent(this);
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == DateSelectionListener.class) {
                ((DateSelectionListener) listeners[i + 1]).dateSelectionChanged(e);
            }
        }
    }

    /** Returns midnight of the day of the given date. */
    private static Date truncate(Date date) {
        // Uses the default time zone, so days begin at local midnight; the date must not be null.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
