/*
 * Shows one news item. A type extra of 1 takes the headline and message from the BREAKING_NEWS
 * preferences. Any other type takes tag, date, text, link and image link from the intent extras.
 * Tag, date and text are rendered as HTML, and the image loads only when an image link is present.
 */
package com.renlanix.suratchannel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class NewsDetailsView extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details);

		Bundle extras = getIntent().getExtras();
		String tag, date = "", text, link = "", ilink = "";
		// A missing "type" reads as 0 and so takes the extras branch.
		if (extras.getInt("type") == 1) {
			SharedPreferences spn = getSharedPreferences("BREAKING_NEWS", Context.MODE_PRIVATE);
			tag = spn.getString("NEWS", "-");
			text = spn.getString("MSG", "");
		} else {
			tag = extras.getString("tag");
			date = extras.getString("date");
			text = extras.getString("text");
			link = extras.getString("link");
			ilink = extras.getString("ilink");
		}

		((TextView) findViewById(R.id.tag)).setText(Html.fromHtml(tag));
		((TextView) findViewById(R.id.date)).setText(Html.fromHtml(date));
		((TextView) findViewById(R.id.text)).setText(Html.fromHtml(text));
		((TextView) findViewById(R.id.link)).setText(link);
		// For type 1, date, link and ilink keep their empty defaults, so no image is requested.
		if (ilink.length() > 0)
			ImageLoader.getInstance().displayImage(ilink, (ImageView) findViewById(R.id.img));
	}
}
