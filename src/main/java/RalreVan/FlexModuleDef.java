/*
 * Holds the description of one sensor model as plain mutable state: an ID and name, four
 * gain-value lists split by current or voltage and low or high, current and voltage unit strings,
 * a parts list, paired property and unit name arrays, and a raw header byte array. Each field has
 * a getter and setter that store and return it directly, with no validation, copying or derived
 * values. Callers and this object therefore share the same arrays and lists.
 */
package RalreVan;

import java.util.ArrayList;

/**
 * Members of this class are used to store the information indicating which parts make up this
 * particular model of sensor.
 *
 */
public class FlexModuleDef {

    /**
     * Module type codes that nothing in this class reads or stores, so it is up to callers to
     * decide which one applies.
     */
    public static int FLEX_MODULE_TYPE_CVIA = 1;
    public static int FLEX_MODULE_TYPE_TRMS = 2;

    // These arrays are synchronized, so that each element in one array corresponds to the
    // same index in the other array.
    String[] propertyList;
    String[] unitList;

    // Temp storage for sensor header
    byte[] sensorHeader;

    int sensorID;
    String sensorName;

    // lists for gain values
    ArrayList gainCurLowValues;
    /**
     * Raw ArrayLists, so element types aren't checked at compile time and readers must cast what
     * they get back.
     */
    ArrayList gainCurHighValues;
    ArrayList gainVolLowValues;
    ArrayList gainVolHighValues;

    String currentUnits;
    String voltageUnits;
    ArrayList partsList;

    public void setSensorID(int sensorID) {

        this.sensorID = sensorID;
    }

    public int getSensorID() {

        return this.sensorID;
    }

    public void setSensorName(String sensorName) {

        this.sensorName = sensorName;
    }

    public String getSensorName() {

        return this.sensorName;
    }

    public void setGainCurLowValues(ArrayList gainCurLowValues) {

        this.gainCurLowValues = gainCurLowValues;
    }

    public ArrayList getGainCurLowValues() {

        return this.gainCurLowValues;
    }

    public void setGainCurHighValues(ArrayList gainCurHighValues) {

        this.gainCurHighValues = gainCurHighValues;
    }

    public ArrayList getGainCurHighValues() {

        return this.gainCurHighValues;
    }

    public void setGainVolLowValues(ArrayList gainVolLowValues) {

        this.gainVolLowValues = gainVolLowValues;
    }

    public ArrayList getGainVolLowValues() {

        return this.gainVolLowValues;
    }

    public void setGainVolHighValues(ArrayList gainVolHighValues) {

        this.gainVolHighValues = gainVolHighValues;
    }

    public ArrayList getGainVolHighValues() {

        return this.gainVolHighValues;
    }

    public void setCurrentUnits(String currentUnits) {

        this.currentUnits = currentUnits;
    }

    public String getCurrentUnits() {

        return this.currentUnits;
    }

    public void setVoltageUnits(String voltageUnits) {

        this.voltageUnits = voltageUnits;
    }

    public String getVoltageUnits() {

        return this.voltageUnits;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes made by the caller show
     * through getPartsList; every setter here works the same way.
     */
    public void setPartsList(ArrayList partsListS) {

        this.partsList = partsListS;
    }

    public ArrayList getPartsList() {

        return this.partsList;
    }

    public String[] getPropertyList() {
        return propertyList;
    }

    public void setPropertyList(String[] propertyList) {
        this.propertyList = propertyList;
    }

    public String[] getUnitList() {
        return unitList;
    }

    /**
     * Nothing checks that this array is as long as the property array, so a caller that sets one
     * must set the other to keep the index pairing.
     */
    public void setUnitList(String[] unitList) {
        this.unitList = unitList;
    }

    public byte[] getSensorHeader() {
        return sensorHeader;
    }

    /**
     * Holds whatever byte array was last set here, or null if none was.
     */
    public void setSensorHeader(byte[] sensorHeader) {
        this.sensorHeader = sensorHeader;
    }
}
