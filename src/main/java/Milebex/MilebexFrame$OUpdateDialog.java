/*
 * Modal dialog that reports available updates: an icon and header on top, a row of buttons, and a
 * link panel that starts hidden. The constructor stores the URLs, header and icon; initComponents
 * fills in, lays out and wires the widgets, so it must run before the dialog is shown. More Info
 * appears only when a distinct more-info URL was given, and it reveals the panel showing the
 * update URL. View Updates opens that URL in a browser, and Close hides and disposes the dialog.
 */
package Milebex;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

public class MilebexFrame$OUpdateDialog extends ODialog {

	public MilebexFrame$OUpdateDialog(MilebexFrame appleseedframe, MilebexFrame appleseedframe1, String updateUrl, String moreInfoUrl, String headerText, Image icon)
	{
		super(appleseedframe1, UIMessageLibrary.getMessage(806), true);
		
		this.mainFrame = appleseedframe;
		
		jLabelHeader = new JLabel();
		jLabelIcon = new JLabel();
		jPanelButtons = new JPanel();
		jButtonMoreInfo = new JButton();
		jButtonOK = new JButton();
		jButtonGo = new JButton();
		jPanelMoreInfo = new JPanel();
		jLabelMoreInfo = new JLabel();
		jSeparator = new JSeparator(0);
		jtaMoreInfo = new JTextArea();
		jspMoreInfo = new JScrollPane(jtaMoreInfo);
		this.headerText = null;
		this.moreInfoUrl = null;
		this.updateUrl = null;
		this.icon = null;
		this.headerText = headerText;
		this.updateUrl = updateUrl;
		this.moreInfoUrl = moreInfoUrl;
		// With no separate more-info URL the two URLs become equal, which later hides the More
		// Info button.
		if (moreInfoUrl == null)
			this.moreInfoUrl = this.updateUrl;
		this.icon = icon;
	}

	  public void initComponents()
	  {
	    jLabelHeader.setText(headerText);
	    jLabelHeader.setVisible(true);
	    ImageIcon imageicon;
	    // Without a supplied icon, a bundled image chosen by Milebex.isLiteVersion is scaled to
	    // 48x48 (4 is Image.SCALE_SMOOTH); a supplied icon keeps its own size.
	    if (icon == null)
	    {
	      if (Milebex.isLiteVersion())
	        icon = getToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/HOBOworld_Icons/HOBOwareLite.png"));
	      else
	        icon = getToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/HOBOworld_Icons/HOBOwarePro.png"));
	      imageicon = new ImageIcon(icon.getScaledInstance(48, 48, 4));
	    } else
	    {
	      imageicon = new ImageIcon(icon);
	    }
	    jLabelIcon.setIcon(imageicon);
	    jLabelIcon.setVisible(true);
	    if (!moreInfoUrl.equals(updateUrl))
	    {
	      jButtonMoreInfo.setText("More Info...");
	      jButtonMoreInfo.setVisible(true);
	    } else
	    {
	      jButtonMoreInfo.setVisible(false);
	    }
	    jButtonOK.setText("Close");
	    jButtonOK.setVisible(true);
	    jButtonGo.setText("View Updates...");
	    jButtonGo.setToolTipText("Opens a customized update webpage in your browser");
	    jButtonGo.setVisible(true);
	    jPanelButtons.setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 2));
	    jPanelButtons.add(jButtonMoreInfo);
	    jPanelButtons.add(jButtonGo);
	    jPanelButtons.add(jButtonOK);
	    jLabelMoreInfo.setText("Update(s) are available at the following link:");
	    jLabelMoreInfo.setVisible(true);
	    jtaMoreInfo.setEditable(false);
	    jtaMoreInfo.setLineWrap(true);
	    jtaMoreInfo.setMargin(new Insets(2, 4, 2, 4));
	    // Matching the label background makes the read-only text area look like plain text.
	    jtaMoreInfo.setBackground(jLabelMoreInfo.getBackground());
	    jtaMoreInfo.setText(updateUrl);
	    // Setting the header's width and a very tall height lets line wrap work out how many lines
	    // the URL needs at that width. The preferred width is then pinned to the header width, so
	    // a long link wraps instead of widening the dialog.
	    jtaMoreInfo.setSize(jLabelHeader.getPreferredSize().width, Short.MAX_VALUE);
	    jtaMoreInfo.setPreferredSize(new Dimension(jLabelHeader.getPreferredSize().width, jtaMoreInfo.getPreferredSize().height));
	    // The scroll pane is four label-heights tall.
	    jspMoreInfo.setPreferredSize(new Dimension(jspMoreInfo.getPreferredSize().width, jLabelMoreInfo.getPreferredSize().height * 4));
	    jPanelMoreInfo.setLayout(new GridBagLayout());
	    jPanelMoreInfo.add(jSeparator, makeGridBagConstraints(0, 0, 0, 1, 0.0D, 0.0D, 17, 2, new Insets(0, 0, margin, 0), 0, 0));
	    jPanelMoreInfo.add(jLabelMoreInfo, makeGridBagConstraints(0, 1, 0, 1, 0.0D, 0.0D, 17, 0, new Insets(margin, 0, margin, 0), 0, 0));
	    jPanelMoreInfo.add(jspMoreInfo, makeGridBagConstraints(0, 2, 0, 0, 0.0D, 0.0D, 17, 1, new Insets(0, 0, 0, 0), 0, 0));
	    // Stays hidden until More Info makes it visible and pack() grows the dialog to fit it.
	    jPanelMoreInfo.setVisible(false);
	    getContentPane().setLayout(new GridBagLayout());
	    getContentPane().add(jLabelIcon, makeGridBagConstraints(0, 0, 1, 0, 0.0D, 0.0D, 18, 0, new Insets(paddingC, paddingA, margin, paddingB), 0, 0));
	    getContentPane().add(jLabelHeader, makeGridBagConstraints(1, 0, 0, 1, 0.0D, 0.0D, 17, 2, new Insets(paddingC, paddingA, margin, paddingB), 0, 0));
	    getContentPane().add(jPanelButtons, makeGridBagConstraints(3, 1, 0, 1, 0.0D, 0.0D, 13, 2, new Insets(0, 0, paddingD, paddingB), 0, 0));
	    getContentPane().add(jPanelMoreInfo, makeGridBagConstraints(1, 2, 0, 0, 0.0D, 0.0D, 17, 1, new Insets(0, paddingA, paddingD, paddingB), 0, 0));
	    // Enter triggers View Updates.
	    getRootPane().setDefaultButton(jButtonGo);



	      jButtonMoreInfo.addActionListener(
	    		  new ActionListener() {

	    			private final MilebexFrame$OUpdateDialog dialog;



	    			public final void actionPerformed(ActionEvent actionevent) {
	    						dialog.jPanelMoreInfo.setVisible(true);
	    						dialog.pack();
	    			}

	    			
	    			{
	    				dialog = MilebexFrame$OUpdateDialog.this;
	    			}
	    		}
	    );

	    jButtonGo.addActionListener(
	    		  new ActionListener() {

	    			private final MilebexFrame$OUpdateDialog dialog;



	    			public final void actionPerformed(ActionEvent actionevent) {
	    						// The dialog stays open after the browser is launched.
	    						getMainFrame(dialog).launchBrowser(dialog.updateUrl);
	    			}

	    			
	    			{
	    				dialog = MilebexFrame$OUpdateDialog.this;
	    			}
	    		}
	    );
	    

	    jButtonOK.addActionListener(
	    		  new ActionListener() {

	    			private final MilebexFrame$OUpdateDialog dialog;



	    			public final void actionPerformed(ActionEvent actionevent) {
	    						dialog.setVisible(false);
	    						dialog.dispose();
	    			}

	    			
	    			{
	    				dialog = MilebexFrame$OUpdateDialog.this;
	    			}
	    		}
	    );
	  }

	  /**
	   * Keeps the stored header and the label in step, so this works both before and after
	   * initComponents.
	   */
	  public void setHeaderText(String s)
	  {
	    headerText = s;
	    jLabelHeader.setText(s);
	  }

	  public JLabel jLabelHeader;
	  public JLabel jLabelIcon;
	  public JPanel jPanelButtons;
	  public JButton jButtonMoreInfo;
	  public JButton jButtonOK;
	  public JButton jButtonGo;
	  public JPanel jPanelMoreInfo;
	  public JLabel jLabelMoreInfo;
	  public JSeparator jSeparator;
	  public JTextArea jtaMoreInfo;
	  public JScrollPane jspMoreInfo;
	  String headerText;
	  String moreInfoUrl;
	  String updateUrl;
	  Image icon;
	private final MilebexFrame mainFrame;

	static MilebexFrame getMainFrame(MilebexFrame$OUpdateDialog d)
	{
		return d.mainFrame;
	}
}
