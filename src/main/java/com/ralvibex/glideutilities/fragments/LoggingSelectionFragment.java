/*
 * Offers three ways into the app: mail login, Facebook login and signup, on square buttons sized
 * from the screen width. Mail and signup each put another fragment into logging_container on the
 * back stack, and the mail path forwards any username and password arguments. Facebook login
 * starts from the button tap. The SDK result comes back through onActivityResult to
 * callbackManager, and the success callback runs FbLoginRequestTask. That task logs in to the
 * server and stores the session in shared preferences, then a second task selects the first
 * account before HomeActivity replaces this screen.
 */
package com.ralvibex.glideutilities.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.neopixl.pixlui.components.button.Button;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;

public class LoggingSelectionFragment extends Fragment {

	private Activity activity = null;
	private boolean pendingRequest = false;
	private boolean argumentsLoginStarted = false;
	private GlideApi glideApi = GlideApi.getInstance();
	/**
	 * Set only after a successful Facebook login, to the result the server returned.
	 */
	AccountLoginAssociated accountLoginAssociated;
	GoogleAnalytics  analytics ;
    private CallbackManager callbackManager;
	/**
	 * One dialog shared by both login tasks: each onPreExecute shows it and each onPostExecute
	 * dismisses it, so it stays up across the login request and then the account selection. It is
	 * not cancelable, so the user cannot dismiss it while a request runs.
	 */
	private ProgressDialog prg;
    Button fbLoggingBtn =null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity();
        // Must exist before the Facebook button is tapped, because onActivityResult hands every
        // result to it and the click handler attaches its callback to it.
        callbackManager = CallbackManager.Factory.create();
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());

		prg = new ProgressDialog(activity);
		prg.setMessage(activity.getResources().getString(R.string.please_wait));
		prg.setCancelable(false);

		sharedPreferencesService = SharedPreferencesService.getInstance(activity);
		sharedPreferencesService.saveIsHomeLoadingFromLogin(true);
		GlideGoogleAnalytic.getInstance(activity).sendTrackerFrgmentScreenName(getClass());
		super.onCreate(savedInstanceState);
	}

    private SharedPreferencesService sharedPreferencesService;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		((ActionBarActivity) activity).getSupportActionBar().hide();
		View rootView = inflater.inflate(R.layout.logging_selection_fragment, container, false);
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Each login button is a square 42% of the screen width; a 1080 px wide screen gives (int)
		// 453.6 = 453 px for both width and height.
		final int btnSize = (int) (metrics.widthPixels * 0.42);

		final Button btnLoginMail = (Button) rootView.findViewById(R.id.login_mail);
		btnLoginMail.getLayoutParams().width = btnSize;
		btnLoginMail.getLayoutParams().height = btnSize;
		btnLoginMail.setClickable(true);

		View.OnClickListener btnMailClickListner = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Mail login clears the Facebook flag that the Facebook success path sets to true.
                // The button is disabled before navigating so that further taps cannot queue more
                // LoggingFragment transactions.
                sharedPreferencesService.saveIsLoggedTypeFb(false);
				btnLoginMail.setClickable(false);
				loadLoggingFragment();
			}
		};

		Bundle args = getArguments();

		// When the arguments carry both "username_" and "password_", the mail path runs at once
		// without a tap, on the first view only, so Back from it returns to this screen. The
		// listener never reads its View, so null is acceptable here.
		if (args != null) {
			String userName = args.getString("username_");
			String password = args.getString("password_");
			if (userName != null && password != null && !argumentsLoginStarted) {
				argumentsLoginStarted = true;
				btnMailClickListner.onClick(null);
			}
		}

		// Registered after the automatic call above; that call invokes the listener directly, so
		// it does not depend on this registration.
		btnLoginMail.setOnClickListener(btnMailClickListner);

		Button btnJoinGlide = (Button) rootView.findViewById(R.id.btn_join);
		btnJoinGlide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadSignup();
			}
		});

        fbLoggingBtn =  (Button) rootView.findViewById(R.id.login_fb);
        fbLoggingBtn.getLayoutParams().width = btnSize;
        fbLoggingBtn.getLayoutParams().height = btnSize;
        fbLoggingBtn.setClickable(true);
        fbLoggingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the Facebook login flow for this fragment, and its result reaches the
                // callback below only through onActivityResult and callbackManager. The callback
                // is registered on every tap, after the login call, but still before the result
                // can arrive.
                LoginManager.getInstance().logInWithReadPermissions(LoggingSelectionFragment.this, Arrays.asList("user_friends", "basic_info"));
                LoginManager.getInstance().registerCallback(callbackManager,new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        final AccessToken accessToken = loginResult.getAccessToken();
                        // The token string goes to the server on a background thread, and the task
                        // keeps it for the HomeActivity intent.
                        new FbLoginRequestTask().execute(accessToken.getToken());


                    }
                    @Override
                    public void onCancel() {
                        // Cancel and error are only logged, with no dialog, and the button stays
                        // clickable.
                        Log.d("cancel","");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.d("error",e.toString());
                    }
                });
            }
        });

		return rootView;
	}

    /**
     * Exchanges a Facebook access token for a server login. A null result means the request threw
     * IOException and leads to the connection alert. An error result shows the not-registered
     * alert, and a success result stores the session and starts account selection.
     */
    private class FbLoginRequestTask extends AsyncTask<String, Void, AccountLoginAssociated> {
        /**
         * Handed to facebookLogin, then read for the stored session value and passed on to
         * selectAccount, so both requests use the same Cookie object.
         */
        private Cookie cookie = null;
		private String accessToken = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prg.show();
        }

        @Override
        protected AccountLoginAssociated doInBackground(String... params) {
            accessToken = params[0];
            cookie = new Cookie();
            AccountLoginAssociated accLoginAssociated = null;
            try {
                accLoginAssociated = glideApi.facebookLogin(accessToken, cookie);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return accLoginAssociated;
        }

        @Override
        protected void onPostExecute(final AccountLoginAssociated accountLoginAssociated) {
            super.onPostExecute(accountLoginAssociated);
            prg.dismiss();
            if (accountLoginAssociated != null) {
                if (accountLoginAssociated.isError()) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setMessage(accountLoginAssociated.getMessage());
                    dialog.setMessage("Sorry but we don't have your Facebook account registered with us.");
                    dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else if (accountLoginAssociated.isSuccess()) {


                    LoggingSelectionFragment.this.accountLoginAssociated = accountLoginAssociated;
                    // Spinner position 0 matches the account selected below, which is the first
                    // one in the list.
                    sharedPreferencesService.saveAccountSelectedSpinnerPosition(0);
                    sharedPreferencesService.saveApplicationLoginState(true);
                    // Only the text before the first semicolon is kept; for a value with no
                    // semicolon split returns the whole string.
                    sharedPreferencesService.saveApplicationServiceCookie(cookie.getCookie().split(";")[0]);
                    sharedPreferencesService.saveLoggingAssociated(accountLoginAssociated.toString());
                    sharedPreferencesService.saveIsLoggedTypeFb(true);
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    // Login time is stored as milliseconds since the epoch, turned into a string
                    // by concatenation.
                    sharedPreferencesService.saveLastLoginTime("" + currentTime);

                    // Reads the first account, so a success result needs at least one account;
                    // with an empty list get(0) throws IndexOutOfBoundsException on the main
                    // thread.
                    final Account account = accountLoginAssociated.getAccounts().get(0);

                    sharedPreferencesService.saveAccountType(account.getType());


                    AsyncTask<Account, Void, Void> asynTask = new AsyncTask<Account, Void, Void>() {


                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            prg.show();
                        }

                        @Override
                        protected Void doInBackground(Account... params) {

                            try {

                                // The account id is cast to int for the request. An IOException is
                                // only printed, and the move to HomeActivity still follows in
                                // onPostExecute.
                                glideApi.selectAccount((int) params[0].getId(), params[0].getType(), cookie);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            prg.dismiss();
                            fbLoggingBtn.setClickable(true);
                            // HomeActivity receives an empty login response string and the
                            // Facebook token. finish removes this activity, so Back does not
                            // return to the login screen.
                            Intent intent = new Intent(activity, HomeActivity.class);
                            intent.putExtra("loginResponseString", "");
                            intent.putExtra("access_code", accessToken);
                            activity.startActivity(intent);
                            activity.finish();

                        }
					};
                    asynTask.execute(account);

                }
            } else {
                showAlertDialog(R.string.internet_verify_msg);
            }

        }
    }

	/**
	 * Method called to load the LoggingFragment
	 */
	private void loadLoggingFragment() {
		// Forwards this fragment's arguments, including any username and password, to
		// LoggingFragment; with no arguments it gets an empty Bundle.
		LoggingFragment loggingFragment = new LoggingFragment();
		Bundle args = getArguments();
		if(args!=null){
			String userName = args.getString("username_");
			String password = args.getString("password_");
			if(userName != null && password != null){
				args = getArguments();
			}
		}else{
			args = new Bundle();
		}
		loggingFragment.setArguments(args);
		FragmentTransaction transaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.logging_container, loggingFragment);
		// Added to the back stack so Back from LoggingFragment shows this screen again.
		transaction.addToBackStack("loggingFragment");
		transaction.commit();
	}

	/**
	 * Method called to load the Signup fragment
	 */
	private void loadSignup() {
		// Signup opens FlashVideoFragment with empty arguments, on the back stack like the mail
		// path.
		FlashVideoFragment flashVideoFragment = new FlashVideoFragment();
		Bundle args = new Bundle();
		flashVideoFragment.setArguments(args);
		FragmentTransaction transaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.logging_container, flashVideoFragment);
		transaction.addToBackStack("flashVideoFragment");
		transaction.commit();
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Required for Facebook login: without this forwarding, the callback registered in the
        // button handler never receives the result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	/**
	 * Shows a string resource in a dialog whose single Ok button only closes it; the Facebook task
	 * uses it when the login request returned nothing.
	 */
	public void showAlertDialog(int id) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setMessage(id);
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
