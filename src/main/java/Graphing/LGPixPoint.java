/*
 * Holds a mutable pixel position in public integer x and y, copying both to and from a
 * java.awt.Point.
 */
package Graphing;

import java.awt.Point;
import java.io.Serializable;

/**
 * A pixel position on the plot.
 */
public class LGPixPoint implements Serializable {

    public int x;
    public int y;

    public LGPixPoint() {
        x = y = 0;
    }

    public LGPixPoint(Point p) {
        x = p.x;
        y = p.y;
    }

    public Point getPoint() {
        return new Point(x, y);
    }
}
