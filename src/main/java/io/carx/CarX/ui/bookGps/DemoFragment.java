/*
 * Shows the tracking image and a booking button whose label carries the price; tapping the button
 * starts BokGps2Activity.
 */
package io.carx.CarX.ui.bookGps;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import io.carx.CarX.R;

public class DemoFragment extends Fragment {

    /**
     * Kept as a field so the click listener can still reach the context after onCreateView
     * returns.
     */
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
        root = inflater.inflate(R.layout.fragment_demo, container, false);

        ImageView productImage = root.findViewById(R.id.product_image);

        // Glide is bound to the root view, so the image load follows that view's lifecycle.
        Glide.with(root)
                .load(R.drawable.tracking_anim)
                .into(productImage);


        Button btnOkay = root.findViewById(R.id.btnOkay);

        // The label joins fixed text, the R.string.Rs resource and the amount 499; changing the
        // price means editing this literal.
        btnOkay.setText("Book GPS for only " + root.getResources().getString(R.string.Rs) + "499");

        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(root.getContext(), BokGps2Activity.class);
                root.getContext().startActivity(intent);
            }
        });

        return root;
    }

}
