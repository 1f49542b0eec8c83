/*
 * Shows users as CountdownImageView tiles whose overlay depends on a displayType fixed at
 * construction. Type 1 shows a countdown formatted from each user's getTopExpire value, and any
 * other type shows the user's praise count. Rows are recycled through a ViewHolder kept in the
 * view tag. A missing avatar falls back to a default image.
 */
package com.garritia.hd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bumptech.glide.Glide;
import com.garritia.hd.R;
import com.garritia.hd.entity.User;
import com.garritia.hd.http.ImageWrapper;
import com.garritia.hd.utils.AppUtils;
import com.garritia.hd.view.CountdownImageView;

import java.util.List;

public class CrunchiesAdapter extends ArrayAdapter<User> {
    private Context context;
    private LayoutInflater inflater;
    private int displayType;

    public CrunchiesAdapter(Context context, List<User> users, int displayType) {
        super(context, 0, users);
        this.inflater = LayoutInflater.from(context);
        this.displayType = displayType;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View crunchiesView = convertView;
        if (crunchiesView == null) {
            crunchiesView = inflater.inflate(R.layout.item_crunchies, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.countdownImage = (CountdownImageView) crunchiesView.findViewById(R.id.iv_crunchies);
            crunchiesView.setTag(viewHolder);
        }
        bindItem(getItem(position), (ViewHolder) crunchiesView.getTag());
        return crunchiesView;
    }

    private void bindItem(User user, ViewHolder holder) {
        // When there is no avatar, any pending Glide load is cleared first, so an earlier request
        // from a recycled tile cannot overwrite the default image.
        if (user.getAvatar() != null) {
            ImageWrapper.showRoundedAllImage(context, holder.countdownImage, user.getAvatar());
        } else {
            Glide.clear(holder.countdownImage);
            holder.countdownImage.setImageResource(R.mipmap.def_avatar);
        }
        // displayType never changes after construction, so every tile in this adapter shows the
        // same kind of overlay.
        holder.countdownImage.setDisplayType(displayType);
        if (displayType == 1) {
            // formatCountdown turns the expiry value into the text shown on the tile.
            holder.countdownImage.setTime(AppUtils.formatCountdown(user.getTopExpire()));
        } else {
            holder.countdownImage.setPraiseCount(user.getPraiseCount());
        }
    }

    public class ViewHolder {
        CountdownImageView countdownImage;

        protected ViewHolder() {
        }
    }
}
