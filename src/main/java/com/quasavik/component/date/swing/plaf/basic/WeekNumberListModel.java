/*
 * List of six week numbers, one per grid row, taken from the week model for the first of the
 * JMonth's month and every 7 days after it. It registers no listeners, so updateWeekNumbers must
 * be rerun after changes.
 */
package com.quasavik.component.date.swing.plaf.basic;

import com.quasavik.component.date.swing.JMonth;
import com.quasavik.component.date.swing.WeekModel;

import java.util.Calendar;

import javax.swing.DefaultListModel;

class WeekNumberListModel extends DefaultListModel {
    private JMonth month;
    
    
    public WeekNumberListModel (JMonth month) {
        this.month = month;
        updateWeekNumbers ();
    }
    
    
    public final void updateWeekNumbers () {
        WeekModel weekModel = month.getWeekModel ();
        Calendar calendar = Calendar.getInstance ();
        
        calendar.set (month.getYear (), month.getMonth (), 1);
        clear ();
        for (int i = 0; i < 6; i++) {
            add (i,new Integer (weekModel.getWeekNumber (calendar.getTime ())));
            calendar.add (Calendar.DAY_OF_MONTH, 7);
        }
    }
}
