/*
 * Shows a status dialog for state and event channels. It colours state channels (type "10") by
 * open or closed and turns event channels (type "9") into a running total marked with " *".
 * initChannelValue sets the first colours. updateChannelValue flips the state colour whenever a
 * state value changes, and adds each non-empty event value to totalValue. That total is formatted
 * with a pattern taken from the first event value. The refresh interval is fixed at 0.5 seconds
 * and shown as a read-only label.
 */
package Milebex;

import Graphing.ULGHelp;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * <p>Title: Milebex Project</p>
 * <p>Description: This subclass of StatusDialog is used to display
 * device state values in color and running totals for event values.</p>
 */
public class StatusDialogEvtState extends StatusDialog
{
	/**
	 * initComponents assigns these defaults before handing off to the superclass; the setters can
	 * replace them afterwards.
	 */
	Color	stateOpenColor;
	Color	stateCloseColor;
	Color	eventColor;
	Color	lastForeground;  // if no event data, restore to this

	/**
	 * One sum for the whole dialog: values from every type-9 channel add into it, and valueFormat
	 * is fixed once from the first non-empty event value.
	 */
	double		totalValue = 0.0;
	DecimalFormat	valueFormat = null;
	
    public StatusDialogEvtState(MilebexFrame frame, JDialog dlg, Boolean modal)
    {
        super(frame, dlg, modal);
    }

    public StatusDialogEvtState(MilebexFrame frame, Boolean modal)
    {
        super(frame, modal);
    }

	public void initComponents () throws Exception
	{
		stateOpenColor		= Color.BLUE;
		stateCloseColor		= Color.RED;
		eventColor			= Color.GREEN.darker();
		lastForeground		= Color.BLACK;
		super.initComponents();
	} //EO initComponents

	public Color getStateOpenColor ()
	{
		return stateOpenColor;
	} //EO getStateOpenColor

	public void setStateOpenColor (Color stateOpenColor)
	{
		this.stateOpenColor = stateOpenColor;
	} //EO setStateOpenColor

	public Color getStateCloseColor ()
	{
		return stateCloseColor;
	} //EO getStateCloseColor

	public void setStateCloseColor (Color stateCloseColor)
	{
		this.stateCloseColor = stateCloseColor;
	} //EO setStateCloseColor

	public Color getEventColor ()
	{
		return eventColor;
	} //EO getEventColor

	public void setEventColor (Color eventColor)
	{
		this.eventColor = eventColor;
	} //EO setEventColor

	protected void	initChannelValue (JLabel valueLabel, String type, String value)
	{
		// State channel
		if ( type.equals(String.valueOf(10)) )
		{
			// "0" gets the open colour and "1" the closed colour; any other state value leaves the
			// foreground unchanged.
			if ( value.equals("0") )
				valueLabel.setForeground(stateOpenColor);
			else if ( value.equals("1") )
				valueLabel.setForeground(stateCloseColor);
		}

		// Event value channel
		if ( type.equals(String.valueOf(9)) )
		{
			String	text = valueLabel.getText();
			lastForeground = valueLabel.getForeground();
			if  (text.length() != 0)
			{
				valueLabel.setForeground(eventColor);
			}
			else
			{
				valueLabel.setForeground(lastForeground);
			}
		}
	} //EO initChannelValue

	protected String	updateChannelValue (JLabel valueLabel, String type, String value)
	{
		if ( type.equals(String.valueOf(10)) )
		{
			// The colour flips only when the new value differs from the label's current text; for
			// example, a blue label showing "0" turns red when "1" arrives. The test is by
			// reference, so a label in any other colour goes to the open colour.
			if ( ! valueLabel.getText().equals(value) )
			{
				if ( valueLabel.getForeground() == stateOpenColor )
					valueLabel.setForeground(stateCloseColor);
				else
					valueLabel.setForeground(stateOpenColor);
			}
		}

		if ( type.equals(String.valueOf(9)) )
		{
			// Each non-empty value is tried with Double.parseDouble first, then with the
			// default-locale parser (for example "1,5" in a comma-decimal locale). A value neither
			// can read adds nothing but is still coloured; for example, 2.5 then 1 gives a total
			// of 3.5.
			if ( value.length() != 0 )
			{
				// Fall back to locale-aware parsing if the plain parse fails
				try
				{
					double			tempValue;
					tempValue = Double.parseDouble(value);
					totalValue += tempValue;
				}
				catch (NumberFormatException ex)
				{
					try
					{
						totalValue += DecimalFormat.getInstance().parse(value).doubleValue();
					}
					catch (ParseException px) {}
				}
				valueLabel.setForeground(eventColor);
			}
			else
			{
				valueLabel.setForeground(Color.BLACK);
			}
			// If the first value cannot be parsed, valueFormat stays null and the raw value is
			// returned unchanged. An empty value before any format exists shows the total with
			// "###0.0###", for example "3.5 *".
			if  (valueFormat == null)
			{
				if  (value.length() != 0)
				{
					String	valuePattern = null;
					try
					{
						valuePattern = ULGHelp.getValuePattern(Double.parseDouble(value));
					}
					catch (NumberFormatException ex)
					{
						try
						{
							valuePattern = ULGHelp.getValuePattern(DecimalFormat.getInstance().parse(value).doubleValue());
						}
						catch (ParseException px) {}
					}
					if (valuePattern != null)
					{
						valueFormat = new DecimalFormat(valuePattern);
						value = valueFormat.format(totalValue) + " *";
					}
				}
				else
				{
					value = new DecimalFormat("###0.0###").format(totalValue) + " *";
				}
			}
			else
			{
				value = valueFormat.format(totalValue) + " *";
			}
		}
		return value;
	} //EO updateChannelValue

	/**
	 * Does not call the superclass version; it shows the interval as fixed text, without a
	 * spinner.
	 */
	protected void	initRefreshPanel ()
	{
		refreshPanel.setVisible(true);
		refreshPanel.setLayout(new GridBagLayout());
		JLabel	refreshValueLabel = new JLabel();
		refreshValueLabel.setText(DecimalFormat.getInstance().format(refreshInterval));  // this uses the default locale formatter
		refreshPanel.add(new JLabel("Screen Refresh Interval:"),
			makeGridBagConstraints (0, 0, 1, 1, 0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0,0,0,0), 0, 0));
		refreshPanel.add(refreshValueLabel,
			makeGridBagConstraints (1, 0, 1, 1, 0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0,smallGap,0,0), 0, 0));
		refreshPanel.add(new JLabel(" sec"),
			makeGridBagConstraints (2, 0, 1, 1, 0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0,0,0,0), 0, 0));
	} //EO initRefreshPanel

	public double	initRefreshIntvl ()
	{
		final double		refreshTime = .5;
		return refreshTime;
	} //EO initRefreshIntvl
	
	/**
	 * Returns the shared "status_interval" preference, not the fixed 0.5 seconds that
	 * initRefreshIntvl uses.
	 */
	public double	getRefreshIntvlPref ()
	{
		Preferences prefs = frame.getPreferences ();
		double      refresh = prefs.getDouble ("status_interval", PreferencesDialog.dSTATUS_INTERVAL);
		return refresh;
	} //EO getRefreshIntvlPref

} //class StatusDialogEvtState
