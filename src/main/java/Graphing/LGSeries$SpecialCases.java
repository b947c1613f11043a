/*
 * Index constants for series special cases tested through LGSeries.GetSpecialCase; NUM_CASES
 * counts the four.
 */
package Graphing;

public class LGSeries$SpecialCases
{

    //  For use in LGSeries
    public static final int SC_IS_STATE = 0;
    public static final int SC_IS_EVENT = 1;
    public static final int SC_HAS_ALARMS = 2;
    public static final int SC_NAMED_EVENT = 3;
    public static final int NUM_CASES = 4;

    public LGSeries$SpecialCases(LGSeries series) {
    }

}
