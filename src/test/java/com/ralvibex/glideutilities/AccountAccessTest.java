/*
 * Runs the app end to end under Robolectric against the stub server that AppTestCase starts for
 * each test: it clicks views, follows each started activity with next, and reads results from
 * field errors or from the dialog that message() closes. Most tests log in as the alice account,
 * open My Account from the drawer, change one thing, then log out and log in again to show the
 * change was kept. Facebook outcomes are steered by the facebook.user.id system property, which
 * tests set, empty or clear before tapping a Facebook button. Failures mid-request are forced by
 * stopping the server from inside an AsyncTask executor override.
 */
package com.ralvibex.glideutilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.GridView;

import com.ralvibex.glideutilities.services.Cookie;
import com.ralvibex.glideutilities.services.GlideApi;
import com.ralvibex.glideutilities.services.SharedPreferencesService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** From the app's start: Facebook login, forgotten and reset password, My Account, and logout ending the session. */
public class AccountAccessTest extends AppTestCase {

    /**
     * Runs after every test because several tests set the property, and a value left over would
     * change the next test's Facebook login.
     */
    @After
    public void forgetFacebookUser() {
        System.clearProperty("facebook.user.id");
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist before the
     * first click; each call builds a new activity.
     */
    private static LoggingActivity start() {
        return Robolectric.buildActivity(LoggingActivity.class).setup().get();
    }

    /**
     * The cast is unchecked, so the id must name an EditText in the activity's current layout, or
     * this throws.
     */
    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String error(Activity activity, int id) {
        // String.valueOf turns a missing error into the text "null", so an assertion expecting a
        // message fails rather than throwing.
        return String.valueOf(((EditText) activity.findViewById(id)).getError());
    }

    /** The HomeActivity that the login started, once it shows a tenant dashboard. */
    private static HomeActivity dashboard(Activity from) throws Exception {
        // next asserts that the started activity is a HomeActivity; the wait then lasts until the
        // balance shows a pound sign, since text() gives "" while the view is absent.
        HomeActivity home = next(from, HomeActivity.class);
        waitFor(() -> text(home, R.id.text_value).startsWith("£"));
        return home;
    }

    private static HomeActivity aliceAccount() throws Exception {
        LoggingActivity activity = start();
        emailLogin(activity, "alice@example.com", "alice123");
        HomeActivity home = dashboard(activity);
        openDrawerItem(home, "My Account");
        // The update_contact button appearing is the sign that the My Account screen has loaded.
        waitFor(() -> home.findViewById(R.id.update_contact) != null);
        return home;
    }

    private static LoggingActivity logout(HomeActivity home) throws Exception {
        openDrawerItem(home, "Logout");
        // Returns the LoggingActivity that logout starts, so a caller can log in again from the
        // app's start.
        return next(home, LoggingActivity.class);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static boolean progressShowing() {
        // Scans every dialog shown so far rather than only the latest, because an alert can open
        // after a progress dialog; a dismissed progress dialog does not count.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void facebookLoginOpensTheLinkedUsersDashboard() throws Exception {
        LoggingActivity activity = start();
        click(activity, R.id.login_fb);
        // With no linked Facebook id set, the tap ends in the not-registered dialog and stays on
        // the login screen.
        assertEquals("Sorry but we don't have your Facebook account registered with us.", message());

        System.setProperty("facebook.user.id", "100000000000002");
        click(activity, R.id.login_fb);
        // With a linked id, the same tap opens HomeActivity, whose grid lists two accounts;
        // tapping position 0 opens that account's dashboard, which shows £0.00.
        HomeActivity home = next(activity, HomeActivity.class);
        GridView grid = (GridView) home.findViewById(R.id.account_container);
        waitFor(() -> grid.getChildCount() == 2);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        waitFor(() -> text(home, R.id.text_value).startsWith("£"));
        assertEquals("£0.00", text(home, R.id.text_value));
    }

    @Test
    public void aFacebookUsersAccountTapEndsItsWaitWhenTheLoginIsCancelledOrTheConnectionFails() throws Exception {
        System.setProperty("facebook.user.id", "100000000000002");
        LoggingActivity activity = start();
        click(activity, R.id.login_fb);
        HomeActivity home = next(activity, HomeActivity.class);
        GridView grid = (GridView) home.findViewById(R.id.account_container);
        waitFor(() -> grid.getChildCount() == 2);

        System.setProperty("facebook.user.id", "");
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The wait ends only once no progress dialog is left showing, so the test times out if
        // this tap leaves its spinner up.
        waitFor(() -> !progressShowing());

        System.setProperty("facebook.user.id", "100000000000002");
        // A one-element array lets the lambda count the tasks; every AsyncTask passes through the
        // executor, and the server is stopped just before the second one runs, so that request
        // cannot connect.
        int[] tasks = { 0 };
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // the Facebook session opens, then the server goes before the account is selected
            if (++tasks[0] == 2) {
                server.stop();
            }
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        });
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(home.getString(R.string.internet_verify_msg), message());
        // After the failure the account grid is still shown, so the user can tap again.
        assertTrue(grid.isShown());

        // The server is already stopped, so this tap fails too, and the check confirms that no
        // spinner is left behind.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(home.getString(R.string.internet_verify_msg), message());
        assertFalse(progressShowing());
    }

    private static LoggingActivity forgottenPassword() throws Exception {
        LoggingActivity activity = start();
        // Each waitFor is needed because the e-mail form and then the forgotten-password form
        // appear only after the tap before them.
        click(activity, R.id.login_mail);
        waitFor(() -> activity.findViewById(R.id.forgot_password) != null);
        click(activity, R.id.forgot_password);
        waitFor(() -> activity.findViewById(R.id.edtEmailaddress) != null);
        return activity;
    }

    @Test
    public void forgottenPasswordChecksTheEmail() throws Exception {
        LoggingActivity activity = forgottenPassword();
        // Empty, malformed and unregistered addresses are tried in turn; the first two give field
        // errors and the third gives a dialog.
        click(activity, R.id.submit);
        assertEquals("Email Address cannot be empty", error(activity, R.id.edtEmailaddress));
        fill(activity, R.id.edtEmailaddress, "alice@");
        click(activity, R.id.submit);
        assertEquals(activity.getString(R.string.error_invalid_email), error(activity, R.id.edtEmailaddress));
        fill(activity, R.id.edtEmailaddress, "nobody@example.com");
        click(activity, R.id.submit);
        assertEquals(activity.getString(R.string.email_not_registered), message());
    }

    @Test
    public void theMailedCodeResetsThePassword() throws Exception {
        LoggingActivity activity = forgottenPassword();
        // The reset code is read from standard output captured during the request; the finally
        // restores the stream even if the assertion fails.
        PrintStream out = System.out;
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        System.setOut(new PrintStream(mail, true));
        try {
            fill(activity, R.id.edtEmailaddress, "alice@example.com");
            click(activity, R.id.submit);
            assertEquals(activity.getString(R.string.password_reset_sent_message), message());
        } finally {
            System.setOut(out);
        }
        Matcher code = Pattern.compile("alice@example.com.* (\\d{6})").matcher(mail.toString());
        assertTrue(code.find());

        shadowOf(activity).clickMenuItem(R.id.action_have_code);
        waitFor(() -> activity.findViewById(R.id.resetcode) != null);
        // One empty submit sets errors on both the code and the password fields.
        click(activity, R.id.submit);
        assertEquals("Code cannot be empty", error(activity, R.id.resetcode));
        assertEquals("Password cannot be empty", error(activity, R.id.new_password));
        fill(activity, R.id.resetcode, code.group(1));
        fill(activity, R.id.new_password, "newpass1");
        fill(activity, R.id.confirm_password, "newpass2");
        click(activity, R.id.submit);
        // Mismatched passwords are caught on the confirm field itself, not in a dialog.
        assertEquals(activity.getString(R.string.error_password_not_match), error(activity, R.id.confirm_password));
        fill(activity, R.id.confirm_password, "newpass1");
        click(activity, R.id.submit);
        // The reset counts as done once the latest dialog has closed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // Two back presses lead from the reset screens back to the login form.
        activity.onBackPressed();
        activity.onBackPressed();
        waitFor(() -> activity.findViewById(R.id.username) != null);
        submitLogin(activity, "alice@example.com", "alice123");
        // After the reset the old password is refused and only the new one logs in.
        assertEquals("The e-mail or password is not correct.", message());
        submitLogin(activity, "alice@example.com", "newpass1");
        dashboard(activity);
    }

    @Test
    public void myAccountUpdatesTheContactDetails() throws Exception {
        HomeActivity home = aliceAccount();
        fill(home, R.id.email_address, "");
        fill(home, R.id.phone_number, "12345");
        click(home, R.id.update_contact);
        // A single click reports both field errors, the empty address and the five-digit phone
        // number.
        assertEquals("Email Address cannot be empty", error(home, R.id.email_address));
        assertEquals(home.getString(R.string.error_invalid_uk_number), error(home, R.id.phone_number));
        fill(home, R.id.email_address, "alice@");
        click(home, R.id.update_contact);
        assertEquals(home.getString(R.string.error_invalid_email), error(home, R.id.email_address));

        fill(home, R.id.email_address, "ben@example.com");
        fill(home, R.id.phone_number, "07700900123");
        click(home, R.id.update_contact);
        // The address is taken by another account, so the update is refused in a dialog.
        assertEquals("This e-mail address belongs to another account.", message());
        fill(home, R.id.email_address, "alice.m@example.com");
        click(home, R.id.update_contact);
        assertEquals(home.getString(R.string.contact_detail_updated_success), message());

        LoggingActivity activity = logout(home);
        emailLogin(activity, "alice.m@example.com", "alice123");
        HomeActivity again = dashboard(activity);
        openDrawerItem(again, "My Account");
        // The fields fill only after loading, so the test waits until the phone number shows the
        // value it saved.
        waitFor(() -> text(again, R.id.phone_number).equals("07700900123"));
    }

    @Test
    public void myAccountSavesTheBankDetails() throws Exception {
        HomeActivity home = aliceAccount();
        fill(home, R.id.account_number, "1234");
        fill(home, R.id.sortCode, "12-34-56");
        click(home, R.id.save_bank_details);
        // A four-digit account number is refused even though the sort code is well formed; eight
        // digits are then accepted with the same sort code.
        assertEquals("Please enter an 8-digit account number and a 6-digit sort code.", message());
        fill(home, R.id.account_number, "12345678");
        click(home, R.id.save_bank_details);
        assertEquals(home.getString(R.string.bank_deatils_uploaded_msg), message());
    }

    @Test
    public void myAccountChangesThePassword() throws Exception {
        HomeActivity home = aliceAccount();
        click(home, R.id.update_password);
        assertEquals("Old password cannot be empty", error(home, R.id.old_password));
        assertEquals("New password cannot be empty", error(home, R.id.new_password));
        assertEquals("Repeated password cannot be empty", error(home, R.id.repeated_new_password));
        fill(home, R.id.old_password, "wrong");
        fill(home, R.id.new_password, "short");
        fill(home, R.id.repeated_new_password, "short");
        click(home, R.id.update_password);
        // The five-character password is rejected on the field itself.
        assertEquals(home.getString(R.string.error_edt_password_character_length), error(home, R.id.new_password));

        fill(home, R.id.new_password, "newpass1");
        fill(home, R.id.repeated_new_password, "newpass1");
        click(home, R.id.update_password);
        assertEquals("Your old password is not correct.", message());
        fill(home, R.id.old_password, "alice123");
        fill(home, R.id.repeated_new_password, "newpass2");
        click(home, R.id.update_password);
        // Unlike the reset screen, a mismatch here comes back as a dialog.
        assertEquals("The new passwords do not match.", message());
        fill(home, R.id.repeated_new_password, "newpass1");
        click(home, R.id.update_password);
        assertEquals(home.getString(R.string.password_updated_success), message());

        LoggingActivity activity = logout(home);
        emailLogin(activity, "alice@example.com", "newpass1");
        dashboard(activity);
    }

    @Test
    public void myAccountConnectsFacebookForTheNextLogin() throws Exception {
        HomeActivity home = aliceAccount();
        assertTrue(home.findViewById(R.id.fb_connect).isShown());
        // a cancelled login, then a Facebook account linked to another user
        System.setProperty("facebook.user.id", "");
        click(home, R.id.fb_connect);
        // The wait after each failing attempt lets its spinner close before the next tap.
        waitFor(() -> !progressShowing());
        System.setProperty("facebook.user.id", "100000000000002");
        click(home, R.id.fb_connect);
        waitFor(() -> !progressShowing());
        System.clearProperty("facebook.user.id");
        click(home, R.id.fb_connect);
        // Polls GlideApi directly until a Facebook login with this token succeeds, which shows
        // that the link was saved on the server.
        waitFor(() -> GlideApi.getInstance().facebookLogin("fbtoken-100000000000001", null).isSuccess());

        LoggingActivity activity = logout(home);
        click(activity, R.id.login_fb);
        // With the property still cleared, the Facebook login opens alice's dashboard, showing her
        // balance.
        assertEquals("£199.86", text(dashboard(activity), R.id.text_value));
    }

    @Test
    public void logoutEndsTheSessionOnTheServer() throws Exception {
        LoggingActivity activity = start();
        emailLogin(activity, "alice@example.com", "alice123");
        HomeActivity home = dashboard(activity);
        // The session cookie stored by the login is reused to ask the server whether that session
        // still holds.
        Cookie cookie = SharedPreferencesService.getInstance(home).getApplicationServiceCookie(null);
        assertFalse(GlideApi.getInstance().getTenantDashboardDetails(cookie).isRequiresAuthentication());
        logout(home);
        // The logout request runs in the background, so the test polls until the server demands
        // authentication for the old cookie.
        waitFor(() -> GlideApi.getInstance().getTenantDashboardDetails(cookie).isRequiresAuthentication());
    }
}
