// Stand-in for the microblog SDK's exception (stubs/weibo-sdk).
package com.weibo.sdk.android;

public class WeiboException extends Exception {
}
