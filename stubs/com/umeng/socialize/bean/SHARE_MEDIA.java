/* Stand-in for the umeng share SDK's platforms (see ShareAction). */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN
}
