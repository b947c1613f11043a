package com.quasavik.component.date.swing.event;

/**
 * An empty {@link MonthModelListener}, so a listener overrides only the
 * events it needs.
 */
public class MonthModelAdapter implements MonthModelListener {

    public void monthChanged(MonthModelEvent event) {
    }

    public void monthNamesChanged(MonthModelEvent event) {
    }

    public void todayChanged(MonthModelEvent event) {
    }
}
