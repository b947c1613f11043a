/*
 * Draws analog clock hands over a label's icon: paint turns the second, minute and hour of a
 * Calendar into angles and draws lines from the icon's center, black for hour and minute and
 * colored for seconds. The center and hand lengths start out sized for a 32-pixel icon and are
 * recomputed by setIcon. setTime pins a fixed time; until it is called, each repaint reads the
 * current time.
 */
package Milebex;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.util.Calendar;

import javax.swing.Icon;
import javax.swing.JLabel;

class ClockIcon extends JLabel
  {
  /**
   * Hand geometry is in pixels; the defaults fit a 32x32 icon: center 16, hands 12, 10 and 8.
   */
  double centerX;
  double centerY;
  int secondHandLength;
  int minuteHandLength;
  int hourHandLength;
  boolean showSecondHand = true;

  Calendar time;
  /**
   * Once setTime is called this stays true, so paint never goes back to the live clock.
   */
  boolean timeSet = false;

  public Color secondHandColor = new Color(160, 31, 28);

  public ClockIcon()
    {
    centerX = 32.0 / 2.0;
    centerY = 32.0 / 2.0;
    secondHandLength = (int)Math.round(32.0 * 0.375);
    minuteHandLength = (int)Math.round(32.0 * 0.3125);
    hourHandLength = (int)Math.round(32.0 * 0.25);
    }

  public final void setTime(Calendar time)
    {
    timeSet = true;
    this.time = time;
    }

  //
  // Methods from JLabel
  //
  public final void setIcon(Icon icon)
    {
    // A null icon is ignored entirely, which keeps the previous icon and geometry.
    if(icon != null)
      {
      super.setIcon(icon);
      centerX = ((double)(icon.getIconWidth())) / 2.0;
      centerY = ((double)(icon.getIconHeight())) / 2.0;

      // The hands are 75%, 62.5% and 50% of the half-width; a 32-wide icon gives 12, 10 and 8, the
      // same as the constructor.
      secondHandLength = (int)Math.round(centerX * 1.5 / 2);
      minuteHandLength = (int)Math.round(centerX * 1.25 / 2);
      hourHandLength = (int)Math.round(centerX * 1.0 / 2);
      }
    }

  public void paint(Graphics g)
    {
    super.paintComponent(g);
    Graphics2D g2d = (Graphics2D)g;

    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                         RenderingHints.VALUE_ANTIALIAS_ON);

    if(!timeSet)
      {
      time = Calendar.getInstance();
      }

    double x2, y2;
    double angleToUse = 0.0;

    // second
    double percentOfCircle = ((double)time.get(Calendar.SECOND)/(double)60);
    // Subtracting 90 degrees puts zero at twelve o'clock; screen y grows downward, so larger
    // angles turn clockwise, and 15 seconds gives angle 0 with the hand pointing right.
    angleToUse = Math.toRadians(percentOfCircle * (double)360) 
                  - Math.toRadians(90);

    x2 = secondHandLength * Math.cos(angleToUse);
    y2 = secondHandLength * Math.sin(angleToUse);
    Line2D.Double secondhand = new Line2D.Double(centerX, centerY,
                                          centerX + x2, centerY + y2);

    
    // minute
    percentOfCircle = ((double)time.get(Calendar.MINUTE)/(double)60);
    angleToUse = Math.toRadians(percentOfCircle * (double)360) 
                  - Math.toRadians(90);
        
    x2 = minuteHandLength * Math.cos(angleToUse);
    y2 = minuteHandLength * Math.sin(angleToUse);
    Line2D.Double minuteHand = new Line2D.Double(centerX, centerY,
                                          centerX + x2, centerY + y2);

    // hour
    percentOfCircle = ((double)time.get(Calendar.HOUR)/(double)12);
    // Calendar.HOUR runs from 0 to 11, so noon and midnight both point straight up.
    angleToUse = Math.toRadians(percentOfCircle * (double)360) 
                  - Math.toRadians(90);

    // advance the hour hand as the minutes tick by
    angleToUse += Math.toRadians(((double)time.get(Calendar.MINUTE)/(double)60)
                                  * (double)30);

    // At 3:30 the hour term gives 0 radians and the minute term adds 15 degrees, half of the 30
    // degrees between hour marks.
    x2 = hourHandLength * Math.cos(angleToUse);
    y2 = hourHandLength * Math.sin(angleToUse);
    Line2D.Double hourHand = new Line2D.Double(centerX, centerY,
                                          centerX + x2, centerY + y2);
    
    // The hour and minute hands are drawn first, so the second hand lands on top of them.
    g2d.setColor(Color.BLACK);
    g2d.draw(hourHand);
    g2d.draw(minuteHand);

    if(showSecondHand)
      {
      g2d.setColor(secondHandColor);
      g2d.draw(secondhand);
      }
    }
  }
