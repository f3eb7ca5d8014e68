/*
 * Adapter that shows a fixed list of image-and-title cards in a RecyclerView as if it never ended.
 * getItemCount reports a fixed large count, and onBindViewHolder maps each adapter position back
 * onto the real list with a modulo. Each bind loads the card's image through Glide and sets its
 * title.
 */
package io.carx.CarX.ui.NewPremium;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.carx.CarX.R;

import java.util.List;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {

    /**
     * Reported count that makes the list look endless; the user can scroll through at most this
     * many positions before reaching the end.
     */
    private static final int MAX_ITEMS = 10000;
    private List<CardItem> items;
    Activity activity;
    public CardAdapter(List<CardItem> items,Activity activity) {
        this.items = items;
        this.activity=activity;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate item layout here
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.premium_scroll_item, parent, false);
        return new CardViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
      //  Set data to views
        int dataPosition = position % items.size(); // To implement infinite scrolling
        CardItem cardItem = items.get(dataPosition);

        // Load image using Glide
        Glide.with(activity)
                .load(cardItem.getImageResId())
                .into(holder.imageView);

        // Set title text
        holder.titleTextView.setText(cardItem.getTitle());

    }

    @Override
    public int getItemCount() {
        // Return a large number to simulate infinite scrolling
        return MAX_ITEMS;
    }

// ViewHolder class
public static class CardViewHolder extends RecyclerView.ViewHolder {
    ImageView imageView;
    TextView titleTextView;

    /**
     * Looks up the two child views once, when the row is created, so that binding each row does
     * not search the view tree again.
     */
    public CardViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.imageView);
        titleTextView = itemView.findViewById(R.id.titleTextView);
    }
}
}
