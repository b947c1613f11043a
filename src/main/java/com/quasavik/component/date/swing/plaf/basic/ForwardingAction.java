package com.quasavik.component.date.swing.plaf.basic;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that forwards to a date field synchronizer.
 */
public class ForwardingAction extends AbstractAction {

    /**
     * Synchronizer that the action forwards to.
     */
    private final DateFieldSynchronizer synchronizer;

    /**
     * Constructor that takes date field synchronizer as parameter.
     *
     * @param synchronizer synchronizer that the action forwards to.
     */
    protected ForwardingAction(DateFieldSynchronizer synchronizer) {
        // The synchronizer is kept as given and is used on every action.
        this.synchronizer = synchronizer;
    }

    /**
     * Asks the synchronizer to synchronize.
     *
     * @param e action event.
     */
    public void actionPerformed(ActionEvent e) {
        // The event is not read; every action triggers a full synchronize.
        synchronizer.synchronize();
    }

}
