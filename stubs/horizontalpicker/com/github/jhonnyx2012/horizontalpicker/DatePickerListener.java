package com.github.jhonnyx2012.horizontalpicker;

import org.joda.time.DateTime;

/**
 * Stand-in for HorizontalPicker's DatePickerListener: hears the day picked on a HorizontalPicker,
 * at the start of that day in the device's zone.
 */
public interface DatePickerListener {
    void onDateSelected(DateTime dateSelected);
}
