package Milebex;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Follows the state name field of a launch dialog panel: when the field loses the focus, the text
 * typed becomes the panel's state name; a field left empty gets the last one back.
 */
public class StateNameFocusHandler extends FocusAdapter
{
    LaunchDialogEvtState$JStateChannelPanel         panel;

    public StateNameFocusHandler(LaunchDialogEvtState$JStateChannelPanel panel)
    {
        this.panel = panel;
    }

    public void focusLost(FocusEvent e)
    {
        if (panel.nameField.getText().trim().length() == 0)
            panel.setStateName(panel.stateName);
        else
            panel.getStateName();
    }
}
