/*
 * Shows a form for adding a third party (first name, last name, email and mobile number) for the
 * tenant id given to the constructor, checks every field when Add is tapped, and, if all pass,
 * sends them to GlideApi.addThirdPartyPayment on a background AsyncTask. A ProgressDialog built
 * once in onCreate is shown while the request runs. On success the fields are cleared and this
 * screen is replaced by SignupFeedBackFragment; otherwise an alert is shown whose Ok button also
 * goes back. The activity captured in onCreate is used by every later step, so onCreate must run
 * before the view, task and dialog code.
 */
package com.ralvibex.glideutilities.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
import com.ralvibex.glideutilities.jackson.common.Success;
import com.ralvibex.glideutilities.services.GlideApi;
import com.ralvibex.glideutilities.services.SystemApplicationServices;
import com.neopixl.pixlui.components.button.Button;
import com.neopixl.pixlui.components.edittext.EditText;

import java.io.IOException;

@SuppressLint({ "ValidFragment", "NewApi" })
public class AddThirdPartyCardFragment extends Fragment {
	// Holds -1 until the constructor sets it; it is later sent as text, so 42 becomes "42".
	private int tenantId = -1;
	private ProgressDialog prg = null;
	private Activity activity = null;
	private EditText edtFirstName = null;
	private EditText edtLastName = null;
	private EditText edtEmailAddress = null;
	private EditText edtMobileNumber = null;

	GlideApi glideApi = GlideApi.getInstance();

	// The tenant id is kept in a field rather than in the argument Bundle.
	public AddThirdPartyCardFragment(int tenantId) {
		this.tenantId = tenantId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity();

		// The screen is reported under this class, not under a fixed name.
		GlideGoogleAnalytic.getInstance(activity).sendTrackerFrgmentScreenName(getClass());

		prg = new ProgressDialog(activity);
		prg.setMessage(activity.getResources().getString(R.string.please_wait));
		// Not cancelable, so the user cannot close it mid-request; only onPostExecute dismisses
		// it.
		prg.setCancelable(false);

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Casts the host to ActionBarActivity, so this fragment only works inside such an
		// activity.
		ActionBar actionbar = ((ActionBarActivity) activity).getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.back);
		actionbar.setHomeAsUpIndicator(R.drawable.home_up_indicator);
		actionbar.setDisplayShowHomeEnabled(false);

		actionbar.show();
		View rootView = inflater.inflate(R.layout.add_third_party_fragment, container, false);
		// Tapping the empty background of the form hides the soft keyboard.
		rootView.findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyBoad(v);
			}
		});
		edtFirstName = (EditText) rootView.findViewById(R.id.first_name);
		edtLastName = (EditText) rootView.findViewById(R.id.last_name);
		edtEmailAddress = (EditText) rootView.findViewById(R.id.email_address);
		edtMobileNumber = (EditText) rootView.findViewById(R.id.mobile_number);

		Button btnAdd = (Button) rootView.findViewById(R.id.add);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String firstNameValue = edtFirstName.getText().toString().trim();
				String lastNameValue = edtLastName.getText().toString().trim();
				String emailAddressValue = edtEmailAddress.getText().toString().trim();
				String mobilNumberValue = edtMobileNumber.getText().toString().trim();
				// Every field is checked even after one fails, so each wrong field shows its own
				// error at once; this flag only records whether any check failed.
				boolean error = false;
				// Values are trimmed first, so a field holding only spaces counts as empty.
				if (firstNameValue.equals("")) {
					error = true;
					edtFirstName.setError(Html.fromHtml(activity.getResources().getString(R.string.error_edt_not_empty, "First Name")));
				} else if (!SystemApplicationServices.validateUserNames(firstNameValue)) {
					edtFirstName.setError(Html.fromHtml(activity.getResources().getString(R.string.error_invalid_name)));
					error = true;
				}
				if (lastNameValue.equals("")) {
					error = true;
					edtLastName.setError(activity.getResources().getString(R.string.error_edt_not_empty, "Last Name"));
				} else if (!SystemApplicationServices.validateUserNames(lastNameValue)) {
					edtLastName.setError(Html.fromHtml(activity.getResources().getString(R.string.error_invalid_name)));
					error = true;
				}
				if (emailAddressValue.equals("")) {
					error = true;
					edtEmailAddress.setError(activity.getResources().getString(R.string.error_edt_not_empty, "Email Address"));
				} else if (!SystemApplicationServices.validEmail(emailAddressValue)) {
					edtEmailAddress.setError(activity.getResources().getString(R.string.error_invalid_email));
					error = true;
				}

				if (mobilNumberValue.equals("")) {
					error = true;
					edtMobileNumber.setError(activity.getResources().getString(R.string.error_edt_not_empty, "Mobile Number"));
				} else if (SystemApplicationServices.validateUkPhoneNumber(mobilNumberValue)) {
					edtMobileNumber.setError(Html.fromHtml(activity.getResources().getString(R.string.error_invalid_uk_telephone_number)));
					error = true;
				}

				if (!error) {
					// The argument order must match the indexes read in doInBackground: tenant id
					// at 0, then first name, last name, email and mobile.
					new ThirdpartyPaymentAddTask().execute("" + tenantId, firstNameValue, lastNameValue, emailAddressValue, mobilNumberValue);
				}
			}
		});
		return rootView;
	}

	public void loadSignupFeedBackLayout() {
		SignupFeedBackFragment signupFeedBackFragment = new SignupFeedBackFragment();
		// Passes this fragment's own arguments on unchanged, which may be null.
		Bundle args = getArguments();
		signupFeedBackFragment.setArguments(args);
		FragmentTransaction transaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.logging_container, signupFeedBackFragment);
		// Added to the back stack so that Back returns to this form.
		transaction.addToBackStack("signupFeedBackFragment");
		transaction.commit();
	}

	private class ThirdpartyPaymentAddTask extends AsyncTask<String, Void, Success> {
		@Override
		protected void onPreExecute() {
			prg.show();
			super.onPreExecute();
		}

		@Override
		protected Success doInBackground(String... params) {
			String tenantId = params[0];
			String firstNameValue = params[1];
			String lastNameValue = params[2];
			String emailAddressValue = params[3];
			String mobilNumberValue = params[4];
			// Stays null when the call throws IOException, and onPostExecute treats null as a
			// connectivity failure.
			Success success = null;
			try {
				success = glideApi.addThirdPartyPayment(tenantId, firstNameValue, lastNameValue, emailAddressValue, mobilNumberValue);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return success;
		}

		@Override
		protected void onPostExecute(Success success) {
			prg.dismiss();
			// If the response is neither a success nor an error, only the progress dialog is
			// dismissed and nothing is shown.
			if (success != null) {
				if (success.isSuccess()) {
					// The fields are emptied before the feedback screen replaces this form.
					edtFirstName.setText("");
					edtLastName.setText("");
					edtEmailAddress.setText("");
					edtMobileNumber.setText("");
					loadSignupFeedBackLayout();
				} else if (success.isError()) {
					showMessageDialog(success.getMessage());
				}
			} else {
				// no response: most likely a connectivity problem
				showMessageDialog(R.string.internet_verify_msg);
			}
			super.onPostExecute(success);
		}
	}

	public void hideSoftKeyBoad(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// A flag value of 0 hides the keyboard with no extra conditions.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	private void showMessageDialog(int stringResourceId) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setMessage(stringResourceId);
		// Ok also calls onBackPressed, so closing any message leaves this screen.
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.onBackPressed();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	// Works like the resource-id version but shows the message text sent back by the server.
	private void showMessageDialog(String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setMessage(message);
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.onBackPressed();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
