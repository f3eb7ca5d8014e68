package io.carx.CarX.ui.termsconditions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.Session;
import io.carx.CarX.ui.settings.FaqActivity;
import io.carx.CarX.ui.settings.SupportActivity;

@RunWith(RobolectricTestRunner.class)
public class TermsConditionsTest {

    @After
    public void quiet() throws Exception {
        Session.quiet();
    }

    /** A17: the terms page loads its address; an FAQ answer opens on a tap; support opens WhatsApp with the support number. */
    @Test
    public void termsFaqAndSupport() throws Exception {
        Session.phone();
        TermsConditions terms = Robolectric.buildActivity(TermsConditions.class).setup().get();
        WebView web = terms.findViewById(R.id.webView);
        assertEquals("https://vendor.example/web/terms", shadowOf(web).getLastLoadedUrl());

        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        View answer = faq.findViewById(R.id.lyt_expand_text);
        faq.findViewById(R.id.bt_toggle_text).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        Phone.settle(300);
        faq.findViewById(R.id.bt_toggle_text).performClick();
        assertEquals(View.GONE, answer.getVisibility());

        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        support.findViewById(R.id.btn_whatsapp).performClick();
        Intent chat = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertTrue(chat.getDataString(), chat.getDataString().startsWith("https://api.whatsapp.com/send?phone="));
    }
}
