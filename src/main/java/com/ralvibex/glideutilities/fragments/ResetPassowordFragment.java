/*
 * Runs a password-reset form that takes a reset code and a new password entered twice. It checks
 * the fields locally, then calls GlideApi.resetPassword on a background thread while a progress
 * dialog blocks the screen. Each outcome goes back to the UI thread through
 * activity.runOnUiThread. A timeout or other I/O failure shows an alert whose OK button leaves the
 * screen. The activity field set in onCreate is read by every later callback, so onCreate must run
 * before onCreateView.
 */
package com.ralvibex.glideutilities.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
import com.ralvibex.glideutilities.services.GlideApi;
import com.neopixl.pixlui.components.button.Button;
import com.neopixl.pixlui.components.edittext.EditText;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class ResetPassowordFragment extends Fragment {

	/**
	 * Holds the host activity, which is used for the action bar, resources, dialogs, keyboard
	 * hiding and posting back from the worker thread; it stays null until onCreate.
	 */
	private Activity activity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Captured before the analytics call on the next line, which needs it as a context.
		activity = getActivity();
		GlideGoogleAnalytic.getInstance(activity).sendTrackerFrgmentScreenName(getClass());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The cast requires the host to be an ActionBarActivity; any other host throws
		// ClassCastException here.
		ActionBar actionbar = ((ActionBarActivity)activity).getSupportActionBar();
		// enabling action bar app icon and behaving it as toggle button
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.back);
		actionbar.setHomeAsUpIndicator(R.drawable.home_up_indicator);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.show();

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.resetpassword_fragment, container, false);
		
		//Hide key board 
		rootView.findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyBoad(v);
			}
		});

		//Progress dialog
		final ProgressDialog prg = new ProgressDialog(activity);
		prg.setMessage(activity.getResources().getString(R.string.please_wait));
		// Not cancelable, so the user cannot close it while the request runs; only the worker's
		// posted callbacks dismiss it.
		prg.setCancelable(false);

		final GlideApi glideApi=GlideApi.getInstance();
		
		final EditText edtCode=(EditText) rootView.findViewById(R.id.resetcode);
		final EditText edtNewPassword=(EditText) rootView.findViewById(R.id.new_password);
		final EditText edtRepeatedPassword=(EditText) rootView.findViewById(R.id.confirm_password);

		final Button btnSubmit=(Button) rootView.findViewById(R.id.submit);

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input is trimmed, so a field holding only spaces counts as empty.
				final String code=edtCode.getText().toString().trim();
				final String newPassword=edtNewPassword.getText().toString().trim();
				final String repeatedPassword=edtRepeatedPassword.getText().toString().trim();

				// The checks do not return early, so every empty field gets its own error marker
				// in one pass.
				boolean error=false;
				if(code.equals("")){
					edtCode.setError(Html.fromHtml(activity.getResources().getString(R.string.error_edt_not_empty,"Code")));
					error=true;
				}
				if(newPassword.equals("")){
					edtNewPassword.setError(Html.fromHtml(activity.getResources().getString(R.string.error_edt_not_empty,"Password")));
					error=true;
				}
				if(repeatedPassword.equals("")){
					edtRepeatedPassword.setError(Html.fromHtml(activity.getResources().getString(R.string.error_edt_not_empty,"Confirm password")));
					error=true;
				}

				// The match check runs only when both fields are filled, so an empty field shows
				// just the "not empty" message rather than a mismatch.
				if((!newPassword.equals("")) && (!repeatedPassword.equals(""))){
					if(!newPassword.equals(repeatedPassword)){
						edtRepeatedPassword.setError(Html.fromHtml(activity.getResources().getString(R.string.error_password_not_match)));
						error=true;
					}
				}
				
				if(!error){
					// Shown on the UI thread before the worker starts, so the dismiss calls posted
					// later find it already showing.
					prg.show();
					// The request runs off the main thread because Android rejects network I/O on
					// the UI thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								//Reset password
								glideApi.resetPassword(code, true,newPassword, repeatedPassword);
								// On success only the progress dialog is closed and the form stays
								// on screen.
								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										prg.dismiss();
									}
								});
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
							} catch (IOException e) {
								// Any other I/O failure is reported as a connectivity problem.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										prg.dismiss();
										//Show error message
										showMessageDialog(R.string.internet_verify_msg);
									}
								});
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		});
		return rootView;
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
	 * Shows a message whose OK button calls onBackPressed, which leaves this screen, and then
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
	 * Only delegates to the superclass; this fragment saves no state of its own.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
