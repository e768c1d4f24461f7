// Plain stand-in for the WeChat SDK, which can't be had here: a request for a message from WeChat.
package com.tencent.mm.sdk.openapi;

public final class GetMessageFromWX {
	private GetMessageFromWX() {
	}

	public static class Req extends BaseReq {
	}
}
