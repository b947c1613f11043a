package Milebex;

import RalreVan.ODevice;
import RalreVan.OLogger;
import RalreVan.OMessenger;
import RalreVan.OnsetSystem;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * Dialog that shows readout progress while a worker thread runs the readout and a Swing timer
 * polls the messenger. The frame stays blocked from initComponents until the readout finishes or
 * is canceled.
 */
public class ReadoutDialog extends ODialog {
    JLabel statusLabel = new JLabel();
    JProgressBar progressBar = new JProgressBar();
    JButton cancelButton = new JButton();
    JLabel serialNumberLabel = new JLabel();
    JLabel messageLabel = new JLabel();
    MilebexFrame frame = null;
    ODevice device = null;
    OLogger logger = null;
    OnsetSystem onsetSystem = null;
    Thread readoutThread = null;
    OMessenger messenger;
    Timer timer;

    public boolean m_bCanceled = false;
    public boolean m_bOuterCanceled = false;
    public boolean m_bReadoutError = false;
    public boolean m_TaskComplete = false;
    public boolean m_bStopLogger = false;
    public boolean m_bContinueTimer = true;
    public boolean m_bForceReadoutMode = false;

    public ReadoutDialog(MilebexFrame frame, boolean newModal,
            boolean newStopLogger, boolean newForceReadoutMode) {
        super(frame, "Readout Logger", newModal);

        // Set first because it decides whether the logger and device come from the frame. In force
        // mode the device stays null until setODevice is called, and the worker reads it as soon
        // as it starts, so setODevice must come before initComponents.
        m_bForceReadoutMode = newForceReadoutMode;

        // store reference to this for the after-the-fact addPlot stuff.
        this.frame = frame;

        // get OLogger from frame
        if (!m_bForceReadoutMode) {
            // In force mode the logger stays null; the worker uses it only when not in force mode.
            this.logger = frame.getOLogger();
            this.device = frame.getODevice();
        }

        // get reference to onset system
        this.onsetSystem = frame.getOnsetSystem();

        // store input parameter(s)
        this.m_bStopLogger = newStopLogger;

        // create message for OLoggers.
        messenger = new OMessenger(messageLabel);
    }

    /**
     *  Initializes the form and starts the readout thread.
     */
    public void initComponents() throws Exception {
        statusLabel.setVisible(true);
        statusLabel.setText("USB Logger");

        progressBar.setString("");
        progressBar.setVisible(true);
        progressBar.setPreferredSize(new Dimension(300, 16));
        progressBar.setForeground(MilebexFrame.PROGRESS_COLOR);


        cancelButton.setVisible(true);
        cancelButton.setText("Cancel");

        serialNumberLabel.setVisible(true);
        serialNumberLabel.setText("S/N: ");

        messageLabel.setVisible(true);
        messageLabel.setText("Reading header information...");

        getContentPane().setLayout(new GridBagLayout());
        getContentPane().add(statusLabel, makeGridBagConstraints(0, 0, 3, 1, 0,
                0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 10, 10), 0, 0));
        getContentPane().add(progressBar, makeGridBagConstraints(0, 1, 4, 1, 0,
                0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 10, 0), 20, 0));
        getContentPane().add(cancelButton, makeGridBagConstraints(4, 1, 1, 1, 0,
                0, GridBagConstraints.EAST, GridBagConstraints.BOTH,
                new Insets(0, 10, 10, 0), 0, 0));
        getContentPane().add(serialNumberLabel, makeGridBagConstraints(4, 0, 1,
                1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 10, 10, 0), 0, 0));
        getContentPane().add(messageLabel, makeGridBagConstraints(0, 2, 3, 1, 0,
                0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        cancelButton.addMouseListener(new MouseAdapter() {
            public final void mouseClicked(MouseEvent event) {
                jButtonCancelMouseClicked(event);
            }

        });
        this.addWindowListener(new WindowAdapter() {
            public final void windowClosing(WindowEvent event) {
                thisWindowClosing(event);
            }

        });
        this.setResizable(false);
        // Cleared again either by the timer callback on completion or by cancelReadout.
        frame.setAllBlocked(true);
        // The worker runs in the frame's thread group and reaches all its state through this
        // dialog.
        readoutThread =
                new Thread(frame.getThreadGroup(), new ReadoutDialog$ReadoutWorker(this));
        readoutThread.setName("Main Readout Thread");
        readoutThread.start();
    } // END OF INITCOMPONENTS FUNCTION

    /**
     *  Overrides parent to do nothing.
     */
    public void addNotify() {
        super.addNotify();
    }

    /**
     *  Cancels the readout when the window is closed.
     *
     *@param  sel  the window event
     */
    void thisWindowClosing(WindowEvent sel) {
        // Closing the window is treated the same as pressing Cancel.
        cancelReadout();
    }

    /**
     *  Disposes the dialog if it is visible.
     */
    public void thisWindowClosing() {
        // After dispose the dialog is no longer visible, so repeated calls do nothing and log
        // nothing.
        if (this.isVisible()) {
            this.onsetSystem.writeLoggingMessage("Disposing ReadoutDialog");
            dispose();
            this.onsetSystem.writeLoggingMessage("Disposed ReadoutDialog");
        }

    }

    /**
     *  Mouse listener for the Cancel button.
     *
     *@param  evt the mouse event
     */
    public void jButtonCancelMouseClicked(MouseEvent evt) {
        // Use the cancelReadout() method.
        cancelReadout();
    }

    /**
     *  Code that is called, internally, to cancel the readout.
     */
    public void cancelReadout() {
        // Set before the worker is told to quit, so that a late timer tick sees m_bCanceled and
        // skips saving and plotting.
        m_bCanceled = true;
        m_bOuterCanceled = true;


        // Cancel the main readout thread.
        messenger.setWorkerQuit();

        // Log the cancel.
        onsetSystem.writeLoggingMessage("Readout canceled.");
        try {
            // Leaves 200 ms for the readout to react to the quit request before the dialog is
            // disposed.
            Thread.sleep(200);
        } catch (InterruptedException innerEx) {
            // ignore.
        }
        // Close this dialog.
        dispose();

        // Stop the timer.
        timer.stop();

        // Print out a message.
        JOptionPane.showMessageDialog(frame, "Readout has been canceled.",
                Milebex.getApplicationName() + " Notice",
                JOptionPane.INFORMATION_MESSAGE);

        // Clears the frame's flag directly instead of calling setAllBlocked(false).
        frame.m_bBlockAll = false;

        if (frame.getPlotManager() != null) {
            frame.getPlotManager().setPlotContainerVisible(true);
        }

    }

    /**
     * set the readout mode for this readout dialog.
     *
     *@param  readoutMode the readout mode
     */
    public void setForceReadoutMode(boolean readoutMode) {
        this.m_bForceReadoutMode = readoutMode;
    }

    /**
     * get the readout mode for this readout dialog.
     *
     * @return boolean - the readout mode
     */
    public boolean getForceReadoutMode() {
        return this.m_bForceReadoutMode;
    }

    /**
     * set the device for the readout
     */
    public void setODevice(ODevice device) {
        this.device = device;
    }

    /**
     *  Gets the OMessenger attribute.
     *
     *@return    The OMessenger value.
     */
    public OMessenger getOMessenger() {
        // Locks the same monitor that TestForCompletion holds while it polls.
        synchronized (messenger){
        return messenger;
        }
    }

}
