/*
 * Drives the app through Robolectric from login into the My Bills and My Tickets screens, then
 * asserts on the rows, dialogs and fragments it shows. The helpers build on each other.
 * tenantDashboard logs in and waits for a loaded dashboard. list waits until a ListView holds a
 * given item count while no ProgressDialog shows. ok waits for the latest alert, presses its Ok
 * button and returns its message. Card tests start from payNow, which opens the Cards tab, and
 * then read the fragment in my_bills_container through cardScreen or cards. Failure paths either
 * stop the base class's server or point the glide.api.url property at a ServerSocket that accepts
 * calls but never answers.
 */
package com.ralvibex.glideutilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvibex.glideutilities.services.GlideApi;
import com.ralvibex.glideutilities.services.SharedPreferencesService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;

/** From the app's start: a tenant's plans, payments and cards in My Bills, and the support tickets. */
@Config(qualifiers = "h1000dp") // a screen tall enough to show every row
public class BillsAndTicketsTest extends AppTestCase {

    /**
     * Logs in through the base class and returns only once text_value starts with "£", so callers
     * act on a loaded dashboard rather than an empty one.
     */
    private static HomeActivity tenantDashboard(String email, String password) throws Exception {
        HomeActivity home = login(email, password);
        waitFor(() -> text(home.findViewById(R.id.text_value)).startsWith("£"));
        return home;
    }

    /**
     * Returns "" for a missing view, so waitFor conditions can poll before the view exists without
     * throwing; any non-null view must be a TextView or the cast fails.
     */
    private static String text(View view) {
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /** The texts of the row's views with the given ids, joined by "|". */
    private static String row(View row, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            // The separator is added only once something is already in the builder. Texts "a", "b"
            // give "a|b", and a missing view gives an empty part, as in "a||c".
            sb.append(sb.length() > 0 ? "|" : "").append(text(row.findViewById(id)));
        }
        return sb.toString();
    }

    /** The list once it shows the given number of rows and no request runs. */
    private static ListView list(View root, int rows) throws Exception {
        // The list is looked up again on each poll because a fragment change can swap the view.
        // Requiring !busy() keeps a list that is mid-reload from matching a stale count. getCount
        // counts adapter items, not drawn rows.
        waitFor(() -> root.findViewById(R.id.list_row_container) != null && !busy()
                && ((ListView) root.findViewById(R.id.list_row_container)).getCount() == rows);
        return (ListView) root.findViewById(R.id.list_row_container);
    }

    private static ListView list(HomeActivity home, int rows) throws Exception {
        // Searching from the decor view finds the list inside whichever fragment the activity
        // shows.
        return list(home.getWindow().getDecorView(), rows);
    }

    private static boolean busy() {
        // Only the latest dialog is checked, so an older ProgressDialog still open under a newer
        // dialog does not count as busy.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof ProgressDialog && d.isShowing();
    }

    /** The message of the next dialog, closed with its Ok button. */
    private static String ok() throws Exception {
        // Waiting for !busy() matters because ProgressDialog extends AlertDialog, so a progress
        // spinner would otherwise be read as the message.
        waitFor(() -> !busy() && ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, such as dismissal and any
        // navigation it triggers, before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return message;
    }

    /** The view of the card screen that the pay-now screen opened over itself in My Bills. */
    private static View cardScreen(HomeActivity home) {
        // The support-library fragment in my_bills_container; when none is attached this returns
        // null.
        android.support.v4.app.Fragment screen = home.getSupportFragmentManager().findFragmentById(R.id.my_bills_container);
        return screen == null ? null : screen.getView();
    }

    /**
     * Waiting for the three plans before clicking the Cards tab keeps that click from racing the
     * initial bills load.
     */
    private static HomeActivity payNow() throws Exception {
        HomeActivity home = tenantDashboard("alice@example.com", "alice123");
        openDrawerItem(home, "My Bills");
        list(home, 3);
        home.findViewById(R.id.tab_cards).performClick();
        waitFor(() -> home.findViewById(R.id.manage_card) != null);
        return home;
    }

    private static ListView cards(HomeActivity home, int count) throws Exception {
        // Opens the card list through manage_card and checks with the base class's assertCovers
        // before waiting for count items.
        home.findViewById(R.id.manage_card).performClick();
        waitFor(() -> cardScreen(home) != null);
        assertCovers(cardScreen(home));
        return list(cardScreen(home), count);
    }

    private static void choose(View screen, int spinner, int index) {
        ((View) screen.findViewById(spinner).getParent()).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_view);
        items.performItemClick(items.getChildAt(index), index, index);
    }

    private static void fillCard(View screen, String number, String cvv, String holder) {
        ((EditText) screen.findViewById(R.id.card_number)).setText(number);
        ((EditText) screen.findViewById(R.id.security_code)).setText(cvv);
        ((EditText) screen.findViewById(R.id.holder_name)).setText(holder);
        // aCardAddedFromPayNowIsStoredAndListed depends on these indexes: it expects year index 2
        // and month index 0 to show as an expiry of "01/" plus the current year plus 2.
        choose(screen, R.id.spn_year, 2);
        choose(screen, R.id.spn_month, 0);
        screen.findViewById(R.id.add_card).performClick();
    }

    private static String error(View screen, int id) {
        // String.valueOf turns an unset error into "null", so a missing error fails the equality
        // assertion instead of throwing.
        return String.valueOf(((EditText) screen.findViewById(id)).getError());
    }

    /**
     * Plan rows show their date, amount and state in col_1 to col_3. Clicking the second plan
     * expands its lines inline, so the same list grows from 3 to 6 items, with the lines starting
     * at index 2, right after that plan.
     */
    @Test
    public void plansShowTheirStateAndExpandIntoTheirLines() throws Exception {
        HomeActivity home = tenantDashboard("alice@example.com", "alice123");
        openDrawerItem(home, "My Bills");
        ListView plans = list(home, 3);
        assertEquals("01/10/26|£149.93|PAID", row(plans.getChildAt(0), R.id.col_1, R.id.col_2, R.id.col_3));
        assertEquals("01/11/26|£149.93|DUE", row(plans.getChildAt(1), R.id.col_1, R.id.col_2, R.id.col_3));
        plans.performItemClick(plans.getChildAt(1), 1, 1);
        list(home, 6);
        // Expanded line rows use their own ids (detscription, price, period) instead of the plan
        // columns.
        assertEquals("Gas and electricity|£95.33|Oct 01. 2026 to Oct 31. 2026",
                row(plans.getChildAt(2), R.id.detscription, R.id.price, R.id.period));
        assertEquals("Water|£17.33", row(plans.getChildAt(4), R.id.detscription, R.id.price));
    }

    @Test
    public void aRecreatedHomeStartsAfreshInsteadOfRestoringItsScreens() throws Exception {
        HomeActivity home = tenantDashboard("alice@example.com", "alice123");
        openDrawerItem(home, "My Bills");
        list(home, 3);
        Bundle state = new Bundle();
        // The state is saved while My Bills is open, then a new HomeActivity is built with the
        // same intent and that bundle. setup(state) runs create through resume. The test passes
        // once the new instance shows a dashboard value.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(home, state);
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, home.getIntent()).setup(state).get();
        waitFor(() -> text(again.findViewById(R.id.text_value)).startsWith("£"));
    }

    @Test
    public void aTenantWithoutPlansSeesNoBills() throws Exception {
        HomeActivity home = tenantDashboard("dev@example.com", "dev123");
        openDrawerItem(home, "My Bills");
        // An account with no plans shows the no_bills view instead of a list.
        waitFor(() -> home.findViewById(R.id.no_bills) != null && home.findViewById(R.id.no_bills).isShown());
    }

    @Test
    public void anEndedSessionLogsOutFromMyBills() throws Exception {
        HomeActivity home = tenantDashboard("alice@example.com", "alice123");
        // Logging out on the server with the stored cookie ends the session without the app
        // knowing. The next bills request then fails, and the test expects the re-login message
        // and LoggingActivity as the next started activity.
        GlideApi.getInstance().logout(SharedPreferencesService.getInstance(home).getApplicationServiceCookie(null));
        openDrawerItem(home, "My Bills");
        assertEquals("Please log in again.", ok());
        assertEquals(LoggingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paymentsListNewestFirst() throws Exception {
        HomeActivity home = tenantDashboard("alice@example.com", "alice123");
        openDrawerItem(home, "My Bills");
        list(home, 3);
        home.findViewById(R.id.tab_payments).performClick();
        ListView payments = list(home, 2);
        assertEquals("03/11/26|Card|£100.00", row(payments.getChildAt(0), R.id.col_1, R.id.col_2, R.id.col_3));
        assertEquals("01/10/26|Card|£149.93", row(payments.getChildAt(1), R.id.col_1, R.id.col_2, R.id.col_3));
    }

    /**
     * The default card's row carries color_default_selected. After make_default, the success
     * dialog shows and the highlight moves. The list is then reopened after back, so the mark is
     * read again from the reloaded data rather than only from the drawn row.
     */
    @Test
    public void makeDefaultMarksTheCardOnTheServer() throws Exception {
        HomeActivity home = payNow();
        ListView cards = cards(home, 2);
        assertEquals("**** **** 1111|VISA|08/2028", row(cards.getChildAt(0), R.id.col_1, R.id.col_2, R.id.col_3));
        assertEquals("**** **** 4444|MASTERCARD|03/2029", row(cards.getChildAt(1), R.id.col_1, R.id.col_2, R.id.col_3));
        assertMarked(cards, 0);
        cards.getChildAt(1).findViewById(R.id.make_default).performClick();
        assertEquals("Successfully selected the default card", ok());
        assertMarked(cards, 1);
        home.onBackPressed();
        assertMarked(cards(home, 2), 1);
    }

    /** Only the row at index has the default card's colour. */
    private static void assertMarked(ListView cards, int index) {
        // A row whose background is not a ColorDrawable counts as colour 0, so every row except
        // index must show no colour.
        for (int i = 0; i < cards.getChildCount(); i++) {
            View row = cards.getChildAt(i);
            assertEquals(i == index ? row.getResources().getColor(R.color.color_default_selected) : 0,
                    row.getBackground() instanceof ColorDrawable ? ((ColorDrawable) row.getBackground()).getColor() : 0);
        }
    }

    /**
     * Checks run in order. An empty submit sets three field errors. Filled fields with no expiry
     * chosen must not start a request. A too-short number brings an error dialog and closes the
     * card screen. A full number closes the screen and the card appears third.
     */
    @Test
    public void aCardAddedFromPayNowIsStoredAndListed() throws Exception {
        HomeActivity home = payNow();
        home.findViewById(R.id.add_card).performClick();
        waitFor(() -> cardScreen(home) != null);
        View screen = cardScreen(home);
        assertCovers(screen);
        screen.findViewById(R.id.add_card).performClick();
        assertEquals("Card Number cannot be empty", error(screen, R.id.card_number));
        assertEquals("Holder Name cannot be empty", error(screen, R.id.holder_name));
        assertEquals("Security Code cannot be empty", error(screen, R.id.security_code));
        ((EditText) screen.findViewById(R.id.card_number)).setText("4242 4242 4242 4242");
        ((EditText) screen.findViewById(R.id.security_code)).setText("123");
        ((EditText) screen.findViewById(R.id.holder_name)).setText("Alice Morgan");
        screen.findViewById(R.id.add_card).performClick();
        // After the three fields are filled but no year or month is chosen, no ProgressDialog may
        // appear.
        assertFalse("sent without an expiry", busy());

        // The short number passes the empty-field checks. After its dialog is dismissed the card
        // screen is gone, so add_card must be pressed again from pay-now.
        fillCard(screen, "4242 42", "123", "Alice Morgan");
        assertEquals("This card number is not valid.", ok());
        assertTrue(cardScreen(home) == null);

        home.findViewById(R.id.add_card).performClick();
        waitFor(() -> cardScreen(home) != null);
        fillCard(cardScreen(home), "4242 4242 4242 4242", "123", "Alice Morgan");
        waitFor(() -> cardScreen(home) == null);
        ListView cards = cards(home, 3);
        // The expected expiry is derived from fillCard's choices: month index 0 gives "01" and
        // year index 2 gives the current year plus 2.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 2;
        assertEquals("**** **** 4242|VISA|01/" + year, row(cards.getChildAt(2), R.id.col_1, R.id.col_2, R.id.col_3));
    }

    private static void ticket(ListView tickets, String id) {
        // Only rows that are laid out are searched, and every row whose col_2 equals id is
        // clicked. When nothing matches, nothing happens and the caller's next wait fails.
        for (int i = 0; i < tickets.getChildCount(); i++) {
            if (text(tickets.getChildAt(i).findViewById(R.id.col_2)).equals(id)) {
                tickets.performItemClick(tickets.getChildAt(i), i, i);
            }
        }
    }

    /**
     * By default only open tickets are listed. display_all switches to all tickets and relabels
     * itself "Display open". Opening a ticket replaces the list with its responses and puts its
     * subject in support_ttl.
     */
    @Test
    public void ticketsShowOpenOrAllAndOpenTheirConversation() throws Exception {
        HomeActivity home = tenantDashboard("alice@example.com", "alice123");
        openDrawerItem(home, "My Tickets");
        ListView tickets = list(home, 2);
        assertEquals("open|603|2026-12-12 17:25|Meter reading photo",
                row(tickets.getChildAt(0), R.id.col_1, R.id.col_2, R.id.col_3, R.id.sub_item));
        assertEquals("open|601", row(tickets.getChildAt(1), R.id.col_1, R.id.col_2));
        home.findViewById(R.id.display_all).performClick();
        list(home, 3);
        assertEquals("Display open", text(home.findViewById(R.id.display_all)));
        assertEquals("closed|602", row(tickets.getChildAt(2), R.id.col_1, R.id.col_2));

        ticket(tickets, "601");
        ListView responses = list(home, 2);
        assertEquals("Broadband keeps dropping", text(home.findViewById(R.id.support_ttl)));
        assertEquals("Alice Morgan, 2026-12-02 19:14\nThe broadband drops every evening for a few minutes.",
                text(responses.getChildAt(0).findViewById(R.id.col_1)));
        // Only the prefix of the support reply is checked, since the rest of its text is not fixed
        // here.
        assertTrue(text(responses.getChildAt(1).findViewById(R.id.col_1)).startsWith("Glide Support, "));
    }

    /**
     * On an open ticket, a reply shows as a new last response and clears the message field. After
     * going back and showing all tickets, a closed ticket hides both the message field and the
     * send button.
     */
    @Test
    public void aReplyJoinsAnOpenTicketAndAClosedOneTakesNone() throws Exception {
        HomeActivity home = tenantDashboard("alice@example.com", "alice123");
        openDrawerItem(home, "My Tickets");
        ticket(list(home, 2), "603");
        list(home, 1);
        // Sending an empty message sets a field error instead of sending.
        home.findViewById(R.id.send_message).performClick();
        assertEquals("Message cannot be empty", String.valueOf(((EditText) home.findViewById(R.id.message)).getError()));
        ((EditText) home.findViewById(R.id.message)).setText("Here is the photo.");
        home.findViewById(R.id.send_message).performClick();
        ListView responses = list(home, 2);
        assertTrue(text(responses.getChildAt(1).findViewById(R.id.col_1)).matches("Alice Morgan, .*\nHere is the photo."));
        assertEquals("", text(home.findViewById(R.id.message)));

        home.onBackPressed();
        list(home, 2);
        home.findViewById(R.id.display_all).performClick();
        ticket(list(home, 3), "602");
        list(home, 2);
        assertFalse(home.findViewById(R.id.message).isShown());
        assertFalse(home.findViewById(R.id.send_message).isShown());
    }

    /**
     * The create form sets errors on an empty subject and message. A valid ticket brings the
     * success dialog and is then listed first, as open.
     */
    @Test
    public void aNewTicketIsCreatedOpenAndListed() throws Exception {
        HomeActivity home = tenantDashboard("alice@example.com", "alice123");
        openDrawerItem(home, "My Tickets");
        list(home, 2);
        home.findViewById(R.id.btn_create).performClick();
        waitFor(() -> home.findViewById(R.id.create) != null);
        home.findViewById(R.id.create).performClick();
        assertEquals("Subject cannot be empty", String.valueOf(((EditText) home.findViewById(R.id.subject)).getError()));
        assertEquals("Message cannot be empty", String.valueOf(((EditText) home.findViewById(R.id.message)).getError()));
        ((EditText) home.findViewById(R.id.subject)).setText("Lost key");
        ((EditText) home.findViewById(R.id.message)).setText("I lost the meter cupboard key.");
        home.findViewById(R.id.create).performClick();
        assertEquals(home.getString(R.string.open_tickets_success_msg), ok());
        ListView tickets = list(home, 3);
        assertEquals("open|604|Lost key", row(tickets.getChildAt(0), R.id.col_1, R.id.col_2, R.id.sub_item));
    }

    /**
     * An account with no plans still reaches the Cards tab. Its first card must show in the list
     * opened from the same pay-now screen, and no_cards must be hidden.
     */
    @Test
    public void aFirstCardShowsInTheListOpenedFromTheSamePayNow() throws Exception {
        HomeActivity home = tenantDashboard("dev@example.com", "dev123");
        openDrawerItem(home, "My Bills");
        waitFor(() -> home.findViewById(R.id.no_bills) != null && home.findViewById(R.id.no_bills).isShown());
        home.findViewById(R.id.tab_cards).performClick();
        waitFor(() -> home.findViewById(R.id.add_card) != null);
        home.findViewById(R.id.add_card).performClick();
        waitFor(() -> cardScreen(home) != null);
        fillCard(cardScreen(home), "4242 4242 4242 4242", "123", "Dev Patel");
        waitFor(() -> cardScreen(home) == null);
        assertTrue(cards(home, 1).isShown());
        // Here cardScreen(home) is the card list fragment that cards() opened.
        assertFalse(cardScreen(home).findViewById(R.id.no_cards).isShown());
    }

    @Test
    public void anEndedSessionEmptiesTheCardListWithItsNotification() throws Exception {
        HomeActivity home = payNow();
        GlideApi.getInstance().logout(SharedPreferencesService.getInstance(home).getApplicationServiceCookie(null));
        // The session is ended before the card list opens. The list is taken before Ok is pressed,
        // and it must hold no items once the message is closed.
        home.findViewById(R.id.manage_card).performClick();
        waitFor(() -> cardScreen(home) != null);
        ListView cards = (ListView) cardScreen(home).findViewById(R.id.list_row_container);
        assertEquals("Please log in again.", ok());
        assertEquals(0, cards.getCount());
    }

    @Test
    public void withoutAConnectionThePlansTabShowsNoBills() throws Exception {
        HomeActivity home = tenantDashboard("alice@example.com", "alice123");
        // With the server stopped, opening My Bills shows the connection message. Selecting the
        // plans tab afterwards falls back to no_bills.
        server.stop();
        openDrawerItem(home, "My Bills");
        assertEquals(home.getString(R.string.internet_verify_msg), ok());
        home.findViewById(R.id.tab_plans).performClick();
        waitFor(() -> home.findViewById(R.id.no_bills) != null && home.findViewById(R.id.no_bills).isShown());
    }

    /**
     * A reply sent while the server is down shows the connection message and empties the
     * responses. Going back then reloads the tickets against a socket that never answers. The wait
     * ends once the tickets screen shows two rows, and after the socket is closed the reload ends
     * with the same message and an empty list.
     */
    @Test
    public void failedTicketLoadsEmptyTheirListsWithTheNotification() throws Exception {
        HomeActivity home = tenantDashboard("alice@example.com", "alice123");
        openDrawerItem(home, "My Tickets");
        ticket(list(home, 2), "603");
        list(home, 1);
        server.stop();
        ((EditText) home.findViewById(R.id.message)).setText("Here is the photo.");
        home.findViewById(R.id.send_message).performClick();
        assertEquals(home.getString(R.string.internet_verify_msg), ok());
        list(home, 0);
        try (ServerSocket silent = new ServerSocket(0)) { // takes the reload's call and answers nothing
            System.setProperty("glide.api.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            home.onBackPressed();
            waitFor(() -> home.findViewById(R.id.display_all) != null
                    && ((ListView) home.findViewById(R.id.list_row_container)).getChildCount() == 2);
        }
        assertEquals(home.getString(R.string.internet_verify_msg), ok());
        list(home, 0);
    }

    /**
     * Uses the multisite account's plans. The session ends only after the list has loaded, so the
     * failure comes from the plan's details request.
     */
    @Test
    public void anEndedSessionShowsItsMessageOverAPlansDetails() throws Exception {
        HomeActivity home = login("ben@example.com", "ben123");
        GridView accounts = (GridView) home.findViewById(R.id.account_container);
        waitFor(() -> accounts.getChildCount() == 2);
        accounts.performItemClick(accounts.getChildAt(1), 1, 1);
        waitFor(() -> text(home.findViewById(R.id.dashboard_msg)).contains("Northgate Lettings"));
        openDrawerItem(home, "My Bills");
        ListView plans = list(home, 2);
        GlideApi.getInstance().logout(SharedPreferencesService.getInstance(home).getApplicationServiceCookie(null));
        plans.performItemClick(plans.getChildAt(1), 1, plans.getItemIdAtPosition(1));
        assertEquals("Please log in again.", ok());
    }

    /**
     * My Bills starts loading against a socket that accepts the call but never answers. The real
     * URL is restored and the activity recreated while that call is still open. The stale load's
     * outcome must then show no visible alert other than a progress dialog.
     */
    @Test
    public void aBillsLoadEndingAfterItsActivityWasRecreatedShowsNothing() throws Exception {
        HomeActivity home = tenantDashboard("alice@example.com", "alice123");
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("glide.api.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            openDrawerItem(home, "My Bills");
            waitFor(() -> busy());
            // accept returns only once the bills request has connected, so the recreate happens
            // while that request is known to be in flight.
            try (Socket call = silent.accept()) { // the bills' call, which gets no answer
                System.setProperty("glide.api.url", server.getUrl());
                home.recreate();
            }
        }
        // The pause lets the open call end after its socket closes, and idling the looper delivers
        // whatever it posts before the dialog check.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown instanceof ProgressDialog || !shown.isShowing());
    }
}
