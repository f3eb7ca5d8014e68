/*
 * Read-only Gson target for an announcement: three strings and a list of image strings, each taken
 * from the JSON key in its annotation.
 */
package io.carx.CarX.ui.dashboard;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * One announcement: title, message, the image URLs and a "more" link ("na" when there is none).
 */
public class announcement_model {
    @SerializedName("title")
    private String title;
    @SerializedName("message")
    private String message;
    @SerializedName("images")
    private ArrayList<String> images;
    @SerializedName("more_link")
    private String more_link;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns the stored list itself, which is null when "images" is absent and may be empty, so
     * check both before showing the first image.
     */
    public ArrayList<String> getImages() {
        return images;
    }

    /**
     * Compare it against the marker text before opening it as a link.
     */
    public String getMore_link() {
        return more_link;
    }
}
