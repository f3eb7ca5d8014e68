package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Stand-in for CircleProgress's DonutProgress (lzyzsd): a ring showing progress out of 100. The
 * finished part is drawn clockwise from the top in the finished stroke colour over the unfinished
 * ring, with a text in the centre (the progress and "%" until setText is called). The app sets the
 * progress as a string, the text, the finished stroke colour and the text colour.
 */
public class DonutProgress extends View {

    private static final float MAX = 100f;

    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();

    private float progress;
    private String text;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeWidth(strokeWidth);
        finishedPaint.setColor(Color.rgb(66, 145, 241));
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeWidth(strokeWidth);
        unfinishedPaint.setColor(Color.rgb(204, 204, 204));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        textPaint.setColor(Color.rgb(66, 145, 241));
    }

    /** The progress, out of 100, as a number in a string. */
    public void setDonut_progress(String percent) {
        progress = Float.parseFloat(percent);
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        finishedPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = Math.max(finishedPaint.getStrokeWidth(), unfinishedPaint.getStrokeWidth()) / 2f;
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Progress above 100 draws a full ring here, as it is clamped; the library's DonutProgress
        // wraps it with progress % max instead.
        float sweep = Math.max(0f, Math.min(progress, MAX)) / MAX * 360f;
        canvas.drawArc(ring, -90f + sweep, 360f - sweep, false, unfinishedPaint);
        canvas.drawArc(ring, -90f, sweep, false, finishedPaint);
        String shown = text != null ? text : (int) progress + "%";
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(shown, getWidth() / 2f, baseline, textPaint);
    }
}
