/*
 * Fills a menu list with MainMoreItem rows, each showing a title and subtitle read from the item's
 * public fields.
 */
package com.garritia.hd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garritia.hd.R;
import com.garritia.hd.entity.MainMoreItem;

import java.util.ArrayList;

public class MainMoreItemAdapter extends ArrayAdapter<MainMoreItem>{
	private Context context;
	
	public MainMoreItemAdapter(Context context,ArrayList<MainMoreItem> items){
		super(context, 0, items);
		this.context=context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MainMoreItem item=getItem(position);
		// A new row is inflated and its two text views cached in a ViewHolder only when nothing is
		// recycled.
		if(convertView==null){
			LayoutInflater inflater=LayoutInflater.from(context);
			convertView=inflater.inflate(R.layout.layout_item_main_menu, parent,false);
			ViewHolder viewHolder=new ViewHolder();
			viewHolder.title=(TextView) convertView.findViewById(R.id.menu_item_title);
			viewHolder.subtitle=(TextView) convertView.findViewById(R.id.menu_item_subtitle);
			convertView.setTag(viewHolder);
		}
		ViewHolder holder=(ViewHolder)convertView.getTag();
		holder.title.setText(item.title);
		holder.subtitle.setText(item.subtitle);
		((View)holder.title.getParent()).setBackgroundResource(R.drawable.home_topnavi_bg_item);
		return convertView;
	}
	
	class ViewHolder{
		public TextView title;
		public TextView subtitle;
	}
	
}
