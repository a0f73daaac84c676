/*
 * Binds a list of DrawerItem entries to drawer_list_item rows, each showing an icon, a title and
 * an optional counter. The adapter keeps the caller's list itself, not a copy. Positions index
 * straight into that list, and each item id equals its position.
 */
package com.ixbetia.parceltrack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbetia.parceltrack.R;
import com.ixbetia.parceltrack.model.DrawerItem;

import java.util.ArrayList;

public class DrawerAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<DrawerItem> items;
	
	public DrawerAdapter(Context context, ArrayList<DrawerItem> items){
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A recycled row is reused, and a new row is inflated only when there is none to reuse.
		// Inflating without a parent means the layout's root layout parameters are not applied.
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater)context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			convertView = inflater.inflate(R.layout.drawer_list_item, null);
		}
		
		ImageView imgIcon = (ImageView)convertView.findViewById(R.id.icon);
		TextView txtTitle = (TextView)convertView.findViewById(R.id.title);
		TextView txtCounter = (TextView)convertView.findViewById(R.id.counter);
		
		imgIcon.setImageResource(items.get(position).getIconRes());
		txtTitle.setText(items.get(position).getTitle());
		
        // displaying count
        // check whether it set visible or not
        if(items.get(position).isVisible()){
            txtCounter.setText(items.get(position).getCounter());
            txtCounter.setVisibility(View.VISIBLE);
        }else{
            // hide the counter view
            txtCounter.setVisibility(View.GONE);
        }
		
		return convertView;
	}

}
