/*
 * Mutable pixel rectangle stored as four edges, convertible to and from java.awt.Rectangle's x, y,
 * width and height; width and height are right minus left and bottom minus top, so reversed edges
 * give negative sizes.
 */
package Graphing;

import java.awt.Rectangle;
import java.io.Serializable;

public class LGPixRect implements Serializable {

    public int left;
    public int top;
    public int right;
    public int bottom;

    public LGPixRect() {
        top = left = bottom = right = 0;
    }

    /**
     * Arguments run top, left, bottom, right, not x first.
     */
    public LGPixRect(int t, int l, int b, int r) {
        top = t;
        left = l;
        bottom = b;
        right = r;
    }
    
    public LGPixRect( Rectangle r ) {
        left = r.x;
        top = r.y;
        right = r.x + r.width;
        bottom = r.y + r.height;
    }
    
    public Rectangle R() {
        return( new Rectangle( left, top, (right - left), (bottom - top)));
    }
    
    public int width() {
        return( right - left );
    }
    
    public int height() {
        return( bottom - top );
    }
    
    
    public void setDereferencedValues( LGPixRect p ) {
        left = p.left;
        right = p.right;
        top = p.top;
        bottom = p.bottom;
    }
}
