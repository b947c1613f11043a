package com.quasavik.component.date.swing.event;

import java.util.EventListener;

/**
 * Listener of a {@link com.quasavik.component.date.swing.WeekModel}.
 */
public interface WeekModelListener extends EventListener {

    /** The selected week has changed. */
    void selectedWeekChanged(WeekModelEvent event);

    /** The day of week names have changed. */
    void dowNamesChanged(WeekModelEvent event);

    /** The first day of week has changed. */
    void dowFirstChanged(WeekModelEvent event);

    /** The selected day of week has changed. */
    void selectedDowChanged(WeekModelEvent event);

    /** The week numbers have changed, as they do with the first day of week. */
    void weekNumbersChanged(WeekModelEvent event);
}
