package com.ralvibex.glideutilities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.ralvibex.glideutilities.fragments.ArgsKeys;
import com.ralvibex.glideutilities.fragments.LoggingSelectionFragment;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
import com.ralvibex.glideutilities.services.SharedPreferencesService;

/**
 * Launcher. Hosts the login and sign-up screens in R.id.logging_container. A user who is still
 * logged in goes straight to HomeActivity.
 */
public class LoggingActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the screens keep what they show in fields, not in a saved state: a recreated activity starts afresh
        super.onCreate(null);
        if (SharedPreferencesService.getInstance(this).isApplicationLoggedIn(false)) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra(ArgsKeys.HOME_LOGIN_ACCOUNT_RESPONSE, "");
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.logging_activity);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.logging_container, new LoggingSelectionFragment()).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GlideGoogleAnalytic.getInstance(this).sendTrackerActivityLoad(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GlideGoogleAnalytic.getInstance(this).sendTrackerActivityStop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
