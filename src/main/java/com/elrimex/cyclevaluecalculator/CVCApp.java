/*
 * Tracks whether the app is in the foreground and decides when to show the ad dialog. Activity
 * start and stop callbacks count visible activities and set the appOpened preference when that
 * count rises from zero outside a configuration change. showAdOncePerPeriod combines that flag
 * with the stored timeAdLastShown, shows AdFragment at most once per one-week period, then clears
 * the flag. A timer that callers start on pause and cancel on resume sets wasInBackground if no
 * resume arrives within two seconds.
 */
package com.elrimex.cyclevaluecalculator;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentManager;

import com.elrimex.cyclevaluecalculator.fragments.AdFragment;

import java.util.Timer;
import java.util.TimerTask;

public class CVCApp extends Application implements Application.ActivityLifecycleCallbacks {

    private Timer transitionTimer;
    private TimerTask transitionTimerTask;
    /**
     * A pause followed by a resume within 2000 ms, such as moving between activities, cancels the
     * task before it sets wasInBackground.
     */
    private final long MAX_TRANSITION_TIME = 2000;
    public boolean wasInBackground;
    private long timeAdLastShown;
    /**
     * One week in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000, which fits in an int before
     * widening to long.
     */
    private final long PERIOD_BETWEEN_ADS = 7 * 24 * 60 * 60 * 1000;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        // Flags a fresh process start so the next showAdOncePerPeriod call may show an ad.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("appOpened", true).apply();
    }

    /**
     * Builds a fresh Timer each time, since a cancelled Timer cannot be scheduled again; the task
     * runs once on the timer's thread.
     */
    public void startTransitionTimer() {
        transitionTimer = new Timer();
        transitionTimerTask = new TimerTask() {
            public void run() {
                wasInBackground = true;
            }
        };

        transitionTimer.schedule(transitionTimerTask,
                MAX_TRANSITION_TIME);
    }

    /**
     * Null checks cover a resume that arrives before any pause has created the timer;
     * wasInBackground is reset even if the task already fired.
     */
    public void stopTransitionTimer() {
        if (transitionTimerTask != null) {
            transitionTimerTask.cancel();
        }

        if (transitionTimer != null) {
            transitionTimer.cancel();
        }

        wasInBackground = false;
    }

    private int activityReferences = 0;
    private boolean isActivityChangingConfigurations = false;

    @Override
    public void onActivityStarted(Activity activity) {
        // The count reaches 1 when the first activity becomes visible after all were stopped; a
        // preceding stop caused by a configuration change such as rotation is excluded, so it does
        // not count as reopening.
        if (++activityReferences == 1 && !isActivityChangingConfigurations) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("appOpened", true).apply();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Recorded before the decrement so the next onActivityStarted can tell a rotation restart
        // from a real return to the foreground.
        isActivityChangingConfigurations = activity.isChangingConfigurations();
        --activityReferences;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Reads the stored time (-1 if never stored). When appOpened is set (true if missing) and no
     * ad was shown within PERIOD_BETWEEN_ADS, it shows AdFragment through fm and stamps now, so
     * only the first call after an open can show one.
     */
    public void showAdOncePerPeriod(FragmentManager fm) {
        long currentTime = System.currentTimeMillis();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        timeAdLastShown = prefs.getLong("timeAdLastShown", -1);
        if (prefs.getBoolean("appOpened", true)
                && (timeAdLastShown == -1 || currentTime - timeAdLastShown >= PERIOD_BETWEEN_ADS)) {
            AdFragment.newInstance().show(fm, "fragment_ad");
            timeAdLastShown = currentTime;
            prefs.edit().putLong("timeAdLastShown", timeAdLastShown).apply();
        }

        // Cleared even when no ad was shown, so an open that fell inside the period does not carry
        // over to later calls.
        prefs.edit().putBoolean("appOpened", false).apply();
    }
}
