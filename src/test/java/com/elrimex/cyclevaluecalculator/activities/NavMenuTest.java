/*
 * Checks the navigation shared by both screens: drawer items start the other screen, the toolbar
 * toggle opens the drawer, and the header and logo links open the site through a chooser. Each
 * screen marks its own drawer item with an active icon. Choosing the item of the screen already
 * shown starts nothing.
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.elrimex.cyclevaluecalculator.AppStartTest;
import com.elrimex.cyclevaluecalculator.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NavMenuTest {

    private static NavigationView drawer(Activity activity) {
        return (NavigationView) activity.findViewById(R.id.navigationView);
    }

    /**
     * The icon is compared by the drawable resource it was loaded from.
     */
    private static int iconResId(Menu menu, int index) {
        return shadowOf(menu.getItem(index).getIcon()).getCreatedFromResId();
    }

    @Test
    public void drawerItemsOpenTheOtherScreen() throws Exception {
        Activity main = AppStartTest.launchMain().get();
        assertEquals(R.drawable.cv_active, iconResId(drawer(main).getMenu(), 0));
        drawer(main).getMenu().performIdentifierAction(R.id.action_other, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The drawer starts CRDateCalc by explicit component.
        assertEquals(CRDateCalc.class.getName(), opened.getComponent().getClassName());

        Activity other = Robolectric.buildActivity(CRDateCalc.class, opened).setup().get();
        assertEquals(R.drawable.cr_active, iconResId(drawer(other).getMenu(), 1));
        drawer(other).getMenu().performIdentifierAction(R.id.action_other, 0);
        // Choosing the item of the current screen starts no activity.
        assertNull(shadowOf(other).getNextStartedActivity());
        drawer(other).getMenu().performIdentifierAction(R.id.action_main, 0);
        assertEquals(CVCalc.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void toggleOpensTheDrawer() throws Exception {
        Activity main = AppStartTest.launchMain().get();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The toolbar's grandparent is taken as the DrawerLayout; a layout that nests it
        // differently breaks this cast.
        DrawerLayout drawerLayout = (DrawerLayout) toolbar.getParent().getParent();
        assertFalse(drawerLayout.isDrawerOpen(Gravity.START));
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toggle is an ImageButton inside the toolbar, and every ImageButton child is
            // clicked.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The drawer slides in as frames are drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // Ten frames of 100 ms each, one second in all, with a draw each frame so the slide keeps
        // moving.
        for (int frame = 0; frame < 10; frame++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            main.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(drawerLayout.isDrawerOpen(Gravity.START));
    }

    private static void assertOpensSite(Activity activity, View link) {
        link.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The expected address comes from the same string resource the links use.
        assertEquals(Uri.parse(activity.getString(R.string.txt_elrimex_url)), view.getData());
    }

    @Test
    public void headerAndLogoLinksOpenTheSite() throws Exception {
        Activity main = AppStartTest.launchMain().get();
        assertOpensSite(main, drawer(main).getHeaderView(0).findViewById(R.id.navDrawerHeaderLink));
        assertOpensSite(main, main.findViewById(R.id.link_power_werks));
        // CRDateCalc built without an intent still shows a working logo link.
        Activity other = Robolectric.buildActivity(CRDateCalc.class).setup().get();
        assertOpensSite(other, other.findViewById(R.id.link_power_werks));
    }
}
