/*
 * Builds modal message, option and confirmation dialogs with a "Don't show me this again" checkbox
 * whose state is kept in the parent frame's m_DialogPrefs under prefKey. A static show method
 * constructs the dialog, which derives prefKey and runs initComp. It then passes the dialog to an
 * exec method that adds icon, message, buttons and listeners and calls showWindow(true).
 * showWindow skips display when the stored flag for prefKey is true; otherwise the modal
 * setVisible blocks until the dialog closes. Button listeners put a mapped code into result and
 * call thisWindowClosing, which saves the checkbox and disposes; the option and confirm exec
 * methods then return result, using 0 when it is still -2.
 */
package Milebex;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

//*****************************************************************************
// O Dialog Class
//*****************************************************************************
public class ODialog extends JDialog {
    // Members
    //*****************************************************************************
    MilebexFrame parentFrame;
    /**
     * Hidden by initComp and shown only by the exec methods or setDontShowVisible;
     * thisWindowClosing stores its selection only while it is visible.
     */
    JCheckBox dontShowCheckBox = new JCheckBox();
    /**
     * Preference key for the suppress flag: the title, or "SuperDialog-" plus a property ID, or
     * left empty by the constructors that take neither, in which case thisWindowClosing stores
     * nothing.
     */
    String prefKey = "";
    /**
     * -2 means no answer yet. Button listeners overwrite it with toResult's code, the close box
     * with JOptionPane.CLOSED_OPTION, and the option and confirm exec methods replace a leftover
     * -2 with 0.
     */
    int result = -2;

    // MAC OSX Fix
    private boolean menuBarAdjusted = false;

 // Paddings
    static int paddingTop = 14;
    static int paddingLeft = 14;
    static int paddingBottom = 14;
    static int paddingRight = 14;

    /**
     * Also used as the gap on each side between the icon and the message, and above the checkbox
     * in the message dialog.
     */
    static int margin = 3; // The margin used for elements inside the body (@ checkbox)

    // Paddings of the dialog edges: A left, B right, C top, D bottom
    static int paddingA = 14;
    static int paddingB = 14;
    static int paddingC = 14;
    static int paddingD = 14;
    static int paddingNorth = 14;
    static int paddingSouth = 14;
    static int paddingEast = 14;
    static int paddingWest = 14;
    static int topMargin = 14;
    static int bottomMargin = 14;
    static int leftMargin = 14;
    static int rightMargin = 14;
    static int lm = 14; // left margin
    static int rm = 14; // right margin
    static int ild = 14; // space above the first line
    static int ibs = 14; // space below the last line, above the buttons

    // Gaps between elements of the body
    static int spacing = 5;
    static int gap = 5;
    static int smallGap = 2;
    static int is = 3; // space between items
    static int m_insetGap = 3;

    // Message types
    public static final int ERROR_MESSAGE = 0;
    /**
     * These values match JOptionPane's ERROR_MESSAGE, INFORMATION_MESSAGE and WARNING_MESSAGE, so
     * either set can be passed as a message type.
     */
    public static final int INFORMATION_MESSAGE = 1;
    public static final int WARNING_MESSAGE = 2;

    // Option types
    public static final int DEFAULT_OPTION = -1;
    /**
     * Together with DEFAULT_OPTION these equal JOptionPane's option-type constants; the exec
     * methods switch on them to decide how many buttons appear and how a click maps to a code.
     */
    public static final int YES_NO_OPTION = 0;
    public static final int YES_NO_CANCEL_OPTION = 1;
    public static final int OK_CANCEL_OPTION = 2;


 // Constructors
    //*****************************************************************************

    public ODialog(MilebexFrame parentFrame, String title, boolean modal ) {
        // prefKey is the title, so dialogs that share a title also share one suppress flag.
        super(parentFrame, title, modal);
        this.parentFrame = parentFrame;
        this.prefKey = title;
        this.initComp();
    }

    public ODialog(MilebexFrame parentFrame, MilebexFrame parentDialog,  String title ,  boolean modal ) {
        // The owner is parentDialog, while parentFrame is kept for repainting and preference
        // storage.
        super(parentDialog, title, modal);
        this.parentFrame = parentFrame;
        this.prefKey = title;
        this.initComp();
    }

    public ODialog(MilebexFrame parentFrame, JDialog parentDialog, boolean modal ) {
        // No title is given, so prefKey stays empty and the checkbox state is never stored.
        super(parentDialog, modal);

        this.parentFrame = parentFrame;
        this.initComp();
    }

    public ODialog(MilebexFrame parentFrame, String title, int propertyID, boolean modal ) {
        super(parentFrame, title, modal);

        this.parentFrame = parentFrame;

        // The key comes from the property ID, not the title; ID 7 gives "SuperDialog-7". Every
        // static show method builds its dialog through a constructor of this form.
        this.prefKey = this.SUPER_DLG_PREFIX + propertyID;
        this.initComp();
    }

    public ODialog(MilebexFrame parentFrame, JDialog parentDialog,  String title, int propertyID, boolean modal ) {
        // The title is set after construction because this JDialog constructor takes none.
        super(parentDialog, modal);

        this.setTitle(title);
        this.parentFrame = parentFrame;
        this.prefKey = this.SUPER_DLG_PREFIX + propertyID;
        this.initComp();
    }

    public ODialog(MilebexFrame parentFrame, JDialog parentDialog,  String title,  boolean modal ) {
        // As with the untitled constructor, prefKey stays empty, so nothing is stored on close.
        super(parentDialog, modal);

        this.setTitle(title);
        this.parentFrame = parentFrame;
        this.initComp();
    }

    public void repaintParent() {
        // A null parentFrame is tolerated by swallowing the resulting NullPointerException.
        try {
            parentFrame.repaint();
        } catch ( NullPointerException npe ) {

        }
    }

    public void initComp() {
        // Called by every constructor; the exec methods rely on the GridBagLayout set here when
        // they add components with constraints.
        this.setResizable(false);
        this.getContentPane().setLayout(new GridBagLayout());

        this.dontShowCheckBox.setText("Don't show me this again");
        this.dontShowCheckBox.setMargin(new Insets(this.margin,0,this.margin,0));
        // Hidden by default, so a plain dialog never stores a suppress flag unless a caller makes
        // the checkbox visible.
        this.dontShowCheckBox.setVisible(false);
        this.dontShowCheckBox.setSelected(false);
    }

    // MAC OSX Fix
    // Adds vertical space to the main frame of the size equal to the menu bar
    // thereby avoiding the menu bar drawing on top of frame components. We
    // overload addNotify() since if we add a menubar and the peer has
    // not yet been created, we cannot obtain the height of the menu bar.
    public void addNotify()
    {
        super.addNotify();
        // addNotify can run again after the peer is removed, and this flag keeps the dialog from
        // growing and shifting its components a second time.
        if (menuBarAdjusted)
            return;
        // Component peer has now been created so we can measure the menu bar's height
        JMenuBar menuBar = getJMenuBar();
        if (menuBar != null) {
                    int iMenuHeight = menuBar.getPreferredSize().height;
            // Example: a 300x200 dialog with a 22-pixel menu bar becomes 300x222, and each
            // default-layer component moves down 22 pixels.
            Dimension dimFrame = getSize();
                    dimFrame.height += iMenuHeight;
                    // Add extra space for menu.
                    setSize(dimFrame);
                    Component[] components =
        getLayeredPane().getComponentsInLayer(JLayeredPane.DEFAULT_LAYER);
                    int iComponentsLength = components.length;
                    for (int i = 0; i < iComponentsLength; i++) {
                        Point point = components[i].getLocation();
                        point.move(point.x, point.y + iMenuHeight);
                        components[i].setLocation(point);
                // Move subordinate components down to accomodate menu.
                    }
        }
        menuBarAdjusted = true;
    }

    /**
     * Stores the checkbox selection under prefKey only when the checkbox is shown and the key is
     * non-empty, and needs a non-null parentFrame with m_DialogPrefs in that case. e is never
     * read, so the button listeners pass null.
     */
    void thisWindowClosing(WindowEvent e) {
        if (dontShowCheckBox.isVisible() && ! prefKey.equals("")) {
            parentFrame.m_DialogPrefs.putBoolean(prefKey, dontShowCheckBox.isSelected());
        }

        this.dispose();
    }

    /**
     * Any Throwable raised by finalize is discarded.
     */
    public void finalizeMe() {
        try {
            this.finalize();
        } catch ( Throwable t ) {}
    }

    /**
     * Sizes from the screen, not from the content: the first factor scales screen width and the
     * second scales height, so 0.5 and 0.5 on a 1280x800 screen give 640x400.
     */
    protected void setDialogSize(double vShrink, double hShrink) {
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        this.setSize(new Dimension((int)(dim.width*vShrink),(int)(dim.height*hShrink)));
    }

    /**
     * Packs to the preferred size, scales it by the two factors and centers the dialog; with 1.1
     * and 1.1 a packed 300x200 dialog becomes 330x220. For a modal dialog setVisible blocks until
     * it is hidden or disposed.
     */
    public void showWindow(double vShrink, double hShrink) {
        this.pack();
        Dimension dim = this.getSize();
        this.setSize(new Dimension((int)(dim.width*vShrink),(int)(dim.height*hShrink)));
        OSwingUtilities.centerWindow(this);
        this.setVisible(true);
    }

    /**
     * When m_DialogPrefs holds true for prefKey, the dialog is never shown and the method returns
     * at once, leaving result at -2 for the callers. centerWindow true also enlarges the dialog by
     * 10 percent through showWindow(1.1, 1.1); false shows it at packed size. Both paths center
     * it.
     */
    public void showWindow(boolean centerWindow) {
        if (this.parentFrame != null) {
            if (this.parentFrame.m_DialogPrefs != null) {
                if (this.parentFrame.m_DialogPrefs.getBoolean(prefKey, false))
                    return;
            }
        }

        if ( centerWindow ) {
            this.showWindow(1.1, 1.1);
        } else {
            this.pack();
            OSwingUtilities.centerWindow(this);
            this.setVisible(true);
        }
    }

    /**
     * Copies each argument into a fresh GridBagConstraints; the Insets object is stored as given,
     * not copied.
     */
    public static GridBagConstraints makeGridBagConstraints(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty, int anchor, int fill, Insets insets, int ipadx, int ipady) {
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = gridx;
        gbc.gridy = gridy;
        gbc.gridwidth = gridwidth;
        gbc.gridheight = gridheight;
        gbc.weightx = weightx;
        gbc.weighty = weighty;
        gbc.anchor = anchor;
        gbc.fill = fill;
        gbc.insets = insets;
        gbc.ipadx = ipadx;
        gbc.ipady = ipady;

        return gbc;
    }

    /**
     * Returns null, so no help topic is attached at this level.
     */
    public String getHelpID() { return null; }

    public void setDontShowVisible(boolean isVisible) {
        this.dontShowCheckBox.setVisible(isVisible);
    }

    public boolean isDontShowVisible() {
        return this.dontShowCheckBox.isVisible();
    }


    // Super Dialog Methods
    //*****************************************************************************
    public static String SUPER_DLG_PREFIX = "SuperDialog-";

    /**
     * Shows a modal single-button message owned by parentDialog, which the user can suppress under
     * "SuperDialog-" plus propertyID.
     */
    public static void showSuperMessageDialog(MilebexFrame parentFrame, JDialog parentDialog, String title, String message, int propertyID, int iconType ) {
         final ODialog dialog = new ODialog(parentFrame, parentDialog, title, propertyID, true);
         execSuperMessageDialog(dialog, message, iconType );
    }

    public static void showSuperMessageDialog(MilebexFrame parentFrame, String title, String message, int propertyID, int iconType ) {
         final ODialog dialog = new ODialog(parentFrame, title, propertyID, true);
         execSuperMessageDialog(dialog, message, iconType );
    }

    /**
     * Lays out three rows: icon in column 0 and the message spanning the rest of row 0, the
     * checkbox under the message in row 1, and OK centered across row 2. OK is also the root
     * pane's default button, so Enter closes the dialog through thisWindowClosing and records the
     * checkbox.
     */
    protected static void execSuperMessageDialog(final ODialog dialog, String message, int iconType ) {
        JLabel messageLabel = new JLabel();
        JLabel iconLabel = new JLabel();
        JButton okButton = new JButton("OK");

        messageLabel.setVisible(true);
        messageLabel.setText(message);

        iconLabel.setVisible(true);
        // iconType values other than ERROR_MESSAGE and WARNING_MESSAGE fall through to the
        // information icon; a NullPointerException during lookup hides the icon label instead.
        try {
            switch ( iconType ) {
            case ERROR_MESSAGE :
                iconLabel.setIcon(UIManager.getIcon("OptionPane.errorIcon"));
                break;
            case WARNING_MESSAGE :
                iconLabel.setIcon(UIManager.getIcon("OptionPane.warningIcon"));
                break;
            case INFORMATION_MESSAGE :
            default :
                iconLabel.setIcon(UIManager.getIcon("OptionPane.informationIcon"));
                break;
            }
        } catch ( NullPointerException npe ) {
            iconLabel.setVisible(false);
        }

        okButton.setVisible(true);
        okButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                // Going through thisWindowClosing rather than calling dispose directly saves the
                // checkbox state before disposal.
                dialog.thisWindowClosing(null);
            }
        });

        // Made visible so the user can suppress this dialog; thisWindowClosing saves the checkbox
        // only while it is visible.
        dialog.dontShowCheckBox.setVisible(true);

        dialog.getContentPane().add(iconLabel, makeGridBagConstraints(0,0,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,0,0,margin),0,0));
        dialog.getContentPane().add(messageLabel, makeGridBagConstraints(1,0,GridBagConstraints.REMAINDER,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,margin,0,0),0,0));
        dialog.getContentPane().add(dialog.dontShowCheckBox, makeGridBagConstraints(1,1,GridBagConstraints.REMAINDER,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(margin,0,0,0),0,0));
        dialog.getContentPane().add(okButton, makeGridBagConstraints(0,2,GridBagConstraints.REMAINDER,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));

        dialog.getRootPane().setDefaultButton(okButton);
        // Returns without showing anything when the suppress flag is set; this method gives the
        // caller no result either way.
        dialog.showWindow(true);

    }

    public static int showSuperOptionDialog(MilebexFrame parentFrame, JDialog parentDialog, String message, String title, int propertyID, int optionType, int messageType, Icon icon, Object options[], Object initialValue ) {
         final ODialog dialog = new ODialog(parentFrame, parentDialog, title, propertyID, true);
         return execSuperOptionDialog(dialog, message, optionType, messageType, icon, options, initialValue );
    }

    public static int showSuperOptionDialog(MilebexFrame parentFrame, String message, String title, int propertyID, int optionType, int messageType, Icon icon, Object options[], Object initialValue ) {
         final ODialog dialog = new ODialog(parentFrame, title, propertyID, true);
         return execSuperOptionDialog(dialog, message, optionType, messageType, icon, options, initialValue );
    }

    /**
     * Builds up to three buttons from optionType, labelled from options when given or with
     * standard texts otherwise, and returns the JOptionPane-style code of the clicked button.
     * options must hold Strings and have at least as many entries as shown buttons, or the cast or
     * the index fails. initValue picks the default button by position.
     */
    protected static int execSuperOptionDialog(final ODialog dialog, String message, final int optionType, int messageType, Icon icon, Object options[], Object initValue ) {
        final int capturedOptionType = optionType;

        JLabel optionPaneMessageLabel = new JLabel();
        JLabel optionPaneIconLabel = new JLabel();
        JButton optionPaneButton1 = new JButton();
        JButton optionPaneButton2 = new JButton();
        JButton optionPaneButton3 = new JButton();

        optionPaneMessageLabel.setVisible(true);
        optionPaneMessageLabel.setText(message);

        int defaultButton = 0;


        // Only these four option types are valid, and any other value throws before anything is
        // added. Unused buttons are hidden, and the default-button choice below checks that
        // visibility.
        switch ( optionType ) {
        case DEFAULT_OPTION :
            if ( options == null ) {
                optionPaneButton1.setText("OK");
            } else {
                optionPaneButton1.setText((String)options[0]);
            }
            optionPaneButton2.setVisible(false);
            optionPaneButton3.setVisible(false);
            break;
        case YES_NO_OPTION :
            if ( options == null ) {
                optionPaneButton1.setText("Yes");
                optionPaneButton2.setText("No");
            } else {
                optionPaneButton1.setText((String)options[0]);
                optionPaneButton2.setText((String)options[1]);
            }
            optionPaneButton3.setVisible(false);
            break;
        case YES_NO_CANCEL_OPTION :
            if ( options == null ) {
                optionPaneButton1.setText("Yes");
                optionPaneButton2.setText("No");
                optionPaneButton3.setText("Cancel");
            } else {
                optionPaneButton1.setText((String)options[0]);
                optionPaneButton2.setText((String)options[1]);
                optionPaneButton3.setText((String)options[2]);
            }
            break;
        case OK_CANCEL_OPTION :
            if ( options == null ) {
                optionPaneButton1.setText("OK");
                optionPaneButton2.setText("Cancel");
            } else {
                optionPaneButton1.setText((String)options[0]);
                optionPaneButton2.setText((String)options[1]);
            }
            optionPaneButton3.setVisible(false);
            break;
        default :
            throw new RuntimeException("ODialog: option type must be one of JOptionPane.DEFAULT_OPTION, JOptionPane.YES_NO_OPTION, JOptionPane.YES_NO_CANCEL_OPTION or JOptionPane.OK_CANCEL_OPTION");
        }

        // Set up the default button
        // The default button is chosen by its position, not by its label.
        // First we search for the initial value in the option list. If the initial value equals an option, we know
        // what button to choose as default.
        if ( initValue != null  ) {
            // Options are compared by toString and the first match wins. With options
            // {"Save","Discard","Cancel"} and initValue "Discard", defaultButton becomes 1,
            // meaning button 2; no match or null options leave it at 0.
            if ( options != null ) {
                int i = 0;
                for ( i=0; i < options.length; i++ ) {
                    if ( options[i].toString().equals(initValue.toString()) ) {
                        defaultButton = i;
                        break;
                    }
                }
            }
        }



        optionPaneIconLabel.setVisible(true);
        try {
            // An explicit icon overrides messageType; otherwise unknown message types get the
            // information icon.
            if ( icon != null ) {
                optionPaneIconLabel.setIcon(icon);
            } else {
                switch ( messageType ) {
                case ERROR_MESSAGE :
                    optionPaneIconLabel.setIcon(UIManager.getIcon("OptionPane.errorIcon"));
                    break;
                case WARNING_MESSAGE :
                    optionPaneIconLabel.setIcon(UIManager.getIcon("OptionPane.warningIcon"));
                    break;
                case INFORMATION_MESSAGE :
                default :
                    optionPaneIconLabel.setIcon(UIManager.getIcon("OptionPane.informationIcon"));
                    break;
                }
            }
        } catch ( NullPointerException npe ) {
            optionPaneIconLabel.setVisible(false);
        }

        // Each listener passes its 1-based position to toEventResult, so the result reflects the
        // button's position, not its label text.
        optionPaneButton1.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                dialog.result = toEventResult(1, capturedOptionType, event);
                dialog.thisWindowClosing(null);
            }
        });

        optionPaneButton2.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                dialog.result = toEventResult(2, capturedOptionType, event);
                dialog.thisWindowClosing(null);
            }
        });

        optionPaneButton3.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                dialog.result = toEventResult(3, capturedOptionType, event);
                dialog.thisWindowClosing(null);
            }
        });

        // Here the checkbox sits in row 1, centered across all columns, unlike in the message
        // dialog.
        dialog.dontShowCheckBox.setVisible(true);

        dialog.getContentPane().add(optionPaneIconLabel, makeGridBagConstraints(0,0,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,0,0,margin),0,0));
        dialog.getContentPane().add(optionPaneMessageLabel, makeGridBagConstraints(1,0,GridBagConstraints.REMAINDER,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,margin,0,0),0,0));
        dialog.getContentPane().add(dialog.dontShowCheckBox, makeGridBagConstraints(0,1,GridBagConstraints.REMAINDER,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
        // The JPanel keeps its default FlowLayout, so the buttons sit in a row in the order they
        // are added, and the constraints passed to add do not position them.
        JPanel buttonPanel = new JPanel();
        switch ( optionType ) {
        case DEFAULT_OPTION :
            buttonPanel.add(optionPaneButton1, makeGridBagConstraints(0,0,GridBagConstraints.REMAINDER,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
            break;
        case YES_NO_OPTION :
        case OK_CANCEL_OPTION :
            buttonPanel.add(optionPaneButton1, makeGridBagConstraints(0,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
            buttonPanel.add(optionPaneButton2, makeGridBagConstraints(1,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
            break;
        case YES_NO_CANCEL_OPTION :
            buttonPanel.add(optionPaneButton1, makeGridBagConstraints(0,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
            buttonPanel.add(optionPaneButton2, makeGridBagConstraints(1,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
            buttonPanel.add(optionPaneButton3, makeGridBagConstraints(2,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
            break;
        default :
            break;
        }
        dialog.getContentPane().add(buttonPanel, makeGridBagConstraints(0,2,GridBagConstraints.REMAINDER,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));

        // defaultButton 1 or 2 selects button 2 or 3 only while that button is visible, so an
        // index past the shown buttons falls back to button 1. For example, YES_NO_OPTION with
        // defaultButton 2 uses button 1.
        if ( defaultButton == 1 && optionPaneButton2.isVisible() ) {
            dialog.getRootPane().setDefaultButton(optionPaneButton2);
        } else if ( defaultButton == 2 && optionPaneButton3.isVisible() ) {
            dialog.getRootPane().setDefaultButton(optionPaneButton3);
        } else {
            dialog.getRootPane().setDefaultButton(optionPaneButton1);
        }
        // The close box sets JOptionPane.CLOSED_OPTION (-1) without calling thisWindowClosing, so
        // the checkbox is not saved on that path.
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                dialog.result = JOptionPane.CLOSED_OPTION;
            }
        });
        // Blocks until the modal dialog closes, unless the suppress flag skips it entirely.
        dialog.showWindow(true);

        // If there's no valid result yet, use standard default
        if ( dialog.result == -2 ) {
            // result is still -2 when no button or close event ran, such as when the dialog was
            // suppressed. Each valid type then yields 0, the code of the first button.
            switch ( optionType ) {
            case DEFAULT_OPTION :
                dialog.result = 0;
                break;
            case YES_NO_OPTION :
                dialog.result = 0;
                break;
            case YES_NO_CANCEL_OPTION :
                dialog.result = 0;
                break;
            case OK_CANCEL_OPTION :
                dialog.result = 0;
                break;
            }
        }

        return dialog.result;
    }

    /**
     * Maps a 1-based button position to JOptionPane codes. YES_NO gives 0 for button 1 and 1
     * otherwise; YES_NO_CANCEL gives 0, 1 and 2 for buttons 1, 2 and 3; OK_CANCEL gives 0 for
     * button 1 and 2 otherwise. DEFAULT_OPTION always gives 0 and any other type gives -1. For
     * example, the third button of YES_NO_CANCEL_OPTION returns 2.
     */
    private static int toResult(int chosenButton, int optionType) {
        switch (optionType) {
        case ODialog.DEFAULT_OPTION:
            // just clicked ok, cancel or something else
            return 0;
        case ODialog.YES_NO_OPTION:
            // just clicked yes or no
            if (chosenButton == 1) {
                return 0;
            } else {
                return 1;
            }
        case ODialog.YES_NO_CANCEL_OPTION:
            // just clicked yes, no or cancel
            if (chosenButton == 1) {
                return 0;
            } else if (chosenButton == 2) {
                return 1;
            } else {
                return 2;
            }
        case ODialog.OK_CANCEL_OPTION:
            // just clicked ok or something else
            if (chosenButton == 1) {
                return 0;
            } else {
                return 2;
            }
        default:
            return -1;
        }
    }

    /**
     * Returns the code from execSuperConfirmDialog; the labels are fixed, with no custom options
     * or icon.
     */
    public static int showSuperConfirmDialog(MilebexFrame parentFrame, JDialog parentDialog, String message, String title, int propertyID, int optionType, int messageType ) {
         final ODialog dialog = new ODialog(parentFrame, parentDialog, title, propertyID, true);
         return execSuperConfirmDialog(dialog, message, optionType, messageType );
    }

    public static int showSuperConfirmDialog(MilebexFrame parentFrame, String message, String title, int propertyID, int optionType, int messageType ) {
         final ODialog dialog = new ODialog(parentFrame, title, propertyID, true);
         return execSuperConfirmDialog(dialog, message, optionType, messageType );
    }

    /**
     * Works like execSuperOptionDialog but with fixed labels, no initial value and button 1 always
     * the default; the returned code comes from toResult or from the close box.
     */
    protected static int execSuperConfirmDialog(final ODialog dialog, String message, final int optionType, int messageType ) {
        final int capturedOptionType = optionType;
        JLabel optionPaneMessageLabel = new JLabel();
        JLabel optionPaneIconLabel = new JLabel();
        JButton optionPaneButton1 = new JButton();
        JButton optionPaneButton2 = new JButton();
        JButton optionPaneButton3 = new JButton();

        optionPaneMessageLabel.setVisible(true);
        optionPaneMessageLabel.setText(message);


        // DEFAULT_OPTION has no case here, so it reaches the default branch and throws along with
        // any other unknown type.
        switch ( optionType ) {
        case YES_NO_OPTION :
            optionPaneButton1.setText("Yes");
            optionPaneButton2.setText("No");

            optionPaneButton3.setVisible(false);
            break;
        case YES_NO_CANCEL_OPTION :
            optionPaneButton1.setText("Yes");
            optionPaneButton2.setText("No");
            optionPaneButton3.setText("Cancel");

            break;
        case OK_CANCEL_OPTION :
            optionPaneButton1.setText("OK");
            optionPaneButton2.setText("Cancel");

            optionPaneButton3.setVisible(false);
            break;
        default :
            throw new RuntimeException("ODialog: option type must be one of JOptionPane.DEFAULT_OPTION, JOptionPane.YES_NO_OPTION, JOptionPane.YES_NO_CANCEL_OPTION or JOptionPane.OK_CANCEL_OPTION");
        }

        optionPaneIconLabel.setVisible(true);
        try {
            // Unknown message types fall through to the information icon.
            switch ( messageType ) {
            case ERROR_MESSAGE :
                optionPaneIconLabel.setIcon(UIManager.getIcon("OptionPane.errorIcon"));
                break;
            case WARNING_MESSAGE :
                optionPaneIconLabel.setIcon(UIManager.getIcon("OptionPane.warningIcon"));
                break;
            case INFORMATION_MESSAGE :
            default :
                optionPaneIconLabel.setIcon(UIManager.getIcon("OptionPane.informationIcon"));
                break;
            }
        } catch ( NullPointerException npe ) {
            optionPaneIconLabel.setVisible(false);
        }

        optionPaneButton1.addActionListener(new java.awt.event.ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                dialog.result = toEventResult(1, capturedOptionType, event);
                dialog.thisWindowClosing(null);
            }
        });

        optionPaneButton2.addActionListener(new java.awt.event.ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                dialog.result = toEventResult(2, capturedOptionType, event);
                dialog.thisWindowClosing(null);
            }
        });


        optionPaneButton3.addActionListener(new java.awt.event.ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                dialog.result = toEventResult(3, capturedOptionType, event);
                dialog.thisWindowClosing(null);
            }
        });

        dialog.dontShowCheckBox.setVisible(true);

        dialog.getContentPane().add(optionPaneIconLabel, makeGridBagConstraints(0,0,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,0,0,margin),0,0));
        dialog.getContentPane().add(optionPaneMessageLabel, makeGridBagConstraints(1,0,GridBagConstraints.REMAINDER,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,margin,0,0),0,0));
        dialog.getContentPane().add(dialog.dontShowCheckBox, makeGridBagConstraints(0,1,GridBagConstraints.REMAINDER,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
        JPanel buttonPanel = new JPanel();
        switch ( optionType ) {
        case YES_NO_OPTION :
        case OK_CANCEL_OPTION :
            buttonPanel.add(optionPaneButton1, makeGridBagConstraints(0,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
            buttonPanel.add(optionPaneButton2, makeGridBagConstraints(1,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
            break;
        case YES_NO_CANCEL_OPTION :
            buttonPanel.add(optionPaneButton1, makeGridBagConstraints(0,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
            buttonPanel.add(optionPaneButton2, makeGridBagConstraints(1,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
            buttonPanel.add(optionPaneButton3, makeGridBagConstraints(2,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
            break;
        default :
            break;
        }
        dialog.getContentPane().add(buttonPanel, makeGridBagConstraints(0,2,GridBagConstraints.REMAINDER,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));


        // The first button is the default whatever the option type, so Enter answers Yes or OK.
        dialog.getRootPane().setDefaultButton(optionPaneButton1);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                dialog.result = JOptionPane.CLOSED_OPTION;
            }
        });
        dialog.showWindow(true);

        // If there's no valid result yet, use standard default
        if ( dialog.result == -2 ) {
            // Reached with -2 when the dialog was suppressed by its stored flag; each accepted
            // type then returns 0, the code for Yes or OK.
            switch ( optionType ) {
            case YES_NO_OPTION :
                dialog.result = 0;
                break;
            case YES_NO_CANCEL_OPTION :
                dialog.result = 0;
                break;
            case OK_CANCEL_OPTION :
                dialog.result = 0;
                break;
            }
        }

        return dialog.result;
    }

    // Super Dialog Helper Methods
    //*****************************************************************************
    // Maps a clicked button to its result; used by the button listeners
    static int toEventResult(int chosenButton, int optionType, ActionEvent event) {
        // event is not read, so the code depends only on the button position and the option type.
        return toResult(chosenButton, optionType);
    }

}
