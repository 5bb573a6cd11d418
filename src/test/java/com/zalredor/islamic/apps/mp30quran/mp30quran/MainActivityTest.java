/*
 * Robolectric tests launch MainActivity through the manifest's launcher intent. They then check
 * the WebView's shadow, its WebViewClient, the dialogs shown and the intents started. Every test
 * calls start(), which fills the activity, webView and client fields that the select, back and
 * click helpers depend on. The saved page lives in the "BESMALLAH" preferences under "URL", and
 * tests either seed or read it directly.
 */
package com.zalredor.islamic.apps.mp30quran.mp30quran;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The asset page loaded on a fresh start; tests append fragments such as "#2" to get distinct
     * URLs.
     */
    private static final String START = "file:///android_asset/index.html";

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;

    /** Starts the app as Android does, from the manifest's launcher entry. */
    private void start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the launcher entry resolves to any class other than MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs the lifecycle through resume and visible, so onCreate has already loaded a
        // URL and attached the client before the views are read.
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        webView = activity.findViewById(R.id.webView);
        // The client is taken from the shadow so tests can fire page and link callbacks by hand.
        client = shadowOf(webView).getWebViewClient();
    }

    /** Selects an item of the menu that the activity inflates itself. */
    private void select(int id) {
        MenuBuilder menu = new MenuBuilder(activity);
        // The items must be inflated into the fresh menu first, or findItem would return null.
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(id));
    }

    private void back() {
        // One down event of the back key; each call counts as one back press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Checks the shown dialog's title, then clicks its button that has the label. */
    private AlertDialog click(String title, int button, String label) {
        // Returns the most recent dialog, so the caller must trigger the dialog just before
        // calling this.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(label, dialog.getButton(button).getText().toString());
        dialog.getButton(button).performClick();
        // Idling the main looper runs work the click posted, such as dismissing the dialog or
        // finishing, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private String opened() {
        // Pops the oldest queued started intent, so each call consumes one; if none was started,
        // the getAction call fails.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void startShowsTheStartPageAndOnlyTheFirstPageWaitsBehindTheSpinner() throws Exception {
        start();
        assertEquals("mp30quran", activity.getSupportActionBar().getTitle());
        assertEquals(START, shadowOf(webView).getLastLoadedUrl());
        // Opening the asset proves index.html is packaged; close releases the stream.
        activity.getAssets().open("index.html").close();
        // The first page start hides the WebView behind the spinner, and after it finishes, later
        // starts such as "#2" leave it visible.
        client.onPageStarted(webView, START, null);
        assertEquals(View.INVISIBLE, webView.getVisibility());
        client.onPageFinished(webView, START);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar1).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        client.onPageStarted(webView, START + "#2", null);
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void theSavedPageOpensOnTheNextStart() {
        // commit writes synchronously, so the value is present when onCreate reads it.
        app.getSharedPreferences("BESMALLAH", 0).edit().putString("URL", START + "#2").commit();
        start();
        assertEquals(START + "#2", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void linksWithTheWordsLoadHereAndOtherLinksGoToTheViewer() {
        start();
        // true means the client loads the link itself, and no outside activity starts.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://a.example/archive"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Any other link is handed to an ACTION_VIEW intent.
        client.shouldOverrideUrlLoading(webView, "https://a.example/other");
        assertEquals("https://a.example/other", opened());
        assertEquals("https://a.example/archive", shadowOf(webView).getLastLoadedUrl());

        // With checking on, startActivity throws when nothing resolves, yet the client must still
        // return true without crashing.
        shadowOf(app).checkActivities(true); // now no app opens a link
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://b.example/"));
    }

    @Test
    public void backWalksTheHistoryThenAsksAndOnlyYesSavesThePageAndFinishes() {
        start();
        // With two entries, the first back returns to #1 and leaves nothing earlier, so the second
        // back asks instead.
        shadowOf(webView).pushEntryToHistory(START + "#1");
        shadowOf(webView).pushEntryToHistory(START + "#2");
        back();
        assertNull(ShadowDialog.getLatestDialog());

        back();
        // "لا" closes the dialog without finishing or saving.
        assertFalse(click("ملحوظة", AlertDialog.BUTTON_NEGATIVE, "لا").isShowing());
        assertFalse(activity.isFinishing());
        assertFalse(app.getSharedPreferences("BESMALLAH", 0).contains("URL"));

        // The exit item raises the same confirmation, and its "نعم" saves the current page, #1,
        // then finishes.
        select(R.id.menu_exit);
        click("ملحوظة", AlertDialog.BUTTON_POSITIVE, "نعم");
        assertTrue(activity.isFinishing());
        assertEquals(START + "#1", app.getSharedPreferences("BESMALLAH", 0).getString("URL", null));
    }

    @Test
    public void infoShowsTheNotes() {
        start();
        select(R.id.menu_info);
        // click checks only title and button; the message text is read separately.
        AlertDialog dialog = click("ملحوظات:", AlertDialog.BUTTON_NEGATIVE, "موافق");
        assertEquals("يجب مراعاة أنواع الألف و الألف الممدودة و المسافات و الى ذلك ...",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void storeAndSiteItemsOpenTheirLinks() {
        start();
        select(R.id.menu_apps);
        // Each item starts one ACTION_VIEW intent, consumed in order by opened(); the rate item
        // also uses SHARE_URL.
        assertEquals(Constants.APPS_URL, opened());
        select(R.id.menu_apps2);
        assertEquals(Constants.APPS_URL2, opened());
        select(R.id.menu_mainsite);
        assertEquals(Constants.APPS_WEB_SITE, opened());
        select(R.id.menu_rate);
        assertEquals(Constants.SHARE_URL, opened());
    }

    @Test
    public void shareSendsTheAppsLinkAsPlainText() {
        start();
        select(R.id.menu_share);
        // The share item wraps a plain-text ACTION_SEND intent in a chooser titled "Share".
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The text is an Arabic label with the app name, a newline, then the share link.
        assertEquals("برنامج mp30quran :-\n" + Constants.SHARE_URL, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
