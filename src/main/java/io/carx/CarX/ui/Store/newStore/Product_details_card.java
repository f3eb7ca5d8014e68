/*
 * Shows one product in a dialog: its name, description, regular or offer price, and a paged image
 * slider that advances by itself, plus a button that opens the cart. onCreate binds the text
 * fields and fills in a one-image list when the product has no images. It then sets up the
 * ViewPager with AdapterImageSlider and a row of page dots. setMetricsSlider adds the listener
 * that moves the highlighted dot and starts a Handler runnable that turns the page every 6000 ms.
 * onStart and onStop reschedule and cancel that runnable as the dialog is shown and hidden.
 */
package io.carx.CarX.ui.Store.newStore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;

import io.carx.CarX.R;

import java.util.ArrayList;

public class Product_details_card extends Dialog {
    /**
     * c is the activity used to start StoreCart, to tint the dots and to give the slider its
     * inflater and Glide context.
     */
    public Activity c;
    public Dialog d;
    public MaterialButton buybtn, cancelbtn;
    private AdapterImageSlider adapterImageSlider;
    private LinearLayout layout_dots;
    private ViewPager viewPager;
    private Runnable runnable = null;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the dialog, so the
     * slider runnable runs on that thread. Constructing the dialog on a thread without a looper
     * throws.
     */
    private Handler handler = new Handler();
    public storepage_output_model item;
    public Product_details_card(Activity a,storepage_output_model item) {
        super(a);
        this.c = a;
        this.item=item;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android only accepts window features before content is added, so this call must come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.product_details_card);
        {
            d=this;
            TextView title=(TextView)findViewById(R.id.card_title);title.setText(item.getName());
            TextView desc=(TextView)d.findViewById(R.id.card_desc);desc.setText(item.getDesc());
            TextView price=(TextView)d.findViewById(R.id.price);
            TextView offer_price=(TextView)d.findViewById(R.id.offer_price);
            LinearLayout offer_price_box = (LinearLayout)d.findViewById(R.id.offer_price_box);
            // When offer is 1, both prices are shown and the original price is struck through. For
            // any other value, the regular price goes into offer_price and offer_price_box is
            // hidden.
            if (item.getOffer() == 1) {

                price.setText(String.format("%s", item.getPrice()));
                offer_price.setText(String.format("%s", item.getOffPrice()));
                offer_price_box.setVisibility(View.VISIBLE);
                price.setPaintFlags(price.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                offer_price.setText(String.format("%s", item.getPrice()));
                offer_price_box.setVisibility(View.GONE);
            }

            buybtn = (MaterialButton) d.findViewById(R.id.cards_savebtn);
            buybtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    proceedtoCart(item);
                }
            });
            cancelbtn = (MaterialButton) findViewById(R.id.cards_cancelbtn);
            cancelbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });






            // When there are no images, a one-element list holding imagesrc is created, so the
            // slider and dots have at least one page. The list is written back into item, so the
            // JSON sent by proceedtoCart carries it too.
            if(item.getImages()==null || item.getImages().size()<=0)
            {
                ArrayList<String> items=new ArrayList<String>();
                items.add(item.getImagesrc());

                item.setImages(items);
            }






            // The adapter starts with an empty list and gets the real one from setItems just
            // below. setMetricsSlider repeats setItems, setAdapter and the first dot drawing with
            // the same list before it adds the listener and the timer.
            adapterImageSlider = new AdapterImageSlider(c, new ArrayList<String>());
            layout_dots = d.findViewById(R.id.layout_dots);
            viewPager = d.findViewById(R.id.pager);
            adapterImageSlider.setItems(item.getImages());
            viewPager.setAdapter(adapterImageSlider);
            viewPager.setCurrentItem(0);
            addBottomDots(layout_dots, adapterImageSlider.getCount(), 0);
            setMetricsSlider(item.getImages());
        }

    }
    public void proceedtoCart(storepage_output_model item) {
        Intent i=new Intent(c,StoreCart.class);
        // The whole product is serialized with Gson under "data". Unlike StoreItemsAdapter, no
        // passedCarId extra is added.
        i.putExtra("data", new Gson().toJson(item));
        c.startActivity(i);

    }

    private void setMetricsSlider(ArrayList<String> items) {

            adapterImageSlider.setItems(items);
            viewPager.setAdapter(adapterImageSlider);
            viewPager.setCurrentItem(0);
            addBottomDots(layout_dots, adapterImageSlider.getCount(), 0);
            // Only onPageSelected acts. It redraws all dots with the new page highlighted, whether
            // the page was swiped or moved by the timer.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
                @Override
                public void onPageSelected(int i) {
                    addBottomDots(layout_dots, adapterImageSlider.getCount(), i);
                }
                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        startAutoSlider(adapterImageSlider.getCount());
    }
    /**
     * Rebuilds the dot row on every call: size circles of 15 by 15 pixels with 10-pixel margins,
     * tinted overlay_dark_50, then the dot at current is retinted colorPrimary. A size of 0 leaves
     * the row empty. Any exception, such as current falling outside 0 to size-1, is caught, and
     * the dots added so far stay.
     */
    private void addBottomDots(LinearLayout layout_dots, int size, int current) {
        ImageView[] dots = new ImageView[size];

        try {
            layout_dots.removeAllViews();
            for (int i = 0; i < dots.length; i++) {
                dots[i] = new ImageView(c);
                int width_height = 15;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(width_height, width_height));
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

    /**
     * The runnable reposts itself after each step, so one post keeps it running until
     * removeCallbacks. Example: with count 3 and current page 2, pos becomes 3 and wraps to 0.
     * With count 1, it keeps setting page 0.
     */
    private void startAutoSlider(final int count) {
        runnable = new Runnable() {
            @Override
            public void run() {
                int pos = viewPager.getCurrentItem();
                pos = pos + 1;
                if (pos >= count) pos = 0;
                viewPager.setCurrentItem(pos);
                handler.postDelayed(runnable, 6000);
            }
        };
        handler.postDelayed(runnable, 6000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart follows onCreate when the dialog is shown, so the runnable already queued by
        // startAutoSlider is removed before it is reposted. Without the removal, two copies would
        // be queued and the pages would advance twice per period.
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 6000);
        }
    }

    @Override
    protected void onStop() {
        // Stops the timer while the dialog is hidden. The next onStart restarts it with a full
        // 6000 ms delay.
        handler.removeCallbacks(runnable);
        super.onStop();
    }






    public void setOnDismissListener() {

    }
    /**
     * A pager adapter over a list of image sources. Each page is an inflated product_details_image
     * view filled by Glide, and that view itself is the key object returned to the ViewPager.
     */
    private static class AdapterImageSlider extends PagerAdapter {
        private interface OnItemClickListener {
            void onItemClick(View view, String obj);
        }

        private OnItemClickListener onItemClickListener;
        private ArrayList<String> items;
        private Activity act;

        public void setOnItemClickListener(AdapterImageSlider.OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        private AdapterImageSlider(Activity activity, ArrayList<String> items) {
            this.act = activity;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public String getItem(int pos) {
            return items.get(pos);
        }

        /**
         * Replaces the list reference instead of copying it, then tells the pager to recount its
         * pages.
         */
        public void setItems(ArrayList<String> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own view, so an identity comparison is enough. The cast
            // requires the key, which is the inflated layout's root, to be an ImageView.
            return view == ((ImageView) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final String item = items.get(position);
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.product_details_image, container, false);
            if (position >= 3) {
                position =position % 3;
            }
            ImageView image = (ImageView) v.findViewById(R.id.product_image);
            // The string from the list is passed straight to Glide's load for this page's image
            // view.
            Glide.with(act).load(item).into(image);
            ((ViewPager) container).addView(v);

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added, once the pager drops that page
            // from its offscreen range.
            container.removeView((View) object);
        }

    }
}
