/*
 * Shows the addresses returned by a premises search and lets the user pick one to continue signup.
 * onCreate starts the search on a worker thread behind a wait dialog, and onCreateView starts a
 * second thread that polls a volatile flag every 500 ms until the search ends. It then binds the
 * result to the list on the UI thread. searchPremises and isApiServiceRequest are the state the
 * threads share. Picking a premise copies its fields into the argument bundle and swaps in the
 * next fragment.
 */
package com.ralvibex.glideutilities.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.adapters.SelectAddressAdapter;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
import com.ralvibex.glideutilities.jackson.tenant.Premise;
import com.ralvibex.glideutilities.jackson.tenant.SearchPremises;
import com.ralvibex.glideutilities.services.GlideApi;
import com.neopixl.pixlui.components.button.Button;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SignupSelectAddressFragment extends Fragment {

	private View rootView;
	private GlideApi glideApi;
	private Bundle args;
	private ProgressDialog prg;
	/**
	 * Stays null until the search returns and remains null after an IOException, in which case the
	 * list gets no adapter.
	 */
	private SearchPremises searchPremises = null;
	/**
	 * True while the search is running; the polling thread loops on it, and volatile makes the
	 * worker's write visible there.
	 */
	private volatile boolean isApiServiceRequest = true;
	private Activity activity = null;

	public SignupSelectAddressFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Kept in a field because the worker threads post back through activity.runOnUiThread.
		activity = getActivity();
		GlideGoogleAnalytic.getInstance(activity).sendTrackerFrgmentScreenName(getClass());
		glideApi = GlideApi.getInstance();
		args = getArguments();
		// The arguments must carry a "postcode" entry; an empty value selects the street-and-town
		// search below.
		final String postcode = args.getString("postcode");

		prg = new ProgressDialog(activity);
		prg.setMessage(activity.getResources().getString(R.string.please_wait));
		// The user cannot dismiss the wait dialog; both the success and failure paths dismiss it
		// on the UI thread, and onDestroy does if the screen goes first.
		prg.setCancelable(false);
		prg.show();
		if (!postcode.equals("")) {
			new Thread(new Runnable() {

				public void run() {
					try {
						// Null on a fresh instance, so the search runs once per onCreate.
						if (searchPremises == null) {
							searchPremises = glideApi
									.searchPremiseByPostcode(postcode);
							activity.runOnUiThread(new Runnable() {

								public void run() {
									prg.dismiss();
								}
							});

							// Cleared only after searchPremises is assigned, so a poller that sees
							// false also sees the result.
							isApiServiceRequest = false;
						}
					} catch (IOException e) {
						// Cleared on failure too, so the poller stops waiting, finds
						// searchPremises null and leaves the list empty.
						isApiServiceRequest = false;
						activity.runOnUiThread(new Runnable() {

							public void run() {
								prg.dismiss();

								AlertDialog.Builder dialog = new AlertDialog.Builder(
										activity);
								dialog.setMessage(R.string.internet_verify_msg);
								dialog.setPositiveButton("Ok",
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								dialog.show();
							}
						});

						e.printStackTrace();
					}
				}
			}).start();
		} else {
			// Street and town are read only when the postcode is empty, and then passed to
			// searchPremiseByStreet.
			final String street = args.getString("street");
			final String town = args.getString("town");
			new Thread(new Runnable() {

				public void run() {
					try {
						if (searchPremises == null) {
							searchPremises = glideApi.searchPremiseByStreet(
									street, town);

							activity.runOnUiThread(new Runnable() {

								public void run() {
									prg.dismiss();
								}
							});

							isApiServiceRequest = false;
						}
					} catch (IOException e) {
						isApiServiceRequest = false;
						activity.runOnUiThread(new Runnable() {

							public void run() {
								prg.dismiss();

								AlertDialog.Builder dialog = new AlertDialog.Builder(
										activity);
								dialog.setMessage(R.string.internet_verify_msg);
								dialog.setPositiveButton("Ok",
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								dialog.show();
							}
						});

						e.printStackTrace();
					}
				}
			}).start();
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The cast requires the host to be an ActionBarActivity.
		ActionBar actionbar = ((ActionBarActivity) activity)
				.getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.back);
		actionbar.setHomeAsUpIndicator(R.drawable.home_up_indicator);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.show();
		// A new layout is inflated only on a fresh creation; after recreation the container's
		// first child is returned as the view.
		if (savedInstanceState == null) {
			rootView = inflater.inflate(R.layout.select_address_fragment,
					container, false);
			final ListView listAddresses = (ListView) rootView
					.findViewById(R.id.list_addresses);
			// Wait for the address search started in onCreate before filling the list
			new Thread(new Runnable() {

				public void run() {
					// An interrupt is only logged, and polling continues until the flag clears.
					while (isApiServiceRequest) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					activity.runOnUiThread(new Runnable() {

						public void run() {
							if (searchPremises != null) {
								List<Premise> premises = searchPremises
										.getPremises();
								SelectAddressAdapter selectAddressAdapter = new SelectAddressAdapter(
										activity);
								listAddresses.setAdapter(selectAddressAdapter);
								// The adapter takes an ArrayList, so the list from getPremises is
								// cast before it is handed over.
								selectAddressAdapter
										.setPremises((ArrayList<Premise>) premises);
								selectAddressAdapter.notifyDataSetChanged();
							}
						}
					});
				}
			}).start();

			listAddresses
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView adapterView,
								View item, int positon, long id) {
							SignupWhereYouLiveFragment signupWhereYouLiveFragment = new SignupWhereYouLiveFragment();
							ArrayList<Premise> premises = (ArrayList<Premise>) searchPremises
									.getPremises();
							// The click position indexes the same premises list that was given to
							// the adapter.
							Premise premise = premises.get(positon);
							// Premises flagged as errors are ignored, and the click does nothing.
							if (!premise.isError()) {
								// Writes into this fragment's own argument bundle, so postcode and
								// town replace the values the search used. The keys are spelled
								// exactly as shown.
								args.putString("propertAddress",
										premise.getAddress());
								args.putString("address1",
										premise.getAddress1());
								args.putString("address2",
										premise.getAddress2());
								args.putString("town", premise.getTown());
								args.putString("postcode",
										premise.getPostcode());
								args.putString("udprn", premise.getUdprn());
								signupWhereYouLiveFragment.setArguments(args);
								FragmentTransaction transaction = ((FragmentActivity) activity)
										.getSupportFragmentManager()
										.beginTransaction();
								transaction.replace(
										R.id.logging_container,
										signupWhereYouLiveFragment);
								// With the back-stack entry, pressing back returns to this address
								// list.
								transaction
										.addToBackStack("signupWhereYouLiveFragment");
								transaction.commit();
							}
						}
					});

			Button btnCantFindAddress = (Button) rootView
					.findViewById(R.id.cant_find_address);
			btnCantFindAddress.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					CantFindAddressFragment cantFindAddressFragment = new CantFindAddressFragment();
					// This local bundle hides the args field, so the cant-find screen receives an
					// empty bundle.
					Bundle args = new Bundle();
					cantFindAddressFragment.setArguments(args);
					FragmentTransaction transaction = ((FragmentActivity) activity)
							.getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.logging_container,
							cantFindAddressFragment);
					transaction.addToBackStack("cantFindAddressFragment");
					transaction.commit();
				}
			});
		} else {
			rootView = container.getChildAt(0);
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Closes the wait dialog if the screen is destroyed before the search finishes.
		prg.dismiss();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Nothing is added to outState, so the search result is not carried across recreation.
		super.onSaveInstanceState(outState);
	}
}
