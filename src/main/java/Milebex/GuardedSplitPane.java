/*
 * If the normal painting throws a NullPointerException, paint prints it, removes every child,
 * requests garbage collection and asks OPlotManager to recover using the stored parent.
 */
package Milebex;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JSplitPane;

class GuardedSplitPane extends JSplitPane {

    private final OPlotManager parent;

    GuardedSplitPane(OPlotManager parent, int layout, Component topComp, Component bottomComp) {
	super(layout, topComp, bottomComp);
	this.parent = parent;
    }

    public void paint(Graphics g) {
	try {
	    super.paint(g);
	} catch (NullPointerException npe) {
	    npe.printStackTrace();
	    Component allComps[] = getComponents();
	    for(int x=0; x < allComps.length; x++)
		allComps[x] = null;
	    removeAll();
	    Runtime.getRuntime().gc();//force cleanup
	    OPlotManager.recoverFromPaintFailure(parent);
	}
    }
}
