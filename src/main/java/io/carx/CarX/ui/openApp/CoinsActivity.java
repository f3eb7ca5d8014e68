/*
 * Shows the stored coin balance and its cash value, both read from the "IDvalue" preferences when
 * the activity is created.
 */
package io.carx.CarX.ui.openApp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.carx.CarX.R;

import java.util.Objects;

public class CoinsActivity extends AppCompatActivity {
    private Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coins);
        iniComponent();
    }

    private void iniComponent(){
        activity = this;
        // Throws if the activity's theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();
        SharedPreferences sharedPref = activity.getSharedPreferences(
                "IDvalue", Context.MODE_PRIVATE);
        String isCoinsCredited = sharedPref.getString("isCoinsCredited", "NA");
        int coins = sharedPref.getInt("coins", 0);
        // Cash is coins divided by ten, rounded up: 1000 coins give 100, 1005 give 101, and a
        // missing balance defaults to 0 and shows 0.
        int cash=(int)Math.ceil(coins/10.0);
        TextView coins_amount = (TextView) findViewById(R.id.totalCoins);
        TextView cash_amount = (TextView) findViewById(R.id.cashValue);
        coins_amount.setText(String.valueOf(coins));
        cash_amount.setText("= "+activity.getString(R.string.Rs)+cash);
    }

}
