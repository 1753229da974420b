/*
 * Runs the login screen, with a typed username/password path and a Facebook path that both end by
 * saving session data and opening HomeActivity. For the typed path, the login button checks that
 * neither field is empty, then LoginWithEmailRequestTask calls GlideApi off the main thread, and
 * onPostExecute either caches the session or shows a message. For the Facebook path, LoginManager
 * results reach the callback through onActivityResult, and a Graph "me" request then triggers the
 * server login with the access token. The shared state is activity, glideApi,
 * sharedPreferencesService and the prg dialog. onCreate must run before onCreateView, and
 * sharedPreferencesService is only set once the view has been created.
 */
package com.ralvibex.glideutilities.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvibex.glideutilities.HomeActivity;
import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
import com.ralvibex.glideutilities.jackson.common.Account;
import com.ralvibex.glideutilities.jackson.tenant.AccountLoginAssociated;
import com.ralvibex.glideutilities.services.Cookie;
import com.ralvibex.glideutilities.services.GlideApi;
import com.ralvibex.glideutilities.services.SharedPreferencesService;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.neopixl.pixlui.components.button.Button;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * The fragment is its own TextWatcher for both fields, so any edit clears the error marker on
 * whichever field has focus.
 */
@SuppressLint("NewApi") 
public class LoggingFragment extends Fragment implements TextWatcher{

	/**
	 * Created in onCreate and fed by onActivityResult, so the Facebook SDK can route the login
	 * result to callback.
	 */
	private CallbackManager callbackManager;
	/**
	 * Both dialogs are built in onCreate; prg spans the typed login and the Facebook success path
	 * until HomeActivity starts, and prgfb carries the Facebook-check message.
	 */
	private ProgressDialog prg,prgfb;
	/**
	 * Facebook login callback
	 */
	private FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {

	    @Override
	    public void onSuccess(LoginResult loginResult) {

	        // Only the Graph request's completion does the server login; the JSONObject it returns
	        // is never read.
	        GraphRequest request;
	        final AccessToken accessToken = loginResult.getAccessToken();

	        request = GraphRequest.newMeRequest(accessToken,
	                new GraphRequest.GraphJSONObjectCallback() {
	                    @Override
	                    public void onCompleted(JSONObject object, GraphResponse response) {
	                    	
	           		        // A fresh Cookie is passed to facebookLogin, and its value is read
	           		        // back below to store the session cookie.
	           		        Cookie cookie =  new Cookie();
                            try {
                                // The result goes into the fragment field accountLoginAssociated,
                                // not a local variable.
                                accountLoginAssociated = glideApi.facebookLogin(accessToken.getToken(), cookie) ;
                                if(accountLoginAssociated.isError()){                             
                                	AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                				  	dialog.setMessage(accountLoginAssociated.getMessage());
                                	// This second setMessage replaces the server message set just
                                	// above, so users always see this fixed text.
                                	dialog.setMessage("Sorry but we don't have your Facebook account registered with us.");               
                				  	dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {						
                						@Override
                						public void onClick(DialogInterface dialog, int which) {
                							dialog.dismiss();
                			    		}
                				  	});
                				  	dialog.show();
                                }else if(accountLoginAssociated.isSuccess()){  
                                	
                                	// Resets the spinner to position 0 to match the first account,
                                	// which is selected below.
                                	sharedPreferencesService.saveAccountSelectedSpinnerPosition(0);
                                	sharedPreferencesService.saveApplicationLoginState(true);
                                	// split(";")[0] keeps only the first name=value pair, for
                                	// example "SID=abc; Path=/" becomes "SID=abc"; a cookie with
                                	// no ';' is kept whole.
                                	sharedPreferencesService.saveApplicationServiceCookie(cookie.getCookie().split(";")[0]);
                                	sharedPreferencesService.saveLoggingAssociated(accountLoginAssociated.toString());
                                	long currentTime=Calendar.getInstance().getTimeInMillis();
                    	  			sharedPreferencesService.saveLastLoginTime(currentTime+"");
                    	  			// get(0) needs at least one account; an empty list throws
                    	  			// IndexOutOfBoundsException, which the IOException handler
                    	  			// does not catch.
                    	  			Account account = accountLoginAssociated.getAccounts().get(0);
                    	  			sharedPreferencesService.saveAccountType(account.getType());
                    	  			// The id is narrowed to int before selectAccount is called
                    	  			// with the same cookie as the login.
                    	  			glideApi.selectAccount((int)account.getId(),  account.getType(), cookie);
                    	  			// The dialog dismissal and the activity switch are posted to
                    	  			// the UI thread whichever thread runs this callback.
                    	  			activity.runOnUiThread(new Runnable() {
									public void run() {
										prg.dismiss();
	                    	   			Intent intent = new Intent(activity,HomeActivity.class);
	                    	   			// Passes the same empty extra as loadHomeActivity.
	                    	   			intent.putExtra("loginResponseString", "");
	                    	   			activity.startActivity(intent);
	                    	   			activity.finish();
									}
								});
                                }
                            } catch (IOException e) {
                                // A network failure is only printed; no dialog appears and prg is
                                // left in whatever state it was.
                                e.printStackTrace();
                            }
	                    }

	                });
	        // executeAsync returns at once; onCompleted runs when the Graph response arrives.
	        request.executeAsync();
	    }

		// Both onCancel and onError are empty, so a cancelled or failed Facebook login leaves the
		// screen unchanged.
		@Override
		public void onCancel() {
		}

		@Override
		public void onError(FacebookException e) {
		}
	};		
	/**
	 * Captured in onCreate; every dialog, intent and callback uses it as its Context.
	 */
	private Activity activity = null;
	private GlideApi glideApi = GlideApi.getInstance();
	/**
	 * Kept as a field so the password field's editor action can run the same validation and login
	 * by calling onClick(null).
	 */
	View.OnClickListener loginListner = null;
	private boolean pendingRequest = false;
	/**
	 * Written only by the Facebook path; the email task's onPostExecute parameter hides this
	 * field.
	 */
	AccountLoginAssociated accountLoginAssociated;
	/**
	 * Assigned in onCreateView, so anything that saves state depends on the view having been
	 * created.
	 */
	private SharedPreferencesService sharedPreferencesService;
	public LoggingFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The fragment is attached by onCreate, so getActivity returns the host used by everything
		// below.
		activity = getActivity();
		/* Google Analytic tracker */
		GlideGoogleAnalytic.getInstance(activity).sendTrackerFrgmentScreenName(getClass());
		/* facebook login request callbacks */
        callbackManager = CallbackManager.Factory.create();
        
        /* facebook login sdk initialization */
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        
        // prg cannot be cancelled, so the user cannot dismiss it while a login request is running.
        prg = new ProgressDialog(activity);
		prg.setMessage(activity.getResources().getString(R.string.please_wait));
		prg.setCancelable(false);
		
		// prgfb is likewise set to non-cancelable and carries the Facebook-check message.
		prgfb = new ProgressDialog(activity);
		prgfb.setMessage(activity.getResources().getString(R.string.checking_fb_account));
		prgfb.setCancelable(false);
        
		// The parent's onCreate runs only after the fields are set up.
		super.onCreate(savedInstanceState);
	}

	/**
	 * Build Logging UI view on create view.
	 * Set back icon to action bar.
	 * Action bar title set
	 * Input type priority to Android hide soft keyborad 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		/* Action bar */
		ActionBar actionbar = ((ActionBarActivity)activity).getSupportActionBar();
        // The cast in the line above needs an ActionBarActivity host; any other host throws
        // ClassCastException.
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle(R.string.back);
        actionbar.setHomeAsUpIndicator(R.drawable.home_up_indicator);
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.show();
        
        /*
         * update input type priority to Android hide soft keyborad 
         * 
         *  WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED // previous state as it was
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN // hide input
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN // hide burn it with hidden on startup
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE // show
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE // burn it with show at every startup
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED // default
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE // this will resize the window
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN // keeping window and move view
         */
        activity.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        // This is the only place sharedPreferencesService is assigned.
        sharedPreferencesService = SharedPreferencesService.getInstance(activity);
		
		/* Build Logging UI view on create view. */
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.logging_fragment, container, false);
		// A clickable root takes taps on empty areas, so they don't reach views behind this
		// fragment.
		rootView.setClickable(true);
		
		// Tapping the area around the fields hides the keyboard.
		LinearLayout container_main = (LinearLayout) rootView.findViewById(R.id.main_container);
		
		/*
		 * Click on vertical linear layout which enclouse 
		 * edittexts and button. When user click on layout
		 * hide soft key bad
		 */
		container_main.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				hideSoftKeyBoad(v);
			}
		});
	    
		final EditText edtUsername = (EditText) rootView.findViewById(R.id.username);
		// Pre-fills the last saved username, or an empty string when none has been stored.
		edtUsername.setText(sharedPreferencesService.getLastLoginUserName(""));
		final EditText edtPassword = (EditText) rootView.findViewById(R.id.password);
		
		// The same watcher is added to both fields; onTextChanged works out which one changed from
		// focus.
		edtUsername.addTextChangedListener(this);
		edtPassword.addTextChangedListener(this);
		TextView forgot_password = (TextView) rootView.findViewById(R.id.forgot_password);
		
		/*
		 * Open recover password layout
		 */
		forgot_password.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The recover-password fragment gets an empty argument bundle.
				RecoverPasswordFragment recoverPasswordFragment = new RecoverPasswordFragment();
        		Bundle args = new Bundle();
        		recoverPasswordFragment.setArguments(args);
        		FragmentTransaction transaction = ((FragmentActivity) activity)
        		.getSupportFragmentManager().beginTransaction();
        		// Replaces the login fragment in logging_container, and the back-stack entry lets
        		// Back return here.
        		transaction.replace(R.id.logging_container, recoverPasswordFragment);
        		transaction.addToBackStack("recoverPasswordFragment");
        		transaction.commit();
			}		
		});
		
		Button tvLFD_Login = (Button) rootView.findViewById(R.id.login);
		loginListner = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming makes a field of only spaces count as empty and drops any leading or
				// trailing spaces from the password before it is sent.
				String userName = edtUsername.getText().toString().trim();
				String password = edtPassword.getText().toString().trim();
				boolean error = false;
				// Both fields are checked before returning, so empty username and password show
				// two errors together.
				if (userName.equals("")) {
					error = true;
					edtUsername.setError(Html.fromHtml(activity.getResources().getString(R.string.error_edt_not_empty,"Username")));
				}
				if (password.equals("")) {
					error = true;
					edtPassword.setError(Html.fromHtml(activity.getResources().getString(R.string.error_edt_not_empty,"Password")));
				}
				if (!error) {
					// The dialog is shown here and again in onPreExecute before the request
					// starts.
					prg.show();
					hideSoftKeyBoad(v);
				    // The argument order matters: doInBackground reads params[0] as the username
				    // and params[1] as the password.
				    new LoginWithEmailRequestTask().execute(userName,password);
				}							
			}
		};
		tvLFD_Login.setOnClickListener(loginListner);
		
		/* perform button action when user hit enter button from keyboard */

		edtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Fires on a hardware Enter key event or the IME Done action.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
					LoggingFragment.this.getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);                
					// Passing null is fine because hideSoftKeyBoad ignores its View argument.
					loginListner.onClick(null);
                }
				// Returning false lets the default editor action handling run too.
				return false;
			}
		});
		
		return rootView;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {			
			// The focused view is used because one watcher serves both fields and s does not say
			// which field changed.
			View v = activity.getCurrentFocus();
			if(v instanceof EditText){
				((EditText)v).setError(null);
			}
	}

	@Override
	public void afterTextChanged(Editable s) {			
	}
		
	/**
	 * v is never used; the keyboard is hidden by changing the window's soft input mode.
	 */
	public void hideSoftKeyBoad(View v){
		// Hide soft keyboard
	     getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);		
	}
    
    /**
     * facebook login auth response
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding, the callback registered in loginWithFacebook would never get
        // the login result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * The OK button dismisses the dialog and prg, then starts the Facebook login.
	 */
	private void showFbLoginMessageMessage(String message){
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setMessage(message);
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {						
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				prg.dismiss();
				loginWithFacebook();	    		}
		  });
		  dialog.show();
	}
	
	/**
	 * Overload that takes a string resource id; the next one takes literal text, such as a server
	 * message.
	 */
	private void showMessageDialog(int stringResourceId){
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setMessage(stringResourceId);
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {						
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
	    		}
		  });
		  dialog.show();
	}
	
	private void showMessageDialog(String message){
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setMessage(message);
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {						
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
	    		}
		  });
		  dialog.show();
	}
	
		
	/**
	 * Perform login asynchronous  background server process
	 */
    private class LoginWithEmailRequestTask extends AsyncTask<String, Void, AccountLoginAssociated> {
        
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes the background writes
         * visible on the main thread.
         */
        private Cookie cookie = null;
        private String userName = null;
        private String password = null;

        @Override
        protected void onPreExecute() {
            // update UI
            prg.show();
            super.onPreExecute();
        }

        @Override
        protected AccountLoginAssociated doInBackground(String... params) {
        	userName = params[0];
        	password = params[1];
            cookie = new Cookie();
            try {
                // A NullPointerException or IOException falls through to return null, which
                // onPostExecute shows as a connection message.
                return glideApi.glideLoginWithAccountAssociated(
                        userName, password,
                        cookie);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        
        @Override
        protected void onPostExecute(
        		AccountLoginAssociated accountLoginAssociated) {
        	
        	// Dismissing first means every outcome below hides the progress dialog.
        	prg.dismiss();
        	
        	if (accountLoginAssociated != null) {
        		// Only a success response caches the session and leaves; any other response clears
        		// the login state and shows the server message.
        		if(accountLoginAssociated.isSuccess()){  
					cacheLoggingInfo(accountLoginAssociated,cookie,userName,password);
        			loadHomeActivity();
				}else{
					sharedPreferencesService.saveApplicationLoginState(false); 
					showMessageDialog(accountLoginAssociated.getMessage());
				}
        	}else{
        		sharedPreferencesService.saveApplicationLoginState(false);
        		// A null result, from either caught exception, shows internet_verify_msg.
        		showMessageDialog(R.string.internet_verify_msg);
        	}
        	super.onPostExecute(accountLoginAssociated);
         
        }
    }


	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);	
	}

	/**
	 * Called only after a successful typed login; it stores the same session fields as the
	 * Facebook path plus the username and password.
	 */
	public void cacheLoggingInfo(AccountLoginAssociated accountLoginAssociated, Cookie cookie, String userName, String password ){
		
		sharedPreferencesService.saveAccountSelectedSpinnerPosition(0);
		sharedPreferencesService.saveApplicationLoginState(true);
		
		// Keeps only the part before the first ';', as in the Facebook path.
		sharedPreferencesService.saveApplicationServiceCookie(cookie.getCookie().split(";")[0]);
		sharedPreferencesService.saveLoggingAssociated(accountLoginAssociated.toString());
		
		sharedPreferencesService.saveLastLoginUserName(userName);
		sharedPreferencesService.savePassword(password);
		
		long currentTime=Calendar.getInstance().getTimeInMillis();
		// The time is stored as a decimal string of epoch milliseconds, so 1234 becomes "1234".
		sharedPreferencesService.saveLastLoginTime(currentTime+"");
	}
	
	
	/**
	 * Finishing the host activity means Back from HomeActivity does not return to this login
	 * screen.
	 */
	public void loadHomeActivity(){
		
		Intent intent = new Intent(activity,HomeActivity.class);
		intent.putExtra("loginResponseString", "");
		activity.startActivity(intent);
	   	activity.finish();
	}
	
	private void loginWithFacebook(){
		
		// The callback is registered right after login starts, before the result can arrive
		// through onActivityResult.
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("user_friends", "basic_info"));
        LoginManager.getInstance().registerCallback(callbackManager, callback);
	}

}
