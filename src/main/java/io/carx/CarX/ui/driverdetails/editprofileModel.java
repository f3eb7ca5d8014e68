/*
 * Holds three integer counters from a JSON reply under the keys "ok", "nModified" and "n". Gson
 * fills them by those names, and each one has a plain setter and getter. A key absent from the
 * reply leaves its field at 0.
 */
package io.carx.CarX.ui.driverdetails;

import com.google.gson.annotations.SerializedName;

class editprofileModel {

    @SerializedName("ok")
    private int ok;
    @SerializedName("nModified")
    private int nModified;
    @SerializedName("n")
    private int n;

    public void setOk(int ok) {
        this.ok = ok;
    }

    public void setnModified(int nModified) {
        this.nModified = nModified;
    }

    public void setN(int n) {
        this.n = n;
    }

    public int getOk() {
        return ok;
    }

    public int getnModified() {
        return nModified;
    }

    public int getN() {
        return n;
    }
}
