/*
 * Shows the tenant's bills screen. A row of bottom tab buttons swaps a plans, payments or pay-now
 * page into my_bills_container, over billing details fetched each time the view is created.
 * onCreate caches the API singleton, the stored session cookie and a progress dialog. onCreateView
 * sets up the action bar, locks the drawer, wires the tabs and starts LoadMyBillsDetailsTask. The
 * task fetches off the main thread, stores the result in myBills and, on success, opens the plans
 * page; errors become dialogs, one of which logs the user out. Each page is built from whatever
 * myBills holds when its tab is pressed.
 */
package com.ralvibex.glideutilities.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvibex.glideutilities.HomeActivity;
import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
import com.ralvibex.glideutilities.jackson.tenant.mybills.Card;
import com.ralvibex.glideutilities.jackson.tenant.mybills.MyBills;
import com.ralvibex.glideutilities.services.Cookie;
import com.ralvibex.glideutilities.services.GlideApi;
import com.ralvibex.glideutilities.services.SharedPreferencesService;
import com.neopixl.pixlui.components.button.Button;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Fragment for "my bills"
 * 
 */

public class MyBillsFragment extends Fragment {
	
	/**
	 * Id of the last pressed tab. It starts at plans to match the page the finished fetch opens
	 * first.
	 */
	private int bottomTabId = R.id.tab_plans;
	private GlideApi glideApi;
	private Cookie cookie;
	private SharedPreferencesService sharedPreferencesService;
	private ProgressDialog prg;
	/**
	 * Billing details from the last completed fetch. It is null before the fetch ends and after a
	 * fetch that failed with an IOException, so every page must accept null.
	 */
	private MyBills myBills = null;
	private Activity activity = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity();
		GlideGoogleAnalytic.getInstance(activity).sendTrackerFrgmentScreenName(getClass());
		setHasOptionsMenu(true);
		glideApi = GlideApi.getInstance();
		sharedPreferencesService = SharedPreferencesService.getInstance(activity);
		// Read once here and used only by the fetch task, so a cookie stored later is not seen
		// until the fragment is created again.
		cookie = sharedPreferencesService.getApplicationServiceCookie(null);
		prg = new ProgressDialog(activity);
		prg.setMessage(activity.getResources().getString(R.string.please_wait));		
		// The user cannot dismiss the dialog; in this class only onPostExecute dismisses it.
		prg.setCancelable(false);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The host is cast to ActionBarActivity, so the fragment needs such a host. The bar shows
		// a back title with the up indicator, and the drawer is locked closed.
		ActionBar actionbar = ((ActionBarActivity) activity).getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.back);
		actionbar.setHomeAsUpIndicator(R.drawable.home_up_indicator);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowCustomEnabled(false);
		actionbar.show();
		((DrawerLayout) activity.findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		
		View rootView = inflater.inflate(R.layout.my_bills_fragment, container, false);		
		ViewGroup viewBottomTabContainer = (ViewGroup)rootView.findViewById(R.id.bottom_tab_container);		
		
		
		// An account type other than tenant, compared ignoring case, hides the fifth child of the
		// tab row (index 4) and sets the row's weight sum to 2 for the buttons that remain.
		if(!sharedPreferencesService.getAccountType("tenant").equalsIgnoreCase("tenant")){
			viewBottomTabContainer.getChildAt(4).setVisibility(View.GONE);
			((LinearLayout)viewBottomTabContainer).setWeightSum(2);			
		}
		
		// Only Button children get a listener, so other views in the tab row are left alone.
		for (int i = 0; i < viewBottomTabContainer.getChildCount(); i++) {
			View currentView = viewBottomTabContainer.getChildAt(i);
			if(currentView instanceof Button){
				((Button)currentView).setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						((Button)v).setTextColor(activity.getResources().getColor(R.color.my_house_top_tab_text_active));
						
						// The pressed tab gets the active colour here and its active icon in the
						// switch; ids outside the three tabs only change colour.
						bottomTabId = v.getId();
						switch (bottomTabId) {
						
						case R.id.tab_plans:							
							((Button)v).setCompoundDrawablesWithIntrinsicBounds(null , activity.getResources().getDrawable(R.drawable.ic_tab_plans_active) , null , null);							
							loadMyBillsPlans();
							break;
							
						case R.id.tab_payments:
							((Button)v).setCompoundDrawablesWithIntrinsicBounds(null , activity.getResources().getDrawable(R.drawable.ic_tab_payments_active) , null , null);							
							loadMyBillsPayments();
							break;
						
						case R.id.tab_cards:
							((Button)v).setCompoundDrawablesWithIntrinsicBounds(null , activity.getResources().getDrawable(R.drawable.ic_tab_cards_active) , null , null);							
							// Pressed before the fetch ends, this passes null cards, and
							// loadMyBillsPayNow then uses an empty default card id.
							loadMyBillsPayNow(myBills != null ? myBills.getCards() : null);
							break;
							
						default:
							break;
						}

						// Every other Button gets the default colour and plain icon. The equals
						// check skips the pressed one, so it keeps the active look set above.
						for (int j = 0; j < viewBottomTabContainer.getChildCount(); j++) {
							View currentView = viewBottomTabContainer.getChildAt(j);
							if(currentView instanceof Button && !v.equals(currentView)){
								((Button)currentView).setTextColor(activity.getResources().getColor(R.color.my_house_top_tab_text_default));
								
								switch (currentView.getId()) {
								case R.id.tab_plans:
									((Button)currentView).setCompoundDrawablesWithIntrinsicBounds(null , activity.getResources().getDrawable(R.drawable.ic_tab_plans) , null , null);									
									break;
								case R.id.tab_payments:
									((Button)currentView).setCompoundDrawablesWithIntrinsicBounds(null , activity.getResources().getDrawable(R.drawable.ic_tab_payments) , null , null);									
									break;
								case R.id.tab_cards:
									((Button)currentView).setCompoundDrawablesWithIntrinsicBounds(null , activity.getResources().getDrawable(R.drawable.ic_tab_cards) , null , null);									
									break;
								default:
									break;
								}								
							}
						}
					}					
				});				
			}
		}
		// The fetch runs on every onCreateView, so rebuilding the view, for example on return from
		// the back stack, fetches the bills again.
		new LoadMyBillsDetailsTask().execute();		
		return rootView;
	}
	
	/**
	 * call the fragment class for bills plans
	 */
	public void loadMyBillsPlans(){
		// The page gets the current myBills, which is null if the fetch has not finished. It is
		// placed even when the load ends after the activity saved its state, which HomeActivity
		// never restores. Any exception is swallowed, leaving the container unchanged.
		try{
			MyBillsPlansFragment myBillsPlansFragment = new MyBillsPlansFragment(myBills);			
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.replace(R.id.my_bills_container,myBillsPlansFragment);
			transaction.commitAllowingStateLoss();
			}catch (Exception e) {}		
	}	
	
	/**
	 * call the fragment class for bills payments
	 */
	public void loadMyBillsPayments(){
		try{
			MyBillsPaymentsFragment myBillsPaymentsFragment = new MyBillsPaymentsFragment(myBills);			
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.replace(R.id.my_bills_container,myBillsPaymentsFragment);
			// Unlike the plans page, this uses commit(), which throws once the activity has saved
			// its state. The catch swallows that, and the current page stays.
			transaction.commit();
			}catch (Exception e) {}		
	}
	
	/**
	 * call the fragment class for pay now
	 */
	public void loadMyBillsPayNow(List<Card> cards){		

		try{			
			// The id of the first card flagged default, as a string. It stays empty when cards is
			// null, empty or has no default. For example, cards with ids 7 and 9 where only 9 is
			// default give "9".
			String defaultCardId = "";
			if(cards != null && cards.size() > 0){
				for (Card card : cards) {
					if(card.isDefault()){
						defaultCardId = card.getId() + "";
						break;
					}
				}
			}			
			MyHousePayNowFragment myHousePayNowFragment = new MyHousePayNowFragment(defaultCardId,myBills);
			Bundle args = new Bundle();			
			// The page gets an empty arguments bundle; its data comes only through the
			// constructor.
			myHousePayNowFragment.setArguments(args);
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.replace(R.id.my_bills_container,myHousePayNowFragment);
			// Unlike the other two pages, this is put on the back stack, so Back returns to the
			// page shown before pay-now.
			transaction.addToBackStack("myHousePayNowFragment");
			transaction.commit();
			}catch (Exception e) {}		
	}
	
	private void showMessageDialog(int resouceStringId){
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);			
		dialog.setMessage(resouceStringId);			
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});		
		dialog.show();
	}
	
	private void showMessageDialog(String msg){
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);			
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
	 * The host must be a HomeActivity. Logout runs only when the user presses Ok.
	 */
	private void showMessageDialogForLogout(String msg){
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);			
		dialog.setMessage(msg);
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((HomeActivity)activity).logout();
				dialog.dismiss();
			}
		});		
		dialog.show();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	/**
	 * Loads billing details for the cookie taken in onCreate. The progress dialog is shown before
	 * the request and closed after the result is handled.
	 */
	private class LoadMyBillsDetailsTask extends AsyncTask<Void , Void , MyBills>{
		@Override
		protected void onPreExecute() {			
			prg.show();
			super.onPreExecute();
		}

		@Override
		protected MyBills doInBackground(Void... params) {
			MyBills myBills = null;
			try {
				// An IOException yields null, which onPostExecute reports as the connectivity
				// message. Other exceptions are not caught here.
				myBills = glideApi.getBillingDetails(cookie);
			} catch (IOException e) {
				e.printStackTrace();
			}			
			return myBills;
		}
		
		@Override
		protected void onPostExecute(MyBills myBills) {
			// A task that outlived its fragment, whose activity was recreated meanwhile, shows
			// nothing: its dialogs belong to the destroyed activity.
			if (!isAdded()) {
				return;
			}
			MyBillsFragment.this.myBills = myBills;
			
			// Three outcomes: details with no error open the plans page; an error response shows
			// its message and, if authentication is required, logs out on Ok; null shows the
			// internet-check message.
			if(myBills != null){
				if(!myBills.isError()){
					loadMyBillsPlans();	
				}else{					
					if(myBills.isRequiresAuthentication()){
						showMessageDialogForLogout(myBills.getMessage());						
					}else{
						showMessageDialog(myBills.getMessage());
					}					
				}
			}else{
				showMessageDialog(R.string.internet_verify_msg);
			}
			
			// Dismissed after every handled outcome, so the dialog closes whether the fetch
			// succeeded or not.
			prg.dismiss();
			super.onPostExecute(myBills);
		}
	}
}
