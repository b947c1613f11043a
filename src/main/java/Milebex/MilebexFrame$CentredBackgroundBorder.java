/*
 * Draws one image centred in a component's bounds as a zero-inset border, so it works as a
 * background picture behind the component's contents.
 */
package Milebex;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.swing.border.Border;

public class MilebexFrame$CentredBackgroundBorder
   implements Border {

  public MilebexFrame$CentredBackgroundBorder(MilebexFrame appleseedframe, BufferedImage bufferedimage) {
	  image = bufferedimage;
  }

  public void paintBorder(Component component, Graphics g, int x, int y, int width, int height) {
	  // Half the spare space goes on each side: width 200 and image width 50 give newX = x + 75; a
	  // larger image gives a negative offset and overflows both edges equally.
	  int newX = x + (width - image.getWidth()) / 2;
	  int newY = y + (height - image.getHeight()) / 2;
	  g.drawImage(image, newX, newY, null);
  }

  public Insets getBorderInsets(Component component) {
	  return new Insets(0, 0, 0, 0);
  }

  public boolean isBorderOpaque() {
	  return true;
  }

  private final BufferedImage image;
 
}
