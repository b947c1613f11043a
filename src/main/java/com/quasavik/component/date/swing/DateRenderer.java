package com.quasavik.component.date.swing;

import java.awt.Component;
import java.util.Date;

/**
 * Paints the days of a {@link JMonth}, as a table cell renderer paints the
 * cells of a table.
 */
public interface DateRenderer {

    /**
     * Returns the component that paints one day of the month grid.
     *
     * @param month the month being painted
     * @param date the day to paint
     * @param isSelected whether the day is selected
     * @param isToday whether the day is today
     * @param isTrailing whether the day belongs to the previous or next month
     */
    Component getDateRendererComponent(JMonth month, Date date, boolean isSelected, boolean isToday, boolean isTrailing);
}
