/*
 * Relays JMonth property changes to the installed AbstractMonthUI: the event's property name picks
 * the update method that refreshes the child components. The month is repainted after every event,
 * including names with no matching branch. The handler reads the UI's month field when each event
 * arrives, so it must be removed in uninstallListeners before uninstallComponents sets that field
 * to null.
 */
package com.quasavik.component.date.swing.plaf.basic;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class PropertyChangeHandler
  implements PropertyChangeListener
{
  private final AbstractMonthUI ui;

  PropertyChangeHandler(AbstractMonthUI ui)
  {
    this.ui = ui;
  }

  public final void propertyChange(PropertyChangeEvent ev)
  {
    String property = ev.getPropertyName();

    if (property.equals("weekNumbersVisible"))
    {
      ui.updateWeekNumbersVisible();
    }
    else if (property.equals("weekNamesVisible"))
    {
      ui.updateWeekNamesVisible();
    }
    else if (property.equals("monthModel"))
    {
      ui.updateMonthModel();
    }
    else if (property.equals("locale"))
    {
      ui.updateLocale();
    }
    else if (property.equals("font"))
    {
      ui.updateFont();
    }
    else if (property.equals("gridColor"))
    {
      ui.updateGridColor();
    }
    else if (property.equals("foreground"))
    {
      ui.updateForeground();
    }
    else if (property.equals("monthBackground"))
    {
      ui.updateMonthBackground();
    }
    else if (property.equals("titleBackground"))
    {
      ui.updateTitleBackground();
    }
    else if (property.equals("titleForeground"))
    {
      ui.updateTitleForeground();
    }
    else if (property.equals("trailingForeground"))
    {
      ui.updateTrailingForeground();
    }
    else if (property.equals("horizontalLinesVisible"))
    {
      ui.updateHorizontalLinesVisible();
    }
    else if (property.equals("verticalLinesVisible"))
    {
      ui.updateVerticalLinesVisible();
    }
    else if (property.equals("enabled")) 
    {
      ui.updateEnabled();
    }
    
    // Runs for every event, so a model replacement or an unmatched property still causes a full
    // redraw.
    ui.month.repaint();
  }
}
