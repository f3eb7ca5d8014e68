/*
 * Shows a FAQ screen with six collapsible answers, each opened and closed by its own arrow button.
 * onCreate inflates the layout, hides the action bar and calls initComponent, which finds the
 * views, collapses every answer and wires each button to its matching panel. A tap goes through
 * toggleSectionText, which asks toggleArrow to flip the arrow's rotation and uses the boolean it
 * returns to show or hide the panel.
 */
package io.carx.CarX.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import io.carx.CarX.R;

import java.util.Objects;

public class FaqActivity extends AppCompatActivity {

    Activity activity;


    View parent_view;
    /**
     * The buttons and panels are matched by suffix, so each bt_toggle_textN opens only
     * lyt_expand_textN.
     */
    ImageButton bt_toggle_text, bt_toggle_text0, bt_toggle_text3, bt_toggle_text4, bt_toggle_text5, bt_toggle_text6;
    View lyt_expand_text, lyt_expand_text0, lyt_expand_text3, lyt_expand_text4, lyt_expand_text5, lyt_expand_text6;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        activity = this;
        // requireNonNull throws at once if the theme gives no support action bar, instead of
        // failing later with a less clear error.
        Objects.requireNonNull(getSupportActionBar()).hide();
        initComponent();
    }

    private void initComponent() {
        ImageButton close_faq_activity_imgView =  findViewById(R.id.closebtn);
        close_faq_activity_imgView.setOnClickListener(view -> activity.onBackPressed());

        // faq
        bt_toggle_text =  findViewById(R.id.bt_toggle_text);
        bt_toggle_text0 =  findViewById(R.id.bt_toggle_text0);
        bt_toggle_text3 =  findViewById(R.id.bt_toggle_text3);
        bt_toggle_text4 =  findViewById(R.id.bt_toggle_text4);
        bt_toggle_text5 =  findViewById(R.id.bt_toggle_text5);
        bt_toggle_text6 =  findViewById(R.id.bt_toggle_text6);

        lyt_expand_text =  findViewById(R.id.lyt_expand_text);
        lyt_expand_text0 =  findViewById(R.id.lyt_expand_text0);
        lyt_expand_text3 =  findViewById(R.id.lyt_expand_text3);
        lyt_expand_text4 =  findViewById(R.id.lyt_expand_text4);
        lyt_expand_text5 =  findViewById(R.id.lyt_expand_text5);
        lyt_expand_text6 =  findViewById(R.id.lyt_expand_text6);

        // Every answer starts hidden, which fits the arrows starting at rotation 0, the state
        // toggleArrow treats as collapsed.
        lyt_expand_text.setVisibility(View.GONE);
        lyt_expand_text0.setVisibility(View.GONE);
        lyt_expand_text3.setVisibility(View.GONE);
        lyt_expand_text4.setVisibility(View.GONE);
        lyt_expand_text5.setVisibility(View.GONE);
        lyt_expand_text6.setVisibility(View.GONE);

        parent_view =  findViewById(R.id.parent);

        // play animation text
        bt_toggle_text.setOnClickListener(view -> toggleSectionText(bt_toggle_text, lyt_expand_text));
        bt_toggle_text0.setOnClickListener(view -> toggleSectionText(bt_toggle_text0, lyt_expand_text0));
        bt_toggle_text3.setOnClickListener(view -> toggleSectionText(bt_toggle_text3, lyt_expand_text3));
        bt_toggle_text4.setOnClickListener(view -> toggleSectionText(bt_toggle_text4, lyt_expand_text4));
        bt_toggle_text5.setOnClickListener(view -> toggleSectionText(bt_toggle_text5, lyt_expand_text5));
        bt_toggle_text6.setOnClickListener(view -> toggleSectionText(bt_toggle_text6, lyt_expand_text6));

    }

    /**
     * Visibility follows toggleArrow's result rather than the panel's current state, so the arrow
     * and the panel stay in step only while both are changed here.
     */
    private void toggleSectionText(View bt_toggle, View lyt_expand) {
        boolean show = toggleArrow(bt_toggle);
        if (show) {
            lyt_expand.setVisibility(View.VISIBLE);
        } else {
            lyt_expand.setVisibility(View.GONE);
        }
    }

    public boolean toggleArrow(View view) {
        // Only an exact rotation of 0 counts as collapsed. A tap during the 200 ms animation sees
        // a midway angle such as 90, so the arrow turns back to 0 and the panel hides.
        if (view.getRotation() == 0f) {
            // The animation starts asynchronously and the method returns at once. At rest, a first
            // tap turns the arrow from 0 to 180 and returns true, and a second tap turns it from
            // 180 back to 0 and returns false.
            view.animate().setDuration(200).rotation(180f);
            return true;
        } else {
            view.animate().setDuration(200).rotation(0f);
            return false;
        }
    }


}
