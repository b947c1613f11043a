package com.quasavik.component.date.swing.plaf.basic;

import com.quasavik.component.date.DateSelectionModel;
import com.quasavik.component.date.swing.DateRenderer;
import com.quasavik.component.date.swing.JMonth;
import com.quasavik.component.date.swing.MonthModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

/**
 * The 6 x 7 grid of days of a JMonth. Each day is painted by the month's date
 * renderer; a click on a day selects it and posts the month's action event.
 */
class MonthTable extends JTable {

    private final JMonth month;

    public MonthTable(JMonth month) {
        super(new CalendarTableModel(month));
        this.month = month;
        setFocusable(false);
        setRowSelectionAllowed(false);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setIntercellSpacing(new Dimension(0, 0));
        getTableHeader().setReorderingAllowed(false);
        getTableHeader().setResizingAllowed(false);
        ((JLabel) getTableHeader().getDefaultRenderer()).setHorizontalAlignment(JLabel.CENTER);
        // Every column reports String, so this one renderer paints all the days.
        setDefaultRenderer(String.class, new TableCellRenderer() {
            private final JLabel empty = new JLabel();

            public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                Date date = (Date) value;
                MonthModel model = MonthTable.this.month.getMonthModel();
                boolean next = model.isTrailingNext(date);
                boolean previous = model.isTrailingPrevious(date);
                DateRenderer renderer = MonthTable.this.month.getDateRenderer();
                // Hidden trailing days and a missing renderer leave the cell empty.
                if (renderer == null
                        || (next && !MonthTable.this.month.isTrailingNextEnabled())
                        || (previous && !MonthTable.this.month.isTrailingPreviousEnabled())) {
                    return empty;
                }
                return renderer.getDateRendererComponent(MonthTable.this.month, date,
                        MonthTable.this.month.getDateSelectionModel().isSelected(date),
                        model.isToday(date), next || previous);
            }
        });
        addMouseListener(new MouseAdapter() {
            public final void mouseClicked(MouseEvent e) {
                int row = rowAtPoint(e.getPoint());
                int column = columnAtPoint(e.getPoint());
                if (row != -1 && column != -1 && MonthTable.this.month.isEnabled()) {
                    selectDate((Date) getValueAt(row, column));
                }
            }
        });
    }

    /**
     * Selects a clicked day, or deselects a selected one when toggling is on. A
     * trailing day also turns the month to its own month.
     */
    private void selectDate(Date date) {
        MonthModel model = month.getMonthModel();
        boolean next = model.isTrailingNext(date);
        boolean previous = model.isTrailingPrevious(date);
        if ((next && !month.isTrailingNextEnabled()) || (previous && !month.isTrailingPreviousEnabled())) {
            return;
        }
        DateSelectionModel selectionModel = month.getDateSelectionModel();
        if (!selectionModel.isDateSelectable(date)) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        if (month.isToggleDateSelectionEnabled() && selectionModel.isSelected(date)) {
            selectionModel.removeAllDates();
        } else {
            selectionModel.setDateSelectionIterval(date, date);
        }
        if (next || previous) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            model.setMonth(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
        }
        month.requestFocus();
        month.postActionEvent();
    }

    /** Shows or hides the day names above the grid. */
    public final void updateColumnHeader(boolean visible) {
        getTableHeader().setPreferredSize(visible ? null : new Dimension(0, 0));
        getTableHeader().revalidate();
    }

    /** Rows are sized from the font. */
    public final void setFont(Font font) {
        super.setFont(font);
        if (font != null) {
            setRowHeight(getFontMetrics(font).getHeight() + 4);
        }
    }

    /** Columns are as wide as two digits or the widest day name, with some space around. */
    public final Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont());
        int width = fm.stringWidth("00"); //$NON-NLS-1$
        for (int i = 0; i < getColumnCount(); i++) {
            width = Math.max(width, fm.stringWidth(getColumnName(i)));
        }
        return new Dimension(7 * (width + 12), 6 * getRowHeight());
    }

    public final Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    /** The grid fills the scroll pane: rows share its height. */
    public final boolean getScrollableTracksViewportHeight() {
        return true;
    }

    public final void doLayout() {
        super.doLayout();
        int rowHeight = Math.max(getHeight() / 6, getFontMetrics(getFont()).getHeight());
        if (rowHeight != getRowHeight()) {
            setRowHeight(rowHeight);
        }
    }
}
