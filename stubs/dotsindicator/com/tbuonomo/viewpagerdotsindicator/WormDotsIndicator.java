// Stand-in for the tbuonomo ViewPager dots indicator library's WormDotsIndicator
// (com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator): a row of outlined dots, one per page
// of the attached ViewPager2, the current page's dot filled in a distinct colour. Written from
// this project's callers (Dashboard.attachTo); the library's sliding "worm" animation is left out.
package com.tbuonomo.viewpagerdotsindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.viewpager2.widget.ViewPager2;

public class WormDotsIndicator extends BaseDotsIndicator {

    public WormDotsIndicator(Context context) {
        this(context, null);
    }

    public WormDotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachTo(ViewPager2 viewPager2) {
        attachPager(viewPager2);
    }

    @Override
    void drawDot(Canvas canvas, int index, boolean selected, float cx, float cy) {
        if (selected) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(SELECTED_DOT_COLOR);
            canvas.drawCircle(cx, cy, dotRadius, paint);
        } else {
            float stroke = dotRadius / 2;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(DOT_COLOR);
            canvas.drawCircle(cx, cy, dotRadius - stroke / 2, paint);
        }
    }
}
