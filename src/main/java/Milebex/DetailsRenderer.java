/*
 * Gives each node of a details tree an icon chosen from its text and where it sits.
 * getTreeCellRendererComponent lets the default renderer set the text and colours. For non-leaf
 * nodes it maps the code from classifyNode to one of the icons given at construction, and for
 * leaves it looks at the parent's text. classifyNode reads the node's string and recurses up
 * through its ancestors.
 */
package Milebex;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;

//custom tree cell renderer that picks an icon according to the kind of node
class DetailsRenderer extends DefaultTreeCellRenderer {

    Icon entryIcon;
    Icon statisticsIcon;
    Icon locationIcon;
    Icon dateIcon;
    Icon sourceIcon;
    Icon notesIcon;
    Icon otherIcon;
    Icon sourceNameIcon;

    public DetailsRenderer(OPlotManager parentComponent, Icon entryIcon, Icon statisticsIcon, Icon locationIcon, Icon dateIcon, 
	Icon sourceIcon, Icon notesIcon, Icon otherIcon, Icon sourceNameIcon) {
	this.entryIcon = entryIcon;
	this.statisticsIcon = statisticsIcon;
	this.locationIcon = locationIcon;
	this.dateIcon = dateIcon;
	this.sourceIcon = sourceIcon;
	this.notesIcon = notesIcon;
	this.otherIcon = otherIcon;
	this.sourceNameIcon = sourceNameIcon;
    }

    public final Component getTreeCellRendererComponent(JTree tree, Object value, 
	boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
	super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

	if (!leaf) {
	    // classifyNode never returns 2, so there is no case for it. A result of -1 falls to
	    // default and clears the icon.
	    switch (classifyNode(value)) {
		case 0:
		    setIcon( entryIcon );
		    break;
		case 1:
		    setIcon( statisticsIcon );
		    break;
		case 3:
		    setIcon( locationIcon );
		    break;
		case 4:
		    setIcon( dateIcon );
		    break;
		case 5:
		    setIcon( sourceIcon );
		    break;
		case 6:
		    setIcon( otherIcon );
		    break;
		case 7:
		    setIcon( notesIcon );
		    break;
		case 8:
		    setIcon( sourceNameIcon );
		    break;
		default:
		    setIcon( null );
		    break;
	    }
	} else {//if the tree node in question is a leaf

	    // A leaf under a parent whose user object is "User Notes" shows no icon. Every other leaf,
	    // including a parentless one, shows notesIcon.
	    DefaultMutableTreeNode parentTreeNode = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) value).getParent();

	    if (parentTreeNode == null) 
		setIcon(notesIcon);
	    else if (((String) parentTreeNode.getUserObject()).equals("User Notes"))
		setIcon(null);
	    else
		setIcon(notesIcon);
	}
	return this;
    }

    //private method used internally by getTreeCellRendererComponent() method
    //classifies the given "value" as one of:
    //(0) entry
    //(1) statistics
    //(3) location
    //(4) date
    //(5) source
    //(6) other
    //(7) notes
    //(8) source name
    //(-1) none of the above
    private int classifyNode(Object value) {
	// Children of "Details" or "Statistics" are statistics ('S') or entries ('E'); their children
	// are sorted by letters: "Lo…" gives 3, 'D' gives 4, 'S' with a third letter 'r' gives 5 or
	// 'n' gives 8, and anything else gives 6.
	DefaultMutableTreeNode node = ((DefaultMutableTreeNode) value);
	TreeNode parent = node.getParent();

	if (parent != null) {
	    if (!value.toString().equals("User Notes")) {
		if ((parent.toString().equals("Details")) || (parent.toString().equals("Statistics"))) {
		    if (node.toString().charAt(0) == 'S') return 1;
		    if (node.toString().charAt(0) == 'E') return 0;
		} else if (classifyNode(parent) == 1 || classifyNode(parent) == 0) {
		    if (node.toString().charAt(0) == 'L' &&  node.toString().charAt(1) == 'o')
			return 3;
		    if (node.toString().charAt(0) == 'D')
			return 4;
		    if (node.toString().charAt(0) == 'S' && node.toString().charAt(2) == 'r')
			return 5;
		    if (node.toString().charAt(0) == 'S' && node.toString().charAt(2) == 'n')
			return 8;
		    return 6;
		} else if (classifyNode(parent) == 4)
		    return 7;
		// Recursion stops at the root, which has no parent and returns -1, so nodes under an
		// unrecognised branch get no icon.
		return -1;
	    }
	    else 
		return 7;
	}
	return -1;
    }
}
