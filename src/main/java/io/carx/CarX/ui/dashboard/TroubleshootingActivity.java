/*
 * Static troubleshooting screen with its action bar hidden. The back image acts like the system
 * back press, and the help image opens SupportActivity on top of this screen.
 */
package io.carx.CarX.ui.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import io.carx.CarX.R;
import io.carx.CarX.ui.settings.SupportActivity;

import java.util.Objects;

public class TroubleshootingActivity extends AppCompatActivity {
    public ImageView help;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_troubleshooting);
        // requireNonNull throws NullPointerException if the activity theme provides no action bar,
        // so this screen expects a theme that has one.
        Objects.requireNonNull(getSupportActionBar()).hide();
        help=findViewById(R.id.help);
        ImageView imageView=findViewById(R.id.back_button);
        imageView.setOnClickListener(view -> onBackPressed());
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(TroubleshootingActivity.this, SupportActivity.class);
                startActivity(intent);
            }
        });

    }
}
