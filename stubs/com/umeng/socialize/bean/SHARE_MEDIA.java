// Stand-in for Umeng sharing's com.umeng.socialize.bean.SHARE_MEDIA (sharing not rebuilt): the share targets.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SINA
}
