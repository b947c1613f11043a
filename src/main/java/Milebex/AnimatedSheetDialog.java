package Milebex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.LineBorder;

/**
 * <code>AnimatedSheetDialog</code> shows a dialog as a slide-out mini-window over the frame, in the style of a
 * sheeted window.
 *
 */
public class AnimatedSheetDialog extends ODialog implements ActionListener {

    /**
     * <code>contentComponent</code> refers to the dialog object that has been converted into a sheet.
     */
    JComponent contentComponent;

    /**
     * <code>sheetDialog</code> refers to the dialog whose content pane is shown as the sheet.
     */
    JDialog sheetDialog;
    
    /**
     * <code>glassPane</code> refers to the glass pane of this dialog.
     */
    JPanel glassPane;

    /**
     * <code>AnimatingSheet</code> paints a snapshot of the sheet's content, cut to the current animated height, so
     * that the animation stays smooth.
     */
    class AnimatingSheet extends JPanel {

        /**
         * The width is taken from the component in setComponent(). The height changes on every
         * animation tick.
         */
        Dimension fakeSize = new Dimension(0, 1);
        JComponent fakeComponent;
        BufferedImage fakeImage;

        {
            setOpaque(false);
        }

        public final void setComponent(final JComponent c) {
            fakeComponent = c;
            fakeSize.width = c.getWidth();

            captureImage(c);
        }

        public final void setFakeHeight(final int h) {
            fakeSize.height = h;
            setSize(fakeSize);
        }

        private void captureImage(final JComponent c) {
            fakeImage = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                    .getDefaultConfiguration().createCompatibleImage(c.getWidth(), c.getHeight());
            c.paint((Graphics2D) fakeImage.getGraphics());
        }

        @Override
        public final Dimension getPreferredSize() {
            return fakeSize;
        }

        @Override
        public final Dimension getMinimumSize() {
            return fakeSize;
        }

        @Override
        public final Dimension getMaximumSize() {
            return fakeSize;
        }

        @Override
        public void paint(final Graphics g) {
            // The slice is cut from the bottom of the snapshot and drawn at the top, so the sheet
            // seems to slide down out of the frame's top edge. With a 200-pixel snapshot and a
            // fake height of 50, rows 150 to 199 are drawn at y 0.
            g.drawImage(fakeImage.getSubimage(0, fakeImage.getHeight() - fakeSize.height, fakeComponent.getWidth(),
                    fakeSize.height), 0, 0, this);
            // The outline is drawn one pixel inside the size so that it stays within the
            // component's bounds.
            g.drawRect(0, 0, fakeComponent.getWidth() - 1, fakeSize.height - 1);
        }
    }
    
    /**
     * <code>animatingSheet</code> is drawn while the animation runs.
     */
    AnimatingSheet animatingSheet;

    /**
     * <code>animating</code> is <code>true</code> if the window animation of the sheet is underway.
     */
    boolean animating;
    
    /**
     * <code>blocked</code> is set to <code>false</code> when the dialog sheet is completed; used to hold execution
     * until the sheet determines its result.
     */
    public volatile boolean blocked = false;

    /**
     * <code>sheetDirection</code> identifies whether the sheet is hiding or showing.
     */
    int sheetDirection;

    /**
     * <code>dialogResult</code> contains the result of the sheet, or <code>-1</code> if there is no such result.
     */
    private volatile int dialogResult = -1;

    /**
     * <code>animationTimer</code> drives the animation, telling it what to do.
     */
    Timer animationTimer;
    
    /**
     * <code>animationStartTime</code> is the moment the animation was started.
     */
    long animationStartTime;
    
    /**
     * <code>pendingMessage</code> is set before the sheet is shown; it contains the message to be displayed therein.
     */
    String pendingMessage = null;

    /**
     * <code>pendingIcon</code> is set before the sheet is shown; it contains the icon to be displayed therein.
     */
    Icon pendingIcon = null;
    
    /**
     * <code>INCOMING</code> refers to a sheet showing animation.
     */
    public final static int INCOMING = 1;
    
    /**
     * <code>OUTGOING</code> refers to a sheet hiding animation.
     */
    public final static int OUTGOING = -1;

    /**
     * <code>ANIMATION_DURATION</code> is the amount of time the animation should take.
     */
    public final static float ANIMATION_DURATION = 300f;

    /**
     * <code>ANIMATION_SLEEP</code> is the amount of time between redrawing operations.
     */
    public final static int ANIMATION_SLEEP = 20;

    /**
     * <code>AnimatedSheetDialog()</code> constructs a dialog sheet.
     */
    public AnimatedSheetDialog(final MilebexFrame parent, final String title) {
        super(parent, title, true);
    }

    /**
     * <code>showDialogAsSheet()</code> shows a permanent sheet; it can be hidden again by calling
     * <code>hideSheet()</code>.
     */
    public JComponent showDialogAsSheet(final JDialog dialog) {
        blocked = true;

        glassPane = (JPanel) getGlassPane();
        glassPane.setLayout(new GridBagLayout());

        animatingSheet = new AnimatingSheet();
        animatingSheet.setBorder(new LineBorder(Color.BLACK, 1));

        sheetDialog = dialog;
        contentComponent = (JComponent) dialog.getContentPane();

        contentComponent.setBorder(new LineBorder(Color.BLACK, 1));
        
        // Anything left from an earlier sheet is removed before the new animation starts.
        glassPane.removeAll();

        // start the incoming animation
        sheetDirection = INCOMING;
        startAnimation();

        return contentComponent;
    }
    
    /**
     * <code>showOKSheet()</code> shows a "pure" sheet, an informational one, with the "OK" button.
     */
    public void showOKSheet(final String message, final Icon icon) {
        JOptionPane p = null;
        if (icon != null) {
            p = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, icon);
        } else {
            p = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
        }
        p.addPropertyChangeListener(new PropertyChangeListener() {
            public final void propertyChange(final PropertyChangeEvent pce) {
                // The option pane fires "value" when a button is chosen, and that closes the
                // sheet.
                if (pce.getPropertyName().equals("value")) {
                    AnimatedSheetDialog.this.hideSheet();
                }
            }
        });
        showDialogAsSheet(p.createDialog(this, "not used"));
    }

    /**
     * <code>showYesNoSheet()</code> shows the dialog as a sheet and waits for it to get its results (i.e. hide itself).
     */
    public int showYesNoSheet(final String message, final Icon icon) {
        pendingMessage = message;
        pendingIcon = icon;
        Thread t = null;
        // The sheet is built on the event thread while the calling thread waits in the loop
        // below.
        t = new Thread(new Runnable() {
            public void run() {
                showYesNoSheetDialog(pendingMessage, pendingIcon);
            }
        });
        SwingUtilities.invokeLater(t);
        blocked = true;
        // The caller polls every 200 ms until hideSheet() clears blocked. Interruptions are
        // ignored, so only hideSheet() ends the wait.
        while (blocked) {
            try {
                Thread.sleep(200);
            } catch (final InterruptedException ie) {
            }
        }
        return getDialogResult();
    }

    private void showYesNoSheetDialog(final String message, final Icon icon) {
        JOptionPane p = null;
        if (icon != null) {
            p = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_OPTION, icon);
        } else {
            p = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_OPTION);
        }
        p.addPropertyChangeListener(new PropertyChangeListener() {
            public final void propertyChange(final PropertyChangeEvent pce) {
                if (pce.getPropertyName().equals("value")) {
                    // The YES_NO option pane reports its choice as an Integer. It is stored before
                    // hideSheet() clears blocked, so the waiting showYesNoSheet() reads it.
                    dialogResult = ((Integer) pce.getNewValue()).intValue();
                    AnimatedSheetDialog.this.hideSheet();
                }
            }
        });
        parentFrame.getOnsetSystem().writeLoggingMessage("Showing sheet dialog...");
        showDialogAsSheet(p.createDialog(this, "not used"));
    }

    /**
     * <code>getDialogResult()</code> returns the result of the sheet dialog to the caller.
     */
    public int getDialogResult() {
        final int result = dialogResult;
        // Reading the result resets it to -1, so each result can be read only once.
        dialogResult = -1;
        return result;
    }

    /**
     * <code>hideSheet()</code> hides a sheet previously shown.
     */
    public void hideSheet() {
        parentFrame.getOnsetSystem().writeLoggingMessage("Hiding sheet...");
        sheetDirection = OUTGOING;
        // The glass pane is hidden only briefly. startAnimation() refills it with the animating
        // snapshot and shows it again.
        glassPane.setVisible(false);
        startAnimation();
        if (sheetDialog != null) {
            sheetDialog.dispose();
            sheetDialog = null;
        }
        // Clearing blocked releases the polling loop in showYesNoSheet(). This happens while the
        // hide animation is still running.
        blocked = false;
    }

    /**
     * <code>startAnimation()</code> starts the animation to show the dialog sheet.
     */
    private void startAnimation() {
        parentFrame.getOnsetSystem().writeLoggingMessage("Starting animation...");
        glassPane.repaint();
        // A new snapshot of the content component is taken at its current size each time an
        // animation starts, for hiding as well as showing.
        animatingSheet.setComponent(contentComponent);
        glassPane.removeAll();

        GridBagConstraints c;
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTH;
        glassPane.add(animatingSheet, c);
        c.gridy = 1;
        // The glue in row 1 takes all spare vertical space, which pins the sheet to the top of the
        // glass pane instead of centring it.
        c.weighty = Integer.MAX_VALUE;
        glassPane.add(Box.createGlue(), c);

        glassPane.setVisible(true);

        animationStartTime = System.currentTimeMillis();
        // A single timer is created lazily and reused for every later show and hide.
        if (animationTimer == null) {
            animationTimer = new Timer(ANIMATION_SLEEP, this);
        }
        animating = true;

        parentFrame.getOnsetSystem().writeLoggingMessage("Starting animation thread...");
        animationTimer.start();
    }

    private void stopAnimation() {
        parentFrame.getOnsetSystem().writeLoggingMessage("Stopping animation thread...");
        animationTimer.stop();

        animating = false;
    }

    /**
     * <code>actionPerformed()</code> is called to simulate paint operations from the animation timer.
     */
    public void actionPerformed(final ActionEvent event) {
        // Ticks that arrive after stopAnimation() are dropped.
        if (!animating) {
            return;
        }

        // Elapsed time is turned into a fraction of ANIMATION_DURATION and capped at 1. For
        // example, 150 ms gives 0.5, so a 200-pixel sheet is 100 pixels tall whether it is coming
        // in or going out.
        final float framePercent = Math.min(1, (System.currentTimeMillis() - animationStartTime) / ANIMATION_DURATION);
        int fakeHeight = 0;

        if (sheetDirection == INCOMING) {
            fakeHeight = (int) (contentComponent.getHeight() * framePercent);
        } else {
            fakeHeight = (int) (contentComponent.getHeight() * (1 - framePercent));
        }

        animatingSheet.setFakeHeight(fakeHeight);
        animatingSheet.repaint();

        if (framePercent >= 1) {
            stopAnimation();
            // When showing ends, the snapshot is swapped for the live content. When hiding ends,
            // the glass pane is emptied and hidden.
            if (sheetDirection == INCOMING) {
                finishShowing();
            } else {
                glassPane.removeAll();
                glassPane.setVisible(false);
            }
        }
    }

    /**
     * <code>finishShowing()</code> shows the actual dialog, and displays it on screen.
     */
    private void finishShowing() {
        parentFrame.getOnsetSystem().writeLoggingMessage("Finishing showing sheet...");
        glassPane.removeAll();

        GridBagConstraints c;
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTH;
        // The dialog's content pane itself is placed on this window's glass pane. Only the content
        // pane is used, so the created dialog's title never appears.
        glassPane.add(contentComponent, c);
        c.gridy = 1;
        c.weighty = Integer.MAX_VALUE;
        glassPane.add(Box.createGlue(), c);

        glassPane.revalidate();
        glassPane.repaint();
        repaint();
    }
}
