package com.quasavik.component.date.swing.event;

import java.util.EventObject;

/**
 * Event of a month model: the source is the model, or the <code>JMonth</code>
 * that relays the model's event.
 */
public class MonthModelEvent extends EventObject {

    public MonthModelEvent(Object source) {
        super(source);
    }
}
