/*
 * Shows a list of stored news items and runs a first-launch flow. The flow confirms the phone
 * number with an SMS code, then picks a Google account and registers for GCM push, reporting the
 * ID to a backend. onCreate finds the number from device accounts or a dialog, and
 * startConformingMobile stores a random code and asks an SMS gateway to send it. The receiver
 * hands incoming SMS to onSmsReceived, which on a code match calls startGCMregistering; the
 * account picker's result reaches onActivityResult, which starts registerInBackground and
 * sendRegistrationIdToBackend. Contact number, code, confirmed flag, email, registration ID with
 * its app version, and the registered flag all live in the private "GCM" preferences file.
 */
package com.renlanix.suratchannel;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.telephony.SmsMessage;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class MainActivity extends ActionBarActivity {
	public static final String EXTRA_MESSAGE = "message";
	/**
	 * Preference keys in the "GCM" file; the registration ID is stored together with
	 * PROPERTY_APP_VERSION so getRegistrationId can reject an ID saved under another versionCode.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Set true in sendRegistrationIdToBackend after the backend answers successfully; read back by
	 * startGCMregistering.
	 */
	public static final String IS_REG = "is_registered";
	public static final String PROPERTY_CONTACT_NO = "contact_no";
	public static final String PROPERTY_CONFORM_NO = "confrom_no";
	public static final String PROPERTY_EMAIL_ID = "email_id";
	public static final String PROPERTY_IS_CONFORM = "is_conform";
	/**
	 * Request code handed to getErrorDialog in checkPlayServices; no result handling for it exists
	 * in onActivityResult.
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Matched in onActivityResult to recognise the account picker launched from
	 * startGCMregistering.
	 */
	private static final int REQUEST_CODE_EMAIL = 11;
	protected WebView webView;
	protected FrameLayout webViewPlaceholder;

	ProgressBar progress;

	String share;

	/**
	 * Pairs with the registerReceiver call at the end of onCreate, so the SMS receiver lives
	 * exactly as long as this activity.
	 */
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	String url, s_id, sim_number;
	private DatabaseHandler db;
	/**
	 * Action the receiver checks before reading the "pdus" extra.
	 */
	public static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	SharedPreferences sp;

	// Progress Dialog
	ProgressDialog dialog;
	/**
	 * Counts failed backend sends for this activity instance; it is never reset, so with the check
	 * in onFailure at most three sends are tried in total.
	 */
	private int registerTries;

	/**
	 * Application context; the background task in registerInBackground uses it to get the GCM
	 * instance.
	 */
	Context context;
	ListView list;
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	GoogleCloudMessaging gcm;
	RequestParams params;
	/**
	 * Written on the background thread by gcm.register and read later by
	 * sendRegistrationIdToBackend and its onSuccess, which store it.
	 */
	String regId;
	AtomicInteger msgId = new AtomicInteger();
	boolean is_app_init;
	SampleAdapter adapter;
	LayoutInflater inflater;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);

		// On a first run all three stored values are read from preferences whose default is the
		// empty string, so the query parameters are empty.
		url = getResources().getString(R.string.mainurl) + "?mobile_no=" + getContactNo(getApplicationContext()) + "&email=" + getEmailid() + "&regId=" + getRegistrationId(getApplicationContext());

		progress = (ProgressBar) findViewById(R.id.progress);
		context = getApplicationContext();
		// When several accounts have the matched type, the loop keeps overwriting sim_number, so
		// the last matching account's name is used.
		Account[] accounts = AccountManager.get(this).getAccounts();
		for (Account ac : accounts) {
			String acname = ac.name;
			String actype = ac.type;
			Log.i("TYpe : ", actype);
			if (actype.trim().equalsIgnoreCase("com.viber.voip.account")) {
				sim_number = acname;
				Log.i("SIm IN IF", "Accounts : " + acname + ", " + actype);
			}
		}

		// The banner text comes from the "BREAKING_NEWS" preferences, showing "-" as the headline
		// when no NEWS entry exists; selecting the TextView is what lets a marquee-style TextView
		// scroll.
		SharedPreferences spn = getSharedPreferences("BREAKING_NEWS", Context.MODE_PRIVATE);
		myTypeface = Typeface.createFromAsset(getAssets(), "gujarati.ttf");
		final TextView br = (TextView) findViewById(R.id.brnews);
		br.setText(Html.fromHtml(spn.getString("NEWS", "-") + " :- " + spn.getString("MSG", "")));
		br.setTypeface(myTypeface);
		br.setSelected(true);
		br.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, NewsDetailsView.class);
				i.putExtra("type", 1);
				startActivity(i);
			}
		});

		// Unconfirmed devices go through SMS confirmation first, asking for the number by dialog
		// only when no account supplied one; confirmed devices, or builds with verification
		// switched off in isConform, go straight to GCM registration.
		if (!isConform(getApplicationContext())) {
			if (sim_number == "" || sim_number == null) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(getResources().getString(R.string.inputtitle));
				alert.setMessage(getResources().getString(R.string.inputmessage));
				final EditText input = new EditText(this);
				alert.setView(input);
				input.setInputType(InputType.TYPE_CLASS_NUMBER);
				// The dialog offers only OK, so the typed digits are stored as the contact number
				// and confirmation starts immediately.
				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialoge, int whichButton) {
						sim_number = input.getText().toString();
						storeContactNo(getApplicationContext(), sim_number);
						startConformingMobile();
					}
				});

				alert.show();
			} else {
				storeContactNo(getApplicationContext(), sim_number);
				startConformingMobile();
			}
		} else {
			startGCMregistering();
		}

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// The bar colour is a resource string parsed by Color.parseColor, which throws
		// IllegalArgumentException for text it cannot parse.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getResources().getString(R.string.titlecolor))));
		ImageView logo = new ImageView(this);
		logo.setImageResource(R.drawable.logo);
		getSupportActionBar().setCustomView(logo);

		// The shared ImageLoader must be initialised before SampleAdapter calls displayImage,
		// which is why this runs before initUI below.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);

		AdView adView = (AdView) this.findViewById(R.id.adView);
		LinearLayout bottom = (LinearLayout) findViewById(R.id.bottombar);

		// AD_ENABLE set to "true" keeps the ad and hides the bottom bar; any other value hides the
		// ad instead.
		if (getResources().getString(R.string.AD_ENABLE).equalsIgnoreCase("true")) {
			bottom.setVisibility(View.GONE);
		} else {
			adView.setVisibility(View.GONE);
		}

		// Offline, the ad is hidden and the bottom bar shown whatever AD_ENABLE says; online, the
		// ad request is made even when the ad view was hidden above.
		if (DatabaseHandler.isNetworkAvailable(getApplicationContext())) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} else {
			adView.setVisibility(View.GONE);
			bottom.setVisibility(View.VISIBLE);
		}

		initUI();
		// Registered last so onSmsReceived never runs before the views, database and adapter are
		// set up.
		registerReceiver(receiver, new IntentFilter(ACTION_SMS_RECEIVED));
	}

	/**
	 * Both branches open the Google account picker when online and Play Services are available.
	 * When IS_REG is already true, this happens only if getRegistrationId reports no usable ID,
	 * for example after an app update changed versionCode. The offline alert can be dismissed once
	 * registered but not on a first registration.
	 */
	public void startGCMregistering() {
		sp = getSharedPreferences("GCM", Context.MODE_PRIVATE);
		is_app_init = sp.getBoolean(IS_REG, false);
		if (is_app_init) {
			if (getRegistrationId(getApplicationContext()) == "") {
				if (DatabaseHandler.isNetworkAvailable(getApplicationContext())) {

					int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
					if (status == ConnectionResult.SUCCESS) {
						try {
							// The picker is limited to Google accounts and its result arrives in
							// onActivityResult; if no activity can handle the intent, the
							// exception is swallowed and nothing further happens.
							Intent i = AccountPicker.newChooseAccountIntent(null, null, new String[] { GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE }, false, null, null, null, null);
							startActivityForResult(i, REQUEST_CODE_EMAIL);
						} catch (ActivityNotFoundException e) {
						}
					} else {
						Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, 10);
						dialog.show();
					}

				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setCancelable(true);
					alert.setTitle("Oops!!!");
					alert.setMessage("You need to enable data! Please check your internet connection");
					alert.show();
				}
			}
		} else {
			if (DatabaseHandler.isNetworkAvailable(getApplicationContext())) {
				int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
				if (status == ConnectionResult.SUCCESS) {
					try {
						Intent i = AccountPicker.newChooseAccountIntent(null, null, new String[] { GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE }, false, null, null, null, null);
						startActivityForResult(i, REQUEST_CODE_EMAIL);
					} catch (ActivityNotFoundException e) {
					}
				} else {
					Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, 10);
					dialog.show();
				}
			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setCancelable(false);
				alert.setTitle("Oops!!!");
				alert.setMessage("You need to enable data! Please check your internet connection");
				alert.show();
			}
		}
	}

	/**
	 * Only the first message of the broadcast is checked. The body is split on ":" and its last
	 * piece compared, ignoring case, with the stored code: "CONFORMATION_NO:C427310" gives
	 * "C427310", matching the format sent by startConformingMobile, while a body without a colon
	 * is compared whole. Any other SMS arriving while this activity lives produces the "Invalid
	 * request" toast.
	 */
	protected void onSmsReceived(SmsMessage[] messages) {
		SmsMessage message = messages[0];
		String body = message.getDisplayMessageBody();
		String[] parts = body.split(":");
		if (getConformNo(getApplicationContext()).equalsIgnoreCase(parts[parts.length - 1])) {
			// Closes the "waiting for conformation" dialog that startConformingMobile stored in
			// this field, if it has been shown yet.
			if (dialog != null)
				dialog.cancel();
			Toast.makeText(getApplicationContext(), "Your mobile verified successfully.", Toast.LENGTH_LONG).show();
			setConform(getApplicationContext(), true);
			startGCMregistering();
		} else {
			Toast.makeText(getApplicationContext(), "Invalid request", Toast.LENGTH_LONG).show();
			Log.e("INVALID CODE", parts[parts.length - 1]);
		}
	}

	/**
	 * Fills the adapter from the "Results" table and keeps the same list in newsList, so a clicked
	 * position indexes the same item in both; the click marks it seen and opens the details view
	 * with type 2, while the banner uses type 1.
	 */
	private void initUI() {
		list = (ListView) findViewById(R.id.list);

		db = new DatabaseHandler(this);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		adapter = new SampleAdapter(this);
		for (News news : newsList = db.getAllNews("Results")) {
			Log.e("STATUS", news.getUnread());
			adapter.add(news);
		}
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				db.setSeen(newsList.get(position).getID(), "Results");
				Intent i = new Intent(MainActivity.this, NewsDetailsView.class);
				i.putExtra("link", newsList.get(position).getLink());
				// "ilink" receives the item's seen value, which SampleAdapter also treats as the
				// image URL.
				i.putExtra("ilink", newsList.get(position).getSeen());
				i.putExtra("text", newsList.get(position).getCode());
				i.putExtra("date", newsList.get(position).getDate());
				i.putExtra("tag", newsList.get(position).getName());
				i.putExtra("type", 2);
				startActivity(i);
			}
		});
	}

	List<News> newsList;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Writes the bitmap into the MediaStore image collection under the title "Title" and turns the
	 * returned content path into a Uri; the JPEG bytes compressed beforehand are kept only in the
	 * local buffer.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);

		return Uri.parse(path);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Takes a View so a layout can bind it as an onClick handler; opens the clientlink resource
	 * URL in a browser.
	 */
	public void openHind(View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.clientlink)));
		startActivity(browserIntent);
	}

	Typeface myTypeface;

	public void openQry(View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.qrylink)));
		startActivity(browserIntent);
	}

	/**
	 * YouTube and rtsp links go to an external app through ACTION_VIEW; any other live link, like
	 * the about and contact pages, opens in CustomeWebView. Every item still reaches the
	 * superclass handler afterwards.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		switch (id) {
		case R.id.action_about:
			String aboutLink = getResources().getString(R.string.mainurl);
			Intent aboutIntent = new Intent(this, CustomeWebView.class);
			aboutIntent.putExtra("link", aboutLink);
			startActivity(aboutIntent);
			break;

		case R.id.action_contact:
			String contactlink = getResources().getString(R.string.contact);
			Intent contacti = new Intent(this, CustomeWebView.class);
			contacti.putExtra("link", contactlink);
			startActivity(contacti);
			break;

		case R.id.action_live:

			String stream = getResources().getString(R.string.livelink);
			if (stream.contains("youtube")) {
				Intent videoIntent = new Intent(Intent.ACTION_VIEW);
				videoIntent.setData(Uri.parse(stream));
				startActivity(videoIntent);
			} else if (stream.contains("rtsp:")) {
				Intent videoIntent = new Intent(Intent.ACTION_VIEW);
				videoIntent.setData(Uri.parse(stream));
				startActivity(videoIntent);
			} else {
				Intent liveIntent = new Intent(this, CustomeWebView.class);
				liveIntent.putExtra("link", stream);
				startActivity(liveIntent);
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Wraps any view in a titled AlertDialog with no buttons.
	 */
	private void show_dialoge(String title, View data) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setView(data);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Returns "" when no ID is stored or when it was saved under another versionCode; for example,
	 * stored version 3 with current version 4 forces a fresh registration. A missing version reads
	 * as Integer.MIN_VALUE, so an ID saved without one counts as stale.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getSharedPreferences("GCM", Context.MODE_PRIVATE);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		Log.i("ID", registrationId);
		if (registrationId == "" || registrationId == null) {
			Log.i("GCM", "Registration not found.");
			return "";
		}

		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i("GCM", "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * gcm.register blocks on the network, so it runs in an AsyncTask; the backend report is
	 * started from that background thread once an ID is returned.
	 */
	private void registerInBackground(final String s_id, final String sim) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					regId = gcm.register(SENDER_ID);
					Log.d("GCM REGISTRATION ID", regId);
					if (regId != "" || regId != null)
						sendRegistrationIdToBackend(s_id, sim);

				} catch (Exception ex) {
					msg = "Error :" + ex.getMessage();
					ex.printStackTrace();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
			}
		}.execute(null, null, null);
	}

	/**
	 * Returns true only on SUCCESS; a recoverable error shows the Play Services dialog, and an
	 * unrecoverable one is just logged.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i("GCM", "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	/**
	 * Sends email, registration ID, contact number, app type and a fixed app name as query
	 * parameters. Only on success are IS_REG and the ID with its app version stored, so a failed
	 * report leaves the device looking unregistered on the next launch.
	 */
	private void sendRegistrationIdToBackend(final String s_id, final String sim) {
		params = new RequestParams();
		params.put("email", s_id);
		params.put("regid", regId);
		params.put("contactno", sim);
		params.put("type", getResources().getString(R.string.type));
		params.put("appname", "page3");
		Log.d("param", params.toString());

		Api_web.get("http://www.backend.example/website/android/register.asp", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String data) {
				try {
					SharedPreferences prefs = getSharedPreferences("GCM", Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = prefs.edit();
					ed.putBoolean(IS_REG, true);
					ed.commit();
					ed.clear();
					Log.d("DATA FROM SERVER", data.toString());
					storeRegistrationId(context, regId);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable e, String response) {
				Log.d("Fail", response, e);
				// Pre-increment means the first and second failures each trigger a retry and the
				// third stops, giving three attempts in total.
				if (++registerTries < 3)
					sendRegistrationIdToBackend(s_id, sim);
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * A new code is generated and stored before the request is built, so the SMS text and the
	 * later comparison in onSmsReceived use the same value; each call replaces any earlier code.
	 * If the gateway call fails, only a toast appears, and the next onCreate starts the check
	 * again because the confirmed flag is still false.
	 */
	private void startConformingMobile() {

		final ProgressDialog dialogC = ProgressDialog.show(MainActivity.this, "", "Conforming your mobile...!", true);
		dialogC.setCancelable(false);
		dialogC.show();

		storeConfromNo(getApplicationContext(), random_conform());
		RequestParams param = new RequestParams();
		param.put("username", "SMS_API_USERNAME");
		param.put("password", "SMS_API_PASSWORD");
		param.put("sender", "SMS_SENDER_ID");
		param.put("to", getContactNo(getApplicationContext()));
		param.put("message", "CONFORMATION_NO:" + getConformNo(getApplicationContext()));
		param.put("route", "Other");
		Api_web.get("http://sms.backend.example/smsapi.aspx", param, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String data) {
				try {
					Log.e("SMS_API_RESPONSE", data);
					dialogC.cancel();
					// The confirming SMS may arrive before the gateway replies; in that case
					// onSmsReceived has already confirmed the number and no waiting dialog is
					// opened.
					if (isConform(getApplicationContext()))
						return;
					// Kept in the dialog field so onSmsReceived can cancel it; it cannot be
					// dismissed by the user.
					dialog = ProgressDialog.show(MainActivity.this, "", "waiting for conformation...!!!", true);
					dialog.setCancelable(false);
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				dialogC.cancel();
				Toast.makeText(getApplicationContext(), "Could not send the conformation SMS! Please try again.", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
			}
		});
	}

	private String random_conform() {
		Random r = new SecureRandom();
		// "C" followed by two values from nextInt(9999), each in 0 to 9998, concatenated without
		// padding; for example, 42 and 7310 give "C427310", so the length of the code varies.
		return "C" + r.nextInt(9999) + r.nextInt(9999);
	}

	private void storeConfromNo(Context context, String no) {

		final SharedPreferences prefs = getSharedPreferences("GCM", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_CONFORM_NO, no);

		editor.commit();
	}

	private String getConformNo(Context context) {
		final SharedPreferences prefs = getSharedPreferences("GCM", Context.MODE_PRIVATE);
		return prefs.getString(PROPERTY_CONFORM_NO, "");
	}

	private void storeContactNo(Context context, String no) {

		final SharedPreferences prefs = getSharedPreferences("GCM", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_CONTACT_NO, no);

		editor.commit();
	}

	private String getContactNo(Context context) {
		final SharedPreferences prefs = getSharedPreferences("GCM", Context.MODE_PRIVATE);
		return prefs.getString(PROPERTY_CONTACT_NO, "");
	}

	private void setConform(Context context, boolean b) {

		final SharedPreferences prefs = getSharedPreferences("GCM", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PROPERTY_IS_CONFORM, b);
		editor.commit();
	}

	private boolean isConform(Context context) {
		// An empty is_mobile_verification resource turns SMS confirmation off; otherwise the
		// stored flag decides, defaulting to false.
		if (getResources().getString(R.string.is_mobile_verification).length() == 0) {
			return true;
		}
		final SharedPreferences prefs = getSharedPreferences("GCM", Context.MODE_PRIVATE);
		return prefs.getBoolean(PROPERTY_IS_CONFORM, false);
	}

	/**
	 * Saves the current versionCode next to the ID so getRegistrationId can spot an app update.
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getSharedPreferences("GCM", Context.MODE_PRIVATE);
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * Reads this package's own versionCode; the checked NameNotFoundException is rethrown
	 * unchecked.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Only a successful account pick is handled: the account name is saved as the email, and if
	 * Play Services are usable and no valid ID is stored, registration starts with that name and
	 * the stored contact number.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_CODE_EMAIL && resultCode == RESULT_OK) {
			String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			storeEmailid(accountName);
			context = getApplicationContext();
			if (checkPlayServices()) {
				gcm = GoogleCloudMessaging.getInstance(this);
				regId = getRegistrationId(context);
				if (regId == null || regId == "") {
					registerInBackground(accountName, getContactNo(getApplicationContext()));
				}
			}
		}
	}

	private String getEmailid() {

		final SharedPreferences prefs = getSharedPreferences("GCM", Context.MODE_PRIVATE);
		return prefs.getString(PROPERTY_EMAIL_ID, "");
	}

	private void storeEmailid(String accountName) {
		final SharedPreferences prefs = getSharedPreferences("GCM", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_EMAIL_ID, accountName);
		editor.commit();
	}

	/**
	 * Built in onCreate with memory and disc caching and passed to every displayImage call in
	 * SampleAdapter.
	 */
	private DisplayImageOptions options;

	/**
	 * Passes 0 as the layout resource because getView inflates result_row itself.
	 */
	public class SampleAdapter extends ArrayAdapter<News> {

		public SampleAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh result_row is inflated on every call rather than reusing convertView.
			View view = inflater.inflate(R.layout.result_row, parent, false);

			if (view == null) {
				convertView = inflater.inflate(R.layout.result_row, parent, false);
			}

			// The date view shows the item's name and the msg view its date; the image URL is
			// taken from seen and loaded only when non-empty, and the badge shows when unread
			// equals "N".
			TextView title = (TextView) view.findViewById(R.id.date);
			TextView branch = (TextView) view.findViewById(R.id.msg);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			ImageView badge = (ImageView) view.findViewById(R.id.isseen);

			// Errors are caught per row, so a bad item leaves its row partly filled instead of
			// breaking the list.
			try {
				title.setText(Html.fromHtml(getItem(position).getName()));
				branch.setText(Html.fromHtml(getItem(position).date));
				Log.d("image", getItem(position).unread);
				if (getItem(position).seen.length() > 0)
					ImageLoader.getInstance().displayImage(getItem(position).seen, img, options);

				if (getItem(position).unread.equalsIgnoreCase("N")) {
					badge.setVisibility(View.VISIBLE);
				} else {
					badge.setVisibility(View.GONE);
				}

				// myTypeface is set in onCreate before initUI attaches this adapter.
				title.setTypeface(myTypeface);
				branch.setTypeface(myTypeface);
				branch.setSelected(true);
				branch.requestFocus();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	/**
	 * Rebuilds SmsMessage objects from the raw PDUs in the "pdus" extra and hands them to
	 * onSmsReceived; the action is checked again before any extras are read.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		private static final String TAG = "SMSReceiver";
		private static final String EXTRA_PDUS = "pdus";

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action != null && action.equals(ACTION_SMS_RECEIVED)) {
				final Bundle bundle = intent.getExtras();
				final Object[] pdus = (Object[]) bundle.get(EXTRA_PDUS);
				final SmsMessage[] messages = new SmsMessage[pdus.length];
				for (int i = 0; i < pdus.length; i++) {
					messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				}

				onSmsReceived(messages);
			}
		}
	};
}
