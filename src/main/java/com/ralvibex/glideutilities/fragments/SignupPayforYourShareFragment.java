/*
 * Lets a signing-up tenant choose whether they pay their own share or a third party pays it.
 * onCreate logs a screen view to analytics. onCreateView reads clientId, tenantId and noOfTenants
 * from the arguments, sets a summary message and wires up two buttons. Each button opens a
 * different payment fragment in logging_container, passing along this fragment's arguments Bundle
 * and adding the step to the back stack.
 */
package com.ralvibex.glideutilities.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
import com.neopixl.pixlui.components.button.Button;
import com.neopixl.pixlui.components.textview.TextView;

public class SignupPayforYourShareFragment extends Fragment {

	private Activity activity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		activity = getActivity();

		// Send Google Tracking
		GlideGoogleAnalytic.getInstance(activity).sendTrackerFrgmentScreenName(
				this.getClass());

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// changes to action bar
		ActionBar actionbar = ((ActionBarActivity) activity)
				.getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(false);
		actionbar.setTitle("");
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.show();

		// init params
		Bundle bundle = this.getArguments();
		// Bundle.getInt returns 0 for a missing key, so absent ids reach the payment fragments as
		// 0.
		final int clientId = bundle.getInt("clientId");
		final int tenantId = bundle.getInt("tenantId");

		// init UI
		View rootView = inflater.inflate(R.layout.signup_payfor_your_share,
				container, false);
		TextView txtSummeryMsg = (TextView) rootView
				.findViewById(R.id.summery_msg);
		String summeryMsgString = "";

		// Three or more tenants use the plural "housemates", two use the singular, and one or
		// fewer leaves the message empty.
		int tenantCount = bundle.getInt("noOfTenants");
		if (tenantCount >= 3) {
			summeryMsgString = activity.getResources().getString(
					R.string.signup_summary_descr_1, "housemates");
		} else if (tenantCount == 2) {
			summeryMsgString = activity.getResources().getString(
					R.string.signup_summary_descr_1, "housemate");
		}

		txtSummeryMsg.setText(summeryMsgString);

		Button btnMe = (Button) rootView.findViewById(R.id.btn_me);
		btnMe.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				loadAddCardFragment(clientId, tenantId);
			}
		});

		Button btnThirdParty = (Button) rootView
				.findViewById(R.id.btn_third_party);
		btnThirdParty.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadAddThirdPartyPaymentFragment(tenantId);
			}
		});
		
		return rootView;

	}

	/**
	 * The card fragment gets both ids through its constructor and also receives the full arguments
	 * Bundle.
	 */
	private void loadAddCardFragment(int clientId, int tenantId) {

		AddPaymentCardFragment addPaymentCardFragment = new AddPaymentCardFragment(
				clientId, tenantId);

		addPaymentCardFragment.setArguments(this.getArguments());

		FragmentTransaction frgTransition = ((FragmentActivity) activity)
				.getSupportFragmentManager().beginTransaction();
		frgTransition.replace(R.id.logging_container, addPaymentCardFragment);
		frgTransition.addToBackStack("addPaymentCardFragmentAfterLoging");
		frgTransition.commit();
		
	}

	/**
	 * Only tenantId is passed to the third-party fragment's constructor; the rest travels in the
	 * shared arguments.
	 */
	private void loadAddThirdPartyPaymentFragment(int tenantId) {

		AddThirdPartyCardFragment addThirdPartyCardFragment = new AddThirdPartyCardFragment(tenantId);

		addThirdPartyCardFragment.setArguments(this.getArguments());

		FragmentTransaction frgTransition = ((FragmentActivity) activity)
				.getSupportFragmentManager().beginTransaction();
		frgTransition.replace(R.id.logging_container,
				addThirdPartyCardFragment);
		frgTransition.addToBackStack("addThirdPartyCardLoging");
		frgTransition.commit();
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
