/*
 * Spins on the shared messenger until it reports the task complete, then flags the
 * LaunchProgressDialog, logs, shows any non-zero error code as text, and hides and disposes the
 * dialog.
 */
package Milebex;

import RalreVan.OMessageLibrary;
import RalreVan.OMessenger;

import javax.swing.JOptionPane;

public class LaunchProgressDialog$TestForCompletion implements Runnable
{
    OMessenger messenger = null;
    private final LaunchProgressDialog dialog;

    public LaunchProgressDialog$TestForCompletion( LaunchProgressDialog dialog, OMessenger messenger)
    {
        this.dialog = dialog;
        this.messenger = messenger;
    }


    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {

        // busy-wait until the messenger reports the task as complete
        while( ! messenger.getTaskComplete());
        dialog.m_TaskComplete = true;
        dialog.onsetSystem.writeLoggingMessage( "TestForCompletion: Task is complete");
        int errorCode;
        if( (errorCode = messenger.getErrorCode()) != 0)
        {
            // showMessageDialog blocks this thread until the box is dismissed, so the progress
            // dialog stays up behind the error until then.
            JOptionPane.showMessageDialog( dialog.frame,
                                           OMessageLibrary.getMessage( errorCode),
                                           "Launch Error",
                                           JOptionPane.ERROR_MESSAGE);
        }
        synchronized( this)
        {
            dialog.onsetSystem.writeLoggingMessage( "Closing Launch Progress Dialog");
            dialog.setVisible( false);
            dialog.dispose();

        }
        return;
    }
}
