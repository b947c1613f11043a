/*
 * Runs a forced offload of a serial logger on a background thread while this dialog shows
 * progress, then saves the returned bytes to a .dtf file the user picks. initComponents lays out
 * the widgets, starts the worker and then shows the window. The worker checks that a single comm
 * port is configured, calls forceOffloadOfWeatherStation with the shared OMessenger, and closes
 * the dialog on every path. The Cancel button and the window-close handler both set the
 * messenger's quit flag, but only closing the window also sets m_bStopThread, which suppresses the
 * cancellation message. The constructor must run before initComponents because it creates the
 * messenger bound to statusLabel.
 */
package Milebex;

import RalreVan.OIO;
import RalreVan.OMessenger;
import RalreVan.OnsetSystem;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class ForceOffloadProgressDialog extends ODialog
{
    JLabel titleLabel = new JLabel();
    JProgressBar progressBar = new JProgressBar();
    JLabel statusLabel = new JLabel();
    JButton cancelButton = new JButton("Cancel");
    MilebexFrame milebexFrame = null;
    OnsetSystem onsetSystem = null;
    /**
     * Carries both the status text shown in statusLabel and the quit flag the worker reads after
     * the offload returns.
     */
    OMessenger messenger;
    
    public boolean m_TaskComplete = false;
    /**
     * Set only by the window-close handler and read by the worker thread, so a closed window can
     * be told apart from a Cancel click.
     */
    public volatile boolean m_bStopThread = false;
    
    public ForceOffloadProgressDialog(MilebexFrame milebexFrame, boolean modal)
    {
        super(milebexFrame, "Offloading Entire Logger", modal); 
        this.milebexFrame = milebexFrame;
        onsetSystem =  milebexFrame.getOnsetSystem();
        messenger = new OMessenger(statusLabel);
    }
    
    public void initComponents()
    {//default settings
        titleLabel.setVisible(true);
        titleLabel.setText("Forced Offload of Serial Logger");
        
        progressBar.setString("");
        progressBar.setVisible(true);
        progressBar.setPreferredSize(new Dimension(300, 16));
        progressBar.setForeground(MilebexFrame.PROGRESS_COLOR);
        statusLabel.setVisible(true);
        statusLabel.setText("Status...");
        
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public final void actionPerformed(java.awt.event.ActionEvent e)
            {
                jButtonCancelActionPerformed(e);
            }
        });
        
        getContentPane().setLayout(new GridBagLayout());
        getContentPane().add(titleLabel, makeGridBagConstraints(0,0,3,1,0.0,0.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0,0,10,10),0,0));
        // The bar spans four columns while the title and status span three, leaving column 3 of
        // row 2 for the cancel button.
        getContentPane().add(progressBar, makeGridBagConstraints(0,1,4,1,0.0,0.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0,0,10,0), 20, 0));
        getContentPane().add(statusLabel, makeGridBagConstraints(0,2,3,1,0.0,0.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0,0,0,0), 0, 0));
        getContentPane().add(cancelButton, makeGridBagConstraints(3,2,1,1,0.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( margin,margin,margin,margin), 0, 0));
        
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            public final void windowClosing(java.awt.event.WindowEvent e)
            {
                thisWindowClosing(e);
            }
        });
        setResizable(false);
        
        Runnable r = new Runnable()
        {
            ODialog dialog = ForceOffloadProgressDialog.this;
            public void run()
            {
                
                progressBar.setMinimum(0);
                progressBar.setMaximum(100);
                progressBar.setValue(progressBar.getMinimum());
                progressBar.setStringPainted(true);
                // The range and value are set, but this code never updates the value, so the bar
                // only runs indeterminate.
                progressBar.setIndeterminate(true);
                String m_sSelectedPort = "";
                
                // An empty default means no port has been chosen in preferences.
                m_sSelectedPort = onsetSystem.getMilebexFrame().getPreferences().get("comm_port", "");
                
                if( m_sSelectedPort.equals("") )
                {
                    // With no port preference, the first port reported by the system is used; if
                    // there are none, the port stays empty and the check below rejects it.
                    ArrayList d = onsetSystem.getAllCommPorts();
                    
                    if(d.size() > 0)
                        m_sSelectedPort = (String) d.get(0);
                }
                
                StringTokenizer tokens = new StringTokenizer(m_sSelectedPort, ";");
                
                // Semicolons separate several ports, so a preference like "COM1;COM3" gives two
                // tokens and is rejected, while "COM1" gives one and proceeds.
                if( m_sSelectedPort.equals("")  
                || m_sSelectedPort.equals("ALL")
                || tokens.countTokens() > 1)
                {
                    JOptionPane.showMessageDialog(dialog, "You must select a single serial port in preferences before using this feature.",
                        "All Serial Ports selected", JOptionPane.ERROR_MESSAGE);
                    thisWindowClosing();
                    return;
                }
                
                byte[] ba = null;
                // Blocks this worker thread until the offload returns.
                ba = onsetSystem.forceOffloadOfWeatherStation(messenger);
                
                // The quit flag is checked before the null result, so a cancelled offload is
                // reported as a cancel rather than as "No Logger Found".
                if( messenger.getWorkerQuit() )
                {
                    if( !m_bStopThread )
                        JOptionPane.showMessageDialog(dialog, "Forced Readout was canceled by user.",
                            "Cancel", JOptionPane.ERROR_MESSAGE);
                    thisWindowClosing();
                    return;
                }
                
                if(ba == null)
                {
                    JOptionPane.showMessageDialog(dialog, "No Logger Found",
                        "Logger Error", JOptionPane.ERROR_MESSAGE);
                    thisWindowClosing();
                    return;
                }
                
                // A null path skips writing, and the dialog simply closes.
                String sFilePath = OSwingUtilities.saveFile(milebexFrame, "", "Force_Readout.dtf", "dtf", false);
                
                if(sFilePath != null)
                {
                    OIO o = new OIO(onsetSystem);
                    
                    try
                    {
                        // Writes all ba.length bytes returned by the offload.
                        o.write(sFilePath, ba, ba.length);
                    }
                    catch(Exception e)
                    {
                        // A write failure is logged and reported to the user, then the dialog closes.
                        onsetSystem.writeLoggingMessage("Error sending reconstructed file to disk");
                        JOptionPane.showMessageDialog(dialog, "The offloaded data could not be saved to " + sFilePath + ".",
                            "File Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
                
                thisWindowClosing();
            }
        };
        // The worker runs in the frame's thread group and is started before the window is shown.
        Thread worker = new Thread(milebexFrame.getThreadGroup(),r);
        worker.setName("ForceOffloadProgressDialog Thread");
        worker.start();
        this.showWindow(true);
    }
    
    public void jButtonCancelActionPerformed(ActionEvent e) {
        // Only raises the quit flag; the dialog stays open until the worker returns and closes it.
        // Because m_bStopThread stays false, the worker reports the cancellation.
        messenger.setWorkerQuit();
    }
    
    public void addNotify() {
        super.addNotify();
    }
    
    /** Closes the dialog */
    public void thisWindowClosing(WindowEvent e)
    {
        // The visibility check makes a second close a no-op, so the user's close and the worker's
        // own close dispose only once.
        if( this.isVisible() )
        {
            m_bStopThread = true;
            messenger.setWorkerQuit();
            onsetSystem.writeLoggingMessage("Disposing LaunchProgressDialog");
            dispose();
            onsetSystem.writeLoggingMessage("Disposed LaunchProgressDialog");
        }
    }
    
    /**
     * The worker's close path; it does not touch the quit flag or m_bStopThread, since the offload
     * has already returned.
     */
    public void thisWindowClosing() {
        if( this.isVisible() )
        {
            onsetSystem.writeLoggingMessage("Disposing LaunchProgressDialog");
            dispose();
            onsetSystem.writeLoggingMessage("Disposed LaunchProgressDialog");
        }
    }
    
    public void errorMessage(String message, String title)
    {
        
        JOptionPane.showMessageDialog(milebexFrame,
            message,
            title,
            JOptionPane.ERROR_MESSAGE);
    }
    
    /* Returns the shared messenger used for status messages.
     */
    public OMessenger getOMessenger()
    {
        synchronized(messenger)
        {
            return messenger;
        }
    }
    
}
