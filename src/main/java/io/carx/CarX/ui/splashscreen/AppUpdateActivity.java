/*
 * Shows an app update screen whose okay button opens this app's Play Store listing. The launching
 * intent's "isCompulsory" extra and the saved "new_is_skip" preference together decide whether a
 * skip button is offered. The description text also comes from the "IDvalue" preferences. Skipping
 * starts Home, and pressing back closes the activities of the task.
 */
package io.carx.CarX.ui.splashscreen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import io.carx.CarX.Home;
import io.carx.CarX.R;

import java.util.Objects;

public class AppUpdateActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_forced_download);
    Intent intent = getIntent();

    //remove toolbar from view
    Objects.requireNonNull(getSupportActionBar()).hide();

    /* a compulsory update, or one that may not be skipped, hides the skip button;
      otherwise the user may skip and continue to Home */
    String isCompulsory = Objects.requireNonNull(intent.getExtras()).getString("isCompulsory");
    SharedPreferences settings = getSharedPreferences("IDvalue", 0);
    settings.getInt("minUpVersion", Integer.parseInt(getString(R.string.current_version)));
    settings.getString("isUpSkippable","yes");
    // Defaults to "yes", so without a stored value a non-compulsory update stays skippable.
    String isSkip = settings.getString("new_is_skip","yes");
    // An empty default leaves the description blank when nothing was saved.
    String updateDesc = settings.getString("updateDesc","");

    // Set update animation
    ImageView product_image = findViewById(R.id.product_image);
    Glide.with(this).load(R.drawable.tracking_anim).into(product_image);

    Button okayButton = findViewById(R.id.btnOkay);
    Button skipButton = findViewById(R.id.btnSkip);
    TextView updateDescText = findViewById(R.id.updateDesc);
    updateDescText.setText(updateDesc);
    // Only the exact string "yes" counts as compulsory; any other value falls through to the skip
    // check.
    if(isCompulsory.equals("yes")) {
      skipButton.setVisibility(View.GONE);
      okayButton.setOnClickListener(packageView-> {
            String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
            // The listing URL is built from this app's own package name, so it follows the
            // installed build's application id.
            Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            // Restricted to the Play Store package; without that app installed the listing opens
            // in any other handler, such as a browser.
            intent1.setPackage("com.android.vending");
            try {
              startActivity(intent1);
            } catch (ActivityNotFoundException e) {
              intent1.setPackage(null);
              startActivity(intent1);
            }
      });
    } else if(isSkip.equals("no")) {
      skipButton.setVisibility(View.GONE);
      okayButton.setOnClickListener(packageView-> {
        String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
        intent1.setPackage("com.android.vending");
        try {
          startActivity(intent1);
        } catch (ActivityNotFoundException e) {
          intent1.setPackage(null);
          startActivity(intent1);
        }
      });
    } else {
      okayButton.setOnClickListener(packageView-> {
        String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
        intent1.setPackage("com.android.vending");
        try {
          startActivity(intent1);
        } catch (ActivityNotFoundException e) {
          intent1.setPackage(null);
          startActivity(intent1);
        }
      });

      // Set visible explicitly, so this branch shows the button whatever the layout declares.
      skipButton.setVisibility(View.VISIBLE);
      skipButton.setOnClickListener((skipButtonView) -> {
        // Home is started on top of this screen without finishing it.
        Intent goToSplash = new Intent(this, Home.class);
        startActivity(goToSplash);
      });

    }

  }


  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // finishAffinity closes this activity and the ones below it in the task, so back exits instead
    // of returning to the screen that opened the update prompt.
    finishAffinity();
  }

}
