/*
 * A JTree that can write its nodes as indented text lines and print them over several pages.
 * writeTree and prepareTreeVector both walk the model in preorder, strip HTML tags and mark leaves
 * with a bullet. When printing, page 0 does the layout work: it fills pageLines with one vector of
 * word-wrapped lines per node, computes linesPerPage and totalLines, and may shorten headerText.
 * Later pages reuse that state, so page 0 must be requested first and the tree must not change
 * during the print.
 */
package Milebex;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

// Tree that can print itself and write its contents to a text file
public class OTree extends JTree implements Printable
	{

		/**
		 * Used only as the source of the default font that the three print fonts are derived from.
		 * For a 12-point label they are 11, 15 and 13 points.
		 */
		JLabel label = new JLabel();
		Font smallFont = label.getFont().deriveFont(label.getFont().getSize() - 1f);
		Font titleFont = label.getFont().deriveFont(label.getFont().getSize() + 3f);
		Font footerFont = label.getFont().deriveFont(label.getFont().getSize() + 1f);
		String headerText = "Details"; // The header string
		boolean pageNumFooter = true;
		int linesPerPage = 0;
		int totalLines = 0;
		/**
		 * One Vector of wrapped text lines per tree node, in preorder, rebuilt each time page 0 is
		 * printed.
		 */
		Vector pageLines = new Vector();

		public OTree(DefaultMutableTreeNode DMTnodRoot)
			{
				super(DMTnodRoot);
			}
		
		//Write the details to a file
		public boolean writeTree(File xmlFile, boolean bUseText)
			{
				String nodeText = null;
				FileOutputStream  foStream = null;
				OutputStreamWriter oWriter = null;
				try
				{					
					foStream = new FileOutputStream(xmlFile);  //Open the stream to file
					oWriter = new OutputStreamWriter(foStream,"utf-8"); // write the string into file
					String listMark = "\u2022 ";		//bullet
					if (bUseText)
						listMark = "- ";

					//Get the tre5e from Model
					TreeModel DTMtreeModel = getModel();
					DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) DTMtreeModel.getRoot();
					Enumeration enmRoot = treeNode.preorderEnumeration();		//enumerate it
					while(enmRoot.hasMoreElements())
						{
						 treeNode = (DefaultMutableTreeNode)enmRoot.nextElement();
						 nodeText = treeNode.toString();		

						 // Only text that starts exactly with an upper- or lower-case html tag is
						 // stripped. The lazy pattern removes each tag separately, so
						 // "<html><b>Name</b>" becomes "Name".
						 if((nodeText.indexOf("<HTML>") == 0) || (nodeText.indexOf("<html>") == 0))	//If it is HTML remove the tags
							 nodeText =  nodeText.replaceAll("\\<.*?\\>","");
						
						if (bUseText)
							nodeText =  nodeText.replaceAll("\u00b0","*");		//replace degree symbols in text mode
						if (treeNode.isLeaf())
							 nodeText =  listMark + nodeText;
						 // Adds one tab per level beyond the first. The root and its children get
						 // none, and a node at level 3 gets two tabs.
						 for (int index=1; index<treeNode.getLevel(); index++)
							 {
							 nodeText = '\t' + nodeText;
							}
							oWriter.write(nodeText+"\r\n");		//append a line break
					   }
					oWriter.flush();
					oWriter.close();

				return true;
				
			}
				catch (IOException e)
					{
						// Each close is attempted on its own, so a failure closing the writer
						// still lets the underlying stream be closed.
						try { if (oWriter != null) oWriter.close(); } catch (IOException ex) {}
						try { if (foStream != null) foStream.close(); } catch (IOException ex) {}
						JOptionPane.showMessageDialog(null,UIMessageLibrary.getMessage(953),"Write Error", JOptionPane.ERROR_MESSAGE);
						return false;
					}
			}


		
public void printTree() 
	{		     
		// Prints with the default page format, and only when the user confirms the print dialog.
		PageFormat pf = new PageFormat();
		PrinterJob printJob = PrinterJob.getPrinterJob();
		printJob.setPrintable(this, pf);
		if (printJob.printDialog()) 
			{
				try 
					{
						 printJob.print();
					}
					catch (Exception e) 
						{
							JOptionPane.showMessageDialog(getTopLevelAncestor(), 
							"Printing Details failed:\n" + e.getMessage(), 
							"Print Error", JOptionPane.WARNING_MESSAGE);
						}
			}
}


/**
 * Called by the printing system once per page index until it returns NO_SUCH_PAGE.
 */
public int print(Graphics g, PageFormat pf, int pageIndex)
	{
		if (g == null)
			return NO_SUCH_PAGE;
		Graphics2D g2 = (Graphics2D) g;
		// Moves the origin to the printable area, so all later coordinates are measured from its
		// top-left corner.
		g2.translate((int)pf.getImageableX(), (int)pf.getImageableY());

		if (pageIndex == 0) 
			{
			int availableTreeWidth = (int)pf.getImageableWidth();
			FontMetrics metrics = g2.getFontMetrics(smallFont);
			prepareTreeVector(availableTreeWidth, metrics);
			int headerHeight = g2.getFontMetrics(titleFont).getHeight() + 4;
			int footerHeight = 0;
			if (pageNumFooter) 
				{
				 FontMetrics footerMetrics = g2.getFontMetrics(footerFont);
				 footerHeight = footerMetrics.getHeight();
				}
			int lineHeight = g2.getFontMetrics(smallFont).getHeight();
			// Lines that fit between the header and footer. For example, with an imageable height
			// of 648, a header of 19, a footer of 16 and a line height of 14, this gives 613 / 14
			// = 43.
			linesPerPage = ((int)pf.getImageableHeight() - headerHeight - footerHeight) / lineHeight;
			totalLines = getTotalLines();
			FontMetrics footerMetrics = g2.getFontMetrics(titleFont);
			// Removes characters from the end until the text plus an ellipsis fits. The shortened
			// text stays in headerText for every later page and print. If not even one character
			// fits, the header is left unchanged.
			if (footerMetrics.stringWidth(headerText) > availableTreeWidth) 
				{
				String ellipsis = "...";
				int availableHeaderWidth = availableTreeWidth - footerMetrics.stringWidth(ellipsis);
				for (int index = headerText.length() - 1; index > 0; index--) 
				{
				String tempText = headerText.substring(0, index);
				if (footerMetrics.stringWidth(tempText) <= availableHeaderWidth) 
					{
						headerText = tempText + ellipsis;
						break;
					}
				}
			}
		}
		
		// With 100 lines at 43 per page this gives ceil(2.33) = 3 pages.
		int totalPages = (int)Math.ceil( (double)totalLines / linesPerPage );
		if (pageIndex >= totalPages) 
			{
			return NO_SUCH_PAGE;
			}
		
		g2.setFont(titleFont);
		FontMetrics fontMetrics = g2.getFontMetrics();
		int headerStringWidth = fontMetrics.stringWidth(headerText);
		int headerStartX = (int)pf.getImageableWidth() / 2 - headerStringWidth / 2;
		int headerHeight = fontMetrics.getHeight();
		g2.drawString(headerText, headerStartX, headerHeight);
		headerHeight += 4;
		String footerText = "Page - " + (pageIndex + 1);
		int currentLine = 0;
		int currentNode = 0;

		TreeModel tmodel = getModel();
		DefaultMutableTreeNode mtnode = (DefaultMutableTreeNode) tmodel.getRoot();
		Enumeration enumeration = mtnode.preorderEnumeration();
		g2.setFont(smallFont);
		int textHeight = g2.getFontMetrics().getHeight();
		
		// Walks the tree in step with pageLines so each line's node supplies its font and indent.
		// This relies on the tree keeping the same shape it had when page 0 was laid out.
		while (currentNode  < pageLines.size() && enumeration.hasMoreElements())
			{
			mtnode = (DefaultMutableTreeNode) enumeration.nextElement();
			Vector vector = (Vector) pageLines.get(currentNode);
			for (int line = 0; line < vector.size(); line++) 
				{
				// Lines before this page's first line, pageIndex * linesPerPage, are only counted.
				if (currentLine < pageIndex * linesPerPage) 	//skip lines that belong to earlier pages
					{
					currentLine++;
					continue;
					}
				String currentString = (String) vector.get(line);
				// The root is drawn in italic, level-1 nodes in bold, and deeper nodes in the
				// small font.
				if (mtnode.isRoot())
					g2.setFont(g2.getFont().deriveFont(Font.ITALIC));
				else if (mtnode.getLevel() == 1)
					g2.setFont(g2.getFont().deriveFont(Font.BOLD));
				else
					g2.setFont(smallFont);

				headerHeight += textHeight;
				// Indents 10 points per level, the same offset prepareTreeVector subtracted from
				// the wrap width.
				g2.drawString(currentString, 10 * mtnode.getLevel(), headerHeight);
				
				if (pageNumFooter) 
					{
					if (currentLine == linesPerPage * (pageIndex + 1) - 1) 
						{
						g2.setFont(footerFont);
						FontMetrics footerMetrics = g2.getFontMetrics();
						g2.drawString(footerText, (int)pf.getImageableWidth() / 2 - footerMetrics.stringWidth(footerText) / 2, 
							headerHeight + footerMetrics.getHeight());
						return PAGE_EXISTS;
						}
					// The final line of the last page puts its footer at the bottom of the
					// printable area instead.
					if (pageIndex + 1 == totalPages && currentLine == totalLines - 1) 
					{
					g2.setFont(footerFont);
					FontMetrics footerMetrics = g2.getFontMetrics();
					g2.drawString(footerText, (int)pf.getImageableWidth() / 2 - footerMetrics.stringWidth(footerText) / 2, (int)pf.getImageableHeight() - 2);
					return PAGE_EXISTS;
					}
				}
			currentLine++;
			}
			currentNode++;
		}

		return PAGE_EXISTS;
	}

	public String getHeaderText() 
		{
		 return headerText;
		}

	public void setHeaderText(String text) 
		{
		 headerText = text;
		}

	public boolean hasPageNumFooter() 
		{
		 return pageNumFooter;
		}

	public void setPageNumFooter(boolean val) 
		{
		 pageNumFooter = val;
		}

	protected int getTotalLines() 
		{
		 int linesCounter = 0;
		 // Sums the wrapped line counts of all nodes. This is the total used for page counting.
		 for (int l = 0; l < pageLines.size(); l++) 
			linesCounter += ((Vector) pageLines.get(l)).size();
		 return linesCounter;
		}

	protected void prepareTreeVector(int availableWidth, FontMetrics fontMetrics)
   {
      // Cleared first so a new print, or a reprint of page 0, does not add to the old lines.
      pageLines.removeAllElements();

                  String nodeText = null;
		
			TreeModel DTMtreeModel = getModel();
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) DTMtreeModel.getRoot();
			
		   Enumeration enmRoot = treeNode.preorderEnumeration();		//enumerate it
			int nElementIndex = 0;
			
			while(enmRoot.hasMoreElements())
				{
					treeNode = (DefaultMutableTreeNode)enmRoot.nextElement();
					int indentOffset = 10 * treeNode.getLevel();		//indent for the node's level
					// The wrap width shrinks by the same 10 points per level that print uses to
					// indent.
					int currentAvailableWidth = availableWidth - indentOffset;
					nodeText = treeNode.toString();		

					if((nodeText.indexOf("<HTML>") == 0) || (nodeText.indexOf("<html>") == 0))	//If it is HTML remove the tags
							nodeText =  nodeText.replaceAll("\\<.*?\\>","");
						
					if (treeNode.isLeaf())
						nodeText =  "\u2022 " + nodeText;

					//We may need to insert word wrap for longer lines
					Vector nodeLines = new Vector();
					int fullTextWidth = fontMetrics.stringWidth(nodeText);
					if (fullTextWidth > currentAvailableWidth) 
						{
						String exLine = "";
						// When a line reaches the width on a non-space character, it is cut at the
						// last space or newline. c is then moved back so the next line starts at
						// that break character. With no space after the first character, the line is
						// broken where it stands.
						for (int c = 0; c < nodeText.length(); c++) 
							{
							char cr = nodeText.charAt(c);
							exLine += cr;
							if (fontMetrics.stringWidth(exLine) >= currentAvailableWidth) 
								{
									if (!Character.isWhitespace(cr)) 
										{
										int index = Math.max(exLine.lastIndexOf(' '), exLine.lastIndexOf('\n'));
										if (index <= 0)
											index = exLine.length();
										// For example, if "alpha be" reaches the width at its 'e'
										// (c = 7), the last space is at 5. c drops by 3 to 4, the
										// line becomes "alpha", and the next pass starts again at
										// the space.
										c -= exLine.length() - index;
										exLine = exLine.substring(0, index);
									}
								nodeLines.add(exLine);
								exLine = "";
							}
						}
				// Adds the text left after the last break. This can be an empty string when the
				// text ended just as a line filled, and that empty line still counts toward the
				// total.
				nodeLines.add(exLine);
				}
					else 
						nodeLines.add(nodeText);
						// nElementIndex always equals the current size, so this appends. Entry n
						// therefore belongs to the n-th node in preorder.
						pageLines.add(nElementIndex, nodeLines);
						nElementIndex++;
     }       
		
	

	}

}
