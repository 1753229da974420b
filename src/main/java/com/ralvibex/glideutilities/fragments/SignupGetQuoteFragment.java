/*
 * Fetches a weekly quote for the services the user picked during signup and shows it as one grid
 * cell per service plus a total. onCreate starts a thread that turns the "package_services"
 * argument into service flags and a broadband type, calls GlideApi.getAllServices and stores the
 * answer in allServices. onCreateView starts a second thread that polls isApiServiceRequest every
 * 250 ms until the first thread clears it, then attaches the grid and writes the total on the UI
 * thread. The total is also put into the arguments bundle as "totalPaymentPerTenant", and Next
 * passes that same bundle to SignupTermsConditionsFragment.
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
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
import com.ralvibex.glideutilities.jackson.tenant.AllServices;
import com.ralvibex.glideutilities.jackson.tenant.Broadband;
import com.ralvibex.glideutilities.jackson.tenant.Electricity;
import com.ralvibex.glideutilities.jackson.tenant.Gas;
import com.ralvibex.glideutilities.jackson.tenant.Telephone;
import com.ralvibex.glideutilities.jackson.tenant.Tv;
import com.ralvibex.glideutilities.jackson.tenant.Water;
import com.ralvibex.glideutilities.services.GlideApi;
import com.neopixl.pixlui.components.button.Button;
import com.neopixl.pixlui.components.textview.TextView;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;

public class SignupGetQuoteFragment extends Fragment
{
	private  GlideApi glideApi = GlideApi.getInstance();
	/**
	 * True while the quote request is running. The request thread clears it on success and in both
	 * caught failures, which releases the polling thread in onCreateView; volatile so the change
	 * is seen across threads.
	 */
	private volatile boolean isApiServiceRequest =true;
	/**
	 * Quote response; stays null when the request fails, and then the grid is never attached.
	 */
	private AllServices allServices =null;
	private Activity activity=null;
	private ProgressDialog prg;
	/**
	 * Set in onCreate just before the request starts; onResume checks it.
	 */
	private boolean isloading =false;
	private Bundle args;
	/**
	 * Service names from the arguments, filled by the request thread; the grid has one cell per
	 * entry, in this order.
	 */
	private String[] services=null;
	private GridView gridContainer=null;
	private GridItemAdapter gridItemAdapter=null;
	
	@SuppressLint("DefaultLocale")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		activity=getActivity();
		GlideGoogleAnalytic.getInstance(activity).sendTrackerFrgmentScreenName(getClass());
		
		prg = new ProgressDialog(activity);
		prg.setMessage(activity.getResources().getString(R.string.please_wait));
		prg .setCancelable(false);
		
		args=getArguments();
		
		
		// The dialog is shown before the thread starts and dismissed on the UI thread once the
		// request ends, whichever way it ends.
		prg.show();
        isloading = true;
        
		Thread perform = new Thread(new Runnable() 
		{
			 
		    @Override
			public void run() 
		    {
					// The request reads postcode, noOfTenants, minTerms and package_services from
					// the arguments; a missing int reads as 0.
					String postcode = args.getString("postcode");
			        final int noOfTenatnts =args.getInt("noOfTenants");
			        final int minTerms=args.getInt("minTerms");
			        services=args.getStringArray("package_services");
			        
			        boolean hasGas = false;
			        boolean hasElectricity = false ;
			        boolean hasWater = false;
			        boolean hasTelephone = false; 
			        boolean hasBroadband = false; 
			        boolean hasTv = false;
			        String broadBandType = "";
			       
			        if(services != null)
			        {
						// Names match case-insensitively. An unknown name sets no flag, but the
						// adapter still counts it as a cell.
						for (int i = 0; i < services.length; i++)
						{
							if (services[i].toLowerCase().equalsIgnoreCase("gas"))
								hasGas = true;
	
							if (services[i].toLowerCase().equalsIgnoreCase("electricity"))
								hasElectricity = true;
	
							if (services[i].toLowerCase().equalsIgnoreCase(	"water"))
								hasWater = true;
	
							if (services[i].toLowerCase().equalsIgnoreCase(	"telephone"))
								hasTelephone = true;
	
							// Either broadband name sets hasBroadband. The type code is "fttcbt"
							// for fibre and "adsls" for standard, and a later broadband entry
							// overrides an earlier one.
							if (services[i].toLowerCase().equalsIgnoreCase(	"fibre broadband")
									|| services[i].toLowerCase().equalsIgnoreCase(	"standard broadband")) 
							{
								
								hasBroadband = true;
								
								if(services[i].toLowerCase().equalsIgnoreCase("fibre broadband"))
									broadBandType = "fttcbt";
								else
									broadBandType = "adsls";
	
							}
	
							if (services[i].toLowerCase().equalsIgnoreCase(	"tv licence"))
								hasTv = true;
						}
			        }
			       try 
			       {
					allServices=
							 glideApi.getAllServices
							(
							 postcode, noOfTenatnts, minTerms, 
							 hasGas, hasElectricity,hasWater,hasTelephone, 
							 hasBroadband, hasTv, broadBandType
							 );
					// Cleared only after allServices is assigned, so the polling thread sees the
					// result once it stops waiting.
					isApiServiceRequest =false;
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() 
						{
							prg.dismiss();
							
						}
					});
				} 
			       catch (SocketTimeoutException e) 
			       {
			    	   // The timeout case clears the flag inside the UI runnable, so the poller is
			    	   // released only when that runnable runs.
			    	   activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() 
							{
								prg.dismiss();
						 		 isApiServiceRequest =false;
								AlertDialog.Builder dialog=new AlertDialog.Builder(activity);
							dialog.setMessage(R.string.internet_verify_msg);
							dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
							{
								
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
								  dialog.dismiss();
								}
							});
							dialog.show();
							
								
							}
						});
			    	   
			    	   
					
				} catch (IOException e)
				{
			 		isApiServiceRequest =false;
			 		activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() 
						{
							prg.dismiss();
							AlertDialog.Builder dialog=new AlertDialog.Builder(activity);
							dialog.setMessage(R.string.internet_verify_msg);
							dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
							{
								
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
								  dialog.dismiss();
								}
							});
							dialog.show();							
						}
					});
					e.printStackTrace();
				}
	}});
		perform.start(); 
		super.onCreate(savedInstanceState);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		
		
		ActionBar actionbar =((ActionBarActivity) activity) .getSupportActionBar();
		// Turns on the up arrow with a custom indicator and a Back title for this step.
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.back);
		actionbar.setHomeAsUpIndicator(R.drawable.home_up_indicator);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.show();
		
		
		View rootView = inflater
				.inflate(R.layout.signup_get_quote_fragment, container, false);
		
		final TextView txtSumQuote=(TextView) rootView.findViewById(R.id.lbl_quote_sum);
		
		gridContainer=(GridView) rootView.findViewById(R.id.grid_container);
		// The adapter is created now but only set on the grid after the quote arrives.
		gridItemAdapter=new GridItemAdapter();
		
		
		
		final Button next =(Button) rootView.findViewById(R.id.next);
		
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	
				// Next hands on the same arguments bundle, which includes totalPaymentPerTenant
				// once the quote has loaded.
				SignupTermsConditionsFragment signupTermsConditionsFragment= new SignupTermsConditionsFragment();
				signupTermsConditionsFragment.setArguments(args);
				FragmentTransaction transaction = ((FragmentActivity)activity).getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.logging_container,signupTermsConditionsFragment);
				transaction.addToBackStack("signupTermsConditionsFragment");
				transaction.commit();
				
			}
		});
		
		
		
		
		// waits for the quote request started in onCreate, then fills the grid and the total
				Thread performBackgroundTask = new Thread(new Runnable()
				{ 
			          // This method runs in the background thread 
			          // and performs the background task. 
			          @Override
			          public void run() 
			         {
			        	  // Polls every 250 ms until the request thread clears the flag; an
			        	  // interrupt is printed and polling goes on.
			        	  while(isApiServiceRequest)
			        	  {
			        		  try {
								Thread.sleep(250);
							} catch (InterruptedException e2) {
								e2.printStackTrace();
							}
			        		   
			        	  }
			        	  
			        	  
							// On failure allServices is null and nothing is drawn; the user sees
							// only the error dialog from onCreate.
							if(allServices != null)
							{
								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run()
									{
										gridContainer.setAdapter(gridItemAdapter);
										gridItemAdapter.notifyDataSetChanged();
									
									
									 DecimalFormat df = new DecimalFormat("#0.00");
									 int noTenats=args.getInt("noOfTenants");
									// The weekly total is rounded to two places, then formatted
									// with at least one integer digit and exactly two decimals,
									// e.g. 3.14159 becomes 3.14, shown as "3.14", and 0.5 is shown
									// as "0.50".
									String total_per_tenant= df .format(round((float) allServices.getTotal_week(),2)); 	
									// More than one tenant gives per-person wording; zero or one
									// tenant gives the single quote wording.
									if(noTenats >1)
									{
										txtSumQuote.setText("Each person's quote is £"+total_per_tenant+" per week.");
										
									}
									else {
										txtSumQuote.setText("Your quote is £"+total_per_tenant+" per week.");
									}
									
									// Stored with the pound sign so later signup screens can show
									// it from the shared bundle.
									args.putString("totalPaymentPerTenant", "£"+total_per_tenant);
									
									
								}
							});
			 }}});
				performBackgroundTask.start(); 
		      
    	
			return rootView;
		}
	
	

	@Override
	public void onResume() 
	{
		// Clears the request flag only when no load has started, so a poller would not wait for a
		// request that never runs.
		if(!isloading)
		{
        	      isApiServiceRequest =false;
        	      isloading =false;
		}
        
		super.onResume();
	}
	/**
	 * Rounds to Rpl decimal places by scaling by 10^Rpl, rounding to the nearest integer with
	 * halves going up, and scaling back, e.g. 2.346 with 2 gives 234.6, then 235, then 2.35. The
	 * result is a float, so it can be slightly off in its last digits.
	 */
	private float round(float Rval, int Rpl) 
	{
		  float p = (float)Math.pow(10,Rpl);
		  Rval = Rval * p;
		  float tmp = Math.round(Rval);
		  return tmp/p;
	}
	
	public void hideSoftKeyBoad(View v)
	{
		            InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	/**
	 * Serves one cell per selected service name; an item's id is the hash code of its name.
	 */
	private class GridItemAdapter extends BaseAdapter
	{
		
		
		public GridItemAdapter()
		{
			
		}

		@Override
		public int getCount()
		{
			
			return services!=null ? services.length : 0;
		}

		@Override
		public Object getItem(int position) 
		{
			
			return services[position];
		}

		@Override
		public long getItemId(int position)
		{
			
			return getItem(position).hashCode();
		}
		@SuppressLint({ "InflateParams", "DefaultLocale" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View rootView;
			
			    // Reuses convertView when one is given; otherwise it inflates quote_grid_item with
			    // no parent.
			    rootView=convertView;
			if(rootView == null)
			{
				rootView=activity.getLayoutInflater().inflate(R.layout.quote_grid_item, null);
			}
			ImageView imgIcon=(ImageView) rootView.findViewById(R.id.ic_item);
			TextView txtItem=(TextView) rootView.findViewById(R.id.txt_item);	
			TextView txtItemName=(TextView) rootView.findViewById(R.id.item_name);	
			
			// Each known service sets its icon. If that part of the response is present, the cell
			// shows the per-tenant weekly price, parsed from a string, rounded to two places and
			// prefixed with £.
			if(allServices !=null)
			{
				float vPerTenat;
				DecimalFormat df = new DecimalFormat("#0.00");
				int noTenats=args.getInt("noOfTenants");
						 if (services[position].toLowerCase().equalsIgnoreCase("gas"))
						 {
							 Gas gasJackson=allServices.getGas();
							 imgIcon.setImageResource(R.drawable.icon_gass);
							 if(gasJackson!=null)
							 {
								 // The price comes from a string field, e.g. "4.5" is shown as
								 // "£4.50".
								 vPerTenat =round(Float.parseFloat(gasJackson.getTenant_week()),2);
								 txtItem.setText("£"+df.format( vPerTenat));
								 txtItemName.setText(R.string.gas);
							 }
							 
						 }
				
					else if (services[position].toLowerCase().equalsIgnoreCase("electricity"))
						{
							Electricity electricityJacksion=allServices.getElectricity();
							imgIcon.setImageResource(R.drawable.icon_electricity);
							 
							 if(electricityJacksion!=null)
							 {
								 vPerTenat = round(Float.parseFloat(electricityJacksion .getTenant_week()),2);
								 txtItem.setText("£"+df.format( vPerTenat));
								 txtItemName.setText(R.string.electricity);
							 }
				}
					
					else if (services[position].toLowerCase().equalsIgnoreCase("water"))
						{
							Water waterJackson=allServices.getWater();
							 imgIcon.setImageResource(R.drawable.icon_water);
							 
							 if(waterJackson !=null)
							 {
								 vPerTenat = round(Float.parseFloat(waterJackson .getTenant_week()),2);
								 txtItem.setText("£"+df .format( vPerTenat));
								 txtItemName.setText(R.string.water);
							 }
				}
					
					else if (services[position].toLowerCase().equalsIgnoreCase("telephone"))
						{
							Telephone telephoneJackson=	allServices.getTelephone();
							 imgIcon.setImageResource(R.drawable.icon_telephone);
							 
							 if(telephoneJackson !=null)
							 {
								 vPerTenat = round(Float.parseFloat(telephoneJackson .getTenant_week()),2);
								 txtItem.setText("£"+df .format( vPerTenat));
								 txtItemName.setText(R.string.telephone);
							 }
					}
					else if (services[position].toLowerCase().equalsIgnoreCase("fibre broadband") 
							|| services[position].toLowerCase().equalsIgnoreCase("standard broadband"))
						{
							Broadband broadbandJackson=	allServices.getBroadband();
							imgIcon.setImageResource(R.drawable.icon_broadband);
							 
							 if(broadbandJackson !=null)
							 {
								 vPerTenat =round(Float.parseFloat(broadbandJackson.getTenant_week()),2);
								 txtItem.setText("£"+df .format( vPerTenat));
								 txtItemName.setText(R.string.broadband);
							 }
				}
					
					else if (services[position].toLowerCase().equalsIgnoreCase("tv licence"))
						{
							Tv tvJacksion=allServices.getTv();
							imgIcon.setImageResource(R.drawable.icon_tv);
							 
							 if(tvJacksion !=null)
							 {
								 vPerTenat = round(Float.parseFloat(tvJacksion.getTenant_week()),2);
								 txtItem.setText("£"+df .format( vPerTenat));
								 txtItemName.setText(R.string.tv_licence);
							 }
				}
			
		}
			
			
			return rootView;
		}
		
	}
	
	   @Override
       public void onSaveInstanceState(Bundle outState) 
	   {
			   super.onSaveInstanceState(outState);
	    }

}
