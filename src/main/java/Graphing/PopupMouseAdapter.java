/*
 * Shows the plot's context menu at the pointer when a mouse event is the platform's popup trigger
 * and the plot has its popup enabled.
 */
package Graphing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

final class PopupMouseAdapter extends MouseAdapter {

	JPopupMenu popupMenu;
    private final PlotControl control;
    
	PopupMouseAdapter(PlotControl control, JPopupMenu popupMenu) {
        super();
        this.control = control;
        this.popupMenu = popupMenu;
    }

	@Override
	public final void mousePressed(MouseEvent evt) {
		showPopupMenuOnTrigger(evt);
	}

	@Override
	public final void mouseReleased(MouseEvent evt) {
		showPopupMenuOnTrigger(evt);
	}    

    /**
     * Both press and release are checked, because platforms differ in which of the two is the
     * popup trigger.
     */
    private void showPopupMenuOnTrigger(MouseEvent evt) {
        if (evt.isPopupTrigger() && control.popupMenuEnabled) {
            popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
        }
    }    
}
