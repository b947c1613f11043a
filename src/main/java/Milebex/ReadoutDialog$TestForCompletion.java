/*
 * Polls the messenger until its task reports complete, then stops the dialog's timer, flags and
 * logs any nonzero error code, and marks the dialog's task complete; the loop exits only on
 * completion.
 */
package Milebex;

import RalreVan.OMessageLibrary;
import RalreVan.OMessenger;

/** This runnable class checks to see if the Readout Thread is finished reading */

    public class ReadoutDialog$TestForCompletion implements Runnable {

    OMessenger messenger;
    private final ReadoutDialog dialog;

    public ReadoutDialog$TestForCompletion(ReadoutDialog dialog, OMessenger messenger) {
        this.dialog = dialog;
        this.messenger = messenger;
    }

    public void run() {
        while (true) {
            // Each check holds the messenger's lock.
            synchronized (messenger) {
                if (messenger.getTaskComplete()) {

                    // The timer may already have stopped, either after its own completion cycle or
                    // after a cancel.
                    if(dialog.timer.isRunning()) {
                        dialog.timer.stop();
                    }
                    dialog.onsetSystem.writeLoggingMessage("TestForCompletion: Task is complete");

                    // Check for an error.
                    int errorCode = messenger.getErrorCode();
                    if (errorCode != 0) {
                        dialog.m_bReadoutError = true;
                        //Error - notify the user of the results.
                        String errorMessage = OMessageLibrary.getMessage(errorCode);
                        dialog.onsetSystem.writeLoggingMessage("Readout message 2: " + errorMessage);
                    }
                    // This is set even after an error, so m_bReadoutError is what tells failure
                    // from success.
                    dialog.m_TaskComplete = true;
                     return;
                }
            }

        }
    }
}
