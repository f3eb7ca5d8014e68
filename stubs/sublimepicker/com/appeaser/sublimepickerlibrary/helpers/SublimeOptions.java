package com.appeaser.sublimepickerlibrary.helpers;

import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

/**
 * Stand-in for SublimePicker's SublimeOptions: what a SublimePicker shows. Display options are
 * bit flags: 1 the date picker, 2 the time picker; by default both. With setCanPickDateRange(true)
 * two days are picked one after the other.
 */
public class SublimeOptions {

    public static final int ACTIVATE_DATE_PICKER = 1;
    /**
     * Unlike SublimePicker's own SublimeOptions, this stub defines no ACTIVATE_RECURRENCE_PICKER
     * flag, so no recurrence picker can be asked for.
     */
    public static final int ACTIVATE_TIME_PICKER = 2;

    private int displayOptions = ACTIVATE_DATE_PICKER | ACTIVATE_TIME_PICKER;
    private boolean canPickDateRange;
    private boolean animateLayoutChanges;
    private SublimeRecurrencePicker.RecurrenceOption recurrenceOption =
            SublimeRecurrencePicker.RecurrenceOption.DOES_NOT_REPEAT;
    private String recurrenceRule;

    public SublimeOptions setDisplayOptions(int displayOptions) {
        this.displayOptions = displayOptions;
        return this;
    }

    public SublimeOptions setCanPickDateRange(boolean canPickDateRange) {
        this.canPickDateRange = canPickDateRange;
        return this;
    }

    /** Makes the picker animate its changes, e.g. going from the start to the end day. */
    public void animateLayoutChanges() {
        animateLayoutChanges = true;
    }

    public SublimeRecurrencePicker.RecurrenceOption getRecurrenceOption() {
        return recurrenceOption;
    }

    public String getRecurrenceRule() {
        return recurrenceRule;
    }

    // Read by SublimePicker.

    public int getDisplayOptions() {
        return displayOptions;
    }

    public boolean canPickDateRange() {
        return canPickDateRange;
    }

    public boolean getAnimateLayoutChanges() {
        return animateLayoutChanges;
    }
}
