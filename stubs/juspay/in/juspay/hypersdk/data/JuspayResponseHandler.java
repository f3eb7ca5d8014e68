package in.juspay.hypersdk.data;

/**
 * Stand-in for Juspay HyperSDK's JuspayResponseHandler: the handle an event comes with for
 * answering it. The app answers nothing through it.
 */
public interface JuspayResponseHandler {
}
