/*
 * Draws a horizontal battery gauge as a rounded outline plus a rounded fill that grows from the
 * left edge, with the level read on a 0 to 6 scale. setBatteryLevel stores the level and calls
 * invalidate, so the next onDraw repaints and picks both colours from that level. The two Paint
 * objects are built once in init; after that only their colours change on each draw.
 */
package io.carx.CarX.ui.driverdetails;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BatteryView extends View {
    private Paint borderPaint;
    private Paint fillPaint;
    /**
     * Read in onDraw as a fraction of 6. It stays 0 until setBatteryLevel is called.
     */
    private int batteryLevel = 0;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        borderPaint = new Paint();
        borderPaint.setColor(Color.BLUE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4f);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // Draw battery border
        if (batteryLevel < 2) {
            // Low battery level
            borderPaint.setColor(Color.RED);
        } else {
            // Normal battery level
            borderPaint.setColor(Color.BLUE);
        }
        // The outline is inset 2px on every side. A stroke is centred on its path, so this keeps
        // the 4px stroke inside the view bounds.
        canvas.drawRoundRect(
                new RectF(2f, 2f, (float) width - 2f, (float) height - 2f),
                10f,
                10f,
                borderPaint
        );

        // Set color based on battery level
        if (batteryLevel <= 2) {
            // Fill colour bands: 0 to 2 is red, 3 to 4 is orange, and 5 or more is green. The
            // border turns red only below 2, so at level 2 the fill is red while the border stays
            // blue.
            fillPaint.setColor(Color.RED);
        } else if (batteryLevel <= 4) {
            fillPaint.setColor(Color.rgb(255, 165, 0)); // Orange color
        } else {
            fillPaint.setColor(Color.GREEN);
        }

        // Draw battery fill based on battery level
        float fillHeight = (float) (width - 4f) * ((float) batteryLevel / 6);
        // The right edge of the fill is (width - 4) * level / 6. For a 100px wide view at level 3
        // that is 96 * 0.5 = 48, so the fill runs from x=4 to x=48. The float cast before dividing
        // stops level/6 from truncating to 0.
        canvas.drawRoundRect(
                new RectF(4f, 4f, fillHeight, (float) height - 4f),
                10f,
                10f,
                fillPaint
        );
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
        invalidate();
    }
}
