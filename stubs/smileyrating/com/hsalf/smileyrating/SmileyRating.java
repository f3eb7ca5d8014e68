/*
 * Builds a horizontal row of five tappable text faces; a tap highlights that face with full alpha,
 * bold text and 1.2x scale, dims the others, and passes its Type to the listener if one is set.
 */
package com.hsalf.smileyrating;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for SmileyRating's SmileyRating view: a row of five faces from terrible to great.
 * Tapping one selects it (shown larger and in bold) and tells the listener its Type.
 */
public class SmileyRating extends LinearLayout {

    public enum Type {
        TERRIBLE, BAD, OKAY, GOOD, GREAT
    }

    public interface OnSmileySelectedListener {
        void onSmileySelected(Type type);
    }

    private static final String[] FACES = {"\u2639", "\uD83D\uDE41", "\uD83D\uDE10", "\uD83D\uDE42", "\uD83D\uDE00"};
    private static final String[] NAMES = {"Terrible", "Bad", "Okay", "Good", "Great"};

    private final TextView[] faces = new TextView[5];
    private OnSmileySelectedListener listener;

    public SmileyRating(Context context) {
        super(context);
        init(context);
    }

    public SmileyRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < faces.length; i++) {
            final Type type = Type.values()[i];
            TextView face = new TextView(context);
            face.setText(FACES[i] + "\n" + NAMES[i]);
            face.setGravity(Gravity.CENTER);
            face.setPadding(4, 12, 4, 12);
            face.setTextSize(12);
            face.setAlpha(0.5f);
            face.setOnClickListener(v -> select(type));
            faces[i] = face;
            addView(face, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    private void select(Type type) {
        for (int i = 0; i < faces.length; i++) {
            boolean on = i == type.ordinal();
            faces[i].setAlpha(on ? 1f : 0.5f);
            faces[i].setTypeface(null, on ? Typeface.BOLD : Typeface.NORMAL);
            faces[i].setScaleX(on ? 1.2f : 1f);
            faces[i].setScaleY(on ? 1.2f : 1f);
        }
        if (listener != null) {
            listener.onSmileySelected(type);
        }
    }

    public void setSmileySelectedListener(OnSmileySelectedListener listener) {
        this.listener = listener;
    }
}
