/*
 * Gson maps the top-level keys and the nested Data by their SerializedName strings. Nothing is
 * validated, so data, dataStatus or details are null when the reply leaves them out.
 */
package io.carx.CarX.ui.tollCostApi;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Reply of tollcostinfo2: status, message and data, whose dataStatus is "1" when the route's tolls
 * were found and whose details list them.
 */
public class Toll_cos_res_model {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private Data data;

    public static class Data {
        /**
         * Held as text, so the check is a string comparison with "1". A missing key gives null,
         * which that comparison treats as not found.
         */
        @SerializedName("dataStatus")
        private String dataStatus;
        @SerializedName("details")
        private ArrayList<Toll_res> details;

        public String getDataStatus() {
            return dataStatus;
        }

        public ArrayList<Toll_res> getDetails() {
            return details;
        }
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }
}
