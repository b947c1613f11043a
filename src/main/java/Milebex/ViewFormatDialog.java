/*
 * Shows three check boxes that turn an LGView's legend, title and border on or off. initComponents
 * seeds them from the view and lays them out above the inherited button panel, and applyUserData
 * writes them back and refreshes the plot through the PlotControl.
 */
package Milebex;

import Graphing.LGView;
import Graphing.PlotControl;

import java.awt.Insets;

import javax.swing.JCheckBox;

public class ViewFormatDialog extends OPlotFormatDialog {
   JCheckBox showLegendBox = new JCheckBox("Show Legend");
   JCheckBox showTitleBox = new JCheckBox("Show Title");
   JCheckBox showBorderBox = new JCheckBox("Show Border");
   LGView view;

   public ViewFormatDialog(LGView view, MilebexFrame frame, boolean modal, PlotControl control) {
      super("View Properties", frame, modal, control);
      this.view = view;

      try {
         this.initComponents();
      } catch (Exception e) {
         OSwingUtilities.printStackTrace(e, frame.m_OSystem);
      }

   }

   public void initComponents() throws Exception {
      super.initComponents();
      this.showLegendBox.setSelected(this.view.isShowLegend());
      this.showTitleBox.setSelected(this.view.isShowTitle());
      // The border state is read and written directly through the public field mDrawBorder, not
      // through a method like the other two.
      this.showBorderBox.setSelected(this.view.mDrawBorder);
      this.getContentPane().add(this.showLegendBox, this.makeGridBagConstraints(1, 1, 0, 1, 0.0D, 0.0D, 17, 0, new Insets(legendFontSize, labelFontSize, lineWidth, tickFontSize), 0, 0));
      this.getContentPane().add(this.showTitleBox, this.makeGridBagConstraints(1, 2, 0, 1, 0.0D, 0.0D, 17, 0, new Insets(lineWidth, labelFontSize, lineWidth, tickFontSize), 0, 0));
      this.getContentPane().add(this.showBorderBox, this.makeGridBagConstraints(1, 3, 0, 1, 0.0D, 0.0D, 17, 0, new Insets(lineWidth, labelFontSize, lineWidth, tickFontSize), 0, 0));
      this.getContentPane().add(this.buttonPanel, this.makeGridBagConstraints(1, 4, 0, 1, 0.0D, 0.0D, 13, 0, new Insets(lineWidth - 5, labelFontSize - 5, headerFontSize - 5, tickFontSize - 5), 0, 0));
   }

   /**
    * All three values are written before the refresh, so the redraw sees them together; the method
    * always returns true.
    */
   protected boolean applyUserData() {
      this.view.setLegendVisible(this.showLegendBox.isSelected());
      this.view.setTitleVisible(this.showTitleBox.isSelected());
      this.view.mDrawBorder = this.showBorderBox.isSelected();
      this.plotControl.REFRESH();
      return true;
   }
}
