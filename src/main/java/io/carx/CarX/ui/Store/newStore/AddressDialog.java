/*
 * Shows a bottom sheet of saved addresses and, when one is picked, writes it into views that the
 * calling activity must contain. The constructor keeps the activity, the address list and a mode
 * string dec. onCreate inflates dialog_addresslist, and initComponent wires the close button, the
 * list and a create button that opens MyAddresses. The inner addressAdapter binds each
 * address_model to a row. On a tap it copies id, name, phone and the joined address into the
 * activity's views by id, then dismisses the sheet through d. When dec is main it also relabels
 * the activity's select button, shows its save button and fills a pin field.
 */
package io.carx.CarX.ui.Store.newStore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import io.carx.CarX.R;
import io.carx.CarX.ui.Addresses.MyAddresses;
import io.carx.CarX.ui.Addresses.address_model;

import java.util.ArrayList;

public class AddressDialog extends BottomSheetDialog {

    public Activity activity;
    public Dialog d;
    public MaterialButton savebtn, cancelbtn;
    public String title, desc;
    ArrayList<address_model> address_array;
    int mode = 0;
    /**
     * Chooses how much of the activity is updated on a pick: only the exact value main adds the
     * extra steps, and a null value throws when a row is tapped.
     */
    String dec;

    /**
     * Only stores references; the views are built later in onCreate.
     */
    public AddressDialog(Activity activity, ArrayList<address_model> address_array,
                         String dec) {

        super(activity);
        this.activity = activity;
        this.address_array = address_array;
        this.dec = dec;
    }
    String email, token;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_addresslist);
        // d is assigned only after initComponent, so the adapter receives null for its Dialog
        // argument; row clicks read the outer d when tapped, and by then it holds this dialog.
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

        RecyclerView addresses = (RecyclerView) findViewById(R.id.address_recycle);
        addresses.setLayoutManager(new LinearLayoutManager(activity));
        // The base context is used to inflate rows; the activity is used to read preferences and
        // to find the target views.
        addressAdapter adapter = new addressAdapter(activity.getBaseContext(), address_array, activity, d);
        addresses.setAdapter(adapter);

        Button create=(Button) findViewById(R.id.createbtn);

        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts MyAddresses from the activity without dismissing this sheet or refreshing
                // the list it shows.
                Intent intent=new Intent(activity, MyAddresses.class);
                activity.startActivity(intent);
            }
        });


    }

    /**
     * Adapter over the same list the dialog holds. On a tap it needs the activity to contain
     * address_id, address_name, address_phone, address and main_address, and, in main mode, also
     * add_address, save_address and pintext.
     */
    public class addressAdapter extends RecyclerView.Adapter<addressAdapter.MyViewHolder> {
        Context context;
        String email, authtoken;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView address_name, address, address_phone;
            LinearLayout applybtn,content;


            public MyViewHolder(View itemView) {
                super(itemView);
                applybtn=(LinearLayout)itemView. findViewById(R.id.applybtn);
                address_name=(TextView)itemView. findViewById(R.id.address_name);
                address=(TextView)itemView. findViewById(R.id.address);
                address_phone=(TextView)itemView. findViewById(R.id.address_phone);
                content=(LinearLayout)itemView. findViewById(R.id.listcontent);

            }
        }

        ArrayList<address_model> arrayList;

        private Activity activity;
        public addressAdapter(Context applicationContext, ArrayList<address_model> data, Activity activity, Dialog asd) {
            this.context = applicationContext;
            this.arrayList = data;
            this.activity = activity;
            // Reads the email and auth token from the IDvalue preferences in mode 0, falling back
            // to empty strings when a key is absent.
            SharedPreferences pref = activity.getSharedPreferences("IDvalue", 0);
            email = pref.getString("UserEmail", "");
            authtoken = pref.getString("AuthToken", "");
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflates with no parent, so the layout params from the XML root are dropped; the
            // next line sets full width and wrap-content height instead.
            @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.storeaddress_item_list, null, false);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder myViewHolder, int i) {
            final address_model pos = arrayList.get(i);
            myViewHolder.address_name.setText(pos.getName());
            myViewHolder.address_phone.setText(String.format("Phone: %s", pos.getPhone()));
            // Joins the parts as house, area, city, state - pin, for example A, B, C, D - 123456.
            // A null part prints as the word null.
            String add = pos.getHouse() + ", " + pos.getArea() + ", " + pos.getCity() + ", " + pos.getState() + " - " + pos.getPin();
            myViewHolder.address.setText(add);

            // Copies the chosen address into the calling activity's address views
            myViewHolder.applybtn. setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each lookup searches the activity's current layout by id; if a view is
                    // absent, the setText or setVisibility call on it throws.
                    TextView address_id=(TextView)activity. findViewById(R.id.address_id);
                    TextView address_name=(TextView)activity. findViewById(R.id.address_name);
                    TextView address_phone=(TextView)activity. findViewById(R.id.address_phone);
                    TextView address=(TextView)activity. findViewById(R.id.address);
                    LinearLayout mainaddress=(LinearLayout)activity. findViewById(R.id.main_address);

                    mainaddress. setVisibility(View.VISIBLE);
                    address_name. setVisibility(View.VISIBLE);
                    address_phone. setVisibility(View.VISIBLE);
                    address_id. setText(pos.getID());
                    address_name. setText(pos.getName());
                    address_phone. setText(String.format("Phone: %s", pos.getPhone()));
                    address. setText(add);
                    if (dec.equals("main")){
                        // In main mode the phone text just set is replaced by the bare number,
                        // without the Phone: prefix.
                        address_phone. setText(String.format(pos.getPhone()));
                        Button selectbtn=(Button) activity. findViewById(R.id.add_address);
                        Button savebtn=(Button) activity. findViewById(R.id.save_address);
                        TextView pintext=(TextView) activity. findViewById(R.id.pintext);

                        selectbtn. setText("CHANGE ADDRESS");
                        savebtn. setVisibility(View.VISIBLE);
                        // Copies the pin on its own into pintext, separately from the joined
                        // address text.
                        pintext. setText(pos.getPin());
                    }

                    // Closes the sheet through the outer d after every target view has been
                    // written.
                    d.dismiss();
                }
            });


        }

        @Override
        public int getItemCount() {
            // The row count follows the list size; an empty list shows no rows.
            return arrayList.size();
        }

    }
}
