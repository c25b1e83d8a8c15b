package com.elrimex.cyclevaluecalculator.listeners;

/*
 * Custom dialog/fragment interface listener
 * */
public interface MonthYearPickerListener {
    /**
     * Receives the month and year chosen in the picker dialog.
     */
    void onFinishPickerDialog(int month, int year);
}
