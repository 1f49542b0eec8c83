package com.garritia.hd.http.update;

import android.content.Context;

import com.garritia.hd.utils.ToastUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * Checks for a newer version of the app through UmengUpdateAgent; a newer version is offered in
 * the agent's dialog.
 */
public class UpdateManager {
    private static UpdateManager instance;

    private UpdateManager() {
    }

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    /**
     * manual: the user asked (a button), so the check runs on any network and also says when
     * there is nothing new or the check failed.
     */
    public void checkUpdate(final Context context, final boolean manual) {
        // These agent settings are global, so each call sets them afresh. An automatic check after
        // a manual one is back to Wi-Fi only.
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.setUpdateOnlyWifi(!manual);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // Automatic checks stay silent here, and only the agent's own popup shows a newer
                // version.
                if (!manual) {
                    return;
                }
                // Only statuses 1 and 3 get a toast, and every other status shows nothing from
                // here.
                switch (updateStatus) {
                    case 1:
                        ToastUtil.showToast(context, "当前已是最新版本");
                        break;
                    case 3:
                        ToastUtil.showToast(context, "检查更新失败，请检查网络");
                        break;
                    default:
                        break;
                }
            }
        });
        UmengUpdateAgent.update(context);
    }
}
