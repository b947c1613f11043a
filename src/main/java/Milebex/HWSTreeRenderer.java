/*
 * Renders JTree cells with the default renderer's text and colors, then replaces the icon. Leaves
 * other than the root get the icon given to the constructor, while the root and any node with
 * children get no icon.
 */
package Milebex;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows the given icon on leaf nodes other than the root.
 */
class HWSTreeRenderer extends DefaultTreeCellRenderer
{
    Icon leafIcon;
    
    public HWSTreeRenderer(Icon leafIcon)
    {
        this.leafIcon = leafIcon;
    }
    
    public final Component getTreeCellRendererComponent(JTree tree,
                                                        Object value,
                                                        boolean selected,
                                                        boolean expanded,
                                                        boolean leaf,
                                                        int row,
                                                        boolean hasFocus)
    {
        // The superclass call runs first so text and selection colors are set; the setIcon below
        // then overrides whatever icon it chose.
        super.getTreeCellRendererComponent
        (
            tree, value, selected, expanded, leaf, row, hasFocus
        );
        
        // The cast requires every node value in the tree to be a DefaultMutableTreeNode.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        
        // The node's own children decide this, not the leaf argument; a root with no children
        // still gets no icon.
        if( node.isLeaf() && !node.isRoot() )
            setIcon( leafIcon );
        else
            setIcon( null );
        
        return this;
    }
    
}
