/*
 * Shows a user's profile fields on a pull-to-refresh page. The user id comes from the arguments
 * bundle built by newInstance and read in onCreate. initViews compares it with the stored login id
 * to decide whether this is the viewer's own profile. initData paints any cached copy of the own
 * profile, then requestInfo fetches the profile from the server, caches it when it is the viewer's
 * own and passes it to showInfo. Each swipe calls requestInfo again, and every response or error
 * stops the refresh spinner.
 */
package com.garritia.hd.ui.personal;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.garritia.hd.R;
import com.garritia.hd.base.BottomFragment;
import com.garritia.hd.entity.User;
import com.garritia.hd.http.FunClient;
import com.garritia.hd.http.Result;
import com.garritia.hd.utils.Configuration;
import com.garritia.hd.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoFragment extends BottomFragment {
    private TextView descText;
    private TextView birthdayText;
    private TextView weightText;
    private TextView heightText;
    private TextView chestText;
    private TextView favoriteText;
    private TextView userIdText;

    /**
     * Zero when the fragment was created without arguments, since onCreate only reads the bundle
     * when one exists.
     */
    private long userId;
    SwipeRefreshLayout refreshLayout;

    /**
     * Key under which the own profile's response data is stored, so a later opening can show it
     * before the network answers.
     */
    String cacheKey = "info";
    boolean isSelf;

    public static final InfoFragment newInstance(long userId) {
        InfoFragment fragment = new InfoFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("userId", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.userId = arguments.getLong("userId");
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_info;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // isSelf must be set before initData and the response callbacks read it, and userId is
        // only known after onCreate.
        isSelf = userId == Configuration.getId();
        descText = (TextView) view.findViewById(R.id.desc_text);
        birthdayText = (TextView) view.findViewById(R.id.birthday_text);
        weightText = (TextView) view.findViewById(R.id.weight_text);
        heightText = (TextView) view.findViewById(R.id.height_text);
        chestText = (TextView) view.findViewById(R.id.cheat_text);
        favoriteText = (TextView) view.findViewById(R.id.favorite_text);
        userIdText = (TextView) view.findViewById(R.id.user_id_text);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_swipe_layout);
    }

    @Override
    protected void initData() {
        // Show the cached profile first when viewing one's own info
        if (isSelf) {
            if (cache.getAsJSONObject(cacheKey) != null) {
                showInfo(cache.getAsJSONObject(cacheKey));
            }
        }
        // Requested even after a cached display, so a successful call replaces the cached fields
        // with fresh ones.
        requestInfo();
    }

    final void requestInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", Configuration.getToken());
        params.put("id", this.userId);
        FunClient.request(1, "/api/user/info", params, new FunClient.OnResponse() {
            @Override
            public void onResponse(int requestId, Result result) {
                // A failed result leaves the fields as they were; only a success writes the cache
                // and repaints.
                if (result.isSuccess()) {
                    if (isSelf) {
                        cache.put(cacheKey, result.getData());
                    }
                    showInfo(result.getData());
                }
                // Runs for success and failure alike, so the spinner started by a swipe does not
                // stay on.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(int requestId, int errorCode) {
                showToast("");
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void showInfo(JSONObject jsonObject) {
        try {
            JsonUtils mapper = JsonUtils.getInstance();
            // The "user" entry is read as a JSON string and then mapped to User, so a missing
            // entry throws JSONException before any field is set.
            String userStr = jsonObject.getString("user");
            User user = mapper.parseObject(userStr, User.class);
            this.descText.setText(user.getUserDesc());
            this.birthdayText.setText(user.getBirthday() + "");
            this.heightText.setText(user.getHeight() + "");
            this.favoriteText.setText(user.getFavorite() + "");
            // A null cheat value is shown as empty text.
            this.chestText.setText(user.getCheat() == null ? "" : user.getCheat());
            this.weightText.setText(user.getWeight() + "");
            this.userIdText.setText(user.getUserId() + "");
        } catch (JSONException e) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void initListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestInfo();
            }
        });
    }

    @Override
    protected String getPageName() {
        return "InfoFragment";
    }
}
