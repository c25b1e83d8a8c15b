/*
 * Resolves the app's launcher intent through the package manager and starts the activity it names
 * with Robolectric, so the tests follow the manifest rather than a fixed class. launch and
 * launchMain serve as the entry point for the other test classes. The test here checks the
 * application class, the started activity, the toolbar title and the two drawer items.
 */
package com.elrimex.cyclevaluecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

import com.elrimex.cyclevaluecalculator.activities.CVCalc;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as a launcher does: the manifest's MAIN/LAUNCHER activity, under its application
 * class. The README's start command runs this test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Starts the activity that the manifest resolves the intent to. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        // resolveActivity returns null when nothing in the manifest matches, and the next line
        // would then throw NullPointerException.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // Makes the intent explicit, so the built activity gets an intent with its component set,
        // as a real launch gives.
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // The unchecked cast holds only if the manifest entry names an Activity subclass.
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup() runs create, start, post-create, resume and visible, so the views and the drawer
        // exist once this returns.
        return Robolectric.buildActivity(activityClass, intent).setup();
    }

    public static ActivityController<? extends Activity> launchMain() throws ClassNotFoundException {
        // setPackage limits resolution to this app, so another launcher activity on the device
        // cannot be picked.
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    @Test
    public void launcherStartsCalculatorWithToolbarAndDrawer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = launchMain().get();

        assertTrue(app instanceof CVCApp);
        assertTrue(activity instanceof CVCalc);
        assertEquals(app.getString(R.string.app_name), ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
        // The drawer has exactly two items, in the order action_main then action_other.
        assertEquals(2, menu.size());
        assertEquals(R.id.action_main, menu.getItem(0).getItemId());
        assertEquals(R.id.action_other, menu.getItem(1).getItemId());
    }
}
