/*
 * Lays out a JMonth in one column of a GridBagLayout: a component added with constraint Title
 * takes row 0 and stretches only horizontally, while one added with Month takes row 1, receives
 * all extra space and keeps a 2-pixel margin. A component added with any other constraint is not
 * registered with the layout.
 */
package com.quasavik.component.date.swing.plaf.basic;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

class MonthGridBagLayout
  extends GridBagLayout
{
  MonthGridBagLayout(AbstractMonthUI ui)
  {
  }

  

  public final void addLayoutComponent(Component component, Object constraints)
  {
    if (constraints.equals("Title"))
    {
      super.addLayoutComponent(component, new GridBagConstraints(
          0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }
    
    if (constraints.equals("Month"))
    {
      super.addLayoutComponent(component, new GridBagConstraints(
        0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
    }
  }
}
