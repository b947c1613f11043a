package com.quasavik.component.date;

import com.quasavik.component.date.event.DateSelectionListener;

import java.util.Date;

/**
 * The <code>DateSelectionModel</code> describes which dates of a date component
 * are selected and which dates may be selected. Dates are held as days: the time
 * of day of a given date is ignored.
 *
 * @see DefaultDateSelectionModel
 */
public interface DateSelectionModel {

    /**
     * The selection policies of a date selection model.
     */
    public static final class SelectionMode {

        /** Only one date can be selected. */
        public static final SelectionMode SINGLE_SELECTION = new SelectionMode("SINGLE_SELECTION"); //$NON-NLS-1$

        /** One contiguous range of dates can be selected. */
        public static final SelectionMode SINGLE_INTERVAL_SELECTION = new SelectionMode("SINGLE_INTERVAL_SELECTION"); //$NON-NLS-1$

        private final String name;

        private SelectionMode(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    /** Adds a listener for changes of the selection and of its policies. */
    void addDateSelectionListener(DateSelectionListener listener);

    /** Removes a listener added with addDateSelectionListener. */
    void removeDateSelectionListener(DateSelectionListener listener);

    /**
     * Returns the selected dates in ascending order, an empty array if nothing
     * is selected.
     */
    Date[] getSelectedDates();

    /**
     * Replaces the selection with the given dates; null or an empty array clears
     * it as {@link #removeAllDates()} does.
     */
    void setSelectedDates(Date[] dates);

    /**
     * Selects the dates from <code>anchor</code> to <code>lead</code>, both
     * included, replacing the current selection. The anchor becomes the anchor
     * selection date.
     */
    void setDateSelectionIterval(Date anchor, Date lead);

    /** Clears the selection, unless an empty selection is not allowed. */
    void removeAllDates();

    /** Returns <code>true</code> if the day of the given date is selected. */
    boolean isSelected(Date date);

    /**
     * Returns the date keyboard navigation starts from, or null when nothing is
     * selected.
     */
    Date getAnchorSelectionDate();

    /** Returns <code>true</code> if the date lies within the allowed range. */
    boolean isDateSelectable(Date date);

    /** Returns the first selectable date, or null for no lower limit. */
    Date getMinimumAllowed();

    /** Sets the first selectable date, null for no lower limit. */
    void setMinimumAllowed(Date minimum);

    /** Returns the last selectable date, or null for no upper limit. */
    Date getMaximumAllowed();

    /** Sets the last selectable date, null for no upper limit. */
    void setMaximumAllowed(Date maximum);

    SelectionMode getSelectionMode();

    void setSelectionMode(SelectionMode selectionMode);

    boolean isEmptySelectionAllowed();

    /**
     * Sets whether the selection may be empty.
     *
     * @throws IllegalStateException if an empty selection is forbidden while
     *         nothing is selected
     */
    void setEmptySelectionAllowed(boolean emptySelectionAllowed);
}
