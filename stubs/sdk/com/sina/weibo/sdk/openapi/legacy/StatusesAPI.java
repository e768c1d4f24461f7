// Plain stand-in for the Weibo SDK, which can't be had here: posts go nowhere; each is kept in
// SENT as {text, picture path or null, latitude, longitude} and the listener gets "ok", or
// ioError when a test has set it.
package com.sina.weibo.sdk.openapi.legacy;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatusesAPI {
	public static final List<String[]> SENT = Collections.synchronizedList(new ArrayList<String[]>());
	public static volatile IOException ioError;

	public StatusesAPI(Oauth2AccessToken accessToken) {
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		SENT.add(new String[] { content, null, lat, lon });
		answer(listener);
	}

	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		SENT.add(new String[] { content, file, lat, lon });
		answer(listener);
	}

	private static void answer(RequestListener listener) {
		if (ioError != null)
			listener.onIOException(ioError);
		else
			listener.onComplete("ok");
	}
}
