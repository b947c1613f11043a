/*
 * Moves a split pane's divider toward limit on each timer tick, then installs resize hooks.
 * actionPerformed lowers the divider location by the elapsed milliseconds times speed. Once a step
 * would reach or pass limit, it stops the owner's animationTimer and pins the divider at limit. It
 * then adds listeners to splitPane2 and to the scroll pane's vertical bar, and these call
 * owner.resizeStatsButtons whenever a focused stats pane is showing.
 */
package Milebex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

final class DividerAnimator implements ActionListener {
    
    int limit;
    float speed;
    double lastTime;
    private final int target;
    private final JSplitPane splitPane;
    private final JSplitPane splitPane2;
    private final JScrollPane scrollPane;
    private final OPlotManager owner;

    DividerAnimator(OPlotManager owner, int target, JSplitPane splitPane, JSplitPane splitPane2, JScrollPane scrollPane) {
	super();
	this.owner = owner;
	this.target = target;
	this.splitPane = splitPane;
	this.splitPane2 = splitPane2;// resizes the statButtonBox columns when divider animation stops;
	this.scrollPane = scrollPane;// resizes the statButtonBox columns when divider animation stops;
	limit = target;
	speed = 1.2f;
	lastTime = 0;
    }
    @Override
    public final void actionPerformed(ActionEvent ae) {
	// For example, with speed 1.2 and 50 ms since the last tick the divider moves 60 pixels, from
	// 400 to 340. The first tick counts as 1 ms, a 1-pixel step.
	double now = System.currentTimeMillis();
	if(lastTime == 0) {
	    lastTime = now - 1;
	}

	int newValue = splitPane.getDividerLocation() - (int) ((now - lastTime) * speed);

	if (newValue > limit) {
	    splitPane.setDividerLocation(newValue);
	    lastTime = now;
	} else {
	    owner.animationTimer.stop();
	    splitPane.setDividerLocation(limit);
	    splitPane2.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
		public final void propertyChange(PropertyChangeEvent pce) {
		    if (owner.getFocusedIndex() != -1) {
			if (pce.getPropertyName().equals("dividerLocation") && owner.isShowingStatsPane(owner.getFocusedIndex())) {
			    owner.resizeStatsButtons();
			}
		    }
		}});
	    scrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
		public final void adjustmentValueChanged(AdjustmentEvent ev) {
		    if (owner.getFocusedIndex() != -1) {
			if (owner.isShowingStatsPane(owner.getFocusedIndex())) {
			    owner.resizeStatsButtons();
			}
		    }
		}
	    });
	}
    }
}
