/*
 * Keeps the current language in the activity's private preferences, defaulting to "fr", and
 * reloads the start page when the page's script changes it.
 */
package com.torrolia.aystl_4026;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

public class LangWatcher {
	private final String LANG_PREF_KEY = "ays-current-lang";
	public MainActivity activity;
	public SharedPreferences sharedPref;

	public LangWatcher(MainActivity activity) {
		this.activity = activity;
		this.sharedPref = activity.getPreferences(Context.MODE_PRIVATE);

	}

	public String getLang() {
		return sharedPref.getString(this.LANG_PREF_KEY, "fr");
	}

	@JavascriptInterface
	public void setLang(String lang) {
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(LANG_PREF_KEY, lang);
		// commit writes synchronously, so buildUrl in the runnable below already reads the new
		// language.
		editor.commit();

		//appelé par le script de la page hors du thread de l'interface
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				// WebView calls must be made on the UI thread.
				activity.webview.loadUrl(activity.buildUrl());
			}
		});
	}
}
