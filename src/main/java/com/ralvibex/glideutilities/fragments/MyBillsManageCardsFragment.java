/*
 * Lists the tenant's saved payment cards and lets the user mark one as default. The constructor
 * seeds cards from billing details that are already loaded. onResume fetches them again on a plain
 * background thread, then swaps the new list in on the UI thread and switches between the list and
 * the no_cards view. RowListAdapter draws one row per card, highlights the default, and on a
 * make-default press flips the local flags, stores the card id in shared preferences and runs
 * SetDefaultCardRequest. That request's result is shown in a dialog whose Ok redraws the list.
 */
package com.ralvibex.glideutilities.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvibex.glideutilities.HomeActivity;
import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.jackson.common.Success;
import com.ralvibex.glideutilities.jackson.tenant.mybills.Card;
import com.ralvibex.glideutilities.jackson.tenant.mybills.MyBills;
import com.ralvibex.glideutilities.services.Cookie;
import com.ralvibex.glideutilities.services.GlideApi;
import com.ralvibex.glideutilities.services.SharedPreferencesService;
import com.neopixl.pixlui.components.button.Button;
import com.neopixl.pixlui.components.textview.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for Billing cards details
 * 
 *
 */
@SuppressLint("ValidFragment")
public class MyBillsManageCardsFragment extends Fragment{

	/**
	 * Null until onCreateView, so the background results check it before notifying.
	 */
	private RowListAdapter rowListAdapter = null;
	private ProgressDialog prg;
	/**
	 * Null when the constructor got no details. Only loadData and the UI-thread callbacks of the
	 * refetch reassign it, so the adapter reads it on the same thread that changes it.
	 */
	private List<Card> cards;
	private GlideApi glideApi;
	private Cookie cookie;
	private SharedPreferencesService sharedPreferencesService;
	/**
	 * Every resume refetches from the server, the first one too, so a card added since the bills
	 * were loaded shows; the constructor's cards show meanwhile.
	 */
	private boolean isLoading = false;
	private Activity activity = null;
	private View rootView = null;
	/**
	 * A constructor with an argument; the lint check for fragments needing a default constructor
	 * is suppressed on the class. Null details leave cards null until the refetch finishes.
	 */
	public MyBillsManageCardsFragment(MyBills myBills) {
		if(myBills != null){
			loadData(myBills);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		activity = getActivity();
		setHasOptionsMenu(true);
		prg = new ProgressDialog(activity);
		prg.setMessage(activity.getResources().getString(R.string.please_wait));		
		prg.setCancelable(false);
		sharedPreferencesService = SharedPreferencesService.getInstance(activity);
		glideApi = GlideApi.getInstance();
		cookie = sharedPreferencesService.getApplicationServiceCookie(null);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {		
		
		rootView = inflater.inflate(R.layout.my_bills_card_manger_fragment, container, false);
		ListView list_row_container = (ListView)rootView.findViewById(R.id.list_row_container);
		// A null or empty list hides the list and shows no_cards. The adapter is still attached,
		// so a later refetch can fill it.
		if(cards != null){		
			if(cards.size() == 0){
				hideCardList(list_row_container);
			}
		}else{
			hideCardList(list_row_container);
		}
		
		rowListAdapter = new RowListAdapter();
		list_row_container.setAdapter(rowListAdapter);
		return rootView;
	}
	
	/**
	 * Hides the list's parent, so everything else in that parent goes too. rootView must already
	 * be inflated.
	 */
	private void hideCardList(ListView list_row_container){
		((View)list_row_container.getParent()).setVisibility(View.GONE);		
		rootView.findViewById(R.id.no_cards).setVisibility(View.VISIBLE);		
	}
	
	@Override
	public void onResume() {
		if(!isLoading){
			loadData(null);
		}
		isLoading = false;
		super.onResume();
	}
	
	public void loadData(MyBills myBills){
		
		// Given details, the cards are copied in synchronously. Given null, the method starts a
		// server refetch instead.
		if(myBills != null){	
			this.cards = myBills.getCards();
			
			// An empty list replaces a missing one, so the constructor path never leaves cards
			// null.
			if(cards == null){
				cards = new ArrayList<Card>();
			}
			
			// glideApi and cookie are set here and in onCreate. Both the refetch and
			// SetDefaultCardRequest depend on them.
			glideApi = GlideApi.getInstance();
			cookie = SharedPreferencesService.getInstance(activity).getApplicationServiceCookie(null);
		
		}else{
			// Shown on the calling thread, which is the UI thread from onResume, before the worker
			// thread starts.
			prg.show();
			
			// A plain thread not tied to the fragment's lifecycle. Every UI change goes back
			// through activity.runOnUiThread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						
						final MyBills myBills = glideApi.getBillingDetails(cookie);
						// cards is replaced on the UI thread even for an error response, and the
						// adapter is notified each time.
						if(!myBills.isError()){
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {	
									// The list is revealed only when cards is not empty. An empty
									// result leaves whichever view was visible.
									cards = myBills.getCards();
									prg.dismiss();
									if(rowListAdapter != null){
										rowListAdapter.notifyDataSetChanged();
									}
									// Cards fetched after an empty first list show in place of no_cards.
									if(cards != null && cards.size() > 0){
										((View)rootView.findViewById(R.id.list_row_container).getParent()).setVisibility(View.VISIBLE);
										rootView.findViewById(R.id.no_cards).setVisibility(View.GONE);
									}
								}
							});
						}else{
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									cards = myBills.getCards();
									if(rowListAdapter != null){
										rowListAdapter.notifyDataSetChanged();
									}
									prg.dismiss();
									AlertDialog.Builder dialog = new AlertDialog.Builder(activity);			
									dialog.setMessage(myBills.getMessage());
									dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {					
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											// Logout waits for the user to read the message and
											// press Ok.
											if(myBills.isRequiresAuthentication()){
												((HomeActivity)activity).logout();
											}
										}
									});							
									dialog.show();
								}
							});
						}						
					} catch (IOException e) {
						// A network failure leaves cards unchanged and shows the internet-check
						// message.
						activity.runOnUiThread(new Runnable() {							
							@Override
							public void run() {
								prg.dismiss();
								showMessageDialog(R.string.internet_verify_msg);
							}
						});						
						e.printStackTrace();
					}
				}
			}).start();
		}		
	}	
	
	private void showMessageDialog(int resouceStringId){
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);			
		dialog.setMessage(resouceStringId);			
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});		
		dialog.show();
	}		
	
	private void showMessageDialogForListrefresh(String msg){
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);			
		dialog.setMessage(msg);			
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The redraw applies the default flags changed in the row click, so the highlight
				// moves to the chosen card.
				rowListAdapter.notifyDataSetChanged();
			}
		});		
		dialog.show();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	private class RowListAdapter extends BaseAdapter{

		/**
		 * Display width minus the padding dimension on both sides. For example, 1080 px wide with
		 * 24 px padding gives 1080 - 48 = 1032 px for each row.
		 */
		private int screenwidth = 0;
		/**
		 * -1 means no default card has been seen yet. getView updates it as default rows are
		 * drawn, and clicks update it too.
		 */
		private int defaultSelectedCardPosition = -1;
		
		@SuppressWarnings("deprecation")
		public RowListAdapter() {
			
			Display display = activity.getWindowManager().getDefaultDisplay();
			screenwidth = display.getWidth() - (activity.getResources().getDimensionPixelSize(R.dimen.my_house_meter_reading_padding) * 2);			
		}
		
		@Override
		public int getCount() {
			return cards != null ? cards.size() : 0;
		}
	
		@Override
		public Object getItem(int position) {
			return cards.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return getItem(position).hashCode();
		}
	
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			
			if(convertView == null){
				convertView = activity.getLayoutInflater().inflate(R.layout.plan_table_3_col_row, null);				
			}
			
			LinearLayout llVisibleRow = (LinearLayout) convertView.findViewById(R.id.visible_row);
			llVisibleRow.getLayoutParams().width = screenwidth;
			
			TextView txtCardNo = (TextView)convertView.findViewById(R.id.col_1);
			TextView txtCardType = (TextView)convertView.findViewById(R.id.col_2);
			TextView txtExpiryDate = (TextView)convertView.findViewById(R.id.col_3);
			Button defaultBtn = (Button)convertView.findViewById(R.id.make_default);
			
			// Set again on every bind, so a recycled row's listener uses its current position and
			// not that of an earlier card.
			defaultBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Card card = (Card)getItem(position);
					card.setDefault(true);
					
					// no card may be marked as default yet
					if(defaultSelectedCardPosition >= 0){
						Card defaultCard = (Card) getItem(defaultSelectedCardPosition);
						defaultCard.setDefault(false);
					}
					
					// Recorded before the request, so the next press clears this card's flag even
					// before the server answers.
					defaultSelectedCardPosition = position;
					sharedPreferencesService.saveDefaultCardID(card.getId()+"");
					new SetDefaultCardRequest().execute(card.getId()+"");
				}
			});
			
			Card card = (Card)getItem(position);
			
			// Recycled rows are set back to transparent, or a non-default card would keep an
			// earlier row's highlight.
			if(card.isDefault()){
				defaultSelectedCardPosition = position;
				convertView.setBackgroundColor(activity.getResources().getColor(R.color.color_default_selected));
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			
			if(card != null){
				String month = "";
				String year = "";
				String dateToConvert = card.getExpiryDate();
				// The expiry is read as two month characters followed by the year digits, so
				// "0927" shows as "09/2027". A string shorter than two characters makes substring
				// throw.
				month = dateToConvert.substring(0, 2);
				year = dateToConvert.substring(2,dateToConvert.length());
				dateToConvert = dateToConvert.replace(dateToConvert.substring(1,dateToConvert.length() -1), "/20" + dateToConvert.substring(2,dateToConvert.length()));
				// Only the stored number follows the masked prefix.
				txtCardNo.setText("**** **** " + card.getNumber());
				txtCardType.setText(card.getType());
				txtExpiryDate.setText(month + "/20" +  year);
			}
			return convertView;
		}
	}
	
	/**
	 * Sends the chosen card id with the cookie and shows the outcome in a dialog whose Ok redraws
	 * the list.
	 */
	private class SetDefaultCardRequest extends AsyncTask<String, Void, Success>{
		@Override
		protected void onPreExecute() {			
			prg.show();
			super.onPreExecute();
		}
	
		@Override
		protected Success doInBackground(String... params) {
			String defaultCardId = params[0];
			Success success = null;
			
			try {
				success = glideApi.setDefaultCard(defaultCardId , cookie);
			} catch (Exception e) {
				e.printStackTrace();
				success = new Success();
				success.setError(true);
				success.setMessage("Something went wrong");
			}						
			return success;
		}
		
		@Override
		protected void onPostExecute(Success result) {
			
			prg.dismiss();
			// Both outcomes use the same dialog, so the list is redrawn only after the user
			// presses Ok.
			if(result.isError()){
				showMessageDialogForListrefresh(result.getMessage());
			}else{
				showMessageDialogForListrefresh("Successfully selected the default card");
			}
			
			
			super.onPostExecute(result);
		}
	}
}
