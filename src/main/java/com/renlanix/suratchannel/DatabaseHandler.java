/*
 * Keeps news rows in an SQLite database named "news", creating its Results table on first open,
 * and reads the rows back as News objects. getAllNews and setSeen take the table name from the
 * caller and expect the Results columns. A static helper reports whether a network connection is
 * active.
 */
package com.renlanix.suratchannel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "news";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// unread starts as 'N', and setSeen writes 'Y', so 'Y' marks an item that has been opened.
		db.execSQL("CREATE TABLE Results (id INTEGER PRIMARY KEY, name TEXT NOT NULL DEFAULT '', date TEXT NOT NULL DEFAULT '', link TEXT NOT NULL DEFAULT '', "
				+ "code TEXT NOT NULL DEFAULT '', seen TEXT NOT NULL DEFAULT '', unread TEXT NOT NULL DEFAULT 'N')");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public List<News> getAllNews(String table) {
		List<News> newsList = new ArrayList<News>();
		// Columns are requested in a fixed order so the indexes below line up, 0 for id through 6
		// for unread. With no ORDER BY, rows come back in SQLite's own order.
		Cursor cursor = getReadableDatabase().query(table, new String[] { "id", "name", "date", "link", "code", "seen", "unread" }, null, null, null, null, null);
		while (cursor.moveToNext()) {
			// The constructor does not take unread, so it is assigned after construction.
			News news = new News(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5));
			news.unread = cursor.getString(6);
			newsList.add(news);
		}
		cursor.close();
		return newsList;
	}

	public void setSeen(int id, String table) {
		ContentValues values = new ContentValues();
		values.put("unread", "Y");
		// Changes only the row with this primary key; an unknown id changes nothing.
		getWritableDatabase().update(table, values, "id = ?", new String[] { String.valueOf(id) });
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, and that counts as offline.
		return info != null && info.isConnected();
	}
}
