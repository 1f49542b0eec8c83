/*
 * Fills the same item_blacklist row layout as BlackAdapter through BaseQuickAdapter, whose convert
 * hook sets each row's views from one User.
 */
package com.garritia.hd.adapter;

import android.content.Context;

import com.garritia.hd.R;
import com.garritia.hd.entity.User;
import com.garritia.hd.view.recycler.BaseQuickAdapter;
import com.garritia.hd.view.recycler.BaseViewHolder;

import java.util.List;

public class BlackV2Adapter extends BaseQuickAdapter<User> {


    public BlackV2Adapter(Context context, List<User> data) {
        super(context, R.layout.item_blacklist, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, User item) {

        // The setters chain. A null description shows a placeholder line, and sex 0 maps to 男
        // while anything else maps to 女.
        baseViewHolder.setImageUrl(R.id.iv_header, item.getAvatar())
                .setText(R.id.tv_name, item.getName())
                .setText(R.id.tv_descriptor, item.getUserDesc() == null ? "这家伙很懒什么也没写" : item.getUserDesc())
                .setText(R.id.tv_sex, item.getSex() == 0 ? "男" : "女");


    }
}
