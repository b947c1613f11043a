package com.quasavik.component.date.swing.plaf.basic;

import com.quasavik.component.date.swing.JDateField;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTextField;

/**
 * Links the text field of a {@link JDateField} to the date field. The text field
 * gets a {@link DateFieldDocument}, which takes only what fits each field of the
 * date pattern. Enter and the loss of focus make a complete date the date
 * field's date; an incomplete or impossible one is refused and the date field's
 * date is shown again. A date set on the date field is shown in the text.
 */
class DateFieldSynchronizer {
    private final JTextField textField;
    private final JDateField dateField;
    private DateFieldFormat fieldFormat;
    private DateFieldDocument document;

    DateFieldSynchronizer(JTextField textField, JDateField dateField) {
        this.textField = textField;
        this.dateField = dateField;
        install();
        textField.addActionListener(new SynchronizingAction(this));
        textField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                synchronize();
            }
        });
        dateField.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if (e.getPropertyName().equals("date")) { //$NON-NLS-1$
                    showDate();
                }
            }
        });
    }

    /** Gives the text field a document for the date field's format. */
    private void install() {
        fieldFormat = new DateFieldFormat((SimpleDateFormat) dateField.getDateFormat());
        document = new DateFieldDocument(textField.getCaret(), fieldFormat);
        fieldFormat.setEditor(document);
        textField.setDocument(document);
        showDate();
    }

    /** Shows the date field's date in the text. */
    private void showDate() {
        String text = fieldFormat.setDate(dateField.getDate());
        document.removeRaw(0, document.getLength());
        document.insertRaw(0, text);
    }

    /**
     * Makes the typed date the date field's date; an incomplete or impossible
     * date is refused and the date field's own date is shown again.
     */
    public void synchronize() {
        Date date = fieldFormat.getDateModel().getDate();
        if (date != null && !date.equals(dateField.getDate())) {
            dateField.setDate(date);
        } else {
            showDate();
        }
    }
}
