package com.quasavik.component.date.event;

/**
 * An empty {@link DateSelectionListener}, so a listener overrides only the
 * events it needs.
 */
public class DateSelectionAdapter implements DateSelectionListener {

    public void dateSelectionChanged(DateSelectionEvent e) {
    }

    public void selectionModeChanged(DateSelectionEvent e) {
    }

    public void emptySelectionAllowedChanged(DateSelectionEvent e) {
    }
}
