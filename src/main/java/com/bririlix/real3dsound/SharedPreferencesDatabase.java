/*
 * Stores string values by key in the prefs table of settings.db; int and long values are saved as
 * decimal text and parsed on read. A single process-wide instance is built from the application
 * context. Every read and write goes through the synchronized getString, putString or remove.
 */
package com.bririlix.real3dsound;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Key/value settings in one SQLite table. All access is synchronized on the single instance, and
 * close() only closes the connection: the next call reopens it.
 */
public class SharedPreferencesDatabase extends SQLiteOpenHelper {

	private static SharedPreferencesDatabase instance;

	private SharedPreferencesDatabase(Context context) {
		super(context, "settings.db", null, 1);
	}

	public static synchronized SharedPreferencesDatabase getInstance(Context context) {
		// The application context keeps the instance from holding on to an activity.
		if (instance == null)
			instance = new SharedPreferencesDatabase(context.getApplicationContext());
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE prefs (key TEXT PRIMARY KEY, value TEXT)");
	}

	/**
	 * Never called while the version passed to the super constructor stays at 1.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized String getString(String key, String def) {
		if (key == null)
			return def;
		// The writable handle also opens or creates the file on first use, or again after close().
		Cursor c = getWritableDatabase().rawQuery("SELECT value FROM prefs WHERE key = ?", new String[]{key});
		try {
			// A missing row and a NULL value both give def.
			return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : def;
		} finally {
			c.close();
		}
	}

	public synchronized void putString(String key, String value) {
		if (key == null)
			return;
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		// CONFLICT_REPLACE turns a put on an existing key into an overwrite, so each key has at
		// most one row.
		getWritableDatabase().insertWithOnConflict("prefs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public int getInt(String key, int def) {
		try {
			// A missing key parses the default's own text back. A stored non-number such as "many"
			// falls through to the catch and returns def.
			return Integer.parseInt(getString(key, "" + def));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public void putInt(String key, int value) {
		putString(key, "" + value);
	}

	public long getLong(String key, long def) {
		try {
			return Long.parseLong(getString(key, "" + def));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public void putLong(String key, long value) {
		putString(key, "" + value);
	}

	public synchronized void remove(String key) {
		if (key != null)
			getWritableDatabase().delete("prefs", "key = ?", new String[]{key});
	}
}
