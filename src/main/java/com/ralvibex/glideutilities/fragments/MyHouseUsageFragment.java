/*
 * Draws an AChartEngine doughnut chart comparing the allowance and the actual usage for either
 * electricity or gas. The fuel is chosen by the tab id stored under the "myhouseServiceTypeId"
 * argument. HouseDetails comes from newInstance or, if still null in onCreate, from the
 * "houseDetails" JSON argument. If the usage object does not flag that fuel for display, or the
 * tab is neither fuel, a not-available message replaces the chart. When usage exceeds the
 * allowance, the chart switches from allowance-versus-usage to used-versus-overusage, and the
 * legend labels and the percentage text are filled alongside it.
 */
package com.ralvibex.glideutilities.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.ElectricityUsage;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.GasUsage;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.HouseDetails;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.Usage;
import com.neopixl.pixlui.components.textview.TextView;

import java.io.IOException;
import java.text.DecimalFormat;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

@SuppressLint("ValidFragment")
public class MyHouseUsageFragment extends Fragment {
	private GraphicalView mChartView;
	private int[] colors = null;
	private double[] values = null;
	private DefaultRenderer mRenderer;
	private String[] name_list = null;
	private HouseDetails houseDetails = null;
	private Activity activity = null;
	private View topTabButton = null;
	ObjectMapper mapper = new ObjectMapper();
	DecimalFormat df = new DecimalFormat("#0.00");

	public static MyHouseUsageFragment newInstance(HouseDetails houseDetails) {
		MyHouseUsageFragment fragment = new MyHouseUsageFragment();
		fragment.houseDetails = houseDetails;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity is captured here because onCreateView uses it for resources and as the
		// chart's context.
		activity = getActivity();
		if (houseDetails == null) {

			Bundle args = getArguments();
			String houseDetailsString = args.getString("houseDetails");
			try {
				houseDetails = mapper.readValue(houseDetailsString,
						HouseDetails.class);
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		double usage = 0, allowance = 0, overusage = 0;
		Bundle args = getArguments();
		// Bundle.getInt returns 0 for an absent key, which matches neither tab id, so no chart is
		// shown.
		int chartType = args.getInt("myhouseServiceTypeId");
		boolean showChart = false;
		Usage usageOBJ = houseDetails.getUsage();
		if (chartType== R.id.tab_electricity) {
			if (usageOBJ.isShowElectricity()) {
				showChart = true;
				ElectricityUsage electricityUsage = usageOBJ.getElectricity();
				allowance = electricityUsage.getAllowance();
				usage = electricityUsage.getUsage();
				// Overusage stays 0 unless usage exceeds the allowance; with allowance 50 and
				// usage 65 it becomes 15.
				if (allowance < usage) {
					overusage = usage - allowance;
				}
			}
		} else if (chartType== R.id.tab_gas) {
			if (usageOBJ.isShowGas()) {
				showChart = true;
				GasUsage gasUsage = usageOBJ.getGas();
				allowance = gasUsage.getAllowance();
				usage = gasUsage.getUsage();
				if (allowance < usage) {
					overusage = usage - allowance;
				}
			}
		} else {
			showChart = false;
		}

		View rootView = inflater.inflate(R.layout.my_house_usage_fragment,
				container, false);
		LinearLayout charContainer = (LinearLayout) rootView
				.findViewById(R.id.chart);
		TextView txtServiceNotExist = (TextView) rootView
				.findViewById(R.id.txt_feature_not_available);
		if (showChart) {
			// With no overusage the two slices are allowance and usage; otherwise they are usage
			// and overusage (65 and 15 in the example), with a reddish colour for the excess.
			if (overusage == 0) {
				values = new double[] { allowance, usage };
				name_list = new String[] { "Allowance \u00A3", "Usage \u00A3" };
				colors = new int[] { Color.rgb(63, 91, 142),
						Color.rgb(171, 193, 231) };
			} else {
				values = new double[] { usage, overusage };
				name_list = new String[] { "Used \u00A3", "Overusage \u00A3" };
				colors = new int[] { Color.rgb(171, 193, 231),
						Color.rgb(175, 68, 55) };
			}

			// One series renderer per colour, in the same order as values, so slice i takes
			// colors[i].
			mRenderer = buildCategoryRenderer(colors);
			mRenderer.setShowLabels(false);
			mRenderer.setInScroll(false);
			mRenderer.setStartAngle(270);
			mRenderer.setPanEnabled(true);
			mRenderer.setScale(1.3f);
			mRenderer.setApplyBackgroundColor(true);
			// A fully transparent background lets the layout behind the chart show through.
			mRenderer.setBackgroundColor(Color.argb(0, 0, 0, 0));
			mRenderer.setChartTitleTextSize(12);
			mRenderer.setLegendTextSize(activity.getResources().getDimensionPixelSize(R.dimen.my_house_usage_chart_legent_txt_size));
			mRenderer.setMargins(new int[] { 2, 2, 2, 2 });
			mRenderer.setFitLegend(true);
			mRenderer.setZoomButtonsVisible(false);

			MultipleCategorySeries categorySeries = new MultipleCategorySeries(
					"");

			// Appends each rounded two-decimal value to its label, so "Used £" becomes "Used
			// £65.00".
			for (int i = 0; i < values.length; i++) {
				name_list[i] = name_list[i] + df.format(round((float) values[i], 2));
			}

			TextView lable_1 = (TextView) rootView.findViewById(R.id.label_1);
			TextView lable_2 = (TextView) rootView.findViewById(R.id.label_2);
			TextView lableValuePercentage = (TextView) rootView
					.findViewById(R.id.text_val_percentage);

			// The percentage is usage over allowance, truncated to an int: 65 against 50 gives
			// "130%". An allowance of 0 gives Infinity or NaN, which the int cast turns into
			// Integer.MAX_VALUE or 0.
			lableValuePercentage.setText(((int) ((usage * 100) / allowance))
					+ "%");

			ImageView imgServiceIcon = (ImageView) rootView
					.findViewById(R.id.service_icon);

			if (chartType== R.id.tab_electricity) {
				imgServiceIcon
						.setImageResource(R.drawable.icon_electricity);
			} else if (chartType== R.id.tab_gas) {
				imgServiceIcon.setImageResource(R.drawable.icon_gass);
			}

			// The two TextViews act as the legend, reusing the slice colours and the labels built
			// above.
			lable_1.setTextColor(colors[0]);
			lable_2.setTextColor(colors[1]);
			lable_1.setText(name_list[0]);
			lable_2.setText(name_list[1]);
			// The category names are blank because the slices carry no labels; the values are in
			// the label TextViews.
			categorySeries.add(new String[] { "", "" }, values);

			mChartView = ChartFactory.getDoughnutChartView(activity,
					categorySeries, mRenderer);

			mRenderer.setClickEnabled(true);
			mRenderer.setSelectableBuffer(10);
			charContainer.addView(mChartView);
		} else {
			txtServiceNotExist.setVisibility(View.VISIBLE);
			charContainer.setVisibility(View.GONE);
		}
		return rootView;
	}

	public View getTopTabButton() {
		return topTabButton;
	}

	/**
	 * Builds a DefaultRenderer holding one SimpleSeriesRenderer per given colour, in array order.
	 */
	protected DefaultRenderer buildCategoryRenderer(int[] colors) {
		DefaultRenderer renderer = new DefaultRenderer();
		for (int color : colors) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Rounds like the service card: the value is scaled by 10^Rpl, rounded to the nearest int and
	 * divided back, so 65.004 with 2 becomes 65.0.
	 */
	private float round(float Rval, int Rpl) {
		float p = (float) Math.pow(10, Rpl);
		float tmp = Math.round(Rval * p);
		return tmp / p;
	}
}
