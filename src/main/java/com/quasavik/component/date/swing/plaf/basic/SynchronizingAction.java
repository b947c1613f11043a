/*
 * Package-private Swing action that asks the synchronizer given at construction to synchronize
 * each time it fires, whatever the event holds.
 */
package com.quasavik.component.date.swing.plaf.basic;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SynchronizingAction extends AbstractAction {
    private final DateFieldSynchronizer synchronizer;

    SynchronizingAction(DateFieldSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }

    public void actionPerformed(ActionEvent e) {
        synchronizer.synchronize();
    }
}
