/*
 * Bold, transparent label that shows today's date through a MessageFormat pattern read from the
 * monthview bundle key "Calendar.todayLabel". setLocale reloads the pattern and then the text.
 * updateText formats the current moment again and repaints, so it must be rerun for the label to
 * move to a new day.
 */
package com.quasavik.component.date.swing.plaf.basic;

import java.awt.Font;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JLabel;

class TodayLabel extends JLabel {
    private ResourceBundle bundle;
    private MessageFormat labelFormat;
    private String text;


    public TodayLabel() {
        setOpaque(false);
        labelFormat = new MessageFormat("");
        setLocale(Locale.getDefault());
    }


    public final String getText() {
        return text;
    }


    public void setLocale(Locale locale) {
        bundle = ResourceBundle.getBundle("com.quasavik.component.date.swing.monthview", locale);
        labelFormat.setLocale(locale);
        labelFormat.applyPattern(bundle.getString("Calendar.todayLabel"));
        updateText();
    }


    public final void updateText() {
        // The current date is the pattern's single argument, {0}.
        text = labelFormat.format(new Object[] {new Date()});
        repaint();
    }


    public final void setFont(Font font) {
        super.setFont(font.deriveFont(Font.BOLD));
    }
}
