package com.quasavik.component.date.event;

import java.util.EventObject;

/**
 * Event sent by a date selection model to its listeners. The source is the model.
 */
public class DateSelectionEvent extends EventObject {

    public DateSelectionEvent(Object source) {
        super(source);
    }
}
