/*
 * Holds a target's point, circle, texts and listener, copied from the builder; unlike Spotlight's
 * SimpleTarget, which inflates its overlay view from the activity when built, this stub builds no
 * view and leaves the activity unused.
 */
package com.takusemba.spotlight.target;

import android.app.Activity;
import android.view.View;

import com.takusemba.spotlight.OnTargetStateChangedListener;
import com.takusemba.spotlight.shape.Circle;

/**
 * Stand-in for Spotlight's SimpleTarget: one stop of a Spotlight tour, a point in the window
 * (the centre of a view), the hole's shape, and a title and description shown next to it.
 */
public class SimpleTarget {

    private final float x;
    private final float y;
    private final Circle shape;
    private final CharSequence title;
    private final CharSequence description;
    private final OnTargetStateChangedListener<SimpleTarget> listener;

    private SimpleTarget(Builder builder) {
        this.x = builder.x;
        this.y = builder.y;
        this.shape = builder.shape;
        this.title = builder.title;
        this.description = builder.description;
        this.listener = builder.listener;
    }

    // Read by Spotlight.

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Circle getShape() {
        return shape;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getDescription() {
        return description;
    }

    public OnTargetStateChangedListener<SimpleTarget> getListener() {
        return listener;
    }

    public static class Builder {
        private final Activity activity;
        private float x;
        private float y;
        private Circle shape = new Circle(100f);
        private CharSequence title;
        private CharSequence description;
        private OnTargetStateChangedListener<SimpleTarget> listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** The centre of the view, where it is in the window now. */
        public Builder setPoint(View view) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            this.x = location[0] + view.getWidth() / 2f;
            this.y = location[1] + view.getHeight() / 2f;
            return this;
        }

        public Builder setShape(Circle shape) {
            this.shape = shape;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public Builder setOnSpotlightStartedListener(OnTargetStateChangedListener<SimpleTarget> listener) {
            this.listener = listener;
            return this;
        }

        public SimpleTarget build() {
            return new SimpleTarget(this);
        }
    }
}
