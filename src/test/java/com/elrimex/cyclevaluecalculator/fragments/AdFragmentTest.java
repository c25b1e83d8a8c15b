/*
 * Checks the ad dialog of the launcher activity. It shows on first open, not again when the app is
 * reopened within a week, and again once the last-shown time in default shared preferences is more
 * than a week old, after which the ad index is stored. Tapping the image opens the ad's address,
 * and the close button and the top padding dismiss the dialog. Ads are counted as the AdFragments
 * in the activity's support fragment manager.
 */
package com.elrimex.cyclevaluecalculator.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elrimex.cyclevaluecalculator.AppStartTest;
import com.elrimex.cyclevaluecalculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdFragmentTest {

    /**
     * One week in milliseconds, 604,800,000; the L keeps the product in long.
     */
    private static final long WEEK = 7L * 24 * 60 * 60 * 1000;

    private static List<AdFragment> ads(Activity activity) {
        List<AdFragment> ads = new ArrayList<>();
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AdFragment) {
                ads.add((AdFragment) fragment);
            }
        }
        return ads;
    }

    /** The app is left and opened again: every activity stops, then one starts. */
    private static void reopen(ActivityController<? extends Activity> controller) {
        // After stop, restart must come before resume, as the activity lifecycle requires.
        controller.pause().stop().restart().resume();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void adShowsOnFirstOpenThenOncePerPeriod() throws Exception {
        ActivityController<? extends Activity> controller = AppStartTest.launchMain();
        Activity activity = controller.get();
        assertEquals(1, ads(activity).size());
        ImageView image = ads(activity).get(0).getDialog().findViewById(R.id.imageAd);
        assertEquals(R.drawable.cvc_ads_cvc_desktop, shadowOf(image.getDrawable()).getCreatedFromResId());

        reopen(controller);
        // Within the period, a reopen adds no second ad and the first one stays attached.
        assertEquals(1, ads(activity).size());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // One millisecond older than a week, so the period has passed.
        prefs.edit().putLong("timeAdLastShown", System.currentTimeMillis() - WEEK - 1).apply();
        reopen(controller);
        // The first fragment is still attached, so the count is two, not one.
        assertEquals(2, ads(activity).size());
        // The -1 default would show if the key had not been written; the second ad stores index 0.
        assertEquals(0, prefs.getInt("currentAdIndex", -1));
    }

    @Test
    public void tappingTheAdOpensItsAddress() throws Exception {
        Activity activity = AppStartTest.launchMain().get();
        // AsyncAdClick's background work runs on the calling thread; its result still goes
        // through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ads(activity).get(0).getDialog().findViewById(R.id.imageAd).performClick();
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://www.adsite.example/apps"), intent.getData());
    }

    @Test
    public void closeButtonAndPaddingDismissTheAd() throws Exception {
        ActivityController<? extends Activity> controller = AppStartTest.launchMain();
        Dialog dialog = ads(controller.get()).get(0).getDialog();
        dialog.findViewById(R.id.buttonClose).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Dismissing the dialog also removes its fragment from the manager.
        assertTrue(ads(controller.get()).isEmpty());

        // With the stored time removed, the next reopen acts as a first open and shows an ad.
        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit().remove("timeAdLastShown").apply();
        reopen(controller);
        dialog = ads(controller.get()).get(0).getDialog();
        dialog.findViewById(R.id.paddingTop).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
