/*
 * Shows the same user rows as the ArrayAdapter version, built on BaseQuickAdapter: the base class
 * inflates the row layout and calls convert for each binding, where chained holder setters paint
 * the avatar, name, description and follow icon and attach both click handlers. The follow handler
 * posts an add or remove follow request through FunClient, copies the returned friendship value
 * into the User, and repaints the icon only if the holder still sits at that user's index in the
 * adapter's data. The avatar handler opens UserInfoActivity for users other than the signed-in
 * one.
 */
package com.garritia.hd.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.garritia.hd.R;
import com.garritia.hd.entity.User;
import com.garritia.hd.http.FunClient;
import com.garritia.hd.http.Result;
import com.garritia.hd.ui.personal.UserInfoActivity;
import com.garritia.hd.utils.Configuration;
import com.garritia.hd.utils.NetworkUtil;
import com.garritia.hd.utils.ToastUtil;
import com.garritia.hd.view.recycler.BaseQuickAdapter;
import com.garritia.hd.view.recycler.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendV2Adapter extends BaseQuickAdapter<User> {

    public FriendV2Adapter(Context context, List<User> data) {
        // The row layout id goes to the base class, which inflates it, so no ViewHolder class of
        // its own is needed here.
        super(context, R.layout.layout_item_new_friend, data);
    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, final User user) {
        baseViewHolder.setImageUrl(R.id.avatar, user.getAvatar())
                      .setText(R.id.user_name, user.getName())
                      .setTextColor(R.id.user_name, user.isVip() ? Color.RED : (context.getResources().getColor(R.color.black_light)))
                      .setText(R.id.user_desc, user.getUserDesc())
                      .setImageResource(R.id.add_follow, user.getFriendship() == 0 ? R.mipmap.ic_follow_none
                              : (user.getFriendship() == 1 ? R.mipmap.ic_follow_done : R.mipmap.ic_follow_mutual))
                      .setOnClickListener(R.id.avatar, new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              if (!NetworkUtil.isNetworkAvailable(context)) {
                                  ToastUtil.showToast(context, context.getString(R.string.can_not_access_network));
                              } else {
                                  // No profile is opened for the signed-in user's own avatar.
                                  if (user.getUserId() != Configuration.getId()) {
                                      Intent intent = new Intent(context, UserInfoActivity.class);
                                      intent.putExtra("user", user);
                                      context.startActivity(intent);
                                  }
                              }
                          }
                      })
                      .setOnClickListener(R.id.add_follow, new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              if (!NetworkUtil.isNetworkAvailable(context)) {
                                  ToastUtil.showToast(context, context.getString(R.string.can_not_access_network));
                              } else {
                                  String path = null;
                                  // Value 0 maps to add_follow; 1 and 2 map to del_follow.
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
                                              // The reply's total is the new friendship value,
                                              // saved on the User first so a later convert for
                                              // that user picks it up even if this holder was
                                              // reused.
                                              int friendship = result.getTotal();
                                              user.setFriendship(friendship);
                                              // Nothing to paint when the row was recycled for
                                              // another user while the request was pending.
                                              if (baseViewHolder.getAdapterPosition() != data.indexOf(user)) {
                                                  return;
                                              }
                                              // Repaints with the same nested mapping used in
                                              // convert.
                                              baseViewHolder.setImageResource(R.id.add_follow, user.getFriendship() == 0 ? R.mipmap.ic_follow_none
                                                      : (user.getFriendship() == 1 ? R.mipmap.ic_follow_done : R.mipmap.ic_follow_mutual));
                                          }
                                      }

                                      @Override
                                      public void onError(int tag, int errorCode) {
                                          // On failure the User keeps its old value, so the shown
                                          // icon stays unchanged.
                                          ToastUtil.showToast(context, "操作失败");
                                      }
                                  });
                              }
                          }
                      });
    }
}
