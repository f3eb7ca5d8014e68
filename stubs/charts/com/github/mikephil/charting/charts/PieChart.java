package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/**
 * Stand-in for MPAndroidChart's PieChart: the expense split. onDraw draws one slice per entry,
 * clockwise from the top, sized by its share of the total and filled in the data set's colours,
 * each with its label (entry label size) and value; a white hole in the middle holds the centre
 * text, and the legend row lists the slices.
 */
public class PieChart extends Chart<PieData> {

    private CharSequence centerText = "";
    private float entryLabelTextSize = 13f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text == null ? "" : text;
        invalidate();
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    /** Size of the slice labels, in dp. */
    public void setEntryLabelTextSize(float size) {
        this.entryLabelTextSize = size;
        invalidate();
    }

    @Override
    protected boolean isEmpty() {
        return mData.getEntryCount() == 0;
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        int count = set.getEntryCount();
        Legend legend = getLegend();
        boolean legendOutside = legend.isEnabled() && !legend.isDrawInsideEnabled();
        boolean legendTop = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;
        float top = getPaddingTop() + dp(8f) + (legendOutside && legendTop ? legendHeight() : 0f);
        float bottom = getHeight() - getPaddingBottom() - dp(8f) - (legendOutside && !legendTop ? legendHeight() : 0f);
        float left = getPaddingLeft() + dp(8f);
        float right = getWidth() - getPaddingRight() - dp(8f);
        float radius = Math.min(right - left, bottom - top) / 2f;
        if (radius <= 0f) {
            return;
        }
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        float sum = mData.getYValueSum();
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(dp(entryLabelTextSize));
        Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setColor(set.getValueTextColor());
        valuePaint.setTextSize(dp(set.getValueTextSize()));
        if (sum > 0f) {
            float angle = 270f;
            for (int i = 0; i < count; i++) {
                PieEntry e = set.getEntryForIndex(i);
                float sweep = e.getValue() / sum * 360f * phaseY;
                fill.setColor(set.getColor(i));
                canvas.drawArc(oval, angle, sweep, true, fill);
                if (e.getValue() > 0f) {
                    double mid = Math.toRadians(angle + sweep / 2f);
                    float tx = cx + (float) Math.cos(mid) * radius * 0.75f;
                    float ty = cy + (float) Math.sin(mid) * radius * 0.75f;
                    if (e.getLabel() != null) {
                        canvas.drawText(e.getLabel(), tx, ty, labelPaint);
                    }
                    canvas.drawText(BarChart.format(e.getValue()), tx, ty + valuePaint.getTextSize() * 1.1f, valuePaint);
                }
                angle += sweep;
            }
        }

        // Only the hole at half the radius is drawn; the library's default translucent ring out to
        // 55% of the radius is not.
        Paint hole = new Paint(Paint.ANTI_ALIAS_FLAG);
        hole.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius * 0.5f, hole);
        if (centerText.length() > 0) {
            Paint center = new Paint(Paint.ANTI_ALIAS_FLAG);
            center.setTextAlign(Paint.Align.CENTER);
            center.setColor(Color.BLACK);
            center.setTextSize(dp(12f));
            canvas.drawText(centerText.toString(), cx, cy + center.getTextSize() / 3f, center);
        }

        int[] colors = new int[count];
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            colors[i] = set.getColor(i);
            labels[i] = set.getEntryForIndex(i).getLabel();
        }
        if (legend.isDrawInsideEnabled()) {
            drawLegend(canvas, colors, labels, top, bottom);
        } else {
            drawLegend(canvas, colors, labels, getPaddingTop() + dp(4f), getHeight() - getPaddingBottom() - dp(4f));
        }
    }
}
