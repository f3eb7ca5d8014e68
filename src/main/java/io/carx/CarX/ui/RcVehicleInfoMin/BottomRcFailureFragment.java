/*
 * Bottom-sheet dialog that inflates its layout, fills two text views from its argument bundle and
 * closes itself when its button is tapped.
 */
package io.carx.CarX.ui.RcVehicleInfoMin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.carx.CarX.R;

/**
 * Bottom sheet shown when the RC look-up finds nothing: the "message" argument says what the server
 * answered for which number, the "warning" argument asks the user to check the number. Okay closes
 * it. The arguments may be set just after show(); they are read when the view is made.
 */
public class BottomRcFailureFragment extends BottomSheetDialogFragment {

    /**
     * The framework recreates fragments through this empty public constructor, so any data must
     * travel in the arguments bundle, not in constructor parameters.
     */
    public BottomRcFailureFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bottom_rc_failure, container, false);
        Bundle args = getArguments();
        // With no arguments the text views keep the layout's own text; with arguments, a missing
        // key gives an empty string, never null.
        if (args != null) {
            ((TextView) root.findViewById(R.id.rcfailure_message)).setText(args.getString("message", ""));
            ((TextView) root.findViewById(R.id.rcfailure_warning)).setText(args.getString("warning", ""));
        }
        Button okay = root.findViewById(R.id.rcfailure_okay);
        // dismiss() only closes the sheet; nothing is reported back to whoever showed it.
        okay.setOnClickListener(v -> dismiss());
        return root;
    }
}
