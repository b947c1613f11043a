/*
 * List model of exactly one entry, the selected item, which is returned for any index. Each
 * selection replaces that entry and fires a contents change for index 0 so views repaint it.
 */
package com.quasavik.component.date.swing.plaf.basic;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

class SingleItemComboBoxModel extends AbstractListModel
        implements ComboBoxModel {
    private Object selectedItem;
    

    public SingleItemComboBoxModel () {
        selectedItem = null;
    }
    
       
    public final int getSize() {
        return 1;
    }
    

    public final Object getElementAt(int i) {
        return selectedItem;
    }


    public final void setSelectedItem(Object object) {
        selectedItem = object;
        fireContentsChanged(this, 0, 0);
    }


    public final Object getSelectedItem() {
        return selectedItem;
    }
}
