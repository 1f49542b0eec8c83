package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for umeng social's platform keys (not served by any registry). ShareAction refuses a platform
 * whose keys were not set, as the real SDK does.
 */
public class PlatformConfig {

    private static final Map<SHARE_MEDIA, String[]> keys = new EnumMap<SHARE_MEDIA, String[]>(SHARE_MEDIA.class);

    public static void setWeixin(String appId, String appSecret) {
        put(new String[]{appId, appSecret}, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
        put(new String[]{appKey, appSecret}, SHARE_MEDIA.SINA);
    }

    public static void setQQZone(String appId, String appKey) {
        put(new String[]{appId, appKey}, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
    }

    private static synchronized void put(String[] value, SHARE_MEDIA... platforms) {
        for (SHARE_MEDIA platform : platforms) {
            keys.put(platform, value);
        }
    }

    /**
     * The keys set for the platform (id and secret), or null.
     */
    static synchronized String[] getKeys(SHARE_MEDIA platform) {
        return keys.get(platform);
    }
}
