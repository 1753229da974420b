/*
 * Shows a form where the user reports an address they could not find: name, phone, email, two
 * address lines, town, postcode and message. The submit handler trims every field and marks each
 * empty or invalid required field with an inline error. Only when no field was flagged does it
 * send the values through GlideApi on a background thread. The outcome comes back to the UI thread
 * as a dialog, and a successful send returns the user to the previous screen. The fragment also
 * watches all eight fields, so typing clears the error on whichever field has focus.
 */
package com.ralvibex.glideutilities.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.jackson.common.SuccessResult;
import com.ralvibex.glideutilities.services.GlideApi;
import com.ralvibex.glideutilities.services.SystemApplicationServices;
import com.neopixl.pixlui.components.button.Button;
import com.neopixl.pixlui.components.edittext.EditText;

import java.io.IOException;

@SuppressLint("NewApi")
public class CantFindAddressFragment extends Fragment implements TextWatcher {
	/**
	 * Cached host activity, used by the click handlers, the worker thread and the text watcher; it
	 * stays null until onCreate runs.
	 */
	private Activity activity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity is captured before super.onCreate, so later callbacks, including those on
		// the worker thread, use this reference rather than calling getActivity again.
		activity = getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// The action bar is hidden so the form fills the screen; the cast assumes the host is an
		// ActionBarActivity and throws ClassCastException otherwise.
		ActionBar actionbar = ((ActionBarActivity) activity).getSupportActionBar();
		actionbar.hide();
		View rootView = null;
		// Only a fresh creation inflates and wires the form; on restore the else branch reuses the
		// container's existing child instead.
		if (savedInstanceState == null) {
			rootView = inflater.inflate(R.layout.cant_find_address_fragment, container, false);
			final GlideApi glideApi = GlideApi.getInstance();
			Button cancelButton = (Button) rootView.findViewById(R.id.cancel);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.onBackPressed();
				}
			});
			final EditText edtName = (EditText) rootView.findViewById(R.id.name);
			final EditText edtNumber = (EditText) rootView.findViewById(R.id.telephone_number);
			final EditText edtEmail = (EditText) rootView.findViewById(R.id.email_address);
			final EditText edtAddress1 = (EditText) rootView.findViewById(R.id.address1);
			final EditText edtAddress2 = (EditText) rootView.findViewById(R.id.address2);
			final EditText edtTown = (EditText) rootView.findViewById(R.id.town);
			final EditText edtPostcode = (EditText) rootView.findViewById(R.id.postcode);
			final EditText edtMessage = (EditText) rootView.findViewById(R.id.message);

			// One watcher instance serves all eight fields, so onTextChanged cannot tell which
			// field changed and relies on focus instead.
			edtName.addTextChangedListener(this);
			edtNumber.addTextChangedListener(this);
			edtEmail.addTextChangedListener(this);
			edtAddress1.addTextChangedListener(this);
			edtAddress2.addTextChangedListener(this);
			edtTown.addTextChangedListener(this);
			edtPostcode.addTextChangedListener(this);
			edtMessage.addTextChangedListener(this);

			Button submitButton = (Button) rootView.findViewById(R.id.submit);
			submitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Trimming makes whitespace-only input count as empty: "   " becomes "" and
					// gets the not-empty error.
					final String name = edtName.getText().toString().trim();
					final String number = edtNumber.getText().toString().trim();
					final String email = edtEmail.getText().toString().trim();
					final String address1 = edtAddress1.getText().toString().trim();
					final String address2 = edtAddress2.getText().toString().trim();
					final String town = edtTown.getText().toString().trim();
					final String postcode = edtPostcode.getText().toString().trim();
					final String message = edtMessage.getText().toString().trim();
					// Every check runs even after one fails, so all bad fields show their errors
					// at once rather than only the first.
					boolean error = false;
					if (name.equals("")) {
						edtName.setError(Html.fromHtml(activity.getResources().getString(R.string.error_edt_not_empty, "Name")));
						error = true;
					}
					if (number.equals("")) {
						edtNumber.setError(Html.fromHtml(activity.getResources().getString(R.string.error_edt_not_empty, "Phone Number")));
						error = true;
					} else if (SystemApplicationServices.validateUkPhoneNumber(number)) {
						edtNumber.setError(Html.fromHtml(activity.getResources().getString(R.string.error_invalid_uk_number)));
						error = true;
					}
					if (email.equals("")) {
						edtEmail.setError(Html.fromHtml(activity.getResources().getString(R.string.error_edt_not_empty, "Email Address")));
						error = true;
					} else if (!SystemApplicationServices.validEmail(email)) {
						edtEmail.setError(Html.fromHtml(activity.getResources().getString(R.string.error_invalid_email)));
						error = true;
					}
					// address2 has no check and is the only optional field; an empty string is
					// passed through to the request as is.
					if (address1.equals("")) {
						edtAddress1.setError(Html.fromHtml(activity.getResources().getString(R.string.error_edt_not_empty, "Address1")));
						error = true;
					}
					if (town.equals("")) {
						edtTown.setError(Html.fromHtml(activity.getResources().getString(R.string.error_edt_not_empty, "Town")));
						error = true;
					}
					if (postcode.equals("")) {
						edtPostcode.setError(Html.fromHtml(activity.getResources().getString(R.string.error_edt_not_empty, "Postcode")));
						error = true;
					}
					if (message.equals("")) {
						edtMessage.setError(Html.fromHtml(activity.getResources().getString(R.string.error_edt_not_empty, "Message")));
						error = true;
					}
					if (!error) {

						// The network call runs off the main thread, and each dialog is posted
						// back with runOnUiThread because views must be built on the UI thread.
						new Thread(new Runnable() {

							@Override
							public void run() {
								SuccessResult successResult;
								try {
									successResult = glideApi.cannotFindAddress(name, number, email, address1, address2, town, postcode, message);
									// When isSuccess is false, no dialog or error is shown and the
									// form stays as it is.
									if (successResult.isSuccess()) {
										activity.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
												dialog.setMessage(R.string.msg_adress_request_success);
												dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog, int which) {
														// Leaving the screen happens only once the user
														// acknowledges the success message.
														activity.onBackPressed();
														dialog.dismiss();
													}
												});
												dialog.show();
											}
										});
									}
								} catch (final IOException e) {
									// An IOException shows a prompt to check the connection and
									// keeps the form filled, so the user can submit again.
									activity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
											dialog.setMessage(R.string.internet_verify_msg);
											dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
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
				}
			});
		} else {
			// This assumes the view created earlier is still the first child of the container.
			rootView = container.getChildAt(0);
		}
		return rootView;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only the focused view's error is cleared, since that is the field the user is typing
		// into; a text change made in code on another field would clear the focused field's error
		// instead.
		View v = activity.getCurrentFocus();
		if (v instanceof EditText) {
			((EditText) v).setError(null);
        }
    }

    public void hideSoftKeyBoad(View v) {
        // Hides the soft keyboard for the window the given view is attached to; flag 0 requests no
        // special hide behaviour.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
