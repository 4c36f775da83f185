/*
 * Robolectric tests that start MainActivity and check what it shows, loads, stores and launches.
 * Each test builds the activity with start(), then takes the JavaScript interfaces and
 * WebViewClient from its WebView's shadow and calls them directly, as the page would. A
 * SiteStandIn on localhost port 80, reading documents from a fresh temporary folder, answers push
 * registration and PDF downloads; setUp creates it and tearDown stops it. Background tasks run
 * inline and the main looper is idled by hand, so each check sees the activity's delayed and
 * posted work already done.
 */
package com.torrolia.aystl_4026;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import site.SiteStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String SITE_URL = "http://localhost/sitecontroller/%s/%s?btag=android";
	/**
	 * SiteStandIn splits this path into four parts and, since the last part is download, serves
	 * guide.pdf from the temporary folder.
	 */
	private static final String DOC_URL = "http://localhost/docs/guide.pdf/download";
	/**
	 * The space is left unencoded because the started intent's data string is compared with this
	 * text verbatim.
	 */
	private static final String WEB_STORE = "http://play.google.com/store/search?q=adobe pdf reader";

	/**
	 * A fresh folder for each test; its root is the folder SiteStandIn reads, so a file written
	 * there becomes downloadable.
	 */
	@Rule
	public TemporaryFolder docs = new TemporaryFolder();
	private SiteStandIn site;
	/**
	 * Robolectric's package manager, used to install or remove packages and to make intents
	 * resolvable.
	 */
	private final PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();

	@Before
	public void setUp() throws Exception {
		// les tâches de fond s'exécutent sur place, pour que chaque test les attende
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// With this package installed, GooglePlayServicesUtil.isGooglePlayServicesAvailable
		// reports SUCCESS; pushWithoutPlayServicesShowsTheErrorDialog deletes it again.
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(packageManager).installPackage(playServices);
		// Port 80 because SITE_URL and DOC_URL name no port.
		site = new SiteStandIn(docs.getRoot(), 80);
	}

	/**
	 * Stops whichever server site holds at the end, including one a test created mid-way, so the
	 * next setUp can bind port 80.
	 */
	@After
	public void tearDown() {
		site.stop();
	}

	/**
	 * setup() runs the lifecycle up to resume, and setUp made background tasks run inline, so
	 * their results can be read as soon as this returns.
	 */
	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Gives the last loaded URL, the JavaScript interfaces by name and the WebViewClient of the
	 * activity's webview field.
	 */
	private static ShadowWebView web(MainActivity activity) {
		return shadowOf(activity.webview);
	}

	@Test
	public void startShowsTheSplashThenTheSite() {
		MainActivity activity = start();
		// Right after setup the content view is the splash, not the WebView.
		assertNotNull(shadowOf(activity).getContentView());
		assertNotSame(activity.webview, shadowOf(activity).getContentView());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// The pdf folder on external storage exists from the start; downloads are later written
		// there as tmp.pdf.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "pdf").isDirectory());
		assertTrue(activity.webview.getSettings().getJavaScriptEnabled());
		// Each watcher is registered under its own field name, which is how the other tests fetch
		// it.
		assertSame(activity.navigationWatcher, web(activity).getJavascriptInterface("navigationWatcher"));
		assertSame(activity.langWatcher, web(activity).getJavascriptInterface("langWatcher"));
		assertSame(activity.bookmarksWatcher, web(activity).getJavascriptInterface("bookmarksWatcher"));
		assertEquals(String.format(SITE_URL, "4026", "fr"), web(activity).getLastLoadedUrl());

		// Idling three seconds of looper time runs the delayed switch from splash to WebView
		// without a real wait.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertSame(activity.webview, shadowOf(activity).getContentView());
	}

	@Test
	public void pushRegistersOncePerAppVersion() throws Exception {
		// With no server listening the registration cannot be sent, and the test expects no id to
		// be stored after that failure.
		site.stop();
		MainActivity activity = start();
		SharedPreferences prefs = activity.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
		assertEquals("", prefs.getString(MainActivity.PROPERTY_REG_ID, ""));

		// A new server on the same port brings the site back, so the next start retries the
		// registration.
		site = new SiteStandIn(docs.getRoot(), 80);
		start();
		String regid = prefs.getString(MainActivity.PROPERTY_REG_ID, "");
		assertFalse(regid.isEmpty());
		// The site records regid to appliid, so this shows the stored id is the one that was
		// posted, together with appli 4026.
		assertEquals(Map.of(regid, "4026"), site.registrations);
		assertEquals(1, prefs.getInt("appVersion", 0));

		// Same version code, so no new registration is posted.
		start();
		assertEquals(1, site.registrations.size());

		// Raising versionCode to 2 forces a new registration; GoogleCloudMessaging.register
		// appends a random UUID, so the map gains a second key instead of overwriting the first.
		PackageInfo app = packageManager.getPackageInfo(activity.getPackageName(), 0);
		app.versionCode = 2;
		shadowOf(packageManager).installPackage(app);
		start();
		assertEquals(2, site.registrations.size());
		assertEquals(2, prefs.getInt("appVersion", 0));
	}

	@Test
	public void pushWithoutPlayServicesShowsTheErrorDialog() {
		// Without the package the check returns SERVICE_MISSING, which counts as user-recoverable,
		// so the error dialog is shown, nothing is posted and the activity keeps running.
		shadowOf(packageManager).deletePackage("com.google.android.gms");
		MainActivity activity = start();
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		assertTrue(site.registrations.isEmpty());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backFinishesOnTheFirstTabElseAsksThePage() {
		MainActivity activity = start();
		NavigationWatcher navigation = (NavigationWatcher) web(activity).getJavascriptInterface("navigationWatcher");
		navigation.setCurrentTab("2");
		activity.onBackPressed();
		assertEquals("javascript:onClickBackButton();", web(activity).getLastLoadedUrl());
		assertFalse(activity.isFinishing());

		navigation.setCurrentTab("0");
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void languageReloadsTheSiteAndLasts() {
		MainActivity activity = start();
		((LangWatcher) web(activity).getJavascriptInterface("langWatcher")).setLang("en");
		assertEquals(String.format(SITE_URL, "4026", "en"), web(activity).getLastLoadedUrl());
		assertEquals(String.format(SITE_URL, "4026", "en"), web(start()).getLastLoadedUrl());
	}

	private static BookmarksWatcher bookmarks(MainActivity activity) {
		return (BookmarksWatcher) web(activity).getJavascriptInterface("bookmarksWatcher");
	}

	/**
	 * Builds the JSON the page passes to add(); for example 12 gives ajaxUrl /ajax/12, name
	 * Contenu 12 and innerHTML <p>12</p>, all under appli 4026.
	 */
	private static String bookmark(String contentId) {
		return String.format("{\"contentId\":\"%1$s\",\"appliId\":\"4026\",\"ajaxUrl\":\"/ajax/%1$s\",\"name\":\"Contenu %1$s\",\"innerHTML\":\"<p>%1$s</p>\"}", contentId);
	}

	@Test
	public void bookmarksAreAddedCheckedListedDeletedAndKept() throws Exception {
		BookmarksWatcher watcher = bookmarks(start());
		watcher.add(bookmark("12"));
		watcher.add(bookmark("13"));
		// Malformed JSON is not stored, so only two rows are listed.
		watcher.add("pas du JSON");
		JSONArray all = new JSONArray(watcher.getAllBookmarks());
		assertEquals(2, all.length());
		// org.json writes / as \/, so the replace restores /ajax/12 and </p> before comparing with
		// the added text.
		assertEquals(bookmark("12"), all.getJSONObject(0).toString().replace("\\/", "/"));
		assertTrue(watcher.isIdBookmarked("13"));
		assertFalse(watcher.isIdBookmarked("14"));

		watcher.delete("12");
		// Listing through a second activity shows the delete reached the database.
		all = new JSONArray(bookmarks(start()).getAllBookmarks());
		assertEquals(1, all.length());
		assertEquals(bookmark("13"), all.getJSONObject(0).toString().replace("\\/", "/"));
	}

	@Test
	public void linksOpenTheDialerMailOrBrowser() {
		MainActivity activity = start();
		WebViewClient client = web(activity).getWebViewClient();
		String[][] links = {
			{ "tel:0102030405", Intent.ACTION_DIAL },
			{ "mailto:contact@example.org", Intent.ACTION_SENDTO },
			{ "http://example.org/page", Intent.ACTION_VIEW },
		};
		for (String[] link : links) {
			assertTrue(client.shouldOverrideUrlLoading(activity.webview, link[0]));
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(link[1], intent.getAction());
			assertEquals(link[0], intent.getDataString());
		}
		// A localhost link returns false, so the WebView loads it itself and no intent is started.
		assertFalse(client.shouldOverrideUrlLoading(activity.webview, "http://localhost/page"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// An unparsable URL makes the client show the loading error toast.
		client.shouldOverrideUrlLoading(activity.webview, "pas une url");
		assertEquals("Erreur lors du chargement de la page", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Idling lets the download's result reach the main thread, whether that result is a viewer, a
	 * dialog or a toast.
	 */
	private static void openDoc(MainActivity activity) {
		web(activity).getWebViewClient().shouldOverrideUrlLoading(activity.webview, DOC_URL);
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void pdfIsDownloadedAndHandedToAViewer() throws Exception {
		// Non-ASCII and zero bytes make the comparison catch any text decoding or truncation
		// during the download.
		byte[] pdf = { '%', 'P', 'D', 'F', '-', '1', '.', '4', '\n', (byte) 0xE2, (byte) 0xE3, 0, (byte) 0xFF, '\n' };
		Files.write(docs.getRoot().toPath().resolve("guide.pdf"), pdf);
		MainActivity activity = start();
		openDoc(activity);

		// The file's URI goes into an ACTION_VIEW intent typed application/pdf.
		File tmp = new File(Environment.getExternalStorageDirectory(), "pdf/tmp.pdf");
		assertArrayEquals(pdf, Files.readAllBytes(tmp.toPath()));
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals(Uri.fromFile(tmp), viewer.getData());
		assertEquals("application/pdf", viewer.getType());
	}

	/**
	 * Idles after the click so that messages it posts, such as the dialog's dismissal, run before
	 * the test checks.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private static AlertDialog openDocWithoutViewer(MainActivity activity) {
		openDoc(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.no_pdf), shadowOf(dialog).getMessage());
		return dialog;
	}

	@Test
	public void withoutAViewerTheDialogOffersAReader() throws Exception {
		Files.write(docs.getRoot().toPath().resolve("guide.pdf"), new byte[] { '%', 'P', 'D', 'F' });
		MainActivity activity = start();
		// With checkActivities, an intent that nothing resolves fails to start, so the PDF viewer
		// intent fails and the no_pdf dialog appears; only the web store search is made
		// resolvable.
		shadowOf(activity.getApplication()).checkActivities(true);
		shadowOf(packageManager).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_STORE)), new ResolveInfo());

		AlertDialog dialog = openDocWithoutViewer(activity);
		// The negative button only closes the dialog and starts nothing.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		dialog = openDocWithoutViewer(activity);
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(WEB_STORE, shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(dialog.isShowing());

		// Once the market: search also resolves, the positive button opens it instead of the web
		// URL.
		String store = "market://search?q=adobe pdf reader";
		shadowOf(packageManager).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), new ResolveInfo());
		click(openDocWithoutViewer(activity), DialogInterface.BUTTON_POSITIVE);
		assertEquals(store, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void aFailedDownloadShowsTheError() {
		MainActivity activity = start();
		site.stop();
		openDoc(activity);
		assertEquals(activity.getString(R.string.error_pdf), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Picks the settings menu item, types into the dialog's EditText and confirms.
	 */
	private static void switchAppli(MainActivity activity, String text) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		click(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void appliSwitchLoadsTheNumberedAppliOrTheGivenUrl() {
		MainActivity activity = start();
		switchAppli(activity, "12");
		assertEquals(String.format(SITE_URL, "12", "fr"), web(activity).getLastLoadedUrl());
		switchAppli(activity, "http://example.org/");
		assertEquals("http://example.org/", web(activity).getLastLoadedUrl());
	}
}
