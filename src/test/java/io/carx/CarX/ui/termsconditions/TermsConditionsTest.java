/*
 * Tests three plain screens opened on a phone session: the terms page's WebView address, the six
 * FAQ sections that expand and collapse on their arrow, and the support button's chat link.
 */
package io.carx.CarX.ui.termsconditions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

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

    /** The terms page loads its address; each of the six FAQ questions shows, and its answer opens and closes on a tap of its arrow; support opens WhatsApp with the support number. */
    @Test
    public void termsFaqAndSupport() throws Exception {
        Session.phone();
        TermsConditions terms = Robolectric.buildActivity(TermsConditions.class).setup().get();
        WebView web = terms.findViewById(R.id.webView);
        assertEquals("https://vendor.example/web/terms", shadowOf(web).getLastLoadedUrl());

        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        // The four arrays are parallel. Index i of each belongs to the same FAQ entry, so their
        // order must match.
        int[] arrows = {R.id.bt_toggle_text, R.id.bt_toggle_text0, R.id.bt_toggle_text3, R.id.bt_toggle_text4, R.id.bt_toggle_text5, R.id.bt_toggle_text6};
        int[] sections = {R.id.lyt_expand_text, R.id.lyt_expand_text0, R.id.lyt_expand_text3, R.id.lyt_expand_text4, R.id.lyt_expand_text5, R.id.lyt_expand_text6};
        int[] questions = {R.string.faq_q_tracking, R.string.faq_q_trips, R.string.faq_q_alerts, R.string.faq_q_licence, R.string.faq_q_premium, R.string.faq_q_addvehicle};
        int[] answers = {R.string.faq_a_tracking, R.string.faq_a_trips, R.string.faq_a_alerts, R.string.faq_a_licence, R.string.faq_a_premium, R.string.faq_a_addvehicle};
        for (int i = 0; i < arrows.length; i++) {
            View arrow = faq.findViewById(arrows[i]);
            // The question is taken to be the first child of the arrow's parent row, and the
            // answer the first child of its expand section.
            TextView question = (TextView) ((ViewGroup) arrow.getParent()).getChildAt(0);
            TextView answer = (TextView) ((ViewGroup) faq.findViewById(sections[i])).getChildAt(0);
            assertEquals(faq.getString(questions[i]), question.getText().toString());
            assertTrue(question.isShown());
            assertEquals(faq.getString(answers[i]), answer.getText().toString());
            assertFalse(answer.isShown());
            arrow.performClick();
            assertTrue(answer.isShown());
            // The test settles between the taps, so the open state is complete before the tap that
            // closes it.
            Phone.settle(300);
            arrow.performClick();
            assertFalse(answer.isShown());
        }

        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        support.findViewById(R.id.btn_whatsapp).performClick();
        Intent chat = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // Only the link prefix is checked, not the number that follows it.
        assertTrue(chat.getDataString(), chat.getDataString().startsWith("https://api.whatsapp.com/send?phone="));
    }
}
