package Milebex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;

import javax.swing.ImageIcon;

/**
 * An icon that shows a tilt angle as a pointer inside a circle, with the
 * angle in degrees and a label written in the middle.
 **/
class OTiltIcon extends ImageIcon {

    private String label;
    private int size;
    private double angle;
    private double drawSize;
    private double radius;
    private Color foregroundColor;
    private Color backgroundColor;
    private BasicStroke stroke;

    /** Generates a Tilt-Icon set to a size of 0 in Black and White. */
    OTiltIcon() {
        initDefaults();
    }

    /**
     * Generates an icon with the size requested and the other colors specified.
     *
     * @param size
     *            the height and width of the icon in pixels. The icon is
     *            square.
     * @param foregroundColor
     *            the color the pointer is drawn as well as the degree text.
     * @param backgroundColor
     *            the color the foreground pointer is drawn against.
     * @param label
     *            the label to display under the angle display.
     */
    OTiltIcon(int size, Color foregroundColor, Color backgroundColor, String label) {
        initDefaults();
        // initDefaults must run first, because setSize reads the stroke width.
        setSize(size);
        setColors(foregroundColor, backgroundColor);
        this.label = label;
    }

    /** default values for an instantiation. */
    private void initDefaults() {
        label = "";
        size = 0;
        angle = 0;
        foregroundColor = Color.black;
        backgroundColor = Color.white;
        stroke = new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
    }

    private void setColors(Color foregroundColor, Color backgroundColor) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
    }

    /**
     * The size of the Tilt-Icon is the length of the side of the
     * icon-boundary (in pixels); the circle is drawn inside it, less the
     * stroke width.
     */
    private void setSize(int size) {
        this.size = size;
        // With stroke 0.5, size 40 gives drawSize 39 and radius 19.5.
        drawSize = this.size - (2 * stroke.getLineWidth());
        radius = drawSize / 2;

    }

    /**
     * Sets the Tilt-Angle for the icon in degrees.
     */
    public final void setAngle(double angle) {
        // The -90 shift makes input 0 point straight up on screen (sin -90° = -1, and y grows
        // downward). Input 90 points right.
        this.angle = Math.toRadians(angle - 90);
    }

    /**
     * Draws the icon in the given graphics context using the specified
     * coordinate as the top-left corner. It fills an arc, draws a chord
     * across it, and draws an arrow pointing in the direction of the angle.
     *
     * @param comp
     *            the component to which the icon is painted. Here it is not
     *            used.
     * @param g
     *            a Graphics object.
     * @param x1
     *            the top left X-ordinate at which to draw the icon.
     * @param y1
     *            the top left Y-ordinate at which to draw the icon.
     */
    public final void paintIcon(Component comp, Graphics g, int x1, int y1) {
        Graphics2D g2 = (Graphics2D) g;

        // set up the basic graphics rendering
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // the outline circle
        Ellipse2D.Double cc = new Ellipse2D.Double(x1, y1, drawSize, drawSize);

        // draw the basic lines and arcs
        double start = 65.0;
        double extent = 230.0;

        double dimCompIndicator = 130;

        // rotate the arc start by the angle
        start = 360.0 + start - Math.toDegrees(angle);

        Arc2D.Double arc = new Arc2D.Double(x1, y1, drawSize, drawSize, start, extent, Arc2D.CHORD);
        g2.setColor(backgroundColor);
        g2.fill(arc);

        // From here on coordinates are relative to the circle centre; undone at 798.
        g2.translate(x1 + radius, y1 + radius);
        // the chord line across the arc
        double x11, y11, x12, y12;
        // The chord joins the two ends of the open 130° gap, at angle ± 65°.
        x11 = radius * Math.cos(angle + Math.toRadians(dimCompIndicator / 2.0));
        y11 = radius * Math.sin(angle + Math.toRadians(dimCompIndicator / 2.0));
        x12 = radius * Math.cos(angle - Math.toRadians(dimCompIndicator / 2.0));
        y12 = radius * Math.sin(angle - Math.toRadians(dimCompIndicator / 2.0));
        Line2D.Double lcdi = new Line2D.Double(x11, y11, x12, y12);

        // tip of the arrow on the circle
        double x2, y2;
        x2 = radius * Math.cos(angle);
        y2 = radius * Math.sin(angle);
        Line2D.Double li = new Line2D.Double(x2, y2, 0, 0);

        g2.setStroke(stroke);
        g2.setColor(foregroundColor);

        g2.draw(lcdi);

        // arrow width across its base
        float ahl = 9;
        // distance of the arrow base from the center
        double ahs = (radius - 10);
        // The notch is 1.5 px further out than the base corners, giving the arrow a slight dart
        // shape.
        double thrs = ahs + 1.5;  // notch of the arrow base
        GeneralPath angleArrowPath = new GeneralPath();
        GeneralPath filler = new GeneralPath();

        angleArrowPath.moveTo((float) x2, (float) y2);
        filler.moveTo((float) x2, (float) y2);

        // half angle subtended by the arrow base at the center
        double theta = (Math.asin(ahl / (2 * ahs)));
        double wx1, wy1, wx2, wy2, thrx2, thry2;

        wx1 = ahs * Math.cos(angle + theta);
        wy1 = ahs * Math.sin(angle + theta);
        wx2 = ahs * Math.cos(angle - theta);
        wy2 = ahs * Math.sin(angle - theta);
        thrx2 = thrs * Math.cos(angle);
        thry2 = thrs * Math.sin(angle);
        // one filled half and one background half of the arrow
        angleArrowPath.lineTo((float) wx1, (float) wy1);
        angleArrowPath.lineTo((float) thrx2, (float) thry2);

        filler.lineTo((float) wx2, (float) wy2);
        filler.lineTo((float) thrx2, (float) thry2);

        g2.setColor(backgroundColor);
        g2.fill(filler);
        g2.setColor(foregroundColor);
        g2.draw(filler);
        g2.fill(angleArrowPath);
        g2.draw(angleArrowPath);

        // write in the tilt value as a whole number of degrees
        long ia = Math.round(Math.toDegrees(angle) + 90);

        DecimalFormat df = new DecimalFormat("##");
        String deg = df.format(ia) + '\u00b0'; // degreeSymbol;
        Rectangle2D degRect = g2.getFontMetrics().getStringBounds(deg, g2);
        Rectangle2D labelRect = g2.getFontMetrics().getStringBounds(label, g2);
        // center the angle text, with the label below it
        g2.drawString(deg, -(float) degRect.getWidth() / 2, (float) degRect.getHeight() / 4);
        g2.drawString(label, -(float) labelRect.getWidth() / 2, (float) degRect.getHeight() + (float) labelRect.getHeight() / 4);

        // tick marks, drawn without antialiasing
        g2.setColor(foregroundColor.darker());
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        // Ticks are 2 px long, running inward from the rim.
        double x3 = radius - 2.0;
        double sqrt2 = Math.sqrt(2.0) / 2.0;
        g2.draw(new Line2D.Double(0, radius, 0, x3)); 						      // 90 degrees
        g2.draw(new Line2D.Double(sqrt2 * radius, sqrt2 * radius, sqrt2 * x3, sqrt2 * x3));    // 45 degrees
        g2.draw(new Line2D.Double(radius, 0, x3, 0));						      // 0 degrees
        g2.draw(new Line2D.Double(sqrt2 * radius, -sqrt2 * radius, sqrt2 * x3, -sqrt2 * x3)); // 315 degrees
        g2.draw(new Line2D.Double(0, -radius, 0, -x3));						      // 270 degrees
        g2.setColor(foregroundColor);
        // reset antialiasing
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Restores the origin before the outline, which is drawn at x1, y1.
        g2.translate(-(x1 + radius), -(y1 + radius));
        g2.draw(cc);

    } // end paintIcon

    /**
     * The no-argument constructor leaves size at 0, giving an empty icon.
     */
    public final int getIconWidth() {
        return size;
    }

    public final int getIconHeight() {
        return getIconWidth();
    }

} // end of angle indicator
