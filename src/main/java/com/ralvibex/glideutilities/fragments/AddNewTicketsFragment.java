/*
 * Shows a form for a ticket subject and message, checks that both are filled in, and sends them to
 * the ticket service on a background task. The session cookie it sends is read from shared
 * preferences in onCreate. The create button is made unclickable before the task starts, and a
 * non-cancelable progress dialog covers the request. onPostExecute then picks a result dialog:
 * success, server or connectivity messages close the screen through a back press when
 * acknowledged. An authentication failure instead logs the user out through the host activity.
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
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.ralvibex.glideutilities.HomeActivity;
import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.jackson.common.Success;
import com.ralvibex.glideutilities.services.Cookie;
import com.ralvibex.glideutilities.services.GlideApi;
import com.ralvibex.glideutilities.services.SharedPreferencesService;
import com.neopixl.pixlui.components.button.Button;
import com.neopixl.pixlui.components.edittext.EditText;

import java.io.IOException;

@SuppressLint("NewApi") public class AddNewTicketsFragment  extends Fragment {

	private GlideApi glideApi = GlideApi.getInstance();

	private Cookie cookie;

	private Activity activity = null;

	private EditText edtSubject = null;

	private EditText edtMessage = null;

	private ProgressDialog prg;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The cached activity is used by every dialog and resource lookup later on, so onCreate
		// must run before onCreateView.
		activity = getActivity();

		setHasOptionsMenu(false);

		prg = new ProgressDialog(getActivity());
		prg.setMessage(activity.getResources().getString(R.string.please_wait));
		prg.setCancelable(false);

		// The cookie is read once per fragment creation and reused for each request this fragment
		// sends.
		cookie = SharedPreferencesService.getInstance(getActivity())
				.getApplicationServiceCookie(null);

		super.onCreate(savedInstanceState);
	}

	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {

		// Assumes the host is an ActionBarActivity; any other host throws a ClassCastException
		// here.
		ActionBar actionbar = ((ActionBarActivity) activity)
				.getSupportActionBar();

		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.back);
		actionbar.setHomeAsUpIndicator(R.drawable.home_up_indicator);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowCustomEnabled(false);

		actionbar.show();

		View rooView = inflater.inflate(R.layout.new_ticket_fragment,
				container, false);

		// Tapping empty space on the root layout hides the soft keyboard.
		rooView.findViewById(R.id.main_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideSoftKeyBoad(v);
					}
				});

		edtSubject = (EditText) rooView.findViewById(R.id.subject);
		edtMessage = (EditText) rooView.findViewById(R.id.message);

		final Button btnCreate = (Button) rooView.findViewById(R.id.create);
		btnCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Values are trimmed, so a subject or message made only of spaces counts as empty.
				String subject = edtSubject.getText().toString().trim();
				String message = edtMessage.getText().toString().trim();
				boolean error = false;

				// Both checks run with no early return, so an empty subject and an empty message
				// are flagged together.
				if (subject.equals("")) {
					error = true;
					edtSubject
							.setError(Html.fromHtml(activity
									.getResources()
									.getString(R.string.error_edt_not_empty,
											"Subject")));
				}

				if (message.equals("")) {
					error = true;
					edtMessage
							.setError(Html.fromHtml(activity
									.getResources()
									.getString(R.string.error_edt_not_empty,
											"Message")));
				}

				if (!error) {
					// Blocks a second tap from starting another request while this one runs;
					// nothing in this fragment makes it clickable again.
					btnCreate.setClickable(false);
					// Argument order must match doInBackground: index 0 is the subject, index 1
					// the message.
					new CreateTicketsTask().execute(subject, message);
				}

			}
		});

		return rooView;
	}

	public void hideSoftKeyBoad(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Pressing Ok leaves the screen through the activity's back press as well as closing the
	 * dialog.
	 */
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

	/**
	 * Shown when the server reports that authentication is required; Ok casts the host to
	 * HomeActivity and logs out instead of going back.
	 */
	private void requredAuthunticationMessage(final String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setMessage(message);
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				((HomeActivity) activity).logout();

			}
		});

		dialog.show();
	}

	/**
	 * A null result means the API call threw an IOException, which onPostExecute reports as a
	 * connectivity problem.
	 */
	private class CreateTicketsTask extends AsyncTask<String, Void, Success> {

		@Override
		protected void onPreExecute() {
			prg.show();
			super.onPreExecute();
		}

		@Override
		protected Success doInBackground(String... params) {

			Success success = null;

			String subject = params[0];
			String message = params[1];

			try {
				// Only IOException is caught; it leaves success null.
				success = glideApi.createTicket(subject, message, cookie);

			} catch (IOException e) {
				e.printStackTrace();
			}

			return success;
		}

		@Override
		protected void onPostExecute(Success success) {
			prg.dismiss();
			// Null shows the connectivity message; isSuccess shows the success text; isError shows
			// the logout dialog when authentication is required, otherwise the server's message.
			// If neither flag is set, no dialog appears.
			if (success != null) {
				if (success.isSuccess()) {
					showMessageDialog(R.string.open_tickets_success_msg);
				} else if (success.isError()) {
					if (success.isRequiresAuthentication()) {
						requredAuthunticationMessage(success.getMessage());
					} else {
						showMessageDialog(success.getMessage());
					}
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
