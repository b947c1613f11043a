/*
 * Abstract LGAxis subclass whose constructors only forward their arguments to LGAxis.
 */
package Graphing;

abstract public class LGTimeAxis extends LGAxis {

    public LGTimeAxis() {
    }

    public LGTimeAxis(int loc, String name, double min, double max) {
        super(loc, name, min, max);
    }

    public LGTimeAxis(LGAxis axis) {
        super(axis);
    }
}
