/*
 * Keeps a list of OVerifyListener objects and passes each verify event to every registered
 * listener; the dialog argument is not stored.
 */
package Milebex;

import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

/** Panel that notifies registered OVerifyListeners of verify events.
 */
public class LaunchDialog$OVerifyEventPanel extends JPanel
{
	EventListenerList listeners = new EventListenerList();

	protected LaunchDialog$OVerifyEventPanel(LaunchDialog dialog) {
		super();
	}
	public void addVerifyListener(OVerifyListener l) {
		listeners.add(OVerifyListener.class,l);
	}
	public void removeVerifyListener(OVerifyListener l) {
		listeners.remove(OVerifyListener.class,l);
	}
	protected void fireVerifyEvent(OVerifyEvent e) {
		Object[] l = listeners.getListenerList();
		// EventListenerList stores class and listener in pairs, so the loop steps by two and calls
		// the listener that follows each OVerifyListener class entry.
		for (int i = 0; i < l.length; i += 2) {
			if (l[i] == OVerifyListener.class) {
				((OVerifyListener)l[i + 1]).verified(e);
			}
		}
	}
}
