package Milebex;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Filtro de documento que limita la longitud máxima del texto de un JTextField.
 * Emite un pitido cuando se excedería la longitud máxima.
 */
public class DocumentSizeFilter extends DocumentFilter 
{
	/**
	 * Cap on the document's total length. Edits that would exceed it are rejected whole with a
	 * beep, never truncated.
	 */
	int maxLength;
	boolean debug = false;	

	public DocumentSizeFilter( int maxLength ) 
	{
		this.maxLength = maxLength;
	}

	public void insertString(FilterBypass filterBypass, int offset, String str, AttributeSet attributeSet) throws BadLocationException 
	{
		if( debug )
		{
			System.out.println( "in DocumentSizeFilter's insertString method" );
		}

		// For example, with length 8 and max 10, inserting "abc" would give 11 and is refused.
		if( filterBypass.getDocument().getLength() + str.length() <= maxLength) 
		{
			super.insertString(filterBypass, offset, str, attributeSet);
		} 
		else 
		{
			Toolkit.getDefaultToolkit().beep();
		}
	}

	public void replace(FilterBypass filterBypass, int iStart, int iEnd, String str, AttributeSet attrs) throws BadLocationException 
	{
		if( debug )
		{
			System.out.println( "in DocumentSizeFilter's replace method" );
		}

		//iEnd es la cantidad de caracteres reemplazados
		if( ((filterBypass.getDocument().getLength() + (str == null ? 0 : str.length())) - iEnd) <= maxLength) 
		{
			super.replace( filterBypass, iStart, iEnd, str, attrs);
		} 
		else 
		{
			Toolkit.getDefaultToolkit().beep();
		}
	}
}
