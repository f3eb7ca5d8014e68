package com.appeaser.sublimepickerlibrary.datepicker;

import java.util.Calendar;

/**
 * Stand-in for SublimePicker's SelectedDate: the day or range a SublimePicker reports. Start is
 * the earlier of the two picked days and end the later; for a single day both are that day.
 */
public class SelectedDate {

    private final Calendar start;
    private final Calendar end;

    public SelectedDate(Calendar first, Calendar second) {
        if (second.before(first)) {
            start = second;
            end = first;
        } else {
            start = first;
            end = second;
        }
    }

    public Calendar getStartDate() {
        return start;
    }

    public Calendar getEndDate() {
        return end;
    }
}
