/*
 * Gson-mapped record of a client-side error, serialized under the keys time, email and error.
 * AddressAdapter fills it when a request fails and hands it to ServerIssueDialog.
 */
package io.carx.CarX.firebase;

import com.google.gson.annotations.SerializedName;

public class ferror_model {
    @SerializedName("time")
    private long time;
    @SerializedName("email")
    private String email;
    @SerializedName("error")
    private String error;

    public void settime(long time) {
        this.time = time;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setError(String error) {
        this.error = error;
    }

    public long getTime() {
        return time;
    }

    public String getEmail() {
        return email;
    }

    public String getError() {
        return error;
    }
}
