package nl.bryanderidder.themedtogglebuttongroup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for ThemedToggleButtonGroup's ThemedButton: one toggle button of a
 * ThemedToggleButtonGroup, showing its text (android:text in a layout); when selected it is
 * shown bold on a darker background.
 */
public class ThemedButton extends TextView {

    public ThemedButton(Context context) {
        super(context);
        init();
    }

    public ThemedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setPadding(32, 16, 32, 16);
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        setBackgroundColor(selected ? 0x33000000 : Color.TRANSPARENT);
    }

    /** The text the button shows when selected, the same as its text. */
    public String getSelectedText() {
        return getText().toString();
    }
}
