/*
 * Shows a toggle bound to Data.isSubscribed. Each change updates the static flag and then calls
 * Data.saveSettings on a new thread, because that call can make an HTTP post.
 */
package si.alnedex.apx;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.concurrent.atomic.AtomicInteger;

public class SettingsActivity extends Activity {
	GoogleCloudMessaging gcm = null;
	NotificationCompat.Builder builder;
	AtomicInteger msgId = new AtomicInteger();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        if (gcm == null) {
            gcm = GoogleCloudMessaging.getInstance(this);
        }
        
		setContentView(R.layout.activity_settings);
		ToggleButton btnReceiveMsgs = (ToggleButton)findViewById(R.id.btnReceiveMsgs);
		btnReceiveMsgs.setTextOn("DA");
		btnReceiveMsgs.setTextOff("NE");
		// The state is set before the listener is attached, so the initial value does not trigger
		// a save.
		btnReceiveMsgs.setChecked(Data.isSubscribed);
		btnReceiveMsgs.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Data.isSubscribed = isChecked;
				// Each change starts its own thread; the application context is used so the save
				// does not depend on this activity staying alive.
				new Thread(new Runnable(){
				    @Override
				    public void run(){	
				    	Data.saveSettings(getApplicationContext());
				    }
				}).start();
			}
		});
	}
}
