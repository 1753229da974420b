/*
 * Shows one editable row per house from the cached multisite dashboard, each with a gas, an
 * electricity and a water box, and sends the entered readings in one batch. Each row's text
 * watchers write straight into the HouseService objects held in houseServices, and the submit
 * handler reads those same objects back. On submit, each reading that is not empty becomes one
 * JSON object. With a connection the JSON is posted through GlideApi in an AsyncTask; without one,
 * each reading is written to the local TableMeterReading store. Every result ends in a dialog, and
 * every dialog except the server-error alert leaves the screen when OK is pressed.
 */
package com.ralvibex.glideutilities.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;

import com.ralvibex.glideutilities.HomeActivity;
import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.jackson.common.Account;
import com.ralvibex.glideutilities.jackson.common.Success;
import com.ralvibex.glideutilities.jackson.multisite.dashboard.HouseService;
import com.ralvibex.glideutilities.jackson.multisite.dashboard.MultisiteDashboardDetails;
import com.ralvibex.glideutilities.jackson.tenant.AccountLoginAssociated;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.ElectricityReading;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.GasReading;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.MeterReading;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.WaterReading;
import com.ralvibex.glideutilities.services.Cookie;
import com.ralvibex.glideutilities.services.GlideApi;
import com.ralvibex.glideutilities.services.SharedPreferencesService;
import com.ralvibex.glideutilities.services.SystemApplicationServices;
import com.ralvibex.glideutilities.sqlite.TableMeterReading;
import com.neopixl.pixlui.components.edittext.EditText;
import com.neopixl.pixlui.components.textview.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

@SuppressLint({ "InflateParams", "ViewHolder", "SimpleDateFormat" })
public class BulkMeterReadingFragment extends Fragment { 
	
	// Service labels stored with readings cached offline; they match the service values written
	// into the upload JSON.
	public final static String LBL_GAS="gas";
	public final static String LBL_ELEC="electricity";
	public final static String LBL_WATER="water";
	
	private Activity activity=null;
	private SharedPreferencesService sharedPreferencesService=null;
	private MultisiteDashboardDetails multisiteDashboardDetails=null;
	private ActionBar actionbar;
	private GlideApi glideApi=null;
	private ProgressDialog prg=null;
	private Cookie cookie=null;
	private RowListAdapter rowListAdapter=null;
	// Shared model: adapter rows write typed readings into these objects and the submit handler
	// reads them back.
	private List<HouseService> houseServices=new ArrayList<HouseService>();
	private DrawerLayout drawerLayout;
	
	// A service's status must equal this text exactly for its box to be editable; any other value
	// shows the placeholder.
	private static final String ACTIVE = "ACTIVE";
	// Placeholder shown in the boxes of inactive services; the text watchers ignore this exact
	// text so it never becomes a reading.
	private static final String NOT_AVAILABLE = "Not Available";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		activity=getActivity();
		activity=getActivity();
		((HomeActivity) activity).setDrawerItems(activity.getResources().getStringArray(R.array.multisite_drawer_list_items));
		setHasOptionsMenu(false);
		sharedPreferencesService=SharedPreferencesService.getInstance(activity);
		// Built once here and shared with the upload task, which shows it before the request and
		// dismisses it afterwards.
		prg =new ProgressDialog(activity);
        prg.setMessage(activity.getResources().getString(R.string.please_wait));
        prg.setCancelable(false);
        glideApi=GlideApi.getInstance();
        // Session cookie passed with the upload; it is read only once, when the fragment is
        // created.
        cookie=sharedPreferencesService.getApplicationServiceCookie(null);
		try {
			// A parse or read failure is only printed; houseServices then keeps its empty starting
			// list, so the screen shows no rows and submit has nothing to send.
			multisiteDashboardDetails=sharedPreferencesService.getMultisiteDashboardDetails("");
			houseServices=multisiteDashboardDetails.getHouseServices();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}      
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable  Bundle savedInstanceState) {
		
		setHasOptionsMenu(false);		
		// Turns the action bar into a plain back control with a custom up indicator and no icon or
		// custom view.
		actionbar=((ActionBarActivity)activity).getSupportActionBar();				
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.back);	
		actionbar.setHomeAsUpIndicator(R.drawable.home_up_indicator);
		actionbar.setDisplayShowHomeEnabled(false);
	    
	    actionbar.setIcon(null);
	    actionbar.setHomeButtonEnabled(true);
	    actionbar.setDisplayShowCustomEnabled(false);	    
	    actionbar.show();	
        // The navigation drawer is locked closed while this screen is built; nothing in this
        // fragment unlocks it.
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);	    		
		try {    
			// Reads the accounts linked to the login from shared preferences.
			AccountLoginAssociated accountLoginAssociated=sharedPreferencesService.getAccountLoginAssociated("");			
			accounts=accountLoginAssociated.getAccounts();			
			String[] accountsAddress=new String[accounts.size()];
	        int accCount=0;
	        for (Account acc : accounts) {
	        	accountsAddress[accCount]=acc.getAccountName();
	            accCount++;
	        }							
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  
		final View rootView=inflater.inflate(R.layout.multisite_bulk_meter_reading_fragment, container, false);	

		// Tapping the background outside the input boxes hides the soft keyboard.
		rootView.findViewById(R.id.main_layout).setOnClickListener(new OnClickListener() { @Override public void onClick(View v) {hideSoftKeyBoad(v);}} );	
		// Today's date is captured once, when the view is built. The picker always opens on that
		// date, whatever date the label currently shows.
		final Calendar c = Calendar.getInstance();
        final int currentYear = c.get(Calendar.YEAR);
        final int currentMonth=c.get(Calendar.MONTH);
        final int currentDay = c.get(Calendar.DAY_OF_MONTH);	
        
        // Day/month/four-digit-year format used both for display and for the reading date that is
        // sent or cached.
        final SimpleDateFormat dateFormat=new SimpleDateFormat("dd/MM/yyyy"); 					        
        final TextView txtDate=(TextView)rootView.findViewById(R.id.read_date);			         
		txtDate.setText(dateFormat.format(new Date()));
		txtDate.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				// A new dialog is built on every tap; the close button only dismisses it, and each
				// date change is written to the label right away.
				final View datePickerLayout=activity.getLayoutInflater().inflate(R.layout.calander_fragment, null);					
				final Dialog dialog = new Dialog(activity, R.style.StyledDatePickerDialog);							
            	dialog.setContentView(datePickerLayout);            	            	
            	dialog.show();
            	Button button=(Button)datePickerLayout.findViewById(R.id.close_dialog);					
            	button.setOnClickListener(new OnClickListener() { @Override public void onClick(View v) { dialog.dismiss();} });
				final DatePicker   datePicker=(DatePicker)datePickerLayout.findViewById(R.id.date_picker);					
        	    // Calendar and DatePicker months are zero-based while MM prints one-based, so
        	    // month index 2 shows as 03. The listener rereads the picker instead of using its
        	    // parameters, which gives the same values.
        	    datePicker.init(currentYear, currentMonth, currentDay, new DatePicker.OnDateChangedListener() {@Override public void onDateChanged(DatePicker datePicker, int year,int monthOfYear, int dayOfMonth) { int day = datePicker.getDayOfMonth();int month = datePicker.getMonth();int year_ = datePicker.getYear();Calendar calendar = Calendar.getInstance();calendar.set(year_,month,day);txtDate.setText(dateFormat.format(calendar.getTime()));} });                  	                    	    
        	    // Anchors the picker dialog to the bottom of the window.
        	    dialog.getWindow().setGravity(Gravity.BOTTOM);
			}
		});
		final ListView listRowContainer=(ListView)rootView.findViewById(R.id.list_row_container);					
        // The adapter reads houseServices on every call, so rows always show the model's current
        // values.
        rowListAdapter=new RowListAdapter();
        listRowContainer.setAdapter(rowListAdapter);		
		com.neopixl.pixlui.components.button.Button btnSubmit=(com.neopixl.pixlui.components.button.Button)rootView.findViewById(R.id.submit_m_reading);		
		btnSubmit.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The label text, trimmed, is used as each reading's date in both the JSON and the
				// offline cache.
				String readDate=txtDate.getText().toString().trim();									
				StringBuilder jsonStringBulder=new StringBuilder();								
				jsonStringBulder.append("{\"readings\": [");
				// Decides whether a comma goes before the next object and, after the loop, whether
				// any reading was added at all.
				boolean isItFirst=true;	
				for (HouseService houseService : houseServices){					
					String meterReadingGas=houseService.getGasReading();
					String meterReadingElec=houseService.getElecReading();
					String meterReadingWater=houseService.getWaterReading();						
					int houseID=houseService.getId();					
					// Each service whose reading is not the empty string becomes its own object,
					// and reading2 is always sent empty. Example: a house with id 7, gas 123, no
					// electricity and water 45 gives two objects, gas then water, joined by one
					// comma.
					if(!meterReadingGas.equals("")){		
						if(isItFirst){
							isItFirst=false;
						}
						else{
							jsonStringBulder.append(",");
						}
						jsonStringBulder.append("{");
						// houseId is written as a bare number; the reading and the date are placed
						// between quotes exactly as typed.
						jsonStringBulder.append("\"houseId\":"+houseID+",");
						jsonStringBulder.append("\"service\":\"gas\",");
						jsonStringBulder.append("\"reading1\":\""+meterReadingGas+"\",");
						jsonStringBulder.append("\"reading2\":\"\",");
						jsonStringBulder.append("\"date\":\""+readDate+"\"");
						jsonStringBulder.append("}");												
					}					
					if(!meterReadingElec.equals("")){
						if(isItFirst){
							isItFirst=false;
						}
						else{
							jsonStringBulder.append(",");
						}
						jsonStringBulder.append("{");
						jsonStringBulder.append("\"houseId\":"+houseID+",");
						jsonStringBulder.append("\"service\":\"electricity\",");
						jsonStringBulder.append("\"reading1\":\""+meterReadingElec+"\",");
						jsonStringBulder.append("\"reading2\":\"\",");
						jsonStringBulder.append("\"date\":\""+readDate+"\"");
						jsonStringBulder.append("}");						
					}
					if(!meterReadingWater.equals("")){
						if(isItFirst){
							isItFirst=false;
						}
						else{
							jsonStringBulder.append(",");
						}
						jsonStringBulder.append("{");
						jsonStringBulder.append("\"houseId\":"+houseID+",");
						jsonStringBulder.append("\"service\":\"water\",");
						jsonStringBulder.append("\"reading1\":\""+meterReadingWater+"\",");
						jsonStringBulder.append("\"reading2\":\"\",");
						jsonStringBulder.append("\"date\":\""+readDate+"\"");
						jsonStringBulder.append("}");							
					}					
				}		
				// With nothing entered the body is only an empty readings array, and the check
				// below stops it from being sent or cached.
				jsonStringBulder.append("]}");				
				if(!isItFirst){
					// The network check picks the path: online sends the whole JSON in one
					// request, offline stores each reading as a separate row.
					if (SystemApplicationServices.checkInternet(activity)) {					
						new BulkMeterReadingUploadRequestTask().execute(jsonStringBulder.toString());
					}
					else{
						// Walks houseServices again with the same empty checks, so it stores
						// exactly the readings the JSON would have held.
						TableMeterReading tblMeterReading=new TableMeterReading(activity);
						for (HouseService houseService : houseServices) {						
							String meterReadingGas=houseService.getGasReading();
							String meterReadingElec=houseService.getElecReading();
							String meterReadingWater=houseService.getWaterReading();						
							int houseID=houseService.getId();							
							if(!meterReadingGas.equals("")){
								// The reading subtype follows the service, the service label is
								// the matching LBL_ constant, and the house id goes in through
								// setId.
								MeterReading meterReading=new GasReading();
								meterReading.setId(houseID);
								meterReading.setService(LBL_GAS);
								meterReading.setReading(meterReadingGas);
								meterReading.setReading2("");
								meterReading.setDate(readDate);
								tblMeterReading.addMeterReading(meterReading);
							}
							if(!meterReadingElec.equals("")){
								MeterReading meterReading=new ElectricityReading();
								meterReading.setId(houseID);
								meterReading.setService(LBL_ELEC);
								meterReading.setReading(meterReadingElec);
								meterReading.setReading2("");
								meterReading.setDate(readDate);
								tblMeterReading.addMeterReading(meterReading);
							}
							if(!meterReadingWater.equals("")){
								MeterReading meterReading=new WaterReading();
								meterReading.setId(houseID);
								meterReading.setService(LBL_WATER);
								meterReading.setReading(meterReadingWater);
								meterReading.setReading2("");
								meterReading.setDate(readDate);
								tblMeterReading.addMeterReading(meterReading);
							}
						}
						// The table is closed once, after all readings have been added.
						tblMeterReading.close();
						// Shows the cached-reading message; OK dismisses it and leaves the screen.
						activity.runOnUiThread(new Runnable() {							
							@Override
							public void run() {
								prg.dismiss();
								AlertDialog.Builder dialog=new AlertDialog.Builder(activity);							
								dialog.setMessage(R.string.meter_reading_cache_msg);									
								dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog,int which) { dialog.dismiss(); 									
									((HomeActivity)activity).onBackPressed();
								} });	
								dialog.show();
							}
						});											
					}
				}
			}
		});
				
        return rootView;
	}
	// Success dialog: OK dismisses it and also leaves the screen.
	private void showSuccessMessage(String message){
		AlertDialog.Builder dialog=new AlertDialog.Builder(activity);							
		dialog.setMessage(message);	
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog,int which) { dialog.dismiss();
		((HomeActivity)activity).onBackPressed();
		} });	
		dialog.show();
	}		
	// Dialog for a failure reported by the server: OK only dismisses it, so the user stays on the
	// screen with the typed readings and can submit again.
	private void showAlertDialog(String message){
		AlertDialog.Builder dialog=new AlertDialog.Builder(activity);							
		dialog.setMessage(message);	
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog,int which) { dialog.dismiss(); } });	
		dialog.show();
	}
	// Filled in onCreateView from the cached login; stays null if that read fails.
	private List<Account> accounts=null;		
	// Posts the JSON built by the submit handler, which arrives as params[0], while the shared
	// progress dialog is showing.
	private class BulkMeterReadingUploadRequestTask extends AsyncTask<String, Void, Success> {					
		@Override
		protected void onPreExecute() {
			prg.show();
			super.onPreExecute();
		}
		@Override
		protected Success doInBackground(String... params) {			
			try {			
				// Runs off the UI thread; the cookie read in onCreate is passed along with the
				// JSON.
				return glideApi.submitBulkMeterReadings(params[0], cookie);
			} catch (IOException e) {
				e.printStackTrace();
				// On an IOException null is returned, so the internet message is shown.
				return null;
			}							
		}
		@Override
		protected void onPostExecute(Success result) {				
			prg.dismiss();	
			// The null branch is reached when the upload failed with an IOException. The internet
			// message is shown, and OK leaves the screen.
			if(result!=null){
				// A returned Success can still carry an error flag; its message is then shown as
				// it stands.
				if(result.isError()){
					showAlertDialog(result.getMessage());
				}
				else{
					showSuccessMessage("Meter readings uploaded successfully");									
				}
			}								
			else{
				showMessageDialog(R.string.internet_verify_msg);
			}
			super.onPostExecute(result);
		}
	}	
	// Hides the keyboard for the window that holds the tapped view.
	public void hideSoftKeyBoad(View v) { InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); imm.hideSoftInputFromWindow(v.getWindowToken(), 0); }
	// Shows a message from a string resource; OK goes back first, then dismisses the dialog.
	private void showMessageDialog(int stringResourceId) { AlertDialog.Builder dialog = new AlertDialog.Builder(activity); dialog.setMessage(stringResourceId); dialog.setPositiveButton("Ok",new DialogInterface.OnClickListener() {@Override public void onClick(DialogInterface dialog, int which) { activity.onBackPressed(); dialog.dismiss();}}); dialog.show();}	
	// Adapter over houseServices; each position maps to the house at the same index.
	private class RowListAdapter extends BaseAdapter {
		public RowListAdapter() { }
		/**
		 * A null list counts as no rows.
		 */
		@Override
		public int getCount() { return houseServices!=null ? houseServices.size() : 0;}
		@Override
		public Object getItem(int position) {return houseServices.get(position);}
		/**
		 * The item id is the HouseService's hash code, not its position.
		 */
		@Override
		public long getItemId(int position) {return getItem(position).hashCode();}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	
			final HouseService houseService=(HouseService)getItem(position);									
			// A new row is inflated on every call instead of reusing convertView, so each row gets
			// new watchers bound to its own HouseService.
			final View rootView=activity.getLayoutInflater().inflate(R.layout.bulk_meter_reading_4_col, null);
			TextView txtHomeAddress=(TextView)rootView.findViewById(R.id.home_address);					
			txtHomeAddress.setText(houseService.getAddress1());	
			
			// Text size and padding come from dimension resources and are applied the same way to
			// all three boxes.
			int paddinSize = getResources().getDimensionPixelSize(R.dimen.edt_bulk_reading_txt_padding);
	        int txtSize = getResources().getDimensionPixelSize(R.dimen.edt_bulk_reading_txt_size);
	        
			EditText edtGass=(EditText)rootView.findViewById(R.id.edt_gass);	
			edtGass.setTextSize(txtSize);
			edtGass.setPadding(paddinSize, paddinSize, paddinSize, paddinSize);
			EditText edtElec=(EditText)rootView.findViewById(R.id.edt_electricity);
			edtElec.setTextSize(txtSize);
			edtElec.setPadding(paddinSize, paddinSize, paddinSize, paddinSize);
			EditText edtWater=(EditText)rootView.findViewById(R.id.edt_water);
			edtWater.setTextSize(txtSize);
			edtWater.setPadding(paddinSize, paddinSize, paddinSize, paddinSize);
									
			// The watchers are attached before the boxes are filled below, so each setText fires
			// them. An active box writes its current value back unchanged, and the equality check
			// skips the placeholder of an inactive box.
			edtGass.addTextChangedListener(new TextWatcher() { @Override public void onTextChanged(CharSequence s, int start,int before, int count) {	}@Override public void beforeTextChanged(CharSequence s, int start,int count, int after) { }@Override public void afterTextChanged(Editable s) { if(!s.toString().equals(NOT_AVAILABLE)){ houseService.setGasReading(s.toString()); } }});				
			edtElec.addTextChangedListener(new TextWatcher() { @Override public void onTextChanged(CharSequence s, int start,int before, int count) {	}@Override public void beforeTextChanged(CharSequence s, int start,int count, int after) { }@Override public void afterTextChanged(Editable s) { if(!s.toString().equals(NOT_AVAILABLE)){ houseService.setElecReading(s.toString()); } }});			
			edtWater.addTextChangedListener(new TextWatcher() { @Override public void onTextChanged(CharSequence s, int start,int before, int count) {	}@Override public void beforeTextChanged(CharSequence s, int start,int count, int after) { }@Override public void afterTextChanged(Editable s) { if(!s.toString().equals(NOT_AVAILABLE)){ houseService.setWaterReading(s.toString()); } }});			
			
			// Any status other than ACTIVE shows the placeholder, styles the box as unavailable
			// and makes it unfocusable, while the model's reading keeps whatever value it had.
			if(!houseService.getGasStatus().equals(ACTIVE)){
				edtGass.setText(NOT_AVAILABLE);
				edtGass.setBackgroundResource(R.drawable.bulk_reading_not_available_bg);
				edtGass.setTextColor(activity.getResources().getColor(R.color.txt_color_meter_reading_not_exist));
				edtGass.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				edtGass.setFocusable(false);
			}
			else{				
				// Active boxes show the reading already held in the model, so values typed earlier
				// survive rows being rebuilt as the list scrolls.
				edtGass.setText(houseService.getGasReading());
				edtGass.setBackgroundResource(R.drawable.white_box);
				edtGass.setTextColor(activity.getResources().getColor(android.R.color.white));
				edtGass.setGravity( Gravity.CENTER_VERTICAL| Gravity.LEFT );
				edtGass.setFocusable(true);
			}
			if(!houseService.getElecStatus().equals(ACTIVE)){
				edtElec.setText(NOT_AVAILABLE);
				edtElec.setBackgroundResource(R.drawable.bulk_reading_not_available_bg);
				edtElec.setTextColor(activity.getResources().getColor(R.color.txt_color_meter_reading_not_exist));
				edtElec.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				edtElec.setFocusable(false);
			}
			else{				
				edtElec.setText(houseService.getElecReading());
				edtElec.setBackgroundResource(R.drawable.white_box);
				edtElec.setTextColor(activity.getResources().getColor(android.R.color.white));
				edtElec.setGravity( Gravity.CENTER_VERTICAL| Gravity.LEFT );				
				edtElec.setFocusable(true);
			}
			if(!houseService.getWaterStatus().equals(ACTIVE)){
				edtWater.setText(NOT_AVAILABLE);
				edtWater.setBackgroundResource(R.drawable.bulk_reading_not_available_bg);
				edtWater.setTextColor(activity.getResources().getColor(R.color.txt_color_meter_reading_not_exist));
				edtWater.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				edtWater.setFocusable(false);
			}
			else{				
				edtWater.setText(houseService.getWaterReading());
				edtWater.setBackgroundResource(R.drawable.white_box);
				edtWater.setTextColor(activity.getResources().getColor(android.R.color.white));
				edtWater.setGravity( Gravity.CENTER_VERTICAL| Gravity.LEFT );				
				edtWater.setFocusable(true);
			}
			return rootView;
		}
	}			
	// Only the default state is saved; typed readings live only in houseServices.
	@Override
	public void onSaveInstanceState(Bundle outState) { super.onSaveInstanceState(outState); }
}
