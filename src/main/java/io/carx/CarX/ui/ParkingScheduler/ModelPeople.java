/*
 * Mutable holder for one selectable vehicle, filled by getPeopleData.
 */
package io.carx.CarX.ui.ParkingScheduler;

class ModelPeople {

    public String name, vehicleno, carid;
    public int image;

    public ModelPeople() {

    }

}
