/*
 * Collects where-you-live details for signup: number of tenants and minimum term, each chosen from
 * list dialogs built from string arrays, a start date from a picker bounded to today through six
 * months ahead, and the agent's name. The Next button, or Enter/Done on the agent field, checks
 * all four fields, writes them into the shared arguments Bundle and replaces the screen with
 * SignupSelectPackageFragment. Choices are kept in fields rather than only in views, so when the
 * view is rebuilt for the same instance, such as on return from the back stack, onCreateView puts
 * the earlier selections back.
 */
package com.ralvibex.glideutilities.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.custom.ItemListDialog;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
import com.neopixl.pixlui.components.edittext.EditText;
import com.neopixl.pixlui.components.textview.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SignupWhereYouLiveFragment extends Fragment {
	private Activity activity = null;
	/**
	 * Options for the tenant dialog, filled from R.array.no_of_tenants_array each time the view is
	 * built.
	 */
	private ArrayList<String> tenantArrayList = new ArrayList<String>();
	private ArrayList<String> mintTermArrayList = new ArrayList<String>();
	/**
	 * This flag and the fields down to minTerms hold the user's choices across view rebuilds; the
	 * views are reset from them in onCreateView.
	 */
	private boolean isNoTenantsSet = false;
	private boolean isDateSelection = false;
	private String selectedDate = "";
	private String noTenats = "";
	private boolean isMinTermsSet = false;
	private String minTerms = "";
	private Bundle args;
	private ProgressDialog prg;
	/**
	 * Held in a field so the agent name editor action can run the same validation as the Next
	 * button.
	 */
	private View.OnClickListener nextButtonClickListner;
	/**
	 * Used to size the date picker dialog as a share of the screen height.
	 */
	private Display display;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity();
		GlideGoogleAnalytic.getInstance(activity).sendTrackerFrgmentScreenName(
				this.getClass());
		// displayinfo
		display = activity.getWindowManager().getDefaultDisplay();
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Fresh lists here stop repeated onCreateView calls from appending the string array again
		// and duplicating every option.
		tenantArrayList = new ArrayList<String>();
		mintTermArrayList = new ArrayList<String>();
		((ActionBarActivity) activity).getSupportActionBar()
				.setDisplayHomeAsUpEnabled(true);
		((ActionBarActivity) activity).getSupportActionBar().setTitle(R.string.back);
		((ActionBarActivity) activity).getSupportActionBar().setHomeAsUpIndicator(R.drawable.home_up_indicator);
		((ActionBarActivity) activity).getSupportActionBar().setDisplayShowHomeEnabled(false);
		((ActionBarActivity) activity).getSupportActionBar().show();
		// Keeps the keyboard hidden on entry; it shows only when the user taps the agent name
		// field.
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// This same Bundle gets the collected values and is then handed to the next fragment.
		args = getArguments();

		prg = new ProgressDialog(activity);
		prg.setMessage(activity.getResources().getString(R.string.please_wait));
		prg.setCancelable(false);

		final View rootView = inflater.inflate(
				R.layout.signup_where_youlive_fragment, container, false);
		// on touch root view then hide keyboard
		rootView.findViewById(R.id.main_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping empty background dismisses the keyboard using this view's window
						// token.
						hideSoftKeyBoad(v);
					}
				});

		TextView txtAddressView = (TextView) rootView
				.findViewById(R.id.txtaddress);
		txtAddressView.setText(args.getString("propertAddress") + ", "
				+ args.getString("postcode"));
		final TextView spnNoOfTenants = (TextView) rootView
				.findViewById(R.id.no_of_tenants);

		// Shows the placeholder until a tenant count has been picked, then the saved choice.
		if (!isNoTenantsSet) {
			spnNoOfTenants.setText(R.string.no_of_tenants);
		} else {
			spnNoOfTenants.setText(noTenats);
		}
		String[] teanantsArray = activity.getApplicationContext()
				.getResources().getStringArray(R.array.no_of_tenants_array);
		for (String string : teanantsArray) {
			tenantArrayList.add(string);
		}

		// Dialog init for no0f tenants
		final ItemListDialog tenantListDialog = new ItemListDialog(activity);
		// The tap target is the row around the text, so the cast requires the layout parent to be
		// a RelativeLayout.
		RelativeLayout spnNoOfTenantsParent = (RelativeLayout) spnNoOfTenants
				.getParent();
		spnNoOfTenantsParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tenantListDialog.setItems(tenantArrayList);
				tenantListDialog.show();
			}
		});

		// Listener for dialog item selction
		tenantListDialog
				.setDialogItemSelectListner(new ItemListDialog.DialogItemSelectListner() {
					@Override
					public void onItemSelect(View viewItem, int position) {
						// The value is read from the tapped row's item_text_box text rather than
						// from position.
						isNoTenantsSet = true;
						noTenats = ((TextView) viewItem
								.findViewById(R.id.item_text_box)).getText()
								.toString();
						spnNoOfTenants.setText(noTenats);
						tenantListDialog.dismiss();
					}
				});

		// min term spinner
		final TextView spnminterm = (TextView) rootView
				.findViewById(R.id.min_term);
		if (isMinTermsSet == false) {
			spnminterm.setText(R.string.min_term_lbl);
		} else {
			spnminterm.setText(minTerms);
		}
		// set terms
		String[] mintTermArray = activity.getApplicationContext()
				.getResources().getStringArray(R.array.min_terms);

		for (String string : mintTermArray) {
			mintTermArrayList.add(string);
		}

		// Dialog init for min terms
		final ItemListDialog minTermListDialog = new ItemListDialog(activity);
		RelativeLayout spnMinTermParent = (RelativeLayout) spnminterm
				.getParent();
		spnMinTermParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				minTermListDialog.setItems(mintTermArrayList);
				minTermListDialog.show();
			}
		});

		minTermListDialog
				.setDialogItemSelectListner(new ItemListDialog.DialogItemSelectListner() {
					@Override
					public void onItemSelect(View viewItem, int position) {
						isMinTermsSet = true;
						minTerms = ((TextView) viewItem
								.findViewById(R.id.item_text_box)).getText()
								.toString();
						spnminterm.setText(minTerms);
						minTermListDialog.dismiss();
					}
				});

		// Start date picker
		final Calendar today = Calendar.getInstance();
		// Today is captured once per view build; it is both the picker's start and minimum date
		// and the value recorded when the picker is closed untouched.
		final int currentYear = today.get(Calendar.YEAR);
		final int currentMonth = today.get(Calendar.MONTH);
		final int currentDay = today.get(Calendar.DAY_OF_MONTH);
		// Calendar months are zero-based but MM prints one-based, so day 5 with month index 2
		// formats as "05/03/" followed by the four-digit year.
		final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

		final EditText edtNameOfAgent = (EditText) rootView
				.findViewById(R.id.agent_name);

		final TextView start_date = (TextView) rootView
				.findViewById(R.id.start_date);
		if (isDateSelection) {
			start_date.setText(selectedDate);
		}

		start_date.setOnClickListener(new View.OnClickListener() {
			@SuppressLint({ "NewApi", "InflateParams" })
			@Override
			public void onClick(View v) {
				View datePickerLayout = activity.getLayoutInflater().inflate(
						R.layout.calander_fragment, null);
				final Dialog dialog = new Dialog(activity,
						R.style.StyledDatePickerDialog);
				dialog.setContentView(datePickerLayout);
				dialog.show();
				int screenHeight = display.getHeight();
				// Takes 45 percent of the screen height; a 1920-pixel display gives (1920 * 45.0)
				// / 100.0 = 864.
				int height = (int) ((screenHeight * 45.0) / 100.0);
				Window window = dialog.getWindow();
				window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
				window.setGravity(Gravity.BOTTOM);
				Button btn = (Button) datePickerLayout
						.findViewById(R.id.close_dialog);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sets today only if no date was ever chosen, so closing the picker later
						// keeps an earlier pick.
						if (!isDateSelection) {
							isDateSelection = true;
							selectedDate = dateFormat.format(today.getTime());
							start_date.setText(selectedDate);
						}
						dialog.dismiss();
					}
				});

				DatePicker datePicker = (DatePicker) datePickerLayout
						.findViewById(R.id.date_picker);
				// - add six months to present date for restricting to end date
				// of layout.
				Calendar maxDate = Calendar.getInstance();
				// A lenient Calendar carries month overflow into the year: month index 9 plus 6
				// gives 15, which becomes index 3 of the next year.
				maxDate.set(currentYear, currentMonth + 6, currentDay);
				datePicker.setMinDate(today.getTimeInMillis());
				datePicker.setMaxDate(maxDate.getTimeInMillis());
				// This listener fires only on a change; closing the picker untouched records today,
				// the date it opens on.
				datePicker.init(currentYear, currentMonth,
						currentDay, new DatePicker.OnDateChangedListener() {
							@Override
							public void onDateChanged(DatePicker datePicker,
									int year, int monthOfYear, int dayOfMonth) {
								int day_p = datePicker.getDayOfMonth();
								int month_p = datePicker.getMonth();
								int year_p = datePicker.getYear();
								Calendar calendar = Calendar.getInstance();
								// The new Calendar keeps the current time of day, but the format
								// prints only day, month and year.
								calendar.set(year_p, month_p, day_p);
								isDateSelection = true;
								selectedDate = dateFormat.format(calendar
										.getTime());
								start_date.setText(selectedDate);
							}
						});

			}
		});

		com.neopixl.pixlui.components.button.Button nextBtn = (com.neopixl.pixlui.components.button.Button) rootView.findViewById(R.id.next);

		nextButtonClickListner = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every check runs before acting, so all empty fields are marked at once rather
				// than one per tap.
				boolean error = false;
				TextView selectedNoOftenatsView = spnNoOfTenants;
				TextView selectedMinTermsView = spnminterm;
				String noOfTenants = selectedNoOftenatsView.getText()
						.toString().trim();
				String startDate = start_date.getText().toString().trim();
				String minTerms = selectedMinTermsView.getText().toString()
						.trim();
				String agentName = edtNameOfAgent.getText().toString().trim();
				// An untouched tenant field still shows its placeholder text, and a match means
				// nothing was picked.
				if (noOfTenants.equals("No of tenants")) {
					selectedNoOftenatsView.setError(Html
							.fromHtml("<font color='red'>" + "Select number of tenats" + "</font>"));
					error = true;
				}
				// start_date stays empty until the picker sets it.
				if (startDate.equals("")) {
					start_date.setError("");
					error = true;
				}
				if (minTerms.equals("Minimum term")) {
					selectedMinTermsView.setError(Html
							.fromHtml("<font color='red'>" + "Select minimum term" + "</font>"));
					error = true;
				}
				if (agentName.equals("")) {
					edtNameOfAgent.setError(Html.fromHtml(activity.getResources().getString(
							R.string.error_edt_not_empty,
							"Agent name")));
					error = true;
				}

				if (!error) {
					// parseInt requires the tenant entries to be plain digits; for the term, "12
					// months" becomes "12 " after replace and 12 after trim.
					args.putInt("noOfTenants", Integer.parseInt(noOfTenants));
					args.putString("startDate", startDate);
					args.putInt("minTerms", Integer.parseInt(minTerms.replace("months", "")
							.trim()));
					args.putString("agentName", agentName);
					loadSelectPackageFragment();
				}
			}
		};
		nextBtn.setOnClickListener(nextButtonClickListner);
		edtNameOfAgent.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(android.widget.TextView view, int actionId,
					KeyEvent event) {
				// Either a hardware Enter key or the keyboard's Done action submits; returning
				// false lets the field's default handling go on.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
						|| (actionId == EditorInfo.IME_ACTION_DONE)) {
					getActivity().getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					// The listener does not use its view argument, so passing null is allowed
					// here.
					nextButtonClickListner.onClick(null);
				}
				return false;
			}
		});

		return rootView;
	}

	public void hideSoftKeyBoad(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

	}

	/** Load select package fragment. */
	private void loadSelectPackageFragment() {
		// Added to the back stack so Back returns to this fragment, whose saved fields then refill
		// the rebuilt view.
		SignupSelectPackageFragment selectPackageFragment = new SignupSelectPackageFragment();
		selectPackageFragment.setArguments(args);
		FragmentTransaction fragmentTransaction = ((FragmentActivity) activity)
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.logging_container,
				selectPackageFragment);
		fragmentTransaction.addToBackStack("signupSelectPackageFragment"); // adding to back stack
		fragmentTransaction.commit();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}
}
