/*
 * Concrete month view look that supplies west and east arrow buttons for month navigation, today
 * and none labels, and a month model listener. That listener wraps the one from BasicMonthViewUI
 * and forwards each event to it. On a change of today's date it also refreshes the today label's
 * text.
 */
package com.quasavik.component.date.swing.plaf.basic;

import com.quasavik.component.date.swing.event.MonthModelEvent;
import com.quasavik.component.date.swing.event.MonthModelListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicArrowButton;

public class DefaultMonthViewUI extends BasicMonthViewUI {
    /**
     * Static factory that Swing's UIManager calls when it installs this look on a component.
     */
    public static ComponentUI createUI (JComponent c) {
        return new DefaultMonthViewUI ();
    }
    
    
    protected JButton createPreviousMonthButton () {
        BasicArrowButton button = new BasicArrowButton (BasicArrowButton.WEST);
        button.resetKeyboardActions ();
        
        return button;
    }
    
    
    protected JButton createNextMonthButton () {
        BasicArrowButton button = new BasicArrowButton (BasicArrowButton.EAST);
        button.resetKeyboardActions ();
        
        return button;
    }
    
    
    protected JComponent createTodayComponent () {
        return new TodayLabel ();
    }
    
    
    protected JComponent createNoneComponent () {
        return new NoneLabel ();
    }
    
    
    protected MonthModelListener createMonthModelListener () {
        return new MonthModelListener () {
            private MonthModelListener delegate;
            
            {
                // The instance initializer runs when the listener is constructed, so the delegate
                // is BasicMonthViewUI's listener from the start.
                delegate = DefaultMonthViewUI.super.createMonthModelListener ();
            }
            
            
            // Forwards first and then refreshes the label so it shows the new date.
            public final void todayChanged (MonthModelEvent e) {
                delegate.todayChanged (e);
                updateTodayComponent ();
            }
            
            
            public final void monthChanged (MonthModelEvent e) {
                if (delegate != null) {
                    delegate.monthChanged (e);
                }
            }
            
            
            public final void monthNamesChanged (MonthModelEvent e) {
                if (delegate != null) {
                    delegate.monthNamesChanged (e);
                }
            }
        };
    }
    
    
    /**
     * Acts only when todayComponent is a TodayLabel, which createTodayComponent returns here but a
     * subclass may replace.
     */
    private void updateTodayComponent () {
        if (todayComponent != null &&
            (todayComponent instanceof TodayLabel)) {
            ((TodayLabel)todayComponent).updateText ();
        }
    }
}
