/*
 * Value holder that bundles plot choices: the per-channel and per-event-type selection flags,
 * units, GMT shift and offset, the full event-type list and whether OK was clicked. The full
 * constructor fills everything except the two selection counts, which stay 0 until their setters
 * run. The no-argument constructor leaves the arrays and the list null. Arrays and the list are
 * stored and returned by reference, so a change made through a getter's result is visible to every
 * holder.
 */
package Milebex;

import java.util.ArrayList;

//class to pass on user input / system determined values to PlotControl
public class OPlotParameters {


    //array of selected channels
    boolean[] selectedChannels;
    //array of selected event types
    boolean[] selectedEventTypes;
    //selected units
    int[] selectedUnits;
    /**
     * These counts are not derived from the flag arrays, so callers must keep them in step; for
     * example, {true,false,true,true} needs a count of 3.
     */
    int numChansSelected;
    int numEventTypesSelected;
    
    //whether ok was clicked
    boolean okClicked = false;
    //GMT shift selected by the user
    int userSelectedGMTShift;
    //GMT offset
    int gmtOffset;
    //list of all event types
    ArrayList allEventTypes;


    public OPlotParameters() {
    }

    public OPlotParameters(boolean okClicked, boolean[] selectedChannels, boolean[] selectedEventTypes, int[] selectedUnits,
	int userSelectedGMTShift, int gmtOffset, ArrayList allEventTypes) {
	this.okClicked = okClicked;
	this.selectedChannels = selectedChannels;
	this.selectedEventTypes = selectedEventTypes;
	this.userSelectedGMTShift = userSelectedGMTShift;
	this.gmtOffset = gmtOffset;
	this.allEventTypes = allEventTypes;
	this.selectedUnits = selectedUnits;
    }

    /**
     * okClicked can only be set through the constructor, since it has no setter.
     */
    public boolean getOKClicked() {
	return okClicked;
    }

    public boolean[] getSelectedChannels() {
	return selectedChannels;
    }

    public void setSelectedChannels(boolean[] selectedChannels) {
	this.selectedChannels = selectedChannels;
    }

    public boolean[] getSelectedEventTypes() {
	return selectedEventTypes;
    }

    public void setSelectedEventTypes(boolean[] selectedEventTypes) {
	this.selectedEventTypes = selectedEventTypes;
    }

    public int[] getSelectedUnits() {
	return selectedUnits;
    }
    public void setSelectedUnits(int[] selectedUnits) {
	this.selectedUnits = selectedUnits;
    }

    /**
     * userSelectedGMTShift and gmtOffset are read-only after construction.
     */
    public int getUserSelectedGMTShift() {
	return userSelectedGMTShift;
    }

    public int getGMTOffset() {
	return gmtOffset;
    }

    public ArrayList getAllEventTypes() {
	return allEventTypes;
    }
    
    public void setAllEventTypes(ArrayList allEventTypes) {
	this.allEventTypes = allEventTypes;
    }
    
    public int getNumChansSelected() {
	return numChansSelected;
    }
    
    public void setNumChansSelected(int numChansSelected) {
	this.numChansSelected = numChansSelected;
    }

    public int getNumEventTypesSelected() {
	return numEventTypesSelected;
    }
    
    public void setNumEventTypesSelected(int numEventTypesSelected) {
	this.numEventTypesSelected = numEventTypesSelected;
    }



}
