/*
 * Shows a signup order summary and, when the user places the order, sends the signup to the server
 * and then opens the payment fragment. The fragment's arguments bundle carries every input:
 * selected services, property address, a tenants list held as a JSON array string, personal
 * details, and optional Facebook or invitation data. onCreateView turns that bundle into summary
 * sentences, and the place-order click builds a JSON body by string concatenation on a new thread.
 * Without an invitation code, the full lead-tenant body goes through sendSignupCompleteRequest;
 * with one, a shorter body goes through an AsyncTask. Both paths dismiss the shared progress
 * dialog and then either show an alert or call loadSignupCompleteSummaryScreen.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
import com.ralvibex.glideutilities.jackson.common.SignupSuccess;
import com.ralvibex.glideutilities.jackson.tenant.Tenant;
import com.ralvibex.glideutilities.jackson.tenant.TenantsList;
import com.ralvibex.glideutilities.services.GlideApi;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.neopixl.pixlui.components.button.Button;
import com.neopixl.pixlui.components.textview.TextView;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class SignupReviewYourOrderFragment extends Fragment {

	/**
	 * Captured in onCreate and used for resources, dialogs, runOnUiThread and the fragment
	 * manager, so onCreate must run before any of those uses.
	 */
	private Activity activity = null;
	/**
	 * Read once in onCreate; the summary text and both request bodies look up every value here by
	 * key, and loadSignupCompleteSummaryScreen writes clientId and tenantId into it.
	 */
	private Bundle args;
	private Button placeOrderBtn;
	/**
	 * One dialog shared by the click handler, both request paths and the AsyncTask; it is not
	 * cancelable, so only a dismiss call in one of those paths hides it.
	 */
	private ProgressDialog prg;
	String id;

	CallbackManager callbackManager;
	private GlideApi glideApi = GlideApi.getInstance();
	boolean pendingRequest;
	/**
	 * Receives the new-signup body up to and including the agent field, before the Facebook fields
	 * and API key are added.
	 */
	private String complJson = "";
	/**
	 * Read from "signup_with_fb" on every click; decides whether secretKey, fbId and fbAccessToken
	 * are added to the body.
	 */
	private boolean isFbConnect = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Taken before the analytics call and the dialog setup because both need the activity.
		args = getArguments();
		activity = getActivity();
		//Google Analytics
		GlideGoogleAnalytic.getInstance(activity).sendTrackerFrgmentScreenName(getClass());
		FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
		// Created here so onActivityResult always has a manager to forward results to.
		callbackManager = CallbackManager.Factory.create();

		prg = new ProgressDialog(activity);
		prg.setMessage(activity.getResources().getString(R.string.please_wait));
		prg.setCancelable(false);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Casts the host to ActionBarActivity; a host of any other type throws ClassCastException
		// here.
		ActionBar actionbar = ((ActionBarActivity) activity)
				.getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.back);
		actionbar.setHomeAsUpIndicator(R.drawable.home_up_indicator);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.show();

		View rootView = inflater.inflate(
				R.layout.signup_review_your_order_fragment, container, false);
		String[] services = args.getStringArray("package_services");
		String serviceString = "";

		// Joins names into a sentence, lower-casing each one except "TV licence", which keeps its
		// capitals. For example, ["Gas","Electricity","TV licence"] gives "gas, electricity and TV
		// licence", and a single entry takes only the i == 0 branch.
		if (services != null) {
			for (int i = 0; i < services.length; i++) {
				if (i == 0) {
					if (!services[i].equalsIgnoreCase("tv licence")) {
						serviceString += services[i].toLowerCase();
					} else {
						serviceString += "TV licence";
					}

				} else if (i == services.length - 1) {
					if (!services[i].equalsIgnoreCase("tv licence")) {
						serviceString += " and " + services[i].toLowerCase();
					} else {
						serviceString += " and TV licence";
					}

				} else {
					if (!services[i].equalsIgnoreCase("tv licence")) {
						serviceString += ", " + services[i].toLowerCase();
					} else {
						serviceString += ", TV licence";
					}

				}
			}
		}
		String tenatsString = "";
		try {
			// Wraps the stored array in {"tenants":...} so Jackson can map it onto TenantsList;
			// any parse or mapping failure is only logged and leaves tenatsString empty.
			TenantsList tenantsList = new ObjectMapper().readValue("{\"tenants\":" + args.getString("tentsList") + "}", TenantsList.class);
			boolean isFirst = true;
			// Joins full names with commas: two tenants "A B" and "C D" give "A B, C D".
			for (Tenant tenant : tenantsList.getTenants()) {
				if (isFirst) {
					tenatsString += tenant.getFirstName() + " " + tenant.getLastName();
					isFirst = false;
				} else {
					tenatsString += ", " + tenant.getFirstName() + " " + tenant.getLastName();
				}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		TextView txtServiceDescr = (TextView) rootView
				.findViewById(R.id.service_descr_1);
		TextView txtTenantDescr = (TextView) rootView
				.findViewById(R.id.tenant_descr_2);
		TextView txtQuoteDescr = (TextView) rootView.findViewById(R.id.quote_descr_3);


		// An empty string means no tenants were parsed, so the sentence names the user alone;
		// otherwise it reads, for example, "The tenants are A B, C D and you."
		if (tenatsString.equals("")) {
            tenatsString = "The tenant is you.";
        } else {
            tenatsString = "The tenants are " + tenatsString + " and you.";
        }


        // Arguments fill R.string.service_descr_1 in this order: service list, address, postcode,
        // minimum term; the format string's placeholders must match that order and those types.
        txtServiceDescr.setText(activity.getResources().getString(R.string.service_descr_1, serviceString,
                args.getString("propertAddress"), args.getString("postcode"), args.getInt("minTerms")));
		txtTenantDescr.setText(activity.getResources().getString(R.string.tenant_descr_2, tenatsString));
		txtQuoteDescr.setText(activity.getResources().getString(R.string.quote_descr_3, args.getString("totalPaymentPerTenant")));

		placeOrderBtn = (Button) rootView
				.findViewById(R.id.place_order);
		placeOrderBtn.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("DefaultLocale")
			@Override
			public void onClick(View v) {
				// Shown on the UI thread before the worker starts; each outcome path in the shown
				// code dismisses it.
				prg.show();
				isFbConnect = SignupReviewYourOrderFragment.this.args
						.getBoolean("signup_with_fb");

				// The request runs on a new thread because Android does not allow network calls on
				// the main thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						String startDate = SignupReviewYourOrderFragment.this.args
								.getString("startDate");
						int minTerm = SignupReviewYourOrderFragment.this.args
								.getInt("minTerms");
						int capacity = SignupReviewYourOrderFragment.this.args
								.getInt("noOfTenants");
						final String firstName = SignupReviewYourOrderFragment.this.args
								.getString("firstName");
						final String lastName = SignupReviewYourOrderFragment.this.args
								.getString("lastName");
						String email = SignupReviewYourOrderFragment.this.args
								.getString("email");
						String dob = SignupReviewYourOrderFragment.this.args
								.getString("birthDay");
						String password = SignupReviewYourOrderFragment.this.args
								.getString("password");
						String passwordRepeated = SignupReviewYourOrderFragment.this.args
								.getString("passwordRepeat");

						/*
						 * Send Signup complete request
						 */
						String invitedTenantCode = args
								.getString("invited_tenant_code");


						if (invitedTenantCode == null) {
							// Built as a "house" member without surrounding braces so it can be
							// spliced into the body below; "raw" is always sent as an empty
							// object.
							String house = "\"house\":{";
							house += "\"udprn\": \""
									+ SignupReviewYourOrderFragment.this.args
											.getString("udprn") + "\",";
							house += "\"address\": \""
									+ SignupReviewYourOrderFragment.this.args
											.getString("propertAddress") + "\",";
							house += "\"address1\": \""
									+ SignupReviewYourOrderFragment.this.args
											.getString("address1") + "\",";
							house += "\"address2\": \""
									+ SignupReviewYourOrderFragment.this.args
											.getString("address2") + "\",";
							house += "\"town\": \""
									+ SignupReviewYourOrderFragment.this.args
											.getString("town") + "\",";
							house += "\"postcode\": \""
									+ SignupReviewYourOrderFragment.this.args
											.getString("postcode") + "\",";
							house += "\"raw\": {}";
							house += "}";

														// JSONObject.quote wraps each personal value in
														// quotes and escapes it; "mode" is fixed to "glide".
														String leadTenant = "\"leadTenant\": {";
							leadTenant += "\"firstName\": " + JSONObject.quote(firstName) + ",";
							leadTenant += "\"lastName\": " + JSONObject.quote(lastName) + ",";
							leadTenant += "\"email\": " + JSONObject.quote(email) + ",";
							leadTenant += "\"mobile\": " + JSONObject.quote(SignupReviewYourOrderFragment.this.args
											.getString("mobile")) + ",";
							leadTenant += "\"dob\": " + JSONObject.quote(dob) + ",";
							leadTenant += "\"password\": " + JSONObject.quote(password) + ",";
							leadTenant += "\"passwordRepeated\": "
									+ JSONObject.quote(passwordRepeated) + ",";
							leadTenant += "\"mode\": \"glide\"";
							leadTenant += "}";

							// Inserted exactly as stored, so the string must already be a JSON
							// array; it is the same string parsed for the tenant summary.
							String invitedTenants = "\"invitedTenants\":"
									+ SignupReviewYourOrderFragment.this.args
											.getString("tentsList");
							String[] services = SignupReviewYourOrderFragment.this.args
									.getStringArray("package_services");
							boolean gas = false;
							boolean elec = false;
							boolean water = false;
							boolean telephone = false;
							boolean broadband = false;
							String broadbandType = "adsl";
							boolean tv = false;
							// Sets a flag for each recognised name, matching case-insensitively;
							// unknown names set nothing. Either broadband name sets broadband and
							// replaces the "adsl" default with the "broadbandType" argument.
							for (int i = 0; i < services.length; i++) {
								if (services[i].toLowerCase().equalsIgnoreCase(
										"gas")) {
									gas = true;
								}
								if (services[i].toLowerCase().equalsIgnoreCase(
										"electricity")) {
									elec = true;
								}
								if (services[i].toLowerCase().equalsIgnoreCase(
                                        "water")) {
                                    water = true;
                                }
								if (services[i].toLowerCase().equalsIgnoreCase(
										"telephone")) {
									telephone = true;
								}
								if (services[i].toLowerCase().equalsIgnoreCase(
										"fibre broadband")) {
									broadband = true;
									broadbandType = SignupReviewYourOrderFragment.this.args
											.getString("broadbandType");
								} else if (services[i].toLowerCase()
										.equalsIgnoreCase("standard broadband")) {
									broadband = true;
									broadbandType = SignupReviewYourOrderFragment.this.args
											.getString("broadbandType");
								}
								if (services[i].toLowerCase().equalsIgnoreCase(
										"tv licence"))
									tv = true;
							}

							// tenants is sent as a number and term as a quoted string. The body
							// ends with a comma after "agent", so each branch below must add at
							// least one field and the closing brace.
							String json = "{" + leadTenant + ",";
							json += invitedTenants + ",";
							json += house + ",";
							json += "\"tenants\":" + capacity + ",";
							json += "\"startDate\": \"" + startDate + "\",";
							json += "\"term\": \"" + minTerm + "\",";
							json += "\"services\": {";
							json += "\"electricity\":" + elec + ",";
							json += "\"gas\": " + gas + ",";
							json += "\"water\": " + water + ",";
							json += "\"telephone\":" + telephone + ",";
							json += "\"broadband\": " + broadband + ",";
							json += "\"tv\": " + tv + "},";
							json += "\"broadbandType\": \"" + broadbandType
									+ "\",";
							json += "\"agent\": "
									+ JSONObject.quote(SignupReviewYourOrderFragment.this.args
											.getString("agentName")) + ",";

							complJson = json;

							// Facebook signups add secretKey, fbId and fbAccessToken before key;
							// the other branch adds only key. Both close the object.
							if (isFbConnect) {
								sendSignupCompleteRequest(json
										+ "\"secretKey\": \"YOUR_SECRET_KEY\","
										+ "\"fbId\":\""
										+ SignupReviewYourOrderFragment.this.args.getString("fb_user_id")
										+ "\","
										+ "\"fbAccessToken\":\""
										+ SignupReviewYourOrderFragment.this.args.getString("access_code")
										+ "\","
										+ "\"key\":\""
										+ GlideApi.getApiKey() + "\"}", placeOrderBtn);

							} else
								sendSignupCompleteRequest(json
										+ "\"key\": \""
										+ GlideApi.getApiKey() + "\""
										+ "}", placeOrderBtn);


						} else {
							// The invited body sends the last name as "surname" and ends with a
							// trailing comma like the main body, so both branches below close it
							// the same way.
							String json = "{\"code\":\"" + invitedTenantCode + "\",";
							json += "\"firstName\":" + JSONObject.quote(firstName) + ",";
							json += "\"surname\":" + JSONObject.quote(lastName) + ",";
							json += "\"email\":" + JSONObject.quote(email) + ",";
							json += "\"mobile\":"
									+ JSONObject.quote(SignupReviewYourOrderFragment.this.args.getString("mobile"))
									+ ",";
							json += "\"dob\":" + JSONObject.quote(dob) + ",";
							json += "\"password\":" + JSONObject.quote(password) + ",";
							json += "\"passwordRepeated\":"
									+ JSONObject.quote(passwordRepeated) + ",";

							if (isFbConnect) {
								sendInvitedTenantSignupCompleteRequest(json
										+ "\"secretKey\": \"YOUR_SECRET_KEY\","
										+ "\"fbId\":\""
										+ SignupReviewYourOrderFragment.this.args.getString("fb_user_id")
										+ "\","
										+ "\"fbAccessToken\":\""
										+ SignupReviewYourOrderFragment.this.args.getString("access_code")
										+ "\","
										+ "\"key\":\""
										+ GlideApi.getApiKey() + "\"}");

							} else
								sendInvitedTenantSignupCompleteRequest(json
										+ "\"key\": \""
										+ GlideApi.getApiKey() + "\""
										+ "}");
						}
					}
				}).start();

			}
		});

		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes results to the Facebook CallbackManager, which delivers login results to its
		// registered callbacks; without this call those callbacks never receive the result.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hands the body to InvitedTenantSignupCopmleter, which runs the network call in
	 * doInBackground and handles the response in onPostExecute.
	 */
	public void sendInvitedTenantSignupCompleteRequest(String json) {
		new InvitedTenantSignupCopmleter().execute(json);

	}

	/**
	 * Blocks on glideApi.completeSignup, so it is called from the click handler's worker thread;
	 * every UI change is posted with runOnUiThread because views and dialogs must be touched on
	 * the UI thread.
	 */
	public void sendSignupCompleteRequest(final String json,
			final Button btnComplete) {

		try {
			final SignupSuccess signupSuccess = glideApi
					.completeSignup(json);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					prg.dismiss();
					// On success, moves to payment using the client and tenant ids from the
					// response.
					if (signupSuccess.isSuccess()) {
						loadSignupCompleteSummaryScreen(
								signupSuccess.getClientId(),
								signupSuccess.getTenantId());
					} else {
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								activity);
						dialog.setMessage(R.string.signup_success_msg);
						dialog.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						dialog.show();
					}
					// Makes the button clickable again after both the success and the failure
					// outcome.
					btnComplete.setClickable(true);

				}
			});

		} catch (SocketTimeoutException e) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					prg.dismiss();
					btnComplete.setClickable(true);
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							activity);
					dialog.setMessage(R.string.something_went_wrong);
					dialog.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					dialog.show();
				}
			});
		} catch (final IOException e) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					prg.dismiss();
					btnComplete.setClickable(true);
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							activity);
					dialog.setMessage(R.string.internet_verify_msg);
					dialog.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					dialog.show();
				}
			});
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Passes the same arguments, plus the ids returned by the server, to the payment fragment, and
	 * replaces the contents of logging_container with it.
	 */
	private void loadSignupCompleteSummaryScreen(
			int clientId, int tenantId) {
		SignupPayforYourShareFragment signupPayforYourShareFragment = new SignupPayforYourShareFragment();
		Bundle argsSummery = getArguments();
		// Written into args, the bundle captured from getArguments in onCreate.
		args.putInt("clientId", clientId);
		args.putInt("tenantId", tenantId);
		signupPayforYourShareFragment.setArguments(argsSummery);
		FragmentTransaction transaction = ((FragmentActivity) activity)
				.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.logging_container,
				signupPayforYourShareFragment);
		// Adding the transaction to the back stack lets Back return to this review screen.
		transaction.addToBackStack("signupSummaryFragment");
		transaction.commit();
	}

	/**
	 * Returns null from doInBackground when the request throws IOException; onPostExecute treats
	 * null as a connection failure, an error flag as a server rejection, and anything else as
	 * success.
	 */
	private class InvitedTenantSignupCopmleter extends
			AsyncTask<String, Void, SignupSuccess> {
		@Override
		protected void onPreExecute() {
			prg.show();
			super.onPreExecute();
		}

		@Override
		protected SignupSuccess doInBackground(String... params) {
			// Only the first parameter is used; execute is called with exactly one body.
			String data = params[0];
			SignupSuccess signupSuccess = null;
			try {
				signupSuccess = glideApi.sendInvitedTenantCompleteRequest(data);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return signupSuccess;
		}

		@Override
		protected void onPostExecute(SignupSuccess result) {
			prg.dismiss();
			if (result == null) {
				// request failed, e.g. no connection
				showAlertDialog(activity.getResources().getString(R.string.internet_verify_msg));
			} else if (result.isError()) {
				// Shows the message the server returned for the rejection.
				showAlertDialog(result.getMessage());
			} else {
				loadSignupCompleteSummaryScreen(
						result.getClientId(),
						result.getTenantId());
			}
			super.onPostExecute(result);
		}
	}

	private void sendInvitedTenantInfoRequests(String accessToken) {

	}

	private void completeSignupWithFacebook(String fbUserInfo,
			Button completSignupBtn) {

	}

	private void completeInvitedTenantSignupWithFacebook(String json) {

	}

	private void sendUserInfoRequests(String accessToken, Button completSignupBtn) {

	}

	/**
	 * Builds and shows a dialog, so it must be called on the UI thread; onPostExecute, its caller
	 * here, runs there.
	 */
	private void showAlertDialog(String msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setMessage(msg);
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Saves nothing beyond the default; on recreation, the values come from the fragment arguments
	 * again.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
