/*
 * Gives every drawable piece of a view a pixel box, a font, and a small drawing toolkit over a
 * Graphics2D that may be absent. Drawing calls do nothing while g2 is null, but text measuring
 * still works through a shared off-screen 1x1 image, so layout can run before any painting. Colour
 * and stroke changes are pushed on per-pane stacks and undone by the matching Restore call, so
 * callers wrap each drawing step in an Apply/Restore pair. Rects may have reversed edges: frame,
 * fill and hit tests normalise them, and WidthSign and HeightSign let callers step in the
 * direction a rect runs.
 */
package Graphing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.Stack;

/**
 * Root of everything drawn in a view. Keeps the pixel box the view's layout gives it (mBorder) and a
 * pen model on g2: colours and line styles are applied and restored as a stack, text is placed
 * centred in a rect, markers are shared by series, legend and labels.
 */
public class LGPane implements Serializable {

    public static String m_strDefaultFont = "SansSerif";
    public static int DEF_FONT_SIZE = 11;

    public String mName = "";
    public Color mPaneColor = Color.black;
    public int mLocation = 0;                  // 0 top, 1 left, 2 bottom, 3 right
    public LGPixRect mBorder = new LGPixRect();
    /**
     * Set by the view before drawing; transient, so a deserialised pane draws nothing until it is
     * set again.
     */
    public transient Graphics2D g2 = null;

    protected boolean mSelected = false;
    protected boolean mPrintingFlag = false;
    protected Font mFont = new Font(m_strDefaultFont, Font.PLAIN, DEF_FONT_SIZE);

    /**
     * Created on first use; each Apply pushes the previous value, which the matching Restore
     * brings back.
     */
    private transient Stack mColorStack = null;
    private transient Stack mStrokeStack = null;
    /**
     * Current pen position, moved by LGMoveTo and by LGLineTo.
     */
    private int mPenX, mPenY;
    /**
     * Shared by all panes so text can be measured while no graphics context is attached.
     */
    private static transient Graphics2D m_measureG2 = null;

    public LGPane() {
    }

    /** Copies name, colour, location and font; the border and the selection are not copied. */
    public LGPane(LGPane pane) {
        mName = pane.mName;
        mPaneColor = pane.mPaneColor;
        mLocation = pane.mLocation;
        // The same Font object is shared, which is harmless because Font is immutable.
        mFont = pane.mFont;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        // Null becomes the empty string, so the name can be measured and drawn without null
        // checks.
        mName = (name == null) ? "" : name;
    }

    public Color getPaneColor() {
        return mPaneColor;
    }

    public void setPaneColor(Color c) {
        mPaneColor = c;
    }

    public int getLocation() {
        return mLocation;
    }

    public void setLocation(int loc) {
        mLocation = loc;
    }

    public void SetSelectedFlag(boolean b) {
        mSelected = b;
    }

    public boolean IsSelected() {
        return mSelected;
    }

    public Font GetFont() {
        return mFont;
    }

    public void SetFont(Font f) {
        mFont = f;
    }

    /** Sets the font size to DEF_FONT_SIZE plus the increment, keeping family and style. */
    public void updateFontSize(int increment) {
        // The size is set absolutely rather than added to the current size, so repeated calls with
        // the same increment give the same result.
        SetFont(mFont.deriveFont((float)(DEF_FONT_SIZE + increment)));
    }

    public boolean IsPrinting() {
        return mPrintingFlag;
    }

    public void SetPrintingFlag(boolean b) {
        mPrintingFlag = b;
    }

    public void SetGraphics(Graphics2D _g2) {
        g2 = _g2;
    }

    /** Base panes draw nothing; subclasses draw inside mBorder. */
    public void Draw() {
    }

    /** True when the pixel lies inside this pane's border. */
    public boolean HitTest(int x, int y) {
        // Uses min and max on each axis so a border with swapped edges still hits; points on the
        // edge count as inside.
        return Math.min(mBorder.left, mBorder.right) <= x && x <= Math.max(mBorder.left, mBorder.right)
            && Math.min(mBorder.top, mBorder.bottom) <= y && y <= Math.max(mBorder.top, mBorder.bottom);
    }

    public static double Distance(int x1, int y1, int x2, int y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        return Math.sqrt(dx * dx + dy * dy);
    }

    // ---- geometry

    public int LGPixTop() {
        return mBorder.top;
    }

    public int LGPixLeft() {
        return mBorder.left;
    }

    public int LGPixBottom() {
        return mBorder.bottom;
    }

    public int LGPixRight() {
        return mBorder.right;
    }

    public int WidthSign() {
        // -1 when the rect runs right to left, so adding a length times this sign moves toward the
        // right edge.
        return (mBorder.right < mBorder.left) ? -1 : 1;
    }

    public int HeightSign() {
        return (mBorder.bottom < mBorder.top) ? -1 : 1;
    }

    // ---- pen

    public void LGMoveTo(int x, int y) {
        mPenX = x;
        mPenY = y;
    }

    public void LGLineTo(int x, int y) {
        if (g2 != null) {
            // The pen moves even with no graphics context, so a sequence of moves and lines stays
            // consistent.
            g2.drawLine(mPenX, mPenY, x, y);
        }
        mPenX = x;
        mPenY = y;
    }

    public void LGFrameRect(LGPixRect r) {
        if (g2 != null) {
            // Normalises the corner and size, so a rect with swapped edges draws the same as its
            // upright form.
            g2.drawRect(Math.min(r.left, r.right), Math.min(r.top, r.bottom), Math.abs(r.width()), Math.abs(r.height()));
        }
    }

    public void LGSolidRect(LGPixRect r) {
        if (g2 != null) {
            g2.fillRect(Math.min(r.left, r.right), Math.min(r.top, r.bottom), Math.abs(r.width()), Math.abs(r.height()));
        }
    }

    public void LGApplyColor(Color c) {
        // Returns before pushing when there is no context, so LGRestoreColor's empty-stack check
        // keeps Apply/Restore pairs balanced.
        if (g2 == null) return;
        if (mColorStack == null) mColorStack = new Stack();
        mColorStack.push(g2.getColor());
        g2.setColor(c);
    }

    public void LGRestoreColor() {
        // Popping with nothing pushed does nothing, so an extra Restore leaves the colour
        // unchanged.
        if (g2 == null || mColorStack == null || mColorStack.isEmpty()) return;
        g2.setColor((Color)mColorStack.pop());
    }

    public void LGApplyLineStyle(int style) {
        LGApplyLineStyle(style, 1.0f);
    }

    /** Styles: 0 dot, 1 solid, 2 dashed, 3 long dash, 4 dash dot. */
    public void LGApplyLineStyle(int style, float width) {
        if (g2 == null) return;
        if (mStrokeStack == null) mStrokeStack = new Stack();
        mStrokeStack.push(g2.getStroke());
        float[] dash = null;
        // Style 1 and any unlisted value leave dash null and give a solid line with round caps.
        switch (style) {
            // Dash lengths scale with the width: with width 2, style 2 becomes 10 on and 6 off.
            case 0: dash = new float[] {1f * width, 2f * width}; break;
            case 2: dash = new float[] {5f * width, 3f * width}; break;
            case 3: dash = new float[] {10f * width, 4f * width}; break;
            case 4: dash = new float[] {8f * width, 3f * width, 1f * width, 3f * width}; break;
        }
        Stroke s = (dash == null) ? new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND)
                                  : new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10f, dash, 0f);
        g2.setStroke(s);
    }

    public void LGRestoreLineStyle() {
        if (g2 == null || mStrokeStack == null || mStrokeStack.isEmpty()) return;
        g2.setStroke((Stroke)mStrokeStack.pop());
    }

    // ---- text

    protected FontMetrics getFontMetrics() {
        if (g2 != null) {
            // Metrics come from the live context when one is attached, so measuring matches its
            // rendering settings.
            return g2.getFontMetrics(mFont);
        }
        if (m_measureG2 == null) {
            m_measureG2 = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
        }
        return m_measureG2.getFontMetrics(mFont);
    }

    public int LGStringWidth(String s) {
        return (s == null) ? 0 : getFontMetrics().stringWidth(s);
    }

    public int LGStringHeight(String s) {
        // Returns the font's line height whatever the string holds, even null.
        return getFontMetrics().getHeight();
    }

    /** Draws s centred in the rect; the rect may run either way. */
    public void LGHorizString(String s, LGPixRect r) {
        if (g2 == null || s == null) return;
        FontMetrics fm = getFontMetrics();
        g2.setFont(mFont);
        int cx = (r.left + r.right) / 2;
        int cy = (r.top + r.bottom) / 2;
        // The baseline is placed so the text's line box is centred: with height 14, ascent 11 and
        // centre y 100, the baseline is at 104.
        g2.drawString(s, cx - fm.stringWidth(s) / 2, cy - fm.getHeight() / 2 + fm.getAscent());
    }

    /** Draws s rotated to read bottom to top, centred in the rect. */
    public void LGVertString(String s, LGPixRect r) {
        drawRotated(s, r, -Math.PI / 2);
    }

    /** Draws s rotated to read top to bottom, centred in the rect. */
    public void LGVertStringBackwards(String s, LGPixRect r) {
        drawRotated(s, r, Math.PI / 2);
    }

    private void drawRotated(String s, LGPixRect r, double angle) {
        if (g2 == null || s == null) return;
        FontMetrics fm = getFontMetrics();
        AffineTransform old = g2.getTransform();
        g2.setFont(mFont);
        // The origin moves to the rect's centre before rotating, so the text turns about that
        // centre; the saved transform is restored afterwards.
        g2.translate((r.left + r.right) / 2.0, (r.top + r.bottom) / 2.0);
        g2.rotate(angle);
        g2.drawString(s, -fm.stringWidth(s) / 2, -fm.getHeight() / 2 + fm.getAscent());
        g2.setTransform(old);
    }

    // ---- markers

    /**
     * Markers 0-6 are filled oval, rectangle, diamond, triangle, inverse triangle, X and cross;
     * 7-11 are the hollow oval, rectangle, diamond, triangle and inverse triangle.
     */
    public void DrawSinglePoint(int x, int y, int type, int size) {
        if (g2 == null) return;
        // size is a half-extent: each marker spans about 2 * size + 1 pixels around (x, y), with
        // at least 1 used.
        int s = Math.max(1, size);
        boolean hollow = type >= 7;
        // Hollow types map to shapes 0 to 4; any type above 11 is clamped to the hollow inverse
        // triangle.
        int shape = hollow ? new int[] {0, 1, 2, 3, 4}[Math.min(type - 7, 4)] : type;
        Polygon p = null;
        switch (shape) {
            case 0:
                if (hollow) g2.drawOval(x - s, y - s, 2 * s, 2 * s);
                else g2.fillOval(x - s, y - s, 2 * s + 1, 2 * s + 1);
                return;
            case 1:
                if (hollow) g2.drawRect(x - s, y - s, 2 * s, 2 * s);
                else g2.fillRect(x - s, y - s, 2 * s + 1, 2 * s + 1);
                return;
            case 2:
                p = new Polygon(new int[] {x, x + s, x, x - s}, new int[] {y - s, y, y + s, y}, 4);
                break;
            case 3:
                p = new Polygon(new int[] {x, x + s, x - s}, new int[] {y - s, y + s, y + s}, 3);
                break;
            case 4:
                p = new Polygon(new int[] {x - s, x + s, x}, new int[] {y - s, y - s, y + s}, 3);
                break;
            case 5:
                g2.drawLine(x - s, y - s, x + s, y + s);
                g2.drawLine(x - s, y + s, x + s, y - s);
                return;
            // Type 6, and any type below 7 not listed, including negatives, draws the cross.
            default:
                g2.drawLine(x - s, y, x + s, y);
                g2.drawLine(x, y - s, x, y + s);
                return;
        }
        if (hollow) g2.drawPolygon(p);
        else {
            // The outline after the fill gives filled polygons the same edge pixels as their
            // hollow forms.
            g2.fillPolygon(p);
            g2.drawPolygon(p);
        }
    }
}
