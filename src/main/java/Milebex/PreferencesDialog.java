package Milebex;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * The application preferences: a General pane, a Communications pane (serial ports and network
 * loggers) and one pane for each loaded tool that offers a preferences panel. Values are read
 * when the dialog is built and stored only by OK. The constants are the preference node name and
 * the defaults that the rest of the program passes when it reads a key that was never stored.
 */
public class PreferencesDialog extends ODialog
{
    // Node under the user preferences that holds the general pane (splash, date and time formats)
    public static final String GENERAL = "general";

    // Pending file names handed over by a second start, one delimiter between names. Both names
    // must stay the same one-character string: the poller skips exactly one character.
    public static final String FILE_DELIMITER = "|";
    public static final String FILE_READY_DELIMITER = FILE_DELIMITER;
    public static final String strFILE_READY = "";

    // Defaults of the general pane
    public static final boolean bDEBUG_ON_STARTUP = false;

    // Status refresh intervals in seconds
    public static final double dSTATUS_INTERVAL = 1.0;
    public static final double dSTATUS_INTERVAL_ACCEL = 1.0;

    // Folders start in the user's home; folder defaults end with a separator so a name can be appended
    public static final String strDATA_DIRECTORY = System.getProperty("user.home") + File.separator;
    public static final String strXLS_DIRECTORY = strDATA_DIRECTORY;
    public static final String strLAST_DIRECTORY = strDATA_DIRECTORY;
    public static final String strHCFG_DIRECTORY = strDATA_DIRECTORY + "Configurations";

    // User defined HWS properties and units, kept as "|a|b|" lists
    public static final String strUSER_DEF_TRMS_PROPS = "";
    public static final String strUSER_DEF_FSA_PROPS = "";
    public static final String strUSER_DEF_TRMS_UNITS = "";
    public static final String strUSER_DEF_FSA_UNITS = "";

    // Communications: network loggers as "host:port|host:port", reply time-out in milliseconds
    public static final String strNETWORK_LOGGERS = "";
    public static final int iNETWORK_TIMEOUT = 1000;

    // Remote connection: last port used and number of blocks to read
    public static final String strPREF_REMOTE_PORT = "";
    public static final int iREMOTE_NUM_BLOCKS = 1;

    // Panes for initComponents: the tabs of the dialog, then the pages of the communications pane
    public static final int GENERAL_PANE_INDEX = 0;
    public static final int COMMUNICATIONS_PANE_INDEX = 1;
    public static final int COMMUNICATIONS_PANE_SERIAL_PORTS = 0;

    // Port given to a new network logger row, the same as the TCP command console's
    static final int iNEW_TCP_PORT = 54322;

    /**
     * Tools loaded by the main window, in Tools menu order. Each one whose bean returns a panel
     * gets its own pane, titled by getPreferencesTitle.
     */
    static Vector m_oTools = new Vector();

    /**
     * While true the network rows can be neither added nor removed. It is set when the dialog
     * opens while the main window is blocked by a device operation, which may be using the list.
     */
    boolean blocked = false;

    // The network logger rows, in the order they are shown and stored
    Vector tcpAddressPanels = new Vector();

    Preferences m_UserPrefs;
    Preferences m_GeneralPrefs;

    JTabbedPane tabbedPane = new JTabbedPane();
    JTabbedPane commPane = new JTabbedPane();
    JPanel serialPanel;
    JPanel networkPanel;
    JPanel tcpListPanel = new JPanel(new GridBagLayout());
    // Tools that have a pane, and the tab index of the first one
    Vector m_oToolPanes = new Vector();
    int m_iFirstToolPane;

    // General pane
    JCheckBox showSplashCheckBox = new JCheckBox("Show the splash screen at start-up");
    JCheckBox debugOnStartupCheckBox = new JCheckBox("Open the Debug Console at start-up");
    JCheckBox closeStatusCheckBox = new JCheckBox("Close the status window when the logger connection ends");
    /**
     * The index is stored as plot_after_readout: 0 plots through the plot setup, 1 plots at once,
     * 2 does not plot.
     */
    JComboBox plotAfterReadoutCombo = new JComboBox(new String[] { "Show the plot setup", "Plot all series at once", "Do not plot" });
    // Index 0 is US and index 1 is SI, as in the Setup Assistant
    JComboBox unitsCombo = new JComboBox(new String[] { "US", "SI" });
    // Stored as year_format and time_format
    JComboBox yearFormatCombo = new JComboBox(new String[] { "2-Digit", "4-Digit" });
    JComboBox clockCombo = new JComboBox(new String[] { "12-Hour", "24-Hour" });
    JTextField dataFolderField = new JTextField(25);
    JButton chooseFolderButton = new JButton("Choose...");

    // Serial ports page: 1 = USB only, 2 = serial only, 3 = both
    JRadioButton usbOnlyButton = new JRadioButton("USB devices only");
    JRadioButton serialOnlyButton = new JRadioButton("Serial devices only");
    JRadioButton bothButton = new JRadioButton("USB and serial devices");
    Vector portCheckBoxes = new Vector();

    // Network page
    JButton addTCPButton = new JButton("Add");
    JSpinner timeoutSpinner = new JSpinner();

    JButton helpButton = new JButton("Help");
    JButton defaultsButton = new JButton("Restore Defaults");
    JButton cancelButton = new JButton("Cancel");
    JButton okButton = new JButton("OK");

    public PreferencesDialog(MilebexFrame frame)
    {
        super(frame, "Preferences", true);
    }

    /**
     * Lets the preferences show the pane of a tool; called by the main window for each tool it
     * loads.
     */
    public static void addTool(OTool tool)
    {
        m_oTools.add(tool);
    }

    /**
     * Builds the panes from the stored values and opens on the given pane; the page index applies
     * to the communications pane only.
     */
    public void initComponents(int iPane, int iPage)
    {
        m_UserPrefs = parentFrame.getPreferences();
        m_GeneralPrefs = HOBOware.getPreferences().node(GENERAL);
        blocked = parentFrame.m_bBlockAll;

        tabbedPane.addTab("General", makeGeneralPane());

        if (MilebexFrame.ENABLE_SERIAL)
            commPane.addTab("Serial Ports", makeSerialPane());
        if (MilebexFrame.ENABLE_TCP)
            commPane.addTab("Network", makeNetworkPane());
        if (commPane.getTabCount() > 0)
            tabbedPane.addTab("Communications", commPane);

        // A tool without a panel gets no pane
        m_iFirstToolPane = tabbedPane.getTabCount();
        for (int i = 0; i < m_oTools.size(); i++)
        {
            OTool tool = (OTool)m_oTools.get(i);
            JPanel panel = tool.getPreferencesPanel(this);
            if (panel != null)
            {
                tabbedPane.addTab(tool.getPreferencesTitle(), panel);
                m_oToolPanes.add(tool);
            }
        }

        loadValues();

        if (iPane < tabbedPane.getTabCount())
            tabbedPane.setSelectedIndex(iPane);
        if (iPane == COMMUNICATIONS_PANE_INDEX && iPage < commPane.getTabCount())
            commPane.setSelectedIndex(iPage);

        if (parentFrame.m_bOnMac)
        {
            helpButton.setText("");
            helpButton.setIcon(new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_PNG))));
            helpButton.setRolloverIcon(new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_HOVER_PNG))));
            helpButton.setPressedIcon(new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_PRESSED_PNG))));
            helpButton.setBorderPainted(false);
        }

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);
        getRootPane().setDefaultButton(okButton);

        getContentPane().add(tabbedPane, makeGridBagConstraints(0, 0, 0, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(paddingC, paddingA, margin, paddingB), 0, 0));
        getContentPane().add(helpButton, makeGridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(paddingC, paddingA, paddingD, margin), 0, 0));
        getContentPane().add(defaultsButton, makeGridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(paddingC, margin, paddingD, margin), 0, 0));
        getContentPane().add(buttonPanel, makeGridBagConstraints(2, 1, 0, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(paddingC, margin, paddingD, paddingB), 0, 0));

        helpButton.addActionListener(new ActionListener()
        { public void actionPerformed(ActionEvent evt) { showHelp(); } });
        defaultsButton.addActionListener(new ActionListener()
        { public void actionPerformed(ActionEvent evt) { restoreDefaults(); } });
        cancelButton.addActionListener(new ActionListener()
        { public void actionPerformed(ActionEvent evt) { thisWindowClosing(null); } });
        okButton.addActionListener(new ActionListener()
        { public void actionPerformed(ActionEvent evt) { storePrefs(); thisWindowClosing(null); } });
        addWindowListener(new WindowAdapter()
        { public void windowClosing(WindowEvent e) { thisWindowClosing(e); } });
    }

    JPanel makeGeneralPane()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        int row = 0;
        panel.add(showSplashCheckBox, makeGridBagConstraints(0, row++, 0, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(paddingC, paddingA, margin, paddingB), 0, 0));
        panel.add(debugOnStartupCheckBox, makeGridBagConstraints(0, row++, 0, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(margin, paddingA, margin, paddingB), 0, 0));
        panel.add(closeStatusCheckBox, makeGridBagConstraints(0, row++, 0, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(margin, paddingA, margin, paddingB), 0, 0));
        addRow(panel, row++, "After readout:", plotAfterReadoutCombo);
        addRow(panel, row++, "Units:", unitsCombo);
        addRow(panel, row++, "Year:", yearFormatCombo);
        addRow(panel, row++, "Clock:", clockCombo);

        JPanel folderPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        folderPanel.add(dataFolderField);
        folderPanel.add(chooseFolderButton);
        addRow(panel, row++, "Data folder:", folderPanel);
        chooseFolderButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Only folders can be picked; a cancelled choice leaves the folder as it was
                JFileChooser fileChooser = new JFileChooser();
                fileChooser.setCurrentDirectory(new File(dataFolderField.getText()));
                fileChooser.setDialogTitle("Data Folder");
                fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                fileChooser.setApproveButtonText("Select");
                if (fileChooser.showOpenDialog(PreferencesDialog.this) == JFileChooser.APPROVE_OPTION)
                    dataFolderField.setText(fileChooser.getSelectedFile().getAbsolutePath());
            }
        });
        return panel;
    }

    void addRow(JPanel panel, int row, String label, Component component)
    {
        panel.add(new JLabel(label), makeGridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(margin, paddingA, margin, margin), 0, 0));
        panel.add(component, makeGridBagConstraints(1, row, 0, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(margin, margin, margin, paddingB), 0, 0));
    }

    JPanel makeSerialPane()
    {
        serialPanel = new JPanel(new GridBagLayout());
        ButtonGroup group = new ButtonGroup();
        group.add(usbOnlyButton);
        group.add(serialOnlyButton);
        group.add(bothButton);
        serialPanel.add(new JLabel("Look for:"), makeGridBagConstraints(0, 0, 0, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(paddingC, paddingA, margin, paddingB), 0, 0));
        serialPanel.add(usbOnlyButton, makeGridBagConstraints(0, 1, 0, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, paddingA, 0, paddingB), 0, 0));
        serialPanel.add(serialOnlyButton, makeGridBagConstraints(0, 2, 0, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, paddingA, 0, paddingB), 0, 0));
        serialPanel.add(bothButton, makeGridBagConstraints(0, 3, 0, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, paddingA, margin, paddingB), 0, 0));

        // One check box per port present now; stored ports that are gone are dropped on OK
        JPanel portPanel = new JPanel(new GridBagLayout());
        ArrayList allPorts = parentFrame.getOnsetSystem().getAllCommPorts();
        for (int i = 0; i < allPorts.size(); i++)
        {
            JCheckBox portCheckBox = new JCheckBox((String)allPorts.get(i));
            portCheckBoxes.add(portCheckBox);
            portPanel.add(portCheckBox, makeGridBagConstraints(0, i, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, margin, 0, margin), 0, 0));
        }
        if (allPorts.size() == 0)
            portPanel.add(new JLabel("No serial ports found"), makeGridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(margin, margin, margin, margin), 0, 0));
        // The ports stay at the top of the list however few there are
        JPanel portListPanel = new JPanel(new BorderLayout());
        portListPanel.add(portPanel, BorderLayout.NORTH);
        JScrollPane portScrollPane = new JScrollPane(portListPanel);
        portScrollPane.setPreferredSize(new Dimension(portScrollPane.getPreferredSize().width + 20, 120));

        serialPanel.add(new JLabel("Serial ports to search:"), makeGridBagConstraints(0, 4, 0, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(margin, paddingA, margin, paddingB), 0, 0));
        serialPanel.add(portScrollPane, makeGridBagConstraints(0, 5, 0, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, paddingA, paddingD, paddingB), 0, 0));

        // The port list only matters when serial devices are looked for
        ActionListener typeListener = new ActionListener()
        { public void actionPerformed(ActionEvent evt) { enablePorts(); } };
        usbOnlyButton.addActionListener(typeListener);
        serialOnlyButton.addActionListener(typeListener);
        bothButton.addActionListener(typeListener);
        return serialPanel;
    }

    void enablePorts()
    {
        for (int i = 0; i < portCheckBoxes.size(); i++)
            ((JCheckBox)portCheckBoxes.get(i)).setEnabled(!usbOnlyButton.isSelected());
    }

    JPanel makeNetworkPane()
    {
        networkPanel = new JPanel(new GridBagLayout());
        tcpListPanel.setBackground(java.awt.Color.white);
        JScrollPane tcpScrollPane = new JScrollPane(tcpListPanel);
        tcpScrollPane.setPreferredSize(new Dimension(tcpScrollPane.getPreferredSize().width, 150));
        // Time-out for a reply from a network logger, 0.1 to 60 seconds
        timeoutSpinner.setModel(new SpinnerNumberModel(iNETWORK_TIMEOUT, 100, 60000, 100));

        networkPanel.add(new JLabel("Network loggers:"), makeGridBagConstraints(0, 0, 0, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(paddingC, paddingA, margin, paddingB), 0, 0));
        networkPanel.add(tcpScrollPane, makeGridBagConstraints(0, 1, 0, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, paddingA, margin, paddingB), 0, 0));
        networkPanel.add(new JLabel("Reply time-out (ms):"), makeGridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(margin, paddingA, paddingD, margin), 0, 0));
        networkPanel.add(timeoutSpinner, makeGridBagConstraints(1, 2, 0, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(margin, margin, paddingD, paddingB), 0, 0));

        addTCPButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                if (blocked)
                    return;
                tcpAddressPanels.add(new PreferencesDialog$TCPAddressPanel(PreferencesDialog.this, "", iNEW_TCP_PORT));
                layoutTCPAddress();
            }
        });
        return networkPanel;
    }

    /**
     * Lays the network rows out again from tcpAddressPanels, with the Add button below the last.
     */
    void layoutTCPAddress()
    {
        tcpListPanel.removeAll();
        for (int i = 0; i < tcpAddressPanels.size(); i++)
            tcpListPanel.add((Component)tcpAddressPanels.get(i), makeGridBagConstraints(0, i, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        tcpListPanel.add(addTCPButton, makeGridBagConstraints(0, tcpAddressPanels.size(), 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(margin, margin, margin, margin), 0, 0));
        tcpListPanel.revalidate();
        tcpListPanel.repaint();
    }

    /**
     * Shows the stored values, with the same defaults as the code that reads them.
     */
    void loadValues()
    {
        showSplashCheckBox.setSelected(m_GeneralPrefs.getBoolean("show_splash", true));
        debugOnStartupCheckBox.setSelected(m_UserPrefs.getBoolean("debug_on_startup", bDEBUG_ON_STARTUP));
        closeStatusCheckBox.setSelected(m_UserPrefs.getBoolean("close_status", true));
        plotAfterReadoutCombo.setSelectedIndex(m_UserPrefs.getInt("plot_after_readout", 0));
        unitsCombo.setSelectedIndex(m_UserPrefs.getBoolean("us_units", true) ? 0 : 1);
        yearFormatCombo.setSelectedIndex(m_GeneralPrefs.getInt("year_format", 0));
        clockCombo.setSelectedIndex(m_GeneralPrefs.getInt("time_format", 0));
        dataFolderField.setText(m_UserPrefs.get("data_directory", strDATA_DIRECTORY));

        if (serialPanel != null)
        {
            int devs = m_UserPrefs.getInt("devicetype_sel", 3);
            if (devs == 1)
                usbOnlyButton.setSelected(true);
            else if (devs == 2)
                serialOnlyButton.setSelected(true);
            else
                bothButton.setSelected(true);
            // As in the device search: "ALL" ticks every port, no choice ticks the first one
            String commPorts = m_UserPrefs.get("comm_port", "");
            if (commPorts.equals("") && portCheckBoxes.size() > 0)
                commPorts = ((JCheckBox)portCheckBoxes.get(0)).getText();
            Vector selectedPorts = new Vector();
            StringTokenizer tokenizer = new StringTokenizer(commPorts, ";");
            while (tokenizer.hasMoreTokens())
                selectedPorts.add(tokenizer.nextToken());
            for (int i = 0; i < portCheckBoxes.size(); i++)
            {
                JCheckBox portCheckBox = (JCheckBox)portCheckBoxes.get(i);
                portCheckBox.setSelected(commPorts.equals("ALL") || selectedPorts.contains(portCheckBox.getText()));
            }
            enablePorts();
        }

        if (networkPanel != null)
        {
            // "host:port|host:port", read as the device selection reads it; an unreadable port is 1
            tcpAddressPanels.removeAllElements();
            DecimalFormat formatter = new DecimalFormat("###");
            StringTokenizer tokenizer = new StringTokenizer(m_UserPrefs.get("network_loggers", strNETWORK_LOGGERS), "|");
            while (tokenizer.hasMoreTokens())
            {
                String networkLogger = tokenizer.nextToken();
                int port = 1;
                try
                {
                    port = formatter.parse(networkLogger.substring(networkLogger.indexOf(":") + 1)).intValue();
                }
                catch (ParseException pe)
                {
                    parentFrame.getOnsetSystem().writeLoggingMessage("Bad network logger port: " + networkLogger);
                }
                tcpAddressPanels.add(new PreferencesDialog$TCPAddressPanel(this, networkLogger.substring(0, networkLogger.indexOf(":")), port));
            }
            layoutTCPAddress();
            timeoutSpinner.setValue(new Integer(m_UserPrefs.getInt("network_timeout", iNETWORK_TIMEOUT)));
        }
    }

    /**
     * Stores every pane under the keys the program reads, and lets each tool store its own.
     */
    void storePrefs()
    {
        m_GeneralPrefs.putBoolean("show_splash", showSplashCheckBox.isSelected());
        m_UserPrefs.putBoolean("debug_on_startup", debugOnStartupCheckBox.isSelected());
        m_UserPrefs.putBoolean("close_status", closeStatusCheckBox.isSelected());
        m_UserPrefs.putInt("plot_after_readout", plotAfterReadoutCombo.getSelectedIndex());
        m_UserPrefs.putBoolean("us_units", unitsCombo.getSelectedIndex() == 0);
        m_GeneralPrefs.putInt("year_format", yearFormatCombo.getSelectedIndex());
        m_GeneralPrefs.putInt("time_format", clockCombo.getSelectedIndex());
        m_UserPrefs.put("data_directory", dataFolderField.getText());

        if (serialPanel != null)
        {
            int devs = 3;
            if (usbOnlyButton.isSelected())
                devs = 1;
            else if (serialOnlyButton.isSelected())
                devs = 2;
            m_UserPrefs.putInt("devicetype_sel", devs);
            // Stored with a leading separator, e.g. ";COM1;COM3", as the Setup Assistant does
            String commPorts = "";
            for (int i = 0; i < portCheckBoxes.size(); i++)
            {
                JCheckBox portCheckBox = (JCheckBox)portCheckBoxes.get(i);
                if (portCheckBox.isSelected())
                    commPorts = commPorts + ";" + portCheckBox.getText();
            }
            m_UserPrefs.put("comm_port", commPorts);
        }

        if (networkPanel != null)
        {
            // Rows without an address are left out; the list separators cannot be part of one
            String networkLoggers = "";
            for (int i = 0; i < tcpAddressPanels.size(); i++)
            {
                PreferencesDialog$TCPAddressPanel row = (PreferencesDialog$TCPAddressPanel)tcpAddressPanels.get(i);
                String address = row.getAddress().trim();
                if (address.equals("") || address.indexOf('|') >= 0 || address.indexOf(':') >= 0)
                    continue;
                if (!networkLoggers.equals(""))
                    networkLoggers += "|";
                networkLoggers += address + ":" + row.getPort();
            }
            m_UserPrefs.put("network_loggers", networkLoggers);
            m_UserPrefs.putInt("network_timeout", ((Number)timeoutSpinner.getValue()).intValue());
        }

        for (int i = 0; i < m_oToolPanes.size(); i++)
            ((OTool)m_oToolPanes.get(i)).storePreferences();

        try
        {
            m_UserPrefs.flush();
            m_GeneralPrefs.flush();
        }
        catch (BackingStoreException bse)
        {
            parentFrame.getOnsetSystem().writeLoggingMessage("Could not store preferences: " + bse.getMessage());
        }
    }

    /**
     * Puts the defaults into the selected pane; they are stored on OK. A tool clears its own.
     */
    void restoreDefaults()
    {
        int pane = tabbedPane.getSelectedIndex();
        if (pane >= m_iFirstToolPane)
        {
            ((OTool)m_oToolPanes.get(pane - m_iFirstToolPane)).clearPreferences();
        }
        else if (tabbedPane.getSelectedComponent() == commPane)
        {
            if (commPane.getSelectedComponent() == serialPanel)
            {
                bothButton.setSelected(true);
                for (int i = 0; i < portCheckBoxes.size(); i++)
                    ((JCheckBox)portCheckBoxes.get(i)).setSelected(i == 0);
                enablePorts();
            }
            else if (!blocked)
            {
                tcpAddressPanels.removeAllElements();
                layoutTCPAddress();
                timeoutSpinner.setValue(new Integer(iNETWORK_TIMEOUT));
            }
        }
        else
        {
            showSplashCheckBox.setSelected(true);
            debugOnStartupCheckBox.setSelected(bDEBUG_ON_STARTUP);
            closeStatusCheckBox.setSelected(true);
            plotAfterReadoutCombo.setSelectedIndex(0);
            unitsCombo.setSelectedIndex(0);
            yearFormatCombo.setSelectedIndex(0);
            clockCombo.setSelectedIndex(0);
            dataFolderField.setText(strDATA_DIRECTORY);
        }
    }

    void showHelp()
    {
        int pane = tabbedPane.getSelectedIndex();
        if (pane >= m_iFirstToolPane)
            ((OTool)m_oToolPanes.get(pane - m_iFirstToolPane)).showPreferencesHelp();
        else
            parentFrame.showWebHelp(getHelpWebPage());
    }

    public String getHelpWebPage()
    {
        if (tabbedPane.getSelectedComponent() == commPane)
            return "prefs_comm.htm";
        return "prefs_general.htm";
    }
}
