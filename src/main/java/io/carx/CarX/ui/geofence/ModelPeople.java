/*
 * Plain holder of a name, vehicle number, car id, an int image and a section flag.
 */
package io.carx.CarX.ui.geofence;

class ModelPeople {
    public String name,vehicleno,carId;
    public int image;
    public boolean section = false;

    public ModelPeople() {

    }

    public ModelPeople(String name,boolean section) {

        this.name = name;
        this.section = section;
    }
}
