package io.carx.CarX.ui.forcedDownload;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import io.carx.CarX.R;

/**
 * Full-screen update prompt that Home shows when this version is below the minimum and the update
 * may not be skipped: it shows the update description and Okay opens the store listing. There is
 * no Skip.
 */
public class ForcedDownloadFragment extends Fragment {
    private String updateDesc;

    /** The description is kept in the arguments, so a fragment the system recreates keeps it. */
    public ForcedDownloadFragment(String updateDesc) {
        Bundle args = new Bundle();
        args.putString("updateDesc", updateDesc);
        setArguments(args);
    }

    public ForcedDownloadFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_forced_download, container, false);
        updateDesc = requireArguments().getString("updateDesc");
        ImageView product_image = root.findViewById(R.id.product_image);
        Glide.with(this).load(R.drawable.tracking_anim).into(product_image);
        TextView desc = root.findViewById(R.id.updateDesc);
        desc.setText(updateDesc);
        Button btnSkip = root.findViewById(R.id.btnSkip);
        btnSkip.setVisibility(View.GONE);
        Button btnOkay = root.findViewById(R.id.btnOkay);
        btnOkay.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + requireActivity().getPackageName()));
            intent.setPackage("com.android.vending");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                intent.setPackage(null);
                startActivity(intent);
            }
        });
        return root;
    }
}
