/*
 * Replaces the base month UI's title parts with plain labels and fills them from the month: its
 * name from the month model's name list by month index, and its year as digits.
 */
package com.quasavik.component.date.swing.plaf.basic;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.ComponentUI;

/**
 * Month UI with the month name and the year as labels in the title.
 */
public class DefaultMonthUI extends BasicMonthUI {
    public static ComponentUI createUI (JComponent c) {
        return new DefaultMonthUI ();
    }
    
    
    protected JComponent createTitleMonth () {
        return new JLabel ();
    }
    
    
    protected JComponent createTitleYear () {
        return new JLabel ();
    }
    
    
    protected void updateTitle () {
        // Does nothing while the title month label is absent; otherwise the month index picks the
        // name, so index 0 shows the list's first name.
        if (titleMonth != null) {
            ((JLabel)titleMonth).setText (month.getMonthModel ().getMonthNames ()[month.getMonth ()]);
            ((JLabel)titleYear).setText (Integer.toString (month.getYear ()));
        }
    }
}
