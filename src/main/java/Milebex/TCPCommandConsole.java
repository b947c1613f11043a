/*
 * A Swing console that opens a TCP link through OConnectOSERTCP to the host and port typed by the
 * user, sends hex byte commands and writes each request, reply and timing into a scrolling text
 * area. Open must succeed before Send does anything: it stores the connection and a fresh
 * OResponseData that the connection fills and that Send then reads back. Commands are parsed by
 * formatCommandString and echoed by getStringFromBytes. A command whose first byte is a backslash
 * goes through the multi-block transfer; any other goes through the single reply. Every message
 * reaches the text area through addEntry, and Close, window closing and closeConnection all
 * release the link the same way.
 */
package Milebex;

import RalreVan.OConnectOSERTCP;
import RalreVan.OResponseData;
import RalreVan.OnsetSystem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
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
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;

public class TCPCommandConsole extends ODialog
{
    JButton clearButton = new JButton("Clear");
    JButton closeButton = new JButton("Close");
    JButton dumpButton = new JButton("Dump to File...");
    JButton examplesButton = new JButton("Examples");
    JTextArea outputArea = new JTextArea();
    JScrollPane outputScroll = new JScrollPane(outputArea);
    JLabel commandLabel = new JLabel("Command:");
    /**
     * The default text is sixteen "00" pairs, which is exactly the 47 characters the document
     * filter allows.
     */
    JTextField commandField = new JTextField("00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
    JButton sendButton = new JButton("Send");
    JButton openButton = new JButton("Open Connection");
    JTextField hostField = new JTextField();
    JSpinner portSpinner = new JSpinner();
    OnsetSystem onsetSystem = null;
    /**
     * Null until an open succeeds; Send checks this field to decide whether a link exists.
     */
    OConnectOSERTCP connection;
    /**
     * Replaced on every open and handed to the new connection, so Send reads replies from the same
     * object the connection writes.
     */
    OResponseData responseData = null;

    public TCPCommandConsole(MilebexFrame parent, boolean modal)
    {
        // No owner window is passed to the base dialog; the parent is used only to reach its
        // OnsetSystem.
        super(parent, (MilebexFrame) null, Milebex.getApplicationName() + " OSER Console", modal);

        onsetSystem = parent.getOnsetSystem();

        try
        {
            initComponents();
            pack();
            OSwingUtilities.centerWindow(this);
        }
        catch (Exception e)
        {
            // If building the components fails, the dialog is left unpacked and uncentred, with no
            // message.
            return;
        }
    }

    public void showWindow()
    {
        setVisible(true);
    }

    public void initComponents() throws Exception
    {
        try
        {
            outputArea.setLineWrap(true);
            outputArea.setEditable(true);
            outputArea.setBackground(Milebex.getApplicationColor());
            outputArea.setForeground(Color.white);
            outputScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

            //  Limit scroll pane height to 70%
            Dimension screenRes = Toolkit.getDefaultToolkit().getScreenSize();
            // Caps the output height at 70% of the screen, for example 756 pixels on a
            // 1080-pixel-high screen.
            outputScroll.setMaximumSize(
                    new Dimension(outputScroll.getPreferredSize().width, (int)(screenRes.height * 0.7)));

            outputArea.setRows(40);
            outputArea.setColumns(80);
            outputArea.setFont(new Font("Courier New", Font.PLAIN, outputArea.getFont().getSize()));

            commandField.setColumns(35);
            AbstractDocument doc = (AbstractDocument)commandField.getDocument();
            // 47 characters holds 16 two-digit hex bytes plus the 15 spaces between them, matching
            // the 16-byte cap in formatCommandString.
            doc.setDocumentFilter(new DocumentSizeFilter(47));

            hostField.setColumns(15);
            hostField.setText("gprs1.example");

            // Port starts at 54322 and is bounded to 1..65535, so the value passed to the
            // connection is always a valid TCP port.
            SpinnerNumberModel model = new SpinnerNumberModel(54322, 1, 65535, 1);
            portSpinner.setModel(model);

            JPanel topPanel = new JPanel();
            topPanel.setBackground(null);
            topPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));
            topPanel.add(dumpButton);
            topPanel.add(examplesButton);
            topPanel.add(clearButton);
            topPanel.add(new JLabel("IP:"));
            topPanel.add(hostField);
            topPanel.add(new JLabel("Port:"));
            topPanel.add(portSpinner);

            JPanel midPanel = new JPanel();
            midPanel.setBackground(null);
            midPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));
            midPanel.add(commandLabel);
            midPanel.add(commandField);
            midPanel.add(sendButton);
            midPanel.add(openButton);

            JPanel bottomPanel = new JPanel();
            bottomPanel.setBackground(null);
            bottomPanel.setLayout(new GridBagLayout());
            bottomPanel.add(outputScroll, makeGridBagConstraints(
                    0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            bottomPanel.add(closeButton, makeGridBagConstraints(
                    1, 1, 0, 1, 1.0, 0.0, GridBagConstraints.EAST,
                    GridBagConstraints.NONE, new Insets(m_insetGap, 0, m_insetGap, m_insetGap), 0, 0));

            getContentPane().setLayout(new BorderLayout(0, 0));
            getContentPane().add(topPanel, BorderLayout.NORTH);
            getContentPane().add(midPanel, BorderLayout.CENTER);
            getContentPane().add(bottomPanel, BorderLayout.SOUTH);
        }
        catch (Exception ex)
        {
            OSwingUtilities.printStackTrace(ex, onsetSystem);
        }

        // Listeners are attached after the try, so the buttons still respond even when a layout
        // step threw and was only logged.
        clearButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent e)
            {
                jButtonClearActionPerformed(e);
            }
        });

        closeButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent e)
            {
                jButtonCloseActionPerformed(e);
            }
        });

        dumpButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent e)
            {
                saveConsoleToFile(TCPCommandConsole.this);
            }
        });

        examplesButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent e)
            {
                printExampleCommands();
            }
        });

        openButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent e)
            {
                jButtonOpenActionPerformed(e);
            }
        });

        sendButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent e)
            {
                jButtonSendActionPerformed();
            }
        });

        commandField.addKeyListener(new KeyListener()
        {
            public final void keyPressed(KeyEvent ke)
            {
                char key;

                // Enter in the command field sends the command, the same as pressing Send.
                if ((key = ke.getKeyChar()) == KeyEvent.VK_ENTER)
                    jButtonSendActionPerformed();
            }

            public final void keyReleased(KeyEvent ke)
            {
            }

            public final void keyTyped(KeyEvent ke)
            {
            }
        });
    }

    /**
     * Closes the link before disposing, so no connection outlives the window.
     */
    void thisWindowClosing(WindowEvent e)
    {
        if (connection != null)
        {
            connection.close();
            connection = null;
        }

        setVisible (false);
        dispose();
    }

    public void addEntry(String msg)
    {
        addEntry(msg, true);
    }

    /**
     * Text is appended on the Swing event thread through invokeLater, and the caret is moved to
     * the end so the area scrolls to the newest line; nl=false lets callers build one line in
     * pieces.
     */
    public void addEntry(String msg, boolean nl)
    {
        if (nl)
        {
            msg = msg + "\n";
        }

        final String line = msg;

        SwingUtilities.invokeLater(new Runnable()
        {
            public final void run()
            {
                outputArea.append(line);
                outputArea.setCaretPosition(outputArea.getDocument().getLength());
            }
        });
    }

    private void saveToFile()
    {
        // The text is captured before the save dialog opens, so only what was shown at that moment
        // is written.
        String console = outputArea.getText();
        File consoleFile = null;

        // On a Mac the native FileDialog is used and its path is built from directory plus file
        // name; a cancelled dialog returns a null file and leaves consoleFile null.
        if (parentFrame.m_bOnMac)
        {
            FileDialog dlg = new FileDialog(parentFrame, "Save Contents of Console", FileDialog.SAVE);
            dlg.setVisible(true);

            if (dlg.getFile() != null)
                consoleFile = new File(dlg.getDirectory() + dlg.getFile());
        }
        else
        {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogType(JFileChooser.SAVE_DIALOG);

            int choice = chooser.showSaveDialog(this);

            if (choice == JFileChooser.APPROVE_OPTION)
            {
                String fileString = chooser.getSelectedFile().toString();
                consoleFile = new File(fileString);
            }
        }

        try
        {
            // Null means the user cancelled, so nothing is written; the writer is closed in
            // finally even if the write fails, and any error is reported in the console itself.
            if (consoleFile != null)
            {
                FileWriter fw = new FileWriter(consoleFile);
                try
                {
                    fw.write(console);
                }
                finally
                {
                    fw.close();
                }
            }
        }
        catch (Exception ex)
        {
            addEntry("Error saving console to " + consoleFile + ": " + ex.getMessage());
        }
    }

    public void jButtonClearActionPerformed(ActionEvent e)
    {
        outputArea.setText("");
    }

    public void jButtonCloseActionPerformed(ActionEvent e)
    {
        if (connection != null)
        {
            connection.close();
            connection = null;
        }

        setVisible(false);
        dispose();
    }

    public void jButtonOpenActionPerformed(ActionEvent e)
    {
        // Any earlier link is closed first, so at most one connection is held at a time.
        if (connection != null)
        {
            addEntry("Closing " + connection.getCommPortName());
            connection.close();
            connection = null;
        }

        String IP = hostField.getText();
        int port = ((Number)portSpinner.getValue()).intValue();

        responseData = new OResponseData();

        connection = new OConnectOSERTCP(responseData, onsetSystem, IP, port);

        if (connection.open("", 38400))
            addEntry("Connection to: " + IP + ":" + port + " opened successfully");
        else
        {
            addEntry("Error connecting to: " + IP + ":" + port + ".  (Port may be in use)");
            // Clearing the field on failure makes a later Send report "Open a port first" instead
            // of using a link that did not open.
            connection = null;
        }
    }

    public void jButtonSendActionPerformed()
    {
        if (connection == null)
        {
            addEntry("Open a port first");
            return;
        }

        // A non-hex token makes this null and empty text makes it zero-length; either one throws
        // inside the try below, which reports "--Invalid Command--".
        byte[] commandString = formatCommandString(commandField.getText());

        try
        {
            String commandStringHex = getStringFromBytes(commandString, commandString.length);

            addEntry("Sending: " + commandStringHex);

            long startTime, endTime;

            startTime = Calendar.getInstance().getTimeInMillis();

            boolean received;

            // The first byte decides the transfer mode: backslash (0x5C) selects the multi-block
            // read, and anything else selects a single reply.
            if (commandString[0] == '\\')
            {
                byte bytes = commandString[4];
                // The fifth byte gives the block count and each block takes 256 bytes, so "5C 00
                // 00 00 04" reserves 1024 bytes and four received flags. A command shorter than
                // five bytes throws here and is reported as invalid.
                byte[] data = new byte[bytes * 256];
                boolean[] rcvdBlock = new boolean[bytes];
                // A one-element array lets the connection hand back a byte count through the
                // argument.
                int[] numBytes = new int[1];
                numBytes[0] = 0;

                received = connection.transmitCommandMultiBlock(
                        commandString, data, 15000, 50, 10, numBytes, bytes, rcvdBlock);

                if (received)
                {
                    addEntry("  Received: ");
                    addEntry(
                            OSwingUtilities.byteArrayToString(data, data.length, 16));
                    endTime = Calendar.getInstance().getTimeInMillis();
                    addEntry("  Total Command Time: " + (endTime - startTime) + " ms");
                }
                else
                    addEntry("  Command failed");
            }
            else
            {
                received = connection.transmitCommand(commandString, 300, 25, 5);

                if (received)
                {
                    // The reply is read from the shared OResponseData, and only its reported
                    // length is printed.
                    addEntry("  Received: " + getStringFromBytes(
                            responseData.m_byLoggerData, responseData.getResponseLength()));
                    endTime = Calendar.getInstance().getTimeInMillis();
                    addEntry("  Total Command Time: " + (endTime - startTime) + " ms");
                }
                else
                    addEntry("  Command failed");
            }
        }
        catch (Exception ex)
        {
            addEntry("--Invalid Command--");
        }
    }

    public byte[] formatCommandString(String commandString)
    {
        int len, i;
        StringTokenizer tokenizer = new StringTokenizer(commandString);
        len = tokenizer.countTokens();
        // Extra tokens beyond 16 are ignored, so "41 42 ..." with 20 tokens yields 16 bytes.
        byte[] result = new byte[Math.min(len, 16)];

        for (i = 0;i < result.length && tokenizer.hasMoreTokens();i++)
        {
            String token = tokenizer.nextToken();

            try
            {
                //may throw an exception if token is not hex
                int newByte = Integer.parseInt(token, 16);
                // Only the low 8 bits are kept, so "1FF" (511) becomes 0xFF; a non-hex token such
                // as "SL" aborts the whole parse with null.
                result[i] = (byte)(newByte & 0xFF);
            }
            catch (Exception ex)
            {
                return null;
            }
        }

        return result;
    }

    public String getStringFromBytes(byte[] str, int numBytesToPrint)
    {
        String result = "";

        int i;
        for (i = 0;i < numBytesToPrint;i++)
        {
            // Masking with 0xFF keeps negative bytes positive; 0x0A gives "a", which is padded and
            // uppercased to "0A ". Each byte, including the last, is followed by a space.
            String newHexString = Integer.toHexString(str[i] & 0xFF);
            if (newHexString.length() < 2)
                newHexString = "0" + newHexString;
            newHexString = newHexString.toUpperCase();
            result = result + newHexString + " ";
        }

        return result;
    }

    public void printExampleCommands()
    {
        // The two-letter placeholders such as AD, SL or LN are not hex, so they must be replaced
        // with hex bytes before sending or the parse fails.
        addEntry("--------------------------------------------------");
        addEntry("            Logger Command Examples");
        addEntry("");
        addEntry("('A') CMD_GET_INFO:\t\t41");
        addEntry("('B') CMD_WRITE_AT_ADDR:\t42 AD DR AD DR DA TA DA TA DA TA DA TA DA TA");
        addEntry("('C') CMD_GET_CONVERSION:\t43 SL");
        addEntry("('D') CMD_STOP_LOGGING:\t\t44");
        addEntry("('E') CMD_READ_AT_ADDR:\t\t45 AD DR AD LN");
        addEntry("('F') CMD_LAUNCH:\t\t46");
        addEntry("('G') CMD_BATTERY:\t\t47");
        addEntry("('H') CMD_LOW_POWER:\t\t48");
        addEntry("('I') CMD_TERMINATE_COMM:\t49");
        addEntry("('J') CMD_WRITE_PROTECT_OFF:\t4A");
        addEntry("('K') CMD_GET_RTC:\t\t4B");
        addEntry("('L') CMD_SET_RTC:\t\t4C TI ME TI ME");
        addEntry("('M') CMD_GET_DATAFILE_PTR:\t4D");
        addEntry("('O') CMD_GET_LOGGER_STATUS:\t4F");
        addEntry("('P') CMD_GET_SENSOR_HEADER:\t50 SL");
        addEntry("('Q') CMD_ATTACHED_SENSORS:\t51");
        addEntry("('R') CMD_ASSIGN_SENSORS:\t52");
        addEntry("('T') CMD_LED_TEST:\t\t54");
        addEntry("('[') CMD_TEST_READINGS:\t5B");
        addEntry("('^') CMD_CONFIG:\t\t5E SL LN SC ??");
        addEntry("('_') CMD_SET_EXCITATION:\t5F");
        addEntry("('\\') CMD_MBR:\t\t\t5C AD DR AD BL");
        addEntry("");
        addEntry("--------------------------------------------------");
    }

    /**
     * Same release step as Close, but without hiding the window.
     */
    public void closeConnection()
    {
        if (connection != null)
        {
            connection.close();
            connection = null;
        }
    }

    /**
     * Static entry used by the Dump button's listener to reach the private save routine.
     */
    static void saveConsoleToFile(TCPCommandConsole console)
    {
        console.saveToFile();
    }
}
