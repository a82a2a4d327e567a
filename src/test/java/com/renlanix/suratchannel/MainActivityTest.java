/*
 * Tests MainActivity's screens under Robolectric: the action bar, the news list built from the
 * Results table, opening an item in NewsDetailsView, the breaking-news ticker, the options menu
 * and the offline bottom bar. Rows are written straight into the database before the activity is
 * created. A second activity is built where a test must see state that persists, such as the seen
 * flag or the breaking-news preferences. waitFor is shared with MobileCheckAndPushTest for results
 * that arrive asynchronously.
 */
package com.renlanix.suratchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** Idles the main looper until the condition holds, for at most five seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Each pass runs the queued main-looper tasks before checking, so results posted back from
		// background threads are delivered. The 500 passes with 10 ms sleeps give at least the
		// five seconds.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		// fail throws an AssertionError, which ends the test.
		fail("timed out");
	}

	/**
	 * Inserts one Results row directly, with the image URI in the seen column and a link and HTML
	 * code built from the id. The handler is closed after the insert.
	 */
	private void addNews(int id, String name, String date, String image, String unread) {
		ContentValues row = new ContentValues();
		row.put("id", id);
		row.put("name", name);
		row.put("date", date);
		row.put("link", "http://www.backend.example/news/" + id);
		row.put("code", "<b>Story</b> " + id);
		row.put("seen", image);
		row.put("unread", unread);
		DatabaseHandler db = new DatabaseHandler(app);
		db.getWritableDatabase().insert("Results", null, row);
		db.close();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static View row(MainActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		// Builds a row view from the adapter, which works even when the ListView has laid out no
		// children.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void start() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ActionBar bar = activity.getSupportActionBar();
		// The action bar is expected to show only its custom view, an ImageView that has a
		// drawable.
		assertEquals(ActionBar.DISPLAY_SHOW_CUSTOM, bar.getDisplayOptions());
		assertNotNull(((ImageView) bar.getCustomView()).getDrawable());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.brnews).getVisibility());
		// With an empty Results table, the list has no rows.
		assertEquals(0, ((ListView) activity.findViewById(R.id.list)).getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.bottombar).getVisibility());

		// With no active network, getActiveNetworkInfo gives null, and a new activity is then
		// expected to hide the ad and show the bottom bar.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bottombar).getVisibility());
	}

	@Test
	public void listShowsEachRow() throws Exception {
		addNews(1, "Bridge opens", "16-12-2026", "drawable://" + R.drawable.logo, "N");
		addNews(2, "Rain ahead", "15-12-2026", "", "Y");
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		View first = row(activity, 0), second = row(activity, 1);
		// The row's date view shows the name, and its msg view shows the date.
		assertEquals("Bridge opens", text(first, R.id.date));
		assertEquals("16-12-2026", text(first, R.id.msg));
		assertEquals("Rain ahead", text(second, R.id.date));
		// isseen shows for 'N' and hides for 'Y', matching setSeen writing 'Y' when an item is
		// opened.
		assertEquals(View.VISIBLE, first.findViewById(R.id.isseen).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.isseen).getVisibility());
		// The image loads asynchronously, so the test waits for it. The empty image string leaves
		// the second row without a drawable.
		waitFor(() -> ((ImageView) first.findViewById(R.id.img)).getDrawable() != null);
		assertNull(((ImageView) second.findViewById(R.id.img)).getDrawable());
	}

	@Test
	public void openingAnItemMarksItSeen() throws Exception {
		addNews(1, "Bridge opens", "16-12-2026", "drawable://" + R.drawable.logo, "N");
		addNews(2, "Rain ahead", "15-12-2026", "", "Y");
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		((ListView) activity.findViewById(R.id.list)).performItemClick(null, 0, 1);

		// Clicking position 0 starts NewsDetailsView, and that intent is used here to build the
		// details screen.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		NewsDetailsView details = Robolectric.buildActivity(NewsDetailsView.class, intent).setup().get();
		View screen = details.getWindow().getDecorView();
		assertEquals("Bridge opens", text(screen, R.id.tag));
		assertEquals("16-12-2026", text(screen, R.id.date));
		// The stored code "<b>Story</b> 1" renders through Html.fromHtml as plain "Story 1".
		assertEquals("Story 1", text(screen, R.id.text));
		assertEquals("http://www.backend.example/news/1", text(screen, R.id.link));
		waitFor(() -> ((ImageView) details.findViewById(R.id.img)).getDrawable() != null);

		activity = Robolectric.setupActivity(MainActivity.class);
		// A fresh activity rereads the table, and the clicked row has lost its isseen marker, so
		// the click stored 'Y'.
		assertEquals(View.GONE, row(activity, 0).findViewById(R.id.isseen).getVisibility());
	}

	@Test
	public void tickerShowsAndOpensBreakingNews() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		TextView ticker = (TextView) activity.findViewById(R.id.brnews);
		// With no BREAKING_NEWS preferences, the default name "-" and the empty message are joined
		// by " :- ".
		assertEquals("- :- ", ticker.getText().toString());
		// The ticker must use the activity's own myTypeface object.
		assertSame(activity.myTypeface, ticker.getTypeface());
		ticker.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The details screen reads the headline from the empty preferences, so the tag shows the
		// "-" default.
		assertEquals("-", text(Robolectric.buildActivity(NewsDetailsView.class, intent).setup().get().getWindow().getDecorView(), R.id.tag));

		// commit writes synchronously, so the next activity reads the new values.
		app.getSharedPreferences("BREAKING_NEWS", Context.MODE_PRIVATE).edit().putString("NEWS", "Flood").putString("MSG", "Roads closed").commit();
		activity = Robolectric.setupActivity(MainActivity.class);
		ticker = (TextView) activity.findViewById(R.id.brnews);
		assertEquals("Flood :- Roads closed", ticker.getText().toString());
		ticker.performClick();
		View screen = Robolectric.buildActivity(NewsDetailsView.class, shadowOf(activity).getNextStartedActivity()).setup().get().getWindow().getDecorView();
		assertEquals("Flood", text(screen, R.id.tag));
		assertEquals("Roads closed", text(screen, R.id.text));
	}

	@Test
	public void menuOpensAboutContactAndLive() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(3, menu.size());
		// Each pair maps a menu item id to the string resource its link must come from.
		int[][] items = { { R.id.action_about, R.string.mainurl }, { R.id.action_contact, R.string.contact }, { R.id.action_live, R.string.livelink } };
		for (int[] item : items) {
			assertNotNull(menu.findItem(item[0]).getTitle());
			// Each click is expected to start CustomeWebView with that URL in the "link" extra.
			shadowOf(activity).clickMenuItem(item[0]);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(CustomeWebView.class.getName(), intent.getComponent().getClassName());
			assertEquals(activity.getString(item[1]), intent.getStringExtra("link"));
		}
	}

	@Test
	public void bottomBarOpensClientAndQueryLinks() {
		// The bottom bar is shown only when offline, so the network is removed first.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ViewGroup bar = (ViewGroup) activity.findViewById(R.id.bottombar);
		// Children 0 and 1 of the bar must open the client link and the query link as VIEW
		// intents, in that order.
		int[] links = { R.string.clientlink, R.string.qrylink };
		for (int i = 0; i < links.length; i++) {
			bar.getChildAt(i).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(activity.getString(links[i]), intent.getDataString());
		}
	}
}
