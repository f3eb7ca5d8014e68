package com.appeaser.sublimepickerlibrary.helpers;

import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

/**
 * Stand-in for SublimePicker's SublimeListenerAdapter: what a SublimePicker reports when the user
 * confirms (the picked day or range, the picked time, no repeat) or cancels.
 */
public abstract class SublimeListenerAdapter {

    /**
     * hourOfDay and minute are the time picker's values, or -1 when the options show no time
     * picker. recurrenceRule is null, as no repeat can be picked.
     */
    public abstract void onDateTimeRecurrenceSet(SublimePicker sublimeMaterialPicker,
                                                 SelectedDate selectedDate,
                                                 int hourOfDay, int minute,
                                                 SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                                 String recurrenceRule);

    public abstract void onCancelled();
}
