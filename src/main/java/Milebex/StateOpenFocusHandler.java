package Milebex;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Follows the open state field of a launch dialog panel: when the field loses the focus, the text
 * typed becomes the panel's open state; a field left empty gets the last one back.
 */
public class StateOpenFocusHandler extends FocusAdapter
{
    LaunchDialogEvtState$JStateChannelPanel         panel;

    public StateOpenFocusHandler(LaunchDialogEvtState$JStateChannelPanel panel)
    {
        this.panel = panel;
    }

    public void focusLost(FocusEvent e)
    {
        if (panel.openField.getText().trim().length() == 0)
            panel.setStateOpen(panel.stateOpen);
        else
            panel.getStateOpen();
    }
}
