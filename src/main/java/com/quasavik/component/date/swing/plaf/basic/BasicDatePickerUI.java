package com.quasavik.component.date.swing.plaf.basic;

import com.quasavik.component.date.DateSelectionModel;
import com.quasavik.component.date.event.DateSelectionAdapter;
import com.quasavik.component.date.event.DateSelectionEvent;
import com.quasavik.component.date.event.DateSelectionListener;
import com.quasavik.component.date.swing.JDatePicker;
import com.quasavik.component.date.swing.JMonthView;
import com.quasavik.component.util.swing.JComboBoxExt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Basic UI for {@link JDatePicker}: an editable combo box whose editor is the
 * date field and whose popup is a {@link JMonthView}.
 * <p>
 * Each edit of the field goes to the picker's edit text; Enter commits it. The
 * month view gets the picker's date when it pops up. A day picked in it becomes
 * the picker's date and closes the popup; closing the popup otherwise (Enter)
 * also keeps the month view's date, while Escape resets it first.
 */
public class BasicDatePickerUI extends AbstractDatePickerUI {

    /** The editor of the combo box. */
    private JTextField editor;

    /** Set while the UI itself puts text into the editor, whose events are then not edits. */
    private boolean settingText;

    private PropertyChangeListener editTextListener;
    private DateSelectionListener selectionListener;

    public static ComponentUI createUI(JComponent c) {
        return new BasicDatePickerUI();
    }

    /** The combo box fills the picker. */
    protected LayoutManager createLayout() {
        return new GridLayout(1, 1);
    }

    protected JMonthView createMonthView() {
        return new JMonthView();
    }

    protected JComboBoxExt createComboBox() {
        SingleItemComboBox box = new SingleItemComboBox();
        box.setUI(new DateComboBoxUI());
        box.setEditable(true);
        editor = (JTextField) box.getEditor().getEditorComponent();
        return box;
    }

    protected void installListeners() {
        super.installListeners();
        editTextListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if (e.getPropertyName().equals("editText")) { //$NON-NLS-1$
                    updateDateFormat();
                }
            }
        };
        datePicker.addPropertyChangeListener(editTextListener);
        selectionListener = new DateSelectionAdapter() {
            public void selectionModeChanged(DateSelectionEvent e) {
                updateDateSelectionModel();
            }

            public void emptySelectionAllowedChanged(DateSelectionEvent e) {
                updateDateSelectionModel();
            }
        };
        datePicker.getDateSelectionModel().addDateSelectionListener(selectionListener);
        editor.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                edited();
            }

            public void removeUpdate(DocumentEvent e) {
                edited();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
        editor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                datePicker.commitEdit();
            }
        });
        monthView.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The popup takes the picked day as it closes; the field then shows it even if
                // the day was selected already.
                comboBox.setPopupVisible(false);
                Date date = datePicker.getSelectedDate();
                if (date != null) {
                    datePicker.setEditText(datePicker.getDateFormat().format(date));
                }
            }
        });
        comboBox.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                Date date = datePicker.getSelectedDate();
                monthView.getDateSelectionModel().setSelectedDates(datePicker.getDateSelectionModel().getSelectedDates());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date != null ? date : monthView.getMonthModel().getToday());
                monthView.getMonthModel().setMonth(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                datePicker.getDateSelectionModel().setSelectedDates(monthView.getSelectedDates());
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
                monthView.getDateSelectionModel().setSelectedDates(datePicker.getDateSelectionModel().getSelectedDates());
            }
        });
    }

    protected void uninstallListeners() {
        super.uninstallListeners();
        datePicker.removePropertyChangeListener(editTextListener);
        datePicker.getDateSelectionModel().removeDateSelectionListener(selectionListener);
    }

    /** An edit of the field by the user becomes the picker's edit text. */
    private void edited() {
        if (!settingText) {
            datePicker.setEditText(editor.getText());
        }
    }

    protected void updateEnabled() {
        comboBox.setEnabled(datePicker.isEnabled());
    }

    protected void updateFont() {
        comboBox.setFont(datePicker.getFont());
        monthView.setFont(datePicker.getFont());
    }

    protected void updateCalendarRenderer() {
        monthView.setDateRenderer(datePicker.getCalendarDateRenderer());
    }

    protected void updateCalendarBackground() {
        monthView.setMonthBackground(datePicker.getCalendarBackground());
    }

    protected void updateCalendarForeground() {
        monthView.setForeground(datePicker.getForeground());
    }

    protected void updateCalendarTitleBackground() {
        monthView.setTitleBackground(datePicker.getCalendarTitleBackground());
    }

    protected void updateCalendarTitleForeground() {
        monthView.setTitleForeground(datePicker.getCalendarTitleForeground());
    }

    protected void updateCalendarTrailingForeground() {
        monthView.setTrailingForeground(datePicker.getCalendarTrailingForeground());
    }

    /** The picker always shows the days of the next month that fill the grid. */
    protected void updateCalendarTrailingNextEnabled() {
        monthView.setTrailingNextEnabled(true);
    }

    /** The picker always shows the days of the previous month that fill the grid. */
    protected void updateCalendarTrailingPreviousEnabled() {
        monthView.setTrailingPreviousEnabled(true);
    }

    protected void updateCalendarDisplayToday() {
        monthView.setDisplayToday(datePicker.isCalendarDisplayToday());
    }

    protected void updateCalendarVisible() {
        ((DateComboBoxUI) comboBox.getUI()).setPopupEnabled(datePicker.isCalendarVisible());
    }

    protected void updateCalendarWeekNumbersVisible() {
        monthView.setWeekNumbersVisible(datePicker.isCalendarWeekNumbersVisible());
    }

    /** Weeks start on the first day of week of the picker's locale. */
    protected void updateCalendarDowFirst() {
        monthView.setDowFirst(Calendar.getInstance(datePicker.getLocale()).getFirstDayOfWeek());
    }

    /**
     * The month view's selection follows the policies and the date of the
     * picker's selection model.
     */
    protected void updateDateSelectionModel() {
        DateSelectionModel from = datePicker.getDateSelectionModel();
        DateSelectionModel to = monthView.getDateSelectionModel();
        to.setSelectionMode(from.getSelectionMode());
        to.setMinimumAllowed(from.getMinimumAllowed());
        to.setMaximumAllowed(from.getMaximumAllowed());
        to.setSelectedDates(from.getSelectedDates());
        if (from.isEmptySelectionAllowed() || to.getSelectedDates().length > 0) {
            to.setEmptySelectionAllowed(from.isEmptySelectionAllowed());
        }
    }

    protected void updateLocale() {
        monthView.setLocale(datePicker.getLocale());
    }

    /** The date field of a picker is always editable. */
    protected void updateEditable() {
        comboBox.setEditable(true);
    }

    /** Dates are shown in the time zone of the picker's date format; the text is shown again. */
    protected void updateTimeZone() {
        updateDateFormat();
    }

    protected void updateToolTipText() {
        comboBox.setToolTipText(datePicker.getToolTipText());
        editor.setToolTipText(datePicker.getToolTipText());
    }

    protected void updateForeground() {
        comboBox.setForeground(datePicker.getForeground());
        editor.setForeground(datePicker.getForeground());
    }

    /**
     * The combo box takes the picker's background; the date field too when the
     * client property "JDatePicker.backgroundOnEditable" is Boolean.TRUE.
     */
    protected void updateBackground() {
        Color background = datePicker.getBackground();
        comboBox.setBackground(background);
        if (Boolean.TRUE.equals(datePicker.getClientProperty("JDatePicker.backgroundOnEditable"))) { //$NON-NLS-1$
            editor.setBackground(background);
        }
    }

    /** Shows the picker's edit text in the date field. */
    protected void updateDateFormat() {
        settingText = true;
        try {
            comboBox.setSelectedItem(datePicker.getEditText());
        } finally {
            settingText = false;
        }
    }

    /**
     * Combo box UI whose popup holds the month view. Without the calendar, the
     * arrow button is hidden and the popup never shows.
     */
    private class DateComboBoxUI extends BasicComboBoxUI {
        private boolean popupEnabled = true;

        protected ComboPopup createPopup() {
            return new BasicComboPopup(comboBox) {
                protected void configurePopup() {
                    super.configurePopup();
                    removeAll();
                    setLayout(new BorderLayout());
                    add(monthView, BorderLayout.CENTER);
                }

                public void show() {
                    if (popupEnabled) {
                        super.show();
                    }
                }
            };
        }

        void setPopupEnabled(boolean enabled) {
            popupEnabled = enabled;
            if (arrowButton != null) {
                arrowButton.setVisible(enabled);
            }
        }
    }
}
