/*
 * Shows the payment plans of the MyBills object passed to the constructor as an expandable list.
 * Each plan is a group row with its due date, total and status, and the plan's bill lines are its
 * children, each with a description, price and period. onCreate takes the host activity, and
 * onCreateView sets up the action bar and attaches the inner adapter, which reads myBills
 * directly. Expanding a group collapses the one open before it. When the stored account type is
 * not tenant, expanding a group instead swaps in a detail fragment for that plan's id and adds the
 * swap to the back stack.
 */
package com.ralvibex.glideutilities.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.jackson.tenant.mybills.Line;
import com.ralvibex.glideutilities.jackson.tenant.mybills.MyBills;
import com.ralvibex.glideutilities.jackson.tenant.mybills.PaymentPlan;
import com.ralvibex.glideutilities.services.SharedPreferencesService;
import com.neopixl.pixlui.components.textview.TextView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.codehaus.jackson.map.ObjectMapper;

@SuppressLint("ValidFragment") public class MyBillsPlansFragment extends Fragment {
	private MyBills myBills = null;
	private RowListAdapter rowListAdapter = null;
	private Activity activity = null;
	ObjectMapper objectMapper = new ObjectMapper();
	/**
	 * Formats group due dates as day/month/two-digit year, after dateF2 has parsed them from
	 * year-month-day text.
	 */
	@SuppressLint("SimpleDateFormat") private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
	private ProgressDialog prg = null;
	private SharedPreferencesService sharedPreferencesService = null;
	@SuppressLint("SimpleDateFormat") DateFormat dateF2 = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Always gives two decimals and at least one integer digit, so 3.5 becomes "3.50" and 0.456
	 * becomes "0.46".
	 */
	DecimalFormat df = new DecimalFormat("#0.00");

	/**
	 * 
	 * @param myBills
	 */
	public MyBillsPlansFragment(MyBills myBills) {
		// A null argument leaves myBills null, which getGroupCount turns into zero groups and
		// onCreateView turns into the no-bills message.
		if (myBills != null) {
			this.myBills = myBills;
		}
	}

	/**
	 * Must run before onCreateView, because the activity stored here is used by onCreateView, the
	 * adapter's view inflation and loadMyBillsPlanDetailsFragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// get activity
		activity = getActivity();
		// get progress dialog
		prg = new ProgressDialog(activity);
		prg.setMessage(activity.getResources().getString(R.string.please_wait));
		prg.setCancelable(false);
		// get shared preferences
		sharedPreferencesService = SharedPreferencesService.getInstance(activity);

		super.onCreate(savedInstanceState);
	}

	/**
	 * The host activity must be an ActionBarActivity, or the cast to it throws a
	 * ClassCastException.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// get actionbar
		ActionBar actionbar = ((ActionBarActivity) activity).getSupportActionBar();
		// show back button on action bar
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.back);
		actionbar.setHomeAsUpIndicator(R.drawable.home_up_indicator);
		// hide app logo and title
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowCustomEnabled(false);
		actionbar.show();
		// get layout
		View rootView = inflater.inflate(R.layout.my_bills_plans_fragment, container, false);
		// reference list view
		ExpandableListView listRowsContiner = (ExpandableListView) rootView.findViewById(R.id.list_row_container);
		// Missing or failed bills or an empty plan list hide the list's parent container and show
		// the no-bills message instead.
		if (myBills == null || myBills.isError() || myBills.getPaymentPlans().size() == 0) {
			// hide list view
			((View) listRowsContiner.getParent()).setVisibility(View.GONE);
			// show no payment message
			rootView.findViewById(R.id.no_bills).setVisibility(View.VISIBLE);
		}
		// The adapter is attached even when the list is hidden, and it reports zero groups for
		// null or failed bills.
		rowListAdapter = new RowListAdapter();
		// set adapter
		listRowsContiner.setAdapter(rowListAdapter);

		// set expand group listener
		listRowsContiner.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			// previous position
			int previousGroup = -1;

			@Override
			public void onGroupExpand(int groupPosition) {
				// Keeps at most one group open: if group 2 is expanded after group 0, group 0 is
				// collapsed and 2 is recorded. The first expansion passes -1.
				if (groupPosition != previousGroup) {
					listRowsContiner.collapseGroup(previousGroup);
				}
				previousGroup = groupPosition;
				// For non-tenant accounts no group stays open, because it is collapsed right after
				// the detail fragment is loaded. So group positions match the flat list positions
				// that getItemAtPosition expects.
				if (sharedPreferencesService.getAccountType("tenant").equals("tenant") == false) {
					// get payment plan
					PaymentPlan paymentPlan = (PaymentPlan) listRowsContiner.getItemAtPosition(groupPosition);
					// load payment plan detail fragment
					loadMyBillsPlanDetailsFragment(paymentPlan.getId() + "");
					// collapsed group
					listRowsContiner.collapseGroup(groupPosition);
				}

			}
		});

		return rootView;
	}

	/**
	 * The detail fragment gets the plan id under the "__id" key and replaces the contents of
	 * my_bills_container. Adding it to the back stack lets Back return to this list.
	 */
	private void loadMyBillsPlanDetailsFragment(String id) {
		// create a fragment for my bills plan details
		MyBillsPlanDetailsFragment myBillsPlanDetailsFragment = new MyBillsPlanDetailsFragment();
		// replace fragment
		// get fragment manager
		FragmentTransaction transaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
		// create bundle
		Bundle args_ = new Bundle();
		args_.putString("__id", id);
		// add id to bundle
		myBillsPlanDetailsFragment.setArguments(args_);
		transaction.replace(R.id.my_bills_container, myBillsPlanDetailsFragment);
		// add to back stack
		transaction.addToBackStack("myBillsPlanDetailsFragment");
		transaction.commit();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// on save instance state

		super.onSaveInstanceState(outState);
	}

	/**
	 * Groups are payment plans in list order. Children are the values of each plan's line map, in
	 * the map's sorted key order.
	 */
	private class RowListAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			// Applies the same null and error guard as onCreateView, so an empty or failed bill
			// set yields no groups.
			return myBills != null && !myBills.isError() ? myBills.getPaymentPlans().size() : 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			PaymentPlan paymentPlan = (PaymentPlan) getGroup(groupPosition);
			TreeMap<String, Line> lineMap = paymentPlan.getLines();
			// get count
			int count = 0;
			// Returns zero children when the plan has no line map.
			if (paymentPlan != null && lineMap != null) {
				try {
					count = lineMap.size();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return count;
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Assumes myBills is non-null; the list calls this only for positions below
			// getGroupCount.
			return myBills.getPaymentPlans().get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Rebuilds the full list of line values on each call by walking the sorted keys, then
			// picks by index. With keys "a", "b" and "c", childPosition 1 returns the line under
			// "b". When the plan has no line map, the method returns null.
			PaymentPlan paymentPlan = (PaymentPlan) getGroup(groupPosition);
			TreeMap<String, Line> lineMap = paymentPlan.getLines();
			// check
			if (lineMap != null) {
				// get set
				Set<String> list = lineMap.keySet();
				// create list for lines
				List<Line> lines = new ArrayList<Line>();
				// create iterator
				Iterator<String> it = list.iterator();
				// loop
				while (it.hasNext()) {
					// add
					lines.add(lineMap.get(it.next()));
				}
				// check
				if (lineMap != null) {
					return lines.get(childPosition);
				}

			} else {
				List<String> keysList = new ArrayList<String>();
				keysList.add("Gas");
				keysList.add("Water");
				keysList.add("Electricity");
				keysList.add("Telephone Line");
				keysList.add("Broadband");
				keysList.add("TV Licence");
			}

			// return null
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return getGroup(groupPosition).hashCode();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// null value checked
			Object child = getChild(groupPosition, childPosition);
			// A null child gets the hash of a fresh object; with hasStableIds false, ids are not
			// relied on to stay the same.
			return child != null ? getChild(groupPosition, childPosition).hashCode() : new Object().hashCode();
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@SuppressLint("InflateParams") @Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// create view
			View rootView = convertView;
			// Reuses a recycled row when the list offers one; otherwise it inflates the
			// three-column row layout.
			if (rootView == null) {
				// get view
				rootView = activity.getLayoutInflater().inflate(R.layout.table_3_col_row, null);
			}
			// reference views
			TextView txtDueDate = (TextView) rootView.findViewById(R.id.col_1);
			TextView txtAmount = (TextView) rootView.findViewById(R.id.col_2);
			TextView txtStatus = (TextView) rootView.findViewById(R.id.col_3);
			// get payment
			PaymentPlan paymentPlan = (PaymentPlan) getGroup(groupPosition);

			// fill
			// set due date
			try {
				// Only the text before the first space is parsed, as year-month-day. Any failure
				// leaves the text view unchanged, so a reused row keeps its earlier date.
				txtDueDate.setText(dateFormat.format(dateF2.parse((paymentPlan.getDueDate().split(" ")[0]))));
			} catch (ParseException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				// nothing to do
			}
			// set amount
			double total = paymentPlan.getTotal();
			// The total is narrowed to float and rounded to two places before formatting: 7.456
			// becomes 745.6, rounds to 746, and shows as "£7.46".
			txtAmount.setText("£" + df.format(round((float) total, 2)));
			// get status
			String status = paymentPlan.getStatus();
			// Only the codes p and d are mapped to words. The s branch and any other code leave
			// the raw code as the status text.
			if (status.equalsIgnoreCase("p")) {
				status = "PAID";
			} else if (status.equalsIgnoreCase("d")) {
				status = "DUE";
			} else if (status.equalsIgnoreCase("s")) {
			}
			txtStatus.setText(status);
			int statusColor = Color.parseColor("#72fb72");

			// Only the text PAID is shown in green; every other status, including an unmapped
			// code, is shown in red.
			if (status.equalsIgnoreCase("paid") == false) {
				statusColor = Color.parseColor("#f40d1e");
			}
			txtStatus.setTextColor(statusColor);

			return rootView;
		}

		@SuppressLint({ "SimpleDateFormat", "InflateParams" }) 
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// These formats are created on each call; the inner dateF2 hides the field of the same
			// name.
			DateFormat datef = new SimpleDateFormat("MMM dd. yyyy");
			DateFormat dateF2 = new SimpleDateFormat("yyyy-MM-dd");
			// create view
			View rootView = convertView;
			if (rootView == null) {
				// get view
				rootView = activity.getLayoutInflater().inflate(R.layout.bill_plan_item_child, null);
				
			}
			// reference views
			TextView descriptionTxt = (TextView) rootView.findViewById(R.id.detscription);
			TextView priceTxt = (TextView) rootView.findViewById(R.id.price);
			TextView periodTxt = (TextView) rootView.findViewById(R.id.period);
			// get child object
			Object childObject = getChild(groupPosition, childPosition);

			// The instanceof check is false for a null child, so a reused row keeps its old text
			// when a plan has no lines.
			if (childObject instanceof Line) {
				// get line
				Line line = (Line) childObject;
				// check
				if (line != null) {
					
					// set type
					descriptionTxt.setText(line.getDescription());

					// set price
					Double price = line.getPrice() == null || line.getPrice().equals("") ? null : Double.valueOf(line.getPrice());
					// A missing or empty price shows as "£0.00".
					double val = price == null ? 0 : price;
					priceTxt.setText("£" + df.format(round((float) val, 2)));
					// set period
					try {
						periodTxt.setVisibility(View.VISIBLE);
						// Shows both ends of the period in a form such as "Mar 07. 2015". If
						// either end fails to parse, the exception is printed and the view stays
						// visible with its previous text.
						periodTxt.setText(datef.format(dateF2.parse(line.getPeriodFrom())) + " to " + datef.format(dateF2.parse(line.getPeriodTo())));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			return rootView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children are display-only and cannot be selected.
			return false;
		}
	}

	/**
	 * Rounds a value to the given number of decimal places.
	 */
	private float round(float Rval, int Rpl) {
		// Scales the value by 10 to the power of Rpl, rounds it to the nearest integer and scales
		// it back: 3.14159 with 2 places gives 314.159, then 314, then 3.14.
		float p = (float) Math.pow(10, Rpl);
		float tmp = Math.round(Rval * p);
		return tmp / p;
	}
}
