/*
 * Adapts a fixed id and label to the chips library's ChipInterface so they can be shown as chips;
 * both values are set once in the constructor and never change afterwards.
 */
package io.carx.CarX.ui.ParkingScheduler;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.pchmn.materialchips.model.ChipInterface;

/**
 * A vehicle offered in the chips input's filter list: its position as id and its name as label. It
 * has no avatar and no info (chips added with addChip carry the car id as info instead).
 */
public class ModelPeopleChip implements ChipInterface {
    private final String id;
    private final String label;

    public ModelPeopleChip(String id, String label) {
        this.id = id;
        this.label = label;
    }

    /**
     * The id comes back as the String passed in, typed as Object for the interface, so code
     * comparing chip ids is comparing strings.
     */
    @Override
    public Object getId() {
        return id;
    }

    /**
     * Both avatar getters return null, so the chip has neither a Uri nor a Drawable image to show.
     */
    @Override
    public Uri getAvatarUri() {
        return null;
    }

    @Override
    public Drawable getAvatarDrawable() {
        return null;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getInfo() {
        return null;
    }
}
