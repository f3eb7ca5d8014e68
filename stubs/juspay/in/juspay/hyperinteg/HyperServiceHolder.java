package in.juspay.hyperinteg;

import org.json.JSONObject;

/**
 * Stand-in for Juspay HyperSDK's HyperServiceHolder, a payment service: it answers unpaid.
 * initiate marks it initialised; process takes the order and no payment ever completes, so no
 * success is reported.
 */
public class HyperServiceHolder {

    private boolean initialised;
    private JSONObject initiatePayload;

    public boolean isInitialised() {
        return initialised;
    }

    public void initiate(JSONObject payload) {
        this.initiatePayload = payload;
        this.initialised = true;
    }

    public void process(JSONObject payload) {
        // No payment is taken here, so nothing is charged and nothing is reported.
    }
}
