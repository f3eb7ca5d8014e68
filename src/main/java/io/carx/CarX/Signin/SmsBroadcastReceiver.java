/*
 * A broadcast receiver built with an OTP callback. It ignores any intent that is not the
 * retriever's action, has no extras, reports a status other than success or has no message text.
 * Otherwise it searches the message for a code.
 */
package io.carx.CarX.Signin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS Retriever broadcast and hands the first 6-digit code of the message to the
 * listener (the sign-in screen fills its six OTP boxes from it).
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

    public interface OnOtpReceivedListener {
        void onOtpReceived(String otp);
    }

    private final OnOtpReceivedListener listener;

    public SmsBroadcastReceiver(OnOtpReceivedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        // A timeout or other failure arrives with a status code other than SUCCESS and is only
        // logged.
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS) {
            Log.e("SmsBroadcastReceiver", "SMS not retrieved: " + status);
            return;
        }
        String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
        if (message == null) {
            return;
        }
        // The word boundaries require exactly six digits standing alone. "Your code 123456
        // expires" yields "123456", while "1234567" gives no match. Only the first match is passed
        // on.
        Matcher matcher = Pattern.compile("\\b(\\d{6})\\b").matcher(message);
        if (matcher.find() && listener != null) {
            listener.onOtpReceived(matcher.group(1));
        }
    }
}
