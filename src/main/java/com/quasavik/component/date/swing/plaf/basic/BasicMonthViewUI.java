/*
 * Builds the month view from BasicMonthUI's title and grid, adding previous and next month buttons
 * around the title, a year panel with year arrows, and a status line with today and "none" labels
 * under the grid. Every move between months goes through scrollMonths, which changes the month
 * model only when the target month is allowed. A month model listener keeps the buttons' enabled
 * state current, and a property listener keeps the status line in step with the view's flags.
 * Clicking today or "none" changes the view's selection model and then posts the view's action
 * event. updateStatus and updateNavigation use statusPanel and both month buttons, so createBody
 * and createTitle must have made them before installComponents runs those updates.
 */
package com.quasavik.component.date.swing.plaf.basic;

import com.quasavik.component.date.DateSelectionModel;
import com.quasavik.component.date.swing.JMonthView;
import com.quasavik.component.date.swing.MonthModel;
import com.quasavik.component.date.swing.event.MonthModelAdapter;
import com.quasavik.component.date.swing.event.MonthModelEvent;
import com.quasavik.component.date.swing.event.MonthModelListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.ComponentUI;

/**
 * Basic UI for JMonthView: the month grid of BasicMonthUI under a title with
 * buttons to the previous and next month, the month name and the year with
 * arrows to the previous and next year, and over a status line with today and
 * "none" components. A click on today selects today, a click on "none" clears
 * the selection; both post the month view's action event.
 */
public class BasicMonthViewUI extends BasicMonthUI {

    /** Shows today's date; clicking it selects today. */
    protected JComponent todayComponent;

    /** Clicking it clears the selection. */
    protected JComponent noneComponent;

    /**
     * Steps back by the view's scrolling delta; updateNavigation enables it only while that
     * earlier month is allowed.
     */
    protected JButton previousButton;

    protected JButton nextButton;

    private JLabel monthLabel;
    private YearNavigationPanel yearPanel;
    private JComponent monthBody;
    private JComponent statusPanel;

    /**
     * The listeners are kept in fields so uninstallListeners removes exactly the instances that
     * installListeners added.
     */
    private MonthModelListener viewMonthModelListener;
    private PropertyChangeListener viewPropertyListener;
    private MouseListener todayListener;
    private MouseListener noneListener;

    public static ComponentUI createUI(JComponent c) {
        return new BasicMonthViewUI();
    }

    protected JButton createPreviousMonthButton() {
        return new JButton("<"); //$NON-NLS-1$
    }

    protected JButton createNextMonthButton() {
        return new JButton(">"); //$NON-NLS-1$
    }

    protected JComponent createTodayComponent() {
        return new TodayLabel();
    }

    protected JComponent createNoneComponent() {
        return new NoneLabel();
    }

    /**
     * Keeps the navigation buttons to the allowed months and repaints the grid
     * when today changes.
     */
    protected MonthModelListener createMonthModelListener() {
        return new MonthModelAdapter() {
            // A new month changes which neighbouring months lie within the allowed range, so both
            // buttons are checked again.
            public void monthChanged(MonthModelEvent e) {
                updateNavigation();
            }

            public void todayChanged(MonthModelEvent e) {
                month.repaint();
            }
        };
    }

    /**
     * The title of BasicMonthUI (month name and year) between the previous and
     * next month buttons.
     */
    protected JComponent createTitle() {
        JComponent center = super.createTitle();
        center.setOpaque(false);
        previousButton = createPreviousMonthButton();
        previousButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The delta is negated so the same scrolling delta moves backwards; with a delta
                // of 3, a click goes back three months.
                scrollMonths(-((JMonthView) month).getScrollingDelta());
            }
        });
        nextButton = createNextMonthButton();
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                scrollMonths(((JMonthView) month).getScrollingDelta());
            }
        });
        JPanel title = new JPanel(new BorderLayout());
        title.setOpaque(true);
        title.add(previousButton, BorderLayout.WEST);
        title.add(center, BorderLayout.CENTER);
        title.add(nextButton, BorderLayout.EAST);
        return title;
    }

    protected JComponent createTitleMonth() {
        monthLabel = new JLabel();
        monthLabel.setHorizontalAlignment(JLabel.RIGHT);
        return monthLabel;
    }

    protected JComponent createTitleYear() {
        yearPanel = new YearNavigationPanel(month);
        yearPanel.setOpaque(false);
        yearPanel.setPreviousAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Twelve months keep the month and change only the year, so an arrow click on
                // March of year Y shows March of Y-1, or nothing changes if that month is not
                // allowed.
                scrollMonths(-12);
            }
        });
        yearPanel.setNextAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                scrollMonths(12);
            }
        });
        return yearPanel;
    }

    /** The grid of BasicMonthUI above the status line. */
    protected JComponent createBody() {
        monthBody = super.createBody();
        todayComponent = createTodayComponent();
        noneComponent = createNoneComponent();
        // Centred flow with a 10 pixel gap between the two labels and 2 pixels above and below
        // them.
        statusPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 2));
        statusPanel.setOpaque(false);
        // The create methods may be overridden to return null; that component is then left out,
        // and every later use checks for null.
        if (todayComponent != null) {
            statusPanel.add(todayComponent);
        }
        if (noneComponent != null) {
            statusPanel.add(noneComponent);
        }
        JPanel body = new JPanel(new BorderLayout());
        body.setOpaque(false);
        body.add(monthBody, BorderLayout.CENTER);
        body.add(statusPanel, BorderLayout.SOUTH);
        return body;
    }

    protected void installComponents() {
        super.installComponents();
        updateStatus();
        updateNavigation();
    }

    protected void installListeners() {
        super.installListeners();
        viewMonthModelListener = createMonthModelListener();
        // An override of createMonthModelListener may return null, in which case no month model
        // listener is added and none is removed later.
        if (viewMonthModelListener != null) {
            month.addMonthModelListener(viewMonthModelListener);
        }
        viewPropertyListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                String name = e.getPropertyName();
                // Only these three flags decide what the status line shows, so other property
                // changes leave it alone.
                if (name.equals("noneButtonVisible") || name.equals("displayToday") //$NON-NLS-1$ //$NON-NLS-2$
                        || name.equals("statusVisible")) { //$NON-NLS-1$
                    updateStatus();
                }
            }
        };
        month.addPropertyChangeListener(viewPropertyListener);
        if (todayComponent != null) {
            todayListener = new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    selectToday();
                }
            };
            todayComponent.addMouseListener(todayListener);
        }
        if (noneComponent != null) {
            noneListener = new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // The action event tells action listeners that the pick is over even though no
                    // date is selected; the date picker's UI, for one, closes its popup on it.
                    month.getDateSelectionModel().removeAllDates();
                    month.postActionEvent();
                }
            };
            noneComponent.addMouseListener(noneListener);
        }
    }

    protected void uninstallListeners() {
        super.uninstallListeners();
        // The null checks follow the install steps, and the fields are reset so that a second
        // uninstall removes nothing twice.
        if (viewMonthModelListener != null) {
            month.removeMonthModelListener(viewMonthModelListener);
            viewMonthModelListener = null;
        }
        month.removePropertyChangeListener(viewPropertyListener);
        if (todayListener != null) {
            todayComponent.removeMouseListener(todayListener);
            todayListener = null;
        }
        if (noneListener != null) {
            noneComponent.removeMouseListener(noneListener);
            noneListener = null;
        }
    }

    protected void updateTitle() {
        if (monthLabel != null) {
            // The month is a Calendar.MONTH value, as setMonth receives elsewhere in this class,
            // so it indexes the array of month names directly, 0 being the first name.
            monthLabel.setText(month.getMonthModel().getMonthNames()[month.getMonth()]);
        }
    }

    protected void updateFont() {
        super.updateFont();
        // The grid and the status labels take body's font after the superclass update, so the
        // whole body shows one font.
        Font font = body.getFont();
        monthBody.setFont(font);
        if (todayComponent != null) {
            todayComponent.setFont(font);
        }
        if (noneComponent != null) {
            noneComponent.setFont(font);
        }
    }

    /** The labels of the status line load their text for the month's locale. */
    protected void updateLocale() {
        super.updateLocale();
        if (todayComponent != null) {
            todayComponent.setLocale(month.getLocale());
        }
        if (noneComponent != null) {
            noneComponent.setLocale(month.getLocale());
        }
    }

    /** Shows the status line and its parts as the month view's flags say. */
    private void updateStatus() {
        JMonthView view = (JMonthView) month;
        statusPanel.setVisible(view.isStatusVisible());
        if (todayComponent != null) {
            todayComponent.setVisible(view.isDisplayToday());
        }
        if (noneComponent != null) {
            noneComponent.setVisible(view.isNoneButtonVisible());
        }
        // Showing or hiding the status line or its labels changes the preferred size of the view,
        // so its layout must be redone.
        month.revalidate();
    }

    /** Enables a month button only while the month it leads to is allowed. */
    private void updateNavigation() {
        Calendar calendar = Calendar.getInstance();
        int delta = ((JMonthView) month).getScrollingDelta();
        // Clearing drops the time and any earlier fields, so only year, month and day count; the
        // lenient calendar then rolls an out-of-range month over, so January of year Y minus a
        // delta of 1 gives December of Y-1.
        calendar.clear();
        calendar.set(month.getYear(), month.getMonth() - delta, 1);
        previousButton.setEnabled(isMonthAllowed(month, calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR)));
        // The same calendar is set again with all three fields, so the earlier result does not
        // carry over into the next month's check.
        calendar.set(month.getYear(), month.getMonth() + delta, 1);
        nextButton.setEnabled(isMonthAllowed(month, calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR)));
    }

    /** Moves the shown month by the given number of months, if that month is allowed. */
    private void scrollMonths(int delta) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(month.getYear(), month.getMonth() + delta, 1);
        int m = calendar.get(Calendar.MONTH);
        int y = calendar.get(Calendar.YEAR);
        // A month outside the allowed range is refused silently; the view stays on the current
        // month.
        if (isMonthAllowed(month, m, y)) {
            month.getMonthModel().setMonth(m, y);
        }
    }

    /** Shows today's month and selects today, if today may be selected. */
    private void selectToday() {
        MonthModel model = month.getMonthModel();
        Date today = model.getToday();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        // Today's month is shown even when today may not be selected; only the selection and the
        // action event depend on isDateSelectable.
        model.setMonth(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
        DateSelectionModel selectionModel = month.getDateSelectionModel();
        if (selectionModel.isDateSelectable(today)) {
            // A selection interval from today to today selects just that one day.
            selectionModel.setDateSelectionIterval(today, today);
            month.postActionEvent();
        }
    }
}
