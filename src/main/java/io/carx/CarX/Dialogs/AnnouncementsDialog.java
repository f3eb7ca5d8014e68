/*
 * Shows an announcement in a dialog: the title and message from an announcement_model, a swipeable
 * pager of its images loaded with Glide, a row of dots, and one button. onCreate fills the private
 * pager adapter with the model's image list and draws one dot per image, with the first one
 * highlighted. If the model's link is "na" in any letter case, the button only closes the dialog.
 * Otherwise it opens the link in a browser and then closes. The context passed in must be an
 * Activity, because onCreate casts it for the adapter.
 */
package io.carx.CarX.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import io.carx.CarX.R;
import io.carx.CarX.ui.dashboard.announcement_model;

import java.util.ArrayList;
import java.util.Locale;

public class AnnouncementsDialog extends Dialog{

    public Button applybtn,cancelbtn;

    /**
     * Each page is a card inflated from items_card_sliders. isViewFromObject and destroyItem cast
     * the page object to RelativeLayout, so that layout's root must be a RelativeLayout.
     */
    private static class AdapterImageSlider extends PagerAdapter {

        private Activity act;
        private ArrayList<String> items;
        private OnItemClickListener onItemClickListener;

        private interface OnItemClickListener {
            void onItemClick(View view, String obj);
        }


        private AdapterImageSlider(Activity activity, ArrayList<String> items) {
            this.act = activity;
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        public String getItem(int pos) {
            return items.get(pos);
        }

        /**
         * Replaces the whole list and tells the pager to refresh its pages.
         */
        public void setItems(ArrayList<String> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key object for each page is the view returned by instantiateItem, so pages are
            // matched by identity.
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            // The buy button is always hidden here. A null or empty image URL skips the Glide load
            // and leaves the image view as inflated.
            final String o = items.get(position);
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.items_card_sliders, container, false);
            Log.e("@#ADImages"," "+o);
            ImageView image = (ImageView) v.findViewById(R.id.ad_image);
            Button btnBuy = (Button) v.findViewById(R.id.ad_buybtn);
            btnBuy.setVisibility(View.GONE);

            if (o != null && !o.equals("")) {
                Glide.with(act)
                        .load(o)
                        .into(image);
            }


            ((ViewPager) container).addView(v);
            return v;
        }



        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((RelativeLayout) object);
        }


    }


    public Context c;
    /**
     * Refers to this dialog, so each d.findViewById call searches the dialog's own layout.
     */
    public Dialog d;
    public announcement_model model;

    public AnnouncementsDialog(Context a, announcement_model model) {

        super(a);
        this.c = a;
        this.model = model;
        d = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or the title bar cannot be
        // removed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.announcement_dialog);

        TextView txtTitle = d.findViewById(R.id.card_title);
        // String.valueOf turns a null title or message into the text "null" instead of throwing.
        txtTitle.setText(String.valueOf(model.getTitle()));

        TextView txtdesc=d.findViewById(R.id.card_desc);
        txtdesc.setText(String.valueOf(model.getMessage()));

        LinearLayout layout_dots = (LinearLayout) d.findViewById(R.id.layout_dots);
        ViewPager pager = (ViewPager) d.findViewById(R.id.pager);

        // Casting c to Activity means the constructor's context must be an Activity, or this line
        // throws ClassCastException.
        AdapterImageSlider mAdapter = new AdapterImageSlider((Activity) c,new ArrayList<>());
        mAdapter.setItems(model.getImages());
        pager.setAdapter(mAdapter);
        pager.setCurrentItem(0);
        // One dot is drawn per image, and dot 0 is highlighted to match the page set just above.
        addBottomDots(layout_dots, mAdapter.getCount(), 0);

        applybtn=d.findViewById(R.id.cards_savebtn);
        // The link is trimmed and lower-cased before the comparison, so "NA" and " na " also
        // select the close-only button.
        if (model.getMore_link().trim().toLowerCase(Locale.ROOT).equals("na")){
            applybtn.setText("CLOSE");
            applybtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }else{
            applybtn.setText("KNOW MORE");
            applybtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getMore_link()));
                    c.startActivity(browserIntent);
                    dismiss();
                }
            });
        }


    }

    /**
     * This takes no listener and does nothing. It is an overload and does not replace Dialog's
     * setOnDismissListener(OnDismissListener).
     */
    public void setOnDismissListener() {
    }

    /**
     * Draws size grey dots, each 15 by 15 pixels with a 10 pixel margin, and tints the dot at
     * current with the primary colour. For example, size 3 and current 0 give three dots with the
     * first one highlighted. Size 0 clears the row and highlights nothing. Any exception is
     * swallowed, so an out-of-range current leaves all the dots grey.
     */
    private void addBottomDots(LinearLayout layout_dots, int size, int current) {
        ImageView[] dots = new ImageView[size];

        try {
            layout_dots.removeAllViews();
            for (int i = 0; i < dots.length; i++) {
                dots[i] = new ImageView(c);
                int height_width = 15;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(height_width, height_width));
                params.setMargins(10, 10, 10, 10);
                dots[i].setLayoutParams(params);
                dots[i].setImageResource(R.drawable.shape_circle);
                dots[i].setColorFilter(ContextCompat.getColor(c, R.color.overlay_dark_50), PorterDuff.Mode.SRC_ATOP);
                layout_dots.addView(dots[i]);
            }
            if (dots.length > 0) {
                dots[current].setColorFilter(ContextCompat.getColor(c, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception e) {
        }
    }
}
