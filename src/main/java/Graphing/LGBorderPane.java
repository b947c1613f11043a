package Graphing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.io.Serializable;

/**
 * A pane that sits on an edge of the view (title, legend, axes). It asks the view's layout for
 * mSemiStaticHeight rows at the top or bottom, or mSemiStaticWidth columns at the left or right,
 * and gives nothing when hidden.
 */
public class LGBorderPane extends LGPane implements Serializable {

    public int mSemiStaticHeight = 0;
    public int mSemiStaticWidth = 0;
    public boolean mHidden = false;
    public boolean mTempHidden = false;
    public boolean mCustomFont = false;

    public LGBorderPane() {
    }

    public LGBorderPane(LGBorderPane pane) {
        super(pane);
        mHidden = pane.mHidden;
        mCustomFont = pane.mCustomFont;
    }

    public boolean getHidden() {
        return mHidden;
    }

    public void setHidden(boolean b) {
        mHidden = b;
    }

    /** Base size: one line of the name in the pane font. */
    public void CalculateSemiStaticBorders() {
        mSemiStaticHeight = LGStringHeight(mName);
        mSemiStaticWidth = LGStringHeight(mName);
    }

    public int GetSemiStaticHeight() {
        if (mHidden || mTempHidden) {
            return 0;
        }
        CalculateSemiStaticBorders();
        return mSemiStaticHeight;
    }

    public int GetSemiStaticWidth() {
        if (mHidden || mTempHidden) {
            return 0;
        }
        CalculateSemiStaticBorders();
        return mSemiStaticWidth;
    }

    /** Marks a selected pane with a dotted frame; nothing is marked on paper. */
    public void Draw() {
        if (mSelected && !IsPrinting() && g2 != null) {
            LGApplyColor(Color.blue);
            java.awt.Stroke old = g2.getStroke();
            g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] {2f, 2f}, 0f));
            LGFrameRect(mBorder);
            g2.setStroke(old);
            LGRestoreColor();
        }
    }
}
