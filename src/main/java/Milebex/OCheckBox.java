/*
 * Check box with a public clone giving a shallow copy, or null if cloning fails.
 */
package Milebex;

import javax.swing.JCheckBox;

public class OCheckBox extends JCheckBox implements Cloneable {

    public OCheckBox(OPlotManager parentFrame) {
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
