/*
 * Shows a list of strings in a full-width dialog pinned to the bottom of the screen, using a slide
 * style. The constructor inflates the layout, sizes the window and wires the list to a private
 * adapter that reads the items field. setItems swaps that list and refreshes the view. A tap on a
 * row passes the row view and its index to the optional listener and then closes the dialog; the
 * close button only closes it.
 */
package com.ralvibex.glideutilities.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ralvibex.glideutilities.R;
import com.neopixl.pixlui.components.button.Button;
import com.neopixl.pixlui.components.textview.TextView;

import java.util.ArrayList;

@SuppressLint("InflateParams") public class ItemListDialog extends Dialog {
	
	/**
	 * The adapter reads this field live, so replacing it through setItems changes what the list
	 * shows.
	 */
	private ArrayList<String> items =new ArrayList<String>();
	private ListItemBaseAdapter listItemBaseAdapter=null;
	private DialogItemSelectListner dialogItemSelectListner=null;
	private View parentView=null;
	private Context context=null;
	
	/**
	 * The context must be an Activity, since both the constructor and the row adapter cast it to
	 * get a layout inflater.
	 */
	public ItemListDialog(Context context) {
		super(context,R.style.DialogSlideAnim);
		this.context=context;
		listItemBaseAdapter=new ListItemBaseAdapter();
		parentView=((Activity) context).getLayoutInflater().inflate(R.layout.dialog_list_view,null);
		setContentView(parentView);
		Window window = getWindow();
		// The window layout is set after setContentView, so the dialog spans the full width and
		// wraps its content's height.
		window.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);
		Button closeButton=(Button) parentView.findViewById(R.id.close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		initListView();
	}

	private void initListView(){
		ListView listView=(ListView) parentView.findViewById(R.id.dialog_list_view);
		listView.setAdapter(listItemBaseAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int index, long id) {
				// The dialog closes after every tap, whether or not a listener is set.
				if(dialogItemSelectListner!=null){
					dialogItemSelectListner.onItemSelect(view,index);
				}
				dismiss();
			}
		});
	}
	
	private class ListItemBaseAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null list counts as empty.
			return items!=null?items.size():0;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Equal strings share an id, e.g. two "Gas" rows report the same value.
			return getItem(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView,ViewGroup parent) {
			View rootView=null;
			if(convertView==null){
				LayoutInflater inflater = ((Activity)context).getLayoutInflater(); 
				rootView= inflater.inflate(R.layout.dialog_item_text_view, null);
			}else{
				rootView=convertView;
			}
			TextView textItem=(TextView) rootView.findViewById(R.id.item_text_box);
			textItem.setText(getItem(position).toString());
			return rootView;
		}
	}

	public void setItems(ArrayList<String> items) {
		this.items = items;
		// Notifies the adapter so an open list redraws with the new items.
		listItemBaseAdapter.notifyDataSetChanged();
	}

	public void setDialogItemSelectListner(
			DialogItemSelectListner dialogItemSelectListner) {
		this.dialogItemSelectListner = dialogItemSelectListner;
	}

	/**
	 * The index is the tapped row's position in the items list.
	 */
	public interface DialogItemSelectListner{
		public void onItemSelect(View selectedItem,int index);
	}
}
