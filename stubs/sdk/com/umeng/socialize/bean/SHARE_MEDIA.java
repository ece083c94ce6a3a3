// Stand-in for the Umeng Share SDK (a sign-in service that can't be had here): the platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN
}
