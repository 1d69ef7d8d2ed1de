// Stand-in for ShareSDK (cn.sharesdk): only the members this app calls. Nothing is sent anywhere.
package cn.sharesdk.wechat.moments;

/** Sharing to WeChat Moments. */
public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
