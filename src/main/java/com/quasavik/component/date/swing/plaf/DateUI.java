package com.quasavik.component.date.swing.plaf;

import javax.swing.plaf.ComponentUI;

/**
 * Base class of the look and feel delegates of the date components.
 */
public abstract class DateUI extends ComponentUI {
}
