/*
 * Shows the payments of a MyBills object as a list of rows, each with a date, the first word of
 * the description and a pound amount. The constructor takes the payment list and sorts it newest
 * first. onCreateView then binds it to the inner adapter, or shows the no_payments view when it is
 * null or empty. onCreate must run before onCreateView, because it stores the activity that the
 * action bar setup and row inflation both use.
 */
package com.ralvibex.glideutilities.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.jackson.tenant.mybills.MyBills;
import com.ralvibex.glideutilities.jackson.tenant.mybills.Payment;
import com.ralvibex.glideutilities.services.SharedPreferencesService;
import com.neopixl.pixlui.components.textview.TextView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint("ValidFragment")
public class MyBillsPaymentsFragment extends Fragment {

	private ArrayList<Payment> payments = null;
	private ListView listViewLowContainer = null;
	private Activity activity = null;
	private ProgressDialog prg;
	@SuppressLint("SimpleDateFormat")
	DateFormat datef = new SimpleDateFormat("dd/MM/yy");
	@SuppressLint("SimpleDateFormat")
	DateFormat dateF2 = new SimpleDateFormat("yyyy-MM-dd");
	DecimalFormat df = new DecimalFormat("#0.00");
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

	public MyBillsPaymentsFragment(MyBills myBills) {
		super();
		if (myBills != null) {
			payments = (ArrayList<Payment>) myBills.getPayments();
			// DateComparator compares the raw date strings in reverse order. With dates written
			// year-month-day, a string with a larger year sorts before one with a smaller year.
			Collections.sort(payments, new DateComparator());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The stored activity is used later by onCreateView and by RowListAdapter.getView to
		// inflate rows.
		this.activity = this.getActivity();

		prg = new ProgressDialog(activity);
		prg.setMessage(activity.getResources().getString(R.string.please_wait));
		prg.setCancelable(false);

		SharedPreferencesService.getInstance(activity);

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast needs the host to be an ActionBarActivity; any other activity throws
		// ClassCastException here.
		ActionBar actionbar = ((ActionBarActivity) activity).getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.back);
		actionbar.setHomeAsUpIndicator(R.drawable.home_up_indicator);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowCustomEnabled(false);

		actionbar.show();

		View rootView = inflater.inflate(R.layout.my_bills_payments_fragment, container, false);
		listViewLowContainer = (ListView) rootView.findViewById(R.id.list_row_container);
		if (payments == null || payments.size() == 0) {
			((View) this.listViewLowContainer.getParent()).setVisibility(View.GONE);
			rootView.findViewById(R.id.no_payments).setVisibility(View.VISIBLE);
		}
		// The adapter is set even when there are no payments; getCount then returns 0.
		RowListAdapter rowListAdapter = new RowListAdapter();
		listViewLowContainer.setAdapter(rowListAdapter);
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Scales by 10 to the power Rpl, rounds to the nearest integer, then scales back. For example,
	 * 3.14159 with Rpl 2 gives 314.159, rounds to 314 and returns 3.14.
	 */
	private float round(float Rval, int Rpl) {
		float p = (float) Math.pow(10, Rpl);
		Rval = Rval * p;
		float tmp = Math.round(Rval);
		return tmp / p;
	}

	private class RowListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return payments != null ? payments.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			// This is only reached for positions below getCount, so payments is non-null here.
			return payments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).hashCode();
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View rootView = convertView;
			if (rootView == null) {
				// New rows are inflated with no parent; recycled rows reuse convertView.
				rootView = activity.getLayoutInflater().inflate(R.layout.table_3_col_row, null);
			}

			TextView txtDate = (TextView) rootView.findViewById(R.id.col_1);
			TextView txtType = (TextView) rootView.findViewById(R.id.col_2);
			TextView txtAmount = (TextView) rootView.findViewById(R.id.col_3);

			Payment payment = (Payment) getItem(position);

			String date = payment.getDate();
			String description = payment.getDescription();

			// Only the text before the first space is kept, which drops any time part.
			if(date.contains(" ")){
				date = date.split(" ")[0];
			}

			// A null description is passed through to setText unchanged.
			if(description != null && description.contains(" ")){
				description = description.split(" ")[0]; 
			}

			try {
				// Converts a year-month-day string into day/month/two-digit-year form. If parsing
				// fails, the stack trace is printed and the date column is not updated.
				txtDate.setText(datef.format(dateF2.parse(date)));
			} catch (Exception e) {
				e.printStackTrace();
			}

			txtType.setText(description);

			double amount=payment.getAmount();

			// The amount is rounded to two places and then formatted with two decimals, so 5.5
			// shows as "£5.50".
			txtAmount.setText("\u00a3"+df.format(round((float)amount,2)));
			return rootView;
		}
	}

	class DateComparator implements Comparator<Payment> {
		@Override
		public int compare(Payment payment1, Payment payment2) {
			// Multiplying by -1 reverses the natural string order, giving descending dates.
			return payment1.getDate().compareTo(payment2.getDate())*-1;
		}
	}

}
