/*
 * Draws a row of equal gray dots and paints the dot at the current position white over them. Dot
 * radius and gap come from dimension resources. setNumDots triggers a new measure because the
 * width depends on the count, while setCurrentPosition only triggers a redraw.
 */
package io.carx.CarX.ui.EagleMapView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import io.carx.CarX.R;

public class DotsIndicatorView extends View {
    private int mNumDots;
    private int mCurrentPosition;
    private Paint mPaint;
    private float mDotRadius;
    private float mDotGap;

    /**
     * Only the XML-inflation constructor exists; it starts with zero dots, so nothing is drawn
     * until setNumDots is called.
     */
    public DotsIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNumDots = 0;
        mCurrentPosition = 0;
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
        mDotRadius = getResources().getDimension(R.dimen.dot_radius);
        mDotGap = getResources().getDimension(R.dimen.dot_gap);
    }

    public void setNumDots(int numDots) {
        mNumDots = numDots;
        // The width depends on the dot count, so a layout pass is needed, not just a redraw.
        requestLayout();
    }

    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
        // The size is unchanged, so a redraw is enough.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the dots' total diameter plus the gaps between them. For 3 dots with radius 4
        // and gap 6: 2·6 + 2·4·3 = 36. With 0 dots the formula gives −gap, which Math.max clamps
        // to 0. The parent's measure specs are ignored.
        int desiredWidth = Math.max(0, (int) ((mNumDots - 1) * mDotGap + 2 * mDotRadius * mNumDots));
        int desiredHeight = (int) (2 * mDotRadius);
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setColor(Color.GRAY);
        for (int i = 0; i < mNumDots; i++) {
            // Each dot's centre is one diameter plus one gap further along. For radius 4, gap 6
            // and i = 2: 2·(8 + 6) + 4 = 32.
            float cx = i * (2 * mDotRadius + mDotGap) + mDotRadius;
            float cy = mDotRadius;
            canvas.drawCircle(cx, cy, mDotRadius, mPaint);
        }

        // The position is not clamped, so a value outside 0 to count−1 places the white dot
        // outside the gray row.
        float cx = mCurrentPosition * (2 * mDotRadius + mDotGap) + mDotRadius;
        float cy = mDotRadius;
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, mDotRadius, mPaint);
    }
}
