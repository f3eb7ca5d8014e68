// Stand-in for the tbuonomo ViewPager dots indicator library's DotsIndicator
// (com.tbuonomo.viewpagerdotsindicator.DotsIndicator): a row of filled dots, one per page of the
// attached ViewPager2, the current page's dot in a distinct colour. Written from this project's
// callers (Dashboard.setViewPager2, BokGps2Activity.attachTo).
package com.tbuonomo.viewpagerdotsindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.viewpager2.widget.ViewPager2;

public class DotsIndicator extends BaseDotsIndicator {

    public DotsIndicator(Context context) {
        this(context, null);
    }

    public DotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager2(ViewPager2 viewPager2) {
        attachPager(viewPager2);
    }

    public void attachTo(ViewPager2 viewPager2) {
        attachPager(viewPager2);
    }

    @Override
    void drawDot(Canvas canvas, int index, boolean selected, float cx, float cy) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(selected ? SELECTED_DOT_COLOR : DOT_COLOR);
        // Every dot here is a circle of one size; the library's DotsIndicator stretches the
        // selected dot wider (dotsWidthFactor).
        canvas.drawCircle(cx, cy, dotRadius, paint);
    }
}
