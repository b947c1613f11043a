package com.quasavik.component.util.swing;

import java.util.Hashtable;

import javax.swing.JComboBox;
import javax.swing.UIManager;
import javax.swing.plaf.ComboBoxUI;

/**
 * A combo box whose UI delegate can be replaced per look and feel: a ComboBoxUI
 * class registered under the ID of a look and feel is used instead of that look
 * and feel's own combo box UI.
 */
public class JComboBoxExt extends JComboBox {

    /** ComboBoxUI classes by look and feel ID. */
    private static final Hashtable comboBoxUIs = new Hashtable();

    /**
     * Registers a ComboBoxUI class for the look and feel with the given ID
     * (as returned by LookAndFeel.getID()).
     */
    public static void addComboBoxUI(String key, Class uiClass) {
        comboBoxUIs.put(key, uiClass);
    }

    /** Removes the ComboBoxUI class registered under the given key. */
    public static void removeComboBoxUI(String key) {
        comboBoxUIs.remove(key);
    }

    /**
     * Installs the UI registered for the current look and feel, or that look and
     * feel's own combo box UI when none is registered or it cannot be created.
     */
    public void updateUI() {
        Class uiClass = (Class) comboBoxUIs.get(UIManager.getLookAndFeel().getID());
        if (uiClass != null) {
            try {
                setUI((ComboBoxUI) uiClass.getDeclaredConstructor().newInstance());
                return;
            } catch (Exception e) {
                // fall back to the look and feel's delegate
            }
        }
        super.updateUI();
    }
}
