/*
 * Runs the cycle value screen: three chained dropdowns (engine type, engine model, part number)
 * are filled from CycleValueDAO queries, and picking a part loads its life limit, list price,
 * repair estimate, description and catalog date. Entering cycles remaining prices the part as its
 * remaining share of the life limit times the list price, and the plus and minus buttons scale
 * that value in 5% steps. Each dropdown has a DISABLED, EMPTY or FILLED state held in fields.
 * setSpinnerState changes that state, and the touch, selection and clear handlers read all three
 * states together to decide which query to run and which neighbour to reset. A SEND_TO_CVC intent
 * preselects all three dropdowns by name, and two email buttons send the computed figures through
 * a chooser.
 */
package com.elrimex.cyclevaluecalculator.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.navigation.NavigationView;
import com.elrimex.cyclevaluecalculator.R;
import com.elrimex.cyclevaluecalculator.dao.CycleValueDAO;
import com.elrimex.cyclevaluecalculator.utils.CurrencyUtils;
import com.elrimex.cyclevaluecalculator.utils.EmailUtils;
import com.elrimex.cyclevaluecalculator.utils.ScreenUtils;

public class CVCalc extends NavMenu {

    /**
     * States a dropdown can be in: DISABLED greys out its box and hides its clear button, EMPTY
     * enables it with no adapter so its next touch runs a query, and FILLED shows its clear button
     * after a selection.
     */
    private final int DISABLED = 0;
    private final int EMPTY = 1;
    private final int FILLED = 2;

    /**
     * Part figures copied from the selected part number row; the two prices hold the stored column
     * value divided by 100.
     */
    private double currentListPrice;
    private String description;
    private int cycleLifeLimit;
    private String partNumber;
    private String catalogDate;
    private double repairCost;
    /**
     * cyclesRemaining is the typed value, clamped to cycleLifeLimit when it is larger; cycleValue
     * is the amount currently shown after percentage scaling.
     */
    private double cycleValue, cyclesRemaining;
    private double cvPercent = 100;
    private int cycleValueInt;
    private int cvPercentInt = 100;
    /**
     * Cycle value at 100%, set whenever cycles remaining is re-entered. The plus and minus buttons
     * always scale from this base, so stepping 100 to 95 to 90 gives 90% of the base rather than
     * 95% of 95%.
     */
    private double originalCycleValue;
    private ImageView engineModelClearButton;
    private Spinner engineModelSpinner;
    private ImageView engineTypeClearButton;
    private Spinner engineTypeSpinner;
    private TextView txtCatalogDate;
    private TextView txtCycleValue;
    private EditText txtCyclesRemaining;
    private TextView txtListPrice;
    private TextView txtLimit;
    private Button cvMinus;
    private Button cvPlus;
    private Button btnOfferSale;
    private Button btnRepairQoute;
    private TextView cvPercentText;
    private ImageView partNumberClearButton;
    private Spinner partNumberSpinner;
    private ImageView linkElriMex;
    private TextView txtRepairEstimate;
    private CycleValueDAO cycleValueDAO;

    /**
     * Set when the activity was started with the SEND_TO_CVC action. With the three setup flags,
     * it makes the first type and model selection callbacks only mark those dropdowns FILLED
     * instead of resetting their neighbours.
     */
    private boolean launchedFromAeropedia = false;
    private String aeropediaEngineTypeString;
    private String aeropediaEngineVariantString;
    private String aeropediaPartString;
    private boolean aeropediaEngineTypeSetupComplete = false;
    private boolean aeropediaEngineModelSetupComplete = false;
    private boolean aeropediaPartNumberSetupComplete = false;
    /**
     * Raised when a type or model becomes FILLED, so the next touch on the model or part dropdown
     * re-runs its query even though that dropdown is not EMPTY; each touch handler clears its flag
     * once its query has run.
     */
    private boolean requeryEngineModels = false;
    private boolean requeryPartNumbers = false;

    /**
     * Current state of each dropdown, written through setSpinnerState and read by every touch,
     * selection and clear handler.
     */
    private int spinnerStateEngineType;
    private int spinnerStateEngineModel;
    private int spinnerStatePartNumber;

    /**
     * Row of the selected part number, read by the part selection handler.
     */
    private Cursor tempCursor;

    private NavigationView navigationView;

    /**
     * Shakes the cycles remaining field and sets its error text; the email buttons call it when
     * invalidCR reports a bad entry.
     */
    private void showError() {
        Animation shake = AnimationUtils.loadAnimation(CVCalc.this, R.anim.shake);
        txtCyclesRemaining.startAnimation(shake);
        txtCyclesRemaining.setError("Invalid CR!");
    }

    /**
     * True when the field is empty or its integer value exceeds cycleLifeLimit; with a limit of
     * 20000, an entry of 20001 is invalid and 20000 is accepted.
     */
    private boolean invalidCR() {
        return (txtCyclesRemaining.getText().length()
                > 0 && Integer.parseInt(txtCyclesRemaining.getText().toString()) >
                cycleLifeLimit) || txtCyclesRemaining.getText().length() == 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cv_calc);
        cycleValueDAO = new CycleValueDAO(this);

        //Checks whether the phone has just updated this app, so we may copy the updated database.
        checkForNewVersion();

        // Reset for every creation; only the SEND_TO_CVC branch at the end of this method sets it
        // back to true.
        launchedFromAeropedia = false;

        // navigation view
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        navigationView.getMenu().getItem(0).setIcon(this.getResources().getDrawable(R.drawable.cv_active));

        txtRepairEstimate = (TextView) findViewById(R.id.txt_repair_estimate);
        linkElriMex = (ImageView) findViewById(R.id.link_power_werks);

        // Opens the address held in the txt_elrimex_url string resource through an app chooser.
        linkElriMex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        getResources().getString(R.string.txt_elrimex_url)));
                startActivity(Intent.createChooser(intent, "Open Acme Aero"));
            }
        });

        // Fix detail box formatting for small Screen Sizes, and hide the divider.
        if (ScreenUtils.getScreenResolution(this, "h") < 1400 && ScreenUtils.getScreenResolution(this, "d") < 300) {
            // When both screen readings fall below their thresholds, the compact layout is used:
            // every detail row wraps its content, its padding is reduced, and the divider is
            // hidden.
            LinearLayout firstRow = findViewById(R.id.firstRow);
            LinearLayout secondRow = findViewById(R.id.secondRow);
            LinearLayout thirdRow = findViewById(R.id.thirdRow);
            LinearLayout fourthRow = findViewById(R.id.fourthRow);
            firstRow.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) firstRow.getLayoutParams());
            // Padding is converted from dp to pixels by multiplying by scale and adding 0.5 before
            // truncating. At a scale of 2.0, the top padding is (int) 4.5 = 4 px and the side
            // padding is (int) 30.5 = 30 px.
            float scale = getResources().getDisplayMetrics().density;
            /* Row top padding: 2dp converted to pixels */
            int paddingPixels = (int) (2 * scale + 0.5f);
            /* Row side padding: 15dp converted to pixels */
            int sidePaddingPixels = (int) (15 * scale + 0.5f);
            firstRow.setPadding(sidePaddingPixels, paddingPixels, sidePaddingPixels, 0);
            secondRow.setPadding(sidePaddingPixels, paddingPixels, sidePaddingPixels, 0);
            thirdRow.setPadding(sidePaddingPixels, paddingPixels, sidePaddingPixels, 0);
            fourthRow.setPadding(sidePaddingPixels, paddingPixels, sidePaddingPixels, 0);
            secondRow.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            thirdRow.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            fourthRow.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            View viewDivider = findViewById(R.id.view_divider);
            viewDivider.setVisibility(View.GONE);
        }
        // Hide divider on high-density screens below 2370px in height.
        if (ScreenUtils.getScreenResolution(this, "h") < 2370 && ScreenUtils.getScreenResolution(this, "d") > 420) {
            // This check is evaluated independently of the compact-layout check above; either
            // check on its own hides the divider.
            View viewDivider = findViewById(R.id.view_divider);
            viewDivider.setVisibility(View.GONE);
        }

        engineTypeSpinner = (Spinner) findViewById(R.id.spinner_engine_type);
        engineModelSpinner = (Spinner) findViewById(R.id.spinner_engine_model);
        partNumberSpinner = (Spinner) findViewById(R.id.spinner_part_number);
        engineTypeClearButton = (ImageView) findViewById(R.id.buttonClearEngineType);
        engineModelClearButton = (ImageView) findViewById(R.id.buttonClearEngineModel);
        partNumberClearButton = (ImageView) findViewById(R.id.buttonClearPartNumber);

        // The type list is queried lazily, on a touch while the type dropdown is EMPTY. Returning
        // false lets the spinner still handle the touch itself.
        engineTypeSpinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (spinnerStateEngineType == EMPTY) {
                    Cursor engineTypeList = null;
                    // With the model DISABLED and no part chosen, all engine types are listed.
                    // With a part FILLED, the list is narrowed by that part's number, read from
                    // column 1 of its row.
                    if (spinnerStateEngineModel == DISABLED && spinnerStatePartNumber == EMPTY)
                        engineTypeList = cycleValueDAO.getEngineTypes("");
                    else if (spinnerStateEngineModel == DISABLED && spinnerStatePartNumber == FILLED) {
                        Cursor partNumberCursor = (Cursor) partNumberSpinner.getSelectedItem();
                        engineTypeList = cycleValueDAO.getEngineTypes(partNumberCursor.getString(1));
                    }

                    SimpleCursorAdapter typeAdapter = new SimpleCursorAdapter(CVCalc.this, android.R.layout.simple_spinner_dropdown_item, engineTypeList, new String[]{"Type"}, new int[]{android.R.id.text1}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
                    engineTypeSpinner.setAdapter(typeAdapter);
                    // performClick opens the dropdown with the list just attached, so a single
                    // touch both loads the list and shows it.
                    engineTypeSpinner.performClick();
                }
                return false;
            }
        });

        engineModelSpinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // With both neighbours filled, the model list is rebuilt on every touch.
                if (spinnerStateEngineModel == EMPTY || requeryEngineModels || (spinnerStateEngineType == FILLED && spinnerStatePartNumber == FILLED)) {
                    Cursor typeCursor = (Cursor) engineTypeSpinner.getSelectedItem();
                    Cursor partNumberCursor = (Cursor) partNumberSpinner.getSelectedItem();
                    Cursor engineModelList = null;
                    // Models depend on the chosen type: with the part DISABLED they are filtered
                    // by type alone, and with a part FILLED they are filtered by both type and
                    // part number.
                    if (spinnerStateEngineType == FILLED && spinnerStatePartNumber == DISABLED)
                        engineModelList = cycleValueDAO.getEngineModels(typeCursor.getString(1), "");
                    else if (spinnerStateEngineType == FILLED && spinnerStatePartNumber == FILLED)
                        engineModelList = cycleValueDAO.getEngineModels(typeCursor.getString(1), partNumberCursor.getString(1));
                    // Cleared before the adapter swap, so later touches keep this list and its
                    // selection until a type selection raises the flag again.
                    requeryEngineModels = false;
                    SimpleCursorAdapter modelAdapter = new SimpleCursorAdapter(CVCalc.this, android.R.layout.simple_spinner_dropdown_item, engineModelList, new String[]{"Model"}, new int[]{android.R.id.text1}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
                    // The replaced adapter's cursor is closed once the spinner lets go of it.
                    SimpleCursorAdapter oldModelAdapter = (SimpleCursorAdapter) engineModelSpinner.getAdapter();
                    engineModelSpinner.setAdapter(modelAdapter);
                    if (oldModelAdapter != null) oldModelAdapter.changeCursor(null);
                    engineModelSpinner.performClick();
                }
                return false;
            }
        });

        partNumberSpinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Rebuilds the part list when the dropdown is EMPTY or when a type or model
                // selection has raised requeryPartNumbers.
                if (spinnerStatePartNumber == EMPTY || requeryPartNumbers) {
                    Cursor typeCursor = (Cursor) engineTypeSpinner.getSelectedItem();
                    Cursor modelCursor = (Cursor) engineModelSpinner.getSelectedItem();
                    Cursor partNumberList = null;
                    // The query uses whichever filters are FILLED: type and model together; type
                    // alone while the model is still EMPTY; or no filter in the start state, with
                    // the type EMPTY and the model DISABLED.
                    if (spinnerStateEngineType == FILLED && spinnerStateEngineModel == FILLED)
                        partNumberList = cycleValueDAO.getPartNumbers(typeCursor.getString(1), modelCursor.getString(1));
                    else if (spinnerStateEngineType == FILLED && spinnerStateEngineModel == EMPTY)
                        partNumberList = cycleValueDAO.getPartNumbers(typeCursor.getString(1), "");
                    else if (spinnerStateEngineType == EMPTY && spinnerStateEngineModel == DISABLED)
                        partNumberList = cycleValueDAO.getPartNumbers("", "");
                    // Cleared so that repeated touches on a FILLED part dropdown keep the current
                    // list and selection.
                    requeryPartNumbers = false;
                    SimpleCursorAdapter partNumberAdapter = new SimpleCursorAdapter(CVCalc.this, android.R.layout.simple_spinner_dropdown_item, partNumberList, new String[]{"Number"}, new int[]{android.R.id.text1}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
                    SimpleCursorAdapter oldPartNumberAdapter = (SimpleCursorAdapter) partNumberSpinner.getAdapter();
                    partNumberSpinner.setAdapter(partNumberAdapter);
                    if (oldPartNumberAdapter != null) oldPartNumberAdapter.changeCursor(null);
                    partNumberSpinner.performClick();
                }
                return false;
            }
        });

        // Picking a type resets whatever depended on the previous type: models and parts chosen
        // under it are cleared, and the model dropdown is opened for a new choice.
        engineTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // This is the first callback after the SEND_TO_CVC preselection. Marking the type
                // FILLED raises both requery flags, so they are cleared again to keep the
                // preselected model and part lists.
                if (launchedFromAeropedia && !aeropediaEngineTypeSetupComplete) {
                    setSpinnerState(engineTypeSpinner.getId(), FILLED);
                    requeryPartNumbers = false;
                    requeryEngineModels = false;
                    aeropediaEngineTypeSetupComplete = true;
                } else if (
                        //Previous State not equal to new state
                        (spinnerStateEngineModel == DISABLED && spinnerStatePartNumber == EMPTY)
                                ||  //Change Part Number
                                (spinnerStateEngineModel == FILLED && spinnerStatePartNumber == EMPTY)
                                || //Change Part Number
                                (spinnerStateEngineModel == FILLED && spinnerStatePartNumber == FILLED)
                ) {
                    // The model becomes EMPTY, so its next touch queries models of the new type.
                    // The part becomes DISABLED, which also clears the part labels. From model
                    // FILLED and part FILLED, a new type leaves the model EMPTY and the part
                    // DISABLED.
                    setSpinnerState(engineModelSpinner.getId(), EMPTY);
                    setSpinnerState(partNumberSpinner.getId(), DISABLED);
                } else if (spinnerStateEngineModel == DISABLED && spinnerStatePartNumber == FILLED) {
                    // When the part was chosen first, the part stays FILLED and only the model is
                    // opened; the model touch handler then filters models by both type and that
                    // part.
                    setSpinnerState(engineModelSpinner.getId(), EMPTY);
                }
                // Runs only on a state change; setSpinnerState then raises both requery flags and
                // shows the type clear button.
                if (spinnerStateEngineType != FILLED)
                    setSpinnerState(engineTypeSpinner.getId(), FILLED);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Do Nothing
            }
        });

        // Picking a model enables the part dropdown when it was DISABLED, so parts can then be
        // queried by type and model.
        engineModelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // This is the first callback after the SEND_TO_CVC preselection; marking the model
                // FILLED raises requeryPartNumbers, so it is cleared again to keep the preselected
                // part list.
                if (launchedFromAeropedia && !aeropediaEngineModelSetupComplete) {
                    setSpinnerState(engineModelSpinner.getId(), FILLED);
                    requeryPartNumbers = false;
                    aeropediaEngineModelSetupComplete = true;
                } else if (
                        //Previous State not equal to new state
                        (spinnerStateEngineType == FILLED && spinnerStatePartNumber == DISABLED)
                ) {
                    setSpinnerState(partNumberSpinner.getId(), EMPTY);
                }
                if (spinnerStateEngineModel != FILLED)
                    setSpinnerState(engineModelSpinner.getId(), FILLED);
            }

            public void onNothingSelected(AdapterView<?> parent) {
                //Nothing Selected
            }
        });


        // Loads the chosen part's figures into the detail labels and resets the percentage and
        // cycles remaining, so the cycle value is recomputed from a fresh entry.
        partNumberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (launchedFromAeropedia && !aeropediaPartNumberSetupComplete) {
                    setSpinnerState(partNumberSpinner.getId(), FILLED);
                    aeropediaPartNumberSetupComplete = true;
                }

                if (spinnerStatePartNumber != FILLED)
                    setSpinnerState(partNumberSpinner.getId(), FILLED);
                //Cursor refers to Spinner currently selected Item
                tempCursor = (Cursor) partNumberSpinner.getSelectedItem();
                // Columns are read by position: 1 is the number, 2 the life limit, 3 the list
                // price, 4 the repair cost, 5 the description and 6 the catalog date. The part
                // queries must return them in that order.
                partNumber = tempCursor.getString(1);
                cycleLifeLimit = Integer.parseInt(tempCursor.getString(2));
                // Both prices are stored scaled by 100, so a column value of 1234550 becomes
                // 12345.5. The labels then show them truncated to 12345 by the int casts.
                currentListPrice = Double.parseDouble(tempCursor.getString(3)) / 100.0;
                repairCost = Double.parseDouble(tempCursor.getString(4)) / 100.0;
                description = tempCursor.getString(5);
                catalogDate = tempCursor.getString(6);

                cvPercent = 100;
                cvPercentInt = (int) cvPercent;
                // Clearing the field runs afterTextChanged with empty text, which blanks the cycle
                // value and sets originalCycleValue to 0.
                txtCyclesRemaining.setText("");
                txtLimit.setText(CurrencyUtils.format(cycleLifeLimit, false));
                txtListPrice.setText(CurrencyUtils.format((int) currentListPrice));
                txtCatalogDate.setText(catalogDate);
                txtRepairEstimate.setText(CurrencyUtils.format((int) repairCost));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //do Nothing
            }
        });

        // Clearing the type returns to a layout where the part can still be chosen on its own. The
        // model goes DISABLED because its touch handler needs a FILLED type to query.
        engineTypeClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (
                        //Previous State not equal to new state
                        (spinnerStateEngineModel == EMPTY && spinnerStatePartNumber == DISABLED)
                                ||  //Change Part Number
                                (spinnerStateEngineModel == FILLED && spinnerStatePartNumber == EMPTY)
                                ||  //Change Part Number - Afer Part NUmber Selected
                                (spinnerStateEngineModel == FILLED && spinnerStatePartNumber == FILLED)

                ) {
                    // From model FILLED and part FILLED, this leaves the type EMPTY, the model
                    // DISABLED and the part EMPTY with its labels cleared.
                    setSpinnerState(engineModelSpinner.getId(), DISABLED);
                    setSpinnerState(partNumberSpinner.getId(), EMPTY);
                } else if (spinnerStateEngineModel == EMPTY && spinnerStatePartNumber == FILLED) {
                    // A part chosen before the type stays selected; only the model is disabled.
                    setSpinnerState(engineModelSpinner.getId(), DISABLED);
                }
                // Making the type EMPTY drops its adapter and closes its cursor, so the next touch
                // lists either all types or those matching the remaining part.
                setSpinnerState(engineTypeSpinner.getId(), EMPTY);
            }
        });
        // Clearing the model disables the part dropdown when a type is FILLED, so a new model must
        // be picked before parts are listed again; the model itself is then reopened EMPTY.
        engineModelClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (
                        //Previous State not equal to new state
                        (spinnerStateEngineType == FILLED && spinnerStatePartNumber == EMPTY)
                                ||  //Change Part Number
                                (spinnerStateEngineType == FILLED && spinnerStatePartNumber == FILLED)

                ) {
                    setSpinnerState(partNumberSpinner.getId(), DISABLED);
                }
                setSpinnerState(engineModelSpinner.getId(), EMPTY);
            }
        });
        partNumberClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The combination of type FILLED and model EMPTY arises when the part was chosen
                // before the type. Clearing the part in that case also resets the type and model
                // to the start layout.
                if (
                        //Previous State not equal to new state
                        (spinnerStateEngineType == FILLED && spinnerStateEngineModel == EMPTY)
                ) {
                    setSpinnerState(engineTypeSpinner.getId(), EMPTY);
                    setSpinnerState(engineModelSpinner.getId(), DISABLED);
                }
                // In every case the part dropdown ends EMPTY, which clears the part labels and
                // cycles remaining.
                setSpinnerState(partNumberSpinner.getId(), EMPTY);
            }
        });

        // text views
        txtCycleValue = (TextView) findViewById(R.id.txt_cycle_value);
        txtListPrice = (TextView) findViewById(R.id.txt_list_price);
        txtLimit = (TextView) findViewById(R.id.txt_limit);
        txtCatalogDate = (TextView) findViewById(R.id.txt_catalog_date);
        cvPercentText = (TextView) findViewById(R.id.cV_percent);
        cvPercentText.setText(cvPercentInt + "%");
        cvMinus = (Button) findViewById(R.id.cV_minus);
        cvMinus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Hides the soft keyboard first; getCurrentFocus returns null when no view has
                // focus, hence the check.
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                // Steps down by 5 until 0%, and does nothing while cycles remaining is empty or
                // over the limit. At 100% with originalCycleValue 3000, one press gives 95% and
                // Math.round(3000 × 0.95) = 2850.
                if (cvPercent != 0.0 && !invalidCR()) {
                    cvPercent = cvPercent - 5.0;
                    cvPercentInt = (int) cvPercent;
                    cvPercentText.setText(cvPercentInt + "%");
                    double fraction = cvPercent / 100.0;
                    cycleValue = Math.round(originalCycleValue * fraction);
                    cycleValueInt = (int) cycleValue;
                    txtCycleValue.setText(CurrencyUtils.format(cycleValueInt));
                }
            }

        });

        cvPlus = (Button) findViewById(R.id.cV_plus);
        cvPlus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                // cvPercent only moves in steps of 5 from 100, so the exact comparisons with 0.0
                // and 100.0 land on the bounds. At 100%, cycleValue equals originalCycleValue
                // again.
                if (cvPercent != 100.0 && !invalidCR()) {
                    cvPercent = cvPercent + 5.0;
                    cvPercentInt = (int) cvPercent;
                    cvPercentText.setText(cvPercentInt + "%");
                    double fraction = cvPercent / 100.0;
                    cycleValue = Math.round(originalCycleValue * fraction);
                    cycleValueInt = (int) cycleValue;
                    txtCycleValue.setText(CurrencyUtils.format(cycleValueInt));
                }
            }
        });
        // The email buttons refuse to send while cycles remaining is empty or over the limit.
        // Otherwise they build a plain-text send intent whose body comes from
        // EmailUtils.generateEmailBody with the current figures.
        btnOfferSale = (Button) findViewById(R.id.btn_offer_sale);
        btnOfferSale.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (invalidCR()) {
                    Toast.makeText(CVCalc.this, "Oops! Invalid Cycles Remaining!", Toast.LENGTH_SHORT).show();
                    showError();
                } else {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{"parts@vendor.example"});
                    i.putExtra(Intent.EXTRA_SUBJECT, "Part For Sale");
                    // cyclesRemaining is passed as a double string such as 5000.0, and the prices
                    // as whole units truncated by the int casts.
                    i.putExtra(Intent.EXTRA_TEXT, EmailUtils.generateEmailBody(partNumber
                            , description, CurrencyUtils.format(cycleValueInt), cvPercentInt, String.valueOf(cyclesRemaining)
                            , CurrencyUtils.format((int) currentListPrice), CurrencyUtils.format((int) repairCost), catalogDate));
                    startActivity(Intent.createChooser(i, "Send Email..."));
                }
            }
        });
        // Uses the same check and body as the sale button; only the subject differs.
        btnRepairQoute = (Button) findViewById(R.id.btn_repair_qoute);
        btnRepairQoute.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (invalidCR()) {
                    Toast.makeText(CVCalc.this, "Oops! Invalid Cycles Remaining!", Toast.LENGTH_SHORT).show();
                    showError();
                } else {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{"parts@vendor.example"});
                    i.putExtra(Intent.EXTRA_SUBJECT, "Request for Repair Quote");
                    i.putExtra(Intent.EXTRA_TEXT, EmailUtils.generateEmailBody(partNumber
                            , description, CurrencyUtils.format(cycleValueInt), cvPercentInt, String.valueOf(cyclesRemaining)
                            , CurrencyUtils.format((int) currentListPrice), CurrencyUtils.format((int) repairCost), catalogDate));
                    startActivity(Intent.createChooser(i, "Send Email..."));
                }
            }
        });

        // Touches on the root layout hide the keyboard, and returning true consumes them.
        findViewById(R.id.activity_main).setOnTouchListener(new View.OnTouchListener() {
            // Touch Even for closing keyboard when not editing field
            @Override
            public boolean onTouch(View
                                           v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                return true;
            }
        });
        txtCyclesRemaining = (EditText) findViewById(R.id.txt_cycles_remaining);
        // Recomputes the cycle value whenever cycles remaining changes; only afterTextChanged does
        // any work.
        txtCyclesRemaining.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Does nothing until a part is selected, because the computation needs that part's
                // limit and price.
                if (partNumberSpinner != null && partNumberSpinner.getSelectedItem() != null) {
                    // Empty text resets the value, its base and the percentage, leaving nothing
                    // for plus and minus to scale.
                    if (s.length() == 0) {
                        txtCyclesRemaining.setBackgroundResource(R.drawable.spinners);
                        cycleValue = 0;
                        originalCycleValue = cycleValue;
                        txtCycleValue.setText(" ");
                        cvPercent = 100;
                        cvPercentInt = (int) cvPercent;
                        cvPercentText.setText(cvPercentInt + "%");
                    } else {
                        // Any typed change resets the percentage to 100%, so a new entry always
                        // starts from the full cycle value.
                        cyclesRemaining = Double.parseDouble(s.toString());
                        cvPercent = 100;
                        cvPercentInt = (int) cvPercent;
                        cvPercentText.setText(cvPercentInt + "%");
                        // Over the limit, the field is flagged and the value label shows a message
                        // instead of an amount. cyclesRemaining is clamped to the limit, while
                        // cycleValue and originalCycleValue keep their earlier numbers.
                        if (cyclesRemaining > cycleLifeLimit) {
                            cyclesRemaining = cycleLifeLimit;
                            txtCyclesRemaining.setBackgroundResource(R.drawable.spinners_error);
                            txtCycleValue.setTextSize(24);
                            txtCycleValue.setText("Exceeds Life Limit");
                            txtCyclesRemaining.setError("Invalid CR!");
                        } else {
                            txtCyclesRemaining.setBackgroundResource(R.drawable.spinners);
                            // The cycle value is the remaining share of life times the list price,
                            // rounded: with a limit of 20000, 5000 cycles remaining and a list
                            // price of 12000.0, Math.round(0.25 × 12000) = 3000.
                            cycleValue = Math.round((cyclesRemaining / cycleLifeLimit) * currentListPrice);
                            // Stored as the 100% base that the plus and minus buttons scale.
                            originalCycleValue = cycleValue;
                            txtCycleValue.setTextSize(40);
                            cycleValueInt = (int) cycleValue;
                            txtCycleValue.setText(CurrencyUtils.format(cycleValueInt));
                        }
                    }

                }
            }
        });

        //Filling the spinners for Aeropedia Launch
        Intent intent = getIntent();
        // A SEND_TO_CVC intent carries engine type, variant and part names. Each dropdown gets its
        // full list and is selected by matching column 1 of its rows against the matching name.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("SEND_TO_CVC")) {
            aeropediaEngineTypeString = (String) intent.getSerializableExtra("engineTypeName");
            aeropediaEngineVariantString = (String) intent.getSerializableExtra("engineVariantName");
            aeropediaPartString = (String) intent.getSerializableExtra("partName");
            launchedFromAeropedia = true;
            aeropediaEngineTypeSetupComplete = false;
            aeropediaEngineModelSetupComplete = false;
            aeropediaPartNumberSetupComplete = false;

            // The type list is unfiltered, like the start-state query in the type touch handler.
            Cursor engineTypeList = cycleValueDAO.getEngineTypes("");
            SimpleCursorAdapter typeAdapter = new SimpleCursorAdapter(
                    this,
                    android.R.layout.simple_spinner_dropdown_item,
                    engineTypeList,
                    new String[]{"Type"},
                    new int[]{android.R.id.text1},
                    SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            engineTypeSpinner.setAdapter(typeAdapter);

            // Scans the rows and selects the last one whose column 1 equals the requested name;
            // with no match, the spinner keeps its default selection.
            while (!engineTypeList.isAfterLast()) {
                if (engineTypeList.getString(1).equals(aeropediaEngineTypeString))
                    engineTypeSpinner.setSelection(engineTypeList.getPosition());
                engineTypeList.moveToNext();
            }
            // Models are filtered by the requested type name rather than by the row selected
            // above.
            Cursor engineModelList = cycleValueDAO.getEngineModels(aeropediaEngineTypeString, "");
            SimpleCursorAdapter modelAdapter = new SimpleCursorAdapter(
                    this,
                    android.R.layout.simple_spinner_dropdown_item,
                    engineModelList,
                    new String[]{"Model"},
                    new int[]{android.R.id.text1},
                    SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            engineModelSpinner.setAdapter(modelAdapter);

            // Moves the cursor to its first row before the scan.
            engineModelList.moveToFirst();
            while (!engineModelList.isAfterLast()) {
                if (engineModelList.getString(1).equals(aeropediaEngineVariantString))
                    engineModelSpinner.setSelection(engineModelList.getPosition());
                engineModelList.moveToNext();
            }

            // Parts are filtered by both type and variant names, matching the query the part touch
            // handler runs when type and model are FILLED.
            Cursor partNumberList = cycleValueDAO.getPartNumbers(aeropediaEngineTypeString, aeropediaEngineVariantString);
            SimpleCursorAdapter partNumberAdapter = new SimpleCursorAdapter(
                    this,
                    android.R.layout.simple_spinner_dropdown_item,
                    partNumberList,
                    new String[]{"Number"},
                    new int[]{android.R.id.text1},
                    SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            partNumberSpinner.setAdapter(partNumberAdapter);

            // Selecting the part last leads to the part selection handler, which loads that part's
            // figures into the labels.
            while (!partNumberList.isAfterLast()) {
                if (partNumberList.getString(1).equals(aeropediaPartString))
                    partNumberSpinner.setSelection(partNumberList.getPosition());
                partNumberList.moveToNext();
            }

        } else {
            // A normal launch starts with type and part EMPTY and the model DISABLED, so the user
            // may begin from either the type or the part.
            setSpinnerState(engineTypeSpinner.getId(), EMPTY);
            setSpinnerState(engineModelSpinner.getId(), DISABLED);
            setSpinnerState(partNumberSpinner.getId(), EMPTY);
            requeryPartNumbers = true;
        }
    }

    /*SpinnerState: 0 equals spinner empty/disabled, 1 equals spinner enabled but empty,
    2 equals spinner filled colored background and clear button */
    public void setSpinnerState(int whichSpinner, int spinnerState) {
        Spinner theSpinner;
        // Callers pass one of the three dropdown ids; whichSpinner and theSpinner.getId() hold the
        // same id, so either comparison identifies the dropdown.
        theSpinner = (Spinner) findViewById(whichSpinner);
        // DISABLED and EMPTY drop the adapter below; its cursor is closed once the spinner lets go.
        SimpleCursorAdapter oldAdapter = (SimpleCursorAdapter) theSpinner.getAdapter();
        // DISABLED on the part dropdown also clears the labels and cycles remaining, because no
        // part is selected any more.
        if (spinnerState == DISABLED) {
            if (whichSpinner == R.id.spinner_engine_type)
                spinnerStateEngineType = DISABLED;
            else if (theSpinner.getId() == R.id.spinner_engine_model)
                spinnerStateEngineModel = DISABLED;
            else if (theSpinner.getId() == R.id.spinner_part_number) {
                spinnerStatePartNumber = DISABLED;
                clearPartInfoLabels();
            }

            theSpinner.setAdapter(null);
            if (oldAdapter != null) oldAdapter.changeCursor(null);
            // Passing false also hides the clear button and switches the box to its disabled
            // background.
            setSpinnerEnabled(whichSpinner, false);
        } else if (spinnerState == EMPTY) {
            theSpinner.setAdapter(null);
            if (oldAdapter != null) oldAdapter.changeCursor(null);
            // EMPTY hides the clear button because there is no selection to clear.
            if (whichSpinner == R.id.spinner_engine_type) {
                spinnerStateEngineType = EMPTY;
                engineTypeClearButton.setVisibility(View.GONE);
            } else if (theSpinner.getId() == R.id.spinner_engine_model) {
                spinnerStateEngineModel = EMPTY;
                engineModelClearButton.setVisibility(View.GONE);
            } else if (theSpinner.getId() == R.id.spinner_part_number) {
                spinnerStatePartNumber = EMPTY;
                partNumberClearButton.setVisibility(View.GONE);
                clearPartInfoLabels();
            }

            setSpinnerEnabled(whichSpinner, true);
        } else if (spinnerState == FILLED) {
            // FILLED keeps the adapter and selection, shows the clear button, and raises the
            // requery flags downstream: a type raises both flags, a model raises only the part
            // flag, and a part raises none.
            if (theSpinner.getId() == R.id.spinner_engine_type) {
                requeryPartNumbers = true;
                requeryEngineModels = true;
                spinnerStateEngineType = FILLED;
                engineTypeClearButton.setVisibility(View.VISIBLE);
            } else if (theSpinner.getId() == R.id.spinner_engine_model) {
                requeryPartNumbers = true;
                spinnerStateEngineModel = FILLED;
                engineModelClearButton.setVisibility(View.VISIBLE);
            } else if (theSpinner.getId() == R.id.spinner_part_number) {
                spinnerStatePartNumber = FILLED;
                partNumberClearButton.setVisibility(View.VISIBLE);
            }


            setSpinnerEnabled(whichSpinner, true);
        }
    }

    /**
     * Switches a dropdown's outer box between the normal and disabled backgrounds and sets its
     * enabled flag; the matching clear button is chosen alongside the box.
     */
    public void setSpinnerEnabled(int whichSpinner, boolean spinnerEnabled) {
        LinearLayout boxForSpinner = null;
        ImageView clearButton = null;
        if (whichSpinner == R.id.spinner_engine_type) {
            boxForSpinner = (LinearLayout) findViewById(R.id.outerBoxEngineType);
            clearButton = engineTypeClearButton;
        } else if (whichSpinner == R.id.spinner_engine_model) {
            boxForSpinner = (LinearLayout) findViewById(R.id.outerBoxEngineModel);
            clearButton = engineModelClearButton;
        } else if (whichSpinner == R.id.spinner_part_number) {
            boxForSpinner = (LinearLayout) findViewById(R.id.outerBoxPartNumber);
            clearButton = partNumberClearButton;
        }
        if (spinnerEnabled) {
            boxForSpinner.setBackground(getResources().getDrawable(R.drawable.spinners));
            boxForSpinner.setEnabled(true);
        } else {
            // Disabling hides the clear button; enabling leaves its visibility to setSpinnerState.
            clearButton.setVisibility(View.GONE);
            boxForSpinner.setBackground(getResources().getDrawable(R.drawable.spinners_disabled));
            boxForSpinner.setEnabled(false);
        }
    }

    /**
     * Blanks the part detail labels and cycles remaining; clearing cycles remaining runs
     * afterTextChanged, which resets the cycle value while a part is still selected.
     */
    public void clearPartInfoLabels() {
        txtCyclesRemaining.setText("");
        txtLimit.setText("");
        txtListPrice.setText("");
        txtCatalogDate.setText("");
        txtRepairEstimate.setText("");
    }

    // Checking whether this is the first time this specific version of the app has been launched via Shared Preferences.
    @SuppressLint("ApplySharedPref")
    public void checkForNewVersion() {
        // The stored number lives in the private "version" preferences file; 0 means no number has
        // been stored yet.
        SharedPreferences pref = getSharedPreferences("version", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        int version = pref.getInt("version", 0);
        // Update this version code for each app update. You can enter any Integer in the version bracket below and the database will rebuild.
        // If there is no update, there is no need to change this number.
        String VERSION_CODE = "28";
        // True whenever the stored number differs from VERSION_CODE, and a never-stored 0 also
        // differs from 28. A stored 27 gives true, and a stored 28 gives false.
        boolean firstRun = (version == 0) | version != Integer.valueOf(VERSION_CODE);
        if (firstRun) {
            editor.putInt("version", Integer.valueOf(VERSION_CODE));
            editor.apply(); // Apply putInt
            editor.commit(); // Commit putInt
            // The new number is stored before the database file is deleted, so the deletion
            // happens once per change of VERSION_CODE.
            getBaseContext().deleteDatabase("cycle_value.db");
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the DAO that onCreate created.
        super.onDestroy();
        // Don't forget to close the Databases
        cycleValueDAO.close();
    }
}
