package com.garritia.hd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener on every scroll whether it has reached the bottom.
 */
public class ExpandScrollView extends ScrollView {

    private OnScrollToBottomListener scrollToBottomListener;

    public ExpandScrollView(Context context) {
        super(context);
    }

    public ExpandScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollToBottomListener != null) {
            // canScrollVertically(1) is false when nothing more lies below, which includes content
            // shorter than the view. Fires on every scroll step, so the listener gets repeated
            // values.
            scrollToBottomListener.onScrollToBottom(!canScrollVertically(1));
        }
    }

    public void setOnScrollToBottomListener(OnScrollToBottomListener listener) {
        scrollToBottomListener = listener;
    }

    public interface OnScrollToBottomListener {
        /**
         * @param isBottom true when the content is scrolled to its end
         */
        void onScrollToBottom(boolean isBottom);
    }
}
