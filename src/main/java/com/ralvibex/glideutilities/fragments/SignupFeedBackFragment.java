/*
 * Shows a feedback screen after signup, where the user rates the experience as good or bad, can
 * add a comment, and can then sign in. Submitting runs FeedBackCaller, which sends the rating and
 * the trimmed text through GlideApi off the UI thread; on success its dialog's Ok button starts
 * the login. The login, reached from that dialog or from the login button, runs LoggingNetworkCall
 * with the email and password from the fragment arguments, saves session details in
 * SharedPreferencesService and opens HomeActivity. Both tasks share the one ProgressDialog built
 * in onCreate, so onCreate must run before either task starts.
 */
package com.ralvibex.glideutilities.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.ralvibex.glideutilities.HomeActivity;
import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
import com.ralvibex.glideutilities.jackson.common.Success;
import com.ralvibex.glideutilities.jackson.tenant.AccountLoginAssociated;
import com.ralvibex.glideutilities.services.Cookie;
import com.ralvibex.glideutilities.services.GlideApi;
import com.ralvibex.glideutilities.services.SharedPreferencesService;
import com.neopixl.pixlui.components.button.Button;
import com.neopixl.pixlui.components.edittext.EditText;
import com.neopixl.pixlui.components.radiobutton.RadioButton;

import java.io.IOException;
import java.util.Calendar;

public class SignupFeedBackFragment extends Fragment
{
private Activity activity;
private ProgressDialog prg;
private Bundle args;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The host activity is cached once and reused by the dialogs and tasks below, including to
		// start HomeActivity and finish itself.
		activity = getActivity();
		GlideGoogleAnalytic.getInstance(activity).sendTrackerFrgmentScreenName(getClass());
		
		// One non-cancelable progress dialog serves both network tasks: each shows it in
		// onPreExecute and dismisses it in onPostExecute.
		prg = new ProgressDialog(getActivity());
		prg.setMessage(activity.getResources().getString(R.string.please_wait));
		prg.setCancelable(false);
		
		// The arguments are expected to hold "email" and "password" strings, which loginToSystem
		// reads each time it is called.
		args = getArguments();
		
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) 
	{
		ActionBar actionbar =( (ActionBarActivity) activity).getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(false);
		actionbar.setTitle("");
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.show();
		
		View rootView = inflater
				.inflate(R.layout.signup_feed_back, container, false);
		// Tapping the background hides the soft keyboard that the comment field may have opened.
		rootView.findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				SignupFeedBackFragment.this.hideSoftKeyBoad(v);
				
			}
		});
		
		
		final RadioButton chkYes=(RadioButton) rootView.findViewById(R.id.chk_yes);
		// Yes starts checked, so the rating is "good" unless the user picks No.
		chkYes.setChecked(true);
		final RadioButton chkNo=(RadioButton) rootView.findViewById(R.id.chk_no);
		final EditText edtFeedBack=(EditText) rootView.findViewById(R.id.feed_back_comment);
		Button btnSubmitFeedBack=(Button) rootView.findViewById(R.id.submit_feed_back);
		btnSubmitFeedBack.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v)
			{
				// Only a checked No gives "bad"; any other state, including neither button
				// checked, sends "good". The comment is trimmed, so a blank field sends an empty
				// string.
				String rating="good";
				if(chkNo.isChecked())
					rating="bad";
				String body=edtFeedBack.getText().toString().trim();
				new FeedBackCaller().execute(rating,body);
				
				
			}
		});
		
		Button btnLogin=(Button) rootView.findViewById(R.id.login_screen);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				loginToSystem();
				
			}
		});
		
		
		
		return rootView;
	}
	/**
	 * Error dialog: Ok only closes it, leaving the user on this screen to retry or sign in.
	 */
	private void showAlertDialog(String message) 
	{
		AlertDialog.Builder dialog=new AlertDialog.Builder(activity);
		dialog.setMessage(message);
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			  dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * Like showAlertDialog, but Ok also starts the login, so acknowledging the message moves the
	 * user on.
	 */
	private  void showSuccessMessage(String message)
	{
		AlertDialog.Builder dialog=new AlertDialog.Builder(activity);
		dialog.setMessage(message);
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			  dialog.dismiss();
			  loginToSystem();
			}
		});
		dialog.show();
	}
	/**
	 * Resource-id form of the success dialog, used once feedback has been saved.
	 */
	private void showSuccessMessage(int message)
	{
		AlertDialog.Builder dialog=new AlertDialog.Builder(activity);
		dialog.setMessage(message);
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			  dialog.dismiss();
			  loginToSystem();
			}
		});
		dialog.show();
	}
	/**
	 * Starts the login with the signup credentials from the arguments; a missing key is passed on
	 * as null.
	 */
	private void loginToSystem()
	{
		LoggingNetworkCall caller =new LoggingNetworkCall();
		caller.execute(
				 args.getString("email")//userEmail
				,args.getString("password"));//password
	

    }
	/**
	 * Signs in off the UI thread. The Cookie instance goes to the API call and is read after a
	 * successful login, and userName and password are kept in fields so onPostExecute can save
	 * them.
	 */
	private class LoggingNetworkCall extends AsyncTask<String, Void, AccountLoginAssociated> {
		
		Cookie cookie =new Cookie();
		String userName="",password="";
		@Override
		protected void onPreExecute() {
			try {
				// An exception from showing the dialog is swallowed, so the request still runs.
				prg.show();
			} catch (Exception e) {}
			
			super.onPreExecute();
		}
		
		@Override
		protected AccountLoginAssociated doInBackground(String... params) {
			userName=params[0];
			password=params[1];
			
			// A NullPointerException or IOException is printed and becomes a null result, which
			// onPostExecute reports with the internet check message.
			try {
				
			return GlideApi.getInstance().glideLoginWithAccountAssociated(userName,password ,cookie);
				
			} catch (NullPointerException e) 
			{
				
				e.printStackTrace();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
			return null;	
		}
		
		@Override
		protected void onPostExecute(AccountLoginAssociated accountLoginAssociated) {
			try {
				prg.dismiss();
			} catch (Exception e) {}
			     
			                     // Three outcomes: success saves the session and opens
			                     // HomeActivity, a response without success shows its server
			                     // message, and null shows the connectivity message.
			                     if(accountLoginAssociated != null && accountLoginAssociated.isSuccess())
			                     { 
			                    	 SharedPreferencesService sharedPreferencesService=SharedPreferencesService.getInstance(getActivity());
			                    	 sharedPreferencesService.saveAccountSelectedSpinnerPosition(0);
			                    	 sharedPreferencesService.saveApplicationLoginState(true);
			                    	 // Only the text before the first ';' is kept, e.g. "SID=abc;
			                    	 // Path=/" is saved as "SID=abc".
			                    	 sharedPreferencesService.saveApplicationServiceCookie(cookie.getCookie().split(";")[0]);
			                    	 sharedPreferencesService.saveLoggingAssociated(accountLoginAssociated.toString());
			                    	 sharedPreferencesService.saveLastLoginUserName(userName);
			                    	 sharedPreferencesService.savePassword(password);
			                    	 sharedPreferencesService.saveIsHomeLoadingFromLogin(true);
			                    	 long currentTime = Calendar.getInstance().getTimeInMillis();
			                    	 // The login time is saved as epoch milliseconds in decimal
			                    	 // text.
			                    	 sharedPreferencesService.saveLastLoginTime(currentTime+"");
			                    	 
			                    
					                 Intent intent =new Intent(activity, HomeActivity.class);
					                 intent.putExtra("loginResponseString", "");
					                 activity.startActivity(intent);
					                 // Finishing the host activity drops the signup screens, so
					                 // Back from HomeActivity does not return here.
					                 activity.finish();
			                    
			       }
			                     else if(accountLoginAssociated != null)
			                    	 showAlertDialog(accountLoginAssociated.getMessage());
			                     else
			                    	 showAlertDialog(getResources().getString(R.string.internet_verify_msg));
			
		}
		
		
	}
	/**
	 * Hides the keyboard using the window token of the view that was tapped.
	 */
	public void hideSoftKeyBoad(View v)
	{
		            InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	/**
	 * Sends the feedback: params[0] is the rating and params[1] the comment; an IOException leaves
	 * the result null.
	 */
	private class FeedBackCaller extends AsyncTask<String, Void, Success>
	{
		@Override
		protected void onPreExecute() 
		{
			
			prg.show();
			super.onPreExecute();
		}
		@Override
		protected Success doInBackground(String... params) 
		{
			String rating=params[0];
			String body=params[1];	
			Success success=null;
			
			try 
			{
				success= GlideApi.getInstance().saveFeedBack(rating,body);
				
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
			
			
			
			return success;
		}
		@Override
		protected void onPostExecute(Success result) 
		{
			prg.dismiss();
			// Null means the request failed. An error flag shows the server message and stays
			// here; otherwise the success dialog leads on to login.
			if(result!=null)
			{
				if(result.isError())
				{
					showAlertDialog(result.getMessage());
				}
				else
				{
				 
				   showSuccessMessage(R.string.feedback_success_msg);
				}
			}
			else
			{
				showAlertDialog(getResources().getString(R.string.internet_verify_msg));
			}
			
			super.onPostExecute(result);
		}
		
	}
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
	}

}
