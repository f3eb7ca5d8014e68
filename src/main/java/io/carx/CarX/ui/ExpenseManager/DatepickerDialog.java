/*
 * Shows a title-less dialog holding a SublimePicker from the datepickerdialog layout and exposes
 * it through the public datepicker field, which is filled only once onCreate has run, so the
 * dialog must be shown before the field is used.
 */
package io.carx.CarX.ui.ExpenseManager;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import com.appeaser.sublimepickerlibrary.SublimePicker;

import io.carx.CarX.R;

public class DatepickerDialog extends Dialog {
    public Activity c;
    public SublimePicker datepicker;
    public DatepickerDialog(Activity activity) {
        super(activity);
        this.c=activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.datepickerdialog);
        iniComponent();
    }
    private void iniComponent() {
        datepicker=findViewById(R.id.datepicker);

    }
}
