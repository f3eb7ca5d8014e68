package com.appeaser.sublimepickerlibrary.recurrencepicker;

/**
 * Stand-in for SublimePicker's SublimeRecurrencePicker: the callers only use its RecurrenceOption
 * type. This picker offers no repeat, so every pick reports DOES_NOT_REPEAT.
 */
public class SublimeRecurrencePicker {

    public enum RecurrenceOption {
        /**
         * DOES_NOT_REPEAT is the only value here, while SublimePicker's own enum also has DAILY,
         * WEEKLY, MONTHLY, YEARLY and CUSTOM.
         */
        DOES_NOT_REPEAT
    }
}
