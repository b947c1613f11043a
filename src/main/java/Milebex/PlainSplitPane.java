/*
 * Split pane that takes an unused manager argument; paint only delegates to standard JSplitPane
 * painting.
 */
package Milebex;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JSplitPane;

class PlainSplitPane extends JSplitPane {

    PlainSplitPane(OPlotManager parentComponent, int layout, Component topComp, Component bottomComp) {
	super(layout, topComp, bottomComp);
    }

    public void paint(Graphics g) {
	super.paint(g);
    }
}
