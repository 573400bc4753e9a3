// Stand-in for the microblog SDK's sign-in page error (stubs/weibo-sdk).
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
}
