// Plain stand-in for the Weibo SDK, which can't be had here: authorize signs nobody in and
// tells the listener the user cancelled.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}

	public void authorize(WeiboAuthListener listener, int type) {
		listener.onCancel();
	}
}
