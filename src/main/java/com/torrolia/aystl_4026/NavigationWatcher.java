/*
 * Records the tab the page reports; MainActivity's back button closes the app while it is "0".
 */
package com.torrolia.aystl_4026;

import android.webkit.JavascriptInterface;

public class NavigationWatcher{
	private String currentTab = "0";
	
	@JavascriptInterface
	public void setCurrentTab(String tab){
		currentTab = tab;
	}
	
	public String getCurrentTab(){
		return currentTab ;
	}
}
