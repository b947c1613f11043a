package com.quasavik.component.date.swing.plaf.basic;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.plaf.ComponentUI;

/**
 * Basic UI for JDateField.
 * <p/>
 * The layout stretches a single child component over the date field,
 * inside the date field's insets.
 */
public class BasicDateFieldUI extends AbstractDateFieldUI {

    /**
     * Focus listener that is added to JDateField and forwards to textField.
     */
    private FocusListener focusListener;


    /**
     * Create an instance of ComponentUI.
     *
     * @param c the date field component.
     * @return a BasicDateFieldUI object.
     */
    public static ComponentUI createUI(JComponent c) {
        return new BasicDateFieldUI();
    }


    /**
     * Creates a layout manager that stretches the component added with an
     * empty constraint over the date field, inside its insets.
     *
     * @return a layout manager.
     */
    @Override
    protected LayoutManager createLayout() {
        // Tracks only the child added with an empty constraint string. Preferred and minimum size
        // are that child's preferred size plus the insets, e.g. a 100x20 child with insets of 2 on
        // every side gives 104x24.
        return new LayoutManager() {
            private Component component;

            public final void addLayoutComponent(String s, Component c) {
                // The constraint must not be null, since equals is called on it. Children added
                // under any other name are not tracked.
                if (s.equals("")) {
                    component = c;
                }
            }

            public final void removeLayoutComponent(Component c) {
                // Clears the tracked child whichever component is passed.
                component = null;
            }

            public final Dimension preferredLayoutSize(Container c) {
                Insets in = c.getInsets();
                // Requires a child added under the empty constraint; otherwise component is null
                // here.
                Dimension d = component.getPreferredSize();
                // Works on a copy so that adding the insets does not change the child's own
                // preferred size object.
                d = new Dimension(d.width, d.height);
                d.width += in.left + in.right;
                d.height += in.top + in.bottom;
                return d;
            }

            public final Dimension minimumLayoutSize(Container c) {
                return preferredLayoutSize(c);
            }

            public final void layoutContainer(Container c) {
                Dimension d = c.getSize();
                Insets in = c.getInsets();
                // Fills the container inside its insets, e.g. size 120x30 with insets of 2 gives
                // bounds (2, 2, 116, 26).
                component.setBounds(in.left, in.top, d.width - in.right - in.left, d.height - in.bottom - in.top);
            }
        };
    }

    /**
     * Create a textField subcomponent.
     *
     * @return a new instance of subcomponent.
     */
    @Override
    protected JTextField createTextField() {
        return new JTextField();
    }

    /**
     * Create all subcomponents.
     */
    @Override
    protected void installComponents() {
        super.installComponents();
        // The synchronizer links the text field and the date field; it is not kept in a field
        // here.
        new DateFieldSynchronizer(textField, dateField);
    }

    /**
     * Detach all subcomponents from the date field that were
     * being used previously.
     */
    @Override
    protected void uninstallComponents() {
        super.uninstallComponents();
    }

    @Override
    protected void installListeners() {
        super.installListeners();
        // Holds the focus listener so uninstallListeners can remove the same instance.
        focusListener = createPropertyChangeListener();

        if (focusListener != null) {
            dateField.addFocusListener(focusListener);
        }
    }

    @Override
    protected void uninstallListeners() {
        super.uninstallListeners();
        if (focusListener != null) {
            dateField.removeFocusListener(focusListener);
        }
    }

    private FocusListener createPropertyChangeListener() {
        return new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                // Focus that reaches the date field is passed on to the inner text field, so
                // typing goes into the text field.
                textField.requestFocus();
            }
        };
    }

    @Override
    protected void updateEnabled() {
        setChildrenEnabled(dateField, dateField.isEnabled());
    }

    private void setChildrenEnabled(Container container, boolean enabled) {
        // iterate for each subcomponents
        for (int i = container.getComponentCount() - 1; i >= 0; i--) {
            Component c = container.getComponent(i);
            c.setEnabled(enabled);
            
            // call recursively 
            if (c instanceof Container){
                setChildrenEnabled((Container) c, enabled);
                
            }
        }
    }

    @Override
    protected void updateFont() {
        textField.setFont(dateField.getFont());
    }

    @Override
    protected void updateForeground() {
        textField.setForeground(dateField.getForeground());
    }

    @Override
    protected void updateBackground() {
        textField.setBackground(dateField.getBackground());
    }

    @Override
    protected void updateToolTipText() {
        textField.setToolTipText(dateField.getToolTipText());
    }

}
