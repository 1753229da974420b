/*
 * Drives LoggingActivity under Robolectric from About you to the first login, both for a lead
 * tenant (address, tenancy, quote, terms, account, housemates, order, card and feedback) and for
 * an invited tenant who signs up by code. The helpers must be called in the app's screen order:
 * openAboutYou and aboutYou, then signupType or codeScreen, then terms, account and placeOrder.
 * The inherited root field is shared state. dialog() sets it so that view, click, type and text
 * search that dialog, and callers set it back to null before using the activity's views again. The
 * Contacts provider feeds the housemate picker with two fixed people.
 */
package com.ralvibex.glideutilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvibex.glideutilities.services.SharedPreferencesService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;

/** From the app's start: the sign-up from the sign-up type to the first login, and the invited tenant's sign-up. */
public class SignupPart2Test extends SignupTestCase {

    /**
     * String.valueOf turns a missing error into the text "null" rather than throwing, so a field
     * with no error fails an equality check instead of crashing the test.
     */
    private String error(int id) {
        return String.valueOf(((TextView) view(id)).getError());
    }

    /** Presses the positive button of the message dialog that shows (not a progress dialog) and returns its message. */
    private String ok() throws Exception {
        // A one-slot array, because the lambda may only capture effectively final locals; it
        // carries the dialog the wait found out to the lines below.
        AlertDialog[] shown = new AlertDialog[1];
        // ProgressDialog is a subclass of AlertDialog, so without the instanceof check a busy
        // spinner could be matched instead of the message.
        waitFor(() -> (shown[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && shown[0].isShowing()
                && !(shown[0] instanceof ProgressDialog));
        shown[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the click's handler before the message is read and before
        // the test moves on.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(shown[0]).getMessage().toString();
    }

    /** The latest dialog, its views then used by view(), once the view shows in it. */
    private Dialog dialog(int id) throws Exception {
        // All three conditions are required, so the newest dialog is used only once it holds the
        // view and is actually on screen.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null
                && ShadowDialog.getLatestDialog().isShowing());
        // From here on, view() searches this dialog's decor view instead of the activity, until a
        // caller sets root back to null.
        root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the item of the list dialog that the row holding the view opens. */
    private void pick(int id, String item) throws Exception {
        ((View) view(id).getParent()).performClick();
        // The list reference is kept, and root is cleared at once so the caller's next view()
        // looks in the activity again.
        ListView list = (ListView) dialog(R.id.dialog_list_view).findViewById(R.id.dialog_list_view);
        root = null;
        // Rows exist only after the adapter has laid them out, so an immediate loop could see zero
        // children.
        waitFor(() -> list.getChildCount() > 0);
        // Each row whose text equals the item is clicked. If nothing matches, nothing is clicked
        // and no error is raised here.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (item.equals(((TextView) list.getChildAt(i).findViewById(R.id.item_text_box)).getText().toString())) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
    }

    /** Ticks the terms and opens the sign-up type screen. */
    private void terms() throws Exception {
        click(R.id.next);
        // The checkbox appears only after the first next. The second next is pressed after ticking
        // it, and the sign-up type screen counts as reached when its e-mail option shows.
        waitView(R.id.chk_term_condition);
        click(R.id.chk_term_condition);
        click(R.id.next);
        waitView(R.id.signup_email);
    }

    /** The sign-up of a house at 10 Ecclesall Road, S11 8HW for so many tenants, to the sign-up type screen. */
    private void signupType(String email, String tenants) throws Exception {
        // Each screen is awaited by one of its views before it is filled, since every next waits
        // on the app's replies from the server.
        openAboutYou();
        aboutYou(email, "07700900123");
        waitView(R.id.postcode);
        type(R.id.postcode, "S11 8HW");
        click(R.id.next);
        // Waits until the postcode search has filled at least one row; the first address is then
        // chosen.
        waitFor(() -> a.findViewById(R.id.list_addresses) != null && ((ListView) a.findViewById(R.id.list_addresses)).getChildCount() > 0);
        ListView list = (ListView) view(R.id.list_addresses);
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitView(R.id.agent_name);
        // The tenant count chosen here decides the number of slots in the later tenant grid: "3"
        // gives three.
        pick(R.id.no_of_tenants, tenants);
        pick(R.id.min_term, "12 months");
        click(R.id.start_date);
        // The start date is the first day of next month. Calendar.add rolls the year over, so a
        // run in December picks 1 January of the following year.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, 1);
        setDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), 1);
        type(R.id.agent_name, "Northgate Lettings");
        click(R.id.next);
        waitFor(() -> a.findViewById(R.id.package_pager) != null && a.findViewById(R.id.package_pager).findViewById(R.id.name) != null);
        click(R.id.get_quote);
        // The quote label stays empty until the quote reply arrives, and terms() must not start
        // before it.
        waitFor(() -> !text(R.id.lbl_quote_sum).isEmpty());
        terms();
    }

    /**
     * Sets a date in the date dialog and waits for it to close. root is cleared before the wait so
     * later lookups use the activity.
     */
    private void setDate(int year, int month, int day) throws Exception {
        Dialog dialog = dialog(R.id.date_picker);
        ((DatePicker) view(R.id.date_picker)).updateDate(year, month, day);
        click(R.id.close_dialog);
        root = null;
        waitFor(() -> !dialog.isShowing());
    }

    /** Fills the account screen (a date of birth in 1998) and sends it. */
    private void account(String password, String repeated) throws Exception {
        click(R.id.date_of_birth);
        // Month 4 is May, because Calendar and DatePicker both count months from zero.
        setDate(1998, 4, 1);
        type(R.id.password, password);
        type(R.id.conf_password, repeated);
        click(R.id.complet_signup);
    }

    /** The invitation code screen of the seed's invited tenant. */
    private void codeScreen() throws Exception {
        // With this e-mail, About you leads to the invitation code field instead of the postcode
        // field that signupType waits for.
        openAboutYou();
        aboutYou("chloe@example.com", "07700900007");
        waitView(R.id.unique_code);
    }

    /**
     * Only types and presses continue. The caller waits for whichever reply, error or quote, it
     * expects.
     */
    private void code(String code) {
        type(R.id.unique_code, code);
        click(R.id.continue_btn);
    }

    /** The invited tenant's quote, from the right code. */
    private void invitedQuote() throws Exception {
        code("K7Q2M9");
        // The wait ends once all six quoted service cells are laid out, which is the count the
        // invited-tenant test reads.
        waitFor(() -> a.findViewById(R.id.grid_container) != null && ((GridView) a.findViewById(R.id.grid_container)).getChildCount() == 6);
    }

    /** Places the order shown and returns what the stand-in printed meanwhile. */
    private String placeOrder() throws Exception {
        // System.out is swapped for a buffer during the click so that messages printed while
        // placing the order can be checked. The finally block restores it even when the wait
        // fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The autoflush PrintStream writes each println into the buffer at once.
        System.setOut(new PrintStream(printed, true));
        try {
            click(R.id.place_order);
            waitView(R.id.btn_me);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    /** The new user's home, once it shows the dashboard of their only account, whose name it returns. */
    private String home(android.app.Activity from) throws Exception {
        // Robolectric records the activity that the sign-up starts instead of running it, so
        // HomeActivity is built here from that same intent.
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent[0]).setup().get();
        waitFor(() -> home.findViewById(R.id.text_value) != null && ((TextView) home.findViewById(R.id.text_value)).getText().length() > 0);
        // A newly created account is expected to show a zero balance.
        assertEquals("£0.00", ((TextView) home.findViewById(R.id.text_value)).getText().toString());
        // The name comes from the login data saved in preferences: the first account listed.
        return SharedPreferencesService.getInstance(home).getAccountLoginAssociated("").getAccounts().get(0).getAccountName();
    }

    private String slot(GridView grid, int i) {
        return ((TextView) grid.getChildAt(i).findViewById(R.id.tenant_descr)).getText().toString();
    }

    /** Two people in the phone's contacts: Ann Marie Lee with a phone and an e-mail, Tom Ray with a phone. */
    public static class Contacts extends ContentProvider {
        /**
         * Answers the picker's two kinds of query. Without selection args it lists the people by
         * id and name. With args it returns one data1 row: a phone number on paths ending in
         * "phones", or otherwise an e-mail, and only for id 1.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (args == null) {
                MatrixCursor people = new MatrixCursor(new String[] { "_id", "display_name" });
                people.addRow(new Object[] { 1, "Ann Marie Lee" });
                people.addRow(new Object[] { 2, "Tom Ray" });
                return people;
            }
            MatrixCursor data = new MatrixCursor(new String[] { "data1" });
            if (uri.getPath().endsWith("phones")) {
                // The phone number is a fixed prefix plus the person's id, so id 2 ends in 102, as
                // the lead test asserts.
                data.addRow(new Object[] { "07700 90010" + args[0] });
            } else if (args[0].equals("1")) {
                data.addRow(new Object[] { "ann@example.com" });
            }
            return data;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Empty fields, mismatched passwords and a short password each stop the form. The server's
     * existing-client reply then finishes the activity and restarts login.
     */
    @Test
    public void theAccountScreenChecksItsFieldsAndTheAgeAndOffersAKnownEmailTheLogin() throws Exception {
        signupType("alice@example.com", "2");
        click(R.id.signup_email);
        waitView(R.id.complet_signup);
        assertEquals("alice@example.com", text(R.id.email_address));
        click(R.id.complet_signup);
        // No date of birth has been set yet, so the age check answers with a dialog, while the
        // empty password fields get inline errors.
        assertEquals(a.getString(R.string.age_valiation_msg), ok());
        assertEquals("Password cannot be empty", error(R.id.password));
        assertEquals("Repeated Password cannot be empty", error(R.id.conf_password));
        account("secret", "secreT");
        assertEquals(a.getString(R.string.error_password_not_match), error(R.id.conf_password));
        // "short" has five characters and is rejected, while the six-character "secret" below
        // passes.
        account("short", "short");
        assertEquals(a.getString(R.string.error_edt_password_character_length), error(R.id.password));
        account("secret", "secret");
        // This e-mail belongs to an existing client, so a valid form ends in the existing-client
        // message instead of an account.
        assertEquals(a.getString(R.string.client_existing_msg), ok());
        assertTrue(a.isFinishing());
        assertEquals(LoggingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLeadAddsHousematesPlacesTheOrderAndLogsInToTheNewHouse() throws Exception {
        // Registering Contacts under the contacts authority makes the picker read its two people.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        signupType("sam@example.com", "3");
        click(R.id.signup_email);
        waitView(R.id.complet_signup);
        account("secret", "secret");
        waitView(R.id.tenant_grid);
        GridView grid = (GridView) view(R.id.tenant_grid);
        // Three tenants give three slots, with the user in the first one.
        waitFor(() -> grid.getChildCount() == 3);
        assertEquals("You Tenant 2 Tenant 3", slot(grid, 0) + " " + slot(grid, 1) + " " + slot(grid, 2));
        click(R.id.next);
        int errorColour = a.getResources().getColor(R.color.add_tenant_error_text_color);
        // Pressing next with empty housemate slots recolours them in the error colour; the wait on
        // the last slot shows the check has run.
        waitFor(() -> ((TextView) grid.getChildAt(2).findViewById(R.id.tenant_descr)).getCurrentTextColor() == errorColour);

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ListView contacts = (ListView) dialog(R.id.skipbtn).findViewById(R.id.contact_list);
        waitFor(() -> contacts.getChildCount() == 2);
        // The second row is the second person, with the number that Contacts.query builds from id
        // 2.
        assertEquals("07700 900102", ((TextView) contacts.getChildAt(1).findViewById(R.id.contact_number)).getText().toString());
        contacts.performItemClick(contacts.getChildAt(0), 0, 0);
        dialog(R.id.add);
        // Picking a contact with a three-word name fills the first and last words and drops the
        // middle one, and the phone number loses its space.
        assertEquals("Ann Lee ann@example.com 07700900101", text(R.id.first_name) + " " + text(R.id.last_name) + " "
                + text(R.id.email_address) + " " + text(R.id.mobile_number));
        click(R.id.add);

        // root is cleared after the add dialog so later lookups start from the activity again.
        root = null;
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        dialog(R.id.skipbtn);
        // Skipping the contacts list opens an empty add form.
        click(R.id.skipbtn);
        dialog(R.id.add);
        click(R.id.add);
        // No e-mail error is expected for an empty form, so a housemate's e-mail is optional; the
        // later empty e-mail is accepted.
        assertEquals("First Name cannot be empty Last Name cannot be empty Telephone Number cannot be empty",
                error(R.id.first_name) + " " + error(R.id.last_name) + " " + error(R.id.mobile_number));
        type(R.id.first_name, "Tom2");
        type(R.id.last_name, "Ray");
        type(R.id.email_address, "tom@");
        type(R.id.mobile_number, "0123");
        click(R.id.add);
        // A digit in the name, an e-mail without a domain and a four-digit number each give their
        // own message.
        assertEquals("Please use letters only Please enter a valid email address Please enter a valid UK mobile number",
                error(R.id.first_name) + " " + error(R.id.email_address) + " " + error(R.id.mobile_number));
        type(R.id.first_name, "Tom");
        type(R.id.email_address, "");
        type(R.id.mobile_number, "07700 900102");
        click(R.id.add);
        root = null;
        // Each filled slot shows only the housemate's first name.
        waitFor(() -> slot(grid, 1).equals("Ann") && slot(grid, 2).equals("Tom"));

        click(R.id.next);
        waitView(R.id.place_order);
        assertEquals("You are ordering gas, electricity and water for 10 Ecclesall Road, Sheffield, S11 8HW, for a minimum term of 12"
                + " months.", text(R.id.service_descr_1));
        assertEquals("The tenants are Ann Lee, Tom Ray and you.", text(R.id.tenant_descr_2));
        assertEquals("Your share is £17.34 per week.", text(R.id.quote_descr_3));
        String mail = placeOrder();
        // One invitation goes to the housemate's e-mail and one goes to the phone number of the
        // housemate who has no e-mail.
        assertTrue(mail, mail.contains("Mail to ann@example.com: Sam invited you to share the utilities of 10 Ecclesall Road, Sheffield,"
                + " S11 8HW with Glide. Your code is ") && mail.contains("Mail to 07700900102: Sam invited you"));
        assertEquals(a.getString(R.string.signup_summary_descr_1, "housemates"), text(R.id.summery_msg));

        click(R.id.btn_me);
        waitView(R.id.add_card);
        click(R.id.add_card);
        // An empty card form marks the three text fields.
        assertEquals("Card Number cannot be empty Holder Name cannot be empty Security Code cannot be empty",
                error(R.id.card_number) + " " + error(R.id.holder_name) + " " + error(R.id.security_code));
        type(R.id.card_number, "4111 1111 1111 1111");
        type(R.id.holder_name, "Sam O'Neill");
        type(R.id.security_code, "123");
        click(R.id.add_card);
        // Each spinner's error is an empty string rather than null, so joining the two errors
        // gives exactly one space.
        assertEquals(" ", error(R.id.spn_month) + " " + error(R.id.spn_year)); // marked, and nothing is sent
        // Going back from the card form returns to the screen offering the third-party option.
        a.onBackPressed();

        waitView(R.id.btn_third_party);
        click(R.id.btn_third_party);
        waitView(R.id.add);
        click(R.id.add);
        // Unlike a housemate, a third party needs an e-mail.
        assertEquals("First Name cannot be empty Email Address cannot be empty Mobile Number cannot be empty",
                error(R.id.first_name) + " " + error(R.id.email_address) + " " + error(R.id.mobile_number));
        type(R.id.first_name, "Pat");
        type(R.id.last_name, "O'Neill");
        type(R.id.email_address, "pat@example.com");
        type(R.id.mobile_number, "0113 496 0999");
        click(R.id.add);
        // Adding the third party leads on to the feedback form, and sending the feedback leads to
        // the new user's home.
        waitView(R.id.submit_feed_back);
        click(R.id.chk_no);
        type(R.id.feed_back_comment, "Too many steps.");
        click(R.id.submit_feed_back);
        assertEquals(a.getString(R.string.feedback_success_msg), ok());
        assertEquals("10 Ecclesall Road, Sheffield, S11 8HW", home(a));
    }

    @Test
    public void anInvitedTenantSignsUpWithTheirCodeAndPaysByCard() throws Exception {
        codeScreen();
        code("K7Q2M8");
        // A code that differs from the right one in its last character is refused with a message
        // dialog.
        assertEquals("This invitation code is not valid.", ok());
        invitedQuote();
        assertEquals("Your quote is £23.07 per week.", text(R.id.lbl_quote_sum));
        GridView grid = (GridView) view(R.id.grid_container);
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            cells.append(((TextView) grid.getChildAt(i).findViewById(R.id.item_name)).getText()).append(' ')
                    .append(((TextView) grid.getChildAt(i).findViewById(R.id.txt_item)).getText()).append(", ");
        }
        assertEquals("Gas £6.67, Electricity £8.00, Water £2.67, Telephone £1.33, Broadband £3.33, TV Licence £1.07, ", cells.toString());
        terms();
        click(R.id.signup_email);
        waitView(R.id.complet_signup);
        // The invitation supplies the tenant's first and last names on the account screen.
        assertEquals("Chloe Evans", text(R.id.first_name) + " " + text(R.id.last_name));
        account("chloe1", "chloe1");
        waitView(R.id.place_order);
        assertEquals("You are ordering gas, electricity, water, telephone, broadband and TV licence for 14 Harrow Street, Leeds,"
                + " LS6 2QB, for a minimum term of 12 months.", text(R.id.service_descr_1));
        assertEquals("The tenant is you.", text(R.id.tenant_descr_2));
        assertEquals("Your share is £23.07 per week.", text(R.id.quote_descr_3));
        placeOrder();

        click(R.id.btn_me);
        waitView(R.id.add_card);
        type(R.id.card_number, "5555555555554444");
        type(R.id.holder_name, "Chloe Evans");
        type(R.id.security_code, "321");
        // An expiry year two years ahead keeps the card in date whenever the test runs.
        pick(R.id.spn_year, String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 2));
        pick(R.id.spn_month, "03");
        click(R.id.add_card);
        waitView(R.id.login_screen);
        click(R.id.login_screen);
        assertEquals("14 Harrow Street, Leeds, LS6 2QB", home(a));
    }

    @Test
    public void aFacebookSignUpLinksTheFacebookUser() throws Exception {
        codeScreen();
        invitedQuote();
        terms();
        click(R.id.signup_fb);
        waitView(R.id.complet_signup);
        // The Facebook route hides the repeated password field, so account() is passed an empty
        // repeat.
        assertFalse(view(R.id.conf_password).isShown());
        account("chloe1", "");
        waitView(R.id.place_order);
        placeOrder();

        // A fresh login activity; a successful Facebook login goes straight to HomeActivity.
        a = Robolectric.buildActivity(LoggingActivity.class).setup().get();
        click(R.id.login_fb);
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), intent[0].getComponent().getClassName());
    }

    @Test
    public void aLoneTenantCanGoBackFromTheOrderAndIsToldWhenTheFirstLoginFails() throws Exception {
        signupType("sam@example.com", "1");
        click(R.id.signup_email);
        waitView(R.id.complet_signup);
        // The password holds a quote and a backslash, characters that JSON strings must escape.
        account("se\"cr\\et", "se\"cr\\et");
        waitView(R.id.place_order);
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view(R.id.tenant_grid).isShown());
        // Back from the order screen removes that screen and shows the tenant grid again.
        assertEquals(null, a.findViewById(R.id.place_order));
        click(R.id.next);
        waitView(R.id.place_order);
        placeOrder();

        click(R.id.btn_third_party);
        waitView(R.id.add);
        type(R.id.first_name, "Pat");
        type(R.id.last_name, "Lee");
        type(R.id.email_address, "pat@example.com");
        type(R.id.mobile_number, "07700 900999");
        click(R.id.add);
        waitView(R.id.login_screen);
        // Stopping the server before the first login makes it fail, and the app answers with its
        // connection message.
        server.stop();
        click(R.id.login_screen);
        assertEquals(a.getString(R.string.internet_verify_msg), ok());
    }
}
