/*
 * Shows a list of users, each row with avatar, name, description and a follow button whose icon
 * reflects the user's friendship value. getView reuses rows through a ViewHolder kept in the view
 * tag, then bindData paints the row and bindListeners attaches click handlers tied to that row's
 * User. Tapping the follow button posts to a friendship endpoint through FunClient and, on
 * success, writes the returned state back into the User and repaints only if the row still shows
 * that user. Tapping the avatar opens UserInfoActivity for anyone other than the signed-in user.
 */
package com.garritia.hd.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garritia.hd.R;
import com.garritia.hd.entity.User;
import com.garritia.hd.http.FunClient;
import com.garritia.hd.http.ImageWrapper;
import com.garritia.hd.http.Result;
import com.garritia.hd.ui.personal.UserInfoActivity;
import com.garritia.hd.utils.ACache;
import com.garritia.hd.utils.Configuration;
import com.garritia.hd.utils.NetworkUtil;
import com.garritia.hd.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendAdapter extends ArrayAdapter<User>{
	/**
	 * Used by the click handlers for the network check, toasts and starting the profile screen.
	 */
	Context context;
	private ACache cache;
	private List<User> users;
	private LayoutInflater inflater;
	
	public FriendAdapter(Context context,List<User> users){
		// Resource id 0 is passed because getView inflates its own layout; the list is handed to
		// ArrayAdapter, so getItem reads from that same list.
		super(context, 0,users);
		this.context=context;
		this.users=users;
		inflater=LayoutInflater.from(context);
		cache=ACache.getInstance(context);
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate and look up child views only for a fresh row; recycled rows already carry their
		// ViewHolder in the tag.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.layout_item_new_friend, parent, false);
			ViewHolder holder=new ViewHolder();
			holder.avatar=(ImageView) convertView.findViewById(R.id.avatar);
			holder.name=(TextView) convertView.findViewById(R.id.user_name);
			holder.desc=(TextView) convertView.findViewById(R.id.user_desc);
			holder.followButton=(ImageButton) convertView.findViewById(R.id.add_follow);
			convertView.setTag(holder);
		}
		bindData(getItem(position),(ViewHolder)convertView.getTag());
		// Listeners are reattached on every call because a recycled row may now show a different
		// user, and the handlers capture the User they were built with.
		bindListeners(getItem(position), (ViewHolder)convertView.getTag());
		return convertView;
	}
	
	/**
	 * view绑定监听事件
	 * @param user
	 * @param holder
	 */
	private void bindListeners(final User user,final ViewHolder holder){
		// The button's tag records the user currently shown, which the response handler compares
		// before repainting.
		holder.followButton.setTag(user);
		holder.followButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!NetworkUtil.isNetworkAvailable(context)) {
					ToastUtil.showToast(context, context.getString(R.string.can_not_access_network));
				} else {
					String path = null;
					// Friendship 0 requests a follow; 1 or 2 requests an unfollow, so tapping a
					// user whose value is 1 calls del_follow.
					switch (user.getFriendship()) {
					case 0:// 没有关系
						path = "/api/friendship/add_follow";
						break;
					case 1:
					case 2:
						path = "/api/friendship/del_follow";
						break;
					}
					Map<String, Object> params = new HashMap<>();
					params.put("access_token", Configuration.getToken());
					params.put("toUid", user.getUserId());
					FunClient.request(101, path, params, new FunClient.OnResponse() {
						@Override
						public void onResponse(int tag, Result result) {
							if (result.isSuccess()) {
								// The reply's total carries the new friendship value; it is stored
								// on the User before the recycle check, so a later bindData for
								// that user shows the new icon.
								int friendship = result.getTotal();
								user.setFriendship(friendship);
								// Nothing to paint when the row was recycled for another user
								// before the reply arrived.
								if (holder.followButton.getTag() != user) {
									return;
								}
								switch (friendship) {
								case 0:
									holder.followButton.setImageResource(R.mipmap.ic_follow_none);
									break;
								case 1:
									holder.followButton.setImageResource(R.mipmap.ic_follow_done);
									break;
								case 2:
									holder.followButton.setImageResource(R.mipmap.ic_follow_mutual);
									break;
								}
							}
						}
						@Override
						public void onError(int tag, int errorCode) {
							// The User is left unchanged on failure, so the icon keeps its
							// previous state.
							ToastUtil.showToast(context, "操作失败");
						}
					});
				}
			}
		});
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!NetworkUtil.isNetworkAvailable(context)) {
					ToastUtil.showToast(context, context.getString(R.string.can_not_access_network));
				} else {
					// Tapping one's own avatar does nothing.
					if (user.getUserId() != Configuration.getId()) {
						Intent intent = new Intent(context, UserInfoActivity.class);
						intent.putExtra("user", user);
						context.startActivity(intent);
					}
				}
			}
		});
	}
	
	protected class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView desc;
		ImageButton followButton;
	}
	
	/**
	 * view绑定数据
	 * @param user
	 * @param holder
	 */
	private void bindData(User user,ViewHolder holder){
		ImageWrapper.showImage(context, holder.avatar, user.getAvatar());
		holder.name.setText(user.getName());
		// VIP users get a red name; everyone else gets the black_light colour.
		holder.name.setTextColor(user.isVip()?Color.RED:context.getResources().getColor(R.color.black_light));
		holder.desc.setText(user.getUserDesc());
		// Value 0 shows the none icon, 1 the done icon and 2 the mutual icon.
		switch(user.getFriendship()){
		case 0:
			holder.followButton.setImageResource(R.mipmap.ic_follow_none);
			break;
		case 1:
			holder.followButton.setImageResource(R.mipmap.ic_follow_done);
			break;
		case 2:
			holder.followButton.setImageResource(R.mipmap.ic_follow_mutual);
			break;
		}
	}
}
