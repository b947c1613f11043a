package com.quasavik.component.date.swing;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * A <code>JDateField</code> edits a date field by field in a text field: each
 * field of the date format takes only digits that fit it, and the typed date
 * becomes the field's date when it is complete, on Enter or when the field
 * loses focus.
 */
public class JDateField extends JComponent {

    protected Date date;

    protected DateFormat dateFormat;

    /**
     * @param date the date to show, or null for an empty field
     */
    public JDateField(Date date) {
        this.date = date;
        this.dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        updateUI();
    }

    public String getUIClassID() {
        return "DateFieldUI"; //$NON-NLS-1$
    }

    public void updateUI() {
        setUI(UIManager.getUI(this));
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        Date oldValue = this.date;
        this.date = date;
        firePropertyChange("date", oldValue, date); //$NON-NLS-1$
    }

    public DateFormat getDateFormat() {
        return dateFormat;
    }

    static {
        if (UIManager.get("DateFieldUI") == null) { //$NON-NLS-1$
            UIManager.put("DateFieldUI", "com.quasavik.component.date.swing.plaf.basic.BasicDateFieldUI"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
}
