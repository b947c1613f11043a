/*
 * Bold, transparent label whose text comes from the monthview resource bundle under
 * "Calendar.noneLabel" when its locale is set.
 */
package com.quasavik.component.date.swing.plaf.basic;

import java.awt.Font;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JLabel;

class NoneLabel extends JLabel {
    private static String bundleName = "com.quasavik.component.date.swing.monthview";

    private ResourceBundle bundle;
    private String text;


    public NoneLabel() {
        setOpaque(false);
        loadText(Locale.getDefault());
    }


    /**
     * Painting reads the text through getText, so the label shows the stored value.
     */
    public final String getText() {
        return text;
    }


    public void setLocale(Locale locale) {
        text = loadText(locale);
    }


    private String loadText(Locale locale) {
        // The bundle is read only while the label has a parent; without one the text is empty.
        if (getParent() != null) {
            bundle = ResourceBundle.getBundle(bundleName, locale);
            return bundle.getString("Calendar.noneLabel");
        } else {
            return "";
        }
    }


    public final void setFont(Font font) {
        super.setFont(font.deriveFont(Font.BOLD));
    }
}
