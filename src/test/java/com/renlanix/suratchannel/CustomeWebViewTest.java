/*
 * Creates CustomeWebView under Robolectric and then calls its WebViewClient directly. The test
 * checks that the start URL comes from the "link" extra and that the progress bar toggles on page
 * start and finish. Each special scheme must start a VIEW intent and reload the finished page, and
 * the add: link must produce a contact insert. A plain http link is left to the WebView, and a
 * load error must switch to the offline asset.
 */
package com.renlanix.suratchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CustomeWebViewTest {

	@Test
	public void linkHandling() {
		String page = "http://www.backend.example/website/android/about.asp";
		Intent start = new Intent(RuntimeEnvironment.getApplication(), CustomeWebView.class).putExtra("link", page);
		CustomeWebView activity = Robolectric.buildActivity(CustomeWebView.class, start).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webView);
		// The shadow records the last URL passed to loadUrl and the client set on the view, so
		// callbacks can be called without a real page load.
		ShadowWebView shadow = shadowOf(web);
		assertEquals(page, shadow.getLastLoadedUrl());
		WebViewClient client = shadow.getWebViewClient();
		View progress = activity.findViewById(R.id.progress);
		client.onPageStarted(web, page, null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		// Finishing stores this page as currenturl, which the scheme links below are expected to
		// reload.
		client.onPageFinished(web, page);
		assertEquals(View.GONE, progress.getVisibility());

		for (String url : new String[] { "tel:9876543210", "mailto:desk@backend.example", "sms:9876543210", "rtsp://www.backend.example/live" }) {
			assertTrue(client.shouldOverrideUrlLoading(web, url));
			// getNextStartedActivity removes the intent it returns, so each pass of the loop sees
			// only the intent started for its own URL.
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(url, intent.getDataString());
			assertEquals(page, shadow.getLastLoadedUrl());
		}

		// The three comma-separated fields after "add:" must come out as phone, name and email
		// extras.
		assertTrue(client.shouldOverrideUrlLoading(web, "add:9876543210,Ravi Patel,ravi@backend.example"));
		Intent insert = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("Ravi Patel", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
		assertEquals("9876543210", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		assertEquals("ravi@backend.example", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

		// False leaves the URL to the WebView, and no intent is started.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://www.backend.example/website/android/news.asp"));
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", page);
		assertEquals("file:///android_asset/html/nointernet.html", shadow.getLastLoadedUrl());
	}
}
