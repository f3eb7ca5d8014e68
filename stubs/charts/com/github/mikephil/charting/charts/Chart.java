package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;

/**
 * Stand-in for MPAndroidChart's Chart: the base of the app's BarChart and PieChart views. It keeps
 * the data, the description, the legend and the touch settings; without data (or with no entries)
 * it draws the no-data text with its info paint (PAINT_INFO, which the app enlarges), otherwise
 * the subclass draws the data. setData, clear and notifyDataSetChanged redraw; animateY grows the
 * values from 0 over the given time.
 */
public abstract class Chart<T> extends View {

    /** Which paint getPaint returns: the one for the no-data text. */
    public static final int PAINT_INFO = 7;

    protected T mData;
    private final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private String noDataText = "No chart data available.";
    private boolean touchEnabled = true;
    private boolean highlightPerTapEnabled = true;
    /** How much of each value is drawn, 0..1 (animateY runs it up). */
    protected float phaseY = 1f;
    private ValueAnimator animator;

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        infoPaint.setColor(Color.rgb(247, 189, 51));
        infoPaint.setTextAlign(Paint.Align.CENTER);
        infoPaint.setTextSize(dp(12f));
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * This redraws at once, unlike the library, where setData leaves the redraw to a later
     * invalidate() call.
     */
    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** Drops the data; the no-data text shows again. */
    public void clear() {
        mData = null;
        invalidate();
    }

    /** Redraws with the data as it is now. */
    public void notifyDataSetChanged() {
        // This only redraws because there are no cached ranges or offsets to recompute; the
        // library's version recomputes them and does not redraw.
        invalidate();
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
        invalidate();
    }

    public String getNoDataText() {
        return noDataText;
    }

    /**
     * Only the info paint is returned here; any other constant gives null, while the library also
     * returns its description paint.
     */
    public Paint getPaint(int which) {
        return which == PAINT_INFO ? infoPaint : null;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * The touch flags are only stored, and this view handles no touches or highlights, unlike the
     * library.
     */
    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTapEnabled = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return highlightPerTapEnabled;
    }

    /** Grows the values from 0 to their height over durationMillis. */
    public void animateY(int durationMillis) {
        // ValueAnimator's default interpolator speeds up and then slows down, whereas the
        // library's animateY(int) runs linearly.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        phaseY = 0f;
        animator.start();
    }

    /** True when there is nothing to draw but the no-data text. */
    protected abstract boolean isEmpty();

    /** Draws the data; called only when isEmpty() is false. */
    protected abstract void drawData(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || isEmpty()) {
            if (noDataText != null && !noDataText.isEmpty()) {
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, infoPaint);
            }
            return;
        }
        drawData(canvas);
        if (description.isEnabled() && description.getText() != null && !description.getText().isEmpty()) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(dp(8f));
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - getPaddingRight() - dp(5f),
                    getHeight() - getPaddingBottom() - dp(5f), paint);
        }
    }

    /**
     * Draws a legend row (a colour box and a label per item) where the legend's alignment puts it:
     * top or bottom, left or right, inside the given content top/bottom. Returns nothing; the
     * caller leaves room for it when it is not drawn inside.
     */
    protected void drawLegend(Canvas canvas, int[] colors, String[] labels, float top, float bottom) {
        // This ignores the legend's orientation and y offset, which the library applies.
        if (!legend.isEnabled() || colors.length == 0) {
            return;
        }
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTextSize(dp(10f));
        text.setColor(Color.BLACK);
        Paint box = new Paint(Paint.ANTI_ALIAS_FLAG);
        float boxSize = dp(8f);
        float gap = dp(6f);
        float width = 0;
        for (String label : labels) {
            width += boxSize + dp(3f) + text.measureText(label == null ? "" : label) + gap;
        }
        float x = legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT
                ? getWidth() - getPaddingRight() - dp(5f) - width
                : getPaddingLeft() + dp(5f);
        float rowHeight = legendHeight();
        float y = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP
                ? top + dp(2f) : bottom - rowHeight;
        float centerY = y + rowHeight / 2f;
        for (int i = 0; i < colors.length; i++) {
            box.setColor(colors[i]);
            canvas.drawRect(x, centerY - boxSize / 2f, x + boxSize, centerY + boxSize / 2f, box);
            x += boxSize + dp(3f);
            String label = labels[i] == null ? "" : labels[i];
            canvas.drawText(label, x, centerY + text.getTextSize() / 3f, text);
            x += text.measureText(label) + gap;
        }
    }

    protected float legendHeight() {
        return dp(16f);
    }
}
