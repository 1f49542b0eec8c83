package com.garritia.hd.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garritia.hd.utils.UIUtils;

/**
 * Page states of a screen: loading, no network, error, content. Loading / no network / error show
 * an opaque status page on top of the view's children (the content, when the layout puts it
 * inside); showContent removes the status page. A tap on the no-network or error page shows
 * loading again and reports onPageClick, for the screen to retry.
 */
public class LoadPageView extends FrameLayout {

    private final LinearLayout statusPage;
    private final ProgressBar progressBar;
    private final TextView messageView;
    /** The status page currently offers a retry by tap. */
    private boolean retryable;
    /**
     * Null is allowed; the tap then only shows loading again.
     */
    private onPageClickListener pageClickListener;

    public LoadPageView(Context context) {
        this(context, null);
    }

    public LoadPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        statusPage = new LinearLayout(context);
        statusPage.setOrientation(LinearLayout.VERTICAL);
        statusPage.setGravity(Gravity.CENTER);
        statusPage.setBackgroundColor(Color.WHITE);
        // Clickable so taps on the status page never reach the content beneath it.
        statusPage.setClickable(true);
        progressBar = new ProgressBar(context);
        statusPage.addView(progressBar);
        messageView = new TextView(context);
        messageView.setTextColor(Color.GRAY);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setPadding(0, (int) UIUtils.dpToPx(getResources(), 12), 0, 0);
        statusPage.addView(messageView);
        statusPage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While loading, taps do nothing, so repeated taps start no further retries.
                if (retryable) {
                    // Loading is shown before the listener runs, so a listener that fails at once
                    // can still switch to error or no network.
                    showLoading();
                    if (pageClickListener != null) {
                        pageClickListener.onPageClick(v);
                    }
                }
            }
        });
        // Visible from the start, showing only the spinner until the screen calls one of the show
        // methods.
        addView(statusPage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // the layout's children were added after the status page: keep the page on top
        statusPage.bringToFront();
    }

    public void showLoading() {
        showStatus(true, "加载中...", false);
    }

    public void showNoNetwork() {
        showStatus(false, "网络不可用，点击重试", true);
    }

    public void showError() {
        showStatus(false, "加载失败，点击重试", true);
    }

    public void showContent() {
        retryable = false;
        // GONE so the content gets the whole area and the taps.
        statusPage.setVisibility(GONE);
    }

    private void showStatus(boolean loading, String message, boolean retry) {
        // Only the no-network and error pages set this; loading and content clear it.
        retryable = retry;
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        messageView.setText(message);
        statusPage.setVisibility(VISIBLE);
    }

    public void setPageClickListener(onPageClickListener listener) {
        pageClickListener = listener;
    }

    public interface onPageClickListener {
        void onPageClick(View view);
    }
}
