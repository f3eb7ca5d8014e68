/*
 * Builds an announcement from JSON and shows its dialog on a bare AppCompatActivity. The test then
 * checks the title, the page and dot counts, and that KNOW MORE starts the link and closes the
 * dialog.
 */
package io.carx.CarX.Dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.FragmentHost;
import io.carx.CarX.ui.dashboard.announcement_model;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementsDialogTest {

    /** An announcement shows its text, one page and dot per image, and KNOW MORE opens its link. */
    @Test
    public void showsPagesAndOpensTheLink() throws Exception {
        // The images array has two entries, so two pages and two dots are expected; what the
        // entries hold plays no part in the counts.
        announcement_model model = new Gson().fromJson("{\"title\":\"Diwali offer\",\"message\":\"Premium at half price\","
                + "\"images\":[\"\",\"\"],\"more_link\":\"https://vendor.example/offer\"}", announcement_model.class);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AnnouncementsDialog dialog = new AnnouncementsDialog(host, model);
        dialog.show();
        // settle(0) runs the main looper once without sleeping, so work the dialog posted on show
        // is done before its views are read.
        Phone.settle(0);
        assertEquals("Diwali offer", FragmentHost.text(dialog.getWindow().getDecorView(), R.id.card_title));
        assertEquals(2, ((ViewPager) dialog.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(2, ((LinearLayout) dialog.findViewById(R.id.layout_dots)).getChildCount());
        dialog.findViewById(R.id.cards_savebtn).performClick();
        // The link is started through the host activity the dialog was built with, so the host's
        // shadow holds the intent.
        Intent link = shadowOf(host).getNextStartedActivity();
        assertEquals("https://vendor.example/offer", link.getDataString());
        assertFalse(dialog.isShowing());
    }
}
