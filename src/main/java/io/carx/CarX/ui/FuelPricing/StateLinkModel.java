/*
 * Holds one state's name and two URL strings, one for petrol and one for diesel, through plain
 * setters and getters. Nothing checks or derives these values, so each stays null until its setter
 * runs.
 */
package io.carx.CarX.ui.FuelPricing;

public class StateLinkModel {
    public StateLinkModel()
    {}
    String state_name;
    String petrolURL;
    String dieselURL;
    public void setStateName(String state_name)
    {
        this.state_name = state_name;
    }
    public void setPetrolURL(String petrolURL)
    {
        this.petrolURL=petrolURL;
    }
    public void setDieselURL(String dieselURL)
    {
        this.dieselURL=dieselURL;
    }
    public String getStateName()
    {
        return state_name;
    }
    public String getPetrolURL()
    {
        return petrolURL;
    }
    public String getDieselURL()
    {
        return dieselURL;
    }

}
