/*
 * Prints one Swing component on a single page, scaled to fit. printComponent and print(PageFormat)
 * make this object the job's Printable, falling back to the default page format. They show the
 * print dialog and print only if it is accepted, reporting a PrinterException in a message box.
 * The job then calls print(Graphics, …) once per page index.
 */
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

public class OPrintUtilities implements Printable {
    
    private Component component;

    public static void printComponent(Component c) {
	new OPrintUtilities(c).print(null);
    }
    
    public static void printComponent(Component c, PageFormat pageForm) {
	new OPrintUtilities(c).print(pageForm);
    }
    
    public OPrintUtilities(Component component) {
	this.component = component;
    }
    
    public void print(PageFormat pageForm) {
	PrinterJob printJob = PrinterJob.getPrinterJob();
	if (pageForm == null)
	    pageForm = printJob.defaultPage();
	printJob.setPrintable(this, pageForm);
	
	if (printJob.printDialog()) {
	    try {
		printJob.print();
	    } catch(PrinterException prtEx) {
		JOptionPane.showMessageDialog(component, "Printing failed: " + prtEx.getMessage(),
		    "Print", JOptionPane.ERROR_MESSAGE);
	    }
	}
    }
    
    //Note: print method is called multiple times, once for each page
    
    public int print(Graphics g, PageFormat pageForm, int pageIndex) {
	// Only page 0 exists, so a large component is shrunk rather than split across pages.
	if (pageIndex > 0)
	    return(NO_SUCH_PAGE);
	
	Graphics2D g2d = (Graphics2D) g;
	// The smaller ratio is used so both sides fit and the aspect ratio is kept. For example, a
	// 936x648 component on a 468x648 area gives min(0.5, 1.0) = 0.5.
	double scale = Math.min(
	    pageForm.getImageableWidth()/component.getWidth(),
	    pageForm.getImageableHeight()/component.getHeight());
	       
	g2d.translate((int)pageForm.getImageableX(), (int)pageForm.getImageableY());
	g2d.scale(scale, scale);
	// Double buffering is switched off so painting goes straight to the printer graphics, then
	// switched back on for the screen.
	disableDoubleBuffering(component);
	component.paint(g2d);
	enableDoubleBuffering(component);
	return(PAGE_EXISTS);
    }
    //The next 2 methods switch double buffering off and on for the component's repaint manager
    
    public static void disableDoubleBuffering(Component c) {
	RepaintManager currentManager = RepaintManager.currentManager(c);
	currentManager.setDoubleBufferingEnabled(false);
    }
    
    public static void enableDoubleBuffering(Component c) {
	RepaintManager currentManager = RepaintManager.currentManager(c);
	currentManager.setDoubleBufferingEnabled(true);
    }
}
