package com.quasavik.component.date.swing.plaf.basic;

import com.quasavik.component.date.DateSelectionModel;
import com.quasavik.component.date.event.DateSelectionAdapter;
import com.quasavik.component.date.event.DateSelectionEvent;
import com.quasavik.component.date.event.DateSelectionListener;
import com.quasavik.component.date.swing.JMonth;
import com.quasavik.component.date.swing.event.MonthModelAdapter;
import com.quasavik.component.date.swing.event.MonthModelEvent;
import com.quasavik.component.date.swing.event.MonthModelListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;

/**
 * Basic UI for JMonth component.
 */
public class BasicMonthUI extends AbstractMonthUI {

    /**
     * Left/top labels in the date header.
     */
    protected JComponent titleMonth;

    /**
     * Right/bottom labels in the date header.
     */
    protected JComponent titleYear;
    
    // Subcomponents
    private JScrollPane scrollPane;
    private MonthTable dayTable;
    private WeekNumberList weekNumberList;

    // Listeners
    private DateSelectionListener dateSelectionListener;
    private MonthModelListener monthModelListener;
    private ComponentListener componentListener;
    private MonthModelListener titleListener;
    private MouseListener titleMouseListener;

    /**
     * Creates a UI instance for a JMonth.
     *
     * @param c the month component.
     * @return new instance of BasicMonthUI.
     */
    public static ComponentUI createUI(JComponent c) {
        return new BasicMonthUI();
    }

    /**
     * Create header component for the date picker.
     * The header component is a panel that includes left/top
     * month component and right/bottom year. See
     * {@link #createTitleMonth}
     * and
     * {@link #createTitleYear()}. Each value can
     * be null and will be ignored.
     *
     * @return new instance of header component.
     */
    protected JComponent createTitle() {
        // The month and year components are optional. Glue is added on both sides, and TitleLayout
        // places each child by its name, so the order of the add calls does not decide the
        // position.
        JPanel title = new JPanel();
        title.setOpaque(true);
        titleMonth = createTitleMonth();
        titleYear = createTitleYear();
        title.setLayout(createTitleLayout());
        if (titleMonth != null) {
            title.add(titleMonth, "TitleMonth");
        }
        if (titleYear != null) {
            title.add(titleYear, "TitleYear");
        }
        title.add(Box.createHorizontalGlue(), "TitleLeft");
        title.add(Box.createHorizontalGlue(), "TitleRight");
        return title;
    }

    /**
     * Get layout for the header component.
     *
     * @return new layout for the header component.
     * @see #createTitle()
     */
    protected LayoutManager createTitleLayout() {
        return new TitleLayout();
    }

    /**
     * Create right/bottom title component, responsible for printing
     * year. Default implementation returns null.
     *
     * @return the year title component, or null.
     */
    protected JComponent createTitleYear() {
        return null;

    }

    /**
     * Create left/top title component, responsible for printing
     * month name. Default implementation returns null.
     *
     * @return the month title component, or null.
     */
    protected JComponent createTitleMonth() {
        return null;
    }

    /**
     * Creates body of the month UI.
     *
     * @return new instance of component for the body panel.
     */
    @Override
    protected JComponent createBody() {
        // Both must exist before createPropertyChangeListener runs below, because it sets their
        // fonts.
        dayTable = new MonthTable(month);
        weekNumberList = new WeekNumberList(month);

        scrollPane = new JScrollPane(dayTable) {
            @Override
            protected JViewport createViewport() {
                return new JViewport() {
                    @Override
                    protected void paintComponent(Graphics g) {
                        super.paintComponent(g);
                        Color color = g.getColor();
                        Font font = g.getFont();
                        // the color and font are set and then restored without drawing anything
                        g.setColor(month.getForeground());
                        g.setFont(month.getFont().deriveFont(Font.BOLD));

                        g.setFont(font);
                        g.setColor(color);

                    }
                };
            }
        };

        scrollPane.setAutoscrolls(false);
        scrollPane.setOpaque(true);

        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());

        // Scroll bars are never shown; the scroll pane is used for its column and row headers.
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);


        // Only the state at creation is applied here; later changes go through
        // updateWeekNumbersVisible.
        if (month.isWeekNumbersVisible()) {
            scrollPane.setRowHeaderView(weekNumberList);
            // A transparent row header lets the background behind it show through.
            scrollPane.getRowHeader().setOpaque(false);
        }

        // Every later font change on the scroll pane is passed on to the table, its header and the
        // week list. The direct call below applies the initial font.
        scrollPane.addPropertyChangeListener("font", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                createPropertyChangeListener();
            }
        });
        createPropertyChangeListener();

        return scrollPane;
    }

    /**
     * Applies the font of the scroll pane to the day table, its header
     * and the week number list.
     */
    private void createPropertyChangeListener() {
        Font font = scrollPane.getFont();
        // The look and feel replaces only UIResource values when it installs defaults, so passing
        // on a plain font keeps the children's fonts as set here.
        if (font instanceof UIResource) {
            // Deriving the font turns a UI resource font into a plain font
            // with the same style.
            font = font.deriveFont(font.getStyle());
        }
        dayTable.setFont(font);
        dayTable.getTableHeader().setFont(font);
        weekNumberList.setFont(font);
    }


    /**
     * Install all necessary listeners on the JMonth component.
     *
     */
    @Override
    protected void installListeners() {
        super.installListeners();

        // install month model listener to update the title
        titleListener = createActionMap();
        if (titleListener != null) {
            month.addMonthModelListener(titleListener);
        }

        dateSelectionListener = createDateSelectionListener();
        if (dateSelectionListener != null) {
            month.addDateSelectionListener(dateSelectionListener);
        }
        monthModelListener = createMonthModelListener();
        if (monthModelListener != null) {
            month.addMonthModelListener(monthModelListener);
        }
        // install component listener to update the row height of the week number list
        if (dayTable != null) {
            componentListener = createComponentListener();
            if (componentListener != null) {
                dayTable.addComponentListener(componentListener);
            }
        }

        // request focus for the month on a click on the title
        if (title != null) {
            titleMouseListener = createTitleMouseListener();
            if (titleMouseListener != null) {
                title.addMouseListener(titleMouseListener);
            }
        }
    }

    /**
     * Returns a month model listener that calls updateTitle when the month or the month names
     * change.
     */
    private MonthModelListener createActionMap() {
        return new MonthModelAdapter() {

            public void monthChanged(MonthModelEvent e) {
                updateTitle();
            }

            public void monthNamesChanged(MonthModelEvent e) {
                updateTitle();
            }

        };

    }

    private MouseListener createTitleMouseListener() {
        return new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                month.requestFocus();

            }
        };

    }


    /**
     * Every selection-related change only repaints the day table.
     */
    private DateSelectionListener createDateSelectionListener() {
        return new DateSelectionAdapter() {
            @Override
            public void dateSelectionChanged(DateSelectionEvent e) {
                dayTable.repaint();
            }
            public void selectionModeChanged(DateSelectionEvent e) {
                dayTable.repaint();
            }

            public void disabledDatesChanged(DateSelectionEvent e) {
                dayTable.repaint();
            }

            public void emptySelectionAllowedChanged(DateSelectionEvent e) {
                dayTable.repaint();
            }
            
        };
    }

    private MonthModelListener createMonthModelListener() {
        return new MonthModelAdapter() {
            @Override
            public void monthChanged(MonthModelEvent e) {

                month.getMonthModel();
                // Week numbers follow the displayed month and year.
                weekNumberList.refresh(month.getMonth());
                weekNumberList.setYear(month.getYear());
            }

        };
    }

    private ComponentListener createComponentListener() {
        return new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Keeps each week number row as tall as a day table row, so the two stay aligned
                // after every resize.
                weekNumberList.setFixedCellHeight(dayTable.getRowHeight());
            }
        };

    }

    /**
     * Detach all subcomponents from the month panel that were
     * being used previously.
     */
    @Override
    protected void uninstallComponents() {
        // Drops the references to the day table and the week number list.
        super.uninstallComponents();
        dayTable = null;
        weekNumberList = null;
        clearComponent(titleMonth);
        clearComponent(titleYear);
    }


    /**
     * Remove all listeners from the JMonth component.
     *
     */
    @Override
    protected void uninstallListeners() {
        super.uninstallListeners();

        if (titleListener != null) {
            month.removeMonthModelListener(titleListener);
            titleListener = null;
        }

        if (dateSelectionListener != null) {
            month.removeDateSelectionListener(dateSelectionListener);
            dateSelectionListener = null;
        }
        if (monthModelListener != null) {
            month.removeMonthModelListener(monthModelListener);
            monthModelListener = null;
        }


        // The component listener is removed only while dayTable is still set.
        if (componentListener != null && dayTable != null) {
            dayTable.removeComponentListener(componentListener);
            componentListener = null;
        }

        if (titleMouseListener != null && title != null) {
            title.removeMouseListener(titleMouseListener);
            titleMouseListener = null;
        }
    }

    /**
     * Repaint the dayTable panel with or without grid lines.
     */
    @Override
    protected void updateHorizontalLinesVisible() {
        // updateGridBorder draws a border in the grid colour whenever lines run in either
        // direction.
        dayTable.setShowHorizontalLines(month.isHorizontalLinesVisible());
        updateGridBorder();
    }

    /**
     * Repaint the dayTable panel with or without grid lines.
     */
    @Override
    protected void updateVerticalLinesVisible() {
        dayTable.setShowVerticalLines(month.isVerticalLinesVisible());
        updateGridBorder();
    }

    /**
     * Repaint the dayTable panel with or without grid lines.
     */
    @Override
    protected void updateGridColor() {
        Color gridColor = month.getGridColor();
        if (gridColor instanceof UIResource) {
            // new Color(int) ignores the alpha byte, so the copy is opaque, e.g. 0x80FF0000
            // becomes 0xFFFF0000. The copy is not a UIResource, so the look and feel does not
            // replace it.
            gridColor = new Color(gridColor.getRGB());
        }
        dayTable.setGridColor(gridColor);
        updateGridBorder();
    }


    private void updateGridBorder() {
        // Shows a line border when lines run in at least one direction and no border when there
        // are none.
        if (month.isHorizontalLinesVisible() || month.isVerticalLinesVisible()) {
            dayTable.setBorder(new LineBorder(month.getGridColor()));
        } else {
            dayTable.setBorder(null);
        }
    }

    /**
     * Repaint the panel with or without week numbers.
     */
    @Override
    protected void updateWeekNumbersVisible() {
        if (month.isWeekNumbersVisible()) {
            scrollPane.setRowHeaderView(weekNumberList);
        } else {
            // Setting null removes the week number column.
            scrollPane.setRowHeaderView(null);
        }
    }

    /**
     * Repaint the table header with or without names.
     */
    @Override
    protected void updateWeekNamesVisible() {
        dayTable.updateColumnHeader(month.isWeekNamesVisible());
    }

    /**
     * Update title. This method is called after a month changed, or
     * month names changed. Default implementation does nothing.
     */
    protected void updateTitle() {
    }

    @Override
    protected void updateTitleForeground() {
        Color foreground = month.getTitleForeground();
        if (foreground instanceof UIResource) {
            // An opaque, non-UIResource copy, the same as in updateGridColor.
            foreground = new Color(foreground.getRGB());
        }
        if (title != null) {
            title.setForeground(foreground);
        }
        if (titleMonth != null) {
            titleMonth.setForeground(foreground);
        }
        if (titleYear != null) {
            titleYear.setForeground(foreground);
        }
    }

    @Override
     protected void updateTitleBackground() {
        Color background = month.getTitleBackground();
        if (background instanceof UIResource) {
            background = new Color(background.getRGB());
        }

        if (title != null) {
            title.setBackground(background);
        }
        weekNumberList.setForeground(background);
        dayTable.getTableHeader().setForeground(background);
        dayTable.repaint();        
    }

    @Override
    protected void updateLocale() {
        Locale l = month.getLocale();
        updateTitle();
        dayTable.setLocale(l);
    }

    @Override
    protected void updateFont() {
        Font font = month.getFont();
        if (font instanceof UIResource) {
            // Deriving the font turns a UI resource font into a plain font
            // with the same style.
            font = font.deriveFont(font.getStyle());
        }
        // The body gets the plain font, and the title parts get a bold version of it.
        body.setFont(font);
        Font boldFont = font.deriveFont(Font.BOLD);
        if (title != null) {
            title.setFont(boldFont);
        }
        if (titleMonth != null) {
            titleMonth.setFont(boldFont);
        }
        if (titleYear != null) {
            titleYear.setFont(boldFont);
        }

    }

    @Override
    protected void updateMonthModel() {
        updateTitle();
    }


    @Override
    protected void updateMonthBackground() {
        Color background = month.getMonthBackground();
        if (background instanceof UIResource) {
            background = new Color(background.getRGB());
        }
        scrollPane.setBackground(background);
        scrollPane.getViewport().setBackground(background);
        weekNumberList.setBackground(background);
        weekNumberList.repaint();
        dayTable.setBackground(background);
        dayTable.getTableHeader().setBackground(background);
        month.setBackground(background);

    }

    @Override
    protected void updateTrailingForeground() {
        dayTable.repaint();
    }

    @Override
    protected void updateForeground() {
        Color foreground = month.getForeground();
        if (foreground instanceof UIResource) {
            foreground = new Color(foreground.getRGB());
        }

        dayTable.setForeground(foreground);
        dayTable.repaint();
    }

    @Override
    protected void updateEnabled() {
        dayTable.setEnabled(month.isEnabled());
    }

    // =============================================================
    //      INNER CLASSES
    // =============================================================
    /**
     * Layout manager for the <code>JMonth</code> header.
     */
    private class TitleLayout extends GridBagLayout {
        /**
         * Each child must carry one of the four names; a null constraint cannot be matched, since
         * equals is called on it. Columns from left to right are 0 left glue, 1 month, 2 year, 3
         * right glue.
         */
        public final void addLayoutComponent(Component comp, Object constraints) {
            if (constraints.equals("TitleMonth")) {
                // Anchors 13, 17 and 10 are GridBagConstraints.EAST, WEST and CENTER. The glue has
                // weight 2 and the labels weight 1, so extra width is split 2:1:1:2, e.g. 60 spare
                // pixels give 20, 10, 10 and 20.
                super.addLayoutComponent(comp, new GridBagConstraints(1, 0, 1, 1, 1, 0, 13, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 10, 1), 0, 0));
            } else if (constraints.equals("TitleYear")) {
                super.addLayoutComponent(comp, new GridBagConstraints(2, 0, 1, 1, 1, 0, 17, GridBagConstraints.HORIZONTAL, new Insets(5, 1, 10, 5), 0, 0));
            } else if (constraints.equals("TitleLeft")) {
                super.addLayoutComponent(comp, new GridBagConstraints(0, 0, 1, 1, 2, 0, 10, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 10, 0), 0, 0));
            } else if (constraints.equals("TitleRight")) {
                super.addLayoutComponent(comp, new GridBagConstraints(3, 0, 1, 1, 2, 0, 10, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 10, 0), 0, 0));
            }
        }
    }

    /**
     * Returns whether the given month lies within the minimum and maximum
     * dates allowed by the selection model of the month component.
     * The bounds are compared by month only.
     *
     * @param monthModel the month component whose selection model is checked
     * @param month      a month (0 - 11)
     * @param year       a year
     * @return <code>true</code> if the <code>month</code>th month of the <code>year</code>
     *         is within the allowed range, <code>false</code> otherwise.
     */
    static boolean isMonthAllowed(final JMonth monthModel, final int month, final int year) {
        // Both bounds are moved to the first day of their month, so a minimum on the 15th still
        // allows its whole month but not the month before.
        DateSelectionModel selectionModel = monthModel.getDateSelectionModel();
        Date min = truncateToMonth(selectionModel.getMinimumAllowed());
        Date max = truncateToMonth(selectionModel.getMaximumAllowed());
        Calendar calendar = Calendar.getInstance();
        // Clearing zeroes the time fields, which would otherwise keep the current time of day and
        // make the first-of-month comparison with the bounds fail.
        calendar.clear();
        // month is zero-based, as Calendar.MONTH is.
        calendar.set(year, month, 1);
        Date date = calendar.getTime();
        // A null bound means that side has no limit.
        if (min != null && date.before(min)) {
            return false;
        }
        if (max != null && date.after(max)) {
            return false;
        }
        return true;
    }

    private static Date truncateToMonth(Date date) {
        // A missing bound stays null, which isMonthAllowed reads as no limit.
        if (date == null) return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getTime();
    }
}
