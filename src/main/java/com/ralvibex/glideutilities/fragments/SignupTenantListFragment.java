/*
 * Shows the tenants passed in the argument bundle as a list and moves on to the order review
 * screen when Next is pressed. onCreateView turns the action bar into a Back button and parses the
 * tenant JSON array from the "tentsList" argument into a TenantsList for the list adapter. One
 * listener drives both the Next button and the automatic skip when the list is empty.
 */
package com.ralvibex.glideutilities.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.adapters.TenantsListAdapter;
import com.ralvibex.glideutilities.jackson.tenant.TenantsList;
import com.neopixl.pixlui.components.button.Button;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class SignupTenantListFragment extends Fragment {
	private TenantsList tenantsList = null;
	private Bundle args;
	private Activity activity = null;
	/**
	 * An instance field, so it keeps its value when the view is rebuilt after returning from the
	 * back stack.
	 */
	private boolean skipped = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Casts the host to ActionBarActivity, so this fragment needs such an activity.
		ActionBar actionbar = ((ActionBarActivity) activity).getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.back);
		actionbar.setHomeAsUpIndicator(R.drawable.home_up_indicator);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.show();

		args = getArguments();
		View rootView = inflater.inflate(R.layout.signup_tenant_list_fragment, container, false);
		ListView tenantsListView = (ListView) rootView.findViewById(R.id.list_teant);
		TenantsListAdapter tenantsListAdapter = new TenantsListAdapter(activity);
		tenantsListView.setAdapter(tenantsListAdapter);
		ObjectMapper mapper = new ObjectMapper();
		try {
			// The argument holds a bare JSON array, so it is wrapped in an object with a tenants
			// field to match TenantsList. For example, [{...}] becomes {"tenants":[{...}]}. A
			// parse error is printed, leaves tenantsList unchanged and leaves the list empty.
			tenantsList = mapper.readValue("{\"tenants\":" + args.getString("tentsList") + "}", TenantsList.class);
			tenantsListAdapter.setTenants(tenantsList.getTenants());
			tenantsListAdapter.notifyDataSetChanged();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Passes the same argument bundle to the review screen and records the step on the back
		// stack, so Back returns here.
		View.OnClickListener onClickListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment signupReviewYourOrderFragment = new SignupReviewYourOrderFragment();
				signupReviewYourOrderFragment.setArguments(args);
				FragmentTransaction transaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.logging_container, signupReviewYourOrderFragment);
				transaction.addToBackStack("signupReviewYourOrderFragment");
				transaction.commit();
			}
		};
		Button next = (Button) rootView.findViewById(R.id.next);
		next.setOnClickListener(onClickListener);
		// The listener ignores its View, so calling it with null skips this screen when there are
		// no tenants, once: Back from the review then stops here. A failed parse leaves the user
		// on this screen.
		if(tenantsList!=null && tenantsList.getTenants().size()==0 && !skipped){
			skipped = true;
			onClickListener.onClick(null);
		}
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
