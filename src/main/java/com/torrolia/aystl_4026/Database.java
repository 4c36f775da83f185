/*
 * Opens the app's SQLite store through SQLiteOpenHelper and keeps a single bookmarks table, one
 * row per saved item, keyed by an autoincrement id.
 */
package com.torrolia.aystl_4026;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {

	public Database(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE bookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT, content_id TEXT, appli_id TEXT, ajax_url TEXT, name TEXT, inner_html TEXT)");
	}

	/**
	 * A new version number deletes every saved bookmark, because the table is dropped before
	 * onCreate rebuilds it empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//Changement de version : on recrée la table
		db.execSQL("DROP TABLE IF EXISTS bookmarks");
		onCreate(db);
	}
}
