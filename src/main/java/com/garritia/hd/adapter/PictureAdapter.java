/*
 * Shows shared pictures, each in a LabelImageView whose label and image type depend on the share
 * type. getView reuses rows through a tagged ViewHolder, and bindShare sets the label, the image
 * and a click handler that opens DetailActivity for that share.
 */
package com.garritia.hd.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.garritia.hd.R;
import com.garritia.hd.entity.Share;
import com.garritia.hd.http.ImageWrapper;
import com.garritia.hd.ui.home.DetailActivity;
import com.garritia.hd.utils.Configuration;
import com.garritia.hd.utils.NetworkUtil;
import com.garritia.hd.utils.ToastUtil;
import com.garritia.hd.view.LabelImageView;

import java.util.ArrayList;

public class PictureAdapter extends ArrayAdapter<Share>{
	private ArrayList<Share> shares;
	Context context;
	private LayoutInflater inflater;
	
	public PictureAdapter (Context context,ArrayList<Share> shares){
		super(context, 0,shares);
		this.shares=shares;
		this.context=context;
		inflater=LayoutInflater.from(context);
	}
	


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=inflater.inflate(R.layout.layout_item_picture, parent, false);
			ViewHolder holder=new ViewHolder();
			holder.image=(LabelImageView)convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		  }
		bindShare(getItem(position), (ViewHolder)convertView.getTag(),position);
		return convertView;
	}
	
	class ViewHolder {
		LabelImageView image;
    }
	/**
	 * image以及事件绑定
	 * @param share img
	 * @param holder
	 * @param position
	 */
	private void bindShare(final Share share, final ViewHolder holder, int position) {
		// Type 0 gets no label and image type 1; type 2 gets the 写真 label and image type 2; type 1
		// is labelled 匿名 and uses image type 1 for the signed-in user's own share, type 2 for
		// anyone else's.
		switch (share.getShareType()) {
		case 0:
			// Clearing the label matters on recycled rows, which may still show a label from an
			// earlier share.
			holder.image.setLabelText(null);
			ImageWrapper.showTypedImageDefault(context, holder.image, share.getPic(), 1);
			break;
		case 1:
			if (share.getUser().getUserId() == Configuration.getId()) {
				holder.image.setLabelText("匿名");
				ImageWrapper.showTypedImageDefault(context, holder.image, share.getPic(), 1);
			} else {
				holder.image.setLabelText("匿名");
				ImageWrapper.showTypedImageDefault(context,	holder.image, share.getPic(), 2);
			}
			break;
		case 2:
			holder.image.setLabelText("写真");
			ImageWrapper.showTypedImageDefault(context, holder.image, share.getPic(), 2);
			break;
		}
		// Reattached on each bind so the handler captures the share currently shown.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!NetworkUtil.isNetworkAvailable(context)){
					ToastUtil.showToast(context, context.getString(R.string.can_not_access_network));
				}else{
					Intent intent = new Intent(getContext(), DetailActivity.class);
					// The detail screen receives the share's id, the share itself and a page value
					// of 1.
					intent.putExtra("id", share.getId());
					intent.putExtra("share",share);
					intent.putExtra("page", 1);
					getContext().startActivity(intent);
				}
			}
		});
	}
}
