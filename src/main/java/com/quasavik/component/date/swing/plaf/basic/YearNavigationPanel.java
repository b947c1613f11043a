/*
 * Shows the JMonth's year in a read-only field, with two stacked arrow buttons beside it that run
 * caller-supplied actions. A click runs an action through the button. Holding the left button
 * starts a Swing timer that repeats the same action, so the year can be stepped quickly. Listeners
 * on the JMonth rewrite the year text on each month change and when the month model is replaced.
 */
package com.quasavik.component.date.swing.plaf.basic;

import com.quasavik.component.date.swing.JMonth;
import com.quasavik.component.date.swing.event.MonthModelAdapter;
import com.quasavik.component.date.swing.event.MonthModelEvent;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.plaf.basic.BasicArrowButton;

class YearNavigationPanel extends JPanel {
    private JTextField yearField;
    private BasicArrowButton previousButton;
    private BasicArrowButton nextButton;
    
    /**
     * The constructor sets both timers to repeat every 60 ms after an initial 300 ms delay. They
     * have no listener until setPreviousAction or setNextAction adds one.
     */
    private Timer previousTimer = new Timer (60, null);
    private Timer nextTimer;
    
    
    public YearNavigationPanel(final JMonth month) {
        previousTimer.setInitialDelay (300);
        nextTimer = new Timer (60, null);
        nextTimer.setInitialDelay (300);
        
        // The field is neither focusable nor editable, so its text changes only through the JMonth
        // listeners below.
        yearField = new JTextField () {
            public final boolean isFocusable () {
                return false;
            }
        };
        yearField.setHorizontalAlignment (SwingConstants.RIGHT);
        yearField.setText (month.getYear () + "");
        yearField.setEditable (false);
        yearField.setBorder (null);
        
        // Each arrow is 10 pixels wide and half the field's preferred height, so the two stacked
        // arrows together match the field.
        previousButton = new BasicArrowButton (BasicArrowButton.NORTH) {
            public final Dimension getPreferredSize () {
                return new Dimension (10, getYearField ().getPreferredSize ().height / 2);
            }
        };
        previousButton.addMouseListener (new MouseAdapter () {
            public final void mousePressed (MouseEvent evt) {
                // Repeating starts only for the left button on an enabled arrow, while any release
                // stops it.
                if (SwingUtilities.isLeftMouseButton (evt) &&
                                evt.getComponent ().isEnabled ()) {
                    getPreviousTimer ().start ();
                }
            }
            
            
            public final void mouseReleased (MouseEvent evt) {
                getPreviousTimer ().stop ();
            }
        });
        
        nextButton = new BasicArrowButton (BasicArrowButton.SOUTH) {
            public final Dimension getPreferredSize () {
                return new Dimension (10, getYearField ().getPreferredSize ().height / 2);
            }
        };
        nextButton.addMouseListener (new MouseAdapter () {
            public final void mousePressed (MouseEvent evt) {
                if (SwingUtilities.isLeftMouseButton (evt) &&
                                evt.getComponent ().isEnabled ()) {
                    getNextTimer ().start ();
                }
            }
            
            
            public final void mouseReleased (MouseEvent evt) {
                getNextTimer ().stop ();
            }
        });
        
        setLayout (new GridBagLayout ());
        // The field spans both rows of column 0 and takes all spare width; the arrows sit in
        // column 1, previous above next.
        add (yearField, new GridBagConstraints (0, 0, 1, 2, 1.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
        new Insets (0, 0, 0, 0), 0, 0));
        add (previousButton, new GridBagConstraints (1, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
        new Insets (0, 0, 0, 0), 0, 0));
        add (nextButton, new GridBagConstraints (1, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
        new Insets (0, 0, 0, 0), 0, 0));
        
        // Both listeners read the year from the JMonth itself rather than from the event.
        month.addMonthModelListener (new MonthModelAdapter () {
            public final void monthChanged (MonthModelEvent event) {
                getYearField ().setText (month.getYear () + "");
            }
        });
        
        month.addPropertyChangeListener (new PropertyChangeListener () {
            public final void propertyChange (PropertyChangeEvent e) {
                String propertyName;
                
                if ((propertyName = e.getPropertyName ())
                        .equals ("monthModel")) {
                    getYearField ().setText (month.getYear () + "");
                }
            }
        });
    }
    
    
    /**
     * The null check matters because the JPanel constructor can call setFont while installing its
     * look, before yearField is assigned. Only the year field receives the font.
     */
    public final void setFont (Font font) {
        if (yearField != null) {
            yearField.setFont (font);
        }
    }
    
    
    /**
     * The action is shared by the button, for clicks, and by the timer, for repeats while held, so
     * a long press runs it from the timer and normally once more from the button on release.
     */
    public final void setPreviousAction (Action action) {
        previousButton.setAction (action);
        previousTimer.addActionListener (action);
    }
    
    
    /**
     * The next arrow pairs its button and timer with the action in the same way.
     */
    public final void setNextAction (Action action) {
        nextButton.setAction (action);
        nextTimer.addActionListener (action);
    }

    
    private JTextField getYearField () {
        return yearField;
    }

    
    private Timer getPreviousTimer () {
        return previousTimer;
    }
    
    
    private Timer getNextTimer () {
        return nextTimer;
    }
}
