/*
 * Tests MainActivity's mobile-number check and push registration against the local Backend HTTP
 * server, which records gateway messages and registration requests. The number check is followed
 * from the prompt, through the gateway request, to an incoming SMS built by deliverSms and handed
 * to the receivers registered at that moment. The push tests preset the GCM preferences to a
 * verified state and return an account chooser result to reach the registration request. Failure
 * paths cover a stopped backend, no data and no Play services.
 */
package com.renlanix.suratchannel;

import static com.renlanix.suratchannel.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import backend.Backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MobileCheckAndPushTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The activity keeps the contact number, confirmation code, verified flag and registration
	 * state in these preferences, and the tests read them here.
	 */
	private final SharedPreferences gcm = app.getSharedPreferences("GCM", Context.MODE_PRIVATE);

	@Before
	public void startBackend() throws Exception {
		// start returns at once while the server is running, so one server serves the tests until
		// a test stops it.
		Backend.start();
	}

	private static boolean shown(String message) {
		// True if any dialog shown so far is a ProgressDialog with exactly this message. A null
		// message becomes "null" and does not match.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && message.equals(String.valueOf(shadowOf((ProgressDialog) d).getMessage())));
	}

	/** The phone's part: delivers an SMS-DELIVER PDU (UCS2 text) from the given number. */
	private void deliverSms(String from, String text) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// The third byte is the sender's digit count.
		pdu.write(new byte[] { 0x00, 0x04, (byte) from.length(), (byte) 0x81 });
		// An odd number of digits gets an F appended so the last pair is complete.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			// Each pair is written with its second digit in the high nibble, so "98" becomes 0x89.
			pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
		}
		// UTF-16BE uses two bytes per character here, and the byte written just before the body is
		// this byte count.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(new byte[] { 0x00, 0x08, 0x62, 0x21, 0x61, 0x02, 0x00, 0x00, 0x00, (byte) body.length });
		pdu.write(body);
		Intent sms = new Intent(MainActivity.ACTION_SMS_RECEIVED).putExtra("pdus", new Object[] { pdu.toByteArray() });
		// Receivers are called directly, so only those registered for ACTION_SMS_RECEIVED at this
		// point get the SMS. Idling afterwards runs the work they posted.
		for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sms)) {
			receiver.onReceive(app, sms);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void installPlayServices() {
		PackageInfo info = new PackageInfo();
		// The package's presence is expected to count as Play services being installed.
		// pushNeedsPlayServices leaves it out.
		info.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void goodCodeVerifiesTheMobile() throws Exception {
		installPlayServices();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The latest alert is expected to be the number prompt, whose view is an EditText.
		assertEquals(activity.getString(R.string.inputtitle), shadowOf(ask).getTitle());
		((EditText) shadowOf(ask).getView()).setText("9876543210");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the click handler, which is expected to store the number and show the
		// conforming dialog.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("9876543210", gcm.getString(MainActivity.PROPERTY_CONTACT_NO, ""));
		assertTrue(shown("Conforming your mobile...!"));

		// The gateway request runs in the background, and the waiting dialog appears only after it
		// answers.
		waitFor(() -> shown("waiting for conformation...!!!"));
		List<String> sent = Backend.messages.get("9876543210");
		String message = sent.get(sent.size() - 1);
		// The gateway message must be "CONFORMATION_NO:" followed by the stored code, and sending
		// that same text back completes the check.
		assertEquals("CONFORMATION_NO:" + gcm.getString(MainActivity.PROPERTY_CONFORM_NO, ""), message);

		Dialog waiting = ShadowDialog.getLatestDialog();
		deliverSms("9876543210", message);
		assertFalse(waiting.isShowing());
		assertEquals("Your mobile verified successfully.", ShadowToast.getTextOfLatestToast());
		assertTrue(gcm.getBoolean(MainActivity.PROPERTY_IS_CONFORM, false));
		// After verification, the activity is expected to start the account chooser with request
		// code 11, as registersForPush also checks.
		assertEquals(11, shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void codeBeforeTheGatewayAnswers() throws Exception {
		Robolectric.setupActivity(MainActivity.class);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("9012345678");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// runOneTask runs only the first queued task, so the code SMS arrives while the gateway
		// request is still pending.
		shadowOf(Looper.getMainLooper()).runOneTask();
		Dialog conforming = ShadowDialog.getLatestDialog();
		deliverSms("9012345678", "CONFORMATION_NO:" + gcm.getString(MainActivity.PROPERTY_CONFORM_NO, ""));
		assertTrue(gcm.getBoolean(MainActivity.PROPERTY_IS_CONFORM, false));
		// The early SMS still verifies the number, and the later gateway answer must close the
		// conforming dialog without showing the waiting one.
		waitFor(() -> !conforming.isShowing());
		assertFalse(shown("waiting for conformation...!!!"));
	}

	@Test
	public void gatewayRefusalEndsTheWait() throws Exception {
		Robolectric.setupActivity(MainActivity.class);
		// Confirming with an empty number sends an empty "to", which Backend rejects with status
		// 400. The activity must report this as a failed send.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog conforming = ShadowDialog.getLatestDialog();
		waitFor(() -> !conforming.isShowing());
		assertEquals("Could not send the conformation SMS! Please try again.", ShadowToast.getTextOfLatestToast());
		assertFalse(gcm.getBoolean(MainActivity.PROPERTY_IS_CONFORM, false));
	}

	@Test
	public void wrongCodeKeepsTheCheckOpen() throws Exception {
		// The name of an account of this type is expected to supply the contact number, so no
		// prompt is shown.
		shadowOf(AccountManager.get(app)).addAccount(new Account("9123456780", "com.viber.voip.account"));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("9123456780", gcm.getString(MainActivity.PROPERTY_CONTACT_NO, ""));
		assertTrue(shown("Conforming your mobile...!"));
		waitFor(() -> shown("waiting for conformation...!!!"));

		// A code that differs from the stored one is rejected with a toast, and the waiting dialog
		// stays open.
		deliverSms("9123456780", "CONFORMATION_NO:C0");
		assertEquals("Invalid request", ShadowToast.getTextOfLatestToast());
		assertFalse(gcm.getBoolean(MainActivity.PROPERTY_IS_CONFORM, false));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// Destroying the activity must unregister its SMS receiver.
		controller.destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(MainActivity.ACTION_SMS_RECEIVED)).isEmpty());
	}

	@Test
	public void registersForPush() throws Exception {
		installPlayServices();
		// Starting verified with a stored number skips the check and goes straight to the account
		// chooser.
		gcm.edit().putBoolean(MainActivity.PROPERTY_IS_CONFORM, true).putString(MainActivity.PROPERTY_CONTACT_NO, "9876543210").commit();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(11, chooser.requestCode);
		// Returns the chooser's result as if this account had been picked.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "reader@backend.example"));

		// Registration runs in the background, so the test waits until both the flag and a
		// registration id are stored.
		waitFor(() -> gcm.getBoolean(MainActivity.IS_REG, false) && !gcm.getString(MainActivity.PROPERTY_REG_ID, "").isEmpty());
		String regId = gcm.getString(MainActivity.PROPERTY_REG_ID, "");
		Map<String, String> sent = Backend.registrations.stream().filter(r -> regId.equals(r.get("regid"))).findFirst().get();
		// The registration request must carry exactly these five query values.
		assertEquals(Map.of("email", "reader@backend.example", "regid", regId, "contactno", "9876543210", "type", "news", "appname", "page3"), sent);
		assertEquals("reader@backend.example", gcm.getString(MainActivity.PROPERTY_EMAIL_ID, ""));
		assertEquals(1, gcm.getInt("appVersion", 0));

		activity = Robolectric.setupActivity(MainActivity.class);
		// A second launch after registration starts no chooser.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void pushGivesUpWhenTheBackendIsDown() throws Exception {
		installPlayServices();
		gcm.edit().putBoolean(MainActivity.PROPERTY_IS_CONFORM, true).commit();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Stopping the server after startup makes every registration request fail.
		Backend.stop();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "reader@backend.example"));
		// Each failed attempt is logged under the tag "Fail", and there must be exactly three. The
		// extra sleep and idle give a fourth attempt time to appear before the count is checked.
		waitFor(() -> ShadowLog.getLogsForTag("Fail").size() >= 3);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, ShadowLog.getLogsForTag("Fail").size());
		assertFalse(gcm.getBoolean(MainActivity.IS_REG, false));
	}

	@Test
	public void pushNeedsData() {
		gcm.edit().putBoolean(MainActivity.PROPERTY_IS_CONFORM, true).commit();
		// Verified but offline, the activity must show the data alert instead of registering.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.setupActivity(MainActivity.class);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Oops!!!", shadowOf(alert).getTitle());
		assertEquals("You need to enable data! Please check your internet connection", shadowOf(alert).getMessage());
	}

	@Test
	public void pushNeedsPlayServices() {
		gcm.edit().putBoolean(MainActivity.PROPERTY_IS_CONFORM, true).commit();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Without the Play services package, a Play services alert appears and no chooser starts.
		assertEquals("Google Play services", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
