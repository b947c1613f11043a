/*
 * Edits an LGLabel's text, attachment to a series, anchor quadrant, colors, transparency and font
 * through a Swing dialog. initComponents copies the label's current state into the controls, lays
 * them out with Packer, and wires listeners that keep a live preview up to date: sampleLabel is
 * drawn inside backgroundPanel. Until applyUserData runs, the pending text and background colors
 * live only in that preview, and the shared transparency lives only in the alpha field.
 * applyUserData copies everything back to the label. When the attachment or the series changes, it
 * picks a point on the chosen series, adds a not-yet-added label to the view and refreshes the
 * plot. initComponents must run before applyUserData, because it fills seriesList and the combos
 * that applyUserData indexes.
 */
package Milebex;

import Graphing.LGLabel;
import Graphing.LGPane;
import Graphing.LGPixRect;
import Graphing.LGSeries;
import Graphing.PlotControl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ListIterator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AbstractDocument;

import org.wonderly.awt.Packer;

/** The Label Dialog allows the user to add/edit a Label on the plot canvas.
 * A Label can have a specified quadrant of the text box attached to the specified point of the specified series bound
 * to the label (freefloat = false) or can be located anywhere in the LGPane the Label lives in.  If the label is
 * bound to a series it can also display the Y value at that point.
 */
public class LabelFormatDialog extends OPlotFormatDialog {
	/**
	 * Set to true only in applyUserData, once the dialog's settings have been written to the
	 * label.
	 */
	public boolean m_bAddLabel = false;

	/**
	 * The quadrant radios map to label.iQuadrant codes NE 0, NW 1, SW 2, SE 3, both when they are
	 * read in initComponents and when they are written in applyUserData.
	 */
	JRadioButton neRadio = new JRadioButton("NE");
	JRadioButton nwRadio = new JRadioButton("NW");
	JRadioButton swRadio = new JRadioButton("SW");
	JRadioButton seRadio = new JRadioButton("SE");
	ButtonGroup quadrantGroup = new ButtonGroup();
	JLabel textLabel = new JLabel("Label Text");
	/**
	 * Preview glyph; its foreground holds the pending text color and alpha until applyUserData
	 * reads them back.
	 */
	JLabel sampleLabel = new JLabel("A");
	JLabel colorIconLabel = new JLabel();
	JLabel noteLabel = new JLabel("<HTML><P ALIGN=\"LEFT\">Note: Attached series can also be changed" +
				"<br>by dragging the label with the hand tool");

	JTextField textField = new JTextField();
	JCheckBox attachCheckBox = new JCheckBox("Attach to Series");
	JCheckBox borderCheckBox = new JCheckBox("Draw Label Over Colored Background");
	JCheckBox valueCheckBox = new JCheckBox("Include Data Value in Label");
	JComboBox seriesCombo = new JComboBox();
	JComboBox fontCombo = new JComboBox();
	JComboBox sizeCombo = new JComboBox();
	JButton textColorButton = new JButton("Text...");
	JButton backgroundButton = new JButton("Background...");
	JSlider transparencySlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
	/**
	 * Hosts sampleLabel; its background holds the pending background color, or fully transparent
	 * black while the colored background is switched off.
	 */
	JPanel backgroundPanel = new JPanel();
	JPanel colorPanel = new JPanel();
	protected String m_Text;
	/**
	 * Background color remembered while the colored background is off, so that checking the box
	 * again restores it instead of the transparent placeholder.
	 */
	Color backgroundColor;
	/**
	 * Alpha from 0 to 255, shared by the text and the background colors; it starts opaque and is
	 * recomputed from the slider at the end of initComponents.
	 */
	int alpha = 255;
	JPanel miscPanel = new JPanel();
	JPanel quadrantPanel = new JPanel();
	Packer layout;

	MilebexFrame frame2;
	LGLabel label;
	PlotControl control;
	ArrayList seriesList = new ArrayList(); //series offered in the series combo, in the same order
	/**
	 * Sizes 8 to 36 in steps of one, so a size combo index i stands for size i + 8, and the combo
	 * entries are added in this same order.
	 */
	static final int[] fontSizes = {8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32,
									33, 34, 35, 36}; // for the label's font
	public LabelFormatDialog(MilebexFrame parent, boolean modal, PlotControl c, LGLabel lab) {
		super("Label Properties", parent, modal, c);
		m_Text = lab.getName();
		frame2 = parent;
		label = lab;
		control = c;
		// A setup failure is logged through the parent's system object rather than thrown, so the
		// constructor still returns a dialog.
		try {
			initComponents();
		} catch(Exception e) {
			OSwingUtilities.printStackTrace(e,parent.m_OSystem);
		}
	}

	public void initComponents() throws Exception {
		super.initComponents();

		textField.setText(m_Text);
		textField.setColumns(25);
		AbstractDocument doc = (AbstractDocument)textField.getDocument();
		doc.setDocumentFilter(new DocumentSizeFilter(25));
		// Selecting the whole existing text lets the user's first keystroke replace it.
		textField.setSelectionStart(0);
		textField.setSelectionEnd(textField.getText().length());

		// A label that is not free-floating shows as attached; this checkbox enables or disables
		// the series, value and quadrant controls, both here and in its listener.
		attachCheckBox.setSelected(!label.getFreeFloat());
		attachCheckBox.setHorizontalTextPosition(SwingConstants.TRAILING);
		noteLabel.setFont(noteLabel.getFont().deriveFont(Font.PLAIN, noteLabel.getFont().getSize()-2));

		// Only LGSeries panes are added, to the combo and to seriesList in the same order, so a
		// combo index later picks the series object; count is the next free index. Example: panes
		// [axis, S1, label, S2] give S1 at index 0 and S2 at index 1.
		int defaultSeriesSelection = -1, count = 0;
		seriesCombo.setEnabled(attachCheckBox.isSelected());
		for(ListIterator li=control.plotViewState.view.getPanes().listIterator(); li.hasNext(); ) {
			LGPane p;
			//only series can be attached to
			if((p=(LGPane)li.next()) instanceof LGSeries) {
				LGSeries g = (LGSeries)p;
				seriesCombo.addItem(g.getName());
				seriesList.add(g);
				if(g.equals(label.mSeries)) {
					defaultSeriesSelection = count;
				}
				count++;
			}
		}
		// The label's current series is preselected; with no match the first series is used, and
		// with no series the combo stays empty.
		if(defaultSeriesSelection != -1) {
			seriesCombo.setSelectedIndex(defaultSeriesSelection);
		} else if(count > 0) {
			seriesCombo.setSelectedIndex(0);
		}

		valueCheckBox.setSelected(label.bShowValue);
		valueCheckBox.setEnabled(attachCheckBox.isSelected());
		valueCheckBox.setHorizontalTextPosition(SwingConstants.RIGHT);
		neRadio.setVerticalTextPosition(SwingConstants.CENTER);
		neRadio.setHorizontalTextPosition(SwingConstants.RIGHT);
		nwRadio.setVerticalTextPosition(SwingConstants.CENTER);
		nwRadio.setHorizontalTextPosition(SwingConstants.LEFT);
		swRadio.setVerticalTextPosition(SwingConstants.CENTER);
		swRadio.setHorizontalTextPosition(SwingConstants.LEFT);
		seRadio.setVerticalTextPosition(SwingConstants.CENTER);
		seRadio.setHorizontalTextPosition(SwingConstants.RIGHT);

		quadrantGroup.add(neRadio);
		quadrantGroup.add(nwRadio);
		quadrantGroup.add(swRadio);
		quadrantGroup.add(seRadio);
		// An iQuadrant outside 0 to 3 leaves no radio selected.
		switch(label.iQuadrant) {
			case 0: neRadio.setSelected(true); break;
			case 1: nwRadio.setSelected(true); break;
			case 2: swRadio.setSelected(true); break;
			case 3: seRadio.setSelected(true); break;
		}
		neRadio.setEnabled(attachCheckBox.isSelected());
		nwRadio.setEnabled(attachCheckBox.isSelected());
		swRadio.setEnabled(attachCheckBox.isSelected());
		seRadio.setEnabled(attachCheckBox.isSelected());
		// A null background makes each radio take the color of its parent, the white quadrant
		// panel.
		neRadio.setBackground(null);
		nwRadio.setBackground(null);
		swRadio.setBackground(null);
		seRadio.setBackground(null);
		quadrantPanel.setBackground(Color.white);

		borderCheckBox.setSelected(label.bBorderShown);

		//current transparency of the text color
		int safeAlpha = label.mTextColor.getAlpha();

		sampleLabel.setHorizontalAlignment(JLabel.CENTER);
		sampleLabel.setVerticalAlignment(JLabel.CENTER);
		sampleLabel.setForeground(label.mTextColor);
		sampleLabel.setBackground(null);
		// The preview always uses the plain style, at the label's font name and size.
		sampleLabel.setFont(new Font(label.GetFont().getName(), Font.PLAIN, label.GetFont().getSize()));

		backgroundColor = label.mBackgroundColor;
		// With the colored background on, the preview gets the label's background color with its
		// own alpha. It also gets a 2-pixel border one shade darker, which uses the text color's
		// alpha. Otherwise a fully transparent color hides the panel behind the sample.
		if(label.bBorderShown) {
			backgroundPanel.setBackground( new Color(  label.mBackgroundColor.getRed(),
			                                           label.mBackgroundColor.getGreen(),
			                                           label.mBackgroundColor.getBlue(),
			                                           label.mBackgroundColor.getAlpha() ) );
			Color c1 = backgroundColor.darker();
			backgroundPanel.setBorder(new LineBorder(new Color(c1.getRed(), c1.getGreen(),
				c1.getBlue(), safeAlpha), 2));
		} else {
			backgroundPanel.setBackground(new Color(0,0,0,0));
			backgroundPanel.setBorder(null);
		}
		backgroundButton.setEnabled(borderCheckBox.isSelected());

		textColorButton.setPreferredSize(backgroundButton.getPreferredSize());
		transparencySlider.setMajorTickSpacing(25);
		transparencySlider.setMinorTickSpacing(5);
		transparencySlider.setPaintTicks(true);
		transparencySlider.setPaintLabels(true);
		// Turns the text alpha into a slider percentage. For example, alpha 192 gives
		// (int)(100*63/255)+1 = 24+1 = 25, and percToAlpha(25) maps back to 192.
		int tmpPerc = alphaToPerc(safeAlpha);
		transparencySlider.setValue(tmpPerc);

		colorIconLabel.setDoubleBuffered(true);
		backgroundPanel.setDoubleBuffered(true);
		sampleLabel.setDoubleBuffered(true);

		// The combo is replaced with one that lists the installed families; this must happen
		// before it is packed and before its listener is added.
		String[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		fontCombo = new JComboBox(fonts);
		Font f = label.GetFont();
		String curFont = f.getFamily();
		int index = 0;
		boolean found = false;
		// The selection is made before any listener is attached to fontCombo, so it does not call
		// changeFont.
		while(index < fonts.length) {
			// The comparison ignores case and must cover the whole name.
			if(fonts[index].equalsIgnoreCase(curFont)) {
				frame2.getOnsetSystem().writeLoggingMessage("Font found in family list...");
				//found, set selected item to curFont
				found = true;
				fontCombo.setSelectedIndex(index);
				break;
			} else {
				index++;
			}
		}
		if(!found) {
			frame2.getOnsetSystem().writeLoggingMessage("Font family not found in family list...");
			//need to set combo's SelectedIndex to be 0
			fontCombo.setSelectedIndex(0);
		}

		for(int i = 0; i < fontSizes.length; i++) {
			sizeCombo.addItem(new Integer(fontSizes[i]));
		}
		int curSize = f.getSize();

		// Integer equality compares values, so a size found in fontSizes selects its entry. A size
		// outside 8 to 36 leaves the entry 8, which addItem selected when the combo was empty, and
		// applyUserData would then apply 8.
		sizeCombo.setSelectedItem(new Integer(curSize));

		borderCheckBox.setHorizontalTextPosition(SwingConstants.RIGHT);
		Border etched = BorderFactory.createLineBorder(Color.gray, 1);
		quadrantPanel.setBorder(etched);
		miscPanel.setBorder(OSwingUtilities.createTitledBorder("Misc", Color.gray, neRadio.getFont().getSize()));

		// Lays out a 2x2 grid with NW and NE on top and SW and SE below; each radio gets the
		// double inset on the two sides that face the center.
		Packer quadrantPacker = new Packer(quadrantPanel);
		quadrantPacker.pack(nwRadio).gridx(0).gridy(0).inset(lineWidth, lineWidth, 2*lineWidth, 2*lineWidth);
		quadrantPacker.pack(neRadio).gridx(1).gridy(0).inset(lineWidth, 2*lineWidth, 2*lineWidth, lineWidth);
		quadrantPacker.pack(swRadio).gridx(0).gridy(1).inset(2*lineWidth, lineWidth, lineWidth, 2*lineWidth);
		quadrantPacker.pack(seRadio).gridx(1).gridy(1).inset(2*lineWidth, 2*lineWidth, lineWidth, lineWidth);

		Packer colorPacker = new Packer(colorPanel);
		JLabel colorLabel = new JLabel("Label Color:");
		colorIconLabel.setBackground(null);

		// Must follow the sample's font setup, because it sizes the sample and the icon from that
		// font's metrics.
		setColorControlSizes();

		colorPacker.pack(borderCheckBox).gridx(0).gridy(0).west().remainx().weightx(1).inset(lineWidth, lineWidth, lineWidth, lineWidth);
		colorPacker.pack(colorLabel).gridx(0).gridy(1).east().inset(lineWidth, lineWidth, lineWidth, lineWidth);
		// backgroundPanel and colorIconLabel are packed into the same cell (1,1).
		colorPacker.pack(backgroundPanel).gridx(1).gridy(1).inset(lineWidth, lineWidth, lineWidth, lineWidth);
		colorPacker.pack(colorIconLabel).gridx(1).gridy(1).inset(lineWidth, lineWidth, lineWidth, lineWidth);
		colorPacker.pack(backgroundButton).gridx(2).gridy(1).west().inset(lineWidth, lineWidth, lineWidth, lineWidth);

		colorPacker.pack(textColorButton).gridx(3).gridy(1).west().weightx(1).inset(lineWidth, lineWidth, lineWidth, lineWidth);

		colorPacker.pack(new JLabel("% Transparency")).gridx(0).gridy(2).anchor(GridBagConstraints.CENTER).remainx().weightx(1).inset(legendFontSize, lineWidth, 0, lineWidth);
		colorPacker.pack(transparencySlider).gridx(0).gridy(3).remainx().weightx(1).inset(0, lineWidth, lineWidth, lineWidth);
		colorPacker.pack(new JSeparator(SwingConstants.HORIZONTAL)).gridy(4).remainx().fillx().inset(lineWidth, lineWidth,lineWidth, lineWidth);

		Packer backgroundPacker = new Packer(backgroundPanel);
		backgroundPacker.pack(sampleLabel);

		//Font box
		JPanel fontPanel = new JPanel();
		Packer fontPacker = new Packer(fontPanel);

		fontPacker.pack(new JLabel("Font")).gridx(0).gridy(0).west().inset(lineWidth, labelFontSize, lineWidth, lineWidth);
		fontPacker.pack(new JLabel("Font Size")).gridx(1).gridy(0).west().weightx(1).inset(lineWidth, lineWidth, lineWidth, tickFontSize);
		fontPacker.pack(fontCombo).gridx(0).gridy(1).west().inset(lineWidth, labelFontSize, lineWidth, lineWidth);
		fontPacker.pack(sizeCombo).gridx(1).gridy(1).west().weightx(1).weightx(1).inset(lineWidth, lineWidth, lineWidth, tickFontSize);

		//Behavior box
		JPanel behaviorPanel = new JPanel();
		behaviorPanel.setBorder(OSwingUtilities.createTitledBorder("Behavior", Color.gray, neRadio.getFont().getSize() ) );
		Packer behaviorPacker = new Packer(behaviorPanel);

		behaviorPacker.pack(new JLabel("Location")).gridx(2).gridy(0).west().inset(lineWidth, lineWidth, lineWidth, lineWidth);
		behaviorPacker.pack(attachCheckBox).gridy(1).west().inset(lineWidth, lineWidth, lineWidth, lineWidth);
		behaviorPacker.pack(seriesCombo).gridx(1).gridy(1).inset(lineWidth, lineWidth, lineWidth, lineWidth);
		behaviorPacker.pack(quadrantPanel).gridx(2).gridy(1).gridh(2).west().remainx().weightx(1).inset(lineWidth, lineWidth, lineWidth, lineWidth);
		// The note is indented by an empty checkbox's width plus 2, so its text lines up under the
		// attach checkbox's text.
		Dimension checkSize = new JCheckBox("").getPreferredSize();
		int xTabInset = checkSize.width+2;
		behaviorPacker.pack(noteLabel).gridx(0).gridy(2).gridw(2).west().inset(lineWidth, lineWidth + xTabInset, headerFontSize, lineWidth);
		behaviorPacker.pack(valueCheckBox).gridx(0).gridy(3).gridw(2).west().inset(lineWidth, lineWidth, lineWidth, lineWidth);

		//Appearance box
		JPanel appearancePanel = new JPanel();
		appearancePanel.setBorder(OSwingUtilities.createTitledBorder("Appearance", Color.gray, neRadio.getFont().getSize() ) );
		Packer appearancePacker = new Packer(appearancePanel);

		appearancePacker.pack(colorPanel).gridx(0).gridy(0).west().remainx().weightx(1).inset(0, 0, 0, 0);
		appearancePacker.pack(fontPanel).like(colorPanel).weightx(1).gridy(1);

		layout = new Packer(this.getContentPane());
		layout.pack(textLabel).gridy(0).west().remainx().inset(legendFontSize, labelFontSize, lineWidth, tickFontSize);
		layout.pack(textField).gridy(1).west().remainx().fillx().inset(lineWidth, labelFontSize, lineWidth, tickFontSize);
		layout.pack(behaviorPanel).like(textField).gridy(2).weightx(1);
		layout.pack(appearancePanel).like(textField).gridy(3).weightx(1);
		layout.pack(buttonPanel).gridy(4).east().remainx().inset(lineWidth, labelFontSize, headerFontSize, tickFontSize);

		// Runs after the behavior panel is packed, so the slider matches that panel's preferred
		// width less two line widths.
		Dimension slideSize = transparencySlider.getPreferredSize();
		transparencySlider.setPreferredSize(new Dimension((behaviorPanel.getPreferredSize().width - 2*lineWidth), slideSize.height));

		//create a var so that we can set the transparency of the color that the areas
		//					are painted with.
		alpha = percToAlpha(transparencySlider.getValue());

		//add button actions
		attachCheckBox.addActionListener(new ActionListener() {
			// Keeps the series, value and quadrant controls usable only while the label is
			// attached.
			public final void actionPerformed(ActionEvent e) {
				valueCheckBox.setEnabled(attachCheckBox.isSelected());
				seriesCombo.setEnabled(attachCheckBox.isSelected());
				neRadio.setEnabled(attachCheckBox.isSelected());
				nwRadio.setEnabled(attachCheckBox.isSelected());
				swRadio.setEnabled(attachCheckBox.isSelected());
				seRadio.setEnabled(attachCheckBox.isSelected());
			}
		});

		textColorButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				showTextColorChooser();
			}
		});
		backgroundButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				showBGColorChooser();
			}
		});
		fontCombo.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				changeFont();
			}
		});
		sizeCombo.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				changeFont();
			}
		});

		borderCheckBox.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				// Turning the background on restores the remembered color, using the current
				// slider alpha for both the fill and the darker border.
				if(borderCheckBox.isSelected()) {
					Color c = backgroundColor.darker();
					backgroundPanel.setBorder(new LineBorder(new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha), 2));
					backgroundPanel.setBackground(new Color( backgroundColor.getRed(), backgroundColor.getGreen(), backgroundColor.getBlue(), alpha ) );
				} else {
					// The preview's current color is saved first, so it survives while the panel
					// shows the transparent placeholder.
					backgroundColor = backgroundPanel.getBackground();
					backgroundPanel.setBorder(null);
					backgroundPanel.setBackground(new Color(0,0,0,0));
				}
				backgroundButton.setEnabled(borderCheckBox.isSelected());
				repaint();
			}
		});

		transparencySlider.addChangeListener(new ChangeListener() {
			public final void stateChanged(ChangeEvent event) {
				// Reapplies the new alpha to the preview text and, when the background is on, to
				// its fill and darker border; each keeps its own RGB from the preview.
				alpha = percToAlpha(transparencySlider.getValue());
				Color fText = sampleLabel.getForeground();
				sampleLabel.setForeground(new Color(fText.getRed(), fText.getGreen(), fText.getBlue(), alpha));
				if(borderCheckBox.isSelected()) {
					Color fBG = backgroundPanel.getBackground();
					Color c = fBG.darker();
					backgroundPanel.setBorder(new LineBorder(new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha), 2));
					backgroundPanel.setBackground(new Color(fBG.getRed(), fBG.getGreen(), fBG.getBlue(), alpha));
				} else {
					backgroundPanel.setBorder(null);
					backgroundPanel.setBackground(new Color(0,0,0,0));
				}
				repaint();
			}
		});
	}

	public void showTextColorChooser() {
		// The chooser returns null on cancel, which leaves the preview unchanged; a chosen color
		// takes the current slider alpha, not its own.
		Color c = JColorChooser.showDialog(this, "Choose Text Color", sampleLabel.getForeground());
		if(c != null) {
			sampleLabel.setForeground(new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha));
		}
	}

	public void showBGColorChooser() {
		// On a chosen color, the fill and its darker 2-pixel border both take the current slider
		// alpha.
		Color c = JColorChooser.showDialog(this, "Choose Text Color", backgroundPanel.getBackground());
		if(c != null) {
			Color c1 = c.darker();
			backgroundPanel.setBorder(new LineBorder(new Color(c1.getRed(), c1.getGreen(), c1.getBlue(), alpha), 2));
			backgroundPanel.setBackground(new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha));
		}
	}

	//applies the dialog's settings to the label and adds the label to the view if needed
	protected boolean applyUserData() {

		label.SetNewName(textField.getText());

		// Set when the label needs a new anchor point on its series.
		boolean resetLoc = false;
		//see if location attachment has changed
		if(label.getFreeFloat() == attachCheckBox.isSelected()) {
			resetLoc = true;
		}
		label.setFreeFloat(!attachCheckBox.isSelected());
		if(attachCheckBox.isSelected()) {
			// The combo index picks the matching series object because seriesList was filled in
			// the same order.
			LGSeries g = (LGSeries)seriesList.get(seriesCombo.getSelectedIndex());
			if(!g.equals(label.mSeries)) {
				System.out.println("Series are not the same");
				resetLoc = true;
			}
			label.SetSeries(g);
			System.out.println("setLocation = " + resetLoc);
			if(resetLoc) {
				// Anchors to the series point nearest the view's current pixel point; a negative
				// result is clamped to index 0.
				label.ptInd = g.FindNearestPoint(control.plotViewState.mCurrPixPt.x,control.plotViewState.mCurrPixPt.y);
				if(label.ptInd < 0) {
					label.ptInd = 0;
				}
			}
		}

		label.bShowValue = valueCheckBox.isSelected();

		//set the proper quadrant
		if(neRadio.isSelected()) {
			label.iQuadrant = 0;
		} else if(nwRadio.isSelected()) {
			label.iQuadrant = 1;
		} else if(swRadio.isSelected()) {
			label.iQuadrant = 2;
		}  else if(seRadio.isSelected()) {
			label.iQuadrant = 3;
		}

		//set the proper text color
		Color c = sampleLabel.getForeground();
		// The preview's RGB is combined with the slider alpha.
		label.mTextColor = new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);

		label.bBorderShown = borderCheckBox.isSelected();

		// The background color is written only while the background is shown, so switching it off
		// keeps the label's previous mBackgroundColor.
		if( label.bBorderShown ) {
			c = backgroundPanel.getBackground();
			label.mBackgroundColor = new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
		}

		// A font failure is logged, and the remaining settings are still applied.
		try {
		//set the proper font
			String family = (String)fontCombo.getSelectedItem();
			// The index maps through fontSizes; for example, index 4 gives size 12.
			int size = fontSizes[sizeCombo.getSelectedIndex()];
			label.SetFont(new Font(family, Font.PLAIN, size));
		} catch(Exception ee) {
			OSwingUtilities.printStackTrace(ee,frame2.getOnsetSystem());
		}

		//mark that the label is to be added
		m_bAddLabel = true;
		//deselect anything that is selected
		LGPane p;
		if( (p = control.plotViewState.view.GetSelectedPaneAtIndex(0)) instanceof LGLabel ) {
			control.plotViewState.view.GlobalSelect( null, false );
		}

		//add the label to the view
		if (!label.bAdded) {
			//set the position of the label

			if(label.getFreeFloat()) {
				// A new free-floating label starts at half the view's pixel width and height; for
				// example, bounds of 600x400 give mLoc (300,200).
				LGPixRect r = new LGPixRect();
				control.plotViewState.view.GetPixelBounds(r);
				label.mLoc.x = (int)((r.right-r.left)/2.0);
				label.mLoc.y = (int)((r.bottom-r.top)/2.0);
			}

			// bAdded keeps repeated applies from adding the same label to the view twice.
			control.plotViewState.view.AddPane(label);
			label.bAdded = true;
		}

		//refresh the plot view
		control.REFRESH();
		frame.repaint();

		return true; //changes to label take effect immediately, so always return true
	}

	//sizes the sample label to its font and scales the color icon to match
	protected void setColorControlSizes() {
		// The sample becomes a square 1.5 times the font's line height on each side, and the icon
		// twice that. For example, a height of 16 gives a 24-pixel sample and a 48-pixel icon.
		int height = (int)((sampleLabel.getFontMetrics(sampleLabel.getFont()).getHeight()) * 1.5);
		sampleLabel.setPreferredSize(new Dimension(height,height));
		height = sampleLabel.getPreferredSize().width * 2;
		// The image is loaded through the system class loader's resources and scaled smoothly to
		// the square size.
		ImageIcon scaled = new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/newschenkcons/sample plot2.png")).
									getScaledInstance(height, height, Image.SCALE_SMOOTH));
		colorIconLabel.setIcon(scaled);
	}

	protected void changeFont() {
		//get the values and set the font
		String family = (String)fontCombo.getSelectedItem();
		// The size index maps through fontSizes, as in applyUserData.
		int size = fontSizes[sizeCombo.getSelectedIndex()];
		sampleLabel.setFont(new Font(family, Font.PLAIN, size));
		setColorControlSizes();
		// Repacks so the dialog resizes to the new preview size.
		pack();
	}

	public int percToAlpha(int t) {
		// Converts percent transparency to alpha; for example, 0 gives 255 and 50 gives 255 -
		// (int)127.5 = 128.
		return 255-(int)(((float)t/100.0f)*255.0f);
	}

	public int alphaToPerc(int t) {
		// Fully opaque maps straight to 0 percent. Otherwise the +1 restores what the truncation
		// in percToAlpha lost; for example, 128 gives (int)(100*127/255)+1 = 49+1 = 50.
		if(t == 255) {
			return 0;
		} else {
			return (int)(100.0f*(255-t)/255.0f) + 1;
		}
	}
}
