/*
 * Reads the default display's metrics through the window manager and reports width and height in
 * pixels and density in dpi. One overload returns the three values as a single string and also
 * shows it in a long Toast; the other returns just one value, picked by a one-letter key.
 */
package com.elrimex.cyclevaluecalculator.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Screen utilities
 */
public final class ScreenUtils {

    private ScreenUtils() {}

    /**
     * Returns text such as "{width: 1080, height: 1920, density: 480}"; because it shows a Toast,
     * it must be called on a thread with a Looper, such as the main thread.
     */
    public static String getScreenResolution(Context context) {
        String screenRes;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int density = metrics.densityDpi;

        screenRes = "{width: " + width + ", height: " + height + ", density: " + density + "}";
        Toast.makeText(context, screenRes, Toast.LENGTH_LONG).show();

        return screenRes;
    }

    /**
     * The key "w", "h" or "d" picks width, height or density; any other key, including an
     * uppercase one, returns 0, and a null key throws NullPointerException in the string switch.
     */
    public static int getScreenResolution(Context context, String type) {
        Display display = ((WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int density = metrics.densityDpi;

        switch (type) {
            case "w":
                return width;
            case "h":
                return height;
            case "d":
                return density;
            default:
                return 0;
        }
    }
}
