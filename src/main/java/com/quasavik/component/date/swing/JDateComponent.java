package com.quasavik.component.date.swing;

import com.quasavik.component.date.DateSelectionModel;
import com.quasavik.component.date.event.DateSelectionListener;
import com.quasavik.component.date.swing.plaf.DateUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Base class of the date components: it holds the date selection model and
 * sends an action event when the user picks a date.
 */
public abstract class JDateComponent extends JComponent {

    /** The model of the selected dates. */
    protected DateSelectionModel dateSelectionModel;

    /** Command of the action events sent when a date is picked. */
    private String actionCommand;

    /**
     * @param selectionModel the model that holds the selected dates
     */
    public JDateComponent(DateSelectionModel selectionModel) {
        this.dateSelectionModel = selectionModel;
    }

    public DateSelectionModel getDateSelectionModel() {
        return this.dateSelectionModel;
    }

    /** Adds a listener to the date selection model. */
    public void addDateSelectionListener(DateSelectionListener listener) {
        this.dateSelectionModel.addDateSelectionListener(listener);
    }

    /** Removes a listener from the date selection model. */
    public void removeDateSelectionListener(DateSelectionListener listener) {
        this.dateSelectionModel.removeDateSelectionListener(listener);
    }

    public void setActionCommand(String actionCommand) {
        this.actionCommand = actionCommand;
    }

    /** Adds a listener told when the user picks a date. */
    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }

    /**
     * Tells the action listeners, last added first, that the user has picked a
     * date. The UI delegate calls it on a click on a day.
     */
    public void postActionEvent() {
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, this.actionCommand);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                ((ActionListener) listeners[i + 1]).actionPerformed(event);
            }
        }
    }

    /** Installs the UI delegate registered under {@link #getUIClassID()}. */
    public void updateUI() {
        setUI((DateUI) UIManager.getUI(this));
    }

    /**
     * An action of a date component's action map; the component is the source
     * of the event.
     */
    public abstract static class DateAction extends AbstractAction {

        /**
         * Returns the date component the action is performed on, or null when the
         * source is not one.
         */
        protected JDateComponent getDateComponent(ActionEvent e) {
            Object source = e.getSource();
            return source instanceof JDateComponent ? (JDateComponent) source : null;
        }
    }
}
