/*
 * Drives the upload-photo screen end to end under Robolectric. It opens UploadImage with an empty
 * image extra and clicks choose. It answers the captured GET_CONTENT picker with a resource Uri,
 * clicks upload, and waits for the screen to finish. Success is checked on both sides: the latest
 * toast text, and the account's image field in FleetServer's data, which must now hold an
 * /uploads/ path. The account object is the live server data, so its earlier image is put back in
 * the finally block for later tests.
 */
package io.carx.CarX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;



import standin.server.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class UploadImageTest {

    /** From the profile, a picked picture is uploaded and becomes the account's photo. */
    @Test
    public void pickedPictureBecomesProfilePhoto() throws Exception {
        Session.phone();
        Session.store();
        JsonObject account = FleetServer.start().data.getAsJsonObject("account");
        String before = account.get("image").getAsString();
        try {
            UploadImage screen = Robolectric.buildActivity(UploadImage.class, new Intent().putExtra("image", "")).setup().get();
            screen.findViewById(R.id.upload_image_choose).performClick();
            // getNextStartedActivityForResult captures the picker request instead of launching it,
            // so the same intent can be used below to deliver the result.
            Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
            // a picture the picker hands back (a resource Uri: content and file Uris go through
            // file descriptors, which need --add-opens java.base/java.io on this JVM)
            Uri photo = Uri.parse("android.resource://io.carx.CarX/drawable/check_mark");
            shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
            screen.findViewById(R.id.upload_image_upload).performClick();
            // Settles in 100 ms steps, at most 50 times (about five seconds), and stops early once
            // the activity is finishing. After a timeout the asserts still run and fail.
            for (int i = 0; i < 50 && !screen.isFinishing(); i++) Phone.settle(100);
            assertEquals("Profile photo updated", ShadowToast.getTextOfLatestToast());
            assertTrue(account.get("image").getAsString().contains("/uploads/"));
        } finally {
            account.addProperty("image", before);
        }
    }
}
