package com.quasavik.component.date.swing.event;

import java.util.EventObject;

/**
 * Event of a week model: the source is the model, or the <code>JMonth</code>
 * that relays the model's event.
 */
public class WeekModelEvent extends EventObject {

    public WeekModelEvent(Object source) {
        super(source);
    }
}
