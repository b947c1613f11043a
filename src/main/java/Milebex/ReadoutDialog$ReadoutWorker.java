package Milebex;

import RalreVan.ODataSet;
import RalreVan.OIO;
import RalreVan.OLoggerOSER;
import RalreVan.OMessageLibrary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 *  The worker for this dialog.  It is initialized, and then executed in its own
 *  thread to keep the GUI responsive.
 */
public class ReadoutDialog$ReadoutWorker
    implements Runnable {
    /**
     * All shared state is read and written through the dialog's fields.
     */
    private final ReadoutDialog dialog;

    protected ReadoutDialog$ReadoutWorker(ReadoutDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Fills in the labels, builds the polling timer and starts the readout. The timer starts only
     * if the readout reports that it started. Any exception is logged, the dialog is closed and the
     * frame is unblocked.
     */
    public void run() {
        try {

            // Set strings.
            dialog.statusLabel.setText(dialog.device.getDescription());
            dialog.serialNumberLabel.setText("S/N: " + dialog.device.getSerialNumber());

            // A range of 0 to 100 matches the percent value that the messenger reports.
            dialog.progressBar.setMinimum(0);
            dialog.progressBar.setMaximum(100);
            dialog.progressBar.setValue(dialog.progressBar.getMinimum());
            dialog.progressBar.setStringPainted(true);
            dialog.progressBar.setString(null);

            // Runs every 50 ms on the Swing event thread, so it may touch the components directly.
            dialog.timer = new Timer(50, new ActionListener() {
                public final void actionPerformed(ActionEvent evt) {
                    // Update the progress bar.
                    int percentValue = dialog.messenger.getPercentComplete();

                    synchronized(dialog.progressBar) {
                        // Change the message when in the final stage.
                        if (percentValue == 100) {
                            // At 100 percent only processing is left, which reports no percentage,
                            // so the bar switches to indeterminate and hides its text.
                            dialog.messageLabel.setText("Processing data from the logger...");
                            dialog.progressBar.setStringPainted(false);
                            dialog.progressBar.setIndeterminate(true);
                        }

                        dialog.progressBar.setValue(percentValue);
                    }

                    // Check if the task is complete. but only if the m_bContinueTimer is true
                    // this is necessary because when we stop the timer there may still
                    // be one more execution cycle that will enter any code guarded by
                    // m_bContinueTimer
                    if (dialog.messenger.getTaskComplete()) {
                    // Checking the flag and then clearing it makes the completion work run at most
                    // once, even if another tick was already queued before stop().
                    if (dialog.m_bContinueTimer) {
                    // make sure that m_bContinueTimer won't be true when re-entrent code
                    // will try to access it
                    dialog.m_bContinueTimer = false;

                    // Check for an error.
                    int errorCode = dialog.messenger.getErrorCode();
                    String errorMessage = null;
                    // A nonzero code means the readout failed. The message comes from the library,
                    // and the method returns before the save and plot steps.
                    if (errorCode != 0) {
                        // Error - notify the user of the results.
                        errorMessage = OMessageLibrary.getMessage(errorCode);

                        // Stop the timer.
                        dialog.timer.stop();

                        // Print out the message.
                        synchronized(dialog.messageLabel) {
                            dialog.messageLabel.setText(errorMessage);
                        }

                        // Close the dialog.
                        dialog.dispose();

                        dialog.frame.setAllBlocked(false);
                        // The normal readout's caller reports the error once the dialog has closed.
                        if (dialog.m_bForceReadoutMode)
                            JOptionPane.showMessageDialog(dialog.frame, errorMessage);

                        return;
                    }

                    // No error - notify the user of the results.
                    errorMessage = "Finished successfully reading out logger.";

                    // Print out the message.
                    synchronized(dialog.messageLabel) {
                        dialog.messageLabel.setText(errorMessage);
                    }
                    // Stop the timer.
                    dialog.timer.stop();

                    // If readout wasn't canceled, then do file I/O.
                    if (dialog.m_bCanceled == false) {
                        // if this is a force readout, do the necessary actions
                        if(dialog.m_bForceReadoutMode)
                        {
                            // close dialog as visual feedback
                            dialog.dispose();

                            // get the content of the force readout buffer
                            byte[] bt_temp = dialog.onsetSystem.getForceReadoutBuffer();
                            // Force mode saves the raw buffer as a .hobo file instead of building
                            // a data set.
                            dialog.onsetSystem.writeLoggingMessage("Force readout buffer size: " + bt_temp.length);

                            // get working directory
                            String strDataDirectory = dialog.frame.getPreferences().get("data_directory",PreferencesDialog.strDATA_DIRECTORY);
                            // get a unique filename
                            String strUniqueFile = OSwingUtilities.findUniqueFilename(strDataDirectory, "ForceOffload.hobo");
                            // save file with prompts for filename/location
                            String strFileName = OSwingUtilities.saveFile(dialog.frame, strDataDirectory, strUniqueFile, "hobo",false);
                             
                            // write byte[] to the a disk file.
                            try {
                                // A write failure is reported, but the frame's logger and device
                                // are still cleared afterwards.
                                OIO oio = new OIO(dialog.onsetSystem);
                                oio.write( strFileName, bt_temp, bt_temp.length);
                            } catch (Exception e) {
                                // print message & stacktrace
                                JOptionPane.showMessageDialog(dialog.frame,"Error on full logger offload.");
                                OSwingUtilities.printStackTrace(e, dialog.onsetSystem);
                            }
                            // null out frame's member variables
                            dialog.frame.m_OLogger = null;
                            dialog.frame.m_ODevice = null;
                        }
                        // if this is not a force readout, do normal actions
                        else{
                        // save the file as a temp on the disk.
                        String strTempFilename = OSwingUtilities.saveTempFile(dialog.logger, dialog.frame);

                        // close dialog
                        dialog.dispose();

                        // rename temporary file
                        String strFilename = null;
                        String strTitle = null;
                        // Here 'this' is the timer's listener object, not the dialog or the
                        // worker.
                        synchronized(this)
                        {
                            // Serial loggers are renamed through the DTF variant; every other
                            // logger uses renameTempFile.
                            if (MilebexFrame.ENABLE_SERIAL &&
                                               (dialog.logger instanceof
                                                OLoggerOSER)) {
                                strFilename = OSwingUtilities.
                                              renameTempFileDTF(strTempFilename,
                                         dialog.frame,
                                         dialog.logger.getLaunchParameters().
                                         getLaunchDescription());
                                           } else {
                                strFilename = OSwingUtilities.
                                              renameTempFile(strTempFilename,
                                         dialog.frame,
                                         dialog.logger.getLaunchParameters().
                                         getLaunchDescription());
                                   }

                        // A null name means the file was not saved. The plot gets the next
                        // untitled number plus '*', keeps the temp file behind it, and enables
                        // saving. Once a name is saved, the temp name is cleared so the plot
                        // refers to the saved file.
                        if (strFilename == null) {
                            dialog.frame.setNumberOfUntitledPlots();
                            strTitle = "Untitled" +
                                       dialog.frame.getNumberOfUntitledPlots() + "*";
                                     // if we are saving this plot, turn save on.
                            dialog.frame.setSaveHoboFileEnabled(true);
                        } else {
                            // set the plot title and do not allow it to be removed
                            strTitle = strFilename;
                            strTempFilename = null;
                            dialog.frame.jLabelStatus.setText("File Saved: " +
                                strFilename);

                        }
                        }

                        // get the data set
                         ODataSet Pods = dialog.logger.getDataSet();

                        dialog.onsetSystem.writeLoggingMessage("Locking ReadoutDialog object");
                        synchronized(this)
                        {

                        // if choice is to plot data, then plot it.
                        try {
                                // The preference defaults to 0. A value of 1 passes true and 0
                                // passes false as the last argument; any other value adds no plot.
                                // Serial loggers pass 5 and all others pass 0.
                                int plotMode = dialog.frame.getPreferences().getInt("plot_after_readout",0);


                                if (plotMode==1) {
                                    if (dialog.logger instanceof OLoggerOSER) {
                                        dialog.frame.getPlotManager().addPlotControl(Pods, null, strTitle,
                                                strTempFilename, 5, true);
                                        }
                                    else
                                    {
                                dialog.frame.getPlotManager().addPlotControl(Pods, null,
                                                         strTitle, strTempFilename,
                                                        0, true);
                                    }
                                }
                                else if (plotMode == 0) {
                                    if (dialog.logger instanceof OLoggerOSER) {
                                    dialog.frame.getPlotManager().addPlotControl(Pods, null, strTitle,
                                            strTempFilename, 5, false);
                                    }
                                    else {
                                        dialog.frame.getPlotManager().addPlotControl(Pods, null,
                                            strTitle, strTempFilename,
                                            0, false);
                                    }
                                }
                                dialog.onsetSystem.writeLoggingMessage("Back from addPlot in ReadoutWorker.run");
                        }

                        catch (NullPointerException e) {
                            // If logger was unplugged, do not have anything
                            // to work with.
                            OSwingUtilities.printStackTrace(e, dialog.onsetSystem);

                            // Print error.
                            String text = "You have unplugged the logger that \n" +
                                          "contained the data you were working with.\n" +
                                          "The data is no longer available.\n\n" +
                                          "To get this data again, perform another\n" +
                                          "readout, and do not unplug the logger\n" +
                                          "until the plot is displayed.";
                            // A null parent means the message is not tied to the frame.
                            JOptionPane.showMessageDialog(null, text,
                                    "Data Unavailable", JOptionPane.ERROR_MESSAGE);
                            // The same text goes to the log so the unplug case can be traced
                            // later.
                            dialog.onsetSystem.writeLoggingMessage(text);

                            // must kill the progress bar before
                            // exiting.
                            dialog.frame.killProgress(true);
                          }

                        } // end of synchronized
                      dialog.onsetSystem.writeLoggingMessage("Unlocked ReadoutDialog object");

                    }
                        }

                        // Notify enclosing frame that readout has ended.
                        dialog.frame.setAllBlocked(false);

                    } // testing for m_bContinueTimer when true
                    } // end of task complete

                }
            });

            // The worker's own monitor, held only around starting the readout.
            boolean result = false;
               // start the readout process.
            dialog.onsetSystem.writeLoggingMessage("Locking ReadoutDialog object");
            synchronized(this){
                // Force mode offloads through the system with the device; otherwise the logger
                // reads itself out with the stop flag and the unit preference.
                if (dialog.m_bForceReadoutMode)
                    result = dialog.onsetSystem.forceOffloadUSBBLogger(dialog.messenger, dialog.device);
                else
                    result = dialog.logger.readoutLogger(dialog.messenger, dialog.m_bStopLogger,  dialog.frame.getUnitsPreference());
                dialog.onsetSystem.writeLoggingMessage("Started readout thread = " + result);
            }
            dialog.onsetSystem.writeLoggingMessage("Unlocked ReadoutDialog object");

            // If the readout did not start, the dialog is closed and the timer is never started.
            if (result == false) {

                dialog.dispose();

                dialog.frame.setAllBlocked(false);
                JOptionPane.showMessageDialog(dialog.frame, "Unable to start the logger readout.");

                return;
            }

            // If everything worked, start the timer.
            dialog.timer.start();

        } catch (Exception e) {
            OSwingUtilities.printStackTrace(e, dialog.onsetSystem);
            dialog.dispose();
            dialog.frame.setAllBlocked(false);
            JOptionPane.showMessageDialog(dialog.frame, "Error on logger readout.");
        }
    }

}
