/*
 * Drives the CRDateCalc screen after reaching it through the launcher activity's drawer. The first
 * tab computes the month when the desired cycles remaining will be reached from the limit and the
 * monthly utilization. The second tab computes the cycles remaining at a picked month, with the
 * date chosen in MonthYearPickerFragment. Each assertion comes right after typed text, so results,
 * text colors and error backgrounds must update as the text changes.
 */
package com.elrimex.cyclevaluecalculator.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.elrimex.cyclevaluecalculator.AppStartTest;
import com.elrimex.cyclevaluecalculator.R;
import com.elrimex.cyclevaluecalculator.utils.CurrencyUtils;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormatSymbols;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CRDateCalcTest {

    /**
     * The screen under test, rebuilt before each test.
     */
    private Activity activity;

    /** Opens the screen as a user does: the launcher screen, then the drawer's action_other. */
    @Before
    public void openFromDrawer() throws Exception {
        Activity main = AppStartTest.launchMain().get();
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.action_other, 0);
        // The drawer only starts an intent, which Robolectric records instead of launching, so the
        // intent is taken here and the activity is built from it.
        Intent opened = shadowOf(main).getNextStartedActivity();
        activity = Robolectric.buildActivity(CRDateCalc.class, opened).setup().get();
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private TextView view(int id) {
        return (TextView) activity.findViewById(id);
    }

    private int color(int id) {
        return activity.getResources().getColor(id);
    }

    private int background(int id) {
        // getCreatedFromResId gives the drawable resource a background was loaded from, so the
        // error and normal backgrounds can be compared by id.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Taps the date field, picks the month and year in the dialog, and confirms. */
    private void pickDate(Calendar date) {
        activity.findViewById(R.id.desired_date_text).performClick();
        // Runs the queued fragment transaction, so the dialog exists before it is looked up by
        // tag.
        shadowOf(getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("fragment_month_year_picker");
        View dialog = picker.getView();
        assertEquals("Please enter the desired date", ((TextView) dialog.findViewById(R.id.pickerTitle)).getText().toString());
        ((NumberPicker) dialog.findViewById(R.id.pickerMonth)).setValue(date.get(Calendar.MONTH) + 1);
        ((NumberPicker) dialog.findViewById(R.id.pickerYear)).setValue(date.get(Calendar.YEAR));
        // Confirming sends the month back 0-based, so the + 1 above makes the activity receive the
        // same month as date.
        dialog.findViewById(R.id.buttonConfirm).performClick();
        // Lets the dismissal and the activity's callback finish before any result is read.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void futureDateIsWholeMonthsOfUtilizationFromNow() {
        type(R.id.engine_limiter_text, "10000");
        type(R.id.utilization_text, "500");
        type(R.id.desired_cycles_text, "3750");
        // 10000 minus 3750 leaves 6250 cycles; at 500 a month that is 12.5 months, and the
        // expected date is twelve months on, so the fraction is dropped.
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.MONTH, 12);
        assertEquals(new DateFormatSymbols().getMonths()[expected.get(Calendar.MONTH)] + ", " + expected.get(Calendar.YEAR),
                view(R.id.date_result).getText().toString());
        assertEquals(color(R.color.pw_blue_light), view(R.id.date_result).getCurrentTextColor());

        // A desired value above the limit shows the warning in red and gives both fields the error
        // background.
        type(R.id.desired_cycles_text, "10001");
        assertEquals(activity.getString(R.string.warning_desired_CR_above_current_CR), view(R.id.date_result).getText().toString());
        assertEquals(color(R.color.base_red), view(R.id.date_result).getCurrentTextColor());
        assertEquals(R.drawable.spinners_error, background(R.id.engine_limiter_text));
        assertEquals(R.drawable.spinners_error, background(R.id.desired_cycles_text));

        // A utilization of zero or empty clears the result and gives the limit field its normal
        // background again, with no division by zero.
        type(R.id.utilization_text, "0");
        assertEquals("", view(R.id.date_result).getText().toString());
        assertEquals(R.drawable.spinners, background(R.id.engine_limiter_text));
        type(R.id.utilization_text, "");
        assertEquals("", view(R.id.date_result).getText().toString());
    }

    @Test
    public void estimatedCyclesRemainingAtThePickedMonth() {
        type(R.id.engine_limiter_text, "10000");
        type(R.id.utilization_text, "500");
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout2).getVisibility());
        assertEquals("10000", view(R.id.engine_limiter_text2).getText().toString());
        assertEquals("500", view(R.id.utilization_text2).getText().toString());

        Calendar date = Calendar.getInstance();
        date.add(Calendar.MONTH, 2);
        pickDate(date);
        // The date field shows the month 1-based as MM/yyyy; below, 10000 less three months at 500
        // leaves 8500.
        assertEquals(String.format("%02d/%d", date.get(Calendar.MONTH) + 1, date.get(Calendar.YEAR)),
                view(R.id.desired_date_text).getText().toString());
        // Two months ahead counts three months, the current one included.
        assertEquals(CurrencyUtils.format(8500, false), view(R.id.CR_result).getText().toString());
        assertEquals(color(R.color.pw_blue_light), view(R.id.CR_result).getCurrentTextColor());

        // 5000 a month over three months is 15000, more than the 10000 limit, so the result turns
        // to the out-of-range warning and the date field is marked.
        type(R.id.utilization_text2, "5000");
        assertEquals(activity.getString(R.string.warning_value_out_of_range), view(R.id.CR_result).getText().toString());
        assertEquals(color(R.color.base_red), view(R.id.CR_result).getCurrentTextColor());
        assertEquals(R.drawable.spinners_error, background(R.id.desired_date_text));

        // Picking the current month clears the result instead of showing a value.
        pickDate(Calendar.getInstance());
        assertEquals("", view(R.id.CR_result).getText().toString());

        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(0).select();
        // Going back to the first tab copies the utilization typed on the second tab back as well.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout).getVisibility());
        assertEquals("5000", view(R.id.utilization_text).getText().toString());
    }
}
