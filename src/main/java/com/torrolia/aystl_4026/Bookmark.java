/*
 * Holds one bookmark as it moves between the page's JavaScript, as JSON with five string keys, and
 * the SQLite bookmarks table, where BookmarksController adds the numeric row id. The JSON forms
 * carry no id, so id is set only when rows are read back.
 */
package com.torrolia.aystl_4026;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Bookmark {
	/**
	 * Row id from the database; it stays 0 for bookmarks built from JSON or with the five-argument
	 * constructor.
	 */
	private int id;
	private String contentId, appliId;
	private String ajaxUrl;
	private String innerHTML;
	private String name; 
	
	public Bookmark() {}

	public Bookmark(String contentId, String appliId, String ajaxUrl, String name, String innerHTML){
		this.contentId = contentId;
		this.appliId = appliId;
		this.ajaxUrl = ajaxUrl;
		this.name = name;
		this.innerHTML = innerHTML;
	}
	
	public Bookmark(JSONObject jsonBookmark) {
		// getString throws on the first missing key; fields read before it keep their values,
		// later ones stay null, and the error is only logged.
		try {
			contentId	= jsonBookmark.getString("contentId");
			appliId 	= jsonBookmark.getString("appliId");
			ajaxUrl 	= jsonBookmark.getString("ajaxUrl");
			name 		= jsonBookmark.getString("name");
			innerHTML 	= jsonBookmark.getString("innerHTML");
		} catch (JSONException je) {
			Log.e("JSON EXCEPTION", je.getMessage());
		}
	}
	
	public JSONObject toJSONObject() {
		JSONObject jsonBookmark = new JSONObject();

		// The org.json put method removes the key when given a null value, so null fields are left
		// out of the result rather than written as null.
		try {
			jsonBookmark.put("contentId", 	this.getContentId());
			jsonBookmark.put("appliId", 	this.getAppliId());
			jsonBookmark.put("ajaxUrl", 	this.getAjaxUrl());
			jsonBookmark.put("name", 		this.getName());
			jsonBookmark.put("innerHTML", 	this.getInnerHTML());
		} catch (JSONException je) {
			Log.e("JSON EXCEPTION", je.getMessage());
		}

		return jsonBookmark;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getContentId() {
		return contentId;
	}
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}
	public String getAppliId() {
		return appliId;
	}
	public void setAppliId(String appliId) {
		this.appliId = appliId;
	}
	public String getAjaxUrl() {
		return ajaxUrl;
	}
	public void setAjaxUrl(String ajaxUrl) {
		this.ajaxUrl = ajaxUrl;
	}
	public String getInnerHTML() {
		return innerHTML;
	}
	public void setInnerHTML(String innerHTML) {
		this.innerHTML = innerHTML;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
