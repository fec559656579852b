/*
 * Loads the saved settings and, on a background thread, registers with the push service if no
 * registration id is stored, then opens MainActivity and finishes. A failed registration is only
 * logged and leaves the id empty, so MainActivity still opens and a later launch tries again.
 */
package si.alnedex.apx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class SplashActivity extends Activity {
	static final String SENDER_ID = "000000000000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Data.loadSettings(this);
		new Thread(new Runnable(){
			@Override
			public void run(){
				if (Data.registrationId.isEmpty()) {
					try {
						Data.registrationId = GoogleCloudMessaging.getInstance(getApplicationContext()).register(SENDER_ID);
						// Saving at once lets a later launch with the same app version skip
						// registration.
						Data.saveSettings(getApplicationContext());
					} catch (IOException e) {
						Log.d("xxx", "" + e);
					}
				}
				runOnUiThread(new Runnable(){
					@Override
					public void run(){
						startActivity(new Intent(SplashActivity.this, MainActivity.class));
						finish();
					}
				});
			}
		}).start();
	}
}
