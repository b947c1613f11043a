package com.quasavik.component.date.swing;

import com.quasavik.component.date.DateSelectionModel;
import com.quasavik.component.date.DateSelectionModel.SelectionMode;
import com.quasavik.component.date.DefaultDateSelectionModel;
import com.quasavik.component.date.swing.event.MonthModelEvent;
import com.quasavik.component.date.swing.event.MonthModelListener;
import com.quasavik.component.date.swing.event.WeekModelEvent;
import com.quasavik.component.date.swing.event.WeekModelListener;

import java.awt.Color;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.UIManager;

/**
 * A <code>JMonth</code> allows choosing a date with mouse. Like on a 
 * desktop calendar any leading or trailing days are simply aligned from 
 * previous or next month. 
 * <p>
 * The following example creates a calendar, sets its font and adds it to
 * a <code>JPanel</code>.
 * <pre>
 * // create a calendar
 * JMonth cal = new JMonth();
 * cal.setFont(new Font("Arial", 0, 14));
 * 
 * // add calendar to a panel
 * JPanel p = new JPanel();
 * p.add(cal);
 * </pre>
 * It is capable to render a calendar like the following.
 * <pre>
 *            March 2006
 * Wk   M    T    W    Th   F    S    Su
 * 10   27   28   1    2    3    4    5     
 * 11   6    7    8    9    10   11   12
 * 12   13   14   15   16   17   18   19    
 * 13   20   21   22   23   24   25   26  
 * 14   27   28   29   30   31   1    2
 * 15   3    4    5    6    7    8    9
 * </pre>
 * Various aspects of this calendar can be modified. It is possible to
 * render lines separating the days, week numbers, trailing dates, or
 * changing month names and so on. On the example above numbers of 
 * previous and next month are rendered in a gray color.
 * <p><b><font color="red">Note:</font></b> This component provides two
 * <code>addXXXListener</code> to attach listeners:
 * <p>
 * {@link #addMonthModelListener(MonthModelListener)} - to listen for 
 * change of month and year, month names and today.
 * <p>
 * {@link #addWeekModelListener(WeekModelListener)} - to listen for 
 * change of selected week, selected day of week and day of week names.
 */
public class JMonth extends JDateComponent {

    /** Command of selected date that triggers actions. */
    public static final String DATE_COMMAND = "dateCommand";

    /** registered listener attached to month model. */
    protected MonthModelListener           monthModelListener;

    /** registered listener attached to week model. */
    protected WeekModelListener            weekModelListener;
    
    /** a registered preferred renderer of dates. */
    protected DateRenderer                 renderer;

    /** The data model used for the month. */
    protected MonthModel                   monthModel;

    /** The data model used for the weeks. */
    protected WeekModel                    weekModel;

    /** Indicates whether the trailing dates of the <b>next</b> month are displayed. */
    protected boolean                      trailingNextEnabled;

    /** indicates whether the trailing dates of the <b>previous</b> month are displayed. */
    protected boolean                      trailingPreviousEnabled;

    /** indicates whether the number of each week is drawn. */
    protected boolean                      weekNumbersVisible;

    /** indicates whether the name of each day of week is drawn. */
    protected boolean                      weekNamesVisible;

    /** Defines whether the horizontal lines are drawn for each week. */
    protected boolean                      horizontalLinesVisible;

    /** Defines whether the vertical lines are drawn. */
    protected boolean                      verticalLinesVisible;

    /** Whether a second click on a selected date deselects it. */
    protected boolean                      toggleDateSelectionEnabled;

    /** Whether today is updated daily from the system date. */
    protected boolean                      autoUpdateTodayEnabled;

    /**
     * Colors for the UI delegate; each setter fires a property change named after its field.
     */
    protected Color                        gridColor, titleBackground, 
                                           titleForeground, trailingForeground, 
                                           monthBackground;
    
    /**
     * Creates a calendar with a default month model and a default
     * date selection model.
     * 
     * @see #updateUI()
     */
    public JMonth() {
        this(new DefaultMonthModel(), new DefaultDateSelectionModel());
    }

    /**
     * Creates a calendar with the given month model and a default
     * date selection model.
     * 
     * @param model the data model for this component
     * 
     * @see #updateUI()
     */
    public JMonth(MonthModel model) {
        this(model, new DefaultDateSelectionModel());
    }

    /**
     * Creates a calendar with the given month model and date selection model.
     * 
     * @param model the data model for this component
     * @param selectionModel the model that describes selection policies of the UI
     * 
     * @see #updateUI()
     */
    public JMonth(final MonthModel model, final DateSelectionModel selectionModel) {
        super(selectionModel);
        // setMonthModel rejects null, so a null model here makes construction fail with
        // IllegalArgumentException.
        setMonthModel(model);
        setWeekModel(new DefaultWeekModel());

        setWeekNumbersVisible(true);
        setWeekNamesVisible(true);

        setTrailingNextEnabled(true);
        setTrailingPreviousEnabled(true);

        setHorizontalLinesVisible(false);
        setVerticalLinesVisible(false);

        setToggleDateSelectionEnabled(false);

        setActionCommand(DATE_COMMAND);

        // The field already defaults to false, so this call returns early: no timer is started and
        // no event is fired.
        setAutoUpdateToday(false);

        // The look and feel delegate is installed last, after both models and all display flags
        // are in place.
        updateUI();
    }
    
    /**
     * Enables or disables updating today's date of the month model from
     * the system date. When enabled, a timer sets today once a day,
     * starting at the next midnight.
     * 
     * @param autoUpdateTodayEnabled <b>true</b> enables updating, otherwise
     *        <b>false</b> stops it.
     *          
     * @see #isAutoUpdateToday()
     * @see Timer 
     */
    public void setAutoUpdateToday(boolean autoUpdateTodayEnabled) {
        // Returning on an unchanged value stops a second enable from starting another timer. It
        // also stops a disable with no timer from firing an event.
        if (this.autoUpdateTodayEnabled == autoUpdateTodayEnabled) {
            return;
        }

        boolean oldValue = this.autoUpdateTodayEnabled;
        this.autoUpdateTodayEnabled = autoUpdateTodayEnabled;

        if (autoUpdateTodayEnabled) {
            startAutoUpdate();
        }
        else if (autoUpdateTimer != null) {
            // Cancelling stops the daily task. Clearing the field lets a later enable build a
            // fresh Timer, since a cancelled java.util.Timer cannot be scheduled again.
            autoUpdateTimer.cancel();

            autoUpdateTimer = null;
        }
        firePropertyChange("autoUpdateToday", oldValue, this.autoUpdateTodayEnabled);
    }
    
    /**
     * Returns <code>true</code> if the auto update mode is enabled otherwise
     * <code>false</code>.
     * 
     * @return <code>true</code> if currently it's updated, otherwise <code>false</code>
     * @see #setAutoUpdateToday(boolean)
     */
    public boolean isAutoUpdateToday() {
        return autoUpdateTodayEnabled;
    }

    /** Requests focus for this component, or for its parent if this one is not focus traversable. */
    public void requestFocus() {
        // A component that cannot take focus passes the request to its parent; with no parent, the
        // request is dropped.
        if (isFocusTraversable()) {
            super.requestFocus();

            return;
        }
        if (getParent() != null) {
            getParent().requestFocus();
        }
    }

    /**
     * Adds a listener to the <code>JMonth</code> on month changes
     * of the calendar.
     * 
     * @param listener the listener to add
     */
    public void addMonthModelListener(final MonthModelListener listener) {
        
        // create internal model listener
        if (monthModelListener == null) {
            // Created once, when the first outside listener is added. It relays each model event
            // with this JMonth as source, so listeners added here receive the component rather
            // than the model.
            monthModelListener = new MonthModelListener() {
                public final void monthChanged(MonthModelEvent event) {
                    fireMonthChanged(new MonthModelEvent(JMonth.this));
                }

                public final void monthNamesChanged(MonthModelEvent event) {
                    fireMonthNamesChanged(new MonthModelEvent(JMonth.this));
                }

                public final void todayChanged(MonthModelEvent event) {
                    fireTodayChanged(new MonthModelEvent(JMonth.this));
                }
            };
            // Attached to the current model only once; setMonthModel attaches the same relay to
            // any later model.
            this.monthModel.addMonthModelListener(monthModelListener);
        }
        
        // register listener
        listenerList.add(monthModelListenerClass == null 
                         ? (monthModelListenerClass = classForName("com.quasavik.component.date.swing.event.MonthModelListener")) 
                         : monthModelListenerClass, listener);
    }

    /**
     * Cached MonthModelListener class, loaded by name on first use. Add, remove and every month
     * fire method share it as the key in listenerList.
     */
    static Class monthModelListenerClass;  

    /**
     * Removes a MonthModelListener.
     * 
     * @param listener the listener to remove
     */
    public void removeMonthModelListener(MonthModelListener listener) {
        // Removes only the outside listener; the internal relay stays attached to the model.
        listenerList.remove(monthModelListenerClass == null 
                            ? (monthModelListenerClass = classForName("com.quasavik.component.date.swing.event.MonthModelListener")) 
                            : monthModelListenerClass, listener);
    }

    /**
     * Adds a listener to the <code>JMonth</code> on week changes of
     * the calendar.
     * 
     * @param listener the listener to add
     */
    public void addWeekModelListener(final WeekModelListener listener) {
        
        // create internal model listener
        if (weekModelListener == null) {
            // Created once, when the first outside week listener is added. It relays all five week
            // events with this JMonth as source.
            weekModelListener = new WeekModelListener() {
                public final void selectedWeekChanged(WeekModelEvent event) {
                    fireWeekChanged(new WeekModelEvent(JMonth.this));
                }

                public final void dowNamesChanged(WeekModelEvent event) {
                    fireDowNamesChanged(new WeekModelEvent(JMonth.this));
                }

                public final void dowFirstChanged(WeekModelEvent event) {
                    fireDowFirstChanged(new WeekModelEvent(JMonth.this));
                }

                public final void selectedDowChanged(WeekModelEvent event) {
                    fireDowChanged(new WeekModelEvent(JMonth.this));
                }

                public final void weekNumbersChanged(WeekModelEvent event) {
                    fireWeekNumbersChanged(new WeekModelEvent(JMonth.this));
                }
            };
            // Attached to the current week model only once; setWeekModel attaches the same relay
            // to any later model.
            this.weekModel.addWeekModelListener(weekModelListener);
        }

        // register listener
        listenerList.add(weekModelListenerClass == null 
                         ? (weekModelListenerClass = classForName("com.quasavik.component.date.swing.event.WeekModelListener")) 
                         : weekModelListenerClass, listener);
    }

    /**
     * Cached WeekModelListener class, shared as the listenerList key by add, remove and every week
     * fire method.
     */
    static Class weekModelListenerClass;  

    /**
     * Removes a WeekModelListener.
     * 
     * @param listener the listener to remove
     */
    public void removeWeekModelListener(WeekModelListener listener) {
        // Removes only the outside listener; the internal relay stays attached to the week model.
        listenerList.remove(weekModelListenerClass == null 
                            ? (weekModelListenerClass = classForName("com.quasavik.component.date.swing.event.WeekModelListener"))
                            : weekModelListenerClass, listener);
    }

    /**
     * Returns the calendar's month model.
     * 
     * @return the calendar's month model
     */
    public MonthModel getMonthModel() {
        return this.monthModel;
    }

    /**
     * Sets a new <i>month</i> model for this <code>JMonth</code>. A data model
     * that describes month and its selection aspects.<br>
     * <p>
     * If the month model is changed, this method fires a "monthModel" property 
     * change event.
     * 
     * @param model the new <code>MonthModel</code> to use
     */
    public void setMonthModel(MonthModel model) {
        if (model == null) {
            throw new IllegalArgumentException("null model"); //$NON-NLS-1$
        }

        // A model equal to the current one is ignored: no listener is attached and no event,
        // repaint or revalidate happens.
        if (!model.equals(this.monthModel)) {
            MonthModel oldValue = this.monthModel;
            this.monthModel = model;

            // The relay exists only once addMonthModelListener has been called; until then nothing
            // is attached to the new model.
            if (this.monthModelListener != null) {
                this.monthModel.addMonthModelListener(this.monthModelListener);
            }
            // Listeners get the property change before the repaint and revalidate requests are
            // made.
            firePropertyChange("monthModel", oldValue, this.monthModel);
            repaint();
            revalidate();
        }
    }

    /**
     * Returns the calendar's week model.
     * 
     * @return the calendar's week model
     */
    public WeekModel getWeekModel() {
        return this.weekModel;
    }

    /**
     * Sets a new <i>week</i> model for this <code>JMonth</code>. A data model
     * that describes week and its selection aspects.<br>
     * <p>
     * If the week model is changed, this method fires a "weekModel" property 
     * change event.
     * 
     * @param model the new <code>WeekModel</code> to use
     */
    public void setWeekModel(WeekModel model) {
        if (model == null) {
            throw new IllegalArgumentException("null model"); //$NON-NLS-1$
        }

        if (!model.equals(this.weekModel)) {
            WeekModel oldValue = this.weekModel;
            this.weekModel = model;

            // The relay exists only once addWeekModelListener has been called.
            if (this.weekModelListener != null) {
                this.weekModel.addWeekModelListener(this.weekModelListener);
            }
            firePropertyChange("weekModel", oldValue, this.weekModel);
            repaint();
            revalidate();
        }
    }

    /**
     * Sets the preferred renderer for the dates.
     * <p>
     * This method fires a "dateRenderer" property change event.
     * 
     * @param dateRenderer the new <code>DateRenderer</code> to use
     */
    public void setDateRenderer(DateRenderer dateRenderer) {
        // Null is accepted and clears the renderer.
        DateRenderer oldValue = this.renderer;
        this.renderer = dateRenderer;
        firePropertyChange("dateRenderer", oldValue, dateRenderer);
    }

    /**
     * The preferred renderer of the dates.
     * 
     * @return the registered renderer, or <code>null</code> if none was set
     */
    public DateRenderer getDateRenderer() {
        return renderer;
    }

    /**
     * Gets the UIDefaults key used to look up the name of the swing.plaf.ComponentUI
     * class that defines the look and feel for this component.
     * 
     * @return "MonthUI", the constant value is used
     * @see UIManager#getUI(JComponent)
     */
    public String getUIClassID() {
        // The static initializer below registers the default delegate under this same key.
        return "MonthUI"; //$NON-NLS-1$
    }

    /** Delegates to the week model. */
    public boolean isDowSelectionAllowed() {
        // Day of week and week selection settings live in the week model, so replacing it with
        // setWeekModel brings in the new model's values.
        return getWeekModel().isDowSelectionAllowed();
    }

    /** Delegates to the week model. */
    public void setDowSelectionAllowed(boolean dowSelectionAllowed) {
        getWeekModel().setDowSelectionAllowed(dowSelectionAllowed);
    }

    /** Delegates to the week model. */
    public boolean isWeekSelectionAllowed() {
        return getWeekModel().isWeekSelectionAllowed();
    }

    /** Delegates to the week model. */
    public void setWeekSelectionAllowed(boolean weekSelectionAllowed) {
        getWeekModel().setWeekSelectionAllowed(weekSelectionAllowed);
    }

    /** Delegates to the week model. */
    public int getDowFirst() {
        return getWeekModel().getDowFirst();
    }

    /** Delegates to the week model. */
    public void setDowFirst(int dowFirst) {
        // Takes a Calendar day of week constant, Calendar.SUNDAY to Calendar.SATURDAY, not a
        // zero-based index.
        getWeekModel().setDowFirst(dowFirst);
    }

    /** Delegates to the month model. */
    public void setMonth(int month) {
        // The month is zero-based, 0 for January to 11 for December, as in Calendar.
        this.monthModel.setMonth(month);
    }

    /** Delegates to the month model. */
    public int getMonth() {
        return this.monthModel.getMonth();
    }

    /** Delegates to the month model. */
    public void setYear(int year) {
        this.monthModel.setYear(year);
    }

    /** Delegates to the month model. */
    public int getYear() {
        return this.monthModel.getYear();
    }

    /** 
     * Sets the locale of this <code>JMonth</code>. 
     *  
     * @param locale the new locale
     */
    public void setLocale(Locale locale) {
        // The first day of week comes from the locale's Calendar, for example Calendar.SUNDAY for
        // Locale.US and Calendar.MONDAY for Locale.GERMANY. The null checks allow a call before
        // the models are assigned.
        if (this.weekModel != null) {
            this.weekModel.setDowFirst(Calendar.getInstance(locale).getFirstDayOfWeek());
        }
        // Only the default models take a locale. A custom week model gets just the first day of
        // week, and a custom month model gets nothing.
        if (this.weekModel != null
            && this.weekModel instanceof DefaultWeekModel) {
            ((DefaultWeekModel)this.weekModel).setLocale(locale);
        }
        if (this.monthModel != null
            && this.monthModel instanceof DefaultMonthModel) {
            ((DefaultMonthModel)this.monthModel).setLocale(locale);
        }
        // The component's own locale is set last, after the models.
        super.setLocale(locale);
    }

    /** @see #setAutoUpdateToday(boolean) */
    private void startAutoUpdate() {
        
        // start at the next midnight
        Calendar startingDate = Calendar.getInstance();
        // Midnight of the next day in the default time zone. With the clock at 15:30, adding one
        // day and clearing hour, minute, second and millisecond gives 00:00:00.000 of the
        // following day, so the first update lands just as the date changes.
        startingDate.add(Calendar.DATE, 1);
        startingDate.set(Calendar.HOUR_OF_DAY, 0);
        startingDate.set(Calendar.MINUTE, 0);
        startingDate.set(Calendar.SECOND, 0);
        startingDate.set(Calendar.MILLISECOND, 0);
        // This is an absolute time, not a delay. schedule starts the task at this moment, or at
        // once if the moment has already passed.
        Date startingDelay = startingDate.getTime();

        // create a new timer, or go on with the one that runs the task; its thread is a daemon,
        // so it keeps no window or program alive
        if (autoUpdateTimer == null)
            autoUpdateTimer = new Timer(true);
        // The task runs on the Timer's own thread, not the Swing event thread. It refreshes the
        // cached today and passes its date to the month model.
        autoUpdateTask  = new TimerTask() {
            public final void run() {
                today = Calendar.getInstance();
                getMonthModel().setToday(today.getTime());
                // the next midnight is found again, as a day with a daylight-saving change is
                // not 24 hours long
                if (autoUpdateTodayEnabled)
                    startAutoUpdate();
            }
        };
        autoUpdateTimer.schedule(autoUpdateTask, startingDelay);
    }

    /**
     * Non-null only while auto update is enabled.
     */
    private Timer autoUpdateTimer;

    /**
     * The task for the next midnight, replaced each time it runs.
     */
    private TimerTask autoUpdateTask;
    
    /** Current date and time initialized by system time. */
    private Calendar today = Calendar.getInstance();
    
    /** One day, the usual time between automatic updates of today. */
    protected static final long AUTOUPDATE_MILLISECONDS_24H = 86400000L;

    /**
     * @return Returns the trailingNextEnabled.
     */
    public boolean isTrailingNextEnabled() {
        return this.trailingNextEnabled;
    }

    /**
     * @param trailingNextEnabled The trailingNextEnabled to set.
     */
    public void setTrailingNextEnabled(boolean trailingNextEnabled) {
        boolean oldValue = this.trailingNextEnabled;
        this.trailingNextEnabled = trailingNextEnabled;
        // Swing sends no property change event when the old and new values are equal.
        firePropertyChange("trailingNextEnabled", oldValue, this.trailingNextEnabled); 
    }

    /**
     * @return Returns the trailingPreviousEnabled.
     */
    public boolean isTrailingPreviousEnabled() {
        return this.trailingPreviousEnabled;
    }

    /**
     * @param trailingPreviousEnabled The trailingPreviousEnabled to set.
     */
    public void setTrailingPreviousEnabled(boolean trailingPreviousEnabled) {
        boolean oldValue = this.trailingPreviousEnabled;
        this.trailingPreviousEnabled = trailingPreviousEnabled;
        firePropertyChange("trailingPreviousEnabled", oldValue, this.trailingPreviousEnabled); 
    }

    /**
     * @return Returns the weekNumbersVisible.
     */
    public boolean isWeekNumbersVisible() {
        return this.weekNumbersVisible;
    }

    /**
     * @param displayWeekNumbers The weekNumbersVisible to set.
     */
    public void setWeekNumbersVisible(boolean displayWeekNumbers) {
        boolean oldValue = this.weekNumbersVisible;
        this.weekNumbersVisible = displayWeekNumbers;
        firePropertyChange("weekNumbersVisible", oldValue, this.weekNumbersVisible);
    }

    /**
     * @return Returns the weekNamesVisible.
     */
    public boolean isWeekNamesVisible() {
        return this.weekNamesVisible;
    }

    /**
     * @param weekNamesVisible The weekNamesVisible to set.
     */
    public void setWeekNamesVisible(boolean weekNamesVisible) {
        boolean oldValue = this.weekNamesVisible;
        this.weekNamesVisible = weekNamesVisible;
        firePropertyChange("weekNamesVisible", oldValue, this.weekNamesVisible);
    }

    /**
     * @return Returns the horizontalLinesVisible.
     */
    public boolean isHorizontalLinesVisible() {
        return this.horizontalLinesVisible;
    }

    /**
     * @param horizontalLinesVisible The horizontalLinesVisible to set.
     */
    public void setHorizontalLinesVisible(boolean horizontalLinesVisible) {
        boolean oldValue = this.horizontalLinesVisible;
        this.horizontalLinesVisible = horizontalLinesVisible;
        firePropertyChange("horizontalLinesVisible", oldValue, this.horizontalLinesVisible);
    }

    /**
     * @return Returns the verticalLinesVisible.
     */
    public boolean isVerticalLinesVisible() {
        return this.verticalLinesVisible;
    }

    /**
     * @param verticalLinesVisible The verticalLinesVisible to set.
     */
    public void setVerticalLinesVisible(boolean verticalLinesVisible) {
        boolean oldValue = this.verticalLinesVisible;
        this.verticalLinesVisible = verticalLinesVisible;
        firePropertyChange("verticalLinesVisible", oldValue, this.verticalLinesVisible);
    }

    /**
     * @return Returns the gridColor.
     */
    public Color getGridColor() {
        return this.gridColor;
    }

    /**
     * @param gridColor gridColor to set.
     */
    public void setGridColor(Color gridColor) {
        Color oldValue = this.gridColor;
        this.gridColor = gridColor;
        firePropertyChange("gridColor", oldValue, this.gridColor);
    }    
    
    /**
     * @return Returns the titleBackground.
     */
    public Color getTitleBackground() {
        return this.titleBackground;
    }

    /**
     * @param titleBackground titleBackground to set.
     */
    public void setTitleBackground(Color titleBackground) {
        Color oldValue = this.titleBackground;
        this.titleBackground = titleBackground;
        firePropertyChange("titleBackground", oldValue, this.titleBackground);
    }

    /**
     * @return Returns the titleForeground.
     */
    public Color getTitleForeground() {
        return this.titleForeground;
    }

    /**
     * @param titleForeground titleForeground to set.
     */
    public void setTitleForeground(Color titleForeground) {
        Color oldValue = this.titleForeground;
        this.titleForeground = titleForeground;
        firePropertyChange("titleForeground", oldValue, this.titleForeground);
    }

    /**
     * @return Returns the trailingForeground.
     */
    public Color getTrailingForeground() {
        return this.trailingForeground;
    }

    /**
     * @param trailingForeground trailingForeground to set.
     */
    public void setTrailingForeground(Color trailingForeground) {
        Color oldValue = this.trailingForeground;
        this.trailingForeground = trailingForeground;
        firePropertyChange("trailingForeground", oldValue, this.trailingForeground);
    }    
    
    /**
     * @return Returns the monthBackground.
     */
    public Color getMonthBackground() {
        return this.monthBackground;
    }

    /**
     * @param monthBackground monthBackground to set.
     */
    public void setMonthBackground(Color monthBackground) {
        Color oldValue = this.monthBackground;
        this.monthBackground = monthBackground;
        firePropertyChange("monthBackground", oldValue, this.monthBackground);
    }

    /**
     * Sets the state of whether toggle or single selection mode is 
     * enabled for date selection. If toggle selection is enabled, 
     * the first click selects a date, the second click deselects it, so 
     * you can toggle the selection state of any day in the View. If 
     * toggle selection is not enabled, the first click selects the 
     * date, and the second click does nothing. You still change the 
     * selected day by clicking another day, however.
     * @param toggledDateSelectionEnabled <code>true</code> enables
     * toggle selection, otherwise <code>false</code>.
     * @see #isToggleDateSelectionEnabled()
     */
    public void setToggleDateSelectionEnabled(boolean toggledDateSelectionEnabled) {
        boolean oldValue = this.toggleDateSelectionEnabled;
        this.toggleDateSelectionEnabled = toggledDateSelectionEnabled;
        firePropertyChange("toggleDateSelectionEnabled", oldValue, this.toggleDateSelectionEnabled);
    }

    /**
     * Whether the selection status of the date should be toggled 
     * or just selected on a click of an end user. 
     * @return <code>true</code> if toggle is enabled, otherwise
     * <code>false</code>.
     * @see #setToggleDateSelectionEnabled(boolean)
     */
    public boolean isToggleDateSelectionEnabled() {
        return this.toggleDateSelectionEnabled;
    }
    
    /**
     * @return Returns the selectedDates.
     * @see #setSelectedDates(Date[])
     */
    public Date[] getSelectedDates() {
        // Selection is held by dateSelectionModel; these methods only forward to it.
        return this.dateSelectionModel.getSelectedDates();
    }

    /**
     * @param selectedDates The selectedDates to set.
     * @see #getSelectedDates()
     */
    public void setSelectedDates(Date[] selectedDates) {
        this.dateSelectionModel.setSelectedDates(selectedDates);
    }
    
    /** @see DateSelectionModel#getSelectionMode() */
    public SelectionMode getSelectionMode() {
        return this.dateSelectionModel.getSelectionMode();
    }

    /** @see DateSelectionModel#setSelectionMode(SelectionMode) */
    public void setSelectionMode(SelectionMode selectionMode) {
        this.dateSelectionModel.setSelectionMode(selectionMode);
    }
    
    static Class defaultMonthUiClass;
    
    static {
        // Registers the default delegate when the class loads, and only when no MonthUI entry
        // exists yet, so a mapping already put into UIManager is kept. The class name is stored,
        // and UIManager uses it to create the delegate.
        if (UIManager.get("MonthUI") == null) { //$NON-NLS-1$
            UIManager.put("MonthUI", (defaultMonthUiClass == null ? (defaultMonthUiClass = classForName("com.quasavik.component.date.swing.plaf.basic.DefaultMonthUI")): defaultMonthUiClass).getName()); //$NON-NLS-1$
        }
    }
    
    /**
     * Notifies all registered month model listeners that the month has changed.
     * 
     * @param e the event to deliver
     */
    protected void fireMonthChanged(MonthModelEvent e) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // The listener list holds pairs of class and listener. Stepping down by 2 from length
            // - 2 visits each pair's class, so listeners are called in reverse order of
            // registration. Entries are matched by class identity, so week listeners in the same
            // list are skipped.
            if (listeners[i] == (monthModelListenerClass == null 
                    ? (monthModelListenerClass = classForName("com.quasavik.component.date.swing.event.MonthModelListener")) 
                    : monthModelListenerClass)) {
                ((MonthModelListener) listeners[i + 1]).monthChanged(e);
            }
        }
    }

    /**
     * Notifies all registered month model listeners that the month names have changed.
     * 
     * @param e the event to deliver
     */
    protected void fireMonthNamesChanged(MonthModelEvent e) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // Only entries registered under the MonthModelListener class are called.
            if (listeners[i] == (monthModelListenerClass == null 
                    ? (monthModelListenerClass = classForName("com.quasavik.component.date.swing.event.MonthModelListener")) 
                    : monthModelListenerClass)) {
                ((MonthModelListener) listeners[i + 1]).monthNamesChanged(e);
            }
        }
    }

    /**
     * Notifies all registered month model listeners that today has changed.
     * 
     * @param e the event to deliver
     */
    protected void fireTodayChanged(MonthModelEvent e) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // Only entries registered under the MonthModelListener class are called.
            if (listeners[i] == (monthModelListenerClass == null 
                    ? (monthModelListenerClass = classForName("com.quasavik.component.date.swing.event.MonthModelListener")) 
                    : monthModelListenerClass)) {
                ((MonthModelListener) listeners[i + 1]).todayChanged(e);
            }
        }
    }
    
    /**
     * Notifies all registered week model listeners that the day of week names have changed.
     * 
     * @param e the event to deliver
     */
    protected void fireDowNamesChanged(WeekModelEvent e) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // Same pair walk as the month events; only entries registered under the
            // WeekModelListener class are called.
            if (listeners[i] == (weekModelListenerClass == null 
                    ? (weekModelListenerClass = classForName("com.quasavik.component.date.swing.event.WeekModelListener")) 
                    : weekModelListenerClass)) {
                ((WeekModelListener) listeners[i + 1]).dowNamesChanged(e);
            }
        }
    }
    
    /**
     * Notifies all registered week model listeners that the first day of week has changed.
     * 
     * @param e the event to deliver
     */
    protected void fireDowFirstChanged(WeekModelEvent e) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // Only entries registered under the WeekModelListener class are called.
            if (listeners[i] == (weekModelListenerClass == null 
                    ? (weekModelListenerClass = classForName("com.quasavik.component.date.swing.event.WeekModelListener")) 
                    : weekModelListenerClass)) {
                ((WeekModelListener) listeners[i + 1]).dowFirstChanged(e);
            }
        }
    }

    /**
     * Notifies all registered week model listeners that the selected day of week has changed.
     * 
     * @param e the event to deliver
     */
    protected void fireDowChanged(WeekModelEvent e) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // Only entries registered under the WeekModelListener class are called.
            if (listeners[i] == (weekModelListenerClass == null 
                    ? (weekModelListenerClass = classForName("com.quasavik.component.date.swing.event.WeekModelListener")) 
                    : weekModelListenerClass)) {
                ((WeekModelListener) listeners[i + 1]).selectedDowChanged(e);
            }
        }
    }

    /**
     * Notifies all registered week model listeners that the selected week has changed.
     * 
     * @param e the event to deliver
     */
    protected void fireWeekChanged(WeekModelEvent e) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // Only entries registered under the WeekModelListener class are called.
            if (listeners[i] == (weekModelListenerClass == null 
                    ? (weekModelListenerClass = classForName("com.quasavik.component.date.swing.event.WeekModelListener")) 
                    : weekModelListenerClass)) {
                ((WeekModelListener) listeners[i + 1]).selectedWeekChanged(e);
            }
        }
    }

    /**
     * Notifies all registered week model listeners that the week numbers have changed.
     * 
     * @param e the event to deliver
     */
    protected void fireWeekNumbersChanged(WeekModelEvent e) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // Only entries registered under the WeekModelListener class are called.
            if (listeners[i] == (weekModelListenerClass == null 
                    ? (weekModelListenerClass = classForName("com.quasavik.component.date.swing.event.WeekModelListener")) 
                    : weekModelListenerClass)) {
                ((WeekModelListener) listeners[i + 1]).weekNumbersChanged(e);
            }
        }
    }
    
    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so static initializers
     * and listener methods need no checked handling. The failure surfaces at the first lookup.
     */
    private static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }    
}
