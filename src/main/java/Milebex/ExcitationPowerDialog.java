/*
 * Lets the user choose how a sensor channel's excitation power runs before measuring: off,
 * continuous, or timed with a warm-up of whole seconds (getWarmUp/setWarmUp) plus milliseconds
 * (getSubWarmUp/setSubWarmUp). The caller constructs it and then calls initComponents, which maps
 * the channel's current values onto the check box and radio buttons, wires listeners that keep the
 * spinner and its label enabled only while timed mode is active, and lays out the panel.
 * showWindow then displays it. OK writes the choice straight back into the shared channel object
 * and Cancel leaves the channel untouched, so the caller reads the channel again after the dialog
 * closes.
 */
package Milebex;

import Graphing.ULGHelp;

import RalreVan.OSensorChannel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.NumberFormatter;

/**
 * The layout helper makeGridBagConstraints and the spacing and padding values used below are
 * inherited from ODialog, not defined here.
 */
class ExcitationPowerDialog extends ODialog
{
    JPanel panel = new JPanel();
    JButton okButton = new JButton(UIMessageLibrary.getMessage(850)),
    cancelButton = new JButton(UIMessageLibrary.getMessage(827));
    JCheckBox enableCheckBox = new JCheckBox(UIMessageLibrary.getMessage(1033));
    JRadioButton
    timedRadio = new JRadioButton(UIMessageLibrary.getMessage(1034)),
    continuousRadio = new JRadioButton(UIMessageLibrary.getMessage(1035));
    /**
     * Holds the warm-up in seconds as a Double, with milliseconds as the fractional part, e.g.
     * 2.345 for 2 s and 345 ms.
     */
    OSpinner warmUpSpinner = new OSpinner();
    ButtonGroup radioGroup = new ButtonGroup();
    JLabel secondsLabel = new JLabel(UIMessageLibrary.getMessage(1036));
    //The channel being configured
    OSensorChannel channel;
    /**
     * Used only to reach the frame's logging when the spinner value cannot be read as a Double.
     */
    private final HWSConfiguratorDialog configurator;
    
    /**
     * Only stores the collaborators and sets the title; no component is configured until
     * initComponents runs, so that call must come before showWindow.
     */
    public ExcitationPowerDialog(HWSConfiguratorDialog configurator, MilebexFrame frame, JDialog parent, boolean modal, 
            OSensorChannel channel)
    {
        super(frame,parent,modal);
        this.configurator = configurator;
        //Set the title
        this.setTitle(UIMessageLibrary.getMessage(1075));//Excitation Power
        frame.getOLogger();
        this.channel = channel;
        
    }//Constructor           
    
    public void initComponents()
    {
        radioGroup.add(timedRadio);
        radioGroup.add(continuousRadio);
        // Starts at 1 s, allows 0.03 s to 120 s and steps by 0.005 s, so each arrow click moves
        // the warm-up by 5 ms.
        SpinnerNumberModel warmUpModel = new SpinnerNumberModel(1,0.03, 120, 0.005);
        this.warmUpSpinner.setModel(warmUpModel);
        // Always shows three decimals, e.g. 1 as "1.000" and 2.5 as "2.500", matching millisecond
        // resolution.
        DecimalFormat format = new DecimalFormat("###.000");				
        JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor)warmUpSpinner.getEditor();
        // The OK handler refuses to close while getBadSpinnerValue reports a bad entry, so the
        // verifier is attached here before the dialog is shown.
        warmUpSpinner.addVerifier();
        JFormattedTextField ftf = editor.getTextField();			
        // The default editor of a number spinner formats through a NumberFormatter, so replacing
        // its format changes what the text field displays and parses.
        NumberFormatter fmt = (NumberFormatter)ftf.getFormatter();
        fmt.setFormat(format);
        ftf.setColumns(8);
        // Sets the text to agree with the model's starting value before any channel value is
        // applied below.
        ftf.setText(format.format(1));
        okButton.setVisible(true);
        cancelButton.setVisible(true);
        // A warm-up of -1 selects continuous mode; the spinner keeps its default value but is
        // disabled because only timed mode uses it.
        if (channel.getWarmUp() == -1)
        {
            this.enableCheckBox.setSelected(true);
            timedRadio.setEnabled(true);
            continuousRadio.setEnabled(true);				
            warmUpSpinner.setEnabled(false);
            secondsLabel.setEnabled(false);		
            this.continuousRadio.setSelected(true);
        }
        else if ((channel.getWarmUp() <= 0 && channel.getSubWarmUp() <= 0) ||
                (channel.getWarmUp() > 120))
        {
            this.enableCheckBox.setSelected(false);
            timedRadio.setEnabled(false);
            continuousRadio.setEnabled(false);				
            warmUpSpinner.setEnabled(false);
            secondsLabel.setEnabled(false);
            timedRadio.setSelected(false);
        }
        else//Time is a positive number (0, 120]
        {
            this.enableCheckBox.setSelected(true);
            timedRadio.setEnabled(true);
            continuousRadio.setEnabled(true);				
            secondsLabel.setEnabled(true);			
            warmUpSpinner.setEnabled(true);		
            this.timedRadio.setSelected(true);
            // Recombines the two stored parts into one spinner value, e.g. 5 s and 250 ms become 5
            // + 250/1000 = 5.25; a warm-up of 0 with 500 ms gives 0.5 and still counts as timed.
            double time = channel.getWarmUp() + ((double)channel.getSubWarmUp()/1000);
            warmUpSpinner.setValue(new Double(time));
        }
        // Switching the feature on re-enables both radios and, when neither is selected (the state
        // left by the disabled branch above), picks timed; the spinner is re-enabled only if timed
        // ends up selected. Switching it off disables every control below the check box.
        enableCheckBox.addChangeListener(
                new javax.swing.event.ChangeListener()
                {
                    public final void stateChanged(javax.swing.event.ChangeEvent e)
                    {
                        if (enableCheckBox.isSelected())
                        {
                            timedRadio.setEnabled(true);
                            continuousRadio.setEnabled(true);
                            if (!timedRadio.isSelected() && !continuousRadio.isSelected())
                                timedRadio.setSelected(true);
                            if (timedRadio.isSelected())
                            {
                                warmUpSpinner.setEnabled(true);
                                secondsLabel.setEnabled(true);						   			   		
                            }//timed is selected						   			   		
                        }//enabled
                        else
                        {
                            timedRadio.setEnabled(false);
                            continuousRadio.setEnabled(false);
                            warmUpSpinner.setEnabled(false);
                            secondsLabel.setEnabled(false);
                        }//disabled
                    }//stateChanged				  
                }//ChangeListener
        );//enableCheckBox change listener
        
        // Both radios share one group, so each radio's handler reads timedRadio to decide the
        // spinner state; either click leaves the spinner enabled exactly when timed is chosen.
        timedRadio.addActionListener(
                new java.awt.event.ActionListener()
                {
                    public final void actionPerformed(ActionEvent e)
                    {
                        if (timedRadio.isSelected())
                        {
                            warmUpSpinner.setEnabled(true);
                            secondsLabel.setEnabled(true);						   			   		
                        }//timed is selected						   			   		
                        
                        else//continuous is selected
                        {
                            
                            warmUpSpinner.setEnabled(false);
                            secondsLabel.setEnabled(false);							   									   			
                        }			   				  
                    }//actionPerformed				  
                }//ActionListener
        );//timedRadio action listener
        continuousRadio.addActionListener(
                new java.awt.event.ActionListener()
                {
                    public final void actionPerformed(ActionEvent e)
                    {
                        if (timedRadio.isSelected())
                        {
                            warmUpSpinner.setEnabled(true);
                            secondsLabel.setEnabled(true);						   			   		
                        }//timed is selected						   			   		
                        
                        else//continuous is selected
                        {
                            
                            warmUpSpinner.setEnabled(false);
                            secondsLabel.setEnabled(false);	
                        }			   				  
                    }//actionPerformed				  
                }//ActionListener
        );//continuousRadio action listener						
        // Snaps the value down onto the 5 ms grid. The remainder after dividing by 0.005 is
        // rounded with a 0.001 step, and both 0 and 0.005 count as on the grid because the
        // floating-point remainder of an on-grid value can land just below 0.005. E.g. 1.237 gives
        // a remainder of 0.002 and is set to 1.235; that setValue fires this listener again, and
        // 1.235 then passes unchanged.
        warmUpSpinner.addChangeListener(
                new javax.swing.event.ChangeListener()
                {
                    public final void stateChanged(javax.swing.event.ChangeEvent e)
                    {										
                        /*Round down to a multiple of 5 ms.
*/
                        double value = ((Double)warmUpSpinner.getValue()).doubleValue();
                        DecimalFormat format = new DecimalFormat("#.000");
                        double mod = ULGHelp.roundToFloatSafe(value % 0.005, 0.001, format);
                        //If it's not already divisible by 0.005, round to the
                        //increment
                        if (!(mod == 0 || mod == 0.005))	{
                            warmUpSpinner.setValue(new Double(value - mod));
                        }//
                    }//stateChanged				  
                }//ChangeListener
        );//warmUpSpinner change listener                

        panel.setVisible(true);
        panel.setLayout(new GridBagLayout());		
        // Rows: check box on row 0, timed radio with spinner and seconds label on row 1,
        // continuous radio on row 2, buttons on row 3.
        int yIndex = 0;
        panel.add(enableCheckBox,
                makeGridBagConstraints (0, yIndex, 3, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.NONE,
                        new Insets(this.paddingC, paddingA, spacing, spacing), 
                        0, 0));			  	  		
        yIndex++;
        panel.add(timedRadio,
                makeGridBagConstraints (1, yIndex, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, 2*paddingA, spacing, spacing), 
                        0, 0));			  	  				  	
        panel.add(warmUpSpinner,
                makeGridBagConstraints (2, yIndex, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));
        panel.add(secondsLabel,
                makeGridBagConstraints (3, yIndex, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, spacing, spacing),
                        0, 0));						  			  	  		
        yIndex++;
        panel.add(continuousRadio,
                makeGridBagConstraints (1, yIndex, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, 2*paddingA, spacing, spacing), 
                        0, 0));			  	  		
        yIndex++;    
        // Cancel spans columns 2 and 3 so that OK sits in column 4, to the right of the spinner
        // and label columns.
        panel.add(cancelButton,
                makeGridBagConstraints (2, yIndex, 2, 1, 0.0, 0.0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, paddingD, spacing), 
                        0, 0));		  	  		
        panel.add(okButton,
                makeGridBagConstraints (4, yIndex, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST,
                        GridBagConstraints.NONE,
                        new Insets(spacing, spacing, paddingD, paddingB), 
                        0, 0));		  	  				  	
        getContentPane().add(panel);
        okButton.addActionListener(
                new java.awt.event.ActionListener()
                {
                    public final void actionPerformed(ActionEvent e)
                    {
                        jButtonOKActionPerformed(e);
                    }
                });//action listener
        cancelButton.addActionListener(
                new java.awt.event.ActionListener()
                {
                    public final void actionPerformed(ActionEvent e)
                    {
                        jButtonCancelActionPeformed(e);
                    }
                });//action listener
        // Pressing Enter anywhere in the dialog runs the OK handler.
        getRootPane().setDefaultButton(okButton);		
        
    }//initComponents			
    
    /**
     * Packs before centring so the window size used for centring is final; for a modal dialog
     * setVisible blocks until OK or Cancel disposes it, which lets the caller read the channel
     * straight afterwards.
     */
    protected void showWindow()
    {
        pack();
        OSwingUtilities.centerWindow(this);
        this.setVisible(true);
    }
    
    public void addNotify()
    {				
        super.addNotify();
    }//addNotify;
    
    /**
     * Writes one of three encodings into the channel: timed stores whole seconds and milliseconds,
     * continuous stores (byte)255, and disabled stores 0 and 0. Validation failures return early
     * and leave the dialog open.
     */
    public void jButtonOKActionPerformed(ActionEvent e)
    {	
        if (this.enableCheckBox.isSelected())
        {
            if (this.timedRadio.isSelected())
            {			
                int time;
                int millisecondsPart = 0;
                // Returns without touching the channel so the user can correct the entry.
                if (warmUpSpinner.getBadSpinnerValue())
                {
                    parentFrame.getOnsetSystem().writeLoggingMessage("Bad spinner value, not closing");
                    return;
                }//bad spinner value, don't close
                try
                {
                    // The cast truncates, so the integer part becomes the seconds and the rest is
                    // turned into milliseconds; e.g. 2.345 gives time 2, remainder 0.345 and
                    // millisecondsPart 345.
                    time = (int)((((Double)warmUpSpinner.getValue())).doubleValue());
                    DecimalFormat format2 = new DecimalFormat("#.000");
                    double mod = ULGHelp.roundToFloatSafe(((Double)warmUpSpinner.getValue()).doubleValue() - time, 0.001, format2);
                    //this covers the last three digits if they are non zero
                    millisecondsPart = (int)(mod*1000);
                }//                    	
                catch (ClassCastException exc)
                {
                    // A non-Double value falls back to zero time, which the zero check below then
                    // rejects with an error message.
                    configurator.frame.getOnsetSystem().writeLoggingMessage("ClassCastException from warm up time");
                    time = 0;
                }//bad									   								
                // Reached for a zero total, e.g. after the fallback above; the dialog stays open.
                if (time == 0 && millisecondsPart == 0)
                {
                    JOptionPane.showMessageDialog(this,UIMessageLibrary
                            .getMessage(1076),
                            UIMessageLibrary
                            .getMessage(1076),	JOptionPane.ERROR_MESSAGE);		   
                    return;
                }//
                // Milliseconds are stored first and independently of the seconds range, so 0.03
                // stores 30 ms with a warm-up of 0 seconds.
                channel.setSubWarmUp(millisecondsPart);	
                // The spinner caps at 120, so time is normally 0 to 120 here; 0 falls to the else
                // branch and stores 0.
                if ((time < 121) && (time > 0))
                    channel.setWarmUp((byte)(time));					   						   		
                else
                {
                    channel.setWarmUp((byte)0);
                }//time out of range
            }//Timed radio selected
            else//Continuous operation
            {
                // In Java (byte)255 is the byte value -1, the same value initComponents treats as
                // continuous.
                channel.setWarmUp((byte)255);
                channel.setSubWarmUp((byte)0);
            }//Continuous operation's selected
        }//This general excitation power is enabled
        else//General excitation power is disabled
        {
            channel.setWarmUp((byte)0);
            channel.setSubWarmUp((byte)0);
        }//excitation power is disabled
        
        // Hides and releases the dialog, which ends the blocking setVisible call in showWindow.
        setVisible(false);
        dispose();
    }//jButtonOKActionPerformed
    
    /**
     * Closes without writing, so the channel keeps its previous warm-up settings.
     */
    public void jButtonCancelActionPeformed(ActionEvent e)
    {	
        setVisible(false);
        dispose();
    }//jButtonCancelActionPeformed
    
}//end of ExcitationPowerDialog
