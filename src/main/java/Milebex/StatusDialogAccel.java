/*
 * Shows an accelerometer status dialog: three tilt dials sit beside the measurement list inherited
 * from StatusDialog. initComponents builds the superclass parts, then wraps the panel of three
 * dials in a scroll pane and lays out readingsPanel again. On each device update,
 * deviceSpecificUpdate picks the X, Y and Z tilt values out of the parameter rows by their type id
 * (33, 34, 35) and sets each dial's icon to an OTiltIcon at that angle. addMeasurement colours
 * list rows with the same axis colours. The refresh interval is read from, and saved back to, the
 * "status_interval_accel" preference.
 */
package Milebex;

import RalreVan.OParameters;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SpinnerNumberModel;

/**
 * <p>Title: Milebex Project</p>
 * <p>Description: This subclass of StatusDialog is used to display
 * accelerometer 3-axis tilt values in degrees. </p>
 */
public class StatusDialogAccel extends StatusDialog
{
    // Tilt Display Components
    JScrollPane tiltScroll; // 3 Tilt value gauge display
    JPanel   tiltPanel;     // Panel that the X,Y,Z gauges are displayed in.
    JLabel   dial1Label;    // X-Dial display
    JLabel   dial2Label;    // Y-Dial display
    JLabel   dial3Label;    // Z-Dial display
    /**
     * Set to 64 by createTiltPanel and used by deviceSpecificUpdate to size each OTiltIcon, so
     * createTiltPanel (run from initComponents) must come before the first update or the icons get
     * size 0.
     */
    int      iconSize;
    
    /**
     * Stroke and fill pairs for each axis are passed to the dial icons; addMeasurement also uses
     * the stroke colour as the text colour of that axis's rows.
     */
    public static final Color X_AXIS_STROKE = new Color(167, 0, 4),
                              X_AXIS_FILL = new Color(255, 214, 215),
                              Y_AXIS_STROKE = new Color(3, 0, 166),
                              Y_AXIS_FILL = new Color(215, 214, 255),
                              Z_AXIS_STROKE = new Color(0, 166, 9),
                              Z_AXIS_FILL = new Color(214, 255, 218);
    
    public StatusDialogAccel(MilebexFrame frame, JDialog dlg, Boolean modal)
    {
        super(frame, dlg, modal);
    }

    public StatusDialogAccel(MilebexFrame frame, Boolean modal)
    {
        super(frame, modal);
    }

    /**
     * The components re-added to readingsPanel below must already exist when super.initComponents
     * returns; only the tilt scroll pane is new here.
     */
    public void initComponents() throws Exception
    {   super.initComponents();
        tiltPanel = createTiltPanel ();
        tiltScroll = new JScrollPane    (tiltPanel);
        tiltScroll.setHorizontalScrollBarPolicy (JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        tiltScroll.setVerticalScrollBarPolicy (JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        JViewport vp = tiltScroll.getViewport ();
        Dimension d = Toolkit.getDefaultToolkit ().getScreenSize ();
        Dimension pref = tiltScroll.getPreferredSize ();
        // The viewport's height is capped only when both tests hold; for example, on a
        // 600-pixel-high screen the limit is 150, so a 250-pixel tilt pane is shrunk to 150 and
        // its vertical scroll bar appears, while on an 800-pixel screen nothing changes.
        final double SCREEN_WT_DIVISOR = 0.25;
        if  (   (pref.getHeight () > d.getHeight () * SCREEN_WT_DIVISOR)
            &&  (d.getHeight () < 700)   )
        {   onsetSystem.writeLoggingMessage ("\nStatus Screen Sizing Params");
            onsetSystem.writeLoggingMessage ("Screen Height: " + d.getHeight ());
            onsetSystem.writeLoggingMessage ("Tilt ScrollPane Height: " + pref.getHeight ());
            vp.setPreferredSize (
                new Dimension (
                    (int) pref.getWidth (),
                    (int) (d.getHeight () * SCREEN_WT_DIVISOR)));
            vp.setMaximumSize (
                new Dimension (
                    (int) pref.getWidth (),
                    (int) (d.getHeight () * SCREEN_WT_DIVISOR)));
        }
        // Reconfigure screen panel display
        readingsPanel.removeAll ();
        // removeAll clears the superclass arrangement so the tilt scroll pane can be placed next
        // to measurementsScroll; the other components are added back, and a gridwidth of 0
        // (GridBagConstraints.REMAINDER) lets a component fill the rest of its row.
        readingsPanel.add (statusIcon,        makeGridBagConstraints (0, 0, 1, 1,    0, 0, GridBagConstraints.EAST,   GridBagConstraints.NONE,       new Insets (0, smallGap, 0, smallGap), 0, 0));
        readingsPanel.add (refreshPanel,      makeGridBagConstraints (1, 0, 1, 1,    0, 0, GridBagConstraints.WEST,    GridBagConstraints.NONE, new Insets (0, smallGap, 0, 0), 0, 0));
        readingsPanel.add (tiltScroll,        makeGridBagConstraints (0, 1, 1, 1,    0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets (smallGap,  smallGap, bottomGap-2, smallGap), 0, 0));
        readingsPanel.add (measurementsScroll,makeGridBagConstraints (1, 1, 0, 1,    0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets (smallGap,  smallGap, bottomGap-2, smallGap), 0, 0));
        readingsPanel.add (eventNoteLabel,    makeGridBagConstraints (0, 2, 0, 1,    0, 0, GridBagConstraints.CENTER,   GridBagConstraints.NONE,       new Insets (0, smallGap, smallGap, smallGap), 0, 0));
    } // EO initComponents
    
    /**
     * Loads three PNG resources through the system class loader, scales them smoothly to iconSize
     * square and stacks them in one column; these images show until deviceSpecificUpdate replaces
     * each one.
     */
    public JPanel   createTiltPanel ()
    {
        JPanel newPanel;
        iconSize = 64;
        // Create the basic panel itself
        newPanel = new JPanel ();
        newPanel.setBackground (Color.white);
        newPanel.setLayout (new GridBagLayout ());
        // Create the dial labels with an image
        dial1Label = new JLabel ();
        dial2Label = new JLabel ();
        dial3Label = new JLabel ();
        dial1Label.setIcon (new ImageIcon(Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource ("Milebex/Images/newschenkcons/Dial-1.png")).getScaledInstance(iconSize, iconSize, Image.SCALE_SMOOTH)));
        dial2Label.setIcon (new ImageIcon(Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource ("Milebex/Images/newschenkcons/Dial-2.png")).getScaledInstance(iconSize, iconSize, Image.SCALE_SMOOTH)));
        dial3Label.setIcon (new ImageIcon(Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource ("Milebex/Images/newschenkcons/Dial-3.png")).getScaledInstance(iconSize, iconSize, Image.SCALE_SMOOTH)));
        // Add sub-panels to the main panel
        newPanel.add (dial1Label,   makeGridBagConstraints (0, 0, 1, 1,    0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets (smallGap,smallGap,smallGap,smallGap), 0, 0));
        newPanel.add (dial2Label,   makeGridBagConstraints (0, 1, 1, 1,    0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets (smallGap,smallGap,smallGap,smallGap), 0, 0));
        newPanel.add (dial3Label,   makeGridBagConstraints (0, 2, 1, 1,    0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets (smallGap,smallGap,smallGap,smallGap), 0, 0));
        return (newPanel);
    }
    
    /**
     * Called by parent class with value updates from onset device.<br>
     * This device has aux. gauges to display the 3 axis tilt values.
     */
    public void deviceSpecificUpdate (OParameters parametersObj)
    {   int    signal;
        int    i, paramsCount;
        // NEGATIVE_INFINITY marks "no reading yet" for each axis, so a device value of exactly
        // negative infinity looks the same as a missing one.
        double paramVal = Double.NEGATIVE_INFINITY,
               xTilt = Double.NEGATIVE_INFINITY,
               yTilt = Double.NEGATIVE_INFINITY,
               zTilt = Double.NEGATIVE_INFINITY;
        paramsCount = parametersObj.m_vValueCollection.size();
        // Fresh icons are built on every update, so a dial never keeps an angle left over from an
        // earlier icon object.
        OTiltIcon xTiltIcon = new OTiltIcon(iconSize, X_AXIS_STROKE, X_AXIS_FILL, "X-Tilt");
        OTiltIcon yTiltIcon = new OTiltIcon(iconSize, Y_AXIS_STROKE, Y_AXIS_FILL, "Y-Tilt");
        OTiltIcon zTiltIcon = new OTiltIcon(iconSize, Z_AXIS_STROKE, Z_AXIS_FILL, "Z-Tilt");
        
        for (i = 0; i < paramsCount; i ++) // Check each parameter of the array
        {   String param2        = parametersObj.getParamMember (i, 2);    // Param value
            String param3        = parametersObj.getParamMember (i, 3);
            String param4        = parametersObj.getParamMember (i, 4);
			String param7		 = parametersObj.getParamMember (i, 6);
			String statusFlag    = parametersObj.getParamMember (i, 1);
			String param5        = parametersObj.getParamMember (i, 7);    // Param type id

			paramVal  = Double.NEGATIVE_INFINITY;
			signal    = Integer.MIN_VALUE;
			// Both strings are parsed with the default-locale DecimalFormat. If either parse fails
			// (for example on an empty string, which throws ParseException), the whole row is
			// skipped, so a bad value drops the row even when its type id is valid.
			DecimalFormat customDecimalFmt = new DecimalFormat ();			
			try
			{   
				signal    = customDecimalFmt.parse   (param5).intValue();
				paramVal  = customDecimalFmt.parse   (param2).doubleValue();
			} catch (Exception ex) {continue;}  

                // Type ids other than 33, 34 and 35 are ignored. If two rows share a type id, the
                // later one overwrites the earlier. For example, rows with type "33" and value
                // "12.5" give xTilt 12.5.
                switch (signal)
                {
                    case 33:    // X tilt
                        xTilt = paramVal;
                        break;

                    case 34:    // Y tilt
                        yTilt = paramVal;
                        break;

                    case 35:    // Z tilt
                        zTilt = paramVal;
                        break;
                }
        } // EO for i params...
        
        // Update dials for X,Y,Z 360 degree rotation
        if (xTilt != Double.NEGATIVE_INFINITY)
        {   dial1Label.setEnabled (true);
            // An axis with no parsed reading in this update is disabled instead of redrawn, so its
            // label keeps its last icon but shows as disabled.
            dial1Label.setIcon (rotateImage (xTiltIcon, xTilt));
        }
        else dial1Label.setEnabled (false);
        if (yTilt != Double.NEGATIVE_INFINITY)
        {   dial2Label.setEnabled (true);
            dial2Label.setIcon (rotateImage (yTiltIcon, yTilt));
        }
        else dial2Label.setEnabled (false);
        if (zTilt != Double.NEGATIVE_INFINITY)
        {   dial3Label.setEnabled (true);
            dial3Label.setIcon (rotateImage (zTiltIcon, zTilt));
        }
        else dial3Label.setEnabled (false);
    } // EO deviceSpecificUpdate
    
    /**
     * Sets the angle on the icon passed in and returns that same instance; any drawing of the
     * rotation is left to OTiltIcon.
     */
    public ImageIcon rotateImage(OTiltIcon imgIcon, double angle)
    {
        imgIcon.setAngle(angle);
        return imgIcon;
    }

    /**
     * The inherited spinner gets a new model from the logger's minimum up to 3600 seconds, in
     * 0.1-second steps; SpinnerNumberModel throws IllegalArgumentException if refreshInterval lies
     * outside that range.
     */
    protected void initRefreshPanel ()
    {   super.initRefreshPanel();
        SpinnerNumberModel step = new SpinnerNumberModel (refreshInterval, logger.getMinimumStatusInterval(), 3600.0, 0.1);
        refreshSpinner.setModel (step);
    }

    /**
     * Adds one row of four labels at grid row index + 1. A type of "10" shows "N/A" in place of
     * the value, and grabIn is passed as 1.0 for parameter rows and 0.0 otherwise.
     */
    protected void addMeasurement (
        JPanel panel, int index, String displayIdStr, String label,
        String value, String activeStr, String signalStr, String typeStr, boolean parameter)
    {
        JLabel nameLabel; JLabel idLabel; JLabel labelLabel; JLabel valueLabel;
        double grabIn = 0.0;
        if (parameter) grabIn = 1.0;
        Color strokeColor;
        nameLabel = new JLabel (Integer.toString (index + 1));
        idLabel = new JLabel (displayIdStr);
        labelLabel = new JLabel (label);
        valueLabel = new JLabel();
        if  (typeStr.equals (String.valueOf (10)))
        {   valueLabel.setText("N/A");
        }
        else // typeStr is a DEC so show value
        {   valueLabel.setText(value);
        }
        DecimalFormat customDecimalFmt = new DecimalFormat ();
        try
        {   strokeColor = idLabel.getForeground ();
            int thisSignal = Integer.MIN_VALUE;
            // A typeStr that does not parse prints the stack trace and leaves the labels in their
            // default foreground; type "10" parses but matches no case, so it keeps the default
            // colour too.
            thisSignal = customDecimalFmt.parse (typeStr).intValue ();
            switch  (thisSignal)
            {   case 33:  strokeColor = X_AXIS_STROKE; break;
                case 34:  strokeColor = Y_AXIS_STROKE; break;
                case 35:  strokeColor = Z_AXIS_STROKE; break;
                default: break;
            }
            idLabel.setForeground (strokeColor);
            nameLabel.setForeground (strokeColor);
            labelLabel.setForeground (strokeColor);
            valueLabel.setForeground (strokeColor);
        } catch (Exception ex)
        {   ex.printStackTrace ();
        }
        // new Boolean(String) is true only for "true", ignoring case, so null or any other text
        // marks the row inactive. Gray then overrides the axis colour on every label except
        // nameLabel.
        boolean activeFlag = new Boolean (activeStr).booleanValue ();
        if (!activeFlag)    // Flag the label as inactive
        {   idLabel.setForeground (Color.gray);
            labelLabel.setForeground (Color.gray);
            valueLabel.setForeground (Color.gray);
        }
        // Initialize display of quiescent channel value
        this.initChannelValue   (labelLabel, typeStr, value);
        panel.add (nameLabel,   makeGridBagConstraints (0, index + 1, 1, 1,    0, grabIn, GridBagConstraints.NORTHWEST,    GridBagConstraints.HORIZONTAL,  new Insets (smallGap,  smallGap, smallGap, 10), 0, 0));
        panel.add (idLabel,     makeGridBagConstraints (1, index + 1, 1, 1,    0, grabIn, GridBagConstraints.NORTHWEST,    GridBagConstraints.HORIZONTAL,  new Insets (smallGap, smallGap, smallGap, 10), 0, 0));
        panel.add (labelLabel,  makeGridBagConstraints (2, index + 1, 1, 1,    0, grabIn, GridBagConstraints.NORTHWEST,    GridBagConstraints.HORIZONTAL,  new Insets (smallGap, smallGap, smallGap, 10), 0, 0));
        panel.add (valueLabel,  makeGridBagConstraints (3, index + 1, 1, 1,    0, grabIn, GridBagConstraints.NORTHWEST,    GridBagConstraints.HORIZONTAL,  new Insets (smallGap, smallGap, smallGap, 10), 0, 0));
    } // EO addMeasurement

    /**
     * Reads the saved interval, or the PreferencesDialog default if none is saved, and raises it
     * to the logger's minimum; for example, a stored 0.05 with a minimum of 0.5 returns 0.5.
     */
    public double  initRefreshIntvl ()
    {   Preferences prefs;
        double      refresh;
        prefs = frame.getPreferences ();
        refresh = prefs.getDouble ("status_interval_accel", PreferencesDialog.dSTATUS_INTERVAL_ACCEL);
        return (Math.max (refresh, logger.getMinimumStatusInterval()));
    } // EO initRefreshIntvl

    /**
     * Closes in order: stop updates, save the current interval under the same key initRefreshIntvl
     * reads, unblock the main frame, then dispose and call finalizeMe.
     */
    void thisWindowClosing(WindowEvent e)
    {
        onsetSystem.writeLoggingMessage ("StatusDialogAccel closing");
        stopRequested = true; // Stop the status updates for this dialog
        double refrIntvl = this.getRefreshIntvlPref ();
        Preferences prefsObj = frame.getPreferences ();
        prefsObj.putDouble ("status_interval_accel", refrIntvl);
        frame.setAllBlocked (false);
        this.dispose ();
        finalizeMe ();
    } // EO thisWindowClosing
}
