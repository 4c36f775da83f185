/*
 * Exposes the bookmark table to the page's JavaScript as bookmarksWatcher, turning JSON strings
 * into Bookmark objects for BookmarksController and turning stored rows back into JSON.
 */
package com.torrolia.aystl_4026;

import android.webkit.JavascriptInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookmarksWatcher {
	BookmarksController bookmarksController;
	
	public BookmarksWatcher(BookmarksController bookmarksController) {
		this.bookmarksController = bookmarksController;
	}
	
	@JavascriptInterface
	public void add(String jsonString) {
		// Malformed JSON is swallowed and the row id returned by insert is dropped, so the page
		// gets no sign of success or failure.
		try {
			JSONObject jsonBookmark = new JSONObject(jsonString);
			Bookmark bookmark = new Bookmark(jsonBookmark);

			bookmarksController.insert(bookmark);
		} catch (Exception e) {
		}
	}
	
	@JavascriptInterface
	public void delete(String bookmarkId) {
		// The argument is matched against content_id, not against the row id.
		bookmarksController.remove(bookmarkId);
	}
	
	@JavascriptInterface
	public boolean isIdBookmarked(String bookmarkId) {
		Boolean isBookmarked = bookmarksController.isContentIdBookmarked(bookmarkId);
		return isBookmarked;
	}
	
	@JavascriptInterface
	public String getAllBookmarks() {
		JSONArray allBookmarks = new JSONArray();
		ArrayList<Bookmark> list = bookmarksController.getAll();

		for(Bookmark bookmark: list) {
			allBookmarks.put(bookmark.toJSONObject());
		}
		
		// An empty table gives "[]".
		return allBookmarks.toString();
	}
}
