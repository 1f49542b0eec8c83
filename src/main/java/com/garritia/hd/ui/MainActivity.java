package com.garritia.hd.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garritia.hd.R;
import com.garritia.hd.base.BottomActivity;
import com.garritia.hd.base.MainTab;
import com.garritia.hd.entity.event.JumpEvent;
import com.garritia.hd.entity.event.SimpleEvent;
import com.garritia.hd.ui.camera.PhotoPickerIntent;
import com.garritia.hd.ui.home.DetailActivity;
import com.garritia.hd.ui.home.PublishActivity;
import com.garritia.hd.utils.DialogUtils;
import com.garritia.hd.utils.SchemeWebSkip;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tab host built from MainTab: one bottom button per tab and a container in which each tab's
 * fragment is added once and then shown or hidden. PUBLISH has no fragment: it asks for the share
 * type (DialogUtils.showMoreItemsDialog), then a photo, then opens PublishActivity.
 * picfun://detail?id=N links in the intent are resolved by SchemeWebSkip into a sticky JumpEvent,
 * which opens DetailActivity.
 */
public class MainActivity extends BottomActivity {

    /** The photo picker's request code, as in RegisterActivity. */
    private static final int REQUEST_PICK_PHOTO = 65311;

    private final SchemeWebSkip schemeWebSkip = new SchemeWebSkip();
    /**
     * The array is indexed by MainTab ordinal and holds one view per tab, PUBLISH included.
     */
    private final View[] tabViews = new View[MainTab.values().length];
    private MainTab currentTab;
    /** The share type chosen in the publish menu (2 写真, 0 普通, 1 匿名), kept until the photo returns. */
    private int publishType;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        LinearLayout tabBar = (LinearLayout) findViewById(R.id.main_tab_bar);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The empty state set matches every state, so the selected entry must stay first or it
        // would never apply.
        ColorStateList titleColors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[0]},
                new int[]{getResources().getColor(R.color.colorMainRed), getResources().getColor(R.color.text_black)});
        for (MainTab tab : MainTab.values()) {
            View tabView;
            // A tab without a fragment class is PUBLISH. Its title only serves as the content
            // description.
            if (tab.getFragmentClass() == null) {
                // PUBLISH: its icon slot holds a whole layout
                tabView = inflater.inflate(tab.getIconResId(), tabBar, false);
                tabView.setContentDescription(getString(tab.getTitleResId()));
            } else {
                TextView titleView = (TextView) inflater.inflate(R.layout.layout_main_tab_item, tabBar, false);
                titleView.setText(tab.getTitleResId());
                titleView.setTextColor(titleColors);
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, tab.getIconResId(), 0, 0);
                tabView = titleView;
            }
            // Zero width with weight 1 gives every tab an equal share of the bar.
            tabBar.addView(tabView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            // onClick reads this tag back, and views without a MainTab tag are ignored.
            tabView.setTag(tab);
            tabView.setOnClickListener(this);
            tabViews[tab.ordinal()] = tabView;
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainTab tab = MainTab.HOME;
        if (savedInstanceState != null) {
            // Both keys pair with onSaveInstanceState. publishType has to survive because the
            // picker may return after this activity was recreated.
            tab = MainTab.values()[savedInstanceState.getInt("currentTab", MainTab.HOME.ordinal())];
            publishType = savedInstanceState.getInt("publishType", 0);
        }
        // Fragments restored by the FragmentManager are found by tag here, so they are shown
        // rather than added a second time.
        selectTab(tab);
        // Registering delivers a pending sticky JumpEvent at once, so DetailActivity can start
        // from inside onCreate.
        EventBus.getDefault().register(this);
        // A recreated activity has already handled its intent.
        if (savedInstanceState == null) {
            schemeWebSkip.handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This makes a later getIntent return the newest link rather than the launch intent.
        setIntent(intent);
        schemeWebSkip.handleIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // currentTab is set by the selectTab in onCreate, so it is not null here.
        outState.putInt("currentTab", currentTab.ordinal());
        outState.putInt("publishType", publishType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (!(v.getTag() instanceof MainTab)) {
            return;
        }
        MainTab tab = (MainTab) v.getTag();
        // PUBLISH never becomes currentTab and only opens the menu.
        if (tab == MainTab.PUBLISH) {
            showPublishMenu();
        } else if (tab != currentTab) {
            selectTab(tab);
        }
    }

    /**
     * Shows the tab's fragment (adding it the first time) and hides the others, which stay alive.
     * Allows state loss because events may switch tabs while this activity is stopped.
     */
    final void selectTab(MainTab tab) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (MainTab t : MainTab.values()) {
            if (t.getFragmentClass() == null) {
                continue;
            }
            // The tag is the enum name, and it must match the tag used in add below.
            Fragment fragment = fm.findFragmentByTag(t.name());
            if (t == tab) {
                if (fragment == null) {
                    ft.add(R.id.main_container, Fragment.instantiate(this, t.getFragmentClass().getName()), t.name());
                } else {
                    ft.show(fragment);
                }
            } else if (fragment != null) {
                ft.hide(fragment);
            }
        }
        ft.commitAllowingStateLoss();
        // currentTab changes at once, although the transaction is committed asynchronously.
        currentTab = tab;
        for (MainTab t : MainTab.values()) {
            // tabViews is filled in initViews, which must have run before the first selectTab.
            tabViews[t.ordinal()].setSelected(t == tab);
        }
    }

    private void showPublishMenu() {
        DialogUtils.showMoreItemsDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int type) {
                // The choice is kept in a field because it is only needed when the photo comes
                // back in onActivityResult.
                publishType = type;
                PhotoPickerIntent intent = new PhotoPickerIntent(MainActivity.this);
                intent.setShowCamera(true);
                intent.setPhotoCount(1);
                startActivityForResult(intent, REQUEST_PICK_PHOTO);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a missing result leaves the user on the tab host.
        if (resultCode == RESULT_OK && requestCode == REQUEST_PICK_PHOTO && data != null) {
            startActivity(new Intent(this, PublishActivity.class)
                    .putExtra("photo_path", data.getStringExtra("photo_path"))
                    .putExtra("photo_type", publishType));
        }
    }

    /**
     * A picfun://detail?id=N link (posted sticky by SchemeWebSkip): opens the share; offset is its id.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onJumpEvent(JumpEvent event) {
        // The sticky event is removed first so that registering again after a recreation does not
        // open the same share twice.
        EventBus.getDefault().removeStickyEvent(event);
        startActivity(new Intent(this, DetailActivity.class).putExtra("id", event.offset));
    }

    /**
     * Code 2 is posted by PubShareActivity after a new share; HomeFragment switches itself to
     * Follow, so here only the home tab is brought to front.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSimpleEvent(SimpleEvent event) {
        // Every other code is ignored here.
        if (event.code == 2) {
            selectTab(MainTab.HOME);
        }
    }

    /**
     * No swipe-back on the tab host.
     */
    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }
}
