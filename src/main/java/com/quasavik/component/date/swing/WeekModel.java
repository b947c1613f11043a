package com.quasavik.component.date.swing;

import com.quasavik.component.date.swing.event.WeekModelListener;

import java.util.Date;

/**
 * The <code>WeekModel</code> describes a data model for the 
 * {@link JMonth} component dealing with each week of month and 
 * providing methods to set first day of week.
 * 
 * @see JMonth
 */
public interface WeekModel {
    
    /** 
     * A constant that indicates there is no selected day of week. 
     */    
    static int NO_SELECTED_DOW = -1;

    /** 
     * A constant that indicates there is no selected week. 
     */    
    static int NO_SELECTED_WEEK = -1;

    /** 
     * A constant that indicates there is no selected year. 
     */    
    static int NO_SELECTED_YEAR = -1;

    /**
     * Registers a listener for changes of the selected week, the selected day of week, the day of
     * week names, the first day of week and the week numbers. JMonth attaches one internal relay
     * here and forwards each event with itself as source.
     */
    void addWeekModelListener(WeekModelListener listener);
    
    /**
     * Removes a listener registered with addWeekModelListener, so it gets no further week events
     * from this model.
     */
    void removeWeekModelListener(WeekModelListener listener);
    
    /** 
     * Returns the day of week names in human readable format. 
     */
    String[] getDowNames();

    /**
     * Returns index of selected day of week where the first 
     * day is equals zero.
     * 
     * @return selected day of week
     */
    int getSelectedDow();

    /**
     * Sets index of selected day of week where 0 indicates 
     * first day of week.
     * 
     * @param dow selected day of week
     */        
    void setSelectedDow(int dow);

    /**
     * @return <code>true</code> if a day of week is selectable,
     *          otherwise <code>false</code>
     */
    boolean isDowSelectionAllowed();

    /**
     * Sets days selectable or unselectable.
     * 
     * @param dowSelectionAllowed <code>true</code> makes day of 
     *          week selectable.
     */
    void setDowSelectionAllowed(boolean dowSelectionAllowed);

    /**
     * Returns a number of the first day of week in Gregorian calendar.
     * For instance it returns Calendar.SUNDAY if the first day of week 
     * is sunday. As such it can use for:<pre>
     *     Calendar cal = Calendar.getInstance();
     *     cal.set(Calendar.DAY_OF_WEEK, model.getDowFirst());
     * </pre>
     * @return first day of week in Gregorian calendar
     * @see Calendar#SUNDAY 
     * @see Calendar#SATURDAY 
     */
    int getDowFirst();

    /**
     * Returns the days of week used by the model.
     */
    public int[] getDows();
    
    /**
     * Sets the first day of the week used by the model, as a
     * <code>Calendar</code> day of week constant.
     *  
     * @param dowName the first day of the week in Gregorian calendar
     * @see Calendar#SUNDAY
     * @see Calendar#SATURDAY
     */
    void setDowFirst(int dowName);
  
    /**
     * Returns number of the selected week.
     * 
     * @return number of the selected week
     */
    int getSelectedWeek();

    /**
     * Returns year of the selected week.
     * 
     * @return year of the selected week
     */
    int getSelectedYear();
    
    /**
     * Sets selected week.
     * 
     * @param week number of the week to select
     * @param year year of the week to select
     */        
    void setSelectedWeek(int week, int year);
    
    /**
     * Returns whether weeks are selectable.
     *  
     * @return <code>true</code> if a week is selectable,
     *          otherwise <code>false</code>
     */
    boolean isWeekSelectionAllowed();

    /**
     * Makes week selectable or unselectable.
     * 
     * @param weekSelectionAllowed <code>true</code> makes week selectable.
     */
    void setWeekSelectionAllowed(boolean weekSelectionAllowed);
 
    /**
     * Returns the number of the week that contains the given date.
     * 
     * @param date the date whose week is wanted
     * @return numerical representation of the week
     */
    int getWeekNumber(Date date);
}
