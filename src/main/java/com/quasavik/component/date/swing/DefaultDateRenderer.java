package com.quasavik.component.date.swing;

import java.awt.Component;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Paints a day as its number, centred. A selected day is filled with the
 * month's title colours, trailing and unselectable days use the trailing
 * foreground, and today is framed in the grid colour.
 */
public class DefaultDateRenderer extends JLabel implements DateRenderer {

    private final Calendar calendar = Calendar.getInstance();

    public DefaultDateRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    public Component getDateRendererComponent(JMonth month, Date date, boolean isSelected, boolean isToday, boolean isTrailing) {
        calendar.setTime(date);
        setText(Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
        setFont(month.getFont());
        setOpaque(isSelected);
        if (isSelected) {
            setBackground(month.getTitleBackground());
            setForeground(month.getTitleForeground());
        } else if (isTrailing || !month.getDateSelectionModel().isDateSelectable(date)) {
            setForeground(month.getTrailingForeground());
        } else {
            setForeground(month.getForeground());
        }
        setBorder(isToday ? BorderFactory.createLineBorder(month.getGridColor()) : null);
        return this;
    }
}
