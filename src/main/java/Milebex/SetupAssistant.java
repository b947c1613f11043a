/*
 * Runs a multi-screen setup dialog that covers device types and serial ports, a default unit
 * system, which Data Assistant processors to show, and a closing page, then writes the choices to
 * the application frame's preferences. The constructor builds every screen panel once up front.
 * showScreen then puts one of those panels, plus the shared button bar, into the content pane
 * according to currentScreen, which the Next and Back buttons step up or down. Each screen seeds
 * its controls from stored preferences, and storePrefs reads those same controls back only when
 * Next is pressed past the last screen; Cancel closes without saving. Loading a Data Assistant jar
 * adds the processor to the frame's list, copies the jar into the Processors folder and rebuilds
 * the processor check box list.
 */
package Milebex;

import RalreVan.OMeasurement;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import org.wonderly.awt.PackAs;
import org.wonderly.awt.Packer;

/**
 * Screens are numbered INTRO to END; one more step past END saves preferences and closes the
 * dialog.
 */
public class SetupAssistant extends AnimatedSheetDialog {

	/**
	 * Frame that supplies the preferences store, the system object used for logging and port
	 * lists, the processor list and the ENABLE_SERIAL switch.
	 */
	MilebexFrame appFrame;

	JPanel buttonPanel = null;
	JPanel startupPanel = null;
	JPanel devicePanel = null;
	JPanel unitSystemPanel = null;
	JPanel processorsPanel = null;
	JPanel lastPanel = null;
	/**
	 * Single panel reused as the view of processorScrollPane; populateProcessorList empties and
	 * refills it on each call.
	 */
	JPanel processorListPanel = new JPanel();
	JScrollPane processorScrollPane;
	JLabel welcomeLabel = new JLabel("Welcome to the " + 
				Milebex.getApplicationName() + " Setup Assistant");
	JLabel introLabel = new JLabel();
	/**
	 * showScreen sets its caption to START, NEXT or DONE for the current screen; it is the root
	 * pane's default button, so Enter advances.
	 */
	JButton nextButton = new JButton();
	JButton cancelButton = new JButton("Cancel");	

	JButton backButton = new JButton("Back");
	JLabel deviceDescLabel;
	JRadioButton usbOnlyButton;
	JRadioButton serialOnlyButton;
	JRadioButton bothButton;
	JLabel serialPortsLabel;
	/**
	 * One JCheckBox per port reported by getAllCommPorts, in that order; each box's text is the
	 * port name that storePrefs writes back.
	 */
	ArrayList portCheckBoxes;
	JButton selectAllButton;
	Packer packer;
	JComboBox unitComboBox;

	/**
	 * One check box per processor in appFrame.m_oProcessorList, replaced by a new list on every
	 * populateProcessorList call; unchecked boxes become the blocked list.
	 */
	ArrayList processorCheckBoxes;

	/**
	 * Screen indices stepped through by currentScreen; their numeric order is the order of the
	 * screens.
	 */
	public final static int INTRO = 0;
	public final static int DEVICES = 1;
	public final static int PLOTTING = 2;
	public final static int PROCESSORS = 3;
	public final static int END = 4;

	/**
	 * Stays -1 until the first showScreen(null) sets it to INTRO; after that it ranges from INTRO
	 * to END + 1.
	 */
	int currentScreen = -1;

	/**
	 * Captions for nextButton on the first screen, the middle screens and the last screen.
	 */
	public final static String START = "Start",
				   NEXT = "Next",
				   DONE = "Done";



/*******************************************************************************/
/*                          METHOD: constructor                                */
/*******************************************************************************/
    public SetupAssistant(MilebexFrame appFrame, String title, boolean modal) {
		super(appFrame, title);
		setTitle(title);
		this.appFrame = appFrame;
		this.appFrame.getPreferences();
		// Building, packing and centering share one try, so a failure in any panel builder is
		// reported through the system logger and does not escape the constructor. appFrame is
		// assigned before this point because the panel builders read its preferences.
		try {
			initComponents();
			this.pack();
			OSwingUtilities.centerWindow(this);
		}
		catch(Exception e) {
			OSwingUtilities.printStackTrace(e,appFrame.getOnsetSystem());
		}
	}



/*******************************************************************************/
/*                          METHOD: initComponents                             */
/*******************************************************************************/
	private void initComponents() throws Exception {
		// Every screen is built before the Packer and showScreen(null) run, because showScreen
		// only packs existing panels and never builds them.
		startupPanel = createStartupPanel();
		buttonPanel = createButtonPanel();
		devicePanel = createDevicePanel();
		unitSystemPanel = createUnitSystemPanel();
		processorsPanel = createProcessorsPanel();
		lastPanel = createLastPanel();

		this.packer = new Packer(this.getContentPane());
		// A null event makes showScreen fall back to INTRO, which lays out the first screen.
		showScreen(null);
		JRootPane rootPane = this.getRootPane();
		rootPane.setDefaultButton(nextButton);

		// Next and Back share showScreen, which tells them apart by the event source.
		nextButton.addActionListener(
			new ActionListener() {
				public final void actionPerformed(ActionEvent evt) {
					showScreen(evt);
				}
			}
		);
		cancelButton.addActionListener(
			new ActionListener() {
				public final void actionPerformed(ActionEvent evt) {
					cancelClicked(evt);
				}
			}
		);
		backButton.addActionListener(
			new ActionListener() {
				public final void actionPerformed(ActionEvent evt) {
					showScreen(evt);
				}
			}
		);
	}



/*******************************************************************************/
/*                      METHOD: reLayout                                         */
/*******************************************************************************/
	protected void reLayout() {
		// Packing resizes the dialog to the new screen's preferred size, and re-centering keeps it
		// centered after that size change.
		pack();
		OSwingUtilities.centerWindow(this);
		repaint();
	}



/*******************************************************************************/
/*                        METHOD: showScreen                                   */
/*******************************************************************************/
	protected void showScreen(ActionEvent evt) {
		// Stays null on the initial call, so moveMouseToComponent does nothing for the first
		// screen.
		JButton buttonToSelect = null;
		try {
			// With a null event, evt.getSource() throws NullPointerException, and the catch below
			// turns that into a reset to INTRO.
			if (evt.getSource().equals(nextButton)) {
				currentScreen++;
				buttonToSelect = nextButton;
				// When ENABLE_SERIAL is off, the DEVICES screen is skipped in both directions.
				// Next from INTRO goes 0 to 1 and on to 2 (PLOTTING), and Back from PLOTTING goes
				// 2 to 1 and on to 0.
				if (!appFrame.ENABLE_SERIAL && currentScreen == DEVICES)
					currentScreen++;
			}
			else if (evt.getSource().equals(backButton)) {
				buttonToSelect = backButton;
				currentScreen--;
				if (!appFrame.ENABLE_SERIAL && currentScreen == DEVICES)
					currentScreen--;
			}
		}
		catch (java.lang.NullPointerException e) {
			currentScreen = 0;
		}

		// After each relayout the Robot puts the pointer back onto the button that was pressed,
		// because packing and re-centering can move that button. If the Robot cannot be created, r
		// stays null and the pointer is left alone.
		Robot r = null;
		try {
			r = new Robot();
			r.setAutoDelay(0);
			r.setAutoWaitForIdle(false);
		}
		catch (Exception e) {}

		// Each screen case clears the content pane, then packs its panel in row 0 and the shared
		// button bar in row 1.
		switch (currentScreen) {
		// Back is disabled here because no earlier screen exists.
		case INTRO:
			this.getContentPane().removeAll();
			backButton.setEnabled(false);
			nextButton.setText(START);
			packer.pack(startupPanel).gridy(0);
			packer.pack(buttonPanel).gridy(1).fillx().east();
			reLayout();
			moveMouseToComponent(r, buttonToSelect);
			return;

		case DEVICES:
			this.getContentPane().removeAll();
			backButton.setEnabled(true);
			nextButton.setText(NEXT);
			packer.pack(devicePanel).gridx(0).gridy(0);
			packer.pack(buttonPanel).gridy(1).fillx().east();
			reLayout();
			moveMouseToComponent(r, buttonToSelect);
			break;

		case PLOTTING:
			this.getContentPane().removeAll();
			backButton.setEnabled(true);
			nextButton.setText(NEXT);
			packer.pack(unitSystemPanel).gridx(0).gridy(0);
			packer.pack(buttonPanel).gridy(1).fillx().east();
			reLayout();
			moveMouseToComponent(r, buttonToSelect);
			break;

		case PROCESSORS:
			this.getContentPane().removeAll();
			backButton.setEnabled(true);
			nextButton.setText(NEXT);
			packer.pack(processorsPanel).gridx(0).gridy(0);
			packer.pack(buttonPanel).gridy(1).fillx().east();
			reLayout();
			moveMouseToComponent(r, buttonToSelect);
			break;

		case END:
			this.getContentPane().removeAll();
			backButton.setEnabled(true);
			nextButton.setText(DONE);
			packer.pack(lastPanel).gridx(0).gridy(0);
			packer.pack(buttonPanel).gridy(1).fillx().east();
			reLayout();
			moveMouseToComponent(r, buttonToSelect);
			break;

		// Reached by pressing Next (captioned Done) on END. Preferences are saved from the current
		// controls before the window closes.
		case END + 1:
			storePrefs();
			thisWindowClosing(null);
			dispose();
			break;
		}
	}



/*******************************************************************************/
/*                        METHOD: moveMouseToComponent                         */
/*******************************************************************************/
	private static void moveMouseToComponent(Robot r, Component c) {

		// A null robot (creation failed) or a null component (the first screen) means no move.
		if (r == null || c == null)
			return;

		// Targets the component's center: a button at screen position (100, 200) sized 80 by 24
		// sends the pointer to (140, 212). getLocationOnScreen throws if the component is not
		// showing, and that exception is swallowed.
		try {
			Point p = c.getLocationOnScreen();
			p.setLocation(p.getX()+(c.getWidth()/2), p.getY()+(c.getHeight()/2));
			r.mouseMove((int)p.getX(), (int)p.getY());
		}
		catch (Exception e) {}
	}



/*******************************************************************************/
/*                          METHOD: cancelClicked                              */
/*******************************************************************************/
	protected void cancelClicked(ActionEvent evt) {
		// Closes without calling storePrefs, so nothing chosen in the assistant is saved.
		thisWindowClosing(null);
		dispose();
	}



/*******************************************************************************/
/*                         METHOD: addIcon                               */
/*******************************************************************************/
    protected void addIcon(Packer p) {
		// The image is found through the system class loader's resources and scaled to 36 by 36.
		// It takes column 0 of row 0, beside each screen's title in column 1.
		Image iconImage = this.getToolkit().getImage( ClassLoader.getSystemResource("Milebex/Images/HOBOworld_Icons/HOBOwarePro.png") );
		iconImage = iconImage.getScaledInstance(36,36,Image.SCALE_SMOOTH);
        ImageIcon hoboIcon = new ImageIcon( iconImage );
		JLabel hoboIconLabel = new JLabel();
		hoboIconLabel.setIcon(hoboIcon);
		p.pack(hoboIconLabel).gridx(0).gridy(0).east().weightx(1.0).inset(paddingC,paddingA,margin,margin);
	}



/*******************************************************************************/
/*                            METHOD: createStartupPanel                                 */
/*******************************************************************************/
	protected JPanel createStartupPanel() {
		JPanel panel = new JPanel();
		Packer p = new Packer(panel);

		// The title font is the current font in bold, two points larger; every other screen title
		// follows the same rule.
		welcomeLabel.setFont(welcomeLabel.getFont().deriveFont
			(Font.BOLD,welcomeLabel.getFont().getSize() + 2));

		String s = "This assistant will guide you through "+
			"a series of steps designed to customize "+Milebex.getApplicationName()+" to your specific applications "+
			"and personal preferences.  Each choice you make here can be modified later, either by running "+
			"the setup assistant again or through the Preferences.  To begin the assistant, click Start.";
		s = OSwingUtilities.reformatUIString(s,70);
		introLabel.setText(s);

		// Row layout shared by every screen: icon and title in row 0, a separator in row 1, the
		// content in row 2.
		addIcon(p);
		p.pack(welcomeLabel).gridx(1).gridy(0).remainx().west().weightx(1.0).inset(paddingC,margin,margin,paddingB);
		p.pack(new JSeparator(SwingConstants.HORIZONTAL)).gridx(0).gridy(1).fillx().remainx().inset(paddingC,paddingA,paddingD,paddingB);
		p.pack(introLabel).gridx(0).gridy(2).remainx().inset(margin,paddingA,margin,paddingB);

		Dimension d = panel.getPreferredSize();
		return panel;
	}




/*******************************************************************************/
/*                         METHOD: createButtonPanel                                 */
/*******************************************************************************/
	protected JPanel createButtonPanel() {
		Font f;
		FontMetrics fm;
		int fontHeight;
		f = backButton.getFont();
		fm = backButton.getFontMetrics(f);
		fontHeight = fm.getHeight();

		nextButton.setHorizontalTextPosition(SwingConstants.LEADING);
		// Cancel's preferred size grows by 4 in each direction, and Back and Next copy it, so all
		// three buttons keep one fixed size while Next's caption switches between Start, Next and
		// Done. For example, 75 by 25 becomes 79 by 29 for each.
		Dimension cancelButtonPreferredSize = cancelButton.getPreferredSize();
		cancelButton.setPreferredSize(new Dimension(cancelButtonPreferredSize.width+4, cancelButtonPreferredSize.height+4));
		backButton.setPreferredSize(cancelButton.getPreferredSize());
		nextButton.setPreferredSize(cancelButton.getPreferredSize());

		JPanel panel = new JPanel();
		Packer p = new Packer(panel);
		// Back starts disabled to match the INTRO screen, which is shown first.
		backButton.setEnabled(false);

		p.pack(cancelButton).gridx(0).gridy(0).west().inset(margin,paddingA,paddingD,400);
		p.pack(backButton).gridx(1).gridy(0).east().weightx(1.0).inset(margin,margin,paddingD,margin);
		p.pack(nextButton).like(cancelButton).gridx(2).weightx(0.0).inset(margin,margin,paddingD,paddingB);
		return panel;
	}



/*******************************************************************************/
/*                       METHOD: createDevicePanel                                     */
/*******************************************************************************/
    protected JPanel createDevicePanel() {
		JPanel panel = new JPanel();
		Packer p = new Packer(panel);

		JLabel titleLabel = new JLabel("Device Types");

		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD,titleLabel.getFont().getSize() + 2));


		String str = "<HTML><P ALIGN=\"RIGHT\">Which device types will<BR>you be using with "+Milebex.getApplicationName()+"?";
		deviceDescLabel = new JLabel(str);
		usbOnlyButton = new JRadioButton("USB devices only");
		usbOnlyButton.setBackground(null);
		serialOnlyButton = new JRadioButton("Serial devices only");
		serialOnlyButton.setBackground(null);
		bothButton = new JRadioButton("USB and serial devices");
		bothButton.setBackground(null);

		// Grouping makes the three choices mutually exclusive, so exactly one device type is
		// selected once the stored value is applied.
		ButtonGroup bg = new ButtonGroup();
		bg.add(usbOnlyButton);
		bg.add(serialOnlyButton);
		bg.add(bothButton);

		serialPortsLabel = new JLabel("Serial port(s) to use:");

		portCheckBoxes = new ArrayList();
		selectAllButton = new JButton("Select All");
		// Select All only checks the port boxes; it leaves the device type choice unchanged.
		selectAllButton.addActionListener(
			new ActionListener() {
				public final void actionPerformed(ActionEvent evt) {
					for (int i = 0; i < portCheckBoxes.size(); i++) {
						((JCheckBox)portCheckBoxes.get(i)).setSelected(true);
					}
				}
			}
		);


		// A stored value of 1 selects USB only and 2 selects serial only; any other value,
		// including the default 3, selects both.
		int devs = this.appFrame.getPreferences().getInt("devicetype_sel", 3);
		if (devs == 1)
			usbOnlyButton.setSelected(true);
		else if (devs == 2)
			serialOnlyButton.setSelected(true);
		else
			bothButton.setSelected(true);

		// An empty stored port list falls back to the first detected port, if any. So a saved
		// selection with no ports checked comes back with the first port checked.
		String comm_ports = this.appFrame.getPreferences().get("comm_port","");
		if (comm_ports.equals("")) {
			ArrayList allPorts = this.appFrame.getOnsetSystem().getAllCommPorts();
			if (allPorts.size() > 0)
				comm_ports = (String)allPorts.get(0);
		}

		try {
			ArrayList allComm = this.appFrame.getOnsetSystem().getAllCommPorts();
			ArrayList selectedPorts = new ArrayList();

			// The value ALL checks every detected port. Otherwise the value is split on
			// semicolons: ";COM1;COM3" yields COM1 and COM3, because StringTokenizer produces no
			// empty token for the leading separator.
			if (comm_ports.equals("ALL")) {
				for (int i = 0; i < allComm.size(); i++)
					selectedPorts.add(allComm.get(i));
			}
			else {
				StringTokenizer tok = new StringTokenizer(comm_ports,";");
				while (tok.hasMoreTokens()) {
					String ss = tok.nextToken();
					selectedPorts.add(ss);
				}
			}

			// Boxes are created only for ports detected now, so stored names not found among them
			// are dropped. A box is checked when its name equals any stored name.
			for (int i = 0; i < allComm.size(); i++) {
				String comm = (String)allComm.get(i);
				JCheckBox jCheckBox1 = new JCheckBox(comm);
				jCheckBox1.setBackground(null);
				portCheckBoxes.add(jCheckBox1);
				for (int j = 0; j < selectedPorts.size(); j++) {
					if (((String)selectedPorts.get(j)).equals(comm)) {
						jCheckBox1.setSelected(true);
						break;
					}
				}
			}
		}
		catch (Exception e) {
			// If the port list cannot be obtained, the error is logged and the screen continues
			// with whatever boxes were created before the failure.
			this.appFrame.getOnsetSystem().writeLoggingMessage("ERROR: Could not obtain COM ports");
		}


		// Runs once before the listeners are attached, so the port boxes' enabled state matches
		// the preselected radio button.
		deviceRadioButtonStateChanged();
		usbOnlyButton.addActionListener(
			new ActionListener() {
				public final void actionPerformed(ActionEvent evt) {
					deviceRadioButtonStateChanged();
				}
			}
		);
		serialOnlyButton.addActionListener(
			new ActionListener() {
				public final void actionPerformed(ActionEvent evt) {
					deviceRadioButtonStateChanged();
				}
			}
		);
		bothButton.addActionListener(
			new ActionListener() {
				public final void actionPerformed(ActionEvent evt) {
					deviceRadioButtonStateChanged();
				}
			}
		);

		int i = 0;
		JPanel deviceButtonsPanel = new JPanel();
		Packer p2 = new Packer(deviceButtonsPanel);
		// The question label spans rows 0 to 2 beside the three radio buttons in column 1; row 3
		// holds the ports label, the port list and Select All.
		p2.pack(deviceDescLabel).gridx(0).gridy(0).gridh(3).weightx(1.0).northeast().inset(margin,paddingA,0,margin);
		p2.pack(usbOnlyButton).gridx(1).gridy(0).remainx().weightx(1.0).northwest().fillx().inset(margin,margin,0,paddingB);
		p2.pack(serialOnlyButton).like(usbOnlyButton).gridy(1);
		p2.pack(bothButton).like(serialOnlyButton).gridy(2);
		p2.pack(serialPortsLabel).gridx(0).gridy(3).northeast().inset(paddingC,paddingA,0,margin);

		JPanel portPanel = new JPanel();
		portPanel.setBackground(Color.white);
		Packer p3 = new Packer(portPanel);
		i = -1;
		for (int j = 0; j < portCheckBoxes.size(); j++)
			p3.pack((JCheckBox)portCheckBoxes.get(j)).gridx(0).gridy(++i).west().remainx().fillx().weightx(1.0).inset(0,margin,0,margin);
		JLabel noPortsLabel = new JLabel("<HTML><B>No ports found");
		// With no ports, a placeholder label takes the list's place and Select All is disabled.
		if (portCheckBoxes.size() == 0) {
			p3.pack(noPortsLabel).gridx(0).gridy(++i).west().remainx().fillx().weightx(1.0).inset(0,margin,0,margin);
			selectAllButton.setEnabled(false);
		}

		JScrollPane scrollPane = new JScrollPane(portPanel);
		// The port list is widened, if needed, to at least the preferred width of the "USB and
		// serial devices" button.
		if (scrollPane.getPreferredSize().width < bothButton.getPreferredSize().width)
			scrollPane.setPreferredSize(new Dimension(bothButton.getPreferredSize().width, scrollPane.getPreferredSize().height));
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screenSize = tk.getScreenSize();
		Dimension scrollPaneSize = scrollPane.getPreferredSize();
		// Show at most four rows of ports before scrolling
		int maxScrollPaneSize;
		if (portCheckBoxes.size() > 0)
			maxScrollPaneSize = 4 * ((JCheckBox)portCheckBoxes.get(0)).getPreferredSize().height;
		else
			maxScrollPaneSize = 4 * noPortsLabel.getPreferredSize().height;
		// For example, with check boxes 23 pixels tall the cap is 92, so a list of six ports
		// (about 138 pixels) is clamped to 92 and scrolls.
		if (scrollPaneSize.height > maxScrollPaneSize) {
			scrollPane.setPreferredSize(new Dimension(scrollPaneSize.width, maxScrollPaneSize));
			scrollPane.setMaximumSize(new Dimension(scrollPaneSize.width, maxScrollPaneSize));
		}
		scrollPaneSize = scrollPane.getPreferredSize();
		p2.pack(scrollPane).gridx(1).gridy(3).west().inset(paddingC,margin,0,0);
		p2.pack(selectAllButton).gridx(2).gridy(3).remainx().weightx(1.0).northwest().inset(paddingC,margin,0,paddingB);


		addIcon(p);
		p.pack(titleLabel).gridx(1).gridy(0).remainx().west().weightx(1.0).inset(paddingC,margin,margin,paddingB);
		p.pack(new JSeparator(SwingConstants.HORIZONTAL)).gridx(0).gridy(1).fillx().remainx().inset(paddingC,paddingA,paddingD,paddingB);
		p.pack(deviceButtonsPanel).gridx(0).gridy(2).remainx().inset(margin,margin,margin,paddingB);

		return panel;
	}



/*******************************************************************************/
/*                        METHOD: createUnitSystemPanel                                  */
/*******************************************************************************/
    protected JPanel createUnitSystemPanel() {
		JPanel panel = new JPanel();
		Packer p = new Packer(panel);


		JLabel titleLabel = new JLabel("Unit System");

		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD,titleLabel.getFont().getSize() + 2));


		// Index 0 is US and 1 is SI. storePrefs maps index 0 back to us_units true, so the item
		// order must stay in step with both methods.
		String units[] = {"US","SI"};
		unitComboBox = new JComboBox(units);
		boolean us_units = this.appFrame.getPreferences().getBoolean("us_units", true);
		int sel_index = us_units ? 0 : 1;
		unitComboBox.setSelectedIndex(sel_index);
		// The prototype value sizes the combo box from a three-character string rather than from
		// its items.
		unitComboBox.setPrototypeDisplayValue("000");

		JLabel unitDescLabel = new JLabel("<HTML>Indicates default unit system when creating new plots <BR>and checking logger status.");

		JPanel controlsPanel = new JPanel();
		Packer p2 = new Packer(controlsPanel);
		p2.pack(new JLabel("Unit System:")).gridx(0).gridy(0).anchor(GridBagConstraints.WEST).inset(margin,paddingA,margin,margin);
		p2.pack(unitComboBox).gridx(1).gridy(0).remainx().anchor(GridBagConstraints.WEST).inset(margin,margin,margin,margin);
		p2.pack(unitDescLabel).gridx(1).gridy(1).remainx().weightx(1.0).anchor(GridBagConstraints.NORTHWEST).inset(margin,margin,margin,margin);

		addIcon(p);
		p.pack(titleLabel).gridx(1).gridy(0).remainx().west().weightx(1.0).inset(paddingC,margin,margin,paddingB);
		p.pack(new JSeparator(SwingConstants.HORIZONTAL)).gridx(0).gridy(1).fillx().remainx().inset(paddingC,paddingA,paddingD,paddingB);
		p.pack(controlsPanel).gridx(0).gridy(2).remainx().inset(margin,margin,margin,paddingB);

		return panel;
	}



/*******************************************************************************/
/*                        METHOD: createProcessorsPanel                                */
/*******************************************************************************/
	protected JPanel createProcessorsPanel() {
		JPanel panel = new JPanel();
		Packer p = new Packer(panel);


		JLabel titleLabel = new JLabel("Data Assistants");

		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD,titleLabel.getFont().getSize() + 2));

		JButton browseButton =  new JButton("Load New Data Assistant...");
		browseButton.addActionListener(
			new ActionListener() {
				// After a browse, the check box list is rebuilt from the processor list, even when
				// nothing was loaded. The panel is hidden during the rebuild, and reLayout resizes
				// the dialog to fit the new list length.
				public final void actionPerformed(ActionEvent evt) {
					browseForProcessors();
					processorsPanel.setVisible(false);
					refreshProcessorList(SetupAssistant.this);
					processorsPanel.setVisible(true);
					reLayout();
				}
			}
		);



		JPanel controlsPanel = new JPanel();
		Packer p2 = new Packer(controlsPanel);
		// The scroll pane must exist before populateProcessorList runs, because that method sets
		// its view and limits its size.
		processorScrollPane = new JScrollPane();
		populateProcessorList();
		p2.pack(processorScrollPane).gridx(0).fillx().remainx().inset(margin,paddingA,margin,paddingB);
		p2.pack(browseButton).gridx(0).anchor(GridBagConstraints.CENTER).inset(margin,paddingA,margin,paddingB);

		addIcon(p);
		p.pack(titleLabel).gridx(1).gridy(0).remainx().west().weightx(1.0).inset(paddingC,margin,margin,paddingB);
		p.pack(new JSeparator(SwingConstants.HORIZONTAL)).gridx(0).gridy(1).fillx().remainx().inset(paddingC,paddingA,paddingD,paddingB);
		p.pack(controlsPanel).gridx(0).gridy(2).remainx().inset(margin,margin,margin,paddingB);

		return panel;
	}

/*******************************************************************************/
/*                        METHOD: populateProcessorList                                */
/*******************************************************************************/
	private void populateProcessorList() {
		int          i;

		// Recreated on every call so the list reflects newly added processors.

		processorCheckBoxes = new ArrayList();

		// Blocked names are stored joined by "|". "A|B|" gives A and B, and the trailing separator
		// yields no empty token.
		ArrayList blocked_processors = new ArrayList();
		String blocked_processors_str = this.appFrame.getPreferences().get("blocked_processors","");
		StringTokenizer tok = new StringTokenizer(blocked_processors_str,"|");
		while (tok.hasMoreTokens()) {
				blocked_processors.add(tok.nextToken());
		}

		i = -1;
		// Emptying the shared panel and packing a fresh layout keeps a second call from stacking
		// another copy of the list.
		processorListPanel.removeAll();
		processorListPanel.setBackground(Color.white);
		Packer p = new Packer(processorListPanel);
		// Row 0 holds the heading; each processor then takes the next row through ++i.
		PackAs p1 = p.pack(new JLabel("Show the following Data Assistants when relevant data is present:")).gridx(0);
		p1.gridy(++i).weightx(1.0).remainx().anchor(GridBagConstraints.NORTHWEST).inset(margin,paddingA,margin,margin);
		if( appFrame.m_oProcessorList.size() > 0 ) {
			for( int z = 0 ; z < appFrame.m_oProcessorList.size() ; ++z ) {
				OProcessor processor = (OProcessor)appFrame.m_oProcessorList.get( z );
				processor.initObject(appFrame,false);
				// The short description is both the check box caption and the key matched against
				// the blocked list, so processors with equal descriptions share one setting.
				String procName = processor.getShortDescription();

				JPanel listItemPanel = new JPanel();
				listItemPanel.setBackground(null);
				Packer p2 = new Packer(listItemPanel);
				JCheckBox bfCheckBox = new JCheckBox(procName);
				bfCheckBox.setBackground(null);
				JButton whatsThisButton = new JButton("<HTML><B>?");

				Image image = processor.getIcon().getImage();
				image = image.getScaledInstance(16,16,Image.SCALE_SMOOTH);
				whatsThisButton.setIcon(new ImageIcon(image));
				whatsThisButton.setBackground(null);
				Dimension d = whatsThisButton.getPreferredSize();
				// Buttons that come out wide for their height get tighter margins. For example, 40
				// by 24 gives a ratio of about 1.67, above 1.45, so the margins drop to 2 and 3
				// pixels.
				double ratio = (double)d.width / (double)d.height;
				if (ratio > 1.45)
					whatsThisButton.setMargin(new Insets(2,3,2,3));
				whatsThisButton.setHorizontalTextPosition(SwingConstants.CENTER);
				whatsThisButton.setVerticalTextPosition(SwingConstants.CENTER);
				whatsThisButton.setVerticalAlignment(SwingConstants.CENTER);
				whatsThisButton.setHorizontalAlignment(SwingConstants.CENTER);
				whatsThisButton.addActionListener(processor.getWhatsThisListener(this));

				// Every processor starts checked and is unchecked only if its name appears in the
				// blocked list.
				bfCheckBox.setSelected(true);
				for (int j = 0; j < blocked_processors.size(); j++) {
					String curr_block = (String)blocked_processors.get(j);
					if (curr_block.equals(procName))
						bfCheckBox.setSelected(false);
				}
				processorCheckBoxes.add(bfCheckBox);

				p2.pack(whatsThisButton).gridx(0).gridy(0).anchor(GridBagConstraints.WEST).inset(margin,margin,0,margin);
				p2.pack(bfCheckBox).gridx(1).gridy(0).weightx(1.0).remainx().anchor(GridBagConstraints.WEST).inset(margin,margin,0,margin);
				p.pack(listItemPanel).gridx(0).gridy(++i).weightx(1.0).remainx().anchor(GridBagConstraints.NORTHWEST).inset(0,paddingA,0,paddingB);

			}
		}
		else {
			p.pack(new JLabel("<HTML><B>No Data Assistants found")).gridx(0).remainx().anchor(GridBagConstraints.CENTER).inset(margin,paddingA,margin,margin);
		}

		processorScrollPane.getViewport().setView( processorListPanel );
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screenSize = tk.getScreenSize();
		Dimension preferredSize = processorScrollPane.getPreferredSize();
		// Height and then width are each capped at 60 percent of the screen. On a 1920 by 1080
		// screen the list is limited to 1152 by 648 and scrolls beyond that.
		if (preferredSize.height > (screenSize.height * 0.60)) {
			processorScrollPane.setPreferredSize(new Dimension(preferredSize.width,(int)(screenSize.height * 0.60)));
			processorScrollPane.setMaximumSize(new Dimension(preferredSize.width,(int)(screenSize.height * 0.60)));
		}
		preferredSize = processorScrollPane.getPreferredSize();
		if (preferredSize.width > (screenSize.width * 0.60)) {
			processorScrollPane.setPreferredSize(new Dimension((int)(screenSize.width * 0.60), preferredSize.height));
			processorScrollPane.setMaximumSize(new Dimension((int)(screenSize.width * 0.60), preferredSize.height));
		}
	}



/*******************************************************************************/
/*                         METHOD: browseForProcessors                               */
/*******************************************************************************/
	protected void browseForProcessors() {
		File      jarFile = null;
		String jarFileName = null;
		String extensions[] = {"jar"};
		int success = 0;

		JFileChooser jFileChooser;
		// Destination folder for copied jars, resolved before any dialog opens.
		String appFolderPath = parentFrame.getAppFolderPath("Processors");

		// On Mac an AWT FileDialog is used, elsewhere a Swing JFileChooser; in both cases a
		// cancelled dialog returns before the jar is opened.
		if (MilebexFrame.isOnMac()) {
			FileDialog jarFileDialog = new FileDialog(parentFrame, "Select Jar File" , FileDialog.LOAD);
			jarFileDialog.setFilenameFilter( new HoboFilenameFilter( extensions ) );
			jarFileDialog.setVisible(true);
			String fileStr = jarFileDialog.getFile();
			if (fileStr == null) {
				return;
			}
			jarFile = new File(jarFileDialog.getDirectory() + jarFileDialog.getFile());
			jarFileName = jarFileDialog.getFile();
		}
		else {
			jFileChooser = new JFileChooser();
			jFileChooser.setFileFilter( new HoboFileFilter( extensions,".jar Files") );
			int ret = jFileChooser.showOpenDialog(this);
			if(ret != JFileChooser.APPROVE_OPTION)
    			return;
			jarFile = jFileChooser.getSelectedFile();
			jarFileName = jFileChooser.getName( jFileChooser.getSelectedFile() );
		}

		JarFile       jFlieObj  = null;
		try {
			jFlieObj  = new JarFile( jarFile );
			Enumeration   jarEntries = jFlieObj.entries();
			String jarEntryNameStr;
			while( jarEntries.hasMoreElements() ) {

				jarEntryNameStr = ((JarEntry)jarEntries.nextElement()).getName();
				// Only top-level class entries are tried. Names containing $ belong to inner or
				// anonymous classes and are skipped.
				if( jarEntryNameStr.indexOf(".class") != -1 && jarEntryNameStr.indexOf("$") == -1 ) {

					appFrame.getOnsetSystem().writeLoggingMessage( "Class Name: " + jarEntryNameStr );
					// Each candidate gets its own class loader over the chosen jar, addressed as a
					// jar URL ending in "!/" so the archive root is the class path.
					final String urlStr = jarFile.getAbsoluteFile().toURI().toString();
					final URL url = new URL("jar", "", urlStr+"!/");
					URLClassLoader ucl = new URLClassLoader(new URL[]{url});
					// Entry paths become binary class names; for example, "pkg/sub/Proc.class"
					// becomes "pkg.sub.Proc".
					String className = jarEntryNameStr.replaceAll("/",".");
					className = className.replaceAll("\\.class$","");
					appFrame.getOnsetSystem().writeLoggingMessage( "Calling loadClass " + className );
					Class cProcBean = ucl.loadClass( className );
					appFrame.getOnsetSystem().writeLoggingMessage( "Calling newInstance on cProcBean " + cProcBean.toString() );

					Object objProcBean;
					try {
						// A class whose no-argument construction fails or throws an Error is
						// logged and skipped, and the scan moves on to the next entry.
						objProcBean = cProcBean.newInstance();
					}
					catch (Exception inst_e) {
						appFrame.getOnsetSystem().writeLoggingMessage( "Class " + cProcBean.toString() + " has no default constructor");
						continue;
					}
					catch (Error inst_err) {
						appFrame.getOnsetSystem().writeLoggingMessage( "Class " + cProcBean.toString() + " newInstance threw an error");
						continue;
					}

					if ( objProcBean instanceof OProcessor ) {
						appFrame.getOnsetSystem().writeLoggingMessage( "objProcBean is an OProcessor" );
						// A processor that rejects this application version stops the whole scan
						// at once, after showing a message.
						if(!((OProcessor)objProcBean).isSupported( Milebex.getApplicationVersionAsInt())){
							appFrame.getOnsetSystem().writeLoggingMessage( "OProcessor version issue, " + objProcBean.getClass().toString() + " ignored" );
							showOKSheet( "The Data Assistant in this jar file is incompatible" + "\n" + "with this version of " + Milebex.getApplicationName() + ".  " +
										"Please update " + Milebex.getApplicationName() + "\n" + "using the Help menu.", null );
							return;
						}
						else {
							// Dots are stripped to log the version as a plain integer, e.g.
							// "1.2.3" becomes 123.
							int installVersion = Integer.parseInt(((OProcessor)objProcBean).getVersion().replace('.','z').replaceAll("z",""));
							appFrame.getOnsetSystem().writeLoggingMessage( "installVersion = " + installVersion);
							// Looks for an installed processor of the same class. If
							// compareVersions reports the new version as not newer (zero or less),
							// installation is refused; otherwise the old instance is removed
							// before the new one is added.
							for( int x = 0 ; x < parentFrame.m_oProcessorList.size() ; ++x ) {
								// Only an installed processor whose class name equals the
								// new class name counts as the same Data Assistant.
								if ( !className.equals( parentFrame.m_oProcessorList.get(x).getClass().getName() ) )
									continue;
								int currentVersion = Integer.parseInt(((OProcessor)parentFrame.m_oProcessorList.get(x)).getVersion().replace('.','z').replaceAll("z",""));
								appFrame.getOnsetSystem().writeLoggingMessage( "currentVersion = " + currentVersion);
								if(MilebexFrame.compareVersions(((OProcessor)objProcBean).getVersion(), ((OProcessor)parentFrame.m_oProcessorList.get(x)).getVersion()) <= 0){
									String installErrStr = "The Data Assistant in this jar file is not " + "\n" +
															"newer than the version currently installed.  The Data " + "\n" +
															"Assistant will not be installed.";
									showOKSheet( installErrStr, null );
									return;
								}
								parentFrame.m_oProcessorList.remove( x );
								break;
							}
							appFrame.getOnsetSystem().writeLoggingMessage( "Adding " + objProcBean.getClass().toString() + " to Processor list" );
							parentFrame.m_oProcessorList.add( objProcBean );
							// Only an accepted processor sets success, which decides whether the
							// closing "no Data Assistant" message appears.
							success = 1;

							// Copy this jar file into the application's Processors folder

							try {
								// The jar is copied into the Processors folder under its own file
								// name. An existing file with that name is first renamed with a
								// _bak suffix.
								String jarFileNamePath = appFolderPath + System.getProperty("file.separator") + jarFileName;
								appFrame.getOnsetSystem().writeLoggingMessage( "New jarfile name: " + jarFileNamePath );
								File outputFile = new File( jarFileNamePath );
								// Keep a previously installed copy as a backup
								if (outputFile.exists()) {
									outputFile.renameTo( new File( appFolderPath + System.getProperty("file.separator") + jarFileName + "_bak" ) );
									outputFile = new File( jarFileNamePath );
								}
								// The nested try/finally closes the destination channel and then
								// the source channel even when the transfer throws. Copy errors
								// are only logged and do not undo the change to the processor
								// list.
								FileChannel srcChannel = new FileInputStream(jarFile).getChannel();
								try {
									FileChannel dstChannel = new FileOutputStream( outputFile ).getChannel();
									try {
										srcChannel.transferTo( 0 , srcChannel.size() , dstChannel );
									}
									finally {
										dstChannel.close();
									}
								}
								finally {
									srcChannel.close();
								}
							}
							catch (Exception e) {
								OSwingUtilities.printStackTrace(e, parentFrame.getOnsetSystem());
							}
						}
					}
				else if ( objProcBean instanceof OMeasurement ) {
						// Measurement classes go to the measurement list but do not set success,
						// so a jar holding only these still ends with the "no Data Assistant"
						// message.
						parentFrame.m_oMeasurementList.add( objProcBean );
					}
				}
			}
		}
		catch( Exception exp ){
			// A failure opening or reading the jar, or loading a class, ends the scan and shows an
			// error message.
			OSwingUtilities.printStackTrace(exp, parentFrame.getOnsetSystem());
			showOKSheet( "Error opening selected jar file.", null );
			return;
		}
		finally {
			// The jar is closed on every path out of the try, including the early returns above.
			if (jFlieObj != null) {
				try {
					jFlieObj.close();
				}
				catch (Exception close_e) {}
			}
		}
		// Shown when no class in the jar was accepted as a processor.
		if(success == 0){
				showOKSheet( "This jar file does not contain a Data Assistant.", null );
		}
	}



/*******************************************************************************/
/*                        METHOD: createLastPanel                                  */
/*******************************************************************************/
    protected JPanel createLastPanel() {
		JPanel panel = new JPanel();
		Packer p = new Packer(panel);

		JLabel titleLabel = new JLabel("Congratulations...");

		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD,titleLabel.getFont().getSize() + 2));


		String s = "Thank you for completing the "+Milebex.getApplicationName()+" Setup Assistant.  Please click "+
					"Done and begin using "+Milebex.getApplicationName()+".  For more information on "+Milebex.getApplicationName()+", "+
					"please visit Sample Instruments "+
					"Company's website at ";
		s = OSwingUtilities.reformatUIString(s,70);
		JLabel tempLabel = new JLabel(s);
		// Link label placed in row 3 under the closing text; OHyperLabel receives the frame, the
		// displayed text and the target address.
		OHyperLabel tempHLabel = new OHyperLabel(appFrame,"www.vendor.example","http://www.vendor.example");
		tempHLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		tempHLabel.setVerticalTextPosition(SwingConstants.BOTTOM);

		addIcon(p);
		p.pack(titleLabel).gridx(1).gridy(0).remainx().west().weightx(1.0).inset(paddingC,margin,margin,paddingB);
		p.pack(new JSeparator(SwingConstants.HORIZONTAL)).gridx(0).gridy(1).fillx().remainx().inset(paddingC,paddingA,paddingD,paddingB);
		p.pack(tempLabel).gridx(0).gridy(2).gridw(2).inset(margin,paddingA,0,0);
		p.pack(tempHLabel).gridx(0).gridy(3).remainx().inset(0,paddingA,margin,paddingB);

		return panel;
	}



/*******************************************************************************/
/*                         METHOD: deviceRadioButtonStateChanged                                     */
/*******************************************************************************/
	protected void deviceRadioButtonStateChanged() {

		// USB only disables every port box, while serial only and both enable them. A disabled box
		// keeps its checked state, and storePrefs still saves it if checked.
		if (usbOnlyButton.isSelected()) {
			for (int i = 0; i < portCheckBoxes.size(); i++) {
				((JCheckBox)portCheckBoxes.get(i)).setEnabled(false);
			}
		}
		else if (serialOnlyButton.isSelected()) {
			for (int i = 0; i < portCheckBoxes.size(); i++) {
				((JCheckBox)portCheckBoxes.get(i)).setEnabled(true);
			}
		}
		else {
			for (int i = 0; i < portCheckBoxes.size(); i++) {
				((JCheckBox)portCheckBoxes.get(i)).setEnabled(true);
			}
		}

	}



/*******************************************************************************/
/*                         METHOD: storePrefs                                    */
/*******************************************************************************/
	protected void storePrefs() {
		int devs;
		// Writes the same 1/2/3 coding that createDevicePanel reads back.
		if (usbOnlyButton.isSelected()) {
			devs = 1;
		}
		else if (serialOnlyButton.isSelected()) {
			devs = 2;
		}
		else {
			devs = 3;
		}
		this.appFrame.getPreferences().putInt("devicetype_sel",devs);


		JCheckBox curr;
		String str_val = "";
		// Checked ports are each written with a leading semicolon, so COM1 and COM3 give
		// ";COM1;COM3". With none checked, the empty string is stored.
		for (int i = 0; i < portCheckBoxes.size(); i++) {
			curr = (JCheckBox)portCheckBoxes.get(i);
			if (curr.isSelected()) {
				str_val = str_val+";"+curr.getText();
			}
		}
		this.appFrame.getPreferences().put("comm_port",str_val);

		int sel_index = unitComboBox.getSelectedIndex();
		boolean us_units = sel_index == 0;
		this.appFrame.getPreferences().putBoolean("us_units", us_units);

		String comp_str = "";
		// Each unchecked processor is written with a trailing "|", as in "A|B|", the format
		// populateProcessorList splits.
		for (int i = 0; i < processorCheckBoxes.size(); i++) {
			JCheckBox curr_processor = (JCheckBox)processorCheckBoxes.get(i);
			if (curr_processor.isSelected() == false) {
				comp_str = comp_str+(curr_processor.getText())+"|";
			}
		}
		this.appFrame.getPreferences().put("blocked_processors",comp_str);

	}



/*******************************************************************************/
/*									METHOD: refreshProcessorList				 							*/
/*******************************************************************************/
	static void refreshProcessorList( SetupAssistant setupAssistant ) {
		// Static entry point used by the Load button's listener; it simply rebuilds the processor
		// list.
		setupAssistant.populateProcessorList();
	}
}
