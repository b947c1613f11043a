package com.quasavik.component.date.swing;

import com.quasavik.component.date.DateSelectionModel;
import com.quasavik.component.date.DefaultDateSelectionModel;
import com.quasavik.component.date.event.DateAdapter;
import com.quasavik.component.date.event.DateEvent;
import com.quasavik.component.date.event.DateSelectionAdapter;
import com.quasavik.component.date.event.DateSelectionEvent;

import java.awt.Color;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * A <code>JDatePicker</code> shows the selected date in an editable date field
 * of a combo box whose popup is a {@link JMonthView}. A date picked in the month
 * view, or typed into the field and committed, becomes the selected date.
 * <p>
 * Typed text is parsed with the picker's date format. With auto validation on,
 * every edit that parses is committed at once; with it off, only
 * {@link #commitEdit()} commits. Text that does not parse is never committed:
 * with auto restore on, a commit puts the selected date back into the field,
 * with it off the text stays as typed and {@link #isEditValid()} reports it.
 */
public class JDatePicker extends JComponent {

    /** The model of the selected date. */
    protected DateSelectionModel dateSelectionModel = new DefaultDateSelectionModel();

    protected Color calendarBackground, calendarTitleBackground,
                    calendarTitleForeground, calendarTrailingForeground;

    protected DateRenderer calendarDateRenderer;

    protected boolean calendarDisplayToday = true;

    protected boolean calendarWeekNumbersVisible = true;

    /** Whether the month view can be popped up, set once by the constructor. */
    protected boolean calendarVisible;

    /** One of DateFormat.SHORT, MEDIUM, LONG or FULL. */
    protected int dateFormatStyle = DateFormat.MEDIUM;

    protected DateFormat dateFormat = DateFormat.getDateInstance(dateFormatStyle);

    protected boolean autoValidate = true;

    protected boolean autoRestore = true;

    /** The text of the date field. */
    private String editText = ""; //$NON-NLS-1$

    /**
     * Creates a date picker with a month view popup and no selected date.
     */
    public JDatePicker() {
        this(true);
    }

    /**
     * @param useCalendarPopup <code>false</code> leaves only the date field,
     *        without the month view popup
     */
    public JDatePicker(boolean useCalendarPopup) {
        this.calendarVisible = useCalendarPopup;
        this.dateSelectionModel.addDateSelectionListener(new DateSelectionAdapter() {
            public void dateSelectionChanged(DateSelectionEvent e) {
                // The field shows the new date unless its text already denotes it, so an edit
                // committed while typing keeps the text as typed.
                Date date = getSelectedDate();
                if (date == null || !date.equals(parse(editText))) {
                    setEditText(date == null ? "" : dateFormat.format(date)); //$NON-NLS-1$
                }
                fireDateChanged();
            }
        });
        updateUI();
    }

    public String getUIClassID() {
        return "DatePickerUI"; //$NON-NLS-1$
    }

    public void updateUI() {
        setUI(UIManager.getUI(this));
    }

    public DateSelectionModel getDateSelectionModel() {
        return dateSelectionModel;
    }

    /** Returns the selected date (midnight of the day), or null if none is selected. */
    public Date getSelectedDate() {
        Date[] dates = dateSelectionModel.getSelectedDates();
        return dates.length == 0 ? null : dates[0];
    }

    /** Selects the day of the given date; null clears the selection if that is allowed. */
    public void setSelectedDate(Date date) {
        if (date == null) {
            dateSelectionModel.removeAllDates();
        } else {
            dateSelectionModel.setDateSelectionIterval(date, date);
        }
    }

    public boolean isEmptySelectionAllowed() {
        return dateSelectionModel.isEmptySelectionAllowed();
    }

    /**
     * @throws IllegalStateException if an empty selection is forbidden while no
     *         date is selected
     */
    public void setEmptySelectionAllowed(boolean emptySelectionAllowed) {
        dateSelectionModel.setEmptySelectionAllowed(emptySelectionAllowed);
    }

    /** Adds a listener for the date events of this picker. */
    public void addDateListener(DateAdapter listener) {
        listenerList.add(DateAdapter.class, listener);
    }

    // ---------------------------------------------------------------- date field

    public String getEditText() {
        return editText;
    }

    /**
     * Sets the text of the date field. The UI delegate calls it for each edit of
     * the field, and the picker when it shows a date. Fires "editText", then
     * dateFieldCleared or dateFieldChanged.
     */
    public void setEditText(String text) {
        if (text.equals(editText)) {
            return;
        }
        String oldValue = editText;
        editText = text;
        firePropertyChange("editText", oldValue, text); //$NON-NLS-1$
        if (text.length() == 0) {
            fireDateFieldCleared();
        } else {
            fireDateFieldChanged();
        }
        if (autoValidate && isEditValid()) {
            commitText();
        }
    }

    /**
     * Returns <code>true</code> if the text of the date field can be committed:
     * it is a date in the picker's format, or it is empty and an empty selection
     * is allowed.
     */
    public boolean isEditValid() {
        if (editText.trim().length() == 0) {
            return isEmptySelectionAllowed();
        }
        return parse(editText) != null;
    }

    /**
     * Makes the date in the date field the selected date and shows it in the
     * picker's format. Text that is no valid date is refused: the selection stays
     * and, with auto restore on, the field shows the selected date again.
     */
    public void commitEdit() {
        if (!isEditValid()) {
            if (autoRestore) {
                Date date = getSelectedDate();
                setEditText(date == null ? "" : dateFormat.format(date)); //$NON-NLS-1$
            }
            return;
        }
        commitText();
        Date date = getSelectedDate();
        setEditText(date == null ? "" : dateFormat.format(date)); //$NON-NLS-1$
    }

    /** Selects the date of valid field text; empty text clears the selection. */
    private void commitText() {
        setSelectedDate(parse(editText));
    }

    /**
     * Returns the date the whole text denotes in the picker's format, or null.
     */
    private Date parse(String text) {
        DateFormat format = (DateFormat) dateFormat.clone();
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        String trimmed = text.trim();
        Date date = format.parse(trimmed, position);
        if (date == null || position.getIndex() != trimmed.length()) {
            return null;
        }
        return date;
    }

    public void setAutoValidate(boolean autoValidate) {
        this.autoValidate = autoValidate;
    }

    public void setAutoRestore(boolean autoRestore) {
        this.autoRestore = autoRestore;
    }

    public DateFormat getDateFormat() {
        return dateFormat;
    }

    /**
     * Sets the format of the date field to a style of the picker's locale.
     *
     * @param style DateFormat.SHORT, MEDIUM, LONG or FULL
     */
    public void setDateFormat(int style) {
        int oldValue = this.dateFormatStyle;
        this.dateFormatStyle = style;
        this.dateFormat = DateFormat.getDateInstance(style, getLocale());
        showSelectedDate();
        firePropertyChange("dateFormat", oldValue, style); //$NON-NLS-1$
    }

    /** The date format follows the locale. */
    public void setLocale(Locale locale) {
        this.dateFormat = DateFormat.getDateInstance(this.dateFormatStyle, locale);
        showSelectedDate();
        super.setLocale(locale);
    }

    /** Shows the selected date in the current format, if one is selected. */
    private void showSelectedDate() {
        Date date = getSelectedDate();
        if (date != null) {
            setEditText(dateFormat.format(date));
        }
    }

    // ---------------------------------------------------------------- calendar

    public boolean isCalendarVisible() {
        return calendarVisible;
    }

    public Color getCalendarBackground() {
        return calendarBackground;
    }

    public void setCalendarBackground(Color calendarBackground) {
        Color oldValue = this.calendarBackground;
        this.calendarBackground = calendarBackground;
        firePropertyChange("calendarBackground", oldValue, calendarBackground); //$NON-NLS-1$
    }

    public Color getCalendarTitleBackground() {
        return calendarTitleBackground;
    }

    public void setCalendarTitleBackground(Color calendarTitleBackground) {
        Color oldValue = this.calendarTitleBackground;
        this.calendarTitleBackground = calendarTitleBackground;
        firePropertyChange("calendarTitleBackground", oldValue, calendarTitleBackground); //$NON-NLS-1$
    }

    public Color getCalendarTitleForeground() {
        return calendarTitleForeground;
    }

    public void setCalendarTitleForeground(Color calendarTitleForeground) {
        Color oldValue = this.calendarTitleForeground;
        this.calendarTitleForeground = calendarTitleForeground;
        firePropertyChange("calendarTitleForeground", oldValue, calendarTitleForeground); //$NON-NLS-1$
    }

    public Color getCalendarTrailingForeground() {
        return calendarTrailingForeground;
    }

    public void setCalendarTrailingForeground(Color calendarTrailingForeground) {
        Color oldValue = this.calendarTrailingForeground;
        this.calendarTrailingForeground = calendarTrailingForeground;
        firePropertyChange("calendarTrailingForeground", oldValue, calendarTrailingForeground); //$NON-NLS-1$
    }

    public DateRenderer getCalendarDateRenderer() {
        return calendarDateRenderer;
    }

    public void setCalendarDateRenderer(DateRenderer calendarDateRenderer) {
        DateRenderer oldValue = this.calendarDateRenderer;
        this.calendarDateRenderer = calendarDateRenderer;
        firePropertyChange("calendarDateRenderer", oldValue, calendarDateRenderer); //$NON-NLS-1$
    }

    public boolean isCalendarDisplayToday() {
        return calendarDisplayToday;
    }

    public void setCalendarDisplayToday(boolean calendarDisplayToday) {
        boolean oldValue = this.calendarDisplayToday;
        this.calendarDisplayToday = calendarDisplayToday;
        firePropertyChange("calendarDisplayToday", oldValue, calendarDisplayToday); //$NON-NLS-1$
    }

    public boolean isCalendarWeekNumbersVisible() {
        return calendarWeekNumbersVisible;
    }

    public void setCalendarWeekNumbersVisible(boolean calendarWeekNumbersVisible) {
        boolean oldValue = this.calendarWeekNumbersVisible;
        this.calendarWeekNumbersVisible = calendarWeekNumbersVisible;
        firePropertyChange("calendarWeekNumbersVisible", oldValue, calendarWeekNumbersVisible); //$NON-NLS-1$
    }

    // ---------------------------------------------------------------- events

    /** Tells the date listeners, last added first, that the selected date has changed. */
    protected void fireDateChanged() {
        DateEvent event = new DateEvent(this);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == DateAdapter.class) {
                ((DateAdapter) listeners[i + 1]).dateChanged(event);
            }
        }
    }

    /** Tells the date listeners that the text of the date field was edited. */
    protected void fireDateFieldChanged() {
        DateEvent event = new DateEvent(this);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == DateAdapter.class) {
                ((DateAdapter) listeners[i + 1]).dateFieldChanged(event);
            }
        }
    }

    /** Tells the date listeners that the date field was emptied. */
    protected void fireDateFieldCleared() {
        DateEvent event = new DateEvent(this);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == DateAdapter.class) {
                ((DateAdapter) listeners[i + 1]).dateFieldCleared(event);
            }
        }
    }

    static {
        // Registered only if absent, as the month UIs are.
        if (UIManager.get("DatePickerUI") == null) { //$NON-NLS-1$
            UIManager.put("DatePickerUI", "com.quasavik.component.date.swing.plaf.basic.BasicDatePickerUI"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
}
