/*
 * Checks that the vehicles tab on Home brings up the premium promotion and that its buy button
 * lands on the store's Premium tab. Two counters in the IDvalue preferences are seeded before Home
 * starts: vehiclesclick at 8 and premiumindex at 3. With those values one tab click is enough to
 * show the dialog, and it shows the feature after index 3. The dialog advances premiumindex, and
 * the Intent its buy button starts is taken from Home and launched as the store.
 */
package io.carx.CarX.ui.PromotePremium;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import io.carx.CarX.Home;
import io.carx.CarX.R;
import io.carx.CarX.ui.Store.newStore.StoreHelpers;
import io.carx.CarX.ui.Store.newStore.NewStorepage;
import io.carx.CarX.Phone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromotePremiumDialogTest {

    /** After enough visits to Home's vehicles tab the premium promotion shows the next feature
     *  in turn; its buy button opens the store on the Premium tab with the premium plans. */
    @Test
    public void vehiclesTabPromotesPremiumAndOpensStoreOnPremiumTab() throws Exception {
        Intent toHome = StoreHelpers.signIn();
        // commit() writes synchronously, so both values are in place before Home reads them.
        ApplicationProvider.getApplicationContext().getSharedPreferences("IDvalue", Context.MODE_PRIVATE).edit()
                .putInt("vehiclesclick", 8).putInt("premiumindex", 3).commit();
        Home home = (Home) StoreHelpers.start(toHome);
        home.findViewById(R.id.nav_menu_2).performClick();
        assertTrue(Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PromotePremiumDialog, 10000));
        Dialog promo = ShadowDialog.getLatestDialog();
        assertTrue(StoreHelpers.texts(promo.getWindow().getDecorView()).contains("Share Vehicle Location"));
        // StoreHelpers.prefs gives the value as text; showing the dialog moved it from 3 to 4.
        assertEquals("4", StoreHelpers.prefs("premiumindex"));

        promo.findViewById(R.id.buy_premium).performClick();
        Intent toStore = shadowOf(home).getNextStartedActivity();
        assertEquals(NewStorepage.class.getName(), toStore.getComponent().getClassName());
        NewStorepage store = (NewStorepage) StoreHelpers.start(toStore);
        TabLayout tabs = store.findViewById(R.id.tab_layout);
        // Waits up to 10 s for three tabs and for the one-month premium plan text inside the
        // pager.
        assertTrue(Phone.waitFor(() -> tabs.getTabCount() == 3 && StoreHelpers.texts(store.findViewById(R.id.view_pager)).contains("Premium - 1 Month"), 10000));
        // Position 1, the second of the three tabs, is the Premium tab.
        assertEquals(1, tabs.getSelectedTabPosition());
    }
}
