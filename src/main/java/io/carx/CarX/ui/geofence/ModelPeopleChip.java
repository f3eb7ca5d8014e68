/*
 * Subclass that only forwards id and label to the parking scheduler's chip, so both packages share
 * one implementation and behave the same.
 */
package io.carx.CarX.ui.geofence;

/**
 * A vehicle offered in the chips input's filter list, as in the parking scheduler: its position as
 * id and its name as label.
 */
public class ModelPeopleChip extends io.carx.CarX.ui.ParkingScheduler.ModelPeopleChip {

    public ModelPeopleChip(String id, String label) {
        super(id, label);
    }
}
