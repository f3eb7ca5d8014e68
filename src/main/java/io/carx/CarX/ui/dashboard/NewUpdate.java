/*
 * Gson target for an update-check reply of a status, a version number, a description and a skip
 * flag, each read from its annotated key.
 */
package io.carx.CarX.ui.dashboard;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of app/checkforupdate: status ("success"), the latest version code, its description and
 * is_skipable ("yes" when the update may be postponed).
 */
public class NewUpdate {
    @SerializedName("status")
    private String status;
    /**
     * An int, so a missing key leaves 0 rather than null and numeric comparisons against it still
     * run.
     */
    @SerializedName("version")
    private int version;
    @SerializedName("desc")
    private String desc;
    /**
     * Text, not boolean; callers compare it to a string, and a null value matches nothing.
     */
    @SerializedName("is_skipable")
    private String is_skipable;

    public String getStatus() {
        return status;
    }

    public int getVersion() {
        return version;
    }

    public String getDesc() {
        return desc;
    }

    public String getIs_skipable() {
        return is_skipable;
    }
}
