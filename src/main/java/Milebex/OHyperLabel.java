/*
 * Shows text as an underlined link, blue by default, that takes the hover color while the mouse is
 * over it and, on click, hands its url to the frame's launchBrowser. The mouse listener swaps
 * currentColor and repaints. paint applies currentColor as the foreground and draws the underline,
 * so color changes appear only through that repaint.
 */
package Milebex;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Line2D;

import javax.swing.JLabel;

//*****************************************************************************
// O Hyper Label Class
//*****************************************************************************
public class OHyperLabel extends javax.swing.JLabel {
    final Color blueColor = Color.BLUE;
    final Color redColor = Color.RED;    
    Color textColor;
    Color hoverTextColor;    
    /**
     * Color that paint uses; the listener sets it on mouse enter and exit, so new values from
     * setTextColor or setHoverTextColor show only after the next enter or exit.
     */
    Color currentColor;
    
	String url;  
    // Reference to the application frame in order to launch URLs through it
    MilebexFrame frame; 

	/**
	 * Registered by the constructor; only click, enter and exit do anything. A click needs a
	 * non-null frame, since launchBrowser is called on it directly.
	 */
	MouseListener mouseListener = new MouseListener() { 
		public final void mouseClicked(MouseEvent e) { 
            System.out.println("Clicky");   		
            frame.launchBrowser(url);
		}
		public final void mousePressed(MouseEvent e) { 
		}
		public final void mouseReleased(MouseEvent e) { 
		}
		public final void mouseEntered(MouseEvent e) { 
		    currentColor = hoverTextColor;
		    repaint();
		}
		public final void mouseExited(MouseEvent e) { 
		    currentColor = textColor;
		    repaint();    
		}
	};

    public OHyperLabel(MilebexFrame parentFrame, String text, String url) {
        super(text);
        this.url = url;
        this.frame = parentFrame; 
        
        textColor = blueColor;
        hoverTextColor = redColor;
        
        currentColor = textColor;  
        
        addMouseListener(mouseListener);
        setCursor(new Cursor(Cursor.HAND_CURSOR));
        setForeground(currentColor);
    }

    public void paint(Graphics g) {
        super.paint(g);
        
        Graphics2D g2d = (Graphics2D)g;
        
        g2d.setColor(currentColor);
        setForeground(currentColor);        
        // The underline spans the preferred width on the bottom pixel row, for example y=15 in a
        // label 16 pixels high.
        g2d.draw(new Line2D.Float(0, getHeight()-1, getPreferredSize().width, getHeight()-1));
    }
    
    public void setURL(String url) { this.url = url; }                
    public String getURL() { return this.url; }
    
    public Color getTextColor() { return this.textColor; }
    public void setTextColor(Color textColor) { this.textColor = textColor; }
    
    public Color getHoverTextColor() { return this.hoverTextColor; }
    public void setHoverTextColor(Color hoverTextColor) { this.hoverTextColor = hoverTextColor; }
}
