package com.github.jhonnyx2012.horizontalpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Stand-in for HorizontalPicker's HorizontalPicker view: a scrolling strip of days under a month
 * and year title. The strip starts offset days before today and holds days days. The setters are
 * read by init(), which builds the strip; tapping a day or setDate selects it and tells the
 * listener. An optional "Today" button selects today.
 */
public class HorizontalPicker extends LinearLayout {

    private int days = 120;
    private int offset = 7;
    private int dateSelectedColor = Color.LTGRAY;
    private int dateSelectedTextColor = Color.BLACK;
    private int monthAndYearTextColor = Color.DKGRAY;
    private int todayButtonTextColor = Color.DKGRAY;
    private int todayDateTextColor = Color.BLACK;
    private int todayDateBackgroundColor = Color.TRANSPARENT;
    private int unselectedDayTextColor = Color.DKGRAY;
    private int dayOfWeekTextColor = Color.DKGRAY;
    private boolean showTodayButton = true;

    private DatePickerListener listener;
    private DateTime firstDay;
    private int selected = -1;
    private TextView monthAndYear;
    private HorizontalScrollView scroll;
    private LinearLayout strip;

    public HorizontalPicker(Context context) {
        super(context);
    }

    public HorizontalPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalPicker setDays(int days) {
        this.days = days;
        return this;
    }

    public HorizontalPicker setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public HorizontalPicker setDateSelectedColor(int color) {
        this.dateSelectedColor = color;
        return this;
    }

    public HorizontalPicker setDateSelectedTextColor(int color) {
        this.dateSelectedTextColor = color;
        return this;
    }

    public HorizontalPicker setMonthAndYearTextColor(int color) {
        this.monthAndYearTextColor = color;
        return this;
    }

    public HorizontalPicker setTodayButtonTextColor(int color) {
        this.todayButtonTextColor = color;
        return this;
    }

    public HorizontalPicker setTodayDateTextColor(int color) {
        this.todayDateTextColor = color;
        return this;
    }

    public HorizontalPicker setTodayDateBackgroundColor(int color) {
        this.todayDateBackgroundColor = color;
        return this;
    }

    public HorizontalPicker setUnselectedDayTextColor(int color) {
        this.unselectedDayTextColor = color;
        return this;
    }

    public HorizontalPicker setDayOfWeekTextColor(int color) {
        this.dayOfWeekTextColor = color;
        return this;
    }

    public HorizontalPicker showTodayButton(boolean show) {
        this.showTodayButton = show;
        return this;
    }

    public void setListener(DatePickerListener listener) {
        this.listener = listener;
    }

    /**
     * This stub builds every day cell at once inside a HorizontalScrollView, so a large days value
     * makes that many views, unlike the library, which lists the days in a RecyclerView.
     */
    public void init() {
        removeAllViews();
        setOrientation(VERTICAL);
        Context context = getContext();
        firstDay = DateTime.now().withTimeAtStartOfDay().minusDays(offset);
        selected = -1;

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        monthAndYear = new TextView(context);
        monthAndYear.setTextColor(monthAndYearTextColor);
        monthAndYear.setText(DateTime.now().toString("MMMM yyyy"));
        header.addView(monthAndYear, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        if (showTodayButton) {
            TextView today = new TextView(context);
            today.setText("Today");
            today.setTextColor(todayButtonTextColor);
            today.setOnClickListener(v -> setDate(DateTime.now()));
            header.addView(today);
        }
        addView(header);

        scroll = new HorizontalScrollView(context);
        scroll.setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(HORIZONTAL);
        for (int i = 0; i < days; i++) {
            DateTime day = firstDay.plusDays(i);
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(20, 10, 20, 10);
            TextView dayOfWeek = new TextView(context);
            dayOfWeek.setText(day.toString("EEE"));
            dayOfWeek.setTextColor(dayOfWeekTextColor);
            dayOfWeek.setGravity(Gravity.CENTER);
            TextView dayOfMonth = new TextView(context);
            dayOfMonth.setText(day.toString("d"));
            dayOfMonth.setGravity(Gravity.CENTER);
            cell.addView(dayOfWeek);
            cell.addView(dayOfMonth);
            final int index = i;
            cell.setOnClickListener(v -> select(index));
            strip.addView(cell);
        }
        scroll.addView(strip);
        addView(scroll);
        paint();
    }

    /** Selects the day of date if the strip holds it (after init). */
    public void setDate(DateTime date) {
        if (firstDay == null) {
            return;
        }
        int index = Days.daysBetween(firstDay, date.withTimeAtStartOfDay()).getDays();
        if (index >= 0 && index < days) {
            select(index);
        }
    }

    private void select(int index) {
        selected = index;
        DateTime day = firstDay.plusDays(index);
        monthAndYear.setText(day.toString("MMMM yyyy"));
        paint();
        final View cell = strip.getChildAt(index);
        scroll.post(() -> scroll.smoothScrollTo(Math.max(0, cell.getLeft() - (scroll.getWidth() - cell.getWidth()) / 2), 0));
        if (listener != null) {
            listener.onDateSelected(day);
        }
    }

    private void paint() {
        int today = Days.daysBetween(firstDay, DateTime.now().withTimeAtStartOfDay()).getDays();
        for (int i = 0; i < strip.getChildCount(); i++) {
            LinearLayout cell = (LinearLayout) strip.getChildAt(i);
            TextView dayOfMonth = (TextView) cell.getChildAt(1);
            if (i == selected) {
                cell.setBackgroundColor(dateSelectedColor);
                dayOfMonth.setTextColor(dateSelectedTextColor);
            } else if (i == today) {
                cell.setBackgroundColor(todayDateBackgroundColor);
                dayOfMonth.setTextColor(todayDateTextColor);
            } else {
                cell.setBackgroundColor(Color.TRANSPARENT);
                dayOfMonth.setTextColor(unselectedDayTextColor);
            }
        }
    }
}
