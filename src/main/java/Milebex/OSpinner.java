/*
 * Extends the Swing spinner so that each constructor installs an input verifier on the default
 * editor's text field, which requires a JSpinner.DefaultEditor. The verifier commits the typed
 * text, colors the field white or with the error color, records the outcome in badSpinnerValue and
 * notifies the OVerifyListeners kept in the component's listener list.
 */
package Milebex;

import java.awt.Color;
import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

public class OSpinner extends JSpinner {

	/**
	 * True after the last check failed; callers may also set it.
	 */
	boolean badSpinnerValue = false;

	public OSpinner(SpinnerDateModel model) {
		super(model);
		addVerifier();
	}

	public OSpinner(SpinnerNumberModel model) {
		super(model);
		addVerifier();
	}

        public OSpinner(SpinnerModel model) {
                super(model);
		addVerifier();
        }

	public OSpinner() {
		super();
		addVerifier();
	}

	public void setBadSpinnerValue(boolean value) {
		badSpinnerValue = value;
	}

	public boolean getBadSpinnerValue() {
		return badSpinnerValue;
	}

	public void addVerifier() {
		JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor)this.getEditor();
		final JFormattedTextField field = editor.getTextField();
		InputVerifier ver = new InputVerifier() {

			// Returning false makes Swing keep focus in the field.
			public final boolean verify(JComponent component) {
				JFormattedTextField ftf = (JFormattedTextField)component;
				try {
					String text = ftf.getText();
					ftf.commitEdit();
					ftf.setBackground(Color.white);
					badSpinnerValue = false;
				} catch (ParseException pe) {
					// retry with trailing spaces appended before flagging an error
					String buffer = "  ";
					// The unpadded text is kept so it can be restored if the padded text also
					// fails.
					String last = ftf.getText();
					try {
						ftf.setText(ftf.getText() + buffer);
						ftf.commitEdit();
						ftf.setBackground(Color.white);
						badSpinnerValue = false;
						fireVerified(OSpinner.this);
						return true;
					} catch (ParseException pe2) {
						// Restores the text as typed, without the added spaces.
						ftf.setText(last);
						ftf.setBackground(Milebex.getErrorColor());
						badSpinnerValue = true;
						fireVerified(OSpinner.this);
						return false;
					}
				}
			fireVerified(OSpinner.this);
			return true;
			}
		};
		field.setInputVerifier(ver);
	}

	public void addVerifyListener(OVerifyListener listener) {
		listenerList.add(OVerifyListener.class, listener);
  	}

	/**
	 * Removes a verify listener despite the name.
	 */
	public void removeChangeListener(OVerifyListener listener) {
		listenerList.remove(OVerifyListener.class, listener);
  	}

	/**
     	 * Notify all listeners that have registered interest for
     	 * notification on this event type.
     	 * @see EventListenerList
     	 */
	private synchronized void fireVerified() {
		OVerifyEvent ce = new OVerifyEvent(this);
		Object[] listeners = listenerList.getListenerList();

        	// Process the listeners last to first, notifying
        	// those that are interested in this event
        	for (int i = listeners.length-2; i>=0; i-=2) {
            		// The list holds class and listener pairs, so the class is at i and the
            		// listener at i+1.
            		if (listeners[i]==OVerifyListener.class) {
                			((OVerifyListener)listeners[i+1]).verified(ce);
            		}
        	}
    	}

	static void fireVerified(OSpinner os) {
		os.fireVerified();
	}
}
