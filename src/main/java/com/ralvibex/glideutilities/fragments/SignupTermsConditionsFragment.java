/*
 * Shows the terms-and-conditions step of signup. It builds a label from the service names in the
 * fragment arguments, opens the full terms in WebViewActivity when the link is tapped, and moves
 * on to SignupSelectionFragment only once the accept box is ticked. onCreate must run before
 * onCreateView, because it fills the services and args fields that the view setup and the Next
 * handler read. The same arguments Bundle is handed to the next fragment, so later steps see every
 * value that earlier steps put in it.
 */
package com.ralvibex.glideutilities.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.WebViewActivity;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
import com.neopixl.pixlui.components.button.Button;
import com.neopixl.pixlui.components.textview.TextView;

public class SignupTermsConditionsFragment extends Fragment {
	private Activity activity;
	/**
	 * Service names from the "package_services" argument; Bundle.getStringArray gives null when
	 * that key is absent, and onCreateView allows for that.
	 */
	private String[] services;
	private CheckBox acceptTermsCheck;
	private Bundle args;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		//Get Package data from input arguments
		args = getArguments();
		// Kept in a field so the click listeners created in onCreateView can reach the host
		// activity.
		activity = getActivity();
		//Send GA
		GlideGoogleAnalytic.getInstance(activity).sendTrackerFrgmentScreenName(
				this.getClass());

		// Assumes the fragment was created with arguments set; with none, getArguments() gives
		// null and this call throws.
		services = args.getStringArray("package_services");
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.signup_terms_conditions_fragment, container, false);

		acceptTermsCheck = (CheckBox) rootView
				.findViewById(R.id.chk_term_condition);

		// Each flag turns true when any entry matches its service name, ignoring case.
		boolean gas = false, electricity = false, water = false;
		
		if (services != null) {
			for (int i = 0; i < services.length; i++) {
				if (services[i].toLowerCase().equalsIgnoreCase("gas")) {
					gas = true;
				}
				if (services[i].toLowerCase().equalsIgnoreCase("electricity")) {
					electricity = true;
				}
				if (services[i].toLowerCase().equalsIgnoreCase("water")) {
					water = true;
				}
				// Telephone, broadband and tv licence don't change the label
				if (services[i].toLowerCase().equalsIgnoreCase("telephone")) {
				}
				if (services[i].toLowerCase().equalsIgnoreCase("broadband")) {
				}
				if (services[i].toLowerCase().equalsIgnoreCase("tv licence")) {
				}
			}
		}
		
		// Stays empty when no branch below matches, so the text view is cleared.
		String termsConditionLbl = "";
		// The all-three test must come first, since gas and electricity are also both true then;
		// for example {"Gas","Water"} fails the first two tests and falls through to the water
		// label.
		if (gas && electricity && water) {
			termsConditionLbl = activity.getResources().getString(R.string.terms_and_condition, "gas, electricity and water");
		} else if (gas && electricity) {
			termsConditionLbl = activity.getResources().getString(R.string.terms_and_condition, "gas and electricity");
		} else if (water) {
			termsConditionLbl = activity.getResources().getString(R.string.terms_and_condition, "water");
		}
		TextView txtTermsCondition = (TextView) rootView
				.findViewById(R.id.terms_condition);
		txtTermsCondition.setText(termsConditionLbl);
		
		TextView txtTermsConditionLink = (TextView) rootView
				.findViewById(R.id.link_term_condition);
		txtTermsConditionLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The web view screen reads the page to show from the "url" extra.
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("url",  "https://www.utility-provider.example/terms/domestic");
				startActivity(intent);				
			}
		});

		Button nextBtn = (Button) rootView.findViewById(R.id.next);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox gates the move forward; leaving it unticked shows the error dialog
				// instead.
				if (acceptTermsCheck.isChecked()) {
					SignupSelectionFragment signupSelectionFragment = new SignupSelectionFragment();
					signupSelectionFragment.setArguments(args);
					// Replaces whatever fills logging_container and records it on the back stack,
					// so Back returns to this step.
					FragmentTransaction fragmentTransaction = ((FragmentActivity) activity)
							.getSupportFragmentManager().beginTransaction();
					fragmentTransaction.replace(R.id.logging_container,
							signupSelectionFragment);
					fragmentTransaction.addToBackStack("signupSelectionFragment"); // adding to back stack
					fragmentTransaction.commit();
				} else {
					// The dialog only dismisses itself; the user stays on this step to tick the
					// box.
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							activity);
					dialog.setMessage(R.string.error_accept_terms_condition);
					dialog.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					dialog.show();
				}
			}
		});
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
