/*
 * Collects the details of each tenant in a shared property during signup, before the order review
 * step. onCreate builds one Tenant slot per "noOfTenants" argument, with slot 0 as the
 * already-filled user, and the grid shows the slots. Tapping another slot runs ContactLoader,
 * which queries contacts off the main thread and opens ContactListDialog. Picking a contact or
 * pressing Skip opens TenantDetailsFormDialog, which edits that Tenant in place and refreshes the
 * grid. Next requires every slot after the first to be filled, then passes the added tenants on to
 * SignupReviewYourOrderFragment.
 */
package com.ralvibex.glideutilities.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
import com.ralvibex.glideutilities.jackson.tenant.Tenant;
import com.ralvibex.glideutilities.jackson.tenant.TenantsList;
import com.ralvibex.glideutilities.services.SystemApplicationServices;
import com.neopixl.pixlui.components.button.Button;
import com.neopixl.pixlui.components.edittext.EditText;
import com.neopixl.pixlui.components.textview.TextView;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class SignupAddTenatFragment extends Fragment {
	/**
	 * Contacts provider tables: the contacts table feeds the picker list, and the phone and email
	 * data tables are filtered by contact id.
	 */
	private static final Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
	private static final Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
	private static final Uri EmailCONTENT_URI = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
	/**
	 * Raw provider column names; NUMBER and DATA both name the generic data1 column, which holds
	 * the number in a phone row and the address in an email row.
	 */
	private static final String DISPLAY_NAME = "display_name";
	private static final String Phone_CONTACT_ID = "contact_id";
	private static final String EmailCONTACT_ID = "contact_id";
	private static final String NUMBER = "data1";
	private static final String DATA = "data1";
	private static final String MIDDLE_NAME = "data8";
	private static final String LAST_NAME = "data9";
	private static final String _ID = "_id";
	
	// Displaying user Exisiting contacts.
	private ListView contactListView;
	/**
	 * Rebuilt each time a ContactListDialog opens, over that dialog's cursor.
	 */
	private ContactListAdapter contactListAdapter;	
	
	/**
	 * Slot count taken from the "noOfTenants" argument; the grid adapter reports it as its item
	 * count, so it has to match tenats.size().
	 */
	private int maxTenat = 0;
	
	/**
	 * The fragment's own argument Bundle; Next adds the tenant list to it and hands the same
	 * Bundle to the review fragment, so the other signup values travel with it.
	 */
	private Bundle args;
	
	private GridView tenantGrid;
	
	private GridTenantListAdapter gridTenantListAdapter;
	
	/**
	 * Reused by every ContactLoader; it is non-cancelable, so it blocks further taps while
	 * contacts load.
	 */
	private ProgressDialog prg = null;
	
	/**
	 * One Tenant per slot, with the list index equal to its tenantPosition; the dialogs change
	 * these objects in place rather than replacing them.
	 */
	ArrayList<Tenant> tenats = null;
	/**
	 * Kept on the fragment instance rather than the view, so it survives the view being rebuilt
	 * when the fragment comes back from the back stack.
	 */
	private boolean skipped = false;
		
	// fragment Activity.
	private Activity activity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Cached here because the adapter and dialogs use it later; onCreate runs before
		// onCreateView.
		activity = getActivity();
		GlideGoogleAnalytic.getInstance(activity).sendTrackerFrgmentScreenName(getClass());
		args = getArguments();
		// Requires arguments carrying "noOfTenants"; a value of 0 leaves an empty list and an
		// empty grid.
		maxTenat = args.getInt("noOfTenants");
		tenats = new ArrayList<Tenant>();
		
		// Example: noOfTenants 3 gives "You" (filled), "Tenant 2" and "Tenant 3", at positions 0,
		// 1 and 2; the label is position plus one.
		for(int i = 0;i<maxTenat;i++){
			Tenant tenant = new Tenant();
			if(i!=0){
				tenant.setDescription("Tenant "+(i+1));
			}else{
				tenant.setFillstate(true);
				tenant.setDescription("You");
			}
			
			tenant.setTenantPosition(i);
			tenats.add(tenant);
		}
		prg = new ProgressDialog(activity);
		prg.setMessage(activity.getResources().getString(R.string.please_wait));
		prg.setCancelable(false);
		super.onCreate(savedInstanceState);
	}
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Requires the host to be an ActionBarActivity with a support action bar; any other host
		// makes this cast fail.
		ActionBar actionbar = ((ActionBarActivity) activity).getSupportActionBar();
		
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.back);
		actionbar.setHomeAsUpIndicator(R.drawable.home_up_indicator);	
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.show();
		
		View rootView = inflater.inflate(R.layout.signup_addtenant_fragment, container, false);
		contactListView = (ListView) rootView.findViewById(R.id.contact_list);
		
		LinearLayout mainLayout = (LinearLayout) rootView.findViewById(R.id.main_layout);
		// Tapping bare background dismisses the soft keyboard.
		mainLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoftKeyBoad(v);				
			}
		});
		
		/////////////Tenant grid ///////////////////////////////
		tenantGrid = (GridView) rootView.findViewById(R.id.tenant_grid);
		gridTenantListAdapter = new GridTenantListAdapter();
		tenantGrid.setAdapter(gridTenantListAdapter);
		
		
		// Position 0 is the user and cannot be edited here; any other slot starts the contact
		// pick, and its index is carried through to both dialogs.
		tenantGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if(position!=0){
					new ContactLoader().execute(position);
					
				}
			}
		}) ;	
		//////////////////////////////////////////////////
	
		Button next = (Button) rootView.findViewById(R.id.next);
		
		View.OnClickListener oncliclListner = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears every error flag, then flags each slot after the first that is not yet
				// filled. Example: with 3 slots and only slot 1 filled, slot 2 is flagged, the
				// grid is redrawn in error style and nothing navigates.
				int count = 0;
				boolean error = false;
				for(Tenant iTenant: tenats){
					iTenant.setDisplayError(false);
					if(count!=0 && !iTenant.isFillstate()){
						iTenant.setDisplayError(true);
						error =true;
					}
					count++;
				}
				if(error){
					gridTenantListAdapter.notifyDataSetChanged();
				}else{
					
					// Skips slot 0, so only the added tenants are sent on and the user is left
					// out.
					ArrayList<Tenant> tenatsTemp = new ArrayList<Tenant>();
					boolean isFirst = true;
					for(Tenant tnt:tenats){
						if(!isFirst){
							tenatsTemp.add(tnt);
						}else{
							isFirst = false;
						}
					}
					TenantsList tenantsList = new TenantsList();
					tenantsList.setTenants(tenatsTemp);
					
					SignupReviewYourOrderFragment signupReviewYourOrderFragment = new SignupReviewYourOrderFragment();
					// The list travels as its toString text under the "tentsList" key, which the
					// receiving fragment must use to find it.
					args.putString("tentsList", tenantsList.toString());
					signupReviewYourOrderFragment.setArguments(args);
					FragmentTransaction transaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
					// Adding the replace to the back stack keeps this fragment instance, so Back
					// returns here with tenats and skipped as they were, without onCreate running
					// again.
					transaction.replace(R.id.logging_container, signupReviewYourOrderFragment);
					transaction.addToBackStack("signupReviewYourOrderFragment");
					transaction.commit();
				}
			}
		};
		
		next.setOnClickListener(oncliclListner);
		// With only the user as tenant there is nothing to add, so move straight on, once: Back
		// from the review then stops here.
		if(tenats.size() == 1 && !skipped){
			skipped = true;
			oncliclListner.onClick(next);
		}
		return rootView;
	}
	/**
	 * Greys out the button and stops it taking clicks.
	 */
	public void disableAddtent(Button b){		
		b.setClickable(false);
		b.setBackgroundResource(R.color.bluebuttton_disable_color);
		b.setTextColor(activity.getResources().getColor(R.color.bluebutton_disable_text_color));
		
	}
	
	/**
	 * Draws each slot from add_tenant_item, styled by its state: error, filled (including the
	 * user) or empty.
	 */
	private class GridTenantListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			
			return maxTenat;
		}

		@Override
		public Object getItem(int position) {			
			return tenats.get(position);
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).hashCode();
		}

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rootView = convertView;
			// Reuses a recycled row when one is given. The text colour, background and checkbox
			// are all reset below, so a row never keeps styling from the slot it showed before.
			if(rootView == null){
				rootView = activity.getLayoutInflater().inflate(R.layout.add_tenant_item, null);				
			}
			Tenant tenant = (Tenant)getItem(position);
			TextView txtTenandtDescr = (TextView) rootView.findViewById(R.id.tenant_descr);
			txtTenandtDescr.setTextColor(Color.WHITE);
			
			if(tenant.isDisplayError()){				
				((ViewGroup)rootView).getChildAt(0).setBackgroundResource(R.drawable.add_tenant_componant_bg_error);
				txtTenandtDescr.setTextColor(getResources().getColor(R.color.add_tenant_error_text_color));
			}else{
				((ViewGroup)rootView).getChildAt(0).setBackgroundResource(R.drawable.add_tenant_componant_bg);
			}
			
			
			txtTenandtDescr.setText(tenant.getDescription());
			
			CheckBox checkBoxState = (CheckBox) rootView.findViewById(R.id.state_info);
		
			// Cleared and made non-clickable on every bind: the checkbox only mirrors fillstate
			// and cannot be toggled by the user.
			checkBoxState.setChecked(false);
			checkBoxState.setClickable(false);
			
			// Slot 0 is forced to filled. The filled styling is applied after the error branch, so
			// a filled slot is drawn as filled even if its error flag is still set.
			if(position == 0){
				checkBoxState.setChecked(true);
				tenant.setFillstate(true);
				((ViewGroup)rootView).getChildAt(0).setBackgroundResource(R.drawable.add_tenant_componant_bg_tenantexist);
				txtTenandtDescr.setTextColor(getResources().getColor(R.color.tenant_exist_text_color));
			}
			if(tenant.isFillstate()){
				checkBoxState.setChecked(true);
				((ViewGroup)rootView).getChildAt(0).setBackgroundResource(R.drawable.add_tenant_componant_bg_tenantexist);
				txtTenandtDescr.setTextColor(getResources().getColor(R.color.tenant_exist_text_color));
			}
			return rootView;
		}
		
	}

	@SuppressLint("NewApi")
	public void hideSoftKeyBoad(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	
	private class ContactLoader extends AsyncTask<Integer,Void,Cursor>{
		/**
		 * Set in doInBackground and read in onPostExecute, which always runs after it.
		 */
		private int tenantPosition;
		@Override
		protected void onPreExecute() {
			prg.show();
			super.onPreExecute();
		}
		@Override
		protected Cursor doInBackground(Integer... params) {
			tenantPosition = params[0];			 
			// Returns every contact with all columns, sorted by display name. The dialog then owns
			// this cursor and closes it when it is dismissed.
			return activity.getContentResolver().query(CONTENT_URI, null,null, null, DISPLAY_NAME);
		}
		@Override
		protected void onPostExecute(Cursor result) {
			
			// The list dialog is shown before the wait dialog is dismissed.
			new ContactListDialog(activity,result,tenantPosition).show();
			prg.dismiss();
			super.onPostExecute(result);
		}
		
		
	}
	/**
	 * Lists the phone's contacts for one slot. Choosing a contact copies its name, first phone
	 * number and first email into the Tenant, then opens the form. Skip opens the form on the
	 * Tenant as it already is.
	 */
	@SuppressLint("InflateParams") private class ContactListDialog extends Dialog{
		private Cursor cursor = null;
		public ContactListDialog(Context context,Cursor cursor_,final int tenantPosition){
			super(context,R.style.styleContactTitle);
			cursor = cursor_;
			
			setTitle(R.string.ttl_existing_contact);
			final ContentResolver contentResolver = activity.getContentResolver();
			
			final View contactViewPopup = activity.getLayoutInflater().inflate(R.layout.contact_list_popup, null);
			setContentView(contactViewPopup);
			// Points the fragment's contactListView field at the list inside this popup.
			contactListView = (ListView) contactViewPopup.findViewById(R.id.contact_list);
		
			Button btnSkip = (Button) contactViewPopup.findViewById(R.id.skipbtn);
			btnSkip.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the form on the slot's current data, so a tenant filled earlier is
					// edited rather than cleared.
					new TenantDetailsFormDialog(activity,tenats.get(tenantPosition)).show();
					dismiss();
					
				}
			});
			contactListAdapter = new ContactListAdapter(activity, cursor);
			contactListView.setAdapter(contactListAdapter);
			contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						int position, long id) {
					
					// The tapped list position equals the cursor row, because the adapter is bound
					// to this same cursor.
					cursor.moveToPosition(position);
					String contact_id = cursor.getString(cursor.getColumnIndex(_ID));
					String name = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));										
					Cursor phoneCursor = contentResolver.query(PhoneCONTENT_URI, null, Phone_CONTACT_ID + " = ?", new String[] { contact_id }, null);
					String phoneNumber = "";
					String firstName = "";
					String lastName = "";
					// Splits on spaces: the first word becomes the first name and the last word
					// the last name, and any middle words are dropped. Example: "Ann Marie Lee"
					// gives "Ann" and "Lee"; a single word leaves the last name empty.
					String[] arrName = name.split(" ");
					if(arrName.length==1){
						firstName = name;
					}else{
						firstName = arrName[0];
						lastName = arrName[arrName.length-1];
					}
					
					// Only the first phone row and the first email row are read; a contact without
					// one leaves an empty string.
					if (phoneCursor.moveToNext()) {
						 phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(NUMBER));
					}
				    phoneCursor.close();
					Cursor emailCursor = contentResolver.query(EmailCONTENT_URI,null, EmailCONTACT_ID+" = ?", new String[] { contact_id }, null);
					
					String email = "";
					if (emailCursor.moveToNext()) {			    
					  email = emailCursor.getString(emailCursor.getColumnIndex(DATA));			  
					}
					
					emailCursor.close();
					
					
					// Fills the Tenant but does not set fillstate; the slot counts as filled only
					// after Add succeeds in the form.
					Tenant tenant = tenats.get(tenantPosition);
					tenant.setFirstName(firstName);
					tenant.setLastName(lastName);
					tenant.setEmail(email);
					// Spaces are stripped, so "12 34 56" is stored as "123456".
					tenant.setMobile(phoneNumber.replace(" ", ""));
					
					
					new TenantDetailsFormDialog(activity,tenant).show();
					dismiss();				
				}
				
			});	
			
			Window window = getWindow();
			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); //setting the full width of the layout.			
		}
		@Override
		public void dismiss() {
			if(cursor!=null)
				cursor.close();
			super.dismiss();
		}
	}
	///////////////////////////////////////////////////////////////////////////
	////////////////End of Contact list Dialog
	///////////////////////////////////////////////////////////////////////////
	////////////////start of Tenant Details Form Dialog
	///////////////////////////////////////////////////////////////////////////
	private class TenantDetailsFormDialog extends Dialog{
		/**
		 * The slot being edited; Add and Remove both write to this object directly.
		 */
		private Tenant tenant=null;
		public TenantDetailsFormDialog(Context context,Tenant tenant_){
			super(context,R.style.styleContactTitle);
			tenant = tenant_;
			setTitle(" ");
			
			final View tenantDetailsPopup = activity.getLayoutInflater().inflate(R.layout.add_tenat_from_popup, null);
			setContentView(tenantDetailsPopup);
			
			// Hide the soft keyboard when the background is tapped.
			tenantDetailsPopup.findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hideSoftKeyBoad(v);
					
				}
			});
			
			final EditText txtFirstName = (EditText) tenantDetailsPopup.findViewById(R.id.first_name);
			final EditText txtLastName = (EditText) tenantDetailsPopup.findViewById(R.id.last_name);
			final EditText txtEmailAddress = (EditText) tenantDetailsPopup.findViewById(R.id.email_address);
			final EditText txtMobileNumber = (EditText) tenantDetailsPopup.findViewById(R.id.mobile_number);
			
			txtFirstName.setText(tenant.getFirstName());
			txtLastName.setText(tenant.getLastName());
			txtEmailAddress.setText(tenant.getEmail());
			txtMobileNumber.setText(tenant.getMobile());
			
			Button btnAdd = (Button) tenantDetailsPopup.findViewById(R.id.add);
			btnAdd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Trimmed before any check, so input made only of spaces counts as empty.
					String firstName = txtFirstName.getText().toString().trim();
					String lastName = txtLastName.getText().toString().trim();
					String emailAddress = txtEmailAddress.getText().toString().trim();
					String mobileNumber = txtMobileNumber.getText().toString().trim();
					
					// Every check runs, so each bad field shows its error at once. The email is
					// optional and is checked only when it is not empty.
					boolean error  = false;
					if(firstName.equals("")){
						txtFirstName.setError(Html.fromHtml(activity.getResources().getString(R.string.error_edt_not_empty,"First Name")));
						error = true;
					}else if(!SystemApplicationServices.validateUserNames(firstName)){
						txtFirstName.setError(Html.fromHtml(activity.getResources().getString(R.string.error_invalid_name)));
						error = true;
					}
					if(lastName.equals("")){
						txtLastName.setError(Html.fromHtml(activity.getResources().getString(R.string.error_edt_not_empty,"Last Name")));
						error = true;
					}else if(!SystemApplicationServices.validateUserNames(lastName)){
						txtLastName.setError(Html.fromHtml(activity.getResources().getString(R.string.error_invalid_name)));
						error = true;
					}
					if(!emailAddress.equals("")){
						if(!SystemApplicationServices.validEmail(emailAddress)){
							txtEmailAddress.setError(Html.fromHtml(activity.getResources().getString(R.string.error_invalid_email)));
							error = true;
						}
					}if(mobileNumber.equals("")){
						txtMobileNumber.setError(Html.fromHtml(activity.getResources().getString(R.string.error_edt_not_empty,"Telephone Number")));
						error = true;
					}else if(SystemApplicationServices.validateUkPhoneNumber(mobileNumber)){
						txtMobileNumber.setError(Html.fromHtml(activity.getResources().getString(R.string.error_invalid_uk_number)));
						error = true;
					}
					
					// Only when no check fails: the fields are saved, the label becomes the first
					// name, the error flag is cleared, the slot is marked filled and the grid is
					// redrawn.
					if(!error){
						tenant.setFirstName(firstName);
						tenant.setLastName(lastName);
						tenant.setEmail(emailAddress);
						tenant.setMobile(mobileNumber.replace(" ", ""));
						tenant.setDescription(firstName);
						tenant.setDisplayError(false);
						tenant.setFillstate(true);
						txtFirstName.setText("");
						txtLastName.setText("");
						txtEmailAddress.setText("");
						txtMobileNumber.setText("");
						
						gridTenantListAdapter.notifyDataSetChanged();
						
						dismiss();
					}
					
					
				}
			});
			
			Button btnRemove = (Button) tenantDetailsPopup.findViewById(R.id.remove);
			// Resets the label to "Tenant N" from the slot position and marks it unfilled. Only
			// the text boxes are cleared; the name, email and mobile stay on the Tenant, so
			// reopening the slot prefills them again.
			btnRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					txtFirstName.setText("");
					txtLastName.setText("");
					txtEmailAddress.setText("");
					txtMobileNumber.setText("");
					tenant.setFillstate(false);
					tenant.setDescription("Tenant "+(tenant.getTenantPosition()+1));
					
					gridTenantListAdapter.notifyDataSetChanged();
					
					dismiss();
					
				}
			});
			
			
	
			Window window = getWindow();
			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); //setting the full width of the layout.	
			
		}
		
	}
	/**
	 * Shows each contact's display name and first phone number. bindView runs a phone query for
	 * each row as it is bound, on the thread that draws the list.
	 */
	private class ContactListAdapter extends CursorAdapter{
		public ContactListAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {			
			TextView textViewContactName = (TextView) view.findViewById(R.id.contact_name);
			
			textViewContactName.setText(cursor.getString(cursor.getColumnIndex(DISPLAY_NAME)));
			String contact_id = cursor.getString(cursor.getColumnIndex(_ID));	
				
			Cursor phoneCursor = activity.getContentResolver().query(PhoneCONTENT_URI, null, Phone_CONTACT_ID + " = ?", new String[] { contact_id }, null);
			String phoneNumber = "";
			if (phoneCursor.moveToNext()) {
				 phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(NUMBER));
			}
		    phoneCursor.close();
		    
			TextView textViewContactNumber = (TextView) view.findViewById(R.id.contact_number);
			textViewContactNumber.setText(phoneNumber);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parentGroup) {
			// Passes the parent for layout parameters but does not attach the row, as the adapter
			// requires.
			return LayoutInflater.from(parentGroup.getContext()).
					inflate(R.layout.contact_list_item, parentGroup, false);
		}
	}
	/**
	 * Shows a one-button alert with the repeat-tenant message.
	 */
	public void showTenantRepeatMsg(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setMessage(R.string.error_tenant_repeat);
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			
			@Override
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
}
