package Milebex;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;

/**
 * Undecorated window that shows the splash image while the launcher loads and starts the main
 * class. A click on it closes it early.
 */
public class SplashWindow extends Window
{
    /**
     * The one splash window on screen, or null.
     */
    private static SplashWindow m_Instance;

    private Image m_SplashImage;

    /**
     * Set once paint has run, so splash can wait until the image is on screen.
     */
    private boolean m_bPaintCalled = false;

    private SplashWindow(Frame parent, Image splashImage)
    {
        super(parent);
        m_SplashImage = splashImage;

        // Load the image before sizing the window
        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(splashImage, 0);
        try
        {
            tracker.waitForID(0);
        }
        catch(InterruptedException ie){}

        int imgWidth = splashImage.getWidth(this);
        int imgHeight = splashImage.getHeight(this);
        setSize(imgWidth, imgHeight);
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((screenDim.width - imgWidth) / 2, (screenDim.height - imgHeight) / 2);

        // A click hides the splash before the main window is up
        addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent evt)
            {
                disposeSplash();
            }
        });
    }

    /**
     * Draws the image directly; no background is cleared first.
     */
    public void update(Graphics g)
    {
        paint(g);
    }

    public void paint(Graphics g)
    {
        g.drawImage(m_SplashImage, 0, 0, this);

        // Let a waiting splash() go on
        if(!m_bPaintCalled)
        {
            m_bPaintCalled = true;
            synchronized(this)
            {
                notifyAll();
            }
        }
    }

    /**
     * Shows the splash window. A null image takes the splash image that fits the screen width.
     * With bWaitForPaint the call returns only after the image has been painted once.
     */
    public static void splash(Image splashImage, boolean bWaitForPaint)
    {
        if(m_Instance != null)
            return;

        if(splashImage == null)
        {
            // Same choice of image as the About box
            if(Toolkit.getDefaultToolkit().getScreenSize().width > 1050)
                splashImage = Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/Splashscreen/HOBOware About Box 900.png"));
            else
                splashImage = Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/Splashscreen/HOBOware About Box 600.png"));
        }

        Frame f = new Frame();
        m_Instance = new SplashWindow(f, splashImage);
        m_Instance.setVisible(true);

        // Waiting on the event dispatch thread would block the paint it waits for
        if(bWaitForPaint && !EventQueue.isDispatchThread())
        {
            synchronized(m_Instance)
            {
                while(!m_Instance.m_bPaintCalled)
                {
                    try
                    {
                        m_Instance.wait();
                    }
                    catch(InterruptedException e){}
                }
            }
        }
    }

    /**
     * Closes the splash window and its hidden owner frame, if one is showing.
     */
    public static void disposeSplash()
    {
        if(m_Instance != null)
        {
            m_Instance.getOwner().dispose();
            m_Instance = null;
        }
    }

    /**
     * Loads the class by name and calls its static main method with args. A failure ends the
     * start with an InternalError that carries the cause.
     */
    public static void invokeMain(String className, String[] args)
    {
        try
        {
            Method mainMethod = Class.forName(className).getMethod("main", new Class[] {String[].class});
            mainMethod.invoke(null, new Object[] {args});
        }
        catch(Exception e)
        {
            InternalError error = new InternalError("Failed to invoke main method");
            error.initCause(e);
            throw error;
        }
    }
}
