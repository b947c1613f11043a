package com.quasavik.component.date.swing.event;

/**
 * An empty {@link WeekModelListener}, so a listener overrides only the
 * events it needs.
 */
public class WeekModelAdapter implements WeekModelListener {

    public void selectedWeekChanged(WeekModelEvent event) {
    }

    public void dowNamesChanged(WeekModelEvent event) {
    }

    public void dowFirstChanged(WeekModelEvent event) {
    }

    public void selectedDowChanged(WeekModelEvent event) {
    }

    public void weekNumbersChanged(WeekModelEvent event) {
    }
}
