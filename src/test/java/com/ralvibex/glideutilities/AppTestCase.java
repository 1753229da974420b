package com.ralvibex.glideutilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvibex.glideutilities.services.GlideApi;
import com.ralvibex.glideutilities.services.SharedPreferencesService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.GlideStubServer;

/**
 * Starts a fresh stand-in server for each test, points GlideApi at it and clears the singleton
 * that keeps the preferences' context.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected GlideStubServer server;

    @Before
    public void startServer() throws Exception {
        server = GlideStubServer.start(0);
        System.setProperty("glide.api.url", server.getUrl());
        SharedPreferencesService.sharedPreferencesService = null;
        // GlideApi keeps the last upload's progress; a fresh start of the app has 0
        Field progress = GlideApi.class.getDeclaredField("dataProgress");
        progress.setAccessible(true);
        progress.setInt(GlideApi.getInstance(), 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper while background work goes on, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Follows the activity that the given one started. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    protected static void submitLogin(Activity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login).performClick();
    }

    /** Opens the e-mail login from LoggingActivity's first screen and logs in. */
    protected static void emailLogin(LoggingActivity activity, String username, String password) throws Exception {
        activity.findViewById(R.id.login_mail).performClick();
        waitFor(() -> activity.findViewById(R.id.username) != null);
        submitLogin(activity, username, password);
    }

    /** Logs in with e-mail from the app's start and returns the HomeActivity that opens. */
    protected static HomeActivity login(String username, String password) throws Exception {
        LoggingActivity activity = Robolectric.buildActivity(LoggingActivity.class).setup().get();
        emailLogin(activity, username, password);
        return next(activity, HomeActivity.class);
    }

    /** The message of the next dialog (not a progress one), which is then closed. */
    protected static String message() throws Exception {
        AlertDialog[] shown = new AlertDialog[1];
        waitFor(() -> (shown[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && shown[0].isShowing()
                && !(shown[0] instanceof ProgressDialog));
        shown[0].dismiss();
        return shadowOf(shown[0]).getMessage().toString();
    }

    /** The text of the view, "" while the activity has none with that id. */
    protected static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /** A screen placed over another in the same container hides it and takes the taps that land on it. */
    protected static void assertCovers(View screen) {
        assertTrue(screen.isClickable());
        assertEquals(0xFF, Color.alpha(((ColorDrawable) screen.getBackground()).getColor()));
    }

    protected static void openDrawerItem(HomeActivity home, String item) {
        ListView drawer = (ListView) home.findViewById(R.id.drawer_list);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (item.equals(drawer.getItemAtPosition(i))) {
                drawer.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(item + " is not in the drawer");
    }
}
