package Milebex;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JOptionPane;
import javax.swing.RepaintManager;

/**
 * PrintFactory prints a Swing component.
 */
public class PrintFactory implements Printable
{
	/**
	 * Creates a PrintFactory for the component and prints it.
	 * 
	 * @param c the component to print
	 */
	public static void printComponent(Component c)
	{
		new PrintFactory(c).print();
	}
	
	/**
	 * Creates a PrintFactory to print a Swing component.
	 * 
	 * @param c the component to print
	 */
	public PrintFactory(Component c)
	{
		component = c;
	}
	
	/**
	 * Prints the component passed in at construction.
	 */
	public void print()
	{
		// Nothing prints if the user cancels the print dialog. Printer errors are shown in a
		// message.
		PrinterJob printJob = PrinterJob.getPrinterJob();
		printJob.setPrintable(this);
		if (printJob.printDialog())
			try
			{
				printJob.print();
			}
			catch (PrinterException exception)
			{
				JOptionPane.showMessageDialog(component, "Printing failed: " + exception.getMessage(), "Print", JOptionPane.ERROR_MESSAGE);
			}
	}
	
	/**
	 * Prints a page of the component passed in at construction.
	 * Required to implement Printable interface. 
	 */
	public int print(Graphics g, PageFormat pf, int page)
	{
		// Always a single page: anything of the component beyond the first page is not printed.
		if (page > 0)
			return Printable.NO_SUCH_PAGE;

		Graphics2D g2d = (Graphics2D) g;
		// Moves the origin to the printable area so the component is not drawn into the page
		// margins.
		g2d.translate(pf.getImageableX(), pf.getImageableY());
		// The RepaintManager is shared, so buffering is briefly off for every component it
		// manages.
		disableDoubleBuffering(component);
		component.paint(g2d);
		// Turns buffering on unconditionally, even if it was off before printing.
		enableDoubleBuffering(component);
		return Printable.PAGE_EXISTS;
	}
	
	/**
	 * Turns off a component's double buffering.
	 * When printing, double buffering
	 * usually needs to be turned off.
	 * 
	 * @param c a component
	 */
	public static void disableDoubleBuffering(Component c)
	{
		RepaintManager currentManager = RepaintManager.currentManager(c);
		currentManager.setDoubleBufferingEnabled(false);
	}
	
   /**
    * Re-enables double buffering.
    * 
    * @param c a component
    */
	public static void enableDoubleBuffering(Component c)
	{
		RepaintManager currentManager = RepaintManager.currentManager(c);
		currentManager.setDoubleBufferingEnabled(true);
	}
	
	private Component component;
}
