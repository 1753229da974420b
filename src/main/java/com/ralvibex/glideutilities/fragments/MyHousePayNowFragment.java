/*
 * Shows a tenant's due balance and lets them pay an amount against their default card. onCreate
 * reads the saved dashboard, session cookie and sub-accounts from SharedPreferencesService and
 * stores the card id it was given, and onCreateView builds the screen from that state. A tap on
 * pay now, or Enter in the amount field, checks the amount and calls GlideApi.payBalance on a new
 * thread, then returns to the UI thread for the progress dialog and alerts. After a confirmed
 * payment the dashboard is fetched again, saved and the balance label redrawn. The add-card and
 * manage-card buttons swap this fragment for card screens in the bills container, and are wired
 * only when bill data was passed in.
 */
package com.ralvibex.glideutilities.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.ralvibex.glideutilities.HomeActivity;
import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
import com.ralvibex.glideutilities.jackson.common.Success;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.SubAccount;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.TenantDashboardDetails;
import com.ralvibex.glideutilities.jackson.tenant.mybills.MyBills;
import com.ralvibex.glideutilities.services.Common;
import com.ralvibex.glideutilities.services.Cookie;
import com.ralvibex.glideutilities.services.GlideApi;
import com.ralvibex.glideutilities.services.SharedPreferencesService;
import com.neopixl.pixlui.components.button.Button;
import com.neopixl.pixlui.components.edittext.EditText;
import com.neopixl.pixlui.components.textview.TextView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONException;

/**
 * The lint suppression permits the argument constructor below, which is how the card id and bills
 * reach this fragment instead of through an arguments bundle.
 */
@SuppressLint("ValidFragment")
public class MyHousePayNowFragment extends Fragment {

	/**
	 * Built in onCreate, then shown and dismissed both by the click handler and by the runnables
	 * that worker threads post back to the UI thread.
	 */
	private ProgressDialog prg = null;
	private TextView lblValue = null;
	private Cookie cookie;
	private GlideApi glideApi;
	/**
	 * Host activity captured in onCreate; every dialog, UI-thread post and fragment transaction
	 * here goes through it.
	 */
	private Activity activity= null;
	/**
	 * Loaded from preferences in onCreate, and replaced by the worker thread after a successful
	 * payment, which then reads it back on the UI thread.
	 */
	private TenantDashboardDetails tenantDashboardDetails;
	/**
	 * Card id given by the caller; onCreate saves it to preferences, and the payment call reads it
	 * back from there rather than from this field.
	 */
	private String defaultCardId;
	private SharedPreferencesService sharedPreferencesService;
	/**
	 * Taken from the dashboard in onCreate, and used in onCreateView to decide whether to lock the
	 * drawer.
	 */
	private List<SubAccount> subAccounts;
    /**
     * When null, the add-card and manage-card buttons are hidden, since both card screens are
     * built from this object.
     */
    private MyBills myBills;

	public MyHousePayNowFragment(String defaultCardId,MyBills myBills) {
		this.defaultCardId= defaultCardId;
        this.myBills=myBills;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity= getActivity();
        GlideGoogleAnalytic.getInstance(activity).sendTrackerFrgmentScreenName(getClass());
        glideApi = GlideApi.getInstance();
        try {
			sharedPreferencesService = SharedPreferencesService.getInstance(activity);
			// Saved before anything else is read, so the payment thread's getDefaultCardID("")
			// finds this card.
			sharedPreferencesService.saveDefaultCardID(defaultCardId);
			cookie = sharedPreferencesService.getApplicationServiceCookie(null);
			 try {
				 // A JSONException here leaves tenantDashboardDetails null, which skips the
				 // sub-accounts and leaves the balance label and pay controls as the layout
				 // defines them.
				 tenantDashboardDetails = sharedPreferencesService.getDashboardDetails("");
			 } catch (JSONException e) {
				 e.printStackTrace();
			 }
			cookie = sharedPreferencesService.getApplicationServiceCookie(null);
		if (tenantDashboardDetails != null) {
			subAccounts = tenantDashboardDetails.getAccounts();
		}
		prg = new ProgressDialog(activity);
		prg.setMessage(activity.getResources().getString(R.string.please_wait));
		// Cancelable, so Back can close the dialog while a request is still running; the request
		// itself carries on.
		prg.setCancelable(true);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The parent onCreate runs last, after all state above has been loaded.
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("unused")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Casts the host to ActionBarActivity; the up arrow is shown with a Back title in place of
		// the home icon.
		ActionBar actionbar = ((ActionBarActivity) activity).getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.back);
		actionbar.setHomeAsUpIndicator(R.drawable.home_up_indicator);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowCustomEnabled(false);
		actionbar.show();

		if (subAccounts != null && subAccounts.size() > 0) {
			try {
				// With at least one sub-account, the navigation drawer is locked closed for this
				// screen; any exception in this block, such as a missing drawer, is ignored.
				DrawerLayout drawerLayout = (DrawerLayout) this.activity .findViewById(R.id.drawer_layout);
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

				String[] items = new String[subAccounts.size()];

				for (int k = 0; k < subAccounts.size(); k++) {
					items[k] = subAccounts.get(k).getAccountName();
				}
			} catch (Exception e) {
			}
		}

		final View rootView = inflater.inflate(R.layout.my_house_pay_now_fragment, container, false);

		LinearLayout mainLayout = (LinearLayout) rootView.findViewById(R.id.main_layout);
		// A tap on empty space in the layout dismisses the soft keyboard.
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyBoad(v);
			}
		});

		final Button addCardButton = (Button) rootView.findViewById(R.id.add_card);
        final Button mangeCardButton=(Button)rootView.findViewById(R.id.manage_card);
        if(myBills!= null){
            addCardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAddCardFragment();
                }
            });
            mangeCardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadManageCard();
                }
            });
        }else{
            addCardButton.setVisibility(View.GONE);
            mangeCardButton.setVisibility(View.GONE);
        }
		final EditText edtAmount = (EditText) rootView.findViewById(R.id.amount);
		lblValue = (TextView) rootView.findViewById(R.id.lbl_value);
		final Button payNow = (Button) rootView.findViewById(R.id.pay_now);

		if (tenantDashboardDetails != null) {

			// Example: a due balance of 12.3456 becomes 12.35 through round, and "#0.00" prints
			// "£12.35"; 0.5 prints "£0.50" because of the leading 0 in the pattern.
			double dueBalance = tenantDashboardDetails.getBalanceDetails().getDueBalance();
			DecimalFormat df = new DecimalFormat("#0.00");
			lblValue.setText("£"+ df.format(round((float) dueBalance, 2)));

			// A zero or credit balance hides the amount field and the pay button, so no payment
			// can be entered.
			if (dueBalance <= 0) {
				payNow.setVisibility(View.GONE);
				edtAmount.setVisibility(View.GONE);
			} else {
				payNow.setVisibility(View.VISIBLE);
				edtAmount.setVisibility(View.VISIBLE);
			}
		}

		final View.OnClickListener payNowClickListner = new View.OnClickListener() {
			public void onClick(View v) {

				String amount = edtAmount.getText().toString().trim();
				boolean error = false;

				if (amount.equals("")) {
					error = true;
					// The word "Amount" is filled into the string resource, and the result is
					// parsed as HTML for the field's error popup.
					edtAmount.setError(Html.fromHtml(activity.getResources().getString(R.string.error_edt_not_empty,"Amount")));
				} else if (Common.getStringAsDouble(amount) < 0) {
					// The decimal field takes no sign, so this is text that is not a number, such as "."
					error = true;
					edtAmount.setError(activity.getResources().getString(R.string.error_invalid_amount));
				}

				if (!error) {
					// Disabled before the thread starts, so a second tap or Enter cannot send
					// another payment; the finally block turns it back on.
					payNow.setClickable(false);
					// The checks above have already turned away empty text and text the helper
					// cannot read as a number.
					final double valAmount = Double.parseDouble(amount);
					prg.show();
					new Thread(new Runnable() {
						public void run() {
							try {
								// Runs on a worker thread because it is a blocking network call;
								// the card id is the one saved to preferences in onCreate.
								final Success success = glideApi.payBalance(sharedPreferencesService.getDefaultCardID(""), valAmount, cookie);
								// A failed payment shows the server's message, and if the response
								// says the session needs authentication, Ok logs out through
								// HomeActivity.
								if (success.isError()) {
									if (activity != null) {
										activity.runOnUiThread(new Runnable() {
											public void run() {
												payNow.setClickable(true);
												prg.dismiss();
												AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
												dialog.setMessage(success.getMessage());
												dialog.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
														if (success.isRequiresAuthentication()) {
															((HomeActivity) activity).logout();
														}
													}
												});
												dialog.show();
											}
										});
									}
								} else {
									if (activity != null) {
										activity.runOnUiThread(new Runnable() {
											public void run() {
												payNow.setClickable(true);
												prg.dismiss();
												AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
												// The balance refresh starts only after the user
												// confirms this success dialog.
												dialog.setMessage(R.string.transaction_success_msg);
												dialog.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
														prg.show();
														new Thread(new Runnable() {
															public void run() {
																try {
																	try {
																		// Fetches the dashboard again so the label shows the
																		// balance after payment; a JSONException is printed
																		// and the earlier details are kept.
																		tenantDashboardDetails = glideApi.getTenantDashboardDetails(cookie);
																	} catch (JSONException e) {
																		e.printStackTrace();
																	}
																	// Stores the raw response so later reads of the
																	// dashboard from preferences see the new balance.
																	sharedPreferencesService.saveDashboardDetails(tenantDashboardDetails.getResponseText());
																	if (!tenantDashboardDetails.isError()) {
																		activity.runOnUiThread(new Runnable() {
																			public void run() {
																				prg.dismiss();
																				if (tenantDashboardDetails != null) {
																					DecimalFormat df = new DecimalFormat("#0.00");
																					lblValue.setText("£"+ df.format(round((float) tenantDashboardDetails.getBalanceDetails()
																																					.getDueBalance(),2)));
																				}
																			}
																		});
																	} else {
																		activity.runOnUiThread(new Runnable() {
																			public void run() {
																				payNow.setClickable(true);
																				prg.dismiss();
																				showMessageDialog(success.getMessage());
																			}
																		});
																	}
																} catch (IOException e) {
																	activity.runOnUiThread(new Runnable() {
																		public void run() {
																			payNow.setClickable(true);
																			prg.dismiss();
																			showMessageDialog(R.string.internet_verify_msg);
																		}
																	});
																	e.printStackTrace();
																}
															}
														}).start();
													}
												});
												dialog.show();
											}

										});
									}
								}
							} catch (IOException e) {
								activity.runOnUiThread(new Runnable() {
									public void run() {
										payNow.setClickable(true);
										prg.dismiss();
										showMessageDialog(R.string.internet_verify_msg);
									}
								});
								e.printStackTrace();
							} finally {
								// Posted after any result runnable above, so it runs last on the
								// UI thread: the button is enabled again and the amount cleared,
								// whatever the outcome.
								activity.runOnUiThread(new Runnable() {
									public void run() {
										payNow.setClickable(true);
										edtAmount.setText("");
									}
								});
							}
						}
					}).start();
				}
			}
		};
		payNow.setOnClickListener(payNowClickListner);

		edtAmount.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
				// Either a hardware Enter key or the keyboard's Done action submits the amount.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
					getActivity().getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					// Passing null works because the click listener never reads its view argument.
					// While a payment runs the button is disabled, and Enter sends no other.
					if (payNow.isClickable()) {
						payNowClickListner.onClick(null);
					}
				}
				// Returning false lets the widget's default editor handling run as well.
				return false;
			}
		});
		
		return rootView;
	}

    public void loadAddCardFragment(){
        // Reachable only when myBills is non-null, because the button listener is set only in that
        // case.
        AddPaymentCardFragment addPaymentCardFragment = new AddPaymentCardFragment(myBills.getClientId(),myBills.getTenantId());
        FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.my_bills_container, addPaymentCardFragment);
        // Added to the back stack so that Back returns to this pay screen.
        transaction.addToBackStack("addPaymentCardFragment");
        transaction.commit();
    }

	/**
	 * Rounds in float to Rpl decimal places: with Rpl 2, 12.3456 becomes 1234.56, rounds to 1235,
	 * and divides back to 12.35. Math.round on a float returns an int, so values beyond the int
	 * range are clamped.
	 */
	private float round(float Rval, int Rpl) {
	    float p = (float)Math.pow(10,Rpl);
		float tmp = Math.round(Rval*p);
		return tmp/p;
	}

	/**
	 * The window token of any view in this window is enough to close the keyboard.
	 */
	public void hideSoftKeyBoad(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

    private void loadManageCard(){
        MyBillsManageCardsFragment myBillsManageCardsFragment = new MyBillsManageCardsFragment(myBills);
        FragmentManager manager = (( FragmentActivity) activity).getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.my_bills_container, myBillsManageCardsFragment);
        transaction.addToBackStack("myBillsManageCardsFragment");
        transaction.commit();
    }
    /**
     * Shows a message from a string resource; Ok leaves this screen through the activity's back
     * handling, then closes the dialog.
     */
    private void showMessageDialog(int stringResourceId){
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage(stringResourceId);
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                activity.onBackPressed();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same behaviour as the resource overload, but takes ready-made text such as a server message.
     */
    private void showMessageDialog(String message){
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage(message);
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                activity.onBackPressed();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

	/**
	 * Only calls the parent; none of this fragment's own fields are written to the bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
