package com.torrolia.aystl_4026;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class BookmarksController {
	private static final int VERSION_BDD 			= 1;
	private static final String NOM_BDD 			= "bookmarks.db";
	private static final int NUM_COL_ID 			= 0;
	private static final int NUM_COL_CONTENTID 		= 1;
	private static final int NUM_COL_APPLIID 		= 2;
	private static final int NUM_COL_AJAXURL 		= 3;
	private static final int NUM_COL_NAME 			= 4;
	private static final int NUM_COL_INNERHTML 	= 5;
	
	private Database database; 
	private SQLiteDatabase bdd;
	
	
	public BookmarksController(Context context) {
		database = new Database(context, NOM_BDD, null, VERSION_BDD);
	}
	
	public void open() {
		bdd = database.getWritableDatabase();
	}
	
	public SQLiteDatabase getBDD(){
		return bdd;
	}
	
	
	/**
	 * Save the given bookmark in DB
	 * @param bookmark
	 * @return the row ID of the inserted bookmark, or -1 on error
	 */
	public long insert(Bookmark bookmark){
		ContentValues values = new ContentValues();
		
		values.put("content_id", 	bookmark.getContentId());
		values.put("appli_id", 	bookmark.getAppliId());
		values.put("ajax_url", 	bookmark.getAjaxUrl());
		values.put("name", 			bookmark.getName());
		values.put("inner_html",	bookmark.getInnerHTML());
		
		return bdd.insert("bookmarks", null, values);
	}
	
	/**
	 * Updates given bookmark 
	 * @param id the bookmark ID
	 * @param bookmark the bookmark datas
	 * @return the number of rows updated
	 */
	public int update(int id, Bookmark bookmark){
		ContentValues values = new ContentValues();

		values.put("content_id",	bookmark.getContentId());
		values.put("appli_id", 		bookmark.getAppliId());
		values.put("ajax_url", 		bookmark.getAjaxUrl());
		values.put("name", 			bookmark.getName());
		values.put("inner_html", 	bookmark.getInnerHTML());

		return bdd.update("bookmarks", values, "id = " + id, null);
	}

	/**
	 * Removes the bookmark
	 * @param content_id the content Id of the bookmark to remove
	 * @return the number of rows removed
	 */
	public int remove(String content_id){
		return bdd.delete("bookmarks", "content_id = ?", new String[] { content_id });
	}

	/**
	 * Checks if the given contentId is bookmarked
	 * @param contentId
	 * @return True if the ContentID is bookmarked
	 */
	public Boolean isContentIdBookmarked(String contentId) {
		Cursor c = bdd.query("bookmarks",
				new String[] {
					"id",}, "content_id = ?", 
				new String[] { contentId }, null, null, null
		);

		Boolean isBookmarked = c.getCount() > 0;
		c.close();
		return isBookmarked;
	}
	
	
	/**
	 * Get all the bookmarks.
	 * @return A list of bookmarks
	 */
	public ArrayList<Bookmark> getAll(){
		ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
		Cursor c = bdd.query("bookmarks",new String[] {
			"id",
			"content_id",
			"appli_id",
			"ajax_url",
			"name",
			"inner_html",
		}, null, null, null, null, null);

		try {
		    if (c.moveToFirst()) {
		        do {
		        	bookmarks.add(cursorToBookmark(c));
		        } while (c.moveToNext());
		    }
		} finally {
		    c.close();
		}
		
		return bookmarks;
	}
	
	private Bookmark cursorToBookmark(Cursor c){
		Bookmark bookmark = new Bookmark();
		bookmark.setId(c.getInt(NUM_COL_ID));
		bookmark.setContentId(c.getString(NUM_COL_CONTENTID));
		bookmark.setAppliId(c.getString(NUM_COL_APPLIID));
		bookmark.setAjaxUrl(c.getString(NUM_COL_AJAXURL));
		bookmark.setName(c.getString(NUM_COL_NAME));
		bookmark.setInnerHTML(c.getString(NUM_COL_INNERHTML));
		return bookmark;
	}

}
