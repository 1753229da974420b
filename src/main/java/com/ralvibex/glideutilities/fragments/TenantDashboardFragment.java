/*
 * Shows a tenant's dashboard screen. It sets up the host activity's action bar and side drawer,
 * reads cached dashboard details from shared preferences and shows the balance due with a pay-now
 * button. When the view is created, a background thread loads meter readings stored in the local
 * table. If the device is online and readings exist, the user is asked whether to upload them.
 * Readings are sent one at a time through the API and deleted locally when accepted, and a
 * progress dialog is updated on the UI thread. Tapping pay now opens a payment fragment and passes
 * it the id of the first active card.
 */
package com.ralvibex.glideutilities.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvibex.glideutilities.HomeActivity;
import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
import com.ralvibex.glideutilities.jackson.common.Account;
import com.ralvibex.glideutilities.jackson.common.Success;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.Card;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.MeterReading;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.TenantDashboardDetails;
import com.ralvibex.glideutilities.services.GlideApi;
import com.ralvibex.glideutilities.services.SharedPreferencesService;
import com.ralvibex.glideutilities.services.SystemApplicationServices;
import com.ralvibex.glideutilities.sqlite.TableMeterReading;
import com.neopixl.pixlui.components.button.Button;
import com.neopixl.pixlui.components.textview.TextView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONException;

public class TenantDashboardFragment extends Fragment {

	/**
	 * Taken from the host activity in onCreateView; the drawer callbacks change its icon when the
	 * drawer opens or closes.
	 */
	private ActionBar actionbar;
	private DrawerLayout drawerLayout;
	
	private GlideApi glideApi;
	private SharedPreferencesService sharedPreferencesService;
	
	/**
	 * Stays null until onCreateView reads the cached details, and stays null if they are absent or
	 * fail to parse; the balance display and the card lookup both check for null.
	 */
	private TenantDashboardDetails tenantDashboardDetails = null;
	/**
	 * Counts readings accepted in the current upload batch and is written only by the upload
	 * thread; it is reset to zero afterwards so a later batch starts again from 0%.
	 */
	private int progressCount = 0;
	/**
	 * Captured in onCreate and used by the worker threads to post UI work and to build dialogs.
	 */
	private Activity activity = null;
	/**
	 * Assigned near the end of onCreateView, after the background thread has started; the balance
	 * runnable reads it later on the UI thread.
	 */
	private Button payNowBtn = null;


	/**
	 * Fetches the preference service and the API client here so onCreateView can use them, and
	 * reports the screen name to analytics.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity();
		GlideGoogleAnalytic.getInstance(activity).sendTrackerFrgmentScreenName(getClass());
		
		setHasOptionsMenu(false);
		sharedPreferencesService = SharedPreferencesService.getInstance(activity);
		glideApi = GlideApi.getInstance();
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Holds the last x offset applied by the pre-Honeycomb animation path, so each new animation
	 * starts where the previous one ended.
	 */
	float lastTranslate = 0.0f;
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		setHasOptionsMenu(false);
		actionbar = ((ActionBarActivity) activity).getSupportActionBar();
		actionbar.setTitle("");
		actionbar.setHomeButtonEnabled(false);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setHomeAsUpIndicator(R.drawable.btn_menu_close);
		actionbar.setDisplayShowCustomEnabled(false);
		actionbar.show();
		
		// A count of exactly one selects the single-account drawer list; any other count,
		// including zero, selects the full tenant list.
		int count = sharedPreferencesService.getAccountCount(1);
		if(count == 1) {
			((HomeActivity) activity).setDrawerItems(this.activity.getResources().getStringArray(R.array.tenant_drawer_list_items_signle_account));
		} else {
			((HomeActivity) activity).setDrawerItems(this.activity.getResources().getStringArray(R.array.tenant_drawer_list_items));
		}

		// code to drawer view //
		drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		// Unlocked, so the drawer can be swiped open here.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		// The home container is shifted sideways as the drawer slides, so the content moves along
		// with the drawer.
		final FrameLayout frameLayout = (FrameLayout) activity.findViewById(R.id.home_container);
		
		drawerLayout.setDrawerListener(new ActionBarDrawerToggle(activity, 
				drawerLayout, R.drawable.ic_home_menu,
				 0, 0) {
			
			    @Override
			    public void onDrawerSlide(View drawerView, float slideOffset) {
			        // Gives the offset in pixels: for a drawer 300 px wide at slideOffset 0.5, the
			        // container moves 150 px to the right.
			        float moveFactor = (drawerView.getWidth() * slideOffset);
			        // From Honeycomb on, translationX moves the view directly; older versions use
			        // a zero-length animation whose fillAfter keeps the view at the end position.
			        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			        	frameLayout.setTranslationX(moveFactor);
			        } else {
			            TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
			            anim.setDuration(0);
			            anim.setFillAfter(true);
			            frameLayout.startAnimation(anim);
			            lastTranslate = moveFactor;
			        }
			    }

			    @Override
			    public void onDrawerClosed(View view) {
			    	actionbar.setIcon(R.drawable.btn_menu_close);
			    }

			    @Override
			    public void onDrawerOpened(View drawerView) {
			    	actionbar.setIcon(R.drawable.btn_menu_open);
			    }
			});
		
		// code to drawer view end //
		
		Bundle bundle = getArguments();
		// Inflated before the parsing block, so the layout is returned even when the dashboard
		// details fail to load.
		View rootView = inflater.inflate(R.layout.tenants_dashboard_fragment, container,false);
		try {
			try {
				// A JSON error is logged here and leaves the details null, so the rest of the
				// setup still runs.
				tenantDashboardDetails = sharedPreferencesService.getDashboardDetails("");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Details that are absent or fail to parse stay null; the screen then shows no balance.
			Account acc = tenantDashboardDetails != null ? tenantDashboardDetails.getAccount() : null;
			// Stores the account's email and mobile number in preferences for use elsewhere in the
			// app.
			if(acc != null) {
				sharedPreferencesService.saveAccountUserName(acc.getEmail());
				sharedPreferencesService.saveAccountUserContactNumber(acc.getMobile());
			}
			
			final TextView textValue = (TextView) rootView.findViewById(R.id.text_value);
			ImageView imgTop = (ImageView) rootView.findViewById(R.id.img_bottom);
			// Any value other than "tenant" selects the business dashboard image.
			if(bundle.getString("home_dashboard_type").equals("tenant")) {
				imgTop.setImageResource(R.drawable.img_tenant_dashbord_bottom);
			} else {
				imgTop.setImageResource(R.drawable.img_business_dashbord_bottom);
			}
			
			// Reads the database off the UI thread; every dialog and view update it triggers is
			// posted back through runOnUiThread.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					final TableMeterReading tableMeterReading = new TableMeterReading(activity);
					final List<MeterReading> meterReadings = tableMeterReading.getAllReadings();
					
					if(activity != null) {
						if(SystemApplicationServices.checkInternet(activity)) {
							if(meterReadings.size()>0) {
								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
										dialog.setMessage(R.string.cache_meter_reading_upload_msg);
										// On Yes, the upload runs on a further thread so the
										// progress dialog can update while network calls block.
										dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,int which) {
												dialog.dismiss();
												final ProgressDialog progressBarDialog = new ProgressDialog(activity);
												progressBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
												progressBarDialog.setCancelable(false);
												progressBarDialog.show();
												
												new Thread(new Runnable() {
													
													@Override
													public void run() {
														for(final MeterReading meterReading : meterReadings) {
															try {
																final Success success = glideApi.addReading(meterReading, sharedPreferencesService.getApplicationServiceCookie(null), "");
																if(success.isSuccess()) {
																	tableMeterReading.deleteReading(meterReading.getReadingId());
																	progressCount = progressCount +1;
																	// With four cached readings, the third accepted
																	// reading gives (3*100)/4 = 75 percent.
																	final int progress = (progressCount*100)/meterReadings.size();
																	activity.runOnUiThread(new Runnable() {
																		@Override
																		public void run() {
																			progressBarDialog.setProgress(progress);
																		}
																	});
																} else {
																	if(success.isError()) {
																		final String msg = success.getMessage();
																		// A future-dated reading is deleted even though it
																		// was rejected, so it is not offered again; other
																		// rejected readings stay in the table.
																		if(msg.contains("You cannot submit a reading for the future.")) {
																			tableMeterReading.deleteReading(meterReading.getReadingId());
																		}
																		activity.runOnUiThread(new Runnable() {
																			
																			@Override
																			public void run() {
																				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
																				dialog.setMessage(msg);
																				dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

																					@Override
																					public void onClick(DialogInterface dialog,int which) {
																						dialog.dismiss();
																						// When the server reports that authentication is
																						// required, the user is logged out after closing the
																						// message.
																						if(success.isRequiresAuthentication()) {
																							((HomeActivity) activity).logout();
																						}
																					}
																					
																				});
																				dialog.show();
																			}
																		});
																	}
																	// Stops the batch at the first rejected reading;
																	// readings not yet sent stay cached for a later
																	// prompt.
																	break;
																}
															} catch (IOException e) {
																// A network failure shows the connection message but
																// does not stop the loop, so the next reading is
																// still attempted.
																activity.runOnUiThread(new Runnable() {
																
																	@Override
																	public void run() {
																		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
																		dialog.setMessage(R.string.internet_verify_msg);
																		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

																			@Override
																			public void onClick(DialogInterface dialog,int which) {
																				dialog.dismiss();
																			}
																			
																		});
																		dialog.show();
																	}
																});
																e.printStackTrace();
															}
														}
														
														// Dismisses the progress dialog whether the loop
														// finished or stopped early.
														activity.runOnUiThread(new Runnable() {
															
															@Override
															public void run() {
																progressBarDialog.dismiss();																
															}
														});
														
														progressCount = 0;
													}
												}).start();
											}
										
										});
										// Later closes the table without uploading anything,
										// leaving the readings for the next time the dashboard
										// opens.
										dialog.setNegativeButton("Later", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,int which) {
												dialog.dismiss();
												tableMeterReading.close();
											}
										});
										dialog.show();
									}
								});
							} else {
								// The table is closed here and below when there is nothing to
								// upload or the device is offline.
								tableMeterReading.close();
							}
						} else {
							tableMeterReading.close();
						}
					}
					
					// Runs whether or not the upload prompt was shown, so the balance appears
					// without waiting for the user's answer.
					if(activity != null) {
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								try {
									if(tenantDashboardDetails != null) {
										// Any failure here, such as missing balance details, is
										// caught below and logged, leaving the balance text
										// unchanged.
										double dueBalance = tenantDashboardDetails.getBalanceDetails().getBalance();
										DecimalFormat df = new DecimalFormat("#0.00");
										// A balance of 45.678 is rounded to 45.68 and formatted as
										// "£45.68"; a balance of 7 shows as "£7.00".
										textValue.setText("£"+df.format(round((float) dueBalance, 2)));
										// A zero or negative balance hides pay now, since nothing
										// is owed.
										if(dueBalance <= 0) {
											payNowBtn.setVisibility(View.GONE);
										} else {
											payNowBtn.setVisibility(View.VISIBLE);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			}).start();
			
			// The balance runnable is posted from another thread and cannot run until this
			// UI-thread method returns, so the button is already assigned by then.
			payNowBtn = (Button) rootView.findViewById(R.id.pay_now);
			payNowBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		    		// Uses the id of the first active card; with no cards or no active card, an
		    		// empty id is passed to the payment screen.
		    		List<Card> cards = tenantDashboardDetails != null ? tenantDashboardDetails.getCards() : null;
					String normalCardId = "";
					if(cards != null && cards.size()>0) {
						for (Card card : cards) {
							if(card.isActive()) {
								normalCardId = card.getId()+"";
								break;
							}
						}
					}
					try {
						MyHousePayNowFragment myHousePayNowFragment = new MyHousePayNowFragment(normalCardId, null);
						Bundle arg = new Bundle();
						myHousePayNowFragment.setArguments(arg);
						FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						// Replaces the dashboard in the home container and adds the change to the
						// back stack, so Back returns to the dashboard.
						fragmentTransaction.replace(R.id.home_container, myHousePayNowFragment);
						fragmentTransaction.addToBackStack("myHousePayNowFragment");
						fragmentTransaction.commit();
					} catch (Exception e) {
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
		return rootView;
	}
	
	/**
	 * Only calls the base method; onCreate turns the options menu off for this fragment.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Rounds half up at the given number of places using float maths: round(3.14159f, 2) computes
	 * 314.159, rounds it to 314 and returns 3.14.
	 */
	private float round(float d, int decimalPlace) {
		float p = (float) Math.pow(10, decimalPlace);
		float tmp = Math.round(d*p);
		return tmp/p; 
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
