/*
 * Shows a dialog with a title from its arguments and two number pickers: month 1 to 12, and year
 * from the current year to fifty years on. Both pickers start at today's month and year. The
 * confirm button turns the month back to 0-based, passes month and year to the hosting activity
 * and then dismisses the dialog. Create it through newInstance, because onViewCreated reads the
 * title from the arguments.
 */
package com.elrimex.cyclevaluecalculator.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elrimex.cyclevaluecalculator.R;
import com.elrimex.cyclevaluecalculator.listeners.MonthYearPickerListener;

import java.util.Calendar;

/**
 * Lets the user pick a month and a year, and hands them to the hosting activity's
 * MonthYearPickerListener
 */
public class MonthYearPickerFragment extends DialogFragment {

    /**
     * Bundle key that newInstance writes the title under and onViewCreated reads it back from.
     */
    private static final String ARG_TITLE = "title";

    /**
     * The title goes into the arguments bundle, which Android keeps when it recreates the
     * fragment; a field set here would be lost.
     */
    public static MonthYearPickerFragment newInstance(String title) {
        MonthYearPickerFragment monthYearPickerFragment = new MonthYearPickerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        monthYearPickerFragment.setArguments(args);
        return monthYearPickerFragment;
    }

    /**
     * The fragment manager recreates the fragment through this no-argument constructor, so all
     * state must travel in the arguments.
     */
    public MonthYearPickerFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_month_year_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.pickerTitle)).setText(getArguments().getString(ARG_TITLE));

        Calendar now = Calendar.getInstance();
        // Months are shown 1 to 12, as in the MM/yyyy text the activity writes.
        final NumberPicker monthPicker = (NumberPicker) view.findViewById(R.id.pickerMonth);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar.MONTH counts from 0, so March (2) shows as 3.
        monthPicker.setValue(now.get(Calendar.MONTH) + 1);

        final NumberPicker yearPicker = (NumberPicker) view.findViewById(R.id.pickerYear);
        // Past years cannot be picked: a current year Y gives the range Y to Y + 50.
        yearPicker.setMinValue(now.get(Calendar.YEAR));
        yearPicker.setMaxValue(now.get(Calendar.YEAR) + 50);
        yearPicker.setValue(now.get(Calendar.YEAR));

        final Button confirm = (Button) view.findViewById(R.id.buttonConfirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            // getActivity() is cast to MonthYearPickerListener, so a host activity that does not
            // implement it throws ClassCastException when confirm is tapped.
            @Override
            public void onClick(View v) {
                // The listener takes the month 0-based, as Calendar.MONTH.
                ((MonthYearPickerListener) getActivity()).onFinishPickerDialog(monthPicker.getValue() - 1, yearPicker.getValue());
                // Dismissal comes after the callback, so the activity receives the values before
                // the dialog goes away.
                dismiss();
            }
        });
    }
}
