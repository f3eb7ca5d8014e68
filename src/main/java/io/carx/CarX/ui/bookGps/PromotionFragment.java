/*
 * Shows one drawable resource with rounded corners. Callers create it through newInstance, which
 * stores the resource id in the fragment arguments so it survives the framework recreating the
 * fragment.
 */
package io.carx.CarX.ui.bookGps;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import io.carx.CarX.R;

public class PromotionFragment extends Fragment {
    private static final String ARG_IMAGE_RESOURCE = "image_resource";

    /**
     * Use this instead of the constructor: onCreateView reads the id back from the arguments and
     * fails with a NullPointerException if they were never set.
     */
    public static PromotionFragment newInstance(int imageResource) {
        PromotionFragment fragment = new PromotionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE_RESOURCE, imageResource);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_promotion, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
        int imageResource = getArguments().getInt(ARG_IMAGE_RESOURCE);
        imageView.setImageResource(imageResource);
        // The cast needs the resource to load as a BitmapDrawable; a vector or shape drawable
        // would throw ClassCastException here.
        Bitmap originalBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), originalBitmap);
        // Rounds the bitmap's corners by 30 pixels, then replaces the plain image set above.
        roundedBitmapDrawable.setCornerRadius(30);
        imageView.setImageDrawable(roundedBitmapDrawable);
        return view;
    }
}
