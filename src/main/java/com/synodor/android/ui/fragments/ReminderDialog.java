/*
 * Shows a modal picker that lets the user choose one label from a caller-supplied list and passes
 * the chosen label to a listener. Callers must call setArrayList and setOnReminderListener before
 * the dialog is created, because onCreateDialog reads arrayList once to fill the NumberPicker. The
 * Set button later maps the picker value back into that same list, while Cancel only dismisses.
 */
package com.synodor.android.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.synodor.android.R;
import com.synodor.android.ui.interfaces.OnReminderListener;
import com.synodor.android.util.StylesConfig;

import java.util.ArrayList;

public class ReminderDialog extends DialogFragment {

    View view;
    NumberPicker np;
    TextView cancelBtn;
    TextView setBtn;
    ArrayList<String> arrayList = new ArrayList<>();

    OnReminderListener onReminderListener;

    public void setOnReminderListener(OnReminderListener onReminderListener) {
        this.onReminderListener = onReminderListener;
    }

    public void setArrayList(ArrayList<String> arrayList) {
        this.arrayList = arrayList;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        view = getActivity().getLayoutInflater().inflate(R.layout.number_picker, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        np = view.findViewById(R.id.numberPicker);
        cancelBtn = view.findViewById(R.id.cancelBtn);
        setBtn = view.findViewById(R.id.setBtn);

        StylesConfig.applyRegularFont(cancelBtn);
        StylesConfig.applyRegularFont(setBtn);

        // A null or empty list leaves the picker with its default range and no labels; a list of
        // three labels gives a range of 0 to 2.
        if (arrayList != null && arrayList.size() > 0) {
            String[] stockArr = new String[arrayList.size()];
            // toArray fills the presized array in list order, so picker index i shows
            // arrayList.get(i).
            stockArr = arrayList.toArray(stockArr);
            np.setMinValue(0);
            np.setMaxValue(arrayList.size() - 1);
            np.setDisplayedValues(stockArr);
        }

        cancelBtn.setOnClickListener(view -> dismiss());
        setBtn.setOnClickListener(view -> {
            // The picker value indexes arrayList, so the listener gets the label that was on
            // screen; nothing is reported when no listener or no label is set.
            if (onReminderListener != null && arrayList != null && np.getValue() < arrayList.size()) {
                onReminderListener.onClickSet(arrayList.get(np.getValue()));
            }
            dismiss();
        });

        return builder.create();
    }
}
