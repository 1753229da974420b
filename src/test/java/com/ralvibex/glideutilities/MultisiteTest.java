/*
 * Follows a multisite client through Robolectric. A user with two accounts picks the second one,
 * then visits Portfolio, a house's My House tabs, Bulk Meter Reading and My Bills. A user with a
 * single multisite account checks the drawer and the billing restriction. Helpers read row texts,
 * drawer adapter items, the latest alert's message, and the resource each service circle was drawn
 * from. Results are also checked outside the UI: through GlideApi with the stored cookie, and
 * through the local TableMeterReading store after going offline.
 */
package com.ralvibex.glideutilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvibex.glideutilities.jackson.tenant.dashboard.GasReading;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.HouseDetails;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.MeterReading;
import com.ralvibex.glideutilities.jackson.tenant.mybills.Line;
import com.ralvibex.glideutilities.services.GlideApi;
import com.ralvibex.glideutilities.services.SharedPreferencesService;
import com.ralvibex.glideutilities.sqlite.TableMeterReading;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** From the app's start: a multisite client's dashboard, portfolio, houses, bulk readings and bills. */
public class MultisiteTest extends AppTestCase {

    /** Ben, who has a tenant and a multisite account, chooses the multisite one. */
    private HomeActivity ben() throws Exception {
        HomeActivity home = login("ben@example.com", "ben123");
        GridView grid = (GridView) home.findViewById(R.id.account_container);
        // Both account cards must be drawn before the second one can be clicked.
        waitFor(() -> grid.getChildCount() == 2);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        waitFor(() -> text(home, R.id.dashboard_msg).contains("Northgate Lettings"));
        return home;
    }

    private static String text(View view, int id) {
        // Returns "" when the id is not in the row, so lookups on rows of another kind do not
        // throw.
        TextView text = (TextView) view.findViewById(id);
        return text == null ? "" : text.getText().toString();
    }

    private static String row(View row) {
        // Columns are joined by single spaces, and a missing one leaves an empty gap, as in "a
        // c".
        return text(row, R.id.col_1) + " " + text(row, R.id.col_2) + " " + text(row, R.id.col_3);
    }

    private static List<Object> drawerItems(HomeActivity home) {
        // Reads adapter items rather than child views, so entries scrolled out of view are
        // included. Comparing with a String only matches items equal to that String.
        ListView drawer = (ListView) home.findViewById(R.id.drawer_list);
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < drawer.getCount(); i++) {
            items.add(drawer.getItemAtPosition(i));
        }
        return items;
    }

    private static String dialog() {
        // Returns "" when no alert has been shown. String.valueOf gives "null" for a dialog
        // without a message.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? ""
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static ListView list(HomeActivity home, int rows) throws Exception {
        // Unlike the list helper in the bills tests, this one counts drawn children and does not
        // wait for a progress dialog to close.
        waitFor(() -> home.findViewById(R.id.list_row_container) != null
                && ((ListView) home.findViewById(R.id.list_row_container)).getChildCount() == rows);
        return (ListView) home.findViewById(R.id.list_row_container);
    }

    private static int[] circles(View row) {
        // The order gas, electricity, water, telephone, broadband, TV matches the expected arrays.
        // The shadow's getCreatedFromResId returns the resource id the drawable was loaded from.
        int[] ids = { R.id.img_state_gass, R.id.img_state_electricity, R.id.img_state_water, R.id.img_state_telephone,
                R.id.img_state_broadband, R.id.img_state_tv };
        int[] drawables = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            drawables[i] = shadowOf(((ImageView) row.findViewById(ids[i])).getDrawable()).getCreatedFromResId();
        }
        return drawables;
    }

    /**
     * By default only active houses are listed. Checking load_all_houses adds the inactive one,
     * and its first circle is grey.
     */
    @Test
    public void portfolioShowsTheActiveHousesWithTheirServicesStatesAndAllHousesOnRequest() throws Exception {
        HomeActivity home = ben();
        openDrawerItem(home, "Portfolio");
        ListView houses = list(home, 2);
        assertEquals("22 Mill Lane", text(houses.getChildAt(0), R.id.home_address));
        // gas, electricity active; water pending; telephone suspended; broadband active; no TV licence
        assertArrayEquals(new int[] { R.drawable.circlegreen, R.drawable.circlegreen, R.drawable.circleorange,
                R.drawable.circlered, R.drawable.circlegreen, R.drawable.circlegrey }, circles(houses.getChildAt(0)));
        assertEquals("5 Church Walk", text(houses.getChildAt(1), R.id.home_address));

        ((CheckBox) home.findViewById(R.id.load_all_houses)).setChecked(true);
        list(home, 3);
        assertEquals("9 Station Road", text(houses.getChildAt(2), R.id.home_address));
        assertEquals(R.drawable.circlegrey, circles(houses.getChildAt(2))[0]);
    }

    /**
     * Clicking a house opens My House for it, with tabs that follow its services: telephone shown,
     * TV hidden. A gas reading submitted on the first readings page is added to that page's list.
     */
    @Test
    public void aHouseOfThePortfolioOpensMyHouseForItAndKeepsAReadingSentThere() throws Exception {
        HomeActivity home = ben();
        openDrawerItem(home, "Portfolio");
        ListView houses = list(home, 2);
        houses.performItemClick(houses.getChildAt(0), 0, 0);
        // 22 Mill Lane's services: no TV licence
        waitFor(() -> home.findViewById(R.id.tab_summary) != null && home.findViewById(R.id.tab_summary).isShown());
        assertTrue(home.findViewById(R.id.tab_telephone).isShown());
        assertFalse(home.findViewById(R.id.tab_tv).isShown());

        home.findViewById(R.id.tab_readings).performClick();
        ViewPager pager = (ViewPager) home.findViewById(R.id.my_house_container);
        waitFor(() -> pager.getAdapter().getCount() == 3);
        // instantiateItem on a pager position whose fragment is already added returns that
        // fragment, so this reads the page already on screen rather than a new one.
        View gas = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        ListView readings = (ListView) gas.findViewById(R.id.list_row_container);
        assertEquals(1, readings.getAdapter().getCount());
        ((EditText) gas.findViewById(R.id.meter_reading)).setText("912");
        gas.findViewById(R.id.submit).performClick();
        waitFor(() -> dialog().equals(home.getString(R.string.meter_reading_uploaded_msg)));
        // The list grows from one reading to two, and the new reading is at index 0.
        assertEquals(2, readings.getAdapter().getCount());
        assertEquals("912", ((GasReading) readings.getAdapter().getItem(0)).getReading());

        home.findViewById(R.id.tab_usage).performClick();
        assertTrue(home.findViewById(R.id.tab_electricity).isShown());
        assertFalse(home.findViewById(R.id.tab_gas).isShown());
    }

    /**
     * Services a house lacks show "Not Available". A future date is refused with a dialog. Today's
     * date uploads each house's reading, which is then checked on the server for houses 3002 and
     * 3003. With the server down the connection message shows. With no active network, the
     * readings go to the local table instead.
     */
    @Test
    public void bulkReadingsAreKeptForEachHouseOrCachedOffline() throws Exception {
        HomeActivity home = ben();
        openDrawerItem(home, "Bulk Meter Reading");
        ListView rows = list(home, 3);
        assertEquals("Not Available", text(rows.getChildAt(0), R.id.edt_water));
        assertEquals("Not Available", text(rows.getChildAt(2), R.id.edt_gass));
        ((EditText) rows.getChildAt(0).findViewById(R.id.edt_gass)).setText("950");
        ((EditText) rows.getChildAt(1).findViewById(R.id.edt_water)).setText("140");
        TextView date = (TextView) home.findViewById(R.id.read_date);
        String today = date.getText().toString();
        // The date is typed straight into read_date, and the submit reads it from there.
        date.setText("01/01/2099");
        home.findViewById(R.id.submit_m_reading).performClick();
        waitFor(() -> dialog().equals("You cannot submit a reading for the future."));
        date.setText(today);
        home.findViewById(R.id.submit_m_reading).performClick();
        waitFor(() -> dialog().equals("Meter readings uploaded successfully"));
        GlideApi api = GlideApi.getInstance();
        SharedPreferencesService preferences = SharedPreferencesService.getInstance(home);
        HouseDetails mill = api.getHouseDetails(3002, preferences.getApplicationServiceCookie(null));
        assertEquals(2, mill.getGasReadings().size());
        assertEquals("950", mill.getGasReadings().get(0).getReading());
        HouseDetails church = api.getHouseDetails(3003, preferences.getApplicationServiceCookie(null));
        assertEquals("140", church.getWaterReadings().get(0).getReading());

        // The server is stopped while a network is still reported, so the upload is attempted and
        // fails.
        server.stop();
        home.findViewById(R.id.submit_m_reading).performClick();
        waitFor(() -> dialog().equals(home.getString(R.string.internet_verify_msg)));

        // With no active network info, the submit takes the caching path. The cache then holds the
        // two readings in entry order: gas for house 3002 first, then water.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.findViewById(R.id.submit_m_reading).performClick();
        waitFor(() -> dialog().equals(home.getString(R.string.meter_reading_cache_msg)));
        TableMeterReading table = new TableMeterReading(home);
        List<MeterReading> cached = table.getAllReadings();
        // The table is closed once read, after the readings are copied into the list.
        table.close();
        assertEquals(2, cached.size());
        assertEquals(3002, cached.get(0).getId());
        assertEquals("950", cached.get(0).getReading());
        assertEquals("water", cached.get(1).getService());
    }

    @Test
    public void theDashboardOpensWithoutTheSavedLoginAndDetails() throws Exception {
        HomeActivity home = ben();
        // Both the saved associated-login JSON and the multisite details are removed. The rebuilt
        // dashboard, found by waiting for a new fragment instance, must show an empty message.
        home.getSharedPreferences(SharedPreferencesService.FILE_APPLICATION_STATE, 0).edit()
                .remove(SharedPreferencesService.KEY_LOGGING_ASSOCISTED_JSON)
                .remove(SharedPreferencesService.KEY_TENANT_MULTISITE_DASHBOARD_DETAILS).commit();
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.home_container);
        openDrawerItem(home, "Dashboard");
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.home_container) != shown);
        assertEquals("", text(home, R.id.dashboard_msg));
    }

    /**
     * Plans are listed with date, amount and state. Opening one shows a details fragment that
     * covers the list and groups lines by property: an address row, then that property's lines,
     * five items in all. Back removes the details again.
     */
    @Test
    public void billsListTheClientsPlansAndAPlanOpensItsDetailsPerProperty() throws Exception {
        HomeActivity home = ben();
        assertTrue(drawerItems(home).contains("Switch Account"));
        openDrawerItem(home, "My Bills");
        ListView plans = list(home, 2);
        assertEquals("01/11/26 £448.00 PAID", row(plans.getChildAt(0)));
        assertEquals("01/12/26 £459.27 DUE", row(plans.getChildAt(1)));

        plans.performItemClick(plans.getChildAt(1), 1, plans.getItemIdAtPosition(1));
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.my_bills_container) != null);
        View details = home.getSupportFragmentManager().findFragmentById(R.id.my_bills_container).getView();
        assertCovers(details);
        ListView lines = (ListView) details.findViewById(R.id.list_row_container);
        // More than three drawn children are required because getChildAt(3) is read. Index 4 is
        // read through the adapter, so it need not be drawn.
        waitFor(() -> lines.getCount() == 5 && lines.getChildCount() > 3);
        assertEquals("22 Mill Lane, Crookes, Sheffield, S10 2HN", text(lines.getChildAt(0), R.id.txt_address));
        assertEquals("Gas and electricity 01/11/26 to 30/11/26 £181.50", row(lines.getChildAt(1)));
        assertEquals("5 Church Walk, Sheffield, S11 8XT", text(lines.getChildAt(3), R.id.txt_address));
        // The adapter keeps the price as plain text without the currency sign.
        assertEquals("230.10", ((Line) lines.getItemAtPosition(4)).getPrice());
        home.onBackPressed();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.my_bills_container) == null);
    }

    /**
     * A single multisite account goes straight to its dashboard without the account grid. Its
     * drawer starts with four fixed items and has no Switch Account entry. My Bills answers with
     * the not-available dialog instead of a list.
     */
    @Test
    public void aSingleMultisiteAccountOpensItsDashboardWithTheShortDrawerAndNoBillsWithoutTheBillingRole() throws Exception {
        HomeActivity home = login("clara@example.com", "clara123");
        waitFor(() -> text(home, R.id.dashboard_msg).contains("Clara Hughes"));
        assertEquals("Welcome Clara Hughes. You are managing the houses of Northgate Lettings, managed by Priya Shah.",
                text(home, R.id.dashboard_msg));
        List<Object> drawer = drawerItems(home);
        assertEquals(List.of("Dashboard", "Portfolio", "Bulk Meter Reading", "My Bills"), drawer.subList(0, 4));
        assertFalse(drawer.contains("Switch Account"));

        openDrawerItem(home, "My Bills");
        assertEquals(home.getString(R.string.this_feature_not_available), dialog());
    }
}
