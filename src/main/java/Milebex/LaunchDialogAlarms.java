package Milebex;

import RalreVan.OChannel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ListIterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Alarm channel settings dialog box for Milebex application.
 *
 * @see java.awt.event.ActionEvent
 *
 */
public class LaunchDialogAlarms extends LaunchDialog
{
    /**
     * Added below the inherited buttons in initComponents; updateTools enables it only while a
     * selected channel supports alarms.
     */
    JButton                     alarmsButton = new JButton();

    /**
     *  Creates a new instance of LaunchDialogAlarms
     *      @param  AF Application frame for active application
     *      @param  Agreement   Selects behavior of OK button
     */

    public LaunchDialogAlarms(MilebexFrame AF, Boolean Agreement)
    {
        super(AF, Agreement);
    }

    /**
     *  Initializes all the graphical components in the dialog box, as well
     *      as the event listeners used.
     */

    public void initComponents() throws Exception
    {
        int                 N;
        OChannel            chan;
        JPanel              p;

        // The inherited setup must run first: it builds toolCounts, toolPanels and buttonPanel,
        // which are changed below.
        super.initComponents();
    
        N = appFrame.getNumberOfChannels();
        for(int i = 0; i < N; i++)
        {
            chan = appFrame.getChannel(i);
            // Channels that support alarms get one more tool slot for the alarm label. The panel
            // width grows with the count, e.g. a toolWidth of 20 and 3 tools gives 60.
            if(chan.isAlarmSupported())
                toolCounts[i]++;

            p = toolPanels.get(i);
            p.setPreferredSize(new Dimension(toolWidth*toolCounts[i], toolHeight));
        }

    
        alarmsButton.setVerticalTextPosition(SwingConstants.CENTER);
        alarmsButton.setText("Alarms...");
        alarmsButton.setIcon(AlarmsDialog.alarmEnabledIcon);
        alarmsButton.setBackground(null);
        alarmsButton.setVisible(true);
        buttonPanel.setVisible(true);

        // Using the current component count as the grid row puts the button on a new row under
        // every button already in column 0.
        N = buttonPanel.getComponentCount();

        buttonPanel.add(alarmsButton, 
                    makeGridBagConstraints(0, N, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.NONE,
                        new Insets(0, spacing, spacing, spacing), 0, 0));

        alarmsButton.addActionListener(new ActionListener() 
        {
            public final void actionPerformed(ActionEvent theEvent)
            {
                jButtonAlarmsActionPerformed(theEvent);
            }
        });
    }

    /**
     * Reads back the user selections we are interested in and updates the
     *  channel objects so that the new setup can be used to create the
     *  active file when the OK button is clicked.
     *  <p>Since alarm settings are made via a separate dialog box, we
     *      can take no action here.</p>
     */

    public void getPendantTripUserSelections()
    {
    }

    /**
     * Updates the visibility, icon and tool tip of the alarm label in all
     *  the different channel groups.
     *
     */

    protected void updateChannelAttrs()
    {
        // j advances only for channels that pass the filter and support alarms. The k-th such
        // channel is paired with alarm channel k, so both lists must keep the same order.
        int                     i, j, N;
        JLabel                  label;
        JPanel                  panel;
        Component[]             com;
        OChannel                chan, achan;
        int                     id;

        super.updateChannelAttrs();

        N = appFrame.getNumberOfChannels();
        j = 0;
        for(i = 0; i < N; i++)
        {
            chan = appFrame.getChannel(i);
            id = chan.getChanIdentifier();
            // These identifiers are skipped without reading their tool panel and without advancing
            // j.
            if(!chan.isReal() || id == 0
                         || id == 9 || id == 10)
                continue;

            panel = toolPanels.get(i);
            com = panel.getComponents();

            // Assumes the second component of every remaining tool panel is the alarm label. Any
            // other component type throws ClassCastException.
            label = (JLabel)com[1];

            if(chan.isAlarmSupported())
            {
                achan = appFrame.getAlarmChannel(j++);

                label.setVisible(true);
                if(achan.isHighAlarmEnabled() || achan.isLowAlarmEnabled())
                {
                    label.setIcon(AlarmsDialog.alarmEnabledIcon);
                    label.setToolTipText("Alarms Enabled");
                } else
                {
                    label.setIcon(AlarmsDialog.alarmDisabledIcon);
                    label.setToolTipText("Alarms Disabled");
                }
            } else
            {
                label.setVisible(false);
                label.setToolTipText(null);
            }
        }
    }

    /**
     * Updates the enabled state and the icon of the alarm button.
     */

    protected void updateTools()
    {

        super.updateTools();

        // Both the enabled state and the icon follow one rule: at least one selected channel
        // supports alarms.
        if(countSelectedAlarmChannels() != 0)
        {
            alarmsButton.setEnabled(true);
            alarmsButton.setIcon(AlarmsDialog.alarmEnabledIcon);
        } else
        {
            alarmsButton.setEnabled(false);
            alarmsButton.setIcon(AlarmsDialog.alarmDisabledIcon);
        }
    }

    /**
     * Returns the number of channels currently selected
     * that support alarms.
     * @return      The count as an int.
     */

    private int countSelectedAlarmChannels()
    {
        // Pairs checkbox k with channel k by position, so channelCheckBoxes must run parallel to
        // the channel order. Stops at the end of the checkbox list.
        int                             cnt, idx;
        JCheckBox                       cb;
        OChannel                        chan;
        ListIterator<JCheckBox>         li;


        cnt = 0; idx = 0;
        li = channelCheckBoxes.listIterator();
        while(li.hasNext())
        {
            chan =  appFrame.getChannel(idx);
            cb    =  li.next();
            if(cb.isSelected() && chan.isAlarmSupported())
                cnt++;
            idx++;
        }

        return(cnt);
    }


    /**
     * Does the work of handling the case when the
     *  user clicks the Alarms buttons.
     *  <p>
     *  A new Alarms dialog is created and the
     *  current alarm settings passed in. If the
     *  new dialog is confirmed, the current
     *  alarm settings are updated.
     *
     * @param   theEvent    Standard incoming action event.
     */

    public void jButtonAlarmsActionPerformed(ActionEvent theEvent)
    {
        ArrayList<OChannel>                 currentAlarmSetting;
        ArrayList<OChannel>                 alarmChannelList;
        ListIterator<OChannel>              li;

        AlarmsDialog                        dialog;
        OChannel                            chan;
        int                                 idx;


        // The dialog edits clones, so a cancelled dialog leaves the alarm channel list unchanged.
        alarmChannelList = appFrame.getAlarmChannelList();
        currentAlarmSetting = new ArrayList<OChannel>();
        li = alarmChannelList.listIterator();
        while(li.hasNext())
            currentAlarmSetting.add((OChannel)li.next().clone());

        dialog = new AlarmsDialog(parentFrame, this, true,
                                    currentAlarmSetting);
        dialog.initComponents();
        dialog.showWindow(false);
        // confirmed is read only after showWindow returns.
        if(dialog.confirmed)
        {
            idx = 0;
            li = currentAlarmSetting.listIterator();
            while(li.hasNext())
            {
                chan = li.next();
                // Entries are replaced by position, so the list keeps its size and order.
                // updateChannelAttrs then redraws the per-channel alarm labels from the new
                // entries.
                alarmChannelList.set(idx++, chan);
            }

            updateChannelAttrs();
        }
    }
}
