/*
 * Abstract Swing UI delegate for JDatePicker that shows the date in a JComboBoxExt whose popup
 * holds a JMonthView. installUI registers UIManager defaults, copies them onto the picker where
 * the application set nothing, builds the month view and combo box, pushes every picker property
 * into them through abstract update methods, attaches a property listener and forwards the combo
 * box's key bindings to the month view. The listener maps each picker property name to the
 * matching update method, so a subclass only has to implement the copying. The keyboard step reads
 * comboBox and monthView, so it must follow installComponents. Popup visibility is delegated to
 * the combo box.
 */
package com.quasavik.component.date.swing.plaf.basic;

import com.quasavik.component.date.swing.DateRenderer;
import com.quasavik.component.date.swing.DefaultDateRenderer;
import com.quasavik.component.date.swing.JDatePicker;
import com.quasavik.component.date.swing.JMonthView;
import com.quasavik.component.date.swing.plaf.DateUI;
import com.quasavik.component.util.swing.JComboBoxExt;

import java.awt.Color;
import java.awt.Font;
import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.UIResource;

/**
 * Basic UI for {@link JDatePicker}
 */
public abstract class AbstractDatePickerUI extends DateUI {

    /**
     * Component this UI is installed on; set by installUI and cleared by uninstallComponents.
     */
    protected JDatePicker datePicker;

    /**
     * Visible part of the picker; it is the only child added to datePicker.
     */
    protected JComboBoxExt comboBox;

    /**
     * Calendar shown in the popup; ComboBoxActionForwarder reads it directly to reset its
     * selection.
     */
    protected JMonthView monthView;

    private PropertyChangeListener propertyChangeListener;

    /**
     * {@inheritDoc}
     */
    protected Object[] createDefaults() {
        // Key and value pairs for UIManager; colors are derived from the current look-and-feel
        // entries and wrapped as UIResource, and the renderer is wrapped so installDefaults treats
        // it as replaceable.
        final Object[] defaults = {
            "DatePicker.font", new FontUIResource("Dialog", Font.PLAIN, 12),
            "DatePicker.calendarTitleBackground", new ColorUIResource(UIManager.getColor("activeCaption")),
            "DatePicker.calendarTitleForeground", new ColorUIResource(UIManager.getColor("activeCaptionText")),
            "DatePicker.foreground", new ColorUIResource(UIManager.getColor("ComboBox.foreground")),
            "DatePicker.background", new ColorUIResource(UIManager.getColor("ComboBox.background")),
            "DatePicker.calendarTrailingForeground", new ColorUIResource(UIManager.getColor("controlShadow")),
            "DatePicker.calendarBackground", new ColorUIResource(UIManager.getColor("window")),
            "DatePicker.calendarDateRenderer", new DateRendererUIResource(new DefaultDateRenderer()),
        };
        return defaults;
    }

    protected void initializeDefaults() {
        final Object[] defaults = createDefaults();
        // Steps two entries at a time, so the array must have an even length; an odd length would
        // read past the end at i + 1.
        for (int i = 0, max = defaults.length; i < max; i += 2) {
            final Object key = defaults[i];
            final Object value = defaults[i + 1];
            // Each install writes the entries again, overwriting any existing UIManager values
            // under these keys.
            UIManager.put(key, value);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void installUI(JComponent c) {
        datePicker = (JDatePicker)c;
        installDefaults();
        installComponents();
        installListeners();
        // Keyboard actions come after installComponents because they copy bindings from comboBox
        // onto monthView, both created there.
        installKeyboardActions();
    }

    /**
     * {@inheritDoc}
     */
    protected void installDefaults() {
        initializeDefaults();
        Font font = datePicker.getFont();
        // Each property is replaced only when it is null or a UIResource, so values set by the
        // application survive a look-and-feel change.
        if (font == null || font instanceof UIResource) {
            datePicker.setFont(UIManager.getFont("DatePicker.font"));
        }
        Color calendarTitleBackground = datePicker.getCalendarTitleBackground();
        if (calendarTitleBackground == null || calendarTitleBackground instanceof UIResource) {
            datePicker.setCalendarTitleBackground(UIManager.getColor("DatePicker.calendarTitleBackground"));
        }
        Color calendarTitleForeground = datePicker.getCalendarTitleForeground();
        if (calendarTitleForeground == null || calendarTitleForeground instanceof UIResource) {
            datePicker.setCalendarTitleForeground(UIManager.getColor("DatePicker.calendarTitleForeground"));
        }
        Color foreground = datePicker.getForeground();
        if (foreground == null || foreground instanceof UIResource) {
            datePicker.setForeground(UIManager.getColor("DatePicker.foreground"));
        }
        Color background = datePicker.getBackground();
        if (background == null || background instanceof UIResource) {
            datePicker.setBackground(UIManager.getColor("DatePicker.background"));
        }
        Color calendarTrailingForeground = datePicker.getCalendarTrailingForeground();
        if (calendarTrailingForeground == null || calendarTrailingForeground instanceof UIResource) {
            datePicker.setCalendarTrailingForeground(UIManager.getColor("DatePicker.calendarTrailingForeground"));
        }
        Color calendarBackground = datePicker.getCalendarBackground();
        if (calendarBackground == null || calendarBackground instanceof UIResource) {
            datePicker.setCalendarBackground(UIManager.getColor("DatePicker.calendarBackground"));
        }
        DateRenderer dateRenderer = datePicker.getCalendarDateRenderer();
        if (dateRenderer == null || dateRenderer instanceof UIResource) {
            // The cast requires whatever is stored under this key to be a DateRenderer;
            // createDefaults stores a DateRendererUIResource.
            datePicker.setCalendarDateRenderer((DateRenderer)UIManager.get("DatePicker.calendarDateRenderer"));
        }
    }

    /**
     * {@inheritDoc}
     */
    protected void installComponents() {
        // The month view is created first, so it already exists when createComboBox runs.
        monthView = createMonthView();
        comboBox = createComboBox();
        datePicker.setLayout(createLayout());
        // Uses add(String, Component), giving the combo box the name "" under the layout set just
        // before.
        datePicker.add("", comboBox);
        // Copies every picker property into the new components once, since the listener that would
        // do this is not attached yet.
        updateFont();
        updateCalendarRenderer();
        updateCalendarBackground();
        updateCalendarForeground();
        updateCalendarTitleBackground();
        updateCalendarTitleForeground();
        updateCalendarTrailingForeground();
        updateCalendarTrailingNextEnabled();
        updateCalendarTrailingPreviousEnabled();
        updateCalendarDisplayToday();
        updateCalendarWeekNumbersVisible();
        updateDateSelectionModel();
        updateEnabled();
        updateLocale();
        updateEditable();
        updateCalendarVisible();
        updateDateFormat();
        updateToolTipText();
        updateBackground();
        updateForeground();
        updateTimeZone();
        updateCalendarDowFirst();
    }

    /**
     * @return new layout manager
     */
    protected abstract LayoutManager createLayout();

    /**
     * @return new month view
     */
    protected abstract JMonthView createMonthView();

    /**
     * @return new combo box
     */
    protected abstract JComboBoxExt createComboBox();

    /**
     * {@inheritDoc}
     */
    protected void installListeners() {
        propertyChangeListener = createPropertyChangeListener();
        if (propertyChangeListener != null) {
            datePicker.addPropertyChangeListener(propertyChangeListener);
        }
    }

    /**
     * @return new property change listener
     */
    protected PropertyChangeListener createPropertyChangeListener() {
        // Maps each picker property name to the update method for that property; unknown names are
        // ignored and the tool tip name is matched as "ToolTipText".
        return new PropertyChangeListener() {
            public final void propertyChange(PropertyChangeEvent e) {
                final String name = e.getPropertyName();
                if (name.equals("font")) {
                    updateFont();
                } else if (name.equals("ToolTipText")) {
                    updateToolTipText();
                } else if (name.equals("background")) {
                    updateBackground();
                } else if (name.equals("JDatePicker.backgroundOnEditable")) {
                    updateBackground();
                } else if (name.equals("foreground")) {
                    updateForeground();
                } else if (name.equals("calendarDateRenderer")) {
                    updateCalendarRenderer();
                } else if (name.equals("calendarBackground")) {
                    updateCalendarBackground();
                } else if (name.equals("calendarForeground")) {
                    updateCalendarForeground();
                } else if (name.equals("calendarTitleBackground")) {
                    updateCalendarTitleBackground();
                } else if (name.equals("calendarTitleForeground")) {
                    updateCalendarTitleForeground();
                } else if (name.equals("calendarTrailingForeground")) {
                    updateCalendarTrailingForeground();
                } else if (name.equals("calendarTrailingNextEnabled")) {
                    updateCalendarTrailingNextEnabled();
                } else if (name.equals("calendarTrailingPreviousEnabled")) {
                    updateCalendarTrailingPreviousEnabled();
                } else if (name.equals("calendarDisplayToday")) {
                    updateCalendarDisplayToday();
                } else if (name.equals("calendarWeekNumbersVisible")) {
                    updateCalendarWeekNumbersVisible();
                } else if (name.equals("calendarDowFirst")) {
                    updateCalendarDowFirst();
                } else if (name.equals("calendarVisible")) {
                    updateCalendarVisible();
                } else if (name.equals("dateSelectionModel")) {
                    updateDateSelectionModel();
                } else if (name.equals("enabled")) {
                    updateEnabled();
                } else if (name.equals("locale")) {
                    // The formatted text depends on the locale, so the date format is refreshed
                    // and the combo box repainted along with the locale.
                    updateLocale();
                    updateDateFormat();
                    comboBox.repaint();
                } else if (name.equals("editable")) {
                    updateEditable();
                } else if (name.equals("dateFormat") || name.equals("customDateFormat")) {
                    updateDateFormat();
                    comboBox.repaint();
                } else if (name.equals("timeZone")) {
                    updateTimeZone();
                } else if (name.equals("emptySelectionText")) {
                    // Only a repaint is needed because this text is not copied into any child.
                    comboBox.repaint();
                }
            }
        };
    }

    /**
     * Installs keyboard mappings from combo box onto month view
     */
    protected void installKeyboardActions() {
        // Bindings are read from the combo box's ancestor-of-focused map and added to the month
        // view's focused map, so they work while the month view has focus.
        InputMap iMap = comboBox.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        KeyStroke keys[] = iMap.allKeys();
        if (keys != null) {
            for (int i=0; i<keys.length; i++) {
                // A key is copied only when the month view has no binding for it, so the month
                // view's own bindings take precedence.
                if (monthView.getInputMap(JComponent.WHEN_FOCUSED).get(keys[i]) == null) {
                    monthView.getInputMap(JComponent.WHEN_FOCUSED).put(keys[i], iMap.get(keys[i]));
                }
            }
        }
        ActionMap aMap = comboBox.getActionMap();
        Object aKeys[] = aMap.allKeys();
        if (aKeys != null) {
            for (int i=0; i<aKeys.length; i++) {
                // Every combo box action key gets a forwarder, replacing any month view action
                // under the same key; for example, a keystroke the combo box binds to "hidePopup"
                // now runs that combo box action even while the month view has focus.
                monthView.getActionMap().put(aKeys[i], new ComboBoxActionForwarder(this, comboBox, aKeys[i]));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void uninstallUI(JComponent c) {
        uninstallListeners();
        uninstallDefaults();
        uninstallKeyboardActions();
        uninstallComponents();
    }

    /**
     * {@inheritDoc}
     */
    protected void uninstallDefaults() {
        LookAndFeel.uninstallBorder(datePicker);
    }

    /**
     * {@inheritDoc}
     */
    protected void uninstallComponents() {
        datePicker.removeAll();
        datePicker.setLayout(null);
        datePicker = null;
        comboBox = null;
        monthView = null;
    }

    /**
     * {@inheritDoc}
     */
    protected void uninstallKeyboardActions() {
        SwingUtilities.replaceUIInputMap(datePicker, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, null);
        SwingUtilities.replaceUIActionMap(datePicker, null);
    }

    /**
     * {@inheritDoc}
     */
    protected void uninstallListeners() {
        if (propertyChangeListener != null) {
            datePicker.removePropertyChangeListener(propertyChangeListener);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setPopupVisible(JDatePicker c, boolean v) {
        // The picker argument is not used; the state always lives in this UI's combo box.
        comboBox.setPopupVisible(v);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isPopupVisible(JDatePicker c) {
        return comboBox.isPopupVisible();
    }

    protected abstract void updateEnabled();
    protected abstract void updateFont();
    protected abstract void updateCalendarRenderer();
    protected abstract void updateCalendarBackground();
    protected abstract void updateCalendarForeground();
    protected abstract void updateCalendarTitleBackground();
    protected abstract void updateCalendarTitleForeground();
    protected abstract void updateCalendarTrailingForeground();
    protected abstract void updateCalendarTrailingNextEnabled();
    protected abstract void updateCalendarTrailingPreviousEnabled();
    protected abstract void updateCalendarDisplayToday();
    protected abstract void updateCalendarVisible();
    protected abstract void updateCalendarWeekNumbersVisible();
    protected abstract void updateDateSelectionModel();
    protected abstract void updateLocale();
    protected abstract void updateEditable();
    protected abstract void updateTimeZone();
    protected abstract void updateToolTipText();
    protected abstract void updateForeground();
    protected abstract void updateBackground();
    protected abstract void updateDateFormat();
    protected abstract void updateCalendarDowFirst();

    /**
     * Registers the specified date combo box UI class under the specified key.
     */
    public static void registerDateComboBoxUI(String key, Class uiClass) {
        // Delegates to the JComboBoxExt registry so date pickers can choose a combo box UI by key.
        JComboBoxExt.addComboBoxUI(key, uiClass);
    }

    /**
     * Removes a date combo box UI previously registered with
     * <code>registerDateComboBoxUI</code> under the specified key.
     */
    public static void unregisterDateComboBoxUI(String key) {
        JComboBoxExt.removeComboBoxUI(key);
    }
}
