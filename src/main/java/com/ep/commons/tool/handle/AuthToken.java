/*
 * Immutable holder of the signed-in user's id, stored in the HTTP session on sign-in.
 */
package com.ep.commons.tool.handle;

/** 登录凭证, 存于session中 */
public class AuthToken {

	private final String uid;

	public AuthToken(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}
}
