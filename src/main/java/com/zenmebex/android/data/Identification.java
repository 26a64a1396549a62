package com.zenmebex.android.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The token the server gave for the visitor, kept in SharedPreferences so it survives a restart.
 */
public class Identification {
	final SharedPreferences preferences;
	String token;

	public Identification(Context context) {
		preferences = context.getSharedPreferences("identification", Context.MODE_PRIVATE);
		token = preferences.getString("token", null);
	}

	public boolean isAuthenticated() {
		return token != null;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
		preferences.edit().putString("token", token).commit();
	}
}
