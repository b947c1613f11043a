/*
 * A date picker built on JDatePicker that opens on today's date in the default locale's short
 * format, sizes itself to a fixed text width, and hides the calendar's None button. Each date
 * event recolors the combo box editor, white when the edit is valid or Milebex's error color when
 * not, and stores that result in badDate. It then fires a verify event to every registered
 * OVerifyListener. Losing focus in the editor commits the typed text.
 */
package Milebex;

import com.quasavik.component.date.event.DateAdapter;
import com.quasavik.component.date.event.DateEvent;
import com.quasavik.component.date.swing.JDatePicker;
import com.quasavik.component.date.swing.JMonthView;
import com.quasavik.component.date.swing.plaf.basic.BasicDatePickerUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public class ODatePicker extends JDatePicker {
	/**
	 * True when the latest date event found the editor's edit invalid.
	 */
	boolean badDate = false;

	public ODatePicker() {
		super();
		init();
	}

	public ODatePicker(boolean useCalendarPopup) {
		super(useCalendarPopup);
		init();
	}

	public void init() {
		final ODatePicker picker = this;

		setSelectedDate(new Date(System.currentTimeMillis()));
		// Any exception from disallowing an empty selection is swallowed, so the rest of init
		// still runs.
		try {
			setEmptySelectionAllowed(false);
		} catch (Exception ex) {
		}
		setLocale(Locale.getDefault());
		setDateFormat(java.text.DateFormat.SHORT);
		setCalendarTitleBackground(new Color(122, 147, 218));
		setCalendarWeekNumbersVisible(false);
		setCalendarDisplayToday(true);
		
		setCalendarDateRenderer(new OnsetDateRenderer());
		FontMetrics fm = this.getFontMetrics(this.getFont());
		// The width is measured from a sample string longer than a short date, so typed text fits;
		// the height keeps the UI's preferred height.
		int fontwidth = fm.stringWidth("00/00/0000000000000");
		Dimension ps = getPreferredSize();
		setPreferredSize(new Dimension(fontwidth, ps.height));
		setMaximumSize(new Dimension(fontwidth, ps.height));
		setBackground(null);
		setAutoRestore(false);
		setAutoValidate(false);

		java.text.DateFormat.getDateInstance(DateFormat.SHORT);
		// The cast requires the picker's first child to be a JComboBox whose editor component is a
		// JTextField; otherwise a ClassCastException is thrown.
		JComboBox jcb = (JComboBox) getComponent(0);
        final JTextField editor = (JTextField) (jcb.getEditor().getEditorComponent());

		// All three handlers set the flag before firing, so verify listeners reading
		// getBadDateValue see the current result.
		addDateListener(new DateAdapter() {
			@Override
			public final void dateFieldChanged(DateEvent event) {
				System.out.println("dateFieldChanged: valid edit = " + isEditValid());
				if (isEditValid()) {
					editor.setBackground(java.awt.Color.white);
				} else {
					editor.setBackground(Milebex.getErrorColor());
				}
				setBadDateValue(!isEditValid());
				notifyVerified(picker);


			}

			@Override
			public final void dateChanged(DateEvent event) {
				System.out.println("dateChanged: valid edit = " + isEditValid());
				if (isEditValid()) {
					editor.setBackground(java.awt.Color.white);
				} else {
					editor.setBackground(Milebex.getErrorColor());
				}
				setBadDateValue(!isEditValid());
				notifyVerified(picker);
			}

			@Override
			public final void dateFieldCleared(DateEvent event) {
				System.out.println("dateFieldCleared: valid edit = " + isEditValid());
				if (isEditValid()) {
					editor.setBackground(java.awt.Color.white);
				} else {
					editor.setBackground(Milebex.getErrorColor());
				}
				setBadDateValue(!isEditValid());
				notifyVerified(picker);
			}
		});

		editor.addFocusListener(new FocusListener() {
			@Override
			public final void focusGained(FocusEvent e) {
			}

			@Override
			public final void focusLost(FocusEvent e) {
				System.out.println("Focus Lost!");
				// Commits whatever text is in the editor whenever it loses focus.
				picker.commitEdit();
			}
		});
	}

	public void updateUI() {
		// The month view from this UI hides its None button, in line with empty selection being
		// disallowed in init.
		setUI(new BasicDatePickerUI() {
			protected final JMonthView createMonthView() {
				JMonthView monthview = super.createMonthView();
				monthview.setNoneButtonVisible(false);
				return monthview;
			}
		});
	}

	public boolean getBadDateValue() {
		return badDate;
	}

	/**
	 * The argument is stored as the bad-date flag.
	 */
	public void setBadDateValue(boolean readOnly) {
		this.badDate = readOnly;
	}

	public void addVerifyListener(OVerifyListener l) {
        listenerList.add(OVerifyListener.class, l);	
	}

	/**
	 * Removes a listener added by addVerifyListener.
	 */
	public void removeChangeListener(OVerifyListener l) {
        listenerList.remove(OVerifyListener.class, l);
	}

	private synchronized void fireVerified() {
		OVerifyEvent event = new OVerifyEvent(this);

		// The list holds (class, listener) pairs; walk it from the end
		Object[] listeners = listenerList.getListenerList();
		// Even slots hold the class and odd slots the listener, so starting at length - 2 calls
		// the most recently added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == OVerifyListener.class) {
				((OVerifyListener) listeners[i + 1]).verified(event);
			}
		}
	}

	/**
	 * Static so that the anonymous listeners in init can fire through the captured picker
	 * reference.
	 */
	static void notifyVerified(ODatePicker picker) {
		picker.fireVerified();
	}

}
