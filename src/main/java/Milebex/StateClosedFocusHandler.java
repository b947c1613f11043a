package Milebex;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Follows the closed state field of a launch dialog panel: when the field loses the focus, the text
 * typed becomes the panel's closed state; a field left empty gets the last one back.
 */
public class StateClosedFocusHandler extends FocusAdapter
{
    LaunchDialogEvtState$JStateChannelPanel         panel;

    public StateClosedFocusHandler(LaunchDialogEvtState$JStateChannelPanel panel)
    {
        this.panel = panel;
    }

    public void focusLost(FocusEvent e)
    {
        if (panel.closeField.getText().trim().length() == 0)
            panel.setStateClose(panel.stateClose);
        else
            panel.getStateClose();
    }
}
