// JSON keys: userName (the phone), token
package com.brivezo.model;

/**
 * 登录用户
 */
public class User {

	/**
	 * Login sends the phone as mobile, and the reply's "user" object fills this class, which
	 * UserManager.saveUser then stores with its token.
	 */
	private String userName;
	private String token;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
