/*
 * Reads and writes login and profile values in one private preference file named userinfo, using
 * fixed keys that the save, get and clear methods share. Each save commits synchronously and
 * returns whether the write succeeded. The getters fill missing keys with empty strings or zero,
 * so the maps they return never hold null values.
 */
package com.example.provider;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class MySharedPreference {
	private Context context;

	public MySharedPreference(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Stores the name and pswd keys; CommentActivity later reads name back through getMessage to
	 * use as the comment author.
	 */
	public boolean saveMessage(String nam, String pswd) {
		SharedPreferences share = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		edit.putString("name", nam);
		edit.putString("pswd", pswd);
		return edit.commit();
	}
	public boolean saveUserMessage(String nam, String path) {
		SharedPreferences share = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		edit.putString("nickName", nam);
		edit.putString("path", path);
		return edit.commit();
	}
	/**
	 * Saved separately from the login pair, but getMessage returns it alongside them.
	 */
	public boolean saveUpDate(int day) {
		SharedPreferences share = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		edit.putInt("day", day);
		return edit.commit();
	}

	public Map<String, Object> getMessage() {

		Map<String,Object> map = new HashMap<String, Object>();
		SharedPreferences share = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		String name = share.getString("name", "");
		String pswd = share.getString("pswd", "");
		int day = share.getInt("day", 0);
		map.put("name", name);
		map.put("pswd", pswd);
		map.put("day", day);
		return map;
	}
	/**
	 * Returns the pair written by saveUserMessage, with empty strings for keys that were never
	 * saved.
	 */
	public Map<String, Object> getUserMessage() {
		
		Map<String,Object> map = new HashMap<String, Object>();
		SharedPreferences share = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		String name = share.getString("nickName", "");
		String path = share.getString("path", "");
		map.put("nickName", name);
		map.put("path", path);
		return map;
	}

	/**
	 * Removes every key that the three save methods write; the commit result is not returned here.
	 */
	public void clearMessage() {
		SharedPreferences share = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		edit.remove("name");
		edit.remove("pswd");
		edit.remove("nickName");
		edit.remove("path");
		edit.remove("day");
		edit.commit();
	}

}
