/*
 * Loads the payment plan whose id is passed in the fragment arguments under "__id" and shows it as
 * an expandable list. Address rows are groups, and each address's lines are the children, showing
 * description, period and price. onCreate prepares the cookie, progress dialog and adapter;
 * onCreateView then starts MyBillsPlanDetails. That task fetches through GlideApi off the UI
 * thread, collects the addresses in the map's key order, and on the UI thread swaps them into the
 * addresses field and refreshes the adapter. Error replies, IOExceptions and null results each end
 * in an alert dialog instead. Groups are kept expanded both when drawn and when collapsed.
 */
package com.ralvibex.glideutilities.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.jackson.tenant.mybills.Address;
import com.ralvibex.glideutilities.jackson.tenant.mybills.Line;
import com.ralvibex.glideutilities.jackson.tenant.mybills.PaymentPlanDetails;
import com.ralvibex.glideutilities.services.Cookie;
import com.ralvibex.glideutilities.services.GlideApi;
import com.ralvibex.glideutilities.services.SharedPreferencesService;
import com.neopixl.pixlui.components.textview.TextView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class MyBillsPlanDetailsFragment extends Fragment {

	private ProgressDialog prg=null;
	private Activity activity=null;
	private Cookie cookie=null;
	private GlideApi glideApi;

	/**
	 * Starts empty so the adapter shows no groups until a load succeeds.
	 */
	private ArrayList<Address> addresses=new ArrayList<Address>();
	
	private PlanAddressExpandableAdapter planAddressExpandableAdapter = null;
	
	private ExpandableListView listPlans;
	
	public MyBillsPlanDetailsFragment() {
		super();
		this.glideApi = GlideApi.getInstance();
	}

	@SuppressLint("SimpleDateFormat")
	DateFormat  datef=new SimpleDateFormat("dd/MM/yy");
	@SuppressLint("SimpleDateFormat")
	DateFormat  dateF2=new SimpleDateFormat("yyyy-MM-dd");
	DecimalFormat df = new DecimalFormat("#0.00");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.activity = this.getActivity();
		cookie=SharedPreferencesService.getInstance(activity).getApplicationServiceCookie(new Cookie());

		prg=new ProgressDialog(activity);
		prg.setMessage(activity.getResources().getString(R.string.please_wait));
		prg.setCancelable(false);
		
		planAddressExpandableAdapter = new PlanAddressExpandableAdapter();
		
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.my_bills_plan_details_fragment, container, false);

		listPlans = (ExpandableListView) rootView.findViewById(R.id.list_row_container);
		listPlans.setAdapter(planAddressExpandableAdapter);
		// Re-expands any group as soon as it collapses, so the user cannot close a group.
		listPlans.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			
			@Override
			public void onGroupCollapse(int groupPosition) {
				listPlans.expandGroup(groupPosition);
			}
		});

		// getArguments must be non-null here, or this line throws; a missing "__id" key yields a
		// null id.
		String id=this.getArguments().getString("__id");
		new MyBillsPlanDetails().execute(new String[]{id});

		return rootView;
	}

	private class MyBillsPlanDetails extends AsyncTask<String,Void,PaymentPlanDetails>{

		/**
		 * Each task instance fills its own list, which replaces addresses only after a successful
		 * load.
		 */
		private ArrayList<Address> loaded=new ArrayList<Address>();

		@Override
		protected void onPreExecute() {
			// The dialog was made non-cancelable in onCreate, so it stays up until onPostExecute
			// dismisses it.
			prg.show();
			super.onPreExecute();
		}

		@Override
		protected PaymentPlanDetails doInBackground(String... params) {
			String id=params[0];

			PaymentPlanDetails paymentPlanDetails =null;

			try {
				paymentPlanDetails = glideApi.getPaymentPlanDetails(id, cookie);
				// An error reply has no plan. onPostExecute shows its message.
				if(paymentPlanDetails.isError()){
					return paymentPlanDetails;
				}
				
				// TreeMap iterates keys in ascending order, so the addresses appear sorted by key.
				TreeMap<String, Address> addressMap=paymentPlanDetails.getPlan().getAddresses();
				// The list is built here and handed to the adapter in onPostExecute, on the UI thread.
				
				Set<String> addressKeys=addressMap.keySet();
				for (Iterator<String> iterator = addressKeys.iterator(); iterator.hasNext();) {
					String key = iterator.next();
					loaded.add(addressMap.get(key));
				}
			} catch (IOException e) {
				e.printStackTrace();
				// An IOException becomes an error result carrying the exception message, which
				// onPostExecute then shows in a dialog.
				paymentPlanDetails=new PaymentPlanDetails();
				paymentPlanDetails.setError(true);
				paymentPlanDetails.setMessage(e.getMessage());
			}
			return paymentPlanDetails;
		}
		@Override
		protected void onPostExecute(PaymentPlanDetails paymentPlanDetails) {
			prg.dismiss();
			if(paymentPlanDetails!=null){
				if(!paymentPlanDetails.isError()){
					// The swap and refresh happen on the UI thread, where the adapter reads
					// addresses.
					addresses=loaded;
					planAddressExpandableAdapter.notifyDataSetChanged();
				}else{
					showAlertDialog(paymentPlanDetails.getMessage());
				}
			}else{
				// A null result shows the internet_verify_msg string instead of a server message.
				showAlertDialog(MyBillsPlanDetailsFragment.this.getResources().getString(R.string.internet_verify_msg));
			}
			super.onPostExecute(paymentPlanDetails);
		}
	}

	/**
	 * Builds a message dialog whose single "Ok" button only dismisses it.
	 */
	private void showAlertDialog(String message){
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setMessage(message);
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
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
	 * Rounds to Rpl decimal places through scale, round and unscale. For example, 2.678 with Rpl 2
	 * becomes 267.8, rounds to 268 and returns 2.68.
	 */
	private float round(float Rval, int Rpl) {
		float p = (float)Math.pow(10,Rpl);
		Rval = Rval * p;
		float tmp = Math.round(Rval);
		return tmp/p;
	}

	private class PlanAddressExpandableAdapter extends BaseExpandableListAdapter{

		@Override
		public int getGroupCount() {
			return addresses!=null?addresses.size():0;
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			// Assumes getLines is non-null for every address.
			Address address = (Address) getGroup(groupPosition);
			List<Line> lines=address.getLines();
			return lines.size();
		}
		@Override
		public Object getGroup(int groupPosition) {
			return MyBillsPlanDetailsFragment.this.addresses.get(groupPosition);
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			Address address = (Address) getGroup(groupPosition);
			List<Line> lines=address.getLines();
			return lines.get(childPosition);
		}
		@Override
		public long getGroupId(int groupPosition) {
			// Ids come from hashCode, and hasStableIds reports false.
			return getGroup(groupPosition).hashCode();
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return getChild(groupPosition, childPosition).hashCode();
		}
		@Override
		public boolean hasStableIds() {
			return false;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			View rootView = convertView;
			if (rootView == null) {
				rootView = activity.getLayoutInflater().inflate(R.layout.my_bills_plan_row, null);
			}
			Address address = (Address) getGroup(groupPosition);
			TextView addressRow = (TextView) rootView.findViewById(R.id.txt_address);
			addressRow.setText(address.getAddress());
			
			// Expanding a group whenever its row is drawn opens every group without any user
			// action.
			listPlans.expandGroup(groupPosition);
			
			return rootView;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View rootView = convertView;
			if (rootView == null) {
				rootView = activity.getLayoutInflater().inflate(R.layout.my_bills_plan_subrow, null);
			}
			
			Line line = (Line) getChild(groupPosition, childPosition);
			
			TextView col_1=(TextView) rootView.findViewById(R.id.col_1);
			TextView col_2=(TextView) rootView.findViewById(R.id.col_2);
			TextView col_3=(TextView) rootView.findViewById(R.id.col_3);
			
			col_1.setText(line.getDescription());
			
			try {
				// Shows the period as "from to to" in day/month/two-digit-year form. A parse
				// failure prints its stack trace, other exceptions such as null periods are
				// ignored silently, and in both cases col_2 is not updated.
				col_2.setText(datef.format(dateF2.parse(line.getPeriodFrom()))+" to "+datef.format(dateF2.parse(line.getPeriodTo())));
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
			
			String price_=line.getPrice();

			// Null or empty prices leave col_3 empty. Any other value must be numeric text for
			// parseDouble.
			if(price_!=null && !price_.equals("")){
				// The price must be numeric text, or parseDouble throws. For example, "12.5"
				// displays as "£12.50".
				double val = Double.parseDouble(price_);
				col_3.setText("\u00a3"+df.format(round((float)val,2)));
			}else{
				col_3.setText("");
			}
			
			return rootView;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Plan lines are display-only and cannot be selected.
			return false;
		}
	}
}
