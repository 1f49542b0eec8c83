/*
 * Caches each row child it looks up by id, so repeated binds through the setters search the row
 * once per existing id; each setter returns the holder so calls can be chained.
 */
package com.garritia.hd.view.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garritia.hd.http.ImageWrapper;

/**
 * Row holder of BaseQuickAdapter: finds the row's views by id once and offers chainable setters.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    protected final Context context;
    /**
     * Keyed by view id. An id with no matching view is stored as null, so that id is searched
     * again on every call.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    /**
     * The unchecked cast takes effect at the caller's assignment, so asking a TextView setter for
     * an id that holds another view type throws ClassCastException there.
     */
    @SuppressWarnings("unchecked")
    private <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public BaseViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * @param color a colour value, not a resource id
     */
    public BaseViewHolder setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    public BaseViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    /**
     * Loads the image at url (an avatar) into the ImageView through ImageWrapper.
     */
    public BaseViewHolder setImageUrl(int viewId, String url) {
        ImageView view = getView(viewId);
        // Loads with the context given to the constructor rather than the row view's own context.
        ImageWrapper.showImage(context, view, url);
        return this;
    }

    public BaseViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }
}
