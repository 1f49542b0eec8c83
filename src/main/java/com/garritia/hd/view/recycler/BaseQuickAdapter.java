package com.garritia.hd.view.recycler;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garritia.hd.utils.UIUtils;

import java.util.List;

/**
 * RecyclerView adapter over a list of items bound by convert. While load-more is enabled (and the
 * list is not empty) a "加载中..." footer row follows the items; when that row is bound the
 * RequestLoadMoreListener is asked for the next page. Whoever changes data calls
 * setLoadMoreEnabled afterwards, which also refreshes the list.
 */
public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Item animations for openLoadAnimation.
     */
    public static final int ALPHAIN = 1;
    public static final int SCALEIN = 2;

    /**
     * Integer.MAX_VALUE so it cannot clash with the types getDefItemViewType returns; overrides
     * must never return it.
     */
    private static final int TYPE_LOAD_MORE = Integer.MAX_VALUE;

    public Context context;
    /**
     * Callers change this list directly and then call setLoadMoreEnabled; the adapter sees the
     * changes only after a notify.
     */
    public List<T> data;
    protected int layoutResId;

    private boolean loadMoreEnabled;
    /**
     * True from the onLoadMore call until the next setLoadMoreEnabled, so a rebound footer asks
     * only once.
     */
    private boolean loadingMore;
    private RequestLoadMoreListener loadMoreListener;
    private OnRecyclerViewItemClickListener itemClickListener;

    private int animationType;
    /**
     * Items are animated the first time each position is shown.
     */
    private int lastAnimatedPosition = -1;

    public BaseQuickAdapter(Context context, int layoutResId, List<T> data) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.data = data;
    }

    protected abstract void convert(BaseViewHolder holder, T item);

    @Override
    public int getItemCount() {
        // An empty list shows no footer, so an empty first page never asks for more.
        return data.size() + (hasLoadMoreRow() ? 1 : 0);
    }

    private boolean hasLoadMoreRow() {
        return loadMoreEnabled && loadMoreListener != null && !data.isEmpty();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is always the last position, right after the last item.
        if (position == data.size() && hasLoadMoreRow()) {
            return TYPE_LOAD_MORE;
        }
        return getDefItemViewType(position);
    }

    /**
     * View type of the item at position; all items share one type unless overridden.
     */
    protected int getDefItemViewType(int position) {
        // RecyclerView's default, 0 for every position.
        return super.getItemViewType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD_MORE) {
            // The footer gets no click listener, so item clicks only ever report item positions.
            return new BaseViewHolder(context, createLoadMoreView());
        }
        final BaseViewHolder holder = onCreateDefViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so the index reflects inserts and removals made since
                // binding. It is NO_POSITION while the row is being removed.
                int position = holder.getAdapterPosition();
                if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    /**
     * Holder for an item row of viewType; by default the row is the layout given to the
     * constructor.
     */
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(context, inflate(layoutResId, parent));
    }

    protected View inflate(int layoutResId, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layoutResId, parent, false);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_LOAD_MORE) {
            // A rebound footer, for example after scrolling, asks only once until
            // setLoadMoreEnabled resets the flag. If the listener never calls it, the footer never
            // asks again.
            if (!loadingMore) {
                loadingMore = true;
                // Posted: the listener may change the list and notify, which is not allowed
                // while the RecyclerView is laying out.
                holder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again when the post runs, since load-more may have been disabled
                        // meanwhile. In that case the flag is reset so that a later bind can ask.
                        if (loadMoreEnabled && loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        } else {
                            loadingMore = false;
                        }
                    }
                });
            }
            return;
        }
        // Here position is below data.size(), because the footer position returned above.
        convert(holder, data.get(position));
        // lastAnimatedPosition only grows, so scrolling back never replays an animation. It is not
        // reset when the data changes, so new rows at old positions stay still.
        if (animationType != 0 && position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            startAnimation(holder.itemView);
        }
    }

    private View createLoadMoreView() {
        int padding = (int) UIUtils.dpToPx(context.getResources(), 12);
        LinearLayout footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(padding, padding, padding, padding);
        // RecyclerView.LayoutParams with MATCH_PARENT so the footer spans the whole row width.
        footer.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        int size = (int) UIUtils.dpToPx(context.getResources(), 20);
        footer.addView(new ProgressBar(context), new LinearLayout.LayoutParams(size, size));
        TextView text = new TextView(context);
        text.setText("加载中...");
        text.setTextColor(Color.GRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setPadding(padding / 2, 0, 0, 0);
        footer.addView(text);
        return footer;
    }

    private void startAnimation(View view) {
        Animator animator;
        // Any nonzero type other than SCALEIN, including ALPHAIN, fades in.
        if (animationType == SCALEIN) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1f),
                    ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1f));
            animator = set;
        } else {
            animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        }
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Shows (true) or removes (false) the load-more footer and refreshes the list; called after
     * every change of data.
     */
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        loadingMore = false;
        // A full refresh, since the footer row may appear or vanish and the data may have changed
        // in any way.
        notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Animates each item the first time it appears: ALPHAIN fades in, SCALEIN grows in.
     */
    public void openLoadAnimation(int animationType) {
        this.animationType = animationType;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMore();
    }
}
