/*
 * Holds one district's fuel data for fuelPriceAdapter: the name, a petrol and a diesel price, a
 * change amount for each fuel, and a direction string for each fuel. The adapter reads the
 * direction strings as "up", "down" or anything else. The fields are public, and their names
 * differ from the accessor names, so setPetrolUpdate writes pupdate.
 */
package io.carx.CarX.ui.FuelPricing;

public class fuelPriceModel {
    public String districtName;
    public String petrolPrice;
    public String dieselPrice;
    /**
     * pupdate and dupdate decide the arrow and sign in the adapter. pchange and dchange hold only
     * the amount, to which the adapter adds "+" or "-".
     */
    public String pupdate;
    public String dupdate;
    public String pchange;
    public String dchange;

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }
    public void setPetrolPrice(String petrolPrice){    this.petrolPrice=petrolPrice;   }
    public void setDieselPrice(String dieselPrice){    this.dieselPrice=dieselPrice;   }
    public void setPetrolUpdate(String pupdate){this.pupdate=pupdate;}
    public void setDieselUpdate(String dupdate){this.dupdate=dupdate;}
    public void setPetrolChange(String pchange){this.pchange=pchange;}
    public void setDieselChange(String dchange){this.dchange=dchange;}
    public String getDistrictName() {
        return districtName;
    }
    public String getPetrolPrice(){return  petrolPrice;}
    public String getDieselPrice(){return  dieselPrice;}
    public String getPetrolUpdate(){return pupdate;}
    public String getDieselUpdate(){return  dupdate;}
    public String getPetrolChange(){return  pchange;}
    public String getDieselChange(){return  dchange;}
}
