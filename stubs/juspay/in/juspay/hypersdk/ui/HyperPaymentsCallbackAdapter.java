package in.juspay.hypersdk.ui;

import in.juspay.hypersdk.data.JuspayResponseHandler;

import org.json.JSONObject;

/**
 * Stand-in for Juspay HyperSDK's HyperPaymentsCallbackAdapter: hears the payment SDK's events
 * (a JSON object with an "event" name and its payload).
 */
public abstract class HyperPaymentsCallbackAdapter {
    public abstract void onEvent(JSONObject jsonObject, JuspayResponseHandler juspayResponseHandler);
}
