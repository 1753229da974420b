/*
 * Walks a new user through the sign-up screens of LoggingActivity with Robolectric: intro video,
 * about-you details, property address by postcode or street, the where-you-live choices, the
 * package pager and quote, and the terms. The view, type, click, waitView and aboutYou helpers are
 * inherited from SignupTestCase and act on the activity held in a. The helpers here chain them:
 * openWhereYouLive runs about-you, a postcode search and the first address, and then whereYouLive
 * fills the tenancy form and reaches the packages. answer redirects the app to a local HttpServer
 * so a test controls the reply and when it arrives.
 */
package com.ralvibex.glideutilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

/** From the app's start: the sign-up from the intro video to the terms. */
public class SignupPart1Test extends SignupTestCase {

    /**
     * The error set on the TextView with this id, or null when the field has none.
     */
    private CharSequence error(int id) {
        return ((TextView) view(id)).getError();
    }

    private void openPropertyAddress() throws Exception {
        openAboutYou();
        aboutYou("sam@example.com", "07700900123");
        waitView(R.id.postcode);
    }

    private void search(String postcode) {
        type(R.id.postcode, postcode);
        click(R.id.next);
    }

    /** The address list, once filled. */
    private ListView addresses() throws Exception {
        // Waits for the list to exist with at least one child view; counts taken afterwards are of
        // laid-out rows, not of the adapter.
        waitFor(() -> view(R.id.list_addresses) != null && ((ListView) view(R.id.list_addresses)).getChildCount() > 0);
        return (ListView) view(R.id.list_addresses);
    }

    private String row(int i) throws Exception {
        return ((TextView) addresses().getChildAt(i)).getText().toString();
    }

    /** Picks the item of the list dialog that the row holding the view opens. */
    private void pick(int id, String item) throws Exception {
        ((View) view(id).getParent()).performClick();
        // The click on the row opens a list dialog; each of its rows whose text equals item is
        // clicked, and an item that is missing clicks nothing.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_view);
        waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (item.equals(((TextView) list.getChildAt(i)).getText().toString())) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
    }

    private void openWhereYouLive(String postcode) throws Exception {
        openPropertyAddress();
        search(postcode);
        ListView list = addresses();
        // Takes the first address returned for the postcode, which opens the where-you-live form.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitView(R.id.agent_name);
    }

    private void whereYouLive(String tenants, String term) throws Exception {
        pick(R.id.no_of_tenants, tenants);
        pick(R.id.min_term, term);
        // Sets the start date to tomorrow in the date dialog and closes it with the dialog's own
        // close button.
        click(R.id.start_date);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        dialog.findViewById(R.id.close_dialog).performClick();
        type(R.id.agent_name, "Northgate Lettings");
        click(R.id.next);
        // Done when the package pager exists and one of its pages has a name view.
        waitFor(() -> view(R.id.package_pager) != null && pager().findViewById(R.id.name) != null);
    }

    private ViewPager pager() {
        return (ViewPager) view(R.id.package_pager);
    }

    private String packageText(int page, int id) {
        // Reads the pager's child at that index, which is a laid-out child rather than an adapter
        // position.
        return ((TextView) pager().getChildAt(page).findViewById(id)).getText().toString();
    }

    /** The quote's cells as "name price", then its sentence. */
    private String quote(int cells) throws Exception {
        // Waits for exactly the expected number of grid cells and a filled total sentence, so a
        // quote still loading is not read.
        waitFor(() -> view(R.id.grid_container) != null && ((GridView) view(R.id.grid_container)).getChildCount() == cells
                && !text(R.id.lbl_quote_sum).isEmpty());
        StringBuilder sb = new StringBuilder();
        GridView grid = (GridView) view(R.id.grid_container);
        for (int i = 0; i < cells; i++) {
            View cell = grid.getChildAt(i);
            sb.append(((TextView) cell.findViewById(R.id.item_name)).getText()).append(' ')
                    .append(((TextView) cell.findViewById(R.id.txt_item)).getText()).append(", ");
        }
        // For two cells the result is "Telephone £1.33, Broadband £3.33, " followed by the
        // sentence; a cell with an empty name and price adds " , ".
        return sb.append(text(R.id.lbl_quote_sum)).toString();
    }

    /** Points the app at a server that answers every call with the JSON once the latch opens. */
    private HttpServer answer(String json, CountDownLatch go) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the URL.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", x -> {
            try {
                // Each request blocks until the latch opens; a latch created with a count of zero
                // answers at once.
                go.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // The content length is the byte count of the JSON as getBytes encodes it.
            x.sendResponseHeaders(200, json.getBytes().length);
            x.getResponseBody().write(json.getBytes());
            x.close();
        });
        other.start();
        // Pointing the glide.api.url property at this server makes the app's later calls in the
        // test reach it.
        System.setProperty("glide.api.url", "http://127.0.0.1:" + other.getAddress().getPort() + "/");
        return other;
    }

    @Test
    public void introVideoPlaysAndGoesOnToAboutYou() throws Exception {
        a = Robolectric.buildActivity(LoggingActivity.class).setup().get();
        click(R.id.btn_join);
        waitView(R.id.play_btn);
        assertTrue(view(R.id.flash_video).isShown());
        // Play starts VideoPlayActivity as the next activity, and Next then leads to the
        // first-name field.
        click(R.id.play_btn);
        assertEquals(VideoPlayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(R.id.next);
        waitView(R.id.first_name);
    }

    @Test
    public void aboutYouChecksItsFieldsAndFindsAPendingInvitation() throws Exception {
        openAboutYou();
        click(R.id.next);
        // Each of the four fields reports an error ending in "cannot be empty".
        for (int id : new int[] { R.id.first_name, R.id.last_name, R.id.email_address, R.id.telephone_number }) {
            assertTrue(error(id).toString().endsWith("cannot be empty"));
        }
        type(R.id.first_name, "Sam2");
        type(R.id.email_address, "sam@");
        type(R.id.telephone_number, "0123");
        click(R.id.next);
        assertEquals("Please use letters only", error(R.id.first_name).toString());
        assertEquals("Please enter a valid email address", error(R.id.email_address).toString());
        assertEquals("Please enter a valid UK mobile number", error(R.id.telephone_number).toString());

        // Valid details with an upper-case email and a spaced +44 number lead on to the unique
        // code field.
        aboutYou("Chloe@example.com", "+44 7700 900007");
        waitView(R.id.unique_code);
    }

    @Test
    public void propertyAddressListsTheAddressesOfAPostcodeOrAStreet() throws Exception {
        openPropertyAddress();
        click(R.id.next);
        assertEquals("Please enter a postcode", error(R.id.postcode).toString());
        // A partial postcode is refused, while a lower-case postcode with a space is accepted and
        // gives two rows; the row text has no space before the postcode.
        search("LS6");
        assertEquals("Please enter a valid UK postcode", error(R.id.postcode).toString());
        search("s11 8hw");
        assertEquals(2, addresses().getChildCount());
        assertEquals("10 Ecclesall Road, Sheffield,S11 8HW", row(0));

        a.onBackPressed();
        waitView(R.id.dont_know_address);
        // An unknown postcode still yields a single row, holding the not-found message.
        search("ZZ9 9ZZ");
        assertEquals(1, addresses().getChildCount());
        assertEquals("No address was found for the postcode ZZ9 9ZZ.", row(0));

        a.onBackPressed();
        waitView(R.id.dont_know_address);
        // With street and town filled in, an empty postcode searches by street and gives three
        // rows.
        click(R.id.dont_know_address);
        type(R.id.street, "hyde park road");
        type(R.id.town, "Leeds");
        search("");
        ListView list = addresses();
        assertEquals(3, list.getChildCount());
        assertEquals("Flat 2, 7 Hyde Park Road, Leeds,LS6 1AB", row(2));
        list.performItemClick(list.getChildAt(2), 2, 2);
        waitView(R.id.txtaddress);
        // The chosen address is shown with a space after the comma before the postcode, unlike its
        // list row.
        assertEquals("Flat 2, 7 Hyde Park Road, Leeds, LS6 1AB", text(R.id.txtaddress));
    }

    @Test
    public void leavingWhileTheAddressesLoadClosesTheWait() throws Exception {
        ActivityController<LoggingActivity> app = Robolectric.buildActivity(LoggingActivity.class).setup();
        a = app.get();
        click(R.id.btn_join);
        waitView(R.id.play_btn);
        click(R.id.next);
        waitView(R.id.first_name);
        aboutYou("sam@example.com", "07700900123");
        waitView(R.id.postcode);
        // The address reply is held by the latch while the progress dialog shows. Destroying the
        // activity must close that dialog, and only then is the reply let through and the server
        // stopped with a one-second delay.
        CountDownLatch go = new CountDownLatch(1);
        HttpServer slow = answer("{\"premises\":[]}", go);
        search("S11 8HW");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        app.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        go.countDown();
        slow.stop(1);
    }

    @Test
    public void cantFindMyAddressSendsARequest() throws Exception {
        openPropertyAddress();
        search("S11 8HW");
        addresses();
        click(R.id.cant_find_address);
        waitView(R.id.submit);
        click(R.id.submit);
        // Every field but the second address line must report an error on an empty submit.
        for (int id : new int[] { R.id.name, R.id.telephone_number, R.id.email_address, R.id.address1, R.id.town,
                R.id.postcode, R.id.message }) {
            assertNotNull(error(id));
        }
        assertNull(error(R.id.address2));
        type(R.id.name, "Sam O'Neill");
        type(R.id.telephone_number, "07700900123");
        type(R.id.email_address, "sam@example.com");
        type(R.id.address1, "2 New Build Close");
        type(R.id.town, "Leeds");
        type(R.id.postcode, "LS6 9ZZ");
        type(R.id.message, "A new house.");
        click(R.id.submit);
        assertEquals(a.getString(R.string.msg_adress_request_success), message());
    }

    @Test
    public void whereYouLiveNeedsEveryChoiceThenOpensThePackages() throws Exception {
        openWhereYouLive("LS6 2QB");
        assertEquals("14 Harrow Street, Leeds, LS6 2QB", text(R.id.txtaddress));
        click(R.id.next);
        // All four tenancy choices are required before the packages open.
        for (int id : new int[] { R.id.no_of_tenants, R.id.start_date, R.id.min_term, R.id.agent_name }) {
            assertNotNull(error(id));
        }
        whereYouLive("3", "12 months");
        assertEquals("Glide Essentials", packageText(0, R.id.name));
    }

    @Test
    public void packagesOpenTheQuoteAsTheyAreOrCustomised() throws Exception {
        openWhereYouLive("LS6 1AB");
        whereYouLive("3", "12 months");
        assertEquals("Glide Essentials", packageText(0, R.id.name));
        assertEquals("Glide Complete", packageText(1, R.id.name));
        assertTrue(packageText(1, R.id.services).contains("Fibre broadband"));
        click(R.id.get_quote);
        // The unchanged package's quote has three cells.
        quote(3);

        a.onBackPressed();
        waitFor(() -> view(R.id.package_pager) != null && pager().getAdapter() != null);
        // The third page is the customise page, whose button reads Customise.
        pager().setCurrentItem(2, false);
        assertEquals("Customise", text(R.id.get_quote));
        click(R.id.get_quote);
        waitView(R.id.lbl_tv);
        // A custom quote with no service chosen is refused with a message.
        click(R.id.get_quote);
        assertEquals(a.getString(R.string.error_msg_custom_package_selection), message());
        click(R.id.lbl_broadband);
        assertTrue(view(R.id.chk_fibre).isShown());
        // Broadband reveals the fibre checkbox; ticking it gives a two-cell quote whose sum is
        // 1.33 + 3.33 = 4.66.
        click(R.id.chk_fibre);
        click(R.id.get_quote);
        assertEquals("Telephone £1.33, Broadband £3.33, Each person's quote is £4.66 per week.", quote(2));
    }

    @Test
    public void theQuoteSharesTheServersPricesForTheTerm() throws Exception {
        openWhereYouLive("S11 8HW");
        whereYouLive("2", "6 months");
        click(R.id.get_quote);
        // Two tenants on six months: 11.50 + 13.80 + 4.60 = 29.90 per person per week.
        assertEquals("Gas £11.50, Electricity £13.80, Water £4.60, Each person's quote is £29.90 per week.", quote(3));
    }

    @Test
    public void theQuoteLeavesBlankAServiceThatTheReplyLacks() throws Exception {
        openWhereYouLive("S11 8HW");
        whereYouLive("2", "6 months");
        // A reply without gas leaves the first cell's name and price empty, and the sum comes from
        // total_week, with 9.2 shown as £9.20.
        HttpServer other = answer("{\"total_week\":9.2,\"electricity\":{\"tenant_week\":\"4.60\"},"
                + "\"water\":{\"tenant_week\":\"4.60\"}}", new CountDownLatch(0));
        click(R.id.get_quote);
        assertEquals(" , Electricity £4.60, Water £4.60, Each person's quote is £9.20 per week.", quote(3));
        other.stop(0);
    }

    @Test
    public void termsNeedTheTickToGoOn() throws Exception {
        openWhereYouLive("S11 8HW");
        whereYouLive("2", "6 months");
        click(R.id.get_quote);
        quote(3);
        click(R.id.next);
        waitView(R.id.chk_term_condition);
        assertEquals("I agree to the terms and conditions and to Glide switching the gas, electricity and water supply of the"
                + " property.", text(R.id.terms_condition));
        // The terms link opens WebViewActivity with the terms address in its url extra.
        click(R.id.link_term_condition);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.utility-provider.example/terms/domestic", web.getStringExtra("url"));
        // Next without the tick shows an error; after the tick it reaches the sign-up email
        // screen.
        click(R.id.next);
        assertEquals(a.getString(R.string.error_accept_terms_condition), message());
        click(R.id.chk_term_condition);
        click(R.id.next);
        waitView(R.id.signup_email);
    }
}
