/*
 * Feeds a ListView with one text row per premise, taken from the list passed to setPremises. A
 * normal premise shows its address, with the postcode appended when there is one. An error premise
 * shows its message on a transparent background and turns the list's selector transparent.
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
import com.ralvibex.glideutilities.jackson.tenant.Premise;
import com.neopixl.pixlui.components.textview.TextView;

import java.util.ArrayList;

public class SelectAddressAdapter extends BaseAdapter{

	/**
	 * Starts empty, so getCount returns 0 until setPremises is called.
	 */
	private ArrayList<Premise> premises =new ArrayList<Premise>();
	private Context context=null;
	/**
	 * The context must be an Activity, since getView casts it to get a layout inflater.
	 */
	public SelectAddressAdapter(Context context){
		this.context=context;
	}

	@Override
	public int getCount() {
		return premises.size();
	}

	@Override
	public Object getItem(int position) {
		return premises.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewG) {
		View rootView=null;
		// Reuses a recycled row when the list passes one in; otherwise inflates a new row with no
		// parent.
		if(convertView!=null){
			rootView=convertView;
		}else{
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			rootView= inflater.inflate(R.layout.select_textviever_list_item, null);
		}
		Premise premise=(Premise) getItem(position);
		TextView txtAddress=(TextView)rootView.findViewById(R.id.textviewer);
		// The selector is set on the parent list each time a row is bound, so the last row bound
		// decides it for the whole list; the parent must be a ListView for the cast to work.
		if(!premise.isError()){
			((ListView) viewG).setSelector(R.color.list_selector_color);
			txtAddress.setText(premise.getAddress());
			String postCodeString=premise.getPostcode();
			// The postcode is appended only when it is non-null and non-empty, e.g. "1 High St"
			// and "AB1 2CD" give "1 High St,AB1 2CD".
			if(postCodeString!=null&&!postCodeString.equals("")){
				txtAddress.setText(premise.getAddress()+","+postCodeString);
			}else{
				txtAddress.setText(premise.getAddress());
			}
		}else{
			((ListView) viewG).setSelector(R.color.color_transparent);
			txtAddress.setBackgroundResource(R.color.color_transparent);
			txtAddress.setText(premise.getMessage());
		}
		return rootView;
	}
	/**
	 * Replaces the list by reference; getCount and getView read the new list from then on.
	 */
	public void setPremises(ArrayList<Premise> premises) {
		this.premises = premises;
	}

}
