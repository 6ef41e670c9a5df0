/*
 * Checks MainActivity's start-up routing and its screen stack: the launcher path through the
 * splash, deep-link VIN handling, how Flow's set, goBack and setHistory change the container's
 * child views, and the dialog a local push broadcast raises. The activity lifecycle and the main
 * looper are driven by hand through AppRun's controller and run.
 */
package com.evtenix;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtenix.app.MainActivity;
import com.evtenix.app.R;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.History;
import com.evtenix.mobile.ui.v1.screens.ForgotPasswordScreen;
import com.evtenix.mobile.ui.v1.screens.LoginRegisterMenuScreen;
import com.evtenix.mobile.ui.v1.screens.LoginScreen;
import com.evtenix.mobile.ui.v1.screens.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class StartTest extends AppRun {
    @Test
    public void launcherReachesLoginMenuThroughSplash() {
        // Only create runs here, so the splash is seen before the later lifecycle steps and 4000
        // ms of looper time move past it.
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).create();
        assertEquals(SplashScreen.class, screen().getClass());
        controller.start().postCreate(null).resume().visible();
        run(4000);
        assertEquals(LoginRegisterMenuScreen.class, screen().getClass());
        // The splash view is removed, not left under the menu.
        assertEquals(1, controller.get().container.getChildCount());
    }

    @Test
    public void deepLinkHandsSplashTheVinAndDropsABadOne() {
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("evtenix://open/vin:1HGCR2F3XFA027534"))).create();
        assertEquals("1HGCR2F3XFA027534", ((SplashScreen) screen()).getDeepLink());
        controller.destroy();
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("evtenix://open/vin:NOT-A-VIN"))).create();
        // A path that is not a well-formed VIN leaves the splash with no deep link.
        assertNull(((SplashScreen) screen()).getDeepLink());
        controller.destroy();
        // Cleared after destroy so AppRun's teardown does not pause and stop a destroyed activity.
        controller = null;
    }

    @Test
    public void setGoBackAndSetHistoryLeaveTheRightViews() {
        MainActivity activity = start();
        ViewGroup container = activity.container;
        Flow flow = Flow.get(activity);
        // With only the start screen in the history, goBack has nothing to pop and returns false.
        assertFalse(flow.goBack(Flow.Direction.REMOVE_LEFT_OUT_ANIMATE));

        flow.set(new LoginScreen(LoginScreen.ViewMode.Login), Flow.Direction.ADD_LEFT_IN_ANIMATE);
        run(1000);
        flow.set(new ForgotPasswordScreen(), Flow.Direction.ADD_LEFT_IN_ANIMATE);
        run(1000);
        // Each set stacks a view on the menu's, so 1 + 2 = 3 children.
        assertEquals(3, container.getChildCount());
        assertEquals(ForgotPasswordScreen.class, screen().getClass());

        flow.goBack(Flow.Direction.REMOVE_LEFT_OUT_ANIMATE);
        run(1000);
        assertEquals(2, container.getChildCount());
        assertEquals(LoginScreen.class, screen().getClass());

        // Replacing the history with one screen leaves one view and one history entry.
        flow.setHistory(History.single(new LoginRegisterMenuScreen()), Flow.Direction.BACKWARD_ANIMATE, true);
        run(1000);
        assertEquals(1, container.getChildCount());
        assertEquals(LoginRegisterMenuScreen.class, screen().getClass());
        assertEquals(1, flow.getHistory().size());
    }

    @Test
    public void pushNotificationShowsItsMessage() {
        MainActivity activity = start();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("PUSH_NOTIFICATION")
                .putExtra("title", "SERVICE DONE").putExtra("message", "Your car is ready."));
        run(500);
        assertEquals("Your car is ready.", ((TextView) dialog().findViewById(R.id.descLabel)).getText().toString());
    }
}
