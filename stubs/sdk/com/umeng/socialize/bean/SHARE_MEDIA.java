package com.umeng.socialize.bean;

/**
 * Stand-in for umeng social's platform list (not served by any registry), each with the package of the
 * client app that shares to it.
 */
public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    SINA("com.sina.weibo"),
    QQ("com.tencent.mobileqq"),
    QZONE("com.tencent.mobileqq");

    private final String clientPackage;

    SHARE_MEDIA(String clientPackage) {
        this.clientPackage = clientPackage;
    }

    /**
     * The package name of the platform's client app.
     */
    public String getClientPackage() {
        return clientPackage;
    }
}
