// Plain stand-in for the WeChat SDK, which can't be had here: a request to send a message to a
// chat (WXSceneSession) or to the friends circle (WXSceneTimeline).
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {
	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene = WXSceneSession;
	}
}
