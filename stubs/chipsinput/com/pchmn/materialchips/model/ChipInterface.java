package com.pchmn.materialchips.model;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * Stand-in for MaterialChipsInput's ChipInterface: one chip of a ChipsInput, with an id, an
 * optional avatar, the label shown and a free info string.
 */
public interface ChipInterface {

    Object getId();

    Uri getAvatarUri();

    Drawable getAvatarDrawable();

    String getLabel();

    String getInfo();
}
