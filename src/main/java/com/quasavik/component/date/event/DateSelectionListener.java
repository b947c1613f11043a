package com.quasavik.component.date.event;

import java.util.EventListener;

/**
 * Listener of a {@link com.quasavik.component.date.DateSelectionModel}.
 */
public interface DateSelectionListener extends EventListener {

    /** The selected dates have changed. */
    void dateSelectionChanged(DateSelectionEvent e);

    /** The selection mode has changed. */
    void selectionModeChanged(DateSelectionEvent e);

    /** Whether an empty selection is allowed has changed. */
    void emptySelectionAllowedChanged(DateSelectionEvent e);
}
