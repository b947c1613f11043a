/*
 * Shows a progress dialog for a background task that reports through an OMessenger constructed
 * with the status label. startThreadAndShow starts a Swing timer that copies the messenger's
 * percentage to the bar every 500 ms. Once the task reports completion, the timer stops, any error
 * is shown in a message box, and the dialog is hidden. Cancel and the window-close event only ask
 * the worker to quit through the messenger, so the dialog closes only when the worker reports
 * completion. initComponents is expected to run before startThreadAndShow shows the window.
 */
package Milebex;

import RalreVan.OMessageLibrary;
import RalreVan.OMessenger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.WindowConstants;

//=========================================================
// ProgressDialog
public class ProgressDialog extends ODialog {
	
	JLabel descriptionLabel = new JLabel();
	JProgressBar progressBar = new JProgressBar();
	JLabel statusLabel = new JLabel("STATUS");
	JButton cancelButton = new JButton("Cancel");
	MilebexFrame parentFrame2 = null;
	
	/**
	 * Shared with the worker task: it carries the percentage, the completion flag, the error code
	 * and the quit request.
	 */
	OMessenger messenger;
	/**
	 * Created anew on each startThreadAndShow call; it stops itself once the task is complete.
	 */
	Timer timer;
	
	public boolean m_TaskComplete = false;
	public boolean m_bStopThread = false;

	public ProgressDialog(MilebexFrame parentFrame2, String title, boolean bModal) {
		super(parentFrame2, title, bModal);
		this.parentFrame2 = parentFrame2;
		
		parentFrame2.getOnsetSystem();
		
		messenger = new OMessenger(statusLabel);
	}

	//=========================================================
	// initComponents
	public void initComponents() {
		// The close box does nothing by itself; the window listener below turns it into a quit
		// request, so the dialog stays open until the timer sees completion.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		descriptionLabel.setVisible(true);	
		descriptionLabel.setText("SET DESCRIPTION");
		
		progressBar.setString("");
		progressBar.setMinimum(0);
		// The 0–100 range matches the percentage read from the messenger; the bar's model clamps
		// any value outside that range.
		progressBar.setMaximum(100);
		progressBar.setPreferredSize(new Dimension(400, 10));
		progressBar.setVisible(true);
		progressBar.setForeground(MilebexFrame.PROGRESS_COLOR);
		
		statusLabel.setVisible(true);
		statusLabel.setText("");
		
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
		    public final void actionPerformed(ActionEvent event) {
		    	jButtonCancelActionPerformed(event);
		    }
		});

		getContentPane().setLayout(new GridBagLayout());
		
		getContentPane().add(descriptionLabel, makeGridBagConstraints(0, 0, 0, 1,
				0.0, 0.0, GridBagConstraints.NORTHWEST, 
			GridBagConstraints.NONE, 
			new Insets(paddingC, paddingA, margin, paddingB), 0, 0));
		
		getContentPane().add(progressBar, makeGridBagConstraints(0, 1, 0, 1, 
				0.0, 0.0, GridBagConstraints.NORTHWEST, 
			GridBagConstraints.NONE, 
			new Insets(margin, paddingA, margin, paddingB), 0, 0));
		
		getContentPane().add(statusLabel, makeGridBagConstraints(0, 2, 2, 1, 
			0.0, 0.0, GridBagConstraints.NORTHWEST, 
			GridBagConstraints.NONE, 
			new Insets(margin, paddingA, paddingD, paddingB), 0, 0));
		
		getContentPane().add(cancelButton, makeGridBagConstraints(3, 2, 0, 1,
			0.0, 0.0, GridBagConstraints.NORTHEAST, 
			GridBagConstraints.NONE, 
			new Insets(margin, paddingA, paddingD, paddingB), 0, 0));	
				
		// window listener
		addWindowListener(new WindowAdapter() {
		    public final void windowClosing(WindowEvent event) {
		    	thisWindowClosing(event);
		    }
		});
	}
	
	//=========================================================
	// command buttons
	public void jButtonCancelActionPerformed(ActionEvent evt) {
		// ask the worker to quit
		messenger.setWorkerQuit();
	}
	//=========================================================
	
	public void addNotify() {
		super.addNotify();
	}
	
	//=========================================================
	
	public void thisWindowClosing(WindowEvent event) {
    	// Closing the window is treated like Cancel: the worker is asked to quit, and the dialog
    	// stays until completion is reported.
    	getOMessenger().setWorkerQuit();
	}
	
	//=========================================================
	
	public void thisWindowClosing() {
    	// Form without an event argument, for callers that have no WindowEvent; it sends the same
    	// quit request.
    	getOMessenger().setWorkerQuit();
	}

	//=========================================================
	// HELPER FUNCTIONS
	
	public void errorMessage(String message, String title) {
		JOptionPane.showMessageDialog(parentFrame2, message, 
				title, JOptionPane.ERROR_MESSAGE);
	}
	
	//=========================================================
	
	public OMessenger getOMessenger() {
		return messenger;
	}
	
	public void setDescription (String description) {
		descriptionLabel.setText(description);
	}
	
	public void setStatus(String status) {
		statusLabel.setText(status);
	}
	
	//=========================================================
	// startThreadAndShow
	public void startThreadAndShow() {
	    // poll the messenger every 500 ms to update the progress bar
		timer = new Timer(500, new java.awt.event.ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
            	
            	// The timer fires on the Swing event thread, so updating the bar and showing the
            	// error dialog from here needs no hand-off.
            	progressBar.setValue(messenger.getPercentComplete());

            	if (messenger.getTaskComplete()) {
            		// stop polling
            		timer.stop();
            		// A non-zero error code is converted to text by OMessageLibrary and shown over
            		// the parent frame, under this dialog's title, before the dialog hides.
            		if (messenger.getErrorCode() != 0)
            			errorMessage(OMessageLibrary.getMessage(messenger.getErrorCode()), getTitle());
            		setVisible(false);
            	}
            }
                    });
        	
        // The timer starts before showWindow, so that if the dialog is modal and showing it
        // blocks, polling is already running and can still hide the dialog.
        timer.start();
		
		showWindow(false);
	
	}
	
} //  end of class ProgressDialog

//=========================================================
