/*
 * Runs the first signup step: it collects first name, last name, email and telephone and checks
 * them with SystemApplicationServices. It then asks GlideApi on a background thread whether an
 * invited tenant exists for that email and phone. The answer picks the next screen:
 * SignupExistingOrderFragment or SignupPropertyAddressFragment replaces logging_container and is
 * added to the back stack. The fragment's own arguments Bundle carries the data forward. The
 * fragment also serves as the TextWatcher for all four fields, clearing the error on the focused
 * one as the user types. Enter or Done on the phone field runs the same listener as the Next
 * button.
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
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
import com.ralvibex.glideutilities.jackson.common.Success;
import com.ralvibex.glideutilities.jackson.tenant.ExistenceCheck;
import com.ralvibex.glideutilities.services.GlideApi;
import com.ralvibex.glideutilities.services.SystemApplicationServices;
import com.neopixl.pixlui.components.button.Button;
import com.neopixl.pixlui.components.edittext.EditText;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class SignupAboutYouFragment extends Fragment implements TextWatcher {

	/**
	 * Created in onCreateView and dismissed from the worker thread's branches; it is a field so
	 * every catch branch can reach it.
	 */
	private ProgressDialog prg;
	/**
	 * Set in onCreate and read by every callback, including those posted from the worker thread.
	 */
	private Activity activity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Captured before the analytics call, which needs it as a context.
		activity = getActivity();
		GlideGoogleAnalytic.getInstance(activity).sendTrackerFrgmentScreenName(getClass());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The cast requires the host to be an ActionBarActivity; any other host throws
		// ClassCastException.
		ActionBar actionbar = ((ActionBarActivity)activity).getSupportActionBar();
		// enabling action bar app icon and behaving it as toggle button
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.back);
		actionbar.setHomeAsUpIndicator(R.drawable.home_up_indicator);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.show();

		//Progress dialog
		prg = new ProgressDialog(activity);
		prg.setMessage(activity.getResources().getString(R.string.please_wait));
		// Not cancelable, so the user cannot close it during the check; only the worker's branches
		// close it.
		prg.setCancelable(false);

		final GlideApi glideApi=GlideApi.getInstance();

		View rootView = inflater.inflate(R.layout.signup_aboutyou_fragment, container, false);
		//Hide key board 
		rootView.findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyBoad(v);
			}
		});
		final EditText edtFirstName=(EditText) rootView.findViewById(R.id.first_name);
		final EditText edtLastName=(EditText) rootView.findViewById(R.id.last_name);
		final EditText edtEmailAddress=(EditText) rootView.findViewById(R.id.email_address);
		final EditText edtTelephoneNumber=(EditText) rootView.findViewById(R.id.telephone_number);
		// The same watcher is attached to all four fields; onTextChanged finds the edited field
		// from the current focus, not from its arguments.
		edtFirstName.addTextChangedListener(this);    
		edtLastName.addTextChangedListener(this);
		edtEmailAddress.addTextChangedListener(this);
		edtTelephoneNumber.addTextChangedListener(this);

		Button btnNext=(Button) rootView.findViewById(R.id.next);
		final View.OnClickListener nextBtnOnClickListner =new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String firstName=edtFirstName.getText().toString().trim();
				final String lastName=edtLastName.getText().toString().trim();
				// Unlike the names, the email and phone are not trimmed, so surrounding spaces
				// reach both validation and the request.
				final String emailAddress=edtEmailAddress.getText().toString();
				final String telephoneNumber=edtTelephoneNumber.getText().toString();
				// Each field is checked on its own and the flag stays true once set, so every bad
				// field is marked in one pass; the empty check comes first, so an empty field
				// shows only the "not empty" message.
				boolean error=false;
				if(firstName.equals("")){
					edtFirstName.setError(Html.fromHtml(activity.getResources().getString(R.string.error_edt_not_empty,"First Name")));
					error=true;
				}else if(!SystemApplicationServices.validateUserNames(firstName)){
					edtFirstName.setError(Html.fromHtml(activity.getResources().getString(R.string.error_invalid_name)));
					error=true;
				}
				if(lastName.equals("")){
					edtLastName.setError(Html.fromHtml(activity.getResources().getString(R.string.error_edt_not_empty,"Last Name")));
					error=true;
				}else if(!SystemApplicationServices.validateUserNames(lastName)){
					edtLastName.setError(Html.fromHtml(activity.getResources().getString(R.string.error_invalid_name)));
					error=true;
				}
				if(emailAddress.equals("")){
					edtEmailAddress.setError(Html.fromHtml(activity.getResources().getString(R.string.error_edt_not_empty,"Email Address")));
					error=true;
				}else if(!SystemApplicationServices.validEmail(emailAddress)){
					edtEmailAddress.setError(Html.fromHtml(activity.getResources().getString(R.string.error_invalid_email)));
					error=true;
				}
				if(telephoneNumber.equals("")){
					edtTelephoneNumber.setError(Html.fromHtml(activity.getResources().getString(R.string.error_edt_not_empty,"Telephone Number")));
					error=true;
				}else if(SystemApplicationServices.validateUkPhoneNumber(telephoneNumber)){
					edtTelephoneNumber.setError(Html.fromHtml(activity.getResources().getString(R.string.error_invalid_uk_number)));
					error=true;
				}

				// The request starts only when no field failed; the network call then runs on a
				// worker thread, off the UI thread.
				if(!error){
					prg.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// This is a blocking network call, and its exists flag decides
								// which screen comes next.
								final ExistenceCheck invitedTenantExistenceCheck=glideApi.invitedTenantCheck(emailAddress, telephoneNumber);
									final Success success=new Success();
									success.setSuccess(true);
									if(success.isSuccess()){
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												prg.dismiss();
												// If the tenant exists, only the invitedTenant flag
												// is added; otherwise the names, email and mobile
												// are added as well, for the property-address step.
												if(invitedTenantExistenceCheck.isExists()){
													SignupExistingOrderFragment signupExistingOrderFragment = new SignupExistingOrderFragment();
													// getArguments returns this fragment's own Bundle,
													// so the keys added here also stay in it and are
													// passed on to the next fragment.
													Bundle args=getArguments();
													args.putBoolean("invitedTenant", invitedTenantExistenceCheck.isExists());
													signupExistingOrderFragment.setArguments(args);
													FragmentTransaction transaction = ((FragmentActivity)activity).getSupportFragmentManager().beginTransaction();
													transaction.replace(R.id.logging_container, signupExistingOrderFragment);
													// Putting the step on the back stack lets Back
													// return to this form with its fields intact.
													transaction.addToBackStack("signupExistingOrderFragment");
													transaction.commit();
												}else{
													SignupPropertyAddressFragment signupPropertyAddressFragment = new SignupPropertyAddressFragment();
													Bundle args=getArguments();
													args.putString("firstName", firstName);
													args.putString("lastName", lastName);
													args.putString("email", emailAddress);
													args.putString("mobile", telephoneNumber);
													args.putBoolean("invitedTenant", invitedTenantExistenceCheck.isExists());
													signupPropertyAddressFragment.setArguments(args);
													FragmentTransaction transaction = ((FragmentActivity)activity).getSupportFragmentManager().beginTransaction();
													transaction.replace(R.id.logging_container, signupPropertyAddressFragment);
													transaction.addToBackStack("signupPropertyAddressFragment");
													transaction.commit();
												}
											}
										});
									}else if(success.isError()){
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												prg.dismiss();
												showMessageDialog(success.getMessage());
											}
										}); 
									}
							} catch (SocketTimeoutException e) {
								// SocketTimeoutException extends IOException, so this catch must
								// come before the IOException one for a timeout to get its own
								// message.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										prg.dismiss();
										//Show error message
										showMessageDialog(R.string.something_went_wrong);
									}
								});
							}catch (IOException e) {
								// Any other I/O failure is reported as a connectivity problem.
								prg.dismiss();
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										//Show error message
										showMessageDialog(R.string.internet_verify_msg);
									}
								}); 
								e.printStackTrace();
							}catch (NullPointerException e) {
								// A NullPointerException thrown inside the try is shown as a
								// generic error instead of ending the worker thread uncaught.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										prg.dismiss();
										showMessageDialog(R.string.something_went_wrong);
									}
								});
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		};
		btnNext.setOnClickListener(nextBtnOnClickListner);

		//On enter/done: hide virtual key board and submit
		edtTelephoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				// The event is null for IME actions such as Done, so it is null-checked before the
				// key code is read; a hardware Enter or the Done action both submit.
				if((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)){
					// Keeps the soft keyboard hidden for this window before the form is submitted.
					getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					// Passing null is fine because the Next listener never reads its view
					// argument.
					nextBtnOnClickListner.onClick(null);
				}
				// Returning false leaves the event unhandled, so the editor's default handling
				// still runs.
				return false;
			}
		});
		
		return rootView;
	}

	/**
	 * Empty because only onTextChanged is needed, but TextWatcher requires all three methods.
	 */
	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Clears the error on the focused field, which is normally the one being typed into; if focus
	 * is on something other than an EditText, no error is cleared.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		View v= activity.getCurrentFocus();
		if(v instanceof EditText){
			((EditText) v).setError(null);
		}
	}

	/**
	 * Hides the soft keyboard for the window that holds v; a tap on the main layout calls it.
	 */
	public void hideSoftKeyBoad(View v) 
	{ 
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(activity.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
	}

	/**
	 * Shows a resource-id message whose OK button goes back a step through onBackPressed, then
	 * closes the dialog.
	 */
	private void showMessageDialog(int stringResourceId){
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity); 
		dialog.setMessage(stringResourceId);
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				//Go back.
				activity.onBackPressed();
				d.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Does the same for plain text such as a server message, and also goes back on OK.
	 */
	private void showMessageDialog(String message){
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity); 
		dialog.setMessage(message);
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				//Go back.
				activity.onBackPressed();
				d.dismiss();
			}
		});
		dialog.show();
	}


	/**
	 * Only delegates to the superclass; the field values are not saved here.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
