/*
 * Radio button with a public clone giving a shallow copy, or null if cloning fails.
 */
package Milebex;

import javax.swing.JRadioButton;

public class ORadioButton extends JRadioButton implements Cloneable {
    
    public ORadioButton(OPlotManager parentFrame) {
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
