/*
 * Paints the whole chart in one drawData pass from the settings stored on it. Since it ignores
 * touch, no bar is ever highlighted, whereas MPAndroidChart highlights a tapped bar by default.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.Locale;
import java.util.function.DoubleUnaryOperator;

/**
 * Stand-in for MPAndroidChart's BarChart: the app's distance/duration-per-day and expense charts.
 * onDraw scales the bars to the largest value (from 0), fills each in its data set's colour with
 * an optional border, writes each value above its bar, draws the left/right value axes (labels,
 * grid lines) as enabled and the x labels from the axis formatter (rotated, below or inside the
 * bottom), and a legend row per data set. fitBars widens the x range by half a bar on each side.
 * The drag/scale/highlight settings are kept; this chart does not react to touch.
 */
public class BarChart extends Chart<BarData> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean fitBars;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean highlightPerDragEnabled = true;
    private boolean drawGridBackground;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setFitBars(boolean enabled) {
        this.fitBars = enabled;
        invalidate();
    }

    public boolean isFitBars() {
        return fitBars;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        this.highlightPerDragEnabled = enabled;
    }

    public boolean isHighlightPerDragEnabled() {
        return highlightPerDragEnabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    @Override
    protected boolean isEmpty() {
        return mData.getEntryCount() == 0;
    }

    @Override
    protected void drawData(Canvas canvas) {
        // Value ranges.
        float xMin = Float.MAX_VALUE;
        float xMax = -Float.MAX_VALUE;
        // The y range starts from 0 and comes only from the entries; no axis minimum or maximum
        // setting is read, while MPAndroidChart's YAxis honours setAxisMinimum and setAxisMaximum.
        float yMin = 0f;
        float yMax = 0f;
        for (IBarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        float half = mData.getBarWidth() / 2f;
        float rangeMin = xMin;
        float rangeMax = xMax;
        if (fitBars || xMin == xMax) {
            rangeMin -= half;
            rangeMax += half;
        }
        if (yMax == yMin) {
            yMax = yMin + 1f;
        }
        yMax += (yMax - yMin) * 0.1f; // room for the value texts
        float step = niceStep((yMax - yMin) / 5f);
        if (axisLeft.isGranularityEnabled()) {
            step = Math.max(step, axisLeft.getGranularity());
        }
        float yBottom = (float) Math.floor(yMin / step) * step;
        float yTop = (float) Math.ceil(yMax / step) * step;

        Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(dp(10f));
        labelPaint.setColor(Color.DKGRAY);
        float textHeight = labelPaint.getTextSize();

        // Content area, leaving room for axis labels and an outside legend.
        float yLabelWidth = 0f;
        for (float v = yBottom; v <= yTop + step / 2f; v += step) {
            yLabelWidth = Math.max(yLabelWidth, labelPaint.measureText(format(v)));
        }
        String[] xLabels = null;
        float xLabelWidth = 0f;
        int firstX = (int) Math.ceil(rangeMin);
        int lastX = (int) Math.floor(rangeMax);
        int xStep = xAxis.isGranularityEnabled() ? Math.max(1, Math.round(xAxis.getGranularity())) : 1;
        if (xAxis.isEnabled() && lastX >= firstX) {
            xLabels = new String[lastX - firstX + 1];
            for (int x = firstX; x <= lastX; x++) {
                String label = xAxis.getValueFormatter() != null
                        ? xAxis.getValueFormatter().getFormattedValue(x) : format(x);
                xLabels[x - firstX] = label;
                xLabelWidth = Math.max(xLabelWidth, labelPaint.measureText(label));
            }
        }
        double angle = Math.toRadians(xAxis.getLabelRotationAngle());
        float xLabelExtent = (float) (Math.abs(xLabelWidth * Math.sin(angle)) + Math.abs(textHeight * Math.cos(angle)));
        Legend legend = getLegend();
        boolean legendOutside = legend.isEnabled() && !legend.isDrawInsideEnabled();
        boolean legendTop = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;

        float left = getPaddingLeft() + dp(8f) + (axisLeft.isEnabled() ? yLabelWidth + dp(6f) : 0f);
        float right = getWidth() - getPaddingRight() - dp(8f) - (axisRight.isEnabled() ? yLabelWidth + dp(6f) : 0f);
        float top = getPaddingTop() + dp(8f) + (legendOutside && legendTop ? legendHeight() : 0f);
        float bottom = getHeight() - getPaddingBottom() - dp(8f)
                - (legendOutside && !legendTop ? legendHeight() : 0f);
        if (xLabels != null && xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
            bottom -= xLabelExtent + dp(4f) + Math.max(0f, dp(xAxis.getYOffset()));
        }
        if (right <= left || bottom <= top) {
            return;
        }
        final float l = left;
        final float w = right - left;
        final float b = bottom;
        final float h = bottom - top;
        final float xr0 = rangeMin;
        final float xr = rangeMax - rangeMin;
        final float yr0 = yBottom;
        final float yr = yTop - yBottom;
        DoubleUnaryOperator px = x -> l + (x - xr0) / xr * w;
        DoubleUnaryOperator py = y -> b - (y - yr0) / yr * h;

        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStrokeWidth(dp(1f));
        if (drawGridBackground) {
            Paint bg = new Paint();
            bg.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, bg);
        }

        // Value axes: grid lines and labels.
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        for (float v = yBottom; v <= yTop + step / 2f; v += step) {
            float y = (float) py.applyAsDouble(v);
            if ((axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled())
                    || (axisRight.isEnabled() && axisRight.isDrawGridLinesEnabled())) {
                line.setColor(Color.rgb(220, 220, 220));
                canvas.drawLine(left, y, right, y, line);
            }
            if (axisLeft.isEnabled()) {
                labelPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(format(v), left - dp(4f), y + textHeight / 3f, labelPaint);
            }
            if (axisRight.isEnabled()) {
                labelPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(format(v), right + dp(4f), y + textHeight / 3f, labelPaint);
            }
        }
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled() && xLabels != null) {
            line.setColor(Color.rgb(220, 220, 220));
            for (int x = firstX; x <= lastX; x += xStep) {
                float gx = (float) px.applyAsDouble(x);
                canvas.drawLine(gx, top, gx, bottom, line);
            }
        }

        // Bars and their values.
        canvas.save();
        canvas.clipRect(left, top - dp(8f), right, bottom);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        for (IBarDataSet set : mData.getDataSets()) {
            valuePaint.setColor(set.getValueTextColor());
            valuePaint.setTextSize(dp(set.getValueTextSize()));
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                // Only phaseY scales the bars; MPAndroidChart's bar renderer also applies the
                // animator's phaseX.
                float value = e.getY() * phaseY;
                float barLeft = (float) px.applyAsDouble(e.getX() - half);
                float barRight = (float) px.applyAsDouble(e.getX() + half);
                float barTop = (float) py.applyAsDouble(Math.max(value, 0f));
                float barBottom = (float) py.applyAsDouble(Math.min(value, 0f));
                fill.setColor(set.getColor(i));
                canvas.drawRect(barLeft, barTop, barRight, barBottom, fill);
                if (set.getBarBorderWidth() > 0f) {
                    border.setColor(set.getBarBorderColor());
                    border.setStrokeWidth(dp(set.getBarBorderWidth()));
                    canvas.drawRect(barLeft, barTop, barRight, barBottom, border);
                }
                float textY = value >= 0 ? barTop - dp(3f) : barBottom + valuePaint.getTextSize();
                // Values are drawn for every bar in this fixed format, whatever the data set's
                // draw-values flag or value formatter, both of which MPAndroidChart honours.
                canvas.drawText(format(e.getY()), (barLeft + barRight) / 2f, textY, valuePaint);
            }
        }
        canvas.restore();

        // Axis lines.
        line.setColor(Color.GRAY);
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(left, top, left, bottom, line);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(right, top, right, bottom, line);
        }
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(left, bottom, right, bottom, line);
        }

        // X labels, thinned out when they do not fit.
        if (xLabels != null) {
            int count = (lastX - firstX) / xStep + 1;
            float slot = xAxis.getLabelRotationAngle() == 0f ? xLabelWidth + dp(4f) : textHeight + dp(2f);
            int fit = Math.max(1, (int) (w / Math.max(1f, slot)));
            if (xAxis.getLabelCount() > 0) {
                fit = Math.min(fit, xAxis.getLabelCount());
            }
            int skip = (int) Math.ceil(count / (double) fit);
            boolean inside = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM_INSIDE;
            float anchorY = inside ? bottom - dp(4f) - textHeight : bottom + dp(4f) + Math.max(0f, dp(xAxis.getYOffset()));
            for (int n = 0; n < count; n += skip) {
                int x = firstX + n * xStep;
                String label = xLabels[x - firstX];
                float ax = (float) px.applyAsDouble(x);
                if (xAxis.getLabelRotationAngle() == 0f) {
                    if (xAxis.isAvoidFirstLastClippingEnabled()) {
                        float halfW = labelPaint.measureText(label) / 2f;
                        ax = Math.max(halfW, Math.min(getWidth() - halfW, ax));
                    }
                    labelPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(label, ax, anchorY + textHeight * 0.8f, labelPaint);
                } else {
                    canvas.save();
                    canvas.rotate(xAxis.getLabelRotationAngle(), ax, anchorY);
                    labelPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(label, ax, anchorY + textHeight * 0.35f, labelPaint);
                    canvas.restore();
                }
            }
        }

        // Legend: one row, a box per data set.
        int sets = mData.getDataSetCount();
        int[] colors = new int[sets];
        String[] labels = new String[sets];
        for (int i = 0; i < sets; i++) {
            IBarDataSet set = mData.getDataSets().get(i);
            colors[i] = set.getColor(0);
            labels[i] = set.getLabel();
        }
        if (legend.isDrawInsideEnabled()) {
            drawLegend(canvas, colors, labels, top, bottom);
        } else {
            drawLegend(canvas, colors, labels, getPaddingTop() + dp(4f), getHeight() - getPaddingBottom() - dp(4f));
        }
    }

    /** A step of 1, 2 or 5 times a power of ten, at least raw. */
    private static float niceStep(float raw) {
        if (raw <= 0f) {
            return 1f;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double residual = raw / magnitude;
        double nice = residual <= 1 ? 1 : residual <= 2 ? 2 : residual <= 5 ? 5 : 10;
        return (float) (nice * magnitude);
    }

    static String format(float value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.US, "%.1f", value);
    }
}
