package Milebex;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Watches the filename prefix field of the export dialog: characters a file name cannot hold are
 * refused with a beep, and the sample names below the field follow what is typed.
 */
public class FilenameKeyListener implements KeyListener
{
	/** Characters no file name may hold on any of the platforms */
	public static final String ILLEGAL_CHARS = "\\/:*?\"<>|";

	private MilebexFrame$OExportDialog m_Dialog;

	public FilenameKeyListener(MilebexFrame$OExportDialog dialog)
	{
		m_Dialog = dialog;
	}

	public void keyTyped(KeyEvent e)
	{
		if (ILLEGAL_CHARS.indexOf(e.getKeyChar()) >= 0)
		{
			Toolkit.getDefaultToolkit().beep();
			e.consume();
		}
	}

	public void keyPressed(KeyEvent e)
	{
	}

	/**
	 * The field holds the new text once the key is released, so the samples are set here.
	 */
	public void keyReleased(KeyEvent e)
	{
		String prefix = m_Dialog.prefixField.getText();
		m_Dialog.sampleLabel0.setText(prefix + "_Page0." + m_Dialog.fileExtension);
		m_Dialog.sampleLabel1.setText(prefix + "_Page1." + m_Dialog.fileExtension);
	}
}
