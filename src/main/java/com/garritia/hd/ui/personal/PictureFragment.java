/*
 * Shows a user's shares in a grid, one page at a time, from HttpRequest.getUserTimeline. refresh
 * requests from start 0 and replaces the list. loadMore runs when the grid is scrolled to its last
 * item and requests from nextCursor, the server time returned by the last successful response.
 * requestPage stores each request's start in the shared start field. The callback reads that field
 * to choose between replacing and appending. For the user's own profile, the first page is cached
 * under cacheKey and shown from the cache before the network refresh runs.
 */
package com.garritia.hd.ui.personal;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.garritia.hd.R;
import com.garritia.hd.adapter.PictureAdapter;
import com.garritia.hd.base.BottomFragment;
import com.garritia.hd.entity.Share;
import com.garritia.hd.http.FunClient;
import com.garritia.hd.http.HttpRequest;
import com.garritia.hd.http.Result;
import com.garritia.hd.utils.Configuration;
import com.garritia.hd.utils.JsonUtils;
import com.garritia.hd.utils.Logger;
import com.garritia.hd.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureFragment extends BottomFragment
{
  private View loadingView;
  private PictureAdapter adapter;
  private ArrayList<Share> shares;
  private long userId;
  private GridView gridView;
  private int pageSize = 10;
  SwipeRefreshLayout refreshLayout;
  long start = 0L;
  /**
   * Stays -1 until the first successful response. A value of 0 stops loadMore.
   */
  long nextCursor = -1L;
  private FunClient.OnResponse responseCallback = new FunClient.OnResponse()
  {
    public void onResponse(int requestCode, Result result)
    {
      if (result.isSuccess())
      {
        // The server time from this response becomes the start of the next page.
        nextCursor = result.getServerTime();
        // only the first page of the user's own pictures is cached
        if ((start == 0L) && (isSelf))
          cache.put(cacheKey, result.getData());
        handleShares(result.getData(), start);
      }
      // Both the pull indicator and the page-loading view are cleared on success and on error.
      refreshLayout.setRefreshing(false);
      setLoading(false);
    }

    public void onError(int requestCode, int errorCode)
    {
      showToast("");

      refreshLayout.setRefreshing(false);
      setLoading(false);
    }
  };

  /**
   * True when the shown user id equals Configuration.getId(). It turns on the first-page cache.
   */
  boolean isSelf;
  String cacheKey = "key_recent_share";

  /**
   * The user id travels in the arguments bundle, which Android restores when the fragment is
   * recreated.
   */
  public static final PictureFragment newInstance(long userId)
  {
    PictureFragment f = new PictureFragment();
     Bundle bundle = new Bundle();
     bundle.putLong("userId", userId);
     f.setArguments(bundle);
    return f;
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments, userId stays 0.
    if (getArguments() != null)
      this.userId = getArguments().getLong("userId");
  }

  protected void initViews(View view, Bundle savedInstanceState)
  {
    // Worked out here, after onCreate has read userId from the arguments.
    this.isSelf = (this.userId == Configuration.getId());

    this.refreshLayout = ((SwipeRefreshLayout)view.findViewById(R.id.refresh_layout));
    this.gridView = ((GridView)view.findViewById(R.id.personal_picture_grid));
    this.loadingView = view.findViewById(R.id.loading_hot);
  }

  protected void initData()
  {
    this.shares = new ArrayList();
    this.adapter = new PictureAdapter(this.context, this.shares);
    this.gridView.setAdapter(this.adapter);

    // The cached JSON is applied with start still 0, so it replaces the empty list. refresh then
    // fetches fresh data over it.
    if ((this.isSelf) && (this.cache.getAsJSONObject(this.cacheKey) != null)) {
      handleShares(this.cache.getAsJSONObject(this.cacheKey), this.start);
    }
    refresh();
  }

  protected void initListeners()
  {
    this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
    {
      public void onRefresh()
      {
        refresh();
      }
    });

    // load the next page once the grid is scrolled to its last item
    this.gridView.setOnScrollListener(new AbsListView.OnScrollListener()
    {
      public void onScrollStateChanged(AbsListView view, int scrollState)
      {
        // Example: with 10 items loaded, loadMore runs once scrolling stops with position 9
        // visible.
        if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (view.getLastVisiblePosition() == view.getCount() - 1))
          loadMore();
      }

      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
      {
      }
    });
  }

  final void refresh()
  {
    if (!NetworkUtil.isNetworkAvailable(this.context)) {
      showToast(getString(R.string.network_not_connected));
      return;
    }
    // a next page still loading would be taken for the first page
    if (this.loadingView.getVisibility() != View.GONE) {
      this.refreshLayout.setRefreshing(false);
      return;
    }

    // Resetting to 0 makes the callback clear the list and, for the own profile, update the cache.
    this.start = 0L;
    requestPage(this.start, this.pageSize);
  }

  final void loadMore()
  {
    if (!NetworkUtil.isNetworkAvailable(this.context)) {
      showToast(getString(R.string.network_not_connected));
      return;
    }

    // Skips the request during a pull refresh, while another page is loading, or when the last
    // cursor was 0.
    if ((this.refreshLayout.isRefreshing()) || (this.loadingView.getVisibility() != View.GONE) || (this.nextCursor == 0L)) {
      return;
    }
    // A visible loading view marks a next-page request in flight; refresh checks this before it
    // starts.
    setLoading(true);
    requestPage(this.nextCursor, this.pageSize);
  }

  private void requestPage(long start, int size)
  {
    // Saved in the field because the shared callback has no other way to know which page the
    // response belongs to.
    this.start = start;

    HttpRequest.getUserTimeline(1112, this.userId, start, size, this.responseCallback);
  }

  protected void setLoading(boolean isLoading)
  {
    this.loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
  }

  /**
   * Parses the "list" array into Share objects. Start 0 replaces the current items and any other
   * start appends them; the grid is then redrawn. On a JSONException the list is left as it was
   * and both loading indicators are cleared.
   */
  private void handleShares(JSONObject res, long start) {
    try {
      List<Share> result = JsonUtils.getInstance().parseArray(res.getString("list"), Share.class);

      if (start == 0L) {
      this.shares.clear();
        this.shares.addAll(result);
        Logger.debug("start====>>>" + start);
      } else {
        Logger.debug("start====<<<<" + start);
        this.shares.addAll(result);
      }
      this.adapter.notifyDataSetChanged();
    } catch (JSONException e) {
      e.printStackTrace();
      this.refreshLayout.setRefreshing(false);
      setLoading(false);
    }
  }

  protected int getLayoutResId()
  {
    return R.layout.fragment_personal_picture;
  }

  protected String getPageName()
  {
    return "PictureFragment";
  }
}
