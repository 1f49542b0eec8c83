/*
 * Shows the home "discover" feed of shares, filtered by timeline URL, sex and share type. The
 * initial filter comes from Configuration when getUrl runs. Later changes arrive as FilterEvent
 * posts from PrimaryFilterActivity over EventBus. A filter change rewrites the request parameters,
 * switches the adapter's list mode for the location timeline, clears the list and reloads it.
 * SimpleEvent posts can also scroll it to the top (code 0, level 0) or refresh it (code 3).
 */
package com.garritia.hd.ui.home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garritia.hd.R;
import com.garritia.hd.base.BaseListFragment;
import com.garritia.hd.entity.Share;
import com.garritia.hd.entity.event.FilterEvent;
import com.garritia.hd.entity.event.SimpleEvent;
import com.garritia.hd.utils.Configuration;
import com.garritia.hd.view.recycler.BaseQuickAdapter;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeDiscoverFragment extends BaseListFragment {
    private int listType = -1;  //1 lbs, 0 other

    /**
     * Here -1 means "no filter", and fillFilterParams then drops the parameter completely.
     */
    private int sex = -1;
    private int shareType = -1;

    @Override
    protected BaseQuickAdapter createAdapter(List data) {
        return createDiscoverAdapter(data);
    }

    @Override
    protected Class<Share> getItemClass() {
        return Share.class;
    }

    @Override
    protected String getUrl() {
        // Filter fields are loaded from Configuration as a side effect here, so a request built
        // after this call uses the stored filter.
        url = Configuration.getHomeUrl();
        sex = Configuration.getSex();
        shareType = Configuration.getShareType();

        return Configuration.getHomeUrl();
    }

    @Override
    protected Map prepareParams(Map params) {
        fillFilterParams(params);
        return super.prepareParams(params);
    }

    /**
     * A value of -1 removes the key instead of sending -1, so a filter cleared after being set
     * does not keep its old value in the reused map. Location is always sent, and start is reset
     * to 0 so each filter change begins at the first page.
     */
    private void fillFilterParams(Map<String, Object> params) {
        if (shareType == -1) {
            if (params.containsKey("shareType"))
                params.remove("shareType");
        } else {
            params.put("shareType", shareType);
        }

        if (sex == -1) {
            if (params.containsKey("sex"))
                params.remove("sex");
        } else {
            params.put("sex", sex);
        }

        params.put("latitude", Configuration.getLocation()[0]);
        params.put("longitude", Configuration.getLocation()[1]);
        params.put("start", 0);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new HorizontalDividerItemDecoration.Builder(activity)
                .color(Color.parseColor("#c8c8c8"))
                .sizeResId(R.dimen.item_share_wid).build();
    }

    protected DiscoverAdapter createDiscoverAdapter(List<Share> data) {
        // Mode 1 is used only for the location timeline URL. Any other URL, including null, gives
        // 0.
        listType = "/api/share/lbs_timeline".equals(url) ? 1 : 0;
        return new DiscoverAdapter(activity, data, listType);
    }


    @Override
    public void onItemClick(View view, int position) {
    }

    public static HomeDiscoverFragment newInstance() {
        HomeDiscoverFragment fragment = new HomeDiscoverFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with unregister in onDestroy, so events reach this fragment only
        // while it exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Example: choosing the location timeline with sex 1 sets listType to 1, puts sex=1 into the
     * shared parameter map, empties the list and schedules a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilterChange(FilterEvent event) {

        url = event.url;
        shareType = event.type;
        sex = event.sex;

        listType = "/api/share/lbs_timeline".equals(url) ? 1 : 0;
        ((DiscoverAdapter) adapter).setPage(listType);

        // 设置查询条件
        fillFilterParams(getRequestParams());

        scrollToTop();
        dataList.clear();
        refreshDelayed();
    }

    /**
     * Both SimpleEvent subscribers receive every SimpleEvent, and each one acts only on its own
     * code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scrollToTopEvent(SimpleEvent event) {

        if (event.code == 0) {
            if (event.level == 0) {
                scrollToTop();
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshEvent(SimpleEvent event) {

        if (event.code == 3) {
            refreshDelayed();
        }

    }

}
