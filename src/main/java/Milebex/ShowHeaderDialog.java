/*
 * Shows a logger's header as a tree in a dialog, loaded either from the logger picked through the
 * parent frame or from a data file the user chooses, and lets the user expand, collapse and save
 * that tree as text. initComponents builds the layout and wires each button to its handler; until
 * a tree is loaded the scroll pane holds a "No Logger Selected" label and headerTree stays null.
 * Both load handlers replace headerTree, install a renderer that draws no icons, put the tree in
 * the scroll pane and repack and recenter the window. The expand, collapse and save actions all
 * read headerTree and test it for null first. chooseFile also stores the folder the user browsed
 * to as the data_directory preference, which later opens and saves start from.
 */
package Milebex;

import RalreVan.ODevice;
import RalreVan.OIO;
import RalreVan.OLogger;
import RalreVan.OLoggerHFGeneric;
import RalreVan.OLoggerUFGeneric;
import RalreVan.OLoggerUSB;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class ShowHeaderDialog extends ODialog
{
  public ShowHeaderDialog(MilebexFrame parent, String title, boolean bIsModal)
  {
    super(parent, title, bIsModal);
  }

  JButton closeButton = new JButton("Close");
  JButton chooseLoggerButton = new JButton("Choose Logger");
  JButton openFileButton = new JButton("Open From File");
  JButton saveButton = new JButton("Save");
  JButton expandAllButton = new JButton("Expand All");
  JButton collapseAllButton = new JButton("Collapse All");
  
  /**
   * Shows the placeholder label until a header tree is loaded, then the tree; its preferred height
   * is reset to 60% of the screen height on each load.
   */
  JScrollPane scrollPane;
  /**
   * Null until a load handler runs; the expand, collapse and save actions check for null before
   * using it.
   */
  OTree headerTree;
  
  /**
    * Component initialization.
  **/
  public void initComponents()
  {
    // Placeholder for the scroll pane until setViewportView swaps in a header tree.
    JLabel emptyLabel = new JLabel("No Logger Selected");
    emptyLabel.setHorizontalAlignment(SwingConstants.CENTER);
    emptyLabel.setBackground(Color.white);

    scrollPane = new JScrollPane(emptyLabel);
    scrollPane.getViewport().setBackground(Color.white);

    // Events
    closeButton.addActionListener(new ActionListener()
      {
        public final void actionPerformed(ActionEvent e)
        {
          jButtonCloseActionPerformed(e);
        }
      });

    openFileButton.addActionListener(new ActionListener()
      {
        public final void actionPerformed(ActionEvent e)
        {
          jButtonReadInFileActionPerformed(e);
        }
      });
    
    chooseLoggerButton.addActionListener(new ActionListener()
      {
        public final void actionPerformed(ActionEvent e)
        {
          jButtonChooseLoggerActionPerformed(e);
        }
      });
    
    expandAllButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        jButtonExpandAllActionPerformed(e);
      }
    });
    
    collapseAllButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        jButtonCollapseAllActionPerformed(e);
      }
    });
    saveButton.addActionListener(new ActionListener()
      {
        public final void actionPerformed(ActionEvent e)
        {
          saveTreeToText();
        }
      });
    
    // Content Pane
    this.getContentPane().setLayout(new GridBagLayout());

    // Row 0 holds the logger, file and Save buttons, row 1 the scroll pane, row 2 the expand and
    // collapse buttons, and row 3 the Close button in column 3, anchored at its top right.
    this.getContentPane().add(chooseLoggerButton,          ODialog.makeGridBagConstraints(0, 0, 2, 1, 0, 0, 0x12, 0, new Insets(paddingC, paddingA, margin, margin), 0, 0));
    this.getContentPane().add(openFileButton,              ODialog.makeGridBagConstraints(2, 0, 1, 1, 0, 0, 0x12, 0, new Insets(paddingC, margin, margin, margin), 0, 0));
    this.getContentPane().add(saveButton,                  ODialog.makeGridBagConstraints(3, 0, 1, 1, 0, 0, 0x12, 0, new Insets(paddingC, margin, margin, paddingB), 0, 0));

    this.getContentPane().add(scrollPane,                  ODialog.makeGridBagConstraints(0, 1, 0, 1, 0, 0, 0x12, 1, new Insets(margin, paddingA, margin, paddingB), 0, 0));
    
    this.getContentPane().add(expandAllButton,              ODialog.makeGridBagConstraints(0, 2, 1, 1, 0, 0, 0x12, 0, new Insets(margin,paddingA,margin,margin),0,0));
    this.getContentPane().add(collapseAllButton,              ODialog.makeGridBagConstraints(1, 2, 0, 1, 0, 0, 0x12, 0, new Insets(margin,margin,margin,margin),0,0));

    this.getContentPane().add(closeButton, ODialog.makeGridBagConstraints(3, 3, 1, 1, 0,0,GridBagConstraints.NORTHEAST, 0, new Insets(margin, margin, paddingD, paddingB),0,0));

    // Fixes the scroll pane's preferred height at 60% of the screen height and keeps its width; on
    // a 1080-pixel-high screen that is (int)648.0 = 648 pixels.
    Dimension dMaxSize = Toolkit.getDefaultToolkit().getScreenSize();
    scrollPane.setPreferredSize(new Dimension(scrollPane.getPreferredSize().width, (int)(dMaxSize.height * 0.6)));
  }

  /** Close the dialog from close button. **/
  public void jButtonCloseActionPerformed(ActionEvent e)
  {
    thisWindowClosing(null);
  }
  
  public void jButtonChooseLoggerActionPerformed(ActionEvent e)
  {
    // Every later step reads parentFrame.m_OLogger, so it is read only after selectLogger returns.
    parentFrame.selectLogger(-1); // Select the logger.
    
    // Get the original header from the logger.
    byte []byUSBOriginalHeader = null;
    // Only a USB logger that reports a recovered header supplies original header bytes; for any
    // other logger, or when the read throws, generateHeaderTree receives null.
    if (parentFrame.m_OLogger instanceof OLoggerUSB
     && ((OLoggerUSB)parentFrame.m_OLogger).wasHeaderRecovered())
    {
      try
      {
        byUSBOriginalHeader = ((OLoggerUSB)parentFrame.m_OLogger).readOriginalHeader();
      }
      catch (Exception exception)
      {
      }
    }
    
    headerTree = parentFrame.m_OLogger.generateHeaderTree(byUSBOriginalHeader);
    
    // Initialize the tree in the renderer.
    headerTree.setCellRenderer(new DefaultTreeCellRenderer()
      {
        /**
          * @param tree          the JTree that is asking the renderer to draw.
          * @param value         the value of the cell to be rendered.
          * @param isSelected    true if the cell is to be rendered with the
          *                      selection colors.
          * @param expanded      true if the node is expanded.
          * @param leaf          true if the node is a leaf node.
          * @param row           an integer specifying the display row, where
          *                      0 is the first row in the tree.
          * @param hasFocus      true if the cell has focus.
          *
          * @see javax.swing.tree.DefaultTreeCellRenderer
        **/
        public final Component getTreeCellRendererComponent(JTree tree, Object value,
                                                            boolean isSelected, boolean expanded,
                                                            boolean leaf, int row, boolean hasFocus)
        {
          // Parent method changes icons based on expanded.
          super.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);

          // Show no icon.
          setIcon(null);

          return this;
        }
      });
    // The Metal look and feel reads this client property and draws angled lines between parent and
    // child rows; other look and feels may ignore it.
    headerTree.putClientProperty("JTree.lineStyle", "Angled");
    
    // Replacing the viewport view drops the placeholder label or the tree from an earlier load.
    scrollPane.setViewportView(headerTree);
    
    Dimension dMaxSize = Toolkit.getDefaultToolkit().getScreenSize();
    scrollPane.setPreferredSize(new Dimension(scrollPane.getPreferredSize().width, (int)(dMaxSize.height * 0.6)));

    // Pack the window and center it on the screen.
    pack();
    repaint();
    // Centering comes after pack so it uses the dialog's new size.
    OSwingUtilities.centerWindow(this);
  }

  public void jButtonReadInFileActionPerformed(ActionEvent e)
  {
    File file;

    // A null result, from a cancelled dialog or no chosen file, ends the handler and leaves the
    // current view unchanged.
    file = chooseFile();
    if(file != null)
    {
      OIO oOIO = new OIO(parentFrame.getOnsetSystem());
      byte[] byLoggerInfoBuffer = null;
      
      // A failed read is ignored and leaves the buffer null, so an unreadable file also leaves the
      // current view in place.
      try
      {
        byLoggerInfoBuffer = oOIO.read(file.getAbsolutePath());
      }
      catch (Exception ex)
      {
      }      
      
      if(byLoggerInfoBuffer != null)
      {

        ODevice oDevice;
        OLogger oLogger;
        // The type comes from finding ".dtf" anywhere in the lowercased path: "/data/Run.DTF"
        // takes the first branch with ODevice("999", 0) and OLoggerHFGeneric, while
        // "/data/run.hobo" takes the second with ODevice("999", 2) and OLoggerUFGeneric.
        if(file.getAbsolutePath().toLowerCase().indexOf(".dtf") > -1)
        {
          oDevice = new ODevice("999", 0);
          oLogger = new OLoggerHFGeneric(parentFrame.getOnsetSystem(), oDevice);
        }
        else
        {
          oDevice = new ODevice("999", 2);
          oLogger = new OLoggerUFGeneric(parentFrame.getOnsetSystem(), oDevice);
        }
                
        // getLoggerInfo is given the buffer before the tree is built; if it throws, the error is
        // ignored and the tree is still generated from the same buffer.
        try
        {
          oLogger.getLoggerInfo(byLoggerInfoBuffer);
        }
        catch (Exception ex)
        {
        }
          
          headerTree = oLogger.generateHeaderTree(byLoggerInfoBuffer);
          
          // Initialize the tree in the renderer.
          headerTree.setCellRenderer(new DefaultTreeCellRenderer()
            {
              /**
                * @param tree          the JTree that is asking the renderer to draw.
                * @param value         the value of the cell to be rendered.
                * @param isSelected    true if the cell is to be rendered with the
                *                      selection colors.
                * @param expanded      true if the node is expanded.
                * @param leaf          true if the node is a leaf node.
                * @param row           an integer specifying the display row, where
                *                      0 is the first row in the tree.
                * @param hasFocus      true if the cell has focus.
                *
                * @see javax.swing.tree.DefaultTreeCellRenderer
              **/
              public final Component getTreeCellRendererComponent(JTree tree, Object value,
                                                                  boolean isSelected, boolean expanded,
                                                                  boolean leaf, int row, boolean hasFocus)
              {
                // Parent method changes icons based on expanded.
                super.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);
      
                // Show no icon.
                setIcon(null);
      
                return this;
              }
            });
          // Same view setup, sizing, packing and centering as in the logger path.
          headerTree.putClientProperty("JTree.lineStyle", "Angled");
          scrollPane.setViewportView(headerTree);      
          
          Dimension dMaxSize = Toolkit.getDefaultToolkit().getScreenSize();
          scrollPane.setPreferredSize(new Dimension(scrollPane.getPreferredSize().width, (int)(dMaxSize.height * 0.6)));

          // Pack the window and center it on the screen.
          pack();
          repaint();
          OSwingUtilities.centerWindow(this);        
              
      }
    }
  }
  
  /**
    * Expands every node whose children are all leaves.
    *
    * @param e
  **/
  protected void jButtonExpandAllActionPerformed(ActionEvent e)
  {
    try // Catch class exceptions.
    {
      if (headerTree == null)
        return;
      TreeModel tmTreeModel = headerTree.getModel();
      DefaultMutableTreeNode dmtnRoot = (DefaultMutableTreeNode)tmTreeModel.getRoot();

      // Preorder visits each node, the root included, before its children.
      Enumeration eNodeEnum = dmtnRoot.preorderEnumeration();

      while (eNodeEnum.hasMoreElements())
      {
        DefaultMutableTreeNode dmtnNode = (DefaultMutableTreeNode)eNodeEnum.nextElement();
        // A leaf has one leaf and no children, so it is skipped; a node with three leaf children
        // has 3 and 3 and is expanded. expandPath also expands every ancestor on the path, so
        // expanding these low nodes opens the levels above them; a node with one leaf child and
        // one child holding two leaves (3 leaves, 2 children) is skipped itself but opens when
        // that lower child is expanded.
        if (dmtnNode.getLeafCount() == dmtnNode.getChildCount())
        {
          headerTree.expandPath(new TreePath(dmtnNode.getPath()));
        }
      }
    }
    catch (ClassCastException cce) // Exit if class exceptions.
    {
      // A model root or node that is not a DefaultMutableTreeNode ends the walk where it fails;
      // nodes expanded before that stay expanded.
      return;
    }
  }

  /**
    * Collapses every non-leaf node except the root.
    *
    * @param e
  **/
  protected void jButtonCollapseAllActionPerformed(ActionEvent e)
  {
    try // Catch class exceptions.
    {
      if (headerTree == null)
        return;
      TreeModel tmTreeModel = headerTree.getModel();
      DefaultMutableTreeNode dmtnRoot = (DefaultMutableTreeNode)tmTreeModel.getRoot();

      // Postorder closes children before their parents, so each inner node is already collapsed
      // when its parent closes and stays collapsed when the parent is reopened.
      Enumeration eNodeEnum = dmtnRoot.postorderEnumeration();

      while (eNodeEnum.hasMoreElements())
      {
        DefaultMutableTreeNode dmtnNode = (DefaultMutableTreeNode)eNodeEnum.nextElement();
        // The root is skipped so its direct children stay listed; leaves are skipped because they
        // have nothing to collapse.
        if (!dmtnNode.isLeaf() && !dmtnNode.equals(dmtnRoot))
        {
          headerTree.collapsePath(new TreePath(dmtnNode.getPath()));
        }
      }
    }
    catch (ClassCastException cce) // Exit if class exceptions.
    {
      return;
    }
  }
  
  /**
   * Returns true only when the user picks a file, a tree is loaded and writeTree reports success;
   * a cancelled save, or no tree yet, gives false.
   */
  public boolean saveTreeToText()
  {
    final String strDESCRIPTION = "Logger Header";
    StringBuffer strbDirectory;
    File fFile;
    
    // The save dialog starts in the data_directory preference, or in
    // PreferencesDialog.strDATA_DIRECTORY when none is stored.
    strbDirectory = new StringBuffer(parentFrame.getPreferences().get("data_directory", PreferencesDialog.strDATA_DIRECTORY));
    
    fFile = OSwingUtilities.saveExportFile(parentFrame, strDESCRIPTION, strbDirectory, "txt");
    
    if ((fFile != null) && (headerTree != null))
    {
      if (headerTree.writeTree(fFile, parentFrame.m_bOnMac))
      {
        return (true);
      }
      else
      {
        return (false);
      }
    }
    else
    {
      return (false);
    }
  }
  
  /**
   * Returns the File picked for opening, or null on cancel, and stores the folder used, with a
   * trailing separator, as the data_directory preference.
   */
  public File chooseFile()
  {
    JFileChooser oFileChooser = null;
    File oFile = null;
    FileDialog oFileDialog = null;
    String strFileName = null;
    String strFilePath = null;
    String strSeparator = System.getProperty("file.separator");
    String strFileExt = null;
    String strDefaultDir = parentFrame.getPreferences().get("data_directory",PreferencesDialog.strDATA_DIRECTORY);

    // Drops one trailing separator from the stored folder: with "/" as separator, "/home/data/"
    // has its last "/" at index 10, which equals length minus 1, so it becomes "/home/data".
    if(strDefaultDir.lastIndexOf(System.getProperty("file.separator")) >= (strDefaultDir.length()-1))
      strDefaultDir = strDefaultDir.substring(0,strDefaultDir.length()-1);

    parentFrame.getOnsetSystem().writeLoggingMessage("Default open file dir: " + strDefaultDir);
    String strDialogTitle = "Open Datafile";
    {
      // Where m_bOnMac is true the native FileDialog is used, given a filter built for the hobo
      // and dtf extensions; elsewhere a JFileChooser gets the matching file filter.
      if(parentFrame.m_bOnMac == true){

        oFileDialog = new FileDialog(parentFrame, strDialogTitle, FileDialog.LOAD);
        HoboFilenameFilter oFilter = new HoboFilenameFilter(new String[] { "hobo", "dtf" });
        oFileDialog.setFilenameFilter(oFilter);
        oFileDialog.setDirectory(strDefaultDir);
        oFileDialog.setVisible(true);
        
        strDefaultDir = oFileDialog.getDirectory();
        // A null directory counts as a cancelled dialog and returns before any preference is
        // written.
        if (strDefaultDir == null)
          return null;
        // Add separator to dir if need be.
        if(!strDefaultDir.substring(strDefaultDir.length() - 1, strDefaultDir.length()).equals(strSeparator))
          strDefaultDir = strDefaultDir + strSeparator;
        
        // After the check above the stored folder ends in the separator, unlike the trimmed form
        // used to open the dialog.
        parentFrame.getPreferences().put("data_directory", strDefaultDir);
        strFilePath = oFileDialog.getDirectory() + oFileDialog.getFile();
        // If getFile returns null, strFileName is null and the method returns null at the end.
        strFileName = oFileDialog.getFile();
        strFileExt = null;
        
      }else{
        parentFrame.getOnsetSystem().writeLoggingMessage("defaultDir = " + strDefaultDir);
        oFileChooser = new JFileChooser(strDefaultDir);
        HoboFileFilter oFilter = new HoboFileFilter(new String[] { "hobo", "dtf" }, ".hobo and .dtf Files");
        oFileChooser.setFileFilter(oFilter);
        oFileChooser.setCurrentDirectory(new File(strDefaultDir));
        // Any result other than APPROVE_OPTION, such as a cancel, returns null and leaves the
        // preference unchanged.
        if (oFileChooser.showOpenDialog(parentFrame) == JFileChooser.APPROVE_OPTION)
        {
          strDefaultDir = oFileChooser.getCurrentDirectory().toString();
          // Add separator to dir if need be.
          if (!strDefaultDir.substring(strDefaultDir.length() - 1, strDefaultDir.length()).equals(strSeparator))
            strDefaultDir = strDefaultDir + strSeparator;
          parentFrame.getOnsetSystem().writeLoggingMessage("Default open file dir set to: " + strDefaultDir);
          parentFrame.getPreferences().put("data_directory", strDefaultDir);
          parentFrame.getOnsetSystem().writeLoggingMessage("Default open file dir is now: " + parentFrame.getPreferences().get("data_directory", PreferencesDialog.strDATA_DIRECTORY));
        }
        else
        {
          return null;
        }
        
        strFilePath = oFileChooser.getSelectedFile().toString();
        
        // Splits the name off after the last separator: for "/data/log.hobo" ndx is 5, the
        // substring is "/log.hobo", the extension is "hobo", and the leading "/" is then removed
        // to leave "log.hobo".
        int ndx = strFilePath.lastIndexOf(strSeparator);
        strFileName = strFilePath.substring(ndx);
        strFileExt = strFileName.substring(strFileName.lastIndexOf('.') + 1);
        if(strFileName.indexOf(strSeparator) == 0)
        strFileName = strFileName.substring(1);
      }
      
    }
    
    // strFileName is null only when the native dialog gave no file name; then no File is built and
    // null is returned.
    if(strFileName != null)
    {
      try
      {
        oFile = new File(strFilePath);
        parentFrame.getOnsetSystem().writeLoggingMessage("File chosen: " + strFilePath);
      }
      catch(NullPointerException NPEe)
      {
        JOptionPane.showMessageDialog(parentFrame, "No file detected from File Dialog.", "Open File Error", JOptionPane.ERROR_MESSAGE);
      }
      return oFile;
    }
    else
    {
      return null;
    }
  }  
}
