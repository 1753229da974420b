/*
 * Lets the user pick a signup package from a three-page ViewPager and passes the choice on to a
 * quote or customise screen. onCreate starts the network work. A background thread fetches the
 * packages, then an AsyncTask checks fibre availability for the postcode in the arguments.
 * isApiServiceRequest is cleared only after that check, or when the package fetch fails.
 * onCreateView starts a second thread that polls that flag and builds the pager adapter on the UI
 * thread once the flag drops and packages have arrived. The static pkgs list and isfibreAvailable
 * flag are shared with the static PackageItemFragment pages, which read them when drawing each
 * page.
 */
package com.ralvibex.glideutilities.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
import com.ralvibex.glideutilities.jackson.common.FibreAvailability;
import com.ralvibex.glideutilities.jackson.tenant.GlidePackage;
import com.ralvibex.glideutilities.jackson.tenant.GlidePackages;
import com.ralvibex.glideutilities.services.GlideApi;
import com.neopixl.pixlui.components.button.Button;
import com.neopixl.pixlui.components.textview.TextView;

import java.io.IOException;
import java.util.List;

public class SignupSelectPackageFragment extends Fragment {
	private static final String BTN_TEXT_CUSTOM = "Customise";
	private static final String BTN_TEXT_GET_QUOTE = "Get Quote";
	private GlideApi glideApi = GlideApi.getInstance();
	private GlidePackages glidePackages = null;
	/**
	 * Static, so it is shared by every instance and by PackageItemFragment. It is set on the UI
	 * thread from glidePackages just before the adapter is attached, which is what lets the pages
	 * read it.
	 */
	private static List<GlidePackage> pkgs = null;
	private static String PACKAGE_POSITION = "package_position";
	/**
	 * Static so PackageItemFragment can read it. It is set in FibreAvailabilityCheck.onPostExecute
	 * and decides both the broadband service labels and the broadbandType argument.
	 */
	private static boolean isfibreAvailable = false;
	/**
	 * True while the package fetch and fibre check are running. It is volatile because the polling
	 * thread in onCreateView reads it while the fetch thread and the UI thread clear it.
	 */
	private volatile boolean isApiServiceRequest = true;
	private boolean isPaused = false;
	private Bundle args;
	private Button getQuote;
	private ViewPager viewPager = null;
	private PackageSelectPageAdapter packageSelectPageAdapter = null;
	private ProgressDialog prg;
	private Activity activity = null;
	private LinearLayout llPagerIndicater = null;
	/**
	 * The indicator dot currently drawn active. It stays null until the adapter constructor builds
	 * the dots, so page changes before then skip the indicator update.
	 */
	private LinearLayout currentDotView=null;
	public static boolean backforreload = false;
	Animation slide_in_left, slide_out_right, slide_in_right, slide_out_left;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		activity = getActivity();
		GlideGoogleAnalytic.getInstance(activity).sendTrackerFrgmentScreenName(getClass());
		// One dialog instance covers both requests: it is dismissed after the package fetch and
		// shown again by FibreAvailabilityCheck.onPreExecute.
		prg = new ProgressDialog(activity);
		prg.setMessage(activity.getResources().getString(R.string.please_wait));
		prg.setCancelable(false);
		prg.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// ---get signup packages
					glidePackages = glideApi.getPackages();
					// The fibre check is started from the UI thread. The flag stays true until its
					// onPostExecute, so the pager waits for both results.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// ---stop progress dialog
							prg.dismiss();
							FibreAvailabilityCheck fibreAvailabilityCheck = new FibreAvailabilityCheck();
							fibreAvailabilityCheck.execute();
						}
					});

				} catch (IOException e) {
					// Clearing the flag releases the polling thread, but glidePackages is still
					// null, so no adapter is built and the pager stays empty.
					isApiServiceRequest = false;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							prg.dismiss();
							AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
							dialog.setMessage(R.string.internet_verify_msg);
							dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							dialog.show();
						}
					});
					e.printStackTrace();
				}
			}
		}).start();
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.signup_select_package_fragment, null);
		args = getArguments();
		llPagerIndicater =(LinearLayout)rootView.findViewById(R.id.page_indicater);
		viewPager = (ViewPager) rootView.findViewById(R.id.package_pager);
		// Padding without clipping lets the neighbouring pages show at the edges. For example, a
		// padding of 40 px gives a 20 px margin between pages.
		viewPager.setClipToPadding(false);
		int paddingPage=activity.getResources().getDimensionPixelSize(R.dimen.package_item_page_padding);
		
		viewPager.setPadding(paddingPage, 0, paddingPage, 0);
		viewPager.setPageMargin(paddingPage / 2);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Page 2, the last of the three, gets the Customise label. The click handler
				// branches on this label text, not on the index.
				if (position == 2) {
					getQuote.setText(BTN_TEXT_CUSTOM);
				} else {
					getQuote.setText(BTN_TEXT_GET_QUOTE);
				}
				// Moves the active dot to the selected page, but only once the adapter has created
				// the dots.
				if(currentDotView!=null){
					currentDotView.getChildAt(0).setBackgroundResource(R.drawable.pager_ind_normal);
					currentDotView=(LinearLayout)llPagerIndicater.getChildAt(position);
					currentDotView.getChildAt(0).setBackgroundResource(R.drawable.pager_ind_active);
				}
			}
		});
		getQuote = (Button) rootView.findViewById(R.id.get_quote);
		getQuote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getQuote.getText().toString().equals(BTN_TEXT_CUSTOM)) {
					loadSignupCustomPackageFragment();
				} else {
					// When the packages failed to load, no package keys are put into args, but the
					// broadband type is still set and the quote screen still opens.
					if (pkgs != null) {
						int currentViewIndex = viewPager.getCurrentItem();
						// An index equal to pkgs.size() is the page that PackageItemFragment draws
						// with checkboxes instead of a package.
						if (currentViewIndex != pkgs.size()) {
							GlidePackage glidePackage = pkgs.get(currentViewIndex);
							args.putString("packageName", glidePackage.getName());
							args.putStringArray("package_services", glidePackage.getServices());
						} else {
							args.putString("packageName", activity.getResources().getString(R.string.customise_glide));
							// Looks up the page fragment for the current position to reach the
							// checkbox views inside its layout.
							View pkgView = ((Fragment) packageSelectPageAdapter.instantiateItem(viewPager, currentViewIndex)).getView();
							int countItem = 0;
							// The flags and countItem are collected first so the array can be
							// sized exactly before it is filled.
							boolean gas = false, electricity = false, water = false, telephone = false, broadband = false, tvlicence = false;
							CheckBox chkGas = (CheckBox) pkgView.findViewById(R.id.chk_gas);
							if (chkGas.isChecked()) {
								countItem++;
								gas = true;
							}

							CheckBox chkTelephone = (CheckBox) pkgView.findViewById(R.id.chk_telephone);
							if (chkTelephone.isChecked()) {
								countItem++;
								telephone = true;
							}
							CheckBox chkWater = (CheckBox) pkgView.findViewById(R.id.chk_water);
							if (chkWater.isChecked()) {
								countItem++;
								water = true;
							}
							CheckBox chkElectricity = (CheckBox) pkgView.findViewById(R.id.chk_electricity);
							if (chkElectricity.isChecked()) {
								countItem++;
								electricity = true;
							}
							CheckBox chkBroadband = (CheckBox) pkgView.findViewById(R.id.chk_broadband);
							if (chkBroadband.isChecked()) {
								countItem++;
								broadband = true;
							}
							CheckBox chkTv = (CheckBox) pkgView.findViewById(R.id.chk_tv);
							if (chkTv.isChecked()) {
								countItem++;
								tvlicence = true;
							}
							// Fills the array in a fixed order (gas, electricity, water,
							// telephone, broadband, tv licence) regardless of checkbox order. For
							// example, gas and broadband checked gives countItem 2 and {"gas",
							// "broadband"}. With nothing checked the array stays null, and null is
							// stored under package_services.
							int selectedItem = 0;
							String[] packageItems = null;
							if (countItem != 0) {
								packageItems = new String[countItem];
							}
							if (gas) {
								packageItems[selectedItem] = "gas";
								selectedItem++;
							}
							if (electricity) {
								packageItems[selectedItem] = "electricity";
								selectedItem++;
							}
							if (water) {
								packageItems[selectedItem] = "water";
								selectedItem++;
							}
							if (telephone) {
								packageItems[selectedItem] = "telephone";
								selectedItem++;
							}
							if (broadband) {
								packageItems[selectedItem] = "broadband";
								selectedItem++;
							}
							if (tvlicence) {
								packageItems[selectedItem] = "tv licence";
								selectedItem++;
							}
							args.putStringArray("package_services", packageItems);

						}
					}
					// The value is fttcbt when the fibre check reported fibre and adsls otherwise.
					if (isfibreAvailable) {
						args.putString("broadbandType", "fttcbt");
					} else {
						args.putString("broadbandType", "adsls");
					}

					loadSignupGetQuoateFragment();
				}
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				// wait until the package and fibre requests have finished
				while (isApiServiceRequest) {
					try {
						// Polls every 200 ms instead of blocking. The thread ends only after the
						// flag is cleared.
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (glidePackages != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// pkgs must be set before the adapter exists, because the page
							// fragments index into it when their views are created.
							pkgs = glidePackages.getPackages();
							packageSelectPageAdapter = new PackageSelectPageAdapter(getChildFragmentManager());
							viewPager.setAdapter(packageSelectPageAdapter);
						}
					});
				}

			}
		}).start();
		return rootView;
	}

	@Override
	public void onPause() {
		isPaused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isPaused) {
			isPaused = false;
		}
	}

	private class PackageSelectPageAdapter extends FragmentStatePagerAdapter {
		@SuppressLint("InflateParams")
		public PackageSelectPageAdapter(FragmentManager fm) {
			super(fm);
			LinearLayout llDot;
			// Rebuilds the three dots each time an adapter is created and marks the first one
			// active to match page 0.
			llPagerIndicater.removeAllViewsInLayout();
			for(int k=0;k<3;k++){
				llDot = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.page_ind_dot, null);
				if(k==0){
					llDot.getChildAt(0).setBackgroundResource(R.drawable.pager_ind_active);
					currentDotView=llDot;
				}
				llPagerIndicater.addView(llDot);
			}
		}

		@Override
		public Fragment getItem(int position) {
			// Each page carries only its position. Its content comes from the static pkgs list
			// when the page view is created.
			Fragment fragment = new PackageItemFragment();
			Bundle args = new Bundle();
			args.putInt(PACKAGE_POSITION, position);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			super.destroyItem(container, position, object);

		}

		@Override
		public int getCount() {
			// Fixed at three pages whatever the number of packages. The page whose position equals
			// pkgs.size() becomes the customise page.
			return 3;
		}
	}

	@SuppressLint("ValidFragment")
	public static class PackageItemFragment extends Fragment {
		public PackageItemFragment() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@SuppressLint("DefaultLocale")
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			Bundle args = getArguments();
			int position = args.getInt(PACKAGE_POSITION);
			View rootView = inflater.inflate(R.layout.signup_glide_package_item, container, false);
			LinearLayout textContainer = (LinearLayout) rootView.findViewById(R.id.text_item);
			RelativeLayout chkContainer = (RelativeLayout) rootView.findViewById(R.id.custom_package_item);
			TextView pkgImg = (TextView)rootView.findViewById(R.id.pkg_img);
			// Any position other than pkgs.size() indexes pkgs, so it must be below pkgs.size().
			if (position != pkgs.size()) {
				GlidePackage glidePackage = pkgs.get(position);
				textContainer.setVisibility(View.VISIBLE);
				chkContainer.setVisibility(View.GONE);
				TextView txtPkgName = (TextView) textContainer.findViewById(R.id.name);
				txtPkgName.setText(glidePackage.getName());
				TextView servicesTextView = (TextView) textContainer.findViewById(R.id.services);
				TextView indexTextView = (TextView) textContainer.findViewById(R.id.package_index);
				indexTextView.setText(position + "");
				String[] services = glidePackage.getServices();
				if (services != null && services.length > 0) {
					// Three or fewer services get the basic image, and four or more get the
					// premium one.
					if(services.length<=3){
						pkgImg.setBackgroundResource(R.drawable.glide_basic);
					}else{
						pkgImg.setBackgroundResource(R.drawable.glide_premium);
					}
					StringBuilder serviceDesciption = new StringBuilder();
					for (int i = 0; i < services.length; i++) {
						// The replacement label is written back into the array returned by
						// getServices().
						if (services[i].equalsIgnoreCase("broadband")) {
							if (isfibreAvailable) {
								services[i] = "Fibre broadband";
							} else {
								services[i] = "Standard broadband";
							}
						}
						// Keeps the first two characters as they are and lowercases the rest, so
						// each service name needs at least two characters. For example,
						// "ELECTRICITY" becomes "ELectricity".
						String firstLetter = services[i].substring(0, 2);
						String remainder = services[i].substring(2, services[i].length()).toLowerCase();
						// The first entry gets an extra leading space and every entry ends with a
						// newline and a space, so each line starts with two spaces. For example,
						// {"gas","water"} gives two lines, each made of two spaces, a bullet, a
						// tab and the name.
						if(i==0){
							serviceDesciption.append("  \u2022\t" + firstLetter + remainder + "\n ");
						}else{
							serviceDesciption.append(" \u2022\t" + firstLetter + remainder + "\n ");
						}
					}
					servicesTextView.setText(serviceDesciption.toString());
				}
			}else{
				pkgImg.setBackgroundResource(R.drawable.glide_customise);
				textContainer.setVisibility(View.GONE);
				chkContainer.setVisibility(View.VISIBLE);
			}
			return rootView;
		}
	}

	private void loadSignupCustomPackageFragment() {
		Fragment signupCustomPackageFragment = new SignupCustomPackageFragment();
		// Hands on the same args bundle, so the next screen sees the postcode and any keys the
		// click handler added.
		signupCustomPackageFragment.setArguments(args);
		FragmentTransaction transaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.logging_container, signupCustomPackageFragment);
		// The back stack entry lets Back return to this package screen.
		transaction.addToBackStack("customPackageFragment");
		transaction.commit();
	}

	private void loadSignupGetQuoateFragment() {
		Fragment signupGetQuoteFragment = new SignupGetQuoteFragment();
		signupGetQuoteFragment.setArguments(args);
		FragmentTransaction transaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.logging_container, signupGetQuoteFragment);
		transaction.addToBackStack("signupGetQuoteFragment");
		transaction.commit();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private class FibreAvailabilityCheck extends AsyncTask<Void, Void, FibreAvailability> {

		@Override
		protected void onPreExecute() {
			// Shows the shared dialog again, which the package fetch has just dismissed, for the
			// duration of the fibre request.
			prg.show();
			super.onPreExecute();
		}

		@Override
		protected FibreAvailability doInBackground(Void... params) {
			FibreAvailability fibreAvailability = null;
			// The postcode is read from args, the argument bundle stored in onCreateView.
			String postcode = args.getString("postcode");
			try {
				// ---to check fibre available or not in house address---
				fibreAvailability = glideApi.broadbandAvailability(postcode);
			} catch (IOException e) {
				e.printStackTrace();
				// A failed request falls back to a default FibreAvailability, so onPostExecute
				// still stores a result and releases the polling thread.
				fibreAvailability = new FibreAvailability();
			}
			return fibreAvailability;
		}

		@Override
		protected void onPostExecute(FibreAvailability fibreAvailability) {
			isfibreAvailable = fibreAvailability.isFibreAvailable();
			// Clearing the flag after the fibre result is stored is what lets the polling thread
			// build the pager.
			isApiServiceRequest = false;
			prg.dismiss();
			super.onPostExecute(fibreAvailability);
		}
	}
}
