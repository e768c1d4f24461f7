// Plain stand-in for the WeChat SDK, which can't be had here: what every request has.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
