/*
 * Support screen with the action bar hidden. A back row behaves like the system back button, and a
 * WhatsApp row opens a chat link built from phoneNumber.
 */
package io.carx.CarX.ui.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import io.carx.CarX.R;

import java.util.Objects;

public class SupportActivity extends AppCompatActivity {
    public String phoneNumber = "+910000000000";
    public String emailAddress = "help@support.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);


        Objects.requireNonNull(getSupportActionBar()).hide();
        LinearLayout back = findViewById(R.id.back_button);
        back.setOnClickListener(v -> onBackPressed());
        LinearLayout whatsapp = findViewById(R.id.btn_whatsapp);
        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is appended to the link unchanged, including its leading +.
                // ACTION_VIEW lets whichever app handles that link open it.
                String url = "https://api.whatsapp.com/send?phone=" + phoneNumber;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

    }
}
