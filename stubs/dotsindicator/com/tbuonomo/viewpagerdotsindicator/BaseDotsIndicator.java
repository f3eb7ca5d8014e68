// Stand-in for the shared part of the tbuonomo ViewPager dots indicator library
// (com.tbuonomo.viewpagerdotsindicator): holds the attached ViewPager2, keeps the dot count and
// the current page in step with it, and draws one dot per page. Written from this project's
// callers; DotsIndicator and WormDotsIndicator only differ in how they paint the dots.
package com.tbuonomo.viewpagerdotsindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Dots here are painted on one canvas and a tap on a dot does nothing; in the library each dot is
 * a view, and by default a tap on one turns the pager to that page.
 */
abstract class BaseDotsIndicator extends View {
    static final int DOT_COLOR = 0xFFBDBDBD;
    static final int SELECTED_DOT_COLOR = 0xFF3F51B5;

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final float dotRadius;
    final float dotGap;

    private ViewPager2 pager;
    private RecyclerView.Adapter<?> adapter;
    private int dotCount;
    private int currentPage;

    private final ViewPager2.OnPageChangeCallback pageCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            invalidate();
        }
    };

    private final RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            refreshDots();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            refreshDots();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            refreshDots();
        }
    };

    BaseDotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // A dot here is 8dp across with 8dp gaps; the library's defaults are a 16dp dot size and
        // 4dp spacing.
        dotRadius = 4 * density;
        dotGap = 8 * density;
    }

    void attachPager(ViewPager2 viewPager2) {
        if (pager != null) {
            pager.unregisterOnPageChangeCallback(pageCallback);
        }
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(adapterObserver);
        }
        pager = viewPager2;
        adapter = viewPager2.getAdapter();
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }
        viewPager2.registerOnPageChangeCallback(pageCallback);
        refreshDots();
    }

    private void refreshDots() {
        dotCount = adapter == null ? 0 : adapter.getItemCount();
        currentPage = pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    int getDotCount() {
        return dotCount;
    }

    int getCurrentPage() {
        return currentPage;
    }

    /** Paints dot {@code index}, centred at (cx, cy). */
    abstract void drawDot(Canvas canvas, int index, boolean selected, float cx, float cy);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // n dots take n diameters plus n-1 gaps, e.g. 3 dots of radius 4 with gap 8: 24 + 16 = 40.
        int desiredWidth = (int) Math.ceil(dotCount * 2 * dotRadius + Math.max(0, dotCount - 1) * dotGap)
                + getPaddingLeft() + getPaddingRight();
        int desiredHeight = (int) Math.ceil(2 * dotRadius + 2 * dotGap) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dotCount == 0) {
            return;
        }
        // The row is centred in the view, which the layouts make as wide as the screen.
        float rowWidth = dotCount * 2 * dotRadius + (dotCount - 1) * dotGap;
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float startX = getPaddingLeft() + (innerWidth - rowWidth) / 2f + dotRadius;
        float cy = getPaddingTop() + innerHeight / 2f;
        for (int i = 0; i < dotCount; i++) {
            float cx = startX + i * (2 * dotRadius + dotGap);
            drawDot(canvas, i, i == currentPage, cx, cy);
        }
    }
}
