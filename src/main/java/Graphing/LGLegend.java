/*
 * Draws a framed legend for the series of an LGView. It puts a title on the top edge and one row
 * per series, each with a line or point marker and a "name, unit" label. When the view's point
 * indicator is on, it adds a timestamp on the bottom edge and, if the view is also tall enough, a
 * value line under each label. Draw and CalculateSemiStaticBorders both read the series group and
 * point-indicator state through mView, so SetView must run before either. GetSemiStaticHeight and
 * GetSemiStaticWidth re-measure on every call and report zero while hidden.
 */
package Graphing;

import Milebex.HOBOware;
import Milebex.PreferencesDialog;

import java.awt.Color;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.prefs.Preferences;

public class LGLegend extends LGBorderPane implements Serializable {

    public static final int INDICATOR_WIDTH = 12;
    public static final int DMZ_WIDTH = 12;
    public static final int DMZ_HEIGHT = 12;

    /**
     * View whose series group, pixel bounds and point-indicator state drive drawing and sizing;
     * null until SetView, and Draw dereferences it on every call, even while hidden.
     */
    protected LGView mView;
    /**
     * When false, Draw skips only the outer frame; the title and timestamp boxes are still drawn.
     */
    public boolean mDrawBorderFlag;
    /**
     * Chooses between each series' own pane color and the legend's pane color for markers, labels,
     * values and underlines.
     */
    public boolean mUseSeriesColors;

    public LGLegend() {
        // Starting size of 150 wide by 40 tall, kept until CalculateSemiStaticBorders overwrites
        // both fields.
        mSemiStaticHeight = 40;
        mSemiStaticWidth = 150;
        // Location 3 is one of the two values, with 1, for which Draw lays out series rows and
        // underlines; other locations get only the frame, title and timestamp.
        mLocation = 3;
        mView = null;
        mDrawBorderFlag = true;
        mUseSeriesColors = true;

        // Black pane color, used for the frame, title, timestamp and, when mUseSeriesColors is
        // false, for every row.
        mPaneColor = new Color(0, 0, 0);
    }

    /**
     * Copies location, name, border flag, pane color and hidden state; mUseSeriesColors goes back
     * to true and mView stays null, so SetView is still needed.
     */
    public LGLegend(LGLegend lgLegend) {
        this();
        mLocation = lgLegend.getLocation();
        mName = lgLegend.getName();
        mDrawBorderFlag = lgLegend.getDrawBorder();
        mPaneColor = lgLegend.getPaneColor();
        mHidden = lgLegend.getHidden();
    }

    /**
     * Paints in passes: frame and title, then one row per series with marker, label and optional
     * value line, then the timestamp, then underlines for selected series. Every pass places row i
     * at 12 + i * textHeight below the contents top, with textHeight scaled by the same
     * MULT_FACTOR, so the passes line up.
     */
    public void Draw() {

        short int_seriescounter = 0;

        int scrolloffset = 0;
        int textWidth = 0;
        LGPixRect legendborder = new LGPixRect(),
                legendBorderPlusTitleBox = new LGPixRect(),
                legendContentsBorder = new LGPixRect();
        LGSeries curseries;
        String string_legendseries = "";
        // Fetched before the hidden check, so mView must be set even when nothing will be drawn.
        SeriesGroup sg_viewseriesgroup = mView.GetSeriesGroup();
        int MULT_FACTOR = 0;

        if (mHidden || mTempHidden)
            return;

        // The base pane draws before the empty check, so a view with no series still gets the base
        // drawing but no legend content.
        super.Draw();
        if (sg_viewseriesgroup.GetNumSeries() == 0)
            return;

        //Calculates the size of the legend
        int textHeight = LGStringHeight("filler");

        // With the point indicator on, each series takes two text lines, label and value, so row
        // height doubles; e.g. 3 series at 14 pixels need 3 * 2 * 14 = 84 pixels of content.
        if (mView.GetPointIndicatorFlag())
            MULT_FACTOR = 2;
        else
            MULT_FACTOR = 1;
        int int_contentheight = 0;
        int_contentheight = (MULT_FACTOR * (sg_viewseriesgroup.GetNumSeries()) * (textHeight));

        boolean bool_enoughheight = false;
        LGPixRect pixrect_viewborder = new LGPixRect();
        mView.GetPixelBounds(pixrect_viewborder);

        // Without enough room the value lines are left out
        if (Math.abs(pixrect_viewborder.bottom - pixrect_viewborder.top) - (6) * 3 * 5 > int_contentheight) {
            // The view must exceed the content height by 90 pixels (6 * 3 * 5); a 200-pixel view
            // leaves 110, enough for the 84 above.
            bool_enoughheight = true;
        } else {
            // Rows collapse to one line each and bool_enoughheight stays false; the timestamp is
            // still drawn when the indicator is on.
            MULT_FACTOR = 1;
        }

        //Builds a pixel rect to represent the legend border
        legendborder.left = mBorder.left + (6 * WidthSign());
        legendborder.right = mBorder.right - (6 * WidthSign());
        legendborder.top = mBorder.top + (6 * HeightSign());
        // Frame height follows the rows rather than the pane: inset 6, then the rows, then 24
        // more; with the numbers above the bottom sits 6 + 84 + 24 = 114 pixels below mBorder.top.
        // It uses the sample line height, measured before the title can change textHeight.
        legendborder.bottom = mBorder.top + ((6 + sg_viewseriesgroup.GetNumSeries() * textHeight * MULT_FACTOR + 24) * HeightSign());

        //Builds a rect for the legend content border, inset from the outer border
        legendContentsBorder.left = mBorder.left + (12 * WidthSign());
        legendContentsBorder.right = mBorder.right - (12 * WidthSign());
        legendContentsBorder.top = mBorder.top + (12 * HeightSign());
        // Rows, markers and underlines are placed as offsets from this rect's left and top edges.
        legendContentsBorder.bottom = mBorder.bottom;

        //Draw Legend border
        if (mDrawBorderFlag) {
            LGApplyColor(getPaneColor());
            LGFrameRect(legendborder);
            LGRestoreColor();
        }

        //Add the title box
        if (mName.length() != 0) {
            // textHeight now holds the title height; the series loop measures again, so rows are
            // unaffected. mName must be non-null, and an empty name skips the title box.
            textHeight = LGStringHeight(mName);
            textWidth = LGStringWidth(mName);
            legendBorderPlusTitleBox.left = legendborder.left;
            legendBorderPlusTitleBox.right = legendborder.right;
            // The box straddles the frame's top edge, half the title height on each side.
            legendBorderPlusTitleBox.top = legendborder.top - ((textHeight / 2 * HeightSign()));
            legendBorderPlusTitleBox.bottom = legendborder.top + ((textHeight / 2 * HeightSign()));

            // Left and right are recentred on the frame's midpoint; e.g. a 150-pixel frame from 0
            // and a 40-pixel title give 55 to 95.
            legendBorderPlusTitleBox.left = legendborder.left + ((legendborder.right - legendborder.left) / 2) - (textWidth / 2 * WidthSign());
            legendBorderPlusTitleBox.right = legendborder.left + ((legendborder.right - legendborder.left) / 2) + (textWidth / 2 * WidthSign());

            //Draw the Rect to erase stuff under it
            LGApplyColor(Color.white);
            // White fill blanks the frame line under the title so the text sits on a clear strip.
            LGSolidRect(legendBorderPlusTitleBox);;
            LGRestoreColor();

            LGApplyColor(getPaneColor());
            LGHorizString(mName, legendBorderPlusTitleBox);
            LGRestoreColor();
        }

        //Begin the process of drawing individual series names
        for (int_seriescounter = 0; int_seriescounter < sg_viewseriesgroup.GetNumSeries(); int_seriescounter++) {

            //Pick a series
            curseries = sg_viewseriesgroup.GetSeriesAtIndex(int_seriescounter);

            //Put togeather the string to display this series name
            string_legendseries = getLegendLabel(curseries);

            //Figure out the size
            textWidth = LGStringWidth(string_legendseries);
            textHeight = LGStringHeight(string_legendseries);
            // Row pitch, doubled when value lines are shown, so row i's centre is 12 + i *
            // textHeight below the contents top.
            textHeight *= MULT_FACTOR;

            //Start drawing...
            switch (mLocation) {
                // Only locations 1 and 3 draw rows; any other location falls through the switch
                // with no color pushed, keeping apply and restore paired.
                case 1:
                case 3:
                    if (mUseSeriesColors) {
                        LGApplyColor(curseries.getPaneColor());
                    } else {
                        LGApplyColor(getPaneColor());
                    }

                    //Draw the series marker...
                    if (!curseries.getShowPoints() && (curseries.mLinesFlag)) {
                        //Draw a line
                        if (!(curseries.GetNumPoints() == 1))
                        {
                            // Single-point series skip the line and get a point instead; two
                            // 10-pixel strokes one pixel apart give a two-pixel-thick line in the
                            // series' line style.
                            LGApplyLineStyle(curseries.mLineStyle);
                            LGMoveTo(legendContentsBorder.left, legendContentsBorder.top + ((12 + int_seriescounter * textHeight) * HeightSign()));
                            LGLineTo(legendContentsBorder.left + (10 * WidthSign()), legendContentsBorder.top + ((12 + int_seriescounter * textHeight) * HeightSign()));
                            LGMoveTo(legendContentsBorder.left, legendContentsBorder.top + ((12 + int_seriescounter * textHeight + 1) * HeightSign()));
                            LGLineTo(legendContentsBorder.left + (10 * WidthSign()), legendContentsBorder.top + ((12 + int_seriescounter * textHeight + 1) * HeightSign()));
                            LGRestoreLineStyle();
                        }
                    }
                    //Draw a point
                    if (curseries.getShowPoints() || curseries.GetNumPoints() == 1) {
                        // Drawn when points are shown or the series has exactly one point, at x +
                        // 5, the middle of the 10-pixel marker slot, with size 3.
                        DrawSinglePoint(legendContentsBorder.left + (5 * WidthSign()), legendContentsBorder.top + ((12 + int_seriescounter * textHeight) * HeightSign()), curseries.mPointType, 3);
                    }
                    //Position the pix rect to accomadate the string
                    legendBorderPlusTitleBox.left = legendContentsBorder.left + (12 * WidthSign());
                    // The label box starts 12 pixels in, past the marker, and spans textHeight
                    // centred on the row; with value lines on that is two text lines, e.g. 28
                    // pixels for 14-pixel text.
                    legendBorderPlusTitleBox.top = legendContentsBorder.top + ((12 + (int_seriescounter * textHeight) - (textHeight / 2)) * HeightSign());
                    legendBorderPlusTitleBox.right = legendContentsBorder.left + ((12 + textWidth) * WidthSign());
                    legendBorderPlusTitleBox.bottom = legendContentsBorder.top + ((12 + ((int_seriescounter * textHeight) + (textHeight / 2))) * HeightSign());
                    //Draw the string on the legend
                    LGHorizString(string_legendseries, legendBorderPlusTitleBox);

                    //Level 2
                    //Put togeather the string to display this series name's data
                    DecimalFormat oDecFor;
                    // Values use the series' own DecimalFormat pattern when it has one, otherwise
                    // up to three decimals, e.g. 12.34567 shows as 12.346.
                    if (curseries.m_HOBOseries.getValPatt() != null) {
                        oDecFor = new DecimalFormat(curseries.m_HOBOseries.getValPatt());
                    } else {
                        oDecFor = new DecimalFormat("#####.###");
                    }

                    // Value lines need both the indicator flag and the height test; each reads
                    // column 1 at mSelectedPoint, and a series with neither mPointIndicator nor
                    // mIntersect shows "...".
                    if (mView.GetPointIndicatorFlag()
                            && bool_enoughheight) {
                        // Named events show "Logged"; state series map 0 and 1 to stateNames[0]
                        // and [1] and show any other value as "?" plus the number, e.g. 2 becomes
                        // "?2"; other series show the formatted value.
                        if (curseries.mPointIndicator) {
                            if (!curseries.GetSpecialCase(LGSeries$SpecialCases.SC_NAMED_EVENT)) {
                                if (curseries.GetSpecialCase(LGSeries$SpecialCases.SC_IS_STATE)) {
                                    if (curseries.GetValueAtIndex(curseries.mSelectedPoint, 1) == 0) {
                                        string_legendseries = curseries.stateNames[0];
                                    } else if (curseries.GetValueAtIndex(curseries.mSelectedPoint, 1) == 1) {
                                        string_legendseries = curseries.stateNames[1];
                                    } else {
                                        string_legendseries = "?" + oDecFor.format(curseries.GetValueAtIndex(curseries.mSelectedPoint, 1));
                                    }
                                } else {
                                    string_legendseries = oDecFor.format(curseries.GetValueAtIndex(curseries.mSelectedPoint, 1));
                                }
                            } else //we are a named event
                            {
                                string_legendseries = "Logged";
                            }
                        } else if (curseries.mIntersect) {
                            if (!curseries.GetSpecialCase(LGSeries$SpecialCases.SC_NAMED_EVENT)) {
                                if (curseries.GetSpecialCase(LGSeries$SpecialCases.SC_IS_STATE)) {
                                    if (curseries.GetValueAtIndex(curseries.mSelectedPoint, 1) == 0) {
                                        string_legendseries = "(" + curseries.stateNames[0] + ")";
                                    } else if (curseries.GetValueAtIndex(curseries.mSelectedPoint, 1) == 1) {
                                        string_legendseries = "(" + curseries.stateNames[1] + ")";
                                    } else {
                                        string_legendseries = "(?" + oDecFor.format(curseries.GetValueAtIndex(curseries.mSelectedPoint, 1)) + ")";
                                    }
                                } else {
                                    string_legendseries = "(" + oDecFor.format(curseries.mIntersectPt.y) + ")";
                                }
                            } else {
                                string_legendseries = "...";
                            }
                        } else {
                            string_legendseries = "...";
                        }

                        // Width is re-measured for the value text; the height stays the row pitch.
                        textWidth = (LGStringWidth(string_legendseries));

                        //Position the pix rect's right side
                        legendBorderPlusTitleBox.right = legendContentsBorder.left + ((12 + textWidth) * WidthSign());
                        //Position the left side of the rect
                        legendBorderPlusTitleBox.left = legendContentsBorder.left + ((12) * WidthSign());
                        //Position the vertical offset
                        legendBorderPlusTitleBox.top += ((textHeight / 2) * HeightSign());
                        // Shifting both edges by half the row pitch, e.g. 14 pixels for 14-pixel
                        // text, moves the value one text line below the label.
                        legendBorderPlusTitleBox.bottom += ((textHeight / 2) * HeightSign());
                        //Draw the string on the legend
                        LGHorizString(string_legendseries, legendBorderPlusTitleBox);
                    }

                    // Restored inside the case so it pairs with the color applied at the top of
                    // the case.
                    LGRestoreColor();
            }; //End switch

        }// End repeat for each series

        //Level 3
        //Date and time stamp with a pix rect
        if (mView.GetPointIndicatorFlag()) {
            //Find the first series with the point indicator on this view
            SeriesGroup localseriesgroup = mView.GetSeriesGroup();
            LGSeries localseries;
            String timestamp;
            int stampWidth;
            int stampHeight;
            // Year and time formats come from the GENERAL preferences node, 0 when unset.
            Preferences prefs = HOBOware.m_UserPrefs.node(PreferencesDialog.GENERAL);

            int i = 0;
            localseries = null;
            // With no indicator series the loop ends without a break, leaving the last series;
            // Draw already returned on zero series, so localseries is not null here.
            for (i = 0; i < localseriesgroup.GetNumSeries(); i++) {
                localseries = localseriesgroup.GetSeriesAtIndex(i);
                if (localseries.mPointIndicator) {
                    break;
                }
            }
            // Formats the view's current indicator time in the chosen series' time zone.
            timestamp = ULGMarker.DateTimePartSecStr(prefs.getInt("year_format", 0), prefs.getInt("time_format", 0), mView.GetPointIndicatorTime(), localseries.getTimeZoneID());
            stampWidth = LGStringWidth(timestamp);
            stampHeight = LGStringHeight(timestamp);
            //Make the rect easy to draw in the pixe rect
            legendBorderPlusTitleBox.left = legendborder.left;
            // Like the title, the stamp straddles an edge, here the frame bottom, centred
            // horizontally and backed with white.
            legendBorderPlusTitleBox.top = legendborder.bottom - (stampHeight / 2 * HeightSign());
            legendBorderPlusTitleBox.right = legendborder.right;
            legendBorderPlusTitleBox.bottom = legendborder.bottom + ((stampHeight / 2) * HeightSign());
            legendBorderPlusTitleBox.left = legendborder.left + ((legendborder.right - legendborder.left) / 2) - (stampWidth / 2 * WidthSign());
            legendBorderPlusTitleBox.right = legendborder.left + ((legendborder.right - legendborder.left) / 2) + (stampWidth / 2 * WidthSign());
            //Draw the Rect to erase stuff under it
            LGApplyColor(Color.white);
            LGSolidRect(legendBorderPlusTitleBox);
            LGRestoreColor();
            //Draw date and time stamp on the legend
            LGApplyColor(getPaneColor());
            LGHorizString(timestamp, legendBorderPlusTitleBox);
            LGRestoreColor();
        }

        //Level 4
        //Draw the indicator line(s) for the selected series only.
        for (int_seriescounter = 0; int_seriescounter < sg_viewseriesgroup.GetNumSeries(); int_seriescounter++) {
            //Pick a series and see if it is selected
            if (sg_viewseriesgroup.GetSeriesAtIndex(int_seriescounter).IsSelected()) {
                // Selected series get a line under the label, from the label start across its
                // measured width, so this pass repeats the first loop's row geometry.
                curseries = sg_viewseriesgroup.GetSeriesAtIndex(int_seriescounter);

                //Put togeather the string to display this series name
                string_legendseries = getLegendLabel(curseries);

                //Figure out the size
                textWidth = (LGStringWidth(string_legendseries));
                textHeight = LGStringHeight(string_legendseries);
                // Same row pitch as the first loop, so the underline lands on the matching row.
                textHeight *= MULT_FACTOR;
                //Start drawing...
                switch (mLocation) {
                    // As in the first loop, only locations 1 and 3 draw.
                    case 1:
                    case 3:
                        if (mUseSeriesColors) {
                            LGApplyColor(curseries.getPaneColor());
                        } else {
                            LGApplyColor(getPaneColor());
                        }

                        //Draw a line
                        LGMoveTo(legendContentsBorder.left + (12 * WidthSign()), legendContentsBorder.top + (((12) + (int_seriescounter * textHeight) + (textHeight / MULT_FACTOR / 2)) * HeightSign()));
                        // textHeight / MULT_FACTOR recovers one line height, so y is half a line
                        // below the row centre; e.g. row 1 with 14-pixel text and value lines on
                        // is 12 + 28 + 7 = 47 pixels below the contents top.
                        LGLineTo(legendContentsBorder.left + ((12 + textWidth) * WidthSign()), legendContentsBorder.top + (((12) + (int_seriescounter * textHeight) + (textHeight / MULT_FACTOR / 2)) * HeightSign()));

                        LGRestoreColor();
                }; //End switch
            }
        }
    } //End draw function

    /**
     * Gives "name, unit" when the unit is non-null and non-empty, e.g. "Temp, C", else just the
     * name; Draw and the sizing pass share it so measured and drawn labels match.
     */
    protected String getLegendLabel(LGSeries series) {
        if (series.getUnitName() != null) {
            if (series.getUnitName().length() != 0) {
                return series.getName() + ", " + series.getUnitName();
            } else {
                return series.getName();
            }
        } else {
            return series.getName();
        }
    }

    /**
     * Must be called before Draw, CalculateSemiStaticBorders or either GetSemiStatic method, which
     * read through mView.
     */
    public void SetView(LGView view) {
        mView = view;
    }

    /**
     * Sizes the legend from its widest and tallest single string: the title, a sample timestamp,
     * each label plus 12 for its marker, and each indicator series' value. Height is the tallest
     * string plus 24, not a sum over rows; mName must be non-null.
     */
    public void CalculateSemiStaticBorders() {
        int maxHeight = (LGStringHeight(mName));
        int maxWidth = (LGStringWidth(mName));
        int textHeight = 0;

        SeriesGroup sg_viewseriesgroup = mView.GetSeriesGroup();

        LGSeries curseries;
        // Draw shows no timestamp without series, so none is measured then.
        if (mView.GetPointIndicatorFlag() && sg_viewseriesgroup.GetNumSeries() > 0) {
            // A fixed sample time is formatted, so the measured width does not depend on where the
            // indicator currently sits.
            Calendar temp1 = Calendar.getInstance();
            temp1.set(2000, 12, 30, 12, 55, 55);
            temp1.set(Calendar.MILLISECOND, 1234);
            double testDate = ULGHelp.DateTimeToDoubleMillis(temp1, null);
            String timestamp;
            int stampWidth;
            Preferences prefs = HOBOware.m_UserPrefs.node(PreferencesDialog.GENERAL);

            int i = 0;
            curseries = null;
            // Same search as Draw: the first indicator series, or the last series when none has
            // the indicator; the count test above keeps curseries non-null.
            for (i = 0; i < sg_viewseriesgroup.GetNumSeries(); i++) {
                curseries = sg_viewseriesgroup.GetSeriesAtIndex(i);
                if (curseries.mPointIndicator) {
                    break;
                }
            }

            timestamp = ULGMarker.DateTimePartSecStr(prefs.getInt("year_format", 0), prefs.getInt("time_format", 0), testDate, curseries.getTimeZoneID());
            textHeight = LGStringHeight(timestamp);
            stampWidth = LGStringWidth(timestamp);

            if (stampWidth > maxWidth) {
                maxWidth = stampWidth;
            }

            if (textHeight > maxHeight) {
                maxHeight = textHeight;
            }
        }

        String string_legendseries = "";
        for (int int_seriescounter = 0; int_seriescounter < sg_viewseriesgroup.GetNumSeries(); int_seriescounter++) {
            curseries = sg_viewseriesgroup.GetSeriesAtIndex(int_seriescounter);
            string_legendseries = getLegendLabel(curseries);
            int tempWidth = 0;

            textHeight = LGStringHeight(string_legendseries);
            // room for the series marker in front of the label
            tempWidth = 12 + LGStringWidth(string_legendseries);

            if (tempWidth > maxWidth) {
                maxWidth = tempWidth;
            }

            if (textHeight > maxHeight) {
                maxHeight = textHeight;
            }

            // Only the plain formatted value at the selected point is measured, with the same
            // pattern fallback as Draw.
            if (curseries.mPointIndicator) {
                DecimalFormat oDecFor;
                if (curseries.m_HOBOseries.getValPatt() != null) {
                    oDecFor = new DecimalFormat(curseries.m_HOBOseries.getValPatt());
                } else {
                    oDecFor = new DecimalFormat("#####.###");
                }
                string_legendseries = oDecFor.format(curseries.GetValueAtIndex(curseries.mSelectedPoint, 1));

                textHeight = LGStringHeight(string_legendseries);
                tempWidth = LGStringWidth(string_legendseries);

                if (tempWidth > maxWidth) {
                    maxWidth = tempWidth;
                }

                if (textHeight > maxHeight) {
                    maxHeight = textHeight;
                }
            }
        }
        // Adds 24 of padding to each dimension; e.g. a 100-pixel label becomes 112 with its
        // marker, then 136 wide.
        mSemiStaticHeight = maxHeight + (24 * HeightSign());
        mSemiStaticWidth = maxWidth + (24 * WidthSign());
    }

    public int GetSemiStaticHeight() {
        if (mHidden || mTempHidden) {
            return 0;
        }
        // Re-measures on every call, so the size tracks current names, series and indicator state;
        // hidden legends report zero without measuring.
        CalculateSemiStaticBorders();
        return mSemiStaticHeight;
    }

    public int GetSemiStaticWidth() {
        if (mHidden || mTempHidden) {
            return 0;
        }
        // Same as the height: zero while hidden, otherwise re-measured.
        CalculateSemiStaticBorders();
        return mSemiStaticWidth;
    }

    public boolean getDrawBorder() {
        return mDrawBorderFlag;
    }

    public void setDrawBorder(boolean status) {
        mDrawBorderFlag = status;
    }
}
