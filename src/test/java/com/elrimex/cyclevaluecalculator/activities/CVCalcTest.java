/*
 * Drives the launcher calculator through its three linked spinners (engine type, model and part
 * number), which are filled from database cursors. It checks the part's details, the cycle value
 * and its percentage, the mail intents and the clear buttons. Each spinner is touched before a
 * pick so its list loads as on a device, and the main looper is idled after each action so the
 * listeners have run. A last test starts the calculator with a SEND_TO_CVC intent and checks that
 * its extras preselect a part.
 */
package com.elrimex.cyclevaluecalculator.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.elrimex.cyclevaluecalculator.AppStartTest;
import com.elrimex.cyclevaluecalculator.R;
import com.elrimex.cyclevaluecalculator.utils.CurrencyUtils;
import com.elrimex.cyclevaluecalculator.utils.EmailUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the device-like spinner shadow in place for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CVCalcTest.DeviceAbsSpinner.class)
public class CVCalcTest {

    /**
     * Robolectric's own AbsSpinner shadow calls the OnItemSelectedListener at once on
     * setSelection, and the next layout calls it again; a device calls it once, at layout. This
     * shadow leaves AbsSpinner's real code in place.
     */
    @Implements(AbsSpinner.class)
    public static class DeviceAbsSpinner extends ShadowAdapterView<SpinnerAdapter> {
    }

    /**
     * The launcher activity, started fresh before each test.
     */
    private Activity activity;

    @Before
    public void launch() throws Exception {
        activity = AppStartTest.launchMain().get();
    }

    private Spinner spinner(int id) {
        return (Spinner) activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Touches a spinner as a finger does, and returns what its list then offers. */
    private List<String> touch(int id) {
        // One ACTION_DOWN at (1, 1), with the down time equal to the event time, is what a finger
        // press looks like to the spinner.
        long now = SystemClock.uptimeMillis();
        spinner(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < spinner(id).getCount(); i++) {
            // Column 1 of each cursor row holds the displayed name; the DAO test reads the same
            // column.
            rows.add(((Cursor) spinner(id).getItemAtPosition(i)).getString(1));
        }
        return rows;
    }

    private void pick(int id, String row) {
        List<String> rows = touch(id);
        // indexOf gives -1 for a name the list does not offer, and that -1 then goes to
        // setSelection.
        spinner(id).setSelection(rows.indexOf(row));
        // The idle runs the layout pass, which makes the single onItemSelected call.
        shadowOf(getMainLooper()).idle();
    }

    private void type(String cyclesRemaining) {
        ((TextView) activity.findViewById(R.id.txt_cycles_remaining)).setText(cyclesRemaining);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void typeFirstFillsModelsThenPartsThenDetails() {
        // The model box stays disabled until a type is picked.
        assertFalse(activity.findViewById(R.id.outerBoxEngineModel).isEnabled());
        assertEquals(List.of("Turbofan", "Turboprop"), touch(R.id.spinner_engine_type));
        pick(R.id.spinner_engine_type, "Turboprop");
        assertTrue(activity.findViewById(R.id.outerBoxEngineModel).isEnabled());
        assertEquals(List.of("TP-10", "TP-20"), touch(R.id.spinner_engine_model));
        pick(R.id.spinner_engine_model, "TP-20");
        assertTrue(activity.findViewById(R.id.outerBoxPartNumber).isEnabled());
        assertEquals(List.of("PN-2001", "PN-2002"), touch(R.id.spinner_part_number));
        pick(R.id.spinner_part_number, "PN-2002");

        // The limit is shown with a grouping separator, while prices go through CurrencyUtils.
        assertEquals("12,000", text(R.id.txt_limit));
        assertEquals(CurrencyUtils.format(12000), text(R.id.txt_list_price));
        assertEquals("06/2025", text(R.id.txt_catalog_date));
        assertEquals(CurrencyUtils.format(2500), text(R.id.txt_repair_estimate));
    }

    @Test
    public void partFirstNarrowsTypesThenModelsToThoseCarryingIt() {
        // With nothing picked, all four parts are offered.
        assertEquals(List.of("PN-1001", "PN-1002", "PN-2001", "PN-2002"), touch(R.id.spinner_part_number));
        pick(R.id.spinner_part_number, "PN-1002");
        // Picking a part first narrows both the type list and the model list to those that carry
        // the part.
        assertEquals(List.of("Turbofan"), touch(R.id.spinner_engine_type));
        assertEquals(List.of("TF-100"), touch(R.id.spinner_engine_model));
    }

    @Test
    public void cyclesRemainingGiveTheShareOfListPrice() {
        pick(R.id.spinner_part_number, "PN-1002");
        // 5000 cycles remaining give a value of 15000 at the starting 100%.
        type("5000");
        assertEquals(CurrencyUtils.format(15000), text(R.id.txt_cycle_value));
        click(R.id.cV_minus);
        assertEquals("95%", text(R.id.cV_percent));
        // Emptying the field sets the value to a single space and resets the percentage to 100.
        type("");
        assertEquals(" ", text(R.id.txt_cycle_value));
        assertEquals("100%", text(R.id.cV_percent));

        // A count above the part's limit replaces the value with a message and sets an error on
        // the field.
        type("15001");
        assertEquals("Exceeds Life Limit", text(R.id.txt_cycle_value));
        assertEquals("Invalid CR!", ((TextView) activity.findViewById(R.id.txt_cycles_remaining)).getError().toString());
    }

    @Test
    public void percentStepsByFiveWithinBoundsOnlyForValidCycles() {
        pick(R.id.spinner_part_number, "PN-1001");
        // With no valid cycles, minus does nothing and the percentage stays at 100.
        click(R.id.cV_minus);
        assertEquals("100%", text(R.id.cV_percent));

        type("5000");
        // Plus is capped at 100%.
        click(R.id.cV_plus);
        assertEquals("100%", text(R.id.cV_percent));
        // 21 steps of 5 down from 100: twenty of them reach 0 and the last one is held at the
        // floor.
        for (int i = 0; i < 21; i++) {
            click(R.id.cV_minus);
        }
        assertEquals("0%", text(R.id.cV_percent));
        assertEquals(CurrencyUtils.format(0), text(R.id.txt_cycle_value));
        click(R.id.cV_plus);
        assertEquals("5%", text(R.id.cV_percent));
        // 5% giving 1000 means the full value at 100% is 20000 for these cycles.
        assertEquals(CurrencyUtils.format(1000), text(R.id.txt_cycle_value));
    }

    @Test
    public void offerAndRepairMailThePartOrComplain() {
        pick(R.id.spinner_part_number, "PN-1001");
        // With no cycles entered, the offer button shows a toast and a field error and sends
        // nothing.
        click(R.id.btn_offer_sale);
        assertEquals("Oops! Invalid Cycles Remaining!", ShadowToast.getTextOfLatestToast());
        assertEquals("Invalid CR!", ((TextView) activity.findViewById(R.id.txt_cycles_remaining)).getError().toString());
        // 20001 is out of range, so the repair button starts no activity either.
        type("20001");
        click(R.id.btn_repair_qoute);
        assertNull(shadowOf(activity).getNextStartedActivity());

        type("5000");
        // The expected body is built with EmailUtils, so the test compares the values passed and
        // not the text layout.
        String body = EmailUtils.generateEmailBody("PN-1001", "Fan disk", CurrencyUtils.format(20000), 100, "5000.0",
                CurrencyUtils.format(80000), CurrencyUtils.format(15000), "01/2026");
        click(R.id.btn_offer_sale);
        assertMail("Part For Sale", body);
        click(R.id.btn_repair_qoute);
        assertMail("Request for Repair Quote", body);
    }

    /**
     * Each mail is a chooser that wraps an ACTION_SEND intent carrying the subject and the body.
     */
    private void assertMail(String subject, String body) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(subject, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(body, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void clearButtonsResetTheCascade() {
        pick(R.id.spinner_engine_type, "Turbofan");
        pick(R.id.spinner_engine_model, "TF-100");
        pick(R.id.spinner_part_number, "PN-1002");
        // Clearing the model disables the part box and blanks the details.
        click(R.id.buttonClearEngineModel);
        assertFalse(activity.findViewById(R.id.outerBoxPartNumber).isEnabled());
        assertEquals("", text(R.id.txt_limit));

        // Clearing the type disables the model box, hides its own clear button and brings back the
        // full part list.
        click(R.id.buttonClearEngineType);
        assertFalse(activity.findViewById(R.id.outerBoxEngineModel).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.buttonClearEngineType).getVisibility());
        assertEquals(List.of("PN-1001", "PN-1002", "PN-2001", "PN-2002"), touch(R.id.spinner_part_number));

        // A part picked first, then a type: clearing the part reopens the type as well.
        pick(R.id.spinner_part_number, "PN-2001");
        // Loads the type list, now narrowed to the types that carry the picked part.
        touch(R.id.spinner_engine_type);
        click(R.id.buttonClearPartNumber);
        assertEquals(View.GONE, activity.findViewById(R.id.buttonClearEngineType).getVisibility());
        assertFalse(activity.findViewById(R.id.outerBoxEngineModel).isEnabled());
        assertEquals(List.of("Turbofan", "Turboprop"), touch(R.id.spinner_engine_type));
    }

    @Test
    public void sendToCvcFromAnotherAppPreselectsThePart() throws Exception {
        // The intent is resolved by action SEND_TO_CVC with the default category, and its extras
        // name the type, model and part to preselect.
        activity = AppStartTest.launch(new Intent("SEND_TO_CVC").addCategory(Intent.CATEGORY_DEFAULT)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("engineTypeName", "Turboprop").putExtra("engineVariantName", "TP-20").putExtra("partName", "PN-2002")).get();
        // Lets the queued selections run before the spinners are read.
        shadowOf(getMainLooper()).idle();

        assertEquals("Turboprop", ((Cursor) spinner(R.id.spinner_engine_type).getSelectedItem()).getString(1));
        assertEquals("TP-20", ((Cursor) spinner(R.id.spinner_engine_model).getSelectedItem()).getString(1));
        assertEquals("PN-2002", ((Cursor) spinner(R.id.spinner_part_number).getSelectedItem()).getString(1));
        assertEquals("12,000", text(R.id.txt_limit));
        assertEquals("06/2025", text(R.id.txt_catalog_date));
    }
}
