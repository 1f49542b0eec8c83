/*
 * A package-local BaseViewHolder subclass with no added behaviour, used for every known message
 * row type.
 */
package com.garritia.hd.ui.message;

import android.content.Context;
import android.view.View;

import com.garritia.hd.view.recycler.BaseViewHolder;

class CommentViewHolder extends BaseViewHolder {

    protected CommentViewHolder(Context context, View itemView) {
        super(context, itemView);
    }
}
