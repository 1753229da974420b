/*
 * Shows an invited tenant their utility quote and carries the collected signup details forward to
 * the next step. The constructor turns each non-null per-utility cost in the supplied quote into a
 * Service and a matching name string. It fills them in a fixed order: gas, electricity, water,
 * telephone, broadband, TV licence. onCreate writes those names, the address, the minimum term and
 * a reformatted start date into the fragment's own arguments Bundle. onCreateView shows the
 * rounded weekly total and a grid of the services, and adds the formatted total to that same
 * Bundle. The Next button passes the Bundle to the terms-and-conditions fragment, so both
 * lifecycle methods must have run before it is tapped.
 */
package com.ralvibex.glideutilities.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.jackson.invitedtenant.InvitedTenantTenantDetails;
import com.ralvibex.glideutilities.jackson.invitedtenant.Quote;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.Service;
import com.neopixl.pixlui.components.button.Button;
import com.neopixl.pixlui.components.textview.TextView;

import java.text.DecimalFormat;

public class SignupInvitedTenantGetQuoteFragment extends Fragment {

	/**
	 * Source of the quote, address, minimum term and start date; it is set only by the
	 * constructor.
	 */
	private InvitedTenantTenantDetails invitedTenantTenantDetails;

	private static final String GAS = "gas";

	private static final String ELECTRICITY = "electricity";
	private static final String WATER = "water";
	private static final String TELEPHONE = "telephone";
	private static final String BROADBAND = "broadband";
	private static final String TV_LICENSE = "tv licence";

	private Activity activity;
	private int serviceCount = 0;
	/**
	 * services and strServices are parallel: slot i holds a Service and the name constant it was
	 * built with.
	 */
	private Service[] services = null;

	private String[] strServices = null;
	private GridView gridContainer = null;
	private GridItemAdapter gridItemAdapter = null;

	private Bundle args;

	public SignupInvitedTenantGetQuoteFragment(
			InvitedTenantTenantDetails invitedTenantTenantDetails) {
		this.invitedTenantTenantDetails = invitedTenantTenantDetails;
		serviceCount = invitedTenantTenantDetails.getExistingServices();
		// Both arrays are sized from getExistingServices and filled from index 0 upward.
		services = new Service[serviceCount];
		strServices = new String[serviceCount];

		Quote qoute = invitedTenantTenantDetails.getQuote();

		String gas = qoute.getGas();
		String electricity = qoute.getElectricity();
		String water = qoute.getWater();
		String telephone = qoute.getTelephone_line();
		String broadband = qoute.getBroadband();
		String tv_licence = qoute.getTv_licence();

		// countS is the next free slot, so filled entries stay contiguous; for example, with gas
		// null and electricity and water set, electricity lands at 0 and water at 1.
		int countS = 0;

		if (gas != null) {

			Service service = new Service();
			service.setName(GAS);
			service.setCost(gas);
			services[countS] = service;
			strServices[countS] = GAS;
			countS++;

		}if (electricity != null) {

			Service service = new Service();
			service.setName(ELECTRICITY);
			service.setCost(electricity);
			services[countS] = service;
			strServices[countS] = ELECTRICITY;
			countS++;
		}if (water != null) {

			Service service = new Service();
			service.setName(WATER);
			service.setCost(water);
			services[countS] = service;
			strServices[countS] = WATER;
			countS++;

		}if (telephone != null) {

			Service service = new Service();
			service.setName(TELEPHONE);
			service.setCost(telephone);
			services[countS] = service;
			strServices[countS] = TELEPHONE;
			countS++;

		}if (broadband != null) {

			Service service = new Service();
			service.setName(BROADBAND);
			service.setCost(broadband);
			services[countS] = service;
			strServices[countS] = BROADBAND;
			countS++;

		}
		if (tv_licence != null) {

			Service service = new Service();
			service.setName(TV_LICENSE);
			service.setCost(tv_licence);
			services[countS] = service;
			strServices[countS] = TV_LICENSE;
			countS++;

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		activity = getActivity();

		args = getArguments();
		// Writes into the Bundle given through setArguments, so getArguments must not be null
		// here. The same Bundle object is later handed to the next fragment.
		args.putStringArray("package_services", strServices);
		args.putString("postcode", invitedTenantTenantDetails.getAddress()
				.getPostcode());
		args.putString("propertAddress", invitedTenantTenantDetails.getAddress().getAddress());
		// The tenant count is fixed at 1 for this flow.
		args.putInt("noOfTenants", 1);

		args.putInt("minTerms", invitedTenantTenantDetails.getMin_term());

		// The start date must have at least three dash-separated parts, or the indexing below
		// throws ArrayIndexOutOfBoundsException.
		String[] startDateArr = invitedTenantTenantDetails.getStart_date()
				.split("-");

		// The parts are reversed, so "a-b-c" becomes "c/b/a", turning a year-month-day string into
		// day/month/year.
		args.putString("startDate", startDateArr[2] + "/" + startDateArr[1]
				+ "/" + startDateArr[0]);

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {

		// changes to action bar
		ActionBar actionbar = ((ActionBarActivity) activity)
				.getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.back);

		actionbar.setHomeAsUpIndicator(R.drawable.home_up_indicator);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.show();

		// init view UI
		View rootView = inflater.inflate(R.layout.signup_get_quote_fragment,
				container, false);

		TextView txtSumQuote = (TextView) rootView
				.findViewById(R.id.lbl_quote_sum);

		gridContainer = (GridView) rootView.findViewById(R.id.grid_container);
		gridItemAdapter = new GridItemAdapter();

		Button next = (Button) rootView.findViewById(R.id.next);
		next.setOnClickListener(new NextButtonClickListener());

		gridContainer.setAdapter(gridItemAdapter);
		gridItemAdapter.notifyDataSetChanged();

		// The "#.00" pattern always prints two decimals and drops a leading zero below 1; for
		// example, 0.5 formats as ".50".
		DecimalFormat df = new DecimalFormat("#.00");
		int noTenats = 1;

		// The total is rounded before formatting; for example, 12.3 becomes 1230 after scaling and
		// is shown as "12.30".
		String totalPaymentPerTenantPerWeek = df.format(round(
				invitedTenantTenantDetails.getQuote().getTotal(), 2));

		// noTenats is fixed at 1, so the "Your quote is" text is the one shown.
		if (noTenats > 1) {
			txtSumQuote.setText("Each person will pay \u00A3"
					+ totalPaymentPerTenantPerWeek + " per week.");
		} else {
			txtSumQuote.setText("Your quote is \u00A3"
					+ totalPaymentPerTenantPerWeek + " per week.");
		}
		// Stores the total with a pound sign so the terms step can read it from the shared
		// arguments.
		if (totalPaymentPerTenantPerWeek != null) {
			args.putString("totalPaymentPerTenant", "\u00A3"
					+ totalPaymentPerTenantPerWeek);
		} else {
			args.putString("totalPaymentPerTenant", "\u00A30.00");
		}

		return rootView;
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	// round the currency value to the given number of decimal places
	private float round(float d, int decimal) {

		float dd;
		float roundOf = (float) Math.pow(10f, decimal);

		dd = d * roundOf;
		if (dd > 0) {
			dd = (Math.round(dd));
		}

		else {
			dd = (Math.round(dd));
		}

		dd = dd / roundOf;

		return dd;
	}

	// opens the terms and conditions step with the collected arguments
	private class NextButtonClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			SignupTermsConditionsFragment signupTermsConditionsFragment = new SignupTermsConditionsFragment();
			signupTermsConditionsFragment.setArguments(args);
			FragmentTransaction frgTransition = ((FragmentActivity) activity)
					.getSupportFragmentManager().beginTransaction();
			frgTransition.replace(R.id.logging_container,
					signupTermsConditionsFragment);
			frgTransition.addToBackStack("signupTermsConditionsFragment");
			frgTransition.commit();

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Feeds the services array to the grid, with one cell per array slot.
	 */
	private class GridItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return services.length;
		}

		@Override
		public Object getItem(int position) {
			return services[position];
		}

		@Override
		public long getItemId(int position) {
			// Item ids come from the Service's hashCode rather than from its position.
			return getItem(position).hashCode();
		}

		@SuppressLint({ "InflateParams", "DefaultLocale" })
		@Override
		public View getView(int position, View rootView, ViewGroup parent) {
			// Reuses a recycled cell when the grid supplies one, and inflates a new one only
			// otherwise.
			if (rootView == null) {
				rootView = activity.getLayoutInflater().inflate(
						R.layout.quote_grid_item, null);
			}
			ImageView imgIcon = (ImageView) rootView.findViewById(R.id.ic_item);
			TextView txtItem = (TextView) rootView.findViewById(R.id.txt_item);
			TextView txtItemName = (TextView) rootView
					.findViewById(R.id.item_name);

			if (services != null) {
				DecimalFormat df = new DecimalFormat("#.00");
				Service service = services[position];

				// The name is always one of the constants set in the constructor, so exactly one
				// branch applies. Each branch parses the cost string as a float, which throws
				// NumberFormatException if the cost is not numeric.
				if (service.getName().toLowerCase().equalsIgnoreCase(GAS)) {
					imgIcon.setImageResource(R.drawable.icon_gass);
					float vPerTenat = round(
							Float.parseFloat(service.getCost()), 2);
					txtItem.setText("\u00A3" + df.format(vPerTenat));
					txtItemName.setText(R.string.gas);

				}

				else if (service.getName().toLowerCase()
						.equalsIgnoreCase(ELECTRICITY)) {
					imgIcon.setImageResource(R.drawable.icon_electricity);
					float vPerTenat = round(
							Float.parseFloat(service.getCost()), 2);
					txtItem.setText("\u00A3" + df.format(vPerTenat));
					txtItemName.setText(R.string.electricity);

				}

				else if (service.getName().toLowerCase()
						.equalsIgnoreCase(WATER)) {
					imgIcon.setImageResource(R.drawable.icon_water);
					float vPerTenat = round(
							Float.parseFloat(service.getCost()), 2);
					txtItem.setText("\u00A3" + df.format(vPerTenat));
					txtItemName.setText(R.string.water);

				}

				else if (service.getName().toLowerCase()
						.equalsIgnoreCase(TELEPHONE)) {
					imgIcon.setImageResource(R.drawable.icon_telephone);

					float vPerTenat = round(
							Float.parseFloat(service.getCost()), 2);
					txtItem.setText("\u00A3" + df.format(vPerTenat));
					txtItemName.setText(R.string.telephone);

				}

				else if (service.getName().toLowerCase()
						.equalsIgnoreCase(BROADBAND)) {
					imgIcon.setImageResource(R.drawable.icon_broadband);
					float vPerTenat = round(
							Float.parseFloat(service.getCost()), 2);
					txtItem.setText("\u00A3" + df.format(vPerTenat));
					txtItemName.setText(R.string.broadband);

				}

				else if (service.getName().toLowerCase()
						.equalsIgnoreCase(TV_LICENSE)) {
					imgIcon.setImageResource(R.drawable.icon_tv);
					float vPerTenat = round(
							Float.parseFloat(service.getCost()), 2);
					txtItem.setText("\u00A3" + df.format(vPerTenat));
					txtItemName.setText(R.string.tv_licence);

				}

			}
			return rootView;

		}
	}
}
