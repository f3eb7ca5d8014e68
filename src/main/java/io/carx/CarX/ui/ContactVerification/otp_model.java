/*
 * Gson fills four private fields from the reply keys of the same names. Any key the reply lacks
 * stays null, for example account on a reply that carries none.
 */
package io.carx.CarX.ui.ContactVerification;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the OTP paths (app/mobilesigninverify, mobilesignupverify, mobileverify, emailverify):
 * status ("success" or not), message, the OTP sent (the app compares it itself) and, for the
 * sign-in check, account: "old" for a known number, "new" for an unknown one.
 */
public class otp_model {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("otp")
    private String otp;
    @SerializedName("account")
    private String account;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The getter is spelled getOTP, although the key is "otp".
     */
    public String getOTP() {
        return otp;
    }

    public String getAccount() {
        return account;
    }
}
