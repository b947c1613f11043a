/*
 * Builds a picker of attached data-logging devices and hands the chosen one to the owning
 * MilebexFrame. initComponents gets USB devices from the OnsetSystem and, depending on a stored
 * preference, serial ports and configured network endpoints. If exactly one supported device
 * qualifies, it skips the UI and calls selectLogger at once. Otherwise each entry becomes a radio
 * button in one ButtonGroup, added in m_Devices order, so a button's position in the group is its
 * array index. Serial and network rows start disabled, and background probe threads fill their
 * null slots. OK, double-click and Cancel or the close control all end by disposing the dialog.
 */
package Milebex;

import RalreVan.ODevice;
import RalreVan.OException;
import RalreVan.OLoggerOSER;
import RalreVan.OMessageLibrary;
import RalreVan.OMessenger;
import RalreVan.OnsetSystem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;

public class SelectDeviceDialog2 extends ODialog

{
	/**
	 * Rows sit in a GridBagLayout; the focus and click handlers rely on each row's label being the
	 * component added right after its radio button.
	 */
	JPanel contentPanel = new JPanel();
	JScrollPane scrollPane = new JScrollPane(contentPanel);
	JLabel titleLabel = new JLabel();
	JButton okButton = new JButton();
	JButton cancelButton = new JButton();
	JButton blinkButton = new JButton();
	JLabel explanationLabel = new JLabel();
	JLabel deviceTypeLabel = new JLabel();
	MilebexFrame milebexFrame = null;
	ButtonGroup buttonGroup = new ButtonGroup();
	/**
	 * Taken from the owner in every constructor; initComponents shows an error box and returns
	 * without building anything when it is null.
	 */
	OnsetSystem m_sys = null;
	/**
	 * Parallel to buttonGroup: slot i belongs to the i-th button added. USB devices fill the
	 * front; slots for serial ports and network endpoints stay null until their probe thread
	 * stores a device.
	 */
	ODevice[] m_Devices = null;
	/**
	 * All port names the system reports; left empty in USB-only mode, so the serial row loop adds
	 * nothing.
	 */
	ArrayList m_commPorts = null;
	/**
	 * Port names chosen in preferences; only these ports are probed, the rest are shown disabled.
	 */
	ArrayList m_selectedPorts = null;
	/**
	 * Shared by every probe thread; OK and Cancel both call setWorkerQuit on it.
	 */
	final OMessenger messenger = new OMessenger(new JLabel());
	/**
	 * Starts at the USB device count and is incremented and reported to the frame each time a
	 * probe thread stores a device.
	 */
	int m_DeviceCount = 0; //Updated upon DEFERRED comm port addition
	/**
	 * Function code given by the caller: -1, the default for the first two constructors, disables
	 * the single-device shortcut; 4, -2, -3 and 6 select special actions; 10 or more forces USB
	 * only.
	 */
	int m_Type = -1;
	/**
	 * Index into m_Devices chosen by selectLogger; -1 until then.
	 */
	int m_DevID = -1;
	/**
	 * Starts true and is cleared once any supported device is seen, in initComponents or by a
	 * probe thread; OK selects only when it is false.
	 */
	boolean m_AllNonSupported = true;
	/**
	 * Set when OK leads to a selection; not read within this class.
	 */
	boolean okPressed = false;
	
	/**
	 * Outer insets of the content pane in pixels; GAP separates rows and buttons inside it.
	 */
	static int MARGIN_LEFT = 14;
	static int MARGIN_RIGHT = 14;
	static int MARGIN_TOP = 14;
	static int MARGIN_BOTTOM = 14;
	static int GAP = 5;

	/**
	 * Leaves m_Type at -1, so the single-device shortcut never applies.
	 */
	public SelectDeviceDialog2(MilebexFrame parent, String title, boolean modal)
	{
		super(parent, title, modal);
		milebexFrame = parent;
		m_sys = parent.getOnsetSystem();
	}

	public SelectDeviceDialog2(MilebexFrame owner, JDialog parentdialog, boolean modal)
	{
		super(owner, parentdialog, modal);
		milebexFrame = owner;
		m_sys = owner.getOnsetSystem();
	}

	/**
	 * Only constructor that sets m_Type; the title is fixed.
	 */
	public SelectDeviceDialog2(MilebexFrame parent, int funcID, boolean modal)
	{
		super(parent, "Select Device", modal);
		milebexFrame = parent;
		m_Type= funcID;
		m_sys = parent.getOnsetSystem();
	}

	/**
	 * Must run before the dialog is shown. It throws when no device array can be obtained, and
	 * throws OException 1014 when type 6 finds no shuttle device, before any UI is built.
	 */
	public void initComponents()throws Exception
	{
		if(m_sys == null)
		{
	       	JOptionPane.showMessageDialog((Container) this, "Error: OnsetSystem is null.",
               "Could not find OnsetSystem", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		Preferences prefs = milebexFrame.getPreferences();
		// deviceType 1 is USB only, 2 serial only, 3 both, matching the labels set below. It
		// defaults to 1; builds with serial enabled read the stored choice with 3 as default;
		// m_Type of 10 or more keeps 1.
		boolean forceUSB = false;
		if(m_Type >= 10) forceUSB = true;
		int deviceType = 1;
		
		if(!forceUSB)
		{
			if(!MilebexFrame.ENABLE_SERIAL)
				deviceType = 1;
			else
				deviceType = prefs.getInt("devicetype_sel", 3);
		}

		// Starts empty so the size() calls further down work when the serial branch is skipped.
		m_commPorts = new ArrayList();

		// Serial-only mode lists no USB devices, so m_Devices stays null and is replaced by an
		// empty array just below.
		if (deviceType != 2)
			m_Devices = m_sys.listDevices(1);

		// USB-only mode keeps a null result, which makes the length read further down throw.
		if(m_Devices == null && deviceType != 1)
		{
			m_Devices = new ODevice[0];
		}

		if (deviceType == 2 || deviceType == 3)
		{
			m_commPorts = m_sys.getAllCommPorts();
			// The stored value is a semicolon-separated list of port names; when none is stored,
			// the first available port is used, e.g. available [COM1, COM2] with no preference
			// gives COM1.
			String commPorts = milebexFrame.getPreferences().get("comm_port", "");
			if(commPorts.equals("") && m_commPorts.size() > 0)
			{
				commPorts = (String)m_commPorts.get(0);
			}
			
			// build Array list
			m_selectedPorts = new ArrayList();
			StringTokenizer tokenizer = new StringTokenizer(commPorts, ";");
			while (tokenizer.hasMoreTokens())
				m_selectedPorts.add(tokenizer.nextToken());
			
			// Records whether any chosen port exists now, e.g. chosen "COM1;COM3" with available
			// [COM1, COM2] gives true through COM1.
			boolean executeSC = false;
			for(int i = 0; i < m_commPorts.size(); i++)
			{
				if(m_selectedPorts.contains(m_commPorts.get(i)))
					executeSC = true;
			}
			
			// With nothing to probe and no USB devices, clearing the array routes into the failure
			// path below.
			if((executeSC == false) && (m_Devices.length == 0))
			{
				m_Devices = null; 
			}	
		}

		int SupportedDevices = 0;
		int nl;
		// A null m_Devices makes the length read throw; the message is logged and the exception
		// passed to the caller. Otherwise the frame receives the count of listed devices.
		try
		{
			nl = m_Devices.length;
			m_DeviceCount = nl;
			m_sys.getMilebexFrame().updateDeviceCount(nl);
		}catch(Exception e)
		{
			m_sys.writeLoggingMessage("No devices in collection");
			throw e;
		}
		// Only listed devices are counted; serial and network devices are not known yet, so they
		// never count toward the shortcut.
		for(int i = 0; i < nl; i++)
		{
			if(m_Devices[i].isSupported())
			{
				m_AllNonSupported = false;
				SupportedDevices++;
			}
		}

		boolean foundShuttle = false;
		
		// Type 6 requires at least one shuttle among the listed devices.
		if(m_Type == 6)
		{
			for(int i = 0; i < m_Devices.length; i++)
			{
				if(m_Devices[i].isShuttle())
					foundShuttle = true;
			}
			
			if(!foundShuttle)
				throw new OException(3, 1014, OMessageLibrary.getMessage(1014));
		}

		
		//logger count is 1
		if(SupportedDevices == 1 && (m_selectedPorts == null || m_selectedPorts.size() == 0 || m_Type == -2 || m_Type == -3 || m_Type == 6) && m_Type != -1)
			selectLogger();
		else
		{
			// Graphic 
			contentPanel.setBorder(null);
			// Reached unless the shortcut applied. The shortcut needs exactly one supported
			// device, m_Type other than -1, and either no chosen serial ports or m_Type of -2, -3
			// or 6.
			scrollPane.getViewport().setBackground(Color.white);
			
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			
			scrollPane.getPreferredSize();
			// The viewport may grow to 80% of the screen height; the preferred size is trimmed to
			// 70% after the rows are added.
			scrollPane.setMaximumSize(new Dimension(screenSize.width, (int) (screenSize.height * 0.8d)));
			
			contentPanel.setVisible(true);
			contentPanel.setLayout(new GridBagLayout());
			contentPanel.setBackground(null);
			
			titleLabel.setText("Attached Fernbrook Devices");
			okButton.setToolTipText("Choose selected device");
			okButton.setVisible(true);
			okButton.setText("OK");
	
			cancelButton.setToolTipText("No device will be selected");
			cancelButton.setVisible(true);
			cancelButton.setText("Cancel");
	
			blinkButton.setToolTipText("Device light will blink once");
			blinkButton.setVisible(true);
			blinkButton.setText("Blink Device Light");
	
			explanationLabel.setText("<HTML><P ALIGN=\"CENTER\">To select a device to communicate with,<BR>choose it from the list above and press OK.");
			explanationLabel.setFont(explanationLabel.getFont().deriveFont(explanationLabel.getFont().getSize()-1f));
			
			deviceTypeLabel = new JLabel();
			
			switch(deviceType)
			{
				case 1:
					deviceTypeLabel.setText("USB devices only");
					break;
				case 2:
					deviceTypeLabel.setText("Serial devices only");
					break;
				case 3:
					deviceTypeLabel.setText("USB and Serial devices");
					break;
			}

			this.getContentPane().setLayout(new GridBagLayout());
			// Starts at -1 so the first pre-incremented row is 0 whether or not the preference row
			// is shown.
			int currentRow = -1;
			
			// The lite build hides the preference row, so the title moves to row 0 and takes the
			// top margin instead of GAP.
			if(!HOBOware.isLiteVersion())
			{
				currentRow++;
				getContentPane().add(new JLabel("Device Communication Preference:"), makeGridBagConstraints(0,0,2,1, 0.0d, 0.0d, GridBagConstraints.WEST, 0, new Insets(MARGIN_TOP, MARGIN_LEFT,GAP,GAP),0,0));
				getContentPane().add(deviceTypeLabel, makeGridBagConstraints(2,0,1,1, 0.0d, 0.0d, GridBagConstraints.WEST, 0, new Insets(MARGIN_TOP,0,GAP,MARGIN_RIGHT),0,0));
			}
			
			getContentPane().add(titleLabel, makeGridBagConstraints(0,++currentRow,2,1, 0.0d, 0.0d, GridBagConstraints.WEST, 0, new Insets((HOBOware.isLiteVersion() ? MARGIN_TOP : GAP),MARGIN_LEFT,GAP,MARGIN_RIGHT),0,0));
			getContentPane().add(scrollPane, makeGridBagConstraints(0,++currentRow,4,1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(GAP,MARGIN_LEFT,GAP,MARGIN_RIGHT),0,0));
			getContentPane().add(explanationLabel, makeGridBagConstraints(0,++currentRow,4,1, 0.0d, 0.0d, GridBagConstraints.CENTER, 0, new Insets(GAP,MARGIN_LEFT,GAP,MARGIN_RIGHT),0,0));

			getContentPane().add(okButton, makeGridBagConstraints(3,++currentRow,1,1, 0.0d, 0.0d, GridBagConstraints.EAST, 0, new Insets(GAP,GAP,MARGIN_BOTTOM,MARGIN_RIGHT),0,0));
			// OK and Cancel share the right-aligned column 3 cell. Cancel's right inset is widened
			// by OK's width plus GAP so it sits just left of OK; e.g. a 60-pixel OK gives Cancel a
			// right inset of 14 + 65 = 79.
			final int BUTTON_OFFSET = okButton.getPreferredSize().width+GAP;
			getContentPane().add(cancelButton, makeGridBagConstraints(3,currentRow,1,1, 0.0d, 0.0d, GridBagConstraints.EAST, 0, new Insets(GAP,GAP,MARGIN_BOTTOM,MARGIN_RIGHT+BUTTON_OFFSET),0,0));
			getContentPane().add(blinkButton, makeGridBagConstraints(0,currentRow,1,1, 0.0d, 0.0d, GridBagConstraints.WEST, 0, new Insets(GAP,MARGIN_LEFT,MARGIN_BOTTOM,MARGIN_RIGHT),0,0));
	
			okButton.addActionListener(new java.awt.event.ActionListener()
			{
				public final void actionPerformed(ActionEvent e)
				{
					jButtonOKActionPerformed(e);
				}
			}
			);
	
			cancelButton.addActionListener(new java.awt.event.ActionListener()
			{
				public final void actionPerformed(ActionEvent e)
				{
					jButtonCancelActionPerformed(e);
				}
			}
			);
			
			blinkButton.addActionListener(new java.awt.event.ActionListener()
			{
				public final void actionPerformed(ActionEvent e)
				{
					jButtonBlinkActionPerformed(e);
				}
			}
			);
	
			this.addWindowListener(new java.awt.event.WindowAdapter()
			{
				public final void windowClosing(WindowEvent e)
				{
					// the close control cancels, as the Cancel button does
					jButtonCancelActionPerformed(null);
				}
			}
			);
	
			// Makes Enter trigger OK.
			this.getRootPane().setDefaultButton(okButton);
			
			// Preselects the first device whose serial number contains that of the frame's current
			// device; with no match or no current device, index 0 is the candidate.
			int defaultIndex = 0;
			ODevice prevDevice = milebexFrame.getODevice();
			if(prevDevice != null)
			{
				String prevSn = prevDevice.getSerialNumber();
				for(int d=0; d < m_Devices.length; d++)
				{
					String sn = m_Devices[d].getSerialNumber();
					if(sn.indexOf(prevSn) != -1)
					{
						defaultIndex = d;
						break;
					}
				}
			}

			// Both start disabled. OK is enabled when a supported row is preselected here or a
			// probe finds a supported device; Blink is enabled by the selection handlers when the
			// selected device can blink.
			okButton.setEnabled(false);
			blinkButton.setEnabled(false);
			
			m_sys.writeLoggingMessage("Adding loggers");
			// Populate the dialog with the correct info...
			try
			{
				for(int i = 0; i < m_Devices.length; i++)
				{
					boolean supported = m_Devices[i].isSupported();
					boolean select = false;
					// An unsupported candidate pushes the candidate to the next index, so the
					// first supported device at or after it is preselected; e.g. [unsupported,
					// supported] with candidate 0 selects index 1. If none follows, nothing is
					// preselected.
					if(i == defaultIndex)
					{
						if(supported)
							select = true;
						else
						{
							defaultIndex++;
						}
					}
					
					String desc = m_Devices[i].getDescription()+ ", S/N: " + m_Devices[i].getSerialNumber();
					
					// Devices flagged with a bad battery skip the unsupported prefix, but their
					// buttons are still disabled when unsupported.
					if(!supported && !m_Devices[i].isBadBattery())
						desc = "(Unsupported Device) " +desc; 
					
					if(!okButton.isEnabled() && select)
						okButton.setEnabled(true);
						
					addLogger(contentPanel, i, select, desc, m_Devices[i].getPID(), supported);
				} //End For
				
				// Serial and network rows are added only for ordinary selection; types 6, -2 and
				// -3 list USB devices alone.
				if( (m_Type != 6) && (m_Type != -3) && (m_Type != -2) ) {
					int nTCP = 0;
					
					ArrayList networkLoggers = new ArrayList();
					if(MilebexFrame.ENABLE_TCP)
					{
						// Stored as "|"-separated host:port entries; each entry becomes one row.
						String logs = milebexFrame.getPreferences().get("network_loggers", PreferencesDialog.strNETWORK_LOGGERS);
						StringTokenizer st = new StringTokenizer(logs, "|");
						nTCP = st.countTokens();
						while (st.hasMoreTokens())
							networkLoggers.add(st.nextToken());
					}
					
					int oldLength = m_Devices.length;
					// Gives every serial port and network entry its own null slot after the USB
					// devices. E.g. 2 USB devices, 3 ports and 1 entry give 6 slots: 2 to 4 for
					// ports and 5 for the entry, matching their button order.
					int sizeOfArray = m_Devices.length+m_commPorts.size()+nTCP;
		
					ODevice[] temp = new ODevice[sizeOfArray];
					System.arraycopy(m_Devices,0,temp,0,oldLength);
						m_Devices = temp;
					
					int ii;
					for(ii = 0; ii <m_commPorts.size(); ii++)
					{
						String port = (String)m_commPorts.get(ii);
						// The id is only the GridBag row; a probe thread finds its array slot from
						// its button's position in the group. Only the last port row gets bottom
						// padding, and only when no network rows follow.
						addSerialPort(contentPanel, ii + m_Devices.length, port, m_selectedPorts.contains(port), (ii==m_commPorts.size()-1) && nTCP == 0 );
					}
		
					if(MilebexFrame.ENABLE_TCP)
					{
						for(int j=0; j < networkLoggers.size(); j++)
						{
							ii++;
							String networkLogger = (String)networkLoggers.get(j);
							// Splits at the first colon, e.g. "logger1:1000" gives host "logger1"
							// and port 1000; an unparsable port keeps the value 1.
							String ip = networkLogger.substring(0,networkLogger.indexOf(":"));
							DecimalFormat formatter = new DecimalFormat("###");
							int port = 1;
							try
							{
								port = formatter.parse(networkLogger.substring(networkLogger.indexOf(":")+1)).intValue();
							}catch (ParseException pe)
							{
								// use default val (1)
								pe.printStackTrace();
							}
							// Every network row is probed; only the last one gets bottom padding.
							addTCP(contentPanel, ii + m_Devices.length, ip, port, true, (j==nTCP-1));
						}
					}
				}
			}catch(NullPointerException npe)
			{
				throw npe;
			}
			
			// Caps the list at 70% of the screen height and widens it to at least 18% of the
			// screen width; e.g. on a 1080-pixel-tall screen a 900-pixel list is cut to 756.
			Dimension preferred = scrollPane.getPreferredSize();
			if(preferred.height > (screenSize.height * 0.7d))
			{
				int width = preferred.width;
				scrollPane.setPreferredSize(new Dimension(width,(int) (screenSize.height * 0.7d)));
			} 
		
			if(preferred.width < (screenSize.width * 0.18d))
			{
				int height = preferred.height;
				scrollPane.setPreferredSize(new Dimension((int) (screenSize.width * 0.18d),height));
			} 
			
			this.pack();
		}
	}

	public void setExplanation(String explanation) {
		explanationLabel.setText(explanation);
	}

	public JButton getActionComponent() {
		return okButton;
	}

	public ButtonGroup getDeviceButtonGroup() {
		return buttonGroup;
	}

	// Overrides Container.addNotify
	public void addNotify()
	{
		super.addNotify();
	}

	/**
	 * Shared end of the OK and Cancel paths: hides and releases the dialog.
	 */
	void thisWindowClosing(WindowEvent e)
	{
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * Every repaint moves focus to the selected radio button. This fires its focusGained handler,
	 * which highlights its label and refreshes Blink.
	 */
	public void paint(Graphics g)
	{
		super.paint(g);
		if (buttonGroup != null)
		{
			Enumeration e = buttonGroup.getElements();
			while (e.hasMoreElements())
			{
				JRadioButton btn = (JRadioButton) e.nextElement();
				if (btn.isSelected())
				{
					btn.requestFocus();
				}
			}
		}
	}

	/**
	 * With more than one supported device, the selected button's position is the index. Otherwise
	 * the first supported non-null slot is taken, so the shortcut path works before any button
	 * exists.
	 */
	protected void selectLogger()
	{
		int countsupported = 0;
		for(int i = 0; i < m_Devices.length; i++)
			if(m_Devices[i] != null && m_Devices[i].isSupported())
				countsupported++;
		
		boolean multi = false;
		if(countsupported > 1)
		{
			multi = true;
		}else
			multi = false;
		
		if(multi)
		{
			Enumeration e = buttonGroup.getElements();
			for (int i = 0; i < buttonGroup.getButtonCount(); i++)
			{
				JRadioButton btn = (JRadioButton) e.nextElement();
				if (btn.isSelected())
				{
					m_DevID = i;
					break;
				}
			}
		}else
		{
			for(int j = 0; j < m_Devices.length; j++)
			{
				if(m_Devices[j] != null && m_Devices[j].isSupported())
				{
					m_DevID = j;
					break;
				}
			}
		}
		m_sys.writeLoggingMessage("m_DevID = " + m_DevID);

		milebexFrame.updateDeviceCallback(m_Devices[m_DevID].getDescription()+ ", S/N: " + m_Devices[m_DevID].getSerialNumber());
		// Type 4 opens the EEPROM dialog, -2 forces an offload and -3 updates firmware. Any other
		// type sets the device on the frame and reports the selection only if both that call and
		// testVariousConditions succeed.
		if(m_Type == 4)
			milebexFrame.showEEPROMDialog(m_Devices[m_DevID]);
		else if(m_Type == -2)
		{
			milebexFrame.forceOffloadUSBLogger(m_Devices[m_DevID]);
		}else if(m_Type == -3)
		{
			milebexFrame.updateUSBFirmware(m_Devices[m_DevID]);
		}else
		{
			boolean ok = milebexFrame.setDeviceAndLogger(m_Devices[m_DevID]);
			if(ok)
			{
				ok = milebexFrame.testVariousConditions();
				// For an OLoggerOSER logger the connection is closed after the checks and before
				// the callback.
				if(milebexFrame.getOLogger() instanceof OLoggerOSER)
					milebexFrame.getOLogger().closeLoggerConnection();
			}
			if(ok)
				milebexFrame.deviceSelectedCallback(m_Type);
		}
	}


	/**
	 * Adds one listed device row: a radio button in column 0 and an icon label filling the rest.
	 * An unsupported device gets a disabled grey button, which can never be chosen. Button and
	 * label must be added back to back, since the handlers look for a row's label at the next
	 * panel index.
	 */
	protected void addLogger(JPanel panel, int id, boolean preselected, String description, int productID, boolean isCompatible)
	{
		final JRadioButton button = new JRadioButton();
		button.setSelected(preselected);
		button.setBackground(panel.getBackground());

		final JLabel label = new JLabel(description);
		label.setIcon(MilebexFrame.getDeviceImage(productID, description, false));

		label.setBorder(new LineBorder(panel.getBackground()));

		if(!isCompatible)
		{
			button.setEnabled(false);
			button.setForeground(Color.gray);
		}

		panel.add(button, makeGridBagConstraints(0,id,1,1,0.0d, 0.0d, GridBagConstraints.EAST, 0,new Insets(3,3,0,5),0,0));
		
		panel.add(label, makeGridBagConstraints(1,id,GridBagConstraints.REMAINDER,1,1.0d, 0.0d, GridBagConstraints.WEST, 0,new Insets(3,3,0,10),0,0));

		// Group order is the index into m_Devices used by every handler, so buttons must be added
		// in array order.
		buttonGroup.add(button);

		button.addActionListener(new java.awt.event.ActionListener()
		{
			// Maps the selected button to its m_Devices slot and enables Blink only for a
			// blinkable device.
			public final void actionPerformed(ActionEvent e)
			{
				// get it's internal id
				// the button that's being selected is the one that we want...
				Enumeration btns = buttonGroup.getElements();
				int id = 0;
				for (int i = 0; i < buttonGroup.getButtonCount(); i++)
				{
					JRadioButton btn = (JRadioButton) btns.nextElement();
					if(btn.isSelected() == true)
					{
						id = i;
						break;
					}
				} //End For
				
				boolean enableBlink = m_Devices[id].isBlinkable();
				blinkButton.setEnabled(enableBlink);
			}
		}
		);

		button.addFocusListener(new java.awt.event.FocusListener()
		{
			// Components that are not radio buttons fail the cast and are skipped. The label after
			// the sender gets a background-coloured border, which hides the highlight.
			public final void focusLost(FocusEvent e)
			{
				JRadioButton sender = (JRadioButton) e.getSource();
				JPanel parentPanel = (JPanel) sender.getParent();
				Component [] comps = parentPanel.getComponents();
				for(int i = 0; i < comps.length; i++)
				{
					try
					{
						if (((JRadioButton) comps[i]).equals(sender) )
						{
							JLabel info = (JLabel) comps[i+1];
							info.setBorder(new LineBorder(parentPanel.getBackground()));
							break;
						}
					}catch(ClassCastException cce)
					{
					}
				}
				
			}

			// Draws a light grey border on the focused row's label, then refreshes Blink as the
			// action handler does.
			public final void focusGained(FocusEvent e)
			{
				JRadioButton sender = (JRadioButton) e.getSource();
				JPanel parentPanel = (JPanel) sender.getParent();
				Component [] comps = parentPanel.getComponents();
				for(int i = 0; i < comps.length; i++)
				{
					try
					{
						if (((JRadioButton) comps[i]).equals(sender) )
						{
							JLabel info = (JLabel) comps[i+1];
							info.setBorder(new LineBorder(Color.LIGHT_GRAY));
							break;
						}
					}catch(ClassCastException cce)
					{
					}
				}
				
				Enumeration btns = buttonGroup.getElements();
				int id = 0;
				for (int i = 0; i < buttonGroup.getButtonCount(); i++)
				{
					JRadioButton btn = (JRadioButton) btns.nextElement();
					if(btn.isSelected() == true)
					{
						id = i;
						break;
					}
				} //End For
				
				boolean enableBlink = m_Devices[id].isBlinkable();
				blinkButton.setEnabled(enableBlink);
			}
		}
		);

		// when you click on the description, put the focus on the button...
		label.setLabelFor(button);
		label.addMouseListener(new MouseAdapter()
		{
			// Finds the clicked label, then the button just before it; only an enabled button is
			// selected and focused, and a double click also runs OK. Failing casts skip the first
			// button and components of other types.
			public void mouseClicked(MouseEvent e)
			{
				JLabel sender = (JLabel) e.getSource();
				JPanel parentPanel = (JPanel) sender.getParent();
				Component [] comps = parentPanel.getComponents();
				for(int i = 0; i < comps.length; i++)
				{
					try
					{
						if (((JLabel) comps[i]).equals(sender) && ( ((JRadioButton) comps[i-1]).isEnabled()))
						{
							((JRadioButton) comps[i-1]).setSelected(true);
							((JRadioButton) comps[i-1]).requestFocus();
							
							Enumeration btns = buttonGroup.getElements();
							int id = 0;
							for (int ll = 0; ll < buttonGroup.getButtonCount(); ll++)
							{
								JRadioButton btn = (JRadioButton) btns.nextElement();
								if(btn.isSelected() == true)
								{
									id = ll;
									break;
								}
							} //End For
							
							boolean enableBlink = m_Devices[id].isBlinkable();
							blinkButton.setEnabled(enableBlink);
							
							if(e.getClickCount() == 2)
								jButtonOKActionPerformed(null);
							break;
						}
					}catch(ClassCastException cce)
					{
					}
				}
				
			}
		});
	}

	/**
	 * Adds a serial port row whose button stays disabled until a probe finds a supported device.
	 * When probeIt is set (the port is among the chosen ones), an indeterminate bar shows in
	 * column 2 and a background thread queries the port; otherwise the label says the port is
	 * disabled.
	 */
	protected void addSerialPort(JPanel panel, int id, final String port, boolean probeIt, boolean lastRow)
	{
		final JRadioButton button = new JRadioButton();
		button.setSelected(false);
		button.setBackground(panel.getBackground());
		
//    	FIX: currently, we don't want them to select the serial device until after the scan and 
		// it's found once
		button.setEnabled(false);
		button.setForeground(Color.gray);

		final JLabel label = new JLabel(port);
		// Loads the icon through the system class loader and scales it to 24 by 24 pixels.
		label.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/newschenkcons/Serial2.png"))
				.getScaledInstance(24, 24, java.awt.Image.SCALE_SMOOTH)));

		label.setBorder(new LineBorder(panel.getBackground()));

		final JProgressBar progBar = new JProgressBar();
		progBar.setIndeterminate(true);
		progBar.setForeground(MilebexFrame.PROGRESS_COLOR);
		progBar.setPreferredSize(new Dimension(progBar.getPreferredSize().width,7));
		
		// A bottom inset of 10 on the final row pads the end of the list.
		panel.add(button, makeGridBagConstraints(0,id,1,1,0.0d, 0.0d, GridBagConstraints.EAST, 0,new Insets(3,3,(lastRow)?10:0,5),0,0));
		panel.add(label, makeGridBagConstraints(1,id,0,1,1.0d, 0.0d, GridBagConstraints.WEST, 0,new Insets(3,3,(lastRow)?10:0,10),0,0));
		if(probeIt)
			panel.add(progBar, makeGridBagConstraints(2,id,1,1,0.0d, 0.0d, GridBagConstraints.CENTER, 0,new Insets(3,3,(lastRow)?10:0,10),0,0));

		buttonGroup.add(button);

		button.addActionListener(new java.awt.event.ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				// get it's internal id
				// the button that's being selected is the one that we want...
				Enumeration btns = buttonGroup.getElements();
				int id = 0;
				for (int i = 0; i < buttonGroup.getButtonCount(); i++)
				{
					JRadioButton btn = (JRadioButton) btns.nextElement();
					if(btn.isSelected() == true)
					{
						id = i;
						break;
					}
				} //End For
				
				boolean enableBlink = m_Devices[id].isBlinkable();
				blinkButton.setEnabled(enableBlink);
			}
		}
		);

		button.addFocusListener(new java.awt.event.FocusListener()
		{
			public final void focusLost(FocusEvent e)
			{
				JRadioButton sender = (JRadioButton) e.getSource();
				JPanel parentPanel = (JPanel) sender.getParent();
				Component [] comps = parentPanel.getComponents();
				for(int i = 0; i < comps.length; i++)
				{
					try
					{
						if (((JRadioButton) comps[i]).equals(sender) )
						{
							JLabel info = (JLabel) comps[i+1];
							info.setBorder(new LineBorder(parentPanel.getBackground()));
							break;
						}
					}catch(ClassCastException cce)
					{
					}
				}
				
			}

			public final void focusGained(FocusEvent e)
			{
				JRadioButton sender = (JRadioButton) e.getSource();
				JPanel parentPanel = (JPanel) sender.getParent();
				Component [] comps = parentPanel.getComponents();
				for(int i = 0; i < comps.length; i++)
				{
					try
					{
						if (((JRadioButton) comps[i]).equals(sender) )
						{
							JLabel info = (JLabel) comps[i+1];
							info.setBorder(new LineBorder(Color.LIGHT_GRAY));
							break;
						}
					}catch(ClassCastException cce)
					{
					}
				}
				
				Enumeration btns = buttonGroup.getElements();
				int id = 0;
				for (int i = 0; i < buttonGroup.getButtonCount(); i++)
				{
					JRadioButton btn = (JRadioButton) btns.nextElement();
					if(btn.isSelected() == true)
					{
						id = i;
						break;
					}
				} //End For
				
				boolean enableBlink = m_Devices[id].isBlinkable();
				blinkButton.setEnabled(enableBlink);
			}
		}
		);

		// when you click on the description, put the focus on the button...
		label.setLabelFor(button);
		label.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				JLabel sender = (JLabel) e.getSource();
				JPanel parentPanel = (JPanel) sender.getParent();
				Component [] comps = parentPanel.getComponents();
				for(int i = 0; i < comps.length; i++)
				{
					try
					{
						if (((JLabel) comps[i]).equals(sender) && ( ((JRadioButton) comps[i-1]).isEnabled()))
						{
							((JRadioButton) comps[i-1]).setSelected(true);
							((JRadioButton) comps[i-1]).requestFocus();
							
							Enumeration btns = buttonGroup.getElements();
							int id = 0;
							for (int ll = 0; ll < buttonGroup.getButtonCount(); ll++)
							{
								JRadioButton btn = (JRadioButton) btns.nextElement();
								if(btn.isSelected() == true)
								{
									id = ll;
									break;
								}
							} //End For
							
							boolean enableBlink = m_Devices[id].isBlinkable();
							blinkButton.setEnabled(enableBlink);
							
							if(e.getClickCount() == 2)
								jButtonOKActionPerformed(null);
							break;
						}
					}catch(ClassCastException cce)
					{
					}
				}
				
			}
		});

		
		if(probeIt)
		{
			// An instance initializer copies the final locals into fields; the probe then runs off
			// the calling thread.
			Thread thx = new Thread(){
				JRadioButton radioButton;
				JLabel statusLabel;
				JProgressBar bar;
				String portName;
				OMessenger messenger;

				{
					this.radioButton = button;
					this.statusLabel = label;
					this.bar = progBar;
					this.portName = port;
					this.messenger = SelectDeviceDialog2.this.messenger;
				}

				public void run(){
					ODevice device = null;
					try
					{
						// Waits for the system's answer for this port. An OException replaces the
						// row text with its message and greys it out, leaving the slot null.
						device = m_sys.addSerialDeviceToCollection(portName, messenger);
						System.out.println("Back from addSerialDeviceToCollection on port "+portName);
					}catch(OException oex)
					{
						statusLabel.setText(oex.getMessage() + " (" + portName+")");
						bar.setVisible(false);
						statusLabel.setVisible(true);
						statusLabel.setEnabled(false);
						return;
					}

					// add the thing to our device collection...
					if(device != null)
					{
						// Finds this row's button position, which equals its m_Devices slot, and
						// whether any row is already selected.
						Enumeration enum1 = buttonGroup.getElements();
						int id = -1;
						boolean somethingselected = false;
						for(int i = 0; i < buttonGroup.getButtonCount(); i++)
						{
							JRadioButton btn = (JRadioButton) enum1.nextElement();
							if(btn == radioButton)
							{
								id = i; // for later use...
							}
							if(btn.isSelected())
								somethingselected = true;
						}

						bar.setVisible(false);
						statusLabel.setVisible(true);

						// A supported device enables its row and OK, and becomes the selection
						// only if nothing was selected, so an earlier choice is kept.
						if(device.isSupported())
						{
							m_AllNonSupported = false;
							radioButton.setEnabled(true);
							okButton.setEnabled(true);
							statusLabel.setText(device.getDescription() + ", S/N: " + device.getSerialNumber() + " (" + portName+")");
							statusLabel.setIcon(MilebexFrame.getDeviceImage(device.getPID(), device.getDescription(), false));
							if(!somethingselected)
								radioButton.setSelected(true); // if nothing else is selected, then this one is....
						}else
						{
							radioButton.setEnabled(false);
							statusLabel.setText("(Unsupported Device) "+ device.getDescription() + ", S/N: " + device.getSerialNumber() + " (" + portName+")");
							statusLabel.setIcon(MilebexFrame.getDeviceImage(device.getPID(), device.getDescription(), false));
						}

						// Stores the device in its slot and raises the count reported to the
						// frame.
						if(id != -1)
							udpateDeviceList(id, device);
						
					}else
					{
						// With no exception but no device, the row is greyed out and its slot
						// stays null.
						statusLabel.setText("No device found (" + portName + ")");
						bar.setVisible(false);
						statusLabel.setVisible(true);
						statusLabel.setEnabled(false);
					}
				}

				public synchronized void udpateDeviceList(int idx, ODevice device)
				{
					m_Devices[idx] = device;
					milebexFrame.updateDeviceCount(++m_DeviceCount);
				}
			};
	
			thx.start();
		}else
		{
			// Without a probe the row and its button stay disabled and its slot in m_Devices stays
			// null.
			label.setText("Port Disabled in Preferences (" + port + ")");
			label.setEnabled(false);
			progBar.setVisible(false);
		}
	}
	
	/**
	 * Works as addSerialPort does, for a host and port reached over TCP. The status text after a
	 * probe shows only the port number in parentheses.
	 */
	protected void addTCP(JPanel panel, int id,  final String hostName, final int portNumber, boolean probeIt, boolean lastRow)
	{
		final JRadioButton button = new JRadioButton();
		button.setSelected(false);
		button.setBackground(panel.getBackground());
		
//		FIX: currently, we don't want them to select the serial device until after the scan and
		// it's found once
		button.setEnabled(false);
		button.setForeground(Color.gray);

		final JLabel label = new JLabel(hostName+":"+portNumber);
		label.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/newschenkcons/Ethernet.png"))
				.getScaledInstance(24, 24, java.awt.Image.SCALE_SMOOTH)));

		label.setBorder(new LineBorder(panel.getBackground()));

		final JProgressBar progBar = new JProgressBar();
		progBar.setIndeterminate(true);
		progBar.setForeground(MilebexFrame.PROGRESS_COLOR);
		progBar.setPreferredSize(new Dimension(progBar.getPreferredSize().width,7));
		
		panel.add(button, makeGridBagConstraints(0,id,1,1,0.0d, 0.0d, GridBagConstraints.EAST, 0,new Insets(3,3,(lastRow)?10:0,5),0,0));
		panel.add(label, makeGridBagConstraints(1,id,0,1,1.0d, 0.0d, GridBagConstraints.WEST, 0,new Insets(3,3,(lastRow)?10:0,10),0,0));
		if(probeIt)
			panel.add(progBar, makeGridBagConstraints(2,id,1,1,0.0d, 0.0d, GridBagConstraints.CENTER, 0,new Insets(3,3,(lastRow)?10:0,10),0,0));

		buttonGroup.add(button);

		button.addActionListener(new java.awt.event.ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				// get it's internal id
				// the button that's being selected is the one that we want...
				Enumeration btns = buttonGroup.getElements();
				int id = 0;
				for (int i = 0; i < buttonGroup.getButtonCount(); i++)
				{
					JRadioButton btn = (JRadioButton) btns.nextElement();
					if(btn.isSelected() == true)
					{
						id = i;
						break;
					}
				} //End For
				
				boolean enableBlink = m_Devices[id].isBlinkable();
				blinkButton.setEnabled(enableBlink);
			}
		}
		);

		button.addFocusListener(new java.awt.event.FocusListener()
		{
			public final void focusLost(FocusEvent e)
			{
				JRadioButton sender = (JRadioButton) e.getSource();
				JPanel parentPanel = (JPanel) sender.getParent();
				Component [] comps = parentPanel.getComponents();
				for(int i = 0; i < comps.length; i++)
				{
					try
					{
						if (((JRadioButton) comps[i]).equals(sender) )
						{
							JLabel info = (JLabel) comps[i+1];
							info.setBorder(new LineBorder(parentPanel.getBackground()));
							break;
						}
					}catch(ClassCastException cce)
					{
					}
				}
				
			}

			public final void focusGained(FocusEvent e)
			{
				JRadioButton sender = (JRadioButton) e.getSource();
				JPanel parentPanel = (JPanel) sender.getParent();
				Component [] comps = parentPanel.getComponents();
				for(int i = 0; i < comps.length; i++)
				{
					try
					{
						if (((JRadioButton) comps[i]).equals(sender) )
						{
							JLabel info = (JLabel) comps[i+1];
							info.setBorder(new LineBorder(Color.LIGHT_GRAY));
							break;
						}
					}catch(ClassCastException cce)
					{
					}
				}
				
				Enumeration btns = buttonGroup.getElements();
				int id = 0;
				for (int i = 0; i < buttonGroup.getButtonCount(); i++)
				{
					JRadioButton btn = (JRadioButton) btns.nextElement();
					if(btn.isSelected() == true)
					{
						id = i;
						break;
					}
				} //End For
				
				boolean enableBlink = m_Devices[id].isBlinkable();
				blinkButton.setEnabled(enableBlink);
			}
		}
		);

		// when you click on the description, put the focus on the button...
		label.setLabelFor(button);
		label.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				JLabel sender = (JLabel) e.getSource();
				JPanel parentPanel = (JPanel) sender.getParent();
				Component [] comps = parentPanel.getComponents();
				for(int i = 0; i < comps.length; i++)
				{
					try
					{
						if (((JLabel) comps[i]).equals(sender) && ( ((JRadioButton) comps[i-1]).isEnabled()))
						{
							((JRadioButton) comps[i-1]).setSelected(true);
							((JRadioButton) comps[i-1]).requestFocus();
							Enumeration btns = buttonGroup.getElements();
							int id = 0;
							for (int ll = 0; ll < buttonGroup.getButtonCount(); ll++)
							{
								JRadioButton btn = (JRadioButton) btns.nextElement();
								if(btn.isSelected() == true)
								{
									id = ll;
									break;
								}
							} //End For
							
							boolean enableBlink = m_Devices[id].isBlinkable();
							blinkButton.setEnabled(enableBlink);
							if(e.getClickCount() == 2)
								jButtonOKActionPerformed(null);
							break;
						}
					}catch(ClassCastException cce)
					{
					}
				}
				
			}
		});

		
		if(probeIt)
		{
			Thread thx = new Thread(){
				JRadioButton radioButton;
				JLabel statusLabel;
				JProgressBar bar;
				String host;
				int port;
				OMessenger messenger;

				{
					this.radioButton = button;
					this.statusLabel = label;
					this.bar = progBar;
					this.host = hostName;
					this.port = portNumber;
					this.messenger = SelectDeviceDialog2.this.messenger;
				}

				public void run(){
					ODevice device = null;
					try
					{
						// Waits for the system's answer for this host and port; failures and empty
						// results grey out the row as for serial ports.
						device = m_sys.addTCPDeviceToCollection(host, port, messenger);
						System.out.println("Back from addTCPDeviceToCollection on " + host +":" +port);
					}catch(OException oex)
					{
						statusLabel.setText(oex.getMessage() + " ("+host+":"+port+")");
						bar.setVisible(false);
						statusLabel.setVisible(true);
						statusLabel.setEnabled(false);
						return;
					}

					// add the thing to our device collection...
					if(device != null)
					{
						Enumeration enum1 = buttonGroup.getElements();
						int id = -1;
						boolean somethingselected = false;
						for(int i = 0; i < buttonGroup.getButtonCount(); i++)
						{
							JRadioButton btn = (JRadioButton) enum1.nextElement();
							if(btn == radioButton)
							{
								id = i; // for later use...
							}
							if(btn.isSelected())
								somethingselected = true;
						}

						bar.setVisible(false);
						statusLabel.setVisible(true);
						
						if(device.isSupported())
						{
							m_AllNonSupported = false;
							radioButton.setEnabled(true);
							okButton.setEnabled(true);
							statusLabel.setText(device.getDescription() + ", S/N: " + device.getSerialNumber() + " ("+port+")");
							statusLabel.setIcon(MilebexFrame.getDeviceImage(device.getPID(), device.getDescription(), false));
							if(!somethingselected)
								radioButton.setSelected(true); // if nothing else is selected, then this one is....
						}else
						{
							radioButton.setEnabled(false);
							statusLabel.setText("(Unsupported Device) "+ device.getDescription() + ", S/N: " + device.getSerialNumber() + " ("+port+")");
							statusLabel.setIcon(MilebexFrame.getDeviceImage(device.getPID(), device.getDescription(), false));
						}

						if(id != -1)
							udpateDeviceList(id, device);
					}else
					{
						statusLabel.setText("No device found (" + port + ")");
						bar.setVisible(false);
						statusLabel.setVisible(true);
						statusLabel.setEnabled(false);
					}
				}

				public synchronized void udpateDeviceList(int idx, ODevice device)
				{
					m_Devices[idx] = device;
					milebexFrame.updateDeviceCount(++m_DeviceCount);
				}
			};
	
			thx.start();
		}else
		{
			label.setText("IP Disabled in Preferences ("+hostName+":"+portNumber+")");
			label.setEnabled(false);
			progBar.setVisible(false);
		}
	}


	
	/**
	 * Returns true as soon as a null slot is met, such as a port or network row with no device
	 * stored, before counting further. Otherwise it is true only for more than one supported
	 * device; e.g. [supported, null, supported] returns true at index 1.
	 */
	public boolean doMultipleSupportedDevicesExist()
	{
		int countDevices = 0;
		for(int i = 0; i < m_Devices.length; i++)
		{
			if(m_Devices[i] == null)
				return true;
			
			if(m_Devices[i] != null && m_Devices[i].isSupported())
				countDevices++;
		}
		
		if(countDevices > 1)
			return true;
		
		return false;
	}
	
	/**
	 * Stays true until a supported device is seen, by initComponents or by a probe thread.
	 */
	public boolean noSupportedDevices()
	{
		return m_AllNonSupported;
	}
	
	public void checkLED()
	{
		Enumeration btns = buttonGroup.getElements();
		int id = -1;
		for (int i = 0; i < buttonGroup.getButtonCount(); i++)
		{
			JRadioButton btn = (JRadioButton) btns.nextElement();
			if(btn.isSelected() == true)
			{
				id = i;
				break;
			}
		} //End For
		
		if(id == -1)
			return;
	}

	/**
	 * Hides the dialog first, then signals the shared messenger. It selects only when a supported
	 * device was seen, then disposes; with no supported device, OK just closes.
	 */
	public void jButtonOKActionPerformed(ActionEvent e)
	{
		this.setVisible(false);
		messenger.setWorkerQuit();
		if(!m_AllNonSupported)
		{
			okPressed = true;
			selectLogger();
		}
		thisWindowClosing(null);
	}

	/**
	 * Also runs from the close control. It sets the status text only when the frame holds no
	 * device, then ends progress and unblocks the frame before disposing.
	 */
	public void jButtonCancelActionPerformed(ActionEvent e)
	{
		messenger.setWorkerQuit();
		if(milebexFrame.getODevice() == null)
			milebexFrame.updateDeviceCallback("No device selected.");
		milebexFrame.killProgress(true);
		milebexFrame.setAllBlocked(false);
		thisWindowClosing(null);
	}
	
	public void jButtonBlinkActionPerformed(ActionEvent e)
	{
		// Uses the selected button's position as the m_Devices index; with nothing selected it
		// does nothing.
		Enumeration btns = buttonGroup.getElements();
		int id = -1;
		for (int i = 0; i < buttonGroup.getButtonCount(); i++)
		{
			JRadioButton btn = (JRadioButton) btns.nextElement();
			if(btn.isSelected() == true)
			{
				id = i;
				break;
			}
		} //End For
		
		if(id == -1)
			return;
		
		ODevice blinkDevice = m_Devices[id];
		blinkDevice.blinkLogger(m_sys);
	}
	
}
