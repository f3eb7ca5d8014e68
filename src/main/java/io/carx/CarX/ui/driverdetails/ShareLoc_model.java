/*
 * Single-field Gson reply: link holds the text of the "link" key and is null when the key is
 * absent.
 */
package io.carx.CarX.ui.driverdetails;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the share paths (app/share2, app/sharetripnow): the link to share.
 */
public class ShareLoc_model {
    @SerializedName("link")
    private String link;

    public String getLink() {
        return link;
    }
}
