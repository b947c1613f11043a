package Milebex;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Enter in the location field of the Set Location dialog stores the location, as OK does; Escape
 * closes the dialog without it.
 */
public class SetLocationKeyListener extends KeyAdapter
{
    LaunchDialogHWS$SetLocationDialog dialog;

    public SetLocationKeyListener(LaunchDialogHWS$SetLocationDialog dialog)
    {
        this.dialog = dialog;
    }

    public void keyPressed(KeyEvent e)
    {
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
            dialog.jButtonOKActionPerformed();
        else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
            dialog.jButtonCancelActionPerformed(null);
    }
}
