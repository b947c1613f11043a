/*
 * Lists the .hcfg files in the folder named by the "hcfg_directory" preference, falling back to
 * PreferencesDialog.strHCFG_DIRECTORY, and preselects the first. OK loads the selected name
 * resolved against that folder, while Browse opens a file chooser and loads whatever file is
 * picked. Both paths go through load, which reads the bytes, checks them against the
 * OSensorChannel class name, decodes them with XMLDecoder and closes the dialog. Cancel closes
 * with okPressed still false and loadedChannel still null. The caller reads those two fields once
 * the window is gone.
 */
package Milebex;

import RalreVan.OSensorChannel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lets the user pick a sensor configuration (.hcfg) saved by the configurator, from the
 * configuration folder or anywhere with Browse, and reads it. After showWindow, okPressed tells
 * whether OK was pressed and loadedChannel holds the channel read, or null if the file held none.
 */
public class LoadConfigurationDialog extends ODialog
{
    HWSConfiguratorDialog configurator;
    /** The channel being configured */
    OSensorChannel channel;
    /**
     * Null until load finds an OSensorChannel in the file; it stays null on Cancel, on a failed
     * read and on a file that decodes to another type.
     */
    OSensorChannel loadedChannel;
    /**
     * Set by load whenever a load is tried, even one that fails, so true alone does not mean a
     * channel was read.
     */
    boolean okPressed = false;
    File directory;
    JList fileList = new JList();
    JButton browseButton = new JButton("Browse...");
    JButton okButton = new JButton(UIMessageLibrary.getMessage(850));
    JButton cancelButton = new JButton(UIMessageLibrary.getMessage(827));

    public LoadConfigurationDialog(MilebexFrame parentFrame, HWSConfiguratorDialog configurator, String title, boolean modal, OSensorChannel channel)
    {
        super(parentFrame, configurator, title, modal);
        this.configurator = configurator;
        this.channel = channel;
        directory = new File(parentFrame.getPreferences().get("hcfg_directory", PreferencesDialog.strHCFG_DIRECTORY));
    }

    public void initComponents()
    {
        // list returns null when the path is not a readable directory, which leaves the list empty
        // rather than failing.
        String[] names = directory.list();
        Vector files = new Vector();
        if (names != null)
        {
            // Names are sorted in case-sensitive String order before filtering, so "B.hcfg" comes
            // before "a.hcfg"; the suffix test ignores case, so "X.HCFG" is listed too.
            Arrays.sort(names);
            for (int i = 0; i < names.length; i++)
                if (names[i].toLowerCase().endsWith(".hcfg"))
                    files.add(names[i]);
        }
        fileList.setListData(files);
        fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        if (files.size() > 0)
            fileList.setSelectedIndex(0);
        JScrollPane scrollPane = new JScrollPane(fileList);
        scrollPane.setPreferredSize(new Dimension(300, 150));
        browseButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent e)
            {
                JFileChooser chooser = new JFileChooser(directory);
                chooser.setFileFilter(new HoboFileFilter(new String[] {"hcfg"}, ".hcfg Files"));
                if (chooser.showOpenDialog(LoadConfigurationDialog.this) == JFileChooser.APPROVE_OPTION)
                    load(chooser.getSelectedFile());
            }
        });
        okButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent e)
            {
                // With an empty list or no selection, OK does nothing and the dialog stays open.
                if (fileList.getSelectedValue() != null)
                    load(new File(directory, (String) fileList.getSelectedValue()));
            }
        });
        cancelButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        getContentPane().add(new JLabel("Saved configurations in " + directory.getPath() + ":"),
                makeGridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(topMargin, leftMargin, gap, rightMargin), 0, 0));
        getContentPane().add(scrollPane,
                makeGridBagConstraints(0, 1, 3, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(gap, leftMargin, gap, rightMargin), 0, 0));
        // Browse takes the extra width with weightx 1.0 and stays at the left, pushing Cancel and
        // OK to the right edge.
        getContentPane().add(browseButton,
                makeGridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap, leftMargin, bottomMargin, gap), 0, 0));
        getContentPane().add(cancelButton,
                makeGridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(gap, gap, bottomMargin, gap), 0, 0));
        getContentPane().add(okButton,
                makeGridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(gap, gap, bottomMargin, rightMargin), 0, 0));
        getRootPane().setDefaultButton(okButton);
    }

    /**
     * Reads the channel saved in the file and closes with OK; a file that holds no channel gives
     * a null loadedChannel.
     */
    void load(File file)
    {
        okPressed = true;
        // Cleared so a value from an earlier load cannot survive a failed or empty one.
        loadedChannel = null;
        try
        {
            byte[] byFile = Files.readAllBytes(file.toPath());
            // Runs on the raw bytes before any decoding; if it throws, the catch below treats the
            // file as unloadable.
            HOBOViewX.checkBeanXML(byFile, OSensorChannel.class.getName());
            XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(byFile));
            Object object;
            try
            {
                object = decoder.readObject();
            }
            finally
            {
                // Closed in finally so the decoder is released even when readObject throws, for
                // example on a file with no objects, which then reaches the outer catch.
                decoder.close();
            }
            if (object instanceof OSensorChannel)
                loadedChannel = (OSensorChannel) object;
            parentFrame.getOnsetSystem().writeLoggingMessage("Loaded configuration from: " + file);
        }
        catch (Exception e)
        {
            // Failures are only logged; the dialog still closes with loadedChannel null.
            parentFrame.getOnsetSystem().writeLoggingMessage("Could not load a configuration from: " + file);
        }
        dispose();
    }
}
