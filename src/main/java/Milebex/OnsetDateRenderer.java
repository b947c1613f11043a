package Milebex;

import com.quasavik.component.date.swing.DefaultDateRenderer;
import com.quasavik.component.date.swing.JMonth;

import java.awt.Component;
import java.awt.Font;
import java.util.Date;

import javax.swing.BorderFactory;

/**
 * Day renderer of the date pickers. Today is drawn bold and framed in the
 * calendar's title colour, so it stands out in the month grid.
 */
public class OnsetDateRenderer extends DefaultDateRenderer
{
	public Component getDateRendererComponent(JMonth month, Date date, boolean isSelected, boolean isToday, boolean isTrailing)
	{
		super.getDateRendererComponent(month, date, isSelected, isToday, isTrailing);
		if (isToday)
		{
			setFont(month.getFont().deriveFont(Font.BOLD));
			setBorder(BorderFactory.createLineBorder(month.getTitleBackground(), 2));
		}
		return this;
	}
}
