/*
 * Shows the tracking image, four tinted marker dots, an add-vehicle button and two info icons. The
 * button starts AddVehicleWithQrStable with empty payment extras. Both info icons open the same
 * AlertDialog, built once per onCreateView, and each one swaps the dialog's single image. The
 * dialog therefore shows whichever picture the last tapped icon chose.
 */
package io.carx.CarX.ui.bookGps;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import io.carx.CarX.R;
import io.carx.CarX.ui.AddVehicle.AddVehicleWithQrStable;

public class NewDemoFragment extends Fragment {

    View root;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_new_demo, container, false);

        ImageView productImage = root.findViewById(R.id.product_image);

        Glide.with(root)
                .load(R.drawable.tracking_anim)
                .into(productImage);


        Button btnOkay = root.findViewById(R.id.addvehicle);
        ImageView imgLicenseDot1 = root.findViewById(R.id.license_dot1);
        ImageView imgLicenseDot2 = root.findViewById(R.id.license_dot2);
        ImageView imgLicenseDot3 = root.findViewById(R.id.license_dot3);
        ImageView imgLicenseDot4 = root.findViewById(R.id.license_dot4);

        // All four dots get the same colorPrimaryDark tint, replacing whatever tint the layout
        // gave them.
        imgLicenseDot1.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(root.getContext(), R.color.colorPrimaryDark)));
        imgLicenseDot2.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(root.getContext(), R.color.colorPrimaryDark)));
        imgLicenseDot3.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(root.getContext(), R.color.colorPrimaryDark)));
        imgLicenseDot4.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(root.getContext(), R.color.colorPrimaryDark)));

        // Inflated with no parent because the dialog supplies its own container; this one view and
        // dialog are shared by both info icons below.
        final View dialogView = getLayoutInflater().inflate(R.layout.qr_info_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
        builder.setView(dialogView);
        AlertDialog pDialog = builder.create();



        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), AddVehicleWithQrStable.class);
                // Both extras are present but empty, so the started activity reads empty strings
                // rather than null for these keys.
                intent.putExtra("paystatus", "");
                intent.putExtra("paymsg", "");
                root.getContext().startActivity(intent);
            }
        });

        ImageView infoSign1 = root.findViewById(R.id.infosign1);
        ImageView infoSign2 = root.findViewById(R.id.infosign2);


        infoSign1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Showing before setting the image still works because dialogView is the dialog's
                // own content, so the new image appears in the open dialog.
                pDialog.show();
                ImageView image = dialogView.findViewById(R.id.img1);
                image.setImageResource(R.drawable.qr_info);
            }
        });
        infoSign2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same dialog as the first icon, switched to the wiring picture; whichever icon
                // was tapped last decides what the dialog shows next time.
                pDialog.show();
                ImageView image = dialogView.findViewById(R.id.img1);
                image.setImageResource(R.drawable.gps_wiring2);
            }
        });


        return root;
    }

}
