/*
 * Month model that keeps DefaultMonthModel behaviour except for month names, which it takes from
 * the model passed to the constructor.
 */
package com.quasavik.component.date.swing.plaf.basic;

import com.quasavik.component.date.swing.DefaultMonthModel;
import com.quasavik.component.date.swing.MonthModel;

final class BasicMonthViewUI$6 extends DefaultMonthModel {
    private MonthModel monthModel;

    public BasicMonthViewUI$6(BasicMonthViewUI ui, MonthModel monthModel) {
        this.monthModel = monthModel;
    }

    /**
     * Each call asks the wrapped model again.
     */
    public final String[] getMonthNames() {
        return monthModel.getMonthNames();
    }
}
