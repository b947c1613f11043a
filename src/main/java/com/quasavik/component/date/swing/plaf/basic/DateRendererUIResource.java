package com.quasavik.component.date.swing.plaf.basic;

import com.quasavik.component.date.swing.DateRenderer;
import com.quasavik.component.date.swing.JMonth;

import java.awt.Component;
import java.util.Date;

import javax.swing.plaf.UIResource;

/**
 * A date renderer installed by a UI delegate. Being a UIResource, it is
 * replaced when the UI is installed again, while a renderer set by the
 * application is kept.
 */
public class DateRendererUIResource implements DateRenderer, UIResource {

    private final DateRenderer renderer;

    public DateRendererUIResource(DateRenderer renderer) {
        this.renderer = renderer;
    }

    public Component getDateRendererComponent(JMonth month, Date date, boolean isSelected, boolean isToday, boolean isTrailing) {
        return renderer.getDateRendererComponent(month, date, isSelected, isToday, isTrailing);
    }
}
