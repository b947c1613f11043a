/*
 * A dialog that lets the user pick a serial port and a connection type, open a link to a remote
 * logger and run a readout of a chosen number of blocks. The readout runs on a background thread,
 * and the bytes it returns can be saved to a .dtf file. The log can also be dumped to a text file.
 * Two fields carry the shared state: pcRemote is non-null while a port is open and a device
 * answered, and messenger is non-null while a readout runs. Opening a port must come before
 * starting a readout, and stopping works only during one. Every status line goes through addToLog,
 * so background work can report safely.
 */
package Milebex;

import RalreVan.OConnectPCRemote;
import RalreVan.ODevice;
import RalreVan.OIO;
import RalreVan.OMessenger;
import RalreVan.OResponseData;
import RalreVan.OnsetSystem;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Relies on parentFrame, the margin and padding constants and makeGridBagConstraints, all
 * inherited from ODialog.
 */
public class RemoteConnectionDialog extends ODialog {

    JComboBox portComboBox = new JComboBox();
    JButton openPortButton = new JButton("Open Port");
    JButton closePortButton = new JButton("Close Port");
    JButton startReadoutButton = new JButton("Start Readout");
    JButton stopReadoutButton = new JButton("Stop Readout");
    JButton dumpToFileButton = new JButton("Dump To File");
    JSpinner numBlocksSpinner = new JSpinner();
    JComboBox connectionTypeComboBox = new JComboBox();
    /**
     * Taken from the parent frame at construction; it supplies the port list, the remote device
     * lookup and the offload call.
     */
    OnsetSystem onsetSystem;
    String initialLogText = "";
    JTextArea logArea = new JTextArea(initialLogText);

    JScrollPane logScrollPane = new JScrollPane(logArea);
    /**
     * Set on open and nulled again when the open fails or no device is found, so the readout
     * handler can treat non-null as a usable device link.
     */
    OConnectPCRemote pcRemote;
    /**
     * One response buffer is shared by the connection, the device lookup and the offload call; it
     * is replaced on each open.
     */
    OResponseData responseData;
    /**
     * Created on the event thread when a readout starts and cleared by the offload thread when it
     * ends; start checks it to refuse a second run, and stop uses it to signal the quit.
     */
    OMessenger messenger;
    /**
     * Passed to OMessenger as its text target and read by the readout timer's listener; it is not
     * placed in the dialog's layout.
     */
    JLabel messageLabel = new JLabel();
    /**
     * Start time in milliseconds; for example, 125,900 ms elapsed logs as 125 seconds because the
     * offload thread divides by 1000 using integer division.
     */
    long readoutStartTime;
    String savedPort;
    /**
     * Lets the anonymous listeners and the thread refer to the dialog, where this would mean the
     * inner object.
     */
    RemoteConnectionDialog self = this;
    public int numRetries;

    /**
     * Creates a new instance of RemoteConnectionDialog
     */
    public RemoteConnectionDialog(MilebexFrame parentObject, boolean modal) {
        super(parentObject, "Remote Connection Dialog", modal);
        // Must be fetched before setupComponents, which asks it for the port list.
        onsetSystem = parentFrame.getOnsetSystem();
        setupComponents();
        showWindow(true);
    }

    private void setupComponents() {

        // Restores the last port chosen, falling back to the PreferencesDialog default.
        savedPort = parentFrame.getPreferences().get("pref_remote_port", PreferencesDialog.strPREF_REMOTE_PORT);

        int numBlocks = parentFrame.getPreferences().getInt("remote_num_blocks",PreferencesDialog.iREMOTE_NUM_BLOCKS);

        // Items are added as they come; the open handler casts the selection to String, and an
        // empty list leaves the selection null.
        ArrayList availPorts = onsetSystem.getAllCommPorts();
        for (int i = 0; i < availPorts.size(); i++)
            portComboBox.addItem(availPorts.get(i));

        // On this non-editable combo box, a saved port that is not in the list leaves the
        // selection unchanged.
        portComboBox.setSelectedItem(savedPort);

        // The order matters: index 0 ("Modem") is what the open handler turns into the true flag
        // for OConnectPCRemote.
        connectionTypeComboBox.addItem("Modem");
        connectionTypeComboBox.addItem("Direct");

        // Lay out the dialog with a grid bag
        getContentPane().setLayout(new GridBagLayout());

        // Allocate Spinner
        SpinnerNumberModel spinnModel = new SpinnerNumberModel(numBlocks, 1, 2048, 1);
        // The model allows 1 to 2048 in steps of 1; SpinnerNumberModel throws
        // IllegalArgumentException if the saved block count is outside that range.
        numBlocksSpinner.setModel(spinnModel);

       logArea.setBackground(Color.white);
        logScrollPane.setVisible(true);
        logScrollPane.setAutoscrolls(true);
        logScrollPane.setBackground(Color.white);
        Dimension ScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
        double maxScrollPaneH = ScreenSize.getHeight() - 200;



        // The height stays at 200, while the HORIZONTAL fill given below can stretch the width.
        logScrollPane.setPreferredSize(new Dimension(400, 200));

        // Each button delegates to a public handler, and every handler runs on the event dispatch
        // thread.
        openPortButton.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                jButtonOpenPortActionPerformed(e);
            }


        });
        closePortButton.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                jButtonClosePortActionPerformed(e);
            }


        });
        startReadoutButton.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent event) {
                jButtonReadoutActionPerformed(event);
            }
        });
        stopReadoutButton.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                jButtonStopReadoutActionPerformed(e);
            }


        });
        dumpToFileButton.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                // Goes through the static helper with self, because this here is the listener.
                saveLogFromDialog(self);
            }


        });


        // Arguments follow the GridBagConstraints order: row 0 holds the port and block count, row
        // 1 the connection type, row 2 the five buttons and row 3 the log.
        getContentPane().add(new JLabel("Port:"), makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                                         GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(paddingC, paddingA, margin, margin), 0, 0));

        getContentPane().add(portComboBox, makeGridBagConstraints(1, 0, 0, 1, 0.0, 0.0,
                                                                  GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(paddingC, margin, margin, paddingB), 0, 0));

        getContentPane().add(new JLabel("Num Blocks:"), makeGridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(paddingC, margin, margin, paddingB),
                0, 0));

        getContentPane().add(numBlocksSpinner, makeGridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(paddingC, margin, margin, paddingB),
                0, 0));

        getContentPane().add(new JLabel("Type:"), makeGridBagConstraints(0, 1, 0, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(margin, margin, margin, margin),
                0, 0));
        getContentPane().add(connectionTypeComboBox, makeGridBagConstraints(1, 1, 0, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(margin, margin, margin, margin),
                0, 0));


        getContentPane().add(openPortButton, makeGridBagConstraints(0,
                2, 2, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(margin, paddingA, margin, margin), 0, 0));

        getContentPane().add(closePortButton, makeGridBagConstraints(2,
                2, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(margin, margin, margin, margin), 0, 0));
        getContentPane().add(startReadoutButton, makeGridBagConstraints(3,
                2, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(margin, margin, margin, margin), 0, 0));
        getContentPane().add(stopReadoutButton, makeGridBagConstraints(4,
                2, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(margin, margin, margin, margin), 0, 0));
        getContentPane().add(dumpToFileButton, makeGridBagConstraints(5,
                2, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(margin, margin, margin, paddingB), 0, 0));

        getContentPane().add(logScrollPane, makeGridBagConstraints(0, 3, 0, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(margin, paddingA, paddingD, paddingB), 0, 0));


    }

    public void jButtonOpenPortActionPerformed(java.awt.event.ActionEvent evt) {
        // Any earlier connection is closed before a new one replaces it, so re-opening does not
        // leave the old port held.
        if (pcRemote != null)
            pcRemote.close();
        responseData = new OResponseData();
        String portName = (String) portComboBox.getSelectedItem();
        boolean bSuccess;
        pcRemote = new OConnectPCRemote(responseData, onsetSystem, portName, connectionTypeComboBox.getSelectedIndex() == 0);

        // The open and the device lookup block on the event thread, so a wait cursor is shown
        // until the end of the method.
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // The port is stored before the attempt, so even a failed choice is remembered for next
        // time.
        parentFrame.getPreferences().put("pref_remote_port", portName);
        if (bSuccess = pcRemote.open(portName, 38400)) {
            addToLog("Connected to: " + portName);
            ODevice remodevice = onsetSystem.getRemoteODevice(pcRemote, responseData);
            if (remodevice != null) {
                addToLog("Device Selected: " + remodevice.getDescription() );
                addToLog("Serial Number: "+remodevice.getSerialNumber());
            } else {
                // Closing and nulling here keeps pcRemote non-null only when a device answered, so
                // a later readout is refused with "Must open port first".
                pcRemote.close();
                pcRemote = null;
                addToLog("No devices found.");
            }
        }
        else {
            addToLog("Failed to connect to: " + portName);
            pcRemote = null;
        }
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    public void jButtonClosePortActionPerformed(java.awt.event.ActionEvent evt) {
        if (pcRemote != null) {
            pcRemote.close();
            pcRemote = null;
            addToLog("Closed port");
        }
        else {
            addToLog("Port not open");
        }
    }

    public void jButtonReadoutActionPerformed(java.awt.event.ActionEvent evt) {
        // The running check comes before the port check, so a second click during a readout only
        // logs a notice.
        if (messenger != null) {
            addToLog("Readout already running");
            return;
        }
        if (pcRemote != null) {
            addToLog("Starting Readout");

            int numBlocks = ((Number) numBlocksSpinner.getValue()).intValue();


            // The block count is saved as a preference on each start; the thread reads the spinner
            // again and passes that value as the try count.
            parentFrame.getPreferences().putInt("remote_num_blocks", numBlocks);

                    // Created before the thread starts, so Stop and a second Start see the run at
                    // once.
                    messenger = new OMessenger(messageLabel);
                    Calendar c = Calendar.getInstance();
                    readoutStartTime = c.getTimeInMillis();

                    // created but never started
                    javax.swing.Timer readoutTimer = new javax.swing.Timer(1000, new ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            addToLog(messageLabel.getText());
                        }

                    });


                    // The offload runs off the event thread so the dialog stays responsive and
                    // Stop can be clicked while it runs.
                    Thread offloadThread = new Thread(new Runnable() {

                        public void run() {
                            byte[] ba = null;

                            int numTries = ((Number) numBlocksSpinner.getValue()).intValue();

                                ba = onsetSystem.forceOffloadRemoteLogger(messenger,pcRemote, responseData, numTries, self );

                            long readoutStopTime = Calendar.getInstance().getTimeInMillis();
                            long readoutTimeSecs = (readoutStopTime - readoutStartTime) / 1000;

                            // Outcomes are checked in order: a non-zero error code first, then the
                            // quit flag, and only then success and the save prompt.
                            if (messenger.getErrorCode() != 0) {
                                addToLog("Error during readout:");
                            }
                            else if (messenger.getWorkerQuit())
                                addToLog("Readout aborted");
                            else {
                                addToLog("Readout Complete.  " + readoutTimeSecs + " seconds");

                                final String strPrefDataDir = parentFrame.getPreferences().get("data_directory", PreferencesDialog.strDATA_DIRECTORY);
                                String strPath;
                                // Proposes "Remote Connection.dtf" in the saved data directory; a
                                // null result means the user cancelled.
                                if ((strPath = OSwingUtilities.saveFile(parentFrame, strPrefDataDir, "Remote Connection.dtf", "dtf", false)) != null) {
                                    OIO oio = new OIO(onsetSystem);
                                    File file = new File(strPath);
                                    // When this returns false nothing is written; the data
                                    // directory preference is updated only when the save goes
                                    // ahead.
                                    if (OSwingUtilities.replaceExistingFile(file, true)) {
                                        parentFrame.getPreferences().put("data_directory", file.getParent());
                                        try {
                                            // A null ba throws here, and the catch reports it as
                                            // "Error saving file".
                                            oio.write(strPath, ba, ba.length);
                                            addToLog("Data saved to: " + strPath);
                                        }
                                        catch (Exception e) {
                                            addToLog("Error saving file");
                                        }

                                    }
                                    else {
                                        addToLog("Not replacing file.  Save aborted.");
                                    }
                                }
                                else {
                                    addToLog("Save aborted");
                                }
                            }//end of not messenger.getWorkerQuit()
                            // Cleared on every outcome, so a new readout can be started
                            // afterwards.
                            messenger = null;
                        }//end of run()
                    });
                    offloadThread.start();


        } else {
            addToLog("Must open port first");
        }


    }

    public void addToLog(String header) {
        // The text is copied into a local first, because the Runnable below can only capture an
        // effectively final value.
        String contents = header + "\n";
        // Any thread may call this; invokeLater queues the appends in call order on the event
        // thread.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                logArea.append(contents);
                // Moving the caret to the end keeps the scroll pane showing the newest line.
                logArea.setCaretPosition(logArea.getDocument().getLength());
            }
        });


    }

    public void jButtonStopReadoutActionPerformed(java.awt.event.ActionEvent evt) {
        // Only raises the quit flag; the offload thread notices it, logs "Readout aborted" and
        // skips saving. With no readout running, this does nothing.
        if (messenger != null) {
            messenger.setWorkerQuit();
            addToLog("Stopping readout");
        }
    }

    public void jButtonTestProtocolActionPerformed(java.awt.event.ActionEvent evt) {
        // Logs a reminder when no port is open; with an open port it does nothing.
        if (pcRemote != null) {

        } else {
            addToLog("Must open port first");
        }

    }

    /** Saves the contents of the log area to a file chosen by the user.
     */
    private void saveLogToFile() {
        File file;
        // The log text is captured before the save dialog opens.
        String fileContents = logArea.getText();
        if (parentFrame.m_bOnMac) {
            // On a Mac a native FileDialog is used; getFile returns null on cancel, and the path
            // is formed by joining the directory and the file name.
            FileDialog f = new FileDialog(parentFrame, "Save Contents of Console", FileDialog.SAVE);
            f.setVisible(true);
            if (f.getFile() != null) {
                file = new File(f.getDirectory() + f.getFile());
            }
            else {
                file = null;
            }
        }
        else {
            JFileChooser fc = new JFileChooser();
            fc.setDialogType(JFileChooser.SAVE_DIALOG);

            int returnVal = fc.showSaveDialog(this);

            // Any result other than APPROVE_OPTION, such as cancel or error, leaves file null.
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                String fileName = fc.getSelectedFile().toString();

                file = new File(fileName);
            }
            else {
                file = null;
            }
        }

        // A write failure is added to the log.
        try {
            // A null file means the user cancelled, so nothing is written and nothing is logged.
            if (file != null) {
                // try-with-resources closes the writer even if the write fails; an existing file
                // is overwritten without asking, using the platform default charset.
                try (FileWriter fw = new FileWriter(file)) {
                    fw.write(fileContents);
                }
            }
        }
        catch (Exception e) {
            addToLog("Error saving log to " + file + ": " + e.getMessage());
        }
    }

    /**
     * Static entry point used by the dump button's listener, which passes the dialog in as self.
     */
    static void saveLogFromDialog(RemoteConnectionDialog rcd){
         rcd.saveLogToFile();
    }


}
