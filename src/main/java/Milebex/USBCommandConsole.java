/*
 * Sends raw hex commands typed by the user to one USB logger and prints the replies in a scrolling
 * text area. Scan picks the first device the OnsetSystem lists with comm class 2 and opens a PC or
 * Mac OConnectUSB on it, chosen by platform. Send, or Enter in the command field, then parses the
 * field into a byte array and transmits it over that connection; closeConnection, Close and
 * thisWindowClosing release it. The size combo chooses 8- or 32-byte commands through
 * adjustCommandSize, which sets commandLength for both the parser and the hex formatter. Output is
 * appended on the Swing event thread, and the console text can be saved to a file.
 */
package Milebex;

import RalreVan.OConnectMacUSB;
import RalreVan.OConnectPCUSB;
import RalreVan.OConnectUSB;
import RalreVan.ODevice;
import RalreVan.OnsetSystem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;

public class USBCommandConsole extends ODialog {
    JButton clearButton = new JButton("Clear");
    JButton closeButton = new JButton("Close");
    JButton dumpButton = new JButton("Dump to File...");
    JButton examplesButton = new JButton("Examples");
    JTextArea consoleArea = new JTextArea();
    JScrollPane consoleScrollPane;
    JLabel commandLabel;
    JTextField commandField;
    JButton sendButton;
    JButton scanButton;
    JComboBox commandSizeCombo;
    OnsetSystem onsetSystem;
    OConnectUSB connection;
    /**
     * Holds the bytes per command, 8 or 32, and is set only by adjustCommandSize. It sizes the
     * parsed command array and sets the row width of the hex output.
     */
    int commandLength;

    public USBCommandConsole(MilebexFrame frame, boolean modal) {
        super(frame, (MilebexFrame)null, Milebex.getApplicationName() + " USB Console", modal);
        this.consoleScrollPane = new JScrollPane(this.consoleArea);
        this.commandLabel = new JLabel("Command:");
        // The default text is 8 two-digit bytes with 7 spaces, 23 characters, exactly the 8-byte
        // mode's filter length.
        this.commandField = new JTextField("00 00 00 00 00 00 00 00");
        this.sendButton = new JButton("Send");
        this.scanButton = new JButton("Scan");
        this.commandSizeCombo = new JComboBox(new String[]{"8-byte Commands", "32-byte Commands"});
        this.onsetSystem = null;
        this.onsetSystem = frame.getOnsetSystem();
        if(frame.getOLogger() != null) {
            frame.getOLogger().closeLoggerConnection();
        }

        // Failures in building, packing or centering are swallowed without any log.
        try {
            this.initComponents();
            this.pack();
            OSwingUtilities.centerWindow(this);
        } catch (Exception e) {
            ;
        }

    }

    public void showWindow() {
        this.setVisible(true);
    }

    public void initComponents() throws Exception {
        try {
            this.consoleArea.setLineWrap(true);
            this.consoleArea.setEditable(true);
            this.consoleArea.setBackground(Milebex.getApplicationColor());
            this.consoleArea.setForeground(Color.white);
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // The scroll pane keeps its preferred width, and its maximum height is 70 percent of
            // the screen height, for example 756 pixels on a 1080-pixel screen.
            this.consoleScrollPane.setMaximumSize(new Dimension(this.consoleScrollPane.getPreferredSize().width, (int)((double)screenSize.height * 0.7D)));
            this.consoleArea.setRows(40);
            this.consoleArea.setColumns(80);
            this.commandField.setColumns(25);
            JPanel toolbarPanel = new JPanel();
            toolbarPanel.setBackground(null);
            toolbarPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));
            toolbarPanel.add(this.dumpButton);
            toolbarPanel.add(this.examplesButton);
            toolbarPanel.add(this.clearButton);
            toolbarPanel.add(this.scanButton);
            toolbarPanel.add(this.commandSizeCombo);
            this.commandSizeCombo.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent event) {
                    USBCommandConsole.this.adjustCommandSize();
                }
            });
            // The combo starts on its first item, so this direct call sets commandLength to 8 and
            // installs the filter before any Send; later changes re-run it through the listener
            // above.
            this.adjustCommandSize();
            JPanel commandPanel = new JPanel();
            commandPanel.setBackground(null);
            commandPanel.setLayout(new GridBagLayout());
            // Anchor 17 is GridBagConstraints.WEST and 13 is EAST, fill 2 is HORIZONTAL, and a
            // grid width of 0 is REMAINDER. Only the command field has a horizontal weight, so it
            // takes any spare width.
            commandPanel.add(this.commandLabel, this.makeGridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(margin, paddingA, margin, margin), 0, 0));
            commandPanel.add(this.commandField, this.makeGridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, 17, 2, new Insets(margin, margin, margin, margin), 0, 0));
            commandPanel.add(this.sendButton, this.makeGridBagConstraints(2, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(margin, margin, margin, paddingB), 0, 0));
            JPanel outputPanel = new JPanel();
            outputPanel.setBackground(null);
            outputPanel.setLayout(new GridBagLayout());
            outputPanel.add(this.consoleScrollPane, this.makeGridBagConstraints(0, 0, 2, 1, 1.0D, 0.0D, 17, 2, new Insets(0, 0, 0, 0), 0, 0));
            outputPanel.add(this.closeButton, this.makeGridBagConstraints(1, 1, 0, 1, 1.0D, 0.0D, 13, 0, new Insets(margin, 0, margin, margin), 0, 0));
            this.getContentPane().setLayout(new BorderLayout(0, 0));
            this.getContentPane().add(toolbarPanel, "North");
            this.getContentPane().add(commandPanel, "Center");
            this.getContentPane().add(outputPanel, "South");
        } catch (Exception e) {
            OSwingUtilities.printStackTrace(e, this.onsetSystem);
        }

        // The listeners are added outside the try block, so they are attached even if layout
        // failed.
        this.clearButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                USBCommandConsole.this.jButtonClearActionPerformed(event);
            }
        });
        this.closeButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                USBCommandConsole.this.jButtonCloseActionPerformed(event);
            }
        });
        this.dumpButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                USBCommandConsole.this.saveConsoleToFile();
            }
        });
        this.examplesButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                USBCommandConsole.this.printExampleCommands();
            }
        });
        this.scanButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                USBCommandConsole.this.jButtonScanActionPerformed(event);
            }
        });
        this.sendButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                USBCommandConsole.this.jButtonSendActionPerformed();
            }
        });
        this.commandField.addKeyListener(new KeyListener() {
            public final void keyPressed(KeyEvent event) {
                // Key char 10 is the newline produced by Enter, so pressing Enter in the field
                // sends the command just as the Send button does.
                if(event.getKeyChar() == 10) {
                    USBCommandConsole.this.jButtonSendActionPerformed();
                }

            }

            public final void keyReleased(KeyEvent event) {
            }

            public final void keyTyped(KeyEvent event) {
            }
        });
    }

    /**
     * Releases the connection in the same way as Close before disposing the dialog.
     */
    void thisWindowClosing(WindowEvent event) {
        if(this.connection != null) {
            this.connection.prepareForReuse();
            this.connection.close();
            this.connection = null;
        }

        this.setVisible(false);
        this.dispose();
    }

    public void addEntry(String text) {
        this.addEntry(text, true);
    }

    /**
     * The text is appended on the event thread through invokeLater, so this may be called from any
     * thread. Entries appear in call order, and moving the caret to the document end keeps the
     * newest line scrolled into view.
     */
    public void addEntry(String text, boolean appendNewline) {
        if(appendNewline) {
            text = text + "\n";
        }

        // A final copy is needed so the anonymous Runnable can capture the text after the newline
        // may have been added.
        final String entry = text;
        SwingUtilities.invokeLater(new Runnable() {
            public final void run() {
                USBCommandConsole.this.consoleArea.append(entry);
                USBCommandConsole.this.consoleArea.setCaretPosition(USBCommandConsole.this.consoleArea.getDocument().getLength());
            }
        });
    }

    /**
     * On a Mac an AWT FileDialog is used; elsewhere a JFileChooser is used. Cancelling leaves file
     * null and nothing is written, and a write error is shown in the console.
     */
    private void saveConsoleToFile() {
        // The contents are read once, before a file is chosen.
        String contents = this.consoleArea.getText();
        File file = null;
        FileWriter writer;
        if(this.parentFrame.m_bOnMac) {
            FileDialog dialog = new FileDialog(this.parentFrame, "Save Contents of Console", FileDialog.SAVE);
            dialog.setVisible(true);
            if(dialog.getFile() != null) {
                file = new File(dialog.getDirectory() + dialog.getFile());
            }
        } else {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogType(JFileChooser.SAVE_DIALOG);
            if(chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                String path = chooser.getSelectedFile().toString();
                file = new File(path);
            }
        }

        try {
            if(file != null) {
                writer = new FileWriter(file);
                try {
                    writer.write(contents);
                } finally {
                    // The writer is closed even when the write throws, and that error then reaches
                    // the catch below and is printed to the console.
                    writer.close();
                }
            }
        } catch (Exception e) {
            this.addEntry("Error saving console to " + file + ": " + e.getMessage());
        }

    }

    public void jButtonClearActionPerformed(ActionEvent event) {
        // Only the displayed text is cleared; the connection and the command field are untouched.
        this.consoleArea.setText("");
    }

    public void jButtonCloseActionPerformed(ActionEvent event) {
        if(this.connection != null) {
            this.connection.prepareForReuse();
            this.connection.close();
            this.connection = null;
        }

        this.setVisible(false);
        this.dispose();
    }

    public void jButtonScanActionPerformed(ActionEvent event) {
        int usbDeviceCount = this.onsetSystem.getUSBDeviceCount();
        ODevice device = null;
        if(usbDeviceCount > 0) {
            // Device indexes run from 1 to getDeviceCount() inclusive, so with 3 devices the loop
            // checks 1, 2 and 3 and keeps the first with comm class 2.
            for(short deviceIndex = 1; deviceIndex < this.onsetSystem.getDeviceCount() + 1; ++deviceIndex) {
                if(this.onsetSystem.getDevice(deviceIndex) != null && this.onsetSystem.getDevice(deviceIndex).getCommClass() == 2) {
                    device = this.onsetSystem.getDevice(deviceIndex);
                    break;
                }
            }

            if(device != null) {
                // Any earlier connection is released before a new one replaces it, so a second
                // Scan does not leave the old one open.
                this.closeConnection();
                // Platform 3 takes the PC connection class; every other platform takes the Mac
                // one.
                if(OnsetSystem.getPlatform() == 3) {
                    this.connection = new OConnectPCUSB(this.onsetSystem, device);
                } else {
                    this.connection = new OConnectMacUSB(this.onsetSystem, device);
                }

                this.addEntry("Logger Found: PID = " + device.getPIDHexString().toUpperCase() + " Desc = " + device.getDescription() + " S/N = " + device.getSerialNumber());
            } else {
                this.addEntry("Error finding USB device");
            }
        } else {
            this.addEntry("No USB devices found");
        }

    }

    public void jButtonSendActionPerformed() {
        if(this.connection == null) {
            this.addEntry("--Press Scan first--");
        } else {
            // The 512-byte buffer matches the largest size getResponseSize asks for.
            byte[] response = new byte[512];
            byte[] command;
            if((command = this.formatCommandString(this.commandField.getText())) != null) {
                String commandText = this.getStringFromBytes(command, command.length);
                this.addEntry("Sending: " + commandText);
                // The elapsed time is measured from just before transmitCommand to the moment the
                // reply line is built.
                long startMillis = Calendar.getInstance().getTimeInMillis();
                boolean success;
                // 32-byte commands pass an expected reply size chosen from their first byte, while
                // 8-byte commands always pass 300 and 1. Only as many response bytes as
                // getReadDataLength reports are printed.
                if(command.length == 32) {
                    success = this.connection.transmitCommand(command, response, (short)2, this.getResponseSize(command[0]));
                } else {
                    success = this.connection.transmitCommand(command, response, (short)300, 1);
                }

                if(success) {
                    this.addEntry("Received (" + (Calendar.getInstance().getTimeInMillis() - startMillis) + " ms): " + this.getStringFromBytes(response, this.connection.getReadDataLength()));
                } else {
                    this.addEntry("Command failed");
                }
            } else {
                this.addEntry("--Invalid Command--");
            }

        }
    }

    /**
     * Gives the reply size for a 32-byte command from its first byte: 1 expects 0 bytes, 8 and 21
     * expect 512, and any other code expects 32. For example, "08 00 ..." asks for 512.
     */
    public short getResponseSize(byte commandCode) {
        switch(commandCode) {
            case 1:
                return 0;
            case 8:
            case 21:
                return 512;
            default:
                return 32;
        }
    }

    // Parses whitespace-separated hex bytes; missing bytes stay zero, a bad token yields null.
    public byte[] formatCommandString(String text) {
        StringTokenizer tokenizer = new StringTokenizer(text);
        byte[] command = new byte[this.commandLength];

        // StringTokenizer splits on spaces, tabs and newlines, and tokens beyond commandLength are
        // ignored. Masking keeps the low 8 bits, so "1FF" becomes FF. Example in 8-byte mode: "01
        // 02" gives 01 02 00 00 00 00 00 00.
        for(int index = 0; index < command.length; ++index) {
            if(tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();

                try {
                    command[index] = (byte)(Integer.parseInt(token, 16) & 255);
                } catch (Exception e) {
                    return null;
                }
            }
        }

        return command;
    }

    /**
     * Starts a new tab-indented line before every commandLength bytes and writes each byte as two
     * upper-case hex digits and a space. Byte 5 gives "05 ", and byte -1, masked to 255, gives "FF
     * ". A length of 0 returns an empty string, and in 8-byte mode 16 bytes give two lines of 8.
     */
    public String getStringFromBytes(byte[] bytes, int length) {
        String result = "";

        for(int index = 0; index < length; ++index) {
            if(index % this.commandLength == 0) {
                result = result + "\n\t";
            }

            String hex;
            if((hex = Integer.toHexString(bytes[index] & 255)).length() < 2) {
                hex = "0" + hex;
            }

            String upperHex = hex.toUpperCase();
            result = result + upperHex + " ";
        }

        return result;
    }

    /**
     * Several placeholder pairs, such as DR or CH, are not hex, so sending an example unchanged
     * makes formatCommandString return null. The shorter examples are padded with zero bytes up to
     * commandLength.
     */
    public void printExampleCommands() {
        this.addEntry("--------------------------------------------------");
        this.addEntry("            Logger Command Examples");
        this.addEntry("");
        this.addEntry("STOPLGR:\t01 00");
        this.addEntry("CLRREAD:\t01 01");
        this.addEntry("BLINK:\t01 02");
        this.addEntry("CONNECT:\t01 03");
        this.addEntry("GETTYPE:\t01 04");
        this.addEntry("CRYSTAL:\t01 05");
        this.addEntry("READING:\t02 00");
        this.addEntry("NEWREAD:\t02 01");
        this.addEntry("STATUS:\t02 02");
        this.addEntry("EVENTST:\t02 03");
        this.addEntry("GETCHAN:\t02 04");
        this.addEntry("GETSENS:\t02 05");
        this.addEntry("GETSECS:\t02 06");
        this.addEntry("SETADDR:\t03 00 AD DR");
        this.addEntry("SETCHAN:\t03 01 CH AN");
        this.addEntry("SETSPED:\t03 02 SP");
        this.addEntry("DOLED:\t03 03 LD");
        this.addEntry("READ:\t04 00 AD DR");
        this.addEntry("EEREAD:\t04 01 AD DR");
        this.addEntry("COMTEST:\t04 02 XR ST");
        this.addEntry("WRITE:\t05 00 AD DR DA TA DA TA");
        this.addEntry("CUSTEVT:\t05 01 E0 E1 E2 E3 E4 E5 E6");
        this.addEntry("EEWRITE:\t05 02 AD DR DA TA DA TA");
        this.addEntry("SETALRM:\t05 03 CH MI IN MA AX RV");
        this.addEntry("NEWINTV:\t05 04 IN NP TS IN TV");
        this.addEntry("SETALOP:\t05 05 CH FG LW PT HI PT");
        this.addEntry("LAUNCH:\t06 DT FP IN TV DE LA AY");
        this.addEntry("SETSENS:\t07 C0 C1 C2 C3 C4 C5 C6");
        this.addEntry("ASCIIRD:\t08 00 CH UN");
        this.addEntry("");
        this.addEntry("--------------------------------------------------");
    }

    /**
     * Does nothing when no connection is open. Afterwards connection is null, so Send reports that
     * Scan is needed first.
     */
    public void closeConnection() {
        if(this.connection != null) {
            this.connection.prepareForReuse();
            this.connection.close();
            this.connection = null;
        }

    }

    /**
     * Index 0 selects 8-byte commands with a 23-character field limit, 8 pairs plus 7 spaces. Any
     * other index selects 32 bytes with a 95-character limit, 32 pairs plus 31 spaces.
     */
    public void adjustCommandSize() {
        if(this.commandSizeCombo.getSelectedIndex() == 0) {
            AbstractDocument document = (AbstractDocument)this.commandField.getDocument();
            document.setDocumentFilter(new DocumentSizeFilter(23));
            this.commandLength = 8;
            String text;
            if((text = this.commandField.getText()) != null) {
                // Only the switch to 8-byte mode trims existing text, cutting it to 23 characters;
                // switching to 32 leaves the text as it was.
                this.commandField.setText(text.substring(0, Math.min(text.length(), 23)));
            }
        } else {
            AbstractDocument document = (AbstractDocument)this.commandField.getDocument();
            document.setDocumentFilter(new DocumentSizeFilter(95));
            this.commandLength = 32;
        }

    }
}
