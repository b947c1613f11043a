package Milebex;

import java.util.EventObject;

/**
 * Sent by an OSpinner or ODatePicker after it has checked the text typed into it; the source tells
 * the listener which field to ask (getBadSpinnerValue, getBadDateValue).
 */
public class OVerifyEvent extends EventObject
{
	public OVerifyEvent(Object source)
	{
		super(source);
	}
}
