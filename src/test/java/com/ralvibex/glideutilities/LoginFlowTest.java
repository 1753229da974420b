/*
 * Exercises the start of the app through Robolectric. It covers the three entry buttons, e-mail
 * login with its field checks and wrong-password dialog, the account grid for a user with two
 * accounts, Switch Account, and logout. Tests either build LoggingActivity directly or use the
 * base class's login, then follow to the next started activity with next and poll with waitFor.
 * Assertions read views, the latest alert dialog, or the application-state preferences file.
 */
package com.ralvibex.glideutilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvibex.glideutilities.fragments.LoggingSelectionFragment;
import com.ralvibex.glideutilities.services.SharedPreferencesService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** From the app's start: e-mail login, the account choice, Switch Account and logout. */
public class LoginFlowTest extends AppTestCase {

    /**
     * The e-mail form appears after the click, so the wait for the username field must come before
     * the form is used.
     */
    private LoggingActivity openEmailLogin() throws Exception {
        LoggingActivity activity = Robolectric.buildActivity(LoggingActivity.class).setup().get();
        activity.findViewById(R.id.login_mail).performClick();
        waitFor(() -> activity.findViewById(R.id.username) != null);
        return activity;
    }

    @Test
    public void startShowsTheThreeWaysIn() {
        LoggingActivity activity = Robolectric.buildActivity(LoggingActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.login_mail).isShown());
        assertTrue(activity.findViewById(R.id.login_fb).isShown());
        assertTrue(activity.findViewById(R.id.btn_join).isShown());
    }

    /**
     * All three stages run on one activity. Empty fields get errors, and a wrong password gets the
     * error dialog. The wait skips any ProgressDialog, since it extends AlertDialog. The right
     * password opens HomeActivity.
     */
    @Test
    public void emailLoginChecksItsFieldsAndOpensTheTenantDashboard() throws Exception {
        LoggingActivity activity = openEmailLogin();
        submitLogin(activity, "", "");
        assertNotNull(((EditText) activity.findViewById(R.id.username)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.password)).getError());

        submitLogin(activity, "alice@example.com", "wrong");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("The e-mail or password is not correct.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        submitLogin(activity, "alice@example.com", "alice123");
        HomeActivity home = next(activity, HomeActivity.class);
        waitFor(() -> text(home, R.id.text_value).startsWith("£"));
        assertEquals("£199.86", text(home, R.id.text_value));
        // No stored value in the application-state file may equal the password.
        assertFalse(home.getSharedPreferences(SharedPreferencesService.FILE_APPLICATION_STATE, 0).getAll()
                .containsValue("alice123"));
    }

    /**
     * Arguments with username_ and password_ make the selection fragment open the e-mail form
     * straight away. Back must then return to the three choices and leave no username field
     * behind.
     */
    @Test
    public void backFromTheLoginThatItsArgumentsOpenedReturnsToTheChoice() throws Exception {
        LoggingActivity activity = Robolectric.buildActivity(LoggingActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("username_", "alice@example.com");
        args.putString("password_", "alice123");
        LoggingSelectionFragment selection = new LoggingSelectionFragment();
        selection.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.logging_container, selection).commitNow();
        waitFor(() -> activity.findViewById(R.id.username) != null);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.username));
        assertTrue(activity.findViewById(R.id.login_mail).isShown());
    }

    /**
     * KEY_TENANT_DASHBOARD_DETAILS is removed and Dashboard reopened. The wait for a different
     * fragment instance ensures the rebuilt screen is the one read, and it must show an empty
     * value.
     */
    @Test
    public void theTenantDashboardOpensWithoutItsSavedDetails() throws Exception {
        HomeActivity home = login("alice@example.com", "alice123");
        waitFor(() -> text(home, R.id.text_value).startsWith("£"));
        home.getSharedPreferences(SharedPreferencesService.FILE_APPLICATION_STATE, 0).edit()
                .remove(SharedPreferencesService.KEY_TENANT_DASHBOARD_DETAILS).commit();
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.home_container);
        openDrawerItem(home, "Dashboard");
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.home_container) != shown);
        assertEquals("", text(home, R.id.text_value));
    }

    /**
     * The grid lists the Tenant account first and the Multisite one second. Picking the second
     * opens its dashboard, and Switch Account brings back the grid with both accounts.
     */
    @Test
    public void aUserWithTwoAccountsChoosesOneAndSwitches() throws Exception {
        HomeActivity home = login("ben@example.com", "ben123");
        GridView grid = (GridView) home.findViewById(R.id.account_container);
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals("Tenant", ((TextView) grid.getChildAt(0).findViewById(R.id.account_type)).getText().toString());
        assertEquals("Multisite", ((TextView) grid.getChildAt(1).findViewById(R.id.account_type)).getText().toString());

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        waitFor(() -> text(home, R.id.dashboard_msg).contains("Northgate Lettings"));
        assertTrue(text(home, R.id.dashboard_msg).contains("Ben Carter"));

        openDrawerItem(home, "Switch Account");
        waitFor(() -> home.findViewById(R.id.account_container) != null
                && ((GridView) home.findViewById(R.id.account_container)).getChildCount() == 2);
    }

    /**
     * Logout must start LoggingActivity, finish the home activity and leave the preferences
     * reporting no login.
     */
    @Test
    public void logoutFromTheDrawerReturnsToTheStart() throws Exception {
        HomeActivity home = login("alice@example.com", "alice123");
        waitFor(() -> text(home, R.id.text_value).startsWith("£"));
        openDrawerItem(home, "Logout");
        next(home, LoggingActivity.class);
        assertTrue(home.isFinishing());
        assertFalse(SharedPreferencesService.getInstance(home).isApplicationLoggedIn(true));
    }
}
