/*
 * Tests the two-stage contact verification screen: a mobile number, then an e-mail, each confirmed
 * with a six-digit OTP typed one digit per box. open resets the session and copies the server
 * account. It then forces isEmailVerified to 0 so the e-mail step has work to do, and builds the
 * screen. restore quiets the session and puts the copied account back. The OTPs are read from the
 * screen's smsotp and emailotp fields, which are filled once the send request returns.
 */
package io.carx.CarX.ui.ContactVerification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.Session;
import standin.server.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class MobileEmailVerifierTest {

    /**
     * A deep copy taken before any change, so the After method can swap the whole account back.
     */
    private JsonObject savedAccount;
    private MobileEmailVerifier screen;

    @Before
    public void open() throws Exception {
        Session.phone();
        Session.store();
        savedAccount = FleetServer.start().data.getAsJsonObject("account").deepCopy();
        FleetServer.start().data.getAsJsonObject("account").addProperty("isEmailVerified", 0);
        screen = Robolectric.buildActivity(MobileEmailVerifier.class).setup().get();
    }

    @After
    public void restore() throws Exception {
        Session.quiet();
        FleetServer.start().data.add("account", savedAccount);
    }

    /**
     * Fills the six boxes in order with one character each. "sms" picks the mobile boxes, and any
     * other prefix picks the e-mail boxes. otp needs at least six characters or charAt throws.
     */
    private void typeOtp(String prefix, String otp) {
        int[] sms = {R.id.sms_otp_box_1, R.id.sms_otp_box_2, R.id.sms_otp_box_3, R.id.sms_otp_box_4, R.id.sms_otp_box_5, R.id.sms_otp_box_6};
        int[] mail = {R.id.email_otp_box_1, R.id.email_otp_box_2, R.id.email_otp_box_3, R.id.email_otp_box_4, R.id.email_otp_box_5, R.id.email_otp_box_6};
        int[] boxes = prefix.equals("sms") ? sms : mail;
        for (int i = 0; i < 6; i++) ((EditText) screen.findViewById(boxes[i])).setText(String.valueOf(otp.charAt(i)));
    }

    private String message() throws Exception {
        TextView text = screen.findViewById(R.id.messagetext);
        // Waits up to 50 settles of 100 ms for the message text to be non-empty. It then requires
        // the message card to be visible before returning the text.
        for (int i = 0; i < 50 && text.getText().length() == 0; i++) Phone.settle(100);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.messagecard).getVisibility());
        return text.getText().toString();
    }

    /** A new mobile number: the OTP sent to it, typed back, updates the account's phone. */
    @Test
    public void verifyNewMobile() throws Exception {
        ((EditText) screen.findViewById(R.id.mobile)).setText("9876500000");
        screen.findViewById(R.id.smscontinuebtn).performClick();
        // smsotp stays null until the send request completes, so the loop polls it. assertNotNull
        // fails if it never arrives.
        for (int i = 0; i < 50 && screen.smsotp == null; i++) Phone.settle(100);
        assertNotNull(screen.smsotp);
        // Types a code that always differs from the real one: 111111 when the real OTP is 000000,
        // otherwise 000000. The incorrect-OTP toast must appear at once.
        typeOtp("sms", screen.smsotp.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.smsverifybtn).performClick();
        assertEquals(screen.getString(R.string.mobemlverifi_otpincorrect), ShadowToast.getTextOfLatestToast());

        typeOtp("sms", screen.smsotp);
        screen.findViewById(R.id.smsverifybtn).performClick();
        assertEquals(screen.getString(R.string.mobemlverifi_noverifisuccess), message());
        // The account phone on the server changes only after the correct OTP, so it is checked in
        // the server data.
        assertEquals("9876500000", FleetServer.start().data.getAsJsonObject("account").get("phone").getAsString());
    }

    /** The e-mail: its OTP marks the account's e-mail verified. */
    @Test
    public void verifyEmail() throws Exception {
        // Skipping to the e-mail step pre-fills the address from the account, so continue sends
        // the OTP without anything being typed.
        screen.findViewById(R.id.skiptoemail).performClick();
        assertEquals("owner@example.com", ((EditText) screen.findViewById(R.id.email)).getText().toString());
        screen.findViewById(R.id.emailcontinuebtn).performClick();
        for (int i = 0; i < 50 && screen.emailotp == null; i++) Phone.settle(100);
        typeOtp("email", screen.emailotp);
        screen.findViewById(R.id.emailverifybtn).performClick();
        assertEquals(screen.getString(R.string.mobemlverifi_mailverifisuccess), message());
        // isEmailVerified was forced to 0 in open, so a 1 here can only come from this
        // verification.
        assertEquals(1, FleetServer.start().data.getAsJsonObject("account").get("isEmailVerified").getAsInt());
    }
}
