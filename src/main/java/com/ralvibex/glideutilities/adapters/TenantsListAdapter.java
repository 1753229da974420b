/*
 * Feeds a ListView with one two-line text row per tenant, taken from the list passed to
 * setTenants. The first line holds the name and the second holds the e-mail and mobile, joined by
 * a dash.
 */
package com.ralvibex.glideutilities.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.jackson.tenant.Tenant;
import com.neopixl.pixlui.components.textview.TextView;

import java.util.ArrayList;

public class TenantsListAdapter extends BaseAdapter{

	/**
	 * Stays empty until setTenants is called, so the list shows no rows.
	 */
	private ArrayList<Tenant> tenants =new ArrayList<Tenant>();
	private Context context=null;
	public TenantsListAdapter(Context context){
		this.context=context;
	}

	@Override
	public int getCount() {
		return tenants.size();
	}

	@Override
	public Object getItem(int position) {
		return tenants.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewG) {
		View rootView=null;
		if(convertView!=null){
			rootView=convertView;
		}else{
			// The cast requires the context to be an Activity.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			rootView= inflater.inflate(R.layout.select_textviever_list_item, null);
		}
		Tenant tenant=(Tenant) getItem(position);
		// The parent must be a ListView; its selector is made transparent, so tapped rows show no
		// highlight.
		TextView txtAddress=(TextView)rootView.findViewById(R.id.textviewer);
		((ListView) viewG).setSelector(R.color.color_transparent);
		String descText=""+tenant.getFirstName()+" "+tenant.getLastName()+"\n"+tenant.getEmail()+"-"+tenant.getMobile();
		txtAddress.setText(descText);
		return rootView;
	}
	public void setTenants(ArrayList<Tenant> tenants) {
		this.tenants = tenants;
	}

}
