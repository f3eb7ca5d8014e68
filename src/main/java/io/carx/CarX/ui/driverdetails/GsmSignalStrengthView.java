/*
 * Draws a five-bar signal indicator, with the first N bars green and the rest light grey, or a red
 * X when N is zero. setSignalStrength accepts only 0 to 5, stores the value and invalidates so
 * that onDraw repaints. Both Paints are built once in init, and onDraw changes only the bar
 * colour.
 */
package io.carx.CarX.ui.driverdetails;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GsmSignalStrengthView extends View {
    private static final int MAX_BARS = 5;
    private Paint signalPaint;
    private Paint xPaint;
    private int signalStrengthBars = 0;

    public GsmSignalStrengthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        signalPaint = new Paint();
        signalPaint.setColor(Color.GREEN);
        signalPaint.setStrokeWidth(10f);

        xPaint = new Paint();
        xPaint.setColor(Color.RED);
        xPaint.setStrokeWidth(10f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // Each bar owns a slot one fifth of the width and is drawn at that slot's centre. In a
        // 100px wide view the bars sit at x = 10, 30, 50, 70 and 90.
        float barWidth = (float) width / MAX_BARS;

        if (signalStrengthBars == 0) {
            // No signal, draw X mark
            canvas.drawLine(0f, 0f, (float) width, (float) height, xPaint);
            canvas.drawLine(0f, (float) height, (float) width, 0f, xPaint);
        } else {
            // Draw signal strength bars
            for (int i = 0; i < MAX_BARS; i++) {
                if (i < signalStrengthBars) {
                    signalPaint.setColor(Color.GREEN);
                } else {
                    signalPaint.setColor(Color.LTGRAY);
                }

                float left = i * barWidth + barWidth / 2;
                float top = height;
                float right = left;
                // Every bar has the same height, from the bottom edge up to half the view height.
                // Strength shows only through colour.
                float bottom = height - height / 2;

                canvas.drawLine(left, top, right, bottom, signalPaint);
            }
        }
    }

    public void setSignalStrength(int bars) {
        // Values outside 0 to 5 are ignored, so the last valid strength stays drawn.
        if (bars < 0 || bars > MAX_BARS) {
            return;
        }
        this.signalStrengthBars = bars;
        invalidate();
    }
}
