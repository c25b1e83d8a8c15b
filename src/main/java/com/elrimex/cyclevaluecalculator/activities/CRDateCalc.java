/*
 * A two-tab calculator. The first tab turns an engine limiter, a monthly utilization and a desired
 * cycle count into the month and year when that count is reached. The second tab turns the
 * limiter, the utilization and a picked month into an estimated value for that month. Text
 * watchers and the month-year picker callback revalidate through checkValidFieldEntries, which
 * reads tabPosition, and then call updateFutureDate or updateEstCR. Switching tabs copies the
 * limiter and utilization between the two field sets, and the error-background helpers act on
 * whichever tab is current.
 */
package com.elrimex.cyclevaluecalculator.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.elrimex.cyclevaluecalculator.R;
import com.elrimex.cyclevaluecalculator.fragments.MonthYearPickerFragment;
import com.elrimex.cyclevaluecalculator.listeners.MonthYearPickerListener;
import com.elrimex.cyclevaluecalculator.utils.CurrencyUtils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CRDateCalc extends NavMenu implements MonthYearPickerListener {

    private EditText engineLimiter, utilization, desiredCycles, engineLimiter2, utilization2, desiredDate;
    private Calendar currDate, desiredDateCal;
    Calendar futureCal, currentCal;
    private TextView dateResult, CRResult;
    /**
     * tabPosition selects which field set validation, calculation and error highlighting use: 1 is
     * the estimate tab, and any other value is the future-date tab.
     */
    private int engineLimiterInt, utilizationInt, desiredCyclesInt, monthsUntil, tabPosition = 0;
    private NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cr_date_calc);
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        // Item index 1 of the drawer menu gets its active icon, marking this screen in the shared
        // navigation.
        navigationView.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.cr_active));

        // Touches on the background hide the soft keyboard; returning true consumes the touch.
        findViewById(R.id.activity_other).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null)
                    im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                return true;
            }
        });

        //this allows the user to click on the logo to navigate to the home page
        ImageView imageView = (ImageView) findViewById(R.id.link_power_werks);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.txt_elrimex_url)));
                startActivity(Intent.createChooser(i, "Open Example Corp"));
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                // tabPosition is set before the copies below because setText fires the target
                // field's watcher, and that watcher validates against tabPosition.
                tabPosition = tab.getPosition();
                if (tabPosition == 1) {
                    ((LinearLayout) findViewById(R.id.linearLayout)).setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.linearLayout2)).setVisibility(View.VISIBLE);
                    // Carrying the values over keeps both tabs on the same limiter and
                    // utilization, and the watcher fired here recomputes the estimate at once.
                    engineLimiter2.setText(engineLimiter.getText().toString());
                    utilization2.setText(utilization.getText().toString());
                } else {
                    ((LinearLayout) findViewById(R.id.linearLayout)).setVisibility(View.VISIBLE);
                    ((LinearLayout) findViewById(R.id.linearLayout2)).setVisibility(View.GONE);
                    engineLimiter.setText(engineLimiter2.getText().toString());
                    utilization.setText(utilization2.getText().toString());
                }
            }

            public void onTabUnselected(TabLayout.Tab tab) {
            }

            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        desiredDate = (EditText) findViewById(R.id.desired_date_text);
        // Starts at the current time. A pick replaces only the month, year and day, so the time of
        // day stays from this moment.
        desiredDateCal = Calendar.getInstance();
        CRResult = (TextView) findViewById(R.id.CR_result);
        engineLimiter2 = (EditText) findViewById(R.id.engine_limiter_text2);
        utilization2 = (EditText) findViewById(R.id.utilization_text2);

        TextWatcher tw2 = new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (checkValidFieldEntries()) {
                    updateEstCR();
                } else {
                    CRResult.setText("");
                }
            }
        };

        // The desired date is chosen in a dialog rather than typed; this activity's
        // onFinishPickerDialog applies the chosen month and year.
        desiredDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                MonthYearPickerFragment monthYearPickerFragment = MonthYearPickerFragment.newInstance("Please enter the desired date");
                monthYearPickerFragment.show(fm, "fragment_month_year_picker");
            }
        });

        // desiredDate gets no watcher; its changes are handled in onFinishPickerDialog.
        engineLimiter2.addTextChangedListener(tw2);
        utilization2.addTextChangedListener(tw2);

        //set up the fields of the future date tab
        if (tabPosition != 1) {
            dateResult = (TextView) findViewById(R.id.date_result);
            engineLimiter = (EditText) findViewById(R.id.engine_limiter_text);
            utilization = (EditText) findViewById(R.id.utilization_text);
            desiredCycles = (EditText) findViewById(R.id.desired_cycles_text);

            TextWatcher tw1 = new TextWatcher() {

                public void afterTextChanged(Editable s) {}
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (checkValidFieldEntries()) {
                        updateFutureDate();
                    } else {
                        dateResult.setText("");
                    }
                }
            };

            engineLimiter.addTextChangedListener(tw1);
            utilization.addTextChangedListener(tw1);
            desiredCycles.addTextChangedListener(tw1);
        }
    }

    @Override
    protected boolean useTabNavigation() {
        return true;
    }

    protected void updateFutureDate(){
        // When the limiter is below the desired count, the month count would be negative, so a
        // warning and error backgrounds are shown instead.
        if (Integer.valueOf(engineLimiter.getText().toString()) >= Integer.valueOf(desiredCycles.getText().toString())) {
            engineLimiterInt = Integer.valueOf(engineLimiter.getText().toString());
            utilizationInt = Integer.valueOf(utilization.getText().toString());
            desiredCyclesInt = Integer.valueOf(desiredCycles.getText().toString());
            // Integer division drops partial months: a limiter of 5000, a desired count of 2100
            // and a utilization of 250 give 2900 / 250 = 11. Validation has already required
            // utilization above 0.
            monthsUntil = (engineLimiterInt - desiredCyclesInt) / utilizationInt;
            currentCal = Calendar.getInstance();
            futureCal = Calendar.getInstance();
            // addMonthsToDate changes currentCal in place and returns it. Calendar.add rolls into
            // the next year, so March plus 11 months gives February.
            futureCal = addMonthsToDate(currentCal, monthsUntil);
            dateResult.setTextColor(getResources().getColor(R.color.pw_blue_light));
            // The month name comes from the default locale's DateFormatSymbols, indexed by the
            // zero-based Calendar.MONTH, and is followed by the year.
            dateResult.setText(new DateFormatSymbols().getMonths()[futureCal.get(Calendar.MONTH)] + ", " + Integer.toString(futureCal.get(Calendar.YEAR)));
            editTextErrorOff();
        } else {
            dateResult.setTextColor(getResources().getColor(R.color.base_red));
            dateResult.setText(getString(R.string.warning_desired_CR_above_current_CR));
            editTextErrorOn();
        }
    }

    protected void updateDesiredDateText() {
        // Two-digit month and four-digit year, so February shows as 02, a slash and the year.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy");
        String dateString = sdf.format(desiredDateCal.getTime());
        desiredDate.setText(dateString);
    }

    protected void updateEstCR() {
        engineLimiterInt = Integer.valueOf(engineLimiter2.getText().toString());
        utilizationInt = Integer.valueOf(utilization2.getText().toString());
        monthsUntil = getMonthsUntil(desiredDateCal);
        // Example: a limiter of 5000, a utilization of 250 and a 4-month span give 5000 − 250 × 4
        // = 4000. Zero or less shows the out-of-range warning.
        int estCREntry = engineLimiterInt - utilizationInt * monthsUntil;
        if (estCREntry > 0) {
            CRResult.setTextColor(getResources().getColor(R.color.pw_blue_light));
            CRResult.setText(CurrencyUtils.format(estCREntry, false));
            editTextErrorOff();
        } else {
            CRResult.setTextColor(getResources().getColor(R.color.base_red));
            CRResult.setText(getString(R.string.warning_value_out_of_range));
            editTextErrorOn();
        }
    }

    protected Calendar addMonthsToDate(Calendar currCal, int numMonths) {
        currCal.add(Calendar.MONTH, numMonths);
        return currCal;
    }

    /**
     * Counts calendar months from now to desiredDateCal, ignoring days, plus 1. With now in
     * November (index 10) and desiredDateCal in February of the next year, 12 + (1 − 10) + 1 = 4;
     * next month gives 2.
     */
    protected int getMonthsUntil(Calendar cal) {
        currDate = Calendar.getInstance();
        return (desiredDateCal.get(Calendar.YEAR) - currDate.get(Calendar.YEAR)) * 12  +
                (desiredDateCal.get(Calendar.MONTH) - currDate.get(Calendar.MONTH)) + 1;
    }

    protected boolean checkValidFieldEntries() {
        boolean valid = false;
        if (tabPosition == 1) {
            currDate = Calendar.getInstance();
            // The pick must be after now. Picking sets day 1 and keeps an earlier time of day, so
            // the current month fails this check and next month is the earliest accepted.
            if (!engineLimiter2.getText().toString().isEmpty() && !utilization2.getText().toString().isEmpty() && !desiredDate.getText().toString().isEmpty() && desiredDateCal.compareTo(currDate) > 0 && Integer.valueOf(utilization2.getText().toString()) > 0) {
                valid = true;
            }
        } else {
            // Requiring utilization above 0 keeps the division in updateFutureDate from dividing
            // by zero.
            if (!engineLimiter.getText().toString().isEmpty() && !utilization.getText().toString().isEmpty() && !desiredCycles.getText().toString().isEmpty() && Integer.valueOf(utilization.getText().toString()) > 0) {
                valid = true;
            }
        }

        // Invalid input also clears earlier error highlighting; callers blank their result text
        // themselves.
        if (!valid) {
            editTextErrorOff();
        }

        return valid;
    }

    /**
     * On the future-date tab only the limiter and desired-cycle fields change; editTextErrorOn
     * touches the same fields, so the two helpers stay paired.
     */
    protected void editTextErrorOff() {
        if (tabPosition == 1) {
            engineLimiter2.setBackgroundResource(R.drawable.spinners);
            utilization2.setBackgroundResource(R.drawable.spinners);
            desiredDate.setBackgroundResource(R.drawable.spinners);
        } else {
            engineLimiter.setBackgroundResource(R.drawable.spinners);
            desiredCycles.setBackgroundResource(R.drawable.spinners);
        }
    }

    protected void editTextErrorOn() {
        if (tabPosition == 1) {
            engineLimiter2.setBackgroundResource(R.drawable.spinners_error);
            utilization2.setBackgroundResource(R.drawable.spinners_error);
            desiredDate.setBackgroundResource(R.drawable.spinners_error);
        } else {
            engineLimiter.setBackgroundResource(R.drawable.spinners_error);
            desiredCycles.setBackgroundResource(R.drawable.spinners_error);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // action_other is this screen, so it is consumed here; passing it to NavMenu would start a
        // second instance of this activity.
        if (id == R.id.action_other) {
            //If user is on CRDateCalc, do nothing because user is already here
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFinishPickerDialog(int month, int year) {
        desiredDateCal.set(Calendar.MONTH, month);
        desiredDateCal.set(Calendar.YEAR, year);
        // Day 1 pins the pick to the start of the month, which the after-now check in
        // checkValidFieldEntries relies on.
        desiredDateCal.set(Calendar.DAY_OF_MONTH, 1);
        updateDesiredDateText();
        if (checkValidFieldEntries()) {
            updateEstCR();
        } else {
            CRResult.setText("");
        }
    }
}
