package com.quasavik.component.date.event;

import java.util.EventObject;

/**
 * Event sent by a date picker to its {@link DateAdapter}s when the selected
 * date or the text of its date field changes. The source is the picker.
 */
public class DateEvent extends EventObject {

    public DateEvent(Object source) {
        super(source);
    }
}
