package Milebex;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Follows the event units field of a launch dialog panel: when the field loses the focus, the text
 * typed becomes the panel's event units; a field left empty gets the last one back.
 */
public class EventUnitFocusHandler extends FocusAdapter
{
    LaunchDialogEvtState$JEventChannelPanel         panel;

    public EventUnitFocusHandler(LaunchDialogEvtState$JEventChannelPanel panel)
    {
        this.panel = panel;
    }

    public void focusLost(FocusEvent e)
    {
        if (panel.unitField.getText().trim().length() == 0)
            panel.setEventUnit(panel.eventUnit);
        else
            panel.getEventUnit();
    }
}
