/*
 * Receives a push broadcast whose "ad" extra holds one ad as JSON, adds it to the shared Data list
 * and posts a notification that opens DetailActivity for that ad. The hash of ad_id serves as both
 * the notification id and the PendingIntent request code, so a repeat push for the same ad
 * replaces its notification and refreshes the intent's extra.
 */
package si.alnedex.apx;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			JSONObject json = new JSONObject(intent.getStringExtra("ad"));
			// The row is added before title and company are read, so a missing key still leaves
			// the row in the list but posts no notification.
			Data.getInstance().addRow(json);
			// For example, ad_id "1" hashes to 49.
			int msgId = json.getString("ad_id").hashCode();
			Intent detailI = new Intent(context, DetailActivity.class);
			detailI.putExtra("adId", json.getString("ad_id"));
			detailI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(msgId, new NotificationCompat.Builder(context)
				.setSmallIcon(android.R.drawable.stat_notify_more)
				.setContentTitle(json.getString("title"))
				.setContentText(json.getString("company"))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, msgId, detailI, PendingIntent.FLAG_UPDATE_CURRENT))
				.build());
		} catch (JSONException e) {
			// Bad JSON or a missing key is only printed and nothing is rethrown.
			e.printStackTrace();
		}
	}
}
