/*
 * Numeric axis that checks its bounds, computes tick values through ULGMarker and draws grid
 * lines, tick marks, tick labels and its name. Ticks come from the custom minor and major
 * intervals when mCustomTicksFlag is set, otherwise from intervals ULGMarker chooses for the
 * range. Each tick list takes two steps: CalcValueTicks with a null array returns the count, then
 * BuildTickArray allocates that many slots and passes them to a second call. Label placement
 * follows mLocation 0 to 3, using PixX for 0 and 2 and PixY for 1 and 3.
 */
package Graphing;

import java.text.DecimalFormat;

public class LGValueAxis extends LGAxis {

    public  LGValueAxis(){
        super();
    }
    
    public  LGValueAxis(LGAxis axis){
        super(axis);
    }
    
    public LGValueAxis(int loc, String name, double min, double max) {
        super(loc, name, min, max);
    }

    /**
     * Beyond the base checks the span must exceed 1e-8, so min 0 with max 1e-9 is rejected, as is
     * any max not above min.
     */
    public boolean ValidBounds(double min, double max) {
        if (!super.ValidBounds(min, max)) {
            return false;
        }
        if (!((max - min) > 0.00000001)) {
            return false;
        }
        return true;
    }

    protected void DrawGridLines(int size)
    // size: 0 for minor ticks, 1 for major ticks
    {
        // Lines span tempyView's series area from left to right at each tick's PixY, so they are
        // horizontal.
        LGPixRect gridlinebox = tempyView.GetSeriesBorderPixelBounds();

        short tickcount = 0;
        double[] ticks = null;

        // With custom ticks, a size other than 0 or 1 leaves ticks null and nothing is drawn.
        if (mCustomTicksFlag) {
            if (size == 0) {
                tickcount = ULGMarker.CalcValueTicks(mMinReal, mMaxReal, mMinorTickValue, null);
                ticks = BuildTickArray(mMinorTickValue, tickcount);
            }
            if (size == 1) {
                tickcount = ULGMarker.CalcValueTicks(mMinReal, mMaxReal, mMajorTickValue, null);
                ticks = BuildTickArray(mMajorTickValue, tickcount);
            }
        } else {
            double interval = ULGMarker.SmartCalcValueInterval(mMinReal, mMaxReal, size);

            tickcount = ULGMarker.CalcValueTicks(mMinReal, mMaxReal, interval, null);
            ticks = BuildTickArray(interval, tickcount);
        }
        if (ticks != null) {
            for (short i = 0; i < tickcount; i++) {
                this.LGMoveTo(gridlinebox.left, this.PixY(ticks[i]));
                this.LGLineTo(gridlinebox.right, this.PixY(ticks[i]));
            }
        }
    }

    /**
     * Places the name in a strip one text height deep along the edge given by mLocation: top for
     * 0, left for 1, bottom for 2, and right for 3, where it is drawn with LGVertStringBackwards.
     */
    protected void DrawLabel() {
        LGPixRect rect = new LGPixRect();
         
        int nameHeight = LGStringHeight(mName);

        switch (mLocation) {
            case 0:
                rect.top = LGPixTop();
                rect.bottom = LGPixTop() + (nameHeight*HeightSign());
                rect.left = LGPixLeft();
                rect.right = LGPixRight();
                LGHorizString(mName, rect);
                return;
            case 1:
                rect.top = LGPixTop();
                rect.left = LGPixLeft()+1;
                rect.bottom = LGPixBottom();
                rect.right = LGPixLeft() + (nameHeight*WidthSign());
                LGVertString(mName, rect);
                return;
            case 2:
                rect.top = LGPixBottom() - (nameHeight*HeightSign());
                rect.bottom = LGPixBottom();
                rect.left = LGPixLeft();
                rect.right = LGPixRight();
                LGHorizString(mName, rect);
                break;
            case 3:
                rect.top = LGPixTop();
                rect.left = LGPixRight() - (nameHeight*WidthSign());
                rect.bottom = LGPixBottom();
                rect.right = LGPixRight();
                LGVertStringBackwards(mName, rect);
                return;
        }
    }

    /**
     * Labels use only the major interval, custom or ULGMarker's label interval. Each is centred on
     * its tick and offset MAX_TICK_LENGTH from an edge: bottom for 0, right for 1, top for 2, left
     * for 3.
     */
    protected void DrawTickLabels() {

        short tickcount = 0;
        double[] ticks = null;
        String str = null;

        if (mCustomTicksFlag) {
            tickcount = ULGMarker.CalcValueTicks(mMinReal, mMaxReal, mMajorTickValue, null);
            ticks = BuildTickArray(mMajorTickValue, tickcount);
        } else {
            double interval = ULGMarker.SmartCalcValueLabelInterval(mMinReal, mMaxReal);
            tickcount = ULGMarker.CalcValueTicks(mMinReal, mMaxReal, interval, null);
            ticks = BuildTickArray(interval, tickcount);
        }

        // Up to eight decimals with no trailing zeros, e.g. 0.125 gives "0.125" and 2.0 gives "2".
        DecimalFormat oDecFor = new DecimalFormat("#####.########");

        // A zero count leaves ticks null and the loop does not run.
        for (short i = 0; i < tickcount; i++) {
            str = oDecFor.format(ticks[i]);
            int labelWidth = LGStringWidth(str);
            int labelHeight = LGStringHeight(str);

            LGPixRect rect = new LGPixRect();
            switch (mLocation) {
                case 0:
                    rect.top = LGPixBottom() - (MAX_TICK_LENGTH + labelHeight)*HeightSign();
                    rect.bottom = LGPixBottom() - (MAX_TICK_LENGTH*HeightSign());
                    rect.left = PixX(ticks[i]) - (labelWidth / 2)*WidthSign();
                    rect.right = PixX(ticks[i]) + (labelWidth / 2)*WidthSign();
                    LGHorizString(str, rect);
                    break;
                case 1:
                    rect.top = PixY(ticks[i]) - (labelHeight / 2)*HeightSign();
                    rect.bottom = PixY(ticks[i]) + (labelHeight / 2)*HeightSign();
                    // The label ends at the right edge minus the tick length, so location 1 labels
                    // line up on their right side.
                    rect.left = LGPixRight() - (MAX_TICK_LENGTH + labelWidth)*WidthSign();
                    rect.right = LGPixRight() - (MAX_TICK_LENGTH*WidthSign());
                    LGHorizString(str, rect);

                    break;
                case 2:
                    rect.top = LGPixTop() + (MAX_TICK_LENGTH*HeightSign());
                    rect.bottom = LGPixTop() + (MAX_TICK_LENGTH + labelHeight)*HeightSign();
                    rect.left = PixX(ticks[i]) - (labelWidth / 2)*WidthSign();
                    rect.right = PixX(ticks[i]) + (labelWidth / 2)*WidthSign();
                    LGHorizString(str, rect);
                    break;
                case 3:
                    rect.top = PixY(ticks[i]) - (labelHeight / 2)*HeightSign();
                    rect.bottom = PixY(ticks[i]) + (labelHeight / 2)*HeightSign();
                    rect.left = LGPixLeft() + (MAX_TICK_LENGTH*WidthSign());
                    rect.right = LGPixLeft() + (MAX_TICK_LENGTH + labelWidth)*WidthSign();
                    LGHorizString(str, rect);
                    break;
            }
        }//end for
    }
    /**
     * Chooses ticks the same way as DrawGridLines and hands them to DrawTickArray with dir; custom
     * ticks with a size other than 0 or 1 pass a null array and a zero count.
     */
    protected void DrawTicks(int size, short dir) {

        short tickcount = 0;
        double[] ticks = null;

        if (mCustomTicksFlag) {
            if (size == 0) {
                tickcount = ULGMarker.CalcValueTicks(mMinReal, mMaxReal, mMinorTickValue, null);
                ticks = BuildTickArray(mMinorTickValue, tickcount);
            }
            if (size == 1) {
                tickcount = ULGMarker.CalcValueTicks(mMinReal, mMaxReal, mMajorTickValue, null);
                ticks = BuildTickArray(mMajorTickValue, tickcount);
            }
        } else {
            double interval = ULGMarker.SmartCalcValueInterval(mMinReal, mMaxReal, size);
            tickcount = ULGMarker.CalcValueTicks(mMinReal, mMaxReal, interval, null);
            ticks = BuildTickArray(interval, tickcount);
        }
        DrawTickArray(ticks, tickcount, dir);
    }

    /**
     * Returns null for a zero count; otherwise it allocates tickcount slots and passes them to
     * CalcValueTicks with the same range and interval, so callers pass the count that call
     * returned for d.
     */
    protected double[] BuildTickArray(double d, short tickcount)
    // creates the array of values of the tick marks on the axis
    {
        double[] ticks = null;

        if (tickcount != 0) {
            ticks = new double[tickcount];
            ULGMarker.CalcValueTicks(mMinReal, mMaxReal, d, ticks);
        }
        return ticks;
    }
}
