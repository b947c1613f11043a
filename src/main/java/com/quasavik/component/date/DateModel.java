package com.quasavik.component.date;

import java.util.Calendar;
import java.util.Date;

/**
 * A date built up one calendar field at a time, as a date field is typed. Each
 * field the model edits is either set or cleared; the date exists only while all
 * of them are set and together form a real date.
 */
public class DateModel {

    /** The calendar fields (Calendar.YEAR, ...) this model edits. */
    private final int[] fields;

    private final boolean[] set = new boolean[Calendar.FIELD_COUNT];

    private final Calendar calendar = Calendar.getInstance();

    /**
     * @param fields the calendar fields that make up the date
     * @param date the initial date, or null to start with every field cleared
     */
    public DateModel(int[] fields, Date date) {
        this.fields = fields;
        // Non-lenient, so 31 February is no date rather than 3 March.
        calendar.setLenient(false);
        setDate(date);
    }

    /** Sets every field from the date; null clears them all. */
    public void setDate(Date date) {
        if (date != null) {
            calendar.setTime(date);
        }
        for (int i = 0; i < fields.length; i++) {
            set[fields[i]] = date != null;
        }
    }

    /**
     * Returns the date, or null while a field is cleared or the fields form no
     * real date.
     */
    public Date getDate() {
        for (int i = 0; i < fields.length; i++) {
            if (!set[fields[i]]) {
                return null;
            }
        }
        try {
            return calendar.getTime();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public boolean isSet(int field) {
        return set[field];
    }

    /** Sets a calendar field; MONTH is zero-based as in Calendar. */
    public void set(int field, int value) {
        calendar.set(field, value);
        set[field] = true;
    }

    /** Clears a calendar field, so the model holds no date until it is set again. */
    public void clear(int field) {
        set[field] = false;
    }
}
