/*
 * Collects settings and targets through chained setters, then start() adds a full-window view to
 * the decor view and fades it in with the set duration and interpolator. The view paints the
 * overlay colour everywhere except an even-odd circular hole at the current target, and places its
 * title and description below the hole when it is in the upper half, else above. With
 * closedOnTouchedOutside, each tap fires onEnded, shows the next target and fires its onStarted;
 * past the last, or with no targets, the view removes itself.
 */
package com.takusemba.spotlight;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.takusemba.spotlight.target.SimpleTarget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Spotlight 1.x's Spotlight: a tour over the activity. start() lays an overlay of
 * the overlay colour on the window's decor view, fading in over the duration, with a round hole
 * around the first target and its title and description beside it. With closedOnTouchedOutside,
 * a tap ends the target and shows the next; after the last the overlay is removed.
 */
public class Spotlight {

    private final Activity activity;
    private int overlayColor = 0x99000000;
    private long duration = 1000L;
    private TimeInterpolator animation;
    private final List<SimpleTarget> targets = new ArrayList<>();
    private boolean closedOnTouchedOutside;

    private Spotlight(Activity activity) {
        this.activity = activity;
    }

    public static Spotlight with(Activity activity) {
        return new Spotlight(activity);
    }

    /** overlayColor is a colour resource id. */
    public Spotlight setOverlayColor(int overlayColor) {
        this.overlayColor = activity.getResources().getColor(overlayColor, activity.getTheme());
        return this;
    }

    public Spotlight setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Spotlight setAnimation(TimeInterpolator animation) {
        this.animation = animation;
        return this;
    }

    public Spotlight setTargets(SimpleTarget... targets) {
        this.targets.clear();
        this.targets.addAll(Arrays.asList(targets));
        return this;
    }

    public Spotlight setClosedOnTouchedOutside(boolean closedOnTouchedOutside) {
        this.closedOnTouchedOutside = closedOnTouchedOutside;
        return this;
    }

    public void start() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        SpotlightView view = new SpotlightView(activity);
        decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(duration).setInterpolator(animation).start();
        view.show(0);
    }

    private class SpotlightView extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final LinearLayout texts;
        private final TextView title;
        private final TextView description;
        private int current = -1;

        SpotlightView(Context context) {
            super(context);
            setWillNotDraw(false);
            setClickable(true);
            paint.setColor(overlayColor);
            // Dark text on a light overlay, light text on a dark one.
            int textColor = Color.luminance(overlayColor) > 0.5f ? Color.BLACK : Color.WHITE;
            texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(48, 0, 48, 0);
            title = new TextView(context);
            title.setTextSize(20f);
            title.setTypeface(null, Typeface.BOLD);
            title.setTextColor(textColor);
            description = new TextView(context);
            description.setTextColor(textColor);
            texts.addView(title);
            texts.addView(description);
            addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            setOnClickListener(v -> {
                if (closedOnTouchedOutside) {
                    next();
                }
            });
        }

        void show(int index) {
            current = index;
            if (index >= targets.size()) {
                ((ViewGroup) getParent()).removeView(this);
                return;
            }
            SimpleTarget target = targets.get(index);
            title.setText(target.getTitle());
            description.setText(target.getDescription());
            requestLayout();
            invalidate();
            if (target.getListener() != null) {
                target.getListener().onStarted(target);
            }
        }

        void next() {
            SimpleTarget target = targets.get(current);
            if (target.getListener() != null) {
                target.getListener().onEnded(target);
            }
            show(current + 1);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (current < 0 || current >= targets.size()) {
                return;
            }
            // The texts go below the hole when it is in the upper half, else above it.
            SimpleTarget target = targets.get(current);
            float radius = target.getShape().getRadius();
            int height = bottom - top;
            int y = target.getY() < height / 2f
                    ? (int) (target.getY() + radius + 24)
                    : (int) (target.getY() - radius - 24 - texts.getMeasuredHeight());
            texts.layout(0, y, right - left, y + texts.getMeasuredHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (current >= 0 && current < targets.size()) {
                SimpleTarget target = targets.get(current);
                path.reset();
                path.setFillType(Path.FillType.EVEN_ODD);
                path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
                path.addCircle(target.getX(), target.getY(), target.getShape().getRadius(), Path.Direction.CW);
                canvas.drawPath(path, paint);
            }
            super.onDraw(canvas);
        }
    }
}
