/*
 * Shows the URL from the launching intent's "link" extra in a WebView and keeps a progress bar
 * visible from each page start to its finish. The private client records the last finished URL in
 * currenturl. Links with the rtsp:, mailto:, tel:, sms: or add: schemes are handed to other apps
 * as intents, and the view then reloads currenturl. Any other link loads in the view as usual. A
 * load error replaces the page with a bundled offline page.
 */
package com.renlanix.suratchannel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class CustomeWebView extends ActionBarActivity {
	ProgressBar progress;
	/**
	 * Empty until the first page finishes; every special-scheme link reloads whatever this holds
	 * at that moment.
	 */
	String currenturl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		progress = (ProgressBar) findViewById(R.id.progress);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new CustomClient());
		webView.loadUrl(getIntent().getStringExtra("link"));
	}

	private class CustomClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			progress.setVisibility(View.VISIBLE);

		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Set only on finish, so the reload after an intent returns to the last fully loaded
			// page, not to one still loading.
			currenturl = url;
			progress.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			super.onReceivedError(view, errorCode, description, failingUrl);
			// Loads the bundled offline page in the same view in place of the failing one.
			view.loadUrl("file:///android_asset/html/nointernet.html");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// True tells the WebView this method handled the URL, so the view does not load it;
			// only the final else branch returns false.
			boolean is_done = true;

			if (url.startsWith("rtsp:")) {
				Uri stream = Uri.parse(url);
				Intent videointent = new Intent(Intent.ACTION_VIEW, stream);
				startActivity(videointent);
				// Reloading currenturl keeps the view on the page the link was clicked from while
				// the other app handles the link.
				view.loadUrl(currenturl);

			} else if (url.startsWith("mailto:")) {

				Uri stream = Uri.parse(url);
				Intent videointent = new Intent(Intent.ACTION_VIEW, stream);
				startActivity(videointent);
				view.loadUrl(currenturl);

			} else if (url.startsWith("tel:")) {
				Uri stream = Uri.parse(url);
				Intent videointent = new Intent(Intent.ACTION_VIEW, stream);
				startActivity(videointent);
				view.loadUrl(currenturl);

			} else if (url.startsWith("sms:")) {
				Uri stream = Uri.parse(url);
				Intent videointent = new Intent(Intent.ACTION_VIEW, stream);
				startActivity(videointent);
				view.loadUrl(currenturl);

			} else if (url.startsWith("add:")) {
				// format: add:<mobile>,<name>,<email>
				String[] contact = url.split(",");
				// For "add:123,Name,mail", splitting on commas gives ["add:123", "Name", "mail"],
				// and the number is the text after the colon. A comma inside any field shifts the
				// fields, and fewer than three fields throws ArrayIndexOutOfBoundsException.
				String name = contact[1];
				String mobile = contact[0].split(":")[1];
				String email = contact[2];

				// ACTION_INSERT with the contacts content type opens a new-contact form filled in
				// from the extras below.
				Intent intent = new Intent(Intent.ACTION_INSERT);
				intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

				intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
				intent.putExtra(ContactsContract.Intents.Insert.PHONE, mobile);
				intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);

				startActivity(intent);
				view.loadUrl(currenturl);
			} else {
				is_done = false;
			}
			return is_done;
		}
	}
}
