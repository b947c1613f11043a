/*
 * Launch dialog that lists the attached external sensors and their channels in a tree, lets the
 * user enable, configure and relocate channels, and estimates recording capacity from the enabled
 * channels. The constructor stops the logger and sets a wait cursor, which initComponents resets
 * at its end. refreshSensors disables the buttons and queues rebuildTree on the event thread.
 * rebuildTree checks the logger serial, re-enumerates into the shared sensors list, builds a new
 * tree and calls updateDuration. Tree selection drives updateToolsPanel; the tool actions that
 * change a channel call refreshSensors again. getUserSelections copies the widget state into the
 * launch parameters and the logger.
 */
package Milebex;

import RalreVan.OChannel;
import RalreVan.OLaunchParameters;
import RalreVan.OLoggerOSER;
import RalreVan.OLoggerSF22;
import RalreVan.OMessageLibrary;
import RalreVan.OParameters;
import RalreVan.OSensor;
import RalreVan.OSensorChannel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.logging.Level;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

@SuppressWarnings("serial") 
public class LaunchDialogHWS extends LaunchDialog
{
	/**
	 * Self-reference handed to child dialogs as their parent dialog, since inside the anonymous
	 * listeners this names the listener.
	 */
	LaunchDialog  parentDialog = this;
	OLoggerOSER serialLogger;
	JTree sensorTree;
	
	JButton refreshButton = new JButton(UIMessageLibrary.getMessage(1043)); 
	JButton enableButton = new JButton(UIMessageLibrary.getMessage(1040));
	JButton configureButton = new JButton(UIMessageLibrary.getMessage(1042));
	JButton setLocationButton = new JButton(UIMessageLibrary.getMessage(143));
	JLabel batteryLabel = new JLabel(UIMessageLibrary.getMessage(144));
	JCheckBox wrapCheckBox;
	JCheckBox logBatteryCheckBox;
	JLabel wrapLabel;
	JRadioButton noBatteryRadio;
	JRadioButton batteryRadio;
	ButtonGroup radioGroup;
	/**
	 * Raw list of OSensor from the last enumeration, passed back into the next one. It is null
	 * until rebuildTree first enumerates, a case checkImmediateStart and updateDuration both
	 * handle.
	 */
	ArrayList sensors;
	/**
	 * One indeterminate bar, re-added to the placeholder panel on each refresh.
	 */
	JProgressBar progressBar;
	public LaunchDialogHWS(MilebexFrame parent, Boolean modal)
	{
		super(parent, modal);
		// The wait cursor stays until the end of initComponents, and the logger is stopped before
		// any of its settings are read.
		parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		oLogger.stopLogger();
		this.serialLogger = (OLoggerOSER) oLogger;
	}
	
	public void initComponents() throws Exception
	{
		super.initComponents();
		this.enableLoggingInterval(true, "");
		descriptionLabel.setText(UIMessageLibrary.getMessage(145));
		
		noBatteryRadio = new JRadioButton(UIMessageLibrary.getMessage(146));
		batteryRadio = new JRadioButton(UIMessageLibrary.getMessage(147));
		radioGroup= new ButtonGroup();
		radioGroup.add(noBatteryRadio);
		radioGroup.add(batteryRadio);
		
		customStartButton.setText(UIMessageLibrary.getMessage(148));
		delayedStartButton.setEnabled(true);
		optionalComponent.setVisible(false);
		immediateStartButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent actionEvent) 
			{
				checkImmediateStart();
			}
		});
		delayedStartButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent actionEvent) 
			{
				checkImmediateStart();
			}
		});
		triggeredStartButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent actionEvent) 
			{
				checkImmediateStart();
			}
		});
		customStartButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent actionEvent) 
			{
				checkImmediateStart();
			}
		});
		extraStartButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent actionEvent) 
			{
				checkImmediateStart();
			}
		});
		// The battery radio starts from the logger's stored battery state; getUserSelections
		// writes the choice back.
		if(oLogger.hasStateBattery())batteryRadio.setSelected(true);
		else noBatteryRadio.setSelected(true);
		batteryOptionsPanel.add(noBatteryRadio);
		batteryOptionsPanel.add(batteryRadio);
		this.deployNotesButton.setVisible(true);
		deployNotesButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent actionEvent) 
			{
				LaunchDialogHWS$DeployNotesDialog deployNotes = new LaunchDialogHWS$DeployNotesDialog(LaunchDialogHWS.this, ownerFrame, parentDialog, true);
				deployNotes.initComponents();
				deployNotes.showWindow();
			}
		});
		
		// add the battery logging check box
		if(oLogger.isConfigurable())
		{
			// Created only for configurable loggers. Every later use checks isConfigurable or null
			// first, so those conditions must stay in step with this one.
			this.logBatteryCheckBox = new  JCheckBox(UIMessageLibrary.getMessage(149)); 
			if(oLogger.getLaunchParameters().getLogBattery())
			{
				this.logBatteryCheckBox.setSelected(true);
			}
			else
			{
				this.logBatteryCheckBox.setSelected(false);
			}
		}	
		progressBar = new JProgressBar();
		progressBar.setOrientation(JProgressBar.HORIZONTAL);
		progressBar.setIndeterminate(true);
		progressBar.setVisible(true); 
		progressBar.setForeground(MilebexFrame.PROGRESS_COLOR);
		progressBar.setBackground(Color.gray);
		progressBar.setPreferredSize(new Dimension(this.mainPanel.getPreferredSize().width-50, 7));
		

		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		double percent = 0.09;
		// On screens under 700 pixels tall the channel pane gets 7% of the height instead of 9%;
		// for example, 1080 gives 97 pixels and 600 gives 42.
		if(screen.getHeight() < 700) percent = 0.07;
		
		this.channelScrollPane.setPreferredSize(new Dimension(this.mainPanel.getPreferredSize().width,  (int)(screen.getHeight()*percent)));
		// The rebuild is only queued here and runs after the current event-thread work, so the
		// buttons and listeners set up below already exist when it runs.
		refreshSensors();
		// All tool buttons take the set-location button's preferred size so the column stays
		// uniform.
		enableButton.setPreferredSize(this.setLocationButton.getPreferredSize());
		refreshButton.setPreferredSize(this.setLocationButton.getPreferredSize());
		configureButton.setPreferredSize(this.setLocationButton.getPreferredSize());
		// Tool buttons start disabled until a tree selection enables them through
		// updateToolsPanel.
		setLocationButton.setEnabled(false);
		enableButton.setEnabled(false);
		configureButton.setEnabled(false);
		if(oLogger.isConfigurable())
		{
			// Enable and configure are placed only for configurable loggers, while refresh and set
			// location always occupy rows 2 and 3.
			toolsPanel.add(enableButton, this.makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(spacing, spacing, 0, spacing),0,0));
			toolsPanel.add(configureButton, this.makeGridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, spacing, 0, spacing),0,0));
		}
		toolsPanel.add(refreshButton,  this.makeGridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, spacing, 0, spacing),0,0));
		toolsPanel.add(setLocationButton,  this.makeGridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, spacing, spacing, spacing),0,0));
		toolsPanel.setVisible(true);
		//display the log interval box
		subIntervalLabel.setVisible(true);
		subIntervalSelector.setVisible(true);
		int subInterval = this.oLogger.getLaunchParameters().getSubInterval();
		// Splits the stored sub-interval by 60, with 0 in the first slot; for example, 125 gives 2
		// and 5.
		subIntervalSelector.setAllValues(0, subInterval/60, subInterval%60);
	    standardChannelPanel.setVisible(false);
	    
		JPanel custompanel = getCustomPanel(1);
		this.wrapCheckBox = new JCheckBox();
		if(oLogger.getLaunchParameters().getWrapEnabled()) wrapCheckBox.setSelected(true);
		wrapLabel = new JLabel(UIMessageLibrary.getMessage(150));
		custompanel.setLayout(new GridBagLayout());
		custompanel.setVisible(true);
		
		custompanel.add(wrapCheckBox, makeGridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));
		custompanel.add(wrapLabel, makeGridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, spacing, 0, spacing),0,0));
		custompanel.add(deployNotesButton, makeGridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, wideSpacing, 0, 0),0,0));
		int w = mainPanel.getPreferredSize().width;
		custompanel.setPreferredSize(new Dimension(w, custompanel.getPreferredSize().height));
			
		extraStartPanel.setVisible(true);
		extraStartButton.setVisible(true);
		// Joining the start button group makes the extra start option exclusive with the other
		// start buttons.
		startButtonGroup.add(extraStartButton);
		// listeners here
		this.refreshButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent actionEvent) 
			{
				refreshSensors();
			}
		});
		
		this.configureButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent actionEvent) 
			{
				configureSensors();
			}
		});
		
		this.enableButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent actionEvent) 
			{
				enableDisableSensor();
			}
		});
		
		
		this.setLocationButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent actionEvent) 
			{
				jButtonSetLocationActionPerformed();
			}
		});
		
		if(logBatteryCheckBox != null)
		{ 
			logBatteryCheckBox.addActionListener(new ActionListener()
			{
				public final void actionPerformed(ActionEvent actionEvent) 
				{
					updateDuration();
				}
			});
		}
		
		// Applies the initial start-option state before the cursor is reset.
		jLaunchRadioButtonChangeActionPerformed();
		this.ownerFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
	
	
	/**
	 * Opens the location dialog for the selected channel. With no selection, or a node that is not
	 * a channel, the resulting exception is only logged at FINEST, so nothing visible happens.
	 */
	public void jButtonSetLocationActionPerformed()
	{
		try
		{
			DefaultMutableTreeNode selectedElement = (DefaultMutableTreeNode)this.sensorTree.getLastSelectedPathComponent();
			// the cast fails unless the selected element is a channel
			OSensorChannel selChannel = (OSensorChannel) selectedElement.getUserObject();
			LaunchDialogHWS$SetLocationDialog setLocation = new LaunchDialogHWS$SetLocationDialog(this, this.ownerFrame, parentDialog, true, selChannel);
			setLocation.initComponents();
			setLocation.showWindow();
		}
		catch(Exception E)
		{
			this.messageLogger.writeLoggingMessage(Level.FINEST, "Got Exception from set location dialog");
		}
	}
	/**
	 * Hands the selected channel, plus the channels listed after it on the same sensor, to the
	 * configurator. An empty selection or a sensor node gets an error message, and the root is
	 * skipped silently because its user object is the summary string.
	 */
	public void configureSensors()
	{
		if(this.sensorTree.getLastSelectedPathComponent() == null)
		{
			JOptionPane.showMessageDialog(ownerFrame, UIMessageLibrary.getMessage(1053), UIMessageLibrary.getMessage(1055), JOptionPane.ERROR_MESSAGE);
			return;
		}
		DefaultMutableTreeNode selectedElement = (DefaultMutableTreeNode)this.sensorTree.getLastSelectedPathComponent();
		if(selectedElement.getUserObject() instanceof OSensor)
		{
			JOptionPane.showMessageDialog(ownerFrame, UIMessageLibrary.getMessage(1054), UIMessageLibrary.getMessage(1055), JOptionPane.ERROR_MESSAGE);
			return;
		}
		if(!selectedElement.isRoot())
		{
			OSensorChannel selChannel = (OSensorChannel) selectedElement.getUserObject();
			OSensor sensor = selChannel.getParentSensor();
			ArrayList sensorChannels = sensor.getChannels();
			// remove this channel and all the channels before it
			int channelNum = 0;
			// Finds the selected channel by channel number and removes it and all earlier entries
			// from the list returned by getChannels. For example, channels at indexes 0-3 with
			// index 1 selected leave indexes 2 and 3. With no match, the list is passed on
			// unchanged.
			for(channelNum =0; channelNum < sensorChannels.size(); channelNum++)
			{
				OSensorChannel channel = (OSensorChannel) sensorChannels.get(channelNum);
				if(channel.getChannelNum() == selChannel.getChannelNum())
				{
					for(int i =0; i < channelNum+1; i++)
					{
						sensorChannels.remove(0);
					}
					break;
				}
			}
			HWSConfiguratorDialog hwsConfig = new HWSConfiguratorDialog(this.ownerFrame, this, true, selChannel, sensorChannels);
			// Refreshes only when the configurator's closed flag is false after its constructor
			// returns.
			if(!hwsConfig.closed) this.refreshSensors();
		}
	}
	/**
	 * Disables the dialog's buttons, shows a progress placeholder, and re-enumerates sensors in a
	 * task queued on the event thread. The task re-enables launch, refresh and cancel when done.
	 */
	public void refreshSensors()
	{
		this.launchButton.setEnabled(false);
		this.refreshButton.setEnabled(false);
		this.cancelButton.setEnabled(false);
		this.enableButton.setEnabled(false);
		this.configureButton.setEnabled(false);
		this.setLocationButton.setEnabled(false);
		
		JPanel p = new JPanel();
		p.setBackground(Color.white);
		p.setLayout(new GridBagLayout());
	    p.add(new JLabel("<HTML><B>Finding Attached External Channels"), makeGridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(spacing,spacing,0,spacing), 0, 0));
	    p.add(progressBar, this.makeGridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(spacing,spacing,0,spacing),0,0));
	    // The placeholder replaces the tree while enumeration runs.
	    channelScrollPane.setViewportView(p);
	    channelScrollPane.setBackground(null);
	    
	    SwingUtilities.invokeLater(new Runnable(){
	    	public final void run()
	    	{
	    		try
	    		{
	    			// An exception from rebuildTree still passes through the finally block, so the
	    			// buttons are restored, but the selection and pack steps below are skipped.
	    			rebuildTree();
	    		}
	    		finally
	    		{
	    			launchButton.setEnabled(true);
	    			// Runs after launch is enabled so it can turn launch off again when no sensors
	    			// were found and immediate start is chosen.
	    			checkImmediateStart();
	    			refreshButton.setEnabled(true);
	    			cancelButton.setEnabled(true);
	    		}
	    		// After a full rebuild sensorTree is a new tree, and the shown code selects
	    		// nothing in it. This step therefore mainly keeps the tool buttons in step when
	    		// rebuildTree returned early and the old tree stays.
	    		DefaultMutableTreeNode selectedElement = sensorTree == null ? null : (DefaultMutableTreeNode)sensorTree.getLastSelectedPathComponent();
	    		if(selectedElement != null) updateToolsPanel(selectedElement.getUserObject());
	    		// Resizes to fit the new content only when the dialog is already on screen.
	    		if(LaunchDialogHWS.this.isVisible()) LaunchDialogHWS.this.pack();

	    	}
	    });
	}	
	/**
	 * Launch is disabled only when immediate start is selected and the sensor list is null or
	 * empty; every other combination enables it.
	 */
	public void checkImmediateStart()
	{
		if((sensors == null || sensors.size ()== 0) && this.immediateStartButton.isSelected()) this.launchButton.setEnabled(false);
		else this.launchButton.setEnabled(true);
	}
	public void rebuildTree()
	{
		try
		{
			OParameters params = serialLogger.readSerialNumber();
			// Stops when the serial read fails or the attached logger's serial differs from this
			// dialog's logger. A reconnect notice then replaces the tree, and the sensor list
			// stays as it was.
			if(!params.m_bReturnValue || this.serialLogger.getSerialNumber().compareTo(params.m_strLoggerSerialNumber) != 0)
			{
				JOptionPane.showMessageDialog(this, UIMessageLibrary.getMessage(151, this.oLogger.getSerialNumber()));
				JPanel reconnectPanel = new JPanel();
				reconnectPanel.setBackground(Color.white);
				reconnectPanel.setLayout(new GridBagLayout());
				reconnectPanel.add(new JLabel("<HTML><B>Please reconnect logger with serial number: " + this.oLogger.getSerialNumber()), makeGridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(spacing,spacing,0,spacing), 0, 0));
			    channelScrollPane.setViewportView(reconnectPanel);
			    return;
			}
			Enumeration expandedTree = null;
			// Records which nodes under the path at the tree's top-left point are expanded, so
			// they can be re-expanded after the rebuild.
			if(sensorTree != null) expandedTree = sensorTree.getExpandedDescendants(sensorTree.getPathForLocation(0, 0));
			// The previous list is passed into the enumeration, and the result replaces it.
			sensors = ((OLoggerOSER)oLogger).enumerateAvailableSensors(this.sensors);
			// A nonzero status shows an error and closes the window; building continues afterward
			// with the list that was returned.
			if(this.oLogger.getLastStatus() != 0)
			{
				JOptionPane.showMessageDialog(this, UIMessageLibrary.getMessage(152), UIMessageLibrary.getMessage(153), JOptionPane.ERROR_MESSAGE);
				this.thisWindowClosing();
			}
			
			int enabledCount = 0;
			for(int i =0; i < sensors.size(); i++)
			{
				OSensor sensor = (OSensor)sensors.get(i);
				for(int j =0; j < sensor.getChannels().size(); j++)
				{
					OSensorChannel channel = (OSensorChannel) sensor.getChannels().get(j);
					if(channel.isEnabled())enabledCount++;
				}
			}
			String attachedChannels;
			// Counts under 10 get a leading zero, so 7 enabled channels read "(07 Enabled Channels
			// Attached)" and 12 read "(12 Enabled Channels Attached)".
			if(enabledCount < 10)
			{
				attachedChannels = UIMessageLibrary.getMessage(162)+" (0"+enabledCount+" Enabled Channels Attached)"; 
			}
			else
			{
				attachedChannels = UIMessageLibrary.getMessage(162)+" ("+enabledCount+" Enabled Channels Attached)";
			}
			boolean invalidChannels = false;
			// The tree has the summary string at the root, one node per OSensor, and one leaf per
			// OSensorChannel under it. Other methods tell node kinds apart by the user object's
			// type.
			DefaultMutableTreeNode root = new DefaultMutableTreeNode(attachedChannels);
			for(int i = 0; i <  sensors.size(); i++)
			{
				DefaultMutableTreeNode category = new DefaultMutableTreeNode(sensors.get(i));
				ArrayList params1 = ((OSensor) sensors.get(i)).getChannels();
				for(int j = 0; j < params1.size(); j++)
				{
					OSensorChannel param = (OSensorChannel) params1.get(j);
					if(!param.isValid()) invalidChannels = true;
					category.add(new DefaultMutableTreeNode(param));
					param.getSampleSize();
					
				}
				root.add(category);
			}
			
			if(this.logBatteryCheckBox != null) this.logBatteryCheckBox.isSelected();
			
			sensorTree = new JTree(root);
			Image newImage = ownerFrame.getToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/newschenkcons/channel.png"));
			// re-expand the nodes that were expanded before the rebuild
			if(sensorTree != null && expandedTree != null)
			{
				// Old expanded nodes are matched to new ones by display text, taking the first
				// preorder match. If the count in the root label changed, the old root path finds
				// no match, and among nodes sharing a label only the first is expanded.
				while(expandedTree.hasMoreElements())
				{
					TreePath nextElement = (TreePath)expandedTree.nextElement();
					Object[] pathArray = nextElement.getPath();
					if(pathArray.length > 0)
					{
						DefaultMutableTreeNode nodeToExpand = (DefaultMutableTreeNode)pathArray[pathArray.length-1];
						TreeModel tModel = sensorTree.getModel();
						DefaultMutableTreeNode root2 = (DefaultMutableTreeNode)tModel.getRoot();
						for(Enumeration newEnum = root2.preorderEnumeration(); newEnum.hasMoreElements();)
						{
							DefaultMutableTreeNode nextNode = (DefaultMutableTreeNode)newEnum.nextElement();
							if(nodeToExpand.toString().equals(nextNode.toString()))
							{
								TreePath newPath = new TreePath(nextNode.getPath());
								sensorTree.expandPath(newPath);
								break;
							}
						}
					}
				}
			}
			// Single selection keeps getLastSelectedPathComponent as the one node that every tool
			// action works on.
			sensorTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			HWSTreeRenderer dfr = new HWSTreeRenderer(new ImageIcon(newImage));
			sensorTree.setCellRenderer(dfr);
			sensorTree.putClientProperty("JTree.lineStyle", "Angled");
			JPanel sensorPanel = new JPanel();
			sensorPanel.setBackground(null);
			sensorPanel.setLayout(new GridBagLayout());
			int row = 0;
			// For configurable loggers the battery label and checkbox sit in row 0 above the tree.
			// A gridwidth of 0 equals GridBagConstraints.REMAINDER, so each of these spans its
			// row.
			if(this.oLogger.isConfigurable())
			{
				sensorPanel.setBackground(Color.white);
				this.logBatteryCheckBox.setBackground(Color.white);
				JPanel snowShoeOptionsPanel = new JPanel();
				snowShoeOptionsPanel.setBackground(Color.white);
				snowShoeOptionsPanel.setLayout(new GridBagLayout());
				snowShoeOptionsPanel.add(this.batteryLabel, this.makeGridBagConstraints(0, 0, 0, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, spacing, 0, 0), 0, 0));
				snowShoeOptionsPanel.add(logBatteryCheckBox, this.makeGridBagConstraints(0, 1, 0, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				sensorPanel.add(snowShoeOptionsPanel, this.makeGridBagConstraints(0, row, 0, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				row++;
			}
			// The tree takes the next row and fills the remaining space.
			sensorPanel.add(sensorTree, this.makeGridBagConstraints(0, row, GridBagConstraints.REMAINDER, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, spacing, spacing, 0), 0, 0));
			channelScrollPane.setViewportView(sensorPanel);
			channelScrollPane.setBackground(null);
			channelScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			channelScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
			channelScrollPane.getViewport().setBackground(Color.white);
			
			// Recomputes capacity now that sensors holds the new enumeration.
			this.updateDuration();
			
			sensorTree.addTreeSelectionListener(new TreeSelectionListener()
			{
				public void valueChanged(TreeSelectionEvent e) 
				{
					DefaultMutableTreeNode selectedElement = (DefaultMutableTreeNode)sensorTree.getLastSelectedPathComponent();
					if(selectedElement != null)
					{
						updateToolsPanel(selectedElement.getUserObject());
					}
				}
			});
			sensorTree.addTreeWillExpandListener(new TreeWillExpandListener()
			{

				@Override
				public void treeWillExpand(TreeExpansionEvent event) {
					
				}

				@Override
				public void treeWillCollapse(TreeExpansionEvent event)
						throws ExpandVetoException {
					// The veto checks the current selection, not the node being collapsed, so
					// collapsing is refused only while the root itself is selected.
					DefaultMutableTreeNode selectedElement = (DefaultMutableTreeNode)sensorTree.getLastSelectedPathComponent();
					//cannot collapse the root
					if(selectedElement != null && selectedElement.isRoot()) throw new ExpandVetoException(event);
				}
				
			});
			sensorTree.addMouseListener(new MouseListener() 
			{
				
				
				@Override
				public void mouseReleased(MouseEvent event) 
				{
			
					
				}
				
				@Override
				public void mousePressed(MouseEvent event) 
				{
					
					
				}
				
				@Override
				public void mouseExited(MouseEvent event) 
				{
					
					
				}
				
				@Override
				public void mouseEntered(MouseEvent event) 
				{
					
					
				}
				
				@Override
				public void mouseClicked(MouseEvent event) 
				{
					DefaultMutableTreeNode selectedElement = (DefaultMutableTreeNode) sensorTree.getLastSelectedPathComponent();
					// A left-button double click opens the location dialog for the selected node,
					// the same path as the set location button.
					if(event.getButton() == MouseEvent.BUTTON1 && event.getClickCount() > 1) 
					{
						jButtonSetLocationActionPerformed();
					}
					
				}
			});
			// Invalid channels are reported once, after the tree is fully installed.
			if(invalidChannels) JOptionPane.showMessageDialog(this, UIMessageLibrary.getMessage(1051), UIMessageLibrary.getMessage(1052), JOptionPane.WARNING_MESSAGE);
		}
		catch(Throwable undeclared)
		{
			// rethrowUnchecked lets checked exceptions leave this method undeclared. It always
			// throws, so the throw keyword here only lets the compiler see that the method ends.
			throw LaunchDialogHWS.<RuntimeException>rethrowUnchecked(undeclared);
		}
	}
	/**
	 * Sums the bit sizes of the launch parameters' channels, giving 0 when there are none.
	 */
	protected int getSampleBitSize()
	{
		int  sampleSize = 0;
		OChannel channel;
		int numberOfChannels = this.launchParameters.getNumberOfChannels();
		for(int i = 0; i < numberOfChannels; i++)
		{
			channel = launchParameters.getChannel(i);
			sampleSize += channel.getBitSize();
		}
		return sampleSize;
	}
	public OLaunchParameters getUserSelections()
	{
		// The base class fills launchParameters first, and the settings below override or add to
		// it.
		super.getUserSelections();
		if(wrapCheckBox.isSelected()) this.launchParameters.setWrapEnabled(true);
		else this.launchParameters.setWrapEnabled(false);
		
		// Log battery is written only when the checkbox exists, which is only for configurable
		// loggers.
		if(this.oLogger.isConfigurable())
		{
			if(this.logBatteryCheckBox.isSelected())
			{
				launchParameters.setLogBattery(true);
				
			}
			else
			{
				launchParameters.setLogBattery(false);
			}
		}
		
		// When the sub-interval selector is unchecked, 0 is stored instead of the selector's
		// value.
		if(subIntervalSelector.enableCheckBox.isSelected()) launchParameters.setSubInterval(subIntervalSelector.getInterval());
		else launchParameters.setSubInterval(0);
		
		//***** Battery options set here
		if(this.noBatteryRadio.isSelected())
		{
			((OLoggerOSER)this.oLogger).setStateBattery(false);
		}
		else ((OLoggerOSER)this.oLogger).setStateBattery(true);
		return launchParameters;
	}
	/**
	 * Disables all three tool buttons, then enables set location for any channel and
	 * enable/configure only for configurable channels; sensor and root selections leave all three
	 * disabled. The enable button shows message 1040 for an enabled channel and 1041 otherwise.
	 */
	public void updateToolsPanel(Object object)
	{
		this.enableButton.setEnabled(false);
		configureButton.setEnabled(false);
		this.setLocationButton.setEnabled(false);
		if(object instanceof OSensorChannel)
		{
			setLocationButton.setEnabled(true);
			OSensorChannel channel = (OSensorChannel)object;
			
			if(channel.isConfigurable())
			{
				this.enableButton.setEnabled(true);
				configureButton.setEnabled(true);
				if(channel.isEnabled())enableButton.setText(UIMessageLibrary.getMessage(1040));
				else enableButton.setText(UIMessageLibrary.getMessage(1041));
			}
		}
	}
	/**
	 * Toggles the selected channel's enabled flag on the logger, then refreshes so the counts,
	 * labels and capacity follow. Empty, sensor and non-configurable selections show errors first,
	 * and a nonzero status shows its library message and skips the refresh.
	 */
	public void enableDisableSensor()
	{
		if(this.sensorTree.getLastSelectedPathComponent() == null)
		{
			JOptionPane.showMessageDialog(ownerFrame, UIMessageLibrary.getMessage(1053), UIMessageLibrary.getMessage(1055), JOptionPane.ERROR_MESSAGE);
			return;
		}
		DefaultMutableTreeNode selectedElement = (DefaultMutableTreeNode)this.sensorTree.getLastSelectedPathComponent();
		if(selectedElement.getUserObject() instanceof OSensor)
		{
			JOptionPane.showMessageDialog(ownerFrame, UIMessageLibrary.getMessage(1054), UIMessageLibrary.getMessage(1055), JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		OSensorChannel selChannel = (OSensorChannel) selectedElement.getUserObject();
		if(!selChannel.isConfigurable()) 
		{
			JOptionPane.showMessageDialog(ownerFrame, UIMessageLibrary.getMessage(1056), UIMessageLibrary.getMessage(1055), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The logger is cast through Object to OLoggerSF22 for this call.
		int status = ((OLoggerSF22)(Object)oLogger).setSensorChannelEnabled(selChannel, !selChannel.isEnabled());
		if(status != 0) 
		{
			JOptionPane.showMessageDialog(ownerFrame, OMessageLibrary.getMessage(status), UIMessageLibrary.getMessage(1058), JOptionPane.ERROR_MESSAGE);
			return;
		}
		refreshSensors();
	}
	/**
	 * Estimates how many samples fit in logger memory and stores the result in sampleCapacity[0]
	 * for the base updateDuration.
	 */
	public void updateDuration()
	{
		int totalSampleSize = 0;
		int locationsBlockSize = 0;
		if(sensors != null)
		{
			for(int i =0; i < sensors.size(); i++)
			{
				OSensor sensor = (OSensor)sensors.get(i);
				ArrayList channels = sensor.getChannels();
				for(int j =0; j < channels.size(); j++)
				{
					OSensorChannel channel = (OSensorChannel) channels.get(j);
					// Only enabled channels count. Each adds its sample size in bits and its block
					// size, plus the location length + 5 when a location is set.
					if(channel.isEnabled()) 
					{
						totalSampleSize += channel.getSampleSize();
						
						locationsBlockSize += channel.getSizeOfBlock();
						if(!channel.getLocation().equals("")) locationsBlockSize += channel.getLocation().length()+5;
					}
				}
			}
			if(this.logBatteryCheckBox != null && this.logBatteryCheckBox.isSelected()) 
			{
				// Battery logging adds 8 bits to every sample.
				totalSampleSize += 8;
			}
			
			// number of samples that fit into the memory left after the fixed blocks
			double denominator = (double)totalSampleSize/(double)8;
			double numerator = (double)this.oLogger.getMemorySize()-(double)(412 + locationsBlockSize+  (this.oLogger.getLaunchParameters().getDeployNotes().length()+3));
						
			// Example: two enabled 16-bit channels plus battery give 40 bits, or 5 bytes per
			// sample. With 65536 bytes of memory, zero block sizes, one 4-character location (9)
			// and 10-character notes (13), the overhead is 434 and the capacity is (65536-434)/5 =
			// 13020 after truncation. With a total of 0 the division gives infinity or NaN, which
			// the long cast turns into Long.MAX_VALUE or 0, and the label branch then shows
			// message 142.
			sampleCapacity[0] = (long)(numerator/denominator);
			if(totalSampleSize > 0) super.updateDuration();
			else durationLabel.setText(UIMessageLibrary.getMessage(142));
		}
		else
		{
			durationLabel.setText(UIMessageLibrary.getMessage(142));
		}
	}
	public String getHelpWebPage()
	{
		return "Launch_window_serial.htm";
	}
	
	// throws any throwable on without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
	
}
