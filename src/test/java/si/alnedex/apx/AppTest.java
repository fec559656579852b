/*
 * Runs the activities and the receiver under Robolectric against a local ApiServer that serves two
 * ads and records the forms posted to hi.php. Shared static Data state is reset before each test.
 * The app's background threads are awaited by idleUntil, which polls while draining the main
 * looper.
 */
package si.alnedex.apx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * The single-quoted JSON is accepted by org.json.
	 */
	static final String AD = "{'title':'Kuhar','link':'http://jobs.example/1','date':'2014-05-06 08:00:00','company':'Gostilna',"
			+ "'location':'Ljubljana','description':'','workarea':'','ad_id':'1','is_new':'1'}";
	ApiServer server;
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Replacing "'1'" with "'0'" changes both ad_id and is_new, so the second ad has id "0"
		// and is not new. A new server on a fresh port is started per test, and it repoints
		// Data.apiEp to itself.
		server = new ApiServer("[" + AD + "," + AD.replace("'1'", "'0'") + "]");
		Data.isSubscribed = true;
		Data.isMainLoaded = false;
		Data.getInstance().data.clear();
	}

	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// The loop runs at most 200 rounds of 25 ms, about five seconds, and gives up without
		// failing, so the next assertion is what fails.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static String started(Activity activity) {
		// Each call consumes the next started intent, and it throws NullPointerException when
		// nothing was started; the short class name is relative to the package, hence
		// ".MainActivity".
		return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
	}

	static String text(Activity activity, int id) {
		return ((TextView)activity.findViewById(id)).getText().toString();
	}

	static String html(ListView list, int position) {
		// Asks the adapter for the row view and turns its styled text back into HTML for an exact
		// comparison.
		return Html.toHtml((Spanned)((TextView)list.getAdapter().getView(position, null, list)).getText());
	}

	@Test
	public void startRegistersReportsAndOpensList() throws Exception {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		idleUntil(() -> splash.isFinishing());
		assertEquals(".MainActivity", started(splash));
		// The id is random, so the expected form is built from the stored one; is_subscribed=1
		// comes from setUp.
		assertEquals("[reg_id=" + Data.registrationId + "&ver=1&is_subscribed=1]", server.registrations.toString());
	}

	@Test
	public void loadSettingsKeepsIdOfThisVersionOnly() {
		// loadSettings returns the id while the stored appVersion is 1 and gives an empty id once
		// it is 2.
		context.getSharedPreferences("SplashActivity", 0).edit().putString("registration_id7", "reg1").putInt("appVersion", 1).commit();
		Data.loadSettings(context);
		assertEquals("reg1", Data.registrationId);
		context.getSharedPreferences("SplashActivity", 0).edit().putInt("appVersion", 2).commit();
		Data.loadSettings(context);
		assertEquals("", Data.registrationId);
	}

	@Test
	public void listShowsAdsAndOpensDetailAndSettings() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ListView list = (ListView)((ViewGroup)main.findViewById(android.R.id.content)).getChildAt(0);
		// The adapter appears only after the fetch thread has filled the list.
		idleUntil(() -> list.getAdapter() != null);
		assertEquals("<p dir=\"ltr\"><b>Kuhar</b><br>\nGostilna, Ljubljana</p>\n", html(list, 0));
		assertFalse(html(list, 1).contains("<b>"));
		// Row 1 is the second ad, whose id is "0".
		shadowOf(list).performItemClick(1);
		assertEquals("0", shadowOf(main).getNextStartedActivity().getStringExtra("adId"));
		shadowOf(main).clickMenuItem(0);
		assertEquals(".SettingsActivity", started(main));
	}

	@Test
	public void detailShowsAdOpensLinkAndGoesBack() throws Exception {
		Data.getInstance().addRow(new JSONObject(AD));
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("adId", "1")).setup().get();
		assertEquals("Podjetje: Gostilna", text(detail, R.id.txtCompany));
		// Only the day part of the stored date-time is shown.
		assertEquals("Datum objave: 2014-05-06", text(detail, R.id.txtAdDate));
		detail.findViewById(R.id.btnMoreInfo).performClick();
		assertEquals("http://jobs.example/1", shadowOf(detail).getNextStartedActivity().getDataString());
		detail.onBackPressed();
		assertEquals(".MainActivity", started(detail));
		// An id with no matching row sends DetailActivity straight on to MainActivity.
		assertEquals(".MainActivity", started(Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("adId", "2")).setup().get()));
	}

	@Test
	public void settingsToggleReportsUnsubscribe() throws Exception {
		Data.registrationId = "reg1";
		// A single click turns the subscription off, which posts is_subscribed=0 and also persists
		// it, as the reload below shows.
		Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.btnReceiveMsgs).performClick();
		idleUntil(() -> !server.registrations.isEmpty());
		assertEquals("[reg_id=reg1&ver=1&is_subscribed=0]", server.registrations.toString());
		Data.isSubscribed = true;
		Data.loadSettings(context);
		assertFalse(Data.isSubscribed);
	}

	@Test
	public void pushMessageNotifiesAndOpensAd() {
		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("ad", AD));
		// Idling the looper delivers the broadcast; opening the notification's saved intent proves
		// the adId extra reaches DetailActivity.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent open = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals("Kuhar", text(Robolectric.buildActivity(DetailActivity.class, open).setup().get(), R.id.txtTitle));
	}
}
