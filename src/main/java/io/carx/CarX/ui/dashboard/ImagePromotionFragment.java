/*
 * Shows one promotion image and opens the GPS device warranty/certificate screen when it is
 * tapped. newInstance packs the drawable id and a position into the fragment's argument Bundle.
 * onCreateView reads both back, loads the image through Glide with 30-pixel rounded corners, and
 * stores the position in a field for the click listener. That position decides which "red_status"
 * extra the opened activity receives. Without arguments no image is loaded, the position stays 0,
 * and a tap opens the certificate view.
 */
package io.carx.CarX.ui.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import io.carx.CarX.R;
import io.carx.CarX.ui.GpsDeviceDetails.GpsDeviceWarrantyAndCertificate;

public class ImagePromotionFragment extends Fragment {
    private static final String ARG_IMAGE_RESOURCE = "image_resource";
    private static final String ARG_POSITION = "position";
    private int position;

    /**
     * Values go into the arguments Bundle rather than constructor fields because Android rebuilds
     * fragments through the no-arg constructor and restores only the arguments.
     */
    public static ImagePromotionFragment newInstance(int imageResourceId, int position) {
        ImagePromotionFragment fragment = new ImagePromotionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE_RESOURCE, imageResourceId);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_promotion, container, false);

        ImageView imageView = view.findViewById(R.id.image_view2);

        if (getArguments() != null) {
            int imageResourceId = getArguments().getInt(ARG_IMAGE_RESOURCE);
            // Kept in a field because the click listener below runs later and reads it then.
            position=getArguments().getInt(ARG_POSITION);

            Glide.with(this)
                    .load(imageResourceId)
                    .transform(new RoundedCorners(30))
                    .into(imageView);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // Only position 1 gets "deviceWarranty"; every other value, including 0 and 2,
                // gets "gpsCertificate".
                if (position == 1) {
                    intent = new Intent(view.getContext(), GpsDeviceWarrantyAndCertificate.class);
                    intent.putExtra("red_status", "deviceWarranty");
                } else {
                    intent = new Intent(view.getContext(), GpsDeviceWarrantyAndCertificate.class);
                    intent.putExtra("red_status", "gpsCertificate");
                }
                view.getContext().startActivity(intent);


            }
        });

        return view;
    }


}
