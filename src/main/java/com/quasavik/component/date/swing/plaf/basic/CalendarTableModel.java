/*
 * Builds a six-row, seven-column table of dates for the month a JMonth shows, with column headers
 * taken from the week model's day names. The constructor fills the headers, registers listeners on
 * the JMonth and then computes the grid. Each change of week model, month model, month or first
 * weekday refills the shared dates and columnNames arrays before the matching table event fires. A
 * structure change is fired when the headers may change, and a data change when only the dates
 * move. Leading and trailing cells hold Date values from the neighbouring months.
 */
package com.quasavik.component.date.swing.plaf.basic;

import com.quasavik.component.date.swing.JMonth;
import com.quasavik.component.date.swing.MonthModel;
import com.quasavik.component.date.swing.event.MonthModelAdapter;
import com.quasavik.component.date.swing.event.MonthModelEvent;
import com.quasavik.component.date.swing.event.WeekModelAdapter;
import com.quasavik.component.date.swing.event.WeekModelEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.table.AbstractTableModel;

class CalendarTableModel extends AbstractTableModel {
    private JMonth month;
    private String columnNames[];
    /**
     * Indexed [row][column]; updateDates writes every cell, including those holding days of the
     * previous and next month.
     */
    private Date dates[][];
    
    
    public CalendarTableModel(JMonth month) {
        dates = new Date[6][];
        columnNames = new String[7];
        this.month = month;
        for (int i = 0; i < 6; i++) {
            dates[i] = new Date[7];
        }
        localeChanged(this.month.getLocale());        
        this.month.addPropertyChangeListener(new PropertyChangeListener() {
            public final void propertyChange(PropertyChangeEvent e) {
                String propertyName;
                
                // A new week model can change both the header names and which weekday starts a
                // row, so both are rebuilt, and the structure event makes the table re-read its
                // columns.
                if ((propertyName = e.getPropertyName())
                        .equals("weekModel")) {
                    refreshColumnNames();
                    refreshDates();
                    fireTableStructureChanged();
                }
                else if (propertyName.equals("monthModel")) {
                    // A new month model only shifts the dates while the headers stay the same, so
                    // a data change is enough.
                    refreshDates();
                    fireTableDataChanged();
                }
            }
        });
        this.month.addMonthModelListener(new MonthModelAdapter() {
            public final void monthChanged(MonthModelEvent event) {
                refreshDates();
                fireTableDataChanged();
            }
        });
        this.month.addWeekModelListener(new WeekModelAdapter() {
            public final void dowFirstChanged(WeekModelEvent event) {
                refreshColumnNames();
                refreshDates();
                fireTableStructureChanged();
            }
            
            
            // Only the labels change, so the dates are left as they are.
            public final void dowNamesChanged(WeekModelEvent event) {
                refreshColumnNames();
                fireTableStructureChanged();
            }
        });
        // Runs last because it needs the arrays and reads the week model's weekday order through
        // indexOfDow.
        updateDates();
    }
    
    
    public final String getColumnName(int column) {
        return columnNames[column];
    }
    
    
    /**
     * The String class object is loaded once through loadClass and cached in the static
     * stringClass field, and every column reports it.
     */
    public final Class getColumnClass(int column) {
        if (stringClass == null) {
            return stringClass = loadClass("java.lang.String");
        }
        else {
            return stringClass;
        }
    }    
    
    
    public final int getRowCount() {
        return 6;
    }
    
    
    public final int getColumnCount() {
        return 7;
    }
    
    
    public final Object getValueAt(int row, int column) {
        return dates[row][column];
    }

    
    /**
     * Re-reads the headers from the week model and fires a structure change so the header row
     * repaints.
     */
    public final void localeChanged(Locale locale) {
        updateColumnNames();
        fireTableStructureChanged();
    }
    
    
    private void updateColumnNames() {
        String names[];
        
        System.arraycopy(names = month.getWeekModel().getDowNames(),
                0, columnNames, 0, names.length);
    }
    
    
    /**
     * Returns the column of a Calendar weekday constant in the week model's order; with an order
     * starting at Monday, Calendar.SUNDAY gives 6. The scan has no upper bound, so the weekday
     * must appear in getDows().
     */
    private int indexOfDow(int dow) {
        int index = 0;
        int dows[] = month.getWeekModel().getDows();
        
        while (dows [index] != dow) {
            index++;
        }
        
        return index;
    }
    
    
    /**
     * Fills the grid in three passes. First the current month runs from its first weekday's column
     * onward. Then days 1, 2 and so on of the next month fill up to the last cell at row 5, column
     * 6. Finally the cells of row 0 before day 1 get the last days of the previous month. For
     * example, if day 1 falls in column 3 and the previous month has 30 days, columns 0 to 2 of
     * row 0 get days 28, 29 and 30.
     */
    private void updateDates() {
        MonthModel monthModel = month.getMonthModel();
        int currentMonth = monthModel.getMonth();
        int currentYear = monthModel.getYear();
        int firstDayOfWeek = getDayOfWeek(currentYear, currentMonth, 1);
        int firstDayOfWeekPosition = indexOfDow(firstDayOfWeek);
        int daysInMonth = getDaysInMonth(currentYear, currentMonth);
        int row = 0;
        // Starts one column before day 1 because the loop increments col before writing.
        int col = firstDayOfWeekPosition - 1;
        int day = 1 - 1;
        do {
            if (++col == 7) {
                col = 0;
                row++;
            }
            day++;
            dates[row][col] = getDate(currentYear, currentMonth, day);
        } while (day < daysInMonth);
        day = 0;
        do {
            if (++col == 7) {
                col = 0;
                row++;
            }
            day++;
            // currentMonth + 1 can be 12; Calendar's default lenient mode rolls it into January of
            // the next year, just as a month of -1 below becomes December of the year before.
            dates[row][col] = getDate(currentYear, currentMonth + 1, day);
        } while (!(row == 5 && col == 6));
        day = getDaysInMonth (currentYear, currentMonth - 1);
        // Column i of row 0 gets day daysPrev + i - position + 1, so the last column before day 1,
        // i = position - 1, receives the previous month's last day.
        for (int i = 0; i < firstDayOfWeekPosition; i++) {
            dates[0][i] = getDate
                    (currentYear, currentMonth - 1, 
                    day + i - firstDayOfWeekPosition + 1);
        }
    }

    
    /**
     * clear() drops the current time's fields so only year and month count; getActualMaximum then
     * gives 28 to 31 for that month.
     */
    private static int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
    
    
    /**
     * Because clear() unsets the time fields, the result is midnight of that day in the default
     * time zone; out-of-range months or days roll over leniently.
     */
    private static Date getDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        
        return calendar.getTime();
    }
    

    /**
     * Returns one of the constants Calendar.SUNDAY to Calendar.SATURDAY for the given date.
     */
    private static int getDayOfWeek(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
    
    
    private void refreshColumnNames() {
        this.updateColumnNames();
    }
    
    
    private void refreshDates() {
        this.updateDates();
    }    
    
    
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an Error, so getColumnClass needs no
     * checked exception.
     */
    private static Class loadClass(String className) {
        Class loadedClass = null;
        
        try {
            loadedClass = Class.forName(className);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        
        return loadedClass;
    } 
    
    
    private static Class stringClass;    
}
