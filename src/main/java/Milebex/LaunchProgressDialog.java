/*
 * Shows a progress window while a logger is launched on a background thread. initComponents must
 * be called after construction: it picks a warning from the launch type, lays out the message, bar
 * and status label, and starts a thread in the frame's thread group that calls startLogger and
 * then polls the shared OMessenger every 100 ms, copying its percentage into the bar. The polling
 * thread and the close-box handler share the messenger and m_bStopThread; polling ends on
 * completion, a non-zero error code or the stop flag, and the thread then disposes the dialog.
 */
package Milebex;

import RalreVan.OLaunchParameters;
import RalreVan.OLogger;
import RalreVan.OMessageLibrary;
import RalreVan.OMessenger;
import RalreVan.OnsetSystem;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

public class LaunchProgressDialog extends ODialog
{

    JLabel messageLabel = new JLabel();
    JProgressBar progressBar = new JProgressBar();
    JLabel statusLabel = new JLabel();
    MilebexFrame frame = null;
    OnsetSystem onsetSystem = null;
    OLogger logger = null;
    OLaunchParameters launchParameters = null;
    OMessenger messenger = null;

    /**
     * Set to true by LaunchProgressDialog$TestForCompletion once the messenger reports completion.
     */
    public boolean m_TaskComplete = false;
    /**
     * Raised by the close-box handler to end the polling loop in the launch thread.
     */
    public boolean m_bStopThread = false;

public LaunchProgressDialog( MilebexFrame frame, boolean modal,
                             OLaunchParameters launchParameters)
{
    super( frame, "Launching Logger", modal);
    this.frame = frame;
    this.onsetSystem = frame.getOnsetSystem();
    this.logger = frame.getOLogger();
    this.launchParameters = launchParameters;

    // Built around the status label, passed to startLogger, and read by the launch thread for
    // percentage, completion and error code.
    this.messenger = new OMessenger( this.statusLabel);
}


public void initComponents()
    throws Exception
{
    // The close box never disposes directly; closing goes through thisWindowClosing(WindowEvent),
    // which refuses until the task is complete.
    this.setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE);
    double constraintValue;
    Insets insets;

    messageLabel.setVisible( true);

    String message = null;
    // Launch types 0 to 3 each get their own lead sentence; any other value, e.g. 7, shows only
    // the bare unplug warning.
    switch( launchParameters.getLaunchType())
    {
    case 0:
        message = "Logger is now logging.  Do not unplug while logger is being configured.";
        break;
    case 3:
        message = "Logger is now set up for a delayed start.  Do not unplug while logger is " +
                    "being configured.";
        break;
    case 2:
        message = "Triggered start has been selected.  Do not unplug while logger is " +
                    "being configured.";
        break;
    case 1:
        message = "Logger is now set up to launch at the next interval.  Do not unplug " +
                    "while logger is being configured.";
        break;
    default:
        message = "Do not unplug while logger is being configured.";
        break;
    }
    messageLabel.setText( message);

    progressBar.setString( "");
    progressBar.setVisible( true);
    progressBar.setPreferredSize( new Dimension( 300, 16));
    progressBar.setForeground( MilebexFrame.PROGRESS_COLOR);

    statusLabel.setVisible( true);
    statusLabel.setText( "Status...");

    this.getContentPane().setLayout( new GridBagLayout());
    constraintValue = 0.0;
    insets = new Insets( 0, 0, 10, 10);
    this.getContentPane().add( messageLabel, makeGridBagConstraints( 0, 0, 3, 1, constraintValue, constraintValue, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
    insets = new Insets( 0, 0, 10, 0);
    this.getContentPane().add( progressBar, makeGridBagConstraints( 0, 1, 4, 1, constraintValue, constraintValue, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 20, 0));
    insets = new Insets( 0, 0, 0, 0);
    this.getContentPane().add( statusLabel, makeGridBagConstraints( 0, 2, 3, 1, constraintValue, constraintValue, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));

    this.addWindowListener(
        new java.awt.event.WindowAdapter()
        {
            public final void windowClosing( WindowEvent e)
            {
                thisWindowClosing( e);
            }
        });
    this.setResizable( false);

    Thread thread = new Thread( frame.getThreadGroup(),
                                new Runnable()
            {
                public void run()
                {
                    progressBar.setMinimum( 0);
                    progressBar.setMaximum( 100);
                    progressBar.setValue( progressBar.getMinimum());
                    progressBar.setStringPainted( true);
                    // A null string with string painting on makes the bar draw its own percentage
                    // text in place of the empty string set earlier.
                    progressBar.setString( null);


                    // Launch the logger using the LaunchParameters
                    boolean dialogSuccess = logger.startLogger( launchParameters, messenger);
                    onsetSystem.writeLoggingMessage( "Started launch thread");


                    // Stop here if the launch could not be started
                    if( ! dialogSuccess)
                    {
                        // The launch did not start: the error code becomes the box text and the
                        // thread ends before the polling loop.
                        int errorCode = messenger.getErrorCode();
                        String message = new StringBuffer()
                                .append( "Error starting launch: ")
                                .append( OMessageLibrary.getMessage( errorCode))
                                .toString();
                        JOptionPane.showMessageDialog( frame, message,
                                                       "Launch Error",
                                                       JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    int percentage;
                    // Stops at the first of completion, the close handler's stop flag or any
                    // non-zero error. With the range 0 to 100, a reported 40 shows as 40%.
                    while( ! messenger.getTaskComplete() && ! m_bStopThread &&
                           0 == messenger.getErrorCode())
                    {
                        percentage = messenger.getPercentComplete();
                        progressBar.setValue( percentage);
                        try
                        {
                            Thread.sleep( 100);
                        }
                        catch( InterruptedException e)
                        {
                            // An interrupt is only logged; polling continues until an exit
                            // condition holds.
                            OSwingUtilities.printStackTrace( e, onsetSystem);
                        }
                    }
                    // The no-argument close skips the completion check, so an error or stop exit
                    // still closes the window.
                    thisWindowClosing();                        
                }
            });
    thread.setName( "LaunchProgressDialog Thread");
    // Without a logger nothing is started: the user is told and the exception propagates out of
    // initComponents.
    if(logger != null)
    {
        thread.start();
    }
    else
    {
        JOptionPane.showMessageDialog( frame,
                                       "Lost communication with logger.",
                                       "Launch Error",
                                       JOptionPane.ERROR_MESSAGE);
        onsetSystem.writeLoggingMessage( "Null OLogger... throwing Exception");
        throw new Exception();
    }
}




/* (non-Javadoc)
 * @see java.awt.Component#addNotify()
 */
public void addNotify()
{
    super.addNotify();
    return;
}

/**
 * Close-box handler, acting only while visible. While the messenger says the task is still running
 * it returns and the dialog stays open; once complete it raises m_bStopThread so polling ends,
 * then disposes and finalizes.
 */
public void thisWindowClosing( WindowEvent e)
{
    if ( isVisible())
    {
        if ( ! messenger.getTaskComplete() )
        {
            this.setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
            return ;
        }


        m_bStopThread = true ;

        onsetSystem.writeLoggingMessage( "Disposing LaunchProgressDialog");

        dispose();
        finalizeMe();
        onsetSystem.writeLoggingMessage( "Disposed and finalized LaunchProgressDialog");
    }
}

/**
 * Called by the launch thread after polling ends; it neither waits for completion nor sets the
 * stop flag.
 */
public void thisWindowClosing()
{
    if ( isVisible())
    {
        onsetSystem.writeLoggingMessage( "Disposing LaunchProgressDialog");

        dispose();
        onsetSystem.writeLoggingMessage( "Disposed LaunchProgressDialog");
    }
}


    public void errorMessage( String strMessage, String strTitle)
    {
        JOptionPane.showMessageDialog( frame, strMessage, strTitle, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Returns the shared messenger while holding its monitor.
     */
    public OMessenger getOMessenger()
    {
        synchronized( this.messenger)
        {
            return( this.messenger);
        }
    }
}
