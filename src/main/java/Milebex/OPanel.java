/*
 * Panel with a public clone giving a shallow copy, or null if cloning fails.
 */
package Milebex;

import javax.swing.JPanel;

public class OPanel extends JPanel implements Cloneable {

    public OPanel(OPlotManager parentFrame) {
	super();
    }
    public Object clone() {
	try {
	    return super.clone();
	} catch (CloneNotSupportedException e) {
	    return null;
	}
    }
}
