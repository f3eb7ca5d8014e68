/*
 * Holds three integers Gson reads from JSON keys n, ok and nModified; no accessors expose them.
 */
package io.carx.CarX.ui.settings;

import com.google.gson.annotations.SerializedName;

class NOtificationModel {
    @SerializedName("n")
    private int n;
    @SerializedName("ok")
    private int ok;
    @SerializedName("nModified")
    private int nModified;
}
