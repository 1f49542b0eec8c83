/*
 * Shows plain string menu entries, one title per row, with view recycling through a tagged
 * ViewHolder.
 */
package com.garritia.hd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garritia.hd.R;

import java.util.ArrayList;

public class MoreItemAdapter extends ArrayAdapter<String> {
	private Context context;
	
	public MoreItemAdapter(Context context,ArrayList<String> items){
		super(context, 0, items);
		this.context=context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		  String item=getItem(position);
		  if(convertView==null){
			  // Inflated without a parent, so the row is not attached here and the list attaches
			  // the returned view itself.
			  convertView=LayoutInflater.from(context).inflate(R.layout.menu_item,null);
			  ViewHolder holder=new ViewHolder();
			  holder.text=(TextView) convertView.findViewById(R.id.menu_item_title);
			  convertView.setTag(holder);
		  }
		  ViewHolder holder=(ViewHolder)convertView.getTag();
		  holder.text.setText(item);
		  // The background drawable is applied on each bind, not only when the row is created.
		  holder.text.setBackgroundResource(R.drawable.home_topnavi_bg_item);
		return convertView;
	}
	
     class ViewHolder{
    	public TextView text;
     }
     
    
}
