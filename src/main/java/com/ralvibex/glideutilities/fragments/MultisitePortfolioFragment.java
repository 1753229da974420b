/*
 * Lists the user's properties fetched from the server, each row showing an address and six
 * coloured status circles, and opens a per-house fragment when a row is tapped. onCreate prepares
 * the progress dialog and the preferences service. onCreateView configures the action bar and
 * drawer, wires the list, checkbox and click handlers, then starts FetchHouseDetails. A successful
 * fetch is stored in houseServices and filtered into filterdHouse, the only list RowListAdapter
 * reads. The checkbox rebuilds filterdHouse from that same array, so toggling never refetches;
 * both filter methods need rowListAdapter, which onCreateView creates before the fetch starts.
 */
package com.ralvibex.glideutilities.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.jackson.common.Account;
import com.ralvibex.glideutilities.jackson.multisite.dashboard.HouseService;
import com.ralvibex.glideutilities.jackson.tenant.AccountLoginAssociated;
import com.ralvibex.glideutilities.services.GlideApi;
import com.ralvibex.glideutilities.services.SharedPreferencesService;
import com.ralvibex.glideutilities.services.SystemApplicationServices;
import com.neopixl.pixlui.components.checkbox.CheckBox;
import com.neopixl.pixlui.components.textview.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * Fragment where all the property addresses are listed 
 * and which has a side navigation drawer
 */
@SuppressLint({ "NewApi","InflateParams"})
public class MultisitePortfolioFragment extends Fragment {
	// Cached in onCreate and used for resources, views, the row inflater and the intent extras, so
	// it is set before any view of this fragment exists.
	private Activity activity = null;
	// Last horizontal offset of the content container, used only below Honeycomb as the start
	// point of the next zero-length animation.
	float lastTranslate = 0.0f;
	private ActionBar actionbar;		
	private SharedPreferencesService sharedPreferencesService = null;
	// Shown while FetchHouseDetails runs and dismissed when it finishes, whether or not the fetch
	// succeeded.
	private ProgressDialog prg = null;
	private DrawerLayout drawerLayout;
	private RowListAdapter rowListAdapter = null;
	// Full server result; null until the first fetch returns a non-null array, and left untouched
	// by a failed fetch.
	private HouseService[] houseServices = null;
	// Rows currently shown; starts empty and is replaced by a new list on every filter rather than
	// cleared.
	private List<HouseService> filterdHouse = new ArrayList<HouseService>();
	// the account list
	private List<Account> accounts = null;	
	// The dialog is made non-cancelable, so the user cannot dismiss it while the house fetch is in
	// progress.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity();
		setHasOptionsMenu(false);	
		sharedPreferencesService = SharedPreferencesService.getInstance(activity);
		prg = new ProgressDialog(activity);
		prg.setMessage(activity.getResources().getString(R.string.please_wait)); 
		prg.setCancelable(false);
		super.onCreate(savedInstanceState);
	}
	
	// Runs every time the view is created, so each pass re-reads the accounts and starts a new
	// house fetch.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(false);	
		actionbar = ((ActionBarActivity)activity).getSupportActionBar();
		
		//Enable back button
		actionbar.setDisplayHomeAsUpEnabled(true);			
		//Set custom back text
		actionbar.setTitle(R.string.back);		//Can pass your custom back text here
		//Set custom back image
		actionbar.setHomeAsUpIndicator(R.drawable.home_up_indicator);
		
		actionbar.setDisplayShowCustomEnabled(false);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.show();
		
		// Both the drawer and home_container are looked up in the host activity's layout, so this
		// fragment needs an activity that contains them.
		drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		// While locked closed, swipe gestures cannot open the drawer; the toggle below still
		// reacts to slides and to the drawer settling open or closed.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		View spinnerLayer = inflater.inflate(R.layout.action_bar_spinner,null);
		actionbar.setCustomView(spinnerLayer);	
		final FrameLayout frameLayout = (FrameLayout) activity
				.findViewById(R.id.home_container);		
		// Create a new ActionBarDrawerToggle of the standard home
		// actionbarDrawerToggle
		final ActionBarDrawerToggle actionbarDrawerToggle = new ActionBarDrawerToggle(
				activity, // Host Activity
				drawerLayout, // DrawerLayout object
				R.drawable.ic_home_menu, 	// Icon if side menu 
				0, // String description for
				   // accessibility
				0 // String description for closed
				   // drawer
		) {

			// Called when a drawer has settled in a completely closed
			// state.
			public void onDrawerClosed(View view) {				
				// The action bar icon differs between the settled closed and settled open states.
				actionbar.setIcon(R.drawable.btn_menu_close);
			}

			// Called when a drawer has settled in a completely
			// open state.
			public void onDrawerOpened(View drawerView) {
				actionbar.setIcon(R.drawable.btn_menu_open);
			}

			// Slide the home container along with the drawer
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Moves the content by the visible part of the drawer: a drawer 300 px wide at
				// slideOffset 0.5 gives 150 px, and 300 px once fully open.
				float moveFactor = (drawerView.getWidth() * slideOffset);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					frameLayout.setTranslationX(moveFactor);
				} else {
					// Older platforms lack setTranslationX, so a zero-duration animation from the
					// previous offset with fillAfter holds the container at the new position.
					// lastTranslate is then updated so the next slide starts there, e.g. from 150
					// to 200 after the example above.
					TranslateAnimation anim = new TranslateAnimation(
							lastTranslate, moveFactor, 0.0f, 0.0f);
					anim.setDuration(0);
					anim.setFillAfter(true);
					frameLayout.startAnimation(anim);
					lastTranslate = moveFactor;
				}
			}
		};
		drawerLayout.setDrawerListener(actionbarDrawerToggle); 
		
		
		AccountLoginAssociated accountLoginAssociated;
		try
		{
			// Reads the stored account login data from preferences; any JSON or IO failure is
			// printed, leaves accounts unchanged, and layout setup continues.
			accountLoginAssociated = this.sharedPreferencesService.getAccountLoginAssociated("");
			accounts = accountLoginAssociated.getAccounts();
			String[] accountsAddress = new String[accounts.size()];
			int accCount = 0;
			Iterator<Account> accountIterator = accounts.iterator();
			while(accountIterator.hasNext())
			{
				Account acc= accountIterator.next();
				accountsAddress[accCount] = acc.getAccountName();
				accCount++;
			}
		}
		catch(JsonParseException jsonParseException)
		{
			jsonParseException.printStackTrace();
		}
		catch(JsonMappingException jsonMappingException)
		{
			jsonMappingException.printStackTrace();
		}
		catch(IOException ioException)
		{
			ioException.printStackTrace();
		}
		
		
		
		
		// Inflate the multisite portfolio layout
		View rootView = inflater.inflate(R.layout.multisite_portfolio_fragment, container, false);		
		
		ListView listRowContainer = (ListView)rootView.findViewById(R.id.list_row_container);
		rowListAdapter = new RowListAdapter();
		listRowContainer.setAdapter(rowListAdapter);
		
		//Deal with the load all houses checkbox and conduct appropriate action
		CheckBox chkLoadAll = (CheckBox)rootView.findViewById(R.id.load_all_houses);
		// Checked shows every house, unchecked only active ones; both rebuild from the
		// houseServices already in memory.
		chkLoadAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					loadAllHouses();
				}
				else
				{
					filterActiveHouses();
				}
			}
		});
		listRowContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View container,
					int position, long id) {
				// A tap is ignored without feedback when checkInternet reports no connection;
				// otherwise the tapped house's id opens its detail fragment.
				if(SystemApplicationServices.checkInternet(activity)){
					HouseService houseService = (HouseService)parent.getItemAtPosition(position);
					loadMyHouseFragment(houseService.getId());
				}				
			}
		});
		
		/*
		 * Fill the list with the house information
		 * from the server
		 */
		new FetchHouseDetails().execute();
		return rootView;
	}
	// Builds MyHouseFragment arguments from the activity's intent extras plus the multisite
	// account type, the house id and the service tab id, then swaps it into home_container. Adding
	// the transaction to the back stack lets Back return to this list; any exception is printed
	// and the navigation is dropped.
	public void loadMyHouseFragment(int accId){
		try{
			MyHouseFragment myHouseFragment = new MyHouseFragment();
			//Now add the values to the bundle so that we can pick all the required values
			Bundle args = activity.getIntent().getExtras();
		    
			args.putString("accountType", "multisite");
			args.putInt("acc_id", accId);
			args.putInt("bottomTabId",R.id.tab_service);
			myHouseFragment.setArguments(args);
		
			FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.home_container, myHouseFragment);
			fragmentTransaction.addToBackStack("myHouseFragment");
			fragmentTransaction.commit();
		}
		catch(Exception exception){
			exception.printStackTrace();
		}
	}
	
	// Each call visits every house and keeps, in server order, those whose isActive is true; with
	// no data yet the list ends up empty.
	public void filterActiveHouses()
	{
		this.filterdHouse = new ArrayList<HouseService>();
		if(this.houseServices!=null)
		{
			for(HouseService houseService : this.houseServices)
			{				
				if(houseService.isActive())
				{
					this.filterdHouse.add(houseService);
				}
			}
		}
		//Notify the change that is done here
		this.rowListAdapter.notifyDataSetChanged();
	}
	
	// Copies every fetched house in order, so with five houses of which two are inactive the list
	// shows five rows instead of three.
	public void loadAllHouses()
	{
	
		this.filterdHouse = new ArrayList<HouseService>();
		if(this.houseServices!=null)
		{
			for(HouseService houseService : this.houseServices)
			{				
				
				this.filterdHouse.add(houseService);
				
			}
		}
		//Notify the change that is done here
		this.rowListAdapter.notifyDataSetChanged();
		
	}
	
	// Adds nothing to the default saved state; the house data is fetched again when onCreateView
	// next runs.
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	// Binds filterdHouse to the list view by reading the outer fields directly, so it must be
	// notified after any rebuild of that list.
	private class RowListAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {			
			// Reports zero rows until a fetch has stored houseServices, even though filterdHouse
			// already exists as an empty list.
			return (houseServices!=null)? filterdHouse.size():0;
		}

		@Override
		public Object getItem(int position) {
			return filterdHouse.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id comes from the item's hashCode rather than its position.
			return getItem(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			HouseService houseService = (HouseService)this.getItem(position);
			View rootView;
			// Recycled rows are reused as they are; every field below is set again, so a reused
			// row never keeps a previous house's address or icons.
			if(convertView==null){
				// use a layout inflator to 
				// create a new view
				rootView = activity.getLayoutInflater().inflate(R.layout.blue_table_7_col_row, null);
			}
			else
			{
				rootView = convertView;
			}
			TextView txtHomeAddress = (TextView)rootView.findViewById(R.id.home_address);
			txtHomeAddress.setText(houseService.getAddress1());
			// deal with the icons here as well
			ImageView imgGasView = (ImageView)rootView.findViewById(R.id.img_state_gass);
			ImageView imgElecView  = (ImageView)rootView.findViewById(R.id.img_state_electricity);
			ImageView imgWaterView = (ImageView)rootView.findViewById(R.id.img_state_water);
			ImageView imgTelephone = (ImageView)rootView.findViewById(R.id.img_state_telephone);
			ImageView imgBroadBand = (ImageView)rootView.findViewById(R.id.img_state_broadband);
			ImageView imgTv = (ImageView)rootView.findViewById(R.id.img_state_tv);
			
			//First fetch the status of all the services
			int drawableIdGas = R.drawable.circlegrey;
			int drawableIdElec = R.drawable.circlegrey;
			int drawableIdWater = R.drawable.circlegrey;
			int drawableIdTelephone = R.drawable.circlegrey;
			int drawableIdBroadband = R.drawable.circlegrey;
			int drawableIdTv = R.drawable.circlegrey;
			String gasColor = houseService.getGas();
			String elecColor = houseService.getElec();
			String waterColor = houseService.getWater();
			String telephoneColor = houseService.getTelephone();
			String broadBandColor = houseService.getBroadband();
			String tvColor = houseService.getTvlicence();
			//Now set their corresponding drawable
			if(gasColor.equals("green")){
				drawableIdGas = R.drawable.circlegreen;
			}
			else if(gasColor.equals("red")){
				drawableIdGas = R.drawable.circlered;
			}
			else if(gasColor.equals("orange")){
				drawableIdGas = R.drawable.circleorange;
			}
			
			if(elecColor.equals("green")){
				drawableIdElec = R.drawable.circlegreen;
			}
			else if(elecColor.equals("red")){
				drawableIdElec = R.drawable.circlered;
			}
			else if(elecColor.equals("orange")){
				drawableIdElec = R.drawable.circleorange;
			}
			
			if(waterColor.equals("green")){
				drawableIdWater = R.drawable.circlegreen;
			}
			else if(waterColor.equals("red")){
				drawableIdWater = R.drawable.circlered;
			}
			else if(waterColor.equals("orange")){
				drawableIdWater = R.drawable.circleorange;
			}
			if(telephoneColor.equals("green")){
				drawableIdTelephone = R.drawable.circlegreen;
			}
			else if(telephoneColor.equals("red")){
				drawableIdTelephone = R.drawable.circlered;
			}
			else if(telephoneColor.equals("orange")){
				drawableIdTelephone = R.drawable.circleorange;
			}
			
			if(broadBandColor.equals("green")){
				drawableIdBroadband = R.drawable.circlegreen;
			}
			else if(broadBandColor.equals("red")){
				drawableIdBroadband = R.drawable.circlered;
			}
			else if(broadBandColor.equals("orange")){
				drawableIdBroadband = R.drawable.circleorange;
			}
			if(tvColor.equals("green")){
				drawableIdTv = R.drawable.circlegreen;
			}
			else if(tvColor.equals("red")){
				drawableIdTv = R.drawable.circlered;
			}
			else if(tvColor.equals("orange")){
				drawableIdTv = R.drawable.circleorange;
			}
			
			// Drawables are looked up only after all six ids are chosen, one per service.
			Resources res = activity.getResources();
			Drawable gasDrawable = res.getDrawable(drawableIdGas);
			Drawable elecDrawable = res.getDrawable(drawableIdElec);
			Drawable waterDrawable = res.getDrawable(drawableIdWater);
			Drawable telephoneDrawable = res.getDrawable(drawableIdTelephone);
			Drawable broadbandDrawable = res.getDrawable(drawableIdBroadband);
			Drawable tvDrawable = res.getDrawable(drawableIdTv);
			
			
			
			
			imgGasView.setImageDrawable(gasDrawable);
			imgElecView.setImageDrawable(elecDrawable);
			imgWaterView.setImageDrawable(waterDrawable);
			imgTelephone.setImageDrawable(telephoneDrawable);
			imgBroadBand.setImageDrawable(broadbandDrawable);
			imgTv.setImageDrawable(tvDrawable);
			return rootView;
		}
		
	}
	
	// Runs the house request off the UI thread and stores its result on the UI thread in
	// onPostExecute, so houseServices and filterdHouse only change on the main thread.
	private class FetchHouseDetails extends AsyncTask<Void, Void, HouseService[]>
	{

		@Override
		protected void onPreExecute() {
			prg.show();			
			super.onPreExecute();
		}

		@Override
		protected HouseService[] doInBackground(Void... params) {
			
			// Local array that hides the outer field; it reaches the fragment only through
			// onPostExecute.
			HouseService[] houseServices = null;
			try {
				houseServices = GlideApi.getInstance()
						.getHousesDetails(sharedPreferencesService.getApplicationServiceCookie(null));
				
			} catch (IOException e) {
				// On IOException the task returns null, which onPostExecute treats as no update.
				e.printStackTrace();
			}			
			return houseServices;
		}

		@Override
		protected void onPostExecute(HouseService[] result) {
			// The dialog is dismissed first so it closes even when the result is null and the list
			// keeps its previous rows.
			prg.dismiss();
			if(result!=null){
				houseServices = result;
				/*Show only the active houses by default*/
				filterActiveHouses();
					
			}
			super.onPostExecute(result);
		}
		
	}

}
