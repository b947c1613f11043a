/*
 * Provides a dialog for sending raw hexadecimal logger commands over a serial port and showing the
 * replies. The user picks a port from OnsetSystem's list and opens it, which builds a
 * platform-specific OConnectOSER sharing a fresh OResponseData. Send then parses the command field
 * with formatCommandString, transmits it through either the multi-block or the single-command
 * path, and echoes the request, the response and the elapsed time through addEntry. A port must be
 * opened first, or Send only reports an error. Closing the dialog or calling closeConnection
 * releases the port, and the console text can be cleared or dumped to a file.
 */
package Milebex;

import RalreVan.OConnectMacOSER;
import RalreVan.OConnectOSER;
import RalreVan.OConnectPCOSER;
import RalreVan.OResponseData;
import RalreVan.OnsetSystem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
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
import java.util.ArrayList;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;

public class OSERCommandConsole extends ODialog
{
	JButton clearButton = new JButton("Clear");
	JButton closeButton = new JButton("Close");
	JButton dumpButton = new JButton("Dump to File...");
	JButton examplesButton = new JButton("Examples");
	JTextArea outputArea = new JTextArea();

	JScrollPane scrollPane = new JScrollPane(outputArea);

	JLabel commandLabel = new JLabel("Command:");
	JTextField commandField = new JTextField("00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
	JButton sendButton = new JButton("Send");

	JButton openPortButton = new JButton("Open Port");
	JComboBox portComboBox = new JComboBox();

	OnsetSystem onsetSystem = null;

	/**
	 * Null whenever no port is open; every close path resets it, which is how Send detects that
	 * state.
	 */
	OConnectOSER connection;
	/**
	 * Replaced on every open and handed to the new connection, which fills it; the single-command
	 * path reads its reply from here.
	 */
	OResponseData responseData = null;

	public OSERCommandConsole(MilebexFrame parentFrame, boolean bModal)
	{
		super(parentFrame, (MilebexFrame)null, Milebex.getApplicationName() + " OSER Console", bModal);
		// Must come before initComponents, which reads the port list from onsetSystem.
		onsetSystem = parentFrame.getOnsetSystem();
		try
		{
			initComponents();

			pack();
			OSwingUtilities.centerWindow(this);
		}
		catch(Exception e)
		{
		}
	}

	public void showWindow()
	{
		setVisible(true);
	}

	public void initComponents() throws java.lang.Exception
	{
		try
		{
		 	outputArea.setLineWrap(true);
			outputArea.setEditable(true);
			outputArea.setBackground(Milebex.getApplicationColor());
			outputArea.setForeground(Color.white);

			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			// Caps the scroll pane height at 70% of the screen while keeping its preferred width,
			// e.g. 756 pixels on a 1080-pixel-high display.
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			dim.height = (int)(dim.height * 0.7);
			scrollPane.setMaximumSize(new Dimension(scrollPane.getPreferredSize().width, dim.height));

			outputArea.setRows(40);
			outputArea.setColumns(80);

			commandField.setColumns(35);

			// limit to 47 chars (16 bytes) - commandField should look like:  00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00
			AbstractDocument doc = (AbstractDocument) commandField.getDocument();
			doc.setDocumentFilter(new DocumentSizeFilter(47));

			// Ports appear in the combo box in the order the list returns them.
			ArrayList pList = onsetSystem.getAllCommPorts();
			for(int i=0 ; i<pList.size() ; i++)
			{
				portComboBox.addItem(pList.get(i));
			}

			// create panel for top buttons
			JPanel northPanel = new JPanel();
			northPanel.setBackground(null);
			northPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));
			northPanel.add(dumpButton);
			northPanel.add(examplesButton);
			northPanel.add(clearButton);

			JPanel centerPanel = new JPanel();
			centerPanel.setBackground(null);
			centerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));
			centerPanel.add(commandLabel);
			centerPanel.add(commandField);
			centerPanel.add(sendButton);
			centerPanel.add(portComboBox);
			centerPanel.add(openPortButton);

			// create panel for the console output and the close button
			JPanel southPanel = new JPanel();
			southPanel.setBackground(null);
			southPanel.setLayout(new GridBagLayout());

			// The scroll pane spans two columns of row 0 and stretches horizontally; the close
			// button sits in column 1 of row 1, anchored east.
			southPanel.add(scrollPane, makeGridBagConstraints(0,0,2,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));

			southPanel.add(closeButton, makeGridBagConstraints(1,1,0,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(margin,0,margin,margin),0,0));

			getContentPane().setLayout(new BorderLayout(0, 0));
			getContentPane().add(northPanel, BorderLayout.NORTH);
			getContentPane().add(centerPanel, BorderLayout.CENTER);
			getContentPane().add(southPanel, BorderLayout.SOUTH);
		}
		catch(Exception e)
		{
			OSwingUtilities.printStackTrace(e, onsetSystem);
		}

		// Listeners are attached after the try block, so they are registered even if building the
		// layout threw.
		clearButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButtonClearActionPerformed(e);
				}
			});

		closeButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButtonCloseActionPerformed(e);
				}
			});

		dumpButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					saveToFile();
				}
			});

		examplesButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					printExampleCommands();
				}
			});

		openPortButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButtonOpenActionPerformed(e);								
				}
			});

		sendButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButtonSendActionPerformed();
				}
			});

		// Pressing Enter in the command field runs the same send path as the Send button.
		commandField.addKeyListener(new KeyListener()
			{
				public void keyPressed(KeyEvent e)
				{
					if(e.getKeyChar() == KeyEvent.VK_ENTER)
					{
						jButtonSendActionPerformed();
					}
				}

				public void keyTyped(KeyEvent e)
				{
				}

				public void keyReleased(KeyEvent e)
				{
				}
			});
	}

	/**
	 * Closes and clears the connection before disposing, the same steps the Close button takes.
	 */
	void thisWindowClosing(WindowEvent e)
	{
		if(connection != null)
		{
			connection.close();
			connection = null;
		}

		setVisible(false);
		dispose();
	}

	public void addEntry(String sMessage)
	{
		addEntry(sMessage, true);
	}

	/**
	 * Appends on the Swing event thread via invokeLater, so any thread may call it; queued
	 * messages keep their call order, and moving the caret to the end keeps the newest line in
	 * view.
	 */
	public void addEntry(String sMessage, boolean bAddCR)
	{
		if(bAddCR)
		{
			sMessage = sMessage + "\n";
		}

		final String message = sMessage;
		SwingUtilities.invokeLater( new Runnable()
			{
				public void run()
				{
					outputArea.append(message);
					outputArea.setCaretPosition(outputArea.getDocument().getLength());
				}
			});
	}

	private void saveToFile()
	{
		String sText = outputArea.getText();
		File fileToWriteTo = null;
		// On a Mac this uses the AWT FileDialog and elsewhere a JFileChooser; cancelling either
		// leaves fileToWriteTo null, so nothing is written.
		if(parentFrame.m_bOnMac == true)
		{
			FileDialog fileDlg = new FileDialog(parentFrame, "Save Contents of Console", FileDialog.SAVE);
			fileDlg.setVisible(true);
			if(fileDlg.getFile() != null)
			{
				// The path is formed by joining getDirectory directly with getFile.
				fileToWriteTo = new File(fileDlg.getDirectory() + fileDlg.getFile());
			}
		}
		else
		{
			JFileChooser jfc = new JFileChooser();
			jfc.setDialogType(JFileChooser.SAVE_DIALOG);
			if (jfc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				String name = jfc.getSelectedFile().toString();
				fileToWriteTo = new File(name);
			}
		}

		try
		{
			if(fileToWriteTo != null)
			{
				FileWriter fw = new FileWriter(fileToWriteTo);
				try
				{
					fw.write(sText);
				}
				finally
				{
					// Closing in finally releases the writer even when write throws; that
					// exception still reaches the outer catch and is reported in the console.
					fw.close();
				}
			}
		}
		catch(Exception e)
		{
			addEntry("Error saving console contents to " + fileToWriteTo);
		}
	}

	public void jButtonClearActionPerformed(ActionEvent e)
	{
		outputArea.setText("");
	}

	public void jButtonCloseActionPerformed(ActionEvent e)
	{
		if(connection != null)
		{
			connection.close();
			connection = null;
		}
		setVisible(false);
		dispose();
	}

	public void jButtonOpenActionPerformed(ActionEvent e)
	{
		// Any open port is closed first, so at most one connection is held at a time.
		if(connection != null)
		{
			addEntry("Closing " + connection.getCommPortName());
			connection.close();
			connection = null;
		}

		String sCommPort = (String)portComboBox.getSelectedItem();
		int baudRate = 38400;

		responseData = new OResponseData();
		// Platform code 3 selects the PC connection class, and every other value selects the Mac
		// class; both are opened at a fixed 38400 baud.
		if(OnsetSystem.getPlatform() == 3)
			connection = new OConnectPCOSER(responseData, onsetSystem, sCommPort);			
		else
			connection = new OConnectMacOSER(responseData, onsetSystem, sCommPort);

		if(connection.open(sCommPort, baudRate) == true)
		{
			addEntry("Port: " + sCommPort + " opened successfully");
		}
		else
		{
			addEntry("Error opening Port: " + sCommPort + ".  (Port may be in use)");
			// Dropping the failed connection makes a later Send report that a port must be opened.
			connection = null;
		}
	}

	public void jButtonSendActionPerformed()
	{
		if(connection == null)
		{
			addEntry("Open a port first");
			return;
		}

		// A null result (non-hex token) fails in getStringFromBytes, and an empty array fails at
		// abyCommand[0]; both land in the catch below and print --Invalid Command--.
		byte[] abyCommand = formatCommandString(commandField.getText());
		try
		{
			String sOutput = getStringFromBytes(abyCommand, abyCommand.length);
			addEntry("Sending: " + sOutput);

			long startTime = Calendar.getInstance().getTimeInMillis(); 
			// 0x5C is the multi-block read command
			if(abyCommand[0] == 0x5C)
			{
				// The block count is byte 4 of the command, read as a signed byte: 5C 00 00 00 04
				// gives 4 blocks and a 1024-byte buffer. A value of 80 or more is negative, so the
				// allocation throws into the catch; a command shorter than five bytes ends there
				// too.
				int numBlocks = abyCommand[4];
				byte[] abyResponse = new byte[numBlocks * 256];
				boolean[] abyBlockCorrect = new boolean[numBlocks];
				// A one-element array, so that transmitCommandMultiBlock can write a value back
				// into it.
				int[] piTimeToFirstByte = new int[1];
				piTimeToFirstByte[0] = 0;

				if(connection.transmitCommandMultiBlock(abyCommand, abyResponse,1000, 25, 5, piTimeToFirstByte, numBlocks, abyBlockCorrect) == true)
				{
					// Prints the whole buffer, numBlocks * 256 bytes, whatever abyBlockCorrect
					// records for each block.
					sOutput = getStringFromBytes(abyResponse, abyResponse.length);
					addEntry("  Received: " + sOutput);

					long endTime = Calendar.getInstance().getTimeInMillis();
					long theTime = endTime - startTime;
					addEntry("  Total Command Time: " + theTime + " ms");
				}
				else
				{
					addEntry("  Command failed");
				}
			}
			else
			{
				// Every other opcode uses transmitCommand, and the reply is read from
				// responseData, limited to getResponseLength bytes of m_byLoggerData.
				if(connection.transmitCommand(abyCommand, 300, 25, 5) == true)
				{
					sOutput = getStringFromBytes(responseData.m_byLoggerData, responseData.getResponseLength());
					addEntry("  Received: " + sOutput);

					long endTime = Calendar.getInstance().getTimeInMillis();
					long theTime = endTime - startTime;
					addEntry("  Total Command Time: " + theTime + " ms");
				}
				else
				{
					addEntry("  Command failed");
				}
			}
		}
		catch(Exception e)
		{
			addEntry("--Invalid Command--");
		}
	}

	/**
	 * Splits on whitespace and parses each token as hex, keeping only the low 8 bits, so "41 1ff"
	 * gives {0x41, 0xFF}. Only the first 16 tokens are used, and an empty string yields a
	 * zero-length array. Any token that is not hex, such as zz, makes the result null.
	 */
	public byte[] formatCommandString(String sCommand)
	{
		StringTokenizer tokens = new StringTokenizer(sCommand);
		int maxTokens = 16;  // max bytes in a logger command

		int len = Math.min(tokens.countTokens(), maxTokens);
		byte[] abyFinalCommand = new byte[len];

		String token = "";
		int intValue = 0;
		int i = 0;
		while( (i < abyFinalCommand.length) && (tokens.hasMoreTokens() == true))
		{
			token = tokens.nextToken();
			try
			{
				intValue = Integer.parseInt(token, 16);
				intValue = intValue & 0x000000FF;  //mask to 8 bits
				abyFinalCommand[i] = (byte)intValue;
				i++;
			}
			catch(Exception e)
			{
				abyFinalCommand = null;
				break;
			}
		}

		return abyFinalCommand;
	}

	/**
	 * Formats the first length bytes as two-digit uppercase hex, each followed by a space, so {10,
	 * -1} becomes "0A FF ". Masking with 0xFF turns negative bytes into 128–255 before conversion.
	 */
	public String getStringFromBytes(byte[] abyBuffer, int length)
	{
		String sValue = "";

		for(int i=0 ; i<length ; i++)
		{
			int theByteValue = abyBuffer[i] & 0xFF;
			String sTemp = Integer.toHexString(theByteValue);
			if(sTemp.length() < 2)
				sTemp = "0" + sTemp;
			sTemp = sTemp.toUpperCase();
			sValue += sTemp + " ";
		}

		return sValue;
	}

	/**
	 * Placeholders such as DR, TA or SL are not hex, so they must be replaced with hex bytes
	 * before formatCommandString accepts an example.
	 */
	public void printExampleCommands()
	{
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
	 * Closes and clears the connection the same way the close paths do, but leaves the dialog
	 * shown.
	 */
	public void closeConnection()
	{
		if(connection != null)
		{
			connection.close();
			connection = null;
		}
	}
}
