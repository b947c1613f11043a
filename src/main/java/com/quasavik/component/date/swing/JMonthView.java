package com.quasavik.component.date.swing;

import javax.swing.UIManager;

/**
 * A <code>JMonthView</code> allows choosing a date with mouse like 
 * <code>JMonth</code> and lays months out in a grid of rows and columns.
 * Its default constructor creates a single month view.
 * <p>
 * Following example creates a month view, sets its font and adds it to
 * a <code>JPanel</code>.
 * <pre>
 * // create a calendar
 * JMonthView mv = new JMonthView();
 * mv.setFont(new Font("Arial", 0, 14));
 * 
 * // add calendar to a panel
 * JPanel p = new JPanel();
 * p.add(mv);
 * </pre>
 * It is capable to render a month view like the following.
 * <pre>
 *            January 2006
 * Wk   M    T    W    Th   F    S    Su
 * 1    2    3    4    5    6    7    8      
 * 2    9    10   11   12   13   14   15  
 * 3    16   17   18   19   20   21   22     
 * 4    23   24   25   26   27   28   29   
 * 5    30   31   1    2    3    4    5     
 * </pre>
 * 
 * @see JMonth
 */
public class JMonthView extends JMonth {
    
    /** The number of columns in the JMonthView's grid. */
    protected int columns;

    /** The number of rows in the JMonthView's grid.*/
    protected int rows;

    /** The cursor keys scrolling value increment. */
    protected int scrollingDelta;

    /** Whether the "none" button is displayed. */
    protected boolean noneButtonVisible;

    /** <code>true</code> if today string is displayed; otherwise <code>false</code>. */
    protected boolean displayToday;

    /** <code>true</code> if status bar is displayed; otherwise <code>false</code>. */
    protected boolean statusVisible;

    /**
     * Constructs a <code>JMonthView</code>.
     */
    public JMonthView() {
        // The JMonth constructor, including updateUI, has already run before these defaults are
        // set. They give a single month in a 1 by 1 grid that scrolls by 1, and each setter fires
        // a property change.
        setNoneButtonVisible(true);
        setDisplayToday(true);
        setStatusVisible(true);
        setRows(1);
        setColumns(1);
        setScrollingDelta(1);
    }

    /** 
     * @return the columns 
     */
    public int getColumns() {
        return this.columns;
    }

    /**
     * @param columns The columns to set.
     */
    public void setColumns(final int columns) throws IllegalArgumentException {
        // Zero or negative counts are rejected before the field changes, so after construction the
        // grid keeps at least one column.
        if (columns < 1) {
            throw new IllegalArgumentException("The number of columns must be at least 1."); //$NON-NLS-1$
        }
        int oldValue = this.columns;
        this.columns = columns;
        firePropertyChange("columns", oldValue, this.columns); //$NON-NLS-1$
    }

    /**
     * @return the rows
     */
    public int getRows() {
        return this.rows;
    }

    /**
     * @param rows The rows to set.
     */
    public void setRows(final int rows) throws IllegalArgumentException {
        // Same rule as for columns: at least one row, checked before the field changes.
        if (rows < 1) {
            throw new IllegalArgumentException("The number of rows must be at least 1."); //$NON-NLS-1$
        }
        int oldValue = this.rows;
        this.rows = rows;
        firePropertyChange("rows", oldValue, this.rows); //$NON-NLS-1$
    }

    /**
     * @return Returns the scrollingDelta.
     */
    public int getScrollingDelta() {
        return this.scrollingDelta;
    }

    /**
     * @param scrollingDelta The scrollingDelta to set.
     */
    public void setScrollingDelta(int scrollingDelta) {
        // No range check: zero or negative values are stored as given.
        int oldValue = this.scrollingDelta;
        this.scrollingDelta = scrollingDelta;
        firePropertyChange("scrollingDelta", oldValue, this.scrollingDelta); //$NON-NLS-1$
    }

    /**
     * @return Returns the displayToday.
     */
    public boolean isDisplayToday() {
        return this.displayToday;
    }

    /**
     * @param displayToday The displayToday to set.
     */
    public void setDisplayToday(boolean displayToday) {
        boolean oldValue = this.displayToday;
        this.displayToday = displayToday;
        firePropertyChange("displayToday", oldValue, displayToday); //$NON-NLS-1$
    }

    /**
     * @param noneButtonVisible The noneButtonVisible to set.
     */
    public void setNoneButtonVisible(boolean noneButtonVisible) {
        boolean oldValue = this.noneButtonVisible;
        this.noneButtonVisible = noneButtonVisible;
        firePropertyChange("noneButtonVisible", oldValue, noneButtonVisible); //$NON-NLS-1$
    }

    /**
     * @return Returns the noneButtonVisible.
     */
    public boolean isNoneButtonVisible() {
        return this.noneButtonVisible;
    }
    
    /**
     * @return Returns the statusVisible.
     */
    public boolean isStatusVisible() {
        return this.statusVisible;
    }

    /**
     * @param statusVisible The statusVisible to set.
     */
    public void setStatusVisible(boolean statusVisible) {
        boolean oldValue = this.statusVisible;
        this.statusVisible = statusVisible;
        firePropertyChange("statusVisible", oldValue, this.statusVisible); //$NON-NLS-1$
    }

    /**
     * Gets the UIDefaults key used to look up the name of the swing.plaf.ComponentUI
     * class that defines the look and feel for this component.
     * 
     * @return "MonthViewUI", the constant value is used
     * @see UIManager#getUI(JComponent)
     */
    public String getUIClassID() {
        // Overrides the JMonth key, so the view gets its own delegate rather than the single month
        // UI.
        return "MonthViewUI"; //$NON-NLS-1$
    }
    
    static Class monthViewUiClass;

    static {
        // Registered only if absent, as MonthUI is in JMonth. JMonth's static block has already
        // run, since a superclass is initialized before its subclass.
        if (UIManager.get("MonthViewUI") == null) {
            UIManager.put("MonthViewUI", (monthViewUiClass == null ? (monthViewUiClass = classForName("com.quasavik.component.date.swing.plaf.basic.DefaultMonthViewUI")) : monthViewUiClass).getName());
        }
    }

    /**
     * A separate copy because the JMonth helper is private. It also turns ClassNotFoundException
     * into NoClassDefFoundError.
     */
    private static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
