/*
 * Shows a zoomable on-screen preview of the frame's top-most plot as it would sit on the printed
 * page, and lets the user print from it. initComponents builds the toolbar and a scroll pane
 * holding a single label, and wires up the buttons. preparePlot renders the plot into an image
 * sized from the frame's PageFormat times the zoom factor, and sets that image as the label's
 * icon. The zoom handlers re-run preparePlot with the factor stepped by 0.25, so plotScale is the
 * state carried between calls. Print, Close and the window-close event all hide and dispose the
 * dialog; Print first hands off to the frame's printPlot.
 */
package Milebex;

import Graphing.PlotControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.BorderUIResource;

//=========================================================

public class PrintPreviewDialog extends ODialog {
	
	/**
	 * Owning frame, used to reach its page format, plot manager, printing, help and Mac flag;
	 * initComponents and preparePlot dereference it, so it must be non-null.
	 */
	MilebexFrame frame = null;
	JToolBar toolBar = new JToolBar();
	JPanel previewPanel = new JPanel();
	JScrollPane scrollPane = new JScrollPane(previewPanel);
	JLabel plotLabel = new JLabel();
	JButton printButton = new JButton();
	JButton zoomInButton = new JButton();
	JButton zoomOutButton = new JButton();
	JButton closeButton = new JButton();
	JButton helpButton = new JButton();
	/**
	 * Normal, hover and pressed icons for each toolbar button are loaded from the classpath when
	 * the dialog is constructed; the hover and pressed sets are attached only when running on Mac.
	 */
	Image printImage = getToolkit().getImage(
			ClassLoader.getSystemResource("Milebex/Images/newschenkcons/print.png"));
	Image zoomInImage = getToolkit().getImage(
			ClassLoader.getSystemResource("Milebex/Images/newschenkcons/zoom in.png"));
	Image zoomOutImage = getToolkit().getImage(
			ClassLoader.getSystemResource("Milebex/Images/newschenkcons/zoom out.png"));
	Image helpImage = getToolkit().getImage(
			ClassLoader.getSystemResource("Milebex/Images/newschenkcons/help.png"));
	Image closeImage = getToolkit().getImage(
			ClassLoader.getSystemResource("Milebex/Images/newschenkcons/close.png"));
	Image printHoverImage = getToolkit().getImage(
			ClassLoader.getSystemResource("Milebex/Images/newschenkcons/print-hover.png"));
	Image zoomInHoverImage = getToolkit().getImage(
			ClassLoader.getSystemResource("Milebex/Images/newschenkcons/zoom in-hover.png"));
	Image zoomOutHoverImage = getToolkit().getImage(
			ClassLoader.getSystemResource("Milebex/Images/newschenkcons/zoom out-hover.png"));
	Image helpHoverImage = getToolkit().getImage(
			ClassLoader.getSystemResource("Milebex/Images/newschenkcons/help-hover.png"));
	Image closeHoverImage = getToolkit().getImage(
			ClassLoader.getSystemResource("Milebex/Images/newschenkcons/close-hover.png"));
	Image printPressedImage = getToolkit().getImage(
			ClassLoader.getSystemResource("Milebex/Images/newschenkcons/print-pressed.png"));
	Image zoomInPressedImage = getToolkit().getImage(
			ClassLoader.getSystemResource("Milebex/Images/newschenkcons/zoom in-pressed.png"));
	Image zoomOutPressedImage = getToolkit().getImage(
			ClassLoader.getSystemResource("Milebex/Images/newschenkcons/zoom out-pressed.png"));
	Image helpPressedImage = getToolkit().getImage(
			ClassLoader.getSystemResource("Milebex/Images/newschenkcons/help-pressed.png"));
	Image closePressedImage = getToolkit().getImage(
			ClassLoader.getSystemResource("Milebex/Images/newschenkcons/close-pressed.png"));
	 
	/**
	 * Current zoom factor, written only by preparePlot; the zoom handlers read it to compute the
	 * next step.
	 */
	double plotScale = 1.0;		// start 100%	
	/**
	 * Set in initComponents to 70% of the scroll pane's preferred size and then used as the pane's
	 * minimum size.
	 */
	Dimension  pageSize = new Dimension();
	
	/**
	 * Pixel inset used for the toolbar and button margins.
	 */
	public static final int BORDER = 2;
	
	public PrintPreviewDialog(MilebexFrame frame, boolean modal) {
		// frame as parent
		super(frame, "Print Preview", modal);
		this.frame = frame;	// keep reference
	}

	/**
	 * Builds and wires every component, so it must run before the dialog is shown. Sizes follow
	 * the screen: on a 1920x1080 screen the dialog is 1152x648, the scroll pane 1152x511 (79% of
	 * the height) and pageSize 806x357.
	 */
	public void initComponents() throws Exception {
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		
		int dialogWidth = (int) (screenSize.width * 0.60);
		int dialogHeight = (int) (screenSize.height * 0.60);
		int scrollHeight = (int) (dialogHeight * 0.79);
		int scrollWidth = dialogWidth;
		
		toolBar.setMargin(new Insets(BORDER, BORDER, BORDER, BORDER));
		toolBar.setBorder(new BorderUIResource.EtchedBorderUIResource
				(EtchedBorder.LOWERED, Color.gray, Color.lightGray));
		toolBar.setVisible(true);
		toolBar.setAutoscrolls(true);
		toolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		toolBar.setFloatable(false);
		
		printButton.setToolTipText("Print plot");
		printButton.setVisible(true);
		printButton.setOpaque(false);
		printButton.setMargin(new Insets(BORDER, BORDER, BORDER, BORDER));
		
		zoomInButton.setToolTipText("Zoom in");
		zoomInButton.setVisible(true);
		zoomInButton.setOpaque(false);
		zoomInButton.setMargin(new Insets(BORDER, BORDER, BORDER, BORDER));
	
		zoomOutButton.setToolTipText("Zoom out");
		zoomOutButton.setVisible(true);
		zoomOutButton.setOpaque(false);
		zoomOutButton.setMargin(new Insets(BORDER, BORDER, BORDER, BORDER));
		
		closeButton.setToolTipText("Close preview");
		closeButton.setVisible(true);
		closeButton.setVerticalTextPosition(SwingConstants.CENTER);
		closeButton.setHorizontalTextPosition(SwingConstants.CENTER);
		closeButton.setText("Close");
		closeButton.setMnemonic('c');
		closeButton.setDisplayedMnemonicIndex(0);
		closeButton.setOpaque(false);
		
		helpButton.setToolTipText("Launch help");
		helpButton.setVisible(true);
		helpButton.setOpaque(false);
		helpButton.setMargin(new Insets(BORDER, BORDER, BORDER, BORDER));
		
		plotLabel.setVisible(true);
		plotLabel.setBackground(Color.WHITE);
		
		previewPanel.setVisible(true);
		previewPanel.setBackground(Color.DARK_GRAY);
	
		setLocation(new Point(0, 0));
		getContentPane().setBackground(null);
		getContentPane().setLayout(new BorderLayout());
		
		// ImageIcon(Image) waits for the image to load, so the print icon's height is known here
		// and can be used to size the separators.
		ImageIcon icon = new ImageIcon(printImage);
		// Separator height follows the icon height
		Dimension separatorSize = new Dimension(10, 
				(int) (icon.getIconHeight() * 1.2));
		
		toolBar.add(printButton);
		toolBar.add(zoomInButton);
		toolBar.add(zoomOutButton);
		toolBar.addSeparator(separatorSize);
		toolBar.add(helpButton);
		toolBar.addSeparator(separatorSize);
		toolBar.add(closeButton);
		
		scrollPane.setVisible(true);
		scrollPane.setAutoscrolls(true);
		scrollPane.setPreferredSize(new Dimension(scrollWidth, scrollHeight));
		scrollPane.setMaximumSize(new Dimension(screenSize.width, screenSize.height));
		pageSize.setSize(
				(int) (scrollWidth * 0.70), 
				(int) (scrollHeight * 0.70));
		
		scrollPane.setMinimumSize(pageSize);
		
		setSize(new Dimension(dialogWidth, dialogHeight));
		setResizable(true);
	
		printButton.setIcon(new ImageIcon(printImage));
		zoomInButton.setIcon(new ImageIcon(zoomInImage));
		zoomOutButton.setIcon(new ImageIcon(zoomOutImage));
		helpButton.setIcon(new ImageIcon(helpImage));
		
		// Runs after the icons are set, so the print button's preferred height already includes
		// its icon; the text-only Close button is then stretched to the same height.
		closeButton.setPreferredSize(new Dimension(
				closeButton.getPreferredSize().width, 
				printButton.getPreferredSize().height));
		
		// On Mac, Close becomes an icon button like the others, and every button gets hover and
		// pressed icons with no painted border. Elsewhere, the default button look and the "Close"
		// text remain.
		if (this.frame.m_bOnMac) {
			
			closeButton.setText("");
			closeButton.setIcon(new ImageIcon(closeImage));
			 
			printButton.setRolloverIcon(new ImageIcon(printHoverImage));
			zoomInButton.setRolloverIcon(new ImageIcon(zoomInHoverImage));
			zoomOutButton.setRolloverIcon(new ImageIcon(zoomOutHoverImage));
			helpButton.setRolloverIcon(new ImageIcon(helpHoverImage));
			closeButton.setRolloverIcon(new ImageIcon(closeHoverImage));
			 
			printButton.setPressedIcon(new ImageIcon(printPressedImage));
			zoomInButton.setPressedIcon(new ImageIcon(zoomInPressedImage));
			zoomOutButton.setPressedIcon(new ImageIcon(zoomOutPressedImage));
			helpButton.setPressedIcon(new ImageIcon(helpPressedImage));
			closeButton.setPressedIcon(new ImageIcon(closePressedImage));

			printButton.setBorderPainted(false);
			zoomInButton.setBorderPainted(false);
			zoomOutButton.setBorderPainted(false);
			helpButton.setBorderPainted(false);
			closeButton.setBorderPainted(false);
		}
	
		// The label fills the centre of the dark panel; preparePlot later centres the page image
		// inside it.
		previewPanel.setLayout(new BorderLayout());
		previewPanel.add(plotLabel, BorderLayout.CENTER);
		
		getContentPane().add(toolBar, BorderLayout.NORTH);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		
		// Print, help and close react to action events, but the zoom buttons below use mouse-click
		// listeners. Only a mouse click on a zoom button changes the zoom, not activation through
		// the button's action events.
		printButton.addActionListener(new java.awt.event.ActionListener() {
		    public final void actionPerformed(ActionEvent evt) {
			    jButtonPrintActionPerformed(evt);
		    }
		});
		
		zoomOutButton.addMouseListener(new MouseAdapter() {
		    public final void mouseClicked(MouseEvent evt) {
			    jButtonZoomOutMouseClicked(evt);
		    }
		});
	    	
		zoomInButton.addMouseListener(new MouseAdapter() {
		    public final void mouseClicked(MouseEvent evt) {
			    jButtonZoomInMouseClicked(evt);
		    }
		});
		
		helpButton.addActionListener(new java.awt.event.ActionListener() {
		    public final void actionPerformed(ActionEvent evt) {
		    	jButtonHelpActionPerformed(evt);
		    }
		});

		closeButton.addActionListener(new java.awt.event.ActionListener() {
		    public final void actionPerformed(ActionEvent evt) {
		    	jButtonCloseActionPerformed(evt);
		    }
		});

		// The title-bar close goes through the same hide-and-dispose steps as the Close button.
		addWindowListener(new WindowAdapter() {
		    public final void windowClosing(WindowEvent evt) {
		    	thisWindowClosing(evt);
		    }
		});
	    
	}
	
	//=========================================================
	
	public void preparePlot(double scale) throws Exception {
		
		// The image is the page size times the scale plus 4 pixels, leaving a 2-pixel margin on
		// each side. For example, at scale 1.0 a 612x792 page gives a 616x796 image. Rendering
		// requires frame.m_PageFormat and a top-most plot to be present.
		PageFormat pageFormat = this.frame.m_PageFormat;
		plotScale = scale;
		
		// Gives the label the scaled page size; the image icon set at the end is what the label
		// actually shows.
		plotLabel.setSize(new Dimension(
				(int) (pageFormat.getWidth() * plotScale), 
				(int) (pageFormat.getHeight() * plotScale)));
		
		PlotControl topPlot = this.frame.m_PlotManager.getTopMostPlot();
		
		BufferedImage image = GraphicsEnvironment.getLocalGraphicsEnvironment().
	        getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage(
	        		(int)(pageFormat.getWidth() * plotScale + 4),
	        		(int)(pageFormat.getHeight() * plotScale + 4));
		
		// white page inside a border of BORDER pixels
		for (int x = 2; x < (int) pageFormat.getWidth() * plotScale + 2; x++ ) {
			// Only the interior is painted white; the 2-pixel frame keeps whatever pixels the
			// image started with. The cast binds to the page size before multiplying, so the
			// bounds are the truncated page width and height times plotScale.
			for (int y = 2; y < (int) pageFormat.getHeight() * plotScale + 2; y++)
				image.setRGB(x, y, Color.WHITE.getRGB());			
		}
			
		Graphics2D graphics = null;
		graphics = image.createGraphics();
	    graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
	      				RenderingHints.VALUE_ANTIALIAS_ON);
	    
	    //---------
	    
	    double xScale = 1.0;
	    double yScale = 1.0;
		    
			// xScale fits the plot's width to the imageable width. If the plot's height at that
			// factor would exceed the imageable height, yScale is used for both axes instead, so
			// the whole plot fits with its aspect ratio kept. Example: an imageable area of
			// 468x648 and a 400x900 plot give xScale 1.17; the height becomes 1053, which exceeds
			// 648, so 0.72 is used.
			xScale = pageFormat.getImageableWidth() / topPlot.getWidth();
			
			yScale = pageFormat.getImageableHeight() / topPlot.getHeight();
			
			// set translate only once!
			graphics.translate((int) pageFormat.getImageableX() * plotScale, 
				(int) pageFormat.getImageableY() * plotScale);
			
			// The translate above moves the origin to the corner of the imageable area, scaled by
			// the zoom, so the page margins grow and shrink with the preview. The two prints write
			// the imageable size to standard output on every render.
			System.out.println("After translation, format.getImageableWidth() = " + 
					pageFormat.getImageableWidth());
			System.out.println("After translation, format.getImageableHeight() = " + 
					pageFormat.getImageableHeight());

			// if the plot height at xScale doesn't fit, use yScale
			if ((int) (topPlot.getHeight() *  xScale) > pageFormat.getImageableHeight() )
				xScale = yScale;
			
			// slight shrink on Mac
			if (topPlot.plotManager.m_Parent.m_bOnMac)
				xScale *= 0.97;
			
			// The zoom is applied after the fit factor is chosen, so the fit is computed as if at
			// 100% and then multiplied. For example, a fit of 0.72 at 150% zoom draws at 1.08,
			// using one uniform scale for both axes.
			xScale *= plotScale;
			
			graphics.scale(xScale, xScale);
			// The plot's opaque-print setting is switched on only for this drawing and set back to
			// false right after DrawPlot.
			topPlot.plotViewState.view.SetOpaquePrintFlag(topPlot.getOpaquePrint());
			
			// The plot draws into its own bounds at origin 0,0; the translate and scale already
			// set on graphics map that area onto the page image.
			topPlot.DrawPlot(graphics, new Rectangle(0, 0, topPlot.getWidth(), topPlot.getHeight()));
			topPlot.plotViewState.view.SetOpaquePrintFlag(false);
			graphics.dispose();
			
			plotLabel.setHorizontalAlignment(JLabel.CENTER);
			// Setting the finished image as the label's icon makes the scroll pane show the new
			// zoom level.
			plotLabel.setIcon(new ImageIcon(image));
	} // preparePlot
	
	//=========================================================
	
	public void jButtonPrintActionPerformed(ActionEvent event) {
		// Printing is delegated to the frame; the preview is then hidden and disposed.
		frame.printPlot();
		
		setVisible(false);		
		dispose();
	}
	
	//=========================================================
	
	public void jButtonZoomOutMouseClicked(MouseEvent event) {
		// 0.25 is the lower limit: starting from 1.0, zooming out gives 0.75, 0.5, 0.25 and then
		// stops. preparePlot stores the new scale before rendering, so a render that throws still
		// leaves plotScale at the new step, and the error is shown in a message box.
		if (plotScale <= 0.25)
			return;
		try {
			preparePlot(plotScale - 0.25);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, 
					"Error generating Print Preview plot.\n" + e.getMessage(), 
					"Zoom Out Error", 
					JOptionPane.ERROR_MESSAGE);
		}
	}
	
	//=========================================================
	
	public void jButtonZoomInMouseClicked(MouseEvent event) {
		// Zooming in steps up by 0.25 with no limit, and each step renders a new image whose pixel
		// count grows with the square of the scale.
		try {
			preparePlot(plotScale + 0.25);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, 
					"Error generating Print Preview plot.\n" + e.getMessage(), 
					"Zoom In Error", 
					JOptionPane.ERROR_MESSAGE);
		}
	}
		
	//=========================================================
	
	public void jButtonHelpActionPerformed(ActionEvent event) {
		// Sets a status message, opens the page named by getHelpWebPage through the frame, then
		// returns the frame to its ready state.
		frame.jLabelStatus.setText("Launching Milebex Help.");
		frame.showWebHelp(getHelpWebPage());
		frame.setReady();
	} //=========================================================

	public void jButtonCloseActionPerformed(ActionEvent event) {
		
		setVisible(false);		
		dispose();
	}

	//=========================================================

	public void thisWindowClosing(WindowEvent event) {
	    	setVisible(false);
	    	dispose();
	}
	
	//=========================================================

	public String getHelpWebPage() {
		// Page name handed to the frame's web help when the help button is pressed.
		return "print_graph.htm";
	}
	
	
}
// end of class PrintPreviewDialog

//=========================================================
// EOF
