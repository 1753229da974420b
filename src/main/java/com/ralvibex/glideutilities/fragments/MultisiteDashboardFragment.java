/*
 * Builds the multisite dashboard inside HomeActivity: it configures the support action bar, picks
 * drawer items by the stored account count, and shifts home_container along with the navigation
 * drawer as it slides. The account list and the dashboard details both come from
 * SharedPreferencesService as parsed JSON. A read or parse failure is printed, and the screen
 * falls back to an empty spinner or no message. The spinner lists account names in stored order
 * and starts at the saved position, and the welcome text is filled from the stored client and
 * company.
 */
package com.ralvibex.glideutilities.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.ralvibex.glideutilities.HomeActivity;
import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.adapters.ActionBarSpinnerAdapter;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
import com.ralvibex.glideutilities.jackson.common.Account;
import com.ralvibex.glideutilities.jackson.multisite.dashboard.Client;
import com.ralvibex.glideutilities.jackson.multisite.dashboard.Company;
import com.ralvibex.glideutilities.jackson.multisite.dashboard.MultisiteDashboardDetails;
import com.ralvibex.glideutilities.jackson.tenant.AccountLoginAssociated;
import com.ralvibex.glideutilities.services.SharedPreferencesService;
import com.neopixl.pixlui.components.textview.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * NewApi covers setTranslationX, which runs only behind the Honeycomb check; InflateParams covers
 * the action bar layout inflated with no parent.
 */
@SuppressLint({ "NewApi", "InflateParams" })
public class MultisiteDashboardFragment extends Fragment {
	private Activity activity = null;

	// Start offset, in pixels, of the next pre-Honeycomb slide animation; it holds the last
	// moveFactor so each animation continues from where the previous one ended.
	float lastTranslate = 0.0f;
	private DrawerLayout drawerLayout;
	private SharedPreferencesService sharedPreferencesService = null;
	private MultisiteDashboardDetails multisiteDashboardDetails = null;
	private List<Account> accounts = null;
	private Spinner actionSpinner = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity();
		GlideGoogleAnalytic.getInstance(activity).sendTrackerFrgmentScreenName(
				getClass());
		setHasOptionsMenu(false);
		sharedPreferencesService = SharedPreferencesService.getInstance(activity);

		try {
			// Missing details or a parse failure are only printed and leave the field null.
			// onCreateView reads the details again and overwrites this value.
			multisiteDashboardDetails = sharedPreferencesService
					.getMultisiteDashboardDetails("");
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);
	}

	private ActionBar actionbar;
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		actionbar = ((ActionBarActivity) activity)
				.getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(false);
		actionbar.setTitle("");
		actionbar.setDisplayShowHomeEnabled(true);
		// The close icon matches the closed drawer; the drawer listener swaps it to the open icon
		// and back as the drawer moves.
		actionbar.setIcon(R.drawable.btn_menu_close);
		actionbar.setHomeButtonEnabled(true);
		actionbar.setDisplayShowCustomEnabled(false);
		actionbar.show();
		
		// When getAccountCount(1) returns 1 the drawer gets the single-account item list,
		// otherwise the full multisite list.
		if(sharedPreferencesService.getAccountCount(1) == 1){
			((HomeActivity) activity).setDrawerItems(activity.getResources().getStringArray(R.array.multisite_drawer_list_items_single_account));	
		}else{
			((HomeActivity) activity).setDrawerItems(activity.getResources().getStringArray(R.array.multisite_drawer_list_items));	
		}

		// Looked up through the activity, not rootView, because the drawer lives in the activity's
		// own layout.
		drawerLayout = (DrawerLayout) activity
				.findViewById(R.id.drawer_layout);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

		View spinnerLayer = inflater.inflate(R.layout.action_bar_spinner, null);
		actionbar.setCustomView(spinnerLayer);

		View rootView = inflater.inflate(
				R.layout.multisite_dashboard_fragment, container, false);

		TextView txtDashbordMsg = (TextView) rootView
				.findViewById(R.id.dashboard_msg);
		final FrameLayout frameLayout = (FrameLayout) activity
				.findViewById(R.id.home_container);

		drawerLayout.setDrawerListener(new ActionBarDrawerToggle(activity,
				drawerLayout, R.drawable.ic_home_menu, 0, 0) {
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// The content follows the drawer edge: a 300 px drawer at offset 0.5 moves it 150
				// px right, and offset 1 moves it the full 300 px.
				float moveFactor = (drawerView.getWidth() * slideOffset);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					frameLayout.setTranslationX(moveFactor);
				} else {
					// Older platforms lack setTranslationX, so a zero-length animation with
					// fillAfter holds the content at the new offset, starting from the previous
					// one.
					TranslateAnimation anim = new TranslateAnimation(
							lastTranslate, moveFactor, 0.0f, 0.0f);
					anim.setDuration(0);
					anim.setFillAfter(true);
					frameLayout.startAnimation(anim);
					lastTranslate = moveFactor;
				}
			}

			public void onDrawerClosed(View drawerView) {
				actionbar.setIcon(R.drawable.btn_menu_close);
			}

			public void onDrawerOpened(View drawerView) {
				actionbar.setIcon(R.drawable.btn_menu_open);
			}
		});

		AccountLoginAssociated accountLoginAssociated = null;
		try {
			accountLoginAssociated = sharedPreferencesService
					.getAccountLoginAssociated("");
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Stored login data that is missing or fails to parse leaves it null, and the spinner then
		// lists no accounts.
		accounts = accountLoginAssociated != null ? accountLoginAssociated.getAccounts() : new ArrayList<Account>();
		// Names are copied in list order, so spinner position i matches accounts.get(i).
		String[] accountsAddress = new String[accounts.size()];
		int accCount = 0;
		for (Account acc : accounts) {
			accountsAddress[accCount] = acc.getAccountName();
			accCount++;
		}

		actionSpinner = (Spinner) spinnerLayer
				.findViewById(R.id.action_bar_spinner);
		ActionBarSpinnerAdapter actionBarSpinnerAdapter = new ActionBarSpinnerAdapter(
				activity, R.layout.spinner_item, accountsAddress);
		actionSpinner.setAdapter(actionBarSpinnerAdapter);
		// Starts at the saved position, or 0 when none is stored; the Facebook login path also
		// stores 0.
		actionSpinner.setSelection(sharedPreferencesService
				.getAccountSelectedSpinnerPosition(0));

		try {
			multisiteDashboardDetails = sharedPreferencesService
					.getMultisiteDashboardDetails("");
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Details that are missing or fail to parse stay null, and no welcome message is shown.
		Client client = multisiteDashboardDetails != null ? multisiteDashboardDetails.getClient() : null;
		Company company = multisiteDashboardDetails != null ? multisiteDashboardDetails.getCompany() : null;

		// The message takes first name, last name, company name, manager and an empty fifth value,
		// and is set only when a client is present.
		if (client != null) {
			txtDashbordMsg.setText(activity.getResources().getString(
					R.string.multisite_dashboard_msg, client.getFirstname(),
					client.getLastname(), company.getName(),
					company.getManager(), ""));
		}

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	
}
