// Stand-in for ShareSDK (cn.sharesdk): only the members this app calls. Nothing is sent anywhere.
package cn.sharesdk.wechat.friends;

/** Sharing to a WeChat friend. */
public class Wechat {
    public static final String NAME = "Wechat";
}
