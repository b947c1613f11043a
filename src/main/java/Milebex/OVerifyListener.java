package Milebex;

import java.util.EventListener;

/**
 * Told each time a verifying field (OSpinner, ODatePicker) has checked its text.
 */
public interface OVerifyListener extends EventListener
{
	public void verified(OVerifyEvent event);
}
