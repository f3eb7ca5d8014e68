/*
 * Draws a half-circle speedometer: a blue arc across the top of the view, a red needle from the
 * centre and the speed in km/h just below the centre. setSpeed stores the value and invalidates
 * the view, so the next onDraw redraws the needle from it.
 */
package io.carx.CarX.ui.RoutePlayback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class SpeedometerView extends View {

    private Paint arcPaint;
    private Paint needlePaint;
    private Paint textPaint;
    private int currentSpeed = 0;

    public SpeedometerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        // Paint for the arc
        arcPaint = new Paint();
        arcPaint.setColor(Color.BLUE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(8f);
        arcPaint.setAntiAlias(true);

        // Paint for the needle
        needlePaint = new Paint();
        needlePaint.setColor(Color.RED);
        needlePaint.setStyle(Paint.Style.STROKE);
        needlePaint.setStrokeWidth(5f);
        needlePaint.setAntiAlias(true);

        // Paint for the text
        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(30f);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw the arc
        RectF arcBounds = new RectF(10, 10, getWidth() - 10, getHeight() - 10);
        // Canvas angles run clockwise from the right. Starting at 180 and sweeping 180 therefore
        // traces the upper half from left to right.
        canvas.drawArc(arcBounds, 180, 180, false, arcPaint);

        // Calculate the angle for the needle
        float angle = 180 + (currentSpeed * 180 / 180f); // Adjusting angle based on speed (for half the circle)

        // Calculate the coordinates for the needle end
        float needleEndX = (float) (getWidth() / 2 + (getWidth() / 2 - 20) * Math.cos(Math.toRadians(angle)));
        float needleEndY = (float) (getHeight() / 2 + (getHeight() / 2 - 20) * Math.sin(Math.toRadians(angle)));

        // Draw the needle
        canvas.drawLine(getWidth() / 2f, getHeight() / 2f, needleEndX, needleEndY, needlePaint);


        String text = currentSpeed + " Km/hr";
        float textWidth = textPaint.measureText(text);
        // The text is centred horizontally, with its baseline 30 pixels below the centre.
        canvas.drawText(text, getWidth() / 2f - textWidth / 2f, getHeight() / 2f + 30f, textPaint);
    }


    public void setSpeed(int speed) {
        currentSpeed = speed;
        invalidate();
    }
}
