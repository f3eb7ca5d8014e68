/*
 * Shows a bottom sheet of coupons and, when one is chosen, puts its code into the calling
 * activity's promotext field and closes. The constructor keeps the activity and the coupon list.
 * onCreate inflates dialog_couponlist, initComponent wires the close button and the list, and only
 * then is d set to this dialog. couponsAdapter picks one of two row layouts for each coupon. Rows
 * whose identifier is bookingCoupon use the second set of title, code and description views, and
 * all others use the first set with an expandable terms section. Hidden coupons stay in the list,
 * but their rows are collapsed to zero height.
 */
package io.carx.CarX.ui.Store.newStore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import io.carx.CarX.R;

import java.util.ArrayList;

public class CouponsDialog extends BottomSheetDialog {

    public Activity activity;
    public Dialog d;
    public MaterialButton savebtn, cancelbtn;
    public String title, desc;
    ArrayList<coupons_model> coupons_array;
    int mode = 0;

    /**
     * Only stores references; the views are built in onCreate.
     */
    public CouponsDialog(Activity activity, ArrayList<coupons_model> coupons_array) {

        super(activity);
        this.activity = activity;
        this.coupons_array = coupons_array;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_couponlist);
        // d is set after initComponent, so the adapter gets null for its Dialog argument; click
        // handlers read the outer d at tap time, and by then it holds this dialog.
        initComponent();
        d = this;
    }

    private void initComponent() {
        ImageView close=(ImageView) findViewById(R.id.closebtn);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        RecyclerView coupons = (RecyclerView) findViewById(R.id.coupons_recycle);
        coupons.setLayoutManager(new LinearLayoutManager(activity));
        // The base context is used to inflate rows; the activity is used to read preferences and
        // to find promotext.
        couponsAdapter adapter = new couponsAdapter(activity.getBaseContext(), coupons_array, activity, d);
        coupons.setAdapter(adapter);


    }

    /**
     * Adapter over the dialog's coupon list. Every apply path looks up an EditText with id
     * promotext in the activity, so the activity must contain one or a tap throws.
     */
    public class couponsAdapter extends RecyclerView.Adapter<couponsAdapter.MyViewHolder> {
        Context context;
        String email, authtoken;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView title, code, description,terms,viewmore;
            LinearLayout applybtn,content,otherCoupon,bookingCoupon;

            TextView title2,code2,description2,discriptionBox;
            int contentHeight;


            public MyViewHolder(View itemView) {
                super(itemView);
                applybtn=(LinearLayout)itemView. findViewById(R.id.applybtn);
                title=(TextView)itemView. findViewById(R.id.couponname);
                code=(TextView)itemView. findViewById(R.id.couponcode);
                description=(TextView)itemView. findViewById(R.id.description);
                terms=(TextView)itemView. findViewById(R.id.terms);
                viewmore=(TextView)itemView. findViewById(R.id.viewmore);
                content=(LinearLayout)itemView. findViewById(R.id.listcontent);
                otherCoupon=(LinearLayout)itemView. findViewById(R.id.otherCoupon);
                bookingCoupon=(LinearLayout)itemView. findViewById(R.id.bookingCoupon);
                title2 =(TextView) itemView. findViewById(R.id.couponname2);
                code2=(TextView) itemView. findViewById(R.id.couponcode2);
                description2=(TextView)itemView. findViewById(R.id.description2);
                discriptionBox=(TextView)itemView. findViewById(R.id.discriptionBox);
                // Records the content height from the XML once for each holder, so a recycled row
                // that was collapsed for a hidden coupon can be given its height back.
                contentHeight=content.getLayoutParams().height;


            }
        }

        ArrayList<coupons_model> arrayList;

        private Activity activity;

        public couponsAdapter(Context applicationContext, ArrayList<coupons_model> coupons_array, Activity activity, Dialog asd) {
            this.context = applicationContext;
            this.arrayList = coupons_array;
            this.activity = activity;
            // Reads the email and auth token from the IDvalue preferences in mode 0, falling back
            // to empty strings when a key is absent.
            SharedPreferences pref = activity.getSharedPreferences("IDvalue", 0);
            email = pref.getString("UserEmail", "");
            authtoken = pref.getString("AuthToken", "");
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflates with no parent, so the XML root's layout params are dropped and replaced on
            // the next line with full width and wrap-content height.
            @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.coupons_list_items, null, false);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder myViewHolder, int i) {
            final coupons_model pos = arrayList.get(i);

            // The null check comes first, so a coupon without an identifier goes to the other
            // layout instead of throwing. The match is exact and case-sensitive.
            if (pos.getIdentifier() != null && pos.getIdentifier().equals("bookingCoupon")){
                myViewHolder.otherCoupon. setVisibility(View.GONE);
                myViewHolder.bookingCoupon. setVisibility(View.VISIBLE);

                // Hidden coupons are collapsed to zero height
                if (pos.getIsHidden()==1){
                    ViewGroup.LayoutParams params = myViewHolder.content.getLayoutParams();
                    params.height = 0;
                    myViewHolder.content.setLayoutParams(params);
                } else {
                    // Restores the recorded height, because a recycled holder may still carry the
                    // zero height from a hidden coupon bound to it earlier.
                    ViewGroup.LayoutParams params = myViewHolder.content.getLayoutParams();
                    params.height = myViewHolder.contentHeight;
                    myViewHolder.content.setLayoutParams(params);
                }
                // Only the exact value no hides the description text and its box; a null value
                // throws here.
                if (pos.getDescription_show().equals("no")){
                    myViewHolder.description2.setVisibility(View.GONE);
                    myViewHolder.discriptionBox.setVisibility(View.GONE);
                }
                myViewHolder.title2.setText(pos.getTitle());
                myViewHolder.code2.setText(pos.getCode());
                myViewHolder.description2.setText(pos.getDescription());

                // Tapping the booking row fills promotext with the code and dismisses. No toast
                // shows, since this branch is reached only when the identifier equals
                // bookingCoupon and so is never null.
                myViewHolder.bookingCoupon. setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText promo=(EditText)activity. findViewById(R.id.promotext);
                        promo. setText(pos.getCode());
                        if (pos.getIdentifier()==null)
                            Toast. makeText(activity,"Coupon code applied",Toast.LENGTH_SHORT).show();
                        d.dismiss();
                    }
                });
            } else {
                // Non-booking coupons show the first layout and follow the same rule: zero height
                // when hidden, recorded height otherwise.
                myViewHolder.otherCoupon. setVisibility(View.VISIBLE);
                myViewHolder.bookingCoupon. setVisibility(View.GONE);

                if (pos.getIsHidden()==1){
                    ViewGroup.LayoutParams params = myViewHolder.content.getLayoutParams();
                    params.height = 0;
                    myViewHolder.content.setLayoutParams(params);
                } else {
                    ViewGroup.LayoutParams params = myViewHolder.content.getLayoutParams();
                    params.height = myViewHolder.contentHeight;
                    myViewHolder.content.setLayoutParams(params);
                }


                myViewHolder.title.setText(pos.getTitle());
                myViewHolder.code.setText(pos.getCode());
                myViewHolder.description.setText(pos.getDescription());
                // Null or empty terms hide both the View More link and the terms text; otherwise
                // the terms text is filled and the toggle below controls whether it shows.
                if (pos.getTerms()==null||pos.getTerms().equals("")){
                    myViewHolder.viewmore. setVisibility(View.GONE);
                    myViewHolder.terms. setVisibility(View.GONE);
                }else {
                    myViewHolder.terms.setText(pos.getTerms());
                }

                myViewHolder.viewmore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles on the current visibility: GONE becomes VISIBLE with the label
                        // View Less, and any other state becomes GONE with View More.
                        if (myViewHolder.terms.getVisibility()==View.GONE){
                            myViewHolder.viewmore.setText("View Less");
                            myViewHolder.terms.setVisibility(View.VISIBLE);
                        }else {
                            myViewHolder.viewmore.setText("View More");
                            myViewHolder.terms.setVisibility(View.GONE);
                        }
                    }
                });
            }

            // Wired for every row in both branches; it does the same as the booking click: fill
            // promotext, toast for some coupons, then dismiss.
            myViewHolder.applybtn. setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText promo=(EditText)activity. findViewById(R.id.promotext);
                    promo. setText(pos.getCode());
                    // A coupon with a null identifier gets the toast; one with a non-null
                    // identifier other than bookingCoupon is applied without it.
                    if (pos.getIdentifier()==null)
                    Toast. makeText(activity,"Coupon code applied",Toast.LENGTH_SHORT).show();
                    // Dismisses through the outer d, which onCreate set to this dialog.
                    d.dismiss();
                }
            });


        }

        @Override
        public int getItemCount() {
            // The row count follows the list size, hidden coupons included, since they are
            // collapsed rather than removed.
            return arrayList.size();
        }

    }
}
