/*
 * Lets a user finish signing up. It shows the name, email and mobile number taken from the
 * fragment arguments as read-only fields, and collects a password, its confirmation and a date of
 * birth. It validates the form, then runs a background task that asks the API whether the email
 * already belongs to a client. The argument bundle is shared state: it fills the form, bounds the
 * date picker by the tenancy start date, and then receives birthDay, password and passwordRepeat
 * before being handed to the add-tenant fragment. A Facebook signup flag hides the confirmation
 * field and skips its checks, and an existing client is offered the login screen instead.
 */
package com.ralvibex.glideutilities.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;

import com.ralvibex.glideutilities.LoggingActivity;
import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
import com.ralvibex.glideutilities.jackson.tenant.ExistenceCheck;
import com.ralvibex.glideutilities.services.AgeCalculation;
import com.ralvibex.glideutilities.services.GlideApi;
import com.ralvibex.glideutilities.services.SystemApplicationServices;
import com.neopixl.pixlui.components.edittext.EditText;
import com.neopixl.pixlui.components.textview.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("DefaultLocale") public class SignupCreateYourAccountFragment extends Fragment {

	/**
	 * Captured in onCreate, so onCreateView and every later dialog, resource lookup and fragment
	 * transaction depend on onCreate having run first.
	 */
	private Activity activity = null ;
	/**
	 * The submit listener writes birthDay, password and passwordRepeat into this same object,
	 * which is then passed unchanged to SignupAddTenatFragment.
	 */
	private Bundle args;
	/**
	 * Kept as a field so the submit listener can read the chosen year, month and day for the age
	 * check.
	 */
	private DatePicker datePicker = null;
	/**
	 * Read from the signup_with_fb argument; when true the confirmation field is hidden, its
	 * checks are skipped and the password is reused as passwordRepeat.
	 */
	private boolean isFbConnect = false;
	private GlideApi glideApi;
	/**
	 * Non-cancelable, so the user cannot dismiss it; it is shown in onPreExecute and dismissed in
	 * onPostExecute of the existence check.
	 */
	private ProgressDialog prg; 
	boolean pendingRequest;

	/**
	 * Only its height is used, to size the date picker dialog.
	 */
	private Display display;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity=this.getActivity();
		GlideGoogleAnalytic.getInstance(activity).sendTrackerFrgmentScreenName(this.getClass());
		args=this.getArguments();
		display = activity.getWindowManager().getDefaultDisplay();
		
		super.onCreate(savedInstanceState);
	}

	@SuppressLint({ "NewApi", "InflateParams", "SimpleDateFormat" }) @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Assumes the host is an ActionBarActivity; any other host throws ClassCastException here.
		ActionBar actionbar = ((ActionBarActivity) activity).getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.back);
		actionbar.setHomeAsUpIndicator(R.drawable.home_up_indicator);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.show();
		
		prg=new ProgressDialog(activity);
		prg.setMessage(activity.getResources().getString(R.string.please_wait));
		prg.setCancelable(false);
		
		glideApi=GlideApi.getInstance();

		View rootView=inflater.inflate(R.layout.signup_complete_fragment, container,false);


		// Tapping the empty background hides the soft keyboard.
		rootView.findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyBoad(v);

			}
		});
		final EditText edtFirstName=(EditText) rootView.findViewById(R.id.first_name);
		edtFirstName.setText(args.getString("firstName"));
		// Values from the arguments are shown but made non-focusable, so the user cannot type into
		// them here.
		edtFirstName.setFocusable(false);

		final EditText edtLastName=(EditText) rootView.findViewById(R.id.last_name);
		edtLastName.setText(args.getString("lastName"));
		edtLastName.setFocusable(false);
		
		
		final TextView txtDob=(TextView) rootView.findViewById(R.id.date_of_birth);

		final EditText edtEmail=(EditText) rootView.findViewById(R.id.email_address);
		edtEmail.setText(args.getString("email"));
		edtEmail.setFocusable(false);
		
		final EditText edtPassword=(EditText) rootView.findViewById(R.id.password);
		
		final EditText edtRptPassword=(EditText) rootView.findViewById(R.id.conf_password);
		final EditText edtMobileNumber=(EditText) rootView.findViewById(R.id.mobile_number);
		edtMobileNumber.setText(args.getString("mobile"));
		edtMobileNumber.setFocusable(false);
		
		// Missing key yields false, giving the ordinary email signup path.
		isFbConnect=args.getBoolean("signup_with_fb");

		if(isFbConnect){
			// INVISIBLE rather than GONE keeps the field's space in the layout.
			edtRptPassword.setVisibility(View.INVISIBLE);
		}
		
		// date picker ---------------------------------------

		final View datePickerLayout = activity.getLayoutInflater().inflate(R.layout.calander_fragment, null);

		datePicker=(DatePicker) datePickerLayout.findViewById(R.id.date_picker);
		
		String startDate=args.getString("startDate");

		// startDate is expected as day/month/year with three parts; a missing argument or fewer
		// parts throws before the view is returned.
		String[] startDateArr= startDate.split("/");

		Calendar calendar = Calendar.getInstance();

		int tenancyStartYear=Integer.parseInt(startDateArr[2]);
		// Calendar months are zero-based, so "15/03/2020" gives year 2020, month 2 and day 15.
		int tenancyStartMonth=Integer.parseInt(startDateArr[1])-1;
		int tenancyStartDay=Integer.parseInt(startDateArr[0]);


		Calendar c100 = Calendar.getInstance();
		// Lower bound: with the example start date this is 15/03/1920.
		c100.set(tenancyStartYear - 100, tenancyStartMonth, tenancyStartDay);
		
		
		Calendar c18 = Calendar.getInstance();
		// Upper bound: with the example start date this is 15/03/2002, the latest birth date that
		// makes the person 18 on the tenancy start date.
		c18.set(tenancyStartYear - 18, tenancyStartMonth, tenancyStartDay);
		

		datePicker.setMinDate(c100.getTimeInMillis());
		datePicker.setMaxDate(c18.getTimeInMillis());


		final SimpleDateFormat	dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		// The label starts with the latest allowed date, and the picker listener replaces it only
		// after the user changes the picker.
		txtDob.setText(dateFormat.format(c18.getTime()));

		datePicker.init(tenancyStartYear,tenancyStartMonth,tenancyStartDay,new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker datePicker, int year,
					int monthOfYear, int dayOfMonth) {

				// Reads the date back from the picker rather than from the callback parameters,
				// then formats it as dd/MM/yyyy.
				int day=datePicker.getDayOfMonth();
				int month=datePicker.getMonth();
				int year_selected=datePicker.getYear();

				Calendar calendar = Calendar.getInstance();
				calendar.set(year_selected,month,day);

				txtDob.setText(dateFormat.format(calendar.getTime()));
			}
		});

		final Dialog dialog = new Dialog(activity,R.style.StyledDatePickerDialog);
		dialog.setContentView(datePickerLayout);
		// The dialog takes 45 percent of the screen height at the bottom, e.g. 864 pixels on a
		// 1920-pixel-high display.
		int height=(int)(display.getHeight()*(45.0/100.0));

		Window window = dialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
		window.setGravity(Gravity.BOTTOM);

		txtDob.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.show();
				// The close button belongs to the dialog's layout; its listener is set again on
				// each click of the date field and only dismisses the dialog.
				Button closeDialogbtn=(Button) datePickerLayout.findViewById(R.id.close_dialog);
				closeDialogbtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				});

			}
		});

		final com.neopixl.pixlui.components.button.Button completSignupBtn = (com.neopixl.pixlui.components.button.Button) rootView.findViewById(R.id.complet_signup);

		// Every check runs even after one fails, so each invalid field gets its own error at once;
		// the error flag alone decides whether the lookup starts.
		final View.OnClickListener signupCompleteListner = new View.OnClickListener() {



			@SuppressLint("DefaultLocale") @Override
			public void onClick(View v) {

				String firstName = edtFirstName.getText().toString().trim();
				String lastName = edtLastName.getText().toString().trim();
				String email = edtEmail.getText().toString().trim();
				String dob = txtDob.getText().toString().trim(); 
				String password = edtPassword.getText().toString().trim();
				String passwordRepeated = edtRptPassword.getText().toString().trim();

				String mobileNumber	=	edtMobileNumber.getText().toString().trim();
				boolean error = false;

				if(firstName.equals("")){
					edtFirstName.setError(Html.fromHtml(
							activity.getResources().getString(R.string.error_edt_not_empty,"First Name")));
					error = true;
				}
				if(lastName.equals("")){
					edtLastName.setError(Html.fromHtml(
							activity.getResources().getString(R.string.error_edt_not_empty,"Last Name")));
					error = true;
				}


				// for mobile number	------------------------------------
				if(mobileNumber.equals("")){
					edtMobileNumber.setError(Html.fromHtml(
							activity.getResources().getString(R.string.error_edt_not_empty,"Mobile Number")));
					error = true;
				}
				else if(SystemApplicationServices.validateUkPhoneNumber(mobileNumber)){
					edtMobileNumber.setError(Html.fromHtml(
							activity.getResources().getString(R.string.error_invalid_uk_number)));
					error = true;
				}


				if(email.equals("")){
					edtEmail.setError(Html.fromHtml(
							activity.getResources().getString(R.string.error_edt_not_empty,"Email Address")));
					error = true;
				}
				else if(!SystemApplicationServices.validEmail(email)){
					edtEmail.setError(Html.fromHtml(
							activity.getResources().getString(R.string.error_invalid_email)));
					error = true;
				}

				if(password.equals("")){
					edtPassword.setError(Html.fromHtml(
							activity.getResources().getString(R.string.error_edt_not_empty,"Password")));
					error = true;
				}
				//For password  -------------------------
				else if(password.length() < 6){
					edtPassword.setError(Html.fromHtml(
							activity.getResources().getString(R.string.error_edt_password_character_length)));
					error = true;
				}

				if(!isFbConnect){
					if(passwordRepeated.equals("")){
						edtRptPassword.setError(Html.fromHtml(
								activity.getResources().getString(R.string.error_edt_not_empty,"Repeated Password")));
						error = true;
					}

					// for password string comparision ----
					if (!password.equals("") && !passwordRepeated.equals("")) {
						if (!password.equals(passwordRepeated)) {
							edtRptPassword.setError(Html.fromHtml(
									activity.getResources().getString(R.string.error_password_not_match)));
							error = true;
						}
					}
				}

				// for age validation
				AgeCalculation ageCal=new AgeCalculation();

				// The age comes from AgeCalculation fed with the current date and the picker's
				// date, not from the dob text.
				ageCal.setCurrentDate();
				ageCal.setDateOfBirth(datePicker.getYear(), datePicker.getMonth(),datePicker.getDayOfMonth());

				ageCal.calcualteYear();

				// An age under 18 blocks submission and also opens a non-cancelable alert, on top
				// of any field errors.
				if(ageCal.getResYear()<18){
					error = true;
					showAlertMessage(activity.getResources().getString(R.string.age_valiation_msg));
				}

				if(!error)
				{
					// dob is the label text, so it is in dd/MM/yyyy form.
					args.putString("birthDay", dob);
					args.putString("password", password);
					if(!isFbConnect){
						args.putString("passwordRepeat", passwordRepeated);
					}
					else{
						// Facebook signups have no confirmation field, so the password fills both
						// keys the next step reads.
						args.putString("passwordRepeat", password);
					}
					ClientExistentCheck clientExistentCheck= new ClientExistentCheck();
					// The email is the single parameter, read as param[0] in doInBackground.
					clientExistentCheck.execute(new String[]{email});
				}

			}
		};
		completSignupBtn.setOnClickListener(signupCompleteListner);
		
		edtRptPassword.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
				// Fires on a hardware Enter key-down or the keyboard's Done action.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId ==EditorInfo.IME_ACTION_DONE)) {
					getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					// Passing null is possible because the submit listener never uses its view
					// argument.
					signupCompleteListner.onClick(null);
				}
				// Returning false lets the framework still apply its default handling of the
				// action.
				return false;
			}
		});
		
		
		return rootView;

	}


	/**
	 * Login closes this signup flow and opens LoggingActivity; No just closes the dialog and
	 * leaves the form as it was.
	 */
	public void showExistinUserMsg(){

		AlertDialog.Builder dialog=new AlertDialog.Builder(activity);
		dialog.setMessage(R.string.client_existing_msg);

		dialog.setPositiveButton("Login", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				startLoginActivity();

			}
		});

		dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();


			}
		});

		dialog.show();
	}



	private void startLoginActivity(){
		// The current activity is finished first, so pressing back from the login screen does not
		// return to signup.
		activity.finish();
		Intent intent = new Intent(activity,LoggingActivity.class);
		startActivity(intent);
	}

	/**
	 * Replaces the content of logging_container and adds the change to the back stack, so back
	 * returns to this form with its bundle already filled.
	 */
	private void loadAddtenantFragment(){

		SignupAddTenatFragment signupAddTenatFragment = new SignupAddTenatFragment();
		signupAddTenatFragment.setArguments(args);

		FragmentTransaction transaction = ((FragmentActivity) activity ).getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.logging_container, signupAddTenatFragment);
		transaction.addToBackStack("signupAddTenatFragment");
		transaction.commit();
	}



	private class ClientExistentCheck extends AsyncTask<String, Void, ExistenceCheck> {


		@Override
		protected  void onPreExecute() {
			prg.show();
			super.onPreExecute();
		}

		@Override
		protected ExistenceCheck doInBackground(String... param) {

			// Stays null when the API call throws a NullPointerException or IOException, and
			// onPostExecute treats null as a failed lookup.
			ExistenceCheck existinTenant=null ;
			String emailAddress= param[0];

			try {

				existinTenant=glideApi.clientExistanceCheck(emailAddress);

			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return existinTenant;
		}

		protected void onPostExecute(ExistenceCheck existinTenant) {

			prg.dismiss();

			// A null result means the lookup failed, so a connectivity message is shown instead of
			// moving on.
			if(existinTenant!=null){

				if(existinTenant.isExists()){
					showExistinUserMsg();

				}
				else
				{
					loadAddtenantFragment();
				}
			}
			else{
				showAlertMessage(getResources().getString(R.string.internet_verify_msg));
			}
			super.onPostExecute(existinTenant);
		}

	}

	/**
	 * Non-cancelable, so only the Ok button closes it.
	 */
	private void showAlertMessage(String message){

		AlertDialog.Builder dialog=new AlertDialog.Builder(activity);
		dialog.setCancelable(false);
		dialog.setMessage(message);

		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

			}
		});


		dialog.show();
	}

	public void hideSoftKeyBoad(View v)
	{    
		// Uses the given view's window token, so any view attached to the window, such as the
		// background layout, can close the keyboard.
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(),0);

	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the default state is saved; this fragment stores nothing of its own here.
		super.onSaveInstanceState(outState);
	}

}
