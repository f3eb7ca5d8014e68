/*
 * Shows an update prompt whose text and skip option come from the launching intent. The
 * "updateDisc" extra fills the description, and the "isUpSkippable" extra decides whether the skip
 * button is shown. Okay opens this app's store listing, preferring the store app; skip just goes
 * back.
 */
package io.carx.CarX.ui.forcedDownload;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import io.carx.CarX.R;

import java.util.Objects;

public class NewForcedDownloadActivity extends AppCompatActivity {
    String isUpSkippable, updateDisc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_forced_download);
        ImageView product_image = findViewById(R.id.product_image);
        Glide.with(this).load(R.drawable.tracking_anim).into(product_image);
        Button btnOkay = findViewById(R.id.btnOkay);
        Button btnSkip = findViewById(R.id.btnSkip);
        TextView updateDesc = findViewById(R.id.updateDesc);
        Intent i = getIntent();
        // requireNonNull makes the screen throw at once if it is started without any extras.
        updateDisc = Objects.requireNonNull(i.getExtras()).getString("updateDisc");
        isUpSkippable = Objects.requireNonNull(i.getExtras()).getString("isUpSkippable");
        // Only the exact lowercase "no" hides skip; any other value, including "No", leaves it
        // visible. A missing extra makes this call throw.
        if (isUpSkippable.equals("no")) {
            btnSkip.setVisibility(View.GONE);
        } else {
            btnSkip.setVisibility(View.VISIBLE);
        }
        updateDesc.setText(updateDisc);
        btnOkay.setOnClickListener(view -> {
            final String appPackageName2 = getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName2));
            // Targets the store app first so that the listing opens there rather than in a
            // browser.
            intent.setPackage("com.android.vending");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // If the store app is missing, clearing the package lets any handler for the URL,
                // such as a browser, open it. If none exists, this second call throws.
                intent.setPackage(null);
                startActivity(intent);
            }
        });
        btnSkip.setOnClickListener(view -> {
            // Skipping only closes this screen through back navigation; nothing records that the
            // update was declined.
            onBackPressed();
        });
    }
}
