/*
 * Drives the tenant side of the app from login through Robolectric. tenantDashboard logs in and
 * waits for the dashboard amount. myHouse goes on to the My House pager and a bottom tab, and page
 * returns the view of the pager's current page for the tests to read or fill. Readings go through
 * submitReading and attachPhoto, and answer presses the positive button of the alert carrying an
 * expected message, which is how each test confirms an upload, a cached reading or a payment. The
 * server, login and waiting helpers are inherited from AppTestCase, and some tests stop that
 * server or clear the active network to reach the offline paths.
 */
package com.ralvibex.glideutilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvibex.glideutilities.fragments.MyHouseReadingsFragment;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.ElectricityReading;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.GasReading;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.MeterReading;
import com.ralvibex.glideutilities.services.GlideApi;
import com.ralvibex.glideutilities.services.SharedPreferencesService;
import com.ralvibex.glideutilities.sqlite.TableMeterReading;

import androidx.test.platform.app.InstrumentationRegistry;

import org.achartengine.GraphicalView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import javax.imageio.ImageIO;

/** From the app's start: a tenant's My House (services, readings, usage), cached readings and Pay now. */
public class MyHouseTest extends AppTestCase {

    /**
     * Logs in and returns only once the dashboard's text_value view begins with a pound sign,
     * which the tests take as the point where the account figures are on screen and navigation can
     * go on.
     */
    private static HomeActivity tenantDashboard(String username, String password) throws Exception {
        HomeActivity home = login(username, password);
        waitFor(() -> text(home, R.id.text_value).startsWith("£"));
        return home;
    }

    /** Logs in, opens My House from the drawer and one of its bottom tabs. */
    private HomeActivity myHouse(String username, String password, int bottomTab) throws Exception {
        HomeActivity home = tenantDashboard(username, password);
        openDrawerItem(home, "My House");
        // Needs both the pager view and at least one page in its adapter; reading the adapter
        // before the drawer has placed the pager would give null.
        waitFor(() -> home.findViewById(R.id.my_house_container) != null
                && ((ViewPager) home.findViewById(R.id.my_house_container)).getAdapter().getCount() > 0);
        // the screen gives the top tabs their listeners once the house details are in
        waitFor(() -> home.findViewById(R.id.tab_summary).hasOnClickListeners());
        // The bottom tab is clicked last, after the top tabs are wired, and the caller then reads
        // the selected page through page().
        home.findViewById(bottomTab).performClick();
        return home;
    }

    /** The view of the My House page now shown. */
    private static View page(HomeActivity home) throws Exception {
        ViewPager pager = (ViewPager) home.findViewById(R.id.my_house_container);
        // Requires an attached child as well as an adapter count, since the fragment taken below
        // must already have a view.
        waitFor(() -> pager.getAdapter().getCount() > 0 && pager.getChildCount() > 0);
        // Runs a second's worth of queued work on the paused main looper, such as the fragment
        // transactions that attach the selected page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll(); // the pager's scroll to the page ends, as drawing it would
        // Asks the adapter for the item at the current position and returns that fragment's view;
        // if the fragment has no view yet, the result is null.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Waits for the dialog with this message and presses its positive button. */
    private static void answer(String message) throws Exception {
        // A one-element array because the lambda cannot assign a local variable; it carries the
        // match out of the polling condition.
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            // ProgressDialog extends AlertDialog, so it is excluded by name. Only dialogs still
            // showing count, and if several match, the last one in the shown list is kept.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
                        && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        });
        // Pressing the positive button closes the dialog through its listener, so a later answer
        // call for the same message waits for a new dialog rather than finding this one.
        found[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void submitReading(View page, String reading, String reading2) {
        ((EditText) page.findViewById(R.id.meter_reading)).setText(reading);
        ((EditText) page.findViewById(R.id.meter_reading2)).setText(reading2);
        View submit = page.findViewById(R.id.submit);
        // Scrolls the enclosing views so the button's whole area is brought into view, then
        // asserts it has a visible area; a Submit left below the page would otherwise be clicked
        // while off screen.
        submit.requestRectangleOnScreen(new Rect(0, 0, submit.getWidth(), submit.getHeight()), true);
        assertTrue("Submit can be brought on screen", submit.getGlobalVisibleRect(new Rect()));
        submit.performClick();
    }

    /** Takes a photo of the meter with the camera the page starts and returns its file. */
    private static File attachPhoto(HomeActivity home, View page) throws Exception {
        page.findViewById(R.id.upload_photo).performClick();
        // The page starts the camera with startActivityForResult; the shadow hands back that
        // intent without launching anything.
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes a 320 by 240 RGB JPEG at the path the page asked the camera to fill, as a camera
        // app would, so the page finds a real image file when the result arrives.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The result carries no data intent, so the page must rely on the file at EXTRA_OUTPUT;
        // the red cross that removes the photo must then be visible.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.red_cross).getVisibility());
        return photo;
    }

    private static void waitNoProgressDialog() throws Exception {
        // Done only when no progress dialog in the shown list is still showing; an empty list
        // passes at once.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    private static ListAdapter history(View page) {
        // Rows are counted and read from the adapter rather than from child views, so rows
        // scrolled out of sight still count.
        return ((ListView) page.findViewById(R.id.list_row_container)).getAdapter();
    }

    private static String flashMode() {
        // Opens the camera with the id last opened and reads its current flash mode, which the
        // torch checkbox is expected to switch.
        return Camera.open(ShadowCamera.getLastOpenedCameraId()).getParameters().getFlashMode();
    }

    private static String day(int offset) {
        // Gives today's date moved by offset days in dd/MM/yyyy form, the form the read-date field
        // and cached rows hold; day(-1) is yesterday, with month and year boundaries rolled over
        // by Calendar.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
    }

    @Test
    public void servicesShowTheSummaryAndTheTopTabsJumpToEachService() throws Exception {
        HomeActivity home = myHouse("alice@example.com", "alice123", R.id.tab_service);
        // The Services tab opens on the summary page; the expected prices agree with 34.60 × 52 /
        // 12 = 149.93 after rounding.
        View summary = page(home);
        assertEquals("14 Harrow Street, Leeds, LS6 2QB", text(summary, R.id.summary_address));
        assertEquals("01 Sep 2026", text(summary, R.id.contract_start));
        assertEquals("12 Month", text(summary, R.id.min_term));
        assertEquals("2", text(summary, R.id.number_of_tenants));
        assertEquals("£34.60", text(summary, R.id.price_per_person_per_week));
        assertEquals("£149.93", text(summary, R.id.price_per_person_per_month));

        // Each top tab moves the pager to its service page, and each page's fields are read fresh
        // through page().
        home.findViewById(R.id.tab_electricity).performClick();
        View electricity = page(home);
        assertEquals("£12.00", text(electricity, R.id.txt_vlaue));
        assertEquals("1200012345678", text(electricity, R.id.txt_2));
        assertEquals("E10K045678", text(electricity, R.id.txt_3));
        home.findViewById(R.id.tab_broadband).performClick();
        View broadband = page(home);
        assertEquals("08 Sep 2026", text(broadband, R.id.txt_1));
        assertEquals("GLIDE-HARROW14", text(broadband, R.id.txt_2));
    }

    @Test
    public void myHouseWithoutTheServerSaysSoAndItsTabsStillAnswer() throws Exception {
        HomeActivity home = tenantDashboard("alice@example.com", "alice123");
        // The server is stopped after login, so only the My House requests fail; the internet
        // message must appear and the top tabs must still get their listeners.
        server.stop();
        openDrawerItem(home, "My House");
        answer(home.getString(R.string.internet_verify_msg));
        waitFor(() -> home.findViewById(R.id.tab_summary).hasOnClickListeners());
    }

    @Test
    public void aHouseWithoutAStartDateOrAGasOrderShowsThemUnknown() throws Exception {
        HomeActivity home = tenantDashboard("alice@example.com", "alice123");
        SharedPreferencesService prefs = SharedPreferencesService.getInstance(home);
        // Fetches the house details for house 1001 with the session cookie, removes the start date
        // and the gas orders, and saves the edited JSON through the preferences service.
        JSONObject details = new JSONObject(GlideApi.getInstance().getHouseDetails(1001,
                prefs.getApplicationServiceCookie(null)).getResponseString());
        details.getJSONObject("house").put("startDate", JSONObject.NULL);
        details.put("gasOrders", new JSONArray());
        prefs.saveHouseDetailse(details.toString());
        // Clearing the active network before My House opens leaves the edited saved details as the
        // data the assertions check against.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        openDrawerItem(home, "My House");
        waitFor(() -> home.findViewById(R.id.tab_summary).hasOnClickListeners());
        assertEquals("Unknown", text(page(home), R.id.contract_start));
        home.findViewById(R.id.tab_gas).performClick();
        assertEquals("Unknown", text(page(home), R.id.txt_2));
    }

    @Test
    public void readingsAreCheckedSentListedAndKeptOffline() throws Exception {
        HomeActivity home = myHouse("alice@example.com", "alice123", R.id.tab_readings);
        View gas = page(home);
        // No camera flash feature is declared in this test, so the torch stays hidden.
        assertEquals(View.GONE, gas.findViewById(R.id.torch).getVisibility());
        // Submitting with the reading empty must set an error on the reading field.
        gas.findViewById(R.id.submit).performClick();
        assertNotNull(((EditText) gas.findViewById(R.id.meter_reading)).getError());

        // Opens the date dialog and moves its picker to yesterday; the field is expected to follow
        // the picker without any confirm press.
        gas.findViewById(R.id.read_date).performClick();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.date_picker)).updateDate(
                yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        assertEquals(day(-1), text(gas, R.id.read_date));
        submitReading(gas, "6000", "");
        answer(home.getString(R.string.meter_reading_uploaded_msg));
        // After the upload the history is fetched again: five rows, with the newest first holding
        // the reading and date just sent.
        assertEquals(5, history(gas).getCount());
        assertEquals("6000", ((GasReading) history(gas).getItem(0)).getReading());
        assertEquals(day(-1), ((GasReading) history(gas).getItem(0)).getDate());

        home.findViewById(R.id.tab_electricity).performClick();
        View electricity = page(home);
        // Electricity pages show a second reading field, and its value comes back as reading2 of
        // the newest row.
        assertEquals(View.VISIBLE, electricity.findViewById(R.id.meter_reading2).getVisibility());
        submitReading(electricity, "12900", "5500");
        answer(home.getString(R.string.meter_reading_uploaded_msg));
        assertEquals("5500", ((ElectricityReading) history(electricity).getItem(0)).getReading2());

        // With the network gone, the water reading is written to the local table and the cache
        // message is shown instead of the upload message.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        home.findViewById(R.id.tab_water).performClick();
        submitReading(page(home), "140", "");
        answer(home.getString(R.string.meter_reading_cache_msg));
        MeterReading cached = new TableMeterReading(home).getAllReadings().get(0);
        // The cached row keeps the service, the reading, today's date and id 3001.
        assertEquals("water 140 " + day(0) + " 3001",
                cached.getService() + " " + cached.getReading() + " " + cached.getDate() + " " + cached.getId());
    }

    @Test
    public void aReadingGoesUpWithItsPhotoAndTheTorchLightsTheFlash() throws Exception {
        // Declaring a flash makes the torch appear, and the photo step runs with external storage
        // reported as mounted.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeActivity home = myHouse("alice@example.com", "alice123", R.id.tab_readings);
        View gas = page(home);
        CheckBox torch = (CheckBox) gas.findViewById(R.id.torch);
        torch.performClick();
        // The test waits after each toggle, since the flash mode is only checked once the torch is
        // clickable again.
        waitFor(torch::isClickable);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        torch.performClick();
        waitFor(torch::isClickable);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());

        File photo = attachPhoto(home, gas);
        // The chosen photo replaces the upload button's background with a bitmap.
        assertTrue(gas.findViewById(R.id.upload_photo).getBackground() instanceof BitmapDrawable);

        submitReading(gas, "6000", "");
        answer(home.getString(R.string.meter_reading_uploaded_msg));
        // The red cross disappears when the upload completes; after that, no progress dialog may
        // remain and the API must report 100 for its data progress.
        waitFor(() -> gas.findViewById(R.id.red_cross).getVisibility() == View.GONE);
        waitNoProgressDialog();
        assertEquals(100, GlideApi.getInstance().getDataProgress());
        String house = GlideApi.getInstance().getHouseDetails(1001,
                SharedPreferencesService.getInstance(home).getApplicationServiceCookie(null)).getResponseString();
        // The house details fetched afterwards must name the photo file, showing the image reached
        // the server with the reading.
        assertTrue(house.contains(photo.getName()));
    }

    @Test
    public void aReadingSentIsReportedSentWhenItsListCannotBeFetchedAgain() throws Exception {
        HomeActivity home = myHouse("alice@example.com", "alice123", R.id.tab_readings);
        submitReading(page(home), "6000", "");
        // the reading's thread ends with its reply waiting on the main thread, which fetches the list again
        ViewPager pager = (ViewPager) home.findViewById(R.id.my_house_container);
        // Reads the private readingThreadDone flag by reflection from the fragment at position 0,
        // polling every 20 ms for up to 15 seconds.
        Field done = MyHouseReadingsFragment.class.getDeclaredField("readingThreadDone");
        done.setAccessible(true);
        for (long end = System.currentTimeMillis() + 15000; !done.getBoolean(pager.getAdapter().instantiateItem(pager, 0))
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // Stopping the server only now makes the list fetch that follows the reply fail; the
        // uploaded message must still be shown and the progress dialog must close.
        server.stop();
        answer(home.getString(R.string.meter_reading_uploaded_msg));
        waitNoProgressDialog();
    }

    /** A camera that, like a device's, cannot be used once released. */
    @Implements(Camera.class)
    public static class ShadowDeviceCamera extends ShadowCamera {
        @Implementation
        protected Camera.Parameters getParameters() {
            // Throwing here makes any use of a camera handle kept across a pause fail the test,
            // instead of returning parameters as the default shadow would.
            if (isReleased()) {
                throw new RuntimeException("Camera is being used after Camera.release() was called");
            }
            return super.getParameters();
        }
    }

    @Test
    @Config(shadows = ShadowDeviceCamera.class)
    public void theTorchLightsAgainAfterTheScreenWasLeftWithItOn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        HomeActivity home = myHouse("alice@example.com", "alice123", R.id.tab_readings);
        // the torch's background work runs when the test says, here after the screen has paused
        PausedExecutorService background = new PausedExecutorService();
        // Routes AsyncTask work to this executor, so each runAll below is the one point where
        // queued torch work actually happens.
        ShadowPausedAsyncTask.overrideExecutor(background);
        CheckBox torch = (CheckBox) page(home).findViewById(R.id.torch);
        torch.performClick();
        background.runAll();
        waitFor(torch::isClickable);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Takes the activity through pause, stop, restart, start and resume in that order, as
        // leaving and returning to the screen would, with the torch switched on.
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnStop(home);
        instrumentation.callActivityOnRestart(home);
        instrumentation.callActivityOnStart(home);
        instrumentation.callActivityOnResume(home);
        background.runAll();
        waitFor(torch::isClickable);
        // Toggling once more after the resume must end in torch mode; with the camera shadow
        // above, touching a released camera would throw instead.
        torch.performClick();
        background.runAll();
        waitFor(torch::isClickable);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
    }

    @Test
    public void aPhotoReadingOfflineIsCachedAndLeavesNoDialog() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeActivity home = myHouse("alice@example.com", "alice123", R.id.tab_readings);
        View gas = page(home);
        // A photo is attached before the network is removed, so the cached path must also handle a
        // reading that carries an image.
        attachPhoto(home, gas);
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        submitReading(gas, "6000", "");
        answer(home.getString(R.string.meter_reading_cache_msg));
        waitNoProgressDialog();
        // The reading lands in the local table, and no progress dialog may be left showing.
        assertEquals("6000", new TableMeterReading(home).getAllReadings().get(0).getReading());
    }

    @Test
    public void usageShowsTheDoughnutForGasAndElectricityOrSaysItCannot() throws Exception {
        HomeActivity home = myHouse("alice@example.com", "alice123", R.id.tab_usage);
        View gas = page(home);
        // The chart group holds the drawn chart as its fourth child; the gas labels agree with 98
        // of 104 being about 94%.
        assertTrue(((android.view.ViewGroup) gas.findViewById(R.id.chart)).getChildAt(3) instanceof GraphicalView);
        assertEquals("Allowance £104.00 Usage £98.00 94%", text(gas, R.id.label_1) + " " + text(gas, R.id.label_2) + " "
                + text(gas, R.id.text_val_percentage));
        home.findViewById(R.id.tab_electricity).performClick();
        // For electricity the labels switch to used and overusage; 308 against 308 − 48 = 260 is
        // about 118%.
        View electricity = page(home);
        assertEquals("Used £308.00 Overusage £48.00 118%", text(electricity, R.id.label_1) + " "
                + text(electricity, R.id.label_2) + " " + text(electricity, R.id.text_val_percentage));
    }

    @Test
    public void usageOfAHouseWithoutItSaysSo() throws Exception {
        HomeActivity home = myHouse("finn@example.com", "finn123", R.id.tab_usage);
        // This account's house shows the message that energy usage cannot be shown in place of a
        // chart.
        waitFor(() -> home.findViewById(R.id.txt_feature_not_available).isShown());
        assertEquals(home.getString(R.string.unable_to_show_energy_usage), text(home, R.id.txt_feature_not_available));
    }

    @Test
    public void cachedReadingsAreOfferedAndSentFromTheDashboard() throws Exception {
        TableMeterReading table = new TableMeterReading(RuntimeEnvironment.getApplication());
        // Seeds two gas rows with id 3001 before login: one dated today reading 6100, one dated
        // tomorrow reading 6101.
        for (int offset : new int[] { 0, 1 }) {
            MeterReading reading = new GasReading();
            reading.setId(3001);
            reading.setService("gas");
            reading.setDate(day(offset));
            reading.setReading("610" + offset);
            reading.setReading2("");
            table.addMeterReading(reading);
        }
        HomeActivity home = tenantDashboard("alice@example.com", "alice123");
        // Accepting the dashboard's offer sends the cached rows, and the tomorrow-dated one is
        // refused with the future-reading message.
        answer(home.getString(R.string.cache_meter_reading_upload_msg));
        answer("You cannot submit a reading for the future.");
        // Both rows leave the table, the refused one included.
        assertEquals(0, table.getAllReadings().size());
        ProgressDialog bar = null;
        // Keeps the last progress dialog in the shown list; with one of the two readings accepted,
        // the test expects it at 50.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            bar = d instanceof ProgressDialog ? (ProgressDialog) d : bar;
        }
        assertEquals(50, bar.getProgress());
        // The house's newest gas reading is the 6100 sent from today's row.
        assertEquals("6100", GlideApi.getInstance().getHouseDetails(1001,
                SharedPreferencesService.getInstance(home).getApplicationServiceCookie(null)).getGasReadings().get(0).getReading());
    }

    @Test
    public void payNowChargesTheDefaultCardAndShowsTheLowerBalance() throws Exception {
        HomeActivity home = tenantDashboard("alice@example.com", "alice123");
        home.findViewById(R.id.pay_now).performClick();
        waitFor(() -> home.findViewById(R.id.lbl_value) != null);
        // The payment screen opens on a balance of 199.86.
        assertEquals("£199.86", text(home, R.id.lbl_value));
        View payNow = home.findViewById(R.id.pay_now);
        payNow.performClick();
        // An empty amount gives an error and leaves the button clickable; a lone dot is refused as
        // an invalid amount.
        assertNotNull(((EditText) home.findViewById(R.id.amount)).getError());
        assertTrue(payNow.isClickable());
        ((EditText) home.findViewById(R.id.amount)).setText(".");
        payNow.performClick();
        assertEquals(home.getString(R.string.error_invalid_amount), String.valueOf(((EditText) home.findViewById(R.id.amount)).getError()));

        // Paying 50 leaves 199.86 − 50 = 149.86.
        pay(home, "50");
        waitFor(() -> text(home, R.id.lbl_value).equals("£149.86"));

        openDrawerItem(home, "My Bills");
        // My Bills counts as ready once its cards tab exists and the latest dialog has closed.
        waitFor(() -> home.findViewById(R.id.tab_cards) != null && !ShadowDialog.getLatestDialog().isShowing());
        home.findViewById(R.id.tab_cards).performClick();
        waitFor(() -> text(home, R.id.lbl_value).equals("£149.86"));
        // The cards tab shows the same balance, and paying 49.86 brings it to 149.86 − 49.86 =
        // 100.00.
        pay(home, "49.86");
        waitFor(() -> text(home, R.id.lbl_value).equals("£100.00"));
    }

    @Test
    public void enterPressedTwiceInTheAmountPaysOnce() throws Exception {
        HomeActivity home = tenantDashboard("alice@example.com", "alice123");
        home.findViewById(R.id.pay_now).performClick();
        waitFor(() -> home.findViewById(R.id.lbl_value) != null);
        EditText amount = (EditText) home.findViewById(R.id.amount);
        amount.setText("50");
        // Two full Enter presses on the amount field; only one success dialog is answered, and the
        // balance must fall by a single 50.
        for (int i = 0; i < 2; i++) {
            amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        }
        answer(home.getString(R.string.transaction_success_msg));
        waitFor(() -> text(home, R.id.lbl_value).equals("£149.86"));
    }

    /**
     * Types the amount, presses the payment button and confirms the success dialog; callers then
     * wait for the new balance.
     */
    private static void pay(HomeActivity home, String amount) throws Exception {
        ((EditText) home.findViewById(R.id.amount)).setText(amount);
        home.findViewById(R.id.pay_now).performClick();
        answer(home.getString(R.string.transaction_success_msg));
    }
}
