package Milebex;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Follows the event name field of a launch dialog panel: when the field loses the focus, the text
 * typed becomes the panel's event name; a field left empty gets the last one back.
 */
public class EventNameFocusHandler extends FocusAdapter
{
    LaunchDialogEvtState$JEventChannelPanel         panel;

    public EventNameFocusHandler(LaunchDialogEvtState$JEventChannelPanel panel)
    {
        this.panel = panel;
    }

    public void focusLost(FocusEvent e)
    {
        if (panel.nameField.getText().trim().length() == 0)
            panel.setEventName(panel.eventName);
        else
            panel.getEventName();
    }
}
