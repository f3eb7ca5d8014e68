/*
 * Screen that hides the action bar, shows a back button and loads a fixed web page into a WebView.
 * The onCreate method sets the layout before initComponent runs, because initComponent looks up
 * views that exist only after that.
 */
package io.carx.CarX.ui.termsconditions;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import io.carx.CarX.R;

import java.util.Objects;

public class TermsConditions extends AppCompatActivity {

    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireNonNull throws if the theme gives no support action bar, so this screen needs a
        // theme that has one.
        Objects.requireNonNull(getSupportActionBar()).hide();
        setContentView(R.layout.activity_terms_conditions);

        activity = TermsConditions.this;

        initComponent();
    }

    private void initComponent() {

        // Any exception from the view lookups or from loading the page is printed and swallowed,
        // so the screen still opens, possibly blank.
        try{

            ImageView back = findViewById(R.id.backbutton);
            back.setOnClickListener(view -> onBackPressed());
            WebView webView = findViewById(R.id.webView);
            webView.loadUrl("https://vendor.example/web/terms");


        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
