/*
 * Combo box over a one-entry model whose entry is whatever was last selected; each setSelectedItem
 * fires an action event, even for an unchanged value.
 */
package com.quasavik.component.date.swing.plaf.basic;

import com.quasavik.component.util.swing.JComboBoxExt;

class SingleItemComboBox extends JComboBoxExt {
    public SingleItemComboBox () {
        setModel (new SingleItemComboBoxModel ());
    }
    
    
    public final void setSelectedItem (Object value) {
        getModel ().setSelectedItem (value);
        fireActionEvent ();
    }    
    
    
    public final int getSelectedIndex () {
        return 1;
    }
}
