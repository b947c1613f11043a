/*
 * Builds a dialog with two range sliders over the same channel's working range, each preset with
 * units, labels and fixed low and high values. initComponents must run before the dialog is shown,
 * because it creates both panels, places them and packs the window.
 */
package Milebex;

import RalreVan.OChannel;

import java.awt.FlowLayout;

import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class TestSliderPanelDialog extends ODialog
{
    OSliderPanel firstSlider = null;
    OSliderPanel secondSlider = null;

    public TestSliderPanelDialog(MilebexFrame parentFrame, String title, boolean bModal)
    {
        super(parentFrame, title, bModal);
    }

    public void initComponents(OChannel channel)
    {
        // Both sliders share the channel; the first argument (0 or 1) is the only thing that tells
        // them apart.
        firstSlider = new OSliderPanel(0, channel, channel.getChannelWorkingRange(), true);
        firstSlider.initComponents();

        firstSlider.setSliderUnits("deg F");
        firstSlider.setLowValueDesc("Low Value:");
        firstSlider.setHighValueDesc("High Value:");
        firstSlider.setLowValue(8.08);
        firstSlider.setHighValue(11.11);

        secondSlider = new OSliderPanel(1, channel, channel.getChannelWorkingRange(), true);
        secondSlider.initComponents();

        secondSlider.setSliderUnits("deg F");
        secondSlider.setLowValueDesc("Low Value:");
        secondSlider.setHighValueDesc("High Value:");
        secondSlider.setLowValue(29.0);
        secondSlider.setHighValue(333.33);

        getContentPane().setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
        // The second slider is added first, so it appears on the left of the separator.
        getContentPane().add(secondSlider);
        getContentPane().add(new JSeparator(SwingConstants.VERTICAL));
        getContentPane().add(firstSlider);

        pack();
    }
}
