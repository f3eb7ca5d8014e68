/*
 * Holds one toll plaza record, filled by Gson from the keys named in the annotations and passed
 * between screens as a Serializable intent extra.
 */
package io.carx.CarX.ui.tollCostApi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Toll_res implements Serializable {
        /**
         * Any field can be null when its key is absent. Readers check for null before use.
         */
        @SerializedName("TollName")
        private String TollName;
        /**
         * Boxed Double rather than double, so a missing coordinate stays null instead of becoming
         * 0.0.
         */
        @SerializedName("Latitude")
        private Double Latitude;
        @SerializedName("Longitude")
        private Double Longitude;
        /**
         * Both amounts are kept as strings, and TollMapActivity parses them: NormalToll as an
         * integer and FastTagToll as a double.
         */
        @SerializedName("NormalToll")
        private String NormalToll;
        @SerializedName("FastTagToll")
        private String FastTagToll;

        public Toll_res() {

        }
        public String getTollName() {
            return TollName;
        }

        public void setTollName(String tollName) {
            TollName = tollName;
        }

        public Double getLatitude() {
            return Latitude;
        }

        public void setLatitude(Double latitude) {
            Latitude = latitude;
        }

        public Double getLongitude() {
            return Longitude;
        }

        public void setLongitude(Double longitude) {
            Longitude = longitude;
        }

        /**
         * The amounts have getters but no setters, so only Gson fills them.
         */
        public String getNormalToll() {
            return NormalToll;
        }

        public String getFastTagToll() {
            return FastTagToll;
        }

    }
