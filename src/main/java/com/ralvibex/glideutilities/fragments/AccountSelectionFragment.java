/*
 * Lets the user pick one of the stored tenant or multisite accounts from a grid, then opens that
 * account's dashboard through HomeActivity. A background task selects the account on the server,
 * then configAccount stores the account type, billing permission and dashboard data in shared
 * preferences; an alert is shown if this fails. When the user signed in with Facebook, the session
 * is logged out first and renewed through a Facebook login. The token from that login is exchanged
 * for a new cookie, and the selection then uses that cookie. With exactly one account the grid is
 * hidden and that account is selected at once. The cookie, currentAccount and prg fields carry
 * state between these steps.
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
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralvibex.glideutilities.HomeActivity;
import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
import com.ralvibex.glideutilities.jackson.common.Account;
import com.ralvibex.glideutilities.jackson.common.GlideUser;
import com.ralvibex.glideutilities.jackson.multisite.dashboard.MultisiteDashboardDetails;
import com.ralvibex.glideutilities.jackson.tenant.AccountLoginAssociated;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.TenantDashboardDetails;
import com.ralvibex.glideutilities.services.Cookie;
import com.ralvibex.glideutilities.services.GlideApi;
import com.ralvibex.glideutilities.services.SharedPreferencesService;
import com.ralvibex.glideutilities.services.SystemApplicationServices;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.neopixl.pixlui.components.textview.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONException;

public class AccountSelectionFragment extends Fragment{
	
	private static final String TAG=AccountSelectionFragment.class.getCanonicalName();
	private DrawerLayout drawerLayout;
	private GridAccountListAdapter gridAccountListAdapter;
	private ProgressDialog prg;
	/**
	 * The session cookie is read from preferences in onCreate, sent with every API call and
	 * replaced after a Facebook re-login.
	 */
	private Cookie cookie;
	/**
	 * Receives the Facebook login results that onActivityResult forwards to it.
	 */
	private CallbackManager callbackManager;

	private SharedPreferencesService sharedPreferencesService=null;
	private Activity activity =null;
	private GlideApi glideApi=GlideApi.getInstance();
	/**
	 * Starts empty; onCreateView replaces it with the filtered stored accounts, and the grid
	 * adapter reads it live.
	 */
	private List<Account> accountList = new ArrayList<Account>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity();
		GlideGoogleAnalytic.getInstance(activity).sendTrackerFrgmentScreenName(getClass());
		// The progress dialog cannot be cancelled, so it stays up until a task or a Facebook
		// callback dismisses it.
		prg = new ProgressDialog(activity);
		prg.setMessage(activity.getResources().getString(R.string.please_wait));
		prg.setCancelable(false);
		sharedPreferencesService = SharedPreferencesService.getInstance(activity);
		cookie = sharedPreferencesService.getApplicationServiceCookie(null);
		// The Facebook SDK is initialized before the CallbackManager is created and before
		// loginWithFacebook can run.
		FacebookSdk.sdkInitialize(activity.getApplicationContext());
		FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
		callbackManager=CallbackManager.Factory.create();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
		// The host must be a HomeActivity with a support action bar, since both casts are
		// unchecked.
		ActionBar actionbar=((ActionBarActivity)activity).getSupportActionBar();
		((HomeActivity)activity).setDrawerItems(activity.getResources().getStringArray(R.array.home_list_items));
		drawerLayout=(DrawerLayout) activity.findViewById(R.id.drawer_layout);
		// When the screen was not reached from login, the bar shows Back and the drawer stays
		// locked closed; after a login it shows the menu indicator and the drawer can open.
		if(!sharedPreferencesService.isHomeLoadingFromLogin(false)){
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setHomeAsUpIndicator(R.drawable.home_up_indicator);
			actionbar.setTitle(R.string.back);
			actionbar.setDisplayShowHomeEnabled(false);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}else{
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setTitle("");
			actionbar.setDisplayShowHomeEnabled(false);
			actionbar.setHomeAsUpIndicator(R.drawable.btn_menu_close);
			actionbar.setHomeButtonEnabled(false);
			actionbar.setDisplayShowCustomEnabled(false);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}

		actionbar.show();
		View rootView=inflater.inflate(R.layout.home_fragment, container,false);
		GridView gridAccountContainer=(GridView)rootView.findViewById(R.id.account_container);
		gridAccountListAdapter=new GridAccountListAdapter();
		try {
			// Reads the account list saved at login. If parsing or I/O fails, the catches below
			// leave accountList as it was (empty on first creation) and the grid without an
			// adapter or click handler.
			accountList=sharedPreferencesService.getAccountLoginAssociated("").getAccounts();
			List<Account> tempList=new ArrayList<Account>();
			// Keeps only "tenant" and "multisite" accounts; other types never reach the grid.
			for (Account accountItem : accountList) {
				if(accountItem.getType().equals("tenant")||accountItem.getType().equals("multisite")){
					tempList.add(accountItem);
				}
			}
			accountList=tempList;
			gridAccountContainer.setAdapter(gridAccountListAdapter);
			gridAccountContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, final int position,long id) {
					final Account account=(Account) adapter.getItemAtPosition(position);
					// Stored so the Facebook path can select this account once the new login
					// completes.
					currentAccount=account;
					// An e-mail login selects the account at once with the stored cookie. A
					// Facebook login first logs out on a worker thread, then starts the Facebook
					// login back on the UI thread.
					if(!sharedPreferencesService.IsLoggedTypeFb(false)){
						new TaskAccountSelectRequest().execute(account);
					}else{
						prg.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									glideApi.logout(cookie);
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											loginWithFacebook();
										}
									});
								} catch (IOException e) {
									// If logout fails with an I/O error, the progress dialog is
									// dismissed, the connection alert is shown and no login is
									// attempted.
									e.printStackTrace();
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											prg.dismiss();
											showAlertDialog(getResources().getString(R.string.internet_verify_msg));
										}
									});
								}
							}
						}).start();
					}
				}
			});
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The count is saved after filtering, so it covers only tenant and multisite accounts.
		sharedPreferencesService.saveAccountCount(accountList.size());
		// With exactly one account the grid is hidden and that account is selected without a tap,
		// by the same route a tap would take.
		if(accountList.size()==1){
			rootView.setVisibility(View.GONE);
			currentAccount=accountList.get(0);
			if(sharedPreferencesService.IsLoggedTypeFb(false)){
				loginWithFacebook();
			}else
				new TaskAccountSelectRequest().execute(accountList.get(0));
		}
		return rootView;
	}

	/**
	 * Set before any selection starts and read later by FbLoginRequestTask, after the Facebook
	 * round trip, to know which account to select.
	 */
	private Account currentAccount;

	private boolean pendingRequest;

	/**
	 * Runs on a background thread, which is why logout is posted to the UI thread. Returns false
	 * when there is no connection or the tenant dashboard cannot be read. Tenant accounts always
	 * get billing permission. Multisite accounts take it from the current user's roles.
	 */
	private boolean configAccount(Account account) throws IOException {
		// The tenant path checks the connection first, returns false on a JSON error, and stores
		// the dashboard response before it checks for authentication.
		if(account.getType().equals("tenant")){
			sharedPreferencesService.saveBillingPermission(true);
			sharedPreferencesService.saveAccountType(account.getType());
			TenantDashboardDetails tenantDashboardbeans = null;
			if(!SystemApplicationServices.checkInternet(activity)){
				return false;
			}else{
				sharedPreferencesService.saveAccountType(account.getType());
				try {
					tenantDashboardbeans=glideApi.getTenantDashboardDetails(cookie);
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
				sharedPreferencesService.saveDashboardDetails(tenantDashboardbeans.getResponseText());
				// When the server asks for authentication, logout is posted to the UI thread and
				// the method still goes on to return true, so the caller also calls loadDashboard.
				if(tenantDashboardbeans.isRequiresAuthentication()){
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((HomeActivity)activity).logout();
						}
					});
				}
			}
		}else{
			// The multisite path reads the users before the connection check. Billing permission
			// comes from the user marked current; if several are marked the last one wins, and if
			// none is marked the saved value stays.
			ArrayList<GlideUser> glideUserList = glideApi.getAllUsers(cookie).getGlideUsers();
			for (GlideUser glideUser : glideUserList) {
				if(glideUser.isCurrentUser()){
					boolean isBilling = glideUser.getRoles().isBilling();
					sharedPreferencesService.saveBillingPermission(isBilling);
				}
			}
			if(!SystemApplicationServices.checkInternet(activity)){
				return false;
			}else{
				sharedPreferencesService.saveAccountType(account.getType());
				MultisiteDashboardDetails multisiteDashboardbeans = null;
				multisiteDashboardbeans=glideApi.getMultisiteDashboardDetails(cookie);
				sharedPreferencesService.saveMultisiteDashboardDetails(multisiteDashboardbeans.getResponseText());
				if(multisiteDashboardbeans.isRequiresAuthentication()){
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((HomeActivity)activity).logout();
						}
					});
				}
			}
		}
		return true;
	}
	/**
	 * Shows progress, selects the account on the server, then configures it. An IOException from
	 * either step gives false, which shows the connection alert instead of the dashboard.
	 */
	private class TaskAccountSelectRequest extends AsyncTask<Account, Void, Boolean>{
		@Override
		protected void onPreExecute() {
			prg.show();
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Account... params) {
			Account account=params[0];
			try {
				// The long id is cast to int, so only its low 32 bits reach selectAccount.
				glideApi.selectAccount((int)account.getId(), account.getType(), cookie);
				return configAccount(account);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			prg.dismiss();
			if(result){
				((HomeActivity)activity).loadDashboard();
			}else{
				showAlertDialog(getResources().getString(R.string.internet_verify_msg));
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Reads accountList at call time, so the grid shows the filtered list assigned in
	 * onCreateView.
	 */
	private class GridAccountListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return accountList.size();
		}

		@Override
		public Object getItem(int pos) {
			return accountList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			// The row id is the account's hashCode.
			return getItem(pos).hashCode();
		}

		@SuppressLint("InflateParams") @Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View rootView=convertView;
			if(rootView==null){
				rootView=activity.getLayoutInflater().inflate(R.layout.account_item, null);
			}
			Account account=(Account) getItem(pos);
			ImageView imgView=(ImageView)rootView.findViewById(R.id.account_image);
			// Tenant accounts get the house icon; every other type, which after filtering means
			// multisite, gets the business icon.
			if(account.getType().equals("tenant")){
				imgView.setImageResource(R.drawable.red_house);
			}else{
				imgView.setImageResource(R.drawable.man_business_account);
			}
			TextView txtAddress=(TextView)rootView.findViewById(R.id.txt_acc_address);
			txtAddress.setText(account.getAccountName());
			TextView txtAccountType=(TextView)rootView.findViewById(R.id.account_type);
			// Builds the type label by splitting the trimmed type with an empty pattern,
			// upper-casing the first piece in the English locale and joining the pieces back with
			// no separator.
			String[] typeCapsArray=account.getType().trim().split("");
			typeCapsArray[0]=typeCapsArray[0].toUpperCase(Locale.ENGLISH);
			txtAccountType.setText(strJoin(typeCapsArray,""));
			return rootView;
		}
	}

	/**
	 * Shows a one-button alert; Ok only closes it.
	 */
	private void showAlertDialog(String msg) {
		AlertDialog.Builder dialog=new AlertDialog.Builder(activity);
		dialog.setMessage(msg);
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Puts sSep only between elements, e.g. {"a","b","c"} with "-" gives "a-b-c"; an empty array
	 * gives "".
	 */
	public static String strJoin(String[] aArr, String sSep) {
	    StringBuilder sbStr = new StringBuilder();
	    for (int i = 0, il = aArr.length; i < il; i++) {
	        if (i > 0)
	            sbStr.append(sSep);
	        sbStr.append(aArr[i]);
	    }
	    return sbStr.toString();
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarding here is what delivers the Facebook login screen's result to the callback
		// registered in loginWithFacebook; without it no callback fires.
		callbackManager.onActivityResult(requestCode, resultCode, data);;
	}
	/**
	 * Starts the login first and registers the callback after; the result arrives later through
	 * onActivityResult, so the callback is in place by then. On cancel or error only the progress
	 * dialog is dismissed.
	 */
	private void loginWithFacebook() {
		LoginManager.getInstance().logInWithReadPermissions(this, 
				 Arrays.asList("user_friends","basic_info"));
		
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {	
				AccessToken accessToken = loginResult.getAccessToken();
				new FbLoginRequestTask().execute(accessToken.getToken());
			}
			@Override
			public void onCancel() {
				Log.d("cancel", "");
				prg.dismiss();
			}

			@Override
			public void onError(FacebookException e) {
				Log.d("error", e.toString());
				prg.dismiss();
			}
		});
	}
	private void sendFbLoggingRequests(){
	}
	/**
	 * Exchanges the Facebook token for a new server session, filling its own cookie. It then saves
	 * the login state and selects currentAccount with that cookie.
	 */
	private class FbLoginRequestTask extends AsyncTask<String, Void, AccountLoginAssociated>{
		private Cookie cookie=null;
		private String accessToken=null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prg.show();
		}
		@Override
		protected AccountLoginAssociated doInBackground(String... params) {
			accessToken=params[0];
			AccountLoginAssociated accLoginAssociated=null;
			cookie=new Cookie();
			try {
				// An IOException leaves the result null, and onPostExecute then only dismisses the
				// progress dialog.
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
			if(accountLoginAssociated!=null){
				if(accountLoginAssociated.isError()){
					AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
					dialog.setMessage(accountLoginAssociated.getMessage());
					// Only the fixed text from this second setMessage call is shown.
					dialog.setMessage("Sorry but we don't have your Facebook account registered with us.");
					dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
						}
					});
					dialog.show();
				}else if(accountLoginAssociated.isSuccess()){
					// Saves the new login as a Facebook login, resets the selected spinner
					// position to 0 and stores the current time as the last login time.
					sharedPreferencesService.saveAccountSelectedSpinnerPosition(0);
					sharedPreferencesService.saveApplicationLoginState(true);
					// Stores only the part before the first ";", e.g. "sid=x; Path=/" becomes
					// "sid=x".
					sharedPreferencesService.saveApplicationServiceCookie(cookie.getCookie().split(";")[0]);
					sharedPreferencesService.saveLoggingAssociated(accountLoginAssociated.toString());
					sharedPreferencesService.saveIsLoggedTypeFb(true);
					long currentTime=Calendar.getInstance().getTimeInMillis();
					// The time is stored as a string of milliseconds.
					sharedPreferencesService.saveLastLoginTime(currentTime+"");
					sharedPreferencesService.saveAccountType(currentAccount.getType());
					// This nested task runs the same selection as TaskAccountSelectRequest, but
					// with the Facebook task's cookie.
					new AsyncTask<Account, Void, Boolean>(){
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							prg.show();
						}

						@Override
						protected Boolean doInBackground(Account... params) {
							try {
								glideApi.selectAccount((int)params[0].getId(), params[0].getType(), FbLoginRequestTask.this.cookie);
								// The new cookie is copied into the fragment's field before
								// configAccount runs, because configAccount reads that field for
								// its API calls.
								AccountSelectionFragment.this.cookie = FbLoginRequestTask.this.cookie;
								return configAccount(params[0]);
							} catch (IOException e) {
								e.printStackTrace();
							}
							return false;
						}
						@Override
						protected void onPostExecute(Boolean result) {
							super.onPostExecute(result);
							// As for an e-mail login, the dashboard loads only once the account is
							// selected and configured.
							prg.dismiss();
							if(result){
								((HomeActivity)activity).loadDashboard();
							}else{
								showAlertDialog(getResources().getString(R.string.internet_verify_msg));
							}
						}
					}.execute(currentAccount);
				}
			}
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
