/*
 * Text field whose key listener cuts the text to its first nchar minus 1 characters whenever it
 * reaches nchar characters.
 */
package Milebex;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

public class OTextField extends JTextField {

	public OTextField(final int nchar) {
		super();
		this.addKeyListener(new KeyListener() {
			public final void keyPressed(KeyEvent ke) {
			}
			public final void keyReleased(KeyEvent ke) {
			}
			public final void keyTyped(KeyEvent ke) {
				final int maxChar = nchar;
				JTextField src = (JTextField)ke.getSource();
				String text = src.getText();
				int nchar = text.length();
				// With the default of 40, a 40-character text is cut to 39.
				if ( nchar >= maxChar ) {
					String out = text.substring(0,maxChar - 1);
					src.setText(out);
				}
			}
		});
	}

	public OTextField() {
		this(40);
	}
}
