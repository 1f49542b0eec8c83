/*
 * Base fragment for a paged, pull-to-refresh list shown in a RecyclerView through a
 * BaseQuickAdapter. onCreateView inflates or reuses the root view and finds the three views.
 * onViewCreated reads the subclass hooks into fields, builds the request parameters and the
 * adapter, shows the first cached page and may schedule a refresh. refresh and loadNextPage send
 * the shared requestParams through HttpRequest.requestRandom, and responseListener merges each
 * page into dataList, saves it in the request cache and updates nextCursor, which decides whether
 * load-more stays on. When offline, onLoadMore reads later pages from the cache instead.
 */
package com.garritia.hd.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ItemDecoration;
import android.support.v7.widget.RecyclerView.LayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.garritia.hd.R;
import com.garritia.hd.cache.RequestCacheManager;
import com.garritia.hd.entity.RequestDB;
import com.garritia.hd.http.FunClient.OnResponse;
import com.garritia.hd.http.HttpRequest;
import com.garritia.hd.http.Result;
import com.garritia.hd.utils.Configuration;
import com.garritia.hd.utils.JsonUtils;
import com.garritia.hd.utils.Logger;
import com.garritia.hd.utils.NetworkUtil;
import com.garritia.hd.utils.ToastUtil;
import com.garritia.hd.view.EmptyView;
import com.garritia.hd.view.recycler.BaseQuickAdapter;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * QA is the adapter type over items of type T; the fragment is itself the swipe-refresh,
 * item-click and load-more listener for it.
 */
public abstract class BaseListFragment<QA extends BaseQuickAdapter<T>, T> extends LazyFragment
        implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.OnRecyclerViewItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Set in onAttach and used for network checks, Glide and the default layout manager and
     * divider.
     */
    public Activity activity;
    EmptyView emptyView;
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;

    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * 是否在create的时候进行数据请求
     */
    private boolean loadOnCreate;

    /**
     * Always returns true and also stores it in loadOnCreate; onViewCreated assigns the result
     * again, so an override that returns false stops the refresh onViewCreated schedules when
     * shouldAutoRefresh is false.
     */
    public boolean initLoadEnabled() {
        loadOnCreate = true;
        return loadOnCreate;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    private LayoutManager layoutManager;
    protected List<T> dataList;
    protected QA adapter;
    /**
     * The simple class name, so each subclass gets its own cache rows, while two instances of the
     * same subclass share them.
     */
    protected String cacheKey = getClass().getSimpleName();
    boolean cacheEnabled;
    private Toast toast;
    protected String url;

    private View rootView;
    private boolean decorated;
    /**
     * Number of cached rows under cacheKey, read in onViewCreated and decremented each time
     * loadFromCache serves a page; load-more from cache is offered only while it is above zero.
     */
    long cachedPageCount;
    /**
     * -1 means no page is known yet, 0 means there is no further page, and any other value is the
     * server time from the last page, sent as the next start.
     */
    protected long nextCursor = -1;
    /**
     * Value sent as "start"; 0 marks a first-page request, whose result replaces dataList instead
     * of being appended.
     */
    protected long startIndex;
    /*
    每页个数
     */
    protected int pageSize = 10;
    protected Map<String, Object> requestParams = new HashMap<>();

    private OnResponse responseListener = new OnResponse() {
        @Override
        public void onResponse(int index, Result result) {
            if (result.isSuccess()) {
                // Items are parsed from the result's cursor field as itemClass, which
                // onViewCreated set before any request could return.
                List<T> list = JsonUtils.getInstance().parseArray(result.getCursor(), itemClass);
                if (list != null && list.size() > 0) {
                    // A first page replaces the whole list and clears every cached row under
                    // cacheKey before the new row is saved below.
                    if (startIndex == 0) {
                        dataList.clear();
                        dataList.addAll(list);
                        // 隐藏标题提示气泡
                        hideMainTitleTip();
                        if (cacheEnabled) {
                            RequestCacheManager.getInstance().clear(cacheKey);
                        }
                    } else {
                        dataList.addAll(list);
                    }
                }
                if (cacheEnabled) {
                    // The row is keyed by the cursor that requested it: 0 for a first page or
                    // while no cursor is known, otherwise nextCursor, which still equals the
                    // startIndex just sent. Example: a second page requested with start 1500 is
                    // saved under 1500, and loadFromCache(1500) finds it. The row is saved even
                    // when the page held no items.
                    RequestDB db = new RequestDB(cacheKey, nextCursor == -1 || startIndex == 0 ? 0 : nextCursor, result.text);
                    RequestCacheManager.getInstance().save(db);
                }
                // The server time of this response becomes the cursor for the next page; clearing
                // fromCache tells lazyLoad the list now holds live data.
                nextCursor = result.getServerTime();
                fromCache = false;
            } else {
                showToast(result.getExtra());
            }
            refreshLayout.setRefreshing(false);
            // Load-more stays on only while a real next cursor exists; 0 and -1 both end paging.
            adapter.setLoadMoreEnabled(nextCursor != 0 && nextCursor != -1);
        }

        @Override
        public void onError(int index, int errorCode) {
            // A failed request leaves dataList, nextCursor and the cache as they were.
            refreshLayout.setRefreshing(false);
            // 断网且还有下一页时允许上拉,以便从缓存读取
            adapter.setLoadMoreEnabled(!NetworkUtil.isNetworkAvailable(activity) && nextCursor != 0 && nextCursor != -1);
        }
    };

    /**
     * Shows emptyView whenever the adapter reports a full change and dataList is null or empty;
     * registered in onViewCreated and removed in onDestroyView.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            super.onChanged();
            if (dataList == null || dataList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    };

    protected abstract QA createAdapter(List<T> list);

    Class<T> itemClass;
    boolean fromCache;

    protected abstract Class<T> getItemClass();

    protected abstract String getUrl();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView survives onDestroyView, so a fragment coming back reuses the same views and
        // RecyclerView; only the binding and lookups are redone.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutResId(), container, false);
        }
        unbinder = ButterKnife.bind(this, rootView);
        emptyView = (EmptyView) rootView.findViewById(R.id.emptyView);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // Image loads are paused while the list scrolls or flings and resumed once it is idle.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(activity).resumeRequests();
                } else {
                    Glide.with(activity).pauseRequests();
                }
            }
        });
        // lazyLoad runs here because the visibility hint may have arrived before the views
        // existed. dataList is still null at this point, so a visible fragment schedules a
        // refresh; it fires 300 ms later, after onViewCreated has built the params and adapter.
        viewCreated = true;
        lazyLoad();
        return rootView;
    }

    /**
     * Any layout returned must contain emptyView, refreshLayout and recyclerView ids, since
     * onCreateView casts them without checks.
     */
    protected int getLayoutResId() {
        return R.layout.common_recyclerview;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout.setOnRefreshListener(this);
        // Hooks are read once per view creation and kept in fields; the params map is reused, so
        // entries from an earlier view creation stay in it.
        cacheEnabled = shouldCache();
        autoRefresh = shouldAutoRefresh();
        cachedPageCount = RequestCacheManager.getInstance().getCount(cacheKey);
        url = getUrl();
        pageSize = getPageSize();
        loadOnCreate = initLoadEnabled();
        requestParams.put("count", pageSize);
        requestParams.put("start", startIndex);
        requestParams.put("access_token", Configuration.getToken());
        // prepareParams may add entries or return another map; whatever it returns is the map
        // every later request sends.
        requestParams = prepareParams(this.requestParams);
        itemClass = getItemClass();

        // A new list and adapter are built on each view creation, so a reused rootView starts
        // empty and is filled again from the first cached page.
        dataList = new ArrayList<>();
        adapter = createAdapter(dataList);
        adapter.setOnLoadMoreListener(this);
        adapter.setOnRecyclerViewItemClickListener(this);
        adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        adapter.registerAdapterDataObserver(dataObserver);
        layoutManager = createLayoutManager();
        // createLayoutManager may return null, in which case a vertical LinearLayoutManager is
        // used.
        if (this.layoutManager == null) {
            this.layoutManager = new LinearLayoutManager(activity);
        }
        recyclerView.setLayoutManager(this.layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ItemDecoration itemDecoration = createItemDecoration();
        // The RecyclerView of a reused rootView keeps the divider it got the first time.
        if (itemDecoration != null && !decorated) {
            recyclerView.addItemDecoration(itemDecoration);
            decorated = true;
        }
        // 从缓存中读取第一页的数据
        loadFromCache(0);
        // 不走懒加载刷新时,创建后直接刷新
        if (!autoRefresh && loadOnCreate) {
            // Both the spinner and the request start only when the posted runnable runs, 300 ms
            // later.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    refresh();
                }
            }, 300);
        }
    }

    public void scrollToTop() {
        // Jumps without animation to the first item at zero offset; any other layout manager
        // leaves the position unchanged.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) this.layoutManager).scrollToPositionWithOffset(0, 0);
        } else if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) this.layoutManager).scrollToPositionWithOffset(0, 0);
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) this.layoutManager).scrollToPositionWithOffset(0, 0);
        }
    }

    @Override
    protected void lazyLoad() {
        // Refreshes only when the fragment is visible and its views exist, and only when the list
        // is empty or came from cache, so returning to a list with live data does not reload it. A
        // refresh already in progress is not started again.
        if (isVisibleToUser && viewCreated) {
            if (shouldAutoRefresh()) {
                if (fromCache || dataList == null || dataList.size() <= 0) {
                    if (!refreshLayout.isRefreshing()) {
                        beforeRequest();
                        refreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(true);
                                refresh();
                            }
                        }, 300);
                    }
                }
            }
        }
    }

    /**
     * Hook called just before lazyLoad schedules its refresh; pull-to-refresh and the refresh
     * scheduled in onViewCreated do not call it.
     */
    protected void beforeRequest() {

    }

    private Unbinder unbinder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (toast != null) {
            toast.cancel();
        }
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
        }
        unbinder.unbind();
    }

    protected boolean shouldCache() {
        return true;
    }

    protected int getPageSize() {
        return 10;
    }

    /**
     * 对请求的参数进行预处理和添加
     */
    protected Map<String, Object> prepareParams(Map<String, Object> params) {
        return params;
    }

    private boolean autoRefresh;

    public boolean shouldAutoRefresh() {
        return true;
    }

    public Map<String, Object> getRequestParams() {
        return requestParams;
    }

    /**
     * Default divider is a 1dp grey horizontal line with left and right margins from dimension
     * resources; returning null gives no divider.
     */
    protected ItemDecoration createItemDecoration() {
        return new HorizontalDividerItemDecoration.Builder(activity)
                .color(Color.parseColor("#c8c8c8"))
                .sizeResId(R.dimen.dp1)
                .marginResId(R.dimen.divider_margin_left, R.dimen.divider_margin_right)
                .build();
    }

    protected LayoutManager createLayoutManager() {
        return new LinearLayoutManager(activity);
    }

    /**
     * Appends the cached page stored under cursor (0 for the first page) and takes its saved
     * server time as nextCursor, as a network response would. If no row exists nothing changes; a
     * parse error leaves the list as it was, but the finally block still updates load-more.
     * Example: with 3 cached rows, reading the first page leaves cachedPageCount at 2, so
     * load-more stays on unless nextCursor is 0.
     */
    private void loadFromCache(long cursor) {
        if (cacheEnabled) {
            RequestDB db = RequestCacheManager.getInstance().find(cacheKey, cursor);
            if (db != null) {
                try {
                    Result result = JsonUtils.parseResult(db.getJson());
                    nextCursor = result.getServerTime();
                    List<T> list = JsonUtils.getInstance().parseArray(result.getCursor(), itemClass);
                    if (list != null && list.size() > 0) {
                        dataList.addAll(list);
                    }
                    fromCache = true;
                    cachedPageCount--;
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Load-more is set in a post, so it runs on the UI thread after this method
                    // has returned.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug("--------next:" + nextCursor + "-----max:" + cachedPageCount + "----");
                            boolean nextAble = (nextCursor != 0 && cachedPageCount > 0);
                            adapter.setLoadMoreEnabled(nextAble);
                        }
                    });
                }
            }
        }
    }

    public void showToast(String content, int duration) {
        toast = ToastUtil.showToast(getActivity(), content);
    }

    public void showToast(String content) {
        showToast(content, Toast.LENGTH_SHORT);
    }

    @OnClick(R.id.emptyView)
    public void onClick() {
        if (reloadListener != null) {
            reloadListener.onReloadClick();
        } else {
            onRefresh();
        }
    }

    /**
     * Resets start to 0 so the response replaces the list; offline it only stops the spinner and
     * keeps the current data.
     */
    protected void refresh() {
        if (NetworkUtil.isNetworkAvailable(activity)) {
            startIndex = 0;
            requestParams.put("start", startIndex);
            // the token changes with the password (UpdatePasswordActivity), so take the current one
            requestParams.put("access_token", Configuration.getToken());
            HttpRequest.requestRandom(url, requestParams, responseListener);
            onRefreshStarted();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    protected void onRefreshStarted() {

    }


    /**
     * Requests the page that starts at nextCursor; offline it turns load-more off and shows a
     * toast.
     */
    protected void loadNextPage() {
        if (NetworkUtil.isNetworkAvailable(activity)) {
            startIndex = nextCursor;
            requestParams.put("start", startIndex);
            requestParams.put("access_token", Configuration.getToken());
            HttpRequest.requestRandom(url, requestParams, responseListener);
        } else {
            adapter.setLoadMoreEnabled(false);
            showToast("网络连接失败");
        }
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    private OnReloadClickListener reloadListener;

    /**
     * The Handler binds to the calling thread's looper, so callers need one, as the main thread
     * has. Nothing happens if a refresh is already showing.
     */
    public void refreshDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(true);
                    refresh();
                }
            }
        }, 300);

    }

    @Override
    public void onLoadMore() {
        if (nextCursor == 0) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setLoadMoreEnabled(false);
                }
            });
        } else if (NetworkUtil.isNetworkAvailable(activity)) {
            loadNextPage();
        } else {
            loadFromCache(nextCursor);
        }
    }

    /**
     * When nested in a BaseAppCompatFragment, hides the header's tip for the currently selected
     * title; called when a fresh first page arrives.
     */
    private void hideMainTitleTip() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof BaseAppCompatFragment) {
            BaseAppCompatFragment appCompatFragment = (BaseAppCompatFragment) parentFragment;
            appCompatFragment.getHeaderView().setMainTitleTipShow(appCompatFragment.getHeaderView().getCurrentIndex(), false);
        }
    }

    /**
     * Set in onCreateView; lazyLoad does nothing until it is true.
     */
    private boolean viewCreated;

    /**
     * Lets a host replace the default refresh that a tap on the empty view triggers.
     */
    public interface OnReloadClickListener {
        public void onReloadClick();
    }
}
