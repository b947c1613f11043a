/*
 * JList that shows the week numbers beside a JMonth, one centred cell per week, with the values
 * held in a WeekNumberListModel built from that month. A custom renderer highlights the cell of
 * the selected week using the month's title colors, and a clicked cell selects that week in the
 * month's week model when week selection is allowed. A week-model listener repaints on selection
 * changes and reloads the numbers when they change. A right-hand border draws a vertical separator
 * only while the month shows no grid lines.
 */
package com.quasavik.component.date.swing.plaf.basic;

import com.quasavik.component.date.swing.JMonth;
import com.quasavik.component.date.swing.event.WeekModelAdapter;
import com.quasavik.component.date.swing.event.WeekModelEvent;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

/**
 * Extended from JList which displays week numbers.
 */
class WeekNumberList extends JList {

    /**
     * Model to keep week numbers
     */
    private WeekNumberListModel weekListModel;

    /**
     * Parent JMonth reference
     */
    private JMonth month;

    /**
     * Cell renderer for list cells.
     */
    private ListCellRenderer cellRenderer;

    /**
     * Year month values are currently displayed for
     */
    private int year;

    /**
     * The year starts as the month's year; the renderer compares it with the selected year, so
     * setYear must be called when the displayed year changes.
     */
    public WeekNumberList(JMonth month) {
        this.month = month;
        this.month.getMonth();
        this.year = month.getYear();
        this.weekListModel = new WeekNumberListModel(this.month);
        this.cellRenderer = new DefaultListCellRenderer() {
            {
                setHorizontalAlignment(JLabel.CENTER);
                setOpaque(true);
            }

            public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Values must be Integers; the cast in the highlight test fails otherwise.
                setText(value.toString());
                setFont(WeekNumberList.this.getFont());
                Boolean flag = (Boolean)WeekNumberList.this.month.getClientProperty("JMonth.isWeekLabelsHighlighted");
                // Highlighting needs all three: the same year, the same week number, and the
                // client property set to Boolean.TRUE; a missing property leaves every cell in the
                // list's own colors.
                if (year == WeekNumberList.this.month.getWeekModel().getSelectedYear() && WeekNumberList.this.month.getWeekModel().getSelectedWeek() == ((Integer)value).intValue() && flag != null && flag.booleanValue()) {
                    setForeground(WeekNumberList.this.month.getTitleForeground());
                    setBackground(WeekNumberList.this.month.getTitleBackground());
                } else {
                    setForeground(WeekNumberList.this.getForeground());
                    setBackground(WeekNumberList.this.getBackground());
                }
                return this;
            }
        };
        setModel(weekListModel);
        setOpaque(true);
        setCellRenderer(cellRenderer);
        setBorder(new Border() {
            public final void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                if (!WeekNumberList.this.month.isHorizontalLinesVisible() && !WeekNumberList.this.month.isVerticalLinesVisible()) {
                    g.translate(x, y);
                    g.setColor(WeekNumberList.this.month.getGridColor());
                    // Draws from 5 pixels below the top to 5 pixels above the bottom on the last
                    // column, which lies inside the 2-pixel right inset.
                    g.drawLine(width - 1, 5, width - 1, height - 5);
                    g.translate(-x, -y);
                }
            }

            public final Insets getBorderInsets(Component c) {
                return new Insets(0, 0, 0, 2);
            }

            public final boolean isBorderOpaque() {
                return true;
            }
        });
        addMouseListener(new MouseAdapter() {
            public final void mouseClicked(MouseEvent e) {
                if (WeekNumberList.this.month.isWeekSelectionAllowed()) {
                    JList list = (JList)e.getSource();
                    // locationToIndex returns -1 when the list is empty, so nothing is selected
                    // then.
                    int index = list.locationToIndex(e.getPoint());
                    if (index != -1) {
                        Object obj = list.getModel().getElementAt(index);
                        if (obj != null) {
                            int week = ((Integer)obj).intValue();
                            // The week is selected for the month's year, not for the year field of
                            // this list.
                            WeekNumberList.this.month.getWeekModel().setSelectedWeek(week, WeekNumberList.this.month.getYear());
                        }
                    }
                }
            }
        });
        this.month.addWeekModelListener(new WeekModelAdapter() {
            public void selectedWeekChanged(WeekModelEvent e) {
                WeekNumberList.this.repaint();
            }

            public void weekNumbersChanged(WeekModelEvent e) {
                weekListModel.updateWeekNumbers();
            }
        });
    }

    /**
     * Update week numbers.
     * @param month
     */
    public final void refresh(int month) {
        weekListModel.updateWeekNumbers();
    }

    /**
     * Sets current year and updates week numbers.
     * @param year
     */
    public final void setYear(int year) {
        this.year = year;
        weekListModel.updateWeekNumbers();
    }

    /**
     * A null font is ignored, so the list keeps its previous font and width.
     */
    public final void setFont(Font font) {
        if (font != null) {
            super.setFont(font);
            // Every cell gets the same width: the pixel width of "991" in the new font plus 7.
            setFixedCellWidth(getFontMetrics(font).stringWidth("991") + 7);
        }
    }

}
