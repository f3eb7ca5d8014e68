package io.carx.CarX.Signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.After;
import org.junit.Before;

import com.google.gson.JsonArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.carx.CarX.Home;
import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.Session;
import io.carx.CarX.ui.Store.newStore.MultiLogIn;
import standin.server.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class SigninTest {

    private Signin signin;

    @Before
    public void fresh() throws Exception {
        Session.phone();
        // this phone's FCM token, as Play services gave it earlier
        com.google.firebase.messaging.HeldToken.hold(androidx.test.core.app.ApplicationProvider.getApplicationContext(), "fcm-test-device-1");
        signin = Robolectric.buildActivity(Signin.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) signin.findViewById(id)).setText(text);
    }

    private void passwordLogin(String email, String pass) {
        // Switches to the password form before filling its fields and pressing its login button.
        signin.findViewById(R.id.loginwithpass).performClick();
        type(R.id.useremail, email);
        type(R.id.userpassword, pass);
        signin.findViewById(R.id.login_two).performClick();
    }

    /** Asks the server for an OTP for the phone; returns the OTP the server sent (as its SMS would carry it). */
    private String requestOtp(String phone) throws Exception {
        type(R.id.phone, phone);
        // The terms checkbox is ticked before login_first asks for the OTP.
        signin.findViewById(R.id.checkBoxTermsAndCondition1).performClick();
        signin.findViewById(R.id.login_first).performClick();
        // Waits up to 50 × 100 ms = 5 s for Signin's otptext to fill. The code must then be six
        // characters long.
        for (int i = 0; i < 50 && signin.otptext.isEmpty(); i++) Phone.settle(100);
        assertEquals(6, signin.otptext.length());
        return signin.otptext;
    }

    private void typeOtp(String otp) {
        int[] boxes = {R.id.sms_otp_box_1, R.id.sms_otp_box_2, R.id.sms_otp_box_3, R.id.sms_otp_box_4, R.id.sms_otp_box_5, R.id.sms_otp_box_6};
        // One character per box. The code needs at least six characters, or charAt throws.
        for (int i = 0; i < 6; i++) type(boxes[i], String.valueOf(otp.charAt(i)));
    }

    /** The account's registered devices: only this test phone, as seeded. */
    @After
    public void seededDevices() throws Exception {
        // Lets the test's calls finish first, so a late token update cannot change the list after
        // it has been reset.
        Session.quiet();
        JsonArray tokens = FleetServer.start().data.getAsJsonArray("deviceTokens");
        while (tokens.size() > 0) tokens.remove(0);
        tokens.add("fcm-test-device-1");
    }

    private MultiLogIn multiLogIn() throws Exception {
        // Polls up to 100 times at 100 ms, 10 s in all. Null means the dialog never showed, and
        // the tests assert against that.
        for (int i = 0; i < 100; i++) {
            // The latest dialog counts only if it is a MultiLogIn and is still showing.
            if (ShadowDialog.getLatestDialog() instanceof MultiLogIn && ShadowDialog.getLatestDialog().isShowing()) {
                return (MultiLogIn) ShadowDialog.getLatestDialog();
            }
            Phone.settle(100);
        }
        return null;
    }

    /**
     * E-mail and password on a second phone: the account and its vehicles are stored,
     * the device-limit dialog offers to sign in here; continuing swaps the other phone's token for
     * this one (updatetoken3) and opens Home.
     */
    @Test
    public void passwordSignInOnSecondPhone() throws Exception {
        // Holding device-2 while the server lists only device-1 makes the account look signed in
        // elsewhere, which brings up the dialog.
        com.google.firebase.messaging.HeldToken.hold(signin, "fcm-test-device-2");
        passwordLogin("owner@example.com", "carx1234");
        MultiLogIn dialog = multiLogIn();
        assertNotNull(dialog);
        Context c = signin.getApplicationContext();
        assertEquals("ACC-ASHA-0001", c.getSharedPreferences("IDvalue", 0).getString("acckey", ""));
        assertTrue(c.getSharedPreferences("IDvalue", 0).getString("myvehicles", "").contains("MH12"));
        // Signin's own flags from the server's dates: expired licences, cancelled subscriptions
        assertEquals("yes", c.getSharedPreferences("IDvalue", 0).getString("licBlk", ""));
        assertEquals("yes", c.getSharedPreferences("IDvalue", 0).getString("sub_warn", ""));
        assertEquals(0, c.getSharedPreferences("IDvalue", 0).getInt("isPremium", -1));
        assertEquals(signin.getString(R.string.multilogin_alreadyacuse), ((TextView) dialog.findViewById(R.id.multi_login_title)).getText().toString());
        // Title and description show whole: each is as tall as its wrapped lines.
        for (int id : new int[]{R.id.multi_login_title, R.id.multi_login_description}) {
            TextView text = dialog.findViewById(id);
            // The laid-out text height must fit inside the view's height minus its top and bottom
            // padding, so no line is cut off.
            assertTrue(text.getLayout().getHeight() <= text.getHeight() - text.getTotalPaddingTop() - text.getTotalPaddingBottom());
        }
        dialog.findViewById(R.id.multi_login_ok_btn).performClick();
        Intent next = Session.next(signin, 2000);
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("premium_redirect", false));
        JsonArray tokens = FleetServer.start().data.getAsJsonArray("deviceTokens");
        // Waits up to 3 s for the swap to remove device-1 from the server's list.
        for (int i = 0; i < 30 && tokens.toString().contains("fcm-test-device-1"); i++) Phone.settle(100);
        assertEquals("[\"fcm-test-device-2\"]", tokens.toString());
    }

    /** With two other phones listed, continuing here drops them all (updatetoken4) and opens Home, then and at the next start. */
    @Test
    public void deviceLimitOverOtherPhonesReplacesAll() throws Exception {
        // With device-3 added, the server lists two phones other than this one, and the dialog
        // shows a different title.
        FleetServer.start().data.getAsJsonArray("deviceTokens").add("fcm-test-device-3");
        com.google.firebase.messaging.HeldToken.hold(signin, "fcm-test-device-2");
        passwordLogin("owner@example.com", "carx1234");
        MultiLogIn dialog = multiLogIn();
        assertNotNull(dialog);
        assertEquals(signin.getString(R.string.multilogin_prmexp), ((TextView) dialog.findViewById(R.id.multi_login_title)).getText().toString());
        dialog.findViewById(R.id.multi_login_ok_btn).performClick();
        Intent next = Session.next(signin, 2000);
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertTrue(!next.getBooleanExtra("premium_redirect", true));
        JsonArray tokens = FleetServer.start().data.getAsJsonArray("deviceTokens");
        // Waits up to 3 s until the list is down to a single token.
        for (int i = 0; i < 30 && tokens.size() != 1; i++) Phone.settle(100);
        assertEquals("[\"fcm-test-device-2\"]", tokens.toString());
        // the next start finds this phone among the account's devices and goes on to Home
        assertEquals(Home.class.getName(), Session.splashNext().getComponent().getClassName());
    }

    /** Cancelling the device-limit dialog drops the session token and leaves the app. */
    @Test
    public void deviceLimitCancelLeaves() throws Exception {
        com.google.firebase.messaging.HeldToken.hold(signin, "fcm-test-device-2");
        passwordLogin("owner@example.com", "carx1234");
        MultiLogIn dialog = multiLogIn();
        assertNotNull(dialog);
        dialog.findViewById(R.id.multi_login_cancel_btn).performClick();
        assertTrue(signin.isFinishing());
        // The default "gone" comes back only when AuthToken is no longer stored.
        assertEquals("gone", signin.getSharedPreferences("IDvalue", 0).getString("AuthToken", "gone"));
        assertEquals(null, shadowOf(signin).getNextStartedActivity());
    }

    /** A wrong password: the sign-in stays, the "unsuccessful" dialog shows. */
    @Test
    public void wrongPasswordShowsDialog() throws Exception {
        passwordLogin("owner@example.com", "nope");
        Dialog d = null;
        // Polls up to 5 s. A latest dialog without a card_desc view is passed over, so only the
        // result dialog is taken.
        for (int i = 0; i < 50 && d == null; i++) {
            Phone.settle(100);
            d = ShadowDialog.getLatestDialog();
            if (d != null && d.findViewById(R.id.card_desc) == null) d = null;
        }
        assertNotNull(d);
        assertEquals(signin.getString(R.string.signin_unsuccessful), ((TextView) d.findViewById(R.id.card_desc)).getText().toString());
        assertEquals(null, shadowOf(signin).getNextStartedActivity());
    }

    /** Phone OTP: the SMS Retriever broadcast fills the six boxes and signs in by OTP. */
    @Test
    public void otpFromSmsSignsIn() throws Exception {
        String otp = requestOtp("9876543210");
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        Bundle extras = new Bundle();
        extras.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        // The code sits inside the message text, and the check below expects the sixth box to hold
        // the code's sixth digit.
        extras.putString(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your CarX code is " + otp + " abcdefghijk");
        sms.putExtras(extras);
        signin.sendBroadcast(sms);
        Phone.settle(200);
        assertEquals(String.valueOf(otp.charAt(5)), ((EditText) signin.findViewById(R.id.sms_otp_box_6)).getText().toString());
        // the account lists one device (this one): Signin counts it as another login
        MultiLogIn dialog = multiLogIn();
        assertNotNull(dialog);
        assertEquals("ACC-ASHA-0001", signin.getSharedPreferences("IDvalue", 0).getString("acckey", ""));
    }

    /** The OTP comparison: a wrong code, or the right one after five minutes, is refused with a toast and nothing is sent. */
    @Test
    public void wrongOtpIsRefused() throws Exception {
        String otp = requestOtp("9876543210");
        // Picks a code that surely differs from the real one, even when the real code is all
        // zeros.
        String wrong = otp.equals("000000") ? "111111" : "000000";
        typeOtp(wrong);
        signin.findViewById(R.id.login_first).performClick();
        assertEquals(signin.getString(R.string.signin_otpincrtplcheck), ShadowToast.getTextOfLatestToast());
        // the right code, typed more than five minutes after it was sent
        signin.otp_time -= 300001;
        typeOtp(otp);
        signin.findViewById(R.id.login_first).performClick();
        assertEquals(signin.getString(R.string.signin_otptmout), ShadowToast.getTextOfLatestToast());
        // After a short wait, nothing has been started and the message log is still hidden, so
        // neither refused code went further.
        Phone.settle(500);
        assertEquals(null, shadowOf(signin).getNextStartedActivity());
        assertEquals(android.view.View.GONE, signin.findViewById(R.id.messageLog).getVisibility());
    }

    /** A new phone number: OTP, then name and e-mail create the account, which is signed in. */
    @Test
    public void newAccountFromSignin() throws Exception {
        String otp = requestOtp("9123456780");
        typeOtp(otp);
        // For an unknown number, this press leads on to the name and e-mail fields. The second
        // press below submits them.
        signin.findViewById(R.id.login_first).performClick();
        type(R.id.editName, "Ravi Kumar");
        type(R.id.editEmail, "ravi@example.com");
        signin.findViewById(R.id.login_first).performClick();
        // Creating the account takes server calls, so up to 10 s is allowed.
        Intent next = Session.next(signin, 10000);
        assertNotNull(next);
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertEquals("ravi@example.com", signin.getSharedPreferences("IDvalue", 0).getString("UserEmail", ""));
        assertTrue(FleetServer.start().data.getAsJsonArray("newAccounts").toString().contains("9123456780"));
    }

    /** Forgot password: the dialog sends the e-mail and shows the server's answer. */
    @Test
    public void forgotPasswordSendsMail() throws Exception {
        signin.findViewById(R.id.forgot_pass).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.reg_email)).setText("owner@example.com");
        d.findViewById(R.id.cards_sendbtn).performClick();
        TextView mess = d.findViewById(R.id.dialog_mess);
        // Waits up to 5 s for the first answer to appear.
        for (int i = 0; i < 50 && mess.getText().length() == 0; i++) Phone.settle(100);
        assertEquals(signin.getString(R.string.forgotpassdialog_mailsent), mess.getText().toString());
        ((EditText) d.findViewById(R.id.reg_email)).setText("nobody@example.com");
        d.findViewById(R.id.cards_sendbtn).performClick();
        // The dialog reuses the same text view, so this wait ends when the text moves off the sent
        // message.
        for (int i = 0; i < 50 && mess.getText().toString().equals(signin.getString(R.string.forgotpassdialog_mailsent)); i++) Phone.settle(100);
        assertEquals(signin.getString(R.string.forgotpassdialog_mailntfound), mess.getText().toString());
    }
}
