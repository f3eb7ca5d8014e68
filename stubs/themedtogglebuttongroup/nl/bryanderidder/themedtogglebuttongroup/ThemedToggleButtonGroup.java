/*
 * Selecting a button here clears every other one, whereas the library's group can let several
 * buttons be selected at once.
 */
package nl.bryanderidder.themedtogglebuttongroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for ThemedToggleButtonGroup's ThemedToggleButtonGroup: a row of ThemedButtons of which
 * one is selected. Tapping a button, or selectButton with its id, selects it and hands it to the
 * select listener.
 */
public class ThemedToggleButtonGroup extends LinearLayout {

    private Function1<ThemedButton, Unit> selectListener;

    public ThemedToggleButtonGroup(Context context) {
        super(context);
    }

    public ThemedToggleButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof ThemedButton) {
            child.setOnClickListener(v -> select((ThemedButton) v));
        }
    }

    public void selectButton(int btnId) {
        View button = findViewById(btnId);
        if (button instanceof ThemedButton) {
            select((ThemedButton) button);
        }
    }

    public void setOnSelectListener(Function1<ThemedButton, Unit> listener) {
        this.selectListener = listener;
    }

    private void select(ThemedButton button) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ThemedButton) {
                child.setSelected(child == button);
            }
        }
        if (selectListener != null) {
            selectListener.invoke(button);
        }
    }
}
