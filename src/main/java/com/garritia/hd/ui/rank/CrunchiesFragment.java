/*
 * Shows one ranking list, chosen by the type argument, as a three-slot podium above a grid of the
 * remaining users, loaded page by page from the server. onCreate maps the type to an API path, the
 * lazy-load hooks start the first refresh once the view exists and is visible, and requestPage
 * sends every request to one shared response listener. The cursor field tells that listener
 * whether to replace the podium and grid (cursor 0) or append to the grid, and the nextCursor from
 * each reply drives the next load-more. The footer view's visibility doubles as the flag for a
 * load-more in progress, so refresh and load-more both check it before starting.
 */
package com.garritia.hd.ui.rank;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.garritia.hd.R;
import com.garritia.hd.adapter.CrunchiesAdapter;
import com.garritia.hd.base.BaseLazyLoadFragment;
import com.garritia.hd.base.FunApp;
import com.garritia.hd.entity.User;
import com.garritia.hd.entity.event.SimpleEvent;
import com.garritia.hd.http.FunClient;
import com.garritia.hd.http.HttpRequest;
import com.garritia.hd.http.ImageWrapper;
import com.garritia.hd.http.Result;
import com.garritia.hd.ui.personal.UserInfoActivity;
import com.garritia.hd.utils.AppUtils;
import com.garritia.hd.utils.JsonUtils;
import com.garritia.hd.utils.Logger;
import com.garritia.hd.utils.NetworkUtil;
import com.garritia.hd.view.CountdownImageView;
import com.garritia.hd.view.ExpandScrollView;
import com.garritia.hd.view.NoGridView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * 排行榜
 *
 */

public class CrunchiesFragment extends BaseLazyLoadFragment {

    /**
     * Bundle key for the ranking type; newInstance writes it and onCreate reads it back.
     */
    private static final String ARG_TYPE = "arg_type";
    // xml 相关
    @BindView(R.id.rl_first_exhibition)
    RelativeLayout rlFirstExhibition;
    @BindView(R.id.fl_top_1_container)
    FrameLayout flTop1Container;
    @BindView(R.id.iv_top_1)
    CountdownImageView ivTop1;
    @BindView(R.id.fl_top_2_container)
    FrameLayout flTop2Container;
    @BindView(R.id.iv_top_2)
    CountdownImageView ivTop2;
    @BindView(R.id.fl_top_3_container)
    FrameLayout flTop3Container;
    @BindView(R.id.iv_top_3)
    CountdownImageView ivTop3;
    @BindView(R.id.no_grid_view)
    NoGridView noGridView;
    @BindView(R.id.root_view)
    View rootView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.foot_view)
    View mFootView;
    @BindView(R.id.expand_scroll_view)
    ExpandScrollView mExpandScrollView;

    // xml 相关 end

    List<User> topUsers;
    /**
     * Holds grid rows only: after a refresh the first three users go to the podium, so a position
     * in this list is a grid position and item clicks index it directly.
     */
    List<User> users;
    CrunchiesAdapter adapter;

    /**
     * Cursor of the latest request; 0 marks the first page, which the response listener treats as
     * a full replacement.
     */
    long cursor = 0;
    private int pageSize = 25;
    /**
     * Set from each successful reply; it is -1 before any reply, and 0 makes loadMore stop without
     * sending a request.
     */
    long nextCursor = -1;
    private int displayType;

    /**
     * Set in onCreateView so that loadData does nothing before a view exists.
     */
    private boolean viewCreated;// 布局加载成功了吗？
    /**
     * Stays null when the type is not 0, 1 or 2.
     */
    private String apiPath;

    public CrunchiesFragment() {
    }

    /**
     * Stores the type in the arguments bundle rather than a field, so onCreate can read it again
     * when the fragment is re-created from saved state.
     */
    public static Fragment newInstance(int type) {
        CrunchiesFragment fragment = new CrunchiesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before loadData so its check can pass; the refresh itself is posted 300 ms later and
        // runs only after this method, including the super call, has returned.
        viewCreated = true;
        loadData();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            displayType = getArguments().getInt(ARG_TYPE);
            // Types 0, 1 and 2 select the star, vip and share endpoints; the same number also
            // feeds the request code, the adapter and the podium images.
            switch (displayType) {
                case 0:
                    apiPath = "/api/top/star";
                    break;
                case 1:
                    apiPath = "/api/top/vip";
                    break;
                case 2:
                    apiPath = "/api/top/share";
                    break;
            }
        }
        // Paired with the unregister in onDestroy, so events are received for the fragment's whole
        // lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSlideToTopEvent(SimpleEvent simpleEvent) {
        // Only events with code 0 are handled; levels 8, 9 and 10 address types 0, 1 and 2, so for
        // example level 9 scrolls only the fragment showing type 1.
        if (simpleEvent.code != 0) return;

        switch (simpleEvent.level) {
            case 8:
                if (displayType == 0) {
                    mExpandScrollView.scrollTo(0, 0);
                }
                break;
            case 9:
                if (displayType == 1) {
                    mExpandScrollView.scrollTo(0, 0);
                }
                break;
            case 10:
                if (displayType == 2) {
                    mExpandScrollView.scrollTo(0, 0);
                }
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_crunchies;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        ivTop1.setDisplayType(displayType);
        ivTop2.setDisplayType(displayType);
        ivTop3.setDisplayType(displayType);

    }

    @Override
    protected void initData() {
        users = new ArrayList<>();
        // The adapter gets this same list instance, so later clear and addAll calls on users
        // followed by notifyDataSetChanged update the grid.
        adapter = new CrunchiesAdapter(context, users, displayType);
        noGridView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        // Runs on the first draw pass, when the row's measured width is known, sizes the podium
        // containers from it and then removes itself so later draws leave the sizes alone.
        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = rlFirstExhibition.getMeasuredWidth();
                resizeTopContainers(width);
                resizeTop3Container(width);
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        mExpandScrollView.setOnScrollToBottomListener(new ExpandScrollView.OnScrollToBottomListener() {
            @Override
            public void onScrollToBottom(boolean atBottom) {
                // The footer check lets only one load-more run at a time; showing the footer marks
                // it as started, and every response path hides it again.
                if (atBottom) {
                    if (mFootView.getVisibility() == View.GONE) {
                        mFootView.setVisibility(View.VISIBLE);
                        loadMore();
                    }
                }
            }
        });
        noGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                User user = users.get(position);
                openUserInfo(user);
            }
        });


        // Only the type 1 list hooks the parent BillboardFragment's refresh callback, which shows
        // the spinner and reloads the first page.
        if (displayType == 1) {
            Fragment fragment = getParentFragment();
            if (fragment != null && fragment instanceof BillboardFragment) {
                BillboardFragment billboardFragment = (BillboardFragment) fragment;
                billboardFragment.setRefreshListener(new BillboardFragment.OnBuyDisplayRequestRefresh() {
                    @Override
                    public void onRefresh() {
                        Logger.error("购买了展示我，现在开始更新");
                        showRefreshing(true);
                        refreshData();
                    }
                });
            }
        }
    }


    @Override
    protected void loadData() {
        // Loads only when the view exists and the page is visible, and only while the grid list is
        // null or empty.
        if (viewCreated && visible) {
            if (users == null || users.size() <= 0) {
                showRefreshing(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                    }
                }, 300);
            }
        }
    }

    protected void refreshData() {
        // Without a network the spinner is hidden and no request is made.
        if (!NetworkUtil.isNetworkAvailable(FunApp.getInstance())) {
            showToast(getString(R.string.net_unavailable));
            showRefreshing(false);
            return;
        }
        // A visible footer means a load-more is in flight; the refresh is then dropped and only
        // the spinner is hidden, so the two requests do not overwrite each other's cursor.
        if (mFootView.getVisibility() == View.GONE) {
            cursor = 0;
            requestPage(cursor);
        } else {
            showRefreshing(false);
        }

    }

    final void loadMore() {
        // A running pull-to-refresh or a nextCursor of 0 ends the load-more at once by hiding the
        // footer.
        if (mSwipeRefreshLayout.isRefreshing() || nextCursor == 0) {
            mFootView.setVisibility(View.GONE);
        } else {
            requestPage(nextCursor);
        }
    }


    private void requestPage(long cursor) {
        // Saved in the field because the shared response listener reads it to choose between
        // replacing and appending.
        this.cursor = cursor;
        // The request code is displayType + 1000, for example 1002 for type 2.
        HttpRequest.requestPage(displayType + 1000, apiPath, cursor,
                pageSize, responseListener);
    }

    private FunClient.OnResponse responseListener = new FunClient.OnResponse() {
        @Override
        public void onResponse(int requestCode, Result result) {
            if (result.isSuccess()) {
                // The reply's server time becomes the cursor for the next page.
                nextCursor = result.getServerTime();
                List<User> pageUsers = null;
                String listJson = null;
                try {
                    listJson = result.getData().getString("list");
                    pageUsers = JsonUtils.getInstance().parseArray(listJson, User.class);
                    // Example with a 25-user first page: users 0 to 2 fill the podium and 22 go to
                    // the grid; with 3 or fewer users the grid is cleared and all of them go to
                    // the podium.
                    if (cursor == 0) {
                        // 刷新列表
                        if (pageUsers.size() > 3) {
                            // subList returns a view of pageUsers, so topUsers stays backed by that
                            // list.
                            topUsers = pageUsers.subList(0, 3);// 取出top 3
                            pageUsers = pageUsers.subList(3, pageUsers.size());
                            users.clear();
                            users.addAll(pageUsers);
                            showTopUsers(topUsers);
                            adapter.notifyDataSetChanged();
                        } else {
                            users.clear();
                            adapter.notifyDataSetChanged();
                            showTopUsers(pageUsers);
                        }
                    } else {
                        // 融合列表
                        users.addAll(pageUsers);
                        adapter.notifyDataSetChanged();
                    }
                    // Both success branches end by hiding the spinner and the footer, which lets
                    // load-more start again.
                    showRefreshing(false);
                    mFootView.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showRefreshing(false);
                    mFootView.setVisibility(View.GONE);
                    showToast(getString(R.string.data_load_failed));
                }
            } else {
                // A failed reply shows its extra text as the toast.
                showToast(result.getExtra());
                showRefreshing(false);
                mFootView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onError(int requestCode, int errorCode) {
            // Request errors reset the same UI state as a failed reply.
            showRefreshing(false);
            showToast(getString(R.string.data_load_failed));
            mFootView.setVisibility(View.GONE);
        }
    };

    private void showTopUsers(List<User> users) {
        // Loops only over the users given, so with fewer than three the remaining slots keep what
        // they showed before.
        for (int i = 0; i < users.size(); i++) {
            final User user = users.get(i);
            try {
                // Rank to slot: the first user goes to ivTop3, the second to ivTop1 and the third
                // to ivTop2.
                switch (i) {
                    case 0:
                        ImageWrapper.showRoundedTopImage(getActivity(), ivTop3, user.getAvatar() == null ? "res:///" + R.mipmap.def_avatar : user.getAvatar());
                        // Type 1 shows the time left from getTopExpire; the other types show the
                        // praise count.
                        if (displayType == 1) {
                            ivTop3.setTime(AppUtils.formatCountdown(user.getTopExpire()));
                        } else {
                            ivTop3.setPraiseCount(user.getPraiseCount());
                        }
                        ivTop3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openUserInfo(user);
                            }
                        });
                        break;
                    case 1:
                        ImageWrapper.showRoundedTopImage(getActivity(), ivTop1, user.getAvatar() == null ? "res:///" + R.mipmap.def_avatar : user.getAvatar());
                        if (displayType == 1) {
                            ivTop1.setTime(AppUtils.formatCountdown(user.getTopExpire()));
                        } else {
                            ivTop1.setPraiseCount(user.getPraiseCount());
                        }
                        ivTop1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openUserInfo(user);
                            }
                        });
                        break;
                    case 2:
                        ImageWrapper.showRoundedTopImage(getActivity(), ivTop2, user.getAvatar() == null ? "res:///" + R.mipmap.def_avatar : user.getAvatar());
                        if (displayType == 1) {
                            ivTop2.setTime(AppUtils.formatCountdown(user.getTopExpire()));
                        } else {
                            ivTop2.setPraiseCount(user.getPraiseCount());
                        }
                        ivTop2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openUserInfo(user);
                            }
                        });
                        break;
                }
            } catch (NullPointerException e) {
                // A null pointer for one user is logged and the loop moves on to the next slot.
                e.printStackTrace();
                Logger.debug("用户头像为空？");
            }

        }
    }

    private void openUserInfo(User user) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        // The chosen user is handed to UserInfoActivity under the "user" extra.
        intent.putExtra("user", user);
        context.startActivity(intent);
    }


    final void resizeTop3Container(int width) {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flTop3Container.getLayoutParams();
        // Worked example with a 1000 px row: this container becomes 430 by 430.
        layoutParams.width = (int) (width * 0.43f);
        layoutParams.height = (int) (width * 0.43f);
        flTop3Container.setLayoutParams(layoutParams);

    }

    final void resizeTopContainers(int width) {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flTop1Container.getLayoutParams();
        // With a 1000 px row the first container becomes 310 wide and 300 high, and the second 310
        // by 310.
        layoutParams.width = (int) (width * 0.31f);
        layoutParams.height = (int) (width * 0.3f);
        flTop1Container.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) flTop2Container.getLayoutParams();
        layoutParams2.width = (int) (width * 0.31f);
        layoutParams2.height = (int) (width * 0.31f);
        flTop2Container.setLayoutParams(layoutParams2);
    }

    @Override
    protected String getPageName() {
        // Returns "CrunchiesFragment", or a subclass's simple name.
        return getClass().getSimpleName();
    }

    private void showRefreshing(final boolean isRefreshing) {
        // Every change is posted with the same 300 ms delay, so calls take effect in the order
        // made and the last one wins; a true followed quickly by a false still ends with the
        // spinner hidden.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(isRefreshing);
            }
        }, 300);
    }


}
