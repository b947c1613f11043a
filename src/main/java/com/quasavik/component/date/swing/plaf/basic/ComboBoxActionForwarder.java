/*
 * Action placed in a JMonthView's action map that runs the action a JComboBox has under the same
 * key, so keys pressed in the month view reach the combo box. AbstractDatePickerUI creates one per
 * combo box action key. The combo box action is looked up on every call, so later changes to the
 * combo box's action map are followed.
 */
package com.quasavik.component.date.swing.plaf.basic;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComboBox;

/**
 * Forwards action invocations from inactive JComboBox to active
 * JMonthView
 */
class ComboBoxActionForwarder extends AbstractAction {

    private final AbstractDatePickerUI ui;

    private JComboBox comboBox;

    private Object actionKey;

    public ComboBoxActionForwarder(AbstractDatePickerUI ui, JComboBox comboBox, Object actionKey) {
        this.ui = ui;
        this.comboBox = comboBox;
        this.actionKey = actionKey;
    }

    public void actionPerformed(ActionEvent e) {
        ActionMap aMap = comboBox.getActionMap();
        Action action = aMap.get(actionKey);
        // Before the popup closes, the month view's selection is reset to the picker's selected
        // dates, dropping any selection made in the popup.
        if ("hidePopup".equals(actionKey)) {
            ui.monthView.getDateSelectionModel().setSelectedDates(ui.datePicker.getDateSelectionModel().getSelectedDates());
        }
        // The event is re-sent with the combo box as its source, keeping the original ID and
        // command.
        action.actionPerformed(new ActionEvent(comboBox, e.getID(), e.getActionCommand()));
    }
}
