/*
 * Adds nothing of its own: the constructor passes the activity and link straight to
 * ShareLocationDialog, so all behaviour comes from that class.
 */
package io.carx.CarX.ui.shareTrips.recordedTrips;

import android.app.Activity;

import io.carx.CarX.ui.driverdetails.ShareLocationDialog;

/**
 * Shows the link of a trip, as the live location's dialog shows its link: Copy, Share, Close.
 */
public class ShareTripDialog extends ShareLocationDialog {

    public ShareTripDialog(Activity activity, String link) {
        super(activity, link);
    }
}
