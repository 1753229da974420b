/*
 * Builds the detail card for one household service, or a house summary card when the service name
 * is "summary" (matched case-insensitively). The Service and HouseDetails objects come either
 * straight from newInstance or, when houseDetails is still null in onCreate, from Jackson parsing
 * of the "houseDetails" and "service" JSON argument strings. onCreateView picks the layout by
 * service name and fills up to four label/value rows from the matching part of HouseDetails. Dates
 * are reformatted from yyyy-MM-dd to dd MMM yyyy, and missing or unparsable values show "Unknown".
 * Money amounts go through round and a two-decimal DecimalFormat behind a pound sign.
 */
package com.ralvibex.glideutilities.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.Broadband;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.ElecOrder;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.GasOrder;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.House;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.HouseDetails;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.Service;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.Telephone;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.Tv;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.Water;
import com.neopixl.pixlui.components.textview.TextView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

@SuppressLint("SimpleDateFormat")
public class MyHouseServiceFragment extends Fragment {
	/**
	 * Fallback text shown for any value that is null or whose date fails to parse.
	 */
	private static final String UNKNOWN = "Unknown";
	private Service service = null;
	private HouseDetails houseDetails = null;

	/**
	 * Sets the fields directly and sets no arguments, so onCreate finds houseDetails non-null and
	 * skips JSON parsing.
	 */
	public static MyHouseServiceFragment newInstance(Service service,
			HouseDetails houseDetails) {
		MyHouseServiceFragment fragment = new MyHouseServiceFragment();
		fragment.service = service;
		fragment.houseDetails = houseDetails;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// This branch runs when the fields are null, as when the framework re-creates the fragment
		// with its no-arg constructor and restores only the arguments. Both strings must then be
		// present under these exact keys.
		if (houseDetails == null) {
			ObjectMapper mapper = new ObjectMapper();
			Bundle args = getArguments();
			String houseDetailseJson = args.getString("houseDetails");
			String serviceJson = args.getString("service");
			try {
				// houseDetails is parsed first, so if it throws, service is never parsed and both
				// stay null; the exceptions are only printed.
				houseDetails = mapper.readValue(houseDetailseJson,
						HouseDetails.class);
				service = mapper.readValue(serviceJson, Service.class);

			} catch (JsonParseException e1) {
				e1.printStackTrace();
			} catch (JsonMappingException e2) {
				e2.printStackTrace();
			} catch (IOException e3) {
				e3.printStackTrace();
			}
		}
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("UseSparseArrays")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		// "#0.00" always gives two decimals and at least one integer digit, so 0.5 becomes "0.50".
		DecimalFormat df = new DecimalFormat("#0.00");

		// datef renders display dates and dateF2 parses the yyyy-MM-dd strings from the model;
		// each date row chains dateF2.parse into datef.format.
		DateFormat datef = new SimpleDateFormat("dd MMM yyyy");
		DateFormat dateF2 = new SimpleDateFormat("yyyy-MM-dd");
		if (!service.getName().equalsIgnoreCase("summary")) {

			rootView = inflater.inflate(R.layout.my_house_service_fragment,
					container, false);
			ImageView icServiceType = (ImageView) rootView
					.findViewById(R.id.ic_service_type);
			TextView txtValue = (TextView) rootView.findViewById(R.id.txt_vlaue);
			TextView txtValueMsg = (TextView) rootView
					.findViewById(R.id.txt_value_msg);
			TextView lbl_1 = (TextView) rootView.findViewById(R.id.lbl_1);
			TextView txt_1 = (TextView) rootView.findViewById(R.id.txt_1);
			TextView lbl_2 = (TextView) rootView.findViewById(R.id.lbl_2);
			TextView txt_2 = (TextView) rootView.findViewById(R.id.txt_2);
			TextView lbl_3 = (TextView) rootView.findViewById(R.id.lbl_3);
			TextView txt_3 = (TextView) rootView.findViewById(R.id.txt_3);
			TextView lbl_4 = (TextView) rootView.findViewById(R.id.lbl_4);
			TextView txt_4 = (TextView) rootView.findViewById(R.id.txt_4);

			if (service != null) {

				// The cost string is parsed as a float, rounded to two places and formatted, so
				// "9.5" gives 950 after scaling, then 9.5, then "£9.50". A non-numeric cost throws
				// NumberFormatException, which this method does not catch.
				txtValue.setText("\u00A3"+df.format(round(Float.parseFloat(service.getCost()), 2)));

				txtValueMsg.setText(R.string.service_type_value_msg);
			}
			if (service.getName().equalsIgnoreCase("summary")) {
			

			}else{
				if (service.getName().equalsIgnoreCase("gas")) {

					icServiceType.setImageResource(R.drawable.icon_gass);
					// Only the first gas order is shown. Without one, the rows show "Unknown".
					List<GasOrder> gasOrders = houseDetails.getGasOrders();
					GasOrder gasOrder = (gasOrders == null || gasOrders.isEmpty()) ? new GasOrder() : gasOrders.get(0);

					lbl_1.setText("Start Date : ");

					try {
						// A null or badly formed date makes parse throw, and the catch below turns
						// any such exception into "Unknown" for this row only.
						txt_1.setText(datef.format(dateF2.parse(gasOrder
								.getBillingStartDate())));
					} catch (Exception e) {
						txt_1.setText(UNKNOWN);
						e.printStackTrace();
					}

					lbl_2.setText("MPRN :");

					String mprn = gasOrder.getMprn();
					if (mprn != null) {
						txt_2.setText(mprn);
					} else {
						txt_2.setText(UNKNOWN);
					}

					lbl_3.setText("Meter Serial :");

					String meterSerial = gasOrder.getMsn();
					if (meterSerial != null) {
						txt_3.setText(meterSerial);
					} else {
						txt_3.setText(UNKNOWN);
					}

					lbl_4.setText("Minimum Term: ");

					// Minimum term comes from the House record, not the gas order, and the same
					// value is shown for electricity, water, broadband and tv.
					String minTerm = "" + houseDetails.getHouse().getMinTerm();
					if (minTerm != null) {
						txt_4.setText(minTerm + " months");

					}

				} else if (service.getName().equalsIgnoreCase("telephone line")) {

					icServiceType.setImageResource(R.drawable.icon_telephone);
					// When there is no Telephone, the icon is still set but the rows keep their
					// inflated layout text. When there is one, only three rows are shown and the
					// fourth row's container is hidden.
					Telephone telephone = houseDetails.getTelephone();

					if (telephone != null) {

						lbl_1.setText("Start Date: ");

						try {
							txt_1.setText(datef.format(dateF2.parse(telephone
									.getStartDate())));
						} catch (Exception e) {
							txt_1.setText(UNKNOWN);
							e.printStackTrace();
						}

						lbl_2.setText("Number: ");

						String telphoneNumber = telephone.getNumber();
						if (telphoneNumber != null) {
							txt_2.setText(telphoneNumber);
						} else {
							txt_2.setText(UNKNOWN);
						}

						lbl_3.setText("Line Type: ");

						String telephoneLineType = telephone.getLineType();
						if (telephoneLineType != null) {
							txt_3.setText(telephoneLineType);
						} else {
							txt_3.setText(UNKNOWN);
						}

						((View) lbl_4.getParent())
								.setVisibility(View.GONE);
					}
				} else if (service.getName().equalsIgnoreCase("tv licence")) {

					icServiceType.setImageResource(R.drawable.icon_tv);
					// The tv card shows the minimum term in the third row and hides the fourth
					// row's container.
					Tv tv = houseDetails.getTv();
					if (tv != null) {

						lbl_1.setText("Start Date: ");

						try {
							txt_1.setText(datef.format(dateF2.parse(tv
									.getStartDate())));
						} catch (Exception e) {
							txt_1.setText(UNKNOWN);
							e.printStackTrace();
						}

						lbl_2.setText("Licence number: ");

						String tvNumber = tv.getNumber();
						if (tvNumber != null) {
							txt_2.setText(tv.getNumber());
						} else {
							txt_2.setText(UNKNOWN);
						}

						lbl_3.setText("Minimum Term: ");

						String minTerm = "" + houseDetails.getHouse().getMinTerm();
						if (minTerm != null) {
							txt_3.setText(minTerm + " months");

						}

						((View) lbl_4.getParent()).setVisibility(View.GONE);
					}
				} else if (service.getName().equalsIgnoreCase("electricity")) {
					icServiceType.setImageResource(R.drawable.icon_electricity);
					// Unlike gas, a null or empty electricity order list leaves every row as
					// inflated; only the first order is used.
					List<ElecOrder> elecOrders = houseDetails.getElecOrders();

					if (elecOrders != null) {
						// Any exception while filling the rows stops the remaining rows from being
						// set; the start date has its own inner catch, so a bad date alone does
						// not stop the rest.
						try {
							if (elecOrders.size() != 0) {
								ElecOrder elecOrder = elecOrders.get(0);

								lbl_1.setText("Start Date: ");

								try {
									txt_1.setText(datef.format(dateF2
											.parse(elecOrder
													.getBillingStartDate())));
								} catch (Exception e) {
									txt_1.setText(UNKNOWN);
									e.printStackTrace();
								}

								lbl_2.setText("MPAN: ");

								String mpan = elecOrder.getMpan();
								if (mpan != null) {
									txt_2.setText(mpan);
								} else {
									txt_2.setText(UNKNOWN);
								}

								lbl_3.setText("Meter Serial: ");

								String msn = elecOrder.getMsn();
								if (msn != null) {
									txt_3.setText(msn);
								} else {
									txt_3.setText(UNKNOWN);
								}

								lbl_4.setText("Minimum Term: ");

								String minTerm = ""  + houseDetails.getHouse().getMinTerm();
								if (minTerm != null) {
									txt_4.setText(minTerm + " months");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (service.getName().equalsIgnoreCase("water")) {
					icServiceType.setImageResource(R.drawable.icon_water);
					// Water fills rows 1, 2 and 4; the third row's container is hidden between the
					// supply type and the minimum term.
					Water water = houseDetails.getWater();
					if (water != null) {

						lbl_1.setText("Start Date: ");

						try {
							txt_1.setText(datef.format(dateF2.parse(water
									.getStartDate())));
						} catch (Exception e) {
							txt_1.setText(UNKNOWN);
							e.printStackTrace();
						}

						lbl_2.setText("Supply type: ");

						String supplyType = water.getSupplyType();
						if (supplyType != null) {
							txt_2.setText(supplyType);
						} else {
							txt_2.setText(UNKNOWN);
						}

						((View) lbl_3.getParent()).setVisibility(View.GONE);

						lbl_4.setText("Minimum Term: ");

						String minTerm = "" + houseDetails.getHouse().getMinTerm();

						if (minTerm != null) {
							txt_4.setText(minTerm + " months");
						}
					}
				} else if (service.getName().equalsIgnoreCase("broadband")) {
					icServiceType.setImageResource(R.drawable.icon_broadband);

					Broadband broadband = houseDetails.getBroadband();

					// Logs the broadband object, or "null", to help trace why the card may be left
					// unfilled.
					Log.d("BroadBand....", broadband + "");

					if (broadband != null) {

						// The outer catch ends filling on any exception in the SSID, serial or
						// term rows, leaving the later rows with their layout text.
						try {
							lbl_1.setText("Start Date: ");
	
							try {
								txt_1.setText(datef.format(dateF2.parse(broadband
										.getStartDate())));
							} catch (Exception e) {
								txt_1.setText(UNKNOWN);
								e.printStackTrace();
							}
	
							lbl_2.setText("Wireless network: ");
	
							String ssid = broadband.getSsid();
							if (ssid != null) {
								txt_2.setText(ssid);
							} else {
								txt_2.setText(UNKNOWN);
							}
	
							lbl_3.setText("Serial: ");
	
							String serialNumber = broadband.getSerial();
							if (serialNumber != null) {
								txt_3.setText(serialNumber);
							} else {
								txt_3.setText(UNKNOWN);
							}
	
							lbl_4.setText("Minimum Term: ");
	
							String minTerm = "" + houseDetails.getHouse().getMinTerm();
	
							if (minTerm != null) {
	
								txt_4.setText(minTerm + " months");
							}
	
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

		} else {
			rootView = inflater.inflate(R.layout.summary_fragment, container,
					false);

			// The summary card reads only the House record: address, contract start, minimum term,
			// tenant count and weekly and monthly prices.
			House house = houseDetails.getHouse();

			TextView summaryAddressTxt = (TextView) rootView
					.findViewById(R.id.summary_address);
			TextView contractStartTxt = (TextView) rootView
					.findViewById(R.id.contract_start);
			TextView minTermsTxt = (TextView) rootView
					.findViewById(R.id.min_term);
			TextView numberOfTenantsTxt = (TextView) rootView
					.findViewById(R.id.number_of_tenants);
			TextView pricePerPersonPerWeekTxt = (TextView) rootView
					.findViewById(R.id.price_per_person_per_week);
			TextView pricePerPersonPerMonthTxt = (TextView) rootView
					.findViewById(R.id.price_per_person_per_month);

			summaryAddressTxt.setText(house.getAddress());

			try {
				contractStartTxt.setText(datef.format(dateF2.parse(house
						.getStartDate())));
			} catch (Exception e) {
				contractStartTxt.setText(UNKNOWN);
				e.printStackTrace();
			}

			// The summary labels the term with " Month", while the service cards use " months".
			minTermsTxt.setText(house.getMinTerm() + " Month");
			// Shows the size of the tenant list as the number of tenants.
			numberOfTenantsTxt.setText(house.getTenants().size() + "");
			// The cost is turned into a string before Float.parseFloat, so this works whatever
			// type getWeeklyCost returns, as long as its text is numeric.
			pricePerPersonPerWeekTxt.setText("\u00A3" + df.format(round(
					Float.parseFloat(house.getWeeklyCost() + ""), 2)));
			pricePerPersonPerMonthTxt.setText("\u00A3" + df.format(round(
					Float.parseFloat(house.getMonthlyCost() + ""), 2)));
		}

		return rootView;
	}

	/**
	 * Rounds to Rpl decimal places by scaling, rounding to the nearest int and scaling back; for
	 * example 2.456 with 2 becomes 245.6, then 246, then 2.46.
	 */
	private float round(float Rval, int Rpl) {
		float p = (float) Math.pow(10, Rpl);
		float tmp = Math.round(Rval * p);
		return tmp / p;
	}

	/**
	 * Saves nothing extra; after re-creation the state comes back only through the argument JSON
	 * read in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
