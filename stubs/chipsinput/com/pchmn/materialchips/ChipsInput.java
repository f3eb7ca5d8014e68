package com.pchmn.materialchips;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pchmn.materialchips.model.ChipInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for MaterialChipsInput's ChipsInput: a row of chips above a text field. Typing shows
 * the items of the filterable list whose label contains the text; tapping one adds it as a chip.
 * Tapping a chip removes it. Listeners hear every added and removed chip and every text change.
 */
public class ChipsInput extends LinearLayout {

    public interface ChipsListener {
        void onChipAdded(ChipInterface chip, int newSize);

        void onChipRemoved(ChipInterface chip, int newSize);

        void onTextChanged(CharSequence text);
    }

    private final List<ChipInterface> selected = new ArrayList<>();
    private final List<ChipInterface> filterable = new ArrayList<>();
    private final List<ChipsListener> listeners = new ArrayList<>();
    private LinearLayout chipsRow;
    private LinearLayout suggestions;

    public ChipsInput(Context context) {
        super(context);
        init(context);
    }

    public ChipsInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub passes the attribute set only to LinearLayout and reads none of its own styled
        // attributes from it, unlike the library's ChipsInput, which does read them.
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        chipsRow = new LinearLayout(context);
        chipsRow.setOrientation(HORIZONTAL);
        scroll.addView(chipsRow);
        addView(scroll);

        EditText editText = new EditText(context);
        editText.setSingleLine(true);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showSuggestions(editText, s.toString());
                for (ChipsListener listener : new ArrayList<>(listeners)) {
                    listener.onTextChanged(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        addView(editText);

        suggestions = new LinearLayout(context);
        suggestions.setOrientation(VERTICAL);
        addView(suggestions);
    }

    public void addChipsListener(ChipsListener listener) {
        listeners.add(listener);
    }

    public void setFilterableList(List<? extends ChipInterface> list) {
        filterable.clear();
        filterable.addAll(list);
    }

    /** Adds a chip with no id or avatar; info is kept as given. */
    public void addChip(String label, String info) {
        addChip(new LabelChip(label, info));
    }

    private void addChip(ChipInterface chip) {
        selected.add(chip);
        TextView chipView = new TextView(getContext());
        chipView.setText(chip.getLabel() + "  \u2715");
        chipView.setPadding(24, 8, 24, 8);
        chipView.setOnClickListener(v -> removeChip(chip));
        chipsRow.addView(chipView);
        for (ChipsListener listener : new ArrayList<>(listeners)) {
            listener.onChipAdded(chip, selected.size());
        }
    }

    /** The chips shown, in the order they were added. */
    public List<? extends ChipInterface> getSelectedChipList() {
        return selected;
    }

    /** Removes a shown chip and its view; listeners hear it as a removed chip. */
    public void removeChip(ChipInterface chip) {
        int index = selected.indexOf(chip);
        if (index < 0) {
            return;
        }
        chipsRow.removeViewAt(index);
        selected.remove(index);
        for (ChipsListener listener : new ArrayList<>(listeners)) {
            listener.onChipRemoved(chip, selected.size());
        }
    }

    private void showSuggestions(EditText editText, String text) {
        suggestions.removeAllViews();
        String query = text.trim().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) {
            return;
        }
        for (ChipInterface chip : filterable) {
            String label = chip.getLabel();
            if (label == null || !label.toLowerCase(Locale.ROOT).contains(query) || selected.contains(chip)) {
                continue;
            }
            TextView row = new TextView(getContext());
            row.setText(label);
            row.setPadding(24, 16, 24, 16);
            row.setOnClickListener(v -> {
                addChip(chip);
                editText.setText("");
            });
            suggestions.addView(row);
        }
    }

    private static class LabelChip implements ChipInterface {
        private final String label;
        private final String info;

        LabelChip(String label, String info) {
            this.label = label;
            this.info = info;
        }

        @Override
        public Object getId() {
            return null;
        }

        @Override
        public Uri getAvatarUri() {
            return null;
        }

        @Override
        public Drawable getAvatarDrawable() {
            return null;
        }

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public String getInfo() {
            return info;
        }
    }
}
