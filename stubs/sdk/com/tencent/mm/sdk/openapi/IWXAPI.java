// Plain stand-in for the WeChat SDK, which can't be had here: the calls the app makes to WeChat.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);
}
