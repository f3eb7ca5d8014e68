/*
 * Adapts a list of kyc_model items to ViewPager2 pages. Each page inflates activity_kyc_item and
 * binds its first_image view, loaded through Glide from the item's Uri when mode is 0 and from its
 * Drawable otherwise. KycActivity builds one per document slider, always with mode 0.
 */
package io.carx.CarX.ui.KYC;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;

import io.carx.CarX.R;

import java.util.List;

public class kyc_Adapter extends RecyclerView.Adapter<kyc_Adapter.SliderViewHolder>{
    private List<kyc_model> sliderItems;
    private ViewPager2 viewPager2;
    Activity activity;
    int mode;

    public kyc_Adapter(List<kyc_model> sliderItems, ViewPager2 viewPager2, Activity activity, int mode) {
        this.sliderItems = sliderItems;
        this.viewPager2 = viewPager2;
        this.activity = activity;
        this.mode = mode;   // 0 loads the Uri, any other value sets the Drawable
    }

    @NonNull
    @Override
    public SliderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SliderViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.activity_kyc_item, parent, false
                )
        );
    }

    @Override
    public void onBindViewHolder(@NonNull SliderViewHolder holder, final int position) {
        // Page count and position come straight from the list, so that list must not change
        // without notifying the adapter.
        holder.setImageView(sliderItems.get(position));

    }

    @Override
    public int getItemCount() {
        return sliderItems.size();
    }

    class SliderViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        SliderViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = imageView;
            imageView = itemView.findViewById(R.id.first_image);
        }


        void setImageView(kyc_model sliderItem){
            // mode is the enclosing adapter's field, fixed at construction, so every page of one
            // adapter loads the same way.
            if(mode == 0)
                Glide.with(activity).load(sliderItem.getImage()).into(imageView);
            else
                imageView.setImageDrawable(sliderItem.getImage1());
        }
    }
}
