// Plain stand-in for the Weibo SDK, which can't be had here: an access token that only keeps
// the token and its expiry as given.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
	public final String token;
	public final String expiresIn;

	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		this.expiresIn = expiresIn;
	}
}
