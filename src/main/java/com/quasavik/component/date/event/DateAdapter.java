package com.quasavik.component.date.event;

import java.util.EventListener;

/**
 * Receives the date events of a date picker. Each method does nothing here,
 * so a listener overrides only the events it needs.
 */
public class DateAdapter implements EventListener {

    /** The selected date of the picker has changed. */
    public void dateChanged(DateEvent event) {
    }

    /** The text of the picker's date field was edited. */
    public void dateFieldChanged(DateEvent event) {
    }

    /** The text of the picker's date field was emptied. */
    public void dateFieldCleared(DateEvent event) {
    }
}
