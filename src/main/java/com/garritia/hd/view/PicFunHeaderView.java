package com.garritia.hd.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garritia.hd.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Header bar: the main titles in the middle (one tab per title, one selected, a tip dot each),
 * a left and a right sub-title (text or icon). The left sub-title reports
 * onSubTitleClick(true), the right one onSubTitleClick(false).
 */
public class PicFunHeaderView extends RelativeLayout {

    /**
     * Used for the selected title and for both sub-titles; TITLE_COLOR_NORMAL is for unselected
     * titles.
     */
    private static final int TITLE_COLOR = Color.parseColor("#333333");
    private static final int TITLE_COLOR_NORMAL = Color.parseColor("#999999");
    private static final int INDICATOR_COLOR = Color.parseColor("#ff4d6a");

    private final TextView leftSub;
    private final TextView rightSub;
    private final LinearLayout titleContainer;
    private final List<TextView> titleViews = new ArrayList<>();
    private final List<View> tipViews = new ArrayList<>();
    private final List<View> indicatorViews = new ArrayList<>();
    /**
     * Not range-checked: an index outside the titles is stored as is and leaves no title
     * highlighted.
     */
    private int currentIndex;

    private OnSubTitleClickListener subTitleClickListener;
    private onTitleClickListener titleClickListener;

    public PicFunHeaderView(Context context) {
        this(context, null);
    }

    public PicFunHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Left and right padding of each sub-title, 12dp.
        int padding = dp(12);

        leftSub = createSubTitle(context, padding);
        LayoutParams leftLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftLp.addRule(ALIGN_PARENT_LEFT);
        addView(leftSub, leftLp);
        leftSub.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subTitleClickListener != null) {
                    subTitleClickListener.onSubTitleClick(true);
                }
            }
        });

        rightSub = createSubTitle(context, padding);
        LayoutParams rightLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightLp.addRule(ALIGN_PARENT_RIGHT);
        addView(rightSub, rightLp);
        rightSub.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subTitleClickListener != null) {
                    subTitleClickListener.onSubTitleClick(false);
                }
            }
        });

        // Added last, so where it overlaps a sub-title it is drawn on top.
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        titleContainer.setGravity(Gravity.CENTER);
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleLp.addRule(CENTER_IN_PARENT);
        addView(titleContainer, titleLp);
    }

    private TextView createSubTitle(Context context, int padding) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(padding, 0, padding, 0);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setTextColor(TITLE_COLOR);
        // Hidden until a text or an icon is set.
        view.setVisibility(GONE);
        return view;
    }

    private int dp(float value) {
        return (int) UIUtils.dpToPx(getResources(), value);
    }

    /**
     * Sets the main titles, one tab each. A single argument may hold several titles separated by
     * "|" ("发现|关注"). The first title becomes the selected one.
     */
    public void setTitles(String... titles) {
        // split takes a regex, so "|" must be escaped. One argument without "|" gives one title;
        // no arguments give no tabs, and getMainTitleSize then returns 0.
        String[] names = titles.length == 1 ? titles[0].split("\\|") : titles;
        // Everything is rebuilt, so tip dots shown before are lost and must be set again.
        titleContainer.removeAllViews();
        titleViews.clear();
        tipViews.clear();
        indicatorViews.clear();
        Context context = getContext();
        for (int i = 0; i < names.length; i++) {
            // Copied as a final value for the click listener below.
            final int position = i;
            FrameLayout tab = new FrameLayout(context);
            tab.setPadding(dp(10), 0, dp(10), 0);

            TextView title = new TextView(context);
            title.setText(names[i]);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            title.setGravity(Gravity.CENTER);
            tab.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

            // an ImageView without a picture measures to nothing by itself, so the tab takes the
            // title's width and the underline then spans it
            View indicator = new ImageView(context);
            indicator.setBackgroundColor(INDICATOR_COLOR);
            tab.addView(indicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    dp(2), Gravity.BOTTOM));

            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.RED);
            View tip = new View(context);
            tip.setBackgroundDrawable(dot);
            tip.setVisibility(GONE);
            FrameLayout.LayoutParams tipLp = new FrameLayout.LayoutParams(dp(6), dp(6), Gravity.TOP | Gravity.RIGHT);
            tipLp.topMargin = dp(10);
            // With TOP|RIGHT gravity and a width of 6dp, a -6dp right margin puts the dot just
            // past the title's right edge, inside the tab's 10dp padding, 10dp from the top.
            tipLp.rightMargin = -dp(6);
            tab.addView(tip, tipLp);
            // the dot sits just right of the title text, in the tab's padding
            tab.setClipToPadding(false);

            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selected before the listener runs, so getCurrentIndex already returns the
                    // new position inside onTitleClick.
                    setMainTitleSelectedIndex(position);
                    if (titleClickListener != null) {
                        titleClickListener.onTitleClick(position);
                    }
                }
            });
            titleContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            titleViews.add(title);
            indicatorViews.add(indicator);
            tipViews.add(tip);
        }
        // Every call to setTitles resets the selection to the first title, whatever was selected
        // before.
        setMainTitleSelectedIndex(0);
    }

    public int getMainTitleSize() {
        return titleViews.size();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Marks the title at index as selected; the underline shows only when there are several
     * titles to choose from.
     */
    public void setMainTitleSelectedIndex(int index) {
        currentIndex = index;
        for (int i = 0; i < titleViews.size(); i++) {
            boolean selected = i == index;
            TextView title = titleViews.get(i);
            title.setTextColor(selected ? TITLE_COLOR : TITLE_COLOR_NORMAL);
            title.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            indicatorViews.get(i).setVisibility(selected && titleViews.size() > 1 ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Shows or hides the tip dot of the title at index (e.g. new messages on that tab).
     */
    public void setMainTitleTipShow(int index, boolean show) {
        // An index outside the titles is ignored, including before setTitles.
        if (index >= 0 && index < tipViews.size()) {
            tipViews.get(index).setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void setLeftSubText(String text) {
        setSubText(leftSub, text);
    }

    public void setRightSubText(String text) {
        setSubText(rightSub, text);
    }

    /**
     * Shows the drawable resource as the left sub-title instead of a text.
     */
    public void setLeftSubSrc(int resId) {
        setSubSrc(leftSub, resId);
    }

    public void setRightSubSrc(int resId) {
        setSubSrc(rightSub, resId);
    }

    public void setLeftSubShow(boolean show) {
        leftSub.setVisibility(show ? VISIBLE : GONE);
    }

    public void setRightSubShow(boolean show) {
        rightSub.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * @param colorResId a colour resource id (R.color.*), not a colour value
     */
    public void setLeftSubTextColor(int colorResId) {
        leftSub.setTextColor(ContextCompat.getColor(getContext(), colorResId));
    }

    /**
     * @param colorResId a colour resource id (R.color.*), not a colour value
     */
    public void setRightSubTextColor(int colorResId) {
        rightSub.setTextColor(ContextCompat.getColor(getContext(), colorResId));
    }

    private void setSubText(TextView view, String text) {
        // Clears any icon from setSubSrc, so only the text shows.
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        view.setText(text);
        // Setting a text or icon makes the sub-title visible again, even after
        // setLeftSubShow(false) or setRightSubShow(false).
        view.setVisibility(VISIBLE);
    }

    private void setSubSrc(TextView view, int resId) {
        // The icon is drawn as the left compound drawable, with the text cleared.
        view.setText(null);
        view.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        view.setVisibility(VISIBLE);
    }

    public void setOnSubTitleClickListener(OnSubTitleClickListener listener) {
        subTitleClickListener = listener;
    }

    public void setOnTitleClickListener(onTitleClickListener listener) {
        titleClickListener = listener;
    }

    public interface OnSubTitleClickListener {
        /**
         * @param isLeft true for the left sub-title, false for the right one
         */
        void onSubTitleClick(boolean isLeft);
    }

    public interface onTitleClickListener {
        void onTitleClick(int position);
    }
}
