package com.zenmebex.android.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The visitor's name, email and the token the server gave for them, kept in SharedPreferences so
 * they survive a restart.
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

	public void setName(String name) {
		preferences.edit().putString("name", name).commit();
	}

	public void setEmail(String email) {
		preferences.edit().putString("email", email).commit();
	}

	public void setToken(String token) {
		this.token = token;
		preferences.edit().putString("token", token).commit();
	}
}
