/*
 * Shows a single WebView that opens either a bundled asset page or the last page saved, with an
 * options menu for notes, outside links, sharing and exit. onCreate calls loadData before loadUrl,
 * so an address stored under "URL" in private preferences replaces the asset default. saveData
 * writes the WebView's current address back, and only exitMe's confirm button calls it. The back
 * key steps through WebView history and asks to exit once there is none. CustomWebViewClient keeps
 * some links inside the WebView, sends the rest to other apps, and keeps the view hidden until the
 * first page finishes.
 */
package com.zalredor.islamic.apps.mp30quran.mp30quran;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class MainActivity extends AppCompatActivity {

    private WebView webview;
    private ProgressBar spinner;

    //Hide the web view until the first page has loaded
    String ShowOrHideWebViewInitialUse = "show";

    //Page to open on start, restored from the preferences
    private String url = "file:///android_asset/index.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        webview = findViewById(R.id.webView);
        spinner = findViewById(R.id.progressBar1);

        // The client is set before the first loadUrl so that its link routing and show/hide hooks
        // also apply to the start page.
        webview.setWebViewClient(new CustomWebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(false);

        //Never use the cache
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        //Disables the over-scroll effect
        webview.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        // Must run before loadUrl because it overwrites url with the saved address; the asset page
        // stays when nothing was saved or reading fails.
        loadData();

        webview.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes Back, so the default handling, which would close the activity
        // without the confirmation dialog, never runs.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if(webview.canGoBack())
                webview.goBack();
            else
                exitMe();

            return true;
        }

        //Default
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the positive button saves and finishes; the negative button just closes the dialog and
     * leaves the page as it is.
     */
    public void exitMe(){
        new AlertDialog.Builder(this).setMessage("هل تريد حقا الخروج من البرنامج ؟").setTitle("ملحوظة")
                .setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("نعم",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Saving before finish stores the address the WebView shows now, which the
                        // next onCreate reopens.
                        saveData();
                        finish();
                    }
                }).setNegativeButton("لا", null).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known item returns true to mark it handled; the four link items open a Constants
        // address with ACTION_VIEW in whatever app accepts it.
        switch (item.getItemId()) {

            case R.id.menu_info: {
                showNotes();
                return true;
            }

            case R.id.menu_apps: {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(Constants.APPS_URL));
                startActivity(intent);
                return true;
            }

            case R.id.menu_apps2: {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(Constants.APPS_URL2));
                startActivity(intent);
                return true;
            }

            case R.id.menu_mainsite: {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(Constants.APPS_WEB_SITE));
                startActivity(intent);
                return true;
            }

            case R.id.menu_rate: {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(Constants.SHARE_URL));
                startActivity(intent);
                return true;
            }

            case R.id.menu_share: {
                shareMe();
                return true;
            }

            case R.id.menu_exit: {
                exitMe();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void shareMe() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // The shared text is a fixed Arabic prefix, the app name and then the store page address
        // on a new line.
        sharingIntent.putExtra(Intent.EXTRA_TEXT,
                "برنامج " + getString(R.string.app_name) + " :-\n" + Constants.SHARE_URL);
        startActivity(Intent.createChooser(sharingIntent, "Share"));
    }

    public void showNotes(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ملحوظات:");
        builder.setMessage("يجب مراعاة أنواع الألف و الألف الممدودة و المسافات و الى ذلك ...");
        builder.setNegativeButton("موافق", null);
        builder.show();
    }

    public void loadData() {
        try {
            // Get from the SharedPreferences
            SharedPreferences settings = getSharedPreferences("BESMALLAH", MODE_PRIVATE);
            url = settings.getString("URL", "file:///android_asset/index.html");
        } catch (Exception e) {
        }
    }

    public void saveData() {
        try {
            SharedPreferences settings = getSharedPreferences("BESMALLAH", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            // Put
            editor.putString("URL", webview.getUrl());
            // commit writes synchronously, so the address is stored before finish closes the
            // activity.
            editor.commit();

        } catch (Exception e) {
        }
    }

    /**
     * Shares the activity's flag and spinner: the view is hidden during loads that start before
     * the first page finishes, and later loads stay visible.
     */
    private class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The flag holds "show" only until the first onPageFinished, so only early loads make
            // the view invisible.
            if(MainActivity.this.ShowOrHideWebViewInitialUse.equals("show")) {
                view.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Plain substring test anywhere in the address, so a local asset page stays inside
            // through "file", and so does an outside link whose path happens to contain one of
            // these words.
            if (url.contains("archive") || url.contains("server") || url.contains("file")) {
                view.loadUrl(url);
                return true;
            }

            // Any other link is handed to an external viewer; if no app can open it, the exception
            // is dropped.
            try {
                MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

            } catch (Exception e) {
                //No app can handle this link
            }

            // True in both branches, so the WebView never follows a link by itself; in-app links
            // are loaded explicitly above.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // From here on, onPageStarted no longer hides the view for any later navigation.
            MainActivity.this.ShowOrHideWebViewInitialUse = "hide";

            //Loaded: hide the spinner and show the page
            spinner.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }
    }
}
