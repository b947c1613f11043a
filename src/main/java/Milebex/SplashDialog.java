/*
 * Shows a borderless splash window with an image chosen by screen width and version text drawn
 * over it, centers it on screen, and keeps the parent frame blocked while it is visible. The
 * constructor builds and shows everything; close, run on a click on the image or when the window
 * closes, unblocks the frame and disposes the window. Pressing and dragging on the image moves the
 * window, using the offsets recorded at the press.
 */
package Milebex;

import RalreVan.OnsetSystem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

public class SplashDialog extends JWindow
{
  /**
   * May be null; setAllBlocked is called only when it is not.
   */
  MilebexFrame frame = null;

  JLabel iconLabel = new JLabel();

  /**
   * Mouse position inside the image label at the last press, read by the drag handler.
   */
  private int dragOffsetX = 0;
  private int dragOffsetY = 0;

  public ImageIcon m_splashIcon = null;

 public SplashDialog(MilebexFrame frm)
 {
   super(frm);
   frame = frm;
   Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
   System.out.println("Setting splash icon based on screen width of: " + screenSize.width);
   // Screens wider than 1050 pixels get the 900 image and others the 600 image, so a
   // 1024-pixel-wide screen takes the 600 one.
   if(screenSize.width > 1050)
     m_splashIcon = new ImageIcon(ClassLoader.getSystemResource("Milebex/Images/Splashscreen/HOBOware About Box 900.png"));
   else
     m_splashIcon = new ImageIcon(ClassLoader.getSystemResource("Milebex/Images/Splashscreen/HOBOware About Box 600.png"));

   iconLabel.setIcon(m_splashIcon);

   final String strVERSION = "  Version "+ Milebex.getApplicationVersion();

   String strTemp = strVERSION;
   // Platform 1 appends the Mac build descriptor and any other value the PC one; the build number
   // is added only when isRC() returns false.
   if(OnsetSystem.getPlatform() == 1)
     strTemp += Milebex.getMacBuildDescriptor();
   else
     strTemp += Milebex.getPCBuildDescriptor();
   if (!HOBOware.isRC())
     strTemp += Milebex.getBuildNumber();

   JLabel versionLabel = new JLabel(strTemp)
     {
       public void paint(Graphics g)
       {
         System.out.println("Turning on ANTIALIASING");
         Graphics2D g2D = (Graphics2D)g;
         g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                              RenderingHints.VALUE_ANTIALIAS_ON);
         super.paint(g);
       }
     };
   Font fVersion = new Font("Impact", Font.PLAIN, 16);
   versionLabel.setFont(fVersion);
   versionLabel.setForeground(Color.white);

   // A second label with the same text in black acts as a drop shadow under the white text.
   JLabel shadowLabel = new JLabel(versionLabel.getText())
    {
      public void paint(Graphics g)
      {
        System.out.println("Turning on TEXT_ANTIALIASING");
        Graphics2D g2D = (Graphics2D)g;
        g2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                             RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        super.paint(g);
      }
    };
    shadowLabel.setFont(fVersion);
    shadowLabel.setForeground(Color.black);

   getContentPane().setLayout(new GridBagLayout());

   System.out.println("Adding components to SplashDialog...");
   // All three components share cell 0,0 and overlap; Swing paints a container's first-added child
   // on top, so the white text sits over the shadow and both over the image. The shadow's insets
   // are 2 larger on top and 2 larger on the right, so with the NORTHEAST anchor it lands 2 pixels
   // lower and 2 pixels further left.
   getContentPane().add(versionLabel, ODialog.makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                              GridBagConstraints.NORTHEAST,
                                              GridBagConstraints.NONE,
                                              new Insets(15, 10, 10, 15),0,0));
   getContentPane().add(shadowLabel, ODialog.makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                              GridBagConstraints.NORTHEAST,
                                              GridBagConstraints.NONE,
                                              new Insets(17, 10, 10, 13),0,0));
   getContentPane().add(iconLabel, ODialog.makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                              GridBagConstraints.CENTER,
                                              GridBagConstraints.NONE,
                                              new Insets(0, 0, 0, 0),0,0));
   System.out.println("Packing SplashDialog...");
   pack();

   System.out.println("Centering SplashDialog...");
   Dimension dScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
   // Centering uses the image label's preferred size: a 600-pixel-wide image on a 1920-pixel-wide
   // screen gets x = 960 - 300 = 660.
   Dimension frameSize = iconLabel.getPreferredSize();
   setLocation(dScreenSize.width / 2 - frameSize.width / 2,
               dScreenSize.height / 2 - frameSize.height / 2);
   // The frame is blocked before the window is shown; close lifts the block.
   if(frame != null)
     frame.setAllBlocked(true);
   System.out.println("Setting SplashDialog visible");
   setVisible(true);
   System.out.println("Set SplashDialog visible");

   // Close the splash when the window is closed.
   addWindowListener(new WindowAdapter()
                     {
                       public final void windowClosing(WindowEvent e)
                       {
                         close();
                       }
                     });

   // Close on click; record drag offsets when the mouse is pressed.
   iconLabel.addMouseListener(new MouseAdapter()
                          {
                            public final void mouseClicked(MouseEvent e)
                            {
                              close();
                            }
                            public final void mousePressed(MouseEvent e)
                            {
                              // Stored in label coordinates; since the label moves with the
                              // window, each drag event's offset from this point is how far the
                              // window must move.
                              dragOffsetX = e.getX();
                              dragOffsetY = e.getY();
                            }
                          });

  // Move the window when the mouse is dragged.
  iconLabel.addMouseMotionListener(new MouseMotionAdapter()
                               {
                                 public final void mouseDragged(MouseEvent e)
                                 {
                                   // Set the window to its current XY coordinate + the mouse motion
                                   // delta to maintain the distance from the mouse press point.
                                   setLocation(getLocation().x + (e.getX() - dragOffsetX),
                                               getLocation().y + (e.getY() - dragOffsetY));
                                 }
                               });

 }

 /**
  * Runs on a click on the image or on windowClosing; it unblocks the frame before hiding and
  * disposing the window.
  */
 final void close()
 {
   if(frame != null)
     frame.setAllBlocked(false);
   setVisible(false);
   dispose();
 }
}
