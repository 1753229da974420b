/*
 * Collects a card number, holder name and security code, plus an expiry month and year chosen from
 * list dialogs. It registers the card for the tenant and client ids given to the constructor,
 * using a background task. Year choices run from the current year to twenty years ahead. The month
 * list is rebuilt each time it opens, so that once the current year is picked the past months are
 * left out. On success, the container id captured in onCreateView decides the next step: in the
 * login container it shows the signup feedback screen, and elsewhere it goes back. Failures show
 * the server's message or a connectivity message, and acknowledging either also goes back.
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
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.custom.ItemListDialog;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
import com.ralvibex.glideutilities.jackson.common.Success;
import com.ralvibex.glideutilities.services.GlideApi;
import com.neopixl.pixlui.components.button.Button;
import com.neopixl.pixlui.components.edittext.EditText;
import com.neopixl.pixlui.components.textview.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint({ "ValidFragment", "NewApi" })
public class AddPaymentCardFragment extends Fragment {

	private GlideApi glideApi = GlideApi.getInstance();
	private ProgressDialog prg;

	// Both ids are passed to the task as decimal strings, tenant first and client second.
	private int clientId = -1;
	private int tenantId = -1;

	private Activity activity = null;
	// Set from the parent container in onCreateView; after a successful registration it is
	// compared with the login container to choose the next screen.
	private int containerId = -1;

	public AddPaymentCardFragment(int clientId, int tenantId) {
		this.clientId = clientId;
		this.tenantId = tenantId;
	}

	private ArrayList<String> monthArrayList = new ArrayList<String>();

	private ArrayList<String> yearArrayList = new ArrayList<String>();

	private EditText edtCardNumber;

	private EditText edtHolderName = null;
	private EditText edtSecurityCode = null;

	private TextView spnMonth = null;
	private TextView spnYear = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		activity = getActivity();

		GlideGoogleAnalytic.getInstance(activity).sendTrackerFrgmentScreenName(
				getClass());

		prg = new ProgressDialog(activity);
		prg.setMessage(activity.getResources().getString(R.string.please_wait));
		prg.setCancelable(false);

		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		ActionBar actionbar = ((ActionBarActivity) activity)
				.getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setHomeAsUpIndicator(R.drawable.home_up_indicator);
		actionbar.setTitle(R.string.back);
		actionbar.setDisplayShowHomeEnabled(false);

		actionbar.show();

		// The lists are replaced each time the view is built, so building it again does not add
		// the years a second time.
		monthArrayList = new ArrayList<String>();
		yearArrayList = new ArrayList<String>();

		// A null container would throw here, since its id is read directly.
		containerId = container.getId();

		View rootView = inflater.inflate(R.layout.my_bills_add_cards, container,
				false);

		rootView.findViewById(R.id.main_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideSoftKeyBoad(v);
					}
				});

		edtCardNumber = (EditText) rootView.findViewById(R.id.card_number);

		edtHolderName = (EditText) rootView.findViewById(R.id.holder_name);
		edtSecurityCode = (EditText) rootView.findViewById(R.id.security_code);

		spnMonth = (TextView) rootView.findViewById(R.id.spn_month);
		spnYear = (TextView) rootView.findViewById(R.id.spn_year);

		// The two watchers clear the error markers that the add-card check sets, once a value is
		// picked into the field.
		spnYear.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				spnYear.setError(null);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		spnMonth.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				spnMonth.setError(null);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The year choices are the current year and the next 20, 21 entries in all. The list is
		// made afresh each time the view is created.
		final Calendar calender = Calendar.getInstance();
		final int initYear = calender.get(Calendar.YEAR);
		for (int i = 0; i <= 20; i++) {
			yearArrayList.add(initYear + i + "");
		}

		// One dialog is kept for the life of the view; its items are set again before each show.
		final ItemListDialog yearListDialog = new ItemListDialog(activity);

		((RelativeLayout) spnYear.getParent())
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						yearListDialog.setItems(yearArrayList);
						yearListDialog.show();
					}
				});

		yearListDialog
				.setDialogItemSelectListner(new ItemListDialog.DialogItemSelectListner() {
					@Override
					public void onItemSelect(View viewItem, int position) {
						// The chosen row's displayed text is copied into the field; the position
						// is not used.
						spnYear.setText(((TextView) viewItem
								.findViewById(R.id.item_text_box)).getText());
					}
				});

		final ItemListDialog monthListDialog = new ItemListDialog(activity);

		((RelativeLayout) spnMonth.getParent())
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Cleared and refilled on each open because the first allowed month
						// depends on the year chosen at that moment.
						monthArrayList.clear();
						int initMonth = 1;
						// The year text is compared as a string. If the current month index is 4
						// and the current year is chosen, initMonth is 5 and the list is "05" to
						// "12", eight items. Any other year, or no year, gives "01" to "12".
						if ((initYear + "").equals(spnYear.getText()
								.toString().trim())) {
							// Calendar.MONTH is zero-based
							initMonth = calender.get(Calendar.MONTH) + 1;
						}
						for (int i = initMonth; i <= 12; i++) {
							// Pads single digits to two characters, so 3 becomes "03" while 10
							// stays "10".
							if (i <= 9) {
								monthArrayList.add("0" + i);
							} else {
								monthArrayList.add("" + i);
							}

						}
						monthListDialog.setItems(monthArrayList);
						monthListDialog.show();
					}
				});

		monthListDialog
				.setDialogItemSelectListner(new ItemListDialog.DialogItemSelectListner() {
					@Override
					public void onItemSelect(View viewItem, int position) {
						spnMonth.setText(((TextView) viewItem
								.findViewById(R.id.item_text_box)).getText());
					}
				});

		Button btnAddCard = (Button) rootView.findViewById(R.id.add_card);

		btnAddCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String cardNumberValue = edtCardNumber.getText().toString()
						.trim();

				String holderNameValue = edtHolderName.getText().toString()
						.trim();

				// Not trimmed, since the text only comes from the picker; empty means no month has
				// been chosen.
				String expiryMonth = spnMonth.getText().toString();

				String expiryYear = "";

				String year = spnYear.getText().toString();
				// Keeps the last two digits of a four-digit year, so "2031" becomes "31"; an empty
				// year leaves expiryYear empty for the check below.
				if (!year.equals("")) {
					expiryYear = year.substring(2, 4);
				}

				String securityCode = edtSecurityCode.getText().toString()
						.trim();

				boolean error = false;

				if (expiryMonth.equals("")) {
					// An empty error string marks the picker field without any message text.
					spnMonth.setError("");
					error = true;
				}

				if (expiryYear.equals("")) {
					spnYear.setError("");
					error = true;
				}

				if (cardNumberValue.equals("")) {

					edtCardNumber
							.setError(Html.fromHtml(activity.getResources()
									.getString(R.string.error_edt_not_empty,
											"Card Number")));
					error = true;
				}

				if (holderNameValue.equals("")) {
					edtHolderName
							.setError(Html.fromHtml(activity.getResources()
									.getString(R.string.error_edt_not_empty,
											"Holder Name")));
					error = true;
				}

				if (securityCode.equals("")) {

					edtSecurityCode
							.setError(Html.fromHtml(activity.getResources()
									.getString(R.string.error_edt_not_empty,
											"Security Code")));
					error = true;
				}

				// Every check runs first, so all empty fields are flagged at once. The task
				// arguments must stay in the order doInBackground reads them: tenant, client, card
				// number, security code, month, year, holder name.
				if (!error) {

					new RegisterCard().execute(tenantId + "", clientId + "",
							cardNumberValue, securityCode, expiryMonth,
							expiryYear, holderNameValue);

				}
			}
		});

		return rootView;
	}

	// Reuses this fragment's own arguments for the feedback screen. It replaces the login
	// container's content and adds the step to the back stack, so back returns here.
	public void loadSignupFeedBackLayout() {
		SignupFeedBackFragment signupFeedBackFragment = new SignupFeedBackFragment();
		Bundle args = getArguments();

		signupFeedBackFragment.setArguments(args);

		FragmentTransaction transaction = ((FragmentActivity) activity)
				.getSupportFragmentManager().beginTransaction();

		transaction.replace(R.id.logging_container, signupFeedBackFragment);
		transaction.addToBackStack("signupFeedBackFragment");

		transaction.commit();
	}

	public void hideSoftKeyBoad(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	// Acknowledging with Ok also leaves the screen through the activity's back press.
	private void showMessageDialog(int stringResourceId) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setMessage(stringResourceId);
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.onBackPressed();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void showMessageDialog(String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setMessage(message);
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.onBackPressed();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private class RegisterCard extends AsyncTask<String, Void, Success> {

		@Override
		protected void onPreExecute() {
			prg.show();
			super.onPreExecute();
		}

		@Override
		protected Success doInBackground(String... params) {

			Success success = null;

			String tenantId = params[0];
			String clientId = params[1];
			String cardNumberValue = params[2];
			String securityCode = params[3];
			String expiryMonth = params[4];
			String expiryYear = params[5];
			String holderNameValue = params[6];

			try {

				// Only IOException is caught; it leaves success null, which onPostExecute shows as
				// the connectivity message.
				success = glideApi.registerCard(tenantId, clientId,
						cardNumberValue, securityCode, expiryMonth, expiryYear,
						holderNameValue);

			} catch (IOException e) {
				e.printStackTrace();
			}

			return success;
		}

		@Override
		protected void onPostExecute(Success success) {
			prg.dismiss();
			// Null means the call failed with an IOException. A success flag moves on without a
			// dialog, and an error flag shows the server's message. A result with neither flag
			// only dismisses the progress dialog.
			if (success != null) {
				if (success.isSuccess()) {
					// Registration started from the login container continues to signup feedback;
					// from anywhere else the fragment simply goes back.
					if (containerId == R.id.logging_container) {
						loadSignupFeedBackLayout();
					} else {
						activity.onBackPressed();
					}
				} else if (success.isError()) {
					showMessageDialog(success.getMessage());
				}
			} else {
				showMessageDialog(R.string.internet_verify_msg);
			}

			super.onPostExecute(success);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
