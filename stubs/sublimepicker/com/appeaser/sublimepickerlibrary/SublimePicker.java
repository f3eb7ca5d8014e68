/*
 * Shows the platform's DatePicker and TimePicker, rebuilt for each step by showStep, instead of
 * SublimePicker's own calendar and clock views; a range is picked as two separate days, the first
 * kept in firstDay, instead of being marked on one calendar.
 */
package com.appeaser.sublimepickerlibrary;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

import java.util.Calendar;

/**
 * Stand-in for SublimePicker's SublimePicker view, built on the platform's pickers. After
 * initializePicker it shows a DatePicker (and a TimePicker when the options ask for one) with
 * Cancel and OK buttons. For a range, OK on the first day asks for the second day. The last OK
 * reports the day or range at the start of day in the device's zone; Cancel reports onCancelled.
 */
public class SublimePicker extends FrameLayout {

    private SublimeOptions options;
    private SublimeListenerAdapter listener;
    private Calendar firstDay;

    public SublimePicker(Context context) {
        super(context);
    }

    public SublimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initializePicker(SublimeOptions options, SublimeListenerAdapter listener) {
        this.options = options;
        this.listener = listener;
        this.firstDay = null;
        showStep(Calendar.getInstance());
    }

    private void showStep(Calendar shown) {
        removeAllViews();
        Context context = getContext();
        boolean range = options.canPickDateRange();
        boolean last = !range || firstDay != null;
        boolean withTime = last && (options.getDisplayOptions() & SublimeOptions.ACTIVATE_TIME_PICKER) != 0;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        if (options.getAnimateLayoutChanges()) {
            content.setLayoutTransition(new LayoutTransition());
        }

        if (range) {
            TextView title = new TextView(context);
            title.setText(firstDay == null ? "Start date" : "End date");
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, 16, 0, 16);
            content.addView(title);
        }

        final DatePicker datePicker = new DatePicker(context);
        datePicker.updateDate(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        if ((options.getDisplayOptions() & SublimeOptions.ACTIVATE_DATE_PICKER) == 0) {
            datePicker.setVisibility(GONE);
        }
        content.addView(datePicker);

        final TimePicker timePicker;
        if (withTime) {
            timePicker = new TimePicker(context);
            content.addView(timePicker);
        } else {
            timePicker = null;
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> listener.onCancelled());
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            Calendar day = Calendar.getInstance();
            day.clear();
            day.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            if (range && firstDay == null) {
                firstDay = day;
                showStep(day);
                return;
            }
            SelectedDate selected = new SelectedDate(firstDay != null ? firstDay : day, (Calendar) day.clone());
            int hour = timePicker != null ? timePicker.getHour() : -1;
            int minute = timePicker != null ? timePicker.getMinute() : -1;
            // No recurrence picker is ever shown here, unlike SublimePicker with
            // ACTIVATE_RECURRENCE_PICKER set, so the option and rule reported are the ones the
            // options already held.
            listener.onDateTimeRecurrenceSet(this, selected, hour, minute,
                    options.getRecurrenceOption(), options.getRecurrenceRule());
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        content.addView(buttons);

        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
