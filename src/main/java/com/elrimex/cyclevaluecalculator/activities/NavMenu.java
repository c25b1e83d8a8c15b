/*
 * Base activity for the app's screens. Its setContentView wraps the subclass layout in a drawer
 * layout with a toolbar, optional tabs and a navigation view, and drawer and toolbar selections
 * route to the two calculator activities. Subclasses override useToolbar, useTabNavigation and
 * useDrawerToggle to shape that frame. onCreate wipes the shared preferences whenever the stored
 * version code differs from the installed one, then asks CVCApp to show the ad dialog. onResume
 * and onPause drive CVCApp's ad check and its transition timer.
 */
package com.elrimex.cyclevaluecalculator.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.elrimex.cyclevaluecalculator.CVCApp;
import com.elrimex.cyclevaluecalculator.R;

public class NavMenu extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout fullView;
    private ActionBarDrawerToggle drawerToggle;
    private int selectedNavItemId;
    private NavigationView navigationView;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // -1 marks a first run with no stored version, which also forces the reset below.
        int lastVersionCode = prefs.getInt("lastVersionCode", -1);
        int currVersionCode = 0;

        try {
            // If the package lookup fails, the code stays 0, and any different stored code then
            // triggers a reset.
            currVersionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        if (lastVersionCode == -1 || currVersionCode != lastVersionCode) {
            // Clearing removes every key, including timeAdLastShown and appOpened, so the ad check
            // that follows treats this run as a first open. The version is written after the clear
            // so that it survives.
            prefs.edit().clear().apply();
            prefs.edit().putInt("lastVersionCode", currVersionCode).apply();
        }

        ((CVCApp)getApplication()).showAdOncePerPeriod(getSupportFragmentManager());
    }

    @Override
    public void setContentView(int layoutResID) {
        //inflate the nav menu layout that wraps the activity's own layout
        fullView = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_nav_menu, null);

        //get the contentView from our fullView to pass into super
        FrameLayout contentView = fullView.findViewById(R.id.activity_content);

        // Attaching the subclass layout inside activity_content keeps its views reachable through
        // findViewById once super.setContentView has run.
        getLayoutInflater().inflate(layoutResID, contentView, true);

        //Call super.setContentView with our full layout before initializing NavigationDrawer
        super.setContentView(fullView);

        // These lookups need the wrapped layout to be set first, so subclasses call setContentView
        // before touching the toolbar, tabs or navigationView.
        toolbar = findViewById(R.id.toolbar);
        navigationView = findViewById(R.id.navigationView);

        //if useToolbar set to be true
        if (useToolbar()){
            setSupportActionBar(toolbar);
            setTitle(getResources().getString(R.string.app_name));
            toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        } else {
            toolbar.setVisibility(View.GONE);
        }

        //if useTabNavigation set to true
        if (useTabNavigation()){
            TabLayout tabLayout = findViewById(R.id.tabLayout);
            tabLayout.setVisibility(View.VISIBLE);
        }

        setUpNavView();

        RelativeLayout navDrawerLink = navigationView.getHeaderView(0).findViewById(R.id.navDrawerHeaderLink);
        navDrawerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.txt_elrimex_url)));
                startActivity(Intent.createChooser(i, "Open Example Corp"));
            }
        });
    }

    protected void setUpNavView(){
        navigationView.setNavigationItemSelectedListener(this);
        if (useDrawerToggle()) {
            drawerToggle = new ActionBarDrawerToggle(NavMenu.this, fullView, toolbar, R.string.drawer_open, R.string.drawer_close) {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    // Passing 0 instead of slideOffset keeps the toggle icon drawn as closed while
                    // the drawer moves; any real movement hides the keyboard.
                    super.onDrawerSlide(drawerView, 0);
                    if (slideOffset != 0) {
                        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (getCurrentFocus() != null)
                            im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                }
            };
            // syncState aligns the toggle icon with the drawer's current open or closed state.
            fullView.setDrawerListener(drawerToggle);
            drawerToggle.syncState();
        } else if (useToolbar() && getSupportActionBar() != null){
            // Without a drawer toggle, the toolbar shows a back arrow instead.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable((R.drawable.abc_ic_ab_back_material)));
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        fullView.closeDrawer(Gravity.START);
        selectedNavItemId = menuItem.getItemId();

        // Drawer picks go through onOptionsItemSelected, so subclass overrides such as
        // CRDateCalc's handling of its own item apply to both menus.
        return onOptionsItemSelected(menuItem);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each pick starts a new activity instance for the chosen calculator.
        if (id == R.id.action_main) {
            startActivity(new Intent(this, CVCalc.class));
            return true;
        } else if (id == R.id.action_other) {
            startActivity(new Intent(this, CRDateCalc.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected boolean useDrawerToggle(){
        return true;
    }

    protected boolean useTabNavigation(){
        return false;
    }

    protected boolean useToolbar(){
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        CVCApp appContext = (CVCApp) getApplication();
        // The resume call covers returns from the background, where onCreate does not run. Within
        // a session appOpened is already cleared, so the call shows nothing.
        appContext.showAdOncePerPeriod(getSupportFragmentManager());
        // Cancels the timer started by the previous onPause, so a quick switch between screens
        // leaves wasInBackground false.
        appContext.stopTransitionTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        CVCApp appContext = (CVCApp) getApplication();
        appContext.startTransitionTimer();
    }
}
