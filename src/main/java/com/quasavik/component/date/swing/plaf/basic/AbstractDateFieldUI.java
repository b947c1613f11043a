/*
 * Abstract Swing UI delegate for JDateField that puts one text field inside the date field and
 * keeps it in step with the field's font, colors, enabled state and tool tip. installUI runs four
 * steps in a fixed order: register defaults in UIManager, apply them to the field, build the child
 * components, then attach a property listener. Subclasses supply the layout, the text field and
 * the update methods that copy each property from dateField to textField. The update methods run
 * once while the components are built and again whenever the listener sees a matching property
 * change. uninstallUI detaches the listener before it clears the references it relies on.
 */
package com.quasavik.component.date.swing.plaf.basic;

import com.quasavik.component.date.swing.JDateField;
import com.quasavik.component.date.swing.plaf.DateUI;

import java.awt.Color;
import java.awt.Font;
import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.UIResource;

/**
 * Basic UI for {@link JDateField}
 */
public abstract class AbstractDateFieldUI extends DateUI {

    /**
     * Component this UI is installed on; set by installUI and cleared by uninstallComponents.
     */
    protected JDateField dateField;

    /**
     * Child editor created by createTextField; update methods copy dateField's properties onto it.
     */
    protected JTextField textField;

    private PropertyChangeListener propertyChangeListener;

    /**
     * {@inheritDoc}
     */
    protected Object[] createDefaults() {
        // Pairs each UIManager key with its value, keys at even indexes and values at the
        // following odd ones; values are UIResource instances so installDefaults can recognise
        // them as replaceable later.
        final Object[] defaults = {
            "DateField.font", new FontUIResource("Dialog", Font.PLAIN, 12),
            "DateField.foreground", new ColorUIResource(UIManager.getColor("controlText")),
            "DateField.background", new ColorUIResource(UIManager.getColor("window")),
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
        dateField = (JDateField)c;
        // Defaults come first so the update methods called from installComponents copy the
        // installed font and colors, and the listener is added last so building the components
        // fires no update callbacks.
        installDefaults();
        installComponents();
        installListeners();
        installKeyboardActions();
    }

    /**
     * {@inheritDoc}
     */
    protected void installDefaults() {
        initializeDefaults();
        Font font = dateField.getFont();
        // Only a null value or a UIResource is replaced; a font set by the application is kept
        // across look-and-feel changes.
        if (font == null || font instanceof UIResource) {
            dateField.setFont(UIManager.getFont("DateField.font"));
        }
        Color foreground = dateField.getForeground();
        if (foreground == null || foreground instanceof UIResource) {
            dateField.setForeground(UIManager.getColor("DateField.foreground"));
        }
        Color background = dateField.getBackground();
        if (background == null || background instanceof UIResource) {
            dateField.setBackground(UIManager.getColor("DateField.background"));
        }
    }

    /**
     * {@inheritDoc}
     */
    protected void installComponents() {
        // The layout is set before the text field is added, so the "" constraint reaches the new
        // layout manager.
        dateField.setLayout(createLayout());
        textField = createTextField();
        dateField.add(textField, "");
        // Pushes the field's current properties into the new text field, since the listener that
        // would do this is not attached yet.
        updateFont();
        updateForeground();
        updateBackground();
        updateEnabled();
        updateToolTipText();
    }

    protected abstract LayoutManager createLayout();
    protected abstract JTextField createTextField();

    /**
     * {@inheritDoc}
     */
    protected void installListeners() {
        propertyChangeListener = createPropertyChangeListener();
        if (propertyChangeListener != null) {
            dateField.addPropertyChangeListener(propertyChangeListener);
        }
    }

    private PropertyChangeListener createPropertyChangeListener() {
        // Dispatches on the property name; names not listed here are ignored, and the tool tip
        // property is matched as "ToolTipText".
        return new PropertyChangeListener() {
            public final void propertyChange(PropertyChangeEvent e) {
                final String name = e.getPropertyName();
                if (name.equals("font")) {
                    updateFont();
                } else if (name.equals("ToolTipText")) {
                    updateToolTipText();
                } else if (name.equals("enabled")) {
                    updateEnabled();
                } else if (name.equals("foreground")) {
                    updateForeground();
                } else if (name.equals("background")) {
                    updateBackground();
                }
            }
        };
    }

    protected void installKeyboardActions() {
    }

    /**
     * {@inheritDoc}
     */
    public void uninstallUI(JComponent c) {
        uninstallKeyboardActions();
        // Listeners go before the components because uninstallComponents clears dateField, which
        // removePropertyChangeListener needs.
        uninstallListeners();
        uninstallDefaults();
        uninstallComponents();
    }

    protected void uninstallKeyboardActions() {
    }

    /**
     * {@inheritDoc}
     */
    protected void uninstallListeners() {
        if (propertyChangeListener != null) {
            dateField.removePropertyChangeListener(propertyChangeListener);
            // Cleared so a second uninstall does not try to remove it again.
            propertyChangeListener = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    protected void uninstallDefaults() {
        LookAndFeel.uninstallBorder(dateField);
    }

    /**
     * {@inheritDoc}
     */
    protected void uninstallComponents() {
        dateField.removeAll();
        dateField.setLayout(null);
        // References are dropped here, so this must be the last uninstall step.
        dateField = null;
        textField = null;
    }

    protected abstract void updateEnabled();
    protected abstract void updateFont();
    protected abstract void updateForeground();
    protected abstract void updateBackground();
    protected abstract void updateToolTipText();
}
