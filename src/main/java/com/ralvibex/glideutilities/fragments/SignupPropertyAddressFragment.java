/*
 * Collects a property's location, either as a postcode or, after tapping the "don't know" label,
 * as a town plus street. The two input containers are swapped with slide animations, and the back
 * label swaps them back. Next, or Enter/Done on the postcode or town field, checks only the fields
 * in the visible container and sets inline errors. On success it stores all three values in the
 * arguments Bundle and opens the address selection step. The fragment also acts as a TextWatcher
 * on all three fields, clearing the error on the focused field whenever text changes.
 */
package com.ralvibex.glideutilities.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
import com.ralvibex.glideutilities.services.SystemApplicationServices;
import com.neopixl.pixlui.components.button.Button;
import com.neopixl.pixlui.components.edittext.EditText;
import com.neopixl.pixlui.components.textview.TextView;

/*
 * 1. Add the Slide Animation (Slide In and out)
 * 2. Add the keyboard done click listner for both edittext box
 * 3. Next button Task
 */
public class SignupPropertyAddressFragment extends Fragment implements
		TextWatcher {

	private Activity activity = null;
	private LinearLayout addressContainer;
	private LinearLayout postcodeContainer;
	private EditText edtPostcode;
	private EditText edtTown;
	private EditText edtStreet;
	TextView lblCantFindPostCode;
	TextView lblBack;
	/**
	 * The arguments Bundle, which is changed in place and then handed on to the next fragment.
	 */
	private Bundle args;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		activity = getActivity();
		args = getArguments();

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
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.back);

		actionbar.setHomeAsUpIndicator(R.drawable.home_up_indicator);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.show();

		View rootView = inflater.inflate(
				R.layout.signup_property_address_fragment, container, false);

		LinearLayout mainLayout = (LinearLayout) rootView
				.findViewById(R.id.main_layout);
		// Tapping the background dismisses the soft keyboard.
		mainLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyBoad(v);
			}
		});

		edtPostcode = (EditText) rootView.findViewById(R.id.postcode);
		edtTown = (EditText) rootView.findViewById(R.id.town);
		edtStreet = (EditText) rootView.findViewById(R.id.street);
		addressContainer = (LinearLayout) rootView
				.findViewById(R.id.address_container);
		postcodeContainer = (LinearLayout) rootView
				.findViewById(R.id.postcode_container);
		lblCantFindPostCode = (TextView) rootView
				.findViewById(R.id.dont_know_address);

		lblBack = (TextView) rootView
				.findViewById(R.id.lbl_back);
		
		edtPostcode.addTextChangedListener(this);
		edtTown.addTextChangedListener(this);
		edtStreet.addTextChangedListener(this);

		final Animation slideOutRight = AnimationUtils
				.loadAnimation(activity, R.anim.slide_out_right);
		final Animation slideInRight = AnimationUtils.loadAnimation(activity,
				R.anim.slide_in_right);
		final Animation slideInBottom = AnimationUtils.loadAnimation(activity,
				R.anim.abc_slide_in_bottom);
		final Animation slideOutBottom = AnimationUtils.loadAnimation(activity,
				R.anim.abc_slide_out_bottom);
		lblCantFindPostCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Which container is visible decides which fields the Next handler validates.
				postcodeContainer.startAnimation(slideOutRight);
				postcodeContainer.setVisibility(View.GONE);
				addressContainer.startAnimation(slideInBottom);
				addressContainer.setVisibility(View.VISIBLE);
			}
		});

		lblBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				postcodeContainer.startAnimation(slideInRight);
				postcodeContainer.setVisibility(View.VISIBLE);
				addressContainer.startAnimation(slideOutBottom);
				addressContainer.setVisibility(View.GONE);
				
			}
		});
	
		
		Button nextBtn = (Button) rootView.findViewById(R.id.next);
		
		final OnClickListener nextBtnClickListner = new OnClickListener() {

			@Override
			public void onClick(View v) {

				String postcode = edtPostcode.getText().toString().trim();
				String town = edtTown.getText().toString().trim();
				String street = edtStreet.getText().toString().trim();

				boolean error = false;
				// Only the visible container's fields are checked, so hidden fields can hold any
				// text.
				if (postcodeContainer.getVisibility() == View.VISIBLE) {

					if (postcode.equals("")) {
						edtPostcode.setError(Html.fromHtml(activity
								.getResources().getString(
										R.string.error_postcode_edt_box)));
						error = true;
					} else if (SystemApplicationServices
							.validatePostcode(postcode)) {
						edtPostcode.setError(Html.fromHtml(activity
								.getResources().getString(
										R.string.error_postcode_invalid)));
						error = true;
					}
				}

				if (addressContainer.getVisibility() == View.VISIBLE) {

					if (town.equals("")) {
						edtTown.setError(Html.fromHtml(activity.getResources()
								.getString(R.string.error_edt_not_empty,
										"Town")));
						error = true;
					}

					if (street.equals("")) {
						edtStreet.setError(Html.fromHtml(activity
								.getResources().getString(
										R.string.error_edt_not_empty, "Street")));
						error = true;
					}
				}

				if (!error) {
					SignupSelectAddressFragment signupSelectAddressFragment = new SignupSelectAddressFragment();
					// All three values are stored, including those from the hidden container,
					// which may be empty strings.
					args.putString("postcode", postcode);
					args.putString("town", town);
					args.putString("street", street);
					signupSelectAddressFragment.setArguments(args);

					FragmentTransaction frgTransition = ((FragmentActivity) activity)
							.getSupportFragmentManager().beginTransaction();
					frgTransition.replace(R.id.logging_container,
							signupSelectAddressFragment);
					frgTransition
							.addToBackStack("signupSelectAddressFragment");
					frgTransition.commit();
				}

			}
		};
		
		nextBtn.setOnClickListener(nextBtnClickListner);

		android.widget.TextView.OnEditorActionListener doneEditActionListner = new android.widget.TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(
					android.widget.TextView inEditTextView, int inActionId,
					KeyEvent inKeyEvent) {

				// && binds tighter than ||, so this fires on an Enter key event, or on the Done
				// action whether or not a key event is present.
				if (inKeyEvent != null
						&& inKeyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
						|| inActionId == EditorInfo.IME_ACTION_DONE) {

					getActivity().getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
									| WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
					// The click handler is reused with a null view, which it never reads.
					nextBtnClickListner.onClick(null);
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;

			}
		};
		// The street field gets no editor listener, so Done there does not submit.
		edtPostcode.setOnEditorActionListener(doneEditActionListner);
		edtTown.setOnEditorActionListener(doneEditActionListner);

		return rootView;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Clears the error on whichever EditText has focus, not on the one whose text changed.
		View v = activity.getCurrentFocus();
		if (v instanceof EditText) {
			((EditText) v).setError(null);
		}
	}

	public void hideSoftKeyBoad(View v) {

		// The view must be attached to a window, because its window token is used to hide the
		// keyboard.
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
