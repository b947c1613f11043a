package com.quasavik.component.date.swing.event;

import java.util.EventListener;

/**
 * Listener of a {@link com.quasavik.component.date.swing.MonthModel}.
 */
public interface MonthModelListener extends EventListener {

    /** The month or the year has changed. */
    void monthChanged(MonthModelEvent event);

    /** The month names have changed. */
    void monthNamesChanged(MonthModelEvent event);

    /** The date used as today has changed. */
    void todayChanged(MonthModelEvent event);
}
