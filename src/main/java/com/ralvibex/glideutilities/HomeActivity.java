/*
 * Runs the logged-in part of the app as one activity that swaps fragments in a single container.
 * onCreate wires clicks on the drawer list to openDrawerItem, which matches the clicked label text
 * to a screen and shows it with a back stack entry. loadDashboard instead clears the back stack
 * and picks the dashboard from the account type saved in SharedPreferencesService. That service is
 * the shared state here: it is read for the account type, session cookie, billing permission and
 * cached dashboard details, and written on logout and account switching. logout sends the user
 * back to LoggingActivity and finishes this activity.
 */
package com.ralvibex.glideutilities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvibex.glideutilities.fragments.AccountSelectionFragment;
import com.ralvibex.glideutilities.fragments.ArgsKeys;
import com.ralvibex.glideutilities.fragments.BulkMeterReadingFragment;
import com.ralvibex.glideutilities.fragments.MultisiteDashboardFragment;
import com.ralvibex.glideutilities.fragments.MultisitePortfolioFragment;
import com.ralvibex.glideutilities.fragments.MyAccountFragment;
import com.ralvibex.glideutilities.fragments.MyBillsFragment;
import com.ralvibex.glideutilities.fragments.MyHouseFragment;
import com.ralvibex.glideutilities.fragments.MyTicketsFragment;
import com.ralvibex.glideutilities.fragments.TenantDashboardFragment;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
import com.ralvibex.glideutilities.services.Cookie;
import com.ralvibex.glideutilities.services.GlideApi;
import com.ralvibex.glideutilities.services.SharedPreferencesService;

import java.io.IOException;

/**
 * Hosts the logged-in screens in R.id.home_container, with a navigation drawer whose items the
 * screens set. Starts on the account selection.
 */
public class HomeActivity extends ActionBarActivity {

    /**
     * Root of the drawer; its lock mode decides what the action bar home button does in
     * onOptionsItemSelected.
     */
    private DrawerLayout drawerLayout;
    /**
     * Holds plain strings set by setDrawerItems; openDrawerItem compares them by exact text.
     */
    private ListView drawerList;
    /**
     * Obtained in onCreate, so every method below assumes onCreate has run.
     */
    private SharedPreferencesService sharedPreferencesService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the screens keep what they show in fields, not in a saved state: a recreated activity starts afresh
        super.onCreate(null);
        setContentView(R.layout.home_activity);
        sharedPreferencesService = SharedPreferencesService.getInstance(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.drawer_list);
        // A label that matches none of the strings tested in openDrawerItem only closes the drawer
        // and opens nothing.
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer is closed first so the chosen screen is not left hidden behind it.
                drawerLayout.closeDrawer(drawerList);
                openDrawerItem((String) parent.getItemAtPosition(position));
            }
        });
        // Added without a back stack entry, so Back on this first screen finishes the activity.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.home_container, new AccountSelectionFragment()).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the stop report in onStop, so each visible period is tracked once.
        GlideGoogleAnalytic.getInstance(this).sendTrackerActivityLoad(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GlideGoogleAnalytic.getInstance(this).sendTrackerActivityStop(this);
    }

    /**
     * Each call installs a new adapter, replacing the whole list; the labels must match the
     * strings openDrawerItem tests, e.g. "My Bills".
     */
    public void setDrawerItems(String[] items) {
        drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
    }

    /**
     * Opens the dashboard of the saved account type, in place of whatever the container holds.
     */
    public void loadDashboard() {
        // An empty string is the default when nothing is saved. Any value other than "multisite",
        // including "", leads to the tenant dashboard, which gets the raw value as
        // HOME_DASHBOARD_TYPE; e.g. "tenant" gives TenantDashboardFragment with
        // HOME_DASHBOARD_TYPE "tenant".
        String accountType = sharedPreferencesService.getAccountType("");
        Fragment fragment;
        if (accountType.equals("multisite")) {
            fragment = new MultisiteDashboardFragment();
        } else {
            fragment = new TenantDashboardFragment();
            Bundle args = new Bundle();
            args.putString(ArgsKeys.HOME_DASHBOARD_TYPE, accountType);
            fragment.setArguments(args);
        }
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry at once, so the dashboard
        // becomes the bottom screen and Back from it leaves the activity.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.home_container, fragment).commit();
    }

    /**
     * Ends the session on the server in the background and returns to the login screens.
     */
    public void logout() {
        // The cookie is read before login state is cleared and is final so the Runnable can
        // capture it.
        final Cookie cookie = sharedPreferencesService.getApplicationServiceCookie(null);
        // The network call runs off the main thread. An IOException is only printed, so the local
        // logout below goes ahead whatever the server replies.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GlideApi.getInstance().logout(cookie);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // With this flag false, LoggingActivity shows its login screens instead of sending the
        // user straight back here.
        sharedPreferencesService.saveApplicationLoginState(false);
        startActivity(new Intent(this, LoggingActivity.class));
        // Finishing removes this activity, so Back on the login screen cannot return to the
        // logged-in screens.
        finish();
    }

    /**
     * Dashboard and Logout do their own navigation and leave fragment null. My Bills without
     * permission shows a dialog and also leaves it null.
     */
    private void openDrawerItem(String item) {
        Fragment fragment = null;
        if (item.equals("Dashboard")) {
            loadDashboard();
        } else if (item.equals("My House")) {
            fragment = new MyHouseFragment();
            Bundle args = new Bundle();
            args.putString(ArgsKeys.ACCOUNT_TYPE, "tenant");
            // Passes R.id.tab_service under the literal key "bottomTabId", not an ArgsKeys
            // constant.
            args.putInt("bottomTabId", R.id.tab_service);
            try {
                // Uses the id of the first account in the cached dashboard details, narrowed from
                // long to int. Any exception here, such as no cached details or an empty account
                // list, is printed and swallowed, so the screen then opens without ACC_ID.
                args.putInt(ArgsKeys.ACC_ID, (int) sharedPreferencesService.getDashboardDetails("").getAccounts().get(0).getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            fragment.setArguments(args);
        } else if (item.equals("Portfolio")) {
            fragment = new MultisitePortfolioFragment();
        } else if (item.equals("Bulk Meter Reading")) {
            fragment = new BulkMeterReadingFragment();
        } else if (item.equals("My Bills")) {
            // Without a saved permission the default is false, so the dialog is shown.
            if (sharedPreferencesService.getBillingPermission(false)) {
                fragment = new MyBillsFragment();
            } else {
                new AlertDialog.Builder(this).setMessage(R.string.this_feature_not_available)
                        .setPositiveButton("Ok", null).show();
            }
        } else if (item.equals("My Tickets")) {
            fragment = new MyTicketsFragment();
        } else if (item.equals("My Account")) {
            fragment = new MyAccountFragment();
        } else if (item.equals("Switch Account")) {
            // The flag is cleared before reopening account selection, so that screen is not
            // treated as opened straight after login.
            sharedPreferencesService.saveIsHomeLoadingFromLogin(false);
            fragment = new AccountSelectionFragment();
        } else if (item.equals("Logout")) {
            logout();
        }
        // A null fragment (unknown label, Dashboard, Logout, or refused My Bills) leaves the
        // container as it is.
        if (fragment != null) {
            // Each drawer screen goes on the back stack, so Back returns to the previous one until
            // loadDashboard clears the stack.
            getSupportFragmentManager().beginTransaction().replace(R.id.home_container, fragment)
                    .addToBackStack(null).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action bar's home/up button.
        if (item.getItemId() == android.R.id.home) {
            // When the drawer is unlocked the button toggles it. When it is locked in either mode,
            // the button acts as Back instead.
            if (drawerLayout.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_UNLOCKED) {
                if (drawerLayout.isDrawerOpen(drawerList)) {
                    drawerLayout.closeDrawer(drawerList);
                } else {
                    drawerLayout.openDrawer(drawerList);
                }
            } else {
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
