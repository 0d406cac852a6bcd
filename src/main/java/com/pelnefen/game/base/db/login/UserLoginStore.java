/*
 * Keeps one saved login in the userlogin table of a SQLite database opened through LoginDbHelper,
 * with a single shared instance per process. Both fields go through StringCodec before writing and
 * after reading. The password also gets a leading "@" on save, and its first character is cut off
 * on load. Each method opens the database, runs one statement or query, and closes it again.
 */
package com.pelnefen.game.base.db.login;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelnefen.game.base.bean.UserInfo;
import com.pelnefen.game.base.db.LoginDbHelper;
import com.pelnefen.game.base.util.StringCodec;

public class UserLoginStore {

	private String prefix = "huoshu";

	private LoginDbHelper dbHelper = null;
	private static UserLoginStore instance;

	private UserLoginStore(Context context) {
		dbHelper = new LoginDbHelper(context, null, 2);
	}

	/**
	 * The context given on the first call builds the helper. Contexts passed on later calls are
	 * ignored because the existing instance is returned.
	 */
	public static UserLoginStore getInstance(Context context) {
		if (instance == null) {
			instance = new UserLoginStore(context);
		}
		return instance;
	}

	/**
	 * 保存登陆信息
	 */
	public void saveLogin(String username, String password) {
		username = StringCodec.encode(username);
		password = StringCodec.encode(password);

		deleteLogin(username);

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// the stored password carries a one-character "@" marker
			db.execSQL(
					"insert into userlogin(username,password) values(?,?)",
					new Object[] {
							username,
							"@" + password });
		}
		db.close();
	}

	/**
	 * 删除登陆信息
	 */
	public void deleteLogin(String username) {
		username = StringCodec.encode(username);

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from userlogin where username=?",
					new String[] { username });
		}
		db.close();
	}

	/**
	 * 获取登陆信息
	 */
	public UserInfo getLoginInfo() {
		UserInfo userInfo = new UserInfo();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from  userlogin", null);
			// moveToLast reads the final row returned, so with several rows only that one is used.
			// With no rows the empty UserInfo is returned as is.
			if (cursor.moveToLast()) {
				String username = cursor.getString(cursor
						.getColumnIndex("username"));
				String password = cursor.getString(cursor
						.getColumnIndex("password"));
				userInfo.username = username;
				userInfo.password = password;
				// strip the "@" marker added when saving
				userInfo.password = userInfo.password.substring(1,
						userInfo.password.length());
				
				// Decoding runs only after the marker is removed, undoing save's
				// encode-then-prefix in reverse. For example, a stored "@xyz" becomes "xyz", which
				// is then decoded.
				userInfo.username = StringCodec.decode(userInfo.username);
				userInfo.password = StringCodec.decode(userInfo.password);
			}
			cursor.close();
		}
		db.close();
		return userInfo;
	}

}
