package Milebex;

import RalreVan.OChannel;
import RalreVan.OEventAndState;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

/**
 * Event/State settings dialog box for Milebex application.
 *
 * @see java.awt.event.ActionEvent
 *
 */

public class LaunchDialogEvtState extends LaunchDialog
{
    JPanel                          customPanel = null;
    JPanel                          channelPanel = new JPanel();
    JScrollPane                     channelScrollPane = null;

    /**
     * Set by addEventChannel and addStateChannel while layoutChannels runs. initComponents reads
     * them to choose the label text.
     */
    int                             eventChannelCount = 0;
    int                             stateChannelCount = 0;

    /**
     * Read by each channel panel in its initComponents to size its first column and text fields.
     */
    int                             eventLabelWidth = 0;
    int                             nameColumns = 0;
    int                             unitColumns = 0;

    /**
     *  Creates a new instance of LaunchDialogEvtState
     *      @param  AF Application frame for active application
     *      @param  Agreement   Selects behavior of OK button
     */

    public LaunchDialogEvtState(MilebexFrame AF, Boolean Agreement)
    {
        super(AF, Agreement);
    }

    /** Initializes all the graphical components in the dialog box, as well
    as the event listeners used. */

    public void initComponents() throws Exception
    {
        String  labelString;

        super.initComponents();

        // set up the custom panel with a single cell grid layout
        customPanel = getCustomPanel(0);
        customPanel.setVisible(true);
        customPanel.setBackground(Color.white);
        customPanel.setLayout(new GridLayout(1, 1, 0, 0));

        FontMetrics fm = customPanel.getFontMetrics(customPanel.getFont());
        // The width of "Event " becomes the first column width of both event and state rows, so
        // the two kinds of rows line up.
        eventLabelWidth = fm.stringWidth("Event ");
        nameColumns = 10;
        unitColumns = 8;

        // create channel list panel
        channelPanel.setVisible(true);
        channelPanel.setLayout(new GridBagLayout());
        channelPanel.setBackground(Color.white);

        channelScrollPane = new JScrollPane(channelPanel);
        channelScrollPane.setHorizontalScrollBarPolicy(
                                        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        channelScrollPane.setVisible(true);
        channelScrollPane.setAutoscrolls(true);
        channelScrollPane.setBackground(Color.white);

        // Must run before the label text is chosen below, because it fills in the channel
        // counters.
        layoutChannels();
        customPanel.add(channelScrollPane);

        // set the text of the dialog's inner label
        JLabel label = getCustomLabel(0);
        label.setVisible(true);
        labelString =
            "<HTML><P ALIGN=\"RIGHT\">Event & State<BR>Channels:</HTML>";

        // With no channels of either kind, the first branch wins and the text is "State
        // Channels:". The two-line HTML text is kept only when both kinds are present.
        if (eventChannelCount == 0)
        {
            labelString = "State Channels:";
        } else if (stateChannelCount == 0)
        {
            labelString = "Event Channels:";
        }

        label.setText(labelString);

        // The user's edits are copied to the channels and the event/state object only when OK is
        // pressed.
        okButton.addActionListener(new ActionListener()
                    {
                        public final void actionPerformed(ActionEvent theEvent)
                        {
                            getEvtStateUserSelections();
                        }
                    });
    }

    /*
    * Retrieves the event/state settings the user has changed in this dialog and
    * updates the appropriate channels and the event and state object of the
    * application frame
    */

    public void getEvtStateUserSelections()
    {
        // These locals hide the fields of the same names. Here eventChannelCount counts every
        // event and state panel and serves as the component index into channelPanel.
        int                         eventChannelCount;
        int                         stateChannelCount;
        OChannel                    activeChan;
        OEventAndState              oes;
        LaunchDialogEvtState$JEventChannelPanel          ecp;
        LaunchDialogEvtState$JStateChannelPanel          scp;
        String                      eventName;
        String                      stateOpen;
        String                      stateClose;
        String                      stateName;
        JPanel                      p;
        int                         id;

        int                         N;

        // count the number of channels
        N = appFrame.getNumberOfChannels();

        // copy the user selected event & state attributes to the event and state
        //  object and the channel objects.
        oes = appFrame.getEventChannels();
        eventChannelCount = 0;
        stateChannelCount = 0;
        // Walks the channels in the same order, with the same identifiers, as layoutChannels.
        // Panel k therefore belongs to the k-th channel with identifier 9 or 10.
        for(int i = 0; i < N; i++)
        {
            activeChan = appFrame.getChannel(i);
            id = activeChan.getChanIdentifier();
            if(id == 9 || id == 10)     // event or state channel panel
            {
                p = (JPanel)channelPanel.getComponent(eventChannelCount++);
                if(p instanceof LaunchDialogEvtState$JEventChannelPanel)
                { 
                    ecp = (LaunchDialogEvtState$JEventChannelPanel)p;

                    eventName = ecp.getEventName();
                    activeChan.setEventOrStateName(eventName);
                    oes.setEventName(eventName);
                    // Appended once for each event panel every time this method runs.
                    oes.addEventValue(ecp.getIncrementValue());
                    oes.addEventUnits(ecp.getEventUnit());
                } else if(p instanceof LaunchDialogEvtState$JStateChannelPanel)
                { 
                    scp = (LaunchDialogEvtState$JStateChannelPanel)p;

                    stateOpen = scp.getStateOpen();
                    stateClose = scp.getStateClose();
                    stateName = scp.getStateName();

                    activeChan.setChannelLowDescription(stateOpen);
                    activeChan.setChannelHighDescription(stateClose);

                    // stateChannelCount picks slot 1 to 3 of the event/state object. A fourth or
                    // later state panel still updates its channel but fills no slot.
                    switch(++stateChannelCount)
                    {
                        case 1:
                            oes.setState1Name(stateName);
                            oes.setLine1Close(stateClose);
                            oes.setLine1Open(stateOpen);
                            break;
                        case 2:
                            oes.setState2Name(stateName);
                            oes.setLine2Close(stateClose);
                            oes.setLine2Open(stateOpen);
                            break;
                        case 3:
                            oes.setState3Name(stateName);
                            oes.setLine3Close(stateClose);
                            oes.setLine3Open(stateOpen);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Modifies the object field determining the
     * widths of the components in the custom panel
     *
     * @param      labelWidth   The width of the event label as an int.
     * @param      nameCols     The width of the name field as an int.
     * @param      unitCols:   The width of the units field as an int.
     */
    public void setComponentWidths(int labelWidth, int nameCols, int unitCols)
    {

        // Panels read these values only in their own initComponents. initComponents also
        // overwrites them before laying out the panels.
        eventLabelWidth = labelWidth;
        nameColumns = nameCols;
        unitColumns = unitCols;
    }


    /**
     * Does the work of populating the custom panel with the appropriate
     * configuration for the current channels.
     */
    private void layoutChannels()
    {
        int                 N = appFrame.getNumberOfChannels();
        // Local counter hiding the field. Event and state panels share it, so it gives the grid
        // row and panel index for both kinds in channel order.
        int                 eventChannelCount = 0;
        OChannel            activeChan;

        for(int i = 0; i < N; i++)
        {
            activeChan = appFrame.getChannel(i);
            switch(activeChan.getChanIdentifier())
            {
                case 9: // event channel
                    addEventChannel(eventChannelCount, activeChan);
                    eventChannelCount++;
                    break;

                case 10:    // state channel
                    addStateChannel(eventChannelCount, activeChan);
                    eventChannelCount++;
                    break;
            }
        }

        // make the viewport background white
        JViewport viewPort = channelScrollPane.getViewport();
        viewPort.setBackground(Color.WHITE);

        // if needed set the prefered height to something reasonable so
        //  the scrollbar shows
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        Dimension viewportPrefSize = viewPort.getPreferredSize();
        // Caps the viewport at 15% of the screen height, e.g. 162 pixels on a 1080-pixel screen.
        // Taller content then scrolls vertically, and the width is kept.
        double hFactor = 0.15;
        if (viewportPrefSize.getHeight() > screenSize.getHeight()*hFactor)
        {
            viewPort.setPreferredSize(
                        new Dimension((int)viewportPrefSize.getWidth(),
                                      (int)(screenSize.getHeight()*hFactor)));
            viewPort.setMaximumSize(
                        new Dimension((int)viewportPrefSize.getWidth(),
                                      (int)(screenSize.getHeight()*hFactor)));
        }
    }

    /**
     * Does the work of adding a panel for the given channel
     * to the channel panel. This panel handles an active
     * event channel.
     *
     * @param      panelNumber The index of the channel panel as an int.
     * @param      activeChan:   The OChannel object whose event attributes are to be reflected.
     */
    protected void addEventChannel(int panelNumber, OChannel activeChan)
    {
        String         eventPrefix = "E";
        String         eventSuffix = "vent";
        boolean         first = false;

        LaunchDialogEvtState$JEventChannelPanel cp = new LaunchDialogEvtState$JEventChannelPanel(this, eventPrefix, eventSuffix,
                                                       activeChan.getEventOrStateName(),
                                                       activeChan.getEventStepValue(),
                                                       activeChan.getEventUnits());

        // Only the first event panel is built with the header labels.
        eventChannelCount++;
        if (eventChannelCount == 1)
        {
            first = true;
        }

        cp.initComponents(first);

        // add the channel to the custom panel
        channelPanel.add(cp, ODialog.makeGridBagConstraints(0, panelNumber, 0, 1,
                                                            0.0, 0.0,
                                                            GridBagConstraints.WEST,
                                                            GridBagConstraints.HORIZONTAL,
                                                            new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Does the work of adding a panel for the given channel
     * to the channel panel. This panel handles an active
     * state channel.
     *
     * @param      panelNumber The index of the channel panel as an int.
     * @param      activeChan:   The OChannel object whose state attributes are to be reflected.
     */

    protected void addStateChannel(int panelNumber, OChannel activeChan)
    {
        // The pre-increment numbers state panels from 1, giving "S-1", "S-2", and so on. The first
        // state panel gets the header labels.
        String         stateId = "S-" + ++stateChannelCount;
        boolean         first = false;

        LaunchDialogEvtState$JStateChannelPanel cp = new LaunchDialogEvtState$JStateChannelPanel(this, stateId,
                                                       activeChan.getEventOrStateName(),
                                                       activeChan.getChannelLowDescription(),
                                                       activeChan.getChannelHighDescription(),
                                                       panelNumber);
        if (stateChannelCount == 1)
        {
            first = true;
        }

        cp.initComponents(first);

        // add the channel to the custom panel
        channelPanel.add(cp, ODialog.makeGridBagConstraints(0, panelNumber, 0, 1,
                                                            0.0, 0.0,
                                                            GridBagConstraints.WEST,
                                                            GridBagConstraints.HORIZONTAL,
                                                            new Insets(0, 0, 0, 0), 0, 0));
    }

    // end class LaunchDialogEvtState
}
