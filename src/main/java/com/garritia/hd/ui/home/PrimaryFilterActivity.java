/*
 * Bottom-sheet screen where the user picks the home feed's timeline, sex and share type.
 * Selections start from Configuration and change only local fields until confirm. Confirm then
 * saves all three and posts a FilterEvent that HomeDiscoverFragment uses to reload. Back closes
 * without saving. In each group, -1 or "all" means no filter.
 */
package com.garritia.hd.ui.home;

import android.view.View;
import android.widget.TextView;

import com.garritia.hd.R;
import com.garritia.hd.base.BottomActivity;
import com.garritia.hd.base.FunApp;
import com.garritia.hd.entity.event.FilterEvent;
import com.garritia.hd.utils.Configuration;
import com.garritia.hd.utils.LocationService;
import com.garritia.hd.utils.NetworkUtil;

import org.greenrobot.eventbus.EventBus;

public class PrimaryFilterActivity extends BottomActivity {

    private TextView backButton;
    private TextView confirmButton;

    private TextView recentTab;
    private TextView lbsTab;
    private TextView recommTab;

    private TextView allSexTab;
    private TextView maleTab;
    private TextView femaleTab;

    private TextView allTypeTab;
    private TextView typeZeroTab;
    private TextView typeOneTab;
    private TextView typeTwoTab;

    /**
     * Pending choices, written to Configuration only on confirm.
     */
    private String selectedUrl;
    private int selectedSex;
    private int selectedType;


    @Override
    protected void initViews() {
        backButton = (TextView) findViewById(R.id.primary_back_button);
        confirmButton = (TextView) findViewById(R.id.primary_confirm_button);

        recentTab = (TextView) findViewById(R.id.recent_time_tab);
        lbsTab = (TextView) findViewById(R.id.near_lbs_tab);
        recommTab = (TextView) findViewById(R.id.recomm_time_tab);

        allSexTab = (TextView) findViewById(R.id.all_sex_tab);
        maleTab = (TextView) findViewById(R.id.sex_male_tab);
        femaleTab = (TextView) findViewById(R.id.sex_famale_tab);

        allTypeTab = (TextView) findViewById(R.id.type_sex_all_tab);
        typeZeroTab = (TextView) findViewById(R.id.type_zero_tab);
        typeOneTab = (TextView) findViewById(R.id.type_one_tab);
        typeTwoTab = (TextView) findViewById(R.id.type_two_tab);

        // Defaults for the first draw. loadFilters then replaces them with the stored values.
        recentTab.setSelected(true);
        allSexTab.setSelected(true);
        allTypeTab.setSelected(true);
        loadFilters();

    }


    private void loadFilters() {
        selectedSex = Configuration.getSex();
        selectedUrl = Configuration.getHomeUrl();
        selectedType = Configuration.getShareType();

        updateSexSelection(selectedSex);
        updateTabSelection(selectedUrl);
        updateTypeSelection(selectedType);

    }

    /**
     * Each group marks the one tab whose value matches. A value outside -1 to 2 leaves no tab
     * selected.
     */
    private void updateTypeSelection(int selectedType) {
        allTypeTab.setSelected(selectedType == -1);
        typeZeroTab.setSelected(selectedType == 0);
        typeOneTab.setSelected(selectedType == 1);
        typeTwoTab.setSelected(selectedType == 2);
    }

    /**
     * A stored URL that matches none of the three timelines leaves every timeline tab unselected.
     */
    private void updateTabSelection(String selectedUrl) {
        recentTab.setSelected("/api/share/recent_timeline".equals(selectedUrl));
        recommTab.setSelected("/api/share/recomm_timeline".equals(selectedUrl));
        lbsTab.setSelected("/api/share/lbs_timeline".equals(selectedUrl));
    }

    private void updateSexSelection(int sex) {
        allSexTab.setSelected(sex == -1);
        maleTab.setSelected(sex == 0);
        femaleTab.setSelected(sex == 1);
    }

    @Override
    protected void initData() {
        // All tabs route to the activity's single onClick, which tells them apart by view id.
        backButton.setOnClickListener(PrimaryFilterActivity.this);
        confirmButton.setOnClickListener(PrimaryFilterActivity.this);

        recentTab.setOnClickListener(PrimaryFilterActivity.this);
        lbsTab.setOnClickListener(PrimaryFilterActivity.this);
        recommTab.setOnClickListener(PrimaryFilterActivity.this);

        maleTab.setOnClickListener(PrimaryFilterActivity.this);
        femaleTab.setOnClickListener(PrimaryFilterActivity.this);
        allSexTab.setOnClickListener(PrimaryFilterActivity.this);

        allTypeTab.setOnClickListener(PrimaryFilterActivity.this);
        typeZeroTab.setOnClickListener(PrimaryFilterActivity.this);
        typeOneTab.setOnClickListener(PrimaryFilterActivity.this);
        typeTwoTab.setOnClickListener(PrimaryFilterActivity.this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_filter_primary;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.primary_back_button:
                finish();
                break;
            case R.id.primary_confirm_button:
                // With no network the confirm is refused and nothing is saved, so the stored
                // filter and the feed stay in step.
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    showToast("网络连接不存在");
                    return;
                }
                Configuration.setHomeUrl(selectedUrl);
                Configuration.setSex(selectedSex);
                Configuration.setShareType(selectedType);
                // The event carries the same values just saved, so the discover list and
                // Configuration agree.
                EventBus.getDefault().post(new FilterEvent(selectedUrl, selectedSex, selectedType));
                finish();
                break;
            case R.id.recent_time_tab:
                selectedUrl = "/api/share/recent_timeline";
                updateTabSelection(selectedUrl);
                break;
            case R.id.recomm_time_tab:
                selectedUrl = "/api/share/recomm_timeline";
                updateTabSelection(selectedUrl);
                break;
            case R.id.near_lbs_tab:
                selectedUrl = "/api/share/lbs_timeline";
                updateTabSelection(selectedUrl);
                // Location is started as soon as the nearby timeline is picked, before confirm, so
                // a position may already exist when the filtered request is made.
                LocationService.getInstance(FunApp.getInstance()).startLocation();
                break;
            case R.id.all_sex_tab:
                selectedSex = -1;
                updateSexSelection(selectedSex);
                break;
            case R.id.sex_male_tab:
                selectedSex = 0;
                updateSexSelection(selectedSex);
                break;
            case R.id.sex_famale_tab:
                selectedSex = 1;
                updateSexSelection(selectedSex);
                break;
            case R.id.type_sex_all_tab:
                selectedType = -1;
                updateTypeSelection(selectedType);
                break;
            case R.id.type_zero_tab:
                selectedType = 0;
                updateTypeSelection(selectedType);
                break;
            case R.id.type_one_tab:
                selectedType = 1;
                updateTypeSelection(selectedType);
                break;
            case R.id.type_two_tab:
                selectedType = 2;
                updateTypeSelection(selectedType);
                break;


        }

    }
}
