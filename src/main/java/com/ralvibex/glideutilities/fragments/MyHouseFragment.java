/*
 * Shows a house's services as swipeable pages, with a top row of service tabs and page dots kept
 * in step with the pager, and bottom tabs that switch between service, readings and usage views.
 * onCreate picks the account from the arguments (the first stored tenant sub-account, or a given
 * account id), and loadHouseDetails fetches that house's details on a worker thread; on the tenant
 * path it falls back to cached details when offline. When the fetch ends, it clears
 * isApiServiceRequest and tells the adapter to rebuild. changeData then puts the known services in
 * a fixed order, filters them by the current bottom tab and fills services and topTabList
 * together, so index i of each refers to the same page. A polling thread waits on the same flag
 * before wiring top tab clicks to the pager.
 */
package com.ralvibex.glideutilities.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.HouseDetails;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.Service;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.SubAccount;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.TenantDashboardDetails;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.Usage;
import com.ralvibex.glideutilities.services.Cookie;
import com.ralvibex.glideutilities.services.GlideApi;
import com.ralvibex.glideutilities.services.SharedPreferencesService;
import com.ralvibex.glideutilities.services.SystemApplicationServices;
import com.neopixl.pixlui.components.button.Button;
import com.neopixl.pixlui.components.textview.TextView;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

/**
 * Expects arguments with an accountType string, which must be present because equals is called on
 * it, and a bottomTabId naming one of the bottom tab buttons; non-tenant pages also read acc_id.
 */
public class MyHouseFragment extends Fragment {

	/**
	 * bottom tab container id 
	 */
	private int bottomTabId = R.id.tab_service; 

	/**
	 * true while the house details request is running
	 */
	private boolean isApiServiceRequest = true;
	/**
	 * this is the view pager holder 
	 */
	private ViewPager viewPager;
	/**
	 * View pager adapter 
	 */
	private MyHouseDataViewPagerAdapter myHouseDataViewPagerAdapter;

	/**
	 * no service message view
	 */
	private TextView noServiceMsgView ;

	/**
	 * This is the subAccount(SO) details  
	 */
	List<SubAccount> subAccounts;
	/**
	 * Current user subAccount 
	 * (account selected) 
	 */
	SubAccount  subAccount = null;
	/**
	 * cookie values
	 */
	Cookie cookie;


	/**
	 * Loading the house details 
	 * for selected subaccount/account
	 */
	private HouseDetails houseDetails = null;

	/**
	 * Glide REST API call object
	 */
	GlideApi glideApi ;

	/**
	 * list of top tab button
	 */
	private  List<View>  topTabList;
	/**
	 * the selected account index
	 */
	private int selectedAccountIndex = 0;

	/**
	 * menu object
	 */
	private Menu menu = null;
	/**
	 * top tab container
	 */
	private ViewGroup viewtopTabContainer = null;

	/**
	 * Activity
	 */
	private Activity activity = null;

	/**
	 * current pagenation dot view
	 */
	private LinearLayout currentDotView = null;

	/**
	 * Holds one dot view per page, rebuilt by changeData; child i belongs to pager page i, which
	 * onPageSelected relies on.
	 */
	private LinearLayout llPagerIndicater;

	/**
	 * progress dialog
	 */
	ProgressDialog prg;

	/**
	 * sharedPreferencesService 
	 */
	SharedPreferencesService sharedPreferencesService;

	/*
	 * tenant dashboard detail 
	 */
	TenantDashboardDetails tenantDashboardDetails;

	/**
	 * Turns each Service into JSON for the service page arguments built in getItem.
	 */
	private ObjectMapper mapper = new ObjectMapper();

	/**
	 * tab scroller
	 */
	private HorizontalScrollView tabScroller = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Kept in a field because the worker threads and listeners below post back to the UI
		// thread through it.
		activity = getActivity();
		GlideGoogleAnalytic.getInstance(activity).
		sendTrackerFrgmentScreenName(this.getClass());
		glideApi = GlideApi.getInstance();	
		prg = new ProgressDialog(activity);
		prg.setMessage(activity.getResources().getString(R.string.please_wait));
		// Not cancelable, so the page stays blocked until loadHouseDetails dismisses it.
		prg.setCancelable(false);
		
		try {
			sharedPreferencesService =  SharedPreferencesService.getInstance(activity);		
			cookie = sharedPreferencesService.getApplicationServiceCookie(null);
			Bundle args = getArguments();		
				if(args.getString("accountType").equals("tenant")){
					try {				
						tenantDashboardDetails = sharedPreferencesService.getDashboardDetails("");
					} catch (JSONException e) {
						e.printStackTrace();
						// Without the stored dashboard there is no account to load, so the page shows
						// its empty state.
						isApiServiceRequest = false;
						// Fragment requires super.onCreate to run, so this early return calls it
						// itself.
						super.onCreate(savedInstanceState);
						return;
					}				
							cookie = sharedPreferencesService.getApplicationServiceCookie(null);
							subAccounts =  tenantDashboardDetails.getAccounts();
							// selectedAccountIndex is 0 here, so the first stored sub-account is
							// used; the -1 passed on tells loadHouseDetails to work with this
							// sub-account.
							subAccount =  subAccounts.get(selectedAccountIndex);
							//loading details
							loadHouseDetails(-1);
				}else{
					// Non-tenant pages load the given account id directly, with no account
					// selection and no cached fallback.
					int accId = args.getInt("acc_id");			
					loadHouseDetails(accId);
				}
		} catch (JsonParseException e) {
			// Checked Jackson and I/O errors from the stored-data reads above are only logged.
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	

		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	

		// The host activity must be an ActionBarActivity for this cast to succeed.
		final ActionBar actionbar = ((ActionBarActivity ) activity).getSupportActionBar();
		Bundle args = getArguments();	
		bottomTabId = args.getInt("bottomTabId");	
		if(args.getString("accountType").equals("tenant")){
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setTitle(R.string.back);
			actionbar.setHomeAsUpIndicator(R.drawable.home_up_indicator);
			actionbar.setDisplayShowHomeEnabled(false);
			actionbar.setDisplayShowCustomEnabled(false);
			actionbar.show();				
		}else{
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setTitle(R.string.back);
			actionbar.setHomeAsUpIndicator(R.drawable.home_up_indicator);
			actionbar.setDisplayShowHomeEnabled(false);
			actionbar.setDisplayShowCustomEnabled(false);
			actionbar.show();
		}
		DrawerLayout mDrawerLayout=(DrawerLayout)activity.findViewById(R.id.drawer_layout);
		// Locks the host's navigation drawer closed, so it cannot be opened while this page is
		// shown.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		final View rootView = inflater.inflate(R.layout.my_house_fragment, container,false);
		viewtopTabContainer = (ViewGroup) rootView.findViewById(R.id.top_tab_container);
		
		// The top tab row's parent must be a HorizontalScrollView; onPageSelected scrolls it.
		tabScroller = (HorizontalScrollView) viewtopTabContainer.getParent();
		
		
		noServiceMsgView = (TextView) rootView.findViewById(R.id.txt_feature_not_available);
		llPagerIndicater = (LinearLayout) rootView.findViewById(R.id.page_indicater);
		
		viewPager = (ViewPager) rootView.findViewById(R.id.my_house_container);
		//View pager item extra space
		viewPager.setClipToPadding(false);
		// With clipping to padding off, equal padding on all sides plus a page margin of the same
		// size let neighbouring pages show at the edges, one padding width apart.
		int paddingPage = activity.getResources().getDimensionPixelSize(R.dimen.my_house_item_page_padding);
		viewPager.setPadding(paddingPage, paddingPage,paddingPage, paddingPage);
		viewPager.setPageMargin(paddingPage);
		//Set pager adapter
		myHouseDataViewPagerAdapter = new MyHouseDataViewPagerAdapter(getChildFragmentManager());		
		viewPager.setAdapter(myHouseDataViewPagerAdapter) ;
		
		//View pager onPageChangeListener
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				
				// changeData builds topTabList and the pages together, so position indexes both.
				Button activeTab = (Button) topTabList.get(position);				
				// From the fourth page on, the tab row scrolls to a large x, which
				// HorizontalScrollView limits to its right end; earlier pages scroll it back to
				// the start. For example, position 4 brings the last tabs into view.
				if(position>=3){
					tabScroller.scrollTo(10000, 0);
				}else{
					tabScroller.scrollTo(0, 0);	
				}
				for(View currentChild : topTabList){
					((Button)currentChild).setTextColor(activity.getResources().getColor(R.color.my_house_top_tab_text_default));	
				}
				activeTab.setTextColor(activity.getResources().getColor(R.color.my_house_top_tab_text_active));
				//pagination indicator
				if(currentDotView!=null){
					// The dot for a page is the child of llPagerIndicater at that position;
					// currentDotView stays null only until changeData has built the dots.
					currentDotView.getChildAt(0).setBackgroundResource(R.drawable.pager_ind_normal);
					currentDotView = (LinearLayout) llPagerIndicater.getChildAt(position);
					currentDotView.getChildAt(0).setBackgroundResource(R.drawable.pager_ind_active);
				}		
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {				
			}});	
		
	
		// bottomTabId must name a Button in this layout; an id other than the three handled below
		// keeps its default icon.
		Button defaultBottomTabView = (Button) rootView.findViewById(bottomTabId);

		//handle bottom tab selected rendering
		switch(bottomTabId){		
		case R.id.tab_service:
			defaultBottomTabView.setCompoundDrawablesWithIntrinsicBounds(null 
					, activity.getResources().getDrawable(R.drawable.ic_tab_service_active)
					, null, null);
			noServiceMsgView.setText(R.string.this_feature_not_available);
			break;
		case R.id.tab_readings:
			defaultBottomTabView.setCompoundDrawablesWithIntrinsicBounds(null 
					, activity.getResources().getDrawable(R.drawable.ic_tab_readings_active)
					, null, null);
			noServiceMsgView.setText(R.string.this_feature_not_available);
			break;

		case R.id.tab_usage:
			defaultBottomTabView.setCompoundDrawablesWithIntrinsicBounds(null 
					, activity.getResources().getDrawable(R.drawable.ic_tab_usage_active)
					, null, null);
			noServiceMsgView.setText(R.string.unable_to_show_energy_usage);
			break;

		}
		defaultBottomTabView.setTextColor(activity.getResources().getColor(R.color.my_house_top_tab_text_active));

		//bottom tab container
		final ViewGroup viewBottomTabContainer = (ViewGroup) rootView.findViewById(R.id.bottom_tab_container);
		//handle bottom tab click
		//loop for all button and set an click event
		for(int i=0;i<viewBottomTabContainer.getChildCount();i++){

			// Only Button children get a listener; other children of the bottom row are skipped.
			View currentView = viewBottomTabContainer.getChildAt(i);
			if(currentView instanceof Button){

				((Button)currentView).setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Clicks do nothing until changeData has built topTabList.
						if(topTabList!=null){
							for(View currentChild : topTabList){
								((Button)currentChild).setTextColor(activity.getResources().getColor(R.color.my_house_top_tab_text_default));	
							}
							((Button)v).setTextColor(activity.getResources().getColor(R.color.my_house_top_tab_text_active));
							// bottomTabId is set before the new adapter is built, because its
							// constructor runs changeData, which filters services by this id. For
							// example, switching to usage leaves only gas and electricity, each
							// only when the usage data allows it.
							bottomTabId = v.getId();
							//notify top tab and header adapter
							switch(bottomTabId){		
							case R.id.tab_service:
								viewPager.destroyDrawingCache();
								// A fresh adapter replaces the old one, so pages, tabs and dots
								// are rebuilt for the new bottom tab.
								myHouseDataViewPagerAdapter = new MyHouseDataViewPagerAdapter(getChildFragmentManager());
								viewPager.setAdapter(myHouseDataViewPagerAdapter) ;
								((Button)v).setCompoundDrawablesWithIntrinsicBounds(null 
										, activity.getResources().getDrawable(R.drawable.ic_tab_service_active)
										, null, null);
								noServiceMsgView.setText(R.string.this_feature_not_available);
								break;
							case R.id.tab_readings:
								viewPager.destroyDrawingCache();
								myHouseDataViewPagerAdapter = new MyHouseDataViewPagerAdapter(getChildFragmentManager());
								viewPager.setAdapter(myHouseDataViewPagerAdapter) ;
								((Button)v).setCompoundDrawablesWithIntrinsicBounds(null 
										, activity.getResources().getDrawable(R.drawable.ic_tab_readings_active)
										, null, null);
								noServiceMsgView.setText(R.string.this_feature_not_available);
								break;

							case R.id.tab_usage:
								viewPager.destroyDrawingCache();
								myHouseDataViewPagerAdapter = new MyHouseDataViewPagerAdapter(getChildFragmentManager());
								viewPager.setAdapter(myHouseDataViewPagerAdapter) ;
								((Button)v).setCompoundDrawablesWithIntrinsicBounds(null 
										, activity.getResources().getDrawable(R.drawable.ic_tab_usage_active)
										, null, null);
								noServiceMsgView.setText(R.string.unable_to_show_energy_usage);
								break;
							}
							// Every other bottom button goes back to the default colour and its
							// inactive icon.
							for(int i=0;i<viewBottomTabContainer.getChildCount();i++){
								View currentChild = viewBottomTabContainer.getChildAt(i);
								if(currentChild instanceof Button) {
									if(!v.equals(currentChild))	{
										((Button)currentChild).setTextColor(activity.getResources().getColor(R.color.my_house_top_tab_text_default));		
										switch(currentChild.getId()){
										case R.id.tab_service:		
											((Button)currentChild).setCompoundDrawablesWithIntrinsicBounds(null 
													, activity.getResources().getDrawable(R.drawable.ic_tab_service)
													, null, null);
											break;
										case R.id.tab_readings:
											((Button)currentChild).setCompoundDrawablesWithIntrinsicBounds(null 
													, activity.getResources().getDrawable(R.drawable.ic_tab_readings)
													, null, null);
											break;
										case R.id.tab_usage:

											((Button)currentChild).setCompoundDrawablesWithIntrinsicBounds(null 
													, activity.getResources().getDrawable(R.drawable.ic_tab_usage)
													, null, null);
											break;
										}
									}								
								}
							}							
						}
					}});
			}			
		}
		//handle top tab selected rendering.
		//top tab click
		//pager selected 
		new Thread(new Runnable(){
			@Override
			public void run() {			
				// Polls every 200 ms, off the UI thread, until the details request clears the
				// flag, which it does whether it succeeds or fails.
				while(isApiServiceRequest){
					// An interrupted sleep is only logged and the loop goes on polling.
					try {Thread.sleep(200);} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Listeners are attached once, on the UI thread, after the flag clears; they read
				// topTabList on each click, so they follow later rebuilds.
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {				
						for(int i=0;i<viewtopTabContainer.getChildCount();i++){
							View currentView;
							currentView = viewtopTabContainer.getChildAt(i);
							if(currentView instanceof Button){																 
								((Button)currentView).setOnClickListener(new View.OnClickListener(){
									// Marks the clicked tab active and resets every other tab in
									// the container to the default colour.
									@Override
									public void onClick(View v) {

										((Button)v).setTextColor(activity.getResources().getColor(R.color.my_house_top_tab_text_active));
										//for remaining view in container										 
										for(int j=0;j<viewtopTabContainer.getChildCount();j++){
											View currentChild = viewtopTabContainer.getChildAt(j);
											if(currentChild instanceof Button){
												if(!v.equals(currentChild))	{
													((Button)currentChild).setTextColor(activity.getResources().getColor(R.color.my_house_top_tab_text_default));		

												}								
											}
										}

										// Finds the clicked tab's index in topTabList, which is
										// also its page index; a tab not in the list leaves the
										// page unchanged.
										int tmpCount = 0;

										for(View topTempTab : topTabList) {
											if(v.equals(topTempTab)){
												viewPager.setCurrentItem(tmpCount);
												break;
											}
											tmpCount++;
										}
									}	
								});
							}			
						}
					}});
			}}).start();
		return rootView;      
	}


	@Override
	public void onDestroyView() {
		if(menu!=null){
		menu.removeItem(R.id.add_new_card);
		}
		super.onDestroyView();
	}

	/**
	 * Load house details
	 * over the rest service
	 * @param accId 
	 * Account id
	 */
	public void loadHouseDetails(final int accId){
		// Shown on the calling thread, which must be the UI thread; the network calls then run on
		// a worker thread.
		prg.show();
		new Thread(new Runnable() {	
			@Override
			public void run() {			
				try {	
					// -1 marks the tenant path: online, the stored sub-account is selected first
					// and then its details are fetched with the same cookie; offline, the cached
					// details are read instead.
					if(accId==-1){
						boolean checkRequest = SystemApplicationServices.checkInternet(activity);
						if(checkRequest){
							glideApi.selectAccount((int)subAccount.getId(), subAccount.getType(), cookie);
							houseDetails = glideApi.getHouseDetails((int)subAccount.getId(), cookie);
						}else{
							houseDetails = sharedPreferencesService.getHousDetails("");
						}
						// Stores whichever details were obtained, fetched or cached, as the cached
						// copy read on the offline branch.
						sharedPreferencesService.saveHouseDetailse(houseDetails.getResponseString());
					}else{
						boolean chechResponse = SystemApplicationServices.checkInternet(activity);
						// Offline on this path, houseDetails is not set (it is still null on a
						// first load), so the adapter ends with no pages and shows the no-service
						// message.
						if(chechResponse){
							houseDetails = glideApi.getHouseDetails(accId, cookie);
						}						
					}				
						// Cleared before the UI update so that changeData, called from
						// notifyDataSetChanged, builds the tabs instead of skipping them.
						isApiServiceRequest = false; 	
						activity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								myHouseDataViewPagerAdapter.notifyDataSetChanged();	
								prg.dismiss();
							}
						});
				} catch (SocketTimeoutException e) {
					// SocketTimeoutException is an IOException, so it must be caught before the
					// general case; a timeout gets a generic error message, other I/O errors a
					// message to check the connection.
					isApiServiceRequest = false;
					activity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							myHouseDataViewPagerAdapter.notifyDataSetChanged();
							prg.dismiss();
							AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
							dialog.setMessage(R.string.something_went_wrong);
							dialog.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {								
									dialog.dismiss();
								}
							});
							dialog.show();
						}});
				} catch (IOException e) {
					isApiServiceRequest = false;
					activity.runOnUiThread(new Runnable(){
						@Override
						public void run() {	
							myHouseDataViewPagerAdapter.notifyDataSetChanged();
							prg.dismiss();
							AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
							dialog.setMessage(R.string.internet_verify_msg);
							dialog.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {								
									dialog.dismiss();
								}
							});
							dialog.show();
						}});
					e.printStackTrace();
				}
				// Posted after success or either caught failure, so the progress dialog is closed
				// on every path that reaches here.
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {									
						prg.dismiss();
					}});
			}
		}).start();
	}





	/**
	 * View pager adapter
	 * My house data set
	 * with extends fragment state pager adapter
	 * + ServiceFragment
	 * + ReadingFragment
	 * + UsageFragment
	 */
	private class MyHouseDataViewPagerAdapter extends FragmentStatePagerAdapter  {

		/**
		 * Pages in display order for the current bottom tab; it stays null until changeData runs
		 * with the request finished, and after that index i pairs with topTabList index i.
		 */
		private List<Service> services;
		/**
		 * The seven top tab views are looked up in changeData and stay hidden unless their service
		 * is shown.
		 */
		private View summaryTab = null;
		private View gasTab = null;
		private View telephoneTab = null;
		private View electricityTab = null;
		private View tvTab = null;
		private View waterTab = null;
		private View broadBandTab = null;

		public MyHouseDataViewPagerAdapter(FragmentManager fm) {
			super(fm);
			// Builds services and the tab row at construction, so the pager gets a count as soon
			// as the adapter is set.
			changeData();		
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// position is always below services.size(), because getCount returns that size.
			Service service = services.get(position);
			switch(bottomTabId){		
			case R.id.tab_service:
				MyHouseServiceFragment serviceFragment = MyHouseServiceFragment.newInstance(service, houseDetails);
				fragment = serviceFragment;
				// "{}" stays as the payload if turning the service into JSON fails.
				String strJson = "{}";
				try {
					strJson = mapper.writeValueAsString(service);
				} catch (JsonGenerationException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Each page gets its own copy of this fragment's arguments, with its own keys added.
				Bundle args = new Bundle(getArguments());
				// houseDetails is not null here, because getCount returns 0 without it.
				args.putString("houseDetails", houseDetails.getResponseString());
				args.putString("service", strJson);			
				serviceFragment.setArguments(args);		
				break;
			case R.id.tab_readings:
				MyHouseReadingsFragment myHouseReadingsFragment = null;
				Bundle readingArgs = new Bundle(getArguments());
				// Readings pages exist only for gas, electricity and water, because changeData
				// leaves every other service out for this tab, so one of these branches always
				// creates the fragment.
				if(service.getName().equalsIgnoreCase("gas")){
					myHouseReadingsFragment =  MyHouseReadingsFragment.getInstance(houseDetails, R.id.tab_gas);
					readingArgs.putInt("readingType", R.id.tab_gas);
				}else if(service.getName().equalsIgnoreCase("electricity")){
					myHouseReadingsFragment =  MyHouseReadingsFragment.getInstance(houseDetails, R.id.tab_electricity);
					readingArgs.putInt("readingType", R.id.tab_electricity);
				}else if(service.getName().equalsIgnoreCase("water")){					
					myHouseReadingsFragment =  MyHouseReadingsFragment.getInstance(houseDetails,R.id.tab_water);
					readingArgs.putInt("readingType", R.id.tab_water);
				}
				readingArgs.putString("houseDetails", houseDetails.getResponseString());
				myHouseReadingsFragment.setArguments(readingArgs);	
				fragment = myHouseReadingsFragment;
				break;
			case R.id.tab_usage:
				MyHouseUsageFragment myHouseUsageFragment= MyHouseUsageFragment.newInstance(houseDetails);			

				// Unlike the other tabs, usage pages get a new Bundle without this fragment's
				// arguments; only gas and electricity reach this branch.
				Bundle usageArgs = new Bundle();
				if(service.getName().equalsIgnoreCase("gas")){
					usageArgs.putInt("myhouseServiceTypeId", R.id.tab_gas);
				}else if (service.getName().equalsIgnoreCase("electricity")){
					usageArgs.putInt("myhouseServiceTypeId", R.id.tab_electricity);
				}
				usageArgs.putString("houseDetails", houseDetails.getResponseString());
				myHouseUsageFragment.setArguments(usageArgs);
				fragment = myHouseUsageFragment;
				break;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			// Zero pages until house details exist and services has been built.
			return  ((houseDetails!=null)? ( (services!=null)? services.size():0 ):0);
		}

		@Override
		public void notifyDataSetChanged(){			
			// Rebuilds before calling super, so the pager reads the new count and pages.
			changeData();
			super.notifyDataSetChanged();
		}

		/**
		 * Change the dataset
		 * based on my account tab selection.
		 */
		@SuppressLint("InflateParams")
		private void changeData(){
			// While the details request runs, the whole rebuild is skipped and services and
			// topTabList keep their earlier values; the dot and message block below is inside this
			// check too.
			if (!isApiServiceRequest){
				summaryTab = viewtopTabContainer.findViewById(R.id.tab_summary);
				gasTab = viewtopTabContainer.findViewById(R.id.tab_gas);
				telephoneTab = viewtopTabContainer.findViewById(R.id.tab_telephone);
				tvTab = viewtopTabContainer.findViewById(R.id.tab_tv);
				electricityTab = viewtopTabContainer.findViewById(R.id.tab_electricity);
				waterTab = viewtopTabContainer.findViewById(R.id.tab_water);
				broadBandTab = viewtopTabContainer.findViewById(R.id.tab_broadband);
				// All tabs start hidden; the loop below shows only those it adds to topTabList.
				summaryTab.setVisibility(View.GONE);
				gasTab.setVisibility(View.GONE);
				telephoneTab.setVisibility(View.GONE);
				tvTab.setVisibility(View.GONE);
				electricityTab.setVisibility(View.GONE);
				waterTab.setVisibility(View.GONE);
				broadBandTab.setVisibility(View.GONE);
				
				//services sorted by display order key
				Map<String, Service> treeMap = new TreeMap<String, Service>();
				// A TreeMap sorts by the one-letter keys, which fixes the order summary, gas,
				// electricity, water, telephone line, broadband, tv licence, whatever order the
				// server sends. For example, [broadband, gas] plus the added summary gives keys a,
				// b, f, so the pages are summary, gas, broadband.
				try{
					List<Service> tempList = houseDetails.getHouse().getServices();
					Service serviceTemp = new Service();
					serviceTemp.setName("summary");
					// A summary entry with only a name is put first, so the summary tab has a
					// service to pair with.
					tempList.add(0, serviceTemp);

					// Names match case-insensitively; a repeated name replaces the earlier entry,
					// and names not listed are dropped.
					for(Service service : tempList){
						if(service.getName().equalsIgnoreCase("summary")){
							treeMap.put("a", service);
						}else if(service.getName().equalsIgnoreCase("gas")){
							treeMap.put("b", service);
						}else if(service.getName().equalsIgnoreCase("electricity")){
							treeMap.put("c", service);
						}else if(service.getName().equalsIgnoreCase("water")){
							treeMap.put("d", service);
						}else if(service.getName().equalsIgnoreCase("telephone line")){
							treeMap.put("e", service);
						}else if(service.getName().equalsIgnoreCase("broadband")){
							treeMap.put("f", service);
						}else if(service.getName().equalsIgnoreCase("tv licence")){
							treeMap.put("g", service);
						}
					}
				}catch(Exception e){

				}				
			
				// Any exception above, such as one from a null houseDetails, is swallowed and
				// leaves treeMap with whatever was added before it; with no entries, the
				// no-service message is shown.
				services = new ArrayList<Service>();
				Service tempService;	
				
				topTabList = new ArrayList<View>();

				// Read only when the bottom tab is usage.
				Usage usageOBJ = (houseDetails != null) ? houseDetails.getUsage() : null;
				
				for(String string : treeMap.keySet()){
					 tempService = treeMap.get(string);

					// Summary, telephone line, tv licence and broadband appear only on the service
					// tab; water also appears on readings; gas and electricity appear on all
					// three, but on usage only when the usage flags allow.
					if(tempService.getName().equalsIgnoreCase("summary") && (bottomTabId != R.id.tab_readings && bottomTabId != R.id.tab_usage)){
						
						services.add(tempService);
						topTabList.add(summaryTab);
						summaryTab.setVisibility(View.VISIBLE);

					}else if(tempService.getName().equalsIgnoreCase("gas")){	
						if(bottomTabId == R.id.tab_usage){ 
							if(usageOBJ.isShowGas()){
								services.add(tempService);
								topTabList.add(gasTab);
								gasTab.setVisibility(View.VISIBLE);	
							}
						}else{
							services.add(tempService);
							topTabList.add(gasTab);
							gasTab.setVisibility(View.VISIBLE);	
						}
					}else if (tempService.getName().equalsIgnoreCase("telephone line") && (bottomTabId != R.id.tab_readings && bottomTabId != R.id.tab_usage)){
						//telephone line
						topTabList.add(telephoneTab);
						services.add(tempService);
						telephoneTab.setVisibility(View.VISIBLE);

					}else if (tempService.getName().equalsIgnoreCase("tv licence") && (bottomTabId != R.id.tab_readings && bottomTabId != R.id.tab_usage)){
						//tv licence
						topTabList.add(tvTab);
						services.add(tempService);
						tvTab.setVisibility(View.VISIBLE);
					}else if(tempService.getName().equalsIgnoreCase("electricity")){
						//electricity
						if(bottomTabId == R.id.tab_usage){
							if(usageOBJ.isShowElectricity()){
								topTabList.add(electricityTab);
								services.add(tempService);   
								electricityTab.setVisibility(View.VISIBLE);
							}
						}else{
							topTabList.add(electricityTab);
							services.add(tempService); 	    				
							electricityTab.setVisibility(View.VISIBLE);
						}
					}else if(tempService.getName().equalsIgnoreCase("water") && bottomTabId != R.id.tab_usage){
						topTabList.add(waterTab);
						services.add(tempService);
						waterTab.setVisibility(View.VISIBLE);

					}else if (tempService.getName().equalsIgnoreCase("broadband") && (bottomTabId != R.id.tab_readings && bottomTabId != R.id.tab_usage)){
						topTabList.add(broadBandTab);
						services.add(tempService);
						broadBandTab.setVisibility(View.VISIBLE);
					}
				}  
			

			// With at least one tab, the message is hidden, the first tab is marked, and the dots
			// are rebuilt with one per page and the first one active.
			if(topTabList.size()>0){
				noServiceMsgView.setVisibility(View.GONE);
				//for selected view in container 
				((Button)topTabList.get(0)).setTextColor(activity.getResources().getColor(R.color.my_house_top_tab_text_active));				

				//pagination 
				llPagerIndicater.removeAllViewsInLayout();
				//add view to container

				for(int k = 0;k<services.size();k++){
					// Inflated with no parent, then added to the dot container; one dot per
					// service.
					LinearLayout llDot = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.page_ind_dot, null);
					if(k==0){
						llDot.getChildAt(0).setBackgroundResource(R.drawable.pager_ind_active);
						// currentDotView starts at page 0, and onPageSelected moves it from there.
						currentDotView = llDot;
					}
					llPagerIndicater.addView(llDot);
				}

				llPagerIndicater.setVisibility(View.VISIBLE);

			}else{
				// When the current bottom tab has no services, the dots are hidden and the message
				// set for that tab is shown.
				llPagerIndicater.setVisibility(View.GONE);
				noServiceMsgView.setVisibility(View.VISIBLE);
			}
		}

		}



	}			
	/**
	 * Nothing extra is saved; a re-created fragment loads again from its arguments in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);  
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}	
}
