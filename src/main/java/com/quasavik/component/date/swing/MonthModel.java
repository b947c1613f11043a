package com.quasavik.component.date.swing;

import com.quasavik.component.date.swing.event.MonthModelListener;

import java.util.Date;

/**
 * The <code>MonthModel</code> describes a data model for the 
 * {@link JMonth} component. 
 * 
 * @see JMonth
 */
public interface MonthModel {
    
    /** Adds listener to the model. */
    void addMonthModelListener(MonthModelListener listener);
    
    /** Removes listener from the model. */
    void removeMonthModelListener(MonthModelListener listener);
    
    /** Returns the month names in human readable format. */
    String[] getMonthNames();

    /**
     * Returns number used by the model to describe selected month from 0 to 11
     * where 0 means January - the first month in Gregorian calendar.
     * 
     * @see Calendar#JANUARY
     * @see Calendar#DECEMBER
     */
    int getMonth();
    
    /**
     * Returns the year used by the calendar.
     */
    int getYear();

    /**
     * Sets month used by the model. The month is a number which can be 
     * between 0 (January - zero-based) and 11 (December).
     * 
     * @see Calendar#JANUARY
     * @see Calendar#DECEMBER
     */
    void setMonth(int month);
    
    /**
     * Sets year used by the calendar.
     */
    void setYear(int year);

    /**
     * Sets the selected month and year used by the model.
     * 
     * @see #setMonth(int)
     * @see #setYear(int)
     */
    void setMonth(int month, int year);
    
    /** 
     * Returns <code>true</code> if a given date is part of the 
     * following month.
     * 
     * @param date a date to verify
     * @return <code>true</code> if a date is a part of the 
     *         following month, otherwise <code>false</code>.
     */
    public boolean isTrailingNext(Date date);

    /** 
     * Returns <code>true</code> if a given date is part of 
     * the previous month.
     * 
     * @param date a date to verify
     * @return <code>true</code> if a date is part of the previous 
     *         month, otherwise <code>false</code>.
     */
    public boolean isTrailingPrevious(Date date);
    
    /** 
     * Checks whether a date is today or not.
     * 
     * @param day a date to verify
     */
    boolean isToday(Date day);

    /**
     * Sets a date which is used to specify the current day.
     * 
     * @param today a date to be today
     * 
     * @see #getToday()
     */
    void setToday(Date today);
    
    /**
     * Returns date set by {@link #setToday(Date)}.
     * @see #setToday(Date)
     */
    Date getToday();
}
