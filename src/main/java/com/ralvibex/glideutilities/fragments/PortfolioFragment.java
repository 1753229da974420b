/*
 * Shows a paged portfolio screen. It sets up the action bar with an up indicator, locks the drawer
 * closed, and fills a service spinner from the service_list string array. Once the view is built,
 * a worker thread calls getMultisiteDashboardDetails with the stored cookie, waits half a second,
 * and then posts to the UI thread to attach a pager adapter. Each page is a new
 * PortfolioItemFragment that inflates the same item layout. If the call throws an IOException,
 * nothing is posted and the pager keeps no adapter.
 */
package com.ralvibex.glideutilities.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.adapters.SpinnerAdapter;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
import com.ralvibex.glideutilities.services.Cookie;
import com.ralvibex.glideutilities.services.GlideApi;
import com.ralvibex.glideutilities.services.SharedPreferencesService;

import java.io.IOException;

public class PortfolioFragment extends Fragment {

	private SharedPreferencesService sharedPreferencesService = null;
	private Cookie cookie = null;
	private GlideApi glideApi = GlideApi.getInstance();
	private ViewPager viewPager = null;
	private Activity activity = null;


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		activity = getActivity();
		GlideGoogleAnalytic.getInstance(activity).sendTrackerFrgmentScreenName(getClass());
		sharedPreferencesService = SharedPreferencesService.getInstance(activity);
		// Read once when the fragment is created, with null as the default argument, and reused by
		// initData.
		cookie = sharedPreferencesService.getApplicationServiceCookie(null);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final ActionBar actionbar = ((ActionBarActivity) activity).getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.back);
		actionbar.setHomeAsUpIndicator(R.drawable.home_up_indicator);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowCustomEnabled(false);
		actionbar.show();
		final DrawerLayout drawerLayout = (DrawerLayout) activity
				.findViewById(R.id.drawer_layout);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		final View rootView = inflater.inflate(R.layout.portfolio_fragment,
				container, false);


		viewPager = (ViewPager) rootView
				.findViewById(R.id.portfolio_container);
		// Turning off clipping and padding the pager lets the neighbouring pages show at the
		// sides. The margin between pages is half that padding; for example, 40 px of padding
		// gives a 20 px gap.
		viewPager.setClipToPadding(false);
		final int paddingPage = activity.getResources().getDimensionPixelSize(R.dimen.package_item_page_padding);
		viewPager.setPadding(paddingPage, 0, paddingPage, 0);
		viewPager.setPageMargin(paddingPage/2);

		final String[] portfoliServices = activity.getResources().getStringArray(R.array.service_list);
		Spinner spnServices = (Spinner) rootView.findViewById(R.id.select_service);
		SpinnerAdapter spnAdapter = new SpinnerAdapter(activity, R.layout.spinner_item,portfoliServices);
		spnServices.setAdapter(spnAdapter);
		
		// Called last, so viewPager is already assigned when the posted runnable uses it.
		initData();
		return rootView;
	}

	public void initData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// A blocking call made off the UI thread. Its return value is not kept here.
					glideApi.getMultisiteDashboardDetails(cookie);
					try {
						// Adds half a second before the adapter is attached. An interrupt only
						// prints the stack trace, and the adapter is still set.
						Thread.sleep(500);
					} catch (final InterruptedException e) {
						e.printStackTrace();
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Uses this fragment's child manager, so the pages go with this screen and
							// are made afresh when it is shown again.
							final PortfolioAdapter portfolioAdapter = new PortfolioAdapter(getChildFragmentManager()); 
							viewPager.setAdapter(portfolioAdapter);
							// Runs on the UI thread, as the pager requires for adapter changes.
							portfolioAdapter.notifyDataSetChanged();

						}
					});

				} catch (final IOException e) {
					e.printStackTrace();
				}

			}
		}).start();

	}
	
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	/**
	 * A non-static inner fragment, which is why the ValidFragment lint check is suppressed. It
	 * holds a reference to the outer fragment and only inflates portfolio_item_layout.
	 */
	@SuppressLint("ValidFragment")
	public class PortfolioItemFragment extends Fragment {

		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(final LayoutInflater inflater,
				final ViewGroup container, final Bundle savedInstanceState) {
			final View rootView = inflater.inflate(
					R.layout.portfolio_item_layout, container, false);
			return rootView;
		}
	}

	/**
	 * A FragmentStatePagerAdapter, which may destroy off-screen page fragments and keep only their
	 * saved state. getItem therefore builds a new page each time one is needed.
	 */
	private class PortfolioAdapter extends FragmentStatePagerAdapter {
		public PortfolioAdapter(final FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(final int position) {
			return new PortfolioItemFragment();
		}

		@Override
		public int getCount() {
			// A fixed count of seven pages. Every position gets the same kind of page.
			return 7;
		}
	}
}
