package com.torrolia.aystl_4026;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends Activity {

	private static final int STOPSPLASH = 100;
	private static final long SPLASHTIME = 3000;

	// La gestion du GCM
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String PROJECT_ID = "YOUR_GCM_SENDER_ID"; //Ne pas commenter, utilisé lors du register
	public static final String PROPERTY_REG_ID = "registration_id"; //Ne pas commenter, utilisé lors du register
	private static final String PROPERTY_APP_VERSION = "appVersion"; //Ne pas commenter, utilisé lors du register
	GoogleCloudMessaging gcm;
	String regid;
	Context context;

	WebView webview;
	File tmpFolder;

	NavigationWatcher navigationWatcher;
	LangWatcher langWatcher;
	BookmarksController bookmarkController;
	BookmarksWatcher bookmarksWatcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
			      WindowManager.LayoutParams.FLAG_FULLSCREEN,
			      WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		this.setContentView(R.layout.activity_main);
		this.initPdfTmpDir();

		initBookmarks();
		initWebView();
		this.registerPush(this);

		Message msg = new Message();
		msg.what = STOPSPLASH;

		splashHandler.sendMessageDelayed(msg, SPLASHTIME);
	}

	public void registerPush(Context context) {
		// Check device for Play Services APK. If check succeeds, proceed with GCM registration.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId(context);

            if (regid.isEmpty()) {
                registerInBackground();
            }
		} else {
		    Log.i("PUSH REGISTER", "No valid Google Play Services APK found.");
		}

	}

	private boolean checkPlayServices() {
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    if (resultCode != ConnectionResult.SUCCESS) {
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
	        } else {
	            Log.i("PUSH REGISTER", "This device is not supported.");
	            finish();
	        }
	        return false;
	    }
	    return true;
	}

	private void registerInBackground() {
 		new AsyncTask<Void, Void, String>() {
			@Override
		    protected String doInBackground(Void... params) {
		        String msg = "";
		        try {
		            if (gcm == null) {
		                gcm = GoogleCloudMessaging.getInstance(context);
		            }
		            regid = gcm.register(PROJECT_ID);
		            msg = "Device registered";

		            // We save the ID on our server to push to that device id
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("regid", regid));
					nameValuePairs.add(new BasicNameValuePair("appliid", context.getResources().getString(R.string.appliId)));
			        String postUrl = "http://" + context.getResources().getString(R.string.baseurl) + "/androidregister";
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(postUrl);

			        try {
			        	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
						HttpResponse response = httpclient.execute(httppost);
						Log.d("HTTP POST RESPONSE", response.toString());

			            // Persist the regID - no need to register again.
			            storeRegistrationId(context, regid);
					} catch (Exception e) {
						Log.v("EXCEPTION POST", e.toString());
					}
		        } catch (IOException ex) {
		            msg = "Error :" + ex.getMessage();
		            // If there is an error, don't just keep trying to register.
		        }
		        return msg;
		    }

		    @Override
			protected void onPostExecute(String msg) {
		        Log.d("PUSH REGISTER", msg + "\n");
		    }
		}.execute(null, null, null);
			
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * <p>
	 * If result is empty, the app needs to register.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) {
	    final SharedPreferences prefs = getGcmPreferences(context);
	    String registrationId = prefs.getString(PROPERTY_REG_ID, "");
	    if (registrationId.isEmpty()) {
	        Log.i("PUSH REGISTER", "Registration not found.");
	        return "";
	    }
	    // Check if app was updated; if so, it must clear the registration ID
	    // since the existing regID is not guaranteed to work with the new
	    // app version.
	    int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	    int currentVersion = getAppVersion(context);
	    if (registeredVersion != currentVersion) {
	        Log.i("PUSH REGISTER", "App version changed.");
	        return "";
	    }
	    return registrationId;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        // should never happen
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGcmPreferences(Context context) {
	    return getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * Stores the registration ID and app versionCode in the application's {@code SharedPreferences}.
	 */
	private void storeRegistrationId(Context context, String regId) {
	    final SharedPreferences prefs = getGcmPreferences(context);
	    int appVersion = getAppVersion(context);
	    Log.i("PUSH REGISTER", "Saving regId on app version " + appVersion);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(PROPERTY_REG_ID, regId);
	    editor.putInt(PROPERTY_APP_VERSION, appVersion);
	    editor.commit();
	}


	public void initPdfTmpDir() {
		String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		tmpFolder = new File(extStorageDirectory, "pdf");
		tmpFolder.mkdir();
	}

	private void initBookmarks() {
		bookmarkController = new BookmarksController(this);
		bookmarkController.open();
	}

	private void initWebView() {
		//Initialisation de la webview
		this.webview = new WebView(this);
		webview.setWebChromeClient(new WebChromeClient());
		webview.setWebViewClient(new AYSWebViewClient(this));

		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(false);
		webview.clearCache(true);

		//Création des watchers pour webview javascript
		this.navigationWatcher 	= new NavigationWatcher();
		this.langWatcher 		= new LangWatcher(this);
		this.bookmarksWatcher	= new BookmarksWatcher(bookmarkController);

		webview.loadUrl(buildUrl());
		webview.addJavascriptInterface(this.navigationWatcher, "navigationWatcher");
		webview.addJavascriptInterface(this.langWatcher, "langWatcher");
		webview.addJavascriptInterface(this.bookmarksWatcher, "bookmarksWatcher");
	}

	
	public String buildUrl() {
		return buildUrl(getResources().getString(R.string.appliId));
	}
	
	
	public String buildUrl(String appliId) {
		String url = "http://";
		url = url+getResources().getString(R.string.baseurl);
		url = url+"/sitecontroller/"+appliId+"/";
		url = url+langWatcher.getLang();
		url = url+"?btag="+getResources().getString(R.string.btag);

		Log.d("LOAD URL", url);
		return url;
	}
	
	final Handler splashHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == STOPSPLASH) {
				MainActivity.this.setContentView(webview);
			}
		}
	};



	@Override
	public void onBackPressed() {
		if(navigationWatcher.getCurrentTab().equals("0")){
			finish();
		}else{
			String s = "javascript:onClickBackButton();";
			webview.loadUrl(s);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		Boolean allowSettingMenu = getResources().getBoolean(R.bool.debug);

		if (id == R.id.action_settings && allowSettingMenu) {
			showAppliIdSwitchMenu();
			return true;
		}else{
			return super.onOptionsItemSelected(item);
		}
		
	}

	private void showAppliIdSwitchMenu(){
		final MainActivity mainActivity = this; //obtient une référence à l'activité
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Changement d'appli");
		alert.setMessage("Entrez le numéro d'appli");

		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String url;
				
				try {
					Integer.parseInt(input.getText().toString());
					url = mainActivity.buildUrl(input.getText().toString());
				} catch (NumberFormatException e) {
					url = input.getText().toString();
				}
				
				mainActivity.webview.loadUrl(url);
	        	mainActivity.webview.clearCache(true);
	        }
	    });

		alert.show();
	}
}
